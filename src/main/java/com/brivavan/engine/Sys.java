/*
 * Holds the asset folder paths, all relative to the internal files, plus the language and
 * path-finding switches the engine reads.
 */
package com.brivavan.engine;

/** Asset folders, set by Global.setRootSuffix, and the language settings. */
public class Sys {

	public static String rootSuffix = "";
	public static String defRoot = "def/";
	public static String spriteRoot = "sprite/";
	public static String imgRoot = "img/";
	public static String addPngRoot = "png/";
	public static String soundRoot = "sound/";
	public static String particleRoot = "particle/";

	/** 0 = EN, 1 = CN_ZH. */
	public static int lan = 0;
	/** A* steps: 0 = four directions, 1 = eight, other = two (horizontal). */
	public static int ASTAR_DIRECT = 0;
	/** The map pass grid holds a byte per tile (else a boolean per tile). */
	public static boolean BYTE_LOGIC_MAP = true;

	/**
	 * Defaults to EN only.
	 */
	private static int[] supported = { 0 };

	public static void setSupportedLanguage(int... lans) {
		// The array is kept as given; it needs at least one entry, because getDefaultLanguage
		// reads the first.
		supported = lans;
	}

	public static boolean isSupported(int lan) {
		for (int l : supported) {
			if (l == lan)
				return true;
		}
		return false;
	}

	public static void setLanguage(int lan) {
		Sys.lan = lan;
	}

	/** The first supported language. */
	public static int getDefaultLanguage() {
		return supported[0];
	}
}
