/*
 * Flying bomber that moves right at constant speed and draws its shadow bomberHeight pixels below
 * itself. It drops a pooled Bomb from its drop area whenever x hits a multiple of exploRadius, and
 * is marked dead once it is 200 pixels past the map's right edge.
 */
package com.brivavan.sogmw.bullet;

import com.brivavan.android.resource.MusicPlayer;
import com.brivavan.engine.Global;
import com.brivavan.engine.Sys;
import com.brivavan.engine.animation.normal.CollisionArea;
import com.brivavan.engine.animation.normal.Playerr;
import com.brivavan.engine.map.perspective.PMap;
import com.brivavan.engine.util.Tool;
import com.brivavan.j2me.lcdui.Graphics;
import com.brivavan.sogmw.MWDefenseMapManager;

public class Bomber extends BaseBullet {
	public static final int bomberHeight = 150;
	public Playerr ani;
	public int aniNo;
	public int exploRadius;
	
	public CollisionArea dropArea;
	
	public Bomber(Playerr ani,PMap map,int aniNo,float orgx,float orgy, float tox,float toy,int speed,int power,int exploRadius){
		this.ani = ani;
		this.map = map;
		this.aniNo = aniNo;
		x = orgx;
		y = orgy;
		this.tox = tox;
		this.toy = toy;
		this.lineSpeed = speed;
		this.power = power;
		this.exploRadius = exploRadius;
		
		// The drop point comes from the first collision area of frame 0 and is added to the
		// bomber's position.
		dropArea = ani.getFrame(0).getCollisionArea(0);
	}

	@Override
	public void clear() {
		inUse = false;
		// The caller passes the animation in, but it is released here, so it must not be shared.
		ani.clear();
		ani = null;
	}

	@Override
	public void logic() {
		if(dead) return;
		
		x+=lineSpeed;
		ani.playAction(aniNo, -1);
		// x must land exactly on a multiple: starting at x 0 with speed 4 and exploRadius 40, a
		// bomb drops every 10 frames.
		if(x%exploRadius == 0) execute();
		if(x>map.mapRealWidth+200) dead = true;
	}

	@Override
	public void paint(Graphics g,float offx,float offy) {
		g.setColor(0,0,0,0.5f);
		ani.paint(g, x+offx, y+bomberHeight+offy);
		g.setColor(1f, 1f, 1f, 1f);
		ani.paint(g, x+offx, y+offy);
	}

	@Override
	public void execute() {
		if(Global.enableSound) MusicPlayer.play(Sys.soundRoot+"bombdrop.ogg");
		// Each bomb falls the full bomberHeight, drifts at half the bomber's speed and has its y
		// shifted randomly by up to 30 pixels.
		MWDefenseMapManager.addAnimation(
				Bomb.newObject(Sys.spriteRoot+"Bullet", map, 20, x+dropArea.centerX(), y+dropArea.centerY()+Tool.getRandomIn(-30, 30), bomberHeight, lineSpeed/2, exploRadius, power, team)
		);
	}
}
