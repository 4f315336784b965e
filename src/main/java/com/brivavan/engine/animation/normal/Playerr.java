/*
 * Animates one sprite instance. It holds the loaded AniGroup and a playback cursor made of the
 * action, frame, tick, remaining loops and end flag. The cursor moves forward with one
 * playAction() call per game tick, and paint draws the frame with the player's own rotation and
 * scale. Players made with cache share one AniGroup, so texture changes and clear() reach the
 * group while the cursor stays per player. save and load cover only the cursor, not the path or
 * the transform.
 */
package com.brivavan.engine.animation.normal;

import java.io.DataInputStream;
import java.io.IOException;

import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.brivavan.engine.storage.DataBase;
import com.brivavan.j2me.lcdui.Graphics;

/**
 * Plays a sprite: frames are numbered over the whole file (getFrame), actions are sequences of
 * those frames (setAction/playAction), one playAction() call is one tick.
 * <p>
 * Sprite file NAME.bin (big-endian, read with DataInputStream; written by tools/sprites.py):
 * <pre>
 * UTF   texture file, relative to the folder of the .bin (e.g. "Aim.png")
 * short module count; per module: short x, y, w, h       (region of the texture, top-left origin)
 * short frame count;  per frame:
 *         short piece count; per piece: short module, x, y   (top-left of the module from the anchor, y down)
 *         short area count;  per area:  short x, y, w, h     (collision area from the anchor, y down)
 * short action count; per action:
 *         byte  flags (bit 0 collision block, bit 1 hurt block)
 *         short step count; per step: short frame, ticks    (ticks = playAction() calls the frame stays)
 * </pre>
 */
public class Playerr {
	public AniGroup ag;
	public int currActionId;
	public int currentFrameID;
	/** Plays of the current action still to go; -1 loops forever. */
	private int loops;
	/** Ticks the current frame has been shown. */
	private int tick;
	private boolean end;
	private float rotate, scaleX = 1, scaleY = 1;
	private boolean cleared;

	public Playerr(String path) {
		this(path, false, false);
	}

	/**
	 * @param cache
	 *            share the loaded file with every other cached Playerr of the same path
	 * @param keep
	 *            keep the shared file loaded after its last user clears, for sprites that are
	 *            made again and again
	 */
	public Playerr(String path, boolean cache, boolean keep) {
		// Normalised before the lookup, so "Aim" and "Aim.bin" share one cache entry.
		if (!path.endsWith(".bin")) {
			path += ".bin";
		}
		ag = AniGroup.get(path, cache, keep);
		// Every player starts on action 0, looping forever.
		setAction(0, -1);
	}

	public Frame getFrame(int i) {
		return ag.frames[i];
	}

	public int getFrameSum() {
		return ag.frames.length;
	}

	public Action getAction(int a) {
		return ag.actions[a];
	}

	public Action getCurrAction() {
		return ag.actions[currActionId];
	}

	public Frame getCurrFrame() {
		// currentFrameID counts the action's steps, not the file's frames; getFrame uses the
		// file's numbering.
		return ag.actions[currActionId].frames[currentFrameID];
	}

	public void setAction(int a) {
		setAction(a, -1);
	}

	/**
	 * Starts action a from its first frame.
	 * 
	 * @param loops
	 *            how many times it plays, -1 forever; isEnd() turns true when the last play ends
	 */
	public void setAction(int a, int loops) {
		currActionId = a;
		currentFrameID = 0;
		tick = 0;
		this.loops = loops;
		end = false;
	}

	/**
	 * Advances one tick. A finished action stays on its last frame.
	 */
	public void playAction() {
		if (end) {
			return;
		}
		Action a = ag.actions[currActionId];
		// A frame stays for ticks[i] calls. With ticks 3, the first and second calls return here
		// and the third moves on; ticks of 0 or 1 move on at every call.
		if (++tick < a.ticks[currentFrameID]) {
			return;
		}
		tick = 0;
		if (currentFrameID < a.frames.length - 1) {
			currentFrameID++;
		} else if (loops > 0 && --loops == 0) {
			end = true;
		} else {
			currentFrameID = 0;
		}
	}

	/**
	 * Switches to action a (only if another action is playing) and advances one tick.
	 */
	public void playAction(int a, int loops) {
		// The same action keeps its place and its loop count, and the loops argument then has no
		// effect.
		if (a != currActionId) {
			setAction(a, loops);
		}
		playAction();
	}

	public boolean isEnd() {
		return end;
	}

	/**
	 * Draws the current frame at the anchor (x, y) with the player's rotation and scale.
	 */
	public void paint(Graphics g, float x, float y) {
		// true: the rotation and scale pivot on the anchor.
		getCurrFrame().paintFrame(g, x, y, rotate, true, scaleX, scaleY);
	}

	/**
	 * Rotation in degrees, counter-clockwise on the screen, about the anchor.
	 */
	public void setRotate(float rotate) {
		this.rotate = rotate;
	}

	public void setScale(float scaleX, float scaleY) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}

	/**
	 * Filters of the sprite's texture; a shared file changes for all its users.
	 */
	public void setFilter(TextureFilter min, TextureFilter mag) {
		ag.texture.setFilter(min, mag);
	}

	/**
	 * Releases the sprite's texture (a shared one only when its last user clears). The player is
	 * unusable afterwards.
	 */
	public void clear() {
		if (!cleared) {
			// The flag makes repeat calls harmless, so a shared group's user count drops only once
			// per player.
			cleared = true;
			ag.release();
		}
	}

	public void save(DataBase db) {
		// Written as shorts in this order; load must read the same order and types.
		db.putShort(currActionId);
		db.putShort(currentFrameID);
		db.putShort(loops);
		db.putShort(tick);
		db.putBool(end);
	}

	public void load(DataInputStream dis) throws IOException {
		// Restores only the cursor. The player must already hold the same sprite file, since the
		// indices are not checked against it.
		currActionId = dis.readShort();
		currentFrameID = dis.readShort();
		loops = dis.readShort();
		tick = dis.readShort();
		end = dis.readBoolean();
	}
}
