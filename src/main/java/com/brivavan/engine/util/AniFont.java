/*
 * Draws text as scaled sprite frames in a fixed-width grid. The anchor first moves the start by
 * the whole string's width or by the cell height; then each character is looked up in the charset,
 * and its frame is painted at the centre of its cell.
 */
package com.brivavan.engine.util;

import com.brivavan.engine.animation.normal.Playerr;
import com.brivavan.j2me.lcdui.Graphics;

/**
 * A font made of sprite frames: frame i is the glyph of charset[i], each glyph centred in a cell
 * of charWidth x charHeight.
 */
public class AniFont {
	/** Line-splitting modes of MWDefenseGame.drawStringWithSplit. */
	public static final int SPLIT_CHAR = 1;
	public static final int SPLIT_WORD = 2;

	private Playerr ani;
	private char[] charset;
	private int charWidth, charHeight;

	public AniFont(Playerr ani, char[] charset, int charWidth, int charHeight) {
		this.ani = ani;
		this.charset = charset;
		this.charWidth = charWidth;
		this.charHeight = charHeight;
	}

	/**
	 * Draws s scaled, placed by the Graphics anchor bits (HCENTER/RIGHT, VCENTER/BOTTOM; left and
	 * top otherwise). Characters missing from the charset leave an empty cell.
	 */
	public void drawString(Graphics g, String s, float x, float y, int anchor, float scale) {
		float w = charWidth * scale;
		float h = charHeight * scale;
		if ((anchor & Graphics.HCENTER) != 0) {
			// Every character counts toward the width, found or not: 3 characters of width 10 at
			// scale 2, centred on x 100, start at 70, with cell centres at 80, 100 and 120.
			x -= s.length() * w / 2;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= s.length() * w;
		}
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= h / 2;
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			y -= h;
		}
		for (int i = 0; i < s.length(); i++) {
			for (int j = 0; j < charset.length; j++) {
				if (charset[j] == s.charAt(i)) {
					ani.getFrame(j).paintFrame(g, x + (i + 0.5f) * w, y + h / 2, 0, true, scale, scale);
					break;
				}
			}
		}
	}
}
