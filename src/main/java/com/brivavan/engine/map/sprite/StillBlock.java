/*
 * A map sprite drawn from one image, sized to its width and height and rotated in quarter turns;
 * its image comes from the map's cache.
 */
package com.brivavan.engine.map.sprite;

import com.brivavan.j2me.lcdui.Graphics;
import com.brivavan.j2me.lcdui.Image;

/**
 * A map image. The map loads img by name (PMap.getImage) and owns it, so clear() only lets go of
 * it.
 */
public class StillBlock extends Block {
	public String name;
	public Image img;
	/** Quarter turns, counter-clockwise on the screen. */
	private int rotate;

	public void setRotate(int rotate) {
		// Example: 5 gives 1 and -1 gives 3.
		this.rotate = rotate & 3;
	}

	@Override
	public void paint(Graphics g, float offX, float offY) {
		if (!isVisible() || img == null) {
			return;
		}
		// A width or height of 0 falls back to the image's own size.
		int w = width > 0 ? width : img.getWidth();
		int h = height > 0 ? height : img.getHeight();
		g.draw(img.region, x + offX - w / 2f, y + offY - h, w / 2f, h / 2f, w, h, 1, 1, rotate * 90);
	}

	@Override
	public void reload() {
	}

	@Override
	public void clear() {
		img = null;
	}
}
