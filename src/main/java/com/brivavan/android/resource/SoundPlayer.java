/*
 * Turns a sound name into a path, loads it through libGDX on first use and keeps it in a static
 * map keyed by that path, so later plays reuse the loaded Sound. MusicPlayer resolves its files
 * with the same path().
 */
package com.brivavan.android.resource;

import java.util.HashMap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.brivavan.engine.Global;
import com.brivavan.engine.Sys;

/**
 * Plays short sounds, loaded once and kept. A bare name ("btn.ogg", "upgrade1") is taken from
 * Sys.soundRoot, and a name without an extension gets ".ogg". Without an audio device, or while
 * Global.enableSound is off, nothing plays.
 */
public class SoundPlayer {

	private static final HashMap<String, Sound> sounds = new HashMap<String, Sound>();

	static String path(String name) {
		if (name.indexOf('/') < 0)
			name = Sys.soundRoot + name;
		// An extension counts only after the last '/': "btn" becomes "btn.ogg" and "a.b/c" becomes
		// "a.b/c.ogg".
		if (name.lastIndexOf('.') <= name.lastIndexOf('/'))
			name = name + ".ogg";
		return name;
	}

	private static Sound get(String name) {
		if (Gdx.audio == null || !Global.enableSound)
			return null;
		String p = path(name);
		// Keyed by the resolved path, so "btn" and "btn.ogg" share one Sound.
		Sound s = sounds.get(p);
		if (s == null) {
			try {
				s = Gdx.audio.newSound(Gdx.files.internal(p));
			} catch (Exception e) {
				System.out.println("no sound " + p);
			}
			sounds.put(p, s);
		}
		return s;
	}

	public static void play(String name) {
		play(name, 1f);
	}

	public static void play(String name, float volume) {
		Sound s = get(name);
		if (s != null)
			s.play(volume);
	}

	/** With stopLast, a sound still playing from an earlier call of the same name is stopped first. */
	public static void play(String name, boolean cache, boolean stopLast) {
		Sound s = get(name);
		if (s != null) {
			if (stopLast)
				s.stop();
			s.play();
		}
	}
}
