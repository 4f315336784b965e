/*
 * An enemy that turns toward its target and, each move tick that passes canAtt, inSight and
 * rotate, calls att and fires a CannonBullet that carries its attack toward a randomly scattered
 * point near the target. The constructor sets singleDelay to 5 and needRotate to true on the base
 * class. A firing flag links fireCannon to the next drawBody, which paints one muzzle flash, and
 * getAngle leads the target along its facing.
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

public class E05 extends BaseEnemy {
	private boolean firing;
	private int cannonBulletSpeed = 60;
	private float mx, my;

	public E05(int level, Entity entity, PMap map) {
		super(level, entity, map);
		this.singleDelay = 5;
		this.needRotate = true;
	}

	private void fireCannon() {
		firing = true;
		// The muzzle x, y adds the frame-0 collision-box centres of the turret action and of the
		// current action, and is stored for the flash drawn later.
		mx = x
				+ anim.getAction(turretActionNo).getFrame(0).collides[0]
						.centerX()
				+ anim.getCurrAction().getFrame(0).collides[0].centerX();
		my = y
				+ anim.getAction(turretActionNo).getFrame(0).collides[0]
						.centerY()
				+ anim.getCurrAction().getFrame(0).collides[0].centerY();

		float offX = Tool.getRandom(30) - 15;
		float offY = Tool.getRandom(30) - 15;

		float dx = target.x + offX;
		float dy = target.y + offY;

		int att = getAtt(level);
		MWDefenseMapManager.addBullet(CannonBullet.newObject(map, level,
				getHurtRange(level), mx, my, cannonBulletSpeed, att, dx, dy,
				angle, team));
		// Sound is chosen by level, and levels other than 0 to 2 play nothing.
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
		// Reading the flag clears it, so the flash appears in only one drawn frame after each
		// shot.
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
		// With a max sight of 120, leadTicks is 120 / 60 = 2, so a target of speed 3 facing
		// direction 2 is led 6 units toward smaller x.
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
		// degree is the first tanTable index whose value exceeds slope, and it is left unchanged if
		// there is none.
		float slope = temp[1] / temp[0];
		for (int i = 0; i < tanTable.length; i++) {
			if (slope < tanTable[i]) {
				degree = i;
				// degree gains 180 when the led point lies left of x, or shares x with a larger y.
				if ((target.x + ox - x) < 0
						|| (target.x + ox == x && (target.y + oy > y))) {
					degree += 180;
				}

				return;
			}
		}
	}
}
