/*
 * Builds libGDX bitmap fonts from one TrueType file, one per size, and caches them while the
 * character set grows as new strings come in. getBitmapFont is the only path: it adds any new
 * characters, drops every cached font when the set or the spacing changes, and then builds the
 * font for the current size if it is missing. stringWidth and getHeight measure through it, and
 * Graphics.drawString draws with it.
 */
package com.brivavan.j2me.lcdui;

import java.util.HashMap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFont.Glyph;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator.FreeTypeBitmapFontData;
import com.brivavan.engine.Sys;

/**
 * A TrueType font (Sys.rootSuffix + "PromotionSysFont.jpg") whose bitmap fonts are made on
 * demand: one per size, holding every character drawn or measured so far. A new character
 * rebuilds the sizes made before it.
 */
public class Font {

	public static final int DEFAULT_SIZE = 16;
	private static final String BASE_CHARS = FreeTypeFontGenerator.DEFAULT_CHARS;

	/**
	 * Static, so all Font objects share one generator; it is created the first time a font is
	 * built.
	 */
	private static FreeTypeFontGenerator generator;
	private final HashMap<Integer, BitmapFont> fonts = new HashMap<Integer, BitmapFont>();
	private final StringBuilder chars = new StringBuilder(BASE_CHARS);
	private int size = DEFAULT_SIZE;
	/**
	 * Package-private: Graphics.drawString adds these to the position before anchoring.
	 */
	int offsetX, offsetY;
	private float splitWidth;

	public Font setTrueTypeSize(int size) {
		this.size = size;
		return this;
	}

	public void setOffset(int x, int y) {
		offsetX = x;
		offsetY = y;
	}

	/** Extra space after each character (letter spacing), in pixels. */
	public void setSplitWidth(float w) {
		if (w != splitWidth) {
			splitWidth = w;
			dispose();
		}
	}

	/** The bitmap font at the current size, holding every character of str. */
	public BitmapFont getBitmapFont(String str) {
		boolean added = false;
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			// Spaces and control characters are never added; a string whose only new character is
			// é adds just é.
			if (c > ' ' && chars.indexOf(String.valueOf(c)) < 0) {
				chars.append(c);
				added = true;
			}
		}
		if (added) {
			// The cached fonts lack the new character, so every size is dropped and rebuilt when
			// next asked for; a BitmapFont returned earlier is disposed here.
			dispose();
		}
		BitmapFont bf = fonts.get(size);
		if (bf == null) {
			if (generator == null) {
				generator = new FreeTypeFontGenerator(Gdx.files.internal(Sys.rootSuffix + "PromotionSysFont.jpg"));
			}
			FreeTypeBitmapFontData data = generator.generateData(size, chars.toString(), false);
			for (Glyph[] page : data.glyphs) {
				if (page == null)
					continue;
				for (Glyph gl : page) {
					if (gl != null)
						gl.xadvance += splitWidth;
				}
			}
			// many characters at a large size fill more than one texture page
			for (TextureRegion page : data.getTextureRegions())
				page.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			bf = new BitmapFont(data, data.getTextureRegions(), false);
			fonts.put(size, bf);
		}
		return bf;
	}

	public float stringWidth(String str) {
		return getBitmapFont(str).getBounds(str).width;
	}

	public float getHeight() {
		return getBitmapFont("").getLineHeight();
	}

	private void dispose() {
		for (BitmapFont bf : fonts.values()) {
			bf.dispose();
		}
		fonts.clear();
	}
}
