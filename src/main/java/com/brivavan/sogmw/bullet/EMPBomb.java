/*
 * Pooled falling EMP charge that drops under constant acceleration while drifting sideways. On
 * reaching its ground line it leaves a crater and plays an explosion. It then stuns every walk
 * type 0 enemy on the map regardless of distance, stopping their attacks, slowing them and tinting
 * them. Reuse follows the other pools: an idle slot is taken only for the same sprite path, and
 * releasePool frees all animations.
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
import com.brivavan.sogmw.MWDefenseMap;
import com.brivavan.sogmw.MWDefenseMapManager;
import com.brivavan.sogmw.enemy.BaseEnemy;

public class EMPBomb extends BaseBullet {

	
	public float height;
	public float radius;
	
	public float x,y,vy;
	// fall acceleration per frame
	public float a = .25f;
	
	/**
	 * Starts with 16 slots, doubled when every slot is busy.
	 */
	private static EMPBomb[] nodes = new EMPBomb[16];
	private static int currIndex;
	public Playerr ani;
	

	private int angleSet;
	public float startY;
	
	public EMPBomb(String path,PMap map, int no,float orgx,float orgy,float height,float speed,float radius,float power){
		ani = new Playerr(path, true, true);
		ani.setScale(0.7f,0.7f);
		set(no, map,orgx,orgy, height, speed, radius, power);
	}
	
	public static EMPBomb newObject(String path,PMap map, int no,float orgx,float orgy,float height,float speed,float radius,float power){
		if(!path.endsWith(".bin")) path += ".bin";
		for (int i = 0; i < nodes.length; i++) {
			if (nodes[i] == null) {
				nodes[i] = new EMPBomb(path,map,no,orgx,orgy, height, speed, radius, power);
				return nodes[i];
			}else if (!nodes[i].isInUse() && nodes[i].ani.ag.path.equals(path)) {
				return nodes[i].set(no,map,orgx,orgy, height, speed, radius, power);
			}
		}
		// all slots busy: double the pool and retry
		int size = nodes.length*2;
		System.out.println("EMPBomb Pool Doble List: "+size);
		EMPBomb[] tmp = new EMPBomb[size];
		for (int i = 0; i < nodes.length; i++) {
			tmp[i] = nodes[i];
		}
		nodes = tmp;
		// After doubling, the retry passes the busy slots and builds the new charge in the first
		// new slot.
		return newObject(path,map,no,orgx,orgy, height, speed, radius, power);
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
		inUse = false;
	}

	@Override
	public void logic() {
		
		if(dead) return;
		
		// landed on the ground: stun ground enemies
		if(y==startY+height){
			dead = true;
			setInUse(false);
			((MWDefenseMap)map).addDynamicObject(MWDefenseMap.v3crater, (int)x, (int)y);
			
			if(Global.enableSound) SoundPlayer.play(Sys.soundRoot+"bomb_explo.ogg");
			MWDefenseMapManager.addAnimation(
					Animation.newObject(Sys.spriteRoot+"Explo_emp", 0, true,x,y,true)
			);
			ScFuncLib.shock(6, 3);
		
			Role r = map.roleList.start;
			while(r!=null){
				if(r.isEnemy){
					BaseEnemy e = (BaseEnemy)r;
					// Only walk type 0 enemies are affected; the cast requires every isEnemy role
					// to be a BaseEnemy.
					if(e.enemyBean.walkType == 0){
						e.stopAttack = true;
						// power, truncated to int, is passed both to the near-zero speed buff and
						// to the dark hurt tint.
						e.addBuffSpeed(0.000001f, (int)power);
						e.setHurtColor(0x11000000, (int)power, false,15);
						// Spawns a small effect over each stunned enemy, offset by a quarter of
						// its width and half its height.
						MWDefenseMapManager.addAnimation(
								Animation.newObject(Sys.spriteRoot+"Bullet", 6, true,e.x+e.width/4,e.y-e.height/2,false)
						);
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
	
	public EMPBomb set(int no,PMap map,float orgx, float orgy,float height,float speed,float radius,float power){
		setInUse(true);
		this.map = map;
		x = orgx;
		y = orgy;
		startY = orgy;
		this.height = height;
		lineSpeed = speed;
		this.radius = radius;
		this.power = power;
		
		// Resets fall speed, spin and the dead flag so a reused charge starts fresh.
		vy = 0;
		angleSet = 0;
		dead = false;
		ani.setAction(no,1);
		return this;
	}
	

}
