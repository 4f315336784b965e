/*
 * When canAtt, inSight and rotate all pass, this enemy fires a CannonBullet that carries the
 * damage, instead of hurting the target directly, and plays a sound for its level. Firing sets a
 * flag so the next drawBody paints a muzzle flash once. getAngle sets degree from a point led
 * ahead of the moving target.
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

public class E02 extends BaseEnemy {
	private boolean firing;
	private int cannonBulletSpeed = 60;
	private float mx, my;

	public E02(int level, Entity entity, PMap map) {
		super(level, entity, map);
	}

	private void fireCannon() {
		firing = true;
		mx = x
				+ anim.getAction(turretActionNo).getFrame(0).collides[0]
						.centerX()
				+ anim.getCurrAction().getFrame(0).collides[0].centerX();
		my = y
				+ anim.getAction(turretActionNo).getFrame(0).collides[0]
						.centerY()
				+ anim.getCurrAction().getFrame(0).collides[0].centerY();

		// Scatter: each axis of the aim point is shifted by getRandom(30) minus 15.
		float offX = Tool.getRandom(30) - 15;
		float offY = Tool.getRandom(30) - 15;

		float dx = target.x + offX;
		float dy = target.y + offY;

		int att = getAtt(level);
		MWDefenseMapManager.addBullet(CannonBullet.newObject(map, level,
				getHurtRange(level), mx, my, cannonBulletSpeed, att, dx, dy,
				angle, team));
		// Only levels 0, 1 and 2 have a sound.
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
		// The flag is cleared as it is read, so the flash from action turretActionNo + aniSum
		// shows in a single drawn frame at the muzzle stored by fireCannon.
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
		// leadTicks uses integer division: a max sight of 200 over 60 gives 3, so a target of
		// speed 4 facing direction 3 is aimed 12 units toward larger x. With a sight below 60
		// there is no lead.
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
		// degree becomes the index of the first tanTable entry above slope. If none is larger,
		// degree keeps its previous value.
		float slope = temp[1] / temp[0];
		for (int i = 0; i < tanTable.length; i++) {
			if (slope < tanTable[i]) {
				degree = i;
				// Add a half turn when the led point is left of x, or in the same column with a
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
