/*
 * Pools projectiles that follow a precomputed arc for a fixed number of ticks and then fade out.
 * set fills per-step offset tables, and logic advances the step and a fade counter. paint draws
 * the animation at the current offset with a dark tint whose alpha drops during the fade. A pooled
 * instance is reused only for the same sprite path.
 */
package com.brivavan.sogmw.bullet;

import com.badlogic.gdx.math.MathUtils;
import com.brivavan.engine.Sys;
import com.brivavan.engine.animation.normal.Playerr;
import com.brivavan.engine.map.perspective.PMap;
import com.brivavan.j2me.lcdui.Graphics;

public class Turret extends BaseBullet {
	public static int frames = 30;
	private static Turret[] nodes = new Turret[16];
	public int dieStep;
	public int dieLimit = 100;

	private static int currIndex;
	private int step;
	private int actionNo;

	public float[] xLoc = new float[frames + 1];
	public float[] yLoc = new float[frames + 1];
	public float[] yShadowLoc = new float[frames + 1];
	private String path;
	public Playerr ani;

	public Turret(String path, int actionNo, PMap map, float x, float y, float tox, float toy) {
		super();
		this.map = map;
		this.path = path;
		this.ani = new Playerr(Sys.spriteRoot + path);
		set(actionNo, x, y, tox, toy);
	}

	public static Turret newObject(String path, int ani, PMap map, float x, float y, float tox, float toy) {
		for (int i = 0; i < nodes.length; i++) {
			if (nodes[i] == null) {
				nodes[i] = new Turret(path, ani, map, x, y, tox, toy);
				return nodes[i];
			} else if (!nodes[i].isInUse() && nodes[i].path.equals(path)) {
				return nodes[i].set(ani, x, y, tox, toy);
			}
		}

		int n = nodes.length * 2;

		System.out.println("Smoke Pool Doble List: " + n);

		Turret[] ns = new Turret[n];
		for (int i = 0; i < nodes.length; i++) {
			ns[i] = nodes[i];
		}
		nodes = ns;

		return newObject(path, ani, map, x, y, tox, toy);
	}

	private void release() {
		ani.clear();
		ani = null;
	}

	public static void releasePool() {
		currIndex = 0;
		for (int i = 0; i < nodes.length; i++) {
			if (nodes[i] != null) {
				nodes[i].release();
				nodes[i] = null;
			}
		}
	}

	public void clear() {
		this.inUse = false;
	}

	public void execute() {
		dead = true;
		setInUse(false);
	}

	@Override
	public void logic() {
		if (!dead) {
			// Flight lasts until step reaches frames - 1 (29 with 30 frames); dieStep counts along
			// with it, so the fade starts at 29 and runs to dieLimit before execute frees the
			// slot.
			if (step < frames - 1) {
				step++;
				dieStep++;
			} else {
				if (dieStep < dieLimit) {
					dieStep++;
				}
				if (dieStep >= dieLimit)
					execute();
			}
			ani.playAction();
		}
	}

	@Override
	public void paint(Graphics g, float xOff, float yOff) {
		if (!dead) {
			if (step < frames - 1) {
				g.setColor(0.1f, 0.1f, 0.1f, 1);
				ani.paint(g, x + xLoc[step] + xOff, y + yLoc[step] + yOff);
				g.setColor(1, 1, 1, 1);
			} else {
				// fade out once the flight is over
				g.setColor(0.1f, 0.1f, 0.1f, (float) (dieLimit - dieStep) / dieLimit);
				ani.paint(g, x + xLoc[step] + xOff, y + yLoc[step] + yOff);

				g.setColor(1, 1, 1, 1);
			}
		}
	}

	public Turret set(int ani, float x, float y, float tox, float toy) {
		dead = false;
		setInUse(true);

		step = 0;
		this.actionNo = ani;
		this.x = x;
		this.y = y;
		this.tox = tox;
		this.toy = toy;

		dieStep = 0;

		float temp = (1 * (tox - x) / frames);
		for (int i = 0; i < xLoc.length; i++) {
			xLoc[i] = i * temp;
		}
		this.ani.setAction(this.actionNo, -1);

		for (int i = 0; i < yLoc.length; i++) {
			// The parabola i*-3 + 0.1*i*i is 0 at i = 0 and at i = 30, and -22.5 at i = 15, which
			// is a rise above the straight line; the tan term tilts it by angle.
			yLoc[i] = (i * -3 + 0.1f * i * i) - (float) Math.tan(angle * MathUtils.degreesToRadians) * xLoc[i];
		}

		temp = (1 * (toy - y) / frames);
		for (int i = 0; i < yShadowLoc.length; i++) {
			yShadowLoc[i] = i * temp;
		}

		return this;
	}
}
