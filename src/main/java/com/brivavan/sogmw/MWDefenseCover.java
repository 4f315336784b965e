/*
 * Drives the menu screens of the tower-defence game and owns the player's saved progress. The
 * constructor opens the first levels and turret types, reads the user and shop records, and turns
 * promotion rewards into shop points. Taps go by the current frame's collision areas: a press
 * remembers a button, a drag off it cancels, and the release acts on the button's index in that
 * frame. Starting or continuing a level hands control to the map manager, and every change to
 * points, settings or scores is written back at once.
 */
package com.brivavan.sogmw;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import com.badlogic.gdx.Input;
import com.brivavan.engine.Global;
import com.brivavan.engine.SubSys;
import com.brivavan.engine.Sys;
import com.brivavan.engine.animation.normal.CollisionArea;
import com.brivavan.engine.animation.normal.Playerr;
import com.brivavan.engine.storage.DataBase;
import com.brivavan.j2me.lcdui.Graphics;
import com.brivavan.promotion.IPromoSystemRewardHandler;
import com.brivavan.promotion.ui.PromotionSystem;
import com.brivavan.sogmw.def.Level;
import com.brivavan.sogmw.def.TurretDef;
import com.brivavan.sogmw.lan.Lan;

/**
 * The menu screen: main menu, and the level select the game returns to (state 4) with mode,
 * difficulty and the six build slots. It keeps the player's records: the user record (progress,
 * achievements, totals, settings, score table) and the shop record (points, shop levels).
 * Every screen is a frame of the UI_Cover sprite whose collision areas are its buttons.
 */
public class MWDefenseCover implements SubSys {

	public static MWDefenseCover instance;

	public static final int STATE_MAINMENU = 0;
	public static final int STATE_LEVELSELECT = 4;
	public static final int STATE_SHOP = 5;
	public static final int STATE_RECORDS = 6;

	// Shop items: index into shopItemsLevel and shopItemData.
	public static final int SCORE_AWARD = 0;
	public static final int MONEY_AWARD = 1;
	public static final int MORE_LIFE = 2;
	public static final int MORE_MONEY = 3;
	public static final int TURRET_HP = 4;
	public static final int AUTO_REPAIR = 5;
	public static final int BUILDSUM_EMP = 6;
	public static final int LASER_TIME = 7;
	public static final int LASER_POWER = 8;
	public static final int EMPBOMBER_TIME = 9;
	public static final int EMPBOMBER_POWER = 10;
	public static final int BOMBER_TIME = 11;
	public static final int BOMBER_POWER = 12;
	public static final int POWER_MACHINEGUN = 13;
	public static final int RANGE_MACHINEGUN = 14;
	public static final int EFFECT_FROZEN = 15;
	public static final int RANGE_FROZEN = 16;
	public static final int POWER_MISSILE = 17;
	public static final int RANGE_MISSILE = 18;
	public static final int POWER_FIRE = 19;
	public static final int RANGE_FIRE = 20;
	public static final int SUM_RADAR = 21;
	public static final int RANGE_RADAR = 22;
	public static final int POWER_CANNON = 23;
	public static final int RANGE_CANNON = 24;
	public static final int POWER_ANTIAIR = 25;
	public static final int RANGE_ANTIAIR = 26;
	public static final int RANGE_EMP = 27;
	public static final int POWER_TESLA = 28;
	public static final int RANGE_TESLA = 29;

	/** The value of shop item i at bought level n is shopItemData[i][n - 1]. */
	public static int[][] shopItemData = { { 110, 120, 150 }, { 110, 120, 150 }, { 1, 2, 3 }, { 1, 2, 3 }, { 20, 50, 100 }, { 1, 2, 3 }, { 1, 2, 3 },
	        { 4800, 3600, 2400 }, { 500, 1000, 2000 }, { 4800, 3600, 2400 }, { 60, 120, 180 }, { 4800, 3600, 2400 }, { 5000, 10000, 20000 },
	        { 2, 4, 6 }, { 10, 20, 30 }, { 5, 10, 15 }, { 10, 20, 30 }, { 5, 10, 20 }, { 10, 20, 30 }, { 1, 2, 3 }, { 10, 20, 30 }, { 1, 2, 3 },
	        { 20, 40, 60 }, { 10, 20, 40 }, { 10, 20, 30 }, { 5, 10, 20 }, { 10, 20, 30 }, { 10, 20, 30 }, { 5, 10, 20 }, { 10, 20, 30 } };

	/** Points a shop level costs: the first, second and third purchase of an item. */
	public static final int[] shopPrice = { 20, 40, 80 };
	/** Points to unlock one of the three specials (towersOpen 9..11). */
	public static final int unlockPrice = 100;

	public static final String RMS_FOLDER = "devteam/modern war/";
	public static final String USER_REC = "user";
	public static final String SHOP_REC = "shop";

	public MWDefenseGame game;
	public IMWDefenseHandler handler;

	/**
	 * Bought level per shop item, from 0 (none bought) to the row length of shopItemData; the
	 * level is also the index of the next price in shopPrice.
	 */
	public int[] shopItemsLevel = new int[shopItemData.length];
	public int[] stars = new int[Statics.LV_SUM];
	public boolean[] levelOpen = new boolean[Statics.LV_SUM];
	public boolean[] levelFinished = new boolean[Statics.LV_SUM];
	/** 0..8 the turret types, 9 space laser, 10 EMP bomber, 11 bomber. */
	public boolean[] towersOpen = new boolean[12];
	public boolean[] achieveUnlock = new boolean[27];
	/**
	 * Set in the constructor: 10 for achievements 0 to 2, then 5 more for every three, so
	 * achievement 26 is worth 10 + 8 * 5 = 50.
	 */
	public int[] achievePoints = new int[27];
	/** Ascending scores of the ranks; the first is 0 and the last caps allScore. */
	public long[] rankScore = { 0, 5000, 20000, 50000, 100000, 200000, 400000, 700000, 1000000, 2000000 };
	public long allScore;
	public int allKilled;
	public int bomberKilled;
	public int singleLifeModeTime;
	public int machineGunWin;

	public int selectedLevel;
	public int mode;
	public int diff;
	/**
	 * Turret type per build slot, -1 for an empty slot; nextTurret never gives two slots the same
	 * type.
	 */
	public int[] towerIds = { 0, 1, 2, 3, 4, 5 };

	/** The score table: name, score, difficulty, wave and level of each entry, best first. */
	public Vector<Object[]> scores = new Vector<Object[]>();

	/**
	 * Shop points, spent by buy and raised by promotion rewards; kept in the shop record as a
	 * float, drawn as an int.
	 */
	private float pointValue;
	private int state = STATE_MAINMENU;
	private Playerr ui;
	private CollisionArea[][] areas;
	/**
	 * The button under the finger since the last press, or null; drawn lightened and acted on at
	 * release.
	 */
	private CollisionArea pressed;

	public MWDefenseCover(MWDefenseGame game) {
		instance = this;
		this.game = game;
		this.handler = MWDefenseMain.instance.handler;
		// Defaults: the first five levels and every turret type below TOWER_SUM start open, and
		// the records read next overwrite these.
		for (int i = 0; i < Statics.LV_SUM && i < 5; i++) {
			levelOpen[i] = true;
		}
		for (int i = 0; i < Statics.TOWER_SUM; i++) {
			towersOpen[i] = true;
		}
		for (int i = 0; i < achievePoints.length; i++) {
			achievePoints[i] = 10 + i / 3 * 5;
		}
		// Both records are read before the reward handler is registered, so rewarded coins add to
		// the saved points.
		loadUserRMS();
		loadShopRMS();
		// Coins paid for installing a promoted game become points.
		PromotionSystem.getReward(new IPromoSystemRewardHandler() {
			@Override
			public void rewardCoins(int coins) {
				setPointValue(getPointValue() + coins);
				// Saved right away, so the coins are kept even if no purchase follows.
				saveShopRMS();
			}
		});
	}

	public float getPointValue() {
		return pointValue;
	}

	public void setPointValue(float value) {
		pointValue = value;
	}

	/** 4 is the level select, shown after a game; a game that finished is submitted, a quit one is not. */
	public void setState(int state) {
		this.state = state;
		// The null checks let the level select be reached before any level has been played.
		if (state == STATE_LEVELSELECT && game.mm != null && game.mm.handler != null && game.mm.finished) {
			handler.submitScore(game.mm.score, game.mm.level);
		}
	}

	public void putScore(String name, long score, int diff, int wave, int level) {
		int i = 0;
		// Skips every entry with an equal or higher score, so ties keep the older entry first:
		// with scores 500, 300, 300, a new 300 goes in at index 3.
		while (i < scores.size() && (Long) scores.elementAt(i)[1] >= score) {
			i++;
		}
		scores.insertElementAt(new Object[] { name, score, diff, wave, level }, i);
		// Keeps the best ten. A score below all ten is inserted at index 10 and dropped here, yet
		// the record is still saved.
		if (scores.size() > 10) {
			scores.setSize(10);
		}
		saveUserRMS();
	}

	public void saveUserRMS() {
		DataBase db = new DataBase(RMS_FOLDER, USER_REC);
		// The level count leads the record, so loadUserRMS can read one written with a different
		// number of levels. The field order must match loadUserRMS exactly, as the record holds no
		// field names.
		db.putShort(Statics.LV_SUM);
		for (int i = 0; i < Statics.LV_SUM; i++) {
			db.putShort(stars[i]);
			db.putBool(levelOpen[i]);
			db.putBool(levelFinished[i]);
		}
		for (int i = 0; i < achieveUnlock.length; i++) {
			db.putBool(achieveUnlock[i]);
		}
		db.putLong(allScore);
		db.putInt(allKilled);
		db.putInt(bomberKilled);
		db.putInt(singleLifeModeTime);
		db.putInt(machineGunWin);
		db.putBool(Statics.finishTutorial);
		db.putBool(Global.enableSound);
		db.putShort(scores.size());
		for (Object[] s : scores) {
			db.putUTF((String) s[0]);
			db.putLong((Long) s[1]);
			db.putShort((Integer) s[2]);
			db.putShort((Integer) s[3]);
			db.putShort((Integer) s[4]);
		}
		db.storeRec();
	}

	private void loadUserRMS() {
		DataInputStream in = new DataBase(RMS_FOLDER, USER_REC).getRecord();
		// With no record yet, the constructor's defaults stay.
		if (in == null)
			return;
		try {
			int n = in.readShort();
			for (int i = 0; i < n; i++) {
				int s = in.readShort();
				boolean open = in.readBoolean(), finished = in.readBoolean();
				// Levels beyond this build's LV_SUM are still read to keep the stream in step,
				// then dropped.
				if (i < Statics.LV_SUM) {
					stars[i] = s;
					levelOpen[i] = open;
					levelFinished[i] = finished;
				}
			}
			for (int i = 0; i < achieveUnlock.length; i++) {
				achieveUnlock[i] = in.readBoolean();
			}
			allScore = in.readLong();
			allKilled = in.readInt();
			bomberKilled = in.readInt();
			singleLifeModeTime = in.readInt();
			machineGunWin = in.readInt();
			Statics.finishTutorial = in.readBoolean();
			Global.enableSound = in.readBoolean();
			int sum = in.readShort();
			for (int i = 0; i < sum; i++) {
				// Appends to the table, which is empty here because only the constructor calls
				// this.
				scores.add(new Object[] { in.readUTF(), in.readLong(), (int) in.readShort(), (int) in.readShort(), (int) in.readShort() });
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void saveShopRMS() {
		DataBase db = new DataBase(RMS_FOLDER, SHOP_REC);
		// Layout: points, item count, each item's level, then the open flags of the specials
		// (towersOpen 9 to 11). loadShopRMS reads it in the same order. Turret types 0 to 8 are
		// not saved.
		db.putFloat(pointValue);
		db.putShort(shopItemsLevel.length);
		for (int i = 0; i < shopItemsLevel.length; i++) {
			db.putShort(shopItemsLevel[i]);
		}
		for (int i = 9; i < towersOpen.length; i++) {
			db.putBool(towersOpen[i]);
		}
		db.storeRec();
	}

	private void loadShopRMS() {
		DataInputStream in = new DataBase(RMS_FOLDER, SHOP_REC).getRecord();
		if (in == null)
			return;
		try {
			pointValue = in.readFloat();
			// The count stored in the record decides how many item levels are read.
			int n = in.readShort();
			for (int i = 0; i < n; i++) {
				shopItemsLevel[i] = in.readShort();
			}
			for (int i = 9; i < towersOpen.length; i++) {
				towersOpen[i] = in.readBoolean();
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Starts the selected level: the map loads behind the loading screen, then the play screen. */
	public void startLevel() {
		MWDefenseMapManager mm = game.mm;
		// The loading screen is raised before the map loads, and the play screen becomes current
		// last.
		game.showLoading = true;
		game.loadingProgress = 0;
		// The map manager gets a copy of the slots, so later changes in the level select leave the
		// running level alone.
		mm.setLevel(selectedLevel, mode, diff, towerIds.clone());
		mm.initDefaultStart();
		mm.map.loadMap(Level.datas[selectedLevel].mapName, -1, -1, false, true);
		game.setCurrSys(mm, -1, true, true, false);
		((UMGameHandler) handler).startLevel("" + selectedLevel);
	}

	/** The saved game to continue: the temporary one of a game not ended, else the manual save. */
	private String[] savedGame() {
		// The temporary record is checked first, so it wins when both exist. Each result pairs the
		// tower record's name with the level record's name.
		if (new DataBase(RMS_FOLDER, Statics.levelRecNameTemp).exists()) {
			return new String[] { Statics.levelTowerRecNameTemp, Statics.levelRecNameTemp };
		}
		if (new DataBase(RMS_FOLDER, Statics.levelRecName).exists()) {
			return new String[] { Statics.levelTowerRecName, Statics.levelRecName };
		}
		return null;
	}

	/**
	 * Goes on with a saved game: the level starts as usual, and once the play screen's init has
	 * reset it, the saved turrets, enemies, wave and money are read back.
	 */
	public void continueGame() {
		String[] rec = savedGame();
		// Does nothing when neither record exists; in that case the main menu also dims button 1.
		if (rec == null)
			return;
		try {
			DataInputStream tower = new DataBase(RMS_FOLDER, rec[0]).getRecord();
			// The first int of the tower record is skipped; only the six slot ids after it are
			// needed to start the level.
			tower.readInt();
			int[] ids = new int[6];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = tower.readInt();
			}
			tower.close();
			// The level record begins with level, mode and difficulty, which decide what
			// startLevel loads.
			DataInputStream level = new DataBase(RMS_FOLDER, rec[1]).getRecord();
			selectedLevel = level.readShort();
			mode = level.readShort();
			diff = level.readShort();
			level.close();
			towerIds = ids;
			startLevel();
			// Both records are opened again, so the map manager reads each one from its first byte
			// after startLevel has run.
			tower = new DataBase(RMS_FOLDER, rec[0]).getRecord();
			game.mm.loadTowerIds(tower, 6);
			tower.close();
			level = new DataBase(RMS_FOLDER, rec[1]).getRecord();
			game.mm.load(level);
			level.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Buys the next level of shop item i (or unlocks special i - 30) if the points reach. */
	public boolean buy(int i) {
		int price;
		// Indices from shopItemData.length (30) on are the specials: i = 31 unlocks towersOpen[31
		// - 30 + 9] = towersOpen[10], the EMP bomber, for unlockPrice points.
		if (i >= shopItemData.length) {
			if (towersOpen[i - shopItemData.length + 9])
				return false;
			price = unlockPrice;
		} else {
			if (shopItemsLevel[i] >= shopItemData[i].length)
				return false;
			// The price of the next level: a second purchase, going from level 1 to 2, costs
			// shopPrice[1] = 40.
			price = shopPrice[shopItemsLevel[i]];
		}
		// Nothing changes unless the points cover the price, so a refused buy saves nothing
		// either.
		if (pointValue < price)
			return false;
		pointValue -= price;
		if (i >= shopItemData.length) {
			towersOpen[i - shopItemData.length + 9] = true;
		} else {
			shopItemsLevel[i]++;
		}
		saveShopRMS();
		return true;
	}

	@Override
	public void init() {
		// The sprite and areas are built once and kept until clear; an init after clear builds
		// them again.
		if (ui == null) {
			ui = new Playerr(Sys.spriteRoot + "UI_Cover", true, true);
			// One area array per sprite frame, so currAreas can index by frame().
			areas = new CollisionArea[ui.getFrameSum()][];
			for (int i = 0; i < areas.length; i++) {
				areas[i] = ui.getFrame(i).getReformedCollisionAreas(Global.halfScrW, Global.halfScrH);
			}
		}
	}

	/** Runs under the loading screen too, where it has nothing to do. */
	@Override
	public void logic() {
	}

	@Override
	public void paint(Graphics g, float X, float Y) {
	}

	private void drawText(Graphics g, String str, CollisionArea a, int size, int color) {
		MWDefenseGame.drawString(g, str, a.centerX(), a.centerY(), Graphics.HCENTER | Graphics.VCENTER, 0xAA000000, color, Global.fontFree.setTrueTypeSize(size));
	}

	/** A button's look when it is down, locked or chosen. */
	private void shade(Graphics g, CollisionArea a, int argb) {
		g.setColor2D(argb);
		g.fillRect(a.x, a.y, a.width, a.height);
	}

	private static String turretName(int id) {
		String name = TurretDef.datas[id].name;
		int i = name.indexOf('(');
		// Drops everything from the first '(' on, so "Name (x)" shows as "Name "; a name that
		// starts with '(' is kept whole.
		return i > 0 ? name.substring(0, i) : name;
	}

	@Override
	public void paintHUD(Graphics g) {
		// Nothing is drawn before init has built the sprite.
		if (ui == null)
			return;
		ui.getFrame(frame()).paintFrame(g);
		CollisionArea[] a = currAreas();
		if (state == STATE_MAINMENU) {
			drawText(g, Lan.coverTitle, a[6], 42, 0xffffff);
			for (int i = 0; i < 6; i++) {
				// Button 4 toggles sound, so its label switches between entries 4 and 6 of
				// coverMenu.
				String label = i == 4 ? Lan.coverMenu[Global.enableSound ? 4 : 6] : Lan.coverMenu[i];
				drawText(g, label, a[i], 24, 0xffffff);
			}
			// Button 1 is dimmed when savedGame finds no record to continue.
			if (savedGame() == null)
				shade(g, a[1], 0xAA000000);
		} else if (state == STATE_SHOP) {
			for (int i = 0; i < Lan.shopItem.length; i++) {
				boolean special = i >= shopItemData.length;
				int lv = special ? (towersOpen[i - shopItemData.length + 9] ? 1 : 0) : shopItemsLevel[i];
				int max = special ? 1 : shopItemData[i].length;
				// An item at level 1 of 3 shows "1/3 40" in yellow, one at level 3 shows "3/3 --"
				// in green, and an unlocked special shows "1/1 --".
				String price = lv >= max ? "--" : "" + (special ? unlockPrice : shopPrice[lv]);
				MWDefenseGame.drawString(g, Lan.shopItem[i], a[i].x + 4, a[i].centerY(), Graphics.LEFT | Graphics.VCENTER, 0xAA000000, 0xffffff,
				        Global.fontFree.setTrueTypeSize(14));
				MWDefenseGame.drawString(g, lv + "/" + max + " " + price, a[i].right() - 4, a[i].centerY(), Graphics.RIGHT | Graphics.VCENTER, 0xAA000000,
				        lv >= max ? 0x00ff00 : 0xffff00, Global.fontFree.setTrueTypeSize(14));
			}
			// The rows are followed by area 33 for going back and area 34 for the points.
			drawText(g, Lan.cancel, a[33], 24, 0xffffff);
			drawText(g, Lan.points + ": " + (int) pointValue, a[34], 20, 0xffff00);
		} else if (state == STATE_RECORDS) {
			for (int i = 0; i < scores.size(); i++) {
				Object[] r = scores.elementAt(i);
				String line = (i + 1) + ". " + r[0] + "  " + Lan.cityNames[(Integer) r[4]] + "  " + Lan.diff[(Integer) r[2]] + "  " + Lan.waves + " " + r[3];
				// Rows are spaced 30 pixels apart, starting 20 below the top of area 0.
				float y = a[0].y + 20 + i * 30;
				MWDefenseGame.drawString(g, line, a[0].x + 10, y, Graphics.LEFT | Graphics.VCENTER, 0xAA000000, 0xffffff, Global.fontFree.setTrueTypeSize(18));
				MWDefenseGame.drawString(g, Lan.score + r[1], a[0].right() - 10, y, Graphics.RIGHT | Graphics.VCENTER, 0xAA000000, 0xffff00,
				        Global.fontFree.setTrueTypeSize(18));
			}
			drawText(g, Lan.cancel, a[1], 24, 0xffffff);
		} else {
			// Level select areas: 0 to 5 levels, 6 to 8 modes, 9 to 11 difficulties, 12 to 17
			// turret slots, 18 start, 19 back, 20 points. tapLevelSelect goes by the same indices.
			for (int i = 0; i < Statics.LV_SUM && i < 6; i++) {
				MWDefenseGame.drawString(g, Lan.cityNames[i], a[i].centerX(), a[i].centerY() - 12, Graphics.HCENTER | Graphics.VCENTER, 0xAA000000, 0xffffff,
				        Global.fontFree.setTrueTypeSize(20));
				MWDefenseGame.drawString(g, Lan.stars + " " + stars[i] + "/5", a[i].centerX(), a[i].centerY() + 14, Graphics.HCENTER | Graphics.VCENTER, 0xAA000000,
				        0xffff00, Global.fontFree.setTrueTypeSize(16));
				// Locked levels are darkened and the selected one is lightened.
				if (!levelOpen[i]) {
					shade(g, a[i], 0xAA000000);
				} else if (i == selectedLevel) {
					shade(g, a[i], 0x44ffffff);
				}
			}
			for (int i = 0; i < 3; i++) {
				drawText(g, Lan.mode[i], a[6 + i], 20, 0xffffff);
				if (i == mode)
					shade(g, a[6 + i], 0x44ffffff);
			}
			for (int i = 0; i < 3 && i < Lan.diff.length; i++) {
				drawText(g, Lan.diff[i], a[9 + i], 20, 0xffffff);
				if (i == diff)
					shade(g, a[9 + i], 0x44ffffff);
			}
			for (int i = 0; i < 6; i++) {
				drawText(g, towerIds[i] < 0 ? "-" : turretName(towerIds[i]), a[12 + i], 16, 0xffffff);
			}
			drawText(g, Lan.coverMenu[0], a[18], 24, 0xffffff);
			drawText(g, Lan.cancel, a[19], 24, 0xffffff);
			drawText(g, Lan.points + ": " + (int) pointValue, a[20], 20, 0xffff00);
		}
		// The held button is lightened on top of everything else in the frame.
		if (pressed != null) {
			shade(g, pressed, 0x44ffffff);
		}
		// The colour is reset to white for whatever draws after this.
		g.setColor2D(0xffffff);
	}

	@Override
	public void clear() {
		if (ui != null) {
			ui.clear();
			ui = null;
		}
		// The held press is dropped together with the areas it came from.
		pressed = null;
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void keyTyped(char character) {
	}

	@Override
	public void keyDown(int keyCode) {
	}

	@Override
	public void keyUp(int keyCode) {
		// Back: the main menu offers to leave the game; elsewhere it goes back to the main menu.
		if (keyCode == Input.Keys.BACK) {
			if (state == STATE_MAINMENU) {
				PromotionSystem.showExitDialog();
			} else {
				state = STATE_MAINMENU;
			}
		}
	}

	@Override
	public void pointerPressed(float x, float y, int pointer) {
	}

	@Override
	public void pointerDragged(float x, float y, int pointer) {
	}

	@Override
	public void pointerReleased(float x, float y, int pointer) {
	}

	/** UI_Cover frames: 0 main menu, 1 level select, 2 shop, 3 records. */
	private int frame() {
		return state == STATE_LEVELSELECT ? 1 : state == STATE_SHOP ? 2 : state == STATE_RECORDS ? 3 : 0;
	}

	private CollisionArea[] currAreas() {
		return areas[frame()];
	}

	@Override
	public void HUDPointerPressed(float x, float y, int pointer) {
		if (ui == null)
			return;
		// No break: where areas overlap, the last one containing the point wins.
		for (CollisionArea a : currAreas()) {
			if (a.contains(x, y))
				pressed = a;
		}
	}

	@Override
	public void HUDPointerDragged(float x, float y, int pointer) {
		// Sliding off the button cancels the tap, and sliding back onto it does not restore it.
		if (pressed != null && !pressed.contains(x, y))
			pressed = null;
	}

	@Override
	public void HUDPointerReleased(float x, float y, int pointer) {
		if (ui == null || pressed == null)
			return;
		CollisionArea[] a = currAreas();
		int b = 0;
		// Finds the held button's index in the current frame's areas; every action below goes by
		// that index.
		while (a[b] != pressed)
			b++;
		// Cleared before acting, since an action may change state and with it the frame.
		pressed = null;
		if (state == STATE_MAINMENU) {
			tapMainMenu(b);
		} else if (state == STATE_SHOP) {
			if (b == 33) {
				state = STATE_MAINMENU;
			} else if (b < Lan.shopItem.length) {
				// Row indices go straight to buy, which handles both items and specials and
				// refuses maxed rows or missing points.
				buy(b);
			}
		} else if (state == STATE_RECORDS) {
			if (b == 1)
				state = STATE_MAINMENU;
		} else {
			tapLevelSelect(b);
		}
	}

	private void tapMainMenu(int b) {
		if (b == 0) {
			state = STATE_LEVELSELECT;
		} else if (b == 1) {
			continueGame();
		} else if (b == 2) {
			state = STATE_SHOP;
		} else if (b == 3) {
			state = STATE_RECORDS;
		} else if (b == 4) {
			// The sound setting lives in the user record, so it is saved right away.
			Global.enableSound = !Global.enableSound;
			saveUserRMS();
		} else if (b == 5) {
			PromotionSystem.showMoreGame(true);
		}
	}

	private void tapLevelSelect(int b) {
		if (b < 6) {
			// Locked levels, and buttons beyond LV_SUM, ignore the tap.
			if (b < Statics.LV_SUM && levelOpen[b])
				selectedLevel = b;
		} else if (b < 9) {
			mode = b - 6;
		} else if (b < 12) {
			// A difficulty button counts only if Lan.diff has text for it.
			if (b - 9 < Lan.diff.length)
				diff = b - 9;
		} else if (b < 18) {
			nextTurret(b - 12);
		} else if (b == 18) {
			startLevel();
		} else if (b == 19) {
			state = STATE_MAINMENU;
		}
	}

	/** Gives the slot the next turret type that no other slot holds, or -1 (empty) after the last. */
	private void nextTurret(int slot) {
		int id = towerIds[slot];
		while (true) {
			// Steps to the next type, wrapping from the last type to -1 and from -1 back to 0.
			id = id + 1 == Statics.TOWER_SUM ? -1 : id + 1;
			boolean used = false;
			for (int i = 0; i < towerIds.length; i++) {
				if (i != slot && id >= 0 && towerIds[i] == id)
					used = true;
			}
			// Stops at the first type that is open and held by no other slot, or at -1, which is
			// always accepted, so the loop ends. With slots holding 0 to 5, stepping slot 0 skips
			// 1 to 5 and takes the first open type from 6 up, or -1 if there is none.
			if (!used && (id < 0 || towersOpen[id]))
				break;
		}
		towerIds[slot] = id;
	}

	@Override
	public void save(DataBase db) {
	}

	@Override
	public void load(DataInputStream dis) throws IOException {
	}
}
