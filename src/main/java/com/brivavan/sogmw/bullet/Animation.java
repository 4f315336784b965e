/*
 * Pooled one-shot or looping visual effects, each playing a Playerr animation at a fixed point or
 * following a turret's centre. A static array serves as the pool: every newObject overload first
 * normalises the path, then scans for an empty slot to build a new instance, or for an idle
 * instance already loaded from the same path to reuse through set. When neither is found, the
 * array doubles and the call retries. Callers drive each effect through logic and paint every
 * frame until it marks itself dead, and clear hands it back to the pool.
 */
package com.brivavan.sogmw.bullet;

import com.badlogic.gdx.graphics.GL10;
import com.brivavan.engine.animation.normal.Playerr;
import com.brivavan.j2me.lcdui.Graphics;
import com.brivavan.sogmw.tower.BaseTurret;

public class Animation extends BaseBullet {
	private static Animation[] nodes = new Animation[32];
	private static int currIndex;

	/**
	 * Worked case: with all 32 slots filled by busy or differently pathed effects, the array grows
	 * to 64 and the retry finds slot 32 empty and builds there.
	 */
	public static Animation newObject(String path, int action, boolean loop, float x, float y) {
		// Normalising first means a request with or without the suffix uses the same path string
		// when matched against pooled entries.
		if (!path.endsWith(".bin")) {
			path += ".bin";
		}
		for (int i = 0; i < nodes.length; i++) {
			if (nodes[i] == null) {
				nodes[i] = new Animation(path, action, loop, x, y, false);
				return nodes[i];
			}
			// Only an idle entry with the same path is reused, because its Playerr already holds
			// that animation's data.
			if (!nodes[i].inUse && nodes[i].ani.ag.path.equals(path)) {
				return nodes[i].set(action, null, x, y, false, -1);
			}
		}
		Animation[] temp = new Animation[nodes.length * 2];
		for (int i = 0; i < nodes.length; i++) {
			temp[i] = nodes[i];
		}
		nodes = temp;
		return newObject(path, action, loop, x, y);
	}

	public static Animation newObject(String path, int action, boolean loop, float x, float y, boolean filterDraw) {
		if (!path.endsWith(".bin")) {
			path += ".bin";
		}
		for (int i = 0; i < nodes.length; i++) {
			if (nodes[i] == null) {
				nodes[i] = new Animation(path, action, loop, x, y, filterDraw);
				return nodes[i];
			}
			if (!nodes[i].inUse && nodes[i].ani.ag.path.equals(path)) {
				return nodes[i].set(action, null, x, y, filterDraw, -1);
			}
		}
		Animation[] temp = new Animation[nodes.length * 2];
		for (int i = 0; i < nodes.length; i++) {
			temp[i] = nodes[i];
		}
		nodes = temp;
		return newObject(path, action, loop, x, y, filterDraw, -1);
	}

	/**
	 * @param cycleTime
	 *            循环时间--到了循环时间就消失
	 */
	public static Animation newObject(String path, int action, boolean loop, float x, float y, boolean filterDraw, int cycleTime) {
		if (!path.endsWith(".bin")) {
			path += ".bin";
		}
		for (int i = 0; i < nodes.length; i++) {
			if (nodes[i] == null) {
				nodes[i] = new Animation(path, null, action, loop, x, y, filterDraw, cycleTime);
				return nodes[i];
			}
			if (!nodes[i].inUse && nodes[i].ani.ag.path.equals(path)) {
				return nodes[i].set(action, null, x, y, filterDraw, cycleTime);
			}
		}
		Animation[] temp = new Animation[nodes.length * 2];
		for (int i = 0; i < nodes.length; i++) {
			temp[i] = nodes[i];
		}
		nodes = temp;
		return newObject(path, action, loop, x, y, filterDraw, cycleTime);
	}

	/**
	 * The turret passed here becomes bindRole, so the effect is drawn at that turret's centre
	 * rather than at x, y.
	 */
	public static Animation newObject(String path, BaseTurret turret, int action, boolean loop, float x, float y, boolean filterDraw,
			int cycleTime) {
		if (!path.endsWith(".bin")) {
			path += ".bin";
		}
		for (int i = 0; i < nodes.length; i++) {
			if (nodes[i] == null) {
				nodes[i] = new Animation(path, turret, action, loop, x, y, filterDraw, cycleTime);
				return nodes[i];
			}
			if (!nodes[i].inUse && nodes[i].ani.ag.path.equals(path)) {
				return nodes[i].set(action, turret, x, y, filterDraw, cycleTime);
			}
		}
		Animation[] temp = new Animation[nodes.length * 2];
		for (int i = 0; i < nodes.length; i++) {
			temp[i] = nodes[i];
		}
		nodes = temp;
		return newObject(path, turret, action, loop, x, y, filterDraw, cycleTime);
	}

	/**
	 * This shorthand always plays action 0 with normal blending and no cycle limit.
	 */
	public static Animation newObject(String path, boolean loop, float x, float y) {
		if (!path.endsWith(".bin")) {
			path += ".bin";
		}
		for (int i = 0; i < nodes.length; i++) {
			if (nodes[i] == null) {
				nodes[i] = new Animation(path, 0, loop, x, y, false);
				return nodes[i];
			}
			if (!nodes[i].inUse && nodes[i].ani.ag.path.equals(path)) {
				return nodes[i].set(0, null, x, y, false, -1);
			}
		}
		Animation[] temp = new Animation[nodes.length * 2];
		for (int i = 0; i < nodes.length; i++) {
			temp[i] = nodes[i];
		}
		nodes = temp;
		return newObject(path, loop, x, y);
	}

	private void release() {
		ani.clear();
		ani = null;
	}

	/**
	 * Every pooled instance drops its animation data and its slot is emptied, so later requests
	 * rebuild from scratch.
	 */
	public static void releasePool() {
		currIndex = 0;
		for (int i = 0; i < nodes.length; i++) {
			if (nodes[i] != null) {
				nodes[i].release();
				nodes[i] = null;
			}
		}
	}

	/**
	 * When true, paint draws with additive blending instead of normal alpha blending.
	 */
	private boolean filterDraw;
	public float x, y;
	public Playerr ani;
	/**
	 * When non-null, paint takes its position from this turret's centre each frame and ignores x,
	 * y.
	 */
	public BaseTurret bindRole;
	/**
	 * -1 means no countdown; a non-negative value is counted down once per logic call.
	 */
	public int cycleTime;

	public Animation(String path, int action, boolean loop, float x, float y, boolean filterDraw) {
		if (loop) {
			ani = new Playerr(path, true, true);
		} else {
			ani = new Playerr(path);
		}
		set(action, null, x, y, filterDraw, -1);
	}

	public Animation(String path, BaseTurret turret, int action, boolean loop, float x, float y, boolean filterDraw) {
		if (loop) {
			ani = new Playerr(path, true, true);
		} else {
			ani = new Playerr(path);
		}
		set(action, turret, x, y, filterDraw, -1);
	}

	public Animation(String path, BaseTurret turret, int action, boolean loop, float x, float y, boolean filterDraw, int cycleTime) {
		if (loop) {
			ani = new Playerr(path, true, true);
		} else {
			ani = new Playerr(path);
		}
		set(action, turret, x, y, filterDraw, cycleTime);
	}

	/**
	 * Returning to the pool only drops the turret link and the in-use flag; set restores the rest
	 * on reuse.
	 */
	@Override
	public void clear() {
		bindRole = null;
		inUse = false;
	}

	@Override
	public void logic() {
		if (!dead) {
			ani.playAction();
			if (cycleTime >= 0) {
				cycleTime--;
			}
			// Example: with cycleTime 3, four logic calls take it 3, 2, 1, 0, -1; from then on the
			// effect dies once the animation reports its end. With -1 from the start, only the
			// animation's end matters.
			if (cycleTime == -1 && ani.isEnd()) {
				dead = true;
			}
		}
	}

	@Override
	public void paint(Graphics g, float dx, float dy) {
		if (!dead) {
			float nowX = x, nowY = y;
			if (bindRole != null) {
				nowX = bindRole.centerX();
				nowY = bindRole.centerY();
			}
			// additive blending
			if (filterDraw) {
				// The blend mode is switched back right after drawing, otherwise every later draw
				// would also be additive.
				g.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
			}
			ani.paint(g, nowX + dx, nowY + dy);
			// back to normal alpha blending
			if (filterDraw) {
				g.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			}
		}
	}

	/**
	 * Resets every per-use field so a reused instance carries nothing over from its last use,
	 * including rotation.
	 */
	public Animation set(int action, BaseTurret turret, float x, float y, boolean filterDraw, int cycleTime) {
		this.x = x;
		this.y = y;
		bindRole = turret;
		dead = false;
		inUse = true;
		this.filterDraw = filterDraw;
		this.cycleTime = cycleTime;
		ani.setRotate(0.0f);
		ani.setAction(action, 1);
		return this;
	}
}
