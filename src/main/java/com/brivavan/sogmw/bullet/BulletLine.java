/*
 * Pooled laser beam drawn as one textured strip stretched from its origin toward a target. It is
 * blended additively and jittered along the beam each frame. It lives only as long as its
 * animation and applies no damage itself here. Any idle pooled instance can be reused, since all
 * of them load the same sprite, and releasePool frees every animation.
 */
package com.brivavan.sogmw.bullet;

import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.brivavan.engine.Sys;
import com.brivavan.engine.animation.normal.Playerr;
import com.brivavan.engine.map.perspective.PMap;
import com.brivavan.engine.util.Tool;
import com.brivavan.j2me.lcdui.Graphics;
import com.brivavan.sogmw.tower.BaseTurret;

import java.util.Vector;

public class BulletLine extends BaseBullet {
	
	private Playerr ani;
	public float tox,toy;
	/**
	 * Starts with 32 slots; newObject doubles the array when every slot is in use.
	 */
	private static BulletLine[] nodes = new BulletLine[32];
	private static int currIndex;
	private float laserSize;
	private float laserWidth;
	private float distance, angle;
	private float dx, dy;
	private int ran;
	
	private int reflectRange = 120;
	private int reflectTime;

	private Vector<BaseTurret> targeted = new Vector<BaseTurret>();
	
	private BaseTurret target;
	public BulletLine(PMap map, float orgx, float orgy, float tox, float toy, int reflectTime, int power, BaseTurret target){
		ani = new Playerr(Sys.spriteRoot+"Bullet", true, true);
		set(map, orgx, orgy, tox, toy,reflectTime, power, target);
	}
	public static BulletLine newObject(PMap map, float orgx, float orgy, float tox, float toy, int reflectTime, int power, BaseTurret target){
		for (int i = 0; i < nodes.length; i++) {
			if (nodes[i] == null) {
				nodes[i] = new BulletLine(map,orgx, orgy, tox, toy,reflectTime, power, target);
				return nodes[i];
			}else if (!nodes[i].isInUse()) {
				return nodes[i].set(map,orgx, orgy, tox, toy,reflectTime, power, target);
			}
		}
		int size = nodes.length*2;
		BulletLine[] tmp = new BulletLine[size];
		for (int i = 0; i < nodes.length; i++) {
			tmp[i] = nodes[i];
		}
		nodes = tmp;
		return newObject(map,orgx, orgy, tox, toy,reflectTime, power, target);
	}
	
	@Override
	public void execute() {
		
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
	
	private BulletLine set(PMap map, float orgx, float orgy, float tox, float toy, int reflectTime, int power, BaseTurret target){
		dead = false;
		setInUse(true);
		ani.setAction(7,1);
		// Half the texture height by integer division, so a 9 pixel region gives 4.
		laserSize = ani.getCurrFrame().modules[0].textureRegion.getRegionHeight()/2;
		laserWidth = ani.getCurrFrame().modules[0].textureRegion.getRegionWidth()/2;
		this.map = map;
		x = orgx;
		y = orgy;
		this.tox = tox;
		this.toy = toy;
		this.reflectTime = reflectTime;
		this.power = power;
		this.target = target;
		targeted.clear();
		targeted.add(target);
		// One tenth of the vector from origin to target, used as the jitter step in paint.
		dx = (tox-orgx)/10f;
		dy = (toy-orgy)/10f;
		// angle is the direction from the target back to the origin, for example 180 when the
		// target lies straight to the right.
		distance = (float)Math.sqrt((tox-orgx)*(tox-orgx)+(orgy-toy)*(orgy-toy));
		// radians to degrees
		angle = MathUtils.atan2(orgy-toy, orgx-tox)*MathUtils.radiansToDegrees;
		return this;
	}
	
	@Override
	public void clear() {
		inUse = false;
	}

	@Override
	public void logic() {
		if(dead) return;
		// Sets how many tenth-steps the beam is shifted along its own axis in this frame.
		ran = Tool.getRandom(10);
		ani.playAction();
		// The beam dies and frees its slot when its one-shot animation ends.
		if(ani.isEnd()) {
			dead = true;
			setInUse(false);
		}
	}

	@Override
	public void paint(Graphics g,float offx,float offy) {
		// additive blending for the laser
		g.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		TextureRegion tr = ani.getCurrFrame().modules[0].textureRegion;
		// Rotation 180 minus angle points the strip from origin toward target; a target straight
		// to the right gives angle 180 and rotation 0.
		g.draw(tr,x+offx+dx*ran, y+offy-laserSize+dy*ran,0,laserSize/2,distance/2,laserSize,0.5f,0.5f, 180-angle);
		// Restores normal alpha blending, otherwise everything drawn afterwards would stay
		// additive.
		g.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}

}
