/*
 * Plays a sprite animation at a fixed point or on a turret's centre, optionally with additive
 * blending, and marks itself dead when the animation ends after an optional countdown. Objects
 * come from a static pool shared by all newObject overloads. A free object is reused only if its
 * animation was loaded from the same .bin path, so each path keeps its own loaded animations. The
 * overloads differ only in which of role, action, filter and cycle time the caller may choose, and
 * every one resets state through set.
 */
package com.brivavan.sogmw.bullet;

import com.badlogic.gdx.graphics.GL10;
import com.brivavan.engine.animation.normal.Playerr;
import com.brivavan.j2me.lcdui.Graphics;
import com.brivavan.sogmw.tower.BaseTurret;

public class PathAnimation extends BaseBullet {

	private static int currIndex = 0;
	private static PathAnimation nodes[] = new PathAnimation[32];
	public BaseTurret bindRole;
	/**
	 * These hide the inherited x and y; set writes this pair and paint reads it.
	 */
	public float x, y;

	public Playerr ani;
	private boolean filterDraw;
	/**
	 * Pool occupancy flag for this class, separate from the inherited inUse: set raises it and
	 * clear lowers it.
	 */
	private boolean inUsing;

	/**
	 * Extra ticks to wait before an ended animation counts; -1 means the object dies as soon as
	 * the animation ends.
	 */
	public int cycleTime = -1;

	public PathAnimation(String path, int actionNo, boolean cache, float x,
			float y, boolean filter) {
		if (cache)
			ani = new Playerr(path, true, true);
		else
			ani = new Playerr(path);
		set(actionNo, null, x, y, filter, -1);
	}

	public PathAnimation(String path, BaseTurret role, int actionNo,
			boolean cache, float x, float y, boolean filter) {
		if (cache)
			ani = new Playerr(path, true, true);
		else
			ani = new Playerr(path);
		set(actionNo, role, x, y, filter, -1);
	}

	public PathAnimation(String path, BaseTurret role, int actionNo,
			boolean cache, float x, float y, boolean filter, int cycleTime) {
		if (cache)
			ani = new Playerr(path, true, true);
		else
			ani = new Playerr(path);
		set(actionNo, role, x, y, filter, cycleTime);
	}

	public static PathAnimation newObject(String path_, int actionNo,
			boolean cache, float x, float y) {
		String path = path_;
		// The suffix is normalised before matching, so a path given with or without .bin shares
		// the same pooled animations.
		if (!path.endsWith(".bin")) {
			path += ".bin";
		}
		for (int i = 0; i < nodes.length; i++) {
			if (nodes[i] == null) {
				nodes[i] = new PathAnimation(path, actionNo, cache, x, y, false);
				return nodes[i];
			}
			// A free object is reused only when its animation came from this path; free objects
			// loaded from other paths are skipped.
			if (!nodes[i].inUsing && nodes[i].ani.ag.path.equals(path)) {
				return nodes[i].set(actionNo, null, x, y, false, -1);
			}
		}
		{
			// No null slot and no free match: the array is doubled, and the retry then builds a
			// new object at the first slot past the old length.
			PathAnimation[] nodes_ = new PathAnimation[nodes.length * 2];
			for (int i = 0; i < nodes.length; i++) {
				nodes_[i] = nodes[i];
			}
			nodes = nodes_;
		}
		return newObject(path, actionNo, cache, x, y);
	}

	public static PathAnimation newObject(String path_, int actionNo,
			boolean cache, float x, float y, boolean filter) {
		String path = path_;
		if (!path.endsWith(".bin")) {
			path += ".bin";
		}
		for (int i = 0; i < nodes.length; i++) {
			if (nodes[i] == null) {
				nodes[i] = new PathAnimation(path, actionNo, cache, x, y,
						filter);
				return nodes[i];
			}
			if (!nodes[i].inUsing && nodes[i].ani.ag.path.equals(path)) {
				return nodes[i].set(actionNo, null, x, y, filter, -1);
			}
		}
		{
			PathAnimation[] nodes_ = new PathAnimation[nodes.length * 2];
			for (int i = 0; i < nodes.length; i++) {
				nodes_[i] = nodes[i];
			}
			nodes = nodes_;
		}
		// Retries through the seven-argument overload with cycleTime -1, the same value the reuse
		// branch above passes to set.
		return newObject(path, actionNo, cache, x, y, filter, -1);
	}

	public static PathAnimation newObject(String path_, int actionNo,
			boolean cache, float x, float y, boolean filter, int cycleTime) {
		String path = path_;
		if (!path.endsWith(".bin")) {
			path += ".bin";
		}
		for (int i = 0; i < nodes.length; i++) {
			if (nodes[i] == null) {
				nodes[i] = new PathAnimation(path, null, actionNo, cache, x, y,
						filter, cycleTime);
				return nodes[i];
			}
			if (!nodes[i].inUsing && nodes[i].ani.ag.path.equals(path)) {
				return nodes[i].set(actionNo, null, x, y, filter, cycleTime);
			}
		}
		{
			PathAnimation[] nodes_ = new PathAnimation[nodes.length * 2];
			for (int i = 0; i < nodes.length; i++) {
				nodes_[i] = nodes[i];
			}
			nodes = nodes_;
		}
		return newObject(path, actionNo, cache, x, y, filter, cycleTime);
	}

	public static PathAnimation newObject(String path_, BaseTurret role,
			int actionNo, boolean cache, float x, float y, boolean filter,
			int cycleTime) {
		String path = path_;
		if (!path.endsWith(".bin")) {
			path += ".bin";
		}
		for (int i = 0; i < nodes.length; i++) {
			if (nodes[i] == null) {
				nodes[i] = new PathAnimation(path, role, actionNo, cache, x, y,
						filter, cycleTime);
				return nodes[i];
			}
			if (!nodes[i].inUsing && (nodes[i].ani.ag.path.equals(path))) {
				return nodes[i].set(actionNo, role, x, y, filter, cycleTime);
			}
		}
		{
			PathAnimation[] nodes_ = new PathAnimation[nodes.length * 2];
			for (int i = 0; i < nodes.length; i++) {
				nodes_[i] = nodes[i];
			}
			nodes = nodes_;
		}
		return newObject(path, role, actionNo, cache, x, y, filter, cycleTime);
	}

	public static PathAnimation newObject(String path_, boolean cache, float x,
			float y) {
		String path = path_;
		if (!path.endsWith(".bin")) {
			path += ".bin";
		}
		for (int i = 0; i < nodes.length; i++) {
			if (nodes[i] == null) {
				// This overload always plays action 0, with no role and no filter.
				nodes[i] = new PathAnimation(path, 0, cache, x, y, false);
				return nodes[i];
			}
			if (!nodes[i].inUsing && nodes[i].ani.ag.path.equals(path)) {
				return nodes[i].set(0, null, x, y, false, -1);
			}
		}
		{
			PathAnimation[] nodes_ = new PathAnimation[nodes.length * 2];
			for (int i = 0; i < nodes.length; i++) {
				nodes_[i] = nodes[i];
			}
			nodes = nodes_;
		}
		return newObject(path, cache, x, y);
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

	@Override
	public void clear() {
		bindRole = null;
		// Lowering the flag lets newObject hand this object out again for the same path.
		inUsing = false;
	}

	@Override
	public void logic() {
		if (!dead) {
			ani.playAction();
			// With cycleTime 3 the count runs 2, 1, 0, -1 over four ticks; only from then on can
			// the ended animation kill the object, and the count then stays at -1.
			if (cycleTime >= 0) {
				cycleTime--;
			}
			if (cycleTime == -1 && ani.isEnd()) {
				dead = true;
			}
		}
	}

	@Override
	public void paint(Graphics g, float offsetx, float offsety) {
		if (!dead) {
			float xx = x;
			float yy = y;
			// A bound role overrides the stored point, so the effect tracks the turret's centre
			// every frame.
			if (bindRole != null) {
				xx = bindRole.centerX();
				yy = bindRole.centerY();
			}
			// additive blending while drawing, normal alpha blending afterwards
			if (filterDraw) {
				g.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
			}
			ani.paint(g, xx + offsetx, yy + offsety);
			// Both checks read the same flag, so normal blending is always restored after this draw.
			if (filterDraw) {
				g.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			}
		}
	}

	public PathAnimation set(int actionNo, BaseTurret role, float x, float y,
			boolean filter, int cycleTime) {
		this.x = x;
		this.y = y;
		this.bindRole = role;
		this.dead = false;
		inUsing = true;
		this.filterDraw = filter;
		this.cycleTime = cycleTime;
		// Clears any rotation left on the Playerr from an earlier use of this pooled object.
		ani.setRotate(0);
		ani.setAction(actionNo, 1);
		return this;
	}

}
