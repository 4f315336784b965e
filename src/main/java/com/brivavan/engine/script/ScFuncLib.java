/*
 * Offers functions shared by map scripts and game code: a screen shake held in static state, and
 * placement of enemies listed in map files. shock stores the power and type, tick wears the power
 * down, and shockX and shockY turn the current power into draw offsets, so the offsets change only
 * as ticks run.
 */
package com.brivavan.engine.script;

import com.brivavan.engine.map.MapManager;
import com.brivavan.engine.map.perspective.PMap;
import com.brivavan.engine.map.sprite.Role;
import com.brivavan.engine.util.Tool;

/** Functions the map scripts and the game code call. */
public class ScFuncLib {

	private static int shockPower, shockType;

	/**
	 * Shakes the screen, starting power pixels wide and calming by one pixel a tick. type 0 shakes
	 * sideways, 1 up and down, 2 along a diagonal, 3 both ways at random.
	 */
	public static void shock(int power, int type) {
		shockPower = power;
		shockType = type;
	}

	/**
	 * Puts a role of id eid and the given type, as a map file lists it, on tile (tileX, tileY) of
	 * mm's map.
	 */
	public static void loadEnemy(MapManager mm, int eid, int type, int tileX, int tileY) {
		Role r = new Role(eid, null, mm.entity, mm.map);
		r.type = type;
		// Centres the role in its tile: with tileWH 32, tile (2, 3) gives (80, 112).
		r.setLocation(tileX * PMap.tileWH + (PMap.tileWH >> 1), tileY * PMap.tileWH + (PMap.tileWH >> 1));
		mm.map.addRole(r);
	}

	/** One logic tick of the shake. */
	public static void tick() {
		if (shockPower > 0)
			shockPower--;
	}

	private static float swing() {
		// Even powers push one way and odd ones the other, so the offset flips every tick as it
		// shrinks: 4, -3, 2, -1, 0.
		return shockPower == 0 ? 0 : (shockPower % 2 == 0 ? shockPower : -shockPower);
	}

	/** Offsets to draw the world with while it shakes. */
	public static float shockX() {
		return shockType == 1 ? 0 : shockType == 3 ? Tool.getRandomIn(-shockPower, shockPower) : swing();
	}

	public static float shockY() {
		return shockType == 0 ? 0 : shockType == 3 ? Tool.getRandomIn(-shockPower, shockPower) : swing();
	}
}
