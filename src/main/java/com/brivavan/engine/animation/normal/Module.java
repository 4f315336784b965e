/*
 * Wraps one texture region made by AniGroup and stores its size at construction.
 */
package com.brivavan.engine.animation.normal;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * One image piece of a sprite: a region of the sprite's texture, drawn at its own size.
 */
public class Module {
	public TextureRegion textureRegion;
	public int width, height;
	/**
	 * Floats, so odd sizes keep the half pixel: width 15 gives 7.5.
	 */
	public float halfW, halfH;

	Module(TextureRegion textureRegion) {
		this.textureRegion = textureRegion;
		width = textureRegion.getRegionWidth();
		height = textureRegion.getRegionHeight();
		halfW = width / 2f;
		halfH = height / 2f;
	}
}
