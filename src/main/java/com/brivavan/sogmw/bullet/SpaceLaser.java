/*
 * A player-steered damage zone: while its timer runs, each tick it hurts every enemy of another
 * team within 90 units whose walk type matches. When the timer expires it marks itself dead and
 * returns the manager to state 0 with controls shown.
 */
package com.brivavan.sogmw.bullet;

import com.brivavan.engine.animation.normal.Playerr;
import com.brivavan.engine.map.sprite.Role;
import com.brivavan.j2me.lcdui.Graphics;
import com.brivavan.sogmw.MWDefenseMapManager;
import com.brivavan.sogmw.tower.BaseTurret;

public class SpaceLaser extends BaseBullet {

	/**
	 * Squared radius, 90 * 90, so the range test needs no square root.
	 */
	public float r2 = 8100f;
	public MWDefenseMapManager mm;
	public boolean cleared = false;
	public Playerr ani;
	public int remainTime;

	public SpaceLaser(MWDefenseMapManager mm, String path, float x, float y,
			int remainTime, int power) {

		this.mm = mm;
		this.map = mm.map;
		ani = new Playerr(path, true, true);
		this.x = x;
		this.y = y;
		this.remainTime = remainTime;
		ani.setAction(23, -1);
		walkType = 0;
		this.power = power;
	}

	public void clear() {
		inUse = false;
		cleared = true;

		ani.clear();
		ani = null;
	}

	public void logic() {
		if (remainTime > 0) {
			remainTime--;
			// The expiring tick still deals its damage in the loop below.
			if (remainTime<=0) {
				this.dead=true;
				mm.setState(0);
				mm.showControls=true;
			}

			float xx, yy;
			for (Role r = map.roleList.start; r != null; r = r.next) {
				if (r.isEnemy) {
					BaseTurret role = (BaseTurret) r;
					if (role.team == team) {
						continue;
					}
					xx = x - role.x;
					yy = y - role.y;
					if (xx * xx + yy * yy < r2) {
						// walkType is 0 from the constructor; a value of 2 would hit every walk
						// type.
						if (walkType == role.getWalkType() || walkType == 2) {
							role.setHurtFrom(x, y);
							role.hurt(power, 0);
						}
					}
				}
			}
		}
		ani.playAction();
	}

	public void move(float tox, float toy) {
		float[] spd = this.calcSpeed(x, y, tox, toy, 4);
		float xx = tox - x, yy = toy - y;
		// Each axis moves only while more than 4 units away, so the laser stops near the point
		// instead of stepping back and forth across it.
		if (Math.abs(xx) > 4) {
			x += spd[0];
		}
		if (Math.abs(yy) > 4) {
			y += spd[1];
		}
	}

	public void paint(Graphics g, float offx, float offy) {
		ani.paint(g, x + offx, y + offy);
	}

}
