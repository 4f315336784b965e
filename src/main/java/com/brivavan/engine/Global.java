/*
 * Static state read and written across the engine. The adapter writes the pointer fields on every
 * input event, SimpleGame counts ticks in MAIN_LOOP, and setRootSuffix fills all of Sys's asset
 * folders from one root.
 */
package com.brivavan.engine;

import com.brivavan.engine.map.sprite.Role;
import com.brivavan.j2me.lcdui.Font;

/** Screen size, fonts, pointer state and the other globals the engine and games share. */
public class Global {

	public static int scrWidth = 800;
	public static int scrHeight = 480;
	/**
	 * Computed once when the class loads; code that changes scrWidth or scrHeight must set these
	 * halves too.
	 */
	public static int halfScrW = scrWidth / 2;
	public static int halfScrH = scrHeight / 2;

	public static Font fontFree = new Font();
	public static Font font = new Font();

	public static boolean enableSound = true;

	/** True while a pointer is down. */
	public static boolean pointerPressed;
	/** The pointer in world coordinates. */
	public static float currX, currY;
	/** The pointer, and where it was pressed, in screen (HUD) coordinates. */
	public static float HUDcurrX, HUDcurrY, HUDpressX, HUDpressY;
	/** True while no map script runs. */
	public static boolean noneActiveScript = true;
	/** The hero the map events and jumps follow (MapManager.initHero sets it). */
	public static Role walkHero;
	/** Logic ticks since the start. */
	public static int MAIN_LOOP;

	/**
	 * The root is used as given, so it needs its trailing slash: "game/" gives "game/def/",
	 * "game/sprite/" and so on.
	 */
	public static void setRootSuffix(String root) {
		Sys.rootSuffix = root;
		Sys.defRoot = root + "def/";
		Sys.spriteRoot = root + "sprite/";
		Sys.imgRoot = root + "img/";
		Sys.addPngRoot = root + "png/";
		Sys.soundRoot = root + "sound/";
		Sys.particleRoot = root + "particle/";
	}

	/** The engine keeps no binary data of its own; the games load their tables themselves. */
	public static void loadBin() {
	}
}
