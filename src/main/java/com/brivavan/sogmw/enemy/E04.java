/*
 * Cannon enemy: each move tick that passes canAtt, inSight and rotate calls att, then fireCannon
 * sends a CannonBullet that carries the damage from the muzzle toward a scattered point near the
 * target. The constructor sets the base fields singleDelay to 5 and needRotate to true. fireCannon
 * leaves a one-frame flag that drawBody uses for a flash, and getAngle aims ahead of the target's
 * motion.
 */
package com.brivavan.sogmw.enemy;

import com.brivavan.android.resource.SoundPlayer;
import com.brivavan.engine.Global;
import com.brivavan.engine.Sys;
import com.brivavan.engine.entity.Entity;
import com.brivavan.engine.map.perspective.PMap;
import com.brivavan.engine.util.Tool;
import com.brivavan.j2me.lcdui.Graphics;
import com.brivavan.sogmw.MWDefenseMapManager;
import com.brivavan.sogmw.bullet.CannonBullet;

public class E04 extends BaseEnemy {
	private boolean firing;
	private int cannonBulletSpeed = 60;
	private float mx, my;

	public E04(int level, Entity entity, PMap map) {
		super(level, entity, map);
		this.singleDelay = 5;
		this.needRotate = true;
	}

	private void fireCannon() {
		firing = true;
		// The muzzle is kept in fields so that drawBody can paint the flash there. It adds to x, y
		// the centres of collision box 0 in frame 0 of action turretActionNo and of the current
		// action.
		mx = x
				+ anim.getAction(turretActionNo).getFrame(0).collides[0]
						.centerX()
				+ anim.getCurrAction().getFrame(0).collides[0].centerX();
		my = y
				+ anim.getAction(turretActionNo).getFrame(0).collides[0]
						.centerY()
				+ anim.getCurrAction().getFrame(0).collides[0].centerY();

		// Each axis is moved by getRandom(30) minus 15, so shots spread around the target.
		float offX = Tool.getRandom(30) - 15;
		float offY = Tool.getRandom(30) - 15;

		float dx = target.x + offX;
		float dy = target.y + offY;

		int att = getAtt(level);
		MWDefenseMapManager.addBullet(CannonBullet.newObject(map, level,
				getHurtRange(level), mx, my, cannonBulletSpeed, att, dx, dy,
				angle, team));
		if (Global.enableSound) {
			if (level == 0) {
				SoundPlayer.play(Sys.soundRoot + "cannon0.ogg");
			} else if (level == 1) {
				SoundPlayer.play(Sys.soundRoot + "cannon1.ogg");
			} else if (level == 2) {
				SoundPlayer.play(Sys.soundRoot + "cannon2.ogg");
			}
		}
	}

	public void drawBody(Graphics g, float sx, float sy) {
		super.drawBody(g, sx, sy);
		if (firing) {
			firing = false;
			anim.getAction(turretActionNo + aniSum).paint(g, mx + sx, my + sy);
		}
	}

	protected boolean extraMove(PMap mapp) {
		if (canAtt()) {
			if (inSight()) {
				if (rotate()) {
					att();
					fireCannon();
				}
			}
		}
		return super.extraMove(mapp);
	}

	public void getAngle() {
		// leadTicks uses integer division by 60: a max sight of 150 gives 2, so a target of speed
		// 5 facing direction 1 is aimed 10 units toward smaller y.
		int dir = target.getDirect();
		// aim ahead of the target along its moving direction
		int leadTicks = getMaxSight(level) / cannonBulletSpeed;
		float ox = 0;
		float oy = 0;
		if (dir == 2) {
			ox = 0 - leadTicks * target.getSpeed();
		} else if (dir == 3) {
			ox = 0 + leadTicks * target.getSpeed();
		} else if (dir == 1) {
			oy = 0 - leadTicks * target.getSpeed();
		} else if (dir == 0) {
			oy = 0 + leadTicks * target.getSpeed();
		}
		float[] temp = calcSpeed(x, y, target.x + ox, target.y + oy, 10);
		// The first tanTable entry greater than slope sets degree. With no match, the old degree
		// stays.
		float slope = temp[1] / temp[0];
		for (int i = 0; i < tanTable.length; i++) {
			if (slope < tanTable[i]) {
				degree = i;
				// A half turn is added when the led point is left of x, or directly in line with
				// larger y.
				if ((target.x + ox - x) < 0
						|| (target.x + ox == x && (target.y + oy > y))) {
					degree += 180;
				}

				return;
			}
		}
	}
}
