/*
 * Pooled anti-air shots that fly in a straight line from a start point to the spot where their
 * target stood at launch. Each logic call recomputes the remaining distance and either steps by
 * lineSpeed through calcSpeed or, when closer than one step, snaps to the end point and calls
 * execute. execute damages the target, spawns an additive explosion Animation and plays a sound
 * chosen by level. paint draws a scaled, darkened shadow offset by progress, then the shot itself.
 * The pool starts at eight and doubles when full.
 */
package com.brivavan.sogmw.bullet;

import com.brivavan.android.resource.SoundPlayer;
import com.brivavan.engine.Global;
import com.brivavan.engine.Sys;
import com.brivavan.engine.animation.normal.Playerr;
import com.brivavan.engine.map.perspective.PMap;
import com.brivavan.engine.util.Tool;
import com.brivavan.j2me.lcdui.Graphics;
import com.brivavan.sogmw.MWDefenseMapManager;
import com.brivavan.sogmw.tower.BaseTurret;

public class AntiAirBullet extends BaseBullet {
	private static AntiAirBullet[] nodes = new AntiAirBullet[8];
	private static int currIndex;

	public static AntiAirBullet newObject(PMap map, int level, int range, float startX, float startY, float lineSpeed, int power, BaseTurret target,
			int flyId, int team) {
		for (int i = 0; i < nodes.length; i++) {
			if (nodes[i] == null) {
				nodes[i] = new AntiAirBullet(map, level, range, startX, startY, lineSpeed, power, target, flyId, team);
				return nodes[i];
			}
			// Any idle entry can be reused, since all share the same sprite file.
			if (!nodes[i].isInUse()) {
				return nodes[i].set(level, range, startX, startY, lineSpeed, power, target, flyId, team);
			}
		}
		int blen = nodes.length * 2;
		System.out.println("CannonBullet Pool Doble List: " + blen);
		AntiAirBullet[] b = new AntiAirBullet[blen];
		for (int i = 0; i < nodes.length; i++) {
			b[i] = nodes[i];
		}
		nodes = b;
		return newObject(map, level, range, startX, startY, lineSpeed, power, target, flyId, team);
	}

	private void release() {
		ani.clear();
		ani = null;
	}

	public static void releasePool() {
		currIndex = 0;
		for (int i = 0; i < nodes.length; i++) {
			if (nodes[i] != null) {
				nodes[i].release();
				nodes[i] = null;
			}
		}
	}

	public float currDistance;
	public float distance;
	public int level;
	public int r2;
	public BaseTurret target;
	public Playerr ani;

	public AntiAirBullet(PMap map, int level, int range, float startX, float startY, float lineSpeed, int power, BaseTurret target, int flyId,
			int team) {
		this.map = map;
		// Every shot loads the same looping Bullet sprite.
		ani = new Playerr(Sys.spriteRoot + "Bullet", true, true);
		set(level, range, startX, startY, lineSpeed, power, target, flyId, team);
	}

	@Override
	public void clear() {
		inUse = false;
	}

	@Override
	public void execute() {
		dead = true;
		setInUse(false);
		// The attacker is recorded on the target before the damage is applied.
		target.setAttackFrom(from);
		target.hurt(power, 0);
		// The explosion appears at the impact point, with additive blending.
		MWDefenseMapManager.addAnimation(Animation.newObject(Sys.spriteRoot + "Explo_vehicle", 0, false, x, y, true));
		if (Global.enableSound) {
			// Only levels 0 to 2 have a sound; any other level stays silent.
			if (level == 0) {
				if (Global.enableSound) {
					SoundPlayer.play(Sys.soundRoot + "cannon_explo0.ogg", 0.5f);
				}
			} else if (level == 1) {
				if (Global.enableSound) {
					SoundPlayer.play(Sys.soundRoot + "cannon_explo1.ogg", 0.5f);
				}
			} else if (level == 2) {
				if (Global.enableSound) {
					SoundPlayer.play(Sys.soundRoot + "cannon_explo2.ogg", 0.5f);
				}
			}
		}
	}

	@Override
	public void logic() {
		if (dead) {
			return;
		}
		// Kept in a field because paint reads it to compute flight progress.
		currDistance = Tool.getDistanceF(x, y, tox, toy);
		// Snapping avoids overshoot: with lineSpeed 6 and 4 units left, the shot lands exactly on
		// the target point this frame.
		if (currDistance < lineSpeed) {
			x = tox;
			y = toy;
			execute();
		} else {
			float[] s = calcSpeed(x, y, tox, toy, lineSpeed);
			x += s[0];
			y += s[1];
			ani.playAction();
		}
	}

	@Override
	public void paint(Graphics g, float dx, float dy) {
		// Progress runs from 0 at launch to 1 at arrival. Example: distance 100, currDistance 25
		// gives rate 0.75, so the shadow is drawn at horizontal scale 0.625 and offset by 0.75 of
		// planeHeight.
		float rate = (distance - currDistance) / distance;
		g.setColor(0.0f, 0.0f, 0.0f, 0.8f);
		ani.setScale(0.5f + 0.5f * (1 - rate), 1.0f);
		ani.paint(g, x + dx, y + BaseTurret.planeHeight * rate + dy);

		// Scale and colour are reset so the shot itself, and later draws, are not shrunk or
		// tinted.
		ani.setScale(1.0f, 1.0f);
		g.setColor(1.0f, 1.0f, 1.0f, 1.0f);
		ani.paint(g, x + dx, y + dy);
	}

	public AntiAirBullet set(int level, int range, float startX, float startY, float lineSpeed, int power, BaseTurret target, int flyId, int team) {
		setInUse(true);
		dead = false;
		this.level = level;
		r2 = range * range;
		x = startX;
		y = startY;
		this.power = power;
		this.lineSpeed = lineSpeed;
		// The end point is fixed at launch, so the shot lands where the target was, yet damage
		// still goes to the target object.
		tox = target.x;
		toy = target.y;
		this.target = target;
		this.team = team;
		ani.setAction(5, -1);
		// The full flight length, used by paint as the denominator of progress.
		distance = Tool.getDistanceF(x, y, tox, toy);
		return this;
	}
}
