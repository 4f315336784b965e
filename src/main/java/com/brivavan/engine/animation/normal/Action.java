/*
 * One animation sequence built by AniGroup from a sprite file; Playerr steps through frames and
 * ticks, which are parallel arrays.
 */
package com.brivavan.engine.animation.normal;

import com.brivavan.j2me.lcdui.Graphics;

/**
 * A sequence of frames; ticks[i] is how many playAction() calls frames[i] stays.
 */
public class Action {
	public Frame[] frames;
	int[] ticks;
	/** Bit 0: the action has collision blocks, bit 1: hurt blocks (see AniGroup). */
	int flags;

	public Frame getFrame(int i) {
		return frames[i];
	}

	/**
	 * Draws the action's first frame at the anchor, e.g. the turret of a vehicle facing one way.
	 */
	public void paint(Graphics g, float x, float y) {
		// Ignores any playback state.
		frames[0].paintFrame(g, x, y);
	}
}
