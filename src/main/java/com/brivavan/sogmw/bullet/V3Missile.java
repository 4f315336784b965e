/*
 * Pools a two-stage missile strike on a turret. A first instance with lineSpeed 0 plays its launch
 * animation, then spawns a second instance at the target with lineSpeed 10. When the second
 * instance's animation ends, execute applies area damage and leaves a crater. It then hits the
 * target at full power and triggers an explosion, screen shake and sound. set picks a random aim
 * offset on the target's frame.
 */
package com.brivavan.sogmw.bullet;

import com.brivavan.android.resource.SoundPlayer;
import com.brivavan.engine.Global;
import com.brivavan.engine.Sys;
import com.brivavan.engine.animation.normal.Playerr;
import com.brivavan.engine.map.perspective.PMap;
import com.brivavan.engine.map.sprite.Role;
import com.brivavan.engine.script.ScFuncLib;
import com.brivavan.engine.util.Rectangle;
import com.brivavan.engine.util.Tool;
import com.brivavan.j2me.lcdui.Graphics;
import com.brivavan.sogmw.MWDefenseMap;
import com.brivavan.sogmw.MWDefenseMapManager;
import com.brivavan.sogmw.tower.BaseTurret;

public class V3Missile extends BaseBullet {
	public Playerr ani;
	public float targetOffx, targetOffy;
	/**
	 * Squared blast radius, compared against squared distances to avoid a square root.
	 */
	public int r2;
	public BaseTurret target;

	private static int currIndex;
	private static V3Missile[] nodes = new V3Missile[32];

	public V3Missile(PMap map, int bullet, int range, float x, float y, float lineSpeed, float power, BaseTurret target, int team) {
		this.map = map;
		ani = new Playerr(Sys.spriteRoot + "Bullet", true, true);
		set(bullet, range, x, y, lineSpeed, power, target, team);
	}

	/**
	 * Same pool scheme as the other bullets: take the first empty or idle slot, otherwise double
	 * the array and retry.
	 */
	public static V3Missile newObject(PMap map, int bullet, int range, float x, float y, float lineSpeed, float power, BaseTurret target, int team) {
		for (int i = 0; i < nodes.length; i++) {
			if (nodes[i] == null) {
				nodes[i] = new V3Missile(map, bullet, range, x, y, lineSpeed, power, target, team);
				return nodes[i];
			} else if (!nodes[i].isInUse()) {
				return nodes[i].set(bullet, range, x, y, lineSpeed, power, target, team);
			}
		}
		int n = nodes.length * 2;
		System.out.println("Missile Pool Doble List: " + n);

		V3Missile[] ns = new V3Missile[n];
		for (int i = 0; i < nodes.length; i++) {
			ns[i] = nodes[i];
		}
		nodes = ns;

		return newObject(map, bullet, range, x, y, lineSpeed, power, target, team);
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

	public void clear() {
		this.inUse = false;
	}

	public void execute() {
		this.dead = true;
		setInUse(false);

		// Only the impact stage (non-zero lineSpeed) deals damage; the launch stage stops after
		// marking itself dead.
		if (lineSpeed != 0) {
			for (Role role = map.roleList.start; role != null; role = role.next) {
				if (role.isTurret) {
					BaseTurret turret = (BaseTurret) role;
					float distSq = (x - turret.x) * (x - turret.x) + (y - turret.y) * (y - turret.y);
					if ((turret.team != team) && distSq < r2 && (walkType == turret.getWalkType() || walkType == 2)) {
						turret.setHurtFrom(orgx, orgy);
						// Splash falls off linearly in squared distance: with range 40, r2 = 1600,
						// a turret 20 away has distSq 400 and takes power * 1200/1600 * 0.5 =
						// 0.375 power.
						turret.hurt(power * (r2 - distSq) / r2 * 0.5f, 0);
					}
				}
			}

			((MWDefenseMap) map).addDynamicObject(MWDefenseMap.v3crater, (int) x, (int) y);
			target.hurt(power, 0);
			MWDefenseMapManager.addAnimation(Animation.newObject(Sys.spriteRoot + "Explo_v3", 0, false, x, y, false));
			ScFuncLib.shock(6, 3);

			if (Global.enableSound) {
				SoundPlayer.play(Sys.soundRoot + "explo0.ogg");
			}
		}
	}

	@Override
	public void logic() {
		if (!dead) {
			ani.playAction();
			if (ani.isEnd()) {
				dead = true;
				if (lineSpeed == 0) {
					// launch a second missile that strikes the target
					MWDefenseMapManager.addBullet(V3Missile.newObject(map, 16, (int) Tool.sqrt(r2), target.x, target.y, 10, power, target, team));
				} else
					execute();
			}
		}
	}

	@Override
	public void paint(Graphics g, float xOff, float yOff) {
		if (!dead) {
			ani.paint(g, x + xOff, y + yOff);
		}
	}

	public V3Missile set(int bullet, int range, float x, float y, float lineSpeed, float power, BaseTurret target, int team) {
		setInUse(true);
		dead = false;
		this.r2 = (range) * (range);
		this.orgx = x;
		this.x = x;
		this.orgy = y;
		this.y = y;
		this.power = power;
		this.lineSpeed = lineSpeed;
		this.target = target;
		this.team = team;
		Rectangle targetRect = target.anim.getCurrFrame().getRectangle();

		// Draws a random value over half the target frame's width and height and shifts it back by
		// a quarter of each dimension.
		targetOffx = Tool.getRandom((int) (targetRect.width / 2f)) - targetRect.width / 4f;
		targetOffy = Tool.getRandom((int) (targetRect.height / 2f)) - targetRect.height / 4f;

		if (target.isPlane()) {
			// Planes get the aim offset raised by the plane height.
			targetOffy -= BaseTurret.planeHeight;
		}
		ani.setAction(bullet, 1);
		return this;
	}
}
