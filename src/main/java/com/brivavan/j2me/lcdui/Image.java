/*
 * Wraps a texture with a region covering all of it; the width and height come from the region.
 */
package com.brivavan.j2me.lcdui;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/** A picture: a texture and the region of it that is drawn. */
public class Image {

	public Texture texture;
	public TextureRegion region;

	public Image(Texture texture) {
		this.texture = texture;
		this.region = new TextureRegion(texture);
	}

	public int getWidth() {
		return region.getRegionWidth();
	}

	public int getHeight() {
		return region.getRegionHeight();
	}

	/** Frees the texture; the image can no longer be drawn. */
	public void recycle() {
		// The null check makes a second recycle do nothing.
		if (texture != null) {
			texture.dispose();
			texture = null;
		}
	}
}
