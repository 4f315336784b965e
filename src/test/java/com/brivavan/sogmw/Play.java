/*
 * Hosts one MWDefenseMain for the whole test run through GLTest and drives it the way a player
 * would: starting levels, running logic ticks, touching the screen, and finding UI areas and
 * turrets. All work on game objects goes to the render thread through GLTest.run or call. touch
 * follows each gesture with one frame so its effects are drawn before the caller checks them.
 * game() creates the program on first use; ticks, untilFinished and turretAt assume it already
 * exists.
 */
package com.brivavan.sogmw;

import java.util.concurrent.Callable;

import com.badlogic.gdx.math.Vector2;
import com.brivavan.GLTest;
import com.brivavan.android.StageApplicationAdapter;
import com.brivavan.engine.Global;
import com.brivavan.engine.Sys;
import com.brivavan.engine.animation.normal.CollisionArea;
import com.brivavan.engine.animation.normal.Playerr;
import com.brivavan.engine.map.perspective.PMap;
import com.brivavan.engine.map.sprite.Role;
import com.brivavan.engine.storage.DataBase;
import com.brivavan.sogmw.tower.BaseTurret;

/** The desktop program, started once for all game tests, and ways to drive it as a player does. */
public class Play {

	/**
	 * Set once by game() and shared by every test class, so the screen one test leaves is where
	 * the next one starts.
	 */
	private static MWDefenseGame game;

	/** Starts MWDefenseMain with the desktop handler, on fresh records, and waits for the menu. */
	public static synchronized MWDefenseGame game() throws Exception {
		// The method is synchronized, so callers racing on the first use still host only one
		// program.
		if (game == null) {
			// Deletes the user, shop, level and temp records before the first start, so no earlier
			// run's saves are loaded.
			for (String rec : new String[] { MWDefenseCover.USER_REC, MWDefenseCover.SHOP_REC, "level.rec", "levelTower.rec", "levelTemp.rec",
			        "levelTowerTemp.rec" }) {
				// A final copy of the loop variable for the anonymous Runnable.
				final String r = rec;
				GLTest.run(new Runnable() {
					public void run() {
						new DataBase(MWDefenseCover.RMS_FOLDER, r).delete();
					}
				});
			}
			MWDefenseDesktop dp = new MWDefenseDesktop();
			GLTest.host(new MWDefenseMain(dp, dp));
			// After three frames, MWDefenseMain.instance holds the game that is returned.
			GLTest.frames(3);
			game = MWDefenseMain.instance.game;
		}
		return game;
	}

	/** Starts a level from the menu as its start button does, past the tutorial, and waits for the play screen. */
	public static MWDefenseMapManager start(final int level, final int mode, final int diff) throws Exception {
		final MWDefenseGame g = game();
		GLTest.run(new Runnable() {
			public void run() {
				// If a level is showing, the cover is put back on the level select before the new
				// start.
				if (g.currSys != g.cover) {
					// back to the menu, as the pause menu's quit does
					g.setCurrSys(g.cover, -1, true, true, false);
					g.cover.setState(MWDefenseCover.STATE_LEVELSELECT);
				}
				// Marks the tutorial done so startLevel goes straight to play.
				Statics.finishTutorial = true;
				g.cover.selectedLevel = level;
				g.cover.mode = mode;
				g.cover.diff = diff;
				g.cover.startLevel();
			}
		});
		// showLoading is read on the render thread each time, and frames run until loading ends.
		// One more frame lets the play screen draw before mm is returned.
		while (GLTest.call(new Callable<Boolean>() {
			public Boolean call() {
				return g.showLoading;
			}
		})) {
			GLTest.frames(1);
		}
		GLTest.frames(1);
		return g.mm;
	}

	/** Runs n logic ticks at once. */
	public static void ticks(final int n) throws Exception {
		GLTest.run(new Runnable() {
			public void run() {
				for (int i = 0; i < n; i++)
					game.logic();
			}
		});
	}

	/** Runs ticks until the game ends or max ticks have passed. */
	public static void untilFinished(int max) throws Exception {
		// Works in batches of 100 and checks finished only between them, so up to max + 99 ticks
		// can run.
		for (int i = 0; i < max && !game.mm.finished; i += 100)
			ticks(100);
	}

	/** A touch on the screen: press at the first point, move through the others, release at the last. */
	public static void touch(final float... xy) throws Exception {
		GLTest.run(new Runnable() {
			public void run() {
				StageApplicationAdapter a = StageApplicationAdapter.instance;
				// Always uses pointer 0 and truncates to int. touch(x0, y0, x1, y1, x2, y2)
				// presses at point 0, drags to points 1 and 2, and releases at point 2; with one
				// point, press and release coincide.
				a.touchDown((int) xy[0], (int) xy[1], 0, 0);
				for (int i = 2; i < xy.length; i += 2)
					a.touchDragged((int) xy[i], (int) xy[i + 1], 0);
				a.touchUp((int) xy[xy.length - 2], (int) xy[xy.length - 1], 0, 0);
			}
		});
		GLTest.frames(1);
	}

	/** The screen areas of a frame of a UI sprite. */
	public static CollisionArea[] areas(final String sprite, final int frame) throws Exception {
		return GLTest.call(new Callable<CollisionArea[]>() {
			public CollisionArea[] call() {
				// Loads the sprite and places the frame's areas around the screen centre
				// (halfScrW, halfScrH), giving screen coordinates.
				return new Playerr(Sys.spriteRoot + sprite).getFrame(frame).getReformedCollisionAreas(Global.halfScrW, Global.halfScrH);
			}
		});
	}

	/** Where a world point is on the screen. */
	public static Vector2 onScreen(float wx, float wy) {
		// The result depends on the current camera position and zoom, so it must be computed after
		// any pan or zoom.
		return StageApplicationAdapter.instance.convertPt2HUD(wx, wy);
	}

	/** The turret standing on tile (tx, ty), or null. */
	public static BaseTurret turretAt(int tx, int ty) {
		for (Role r = game.mm.map.roleList.start; r != null; r = r.next) {
			// A role's tile is its position divided by tileWH and truncated; enemies are skipped.
			if (r.isTurret && !r.isEnemy && (int) r.x / PMap.tileWH == tx && (int) r.y / PMap.tileWH == ty)
				return (BaseTurret) r;
		}
		return null;
	}
}
