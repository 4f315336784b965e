package com.brivavan.engine.animation.normal;

/**
 * A box of a sprite frame, relative to the frame's anchor (y down), or placed on the screen once
 * reformed. Sprites use them as mount points, hit boxes and HUD buttons.
 */
public class CollisionArea {
	public float x, y, width, height;

	public CollisionArea(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public float centerX() {
		return x + width / 2;
	}

	public float centerY() {
		return y + height / 2;
	}

	public float right() {
		return x + width;
	}

	public float bottom() {
		return y + height;
	}

	/**
	 * The left and top edges are inside, the right and bottom edges are not.
	 */
	public boolean contains(float px, float py) {
		return px >= x && px < x + width && py >= y && py < y + height;
	}
}
