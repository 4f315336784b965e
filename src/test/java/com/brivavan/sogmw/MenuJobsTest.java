/*
 * Tests the menu's continue, shop and records screens through Play's shared desktop program,
 * tapping the centres of areas from UI_Cover and UI_Menu frames. Every test starts from menu(),
 * which puts the cover back in front on the main menu. The @After hook does the same, so the next
 * test, in this class or another, finds the menu showing. Game state is compared through snapshot
 * strings built on the render thread, so a saved game and its continuation can be checked for
 * equality. Tests that change the shop or scores restore and save the records in finally blocks.
 */
package com.brivavan.sogmw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.math.Vector2;
import com.brivavan.GLTest;
import com.brivavan.android.StageApplicationAdapter;
import com.brivavan.engine.animation.normal.CollisionArea;
import com.brivavan.engine.map.perspective.PMap;
import com.brivavan.engine.map.sprite.Role;
import com.brivavan.sogmw.tower.BaseTurret;

/** The menu's continue, shop and records screens, driven by taps on their UI_Cover frames. */
public class MenuJobsTest {

	/**
	 * A tap: press and release at the area's centre, followed by the frame Play.touch runs.
	 */
	static void tap(CollisionArea a) throws Exception {
		Play.touch(a.centerX(), a.centerY());
	}

	/** Back to the main menu, as a restarted program shows it. */
	static MWDefenseGame menu() throws Exception {
		final MWDefenseGame g = Play.game();
		GLTest.run(new Runnable() {
			public void run() {
				// The system is switched only when a level is in front. setState then forces the
				// main menu whichever cover screen was showing.
				if (g.currSys != g.cover)
					g.setCurrSys(g.cover, -1, true, true, false);
				g.cover.setState(MWDefenseCover.STATE_MAINMENU);
			}
		});
		return g;
	}

	@After
	public void leaveTheMenuShowing() throws Exception {
		menu();
	}

	/** Turret and living enemy positions, the wave and its enemy total, money and the build count. */
	static String snapshot(final MWDefenseMapManager mm) throws Exception {
		// Built on the render thread so the role list is read between logic steps.
		return GLTest.call(new Callable<String>() {
			public String call() {
				ArrayList<String> s = new ArrayList<String>();
				for (Role r = mm.map.roleList.start; r != null; r = r.next) {
					// Roles that are BaseTurret and not dead are listed as E or T by isEnemy, with
					// positions truncated to int, for example "T366,183".
					if (r instanceof BaseTurret && !((BaseTurret) r).die)
						s.add((r.isEnemy ? "E" : "T") + (int) r.x + "," + (int) r.y);
				}
				return s + " wave " + mm.handler.wave + " total " + mm.handler.total + " money " + (int) mm.money + " built " + mm.buildTowers;
			}
		});
	}

	static void build(MWDefenseMapManager mm, float slotX, int tx, int ty) throws Exception {
		// Steps right from (tx, ty) to the first tile whose pass type is 0, where a turret can be
		// placed.
		while (mm.map.getPassType(tx, ty) != 0)
			tx++;
		Vector2 p = Play.onScreen(tx * PMap.tileWH + 30, ty * PMap.tileWH + 30);
		// Presses the build slot at (slotX, 425), drags up 45 px out of the bar, then releases
		// over the chosen tile, 30 px into it.
		Play.touch(slotX, 425, slotX + 30, 380, p.x, p.y);
	}

	@Test
	public void aGameSavedFromThePauseMenuIsContinuedFromTheMenu() throws Exception {
		// Level 0, mode 0, difficulty 0.
		MWDefenseMapManager mm = Play.start(0, 0, 0);
		build(mm, 166, 6, 3);
		build(mm, 256, 6, 5);
		assertEquals(2, mm.buildTowers);
		// Runs batches of 20 ticks, at most 300 of them, until wave 1 has begun and a living enemy
		// is listed, so the save holds enemies.
		for (int i = 0; i < 300 && (mm.handler.wave < 1 || !snapshot(mm).contains("E")); i++)
			Play.ticks(20);
		assertTrue(snapshot(mm), snapshot(mm).contains("E"));
		GLTest.run(new Runnable() {
			public void run() {
				StageApplicationAdapter.instance.keyUp(Keys.ESCAPE); // the pause menu
			}
		});
		// Taken while the pause menu is open, before saving; the continued game must match it.
		String saved = snapshot(mm);
		CollisionArea[] pause = Play.areas("UI_Menu", 0);
		tap(pause[2]); // save
		tap(pause[4]); // quit to the level select
		MWDefenseGame game = Play.game();
		assertSame(game.cover, game.currSys);
		tap(Play.areas("UI_Cover", 1)[19]); // back to the main menu
		tap(Play.areas("UI_Cover", 0)[1]); // continue
		// Continue starts loading. game.mm already holds the loaded game while showLoading is
		// still true, so it is snapshotted at once.
		assertTrue(game.showLoading);
		String back = snapshot(game.mm);
		while (game.showLoading)
			GLTest.frames(1);
		assertEquals(saved, back);
		assertSame(game.mm, game.currSys);
		// The continued game runs in NORMAL, not under the pause menu.
		assertEquals(MWDefenseMapManager.NORMAL, game.mm.state);
	}

	@Test
	public void theWaveSaveOfAGameNotEndedIsContinuedFirst() throws Exception {
		final MWDefenseMapManager mm = Play.start(1, 0, 0);
		build(mm, 166, 6, 3);
		final MWDefenseGame game = Play.game();
		GLTest.run(new Runnable() {
			public void run() {
				// Logic runs directly until wave 1 begins; per the comment below, that start also
				// saves the game.
				while (mm.handler.wave < 1)
					game.logic();
			}
		});
		String saved = snapshot(mm); // the wave has just begun and been saved
		menu(); // the program was left without quitting the game
		// Continue, from the main menu.
		tap(Play.areas("UI_Cover", 0)[1]);
		String back = snapshot(game.mm);
		while (game.showLoading)
			GLTest.frames(1);
		assertEquals(saved, back);
		// The continued game is level 1, as started.
		assertEquals(1, game.mm.level);
	}

	@Test
	public void aShopItemBoughtWithPointsIsKeptAndRaisesTheStartMoney() throws Exception {
		final MWDefenseGame game = menu();
		final MWDefenseCover cover = game.cover;
		// Known start: 100 points, MORE_MONEY at level 0 and tower 9 locked. Buying MORE_MONEY
		// costs shopPrice[0].
		cover.setPointValue(100);
		cover.shopItemsLevel[MWDefenseCover.MORE_MONEY] = 0;
		cover.towersOpen[9] = false;
		CollisionArea[] shop = Play.areas("UI_Cover", 2);
		tap(Play.areas("UI_Cover", 0)[2]);
		tap(shop[MWDefenseCover.MORE_MONEY]);
		assertEquals(1, cover.shopItemsLevel[MWDefenseCover.MORE_MONEY]);
		assertEquals(100 - MWDefenseCover.shopPrice[0], cover.getPointValue(), 0);
		tap(shop[MWDefenseCover.shopItemData.length]); // the laser's unlock costs more than is left
		assertFalse(cover.towersOpen[9]);
		assertEquals(100 - MWDefenseCover.shopPrice[0], cover.getPointValue(), 0);
		tap(shop[33]);
		GLTest.run(new Runnable() {
			public void run() {
				// A new cover reads the shop record as a restart would. instance is pointed back
				// at the cover in use afterwards.
				MWDefenseCover again = new MWDefenseCover(game); // a restart reads the shop record
				MWDefenseCover.instance = cover;
				assertEquals(1, again.shopItemsLevel[MWDefenseCover.MORE_MONEY]);
				assertEquals(100 - MWDefenseCover.shopPrice[0], again.getPointValue(), 0);
			}
		});
		try {
			// With MORE_MONEY at level 1, level 0 starts with 30 more than Level.datas[0].money.
			assertEquals(com.brivavan.sogmw.def.Level.datas[0].money + 30, Play.start(0, 0, 0).money, 0);
		} finally {
			// Resets the shop level and saves it, so later level starts get the base money.
			cover.shopItemsLevel[MWDefenseCover.MORE_MONEY] = 0;
			cover.saveShopRMS();
		}
	}

	@Test
	public void aScoreIsListedOnTheRecordsScreen() throws Exception {
		final MWDefenseGame game = menu();
		// A copy, so the score table can be put back in finally.
		final Vector<Object[]> before = new Vector<Object[]>(game.cover.scores);
		GLTest.run(new Runnable() {
			public void run() {
				// Twelve low scores, then one of 2^40: the table keeps ten, and the highest comes
				// first.
				for (int i = 0; i < 12; i++)
					game.cover.putScore("Low", i, 0, 1, 0);
				game.cover.putScore("Best", 1L << 40, 2, 9, 3);
			}
		});
		try {
			assertEquals(10, game.cover.scores.size());
			assertEquals("Best", game.cover.scores.firstElement()[0]);
			tap(Play.areas("UI_Cover", 0)[3]);
			// the records frame's table is drawn under the last rows
			int rgb = GLTest.call(new Callable<Integer>() {
				public Integer call() {
					MWDefenseMain.instance.render();
					ByteBuffer px = ByteBuffer.allocateDirect(4);
					// glReadPixels counts rows from the bottom, so screen y 370 on a 480-high
					// screen is row 110.
					Gdx.gl.glReadPixels(400, 480 - 370, 1, 1, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, px);
					// Packs red, green and blue into 0xRRGGBB; alpha is dropped.
					return (px.get(0) & 0xff) << 16 | (px.get(1) & 0xff) << 8 | px.get(2) & 0xff;
				}
			});
			assertEquals(0x202a38, rgb);
			tap(Play.areas("UI_Cover", 3)[1]);
		} finally {
			// Restores and saves the scores that existed before the test.
			game.cover.scores = before;
			game.cover.saveUserRMS();
		}
	}
}
