/*
 * Tests the play screen's HUD and controls with real touches and keys on the shared program.
 * Results are read from game fields, from the strings drawn and from pixels read back after a
 * frame. Before the class, a recording Graphics is made for screen(), and the program's handler is
 * wrapped to note screenshot names and toasts. After the class, the handler is restored and the
 * main menu brought back. Build slots and control buttons come from frames 0 and 28 of the
 * UI_Turret sprite. Most tests pause with control[1] first and run ticks only through unpaused, so
 * nothing moves between the touches being checked.
 */
package com.brivavan.sogmw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.math.Vector2;
import com.brivavan.GLTest;
import com.brivavan.android.StageApplicationAdapter;
import com.brivavan.engine.Global;
import com.brivavan.engine.Sys;
import com.brivavan.engine.animation.normal.CollisionArea;
import com.brivavan.engine.map.perspective.PMap;
import com.brivavan.engine.map.sprite.Role;
import com.brivavan.engine.storage.DataBase;
import com.brivavan.j2me.lcdui.Graphics;
import com.brivavan.sogmw.bullet.PickableHUD;
import com.brivavan.sogmw.def.TurretDef;
import com.brivavan.sogmw.enemy.BaseEnemy;
import com.brivavan.sogmw.lan.Lan;
import com.brivavan.sogmw.tower.*;

/** The controls of the play screen, each driven by real touches and keys. */
public class PlayScreenControlsTest {

	/** The strings drawn in the frame drawn by screen(). */
	private static final List<String> texts = new ArrayList<String>();
	/** What the handler was asked for: screenshot names and toasts. */
	private static final List<String> asked = new ArrayList<String>();
	/** Draws as the game's Graphics does, noting the strings drawn. */
	private static Graphics recorder;
	/**
	 * The program's own handler, set back by restore().
	 */
	private static IMWDefenseHandler handler;
	/**
	 * bar holds build slots 0–5, the hide button 12 and the tab 13. control holds speed 0, pause
	 * 1, menu 2, screenshot 5, zoom 10 and 11, repair all 12 and upgrade all 13.
	 */
	private static CollisionArea[] bar, control;

	@BeforeClass
	public static void record() throws Exception {
		Play.game();
		bar = Play.areas("UI_Turret", 0);
		control = Play.areas("UI_Turret", 28);
		// The recorder is made and the handler swapped on the render thread, where the game uses
		// them.
		GLTest.run(() -> {
			recorder = new Graphics() {
				@Override
				public void drawString(String str, float x, float y, int anchor) {
					texts.add(str);
					super.drawString(str, x, y, anchor);
				}
			};
			handler = MWDefenseMain.instance.handler;
			// makeScreenShot still saves the picture after noting its name; showToast only notes
			// the text.
			MWDefenseMain.instance.handler = new MWDefenseDesktop() {
				@Override
				public void makeScreenShot(String name) {
					asked.add(name);
					super.makeScreenShot(name);
				}

				@Override
				public void showToast(String info) {
					asked.add(info);
				}
			};
		});
	}

	@AfterClass
	public static void restore() throws Exception {
		GLTest.run(() -> {
			recorder.dispose();
			MWDefenseMain.instance.handler = handler;
			MWDefenseGame g = MWDefenseMain.instance.game;
			if (g.currSys != g.cover) { // back to the main menu, where the program starts
				g.setCurrSys(g.cover, -1, true, true, false);
				g.cover.setState(MWDefenseCover.STATE_MAINMENU);
			}
		});
	}

	/** Starts a level with these turrets in the build slots, from the menu. */
	private static MWDefenseMapManager start(int level, int... ids) throws Exception {
		MWDefenseCover cover = Play.game().cover;
		// The cover's slot ids are swapped only for this start and put back in finally.
		int[] was = cover.towerIds;
		// Without ids, the slots hold turrets 0 to 5.
		cover.towerIds = ids.length > 0 ? ids : new int[] { 0, 1, 2, 3, 4, 5 };
		try {
			return Play.start(level, 0, 0);
		} finally {
			cover.towerIds = was;
		}
	}

	/** Draws a frame and gives the colour (0xRRGGBB) at each screen point. */
	private static int[] screen(final float... xy) throws Exception {
		return GLTest.call(() -> {
			texts.clear();
			// Renders with the recorder, so texts holds exactly this frame's strings.
			MWDefenseMain.instance.game.render(recorder);
			int[] c = new int[xy.length / 2];
			ByteBuffer b = ByteBuffer.allocateDirect(4);
			for (int i = 0; i < c.length; i++) {
				// GL rows count from the bottom, so screen y becomes scrHeight − 1 − y. Every
				// point reuses the same 4-byte buffer.
				Gdx.gl.glReadPixels((int) xy[2 * i], Global.scrHeight - 1 - (int) xy[2 * i + 1], 1, 1, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, b);
				// Packs red, green and blue into 0xRRGGBB; alpha is dropped.
				c[i] = (b.get(0) & 0xff) << 16 | (b.get(1) & 0xff) << 8 | (b.get(2) & 0xff);
			}
			return c;
		});
	}

	private static void hold(final boolean down, final float x, final float y) throws Exception {
		GLTest.run(() -> {
			if (down)
				StageApplicationAdapter.instance.touchDown((int) x, (int) y, 0, 0);
			else
				StageApplicationAdapter.instance.touchUp((int) x, (int) y, 0, 0);
		});
	}

	/** The game runs on by itself; this taps pause, runs n ticks and taps pause again at once, and gives result then. */
	private static <T> T unpaused(int n, Callable<T> result) throws Exception {
		return GLTest.call(() -> {
			StageApplicationAdapter a = StageApplicationAdapter.instance;
			// control[1] is pause. One press and release unpauses and a second pauses again, all
			// in one render-thread call, so no frame runs in between and exactly n ticks pass.
			int x = (int) control[1].centerX(), y = (int) control[1].centerY();
			a.touchDown(x, y, 0, 0);
			a.touchUp(x, y, 0, 0);
			for (int i = 0; i < n; i++)
				MWDefenseMain.instance.game.logic();
			T r = result.call();
			a.touchDown(x, y, 0, 0);
			a.touchUp(x, y, 0, 0);
			return r;
		});
	}

	private static void assertColour(int expected, int actual) {
		// Compares the blue, green and red bytes in turn, each within 3, and shows the actual
		// colour in hex on failure.
		for (int s = 0; s < 24; s += 8)
			assertEquals(Integer.toHexString(actual), expected >> s & 0xff, actual >> s & 0xff, 3);
	}

	private static void touch(CollisionArea a) throws Exception {
		Play.touch(a.centerX(), a.centerY());
	}

	/** A tap on a map point. */
	private static void tap(float wx, float wy) throws Exception {
		Vector2 p = Play.onScreen(wx, wy);
		Play.touch(p.x, p.y);
	}

	/** Drags build slot i onto tile (tx, ty) and gives the turret standing there after. */
	private static BaseTurret build(int slot, int tx, int ty) throws Exception {
		Vector2 p = Play.onScreen(tx * PMap.tileWH + 30, ty * PMap.tileWH + 30);
		float sx = bar[slot].centerX(), sy = bar[slot].centerY();
		// Presses the slot, drags 60 px up out of the bar, then releases over the tile 30 px into
		// it; the result is null when nothing was built.
		Play.touch(sx, sy, sx, sy - 60, p.x, p.y);
		return Play.turretAt(tx, ty);
	}

	/** The screen point of the turret menu button at (dx, dy) from the turret, in button steps. */
	private static void menuButton(BaseTurret t, int dx, int dy) throws Exception {
		// A step is 60 screen px turned into world units, so at zoom 1.5 it is 40 world px.
		float off = 60 / StageApplicationAdapter.instance.targetPinchZoom;
		tap(t.x + dx * off, t.y + dy * off);
	}

	@Test
	public void theHudBarShowsTheGameSlidesAwayAndBackAndTakesScreenshots() throws Exception {
		MWDefenseMapManager mm = start(0);
		mm.money = 150;
		// The clock is read before and after the frame, so the drawn HH:mm matches one of the two
		// even if the minute turns.
		String before = new SimpleDateFormat("HH:mm").format(new Date());
		// Samples 20 px left of the centres of slots 0 and 5.
		int[] c = screen(bar[0].centerX() - 20, bar[0].centerY(), bar[5].centerX() - 20, bar[5].centerY());
		String after = new SimpleDateFormat("HH:mm").format(new Date());
		assertTrue(texts.contains("$ 150"));
		assertTrue(texts.contains(Lan.life + mm.life));
		assertTrue(texts.contains(before) || texts.contains(after));
		assertTrue(texts.contains("1 / 8 [Mission1]"));
		assertTrue(texts.contains(Lan.score + "0"));
		assertColour(0xa0a040, c[0]); // the gatling can be paid
		assertColour(0x505050, c[1]); // the cannon, at $200, is greyed
		// Negative money is drawn as "$ 0", and the pending 10 is shown as " +$10" until
		// addMoneyLmt runs out.
		mm.money = -5;
		mm.addMoney = 10;
		mm.addMoneyLmt = 30;
		screen();
		assertTrue(texts.contains("$ 0") && texts.contains(" +$10"));
		// 31 frames outlast the addMoneyLmt of 30.
		GLTest.frames(31);
		assertTrue(mm.money > -5); // the pending money is paid when its time is out
		// hiding the bar leaves the tab; the tab brings it back
		touch(bar[12]);
		// Eight frames for the bar to slide.
		GLTest.frames(8);
		c = screen(bar[0].centerX() - 20, bar[0].centerY(), bar[13].centerX(), bar[13].centerY());
		assertTrue(mm.menuHide);
		// With the bar gone, the sampled pixel shows neither slot colour.
		assertTrue(c[0] != 0xa0a040 && c[0] != 0x505050);
		assertColour(0xb08a4a, c[1]);
		touch(bar[13]);
		GLTest.frames(8);
		c = screen(bar[0].centerX() - 20, bar[0].centerY());
		assertFalse(mm.menuHide);
		assertColour(0x505050, c[0]);
		// the screenshot button pauses and names the picture by the date (with the day of the month)
		asked.clear();
		touch(control[5]);
		c = screen(control[1].centerX(), control[1].centerY());
		assertColour(0xc05050, c[0]); // the pause button shows paused
		Date d = new Date();
		// Year, month counted from 1, and day of month, none zero-padded.
		String day = (d.getYear() + 1900) + "_" + (d.getMonth() + 1) + "_" + d.getDate() + "_";
		assertTrue(asked.get(0), asked.get(0).startsWith("devteam/modern war/Modern War/cap_" + day));
		// the picture, in the user's home, is the screen as shown: the pause button where it is
		File shot = new File(System.getProperty("user.home"), asked.get(0));
		BufferedImage img = ImageIO.read(shot);
		shot.delete();
		// Masks off alpha before comparing.
		assertColour(0xc05050, img.getRGB((int) control[1].centerX(), (int) control[1].centerY()) & 0xffffff);
	}

	@Test
	public void sixTurretTypesAreBuiltFromTheirSlotsAndThePanelDescribesTheOnePressed() throws Exception {
		MWDefenseMapManager mm = start(4);
		touch(control[1]); // paused, so that no kill pays
		Class<?>[] types = { GatlingTurret.class, FrostTurret.class, MissileTurret.class, FlameTurret.class, RadarTurret.class, CannonTurret.class };
		for (int i = 0; i < types.length; i++) {
			// Money is reset before each build so every cost is measured from 900.
			mm.money = 900;
			// Slot i goes on tile (1 + i, 1).
			BaseTurret t = build(i, 1 + i, 1);
			assertSame(types[i], t.getClass());
			assertEquals(900 - TurretDef.datas[i].buildMoney, mm.money, 0.01);
			assertEquals(1, mm.map.getPassType(1 + i, 1));
		}
		// the info panel slides in while a slot is held, and goes when it is let go
		hold(true, bar[1].centerX(), bar[1].centerY());
		// Twelve frames for the info panel to slide in.
		GLTest.frames(12);
		screen();
		assertTrue(texts.contains("Frost") && texts.contains("Slowing") && texts.contains(Lan.effect));
		assertTrue(texts.contains("30%") && texts.contains(Lan.dot) && texts.contains("0 - 150"));
		hold(false, bar[1].centerX(), bar[1].centerY());
		screen();
		assertFalse(texts.contains("Slowing"));
	}

	@Test
	public void theOtherThreeAreBuiltAPathIsNeverClosedAndEMPsAreLimited() throws Exception {
		// The slots hold ids 6, 8 and 7, then -1 three times. Slot 0 builds AntiAir, slot 1 EMP
		// and slot 2 Tesla.
		MWDefenseMapManager mm = start(4, 6, 8, 7, -1, -1, -1);
		touch(control[1]);
		mm.money = 900;
		assertSame(AntiAirTurret.class, build(0, 1, 1).getClass());
		assertSame(TeslaTurret.class, build(2, 2, 1).getClass());
		assertSame(EMPTurret.class, build(1, 3, 1).getClass());
		// column 8 of this map is rock but for tiles 7 and 8: one may be built on, not both
		Play.touch(400, 300, 400, 200, 400, 100);
		assertNotNull(build(0, 8, 7));
		mm.money = 900;
		// Building on (8, 8) as well would close the path, so nothing is built and the money stays
		// at 900.
		assertNull(build(0, 8, 8));
		assertEquals(900, mm.money, 0.01);
		assertEquals(0, mm.map.getPassType(8, 8));
		// EMP turrets: 5 and the shop's extra
		int lv = mm.game.cover.shopItemsLevel[MWDefenseCover.BUILDSUM_EMP];
		// The shop's extra for the bought level is at index lv − 1; at level 0 there is none.
		int limit = 5 + (lv > 0 ? MWDefenseCover.shopItemData[MWDefenseCover.BUILDSUM_EMP][lv - 1] : 0);
		// Counts the EMP already built at (3, 1).
		int emps = 1;
		// Tries tiles 1–7 on row 9 and counts only builds that succeed; once the limit is reached,
		// build gives null.
		for (int x = 1; x < 8; x++) {
			mm.money = 900;
			if (build(1, x, 9) != null)
				emps++;
		}
		assertEquals(limit, emps);
		screen();
		// The limit text is drawn once EMPs are at their limit.
		assertTrue(texts.contains(Lan.limit));
		// the limit holds the EMP slot alone: the slot after it still builds
		mm.money = 900;
		assertSame(TeslaTurret.class, build(2, 4, 1).getClass());
	}

	@Test
	public void theTurretMenuUpgradesSellsOverloadsAndRepairs() throws Exception {
		MWDefenseMapManager mm = start(0);
		touch(control[1]); // paused: nothing moves, and what is built now sells for its full price
		mm.money = 900;
		// Two gatlings on row 3: a at x 4 and b at x 6.
		BaseTurret a = build(0, 4, 3), b = build(0, 6, 3);
		for (int lv = 1; lv <= 2; lv++) {
			tap(a.x, a.y);
			assertEquals(MWDefenseMapManager.UPGRADE, mm.state);
			float money = mm.money;
			// Upgrade is one step left of the turret.
			menuButton(a, -1, 0);
			assertEquals(lv, a.level);
			// Going to level lv costs money[lv − 1].
			assertEquals(money - a.towerBean.money[lv - 1], mm.money, 0.01);
		}
		// at the top level the upgrade button does not light when pressed, and does nothing
		tap(a.x, a.y);
		// Twenty frames for the turret menu to open.
		GLTest.frames(20);
		Vector2 up = Play.onScreen(a.x - 60, a.y);
		hold(true, up.x, up.y);
		// The upgrade button stays grey while held at the top level.
		assertColour(0x606060, screen(up.x, up.y)[0]);
		hold(false, up.x, up.y);
		assertEquals(2, a.level);
		assertEquals(MWDefenseMapManager.NORMAL, mm.state);
		// sold in the pause it was built in: the full price comes back
		float money = mm.money;
		tap(b.x, b.y);
		menuButton(b, 1, 0);
		assertNull(Play.turretAt(6, 3));
		// The 100 returned is the full price of the gatling, because it was built and sold in the
		// same pause.
		assertEquals(money + 100, mm.money, 0.01);
		// overloaded: no menu any more, and its hp runs down
		tap(a.x, a.y);
		// Overload is one step above the turret.
		menuButton(a, 0, -1);
		assertTrue(a.overload);
		tap(a.x, a.y);
		assertEquals(MWDefenseMapManager.NORMAL, mm.state);
		float hp = a.hp;
		// Ten ticks take maxHp / 60 of hp, which is maxHp / 600 a tick, within 0.5.
		assertEquals(hp - a.maxHp / 60, unpaused(10, () -> a.hp), 0.5);
		// repair one from its menu: 1% of hp a tick for 1% of its price
		BaseTurret c = build(0, 8, 3), d = build(0, 10, 3);
		// Half hp gives the repair room to work.
		c.hp = d.hp = c.maxHp / 2;
		c.autoRepair = 0; // no shop repair, to count the paid one
		tap(c.x, c.y);
		// Repair is one step below the turret.
		menuButton(c, 0, 1);
		money = mm.money;
		hp = c.hp;
		// Ten ticks at 1% each give back maxHp / 10 and cost 10 × buildMoney / 100.
		assertEquals(hp + c.maxHp / 10, unpaused(10, () -> c.hp), 0.5);
		assertEquals(money - 10 * c.towerBean.buildMoney / 100f, mm.money, 0.01);
		// repair all: every turret not overloaded
		assertFalse(d.repairing);
		touch(control[12]);
		// Repair all starts d but leaves the overloaded a alone.
		assertTrue(d.repairing && !a.repairing);
		// upgrade all: every turret not overloaded below the top level
		mm.money = 900;
		// 900 covers the level-1 upgrades of both c and d.
		touch(control[13]);
		assertEquals(1, c.level);
		assertEquals(1, d.level);
		assertTrue(mm.money <= 900 - 2 * c.towerBean.money[0]);
		// a press beside the button, let go on it, upgrades nothing
		Play.touch(control[13].centerX(), control[13].bottom() + 10, control[13].centerX(), control[13].centerY());
		assertEquals(1, c.level);
	}

	@Test
	public void aTappedEnemyIsFiredAtFirstUntilEmptyGroundIsTapped() throws Exception {
		MWDefenseMapManager mm = start(0);
		List<BaseEnemy> enemies = new ArrayList<BaseEnemy>();
		// Runs ten ticks at a time, up to 3000 ticks, until two living enemies are inside x
		// 240–600 with y below 360.
		for (int i = 0; i < 3000 && enemies.size() < 2; i += 10) {
			Play.ticks(10);
			enemies.clear();
			for (Role r = mm.map.roleList.start; r != null; r = r.next) {
				if (r.isEnemy && ((BaseEnemy) r).hp > 0 && r.x > 240 && r.x < 600 && r.y < 360)
					enemies.add((BaseEnemy) r);
			}
		}
		touch(control[1]);
		BaseEnemy e = enemies.get(1);
		mm.money = 500;
		// The turret goes two tiles above the second enemy's tile.
		BaseTurret t = build(0, (int) e.x / PMap.tileWH, (int) e.y / PMap.tileWH - 2);
		tap(e.x, e.y);
		assertSame(e, mm.aimedEnemy);
		assertTrue(e.aimed);
		// One unpaused tick lets the turret pick its target.
		assertSame(e, unpaused(1, () -> t.target));
		// a tap where no enemy is near ends the aim
		float x = 0, y = 0, near = 0;
		// Scans tile centres row by row, 12 per row, until one is at least 150 from every enemy.
		// 1000 is the starting distance, used when no enemy is found.
		for (int i = 0; near < 150; i++) {
			x = 30 + i % 12 * PMap.tileWH;
			y = 30 + i / 12 * PMap.tileWH;
			near = 1000;
			for (Role r = mm.map.roleList.start; r != null; r = r.next)
				if (r.isEnemy)
					near = Math.min(near, ((BaseEnemy) r).getDistance(x, y));
		}
		tap(x, y);
		assertNull(mm.aimedEnemy);
		assertFalse(e.aimed);
	}

	@Test
	public void theSpeedButtonRunsTwiceAndFourTimesAndPauseStopsTheGame() throws Exception {
		MWDefenseMapManager mm = start(0);
		// Paused before counting.
		touch(control[1]);
		mm.gameCount[0] = 0;
		GLTest.frames(10);
		assertEquals(0, mm.gameCount[0]); // paused, the game stands still
		// The rate after each press of control[0] goes 1, 2, 4, then back to 1. Ten ticks at rate
		// r add 10 × r to gameCount[0].
		int[] rates = { 1, 2, 4, 1 };
		for (int i = 0; i < rates.length; i++) {
			mm.gameCount[0] = 0;
			assertEquals(10 * rates[i], (int) unpaused(10, () -> mm.gameCount[0]));
			touch(control[0]);
		}
	}

	@Test
	public void thePauseMenuRestartsSetsSoundSavesTeachesQuitsAndResumes() throws Exception {
		final MWDefenseMapManager mm = start(0);
		CollisionArea[] menu = Play.areas("UI_Menu", 0);
		// control[2] opens the pause menu.
		touch(control[2]);
		assertEquals(MWDefenseMapManager.MENU, mm.state);
		mm.gameCount[0] = 0;
		GLTest.frames(10);
		assertEquals(0, mm.gameCount[0]); // the game stands still under the menu
		// menu[5] resumes.
		touch(menu[5]);
		assertEquals(MWDefenseMapManager.NORMAL, mm.state);
		// Esc opens and closes it as Back does, and so does the menu button
		for (int i = 0; i < 4; i++) {
			if (i < 2)
				GLTest.run(() -> StageApplicationAdapter.instance.keyUp(Keys.ESCAPE));
			else
				touch(control[2]);
			// Even passes open the menu and odd ones close it: Esc twice, then the button twice.
			assertEquals(i % 2 == 0 ? MWDefenseMapManager.MENU : MWDefenseMapManager.NORMAL, mm.state);
		}
		touch(control[2]);
		boolean sound = Global.enableSound;
		// menu[1] toggles sound; pressing it twice restores the setting.
		touch(menu[1]);
		assertEquals(!sound, Global.enableSound);
		touch(menu[1]);
		assertEquals(sound, Global.enableSound);
		touch(menu[5]);
		// save
		asked.clear();
		mm.money = 500;
		// A turret at (3, 0) that the restart must remove.
		build(0, 3, 0);
		touch(control[2]);
		touch(menu[2]);
		assertTrue(asked.contains("Game have been saved."));
		// The save is read back from the record named Statics.levelRecName.
		assertNotNull(GLTest.call(() -> new DataBase("devteam/modern war/", Statics.levelRecName).getRecord()));
		// restart: the level as it began, without what was still flying to the HUD
		GLTest.run(() -> MWDefenseMapManager.pickableHUD.add(new PickableHUD(Sys.spriteRoot + "Pickable", 1, 400, 240, 700, 10, PickableHUD.LIFE, 1)));
		// menu[0] restarts the level.
		touch(menu[0]);
		assertEquals(MWDefenseMapManager.NORMAL, mm.state);
		assertNull(Play.turretAt(3, 0));
		assertTrue(MWDefenseMapManager.pickableHUD.isEmpty());
		// tutorial, then quit
		touch(control[2]);
		// menu[3] opens the tutorial.
		touch(menu[3]);
		assertEquals(MWDefenseMapManager.TUTORIAL, mm.state);
		touch(Play.areas("UI_Tutorial", 5)[2]); // skip
		assertEquals(MWDefenseMapManager.NORMAL, mm.state);
		// Emptied so that any record the quit adds would show.
		mm.game.cover.scores.clear();
		touch(control[2]);
		// menu[4] quits to the cover.
		touch(menu[4]);
		assertSame(mm.game.cover, mm.game.currSys);
		assertTrue(mm.game.cover.scores.isEmpty()); // a game quit is not put in the records
	}

	@Test
	public void aDragPansTheCameraAndTheZoomButtonsZoom() throws Exception {
		MWDefenseMapManager mm = start(0);
		mm.money = 500;
		BaseTurret t = build(0, 7, 3);
		StageApplicationAdapter a = StageApplicationAdapter.instance;
		float x = a.camera.position.x, y = a.camera.position.y;
		Vector2 p = Play.onScreen(t.x, t.y);
		// Presses on the turret and drags in two steps to (−300, −100) from the press; the camera
		// moves by +300 in x and +100 in y.
		Play.touch(p.x, p.y, p.x - 100, p.y - 50, p.x - 300, p.y - 100);
		assertEquals(x + 300, a.camera.position.x, 0.01);
		assertEquals(y + 100, a.camera.position.y, 0.01);
		assertEquals(MWDefenseMapManager.NORMAL, mm.state); // a pan from a turret opens no menu
		// held, the zoom-out button zooms out to the least zoom; the zoom-in one zooms in, back to 1 past 1.5
		assertTrue(a.minPinchZoom < 1);
		float[] z = { 0, a.targetPinchZoom };
		hold(true, control[11].centerX(), control[11].centerY());
		// While the zoom-out button is held, for up to 300 frames, the zoom must never rise and
		// must reach minPinchZoom.
		for (int i = 0; i < 300 && z[1] > a.minPinchZoom; i++) {
			GLTest.frames(1);
			z[0] = z[1];
			z[1] = a.targetPinchZoom;
			assertTrue(z[1] <= z[0]);
		}
		assertEquals(a.minPinchZoom, a.targetPinchZoom, 0.001);
		hold(false, control[11].centerX(), control[11].centerY());
		z[0] = z[1];
		hold(true, control[10].centerX(), control[10].centerY());
		// The zoom-in button is held until the zoom drops, meaning it went past 1.4 and came back
		// below 1.1.
		for (int i = 0; i < 300 && z[1] >= z[0]; i++) {
			GLTest.frames(1);
			z[0] = z[1];
			z[1] = a.targetPinchZoom;
		}
		hold(false, control[10].centerX(), control[10].centerY());
		assertTrue(z[0] > 1.4f && z[1] < 1.1f);
		z[0] = a.targetPinchZoom;
		// Five more frames after release leave the zoom unchanged.
		GLTest.frames(5);
		assertEquals(z[0], a.targetPinchZoom, 0.001); // let go, it stays
	}
}
