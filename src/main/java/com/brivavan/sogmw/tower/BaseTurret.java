/*
 * Holds one turret's combat state on a perspective map: hit points and shield, upgrade tier,
 * experience tier, firing rhythm and target choice. Fixed stats come from
 * TurretDef.datas[towerId], and shop bonuses and the rangeAdd and powerAdd fields are added on
 * top. Each frame a caller can use inSight to pick a target, which sets degree through getAngle.
 * rotate then turns angle toward degree, canAtt decides whether a shot is due, and att starts the
 * attack animation. extraMove advances repair, overload drain, animation and the death fade, and
 * frees the map tiles once the fade ends. save and load keep the same field order, and load relies
 * on init having already built the level animations.
 */
package com.brivavan.sogmw.tower;

import com.badlogic.gdx.graphics.GL10;
import com.brivavan.android.resource.SoundPlayer;
import com.brivavan.engine.Global;
import com.brivavan.engine.Sys;
import com.brivavan.engine.animation.normal.CollisionArea;
import com.brivavan.engine.animation.normal.Playerr;
import com.brivavan.engine.entity.Entity;
import com.brivavan.engine.map.perspective.PMap;
import com.brivavan.engine.map.sprite.Role;
import com.brivavan.engine.storage.DataBase;
import com.brivavan.engine.util.Point;
import com.brivavan.engine.util.Rectangle;
import com.brivavan.engine.util.Tool;
import com.brivavan.j2me.lcdui.Graphics;
import com.brivavan.j2me.lcdui.Image;
import com.brivavan.sogmw.MWDefenseCover;
import com.brivavan.sogmw.MWDefenseMapManager;
import com.brivavan.sogmw.Statics;
import com.brivavan.sogmw.bullet.Animation;
import com.brivavan.sogmw.def.TurretDef;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

public class BaseTurret extends Role {

	/**
	 * Layer codes: getWalkType gives a role's layer, and getBulletType gives the layer a turret
	 * can hit, with BOTH matching either.
	 */
	public static final int GROUND = 0;
	public static final int SKY = 1;
	public static final int BOTH = 2;
	/**
	 * Number of upgrade tiers, so level and lvAnim indices run from 0 to MAX_LEVEL - 1.
	 */
	public static final int MAX_LEVEL = 3;
	public static final int TEAM_PLAYER = 0;
	public static final int TEAM_ENEMY = 1;
	/**
	 * Hit points added on every extraMove tick while alive; set from the shop auto-repair item in
	 * init.
	 */
	public int autoRepair;

	/**
	 * Per-effect draw offsets from (x, y), picked in init as half of a random point inside the
	 * frame rectangle.
	 */
	public Point[] smokePt;
	public Playerr[] smoke;

	/**
	 * Paid repair: each extraMove tick deducts repairMoney from the manager's money and restores
	 * 1% of maxHp.
	 */
	public boolean repairing;
	public float repairMoney;

	public BaseTurret target;

	public int multi = 1;

	/**
	 * Roles in range, sorted nearest first by tempDistance; rebuilt by every inSight call.
	 */
	public ArrayList<BaseTurret> inSight = new ArrayList<BaseTurret>();
	/**
	 * Extra candidates handed in through setExtraInSight; inSight does not check their range.
	 */
	public ArrayList<BaseTurret> extraSight = new ArrayList<BaseTurret>();
	public boolean randomTarget;
	/**
	 * Shots per burst, with attSumStep counting the shots already granted in the current burst.
	 */
	public int attSum = 1;
	public int attSumStep;

	/**
	 * Ticks between shots inside a burst; singleDelayStep cycles from 0 to singleDelay - 1.
	 */
	public int singleDelay = 5;
	public int singleDelayStep;

	/**
	 * Ticks counted between bursts, cycling modulo getDelay(level); a new burst starts only when
	 * it is 0.
	 */
	public int attDelayStep;

	/**
	 * Cuts the fire delay to 30% in getDelay, drains hp in extraMove and tints the sprite in
	 * drawBody.
	 */
	public boolean overload;
	/**
	 * Experience tier from 0 to 3; exps[n] is the experience needed to go from tier n to n + 1,
	 * and atkAddPercent[n - 1] is the damage multiplier at tier n.
	 */
	public int towerExpLevel;
	public int towerExp;
	public int[] exps = new int[] { 20000, 30000, 50000 };
	public float[] atkAddPercent = new float[] { 1.2F, 1.5F, 2.0F };

	public BaseTurret() {
	}

	/**
	 * map must be set before init because init reads map.mm, and towerId must be set before it
	 * because init looks up towerBean.
	 */
	public BaseTurret(int towerId, Entity en, PMap m) {
		entity = en;
		map = m;
		id = -1;
		this.towerId = towerId;
		init();
		isTurret = true;
	}

	/**
	 * Skips init, so towerBean, anim, lvAnim and the sprite players stay null until init is
	 * called.
	 */
	public BaseTurret(Entity en, PMap m) {
		entity = en;
		map = m;
		id = -1;
		isTurret = true;
	}

	/**
	 * Rolls damage between the tier's min and max, with powerAdd included, and scales it at
	 * experience tiers 1 to 3. For example, a roll of 15 at tier 2 gives (int)(15 * 1.5) = 22.
	 */
	public int getAtt(int level) {
		if (towerExpLevel > 0 && towerExpLevel < 4) {
			return (int) (Tool.getRandomIn(getMinAtt(level), getMaxAtt(level)) * atkAddPercent[towerExpLevel - 1]);
		}
		return Tool.getRandomIn(getMinAtt(level), getMaxAtt(level));
	}

	/**
	 * Forces a tier-up and discards the experience gathered so far; does nothing at tier 3.
	 * lvupFlashStep starts the 50-frame flash in drawBody.
	 */
	public void expLevelup() {
		if (towerExpLevel < 3) {
			lvupFlashStep = 50;
			towerExp = 0;
			towerExpLevel++;
			if (Global.enableSound) {
				SoundPlayer.play("levelup.ogg");
			}
		}
	}

	/**
	 * Adds experience and rises at most one tier per call, carrying the remainder. For example, at
	 * tier 0 with 15000, adding 8000 gives 23000, which is at least 20000, so the tower reaches
	 * tier 1 with 3000. At tier 3 experience keeps adding up with no effect.
	 */
	public void addExp(int att) {
		towerExp += att;
		if (towerExpLevel < 3) {
			if (towerExp >= exps[towerExpLevel]) {
				lvupFlashStep = 50;
				towerExp -= exps[towerExpLevel];
				towerExpLevel++;
				if (Global.enableSound) {
					SoundPlayer.play("levelup.ogg");
				}
			}

		}
	}

	/**
	 * 360 / 15 gives aniSum = 24 direction actions. Ids 0 to 23 are idle by direction and 24 to 47
	 * are the attacking versions. (angle + 7) / angleStep rounds to the nearest step, so angle 50
	 * gives 57 / 15 = 3.
	 */
	public int angleRotateStep = 15;
	public int angleStep = 15;
	public int aniSum = 360 / angleStep;

	/**
	 * extraMove clears attacking when this one-shot action ends.
	 */
	public void att() {
		this.canAtt = false;
		this.attacking = true;
		// Plays the attacking action for the current direction once, or action 1 when the turret
		// does not rotate. canAtt stays false until canAtt() counts the next shot.
		anim.setAction(needRotate ? (angle + 7) / angleStep + aniSum : 1, 1);
	}

	/**
	 * Rolls the four cadence fields back to the snapshot that canAtt() took before its last
	 * counting step.
	 */
	public void restoreState() {
		this.canAtt = this.st_canAtt;
		this.attDelayStep = this.st_attDelayStep;
		this.attSumStep = this.st_attSumStep;
		this.singleDelayStep = this.st_singleDelayStep;
	}

	public void saveState() {
		this.st_canAtt = this.canAtt;
		this.st_attDelayStep = this.attDelayStep;
		this.st_attSumStep = this.attSumStep;
		this.st_singleDelayStep = this.singleDelayStep;
	}

	private boolean st_canAtt;
	private int st_attDelayStep;
	private int st_attSumStep;
	private int st_singleDelayStep;

	/**
	 * While a granted shot is unused (canAtt still true), it returns true without counting.
	 * Otherwise it counts one tick. Example with attSum 3, singleDelay 5 and delay 4: shots are
	 * granted at burst ticks 0, 5 and 10. After the third shot the counters reset and attDelayStep
	 * goes to 1, and the else branch counts it 2, 3, 0 before the next burst.
	 */
	public boolean canAtt() {
		if (stopAttack || hp <= 0)
			return false;

		if (canAtt) {
			return true;
		}
		saveState();

		if (attDelayStep == 0) {
			if (attSumStep < attSum) {
				if (singleDelayStep == 0) {
					attSumStep++;
					canAtt = true;
				}
				// Counts toward the next shot in the burst; a singleDelay of 0 means no gap.
				singleDelayStep = singleDelay == 0 ? 0 : (singleDelayStep + 1) % singleDelay;
			}
			// Burst finished: resets the burst counters and starts the between-burst delay.
			// getDelay is never below 1, so a delay of 1 leaves attDelayStep at 0 and the next
			// burst starts at once.
			if (attSumStep >= attSum) {
				attSumStep = 0;
				singleDelayStep = 0;
				attDelayStep = (getDelay(level) == 0 ? 0 : (attDelayStep + 1) % getDelay(level));
			}
		} else {
			attDelayStep = (getDelay(level) == 0 ? 0 : (attDelayStep + 1) % getDelay(level));
		}
		return canAtt;
	}

	public Playerr hpAni;
	public Playerr shieldAni;
	/**
	 * Distance from the anchor up to the top of frame 0, used to place the hp bar and wrench above
	 * the sprite.
	 */
	public int hpHeight;
	/**
	 * The shield bar is drawn only while this is even; hurt sets it to 6 on a hit that bypasses
	 * the shield.
	 */
	public int shieldFlash;

	public Playerr levelAni;
	public Image range;
	public TurretDef.TowerBean towerBean;
	public Playerr shadow;
	public boolean couldSell = true;
	/**
	 * When false, only actions 0 (idle) and 1 (attacking) are used, whatever the angle.
	 */
	public boolean needRotate = true;
	public Image repair;
	public float hp;
	public float shield;
	public float maxHp;
	public float maxShield;
	/**
	 * Upgrade tier: the index into every towerBean stat array and into lvAnim.
	 */
	public int level;

	public MWDefenseMapManager mm;
	public Rectangle rect;
	/**
	 * Set by die(); extraMove then counts dieStep up to dieLimit while drawBody fades the sprite.
	 */
	public boolean die;
	public int dieStep;
	public boolean canAtt = false;
	public boolean attacking = false;
	public Playerr[] lvAnim;
	public BaseTurret from;

	/**
	 * setLocation already moved x and y to the centre of the tile, so the centre is the position
	 * itself.
	 */
	public float centerX() {
		return x;
	}

	public float centerY() {
		return y;
	}

	public void setAttackFrom(BaseTurret from) {
		this.from = from;
	}

	/**
	 * Releases every sprite player and image and nulls each reference. The lvAnim loop also
	 * releases anim, because anim is always one of its entries.
	 */
	public void clear() {
		if (shieldAni != null) {
			shieldAni.clear();
			shieldAni = null;
		}
		if (hpAni != null) {
			hpAni.clear();
			hpAni = null;
		}
		if (shadow != null) {
			shadow.clear();
			shadow = null;
		}
		if (levelAni != null) {
			levelAni.clear();
			levelAni = null;
		}
		if (range != null) {
			range.recycle();
			range = null;
		}
		if (repair != null) {
			repair.recycle();
			repair = null;
		}
		if (smoke != null) {
			for (int i = 0; i < smoke.length; i++) {
				if (smoke[i] != null) {
					smoke[i].clear();
					smoke[i] = null;
				}
			}
			smoke = null;
		}
		smokePt = null;
		if (lvAnim != null) {
			for (int i = 0; i < lvAnim.length; i++) {
				lvAnim[i].clear();
			}
			lvAnim = null;
		}
		super.clear();
	}

	public String getAnim() {
		return towerBean.anim;
	}

	/**
	 * Runs once per frame. It applies overload or repair to hp, advances the effect and body
	 * animations, and after the death fade removes the role and reopens its tiles. Always returns
	 * true.
	 */
	protected boolean extraMove(PMap map) {
		if (overload) {
			// damage stage before and after the overload damage; a change spawns an explosion
			int was = 0;
			if (hp < maxHp / 4f) {
				was = 3;
			} else if (hp < maxHp / 2f) {
				was = 2;
			} else if (hp < maxHp / 4f * 3) {
				was = 1;
			}
			// 1/600 of maxHp per tick, through hurt with area type 0, so the shield absorbs it
			// first. Example: maxHp 1000 and hp 751 is stage 0, and after the damage hp is 749.33,
			// which is stage 1, so an explosion spawns.
			hurt(maxHp / 600f, 0);
			int is = 0;
			if (hp < maxHp / 4f) {
				is = 3;
			} else if (hp < maxHp / 2f) {
				is = 2;
			} else if (hp < maxHp / 4f * 3) {
				is = 1;
			}
			if (was != is) {
				MWDefenseMapManager.addAnimation(Animation.newObject(Sys.spriteRoot + "Explo_vehicle", 0, false, x, y, true));
			} else if (die) {
				MWDefenseMapManager.addAnimation(Animation.newObject(Sys.spriteRoot + "Explo_vehicle", 0, false, x, y, true));
			}
		} else {
			// Repairs stack: the shop auto-repair, plus 5 per tick from experience tier 2, plus
			// the paid repair. Each one caps hp at maxHp and ends paid repair once hp is full.
			if (autoRepair > 0 && hp > 0) {
				hp += autoRepair;
				if (hp >= maxHp) {
					hp = maxHp;
					repairing = false;
				}
			}
			if (towerExpLevel >= 2 && hp > 0) {
				hp += 5;
				if (hp >= maxHp) {
					hp = maxHp;
					repairing = false;
				}
			}
			// Cost per tick is repairMoney, for 1% of maxHp. With buildMoney 200, repair costs 2
			// per tick, and going from half to full takes 50 ticks and 100 money. Money exactly
			// equal to repairMoney neither repairs nor cancels.
			if (repairing && hp > 0 && mm.money > repairMoney) {
				mm.money -= repairMoney;
				hp += maxHp / 100f;
				if (hp >= maxHp) {
					hp = maxHp;
					repairing = false;
				}
			}
			if (mm.money < repairMoney) {
				repairing = false;
			}
		}
		// Effect animations advance every frame even though drawBody paints only some of them,
		// depending on damage.
		if (smoke != null)
			for (int i = 0; i < smoke.length; i++) {
				smoke[i].playAction();
			}
		if (!die) {
			// The full-value refund used by getSellMoney and getRepairMoney lasts only until this
			// first live frame.
			newBuildTower = false;
			anim.playAction();
			// The action is recomputed every frame so the body follows angle. The frame index is
			// reset when the new action has fewer frames than the old one.
			anim.currActionId = needRotate ? (angle + 7) / angleStep + (attacking ? aniSum : 0) : (attacking ? 1 : 0);
			if (anim.currentFrameID > anim.getAction(anim.currActionId).frames.length - 1) {
				anim.currentFrameID = 0;
			}
			if (anim.isEnd()) {
				attacking = false;
				anim.setAction(needRotate ? (angle + 7) / angleStep : 0, -1);
				anim.playAction();
			}
		} else {
			// After dieLimit frames the role leaves the role list and its blocked tiles are set
			// back to 0. Area 1 frees one tile and area 2 frees the 2x2 block starting at the tile
			// under (x, y). pass is indexed [row][column]. A new path is then requested so walkers
			// can cross the freed tiles.
			if (dieStep < dieLimit) {
				dieStep++;
			} else {
				setVisible(false);
				map.roleList.remove(this);
				if (towerBean.area == 1) {
					map.pass[(int) y / PMap.tileWH][(int) x / PMap.tileWH] = 0;
				} else if (towerBean.area == 2) {
					map.pass[(int) y / PMap.tileWH][(int) x / PMap.tileWH] = 0;
					map.pass[(int) y / PMap.tileWH + 1][(int) x / PMap.tileWH] = 0;
					map.pass[(int) y / PMap.tileWH][(int) x / PMap.tileWH + 1] = 0;
					map.pass[(int) y / PMap.tileWH + 1][(int) x / PMap.tileWH + 1] = 0;
				}
				mm.handler.requestNewPath();
			}
		}
		return true;
	}

	public int getBulletType() {
		return towerBean.bulletType;
	}

	public int getMinSight(int level) {
		return towerBean.minsight[level];
	}

	public int getMaxSight(int level) {
		return rangeAdd + towerBean.maxsight[level];
	}

	public float getSlowEff(int level) {
		return towerBean.slowEff[level];
	}

	public int getMinAtt(int level) {
		return powerAdd + towerBean.minatt[level];
	}

	public int getMaxAtt(int level) {
		return powerAdd + towerBean.maxatt[level];
	}

	public boolean newBuildTower;

	/**
	 * Full hp costs 0. The base value is buildMoney plus the upgrade costs of the tiers reached,
	 * or half of each when the tower is not newly built; each half is truncated as it is added,
	 * because cost is an int. Example: buildMoney 100 and money[0] 60 at level 1 gives 50 + 30 =
	 * 80. At hp 250/1000 the cost is (int)(80 * 0.75) + 1 = 61.
	 */
	public int getRepairMoney() {
		if (hp == maxHp) {
			return 0;
		}

		int cost = 0;
		if (newBuildTower) {
			cost = 0 + towerBean.buildMoney;
			for (int i = 0; i < level; i++) {
				cost += towerBean.money[i];
			}

		} else {
			cost = (int) (0 + towerBean.buildMoney * 0.5f);
			for (int i = 0; i < level; i++) {
				cost += towerBean.money[i] * 0.5f;
			}
		}
		cost = (int) ((cost) * (maxHp - hp) / maxHp) + 1;
		return cost;
	}

	/**
	 * Same base value as getRepairMoney, scaled by the remaining hp fraction and truncated. For
	 * example, 80 at hp 250/1000 gives 20.
	 */
	public int getSellMoney() {
		int cost = 0;
		if (newBuildTower) {
			cost = 0 + towerBean.buildMoney;
			for (int i = 0; i < level; i++) {
				cost += towerBean.money[i];
			}
		} else {
			cost = (int) (0 + towerBean.buildMoney * 0.5f);
			for (int i = 0; i < level; i++) {
				cost += towerBean.money[i] * 0.5f;
			}
		}
		return (int) (cost * hp / maxHp);
	}

	public int getHp(int level) {
		return towerBean.hp[level] + hpAdd;
	}

	public int getHurtRange(int level) {
		return towerBean.hurtRange[level];
	}

	/**
	 * Overload takes 30% of the table delay, with a floor of 1 tick. A delay of 10 becomes 3, and
	 * a delay of 2 becomes (int)0.6 = 0, which is raised to 1.
	 */
	public int getDelay(int level) {
		int delay = (int) (towerBean.delay[level] * (overload ? 0.3f : 1f));
		return delay < 1 ? 1 : delay;
	}

	public final static int planeHeight = 150;

	/**
	 * The base turret is a ground role and not a plane; inSight compares getWalkType with the
	 * shooter's bullet type.
	 */
	public boolean isPlane() {
		return false;
	}

	public int getWalkType() {
		return GROUND;
	}

	/**
	 * Empty hook for light overlays.
	 */
	public void paintLights(Graphics g, float offsetX, float offsetY) {
	}

	protected void playAniState(PMap map) {
	}

	/**
	 * Builds all damage arrays on first use. They are created together, so testing damageOffx also
	 * covers damageOffy.
	 */
	public float getDamageOffx(int index) {
		if (damageOffx == null) {
			initDamageOffset();
		}

		return damageOffx[index];
	}

	public float getDamageOffy(int index) {
		if (damageOffx == null) {
			initDamageOffset();
		}

		return damageOffy[index];
	}

	/**
	 * hurtId exists only after initDamageOffset has run, for example through getDamageOffx. Valid
	 * indices are 0 to 9.
	 */
	public void addDamagePt(int index) {
		hurtId[index] = true;
	}

	/**
	 * Keeps only the strongest slow, meaning the lowest factor. At 0.7, a new 0.5 replaces it
	 * along with its duration, while 0.8 or another 0.7 is ignored and the remaining time is left
	 * unchanged.
	 */
	public void addBuffSpeed(float speedEff, int buffRemain) {
		if (speedBuffEffect > speedEff) {
			speedBuffEffect = speedEff;
			this.buffRemain = buffRemain;
		}
	}

	/**
	 * Fakes a thick line by drawing copies shifted k pixels left and right. The k = 0 line is
	 * drawn twice, and w = 0 draws nothing.
	 */
	public void drawLine(Graphics g, int x1, int y1, int x2, int y2, int w) {
		for (int k = 0; k < w; k++) {
			g.drawLine(x1 - k, y1, x2 - k, y2);
			g.drawLine(x1 + k, y1, x2 + k, y2);
		}
	}

	/**
	 * Frames of level-up flash left; set to 50 on a tier-up and decremented in drawBody.
	 */
	private int lvupFlashStep;

	/**
	 * Draws the range texture sized to each sight diameter and spun about the turret, since the
	 * origin is the circle's centre. The minimum ring is red and spins one way, and the maximum
	 * ring is green and spins the other.
	 */
	public void drawArea(Graphics g, float offx, float offy) {
		rotAngle++;
		rotAngle2--;
		int maxSight = getMaxSight(level);
		int minSight = getMinSight(level);
		if (minSight > 0) {
			g.setColor(1, 0, 0, 1);
			g.draw(range.region, x + offx - minSight, y + offy - minSight, minSight, minSight, minSight * 2, minSight * 2, 1, 1, rotAngle);
			g.setColor(1, 1, 1, 1);
		}
		g.setColor(0, 1, 0, 1);
		g.draw(range.region, x + offx - maxSight, y + offy - maxSight, maxSight, maxSight, maxSight * 2, maxSight * 2, 1, 1, rotAngle2);
		g.setColor(1, 1, 1, 1);
	}

	public int hpAdd;

	/**
	 * Shop level n uses data row n - 1, and level 0 gives no bonus. towerBean must be set before
	 * getHp and getAnim, and anim before setRect, which the smoke points depend on. shieldAni
	 * exists only if shield was set before init.
	 */
	@Override
	public void init() {
		int hpLevel = MWDefenseCover.instance.shopItemsLevel[MWDefenseCover.TURRET_HP];
		if (hpLevel > 0) {
			hpAdd = MWDefenseCover.shopItemData[MWDefenseCover.TURRET_HP][hpLevel - 1];
		}

		int autoRepairLevel = MWDefenseCover.instance.shopItemsLevel[MWDefenseCover.AUTO_REPAIR];
		if (autoRepairLevel > 0) {
			autoRepair = MWDefenseCover.shopItemData[MWDefenseCover.AUTO_REPAIR][autoRepairLevel - 1];
		}
		this.team = TEAM_PLAYER;
		mm = (MWDefenseMapManager) (map.mm);
		this.setBaseLoc(x, y);
		this.setCollidable(true);
		towerBean = TurretDef.datas[towerId];
		maxHp = hp = getHp(0);
		name = getName();
		range = Tool.getImage(Sys.addPngRoot + "range.png");
		hpAni = new Playerr(Sys.spriteRoot + "HP");
		shadow = new Playerr(Sys.spriteRoot + "Shadow");
		levelAni = new Playerr(Sys.spriteRoot + "UI_TurretLevel");
		repair = Tool.getImage(Sys.addPngRoot + "wrench.png");
		if (shield > 0) {
			shieldAni = new Playerr(Sys.spriteRoot + "SHIELD");
		}
		lvAnim = new Playerr[MAX_LEVEL];
		for (int i = 0; i < lvAnim.length; i++) {
			lvAnim[i] = new Playerr(Sys.spriteRoot + getAnim() + "_" + i);
		}
		// anim is shared with lvAnim, so setLevel changes the displayed body by pointing anim at
		// another entry.
		anim = lvAnim[level];
		anim.setAction(needRotate ? (angle + 7) / angleStep : 0, -1);
		anim.playAction();
		setRect();
		hpHeight = -(int) anim.getFrame(0).getRectangle().y;
		if (Statics.showSmoke) {
			smoke = new Playerr[4];
			smokePt = new Point[4];
			for (int i = 0; i < smokePt.length; i++) {
				smokePt[i] = new Point();
				// A draw r across a rectangle starting at -20 gives (r - 20) >> 1, so the effects
				// fall in a rectangle half the size, shifted toward the anchor.
				smokePt[i].x = (Tool.getRandom((int) (rect.width)) + (int) (rect.x)) >> 1;
				smokePt[i].y = (Tool.getRandom((int) (rect.height)) + (int) (rect.y)) >> 1;
			}
			smoke[0] = new Playerr(Sys.spriteRoot + "Smoke");
			smoke[1] = new Playerr(Sys.spriteRoot + "Smoke");
			smoke[2] = new Playerr(Sys.spriteRoot + "Flame");
			smoke[3] = new Playerr(Sys.spriteRoot + "Flame");
		}
	}

	/**
	 * Frame 0's rectangle is relative to the anchor, so its y is negative for bodies drawn above
	 * it.
	 */
	public void setRect() {
		this.rect = anim.getFrame(0).getRectangle();
		this.width = (int) rect.width;
		this.height = (int) rect.height;
	}

	public int hurtColor;
	public int hurtColorDelay;
	public boolean hurtFilterColor;
	public int hurtColorCycle;
	public int hurtColorCycleMax;
	public boolean cycleAdd;

	/**
	 * Starts a hurt tint with no cycling; the overload below seeds the cycle counter and its
	 * maximum with the same value.
	 */
	public void setHurtColor(int color, int delay, boolean filter) {
		this.hurtColor = color;
		this.hurtColorDelay = delay;
		this.hurtFilterColor = filter;
		hurtColorCycle = 0;
		hurtColorCycleMax = 0;
		cycleAdd = true;
	}

	public void setHurtColor(int color, int delay, boolean filter, int cycle) {
		this.hurtColor = color;
		this.hurtColorDelay = delay;
		this.hurtFilterColor = filter;
		this.hurtColorCycle = cycle;
		this.hurtColorCycleMax = cycle;
		cycleAdd = true;
	}

	public boolean[] hurtId;
	public int[] damageOffx;
	public int[] damageOffy;
	public int[] damageImg;

	/**
	 * Ten damage slots, each at a random point inside one randomly chosen collision area of the
	 * current action's first frame, with a random image index.
	 */
	public void initDamageOffset() {
		CollisionArea ca = anim.getCurrAction().frames[0].getRandomCollisionArea();
		hurtId = new boolean[10];
		damageImg = new int[hurtId.length];
		damageOffx = new int[hurtId.length];
		damageOffy = new int[hurtId.length];
		for (int i = 0; i < damageOffx.length; i++) {
			damageOffx[i] = Tool.getRandomIn((int) ca.x, (int) (ca.right()));
			damageOffy[i] = Tool.getRandomIn((int) ca.y, (int) (ca.bottom()));
			damageImg[i] = Tool.getRandom(5);
		}
	}

	/**
	 * A dying body is drawn darkened with alpha (dieLimit - dieStep) / dieLimit, so step 50 of 100
	 * gives 0.5, and all effects are shown. A live body shows effects by damage quarter: one below
	 * 3/4 hp, two below 1/2 and three below 1/4.
	 */
	public void drawBody(Graphics g, float offx, float offy) {
		if (die) {
			g.setColor(0.1f, 0.1f, 0.1f, ((float) (dieLimit - dieStep)) / dieLimit);
			shadow.getFrame(0).paintFrame(g, x + offx, y + offy);
			anim.paint(g, x + offx, y + offy);
			if (smoke != null) {
				g.setColor(1, 1, 1);
				for (int i = 0; i < smoke.length; i++) {
					smoke[i].paint(g, x + smokePt[i].x + offx, y + smokePt[i].y + offy);
				}
			}
			g.setColor(1, 1, 1, 1);
		} else {
			shadow.getFrame(0).paintFrame(g, x + offx, y + offy);
			anim.paint(g, x + offx, y + offy);
			if (lvupFlashStep > 0) {
				// lvupFlashStep 49 gives 4/5 = 0.8, so the overlay pulses from 0.8 down to 0 every
				// 5 frames.
				float alpha = (lvupFlashStep % 5 / 5f);
				// additive blending (src alpha, one), then back to normal alpha blending
				g.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
				g.setColor(1, 1, 1, alpha);
				anim.paint(g, x + offx, y + offy);
				g.setColor(1, 1, 1, 1);
				g.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
				lvupFlashStep--;
			}
			if (overload) {
				g.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
				g.setColor(1, 0.66f, 0, 1);
				anim.paint(g, x + offx, y + offy);
				g.setColor(1, 1, 1, 1);
				g.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			} else if ((repairing || autoRepair > 0 || towerExpLevel >= 3) && hp > 0) {
				// The wrench blinks on for 12 frames and off for 12 while the turret is damaged.
				if (Global.MAIN_LOOP % 24 < 12 && hp < maxHp) {
					g.drawImage(repair, x + offx + (PMap.tileWH >> 1), y + offy - hpHeight, 3);
				}
			}
			if (smoke != null) {
				if (hp < (maxHp / 4f)) {
					smoke[0].paint(g, x + smokePt[0].x + offx, y + smokePt[0].y + offy);
					smoke[1].paint(g, x + smokePt[1].x + offx, y + smokePt[1].y + offy);
					smoke[2].paint(g, x + smokePt[2].x + offx, y + smokePt[2].y + offy);
				} else if (hp < (maxHp / 2f)) {
					smoke[0].paint(g, x + smokePt[0].x + offx, y + smokePt[0].y + offy);
					smoke[1].paint(g, x + smokePt[1].x + offx, y + smokePt[1].y + offy);
				} else if (hp < (maxHp / 4f * 3)) {
					smoke[0].paint(g, x + smokePt[0].x + offx, y + smokePt[0].y + offy);
				}
			}
		}
		// Experience badge: frames 0 to 2 for tiers 1 to 3.
		if (towerExpLevel > 0 && towerExpLevel < 4) {
			levelAni.getFrame(towerExpLevel - 1).paintFrame(g, x + offx, y + offy);
		}

		// Bars appear only while alive and damaged. Each fill is scaled horizontally by its
		// fraction and shifted left by (1 - perc) * 12.5, so 0.6 shifts it by 5. Frame 0 is drawn
		// last, over both fills.
		if (hp > 0 && hp < maxHp) {
			float perc = hp / maxHp;
			hpAni.getFrame(2).paintFrame(g, x + offx - (1 - perc) * 12.5f, y + offy - hpHeight, 0, true, perc, 1f);
			if (shield > 0 && shieldFlash % 2 == 0) {
				perc = shield / maxShield;
				hpAni.getFrame(1).paintFrame(g, x + offx - (1 - perc) * 12.5f, y + offy - hpHeight, 0, true, perc, 1);
			}
			hpAni.getFrame(0).paintFrame(g, x + offx, y + offy - hpHeight);
		}
	}

	public int towerId;

	/**
	 * Field order must match load. towerId is written first but load starts at x, so the reader
	 * takes towerId first. Several int fields are stored as shorts.
	 */
	public void save(DataBase db) {
		db.putShort(towerId);
		db.putFloat(x);
		db.putFloat(y);
		db.putShort(team);
		db.putFloat(maxShield);
		db.putFloat(shield);
		db.putFloat(maxHp);
		db.putFloat(hp);
		db.putShort(level);
		db.putShort(angle);
		db.putShort(attDelayStep);
		db.putShort(attSumStep);
		db.putShort(singleDelayStep);
		db.putBool(overload);
		db.putBool(repairing);
		db.putInt(towerExpLevel);
		db.putInt(towerExp);
		anim.save(db);
	}

	public void load(DataInputStream stream) throws IOException {
		x = stream.readFloat();
		y = stream.readFloat();
		team = stream.readShort();
		maxShield = stream.readFloat();
		shield = stream.readFloat();
		maxHp = stream.readFloat();
		hp = stream.readFloat();
		level = stream.readShort();
		// Switches anim to the loaded tier and rescales hp. For example, stored hp 300 of 600 with
		// getHp now 800 becomes 400, so the saved maxHp gives way to the current table value plus
		// the shop bonus.
		setLevel(level);
		angle = stream.readShort();
		attDelayStep = stream.readShort();
		attSumStep = stream.readShort();
		singleDelayStep = stream.readShort();
		overload = stream.readBoolean();
		repairing = stream.readBoolean();
		towerExpLevel = stream.readInt();
		towerExp = stream.readInt();
		// The saved x and y already include the half-tile offset, so they are restored without
		// adding it again.
		this.setTrueLocation(x, y);
		this.setCollidable(true);
		anim.load(stream);
	}

	/**
	 * With false, setExtraInSight leaves extraSight empty.
	 */
	public void setRadarReflect(boolean r) {

		reflectRadar = r;
	}

	private int rotAngle;
	private int rotAngle2;

	public boolean stopAttack;
	public boolean reflectRadar = true;
	/**
	 * Length of the death fade in frames; speedBuffEffect is a speed factor, where 1 means no
	 * slow.
	 */
	public int dieLimit = 100;
	public float speedBuffEffect = 1f;
	public int buffRemain;

	public String getName() {
		return towerBean.name;
	}

	public void setNeedRotate(boolean b) {
		needRotate = b;
	}

	public int powerAdd;
	public int rangeAdd;

	public void setCouldSell(boolean b) {
		couldSell = b;
	}

	public int team;

	/**
	 * Clears first, so old entries are dropped even when reflectRadar is false; the roles
	 * themselves are added, not copies.
	 */
	public void setExtraInSight(Vector<BaseTurret> ets) {
		extraSight.clear();
		if (reflectRadar) {
			for (int i = 0; i < ets.size(); i++) {
				extraSight.add(ets.get(i));
			}
		}
	}

	public void setRandomTarget(boolean b) {
		randomTarget = b;
	}

	/**
	 * Turning overload on also makes the turret unsellable; turning it off does not restore that.
	 */
	public void setOverload(boolean b) {
		overload = b;
		if (overload) {
			setCouldSell(false);
		}
	}

	/**
	 * Repair price per tick is 1% of buildMoney; for example 250 gives 2.5.
	 */
	public void setRepairing(boolean b) {
		repairing = b;
		repairMoney = towerBean.buildMoney / 100f;
	}

	/**
	 * Keeps the current action id on the new tier's player and keeps the hp fraction, truncated.
	 * For example, 450 of 600 with a new max of 900 gives 675. level must be below MAX_LEVEL.
	 */
	public void setLevel(int level) {
		this.level = level;
		Playerr temp = anim;
		anim = lvAnim[level];
		anim.setAction(temp.currActionId, -1);
		float perc = hp / maxHp;
		maxHp = getHp(level);
		hp = (int) (maxHp * perc);
	}

	/**
	 * Stops the overload drain and restarts the fade count.
	 */
	public void die() {
		overload = false;
		die = true;
		dieStep = 0;
	}

	/**
	 * Scales by the Manhattan distance, so |vx| + |vy| equals speed. For example, dx 30, dy 40 and
	 * speed 7 give 3 and 4.
	 */
	public float[] calcSpeed(float x, float y, float targetX, float targetY, int speed) {
		float[] spd = new float[2];
		float px = targetX - x;
		float py = targetY - y;
		float distance = (Math.abs(px) + Math.abs(py));
		spd[0] = px / distance * speed;
		spd[1] = py / distance * speed;
		return spd;
	}

	public void setHurtFrom(float x, float y) {
		fromx = x;
		fromy = y;
	}

	public float fromx;
	public float fromy;

	/**
	 * Takes a tile's top-left position and places the role at that tile's centre.
	 */
	public void setLocation(float x, float y) {
		super.setLocation(x + (PMap.tileWH >> 1), y + (PMap.tileWH >> 1));
	}

	/**
	 * Sets the position exactly, with no offset.
	 */
	public void setTrueLocation(float x, float y) {
		super.setLocation(x, y);
	}

	/**
	 * Area type 1 skips the shield and flashes it. Otherwise the shield takes half the damage, and
	 * any overshoot is charged to hp at twice the deficit. Example: shield 10 and att 30 give
	 * shield -5 and hp -10. Once the shield is at or below 0, hits go straight to hp.
	 */
	public void hurt(float att, int areaType) {
		if (areaType == 1 || shield <= 0) {
			hp -= att;
		} else {
			shield -= att / 2f;
			if (shield < 0) {
				hp += shield * 2;
			} else if (shieldAni != null) {
				shieldAni.setAction(1, 1);
			}
		}
		if (areaType == 1 && shield > 0) {
			shieldFlash = 6;
		}
		if (hp <= 0) {
			die();
		}

	}

	/**
	 * Scratch distance written by the inSight of whichever turret last scanned this role; used to
	 * sort that turret's list.
	 */
	public float tempDistance;

	private boolean noPositive = true;

	public void targetNoPositive(boolean b) {
		this.noPositive = b;
	}

	/**
	 * Returns true when angle is within one step of degree. Otherwise it turns angleRotateStep
	 * along the shorter arc and wraps into 0 to 359. Example: angle 350 and degree 10 give a
	 * difference of 340, so the turret turns up to 365, which wraps to 5, and the next call
	 * returns true.
	 */
	public boolean rotate() {
		if (Math.abs(degree - angle) < angleStep) {
			return true;
		} else {
			if (Math.abs(angle - degree) < 180) {
				angle += angle > degree ? -angleRotateStep : angleRotateStep;
			} else {
				angle -= angle > degree ? -angleRotateStep : angleRotateStep;
			}
			angle = (angle + 360) % 360;
		}
		return false;
	}

	public int degree;

	// tangent of each degree step; the index of the first entry above a slope gives its angle
	public static final double[] tanTable = { -57.28996163075955, -28.636253282915796, -19.081136687728208, -14.30066625671192, -11.430052302761336, -9.514364454222598,
			-8.144346427974602, -7.115369722384225, -6.313751514675037, -5.671281819617711, -5.144554015970311, -4.704630109478459, -4.331475874284159, -4.010780933535847,
			-3.7320508075688763, -3.48741444384091, -3.270852618484142, -3.077683537175254, -2.9042108776758253, -2.7474774194546225, -2.6050890646938014, -2.4750868534162955,
			-2.355852365823754, -2.246036773904217, -2.1445069205095595, -2.0503038415792956, -1.962610505505151, -1.8807264653463334, -1.804047755271424, -1.7320508075688783,
			-1.6642794823505178, -1.6003345290410511, -1.5398649638145827, -1.4825609685127408, -1.4281480067421155, -1.3763819204711738, -1.3270448216204096, -1.279941632193079,
			-1.234897156535052, -1.19175359259421, -1.15036840722101, -1.1106125148291937, -1.0723687100246828, -1.0355303137905694, -1.0000000000000002, -0.9656887748070746,
			-0.9325150861376618, -0.9004040442978396, -0.8692867378162267, -0.8390996311772804, -0.809784033195007, -0.7812856265067176, -0.7535540501027946, -0.726542528005361,
			-0.7002075382097095, -0.6745085168424267, -0.649407593197511, -0.6248693519093275, -0.6008606190275607, -0.5773502691896257, -0.5543090514527691, -0.5317094316614787,
			-0.5095254494944289, -0.48773258856586177, -0.46630765815499864, -0.44522868530853593, -0.42447481620960476, -0.40402622583515707, -0.3838640350354163, -0.36397023426620256,
			-0.34432761328966516, -0.32491969623290645, -0.30573068145866067, -0.286745385758808, -0.267949192431123, -0.2493280028431807, -0.23086819112556334, -0.2125565616700221,
			-0.19438030913771864, -0.17632698070846534, -0.1583844403245364, -0.14054083470239132, -0.12278456090290465, -0.10510423526567673, -0.08748866352592402, -0.06992681194351064,
			-0.05240777928304162, -0.034920769491747904, -0.01745506492821751, -1.2246467991473532E-16, 0.017455064928217266, 0.034920769491747654, 0.05240777928304093, 0.06992681194350994,
			0.08748866352592378, 0.10510423526567649, 0.12278456090290486, 0.1405408347023915, 0.15838444032453616, 0.1763269807084651, 0.1943803091377184, 0.21255656167002185,
			0.2308681911255631, 0.24932800284318044, 0.26794919243112225, 0.28674538575880726, 0.30573068145866045, 0.3249196962329067, 0.3443276132896654, 0.3639702342662023, 0.383864035035416,
			0.4040262258351568, 0.4244748162096045, 0.44522868530853565, 0.46630765815499836, 0.48773258856586094, 0.5095254494944281, 0.5317094316614783, 0.5543090514527694, 0.577350269189626,
			0.6008606190275604, 0.6248693519093271, 0.6494075931975105, 0.6745085168424263, 0.7002075382097092, 0.7265425280053607, 0.7535540501027936, 0.7812856265067165, 0.8097840331950067,
			0.8390996311772799, 0.869286737816227, 0.9004040442978399, 0.9325150861376613, 0.9656887748070742, 0.9999999999999997, 1.0355303137905687, 1.0723687100246824, 1.110612514829192,
			1.1503684072210083, 1.1917535925942093, 1.2348971565350526, 1.2799416321930794, 1.32704482162041, 1.3763819204711731, 1.4281480067421135, 1.4825609685127386, 1.5398649638145834,
			1.6003345290410502, 1.664279482350517, 1.7320508075688754, 1.8040477552714211, 1.8807264653463323, 1.9626105055051497, 2.0503038415792942, 2.1445069205095604, 2.246036773904217,
			2.3558523658237522, 2.4750868534162938, 2.605089064693798, 2.7474774194546168, 2.904210877675823, 3.077683537175252, 3.2708526184841364, 3.4874144438409127, 3.732050807568879,
			4.010780933535844, 4.33147587428415, 4.704630109478443, 5.144554015970316, 5.67128181961771, 6.313751514675036, 7.115369722384189, 8.144346427974556, 9.514364454222514,
			11.430052302761332, 14.300666256711871, 19.08113668772836, 28.636253282915778, 57.28996163075947, 5.443746451065123E15, -57.28996163076068, -28.63625328291608, -19.081136687728495,
			-14.300666256711946, -11.43005230276138, -9.514364454222548, -8.14434642797458, -7.115369722384209, -6.313751514675051, -5.671281819617723, -5.144554015970326, -4.704630109478452,
			-4.331475874284157, -4.01078093353585, -3.7320508075688847, -3.4874144438409176, -3.270852618484141, -3.0776835371752553, -2.9042108776758266, -2.74747741945462, -2.605089064693801,
			-2.4750868534162964, -2.355852365823755, -2.246036773904219, -2.1445069205095626, -2.050303841579296, -1.9626105055051515, -1.8807264653463338, -1.8040477552714227, -1.732050807568877,
			-1.6642794823505183, -1.6003345290410513, -1.5398649638145845, -1.4825609685127397, -1.4281480067421146, -1.3763819204711742, -1.3270448216204112, -1.2799416321930803, -1.2348971565350535,
			-1.1917535925942102, -1.1503684072210103, -1.110612514829192, -1.0723687100246821, -1.0355303137905696, -1.0000000000000004, -0.9656887748070748, -0.9325150861376629, -0.9004040442978414,
			-0.8692867378162269, -0.8390996311772805, -0.8097840331950066, -0.7812856265067172, -0.7535540501027942, -0.7265425280053612, -0.7002075382097104, -0.6745085168424275,
			-0.6494075931975105, -0.6248693519093277, -0.6008606190275608, -0.5773502691896264, -0.5543090514527699, -0.5317094316614788, -0.5095254494944291, -0.48773258856586194,
			-0.46630765815499825, -0.4452286853085361, -0.4244748162096049, -0.4040262258351572, -0.3838640350354164, -0.3639702342662032, -0.34432761328966527, -0.32491969623290656,
			-0.30573068145866084, -0.28674538575880765, -0.26794919243112264, -0.24932800284318082, -0.23086819112556348, -0.21255656167002268, -0.1943803091377183, -0.176326980708465,
			-0.15838444032453655, -0.1405408347023919, -0.12278456090290524, -0.1051042352656773, -0.08748866352592415, -0.06992681194351076, -0.052407779283040856, -0.03492076949174758,
			-0.017455064928217634, 0.0, 0.017455064928217585, 0.03492076949174773, 0.052407779283041196, 0.06992681194351041, 0.08748866352592401, 0.10510423526567646, 0.1227845609029046,
			0.14054083470239145, 0.15838444032453627, 0.17632698070846498, 0.19438030913771848, 0.2125565616700221, 0.2308681911255631, 0.24932800284318068, 0.2679491924311227, 0.2867453857588079,
			0.30573068145866034, 0.3249196962329063, 0.34432761328966527, 0.36397023426620234, 0.3838640350354158, 0.4040262258351568, 0.4244748162096047, 0.4452286853085361, 0.4663076581549986,
			0.4877325885658614, 0.5095254494944288, 0.5317094316614788, 0.554309051452769, 0.5773502691896257, 0.6008606190275604, 0.6248693519093275, 0.6494075931975104, 0.6745085168424265,
			0.7002075382097097, 0.7265425280053609, 0.7535540501027942, 0.7812856265067174, 0.8097840331950072, 0.8390996311772799, 0.8692867378162267, 0.9004040442978399, 0.9325150861376618,
			0.9656887748070739, 0.9999999999999999, 1.0355303137905694, 1.0723687100246826, 1.1106125148291928, 1.1503684072210092, 1.19175359259421, 1.234897156535051, 1.2799416321930785,
			1.3270448216204098, 1.3763819204711734, 1.4281480067421144, 1.4825609685127403, 1.5398649638145825, 1.6003345290410504, 1.6642794823505174, 1.7320508075688767, 1.8040477552714236,
			1.8807264653463318, 1.9626105055051504, 2.050303841579296, 2.1445069205095586, 2.246036773904215, 2.355852365823753, 2.4750868534162946, 2.6050890646938023, 2.7474774194546216,
			2.904210877675822, 3.0776835371752527, 3.2708526184841404, 3.4874144438409087, 3.7320508075688776, 4.0107809335358455, 4.331475874284153, 4.704630109478456, 5.144554015970307,
			5.671281819617707, 6.313751514675041, 7.115369722384207, 8.144346427974593, 9.514364454222587, 11.43005230276132, 14.300666256711942, 19.08113668772816, 28.636253282915515,
			57.289961630759144, 1.633123935319537E16 };

	/**
	 * Takes the slope from a point turretHeight above the turret to the target and stores the
	 * first table index above it in degree. It adds 180 when the target is to the left, or
	 * straight in line with a larger y. If no entry is larger, degree keeps its old value.
	 */
	public void getAngle() {
		float ax = target.x - x;
		float ay = target.y - (y - turretHeight);
		float k = ay / ax;
		for (int i = 0; i < tanTable.length; i++) {
			if (k < tanTable[i]) {
				degree = i;
				if (target.x - x < 0 || (target.x == x && target.y > y)) {
					degree += 180;
				}
				break;
			}
		}

	}

	/**
	 * Same lookup for a direction vector, adding 180 when xs is negative; degree is both stored
	 * and returned.
	 */
	public float getAngle(float xs, float ys) {
		float k = ys / xs;
		for (int i = 0; i < tanTable.length; i++) {
			if (k < tanTable[i]) {
				degree = i;
				if (xs < 0) {
					degree += 180;
				}
				break;
			}
		}
		return degree;
	}

	public float moveDistance;
	public int turretHeight = 30;

	/**
	 * Refills inSight and chooses target, returning true and updating degree when one is found.
	 * Unless targeting is random, a qualifying aimed enemy on the manager wins at once and is the
	 * only entry. A candidate qualifies if it is on another team, alive, strictly between the min
	 * and max sight, and on a matching layer.
	 */
	public boolean inSight() {
		inSight.clear();
		target = null;
		if (!randomTarget && mm.aimedEnemy != null) {
			BaseTurret dp = mm.aimedEnemy;
			float distance = dp.getDistance(this);// 攻击点与炮塔的间距
			if (dp.team != team && dp.hp > 0 && distance > getMinSight(level) && distance < getMaxSight(level)) {
				if (dp.getWalkType() == getBulletType() || getBulletType() == BaseTurret.BOTH) {
					inSight.add(dp);
					target = dp;
					getAngle();
					return true;
				}
			}
		}
		for (Role role_ = map.roleList.start; role_ != null; role_ = role_.next) {
			// Only turret and enemy roles are considered, and both are treated as BaseTurret.
			if (!role_.isTurret && !role_.isEnemy)
				continue;
			BaseTurret turret = (BaseTurret) role_;
			turret.tempDistance = turret.getDistance(this);
			if (turret.team != team && turret.hp > 0 && turret.tempDistance > getMinSight(level) && turret.tempDistance < getMaxSight(level)) {
				if (turret.getWalkType() == getBulletType() || getBulletType() == BaseTurret.BOTH) {
					// keep the list sorted by distance, nearest first
					if (!inSight.isEmpty()) {
						boolean added = false;
						for (int i = 0; i < inSight.size(); i++) {
							if (inSight.get(i).tempDistance > turret.tempDistance) {
								inSight.add(i, turret);
								added = true;
								break;
							}
						}
						if (!added) {
							inSight.add(turret);
						}
					} else {
						inSight.add(turret);
					}
				}
			}
		}
		BaseTurret chosen = null;
		BaseTurret firstInSight = null;

		if (randomTarget) {
			if (inSight.size() > 0) {
				int result = 0;

				// A fair coin, or an empty extraSight, picks from inSight. Otherwise a radar role
				// is drawn. With randomTarget set and nothing in inSight, no target is chosen even
				// when extraSight has entries.
				if (Tool.getRandomBoolean() || extraSight.size() == 0) {
					result = Tool.getRandom(inSight.size());
					firstInSight = inSight.get(result);
				} else {
					result = Tool.getRandom(extraSight.size());
					firstInSight = extraSight.get(result);
					// A radar role this turret may not fire at gives way to one in its own sight.
					if (firstInSight.team == team || firstInSight.hp <= 0 || (firstInSight.getWalkType() != getBulletType() && getBulletType() != BaseTurret.BOTH)) {
						firstInSight = inSight.get(Tool.getRandom(inSight.size()));
					}
				}
			}
			chosen = firstInSight;
		} else {
			if (inSight.size() > 0) {
				firstInSight = inSight.get(0);
			}
			chosen = firstInSight;
			// Starting from the nearest in range, any valid extraSight role with a larger
			// moveDistance takes over, whatever its distance.
			for (int i = 0; i < extraSight.size(); i++) {
				BaseTurret ep = extraSight.get(i);
				if (ep.team != team && ep.hp > 0) {
					if (ep.getWalkType() == getBulletType() || getBulletType() == BaseTurret.BOTH) {
						if (chosen == null) {
							chosen = ep;
						} else if (chosen.moveDistance < ep.moveDistance) {
							chosen = ep;
						}
					}
				}
			}
		}
		target = chosen;
		if (target != null) {
			getAngle();
			return true;
		}
		return false;
	}

	/**
	 * Current facing in degrees, kept between 0 and 359 by rotate.
	 */
	public int angle = 0;
}
