/*
 * A one-shot map event: its type and three ints are read from the map file, and checkEvent runs it
 * at most once per Event object.
 */
package com.brivavan.engine.map.event;

import com.brivavan.engine.map.MapManager;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * An event of a map, read from the event part of its file: a byte type, then three ints. The play
 * screen checks the map's events each tick while the hero stands; an event runs once per map load.
 * <ul>
 * <li>type 0, weather: the ints are passed to MapManager.setEffect(type, level, wind).</li>
 * </ul>
 */
public class Event {
	private static final int WEATHER = 0;

	private final int type;
	private final int a;
	private final int b;
	private final int c;
	private boolean done;

	public Event(DataInputStream dis) throws IOException {
		type = dis.readByte();
		a = dis.readInt();
		b = dis.readInt();
		c = dis.readInt();
	}

	/**
	 * Runs the event if it has not run yet; true when it ran, which ends this tick's checks.
	 */
	public boolean checkEvent(MapManager mm) {
		if (done) {
			return false;
		}
		// done is set before the type is checked, so an event of an unknown type also counts as
		// run and returns true.
		done = true;
		if (type == WEATHER) {
			mm.setEffect(a, b, c);
		}
		return true;
	}
}
