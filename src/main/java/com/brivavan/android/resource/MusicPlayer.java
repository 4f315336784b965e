/*
 * Keeps at most one Music in a static field. play disposes the previous one before loading the
 * next, and a failed load leaves nothing playing.
 */
package com.brivavan.android.resource;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.brivavan.engine.Global;

/** Streams a longer sound once; the last one is stopped and freed when the next starts. */
public class MusicPlayer {

	private static Music music;

	public static void play(String name) {
		if (Gdx.audio == null || !Global.enableSound)
			return;
		if (music != null)
			music.dispose();
		// Cleared first, so a failed load never leaves the disposed Music referenced.
		music = null;
		try {
			music = Gdx.audio.newMusic(Gdx.files.internal(SoundPlayer.path(name)));
			music.play();
		} catch (Exception e) {
			System.out.println("no music " + name);
		}
	}
}
