/*
 * Gathers static helpers: one shared Random behind every random call, distance and point-in-box
 * tests, decimal formatting, greedy line wrapping measured with a Font, and loading of internal
 * assets.
 */
package com.brivavan.engine.util;

import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.brivavan.j2me.lcdui.Font;
import com.brivavan.j2me.lcdui.Image;

/** Random numbers, geometry, text wrapping and asset loading. */
public class Tool {

	public static Random random = new Random();

	/** A random number >= 0. */
	public static int getRandom() {
		// Clearing the sign bit gives a value in 0 .. Integer.MAX_VALUE.
		return random.nextInt() & 0x7fffffff;
	}

	/** 0 .. n-1. */
	public static int getRandom(int n) {
		// An n of 0 or less gives 0 instead of the exception that nextInt would throw.
		return n <= 0 ? 0 : random.nextInt(n);
	}

	/** a .. b, both included. */
	public static int getRandomIn(int a, int b) {
		// Example: (-3, 3) draws from 7 values. When b < a the count is 0 or less, so a is
		// returned.
		return a + getRandom(b - a + 1);
	}

	public static boolean getRandomBoolean() {
		return random.nextBoolean();
	}

	/** True with a chance of a in b. */
	public static boolean getProb(int a, int b) {
		// getProb(1, 4) is true a quarter of the time; with b of 0 or less it is true whenever a >
		// 0.
		return getRandom(b) < a;
	}

	public static boolean inside(float px, float py, float x, float y, float w, float h) {
		return px >= x && px <= x + w && py >= y && py <= y + h;
	}

	public static float getDistance(float x1, float y1, float x2, float y2) {
		return getDistanceF(x1, y1, x2, y2);
	}

	public static float getDistanceF(float x1, float y1, float x2, float y2) {
		float dx = x2 - x1, dy = y2 - y1;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/** The squared distance, as an int. */
	public static int getDistanceI2(float x1, float y1, float x2, float y2) {
		float dx = x2 - x1, dy = y2 - y1;
		// The cast truncates toward zero, so a squared distance of 2.9 becomes 2.
		return (int) (dx * dx + dy * dy);
	}

	public static float sqrt(int v) {
		return (float) Math.sqrt(v);
	}

	/** v with the given number of decimals, e.g. scaleNum(2, 1.5f) = "1.50". */
	public static String scaleNum(int digits, float v) {
		return String.format(java.util.Locale.US, "%." + digits + "f", v);
	}

	/** Breaks str into lines no wider than width, between any two characters. */
	public static String[] cutString(Font font, String str, float width) {
		Vector<String> lines = new Vector<String>();
		for (String para : str.split("\n")) {
			int start = 0;
			for (int i = 1; i <= para.length(); i++) {
				// The i > start + 1 test keeps at least one character on each line, so a character
				// wider than width stands alone. With room for three characters, "abcdefg" becomes
				// "abc", "def", "g".
				if (i > start + 1 && font.stringWidth(para.substring(start, i)) > width) {
					lines.add(para.substring(start, i - 1));
					start = i - 1;
				}
			}
			lines.add(para.substring(start));
		}
		return lines.toArray(new String[lines.size()]);
	}

	/** Breaks str into lines no wider than width, between the words split by delim. */
	public static String[] cutToken(Font font, String str, float width, String delim) {
		Vector<String> lines = new Vector<String>();
		for (String para : str.split("\n")) {
			String line = null;
			// The delimiter is quoted so it matches literally, not as a regex; a word wider than
			// width still gets a line of its own.
			for (String word : para.split(java.util.regex.Pattern.quote(delim))) {
				String next = line == null ? word : line + delim + word;
				if (line != null && font.stringWidth(next) > width) {
					lines.add(line);
					next = word;
				}
				line = next;
			}
			lines.add(line == null ? "" : line);
		}
		return lines.toArray(new String[lines.size()]);
	}

	public static Image getImage(String path) {
		return new Image(new Texture(Gdx.files.internal(path)));
	}

	public static DataInputStream getDataInputStream(String path) {
		return new DataInputStream(Gdx.files.internal(path).read());
	}
}
