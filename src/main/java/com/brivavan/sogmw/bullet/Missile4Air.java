/*
 * Drives a homing missile aimed at an air target: each tick it speeds up toward a chosen damage
 * point on a BaseTurret and follows that point as the target moves. On arrival it damages the
 * target, spawns an explosion and may play a sound. Instances come from a static pool through
 * newObject, which either builds a new missile or re-arms a free one with set. When smoke is
 * enabled, each missile owns a particle trail built from one shared definition, and its pool slot
 * is freed only once that trail has died out.
 */
package com.brivavan.sogmw.bullet;

import com.brivavan.android.resource.CatFileReader;
import com.brivavan.android.resource.SoundPlayer;
import com.brivavan.editor.particleeditor.data.ParticleSystemDef;
import com.brivavan.engine.Global;
import com.brivavan.engine.Sys;
import com.brivavan.engine.animation.normal.Playerr;
import com.brivavan.engine.map.perspective.PMap;
import com.brivavan.engine.util.Tool;
import com.brivavan.j2me.lcdui.Graphics;
import com.brivavan.particle.CatParticleSystem;
import com.brivavan.sogmw.MWDefenseMapManager;
import com.brivavan.sogmw.Statics;
import com.brivavan.sogmw.tower.BaseTurret;

import java.io.IOException;

public class Missile4Air extends BaseBullet {

	private static int currIndex = 0;
	/**
	 * Pool storage: slots fill from index 0 upward and are set back to null only by releasePool,
	 * so the first null slot marks the end of the used part.
	 */
	private static Missile4Air nodes[] = new Missile4Air[32];
	/**
	 * Smoke definition shared by every missile, loaded once on the first construction made with
	 * smoke enabled.
	 */
	public static ParticleSystemDef def;

	public CatParticleSystem particle;
	public float targetOffx;
	public float targetOffy;
	public int r;
	/**
	 * Straight-line distance from launch to the aim point, fixed in set; paint divides by it.
	 */
	public float distance;
	/**
	 * Distance still left to the aim point, updated by logic each tick and read by paint.
	 */
	public float currDistance;
	public Playerr ani;
	public BaseTurret target;
	private int hurtId;

	public Missile4Air(PMap map, int actionNo, int r, float orgx, float orgy,
			float lineSpeed, int power, BaseTurret target, int team) {
		this.map = map;
		ani = new Playerr(Sys.spriteRoot + "Bullet", true, true);

		if (Statics.showSmoke) {
			if (def == null) {
				def = new ParticleSystemDef();
				try {
					def.read(CatFileReader.read(Sys.particleRoot + "PSmoke.par").read());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (particle == null) {
				particle = def.createParticleSystem(false);
				particle.setDefaultSecondsElapsed(.05f);
			}
		}

		set(actionNo, r, orgx, orgy, lineSpeed, power, target, team);
	}

	public static Missile4Air newObject(PMap map, int actionNo, int r,
			float orgx, float orgy, float lineSpeed, int power,
			BaseTurret target, int team) {
		// A null slot means no later slot holds a missile, so a new one is built there; otherwise
		// the first idle missile found is re-armed.
		for (int i = 0; i < nodes.length; i++) {
			if (nodes[i] == null) {
				nodes[i] = new Missile4Air(map, actionNo, r, orgx, orgy,
						lineSpeed, power, target, team);
				return nodes[i];
			}
			if (!nodes[i].isInUse()) {
				return nodes[i].set(actionNo, r, orgx, orgy, lineSpeed, power,
						target, team);
			}
		}
		// pool is full: double its size and try again
		{
			int n = nodes.length * 2;
			System.out.println("AirMissile Pool Doble List: " + n);
			Missile4Air[] nnodes = new Missile4Air[n];
			for (int i = 0; i < nodes.length; i++) {
				nnodes[i] = nodes[i];
			}
			nodes = nnodes;
		}

		// After doubling, the slot at the old length is null, so this retry builds a missile
		// there.
		return newObject(map, actionNo, r, orgx, orgy, lineSpeed, power, target,
				team);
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
		inUse = false;
	}

	public void execute() {
		dead = true;
		if (Statics.showSmoke) {
			// With smoke on, the slot stays busy until the trail fades out; the die handler
			// installed in set frees it.
			particle.setLifeCycle(0);
		} else {
			setInUse(false);
		}
		target.setAttackFrom(from);
		target.hurt(power, 0);
		target.addDamagePt(hurtId);
		MWDefenseMapManager.addAnimation(Animation.newObject(Sys.spriteRoot
				+ "Explo_vehicle", 0, false, x, y, true));

		if (Global.enableSound) {
			SoundPlayer.play(Sys.soundRoot + "explo0.ogg");
		}
	}

	public void logic() {
		if (!dead) {
			// Speed grows by 10% per tick: a launch speed of 4 becomes 4.4, then 4.84.
			lineSpeed *= 1.10f;

			// The aim point is recomputed from the target's current position each tick, so the
			// missile follows a moving target.
			currDistance = Tool.getDistanceF(x, y, target.x + targetOffx,
					target.y + targetOffy);
			// Once less than one step remains, the missile snaps onto the aim point instead of
			// stepping past it.
			if (currDistance < lineSpeed) {
				x = target.x + targetOffx;
				y = target.y + targetOffy;
				execute();
			} else {
				float[] spd = calcSpeed(x, y, target.x + targetOffx, target.y
						+ targetOffy, lineSpeed);
				getAngle();
				ani.setRotate(-angle + 270);
				x += spd[0];
				y += spd[1];
				ani.playAction();
			}
			if (Statics.showSmoke) {
				particle.setPosition(x, y);
			}
		}
	}

	public void paint(Graphics g, float offx, float offy) {
		// Fraction of the flight done: with distance 100 and 25 left, per is 0.75, so the dark
		// shadow pass is squeezed to 0.625 width and drawn planeHeight * 0.75 below the missile.
		float per = (distance - currDistance) / distance;
		g.setColor(0f, 0f, 0f, .8f);
		ani.setScale((1 - per) * .5F + .5f, 1);
		ani.paint(g, x + offx, y + BaseTurret.planeHeight * per + offy);
		ani.setScale(1, 1);
		g.setColor(1, 1, 1, 1);
		ani.paint(g, x + offx, y + offy);
	}

	public Missile4Air set(int actionNo, int r, float orgx, float orgy,
			float lineSpeed, int power, BaseTurret target, int team) {
		setInUse(true);
		dead = false;
		this.r = r;
		this.orgx = orgx;
		this.x = orgx;
		this.orgy = orgy;
		this.y = orgy;
		this.power = power;
		this.lineSpeed = lineSpeed;
		this.target = target;
		this.team = team;

		// Chooses which damage point on the target this missile aims at; the same id goes to
		// addDamagePt on impact.
		hurtId = Tool.getRandom(0xA);

		targetOffx = target.getDamageOffx(hurtId);
		targetOffy = target.getDamageOffy(hurtId);

		tox = target.x + targetOffx;
		toy = target.y + targetOffy;

		distance = Tool.getDistanceF(orgx, orgy, target.x + targetOffx,
				target.y + targetOffy);

		ani.setAction(actionNo + 1, -1);

		if (Statics.showSmoke) {
			// An endless life cycle keeps the trail emitting until execute sets it to 0.
			particle.setLifeCycle(Integer.MAX_VALUE);
			particle.setPosition(orgx, orgy);
			// Advances the fresh trail by 0.1 seconds at the launch point before it is registered
			// for drawing.
			particle.onUpdate(.1f);
			MWDefenseMapManager.addParticle(particle);
			// A new handler is installed on every re-arm; when the last particle dies it
			// unregisters the trail and frees the pool slot.
			particle.setOnParticlesDie(new CatParticleSystem.ParticleSystemDieHandler() {
				@Override
				public void handle() {
					MWDefenseMapManager.removeParticle(particle);
					setInUse(false);
				}
			});
		}
		return this;
	}

}
