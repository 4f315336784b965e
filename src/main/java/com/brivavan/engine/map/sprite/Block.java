/*
 * Base of what the map draws: subclasses supply paint, reload and clear, and the map orders blocks
 * by depth and getBottomY.
 */
package com.brivavan.engine.map.sprite;

import com.brivavan.j2me.lcdui.Graphics;

/**
 * Something drawn on the map. (x, y) is its anchor, the middle of its bottom edge, in map pixels:
 * the block covers x - width / 2 .. x + width / 2 and y - height .. y. Blocks are drawn in order
 * of depth, then of their bottom edge.
 */
public abstract class Block {
	public float x;
	public float y;
	public int width;
	public int height;
	public int id;
	/**
	 * Lower depth is drawn first.
	 */
	public int depth;
	public int hurtValue;
	private boolean visible = true;

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}

	/**
	 * Draws the block with its anchor at (x + offX, y + offY).
	 */
	public abstract void paint(Graphics g, float offX, float offY);

	/**
	 * Draws the block half transparent, used when it stands in front of a role.
	 */
	public void paintAlf(Graphics g, float offX, float offY) {
		// The colour is set back to opaque white afterwards, so later draws are unaffected.
		g.setColor(1, 1, 1, 0.5f);
		paint(g, offX, offY);
		g.setColor(1, 1, 1, 1);
	}

	public float getBottomY() {
		return y;
	}

	public boolean intersects(Block b) {
		// Strict bounds: boxes that only touch do not intersect. Example: x 100, width 40 covers
		// 80 to 120; b at x 130, width 20 starts at 120, so the result is false.
		return x - width / 2f < b.x + b.width / 2f && b.x - b.width / 2f < x + width / 2f && y - height < b.y && b.y - b.height < y;
	}

	/**
	 * Restores the images released by clear().
	 */
	public abstract void reload();

	/**
	 * Releases the block's images.
	 */
	public abstract void clear();
}
