/*
 * Pools short-lived arc effects that link a source point to a turret and deal damage when their
 * animation finishes. newObject hands out a pooled instance and set loads the endpoints and
 * precomputes length and angle. logic advances the one-shot animation each tick and applies the
 * hit when it ends, while paint stretches the current frame between the endpoints.
 */
package com.brivavan.sogmw.bullet;

import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.math.MathUtils;
import com.brivavan.engine.Sys;
import com.brivavan.engine.animation.normal.Module;
import com.brivavan.engine.animation.normal.Playerr;
import com.brivavan.engine.map.perspective.PMap;
import com.brivavan.j2me.lcdui.Graphics;
import com.brivavan.sogmw.tower.BaseTurret;

public class TeslaArc extends BaseBullet {
	private Playerr ani;
	private int reflectRange = 120;
	private int reflectTime;
	private float angle;
	private BaseTurret target;
	public float tox, toy;
	private float distance;
	private float scale = 1;

	private float laserWidth, laserSize;
	private static TeslaArc[] nodes = new TeslaArc[32];
	private static int currIndex;

	public TeslaArc(PMap map, float orgx, float orgy, float tox, float toy, int ani, int reflectTime, float power, BaseTurret target) {
		this.ani = new Playerr(Sys.spriteRoot + "Bullet", true, true);
		set(map, orgx, orgy, tox, toy, ani, reflectTime, power, target);
	}

	/**
	 * Takes the first empty slot or the first idle arc; if neither exists the array doubles, e.g.
	 * 32 to 64, and the recursive call lands in the new empty slot 32.
	 */
	public static TeslaArc newObject(PMap map, float orgx, float orgy, float tox, float toy, int ani, int reflectTime, float power, BaseTurret target) {
		for (int i = 0; i < nodes.length; i++) {
			if (nodes[i] == null) {
				nodes[i] = new TeslaArc(map, orgx, orgy, tox, toy, ani, reflectTime, power, target);
				return nodes[i];
			} else if (!nodes[i].isInUse()) {
				return nodes[i].set(map, orgx, orgy, tox, toy, ani, reflectTime, power, target);
			}
		}

		TeslaArc[] ns = new TeslaArc[nodes.length * 2];
		for (int i = 0; i < nodes.length; i++) {
			ns[i] = nodes[i];
		}
		nodes = ns;

		return newObject(map, orgx, orgy, tox, toy, ani, reflectTime, power, target);
	}

	private void release() {
		this.ani.clear();
		this.ani = null;
	}

	/**
	 * Frees each arc's animation and nulls its slot, so later requests build new arcs from
	 * scratch.
	 */
	public static void releasePool() {
		currIndex = 0;
		for (int i = 0; i < nodes.length; i++) {
			if (nodes[i] != null) {
				nodes[i].release();
				nodes[i] = null;
			}
		}
	}

	private TeslaArc set(PMap map, float orgx, float orgy, float tox, float toy, int ani, int reflectTime, float power, BaseTurret target) {
		dead = false;
		setInUse(true);

		// The sizes below read the first module of the current frame, so that frame needs at least
		// one module.
		this.ani.setAction(ani, 1);
		laserSize = this.ani.getCurrFrame().modules[0].textureRegion.getRegionHeight();
		laserWidth = this.ani.getCurrFrame().modules[0].textureRegion.getRegionWidth();

		this.map = map;
		this.orgx = orgx;
		this.x = orgx;
		this.orgy = orgy;
		this.y = orgy;
		this.tox = tox;
		this.toy = toy;
		this.reflectTime = reflectTime;
		this.power = power;
		this.target = target;
		distance = (float) Math.sqrt((tox - orgx) * (tox - orgx) + (orgy - toy) * (orgy - toy));
		// Example: origin (0,0) and target (100,0) give distance 100 and atan2(0,-100) = 180
		// degrees, so paint rotates by 180 - 180 = 0.
		angle = MathUtils.atan2(orgy - toy, orgx - tox) * MathUtils.radiansToDegrees;
		return this;
	}

	@Override
	public void clear() {
		inUse = false;
	}

	@Override
	public void execute() {
	}

	@Override
	public void logic() {
		if (!dead) {
			this.ani.playAction();
			// Damage lands only when the animation ends, and then the arc frees itself for reuse.
			if (this.ani.isEnd()) {
				target.setAttackFrom(from);
				target.setHurtFrom(orgx, orgy);
				target.hurt(power, 0);
				dead = true;
				setInUse(false);
			}
		}
	}

	@Override
	public void paint(Graphics g, float xOff, float yOff) {
		// additive blending for the arc
		g.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		for (int i = 0; i < ani.getCurrFrame().modules.length; i++) {
			Module myModule = ani.getCurrFrame().modules[i];

			float imageWidth = myModule.textureRegion.getRegionWidth();
			float midX = (this.x + this.tox) / 2;
			float midY = (this.y + this.toy) / 2;

			// stretch the module to span the distance to the target
			float w = distance / imageWidth;
			g.draw(myModule.textureRegion, midX - myModule.halfW, midY - myModule.halfH, myModule.halfW, myModule.halfH,

			myModule.width, myModule.height, w, 1, 180 - angle);
		}
		// Restores normal alpha blending so later draws are not additive.
		g.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}

}
