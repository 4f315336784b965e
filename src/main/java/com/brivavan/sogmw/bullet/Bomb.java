/*
 * Pooled falling bomb. newObject hands out a free instance, and logic drops it under constant
 * acceleration while it drifts sideways. On reaching its ground line it leaves a crater, plays
 * explosion effects and damages opposing ground units within radius. Instances stay in the static
 * pool after exploding and are reused only by a request for the same sprite file. releasePool
 * frees every animation and empties the pool, so it must not run while bombs are still being
 * updated or painted.
 */
package com.brivavan.sogmw.bullet;

import com.brivavan.android.resource.SoundPlayer;
import com.brivavan.engine.Global;
import com.brivavan.engine.Sys;
import com.brivavan.engine.animation.normal.Playerr;
import com.brivavan.engine.map.perspective.PMap;
import com.brivavan.engine.map.sprite.Role;
import com.brivavan.engine.script.ScFuncLib;
import com.brivavan.j2me.lcdui.Graphics;
import com.brivavan.sogmw.MWDefenseCover;
import com.brivavan.sogmw.MWDefenseMap;
import com.brivavan.sogmw.MWDefenseMapManager;
import com.brivavan.sogmw.tower.BaseTurret;

public class Bomb extends BaseBullet {

	
	public float height;
	public float radius;
	
	public float x,y,vy;
	// fall acceleration per frame
	public float a = .5f;
	
	/**
	 * Slots keep bombs between uses, and a slot can be reused once its bomb's inUse is false.
	 */
	private static Bomb[] nodes = new Bomb[16];
	private static int currIndex;
	public Playerr ani;
	

	private int angleSet;
	public float startY;
	
	public Bomb(String path,PMap map, int no,float orgx,float orgy,float height,float speed,float radius,float power, int team){
		ani = new Playerr(path, true, true);
		ani.setScale(0.7f,0.7f);
		set(no, map,orgx,orgy, height, speed, radius, power, team);
	}
	
	public static Bomb newObject(String path,PMap map, int no,float orgx,float orgy,float height,float speed,float radius,float power, int team){
		if(!path.endsWith(".bin")) path += ".bin";
		// The scan takes the first empty slot or the first idle bomb whose animation was loaded
		// from the same path, because a bomb's sprite file is fixed when it is built.
		for (int i = 0; i < nodes.length; i++) {
			if (nodes[i] == null) {
				nodes[i] = new Bomb(path,map,no,orgx,orgy, height, speed, radius, power, team);
				return nodes[i];
			}else if (!nodes[i].isInUse() && nodes[i].ani.ag.path.equals(path)) {
				return nodes[i].set(no,map,orgx,orgy, height, speed, radius, power, team);
			}
		}
		// all slots busy: double the pool and retry
		int size = nodes.length*2;
		System.out.println("Bomb Pool Doble List: "+size);
		Bomb[] tmp = new Bomb[size];
		for (int i = 0; i < nodes.length; i++) {
			tmp[i] = nodes[i];
		}
		nodes = tmp;
		// After doubling, for example from 16 to 32 slots, the retry passes the 16 busy slots and
		// builds a new bomb in slot 16.
		return newObject(path,map,no,orgx,orgy, height, speed, radius, power, team);
	}
	
	/**
	 * Frees the animation and leaves the instance unusable; only releasePool calls it.
	 */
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
	
	@Override
	public void clear() {
		// Only marks the slot free and keeps the animation for reuse.
		inUse = false;
	}

	@Override
	public void logic() {
		
		if(dead) return;
		
		// landed on the ground: explode
		if(y==startY+height){
			dead = true;
			setInUse(false);
			((MWDefenseMap)map).addDynamicObject(MWDefenseMap.v3crater, (int)x, (int)y);
			
			if(Global.enableSound) SoundPlayer.play(Sys.soundRoot+"bomb_explo.ogg");
			MWDefenseMapManager.addAnimation(
					Animation.newObject(Sys.spriteRoot+"Explo_v3", 0, false,x,y,false)
			);
			ScFuncLib.shock(6, 3);
		
			Role r = map.roleList.start;
			while(r!=null){
				if(r.isTurret || r.isEnemy){
					BaseTurret e = (BaseTurret)r;
					// Squared distances avoid a square root, and only units with walk type 0 can
					// be hit.
					if(
							(x-e.x)*(x-e.x)+(y-e.y)*(y-e.y)<radius*radius &&
							e.getWalkType() == 0
					){
						if(team!=e.team) {
							e.hurt(power,0);
							// Counts kills made by team 1 bombs; the else-if chain requests only
							// the highest milestone reached.
							if(e.hp<=0 && team == 1){
								MWDefenseCover.instance.bomberKilled++;
								if(MWDefenseCover.instance.bomberKilled >= 100000) MWDefenseMapManager.instance.getAchieve(23);
								else if(MWDefenseCover.instance.bomberKilled >= 10000) MWDefenseMapManager.instance.getAchieve(22);
								else if(MWDefenseCover.instance.bomberKilled >= 1000) MWDefenseMapManager.instance.getAchieve(21);
							}
						}
					}
				}
				r = r.next;
			}
		}
		vy+=a;
		y+=vy;
		x+=lineSpeed;
		angleSet++;
		ani.setRotate(-angleSet);
		if(y>startY+height) {
			y = startY+height;
		}
		ani.playAction();
	}

	@Override
	public void paint(Graphics g,float offx,float offy) {
		if(dead) return;
		
		// shadow on the ground
		g.setColor(0, 0, 0, 0.5f);
		ani.paint(g, x+offx, startY+height+offy);
		
		g.setColor(1f, 1f, 1f, 1f);
		ani.paint(g, x+offx, y+offy);
	}
	
	public Bomb set(int no,PMap map,float orgx, float orgy,float height,float speed,float radius,float power, int team){
		setInUse(true);
		this.map = map;
		x = orgx;
		y = orgy;
		startY = orgy;
		this.height = height;
		lineSpeed = speed;
		this.radius = radius;
		this.power = power;
		this.team = team;
		
		// Resets fall speed, spin and the dead flag so a reused bomb starts like a new one.
		vy = 0;
		angleSet = 0;
		dead = false;
		ani.setAction(no,1);
		return this;
	}
	

}
