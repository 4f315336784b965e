/*
 * An axis-aligned box in Rectangle's x, y, width and height, with edge helpers and a point test.
 */
package com.brivavan.engine.animation.normal;

import com.brivavan.engine.util.Rectangle;

/**
 * A box of a sprite frame, relative to the frame's anchor (y down), or placed on the screen once
 * reformed. Sprites use them as mount points, hit boxes and HUD buttons.
 */
public class CollisionArea extends Rectangle {

	public CollisionArea(float x, float y, float width, float height) {
		super(x, y, width, height);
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
		// With x 10 and width 20, 10 is inside and 30 is not, so two boxes that touch never both
		// contain a point.
		return px >= x && px < x + width && py >= y && py < y + height;
	}
}
