/*
 * Sets the 2D colour that Graphics.drawString uses and then draws, so fills drawn later take that
 * colour too.
 */
package com.brivavan.engine.util;

import com.brivavan.j2me.lcdui.Graphics;

public class Painter {

	/** Draws str with g's current font in an ARGB colour (alpha byte 0 draws opaque). */
	public static void drawString(Graphics g, String str, float x, float y, int anchor, int color) {
		g.setColor2D(color);
		g.drawString(str, x, y, anchor);
	}
}
