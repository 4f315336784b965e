/*
 * Static holders that stay null until a language init fills them, so no text may be drawn before
 * that. Other code reads the arrays at fixed positions, so every language must supply the same
 * lengths and order.
 */
package com.brivavan.sogmw.lan;

/**
 * Every text the game draws. EN.init() or CN_ZH.init() fills these for the chosen language.
 */
public class Lan {
	/** Line breaking of long texts: 0 between words, 1 between characters. */
	public static int TYPE;

	public static String[] cityNames;
	public static String[] mode;
	public static String[] diff;
	public static String[] tip;
	/** 0 restart, 1 sound on, 2 save, 3 tutorial, 4 quit, 5 resume, 6 sound off. */
	public static String[] gameMenu;
	public static String[] tut;
	/**
	 * Paired by index with achieveDescript.
	 */
	public static String[] achieveName;
	public static String[] achieveDescript;
	/** Menu screen: 0 start, 1 continue, 2 shop, 3 records, 4 sound on, 5 more games, 6 sound off. */
	public static String[] coverMenu;
	/** The 30 shop items, then the three specials that the shop unlocks. */
	public static String[] shopItem;
	public static String coverTitle;

	/** "##" is replaced by the points of the achievement. */
	public static String rewardPts;
	public static String build, cancel, confirm, damage, defeat, destroy, dot, effect, exp, finishGameSplitLine, fly, hp, ifyoulike, life, limit,
			loadingDiff, loadingMode, lose, points, range, score, scores, skipTut, speed, stars, sum, type, waves, win;
}
