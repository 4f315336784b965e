/*
 * Runs one tower-defence match on top of the engine's MapManager. It loads UI and effect sprites
 * one per loadResource call, steps enemies, turrets, bullets and pickups on each logic tick, and
 * draws the map, weather and the HUD layers picked by the state field. Touches arrive twice: the
 * HUD* callbacks hit-test screen-space button areas, while pointerPressed/Dragged/Released work in
 * map coordinates to place turrets, aim air strikes and open the upgrade ring. setLevel must run
 * before a match, because it builds kills, the EnemyHandler and the shop-derived rates. stepNormal
 * and every pointer handler do nothing until loadFinish is true. save and load walk the same field
 * sequence and must change together.
 */
package com.brivavan.sogmw;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.brivavan.android.StageApplicationAdapter;
import com.brivavan.android.resource.MusicPlayer;
import com.brivavan.android.resource.SoundPlayer;
import com.brivavan.engine.Global;
import com.brivavan.engine.Sys;
import com.brivavan.engine.animation.normal.CollisionArea;
import com.brivavan.engine.animation.normal.Playerr;
import com.brivavan.engine.map.MapManager;
import com.brivavan.engine.map.event.Event;
import com.brivavan.engine.map.perspective.PMap;
import com.brivavan.engine.map.sprite.Role;
import com.brivavan.engine.script.ScFuncLib;
import com.brivavan.engine.storage.DataBase;
import com.brivavan.engine.util.AniFont;
import com.brivavan.engine.util.Rectangle;
import com.brivavan.engine.util.Tool;
import com.brivavan.j2me.lcdui.Graphics;
import com.brivavan.particle.CatParticleSystem;
import com.brivavan.promotion.ui.PromotionSystem;
import com.brivavan.sogmw.bullet.Animation;
import com.brivavan.sogmw.bullet.AntiAirBullet;
import com.brivavan.sogmw.bullet.BaseBullet;
import com.brivavan.sogmw.bullet.Bomb;
import com.brivavan.sogmw.bullet.Bomber;
import com.brivavan.sogmw.bullet.BulletLine;
import com.brivavan.sogmw.bullet.CannonBullet;
import com.brivavan.sogmw.bullet.EMPBomb;
import com.brivavan.sogmw.bullet.EMPBomber;
import com.brivavan.sogmw.bullet.HelicopterMissile;
import com.brivavan.sogmw.bullet.Missile;
import com.brivavan.sogmw.bullet.Missile4Air;
import com.brivavan.sogmw.bullet.Pickable;
import com.brivavan.sogmw.bullet.PickableHUD;
import com.brivavan.sogmw.bullet.SpaceLaser;
import com.brivavan.sogmw.bullet.TeslaArc;
import com.brivavan.sogmw.bullet.V3Missile;
import com.brivavan.sogmw.def.Enemys;
import com.brivavan.sogmw.def.LevelData;
import com.brivavan.sogmw.def.LevelWaveBean;
import com.brivavan.sogmw.def.TurretDef;
import com.brivavan.sogmw.enemy.ArrowGo;
import com.brivavan.sogmw.enemy.BaseEnemy;
import com.brivavan.sogmw.enemy.E00;
import com.brivavan.sogmw.enemy.E01;
import com.brivavan.sogmw.enemy.E02;
import com.brivavan.sogmw.enemy.E03;
import com.brivavan.sogmw.enemy.E04;
import com.brivavan.sogmw.enemy.E05;
import com.brivavan.sogmw.enemy.E06;
import com.brivavan.sogmw.enemy.E07;
import com.brivavan.sogmw.enemy.E08;
import com.brivavan.sogmw.enemy.E09;
import com.brivavan.sogmw.enemy.E10;
import com.brivavan.sogmw.enemy.E11;
import com.brivavan.sogmw.lan.Lan;
import com.brivavan.sogmw.tower.AntiAirTurret;
import com.brivavan.sogmw.tower.BaseTurret;
import com.brivavan.sogmw.tower.CannonTurret;
import com.brivavan.sogmw.tower.EMPTurret;
import com.brivavan.sogmw.tower.FlameTurret;
import com.brivavan.sogmw.tower.FrostTurret;
import com.brivavan.sogmw.tower.GatlingTurret;
import com.brivavan.sogmw.tower.MissileTurret;
import com.brivavan.sogmw.tower.RadarTurret;
import com.brivavan.sogmw.tower.TeslaTurret;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;

/**
 * Match controller for the defence map. The constructor publishes itself through the static
 * instance field, so the most recently constructed manager is the one reached statically. Bullets,
 * animations, particles and pickups sit in static vectors that clear() and setLevel empty.
 */
public class MWDefenseMapManager extends MapManager {
	public static MWDefenseMapManager instance;
	/**
	 * Turret type ids. getTower maps each id to its concrete turret class, TurretDef.datas is
	 * indexed by them, and towerBuildSum counts builds per id.
	 */
	public static final int T_GATLING = 0;
	public static final int T_FROST = 1;
	public static final int T_MISSILE = 2;
	public static final int T_FLAME = 3;
	public static final int T_RADAR = 4;
	public static final int T_CANNON = 5;
	public static final int T_ANTIAIR = 6;
	public static final int T_TESLA = 7;
	public static final int T_EMP = 8;
	/**
	 * Codes for the state field. NORMAL (0), declared further down beside the weather codes, is
	 * the ordinary play state. PREPARE is also reused as phase 1 of prepareState.
	 */
	public static final int PREPARE = 1;
	public static final int UPGRADE = 6;
	/**
	 * Current screen mode. paint, paintHUD, logic and every pointer handler switch on it. Change
	 * it through setState where the previous value matters, since only setState records lastState.
	 */
	public int state = 0;
	public static final int MENU = 2;
	public static final int FINISH = 5;
	public static final int SHOW_MEDAL = 7;
	public static final int TUTORIAL = 8;
	public static final int SPACE_LASER_MODE = 9;
	public boolean attackable = true;
	/**
	 * Builds per turret type in this match, indexed by towerId. addTower increments it, the finish
	 * screen shows it, and finishGame reads it to see whether only type 0 was built.
	 */
	public int[] towerBuildSum = new int[Statics.TOWER_SUM];
	/**
	 * Weather codes for weatherType. setEffect and drawWeatherEffect switch on them, and NORMAL
	 * means no weather is drawn.
	 */
	public static final int NORMAL = 0;
	public static final int RAIN = 1;
	public static final int SNOW = 2;
	public static final int FOG = 3;
	public static final int STEAM = 4;
	/**
	 * Game modes. MODE_ENDLESS drops the wave total from the HUD label, and MODE_SINGLELIFE forces
	 * life and startLife to 1 in setLevel.
	 */
	public static final int MODE_NORMAL = 0;
	public static final int MODE_ENDLESS = 1;
	public static final int MODE_SINGLELIFE = 2;
	/**
	 * Medal panel phases. MEDAL_IN slides the panel in, MEDAL_STAY holds it and grows the medal,
	 * and MEDAL_OUT slides it away before drawMedalHUD restores the previous state.
	 */
	private static final int MEDAL_OUT = 0;
	private static final int MEDAL_STAY = 1;
	private static final int MEDAL_IN = 2;
	private static final int DISP = 0;
	private static final int OUT = 1;
	private static final int STAY = 2;
	private static final int IN = 3;
	/**
	 * These values are stored in selectedTowerIndex while a special strike is being aimed.
	 */
	private static final int BOMBER = 99;
	/**
	 * A stopwatch press sets selectedTowerIndex to LASER + i, so slot 0 gives 97 (laser), slot 1
	 * gives 98 (EMP) and slot 2 gives 99 (bomber). When the strike fires, pointerReleased resets
	 * the gameCount entry with that same slot index.
	 */
	private static final int EMP = 98;
	private static final int LASER = 97;
	private static final int UPGRADEMENU_SIZE = 60;
	private static final int UPGRADEMENU_TOUCH_SIZE = 60;
	/**
	 * Shared sprite sheets. loadResource creates each one on a separate call, and clear() releases
	 * and nulls them.
	 */
	public Playerr evehicle;
	// 友方炮弹爆炸
	public Playerr ebullet;
	// 友方大炮爆炸
	public Playerr ecannon;
	// 友方EMP
	public Playerr eemp;
	public Playerr ev3;
	// 轰炸机
	public Playerr bomber;
	// 防空发射效果
	public Playerr antiAirFlame;
	// 子弹
	public Playerr bullet;
	// 箭头闪光点
	public Playerr arrowGo;
	// 火焰
	public Playerr flame;
	// 烟
	public Playerr smoke;
	// 血条
	public Playerr hpAni;
	// 小怪物
	private Playerr[] enemies;
	// 塔
	private BaseTurret[] towers;
	// 描述(数字)
	private AniFont numFont;
	/**
	 * Digit sprite sheet that backs numFont, which draws the stopwatch countdowns.
	 */
	private Playerr num;
	// 塔控制
	private Playerr tower;
	// 箭头
	public Playerr arrow;
	// 菜单
	private Playerr menu;
	private Playerr icon;
	private Playerr medalInfo;
	private Playerr medalAni;
	private Playerr tutorial;
	public Playerr aim;
	// 胜利
	private Playerr finish;
	// 敌人管理
	public EnemyHandler handler;
	// 气氛
	public int weatherType;
	private Playerr imgFog;
	private Playerr imgRain;
	private Playerr imgSnow;
	private Playerr imgSteam;
	// 设定参数
	public int level;
	public int mode;
	/**
	 * Difficulty. It selects the LevelData.starLife row used for the finish-screen star count, and
	 * it is passed to putScore.
	 */
	public int diff;
	/**
	 * Turret type for each of the six build-bar slots, where -1 marks an empty slot. setLevel and
	 * loadTowerIds replace the whole array, and the preview turrets in towers follow the same slot
	 * order.
	 */
	private int[] towerIds = new int[] { 0, 1, 2, 3, 4, 5 };
	public int life;
	/**
	 * Kept as a float so that moneyRate can add fractional amounts. save writes it truncated to
	 * int, and the HUD shows negatives as 0.
	 */
	public float money;
	/**
	 * Live player shots, stepped by stepBullets and drawn in world coordinates by drawBullets.
	 * Items removed because they are dead get inArray reset to false.
	 */
	public static Vector<BaseBullet> bullets = new Vector<BaseBullet>();
	/**
	 * Effects drawn with the map view offset after the bullets. Space lasers and other animations
	 * are added through addAnimation.
	 */
	public static Vector<BaseBullet> animation = new Vector<BaseBullet>();
	public static Vector<CatParticleSystem> particles = new Vector<CatParticleSystem>();
	/**
	 * Bombers and other high objects. drawNormal paints them after animation, so they appear above
	 * it.
	 */
	public static Vector<BaseBullet> overSky = new Vector<BaseBullet>();
	public static Vector<Pickable> pickable = new Vector<Pickable>();
	public static Vector<PickableHUD> pickableHUD = new Vector<PickableHUD>();
	public long score;
	/**
	 * Fraction, in percent, of the rank bracket the player had reached when setLevel ran. The
	 * finish screen subtracts it, together with startRank, to show progress gained in this match.
	 */
	private long startPercent = 0;
	private int startRank = 0;
	/**
	 * Held zoom button: 0 means none, zoomout (1) means zooming out and zoomin (2) means zooming
	 * in. HUDPointerReleased resets it to 0, and drawControls applies it once per frame.
	 */
	private int zoom;
	private int[] fogSpeed;
	/**
	 * Particle count for the current weather: 4 per wLevel for fog, 10 for rain, and 64 for snow
	 * and steam.
	 */
	int sum;
	private int[] fogy;
	private int[] fogx;
	private int[] fogType;
	int[] speed;
	int[] speedy;
	int[] snowx;
	int[] snowy;
	int[] steamx;
	int[] steamy;
	boolean[] left;
	int ranLen, slope, min;
	int[] size;
	int[] angle;
	int[] dotx, doty, doty2, dotStep;
	/**
	 * Frame counter shared by snow and steam. (cycle + 20) % 19 steps 0, 1, 2 … 18, 0, so every
	 * 19th frame re-rolls the drift of a spaced subset of particles.
	 */
	int cycle;
	/**
	 * Frames left in a gust that shifts all snow or steam by one pixel per frame. direct picks the
	 * axis: 0 adds to y, 1 subtracts from y, 2 subtracts from x and 3 adds to x.
	 */
	private int randomWind;
	private int direct;
	public int wWind;
	/**
	 * Weather intensity from setEffect, used as the multiplier for the particle count.
	 */
	public int wLevel;
	public boolean win; // 游戏是否胜利
	/**
	 * Guards finishGame so that it runs once per match. setLevel clears it again.
	 */
	public boolean finished; // 游戏是否结束
	public BaseTurret selectedTurret;
	/**
	 * Enemy picked by tapping near it. pointerPressed assigns a BaseEnemy here, which compiles
	 * only because BaseEnemy is itself a BaseTurret.
	 */
	public BaseTurret aimedEnemy;
	/**
	 * Kills per enemy type, sized Enemys.datas.length by setLevel and indexed by the index
	 * argument of addScore. The finish screen sums it into the defeat total.
	 */
	private int[] kills;
	public int pointReward;
	public int buildTowers; // 塔建筑个数
	/**
	 * Strike cooldown counters, one for each of laser, EMP bomber and bomber. stepNormal raises
	 * each by 1 per tick until it reaches stopWatchCount, and a strike can be chosen only when the
	 * two are equal.
	 */
	public int[] gameCount = new int[3];
	private int[] bomberPower = new int[] { 1000, 180, 10000 }; // 0激光,1EMP轰炸机,2轰炸机
	/**
	 * Multipliers taken from the shop levels in setLevel. They stay at 1.0 when no level has been
	 * bought.
	 */
	private float scoreRate = 1.0f;
	private float moneyRate = 1.0f;
	/**
	 * Flags set when the player upgrades or sells through the ring. They are only reset, saved and
	 * loaded here.
	 */
	private boolean isUpgrade;
	private boolean isSell;
	public int startLife; // 游戏初始状态（人数）
	/**
	 * Most EMP turrets allowed: 5 plus any shop bonus. Once the built count reaches it, a press on
	 * the EMP slot flashes the limit text instead of selecting it.
	 */
	private int empSum = 5;
	private boolean isSpeedUp;// 是否加速
	/**
	 * Ticks run per logic call while speeding up. The speed button cycles off → speedUpLv 0 (2×) →
	 * speedUpLv 1 (4×) → off.
	 */
	private int[] speedUpRate = new int[] { 2, 4 };
	private int speedUpLv = 0;
	/**
	 * Full cooldown per strike in ticks. At the 20 ticks per displayed second used by
	 * drawControls, 6000 shows as "5-00". setLevel may replace these from the shop.
	 */
	public int[] stopWatchCount = new int[] { 6000, 6000, 6000 };
	public boolean showRating;
	private float lastDragY;
	private int tutorialStep = 0;
	/**
	 * Tutorial pages run 0 to tutorialMaxStep-1. Pressing next on the last page ends the tutorial.
	 */
	private int tutorialMaxStep = 5;
	/**
	 * Tutorial button under the finger, -1 for none. On release, 0 goes back, 1 goes forward and 2
	 * skips.
	 */
	private int tutorialPressed = -1;
	private int medalId;
	private int medalShowStep = 0;
	/**
	 * Scale per frame while a medal is held, shrinking from 5× to 1× over nine frames. After that
	 * medalShowStep stays on the last entry.
	 */
	private float[] medalScales = new float[] { 5, 4.5f, 4f, 3.5f, 3f, 2.5f, 2f, 1.5f, 1 };
	/**
	 * Slide curve shared by the menu, medal and finish panels. It climbs from -600 to 0 in steps
	 * of 50, overshoots to 50 and settles back to 0 at index 22.
	 */
	private int[] menuOffset = new int[] { -600, -550, -500, -450, -400, -350, -300, -250, -200, -150, -100, -50, 0, 10, 20, 30, 40, 50, 40, 30, 20, 10, 0 };
	private int selectedMenu = -1;
	/**
	 * Report banner timing: 10 steps to slide, 80 steps to stay and 10 steps to slide out, at 25
	 * px per step. The fully shown x is therefore 10 × 25 = 250.
	 */
	private int prepareLimit = 10;
	private int prepareStayLimit = 80;
	private int prepareStepPixel = 25;
	/**
	 * Arrow markers spawned by the previous prepare call. They are removed from the map before new
	 * ones are added.
	 */
	private Vector<ArrowGo> lastAddArrowGo = new Vector<ArrowGo>();
	/**
	 * Slide distances for the turret info panel. The panel's right edge is drawn this far in from
	 * controlArea[6].right().
	 */
	private int[] showSelectedTowerOffset = new int[] { 50, 100, 150, 200, 200, 210, 220, 230, 240, 230, 220 };
	// 显示是否按键
	public boolean showControls = true;
	/**
	 * HUD slide per showControlsStep, 0 to 6. The first array shifts buttons by up to 90 px. The
	 * second moves the bar frame sideways by up to 519 px.
	 */
	private int[] showControlsOffset = new int[] { 0, 15, 30, 45, 60, 75, 90 };
	private int[] showControlsOffset2 = new int[] { 0, 86, 173, 260, 346, 432, 519 };
	private int showControlsStep = 0;
	// 炸机控制
	private Rectangle cancelBomberArea = new Rectangle(0, 360, 180, 120);
	private int buildEmpSum = 0;
	// 塔细节信息打开
	private boolean showSelectedTowerInfo;
	/**
	 * -1 means nothing is selected. 0–5 is a build-bar slot, and LASER/EMP/BOMBER (97–99) means a
	 * strike is being aimed. Code that indexes towers or towerIds with it must exclude the strike
	 * values first.
	 */
	private int selectedTowerIndex = -1;
	private int showSelectedTowerStep;
	/**
	 * Frames left for the EMP limit flash. A blocked press sets 32, and drawControls switches
	 * colour every 4 frames, giving four white/red cycles.
	 */
	private int splashExceed;// 超出塔控制
	private boolean finishGamePressed;
	private boolean cancelBomber;
	private int gameFinishStep = 0;
	/**
	 * Opacity for ready stopwatch icons. It rises by 0.05 per frame while drawn and is never
	 * lowered in this class.
	 */
	private float planeAlpha;
	/**
	 * Pending bonus money shown as " +$" beside the balance for addMoneyLmt frames. It is credited
	 * through addMoney() on the frame the counter reaches 0.
	 */
	public int addMoney;
	public int addMoneyLmt;
	/**
	 * Set when a HUD button handled the release. pointerReleased then skips map actions for that
	 * same touch, and the next HUDPointerReleased clears it.
	 */
	private boolean blockMapHandle;
	/**
	 * Camera position at press time. pointerReleased compares against it to tell a pan from a tap.
	 */
	private float camX;
	private float camY;
	private boolean cancelTower;
	/**
	 * Scroll offset of the finish statistics, kept between 0 and finishOffyMax by
	 * HUDPointerDragged.
	 */
	private int finishOffy;
	private boolean isPaused;
	/**
	 * State before the last real change. drawMedalHUD uses it to return to FINISH or NORMAL after
	 * a medal.
	 */
	private int lastState;
	private boolean medalBtnPressed;
	private int medalOffsetIndex;
	private int medalState;
	/**
	 * True while the build bar is collapsed. Build-slot hit tests are skipped then, and
	 * drawControls draws only the collapsed tab once fully hidden.
	 */
	public boolean menuHide;
	private boolean menuIn;
	private int menuOffsetIndex;
	private boolean menuSelected;
	/**
	 * Wave groups announced by the last prepare call. drawReport draws one row per entry.
	 */
	public Vector<LevelWaveBean> nextEnemiesId;
	/**
	 * Report banner phase: 0 hidden, 1 (PREPARE) slide in, 2 stay with stats, 3 slide out.
	 */
	private int prepareState;
	private int prepareStep;
	/**
	 * Highlighted ring button: -1 none, 0 upgrade (left), 1 sell (right), 2 overload (up), 3
	 * repair (down). Release acts only if it matches the button under the finger.
	 */
	private int selectedUpgradeMenu;
	/**
	 * Tile under the current drag. pointerPressed sets it to -10, so a tap without a drag carries
	 * no tile from the previous gesture.
	 */
	private int tileX;
	private int tileY;
	private boolean upgradeOnShow;
	private boolean upgradePressed;
	/**
	 * Current ring radius in pixels, eased between 0 and 60 by drawUpgradeHUD.
	 */
	private float upgradeShowOffset;
	/**
	 * Set by loadResource once every sprite exists. Stepping and all input wait for it.
	 */
	private boolean loadFinish;

	/**
	 * The credit is scaled by moneyRate, so 50 at a rate of 1.2 adds 60. Crossing 1000, 5000 or
	 * 10000 unlocks achievements 3–5, and getAchieve ignores ids already unlocked, so later calls
	 * above a threshold do nothing more.
	 */
	public void addMoney(float amount) {
		this.money += moneyRate * amount;
		if (money >= 1000) {
			getAchieve(3);
		}
		if (money >= 5000) {
			getAchieve(4);
		}
		if (money >= 10000) {
			getAchieve(5);
		}
	}

	public void addScore(int index, int points) {
		// Points are scaled and truncated, so 150 at scoreRate 1.1 gives 165. The same amount
		// raises the cover point value by 165 × 0.0001 = 0.0165.
		int add = (int) (points * scoreRate);
		cover.setPointValue(cover.getPointValue() + add * 0.0001f);
		cover.allScore += add;
		// Lifetime score is capped at the top rank threshold. This keeps the rank search in
		// setLevel and drawFinishGameHUD inside the table.
		if (cover.allScore > cover.rankScore[cover.rankScore.length - 1]) {
			cover.allScore = cover.rankScore[cover.rankScore.length - 1];
		}
		this.score += add;
		// index is the enemy type. Lifetime kills unlock achievements 18–20 at 1000, 10000 and
		// 100000.
		kills[index]++;
		cover.allKilled++;
		if (cover.allKilled >= 1000) {
			getAchieve(18);
		}
		if (cover.allKilled >= 10000) {
			getAchieve(19);
		}
		if (cover.allKilled >= 100000) {
			getAchieve(20);
		}
	}

	/**
	 * Achievements 24–26 at wave 200, 400 and 600. Every threshold met is checked each call, and
	 * getAchieve skips those already unlocked.
	 */
	public void checkWaveAward(int wave) {
		if (wave >= 200) {
			getAchieve(24);
		}
		if (wave >= 400) {
			getAchieve(25);
		}
		if (wave >= 600) {
			getAchieve(26);
		}
	}

	@Override
	public void clear() {
		super.clear();
		this.aim.clear();
		this.arrow.clear();
		this.tower.clear();
		this.menu.clear();
		this.icon.clear();
		this.num.clear();
		this.medalInfo.clear();
		this.finish.clear();
		this.tutorial.clear();
		// Preview turrets are missing for slots whose towerIds entry is -1, hence the null check.
		for (int i = 0; i < this.towers.length; i++) {
			if (this.towers[i] != null) {
				this.towers[i].clear();
				this.towers[i] = null;
			}
		}
		for (int i = 0; i < this.enemies.length; i++) {
			this.enemies[i].clear();
			this.enemies[i] = null;
		}
		this.hpAni.clear();
		this.smoke.clear();
		this.flame.clear();
		this.arrowGo.clear();
		this.bullet.clear();
		this.antiAirFlame.clear();
		this.ebullet.clear();
		this.ecannon.clear();
		this.eemp.clear();
		this.bomber.clear();
		this.ev3.clear();
		this.evehicle.clear();
		this.aim = null;
		this.arrow = null;
		this.tower = null;
		this.menu = null;
		this.icon = null;
		this.num = null;
		this.medalInfo = null;
		this.finish = null;
		this.tutorial = null;
		this.towers = null;
		this.enemies = null;
		this.hpAni = null;
		this.smoke = null;
		this.flame = null;
		this.arrowGo = null;
		this.bullet = null;
		this.antiAirFlame = null;
		this.ebullet = null;
		this.ecannon = null;
		this.eemp = null;
		this.bomber = null;
		this.ev3 = null;
		this.evehicle = null;
		// The static vectors are shared, so emptying them here also ends every effect still queued
		// from this match. Each pooled bullet class then frees its pool.
		this.handler.clear();
		for (int i = 0; i < bullets.size(); i++) {
			bullets.elementAt(i).clear();
		}
		bullets.clear();
		for (int i = 0; i < animation.size(); i++) {
			animation.elementAt(i).clear();
		}
		animation.clear();
		for (int i = 0; i < pickable.size(); i++) {
			pickable.elementAt(i).clear();
		}
		particles.clear();
		for (int i = 0; i < overSky.size(); i++) {
			overSky.elementAt(i).clear();
		}
		overSky.clear();
		pickable.clear();
		pickableHUD.clear();
		Animation.releasePool();
		AntiAirBullet.releasePool();
		Bomb.releasePool();
		BulletLine.releasePool();
		CannonBullet.releasePool();
		EMPBomb.releasePool();
		HelicopterMissile.releasePool();
		TeslaArc.releasePool();
		Missile.releasePool();
		Missile4Air.releasePool();
		TeslaArc.releasePool();
		V3Missile.releasePool();
		stopMusic();
	}

	private CollisionArea towerArea[];
	private CollisionArea towerInfoArea[];
	private CollisionArea towerDescriptArea[];
	private CollisionArea stopWatchArea[];
	private CollisionArea controlArea[];
	private CollisionArea controlHideArea[];
	private CollisionArea medalArea[];
	private CollisionArea controlMoneyArea[];
	public int hideLimit;
	private CollisionArea menuArea[];
	private CollisionArea iconArea[];
	private CollisionArea tutorialArea[];
	private CollisionArea finishArea[];

	/**
	 * Publishes this object through the static instance field, and takes the cover screen from the
	 * game for shop levels, achievements and saving.
	 */
	public MWDefenseMapManager(MWDefenseGame game) {
		super(game);
		this.game = game;
		this.cover = game.cover;
		instance = this;
	}

	/**
	 * inArray marks membership. stepBullets clears it when it drops a dead entry.
	 */
	public static void addAnimation(BaseBullet bullet) {
		bullet.inArray = true;
		animation.add(bullet);
	}

	/**
	 * The bomber flies horizontally from x = -200 to 450 px past the map's right edge, along the
	 * row two tiles above the chosen tile row. Its power is bomberPower[2].
	 */
	private void addBomber(int tiley) {
		if (Global.enableSound) {
			SoundPlayer.play(Sys.soundRoot + "bomber.ogg", true, true);
		}
		if (Global.enableSound) {
			MusicPlayer.play(Sys.soundRoot + "bomber_alert.ogg");
		}
		Playerr ani = new Playerr(Sys.spriteRoot + "Bomber");
		BaseBullet bomber = new Bomber(ani, map, 0, -200, tiley * PMap.tileWH - PMap.tileWH * 2, map.mapRealWidth + 450, tiley * PMap.tileWH - PMap.tileWH * 2, 20, bomberPower[2], 180);
		addOverSkyObject(bomber);
	}

	public static void addBullet(BaseBullet bullet) {
		bullet.inArray = true;
		bullets.add(bullet);
	}

	/**
	 * Like addBomber but it starts further left, at x = -600, uses bomberPower[1], and also
	 * receives the chosen column's pixel x.
	 */
	private void addEMPBomber(int tilex, int tiley) {
		if (Global.enableSound) {
			SoundPlayer.play(Sys.soundRoot + "bomber.ogg", true, true);
		}
		if (Global.enableSound) {
			MusicPlayer.play(Sys.soundRoot + "bomber_alert.ogg");
		}
		Playerr ani = new Playerr(Sys.spriteRoot + "Bomber");
		BaseBullet bomber = new EMPBomber(ani, map, 0, -600, tiley * PMap.tileWH - PMap.tileWH * 2, map.mapRealWidth + 450, tiley * PMap.tileWH - PMap.tileWH * 2, 20, bomberPower[1], 180, tilex * PMap.tileWH);
		addOverSkyObject(bomber);
	}

	/**
	 * Unlike addBullet, no inArray flag is set. stepBullets removes dead entries without touching
	 * one.
	 */
	public static void addOverSkyObject(BaseBullet overSkyObject) {
		overSky.add(overSkyObject);
	}

	/**
	 * Linear equals() scan, so the same system is never listed twice and would not be updated
	 * twice per tick.
	 */
	public static void addParticle(CatParticleSystem particle) {
		boolean found = false;
		for (int i = 0; i < particles.size(); i++) {
			if (particles.get(i).equals(particle)) {
				found = true;
				break;
			}
		}
		if (!found) {
			particles.add(particle);
		}
	}

	/**
	 * Builds a fresh turret of the given type (not read-only) and places it through the overload
	 * below.
	 */
	private BaseTurret addTower(int towerId, int tileX, int tileY, boolean payMoney, boolean checkPath) {
		return addTower(getTower(towerId, false), tileX, tileY, payMoney, checkPath);
	}

	/**
	 * With checkPath, the footprint is marked blocked, handler.testPath is asked whether enemies
	 * still get through, and the tiles are reset to 0 before the real placement. Area 1 covers one
	 * tile and area 2 covers a 2×2 block whose top-left tile is (tileX, tileY). Returns null, with
	 * nothing changed, when the path test fails.
	 */
	private BaseTurret addTower(BaseTurret tower, int tileX, int tileY, boolean payMoney, boolean checkPath) {
		boolean pass = true;
		if (checkPath) {
			pass = false;
			if (tower.towerBean.area == 1) {
				this.map.pass[tileY][tileX] = 1;
				if (handler.testPath(tileX, tileY, true)) {
					pass = true;
				}
				this.map.pass[tileY][tileX] = 0;
			} else if (tower.towerBean.area == 2) {
				tower.setLocation(tileX * PMap.tileWH + PMap.tileWH / 2 - 1, tileY * PMap.tileWH + PMap.tileWH / 2 - 1);
				this.map.pass[tileY][tileX] = 1;
				this.map.pass[tileY][tileX + 1] = 1;
				this.map.pass[tileY + 1][tileX] = 1;
				this.map.pass[tileY + 1][tileX + 1] = 1;
				if (handler.testPath(tileX, tileY, true)) {
					pass = true;
				}
				this.map.pass[tileY][tileX] = 0;
				this.map.pass[tileY][tileX + 1] = 0;
				this.map.pass[tileY + 1][tileX] = 0;
				this.map.pass[tileY + 1][tileX + 1] = 0;
			}
		}
		if (pass) {
			// Area-1 turrets sit on the tile corner. Area-2 turrets sit one pixel short of the
			// shared corner of their four tiles. With a tile size of 40, tile (3,2) gives
			// (139,99), and pointerReleased's sell step divides that back to tile (3,2).
			if (tower.towerBean.area == 1) {
				this.map.pass[tileY][tileX] = 1;
				tower.setLocation(tileX * PMap.tileWH, tileY * PMap.tileWH);
				this.map.addRole(tower);
			} else if (tower.towerBean.area == 2) {
				this.map.pass[tileY][tileX] = 1;
				this.map.pass[tileY][tileX + 1] = 1;
				this.map.pass[tileY + 1][tileX] = 1;
				this.map.pass[tileY + 1][tileX + 1] = 1;
				tower.setLocation(tileX * PMap.tileWH + PMap.tileWH / 2 - 1, tileY * PMap.tileWH + PMap.tileWH / 2 - 1);
				this.map.addRole(tower);
			}
			// Only player builds pay and trigger a path rebuild. load passes false, because it
			// restores towers onto a map whose paths it loads separately.
			if (payMoney) {
				money -= TurretDef.datas[tower.towerId].buildMoney;
				handler.requestNewPath();
			}
			buildTowers++;
			towerBuildSum[tower.towerId]++;
			// Turrets built while paused are flagged. drawUpgradeHUD shows their sell price in a
			// different colour.
			if (isPaused) {
				tower.newBuildTower = true;
			}
		} else {
			tower = null;
		}
		return tower;
	}

	/**
	 * Pickups are ignored while paused. Each gets both the map point and the HUD point of the
	 * touch.
	 */
	private void checkPickable(float currX, float currY) {
		if (!this.isPaused) {
			for (int i = 0; i < pickable.size(); i++) {
				pickable.get(i).pick(currX, currY, Global.HUDcurrX, Global.HUDcurrY);
			}
		}
	}

	/**
	 * Shots first, then particles, then pickups, so pickups appear on top.
	 */
	private void drawBullets(Graphics g, float currX, float currY) {
		for (int i = 0; i < bullets.size(); i++) {
			bullets.elementAt(i).paint(g, currX, currY);
		}
		for (int i = 0; i < particles.size(); i++) {
			particles.elementAt(i).paint(g, currX, currY);
		}
		for (int i = 0; i < pickable.size(); i++) {
			pickable.elementAt(i).paint(g, currX, currY);
		}
	}

	private void drawControls(Graphics g) {
		// The bar slides back one step per frame while shown and away one step while hidden.
		// menuHide is cleared only when the slide-in reaches step 0.
		if (showControls) {
			if (this.showControlsStep > 0) {
				showControlsStep--;
				if (showControlsStep == 0) {
					this.menuHide = false;
				}
			}
		} else {
			if (this.showControlsStep < showControlsOffset.length - 1) {
				showControlsStep++;
			}
		}
		// Wall-clock time, zero-padded from the deprecated Date getters, so 9:05 shows as "09:05".
		Date date = new Date();
		int h = date.getHours();
		int m = date.getMinutes();
		String time = ((h < 10) ? "0" : "") + h + ":" + ((m < 10) ? "0" : "") + m;
		this.tower.getFrame(38).paintFrame(g, this.controlArea[10].centerX() - showControlsOffset[showControlsStep], this.controlArea[10].centerY());
		this.tower.getFrame(39).paintFrame(g, this.controlArea[11].centerX() - showControlsOffset[showControlsStep], this.controlArea[11].centerY());
		// While a zoom button is held, targetPinchZoom moves by 0.01 per frame. Zooming out stops
		// at minPinchZoom. Painting the button frame a second time over itself marks it as held.
		if (zoom == zoomout) {
			this.tower.getFrame(39).paintFrame(g, this.controlArea[11].centerX() - showControlsOffset[showControlsStep], this.controlArea[11].centerY());
			StageApplicationAdapter.instance.targetPinchZoom -= 0.01f;
			if (StageApplicationAdapter.instance.targetPinchZoom < StageApplicationAdapter.instance.minPinchZoom) {
				StageApplicationAdapter.instance.targetPinchZoom = StageApplicationAdapter.instance.minPinchZoom;
			}
		} else if (zoom == zoomin) {
			this.tower.getFrame(38).paintFrame(g, this.controlArea[10].centerX() - showControlsOffset[showControlsStep], this.controlArea[10].centerY());
			StageApplicationAdapter.instance.targetPinchZoom += 0.01f;
			if (StageApplicationAdapter.instance.targetPinchZoom > 1.5f) {
				StageApplicationAdapter.instance.targetPinchZoom = 1f;
			}
		}
		this.tower.getFrame(46).paintFrame(g, this.controlArea[12].centerX() - showControlsOffset[showControlsStep], this.controlArea[12].centerY());
		// The repair button is drawn a second time over itself when any turret on the map is
		// currently repairing.
		boolean canRepair = false;
		Role r = this.map.roleList.start;
		while (r != null) {
			if (r.isTurret) {
				if (((BaseTurret) r).repairing) {
					canRepair = true;
					break;
				}
			}
			r = r.next;
		}
		if (canRepair) {
			this.tower.getFrame(46).paintFrame(g, this.controlArea[12].centerX() - showControlsOffset[showControlsStep], this.controlArea[12].centerY());
		}
		this.tower.getFrame(47).paintFrame(g, this.controlArea[13].centerX() - showControlsOffset[showControlsStep], this.controlArea[13].centerY());
		if (upgradePressed) {
			this.tower.getFrame(47).paintFrame(g, this.controlArea[13].centerX() - showControlsOffset[showControlsStep], this.controlArea[13].centerY());
		}
		// The balance is drawn truncated and never shown below 0.
		MWDefenseGame.drawString(g, "$ " + (int) (money < 0 ? 0 : money), this.controlArea[3].x, 0, 20, 0, 0xffffff, Global.fontFree.setTrueTypeSize(16));
		// The pending bonus shows beside the balance, measured with the same 16-pt font. On the
		// last frame of addMoneyLmt it is credited through addMoney(), so moneyRate and the money
		// achievements apply.
		if (addMoney > 0) {
			if (addMoneyLmt > 0) {
				addMoneyLmt--;
				float w = Global.fontFree.setTrueTypeSize(16).stringWidth("$ " + (int) (money < 0 ? 0 : money));
				MWDefenseGame.drawString(g, " +$" + addMoney, this.controlArea[3].x + w, 0, 20, 0, 0xffff00, Global.fontFree.setTrueTypeSize(16));
				if (addMoneyLmt == 0) {
					addMoney(addMoney);
				}
			}
		}
		MWDefenseGame.drawString(g, Lan.life + "" + this.life, this.controlArea[4].right(), 0, 24, 0, 0xffffff, Global.fontFree.setTrueTypeSize(16));
		MWDefenseGame.drawString(g, time, this.controlArea[4].right() - 5, 16, 24, 0, 0xffff00, Global.fontFree.setTrueTypeSize(12));
		// Waves are shown 1-based. In endless mode only the number appears. Otherwise, wave 0 of a
		// 20-wave level at index 3 reads "1 / 20 [Mission4]".
		if (mode == 1) {
			MWDefenseGame.drawString(g, (this.handler.wave + 1) + "", this.controlArea[7].centerX(), 0, 17, 0, 0xffffff, Global.fontFree.setTrueTypeSize(16));
		} else {
			MWDefenseGame.drawString(g, (this.handler.wave + 1) + " / " + com.brivavan.sogmw.def.Level.datas[this.level].waves + " [Mission" + (this.level + 1) + "]", this.controlArea[7].centerX(), 0, 17, 0, 0xffffff, Global.fontFree.setTrueTypeSize(16));
		}
		MWDefenseGame.drawString(g, Lan.score + "" + this.score, this.controlArea[8].centerX(), 0, 17, 0, 0xffffff, Global.fontFree.setTrueTypeSize(16));
		// Expanded bar. Affordable slots use frame towerId+4, and others use the frame TOWER_SUM
		// later in the sheet. The price colour follows the same money test.
		if (!menuHide) {
			tower.getFrame(0).paintFrame(g, Global.halfScrW, Global.halfScrH + showControlsOffset[showControlsStep]);
			tower.getFrame(1).paintFrame(g, Global.halfScrW + showControlsOffset2[showControlsStep], Global.halfScrH);
			for (int i = 0; i < this.towerArea.length; i++) {
				if (towerIds[i] != -1) {
					if (money >= TurretDef.datas[towerIds[i]].buildMoney) {
						tower.getFrame(towerIds[i] + 4).paintFrame(g, towerArea[i].centerX(), towerArea[i].centerY() + showControlsOffset[showControlsStep]);
					} else {
						tower.getFrame(Statics.TOWER_SUM + 4 + towerIds[i]).paintFrame(g, towerArea[i].centerX(), towerArea[i].centerY() + showControlsOffset[showControlsStep]);
					}
				}
			}
			if (selectedTowerIndex != -1 && selectedTowerIndex != BOMBER && selectedTowerIndex != EMP && selectedTowerIndex != LASER) {
				// Additive blending (source alpha, one) draws the highlight; the second call restores
				// normal alpha blending.
				g.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
				tower.getFrame(towerIds[selectedTowerIndex] + 4).paintFrame(g, towerArea[selectedTowerIndex].centerX(), towerArea[selectedTowerIndex].centerY() + showControlsOffset[showControlsStep]);
				g.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			}
			g.setFont(Global.font);
			for (int i = 0; i < this.towerInfoArea.length; i++) {
				if (towerIds[i] != -1) {
					if (money >= TurretDef.datas[towerIds[i]].buildMoney) {
						MWDefenseGame.drawString(g, "$" + TurretDef.datas[towerIds[i]].buildMoney, towerInfoArea[i].right(), towerInfoArea[i].centerY() + showControlsOffset[showControlsStep], 10, 0, 0xffff00, Global.fontFree.setTrueTypeSize(16));
					} else {
						MWDefenseGame.drawString(g, "$" + TurretDef.datas[towerIds[i]].buildMoney, towerInfoArea[i].right(), towerInfoArea[i].centerY() + showControlsOffset[showControlsStep], 10, 0, 0x888888, Global.fontFree.setTrueTypeSize(16));
					}
					// Only the EMP slot carries the limit flash. splashExceed counts down one per
					// frame while it is drawn.
					if (splashExceed > 0 && towerIds[i] == T_EMP) {
						splashExceed--;
						MWDefenseGame.drawString(g, Lan.limit, towerInfoArea[i].centerX(), towerInfoArea[i].y + showControlsOffset[showControlsStep], 33, 0, (splashExceed % 8 < 4) ? 0xffffff : 0xff0000, Global.fontFree.setTrueTypeSize(12));
					}
				}
			}
		} else {
			// Collapsing bar. It is still drawn while sliding, and once the last offset is reached
			// only the collapsed tab (frame 2) is drawn. EMP turrets are recounted each frame
			// here, and an EMP slot at its limit uses the normal slot frame whatever the money.
			if (showControlsStep != showControlsOffset.length - 1) {
				buildEmpSum = 0;
				if (withEmpTurret()) {
					r = this.map.roleList.start;
					while (r != null) {
						if (r.isTurret) {
							if (r instanceof EMPTurret) {
								buildEmpSum++;
							}
						}
						r = r.next;
					}
				}
				tower.getFrame(0).paintFrame(g, Global.halfScrW, Global.halfScrH + showControlsOffset[showControlsStep]);
				tower.getFrame(1).paintFrame(g, Global.halfScrW + showControlsOffset2[showControlsStep], Global.halfScrH);
				for (int i = 0; i < this.towerArea.length; i++) {
					if (towerIds[i] != -1) {
						if (money >= TurretDef.datas[towerIds[i]].buildMoney || (buildEmpSum >= empSum && towerIds[i] == T_EMP)) {
							tower.getFrame(towerIds[i] + 4).paintFrame(g, towerArea[i].centerX(), towerArea[i].centerY() + showControlsOffset[showControlsStep]);
						} else {
							tower.getFrame(Statics.TOWER_SUM + 4 + towerIds[i]).paintFrame(g, towerArea[i].centerX(), towerArea[i].centerY() + showControlsOffset[showControlsStep]);
						}
					}
				}
				if (selectedTowerIndex != -1 && selectedTowerIndex != BOMBER && selectedTowerIndex != EMP && selectedTowerIndex != LASER) {
					g.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
					tower.getFrame(towerIds[selectedTowerIndex] + 4).paintFrame(g, towerArea[selectedTowerIndex].centerX(), towerArea[selectedTowerIndex].centerY() + showControlsOffset[showControlsStep]);
					g.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
				}
				g.setFont(Global.font);
				for (int i = 0; i < this.towerInfoArea.length; i++) {
					if (towerIds[i] != -1) {
						if (money >= TurretDef.datas[towerIds[i]].buildMoney) {
							MWDefenseGame.drawString(g, "$" + TurretDef.datas[towerIds[i]].buildMoney, towerInfoArea[i].right(), towerInfoArea[i].centerY() + showControlsOffset[showControlsStep], 10, 0, 0xffff00, Global.fontFree.setTrueTypeSize(16));
						} else {
							MWDefenseGame.drawString(g, "$" + TurretDef.datas[towerIds[i]].buildMoney, towerInfoArea[i].right(), towerInfoArea[i].centerY() + showControlsOffset[showControlsStep], 10, 0, 0x888888, Global.fontFree.setTrueTypeSize(16));
						}
					}
				}
			} else {
				this.tower.getFrame(2).paintFrame(g, Global.halfScrW, Global.halfScrH);
			}
		}
		this.tower.getFrame(36).paintFrame(g, this.controlArea[5].centerX() - showControlsOffset[showControlsStep], this.controlArea[5].centerY());
		// One stopwatch per strike. While cooling down, the icon shows the time left. A lock frame
		// is added whenever cover.towersOpen[i + 9] is false.
		for (int i = 0; i < gameCount.length; i++) {
			if (gameCount[i] < stopWatchCount[i]) {
				tower.getFrame(22 + i).paintFrame(g, stopWatchArea[i].centerX() + showControlsOffset[showControlsStep], stopWatchArea[i].centerY());
				if (!this.cover.towersOpen[i + 9]) {
					tower.getFrame(45).paintFrame(g, stopWatchArea[i].centerX() + showControlsOffset[showControlsStep], stopWatchArea[i].centerY());
				}
				// Ticks left are turned into minutes and seconds at 20 per second. For example,
				// 6000 − 1000 = 5000 ticks gives 250 s, drawn "4-10" with numFont's '-' glyph.
				int sec = ((stopWatchCount[i] - gameCount[i]) / 20) % 60;
				int min = ((stopWatchCount[i] - gameCount[i]) / 20) / 60;
				String s = min + "-" + ((sec < 10) ? "0" + sec : "" + sec);
				numFont.drawString(g, s, stopWatchArea[i].centerX() + showControlsOffset[showControlsStep], stopWatchArea[i].bottom() - 5, 33, 0.6f);
			} else {
				// A ready strike fades in its icon by 0.05 per frame, using the shared planeAlpha.
				if (planeAlpha < 0.95f) {
					planeAlpha += 0.05f;
				}
				g.setColor(1, 1, 1, planeAlpha);
				tower.getFrame(22 + i).paintFrame(g, stopWatchArea[i].centerX() + showControlsOffset[showControlsStep], stopWatchArea[i].centerY());
				g.setColor(1, 1, 1, 1);
				if (!this.cover.towersOpen[i + 9]) {
					tower.getFrame(45).paintFrame(g, stopWatchArea[i].centerX() + showControlsOffset[showControlsStep], stopWatchArea[i].centerY());
				}
			}
			// Inside a clip on the icon, a half-transparent pie covers the share still cooling.
			// The angle is computed in integers, so 3000 of 6000 left gives 180, and 0 left leaves
			// no visible pie.
			g.setClipF(stopWatchArea[i].x + showControlsOffset[showControlsStep], stopWatchArea[i].y, stopWatchArea[i].width, stopWatchArea[i].height);
			g.setColor(0, 0, 0, 0.5f);
			float s = (stopWatchCount[i] - gameCount[i]) * 360 / (stopWatchCount[i]);
			g.fillArc(stopWatchArea[i].centerX() + showControlsOffset[showControlsStep] - 60, stopWatchArea[i].centerY() - 60, 120, 120, 90, (int) s + 90);
			g.setColor(1, 1, 1, 1);
			g.setClip(0, 0, Global.scrWidth, Global.scrHeight);
		}
		// The speed button shows frame 28 when off and 29 or 30 for the two speed levels. The
		// pause button swaps between frames 41 and 42.
		this.tower.getFrame(this.isSpeedUp ? 29 + this.speedUpLv : 28).paintFrame(g, this.controlArea[0].centerX() + showControlsOffset[showControlsStep], this.controlArea[0].centerY());
		this.tower.getFrame(this.isPaused ? 41 : 42).paintFrame(g, this.controlArea[1].centerX(), this.controlArea[1].centerY() + showControlsOffset[showControlsStep]);
		this.tower.getFrame(43).paintFrame(g, this.controlArea[2].centerX(), this.controlArea[2].centerY() + showControlsOffset[showControlsStep]);
	}

	/**
	 * Dims the screen and slides the result panel in along menuOffset. Progress and scrolled
	 * statistics are drawn on top.
	 */
	private void drawFinishGameHUD(Graphics g) {
		g.setColor2D(0x88000000);
		g.fillRect(0, 0, Global.scrWidth, Global.scrHeight);
		if (gameFinishStep < menuOffset.length - 1) {
			gameFinishStep++;
		}
		this.finish.getFrame(0).paintFrame(g, Global.halfScrW, Global.halfScrH + menuOffset[gameFinishStep]);
		if (finishGamePressed) {
			finish.getFrame(5).paintFrame(g, this.finishArea[2].centerX(), this.finishArea[2].centerY() + menuOffset[gameFinishStep]);
		} else {
			finish.getFrame(4).paintFrame(g, this.finishArea[2].centerX(), this.finishArea[2].centerY() + menuOffset[gameFinishStep]);
		}
		String m = this.win ? Lan.win : Lan.lose;
		MWDefenseGame.drawString(g, m, this.finishArea[0].centerX(), this.finishArea[0].centerY() + menuOffset[gameFinishStep], 3, 0, 0xffffff, Global.fontFree.setTrueTypeSize(24));
		MWDefenseGame.drawString(g, Lan.confirm, this.finishArea[2].centerX(), this.finishArea[2].centerY() + menuOffset[gameFinishStep], 3, 0, 0xffffff, Global.fontFree.setTrueTypeSize(24));
		// After the slide ends, per is the percent into the current rank bracket, or stays 100
		// when allScore is not below any threshold. Gain is then per − startPercent + 100 × ranks
		// climbed. Starting at rank 2 with 40% and ending at rank 3 with 10% gives 10 − 40 + 100 =
		// 70.
		if (gameFinishStep == menuOffset.length - 1) {
			long per = 100;
			int startRank = 0;
			for (int i = 0; i < this.cover.rankScore.length; i++) {
				if (this.cover.rankScore[i] > this.cover.allScore) {
					per = (int) ((this.cover.allScore - this.cover.rankScore[i - 1]) * 100 / (this.cover.rankScore[i] - this.cover.rankScore[i - 1]));
					startRank = i;
					break;
				}
			}
			per = (per - startPercent + (startRank - this.startRank) * 100);
			finish.getFrame(1).paintFrame(g, finishArea[4].centerX(), finishArea[4].centerY());
			// The bar fill uses per % 100, so a gain of 130 fills 30% of the width while the label
			// reads 130%.
			if (per > 1) {
				g.setColor2D(0xffffff);
				g.fillRect(this.finishArea[4].x + 2, finishArea[4].y + 2, (finishArea[4].width * (per % 100) / 100f) - 4, finishArea[4].height - 4);
			}
			finish.getFrame(2).paintFrame(g, finishArea[5].centerX(), finishArea[5].centerY());
			finish.getFrame(3).paintFrame(g, finishArea[6].centerX(), finishArea[6].centerY());
			Global.fontFree.setTrueTypeSize(16);
			g.setFont(Global.fontFree);
			g.setColor2D(0xffffff);
			g.drawString(Lan.exp, this.finishArea[3].centerX(), this.finishArea[3].centerY() + menuOffset[gameFinishStep], 3);
			g.drawString(per + "%", this.finishArea[4].centerX(), this.finishArea[4].bottom() + menuOffset[gameFinishStep], 17);
		}
		// The statistics list is clipped to finishArea[1] and shifted up by finishOffy. The
		// matching translate and setClip at the end undo both.
		g.setClipF(0, finishArea[1].y - 1, Global.scrWidth, finishArea[1].height + 2);
		g.translate(0, -finishOffy);
		int kill = 0;
		MWDefenseGame.drawString(g, Lan.finishGameSplitLine, this.finishArea[1].x, this.finishArea[1].y + menuOffset[gameFinishStep], 20, 0, 0xffffff, Global.fontFree.setTrueTypeSize(16));
		MWDefenseGame.drawString(g, Lan.destroy, this.finishArea[1].x, this.finishArea[1].y + menuOffset[gameFinishStep] + 16, 20, 0, 0xffffff, Global.fontFree.setTrueTypeSize(16));
		// One row per enemy type, using icon frames 15 onward. kill accumulates the total shown as
		// defeats.
		for (int i = 0; i < kills.length; i++) {
			kill += kills[i];
			this.icon.getFrame(15 + i).paintFrame(g, this.finishArea[1].x + 50, this.finishArea[1].y + itemHeight * (i + 1) + menuOffset[gameFinishStep] + 32);
			MWDefenseGame.drawString(g, "x" + kills[i], this.finishArea[1].right() - 112, this.finishArea[1].y + itemHeight * (i + 1) + menuOffset[gameFinishStep] + 32, 36, 0, 0xffffff, Global.fontFree.setTrueTypeSize(16));
		}
		float offset = this.finishArea[1].y + itemHeight * kills.length + 32;
		MWDefenseGame.drawString(g, Lan.finishGameSplitLine, this.finishArea[1].x, 16 + (menuOffset[gameFinishStep] + offset), 20, 0, 0xffffff, Global.fontFree.setTrueTypeSize(16));
		MWDefenseGame.drawString(g, Lan.build, this.finishArea[1].x, 32 + (menuOffset[gameFinishStep] + offset), 20, 0, 0xffffff, Global.fontFree.setTrueTypeSize(16));
		MWDefenseGame.drawString(g, buildTowers + "", this.finishArea[1].right() - 112, 32 + (menuOffset[gameFinishStep] + offset), 20, 0, 0xffffff, Global.fontFree.setTrueTypeSize(16));
		offset = itemHeight * kills.length + 64;
		// One row per build slot, using that slot's preview turret. Frame 21 of its level-2
		// animation is used when the sheet has more than 22 frames, otherwise frame 0, drawn at
		// half scale.
		for (int i = 0; i < towerIds.length; i++) {
			if (towerIds[i] != -1) {
				if (towers[i].lvAnim[2].getFrameSum() > 22) {
					towers[i].lvAnim[2].getFrame(21).paintFrame(g, 50 + this.finishArea[1].x, this.finishArea[1].y + itemHeight * (i + 1) + menuOffset[gameFinishStep] + offset, 0, true, 0.5f, 0.5f);
				} else {
					towers[i].lvAnim[2].getFrame(0).paintFrame(g, 50 + this.finishArea[1].x, this.finishArea[1].y + itemHeight * (i + 1) + menuOffset[gameFinishStep] + offset, 0, true, 0.5f, 0.5f);
				}
				MWDefenseGame.drawString(g, "x" + towerBuildSum[towerIds[i]], this.finishArea[1].right() - 112, this.finishArea[1].y + itemHeight * (i + 1) + menuOffset[gameFinishStep] + offset, 36, 0, 0xffffff, Global.fontFree.setTrueTypeSize(16));
			}
		}
		offset = this.finishArea[1].y + itemHeight * (kills.length + towerIds.length) + 64;
		MWDefenseGame.drawString(g, Lan.finishGameSplitLine, this.finishArea[1].x, menuOffset[gameFinishStep] + (48 + offset), 20, 0, 0xffffff, Global.fontFree.setTrueTypeSize(16));
		MWDefenseGame.drawString(g, Lan.waves, this.finishArea[1].x, menuOffset[gameFinishStep] + (64 + offset), 20, 0, 0xffffff, Global.fontFree.setTrueTypeSize(16));
		MWDefenseGame.drawString(g, (this.handler.wave + 1) + "", this.finishArea[1].right() - 112, menuOffset[gameFinishStep] + (64 + offset), 20, 0, 0xffffff, Global.fontFree.setTrueTypeSize(16));
		MWDefenseGame.drawString(g, Lan.defeat, this.finishArea[1].x, menuOffset[gameFinishStep] + (80 + offset), 20, 0, 0xffffff, Global.fontFree.setTrueTypeSize(16));
		MWDefenseGame.drawString(g, kill + "", this.finishArea[1].right() - 112, menuOffset[gameFinishStep] + (80 + offset), 20, 0, 0xffffff, Global.fontFree.setTrueTypeSize(16));
		MWDefenseGame.drawString(g, Lan.scores, this.finishArea[1].x, menuOffset[gameFinishStep] + (96 + offset), 20, 0, 0xffffff, Global.fontFree.setTrueTypeSize(16));
		MWDefenseGame.drawString(g, score + "", this.finishArea[1].right() - 112, menuOffset[gameFinishStep] + (96 + offset), 20, 0, 0xffffff, Global.fontFree.setTrueTypeSize(16));
		MWDefenseGame.drawString(g, Lan.points, this.finishArea[1].x, menuOffset[gameFinishStep] + (112 + offset), 20, 0, 0xffffff, Global.fontFree.setTrueTypeSize(16));
		// Points are the score divided by 10000 and truncated, so 123456 shows 12. A positive
		// pointReward is appended in a different colour.
		if (pointReward > 0) {
			float w = Global.fontFree.setTrueTypeSize(16).stringWidth(" +" + pointReward + " reward!");
			MWDefenseGame.drawString(g, (int) (score / 10000f) + " +" + pointReward + " reward!", this.finishArea[1].right() - 112 - w, menuOffset[gameFinishStep] + (112 + offset), 20, 0, 0x00ff00, Global.fontFree.setTrueTypeSize(16));
		} else {
			MWDefenseGame.drawString(g, (int) (score / 10000f) + "", this.finishArea[1].right() - 112, menuOffset[gameFinishStep] + (112 + offset), 20, 0, 0xffffff, Global.fontFree.setTrueTypeSize(16));
		}
		MWDefenseGame.drawString(g, Lan.stars, this.finishArea[1].x, menuOffset[gameFinishStep] + (128 + offset), 20, 0, 0xffffff, Global.fontFree.setTrueTypeSize(16));
		// The starLife row for the difficulty holds descending life thresholds. The first one met
		// gives 5, 4, 3, 2 or 1 stars, and falling below all of them gives 0.
		int star = 0;
		if (this.life >= LevelData.starLife[this.diff][0]) {
			star = 5;
		} else if (this.life >= LevelData.starLife[this.diff][1]) {
			star = 4;
		} else if (this.life >= LevelData.starLife[this.diff][2]) {
			star = 3;
		} else if (this.life >= LevelData.starLife[this.diff][3]) {
			star = 2;
		} else if (this.life >= LevelData.starLife[this.diff][4]) {
			star = 1;
		}
		MWDefenseGame.drawString(g, star + " / 5", this.finishArea[1].right() - 112, menuOffset[gameFinishStep] + (128 + offset), 20, 0, 0xffffff, Global.fontFree.setTrueTypeSize(16));
		g.translate(0, finishOffy);
		g.setClip(0, 0, Global.scrWidth, Global.scrHeight);
		if (this.win && this.showRating) {
			MWDefenseGame.drawString(g, Lan.ifyoulike, this.finishArea[2].centerX(), menuOffset[gameFinishStep] + (this.finishArea[2].bottom() + 40), 17, 0, 0xffff00, Global.fontFree.setTrueTypeSize(12));
		}
	}

	/**
	 * Medals enter sliding horizontally, hold, then leave sliding vertically over the same offsets
	 * in reverse. Once the exit reaches index 0, the medal sprite is freed and the game returns to
	 * FINISH or NORMAL, based on lastState, without drawing this frame.
	 */
	private void drawMedalHUD(Graphics g) {
		g.setColor2D(0x88000000);
		g.fillRect(0, 0, Global.scrWidth, Global.scrHeight);
		g.setColor2D(0xffffff);
		if (this.medalState == MEDAL_IN) {
			if (medalOffsetIndex < menuOffset.length - 1) {
				medalOffsetIndex++;
				if (medalOffsetIndex == menuOffset.length - 1)
					this.medalState = MEDAL_STAY;
			}
		} else if (this.medalState == MEDAL_OUT) {
			if (medalOffsetIndex > 0) {
				medalOffsetIndex--;
				if (medalOffsetIndex == 0) {
					if (medalAni != null) {
						medalAni.clear();
						medalAni = null;
					}
					if (lastState == FINISH) {
						setState(FINISH);
					} else {
						setState(NORMAL);
					}
					return;
				}
			}
		}
		// Text and sprite are chosen by medalId. The sprite name uses id / 3 and id % 3, so id 7
		// loads "UI_Medal_2_1".
		String des = Lan.achieveDescript[medalId];
		String name = Lan.achieveName[medalId];
		if (this.medalState == MEDAL_IN) {
			medalInfo.getFrame(0).paintFrame(g, Global.halfScrW + menuOffset[medalOffsetIndex], Global.halfScrH);
			medalInfo.getFrame(1).paintFrame(g, medalArea[3].centerX() + menuOffset[medalOffsetIndex], medalArea[3].centerY());
			MWDefenseGame.drawString(g, name, medalArea[0].centerX() + menuOffset[medalOffsetIndex], medalArea[0].centerY(), 3, 0xaa000000, 0xffffff, Global.fontFree.setTrueTypeSize(22));
			MWDefenseGame.drawString(g, Lan.confirm, medalArea[3].centerX() + menuOffset[medalOffsetIndex], medalArea[3].centerY(), 3, 0xaa000000, 0xffffff, Global.fontFree.setTrueTypeSize(28));
		} else if (this.medalState == MEDAL_OUT) {
			medalInfo.getFrame(0).paintFrame(g, Global.halfScrW, Global.halfScrH + menuOffset[medalOffsetIndex]);
			medalInfo.getFrame(1).paintFrame(g, medalArea[3].centerX(), medalArea[3].centerY() + menuOffset[medalOffsetIndex]);
			MWDefenseGame.drawString(g, name, medalArea[0].centerX(), medalArea[0].centerY() + menuOffset[medalOffsetIndex], 3, 0xaa000000, 0xffffff, Global.fontFree.setTrueTypeSize(22));
			MWDefenseGame.drawString(g, Lan.confirm, medalArea[3].centerX(), medalArea[3].centerY() + menuOffset[medalOffsetIndex], 3, 0xaa000000, 0xffffff, Global.fontFree.setTrueTypeSize(28));
		} else if (this.medalState == MEDAL_STAY) {
			medalInfo.getFrame(0).paintFrame(g, Global.halfScrW, Global.halfScrH);
			medalInfo.getFrame(1).paintFrame(g, medalArea[3].centerX(), medalArea[3].centerY());
			if (medalBtnPressed) {
				g.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
				medalInfo.getFrame(1).paintFrame(g, medalArea[3].centerX(), medalArea[3].centerY());
				g.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			}
			MWDefenseGame.drawString(g, name, medalArea[0].centerX(), medalArea[0].centerY(), 3, 0xaa000000, 0xffffff, Global.fontFree.setTrueTypeSize(22));
			MWDefenseGame.drawString(g, Lan.confirm, medalArea[3].centerX(), medalArea[3].centerY(), 3, 0xaa000000, 0xffffff, Global.fontFree.setTrueTypeSize(28));
			Global.fontFree.setTrueTypeSize(14);
			g.setFont(Global.fontFree);
			MWDefenseGame.drawStringWithSplit(g, des, medalArea[2].x, medalArea[2].y, 20, medalArea[2].width, Lan.TYPE == 0 ? AniFont.SPLIT_WORD : AniFont.SPLIT_CHAR);
			MWDefenseGame.drawString(g, Lan.rewardPts.replace("##", cover.achievePoints[medalId] + ""), Global.halfScrW, medalArea[2].bottom(), 33, 0xaa000000, 0x00ff00, Global.fontFree.setTrueTypeSize(20));
			// The medal sprite is loaded lazily on the first held frame and freed on exit. Each
			// new medal therefore loads its own sheet.
			if (medalAni == null) {
				medalAni = new Playerr(Sys.spriteRoot + "UI_Medal_" + (medalId / 3) + "_" + (medalId % 3), true, true);
				medalAni.playAction(0, -1);
				medalAni.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			}
			// Drawn once normally and once additively at half alpha for a glow, while the scale
			// steps down through medalScales.
			medalAni.setScale(medalScales[medalShowStep], medalScales[medalShowStep]);
			medalAni.paint(g, medalArea[1].centerX(), medalArea[1].centerY());
			g.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
			g.setColor(1, 1, 1, 0.5f);
			medalAni.paint(g, medalArea[1].centerX(), medalArea[1].centerY());
			g.setColor(1, 1, 1, 1);
			g.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			if (medalShowStep < medalScales.length - 1) {
				medalShowStep++;
			}
		}
	}

	/**
	 * Slides the pause menu in while menuIn is true and back out otherwise, drawing until the
	 * offset returns to 0. Button 1's label follows the sound setting (gameMenu entry 1 or 6), and
	 * a pressed button is drawn with frame 2 and its text 2 px lower.
	 */
	private void drawMenuHUD(Graphics g) {
		if (this.menuIn) {
			if (menuOffsetIndex < menuOffset.length - 1) {
				menuOffsetIndex++;
			}
		} else {
			if (menuOffsetIndex > 0) {
				menuOffsetIndex--;
			}
		}
		if (menuIn || menuOffsetIndex != 0) {
			float centerX, centerY;
			g.setColor(0, 0, 0, 0.5f);
			g.fillRect(0, 0, Global.scrWidth, Global.scrHeight);
			g.setColor(1, 1, 1, 1);
			menu.getFrame(0).paintFrame(g, Global.halfScrW, Global.halfScrH + menuOffset[menuOffsetIndex]);
			for (int i = 0; i < 6; i++) {
				centerX = menuArea[i].centerX();
				centerY = menuArea[i].centerY() + menuOffset[menuOffsetIndex];
				if (selectedMenu == i) {
					menu.getFrame(2).paintFrame(g, centerX, centerY);
					if (i == 1) {
						MWDefenseGame.drawString(g, Lan.gameMenu[Global.enableSound ? 1 : 6], centerX, centerY + 2, 3, 0, 0xffffff, Global.fontFree.setTrueTypeSize(22));
					} else {
						MWDefenseGame.drawString(g, Lan.gameMenu[i], centerX, centerY + 2, 3, 0, 0xffffff, Global.fontFree.setTrueTypeSize(22));
					}
				} else {
					menu.getFrame(1).paintFrame(g, centerX, centerY);
					if (i == 1) {
						MWDefenseGame.drawString(g, Lan.gameMenu[Global.enableSound ? 1 : 6], centerX, centerY, 3, 0, 0xffffff, Global.fontFree.setTrueTypeSize(22));
					} else {
						MWDefenseGame.drawString(g, Lan.gameMenu[i], centerX, centerY, 3, 0, 0xffffff, Global.fontFree.setTrueTypeSize(22));
					}
				}
			}
		}
	}

	/**
	 * While a strike is aimed, shades the cancel corner and colours "cancel" when cancelBomber is
	 * true. The laser also gets its aiming overlay.
	 */
	private void drawNormalHUD(Graphics g) {
		if (this.selectedTowerIndex == BOMBER || selectedTowerIndex == EMP || selectedTowerIndex == LASER) {
			g.setColor(1, 1, 1, 0.3f);
			g.fillPolygon(new float[] { 0, 0, 180, 180, 160 }, new float[] { 360, 480, 480, 380, 360 });
			g.setColor(1, 1, 1, 1);
			MWDefenseGame.drawString(g, Lan.cancel, this.cancelBomberArea.centerX(), this.cancelBomberArea.centerY(), 3, 0, cancelBomber ? 0xff0000 : 0xffffff, Global.fontFree.setTrueTypeSize(24));
		}
		if (this.selectedTowerIndex == LASER) {
			tower.getFrame(44).paintFrame(g);
		}
		drawControls(g);
		// The wave report banner is hidden during the tutorial.
		if (this.state != TUTORIAL) {
			drawReport(g);
		}
		// The info panel slides out in showSelectedTowerOffset steps. Details are drawn only after
		// the last step, and only for build slots, since selectedTowerIndex < LASER excludes
		// strikes.
		if (this.showSelectedTowerInfo) {
			if (showSelectedTowerStep < this.showSelectedTowerOffset.length - 1) {
				showSelectedTowerStep++;
				int offset = showSelectedTowerOffset[showSelectedTowerStep];
				this.tower.getFrame(37).paintFrame(g, this.controlArea[6].right() - offset, this.controlArea[6].centerY());
			} else {
				if (selectedTowerIndex != -1 && selectedTowerIndex < LASER) {
					int offset = showSelectedTowerOffset[showSelectedTowerStep];
					this.tower.getFrame(37).paintFrame(g, this.controlArea[6].right() - offset, this.controlArea[6].centerY());
					TurretDef.TowerBean towerBean = TurretDef.datas[this.towerIds[selectedTowerIndex]];
					// Turret names are expected to look "Name(Type)". The text before '(' is the
					// title, and the text between the brackets is the type label.
					String name = towerBean.name.substring(0, towerBean.name.indexOf("("));
					String type = towerBean.name.substring(towerBean.name.indexOf("(") + 1, towerBean.name.indexOf(")"));
					// Uses frame 15 of the preview turret's animation when it has at least 16
					// frames, otherwise frame 0.
					if (towers[selectedTowerIndex].anim.getFrameSum() < 16) {
						towers[selectedTowerIndex].anim.getFrame(0).paintFrame(g, this.towerDescriptArea[0].centerX(), this.towerDescriptArea[0].centerY());
					} else {
						towers[selectedTowerIndex].anim.getFrame(15).paintFrame(g, this.towerDescriptArea[0].centerX(), this.towerDescriptArea[0].centerY());
					}
					MWDefenseGame.drawString(g, name, this.towerDescriptArea[1].x, this.towerDescriptArea[1].y, 20, 0, 0xffffff, Global.fontFree.setTrueTypeSize(14));
					MWDefenseGame.drawString(g, Lan.type, this.towerDescriptArea[2].x, this.towerDescriptArea[2].y, 20, 0, 0xffffff, Global.fontFree.setTrueTypeSize(14));
					MWDefenseGame.drawString(g, (towerIds[selectedTowerIndex] == T_FROST ? Lan.effect : Lan.damage), this.towerDescriptArea[2].x, this.towerDescriptArea[2].y + 30, 20, 0, 0xffffff, Global.fontFree.setTrueTypeSize(14));
					MWDefenseGame.drawString(g, Lan.speed, this.towerDescriptArea[2].x, this.towerDescriptArea[2].y + 30 * 2, 20, 0, 0xffffff, Global.fontFree.setTrueTypeSize(14));
					MWDefenseGame.drawString(g, Lan.range, this.towerDescriptArea[2].x, this.towerDescriptArea[2].y + 30 * 3, 20, 0, 0xffffff, Global.fontFree.setTrueTypeSize(14));
					float mw;
					MWDefenseGame.drawString(g, type, this.towerDescriptArea[2].right(), this.towerDescriptArea[2].y + 15, 24, 0, 0x009900, Global.fontFree.setTrueTypeSize(10));
					// Frost turrets list slow effect instead of damage. For example, a base
					// slowEff of 0.3 shows "30%", and a level-0 getSlowEff of 0.35 adds "+ 5%".
					if (towerIds[selectedTowerIndex] == T_FROST) {
						int d = (int) (towers[selectedTowerIndex].towerBean.slowEff[0] * 100);
						Global.fontFree.setTrueTypeSize(10);
						String add = "+ " + (int) ((((FrostTurret) towers[selectedTowerIndex]).getSlowEff(0) - towers[selectedTowerIndex].towerBean.slowEff[0]) * 100) + "%";
						mw = Global.fontFree.stringWidth(add);
						MWDefenseGame.drawString(g, d + "%", this.towerDescriptArea[2].right() - mw, this.towerDescriptArea[2].y + 45, 24, 0, 0x009900, Global.fontFree.setTrueTypeSize(10));
						MWDefenseGame.drawString(g, add, this.towerDescriptArea[2].right() - mw, this.towerDescriptArea[2].y + 45, 20, 0, 0xffff00, Global.fontFree.setTrueTypeSize(10));
					} else {
						int mindam = towers[selectedTowerIndex].towerBean.minatt[0];
						int maxdam = towers[selectedTowerIndex].towerBean.maxatt[0];
						Global.fontFree.setTrueTypeSize(10);
						String add = "+ " + (towers[selectedTowerIndex].getMaxAtt(0) - towers[selectedTowerIndex].towerBean.maxatt[0]);
						mw = Global.fontFree.stringWidth(add);
						MWDefenseGame.drawString(g, mindam + " - " + maxdam, this.towerDescriptArea[2].right() - mw, this.towerDescriptArea[2].y + 45, 24, 0, 0x009900, Global.fontFree.setTrueTypeSize(10));
						MWDefenseGame.drawString(g, add, this.towerDescriptArea[2].right() - mw, this.towerDescriptArea[2].y + 45, 20, 0, 0xffff00, Global.fontFree.setTrueTypeSize(10));
					}
					// Delay is divided by 30 and shown with two decimals, so 45 shows "1.5s" or
					// similar per Tool.scaleNum. A delay of 0 shows Lan.dot instead.
					MWDefenseGame.drawString(g, towerBean.delay[0] == 0 ? Lan.dot : Tool.scaleNum(2, towerBean.delay[0] / 30.0f) + "s", this.towerDescriptArea[2].right(), this.towerDescriptArea[2].y + 75, 24, 0, 0x009900, Global.fontFree.setTrueTypeSize(10));
					int minsight = towers[selectedTowerIndex].towerBean.minsight[0];
					int maxsight = towers[selectedTowerIndex].towerBean.maxsight[0];
					Global.fontFree.setTrueTypeSize(10);
					// Range bonus is the shop-adjusted level-0 maximum minus the base, so base 120
					// and getMaxSight 135 shows "+ 15".
					String add = "+ " + (towers[selectedTowerIndex].getMaxSight(0) - towers[selectedTowerIndex].towerBean.maxsight[0]);
					mw = Global.fontFree.stringWidth(add);
					MWDefenseGame.drawString(g, minsight + " - " + (maxsight), this.towerDescriptArea[2].right() - mw, this.towerDescriptArea[2].y + 105, 24, 0, 0x009900, Global.fontFree.setTrueTypeSize(10));
					MWDefenseGame.drawString(g, add, this.towerDescriptArea[2].right() - mw, this.towerDescriptArea[2].y + 105, 20, 0, 0xffff00, Global.fontFree.setTrueTypeSize(10));
				}
			}
		} else {
			if (this.showSelectedTowerStep > 0) {
				showSelectedTowerStep--;
				int offset = showSelectedTowerOffset[showSelectedTowerStep];
				this.tower.getFrame(37).paintFrame(g, this.controlArea[6].right() - offset, this.controlArea[6].centerY());
			}
		}
	}

	/**
	 * Draws the upcoming-wave banner at x = step × 25 in phase 1, fixed at 250 in phase 2 and 250
	 * − step × 25 in phase 3. Each group gets a 48 px row below y = 100.
	 */
	private void drawReport(Graphics g) {
		g.setColor(1, 1, 1, 0.7f);
		if (this.prepareState == PREPARE) {
			icon.getFrame(0).paintFrame(g, prepareStep * prepareStepPixel, 100);
			for (int i = 0; i < nextEnemiesId.size(); i++) {
				LevelWaveBean lwb = nextEnemiesId.get(i);
				icon.getFrame(lwb.enemyId + 1).paintFrame(g, prepareStep * prepareStepPixel, 100 + i * 48);
			}
		} else if (this.prepareState == 2) {
			icon.getFrame(0).paintFrame(g, prepareLimit * prepareStepPixel, 100);
			for (int i = 0; i < nextEnemiesId.size(); i++) {
				LevelWaveBean lwb = nextEnemiesId.get(i);
				icon.getFrame(lwb.enemyId + 1).paintFrame(g, prepareLimit * prepareStepPixel, 100 + i * 48);
				String hp = Lan.hp + lwb.hp;
				String count = Lan.sum + lwb.sum;
				float w = Global.fontFree.setTrueTypeSize(12).stringWidth(count);
				// Typewriter reveal: while the step is shorter than the text, only step / 10 + 1
				// characters show. Step 25 shows three characters.
				if (prepareStep < hp.length()) {
					hp = hp.substring(0, prepareStep / 10 + 1);
				}
				if (prepareStep < count.length()) {
					count = count.substring(0, prepareStep / 10 + 1);
				}
				MWDefenseGame.drawString(g, hp, prepareLimit * prepareStepPixel + this.iconArea[0].x, this.iconArea[0].y + 100 + i * 48, 20, 0, 0xffffff, Global.fontFree.setTrueTypeSize(12));
				MWDefenseGame.drawString(g, count, this.iconArea[0].x + prepareLimit * prepareStepPixel, 100 + i * 48 + this.iconArea[0].y + 16, 20, 0, 0xffffff, Global.fontFree.setTrueTypeSize(12));
				// Flying enemies (walkType 1) get a blinking label, shown for 10 steps of every
				// 20.
				if (Enemys.datas[lwb.enemyId].walkType == 1) {
					g.setColor(1, 0, 0, 1);
					if (prepareStep % 20 < 10)
						MWDefenseGame.drawString(g, Lan.fly, this.iconArea[0].x + prepareLimit * prepareStepPixel + w, 100 + i * 48 + this.iconArea[0].y + 16, 20, 0, 0xffff0000, Global.fontFree.setTrueTypeSize(12));
					g.setColor(1, 1, 1, 1);
				}
			}
		} else if (this.prepareState == 3) {
			icon.getFrame(0).paintFrame(g, (prepareLimit - prepareStep) * prepareStepPixel, 100);
			for (int i = 0; i < nextEnemiesId.size(); i++) {
				LevelWaveBean lwb = nextEnemiesId.get(i);
				icon.getFrame(lwb.enemyId + 1).paintFrame(g, (prepareLimit - prepareStep) * prepareStepPixel, 100 + i * 48);
			}
		}
		g.setColor(1, 1, 1, 1);
	}

	private void drawSpaceLaserHUD(Graphics g) {
		tower.getFrame(44).paintFrame(g);
	}

	/**
	 * Draws the game HUD, dims the whole screen, draws the HUD again above the dim layer and then
	 * adds the tutorial page. Page text is anchored to collision areas of the current tutorial
	 * frame.
	 */
	private void drawTutorialHUD(Graphics g) {
		drawNormalHUD(g);
		g.setColor2D(0xaa000000);
		g.fillRect(0, 0, Global.scrWidth, Global.scrHeight);
		g.setColor2D(0xffffff);
		drawNormalHUD(g);
		drawMenuHUD(g);
		tutorial.getFrame(5).paint(g);
		tutorial.getFrame(6).paint(g);
		MWDefenseGame.drawString(g, Lan.skipTut, this.tutorialArea[2].centerX(), this.tutorialArea[2].centerY(), 3, 0xaa000000, 0xffff00, Global.fontFree.setTrueTypeSize(32));
		// Back (0) and next (1) are drawn a second time additively while pressed. tutorialArea
		// comes from frame 5's collision areas.
		if (tutorialPressed == 0) {
			g.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
			tutorial.getFrame(5).paint(g);
			g.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		} else if (tutorialPressed == 1) {
			g.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
			tutorial.getFrame(6).paint(g);
			g.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		}
		tutorial.getFrame(tutorialStep).paint(g);
		CollisionArea[] areas = tutorial.getFrame(tutorialStep).getReformedCollisionAreas(Global.halfScrW, Global.halfScrH);
		if (tutorialStep == 0) {
			MWDefenseGame.drawString(g, Lan.tut[0], areas[0].centerX(), areas[0].centerY(), 3, 0xaa000000, 0xffffff, Global.fontFree.setTrueTypeSize(16));
		} else if (tutorialStep == 1) {
			MWDefenseGame.drawString(g, Lan.tut[1], areas[0].centerX(), areas[0].centerY(), 3, 0xaa000000, 0xffffff, Global.fontFree.setTrueTypeSize(16));
		} else if (tutorialStep == 2) {
			MWDefenseGame.drawString(g, Lan.tut[2], areas[0].centerX(), areas[0].centerY(), 3, 0xaa000000, 0xffffff, Global.fontFree.setTrueTypeSize(16));
		} else if (tutorialStep == 3) {
			MWDefenseGame.drawString(g, Lan.tut[3], areas[0].right(), areas[0].centerY(), 10, 0xaa000000, 0xffffff, Global.fontFree.setTrueTypeSize(16));
		} else if (tutorialStep == 4) {
			MWDefenseGame.drawString(g, Lan.tut[4], areas[0].x, areas[0].centerY(), 6, 0xaa000000, 0xffffff, Global.fontFree.setTrueTypeSize(16));
			MWDefenseGame.drawString(g, Lan.tut[5], areas[1].right(), areas[1].centerY(), 10, 0xaa000000, 0xffffff, Global.fontFree.setTrueTypeSize(16));
			MWDefenseGame.drawString(g, Lan.tut[6], areas[2].x, areas[2].centerY(), 6, 0xaa000000, 0xffffff, Global.fontFree.setTrueTypeSize(16));
			MWDefenseGame.drawString(g, Lan.tut[7], areas[3].right(), areas[3].centerY(), 10, 0xaa000000, 0xffffff, Global.fontFree.setTrueTypeSize(16));
			MWDefenseGame.drawString(g, Lan.tut[8], areas[4].x, areas[4].centerY(), 6, 0xaa000000, 0xffffff, Global.fontFree.setTrueTypeSize(16));
			MWDefenseGame.drawString(g, Lan.tut[9], areas[5].x, areas[5].centerY(), 6, 0xaa000000, 0xffffff, Global.fontFree.setTrueTypeSize(16));
		}
	}

	/**
	 * Range preview in map coordinates. Hovering upgrade below level 2 shows the current area plus
	 * the next level's range circle. Hovering sell shows the current range in red. Otherwise only
	 * the area is drawn.
	 */
	private void drawUpgrade(Graphics g) {
		float vx, vy, range;
		vx = this.selectedTurret.x;
		vy = this.selectedTurret.y;
		range = selectedTurret.getMaxSight(selectedTurret.level);
		if (selectedUpgradeMenu == 0 && selectedTurret.level < 2) {
			g.setColor(1, 1, 1, 0.5f);
			this.selectedTurret.drawArea(g, 0, 0);
			g.setColor(0, 0.7f, 1, 1f);
			float r = selectedTurret.getMaxSight(selectedTurret.level + 1);
			g.draw(selectedTurret.range.region, vx - r, vy - r, 2 * r, 2 * r);
			g.setColor(1, 1, 1, 1);
		} else if (selectedUpgradeMenu == 1) {
			g.setColor(1, 0, 0, 1f);
			g.draw(selectedTurret.range.region, vx - range, vy - range, 2 * range, 2 * range);
			g.setColor(1, 1, 1, 1);
		} else {
			try {
				this.selectedTurret.drawArea(g, 0, 0);
			} catch (Exception e) {
			}
		}
		this.selectedTurret.drawBody(g, 0, 0);
	}

	/**
	 * Eases the ring radius toward 60 by a quarter of the remaining distance, at least 1 px per
	 * frame: 0 → 15 → 26.25 → … Closing shrinks it the same way, and once it passes below 0,
	 * selectedTurret is dropped so the ring stops drawing.
	 */
	private void drawUpgradeHUD(Graphics g) {
		if (selectedTurret == null)
			return;
		float sx, sy;
		sx = selectedTurret.x;
		sy = selectedTurret.y;
		if (upgradeOnShow) {
			if (this.upgradeShowOffset < 60) {
				float step = (60 - this.upgradeShowOffset) * 0.25f;
				if (step < 1)
					step = 1;
				upgradeShowOffset += step;
			}
		} else {
			if (this.upgradeShowOffset > 0) {
				float step = this.upgradeShowOffset * 0.25f;
				if (step < 1)
					step = 1;
				upgradeShowOffset -= step;
			}
			if (this.upgradeShowOffset < 0) {
				upgradeShowOffset = 0;
				selectedTurret = null;
				return;
			}
		}
		if (upgradeShowOffset != 0) {
			float rx, ry, lx, ly, dx, dy, ux, uy;
			lx = -this.upgradeShowOffset;
			ly = 0;
			dx = 0;
			dy = this.upgradeShowOffset;
			rx = this.upgradeShowOffset;
			ry = 0;
			ux = 0;
			uy = -this.upgradeShowOffset;
			// Ring offsets are scaled by 1 / targetPinchZoom in map space before conversion to HUD
			// space. At zoom 2, a 60 px offset becomes 30 map pixels.
			float unzoom = 1.0f / StageApplicationAdapter.instance.targetPinchZoom;
			int up = 31;
			int uplv = selectedTurret.towerBean.money[selectedTurret.level];
			// Level-2 turrets show frame 32 on the upgrade button instead of 31. Their price text
			// is "$--", since no further level exists.
			if (selectedTurret.level == 2) {
				up = 32;
			}
			Vector2 upV = StageApplicationAdapter.instance.convertPt2HUD(sx + lx * unzoom, sy + ly * unzoom);
			Vector2 sellV = StageApplicationAdapter.instance.convertPt2HUD(sx + rx * unzoom, sy + ry * unzoom);
			Vector2 overloadV = StageApplicationAdapter.instance.convertPt2HUD(sx + ux * unzoom, sy + uy * unzoom);
			Vector2 repairV = StageApplicationAdapter.instance.convertPt2HUD(sx + dx * unzoom, sy + dy * unzoom);
			tower.getFrame(up).paintFrame(g, upV.x, upV.y);
			tower.getFrame(33).paintFrame(g, sellV.x, sellV.y);
			tower.getFrame(34).paintFrame(g, overloadV.x, overloadV.y);
			tower.getFrame(35).paintFrame(g, repairV.x, repairV.y);
			if (selectedUpgradeMenu == 0) {
				g.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
				tower.getFrame(up).paintFrame(g, upV.x, upV.y);
				g.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			} else if (selectedUpgradeMenu == 1) {
				g.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
				tower.getFrame(33).paintFrame(g, sellV.x, sellV.y);
				g.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			} else if (selectedUpgradeMenu == 2) {
				g.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
				tower.getFrame(34).paintFrame(g, overloadV.x, overloadV.y);
				g.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			} else if (selectedUpgradeMenu == 3) {
				g.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
				tower.getFrame(35).paintFrame(g, repairV.x, repairV.y);
				g.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			}
			// Turrets that cannot be sold show "$--" for both upgrade and sell.
			if (!selectedTurret.couldSell) {
				MWDefenseGame.drawString(g, "$--", upV.x, upV.y + 30, 17, 0, 0xffffff, Global.fontFree.setTrueTypeSize(16));
				MWDefenseGame.drawString(g, "$--", sellV.x, sellV.y + 30, 17, 0, 0xffffff, Global.fontFree.setTrueTypeSize(16));
			} else {
				if (selectedTurret.level < 2) {
					MWDefenseGame.drawString(g, "$" + uplv, upV.x, upV.y + 30, 17, 0, 0xffffff, Global.fontFree.setTrueTypeSize(16));
				} else {
					MWDefenseGame.drawString(g, "$--", upV.x, upV.y + 30, 17, 0, 0xffffff, Global.fontFree.setTrueTypeSize(16));
				}
				if (selectedTurret.newBuildTower) {
					MWDefenseGame.drawString(g, "$" + selectedTurret.getSellMoney(), sellV.x, sellV.y + 30, 17, 0, 0x00ff00, Global.fontFree.setTrueTypeSize(16));
				} else {
					MWDefenseGame.drawString(g, "$" + selectedTurret.getSellMoney(), sellV.x, sellV.y + 30, 17, 0, 0xffffff, Global.fontFree.setTrueTypeSize(16));
				}
			}
		}
	}

	/**
	 * Runs from finishGame. Map pickups are cleared without being collected, while HUD pickups
	 * execute before clearing, so rewards already on screen are applied.
	 */
	private void executePickable() {
		for (int i = 0; i < pickable.size(); i++) {
			Pickable p = pickable.elementAt(i);
			StageApplicationAdapter.instance.convertPt2HUD(p.x, p.y);
			p.clear();
		}
		pickable.clear();
		for (int i = 0; i < pickableHUD.size(); i++) {
			PickableHUD h = pickableHUD.elementAt(i);
			h.execute();
			h.clear();
		}
		pickableHUD.clear();
	}

	/**
	 * Unknown ids return null. onlyForRead reaches only the frost and flame constructors;
	 * loadResource passes true for its preview turrets.
	 */
	private BaseTurret getTower(int towerId, boolean onlyForRead) {
		BaseTurret tower = null;
		switch (towerId) {
		case T_GATLING:
			tower = new GatlingTurret(towerId, this.entity, this.map);
			break;
		case T_FROST:
			tower = new FrostTurret(towerId, this.entity, this.map, onlyForRead);
			break;
		case T_MISSILE:
			tower = new MissileTurret(towerId, this.entity, this.map);
			break;
		case T_FLAME:
			tower = new FlameTurret(towerId, this.entity, this.map, onlyForRead);
			break;
		case T_RADAR:
			tower = new RadarTurret(towerId, this.entity, this.map);
			break;
		case T_CANNON:
			tower = new CannonTurret(towerId, this.entity, this.map);
			break;
		case T_ANTIAIR:
			tower = new AntiAirTurret(towerId, this.entity, this.map);
			break;
		case T_TESLA:
			tower = new TeslaTurret(towerId, this.entity, this.map);
			break;
		case T_EMP:
			tower = new EMPTurret(towerId, this.entity, this.map);
			break;
		}
		return tower;
	}

	/**
	 * Acts only on the first unlock. It adds the reward points, resets the medal animation,
	 * switches to SHOW_MEDAL (recording lastState) and saves both shop and user records.
	 */
	public void getAchieve(int id) {
		if (!cover.achieveUnlock[id]) {
			cover.setPointValue(cover.getPointValue() + cover.achievePoints[id]);
			cover.achieveUnlock[id] = true;
			medalId = id;
			medalOffsetIndex = 0;
			medalShowStep = 0;
			this.medalState = MEDAL_IN;
			StageApplicationAdapter.instance.setEnablePinchZoom(false);
			setState(SHOW_MEDAL);
			MWDefenseMain.instance.handler.notifyEvents("achievement_unlock", Lan.achieveName[id]);
			cover.saveShopRMS();
			cover.saveUserRMS();
		}
	}

	/**
	 * Fog sprites start anywhere on screen. Each drifts at a speed from Tool.getRandom(|wWind|)
	 * that takes the wind's sign.
	 */
	private void initFog() {
		imgFog = new Playerr(Sys.spriteRoot + "Weather", true, true);
		sum = wLevel * 4;
		fogx = new int[sum];
		fogy = new int[sum];
		this.fogType = new int[sum];
		this.fogSpeed = new int[sum];
		for (int i = 0; i < sum; i++) {
			fogx[i] = Tool.getRandom(Global.scrWidth);
			fogy[i] = Tool.getRandom(Global.scrHeight);
			fogType[i] = Tool.getRandom(3);
			fogSpeed[i] = Tool.getRandom(Math.abs(wWind)) * (wWind > 0 ? 1 : -1);
		}
	}

	/**
	 * Drop countdowns start staggered (Tool.getRandom() % 3), so the first wave of drops does not
	 * all spawn on the same frame.
	 */
	private void initRain() {
		imgRain = new Playerr(Sys.spriteRoot + "Weather", true, true);
		sum = wLevel * 10;
		min = 10;
		ranLen = 30 - Math.abs(wWind) * 5;
		slope = wWind;
		dotx = new int[sum];
		doty = new int[sum];
		doty2 = new int[sum];
		dotStep = new int[sum];
		for (int i = 0; i < sum; i++) {
			dotStep[i] = Tool.getRandom() % 3;
		}
	}

	/**
	 * Each flake gets a random position, drift direction, sideways speed of wWind plus 0 or 1,
	 * fall speed and size frame.
	 */
	private void initSnow() {
		imgSnow = new Playerr(Sys.spriteRoot + "Weather", true, true);
		sum = wLevel * 64;
		snowx = new int[sum];
		snowy = new int[sum];
		left = new boolean[sum];
		speed = new int[sum];
		speedy = new int[sum];
		size = new int[sum];
		angle = new int[sum];
		for (int i = 0; i < snowx.length; i++) {
			snowx[i] = Tool.getRandom() % Global.scrWidth;
			snowy[i] = Tool.getRandom() % Global.scrHeight;
			left[i] = Tool.random.nextInt() % 2 == 0;
			speed[i] = (Tool.getRandom() % 2 + wWind);
			speedy[i] = (Tool.getRandom() % 2 + 1);
			size[i] = Tool.getRandom() % 3;
			angle[i] = Tool.getRandom(360);
		}
	}

	public SpaceLaser laser;

	/**
	 * Reuses the current laser unless it is missing or already cleared. It hides the build bar,
	 * zooms fully out and enters SPACE_LASER_MODE, where stepNormal moves the laser to the pointer
	 * while pressed.
	 */
	private void initSpaceLaser(float startX, float startY, int alive, int power) {
		if (laser == null || laser.cleared) {
			laser = new SpaceLaser(this, Sys.spriteRoot + "Bullet", startX, startY, alive, power);
		}
		addAnimation(laser);
		this.menuHide = true;
		this.showControls = false;
		StageApplicationAdapter.instance.targetPinchZoom = StageApplicationAdapter.instance.minPinchZoom;
		this.setState(SPACE_LASER_MODE);
	}

	/**
	 * Same layout as snow, but with negative vertical speeds, so particles rise. Size frames are
	 * offset by 10 when drawn.
	 */
	private void initSteam() {
		this.imgSteam = new Playerr(Sys.spriteRoot + "Weather", true, true);
		sum = wLevel * 64;
		steamx = new int[sum];
		steamy = new int[sum];
		this.left = new boolean[sum];
		this.speed = new int[sum];
		this.speedy = new int[sum];
		this.size = new int[sum];
		this.angle = new int[sum];
		for (int i = 0; i < steamx.length; i++) {
			this.steamx[i] = Tool.getRandom() % Global.scrWidth;
			this.steamy[i] = Tool.getRandom() % Global.scrHeight;
			this.left[i] = Tool.random.nextInt() % 2 == 0;
			this.speed[i] = Tool.getRandom() % 2 + wWind;
			this.speedy[i] = -1 - Tool.getRandom() % 2;
			this.size[i] = Tool.getRandom() % 3;
		}
	}

	private void playBtn() {
		if (Global.enableSound) {
			SoundPlayer.play("btn.ogg");
		}
	}

	/**
	 * Frees the arrays and sprite of the weather currently in weatherType. setEffect calls it
	 * before changing the type.
	 */
	private void releaseEffect(int t) {
		switch (weatherType) {
		case RAIN:
			releaseRain();
			break;
		case SNOW:
			releaseSnow();
			break;
		case FOG:
			releaseFog();
			break;
		case STEAM:
			releaseSteam();
			break;
		}
	}

	private void releaseFog() {
		fogx = null;
		fogy = null;
		fogType = null;
		this.imgFog.clear();
		this.imgFog = null;
	}

	private void releaseRain() {
		dotx = null;
		doty = null;
		doty2 = null;
		this.dotStep = null;
		this.imgRain.clear();
		this.imgRain = null;
	}

	private void releaseSnow() {
		snowx = null;
		snowy = null;
		speed = null;
		speedy = null;
		size = null;
		this.imgSnow.clear();
		this.imgSnow = null;
	}

	private void releaseSteam() {
		steamx = null;
		steamy = null;
		speed = null;
		speedy = null;
		size = null;
		this.imgSteam.clear();
		this.imgSteam = null;
	}

	/**
	 * Removes only the first entry that equals the system. addParticle keeps entries unique.
	 */
	public static void removeParticle(CatParticleSystem system) {
		for (int i = 0; i < particles.size(); i++) {
			if (particles.get(i).equals(system)) {
				particles.remove(i);
				break;
			}
		}
	}

	/**
	 * Fog drifts sideways and wraps between −scrWidth and 2 × scrWidth, reappearing on the other
	 * side at a new random height.
	 */
	private void renderFog(Graphics g) {
		for (int i = 0; i < sum; i++) {
			this.imgFog.getFrame(fogType[i]).paintFrame(g, fogx[i], fogy[i]);
			fogx[i] += (fogSpeed[i]);
			if (fogx[i] > Global.scrWidth * 2) {
				fogx[i] = -Global.scrWidth;
				fogy[i] = Tool.getRandom(Global.scrHeight);
			} else if (fogx[i] + Global.scrWidth < 0) {
				fogx[i] = Global.scrWidth * 2;
				fogy[i] = Tool.getRandom(Global.scrHeight);
			}
		}
	}

	/**
	 * Each drop counts down from 3. At 0 it spawns at a random spot with a splash frame and a
	 * second position 360 + Tool.getRandom(100) px down. The second loop draws action 1 frames 2
	 * and 1 at that position while the countdown is 3 or 2.
	 */
	private void renderRain(Graphics g) {
		g.setColor2D(0xffffffff);
		for (int i = 0; i < sum; i++) {
			int sx = Tool.getRandom() % Global.scrWidth;
			int sy = Tool.getRandom() % Global.scrHeight;
			if (dotStep[i] == 0) {
				dotx[i] = sx;
				doty[i] = sy;
				doty2[i] = Tool.getRandom(100) + 360;
				dotStep[i] = 3;
				imgRain.getAction(0).getFrame(0).paintFrame(g, dotx[i], doty[i]);
			} else
				dotStep[i]--;
		}
		for (int i = 0; i < sum; i++) {
			if (dotStep[i] > 1) {
				imgRain.getAction(1).getFrame(dotStep[i] - 1).paintFrame(g, dotx[i], doty2[i]);
			}
		}
	}

	private void renderSnow(Graphics g) {
		// A gust starts when Tool.getProb(1, 100) succeeds. It lasts 120 frames in one random
		// direction and shifts every flake by a pixel per frame.
		if (randomWind > 0) {
			randomWind--;
			switch (this.direct) {
			case 0:
				for (int i = 0; i < snowy.length; i++) {
					snowy[i]++;
				}
				break;
			case 1:
				for (int i = 0; i < snowy.length; i++) {
					snowy[i]--;
				}
				break;
			case 2:
				for (int i = 0; i < snowx.length; i++) {
					snowx[i]--;
				}
				break;
			case 3:
				for (int i = 0; i < snowx.length; i++) {
					snowx[i]++;
				}
				break;
			}
		} else {
			randomWind = Tool.getProb(1, 100) ? 120 : 0;
			if (randomWind > 0) {
				this.direct = Tool.getRandom() % 4;
			}
		}
		for (int i = 0; i < snowx.length; i++) {
			this.imgSnow.getFrame(size[i]).paintFrame(g, snowx[i], snowy[i], angle[i], false, 1, 1);
		}
		// Every 19 frames, a random subset is re-rolled: it starts at index 0–9 and steps by 1–10.
		cycle = (cycle + 20) % 19;
		if (cycle == 0) {
			int idx = Tool.getRandom() % 10;
			int step = Tool.getRandom() % 10 + 1;
			while (idx < snowx.length) {
				left[idx] = (Tool.getRandom() % 2 == 0);
				speed[idx] = (Tool.getRandom() % 2 + wWind);
				speedy[idx] = (Tool.getRandom() % 2 + 1);
				idx += step;
			}
		}
		// Flakes fall by speedy and drift by speed. When one passes the bottom, it restarts at the
		// top with fresh drift and size 1 roughly a third of the time.
		for (int i = 0; i < snowx.length; i++) {
			snowy[i] += speedy[i];
			snowx[i] = (left[i] ? snowx[i] - speed[i] : snowx[i] + speed[i]);
			snowx[i] = snowx[i] % Global.scrWidth;
			if (snowy[i] >= Global.scrHeight) {
				snowy[i] = 0;
				snowx[i] = Tool.getRandom() % Global.scrWidth;
				left[i] = (Tool.getRandom() % 2 == 0);
				speed[i] = (Tool.getRandom() % 2 + wWind);
				speedy[i] = (Tool.getRandom() % 2 + 1);
				size[i] = (Tool.getRandom() % 3 < 1) ? 1 : 0;
			}
		}
	}

	private void renderSteam(Graphics g) {
		// Same gust logic as renderSnow. Steam re-enters at the bottom once it rises above y = 0.
		if (randomWind > 0) {
			randomWind--;
			switch (this.direct) {
			case 0:
				for (int i = 0; i < steamy.length; i++) {
					steamy[i]++;
				}
				break;
			case 1:
				for (int i = 0; i < steamy.length; i++) {
					steamy[i]--;
				}
				break;
			case 2:
				for (int i = 0; i < steamx.length; i++) {
					steamx[i]--;
				}
				break;
			case 3:
				for (int i = 0; i < steamx.length; i++) {
					steamx[i]++;
				}
				break;
			}
		} else {
			randomWind = Tool.getProb(1, 100) ? 120 : 0;
			if (randomWind > 0) {
				this.direct = Tool.getRandom() % 4;
			}
		}
		for (int i = 0; i < steamx.length; i++) {
			this.imgSteam.getFrame(size[i] + 10).paintFrame(g, steamx[i], steamy[i], angle[i], false, 1, 1);
		}
		cycle = (cycle + 20) % 19;
		if (cycle == 0) {
			int idx = Tool.getRandom() % 10;
			int step = Tool.getRandom() % 10 + 1;
			while (idx < steamx.length) {
				left[idx] = (Tool.getRandom() % 2 == 0);
				speed[idx] = (Tool.getRandom() % 2 + wWind);
				speedy[idx] = -1 - (Tool.getRandom() % 2);
				idx += step;
			}
		}
		for (int i = 0; i < steamx.length; i++) {
			steamy[i] += speedy[i];
			steamx[i] = (left[i] ? steamx[i] - speed[i] : steamx[i] + speed[i]);
			steamx[i] = steamx[i] % Global.scrWidth;
			if (steamy[i] < 0) {
				steamy[i] = Global.scrHeight;
				steamx[i] = Tool.getRandom() % Global.scrWidth;
				left[i] = (Tool.getRandom() % 2 == 0);
				speed[i] = (Tool.getRandom() % 2 + wWind);
				speedy[i] = (-1 - (Tool.getRandom() % 2));
				size[i] = (Tool.getRandom() % 3 < 1) ? 1 : 0;
			}
		}
	}

	/**
	 * Starts a wave request, chooses the tutorial when it has not been finished, fills every
	 * stopwatch so strikes are ready at once, and resets the viewport, zoom limits and camera.
	 */
	private void resetDatas() {
		this.handler.firstRequest();
		if (!Statics.finishTutorial) {
			state = TUTORIAL;
			StageApplicationAdapter.instance.setEnablePinchZoom(false);
		} else {
			state = NORMAL;
		}
		this.menuIn = false;
		menuOffsetIndex = 0;
		selectedMenu = -1;
		for (int i = 0; i < gameCount.length; i++) {
			gameCount[i] = stopWatchCount[i];
		}
		map.setViewport(0, 0, map.mapRealWidth, map.mapRealHeight);
		map.setForceMinRect(true);
		StageApplicationAdapter.instance.targetPinchZoom = 1f;
		StageApplicationAdapter.instance.setPinchZoomSettings(StageApplicationAdapter.instance.minPinchZoom, 1.5f, 0.05f);
		StageApplicationAdapter.instance.setCameraPos(Global.scrWidth / 2, 0);
	}

	/**
	 * Highlights the footprint under the drag. With passTest, the tile is blocked while
	 * handler.testPath runs and then restored to its previous byte, and the colour marks pass or
	 * fail. pointerDragged passes false, so the highlight always shows the pass colour.
	 */
	private void setTile(int tileX, int tileY, int area, boolean passTest) {
		this.tileX = tileX;
		this.tileY = tileY;
		boolean pass = true;
		if (passTest) {
			pass = false;
			byte b = this.map.pass[tileY][tileX];
			this.map.pass[tileY][tileX] = 1;
			if (handler.testPath(tileX, tileY, false)) {
				pass = true;
			}
			this.map.pass[tileY][tileX] = b;
		}
		if (pass) {
			((MWDefenseMap) this.map).setLightLine(tileX, tileY, area, 0x8867cd00);
		} else {
			((MWDefenseMap) this.map).setLightLine(tileX, tileY, area, 0x88ff8800);
		}
	}

	/**
	 * One game tick. The laser follows the pointer, cooldowns advance, roles move, map events run
	 * only while the hero stands, the watcher hero updates, the enemy handler spawns, then bullets
	 * and the map step in that order.
	 */
	private void stepNormal() {
		if (loadFinish) {
			if (state == SPACE_LASER_MODE && Global.pointerPressed) {
				laser.move(Global.currX, Global.currY);
			}
			for (int i = 0; i < gameCount.length; i++) {
				if (gameCount[i] < stopWatchCount[i]) {
					gameCount[i]++;
				}
			}
			roleMove();
			if (Global.noneActiveScript) {
				// 主角从地图中找事件并执行
				for (int e = 0; e < map.evtList.size(); e++) {
					Event event = ((Event) map.evtList.elementAt(e));
					if (getMainHero().isStand()) {
						if (event.checkEvent(this)) {
							break;
						}
					}
				}
				// 主角动作监控
				Role wh = Global.walkHero;
				if (wh.notifyChangedTile) {
					map.checkJump(wh.x, wh.y);
				}
				if (!wh.isLocked()) {
					if (wh.moveX == 0 && wh.moveY == 0) {
						if (!wh.inPath()) {
							wh.logic();
						}
					}
				}
			}
			this.handler.logic();
			stepBullets();
			map.logic();
		}
	}

	/**
	 * Advances the report banner one step. Each phase runs until prepareStep exceeds its limit,
	 * then resets it and moves on: 11 calls to slide in, 81 to stay and 11 to slide out. logic
	 * calls it outside the pause check, so the banner keeps moving while paused.
	 */
	private void stepPrepareInfo() {
		if (this.prepareState == PREPARE) {
			if (prepareStep < prepareLimit) {
				prepareStep++;
			} else {
				prepareStep = 0;
				prepareState = 2;
			}
		} else if (this.prepareState == 2) {
			if (prepareStep < prepareStayLimit) {
				prepareStep++;
			} else {
				prepareStep = 0;
				prepareState = 3;
			}
		} else if (this.prepareState == 3) {
			if (prepareStep < prepareLimit) {
				prepareStep++;
			} else {
				prepareStep = 0;
				prepareState = 0;
			}
		}
	}

	private void stopMusic() {
	}

	/**
	 * True when any build slot holds the EMP turret. Counting built EMP turrets is skipped
	 * otherwise.
	 */
	private boolean withEmpTurret() {
		for (int i = 0; i < towerIds.length; i++) {
			if (towerIds[i] == T_EMP) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs once per match. It applies pending HUD pickups, deletes the temporary save, reports the
	 * result, records the score with a 1-based wave and enters FINISH. FINISH is set before the
	 * achievement checks, so any medal shown returns to the finish screen.
	 */
	public void finishGame(boolean win) {
		if (!this.finished) {
			executePickable();
			deleteTemplate();
			cover.saveShopRMS();
			if (Global.enableSound) {
				SoundPlayer.play(win ? "mission_accomplish" : "mission_fail");
			}
			MWDefenseMain.instance.handler.notifyEvents("finish_game", win ? "win" : "lose");
			if (win) {
				((UMGameHandler) cover.handler).finishLevel("" + level);
			} else {
				((UMGameHandler) cover.handler).failLevel("" + level);
			}
			this.finished = true;
			cover.putScore("Player", this.score, this.diff, handler.wave + 1, level);
			this.win = win;
			gameFinishStep = 0;
			this.setState(FINISH);
			StageApplicationAdapter.instance.setEnablePinchZoom(false);
			if (win) {
				// A win with exactly 1 life left counts toward achievements 15–17, which unlock
				// when the lifetime count reaches 1, 5 and 10.
				if (this.life == 1) {
					MWDefenseCover.instance.singleLifeModeTime++;
					if (MWDefenseCover.instance.singleLifeModeTime == 1) {
						getAchieve(15);
					} else if (MWDefenseCover.instance.singleLifeModeTime == 5) {
						getAchieve(16);
					} else if (MWDefenseCover.instance.singleLifeModeTime == 10) {
						getAchieve(17);
					}
				}
				// gunWin holds when no type other than 0 was built, including when nothing was
				// built. It feeds achievements 12–14 at 1, 5 and 10 such wins.
				boolean gunWin = true;
				for (int i = 1; i < this.towerBuildSum.length; i++) {
					if (this.towerBuildSum[i] > 0) {
						gunWin = false;
						break;
					}
				}
				if (gunWin) {
					MWDefenseCover.instance.machineGunWin++;
					if (MWDefenseCover.instance.machineGunWin == 1) {
						getAchieve(12);
					} else if (MWDefenseCover.instance.machineGunWin == 5) {
						getAchieve(13);
					} else if (MWDefenseCover.instance.machineGunWin == 10) {
						getAchieve(14);
					}
				}
				// Only one of these is granted per win, for the tightest bound met. For example, 7
				// towers gives achievement 1, and 16 or more gives none.
				if (this.buildTowers <= 5) {
					getAchieve(2);
				} else if (this.buildTowers <= 10) {
					getAchieve(1);
				} else if (this.buildTowers <= 15) {
					getAchieve(0);
				}
			}
		}
	}

	@Override
	public void HUDPointerDragged(float currX, float currY, int id) {
		// Dragging more than 30 px from the press with a slot selected hides the bar and info
		// panel, leaving the map clear while placing. While a strike is aimed, cancelBomber tracks
		// whether the finger is over the cancel corner.
		if (loadFinish) {
			cancelTower = false;
			if (state == NORMAL) {
				if (!menuHide && selectedTowerIndex != -1) {
					if ((Math.abs(currX - Global.HUDpressX) > 30 || Math.abs(currY - Global.HUDpressY) > 30)) {
						if (showControls) {
							showControls = false;
							showSelectedTowerInfo = false;
						}
					}
				}
				if (selectedTowerIndex == BOMBER || selectedTowerIndex == EMP || selectedTowerIndex == LASER) {
					if (this.cancelBomberArea.inside(currX, currY)) {
						cancelBomber = true;
					} else {
						cancelBomber = false;
					}
				}
			} else if (state == FINISH) {
				// Finish-screen scroll: dragging up increases finishOffy by the finger's movement,
				// clamped to 0..finishOffyMax.
				float offy = lastDragY - currY;
				finishOffy += offy;
				if (finishOffy > finishOffyMax) {
					finishOffy = finishOffyMax;
				} else if (finishOffy < 0) {
					finishOffy = 0;
				}
				lastDragY = currY;
			}
		}
	}

	/**
	 * Where the current HUD touch began. HUDPointerReleased ignores releases more than a tile away
	 * from it.
	 */
	private float HUDPressX;
	private float HUDPressY;
	public MWDefenseGame game;
	private MWDefenseCover cover;

	@Override
	public void HUDPointerPressed(float currX, float currY, int id) {
		// Every press starts by clearing slot and menu selection. In normal play it then hit-tests
		// the build slots, stopwatches and control buttons in that order.
		if (loadFinish) {
			HUDPressX = currX;
			HUDPressY = currY;
			selectedTowerIndex = -1;
			selectedMenu = -1;
			if (state == NORMAL) {
				if (!menuHide) {
					if (selectedTowerIndex == -1) {
						for (int i = 0; i < towerArea.length; i++) {
							// Built EMP turrets are recounted whenever the loop reaches the EMP
							// slot, so the limit check below uses the current map.
							if (towerIds[i] == T_EMP) {
								buildEmpSum = 0;
								if (withEmpTurret()) {
									Role r = this.map.roleList.start;
									while (r != null) {
										if (r.isTurret) {
											if (r instanceof EMPTurret) {
												buildEmpSum++;
											}
										}
										r = r.next;
									}
								}
							}
							// Once the EMP build limit is reached, a press on the EMP slot flashes
							// the limit text and stops scanning the remaining slots.
							if (towerIds[i] == T_EMP && buildEmpSum >= empSum && towerArea[i].contains(currX, currY)) {
								splashExceed = 32;
								break;
							}
							// A slot is selected only if the player can afford it. Selection shows
							// the info panel, turns on the map's placing flag and blocks pinch
							// zoom during placement.
							if (towerArea[i].contains(currX, currY)) {
								if (towerIds[i] != -1) {
									if (money >= TurretDef.datas[towerIds[i]].buildMoney) {
										selectedTowerIndex = i;
										showSelectedTowerInfo = true;
										showSelectedTowerStep = 0;
										((MWDefenseMap) this.map).placing = true;
										StageApplicationAdapter.instance.setEnablePinchZoom(false);
										break;
									}
								}
							}
						}
						// A stopwatch is chosen only when its cooldown is full and the strike is
						// unlocked in cover.towersOpen[i + 9].
						for (int i = 0; i < this.stopWatchArea.length; i++) {
							if (stopWatchArea[i].contains(currX, currY) && stopWatchCount[i] == gameCount[i] && this.cover.towersOpen[i + 9]) {
								selectedTowerIndex = (LASER + i);
								cancelBomber = false;
								StageApplicationAdapter.instance.setEnablePinchZoom(false);
								break;
							}
						}
					}
					// Zoom buttons set zoom, and drawControls applies it each frame until release.
					if (this.controlArea[10].contains(currX, currY)) {
						zoom = zoomin;
						StageApplicationAdapter.instance.setEnablePinchZoom(false);
					} else if (this.controlArea[11].contains(currX, currY)) {
						zoom = zoomout;
						StageApplicationAdapter.instance.setEnablePinchZoom(false);
					} else if (this.controlArea[12].contains(currX, currY)) {
						if (money > 0) {
							for (Role r = this.map.roleList.start; r != null; r = r.next) {
								if (r.isTurret) {
									if (!((BaseTurret) r).overload) {
										((BaseTurret) r).setRepairing(true);
										if (money <= 0) {
											break;
										}
									}
								}
							}
						}
					} else if (this.controlArea[13].contains(currX, currY)) {
						upgradePressed = true;
					}
				}
			} else if (state == MENU) {
				for (int i = 0; i < this.menuArea.length; i++) {
					if (this.menuArea[i].contains(currX, currY)) {
						selectedMenu = i;
						break;
					}
				}
			} else if (state == FINISH) {
				lastDragY = currY;
				if (this.finishArea[2].contains(currX, currY)) {
					finishGamePressed = true;
				}
			} else if (this.state == SHOW_MEDAL) {
				if (this.medalArea[3].contains(currX, currY)) {
					medalBtnPressed = true;
				}
			} else if (this.state == TUTORIAL) {
				for (int i = 0; i < this.tutorialArea.length; i++) {
					if (this.tutorialArea[i].contains(currX, currY)) {
						tutorialPressed = i;
						break;
					}
				}
			}
		}
	}

	@Override
	public void HUDPointerReleased(float currX, float currY, int id) {
		// Every HUD release stops zooming and reopens the bar if it was only hidden by a drag. A
		// release more than one tile from the press is treated as a drag and does nothing else.
		if (loadFinish) {
			zoom = 0;
			this.blockMapHandle = false;
			if (!menuHide && !showControls) {
				showControls = true;
			}
			if (Math.abs(this.HUDPressX - currX) > PMap.tileWH || Math.abs(this.HUDPressY - currY) > PMap.tileWH) {
				return;
			}
			if (state == NORMAL) {
				StageApplicationAdapter.instance.setEnablePinchZoom(true);
				if (!menuHide) {
					// The speed button cycles off → 2× → 4× → off. Each HUD button sets
					// blockMapHandle so pointerReleased does not also act on the map.
					if (this.controlArea[0].contains(currX, currY)) {
						this.blockMapHandle = true;
						if (this.isSpeedUp) {
							if (this.speedUpLv == 0) {
								this.speedUpLv = 1;
							} else {
								this.speedUpLv = 0;
								this.isSpeedUp = false;
							}
						} else {
							this.speedUpLv = 0;
							this.isSpeedUp = true;
						}
					} else if (this.controlArea[1].contains(currX, currY)) {
						this.blockMapHandle = true;
						this.isPaused = !this.isPaused;
					} else if (this.controlArea[2].contains(currX, currY)) {
						this.blockMapHandle = true;
						this.state = MENU;
						this.menuIn = true;
						menuOffsetIndex = 0;
						StageApplicationAdapter.instance.setEnablePinchZoom(false);
					} else if (this.controlArea[5].contains(currX, currY)) {
						this.blockMapHandle = true;
						this.isPaused = true;
						Date d = new Date();
						int y = d.getYear() + 1900;
						int mon = d.getMonth() + 1;
						int day = d.getDate();
						String dt = d.getHours() + "_" + d.getMinutes() + "_" + d.getSeconds();
						String dtt = y + "_" + mon + "_" + day + "_" + dt;
						File f = new File("/sdcard/devteam/modern war/Modern War");
						if (!f.exists()) {
							f.mkdirs();
						}
						MWDefenseMain.instance.handler.makeScreenShot("devteam/modern war/Modern War/cap_" + dtt + ".png");
					}
				}
				if (!menuHide && this.controlHideArea[0].contains(currX, currY)) {
					menuHide = true;
					this.showControls = false;
				} else if (menuHide && this.controlHideArea[1].contains(currX, currY)) {
					this.showControls = true;
				}
				// Upgrade-all raises every affordable, non-overloaded turret below level 2, in map
				// list order, until money is no longer positive. With 300 money and costs of 200
				// then 150, only the first is upgraded, leaving 100.
				if (upgradePressed && this.controlArea[13].contains(currX, currY)) {
					if (money > 0) {
						for (Role r = this.map.roleList.start; r != null; r = r.next) {
							if (r.isTurret) {
								BaseTurret t = (BaseTurret) r;
								if (!t.overload && t.level < 2 && money >= t.towerBean.money[t.level]) {
									money -= t.towerBean.money[t.level];
									t.setLevel(t.level + 1);
									if (Global.enableSound) {
										SoundPlayer.play("upgrade1");
									}
									if (money <= 0) {
										break;
									}
								}
							}
						}
					}
				}
				// Releasing over the cancel corner drops the aimed strike before pointerReleased
				// runs, so no strike fires.
				if ((selectedTowerIndex == BOMBER || selectedTowerIndex == EMP || selectedTowerIndex == LASER)) {
					if (this.cancelBomberArea.inside(currX, currY)) {
						cancelBomber = true;
						showSelectedTowerInfo = false;
						selectedTowerIndex = -1;
					}
				}
			} else if (state == MENU) {
				// Restart: saves, reapplies setLevel with the same slots, reloads the map and runs
				// resetDatas, all in that order.
				if (selectedMenu == 0 && this.menuArea[0].contains(currX, currY)) {
					cover.saveUserRMS();
					state = NORMAL;
					StageApplicationAdapter.instance.setEnablePinchZoom(true);
					this.setLevel(this.level, mode, diff, this.towerIds);
					initDefaultStart();
					map.loadMap(com.brivavan.sogmw.def.Level.datas[level].mapName, -1, -1, false, true);
					this.resetDatas();
				} else if (selectedMenu == 1 && this.menuArea[1].contains(currX, currY)) {
					Global.enableSound = !Global.enableSound;
					if (!Global.enableSound) {
						stopMusic();
					}
					cover.saveUserRMS();
				} else if (selectedMenu == 3 && this.menuArea[3].contains(currX, currY)) {
					tutorialStep = -1;
					menuOffsetIndex = 0;
					this.menuIn = false;
					tutorialStep = 0;
					this.setState(TUTORIAL);
				} else if (selectedMenu == 2 && this.menuArea[2].contains(currX, currY)) {
					cover.saveUserRMS();
					if (!Gdx.files.isExternalStorageAvailable()) {
						MWDefenseMain.instance.handler.showToast("Need SD Card to store record.");
						selectedMenu = -1;
						return;
					}
					this.deleteTemplate();
					DataBase towerRec = new DataBase(MWDefenseCover.RMS_FOLDER, Statics.levelTowerRecName);
					this.saveTowerIds(towerRec);
					towerRec.storeRec();
					DataBase levelRec = new DataBase(MWDefenseCover.RMS_FOLDER, Statics.levelRecName);
					this.save(levelRec);
					levelRec.storeRec();
					StageApplicationAdapter.instance.setEnablePinchZoom(true);
					MWDefenseMain.instance.handler.showToast("Game have been saved.");
					this.playBtn();
				} else if (selectedMenu == 4 && this.menuArea[4].contains(currX, currY)) {
					cover.saveUserRMS();
					deleteTemplate();
					game.setCurrSys(cover, -1, true, true, false);
					cover.setState(MWDefenseCover.STATE_LEVELSELECT);
					StageApplicationAdapter.instance.setEnablePinchZoom(true);
					this.playBtn();
				} else if (selectedMenu == 5 && this.menuArea[5].contains(currX, currY)) {
					state = NORMAL;
					menuIn = false;
					// Setting the index one past the end is only reached in drawMenuHUD after it
					// has decremented, so the menu slides out from offset 22.
					this.menuOffsetIndex = menuOffset.length;
					StageApplicationAdapter.instance.setEnablePinchZoom(true);
					this.playBtn();
				} else if (this.controlArea[2].contains(currX, currY)) {
					state = NORMAL;
					menuIn = false;
					this.menuOffsetIndex = menuOffset.length;
					StageApplicationAdapter.instance.setEnablePinchZoom(true);
					this.playBtn();
				}
			} else if (state == SHOW_MEDAL) {
				if (this.medalArea[3].contains(currX, currY)) {
					medalState = MEDAL_OUT;
					medalBtnPressed = false;
				}
			} else if (state == FINISH) {
				if (this.finishArea[2].contains(currX, currY)) {
					StageApplicationAdapter.instance.setEnablePinchZoom(true);
					cover.setState(MWDefenseCover.STATE_LEVELSELECT);
					game.setCurrSys(cover, -1, true, true, false);
				} else if (finishArea[5].contains(currX, currY)) {
					PromotionSystem.showDetails();
				} else if (finishArea[6].contains(currX, currY)) {
					MWDefenseMain.instance.handler.shareGame();
				}
			} else if (this.state == TUTORIAL) {
				// Acts only if the release lands on the same tutorial button that was pressed.
				// Pages 2 and 3 toggle the bar as the page text expects.
				if (tutorialPressed != -1) {
					if (tutorialArea[tutorialPressed].contains(currX, currY)) {
						if (tutorialPressed == 0) {
							if (tutorialStep > 0) {
								tutorialStep--;
								if (tutorialStep == 2) {
									menuHide = true;
									this.showControls = false;
								} else if (tutorialStep == 1) {
									this.showControls = true;
								}
							}
						} else if (tutorialPressed == 1) {
							if (tutorialStep < tutorialMaxStep - 1) {
								tutorialStep++;
								if (tutorialStep == 2) {
									menuHide = true;
									this.showControls = false;
								} else if (tutorialStep == 3) {
									this.showControls = true;
								}
							} else {
								Statics.finishTutorial = true;
								cover.saveUserRMS();
								setState(NORMAL);
								StageApplicationAdapter.instance.setEnablePinchZoom(true);
							}
						} else if (tutorialPressed == 2) {
							Statics.finishTutorial = true;
							cover.saveUserRMS();
							setState(NORMAL);
						}
					}
				}
			}
			((MWDefenseMap) this.map).placing = false;
			// Per-touch flags are reset after every HUD release, whatever the state.
			finishGamePressed = false;
			upgradePressed = false;
			tutorialPressed = -1;
			selectedMenu = -1;
		}
	}

	@Override
	protected void initMap() {
		this.map = new MWDefenseMap(this);
	}

	@Override
	protected void initHero() {
		this.heroes = new Role[heroSum];
		this.heroes[0] = new Watcher(0, null, this.entity, this.map);
		this.heroes[0].setMoveStyle(0);
		this.heroes[0].setVisible(false);
		this.heroes[0].id = 0;
		Global.walkHero = this.heroes[0];
	}

	@Override
	public void init() {
		super.init();
		MWDefenseMain.instance.handler.setEnableAdRequest(false);
		this.resetDatas();
		this.startMusic();
		loadFinish = false;
	}

	@Override
	public void keyUp(int keyCode) {
		// 返回键
		if (keyCode == Input.Keys.BACK) {
			if (state == NORMAL) {
				state = MENU;
				menuIn = true;
				menuOffsetIndex = 0;
				StageApplicationAdapter.instance.setEnablePinchZoom(false);
			} else if (state == MENU) {
				state = NORMAL;
				menuIn = false;
				menuOffsetIndex = menuOffset.length;
				StageApplicationAdapter.instance.setEnablePinchZoom(true);
			}
		}
		if (keyCode == Input.Keys.Z) {
			ScFuncLib.shock(6, 2);
		} else if (keyCode == Input.Keys.X) {
			ScFuncLib.shock(6, 3);
		} else if (keyCode == Input.Keys.C) {
			ScFuncLib.shock(6, 1);
		} else if (keyCode == Input.Keys.V) {
			ScFuncLib.shock(6, 0);
		}
	}

	@Override
	public void load(DataInputStream in) throws IOException {
		level = in.readShort();
		mode = in.readShort();
		diff = in.readShort();
		attackable = in.readBoolean();
		setLevel(level, mode, diff, towerIds);
		map.loadMap(com.brivavan.sogmw.def.Level.datas[level].mapName, -1, -1, false, true);
		state = in.readShort();
		life = in.readShort();
		money = in.readInt();
		score = in.readLong();
		startPercent = in.readLong();
		startRank = in.readInt();
		kills = new int[in.readInt()];
		for (int i = 0; i < kills.length; i++) {
			kills[i] = in.readInt();
		}
		for (int i = 0; i < gameCount.length; i++) {
			gameCount[i] = in.readInt();
		}
		// Camera position and zoom are restored before any roles are added.
		float camPosX = in.readFloat();
		float camPosY = in.readFloat();
		StageApplicationAdapter.instance.setCameraPos(camPosX, camPosY);
		StageApplicationAdapter.instance.targetPinchZoom = in.readFloat();
		short towerNum = in.readShort();
		// Towers are rebuilt from their type id and saved tile, placed without payment or path
		// check.
		for (int i = 0; i < towerNum; i++) {
			BaseTurret t = getTower(in.readShort(), false);
			t.load(in);
			addTower(t, t.xTile, t.yTile, false, false);
		}
		short enemyNum = in.readShort();
		for (int i = 0; i < enemyNum; i++) {
			short enemyType = in.readShort();
			BaseEnemy enemy = null;
			// Enemy classes are picked by saved type id 0–11 and appended directly to the role
			// list.
			switch (enemyType) {
			case 0:
				enemy = new E00(0, this.entity, this.map);
				break;
			case 1:
				enemy = new E01(1, this.entity, this.map);
				break;
			case 2:
				enemy = new E02(2, this.entity, this.map);
				break;
			case 3:
				enemy = new E03(3, this.entity, this.map);
				break;
			case 4:
				enemy = new E04(4, this.entity, this.map);
				break;
			case 5:
				enemy = new E05(5, this.entity, this.map);
				break;
			case 6:
				enemy = new E06(6, this.entity, this.map);
				break;
			case 7:
				enemy = new E07(7, this.entity, this.map);
				break;
			case 8:
				enemy = new E08(8, this.entity, this.map);
				break;
			case 9:
				enemy = new E09(9, this.entity, this.map);
				break;
			case 10:
				enemy = new E10(10, this.entity, this.map);
				break;
			case 11:
				enemy = new E11(11, this.entity, this.map);
				break;
			}
			enemy.load(in);
			map.roleList.add(enemy);
		}
		handler.load(in);
		// Trailing fields are read inside a try, so a stream that ends early still leaves a
		// playable match with those counters at their defaults.
		try {
			startLife = in.readInt();
			isUpgrade = in.readBoolean();
			isSell = in.readBoolean();
			buildTowers = in.readInt();
			for (int i = 0; i < towerBuildSum.length; i++) {
				towerBuildSum[i] = in.readInt();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Whatever state was saved, play resumes in NORMAL.
		state = NORMAL;
	}

	/**
	 * Creates one missing resource per call, so calling it every frame spreads loading over many
	 * frames. The call after the last resource sets loadFinish.
	 */
	public void loadResource() {
		if (!loadFinish) {
			if (aim == null) {
				aim = new Playerr(Sys.spriteRoot + "Aim");
				this.aim.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
				arrow = new Playerr(Sys.spriteRoot + "ArrowGo", true, true);
			} else if (tower == null) {
				tower = new Playerr(Sys.spriteRoot + "UI_Turret");
				tower.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
				// Frame 0 of the turret sheet holds the HUD hit areas: 0–5 build slots, 6–11 price
				// labels, 12–13 hide and show, 14–16 stopwatches. hideLimit is the horizontal gap
				// between the hide and show areas.
				this.towerArea = this.tower.getFrame(0).getReformedCollisionAreas(0, 5, Global.halfScrW, Global.halfScrH);
				this.towerInfoArea = this.tower.getFrame(0).getReformedCollisionAreas(6, 11, Global.halfScrW, Global.halfScrH);
				this.stopWatchArea = this.tower.getFrame(0).getReformedCollisionAreas(14, 16, Global.halfScrW, Global.halfScrH);
				this.controlHideArea = this.tower.getFrame(0).getReformedCollisionAreas(12, 13, Global.halfScrW, Global.halfScrH);
				hideLimit = (int) (controlHideArea[1].x - controlHideArea[0].x);
				this.controlArea = this.tower.getFrame(28).getReformedCollisionAreas(Global.halfScrW, Global.halfScrH);
				this.towerDescriptArea = this.tower.getFrame(37).getReformedCollisionAreas(Global.halfScrW, Global.halfScrH);
				this.controlMoneyArea = this.tower.getFrame(31).getCollisionAreas();
			} else if (menu == null) {
				menu = new Playerr(Sys.spriteRoot + "UI_Menu");
				this.menu.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
				this.menuArea = this.menu.getFrame(0).getReformedCollisionAreas(Global.halfScrW, Global.halfScrH);
			} else if (icon == null) {
				icon = new Playerr(Sys.spriteRoot + "UI_Icon");
				this.icon.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
				this.iconArea = this.icon.getFrame(0).getCollisionAreas();
			} else if (num == null) {
				num = new Playerr(Sys.spriteRoot + "UI_Num");
				this.num.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
				// numFont maps the twelve glyphs, the digits plus '-' and space, to sheet frames.
				// The stopwatch text uses only those characters.
				numFont = new AniFont(num, new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '-', ' ' }, 25, 40);
			} else if (bomber == null) {
				bomber = new Playerr(Sys.spriteRoot + "Bomber");
			} else if (medalInfo == null) {
				medalInfo = new Playerr(Sys.spriteRoot + "UI_MedalInfo", true, true);
				this.medalInfo.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
				medalArea = this.medalInfo.getFrame(0).getReformedCollisionAreas(Global.halfScrW, Global.halfScrH);
			} else if (finish == null) {
				finish = new Playerr(Sys.spriteRoot + "UI_Vic", true, true);
				this.finish.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
				this.finishArea = finish.getFrame(0).getReformedCollisionAreas(Global.halfScrW, Global.halfScrH);
			} else if (tutorial == null) {
				tutorial = new Playerr(Sys.spriteRoot + "UI_Tutorial", true, true);
				this.tutorial.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
				this.tutorialArea = tutorial.getFrame(5).getReformedCollisionAreas(Global.halfScrW, Global.halfScrH);
			} else if (towers == null) {
				// One read-only preview turret per non-empty slot, used for placement previews,
				// info panels and finish-screen icons.
				towers = new BaseTurret[towerIds.length];
				for (int i = 0; i < towerIds.length; i++) {
					if (towerIds[i] != -1)
						towers[i] = this.getTower(towerIds[i], true);
				}
			} else if (enemies == null) {
				enemies = new Playerr[Enemys.datas.length];
				for (int i = 0; i < enemies.length; i++) {
					enemies[i] = new Playerr(Sys.spriteRoot + Enemys.datas[i].anim);
					enemies[i].playAction(3, -1);
				}
			} else if (hpAni == null) {
				hpAni = new Playerr(Sys.spriteRoot + "HP");
			} else if (smoke == null) {
				smoke = new Playerr(Sys.spriteRoot + "Smoke");
			} else if (flame == null) {
				flame = new Playerr(Sys.spriteRoot + "Flame");
			} else if (arrowGo == null) {
				arrowGo = new Playerr(Sys.spriteRoot + "ArrowGo", true, true);
			} else if (this.bullet == null) {
				this.bullet = new Playerr(Sys.spriteRoot + "Bullet", true, true);
			} else if (this.antiAirFlame == null) {
				this.antiAirFlame = new Playerr(Sys.spriteRoot + "AntiAirFlame", true, true);
			} else if (this.ebullet == null) {
				ebullet = new Playerr(Sys.spriteRoot + "Explo_bullet");
			} else if (this.ecannon == null) {
				ecannon = new Playerr(Sys.spriteRoot + "Explo_cannon");
			} else if (eemp == null) {
				eemp = new Playerr(Sys.spriteRoot + "Explo_emp", true, true);
			} else if (ev3 == null) {
				ev3 = new Playerr(Sys.spriteRoot + "Explo_v3");
			} else if (evehicle == null) {
				evehicle = new Playerr(Sys.spriteRoot + "Explo_vehicle");
			} else {
				loadFinish = true;
			}
		}
	}

	/**
	 * Reads the layout written by saveTowerIds, discarding the leading mode value. Exactly six
	 * slot ids are read.
	 */
	public void loadTowerIds(DataInputStream in, int howmany) throws IOException {
		this.towerIds = new int[6];
		in.readInt();
		for (int i = 0; i < this.towerIds.length; i++) {
			this.towerIds[i] = in.readInt();
		}
	}

	@Override
	public void logic() {
		switch (state) {
		case NORMAL:
		case UPGRADE:
		case SPACE_LASER_MODE:
			stepPick();
			if (isSpeedUp) {
				for (int i = 0; i < speedUpRate[speedUpLv]; i++) {
					stepPrepareInfo();
				}
			} else {
				stepPrepareInfo();
			}
			if (!isPaused) {
				if (this.isSpeedUp) {
					for (int i = 0; i < speedUpRate[speedUpLv]; i++) {
						stepNormal();
					}
				} else {
					stepNormal();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void paint(Graphics g, float currX, float currY) {
		switch (state) {
		case NORMAL:
		case MENU:
			drawNormal(g, currX, currY);
			break;
		case UPGRADE:
			drawNormal(g, currX, currY);
			drawUpgrade(g);
			break;
		case SPACE_LASER_MODE:
			drawNormal(g, currX, currY);
			break;
		default:
			drawNormal(g, currX, currY);
			break;
		}
	}

	@Override
	public void paintHUD(Graphics g) {
		drawWeatherEffect(g);
		switch (state) {
		case NORMAL:
		case MENU:
			drawNormalHUD(g);
			drawMenuHUD(g);
			drawUpgradeHUD(g);
			drawPickableHUD(g);
			break;
		case FINISH:
			drawFinishGameHUD(g);
			break;
		case UPGRADE:
			drawNormalHUD(g);
			drawMenuHUD(g);
			drawUpgradeHUD(g);
			drawPickableHUD(g);
			break;
		case SHOW_MEDAL:
			drawNormalHUD(g);
			drawMenuHUD(g);
			drawMedalHUD(g);
			break;
		case TUTORIAL:
			drawTutorialHUD(g);
			break;
		case SPACE_LASER_MODE:
			drawNormalHUD(g);
			drawMenuHUD(g);
			drawPickableHUD(g);
			drawSpaceLaserHUD(g);
			break;
		default:
			drawNormalHUD(g);
			drawMenuHUD(g);
			break;
		}
	}

	@Override
	public void pointerDragged(float currX, float currY, int id) {
		if (loadFinish) {
			if (state == NORMAL) {
				if (selectedTowerIndex != -1) {
					if (selectedTowerIndex == BOMBER) {
						tileX = (int) currX / PMap.tileWH;
						tileY = (int) currY / PMap.tileWH;
						((MWDefenseMap) this.map).setBomberLine(tileX, tileY);
					} else if (selectedTowerIndex == EMP) {
						tileX = (int) currX / PMap.tileWH;
						tileY = (int) currY / PMap.tileWH;
						((MWDefenseMap) this.map).setBomberLine(tileX, tileY);
					} else if (selectedTowerIndex == LASER) {
						tileX = (int) currX / PMap.tileWH;
						tileY = (int) currY / PMap.tileWH;
						((MWDefenseMap) this.map).setBomberLine(tileX, tileY);
					} else {
						setTile((int) currX / PMap.tileWH, (int) currY / PMap.tileWH, towers[selectedTowerIndex].towerBean.area, false);
					}
				}
				checkPickable(currX, currY);
			} else if (state == UPGRADE) {
				float sx = selectedTurret.x;
				float sy = selectedTurret.y;
				// Ring hit boxes are squares of 90 / zoom px centred 60 / zoom px from the turret.
				// At zoom 2, a 45 px box sits 30 px away.
				float btnSize = 60f / StageApplicationAdapter.instance.targetPinchZoom * 1.5f;
				float btnOffset = 60f / StageApplicationAdapter.instance.targetPinchZoom;
				if (Tool.inside(currX, currY, sx + -btnOffset - btnSize / 2, sy + 0 - btnSize / 2, btnSize, btnSize)) {
					if (selectedTurret.level < 2 && money >= selectedTurret.towerBean.money[selectedTurret.level]) {
						selectedUpgradeMenu = 0;
					}
				} else if (Tool.inside(currX, currY, sx + btnOffset - btnSize / 2, sy + 0 - btnSize / 2, btnSize, btnSize)) {
					selectedUpgradeMenu = 1;
				} else {
					selectedUpgradeMenu = -1;
				}
			}
		}
	}

	@Override
	public void pointerPressed(float currX, float currY, int id) {
		if (loadFinish) {
			camX = StageApplicationAdapter.instance.camera.position.x;
			camY = StageApplicationAdapter.instance.camera.position.y;
			tileX = -10;
			tileY = -10;
			selectedUpgradeMenu = -1;
			if (state == NORMAL) {
				checkPickable(currX, currY);
				if (selectedTowerIndex == -1) {
					selectedTurret = null;
					int tx = (int) currX / PMap.tileWH;
					int ty = (int) currY / PMap.tileWH;
					for (Role r = this.map.roleList.start; r != null; r = r.next) {
						if (r.isTurret) {
							BaseTurret t = (BaseTurret) r;
							if (t.hp > 0 && !t.overload) {
								if (t.towerBean.area == 1) {
									if (r.xTile == tx && r.yTile == ty) {
										selectedTurret = t;
										break;
									}
								} else if (t.towerBean.area == 2 && (r.xTile == tx && r.yTile == ty || r.xTile == tx - 1 && r.yTile == ty || r.xTile == tx && r.yTile == ty - 1 || r.xTile == tx - 1 && r.yTile == ty - 1)) {
									selectedTurret = t;
									break;
								}
							}
						}
					}
					// Every enemy's aim flag is cleared, then the closest one within 120 px is
					// marked.
					if (selectedTurret == null) {
						// 选中离点击点最近的敌人
						float minDist = 100000;
						BaseEnemy nearest = null;
						for (Role r = this.map.roleList.start; r != null; r = r.next) {
							if (r.isEnemy) {
								BaseEnemy e = (BaseEnemy) r;
								e.setAimed(false);
								float dist = e.getDistance(currX, currY);
								if (dist < 120 && dist < minDist) {
									minDist = dist;
									nearest = e;
								}
							}
						}
						aimedEnemy = nearest;
						if (nearest != null) {
							nearest.setAimed(true);
						}
					}
				}
			}
			// All four ring buttons are tested. Upgrade is highlighted only when below level 2 and
			// affordable, and release relies on that check.
			if (state == UPGRADE) {
				float sx = selectedTurret.x;
				float sy = selectedTurret.y;
				float btnSize = 60f / StageApplicationAdapter.instance.targetPinchZoom * 1.5f;
				float btnOffset = 60f / StageApplicationAdapter.instance.targetPinchZoom;
				if (Tool.inside(currX, currY, sx + -btnOffset - btnSize / 2, sy + 0 - btnSize / 2, btnSize, btnSize)) {
					if (selectedTurret.level < 2 && money >= selectedTurret.towerBean.money[selectedTurret.level]) {
						selectedUpgradeMenu = 0;
					}
				} else if (Tool.inside(currX, currY, sx + btnOffset - btnSize / 2, sy + 0 - btnSize / 2, btnSize, btnSize)) {
					selectedUpgradeMenu = 1;
				} else if (Tool.inside(currX, currY, sx + 0 - btnSize / 2, sy + -btnOffset - btnSize / 2, btnSize, btnSize)) {
					selectedUpgradeMenu = 2;
				} else if (Tool.inside(currX, currY, sx + 0 - btnSize / 2, sy + btnOffset - btnSize / 2, btnSize, btnSize)) {
					selectedUpgradeMenu = 3;
				} else {
					selectedUpgradeMenu = -1;
				}
			}
		}
	}

	@Override
	public void pointerReleased(float currX, float currY, int id) {
		if (loadFinish) {
			((MWDefenseMap) this.map).setLightLine(-1, -1, 1, 0);
			((MWDefenseMap) this.map).setBomberLine(-1, -1);
			boolean cameraMoved = false;
			float cx = StageApplicationAdapter.instance.camera.position.x;
			float cy = StageApplicationAdapter.instance.camera.position.y;
			if (Math.abs(cx - camX) > PMap.tileWH || Math.abs(cy - camY) > PMap.tileWH) {
				cameraMoved = true;
			}
			if (!blockMapHandle) {
				if (state == NORMAL) {
					if (selectedTowerIndex != -1) {
						// Releasing an aimed strike fires it at the finger, unless cancelled. It
						// restarts that strike's cooldown and unpauses.
						if (selectedTowerIndex == BOMBER) {
							if (!cancelBomber) {
								gameCount[2] = 0;
								tileX = (int) currX / PMap.tileWH;
								tileY = (int) currY / PMap.tileWH;
								addBomber(tileY);
								isPaused = false;
							}
						} else if (selectedTowerIndex == EMP) {
							if (!cancelBomber) {
								gameCount[1] = 0;
								tileX = (int) currX / PMap.tileWH;
								tileY = (int) currY / PMap.tileWH;
								addEMPBomber(tileX, tileY);
								isPaused = false;
							}
						} else if (selectedTowerIndex == LASER) {
							if (!cancelBomber) {
								gameCount[0] = 0;
								initSpaceLaser(currX, currY, 300, bomberPower[0]);
								isPaused = false;
							}
						} else {
							// Builds only when every footprint tile passes map.isPassType.
							// addTower then checks the enemy path and charges the price.
							boolean canBuild = false;
							if (towers[selectedTowerIndex].towerBean.area == 1) {
								if (map.isPassType(tileX, tileY, 0) && !cancelTower) {
									canBuild = true;
								}
							} else if (towers[selectedTowerIndex].towerBean.area == 2 && map.isPassType(tileX, tileY, 0) && map.isPassType(tileX + 1, tileY, 0) && map.isPassType(tileX, tileY + 1, 0) && map.isPassType(tileX + 1, tileY + 1, 0) && !cancelTower) {
								canBuild = true;
							}
							if (canBuild) {
								addTower(towerIds[selectedTowerIndex], tileX, tileY, true, true);
								if (Global.enableSound) {
									SoundPlayer.play("upgrade1.ogg");
								}
							}
						}
						// After any slot or strike release, the selection ends and pinch zoom
						// returns.
						showSelectedTowerInfo = false;
						selectedTowerIndex = -1;
						StageApplicationAdapter.instance.setEnablePinchZoom(true);
					} else if (!cameraMoved && selectedTurret != null && !selectedTurret.overload) {
						selectedUpgradeMenu = -1;
						state = UPGRADE;
						upgradeOnShow = true;
						upgradeShowOffset = 0;
						StageApplicationAdapter.instance.setEnablePinchZoom(false);
					}
				} else if (state == UPGRADE) {
					// Turrets that cannot be sold close the ring on any release.
					if (!selectedTurret.couldSell) {
						state = NORMAL;
						upgradeOnShow = false;
						upgradeShowOffset = 60;
						StageApplicationAdapter.instance.setEnablePinchZoom(true);
						return;
					}
					float sx = selectedTurret.x;
					float sy = selectedTurret.y;
					float btnSize = 60f / StageApplicationAdapter.instance.targetPinchZoom * 1.5f;
					float btnOffset = 60f / StageApplicationAdapter.instance.targetPinchZoom;
					// Upgrade charges the current level's price. Affordability was checked when
					// selectedUpgradeMenu became 0.
					if (selectedUpgradeMenu == 0 && selectedTurret.level < 2 && Tool.inside(currX, currY, sx + -btnOffset - btnSize / 2, sy + 0 - btnSize / 2, btnSize, btnSize)) {
						money -= selectedTurret.towerBean.money[selectedTurret.level];
						selectedTurret.setLevel(selectedTurret.level + 1);
						if (Global.enableSound) {
							SoundPlayer.play("upgrade1.ogg");
						}
						isUpgrade = true;
						state = NORMAL;
					} else if (selectedUpgradeMenu == 1 && Tool.inside(currX, currY, sx + btnOffset - btnSize / 2, sy + 0 - btnSize / 2, btnSize, btnSize)) {
						// Selling clears the footprint tiles. Dividing the turret position by the
						// tile size recovers its top-left tile, since area-2 turrets sit less than
						// a tile past it. The path is then rebuilt and the sell price refunded.
						if (selectedTurret.towerBean.area == 1) {
							map.pass[(int) selectedTurret.y / PMap.tileWH][(int) selectedTurret.x / PMap.tileWH] = 0;
						} else if (selectedTurret.towerBean.area == 2) {
							map.pass[(int) selectedTurret.y / PMap.tileWH][(int) selectedTurret.x / PMap.tileWH] = 0;
							map.pass[(int) selectedTurret.y / PMap.tileWH + 1][(int) selectedTurret.x / PMap.tileWH] = 0;
							map.pass[(int) selectedTurret.y / PMap.tileWH][(int) selectedTurret.x / PMap.tileWH + 1] = 0;
							map.pass[(int) selectedTurret.y / PMap.tileWH + 1][(int) selectedTurret.x / PMap.tileWH + 1] = 0;
						}
						map.roleList.remove(selectedTurret);
						handler.requestNewPath();
						money += selectedTurret.getSellMoney();
						isSell = true;
						state = NORMAL;
					} else if (selectedUpgradeMenu == 2 && Tool.inside(currX, currY, sx + 0 - btnSize / 2, sy + -btnOffset - btnSize / 2, btnSize, btnSize)) {
						selectedTurret.setOverload(true);
						state = NORMAL;
					} else if (selectedUpgradeMenu == 3 && Tool.inside(currX, currY, sx + 0 - btnSize / 2, sy + btnOffset - btnSize / 2, btnSize, btnSize)) {
						if (!selectedTurret.overload) {
							selectedTurret.setRepairing(true);
						}
						state = NORMAL;
					} else {
						state = NORMAL;
					}
					// Any ring release closes the ring by easing it down from 60.
					upgradeOnShow = false;
					upgradeShowOffset = 60;
					StageApplicationAdapter.instance.setEnablePinchZoom(true);
				}
				((MWDefenseMap) this.map).placing = false;
			}
		}
	}

	/**
	 * Removes arrows from the last wave still on the map, restarts the report banner and sends one
	 * arrow per group from the centre of its entrance tile toward its target tile.
	 */
	public void prepare(Vector<LevelWaveBean> nextEnemiesId) {
		for (int i = 0; i < lastAddArrowGo.size(); i++) {
			if (!lastAddArrowGo.get(i).cleared) {
				map.roleList.remove(lastAddArrowGo.get(i));
			}
		}
		lastAddArrowGo.clear();
		this.nextEnemiesId = nextEnemiesId;
		prepareStep = 0;
		prepareState = PREPARE;
		for (int i = 0; i < nextEnemiesId.size(); i++) {
			LevelWaveBean lwb = nextEnemiesId.get(i);
			ArrowGo go = new ArrowGo(this.entity, this.map);
			map.addRole(go);
			go.setLocation(com.brivavan.sogmw.def.Level.datas[level].bornX[lwb.entrance] * PMap.tileWH + PMap.tileWH / 2, com.brivavan.sogmw.def.Level.datas[level].bornY[lwb.entrance] * PMap.tileWH + PMap.tileWH / 2);
			go.walkTo(com.brivavan.sogmw.def.Level.datas[level].targetX[lwb.entrance] * PMap.tileWH + PMap.tileWH / 2, com.brivavan.sogmw.def.Level.datas[level].targetY[lwb.entrance] * PMap.tileWH + PMap.tileWH / 2);
			lastAddArrowGo.add(go);
		}
	}

	public void drawPickableHUD(Graphics g) {
		for (int i = 0; i < pickableHUD.size(); i++) {
			pickableHUD.elementAt(i).paint(g, 0, 0);
		}
	}

	@Override
	protected void drawNormal(Graphics g, float currX, float currY) {
		map.paint(g, currX, currY, true);
		drawBullets(g, currX, currY);
		((MWDefenseMap) this.map).paintPlane(g, currX, currY);
		for (int i = 0; i < animation.size(); i++) {
			animation.elementAt(i).paint(g, map.viewX, map.viewY);
		}
		for (int i = 0; i < MWDefenseMapManager.overSky.size(); i++) {
			MWDefenseMapManager.overSky.elementAt(i).paint(g, map.viewX, map.viewY);
		}
		// Bomber previews draw a 0.3-scale bomber two tiles left of the finger's tile, with a
		// half-transparent black copy 45 px lower.
		if (this.selectedTowerIndex == BOMBER) {
			bomber.setScale(0.3f, 0.3f);
			g.setColor(0, 0, 0, 0.5f);
			bomber.paint(g, (tileX - 2) * PMap.tileWH, tileY * PMap.tileWH + 45);
			g.setColor(1, 1, 1, 1);
			bomber.paint(g, (tileX - 2) * PMap.tileWH, tileY * PMap.tileWH);
		} else if (this.selectedTowerIndex == EMP) {
			bomber.setScale(0.3f, 0.3f);
			g.setColor(0, 0, 0, 0.5f);
			bomber.paint(g, (tileX - 2) * PMap.tileWH, tileY * PMap.tileWH + 45);
			g.setColor(1, 1, 1, 1);
			bomber.paint(g, (tileX - 2) * PMap.tileWH, tileY * PMap.tileWH);
		} else if (this.selectedTowerIndex == LASER) {
			bullet.setAction(23, -1);
			bullet.paint(g, (tileX - 2) * PMap.tileWH, tileY * PMap.tileWH + 45);
		} else if (this.selectedTowerIndex != -1) {
			// The preview turret is moved to the drag tile with the same placement rule as
			// addTower, then its range and body are drawn.
			if (this.towers[this.selectedTowerIndex].towerBean.area == 1) {
				towers[this.selectedTowerIndex].setLocation(tileX * PMap.tileWH, tileY * PMap.tileWH);
				towers[this.selectedTowerIndex].drawArea(g, currX, currY);
				towers[this.selectedTowerIndex].drawBody(g, currX, currY);
			} else if (this.towers[this.selectedTowerIndex].towerBean.area == 2) {
				towers[this.selectedTowerIndex].setLocation(tileX * PMap.tileWH + PMap.tileWH / 2 - 1, tileY * PMap.tileWH + PMap.tileWH / 2 - 1);
				towers[this.selectedTowerIndex].drawArea(g, currX, currY);
				towers[this.selectedTowerIndex].drawBody(g, currX, currY);
			}
		}
	}

	@Override
	public void drawWeatherEffect(Graphics g) {
		switch (weatherType) {
		case RAIN:
			renderRain(g);
			break;
		case SNOW:
			renderSnow(g);
			break;
		case FOG:
			renderFog(g);
			break;
		case STEAM:
			renderSteam(g);
			break;
		}
	}

	@Override
	public void save(DataBase db) {
		db.putShort(level);
		db.putShort(mode);
		db.putShort(diff);
		db.putBool(attackable);
		db.putShort(state);
		db.putShort(life);
		db.putInt((int) money);
		db.putLong(score);
		db.putLong(startPercent);
		db.putInt(startRank);
		db.putInt(kills.length);
		for (int i = 0; i < kills.length; i++) {
			db.putInt(kills[i]);
		}
		for (int i = 0; i < gameCount.length; i++) {
			db.putInt(gameCount[i]);
		}
		db.putFloat(StageApplicationAdapter.instance.getCameraPos().x);
		db.putFloat(StageApplicationAdapter.instance.getCameraPos().y);
		db.putFloat(StageApplicationAdapter.instance.targetPinchZoom);
		int num = 0;
		Role r = this.map.roleList.start;
		while (r != null) {
			// Enemies are also BaseTurret instances, so they are excluded explicitly when counting
			// and writing towers.
			if (r instanceof BaseTurret && !(r instanceof BaseEnemy)) {
				num++;
			}
			r = r.next;
		}
		db.putShort(num);
		r = this.map.roleList.start;
		while (r != null) {
			if (r instanceof BaseTurret && !(r instanceof BaseEnemy)) {
				((BaseTurret) r).save(db);
			}
			r = r.next;
		}
		r = this.map.roleList.start;
		num = 0;
		while (r != null) {
			// Dead enemies are skipped, keeping the count written before them equal to the records
			// that follow.
			if (r instanceof BaseEnemy) {
				if (!((BaseEnemy) r).die) {
					num++;
				}
			}
			r = r.next;
		}
		db.putShort(num);
		for (r = map.roleList.start; r != null; r = r.next) {
			if (r instanceof BaseEnemy) {
				if (!((BaseEnemy) r).die) {
					((BaseEnemy) r).save(db);
				}
			}
		}
		// Shots in flight are not stored. Each is executed and cleared now, which also empties the
		// live bullet list of the running match.
		for (int i = 0; i < bullets.size(); i++) {
			bullets.elementAt(i).execute();
			bullets.elementAt(i).clear();
		}
		bullets.clear();
		handler.save(db);
		db.putInt(startLife);
		db.putBool(isUpgrade);
		db.putBool(isSell);
		db.putInt(buildTowers);
		for (int i = 0; i < Statics.TOWER_SUM; i++) {
			db.putInt(this.towerBuildSum[i]);
		}
	}

	/**
	 * Writes the temporary autosave pair. deleteTemplate removes it on finish, quit and manual
	 * save.
	 */
	public void saveTemplate() {
		DataBase towerRec = new DataBase(MWDefenseCover.RMS_FOLDER, Statics.levelTowerRecNameTemp);
		saveTowerIds(towerRec);
		towerRec.storeRec();
		DataBase levelRec = new DataBase(MWDefenseCover.RMS_FOLDER, Statics.levelRecNameTemp);
		save(levelRec);
		levelRec.storeRec();
		cover.saveShopRMS();
	}

	/**
	 * Layout record: mode, then every slot id. loadTowerIds reads it back and skips the mode.
	 */
	public void saveTowerIds(DataBase db) {
		db.putInt(mode);
		for (int i = 0; i < towerIds.length; i++) {
			db.putInt(towerIds[i]);
		}
	}

	@Override
	public void setEffect(int t, int lv, int wind) {
		releaseEffect(this.weatherType);
		this.weatherType = t;
		this.wLevel = lv;
		this.wWind = wind;
		switch (weatherType) {
		case RAIN:
			initRain();
			break;
		case SNOW:
			initSnow();
			break;
		case FOG:
			initFog();
			break;
		case STEAM:
			initSteam();
			break;
		}
	}

	/**
	 * Resets every per-match counter and applies shop bonuses before the match starts. A shop
	 * level of 0 gives idx −1 and keeps the default.
	 */
	public void setLevel(int pLevel, int pMode, int pDiff, int[] pTowerIds) {
		this.level = pLevel;
		this.mode = pMode;
		this.diff = pDiff;
		this.towerIds = pTowerIds;
		this.selectedTurret = null;
		pointReward = 0;
		this.isUpgrade = false;
		this.isSell = false;
		this.towerBuildSum = new int[Statics.TOWER_SUM];
		this.finished = false;
		score = 0;
		buildTowers = 0;
		this.kills = new int[Enemys.datas.length];
		// Scroll limit for the finish list. If Enemys.datas held 12 entries and there were 6
		// slots, it would be (12 − 4 + 6) × 50 + 192 = 892.
		finishOffyMax = (kills.length - 4 + pTowerIds.length) * itemHeight + 192;
		int idx = cover.shopItemsLevel[MWDefenseCover.SCORE_AWARD] - 1;
		if (idx >= 0) {
			this.scoreRate = MWDefenseCover.shopItemData[MWDefenseCover.SCORE_AWARD][idx] / 100f;
		}
		idx = cover.shopItemsLevel[MWDefenseCover.MONEY_AWARD] - 1;
		if (idx >= 0) {
			this.moneyRate = MWDefenseCover.shopItemData[MWDefenseCover.MONEY_AWARD][idx] / 100f;
		}
		idx = cover.shopItemsLevel[MWDefenseCover.BUILDSUM_EMP] - 1;
		if (idx >= 0) {
			this.empSum = 5 + MWDefenseCover.shopItemData[MWDefenseCover.BUILDSUM_EMP][idx];
		}
		idx = cover.shopItemsLevel[MWDefenseCover.LASER_TIME] - 1;
		if (idx >= 0) {
			stopWatchCount[0] = MWDefenseCover.shopItemData[MWDefenseCover.LASER_TIME][idx];
		}
		idx = cover.shopItemsLevel[MWDefenseCover.LASER_POWER] - 1;
		if (idx >= 0) {
			bomberPower[0] = 1000 + MWDefenseCover.shopItemData[MWDefenseCover.LASER_POWER][idx];
		}
		idx = cover.shopItemsLevel[MWDefenseCover.EMPBOMBER_TIME] - 1;
		if (idx >= 0) {
			stopWatchCount[1] = MWDefenseCover.shopItemData[MWDefenseCover.EMPBOMBER_TIME][idx];
		}
		idx = cover.shopItemsLevel[MWDefenseCover.EMPBOMBER_POWER] - 1;
		if (idx >= 0) {
			bomberPower[1] = 180 + MWDefenseCover.shopItemData[MWDefenseCover.EMPBOMBER_POWER][idx];
		}
		idx = cover.shopItemsLevel[MWDefenseCover.BOMBER_TIME] - 1;
		if (idx >= 0) {
			stopWatchCount[2] = MWDefenseCover.shopItemData[MWDefenseCover.BOMBER_TIME][idx];
		}
		idx = cover.shopItemsLevel[MWDefenseCover.BOMBER_POWER] - 1;
		if (idx >= 0) {
			bomberPower[2] = 10000 + MWDefenseCover.shopItemData[MWDefenseCover.BOMBER_POWER][idx];
		}
		for (int i = 0; i < gameCount.length; i++) {
			gameCount[i] = stopWatchCount[i];
		}
		// Records the starting rank bracket and percent, using the same formula drawFinishGameHUD
		// applies at the end.
		for (int i = 0; i < cover.rankScore.length; i++) {
			if (cover.rankScore[i] > cover.allScore) {
				startPercent = (int) ((game.cover.allScore - game.cover.rankScore[i - 1]) * 100 / (game.cover.rankScore[i] - game.cover.rankScore[i - 1]));
				startRank = i;
				break;
			}
		}
		int aLife = 0;
		try {
			aLife = MWDefenseCover.instance.shopItemsLevel[MWDefenseCover.MORE_LIFE];
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Lives are the level's base plus the MORE_LIFE shop level. Single-life mode overrides
		// both to 1.
		startLife = life = com.brivavan.sogmw.def.Level.datas[level].lives + aLife;
		if (mode == MODE_SINGLELIFE) {
			life = 1;
			startLife = 1;
		}
		int aMoney = 0;
		try {
			// Each MORE_MONEY shop level adds 30 starting money, so level 2 gives +60.
			aMoney = MWDefenseCover.instance.shopItemsLevel[MWDefenseCover.MORE_MONEY] * 30;
		} catch (Exception e) {
			e.printStackTrace();
		}
		money = com.brivavan.sogmw.def.Level.datas[level].money + aMoney;
		this.isSpeedUp = false;
		this.isPaused = false;
		// A fresh enemy handler per match. The static effect lists are emptied so nothing carries
		// over from a previous level.
		handler = new EnemyHandler(this, level, mode);
		bullets.clear();
		animation.clear();
		for (int i = 0; i < overSky.size(); i++) {
			overSky.elementAt(i).clear();
		}
		overSky.clear();
		particles.clear();
		pickable.clear();
		pickableHUD.clear();
	}

	/**
	 * lastState changes only on a real switch, so setting the same state twice keeps the earlier
	 * value for the medal return. Entering NORMAL re-enables pinch zoom.
	 */
	public void setState(int pState) {
		if (pState != this.state) {
			this.lastState = this.state;
		}
		this.state = pState;
		if (state == NORMAL) {
			StageApplicationAdapter.instance.setEnablePinchZoom(true);
		}
		if (pState == FINISH) {
			finishStep = 0;
		}
	}

	public void startMusic() {
	}

	private int finishOffyMax;
	private int itemHeight = 50;
	private float finishStep;

	/**
	 * Dead entries are removed with i-- so the next entry is not skipped. The other entries run
	 * their logic. Picked pickups, dead HUD pickups and all particles are handled the same way.
	 */
	public void stepBullets() {
		for (int i = 0; i < bullets.size(); i++) {
			BaseBullet bb = bullets.elementAt(i);
			if (bb.dead) {
				bb.clear();
				bb.inArray = false;
				bullets.removeElement(bb);
				i--;
			} else
				bb.logic();
		}
		for (int i = 0; i < animation.size(); i++) {
			BaseBullet bb = animation.elementAt(i);
			if (bb.dead) {
				bb.clear();
				bb.inArray = false;
				animation.removeElement(bb);
				i--;
			} else
				bb.logic();
		}
		for (int i = 0; i < MWDefenseMapManager.overSky.size(); i++) {
			BaseBullet bt = MWDefenseMapManager.overSky.elementAt(i);
			if (bt.dead) {
				bt.clear();
				MWDefenseMapManager.overSky.removeElement(bt);
				i--;
			} else
				bt.logic();
		}
		for (int i = 0; i < pickable.size(); i++) {
			Pickable p = pickable.elementAt(i);
			if (p.picked) {
				pickable.removeElement(p);
				i--;
			} else
				p.logic();
		}
		for (int i = 0; i < pickableHUD.size(); i++) {
			PickableHUD p = pickableHUD.elementAt(i);
			if (p.dead) {
				pickableHUD.removeElement(p);
				i--;
			} else
				p.logic();
		}
		for (int i = 0; i < particles.size(); i++) {
			particles.elementAt(i).onUpdate();
		}
	}

	/**
	 * Steps only pickups. logic calls it every frame, even while paused, so pickups stay
	 * collectable.
	 */
	public void stepPick() {
		for (int i = 0; i < pickable.size(); i++) {
			Pickable p = pickable.elementAt(i);
			if (p.picked) {
				pickable.removeElement(p);
				i--;
			} else
				p.logic();
		}
		for (int i = 0; i < pickableHUD.size(); i++) {
			PickableHUD p = pickableHUD.elementAt(i);
			if (p.dead) {
				pickableHUD.removeElement(p);
				i--;
			} else
				p.logic();
		}
	}

	/**
	 * The game ends when life reaches 0 or below.
	 */
	public void subLife(byte b) {
		// finishGame runs once, so hits after life reaches 0 only lower the count further.
		this.life -= b;
		if (life <= 0) {
			finishGame(false);
		}
	}

	/**
	 * Deletes both temporary records, the layout and the match state.
	 */
	public void deleteTemplate() {
		new DataBase(MWDefenseCover.RMS_FOLDER, Statics.levelTowerRecNameTemp).delete();
		new DataBase(MWDefenseCover.RMS_FOLDER, Statics.levelRecNameTemp).delete();
	}

	/**
	 * Values held in zoom while a zoom button is pressed.
	 */
	private static final int zoomin = 2;
	private static final int zoomout = 1;

}
