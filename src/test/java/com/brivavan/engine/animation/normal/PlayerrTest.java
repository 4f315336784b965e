/*
 * Checks the frame animation player against real sprite files on the GL thread: how play-once
 * actions end, how collision areas are copied, and how textures shared between two players are
 * released.
 */
package com.brivavan.engine.animation.normal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.brivavan.GLTest;
import com.brivavan.engine.Sys;

public class PlayerrTest {

	/** A play-once action ends on its last frame (explosions die on it); a looping one never ends. */
	@Test
	public void playOnceEnds() throws Exception {
		GLTest.run(new Runnable() {
			public void run() {
				Playerr p = new Playerr(Sys.spriteRoot + "Explo_vehicle");
				// The 1 asks for a single play-through. The loop stops at 1000 ticks, so an action
				// that never ends fails the assertion below instead of hanging the test.
				p.setAction(0, 1);
				int ticks = 0;
				while (!p.isEnd() && ticks < 1000) {
					p.playAction();
					ticks++;
				}
				assertTrue(p.isEnd());
				assertEquals(p.getCurrAction().frames.length - 1, p.currentFrameID);
				// -1 loops the action. Twice the ticks of one play-through is enough to pass its
				// last frame.
				p.setAction(0, -1);
				for (int i = 0; i < 2 * ticks; i++) {
					p.playAction();
				}
				assertFalse(p.isEnd());
				p.clear();
			}
		});
	}

	/** The ranged lookup includes both ends, and reformed areas are new objects moved by (cx, cy). */
	@Test
	public void reformedAreas() throws Exception {
		GLTest.run(new Runnable() {
			public void run() {
				Playerr p = new Playerr(Sys.spriteRoot + "UI_Turret.bin");
				// The path is kept exactly as it was passed, including the ".bin" suffix.
				assertEquals(Sys.spriteRoot + "UI_Turret.bin", p.ag.path);
				Frame f = p.getFrame(0);
				// Areas 12 to 13 with both ends included gives 2, each moved by 400 and 240.
				CollisionArea[] a = f.getReformedCollisionAreas(12, 13, 400, 240);
				assertEquals(2, a.length);
				assertEquals(f.collides[13].x + 400, a[1].x, 0);
				assertNotSame(f.collides[12], a[0]);
				// Changing a returned copy must not reach the frame: reforming the whole frame
				// again still gives the same x for area 13.
				a[0].x = -1000;
				assertEquals(a[1].x, f.getReformedCollisionAreas(400, 240)[13].x, 0);
				p.clear();
			}
		});
	}

	/** Clearing one user of a shared sprite leaves the texture to the others. */
	@Test
	public void sharedClear() throws Exception {
		GLTest.run(new Runnable() {
			public void run() {
				Playerr a = new Playerr(Sys.spriteRoot + "Aim", true, false);
				Playerr b = new Playerr(Sys.spriteRoot + "Aim", true, false);
				a.clear();
				// A nonzero handle means the texture is still alive for b; it drops to 0 only
				// after the last user clears.
				assertTrue(b.ag.texture.getTextureObjectHandle() != 0);
				b.clear();
				assertEquals(0, b.ag.texture.getTextureObjectHandle());
			}
		});
	}
}
