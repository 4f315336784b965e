/*
 * Plays whole levels on the shared program. It goes from the main menu through level select to a
 * win, loses single-life mode, builds, upgrades and sells a turret, and reads records back through
 * a fresh MWDefenseCover. Touches use fixed points on the menu screens, UI sprite areas, or world
 * points converted to the screen. Each test leaves the game where Play.start or Play.game can
 * continue from it.
 */
package com.brivavan.sogmw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.badlogic.gdx.math.Vector2;
import com.brivavan.GLTest;
import com.brivavan.engine.animation.normal.CollisionArea;
import com.brivavan.engine.map.perspective.PMap;
import com.brivavan.sogmw.def.TurretDef;
import com.brivavan.sogmw.tower.BaseTurret;

/** The menu starts a level; it is played to a win or a loss, and the menu comes back with its records. */
public class PlayLevelTest {

	@Test
	public void menuStartsALevelThatIsWonAndTheMenuComesBack() throws Exception {
		final MWDefenseGame game = Play.game();
		GLTest.run(new Runnable() {
			public void run() {
				// If a level is in front, the menu is brought back the way Play.start does.
				if (game.currSys != game.cover)
					game.setCurrSys(game.cover, -1, true, true, false);
				game.cover.setState(MWDefenseCover.STATE_MAINMENU);
				// Emptied so the score count after the win can be checked.
				game.cover.scores.clear();
			}
		});
		// Tutorial marked done, so the start button leads straight to the level.
		Statics.finishTutorial = true;
		Play.touch(400, 152); // main menu: start
		Play.touch(150, 70); // level select: the first city
		Play.touch(680, 260); // start
		while (game.showLoading)
			GLTest.frames(1);
		MWDefenseMapManager mm = game.mm;
		assertSame(mm, game.currSys);
		assertEquals(0, mm.level);
		mm.life = 1000; // every leak is survived, so the last wave ends in a win
		// Runs up to 400000 ticks in batches of 100.
		Play.untilFinished(400000);
		assertTrue(mm.finished && mm.win);
		// Winning level 0 marks it finished, opens level 5 and gives it 5 stars.
		assertTrue(game.cover.levelFinished[0] && game.cover.levelOpen[5]);
		assertEquals(5, game.cover.stars[0]);
		GLTest.frames(30); // the finish panel slides in; a medal won shows first
		// Only when a medal was won does its panel need OK pressed before the victory panel is
		// reached.
		if (mm.state == MWDefenseMapManager.SHOW_MEDAL) {
			CollisionArea ok = Play.areas("UI_MedalInfo", 0)[3];
			Play.touch(ok.centerX(), ok.centerY());
			GLTest.frames(40);
		}
		CollisionArea[] finish = Play.areas("UI_Vic", 0);
		Play.touch(finish[2].centerX(), finish[2].centerY()); // confirm
		assertSame(game.cover, game.currSys);
		// the game just ended is in the score table, as the finish screen and the desktop's submitScore put it
		assertEquals(2, game.cover.scores.size());
	}

	@Test
	public void aLeakInSingleLifeModeLosesTheGame() throws Exception {
		MWDefenseMapManager mm = Play.start(0, MWDefenseMapManager.MODE_SINGLELIFE, 0);
		// Single-life mode starts with one life, so the first leak loses.
		assertEquals(1, mm.life);
		Play.untilFinished(100000);
		assertTrue(mm.finished);
		assertFalse(mm.win);
		assertEquals(MWDefenseMapManager.FINISH, mm.state);
	}

	@Test
	public void aTurretIsBuiltUpgradedAndSold() throws Exception {
		MWDefenseMapManager mm = Play.start(1, 0, 0);
		// Enough money for a build and an upgrade.
		mm.money = 5000;
		int tx = 6, ty = 3;
		// Moves right from (6, 3) to the first tile with pass type 0.
		while (mm.map.getPassType(tx, ty) != 0)
			tx++;
		Vector2 p = Play.onScreen(tx * PMap.tileWH + 30, ty * PMap.tileWH + 30);
		Play.touch(166, 425, 200, 380, p.x, p.y); // drag the first build slot onto the tile
		BaseTurret t = Play.turretAt(tx, ty);
		assertNotNull(t);
		assertEquals(5000 - TurretDef.datas[0].buildMoney, mm.money, 0.01);
		// The built tile's pass type changes from 0 to 1; after the sale below it is 0 again.
		assertEquals(1, mm.map.getPassType(tx, ty));
		Play.ticks(2);
		Play.touch(p.x, p.y); // the turret menu opens
		assertEquals(MWDefenseMapManager.UPGRADE, mm.state);
		float before = mm.money;
		// Menu buttons sit 60 screen px from the turret, so in world units the offset is 60
		// divided by the current zoom.
		Vector2 up = Play.onScreen(t.x - 60 / com.brivavan.android.StageApplicationAdapter.instance.targetPinchZoom, t.y);
		Play.touch(up.x, up.y); // upgrade, to the left of the turret
		assertEquals(1, t.level);
		assertEquals(before - t.towerBean.money[0], mm.money, 0.01);
		Play.ticks(2);
		Play.touch(p.x, p.y);
		before = mm.money;
		Vector2 sell = Play.onScreen(t.x + 60 / com.brivavan.android.StageApplicationAdapter.instance.targetPinchZoom, t.y);
		Play.touch(sell.x, sell.y); // sell, to the right
		Play.ticks(2);
		assertNull(Play.turretAt(tx, ty));
		// Selling refunds part of what was paid, so money rises.
		assertTrue(mm.money > before);
		assertEquals(0, mm.map.getPassType(tx, ty));
	}

	@Test
	public void recordsSurviveARestart() throws Exception {
		final MWDefenseGame game = Play.game();
		GLTest.run(new Runnable() {
			public void run() {
				MWDefenseCover cover = game.cover;
				// Changes stars, points and a score, saves them, then builds a second cover that
				// reads the records back; instance is pointed back at the cover in use.
				cover.stars[2] = 4;
				cover.setPointValue(77);
				cover.saveShopRMS();
				// No save call follows putScore, so putScore has to write the user record itself
				// for the second cover to see the score.
				cover.putScore("Tester", 123456789L, 1, 3, 2);
				MWDefenseCover again = new MWDefenseCover(game);
				MWDefenseCover.instance = cover;
				assertEquals(4, again.stars[2]);
				assertEquals(77, again.getPointValue(), 0);
				assertEquals("Tester", again.scores.firstElement()[0]);
				assertEquals(123456789L, again.scores.firstElement()[1]);
			}
		});
	}
}
