/*
 * Loads a sprite .bin once into a texture, module regions, frames and actions. Cached groups live
 * in a static map keyed by path, each with a user count. get() hands out either a private group or
 * the shared one, counting users, and Playerr.clear calls release() once per player. release()
 * disposes the texture when the count reaches zero and the group is not kept. Frames and actions
 * point into the module and frame arrays, so all of them stay valid exactly as long as the
 * texture.
 */
package com.brivavan.engine.animation.normal;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.brivavan.engine.util.Tool;

/**
 * The data of one sprite file (layout in Playerr): texture, modules, frames and actions. Groups
 * loaded with the cache flag are shared by every such Playerr of the same path.
 */
public class AniGroup {
	private static final HashMap<String, AniGroup> shared = new HashMap<String, AniGroup>();

	/** The sprite file, always ending in ".bin". */
	public String path;
	Texture texture;
	Frame[] frames;
	Action[] actions;
	/** Users of a shared group; -1 for a group owned by one Playerr. */
	private int users = -1;
	/** A shared group that stays loaded after its last user clears. */
	private boolean keep;

	static AniGroup get(String path, boolean cache, boolean keep) {
		if (!cache) {
			return new AniGroup(path);
		}
		AniGroup ag = shared.get(path);
		if (ag == null) {
			ag = new AniGroup(path);
			// Starts at 0 so the increment below makes the creator the first user.
			ag.users = 0;
			shared.put(path, ag);
		}
		ag.users++;
		// OR-ed in: once any user asks to keep the group, it stays kept.
		ag.keep |= keep;
		return ag;
	}

	private AniGroup(String path) {
		this.path = path;
		try {
			DataInputStream dis = Tool.getDataInputStream(path);
			// The texture name is resolved against the .bin's folder: "sprite/Aim.bin" with
			// "Aim.png" loads "sprite/Aim.png", and a path without '/' uses the name alone.
			texture = new Texture(Gdx.files.internal(path.substring(0, path.lastIndexOf('/') + 1) + dis.readUTF()));
			Module[] modules = new Module[dis.readShort()];
			for (int i = 0; i < modules.length; i++) {
				modules[i] = new Module(new TextureRegion(texture, dis.readShort(), dis.readShort(), dis.readShort(), dis.readShort()));
			}
			frames = new Frame[dis.readShort()];
			for (int i = 0; i < frames.length; i++) {
				Frame f = new Frame();
				int n = dis.readShort();
				f.modules = new Module[n];
				f.moduleX = new float[n];
				f.moduleY = new float[n];
				for (int j = 0; j < n; j++) {
					// Module, frame and action indices point into arrays that are already built,
					// so the file must list modules before frames and frames before actions.
					f.modules[j] = modules[dis.readShort()];
					f.moduleX[j] = dis.readShort();
					f.moduleY[j] = dis.readShort();
				}
				f.collides = new CollisionArea[dis.readShort()];
				for (int j = 0; j < f.collides.length; j++) {
					f.collides[j] = new CollisionArea(dis.readShort(), dis.readShort(), dis.readShort(), dis.readShort());
				}
				f.setBounds();
				frames[i] = f;
			}
			actions = new Action[dis.readShort()];
			for (int i = 0; i < actions.length; i++) {
				Action a = new Action();
				a.flags = dis.readByte();
				int n = dis.readShort();
				a.frames = new Frame[n];
				a.ticks = new int[n];
				for (int j = 0; j < n; j++) {
					a.frames[j] = frames[dis.readShort()];
					a.ticks[j] = dis.readShort();
				}
				actions[i] = a;
			}
			dis.close();
		} catch (IOException e) {
			// Wrapped as unchecked, so a missing or short file makes constructing the Playerr
			// fail.
			throw new GdxRuntimeException("Cannot read sprite " + path, e);
		}
	}

	public boolean withCollisionBlock(int action) {
		return (actions[action].flags & 1) != 0;
	}

	public boolean withHurtBlock(int action) {
		return (actions[action].flags & 2) != 0;
	}

	/**
	 * Drops one user; the texture is disposed when nobody uses the group any more, unless the group
	 * is kept.
	 */
	void release() {
		// A shared group's texture survives until the last user leaves. A kept group stays in the
		// map with 0 users and is reused by the next get.
		if (users > 0) {
			users--;
			if (users > 0 || keep) {
				return;
			}
			shared.remove(path);
		}
		// A private group, with users -1, always reaches this line.
		texture.dispose();
	}
}
