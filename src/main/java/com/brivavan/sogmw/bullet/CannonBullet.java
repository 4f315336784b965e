/*
 * Pooled cannon shell that flies in a straight line toward a fixed target point and snaps onto it
 * once the remaining distance is below one step. It then explodes: it damages opposing units
 * within range of the target, leaves a crater, shows an explosion and plays a sound chosen by
 * level. Each frame it paints the shell and a darker shadow cannonHeight pixels lower. Instances
 * stay pooled after exploding and newObject hands them out again; releasePool frees all
 * animations.
 */
package com.brivavan.sogmw.bullet;

import com.brivavan.android.resource.SoundPlayer;
import com.brivavan.engine.Global;
import com.brivavan.engine.Sys;
import com.brivavan.engine.animation.normal.Playerr;
import com.brivavan.engine.map.perspective.PMap;
import com.brivavan.engine.map.sprite.Role;
import com.brivavan.engine.util.Tool;
import com.brivavan.j2me.lcdui.Graphics;
import com.brivavan.sogmw.MWDefenseMap;
import com.brivavan.sogmw.MWDefenseMapManager;
import com.brivavan.sogmw.tower.BaseTurret;

public class CannonBullet extends BaseBullet {

	
	public int level;
	public int r2;
	public int cannonHeight = 30;
	
	/**
	 * Starts with 8 slots; newObject doubles the array when all are busy.
	 */
	private static CannonBullet[] nodes = new CannonBullet[8];
	private static int currIndex;
	
	public Playerr ani;
	
	public CannonBullet(PMap map,int level,int range,float orgx,float orgy,float speed,int power,float tx,float ty,int angle,int team){
		this.map = map;
		ani = new Playerr(Sys.spriteRoot+"Bullet", true, true);
		set(level,range,orgx,orgy,speed,power,tx,ty,angle,team);
	}
	
	public static CannonBullet newObject(PMap map,int level,int range,float orgx,float orgy,float speed,int power,float tx,float ty,int angle,int team){
		
		for (int i = 0; i < nodes.length; i++) {
			if (nodes[i] == null) {
				nodes[i] = new CannonBullet(map, level,range,orgx,orgy,speed,power,tx,ty,angle,team);
				return nodes[i];
			}else if (!nodes[i].isInUse()) {
				return nodes[i].set(level,range,orgx,orgy,speed,power,tx,ty,angle,team);
			}
		}
		int size = nodes.length*2;
		System.out.println("CannonBullet Pool Doble List: "+size);
		CannonBullet[] tmp = new CannonBullet[size];
		for (int i = 0; i < nodes.length; i++) {
			tmp[i] = nodes[i];
		}
		nodes = tmp;
		return newObject(map,level,range,orgx,orgy,speed,power,tx,ty,angle,team);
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
	
	@Override
	public void clear() {
		inUse = false;
	}

	@Override
	public void logic() {
		
		if(dead) return;
		// The squared distance is truncated to int before the root. With speed 6 and 5 pixels
		// left, the shell snaps onto the target instead of overshooting.
		if(Tool.sqrt((int)((x-tox)*(x-tox)+(y-toy)*(y-toy)))<lineSpeed){
			x = tox;
			y = toy;
			execute();
		}else{
			// The two returned values are added as this frame's x and y step.
			float[] speed = calcSpeed(x,y,tox,toy,lineSpeed);
			x+=speed[0];
			y+=speed[1];
			ani.playAction();
		}
		
		
	}

	@Override
	public void paint(Graphics g,float offx,float offy) {
		g.setColor(0,0,0,0.8f);
		ani.paint(g, x+offx, y+cannonHeight+offy);
		g.setColor(1f, 1f, 1f, 1f);
		ani.paint(g, x+offx, y+offy);
	}

	@Override
	public void execute() {
		dead = true;
		setInUse(false);
		Role r = map.roleList.start;
		while(r!=null){
			if(r instanceof BaseTurret){
				BaseTurret e = (BaseTurret)r;
				if(e.team!=team){
					// r2 holds range squared and is compared with the squared distance from the
					// impact point. A walkType of 2 hits units of any walk type; otherwise the
					// walk types must match.
					if(
							(tox-e.x)*(tox-e.x)+(toy-e.y)*(toy-e.y)<r2 &&
							(walkType == e.getWalkType() || walkType==2)
							
					){
						// The source and firing point are recorded on the victim before hurt is
						// applied.
						e.setAttackFrom(from);
						e.setHurtFrom(orgx, orgy);
						e.hurt(power,0);
					}
				}
			}
			r = r.next;
		}
		
		((MWDefenseMap)map).addDynamicObject(MWDefenseMap.crater, (int)tox, (int)toy);
		MWDefenseMapManager.addAnimation(
				Animation.newObject(Sys.spriteRoot+"Explo_cannon", 0, false,x,y)
		);
		if(Global.enableSound){
			// Only levels 0 to 2 have a sound, and other levels explode silently.
			if(level==0) {
				if(Global.enableSound) SoundPlayer.play(Sys.soundRoot+"cannon_explo0.ogg",0.5f);
			}else if(level==1) {
				if(Global.enableSound) SoundPlayer.play(Sys.soundRoot+"cannon_explo1.ogg",0.5f);
			}else if(level==2) {
				if(Global.enableSound) SoundPlayer.play(Sys.soundRoot+"cannon_explo2.ogg",0.5f);
			}
		}
	}
	
	public CannonBullet set(int level,int range,float orgx,float orgy,float speed,int power,float tx,float ty,int angle,int team){
		setInUse(true);
		dead = false;
		
		this.level = level;
		// Squared once here so execute can skip square roots; range 50 gives 2500.
		r2 = range*range;
		x = orgx;
		y = orgy;
		this.orgx = orgx;
		this.orgy = orgy;
		this.power = power;
		lineSpeed = speed;
		this.tox = tx;
		this.toy = ty;
		this.angle = angle;
		this.team = team;
		ani.setAction(4,-1);
		// Turns the sprite to face its flight angle, and action 4 loops while the shell flies.
		ani.setRotate(-angle+270);
		return this;
	}


}
