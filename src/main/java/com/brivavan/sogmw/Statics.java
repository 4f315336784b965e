/*
 * Holds the static counts that size the per-tower and per-level tables, the tutorial flag, the
 * effect toggles, and the names the saved records use.
 */
package com.brivavan.sogmw;

/**
 * Game-wide constants and switches.
 */
public class Statics {
	/** Tower types: gatling, frost, missile, flame, radar, cannon, anti-air, tesla, EMP. */
	public static final int TOWER_SUM = 9;
	/** Levels in Level.bin. */
	public static final int LV_SUM = 6;

	/** Set once the tutorial has been finished or skipped; kept in the user record. */
	public static boolean finishTutorial;

	/** Effect switches: damage smoke and missile trails, ground craters, the tile grid overlay. */
	public static boolean showSmoke = true;
	public static boolean showCrater = true;
	/**
	 * Off by default, unlike the other two effects.
	 */
	public static boolean showTile = false;

	/** Record names under "devteam/modern war/": the saved game and its tower loadout, and the per-wave autosave. */
	public static final String levelRecName = "level.rec";
	public static final String levelTowerRecName = "levelTower.rec";
	/**
	 * The Temp pair uses names apart from the pair above, so the per-wave autosave and the saved
	 * game sit in separate records.
	 */
	public static final String levelRecNameTemp = "levelTemp.rec";
	public static final String levelTowerRecNameTemp = "levelTowerTemp.rec";
}
