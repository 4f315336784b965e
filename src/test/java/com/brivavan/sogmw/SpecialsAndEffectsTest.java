/*
 * Drives the running game's play screen, starting levels from the menu through the shared Play and
 * GLTest helpers, and checks the specials, pickups, weather, tutorial, medals, finish screen and
 * saved records. Most steps touch HUD areas or tick game logic on the GL thread, then read
 * MWDefenseMapManager fields or records written through DataBase. Rec captures each string
 * paintHUD draws, with its height after translations, so tests can check both what the HUD shows
 * and where. Every test shares one game instance, so class setup copies the score table, and
 * teardown puts it back, saves it and returns to the main menu.
 */
package com.brivavan.sogmw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.math.Vector2;
import com.brivavan.GLTest;
import com.brivavan.android.StageApplicationAdapter;
import com.brivavan.engine.Global;
import com.brivavan.engine.animation.normal.CollisionArea;
import com.brivavan.engine.map.perspective.PMap;
import com.brivavan.engine.map.sprite.Role;
import com.brivavan.engine.storage.DataBase;
import com.brivavan.j2me.lcdui.Graphics;
import com.brivavan.promotion.ui.PromotionSystem;
import com.brivavan.sogmw.bullet.Bomber;
import com.brivavan.sogmw.bullet.EMPBomber;
import com.brivavan.sogmw.bullet.Pickable;
import com.brivavan.sogmw.bullet.PickableHUD;
import com.brivavan.sogmw.enemy.BaseEnemy;
import com.brivavan.sogmw.lan.Lan;
import com.brivavan.sogmw.tower.BaseTurret;

/** The specials, pickups, weather, tutorial, medals, finish screen and saves of the play screen. */
public class SpecialsAndEffectsTest {

	/** Records what the HUD writes, at the height it lands after translations. */
	static class Rec extends Graphics {
		/**
		 * s and ys are parallel: entry i of ys is the height at which entry i of s was drawn.
		 */
		final List<String> s = new ArrayList<String>();
		final List<Float> ys = new ArrayList<Float>();
		/**
		 * Running sum of every vertical translate since the frame began; paint resets it to 0
		 * before each frame.
		 */
		float oy;

		@Override
		public void translate(float dx, float dy) {
			// Only dy is kept, because the tests compare heights alone.
			oy += dy;
			super.translate(dx, dy);
		}

		@Override
		public void drawString(String str, float x, float y, int anchor) {
			s.add(str);
			// The recorded height includes every translation so far, e.g. translate(0, 40) and
			// then drawString at y 10 records 50.
			ys.add(y + oy);
			super.drawString(str, x, y, anchor);
		}

		/**
		 * Fails unless str was drawn this frame, then gives the height of its first occurrence,
		 * since indexOf finds the earliest entry.
		 */
		float y(String str) {
			assertTrue(str, s.contains(str));
			return ys.get(s.indexOf(str));
		}
	}

	/**
	 * One recorder serves every frame, so a Rec returned earlier is emptied and refilled by the
	 * next paint.
	 */
	private static Rec rec;

	/** One HUD frame of mm drawn into the recorder (on the GL thread). */
	static Rec paint(MWDefenseMapManager mm) {
		if (rec == null)
			rec = new Rec();
		rec.s.clear();
		rec.ys.clear();
		rec.oy = 0;
		rec.begin();
		mm.paintHUD(rec);
		rec.end();
		return rec;
	}

	static Rec paintNow(final MWDefenseMapManager mm) throws Exception {
		// paint runs on the GL thread and the shared rec is returned afterwards, still holding
		// that frame.
		GLTest.run(() -> paint(mm));
		return rec;
	}

	/** Ticks until a living ground enemy walks the top road (row 2) on screen. */
	static BaseEnemy enemyOnRow2(final MWDefenseMapManager mm) throws Exception {
		return GLTest.call(() -> {
			// The role list is scanned before each tick, so an enemy already in place is returned
			// without advancing the game; 20000 ticks bound the wait.
			for (int i = 0; i < 20000; i++) {
				for (Role r = mm.map.roleList.start; r != null; r = r.next) {
					// Walk type 0 and positive hp pick a living ground enemy; integer division of
					// y by tileWH gives its tile row, and x between 120 and 500 keeps it on
					// screen.
					if (r.isEnemy && ((BaseEnemy) r).getWalkType() == 0 && ((BaseEnemy) r).hp > 0 && (int) r.y / PMap.tileWH == 2 && r.x > 120 && r.x < 500)
						return (BaseEnemy) r;
				}
				mm.game.logic();
			}
			throw new AssertionError("no enemy came");
		});
	}

	static void touch(CollisionArea a) throws Exception {
		Play.touch(a.centerX(), a.centerY());
	}

	/** A level started from the menu, with every medal already won so that none stops the play. */
	static MWDefenseMapManager start(int level, int mode) throws Exception {
		final MWDefenseCover cover = Play.game().cover;
		// With every medal marked as won, no medal condition can open the medal popup during play.
		GLTest.run(() -> Arrays.fill(cover.achieveUnlock, true));
		return Play.start(level, mode, 0);
	}

	/** Drags the first build slot (gatling) onto tile (tx, ty). */
	static BaseTurret build(int tx, int ty) throws Exception {
		// +30 aims inside the tile rather than at its corner; onScreen turns map coordinates into
		// touch coordinates.
		Vector2 p = Play.onScreen(tx * PMap.tileWH + 30, ty * PMap.tileWH + 30);
		Play.touch(166, 425, 200, 380, p.x, p.y);
		return Play.turretAt(tx, ty);
	}

	private static List<Object[]> scores;

	@BeforeClass
	public static void keepTheScoreTable() throws Exception {
		// A new list of the same rows, so changes made to cover.scores during the tests leave this
		// copy as it was.
		scores = new ArrayList<Object[]>(Play.game().cover.scores);
	}

	/** Leaves the program at the main menu with the score table it had, for the tests after. */
	@AfterClass
	public static void backToTheMenu() throws Exception {
		final MWDefenseGame game = Play.game();
		GLTest.run(() -> {
			game.cover.scores.clear();
			game.cover.scores.addAll(scores);
			// The restored table is written back to storage, so later tests and runs read the
			// original scores.
			game.cover.saveUserRMS();
			game.setCurrSys(game.cover, -1, true, true, false);
			game.cover.setState(MWDefenseCover.STATE_MAINMENU);
		});
		// Two frames let the menu switch take effect before the next class runs.
		GLTest.frames(2);
	}

	@Test
	public void specialsAreLockedUntilBoughtThenAimedFiredCancelledAndCooledDown() throws Exception {
		final MWDefenseGame game = Play.game();
		final MWDefenseCover cover = game.cover;
		// Entries 9 to 11 of towersOpen are cleared, which leaves the three special buttons inert
		// until they are bought below.
		GLTest.run(() -> Arrays.fill(cover.towersOpen, 9, 12, false));
		MWDefenseMapManager mm = start(1, MWDefenseMapManager.MODE_ENDLESS);
		// Plenty of lives, so leaks during the long ticking never end the game.
		mm.life = 1000;
		CollisionArea[] hud = Play.areas("UI_Turret", 0);
		CollisionArea laser = hud[14], emp = hud[15], bomber = hud[16];
		Play.touch(bomber.centerX(), bomber.centerY()); // locked: a tap fires nothing
		assertTrue(MWDefenseMapManager.overSky.isEmpty());
		GLTest.run(() -> {
			// Exactly three unlock prices are added; the shop indices just past shopItemData are
			// the three specials, and each buy must succeed.
			cover.setPointValue(cover.getPointValue() + 3 * MWDefenseCover.unlockPrice);
			for (int i = 0; i < 3; i++)
				assertTrue(cover.buy(MWDefenseCover.shopItemData.length + i));
		});
		BaseEnemy e = enemyOnRow2(mm);
		Vector2 at = Play.onScreen(e.x, e.y);
		// aimed, then dropped on the cancel zone at the lower left
		Play.touch(bomber.centerX(), bomber.centerY(), at.x, at.y, 90, 420);
		assertTrue(MWDefenseMapManager.overSky.isEmpty());
		// An aim dropped on the cancel zone leaves the bomber's counter at stopWatchCount[2], the
		// same value it holds when nothing has fired.
		assertEquals(mm.stopWatchCount[2], mm.gameCount[2]);
		// the bomber, fired while paused: it unpauses, flies the row two tiles above and bombs it
		CollisionArea[] ctl = Play.areas("UI_Turret", 28);
		// ctl[1] pauses the game, so the bomber below is fired from a paused screen.
		Play.touch(ctl[1].centerX(), ctl[1].centerY());
		float hp = e.hp;
		Play.touch(bomber.centerX(), bomber.centerY(), at.x, at.y);
		int count = mm.gameCount[2]; // reset, and counting again from the frame of the touch
		assertTrue(count < 5);
		Bomber b = (Bomber) MWDefenseMapManager.overSky.get(0);
		// The bomber flies two tile rows above the row holding Global.currY, e.g. currY in row 5
		// gives y = 3 * tileWH.
		assertEquals(((int) Global.currY / PMap.tileWH - 2) * PMap.tileWH, b.y, 0);
		Play.ticks(200);
		assertTrue(mm.gameCount[2] >= count + 200);
		// Either the enemy died or it lost at least 10000 hp to the bombs.
		assertTrue(e.hp <= 0 || e.hp <= hp - 10000);
		assertTrue(MWDefenseMapManager.overSky.isEmpty());
		// cooling down: a tap does nothing until the cool-down has run, then it fires where tapped
		Play.touch(bomber.centerX(), bomber.centerY());
		assertTrue(MWDefenseMapManager.overSky.isEmpty());
		// One step short of the cool-down, so the single tick below completes it.
		mm.gameCount[2] = mm.stopWatchCount[2] - 1; // as when the cool-down has nearly run
		Play.ticks(1);
		Play.touch(bomber.centerX(), bomber.centerY());
		assertEquals(1, MWDefenseMapManager.overSky.size());
		Play.ticks(200);
		// the EMP bomber stops every ground enemy on the map for its power in ticks
		e = enemyOnRow2(mm);
		at = Play.onScreen(e.x, e.y);
		Play.touch(emp.centerX(), emp.centerY(), at.x, at.y);
		// gameCount[1] restarted near zero shows the EMP cool-down began with this touch.
		assertTrue(mm.gameCount[1] < 5);
		assertTrue(MWDefenseMapManager.overSky.lastElement() instanceof EMPBomber);
		final BaseEnemy stopped = e;
		GLTest.run(() -> {
			// At most 100 ticks until the EMP bomber reaches the enemy and stops it.
			for (int i = 0; i < 100 && !stopped.stopAttack; i++)
				game.logic();
		});
		assertTrue(e.stopAttack);
		float x = e.x;
		Play.ticks(100);
		// While stopped, 100 ticks leave its x unchanged to within 0.01.
		assertEquals(x, e.x, 0.01f);
		Play.ticks(100);
		// After another 100 ticks the stop has ended and it walks on, to a larger x.
		assertFalse(e.stopAttack);
		assertTrue(e.x > x);
		// the space laser: whole map in view, no HUD, burns what is under it and follows the finger
		e = enemyOnRow2(mm);
		at = Play.onScreen(e.x, e.y);
		Play.touch(laser.centerX(), laser.centerY(), at.x, at.y);
		assertEquals(MWDefenseMapManager.SPACE_LASER_MODE, mm.state);
		assertFalse(mm.showControls);
		final StageApplicationAdapter a = StageApplicationAdapter.instance;
		// The zoom target is the minimum pinch zoom, which puts the whole map in view.
		assertEquals(a.minPinchZoom, a.targetPinchZoom, 0);
		hp = e.hp;
		Play.ticks(1);
		// A single tick under the laser removes at least 1000 hp or kills.
		assertTrue(e.hp <= 0 || e.hp <= hp - 1000);
		final Vector2 lp = Play.onScreen(mm.laser.x, mm.laser.y);
		float lx = mm.laser.x;
		GLTest.run(() -> {
			// A finger held 200 px right of the laser for 10 ticks pulls it about 40 map px,
			// roughly 4 px a tick.
			a.touchDown((int) lp.x + 200, (int) lp.y, 0, 0); // held 10 ticks to the right
			for (int i = 0; i < 10; i++)
				game.logic();
			a.touchUp((int) lp.x + 200, (int) lp.y, 0, 0);
		});
		assertEquals(lx + 40, mm.laser.x, 1f);
		// After 300 more ticks laser mode has run out and the normal screen and controls return.
		Play.ticks(300);
		assertEquals(MWDefenseMapManager.NORMAL, mm.state);
		assertTrue(mm.showControls);
	}

	@Test
	public void pickupsAreDroppedTappedWhenNotPausedAndPaidOnArrival() throws Exception {
		final MWDefenseMapManager mm = start(1, MWDefenseMapManager.MODE_ENDLESS);
		mm.life = 1000;
		// The turret receives the repair and experience pickups checked below.
		BaseTurret t = build(6, 4);
		final BaseEnemy e = enemyOnRow2(mm);
		CollisionArea pause = Play.areas("UI_Turret", 28)[1];
		// Paused now; the first tap below checks that nothing is picked while paused.
		touch(pause);
		// a kill drops one of five kinds by chance; rolled here until one of each lies there
		final Pickable[] kinds = new Pickable[5];
		GLTest.run(() -> {
			// Each roll may add a pickup; the first in the list is taken off, kept only if its
			// type is still missing, and the loop ends once all five types are held or a million
			// rolls have run.
			for (int i = 0; i < 1000000 && Arrays.asList(kinds).contains(null); i++) {
				e.addPickable();
				if (!MWDefenseMapManager.pickable.isEmpty()) {
					Pickable d = MWDefenseMapManager.pickable.remove(0);
					if (kinds[d.type] == null)
						kinds[d.type] = d;
				}
			}
			// The five kept pickups, one of each type, are put back on the map.
			MWDefenseMapManager.pickable.addAll(Arrays.asList(kinds));
		});
		for (Pickable d : kinds) {
			assertEquals(e.x, d.x, 0);
			// Each pickup's sum is twice the enemy's money with a floor of 10, e.g. money 8 gives
			// 16 and money 3 gives 10.
			assertEquals(Math.max(10, 2 * e.enemyBean.money), d.sum);
		}
		int life = mm.life, exp = t.towerExpLevel;
		float money = mm.money;
		// hp 1 lets the repair pickup show by restoring it to maxHp.
		t.hp = 1;
		// Zeroing this counter lets the pickup that refills it show as stopWatchCount[0].
		mm.gameCount[0] = 0;
		Vector2 at = Play.onScreen(e.x, e.y);
		Play.touch(at.x, at.y); // paused: nothing is picked
		assertEquals(5, MWDefenseMapManager.pickable.size());
		touch(pause);
		// Unpaused, one tap at the enemy's point picks all five, since they all lie at e.x; the
		// game is paused again before they pay.
		Play.touch(at.x, at.y);
		touch(pause);
		assertEquals(5, MWDefenseMapManager.pickableHUD.size());
		Play.ticks(100); // they fly to the HUD while paused, and pay there
		assertTrue(MWDefenseMapManager.pickable.isEmpty() && MWDefenseMapManager.pickableHUD.isEmpty());
		assertEquals(life + 1, mm.life);
		assertEquals(t.maxHp, t.hp, 0);
		assertEquals(exp + 1, t.towerExpLevel);
		assertEquals(mm.stopWatchCount[0], mm.gameCount[0]);
		// Gold pays first into addMoney; money catches up after the "+$N" display below.
		assertEquals(kinds[PickableHUD.GOLD].sum, mm.addMoney);
		GLTest.frames(32); // "+$N" shows, then is paid
		assertEquals(money + kinds[PickableHUD.GOLD].sum, mm.money, 0.01);
	}

	@Test
	public void eachMapBringsItsWeather() throws Exception {
		int[] kinds = { MWDefenseMapManager.RAIN, MWDefenseMapManager.SNOW, MWDefenseMapManager.FOG, MWDefenseMapManager.STEAM };
		// The expected mm.sum for maps 1 to 4, in order.
		int[] drops = { 4 * 10, 2 * 64, 3 * 4, 2 * 64 }; // the maps' levels by the drops of a level
		for (int level = 1; level <= 4; level++) {
			MWDefenseMapManager mm = start(level, MWDefenseMapManager.MODE_ENDLESS);
			Play.ticks(1); // the map's event sets it
			assertEquals(kinds[level - 1], mm.weatherType);
			assertEquals(drops[level - 1], mm.sum);
			// Particle heights copied before drawing, to compare after three frames.
			int[] ys = level == 2 ? mm.snowy.clone() : level == 4 ? mm.steamy.clone() : null;
			GLTest.frames(3); // drawn on the HUD each frame
			if (ys != null) { // snow falls, steam rises
				int down = 0;
				for (int i = 0; i < ys.length; i++)
					down += Integer.signum((level == 2 ? mm.snowy : mm.steamy)[i] - ys[i]);
				// Only the sign: a gust against the motion, which may still blow from the tests
				// before, holds the flakes of speed 1 still, so about half of them stay put.
				assertTrue("level " + level + " moved " + down, level == 2 ? down > 0 : down < 0);
			}
		}
		assertEquals(MWDefenseMapManager.NORMAL, start(0, 0).weatherType); // the first map is clear
	}

	@Test
	public void theTutorialOpensOnAFirstGameAndPagesToItsEnd() throws Exception {
		final MWDefenseGame game = Play.game();
		// With finishTutorial false, startLevel opens the tutorial as it would on a first game.
		GLTest.run(() -> { // the menu's start, as in Play.start, on records where the tutorial was never seen
			game.setCurrSys(game.cover, -1, true, true, false);
			Statics.finishTutorial = false;
			game.cover.selectedLevel = game.cover.mode = game.cover.diff = 0;
			game.cover.startLevel();
		});
		// Polls once per frame until the level has loaded.
		while (GLTest.call(() -> game.showLoading))
			GLTest.frames(1);
		final MWDefenseMapManager mm = game.mm;
		assertEquals(MWDefenseMapManager.TUTORIAL, mm.state);
		assertTrue(paintNow(mm).s.contains(Lan.tut[0]));
		CollisionArea[] b = Play.areas("UI_Tutorial", 5); // back, next, skip
		// Two nexts take the tutorial from page 0 to page 2.
		touch(b[1]);
		touch(b[1]);
		assertTrue(paintNow(mm).s.contains(Lan.tut[2]));
		// On page 2 the menu is hidden and the controls are off; going back to page 1 turns the
		// controls on again.
		assertTrue(mm.menuHide && !mm.showControls);
		touch(b[0]);
		assertTrue(mm.showControls);
		touch(b[1]);
		touch(b[1]);
		touch(b[1]);
		// The last page draws tut entries 4 to 9 together, since subList excludes index 10.
		assertTrue(paintNow(mm).s.containsAll(Arrays.asList(Lan.tut).subList(4, 10)));
		assertEquals(MWDefenseMapManager.TUTORIAL, mm.state);
		touch(b[1]); // next on the last page ends it, and it is saved as seen
		assertEquals(MWDefenseMapManager.NORMAL, mm.state);
		assertTrue(Statics.finishTutorial);
		GLTest.run(() -> {
			Statics.finishTutorial = false;
			// A new cover reloads the stored records, so finishTutorial coming back true proves it
			// was saved; instance is then set back to the game's own cover.
			new MWDefenseCover(game);
			MWDefenseCover.instance = game.cover;
			assertTrue(Statics.finishTutorial);
		});
	}

	@Test
	public void aMedalIsWonOnceShownAndConfirmed() throws Exception {
		final MWDefenseMapManager mm = start(0, MWDefenseMapManager.MODE_ENDLESS);
		final MWDefenseCover cover = Play.game().cover;
		// Only medal 3 is relocked, so only it can be won here.
		cover.achieveUnlock[3] = false;
		float points = cover.getPointValue();
		// Adds exactly the difference, so money lands on 1000.
		GLTest.run(() -> mm.addMoney(1000 - mm.money)); // medal 3: 1000 money held
		assertEquals(MWDefenseMapManager.SHOW_MEDAL, mm.state);
		assertTrue(cover.achieveUnlock[3]);
		assertEquals(points + cover.achievePoints[3], cover.getPointValue(), 0.001);
		GLTest.run(() -> mm.addMoney(1)); // once only
		assertEquals(points + cover.achievePoints[3], cover.getPointValue(), 0.001);
		// The shop record starts with the point value, which must already hold the reward.
		DataInputStream shop = new DataBase(MWDefenseCover.RMS_FOLDER, MWDefenseCover.SHOP_REC).getRecord();
		assertEquals(cover.getPointValue(), shop.readFloat(), 0.001);
		shop.close();
		GLTest.frames(30); // slid in
		Rec r = paintNow(mm);
		assertTrue(r.s.contains(Lan.achieveName[3]));
		// The reward text is rewardPts with "##" replaced by the medal's points.
		assertTrue(r.s.contains(Lan.rewardPts.replace("##", "" + cover.achievePoints[3])));
		touch(Play.areas("UI_MedalInfo", 0)[3]); // confirm: it slides out, still saying Lan.confirm
		r = paintNow(mm);
		// The confirm label is the Lan.confirm string, not the literal word.
		assertTrue(r.s.contains(Lan.confirm) && !r.s.contains("confirm"));
		GLTest.frames(30);
		assertEquals(MWDefenseMapManager.NORMAL, mm.state);
	}

	@Test
	public void aLostGameShowsTheFinishScreenWithItsListRankProgressRateShareAndConfirm() throws Exception {
		final MWDefenseGame game = Play.game();
		// Zeroing allScore makes the 2500 added below the whole total, drawn as 50%.
		GLTest.run(() -> game.cover.allScore = 0);
		final MWDefenseMapManager mm = start(2, 0);
		final String[] rows = { Lan.lose, Lan.destroy, Lan.build, Lan.waves, Lan.stars };
		final float[] first = new float[rows.length];
		GLTest.run(() -> {
			mm.addScore(0, 2500); // half the first rank
			// Losing every remaining life ends the game as a loss and opens the finish screen.
			mm.subLife((byte) mm.life); // the last lives leak
			// Painted in the same GL call that ended the game, so these heights belong to the
			// first frame of the slide-in.
			Rec r = paint(mm); // the first frame of the slide-in
			for (int i = 0; i < rows.length; i++)
				first[i] = r.y(rows[i]);
		});
		assertTrue(mm.finished && !mm.win);
		assertEquals(MWDefenseMapManager.FINISH, mm.state);
		GLTest.frames(30);
		Rec r = paintNow(mm);
		for (int i = 0; i < rows.length; i++) // every row slides with the panel
			assertEquals(rows[i], first[0] - r.y(Lan.lose), first[i] - r.y(rows[i]), 0);
		assertTrue(r.s.containsAll(Arrays.asList("x1", "2500", "50%")));
		float stars = r.y(Lan.stars);
		// Dragging up 100 px moves the stars row 100 px higher.
		Play.touch(400, 300, 400, 200); // the list scrolls
		assertEquals(stars - 100, paintNow(mm).y(Lan.stars), 0);
		final int[] calls = new int[2];
		// The spy counts calls to shareGame and showDetails in place of the real handler.
		MWDefenseDesktop spy = new MWDefenseDesktop() {
			@Override
			public void shareGame() {
				calls[0]++;
			}

			@Override
			public void showDetails(String name) {
				calls[1]++;
			}
		};
		IMWDefenseHandler handler = MWDefenseMain.instance.handler;
		MWDefenseMain.instance.handler = spy;
		// PromotionSystem has its own handler and must be swapped too; both are put back in the
		// finally block even when a touch fails.
		PromotionSystem.getInstance().handler = spy;
		CollisionArea[] b = Play.areas("UI_Vic", 0);
		try {
			// b[5] leads to showDetails and b[6] to shareGame, each counted once below.
			touch(b[5]); // rate
			touch(b[6]); // share
		} finally {
			MWDefenseMain.instance.handler = handler;
			PromotionSystem.getInstance().handler = (MWDefenseDesktop) handler;
		}
		assertEquals(1, calls[0]);
		assertEquals(1, calls[1]);
		// Rate and share leave the finish screen in place; only confirm returns to the cover.
		assertSame(mm, game.currSys);
		touch(b[2]); // confirm: back to the menu
		assertSame(game.cover, game.currSys);
	}

	/** Checks a saved game's head and its one turret against the play screen. */
	static void checkSaved(String rec, MWDefenseMapManager mm, BaseTurret t) throws Exception {
		// Reads the record field by field in the order it was written.
		DataInputStream in = new DataBase(MWDefenseCover.RMS_FOLDER, rec).getRecord();
		assertNotNull(rec, in);
		assertEquals(mm.level, in.readShort());
		assertEquals(mm.mode, in.readShort());
		assertEquals(mm.diff, in.readShort());
		// A boolean and a short sit between diff and life and are read past unchecked.
		in.readBoolean();
		in.readShort();
		assertEquals(mm.life, in.readShort());
		assertEquals((int) mm.money, in.readInt());
		assertEquals(mm.score, in.readLong());
		in.skipBytes(12);
		// After 12 fixed bytes, an int count n is followed by 4 * n bytes and then 24 more before
		// the turret list.
		in.skipBytes(4 * in.readInt() + 3 * 4 + 3 * 4);
		// The turret count comes first, then each turret's id, x and y.
		assertEquals(1, in.readShort());
		assertEquals(t.towerId, in.readShort());
		assertEquals(t.x, in.readFloat(), 0);
		assertEquals(t.y, in.readFloat(), 0);
		in.close();
	}

	@Test
	public void eachWaveIsSavedForLaterTheMenuSavesAndAnEndDropsTheWaveSave() throws Exception {
		final MWDefenseGame game = Play.game();
		final MWDefenseMapManager mm = start(3, 0);
		BaseTurret t = build(6, 3);
		assertNotNull(t);
		final DataBase temp = new DataBase(MWDefenseCover.RMS_FOLDER, Statics.levelRecNameTemp);
		// The wave save is deleted first, so a record found after wave 1 starts was written by
		// that wave change.
		GLTest.call(() -> { // saved when the next wave comes
			temp.delete();
			for (int i = 0; i < 100000 && mm.handler.wave < 1; i++)
				game.logic();
			checkSaved(Statics.levelRecNameTemp, mm, t);
			return null;
		});
		// The tower record holds the mode and then the six slot ids.
		DataInputStream ids = new DataBase(MWDefenseCover.RMS_FOLDER, Statics.levelTowerRecNameTemp).getRecord();
		assertEquals(mm.mode, ids.readInt());
		for (int i = 0; i < 6; i++)
			assertEquals(game.cover.towerIds[i], ids.readInt());
		ids.close();
		// the pause menu's save: the lasting records, and the wave save is dropped
		touch(Play.areas("UI_Turret", 28)[2]);
		CollisionArea[] menu = Play.areas("UI_Menu", 0);
		// 25 frames let the pause menu slide in before its buttons are touched.
		GLTest.frames(25);
		touch(menu[2]);
		checkSaved(Statics.levelRecName, mm, t);
		// Saving from the menu also removes the wave save.
		assertNull(temp.getRecord());
		touch(menu[5]);
		GLTest.run(() -> {
			for (int i = 0; i < 100000 && mm.handler.wave < 2; i++)
				game.logic();
			// Reaching wave 2 writes the wave save again; the lost game below removes it.
			assertNotNull(temp.getRecord());
			mm.subLife((byte) mm.life);
		});
		assertNull(temp.getRecord());
	}
}
