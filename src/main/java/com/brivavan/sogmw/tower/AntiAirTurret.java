/*
 * Anti-air tower that leads a moving target and launches bullets at it from a cycling set of
 * muzzles. Each tick, extraMove fires only after canAtt, inSight and rotate all succeed, in that
 * order. fireMissile then adds a flame animation and an AntiAirBullet that is handed the target
 * entity itself. getAngle aims at the same predicted spot that fireMissile computes. setLevel ties
 * the muzzle count, attSum and singleDelay to the tower level.
 */
package com.brivavan.sogmw.tower;

import com.brivavan.android.resource.SoundPlayer;
import com.brivavan.engine.Global;
import com.brivavan.engine.Sys;
import com.brivavan.engine.entity.Entity;
import com.brivavan.engine.map.perspective.PMap;
import com.brivavan.engine.util.Tool;
import com.brivavan.sogmw.MWDefenseCover;
import com.brivavan.sogmw.MWDefenseMapManager;
import com.brivavan.sogmw.bullet.Animation;
import com.brivavan.sogmw.bullet.AntiAirBullet;

public class AntiAirTurret extends BaseTurret {

	private int cannonBulletSpeed = 60;// 炮弹的速度
	private boolean firing;
	/**
	 * Number of muzzles used in turn; setLevel keeps it at 1, 2 or 4, and it must stay above zero
	 * because fireMissile takes a modulo by it.
	 */
	private int rocketPositionSum = 1;// 有几个炮口
	private int rocketId;

	public AntiAirTurret(int id, Entity from, PMap map) {
		super(id, from, map);
		this.singleDelay = 5;
		// Shop levels start at 0 for "not bought", so a bought level lv reads row entry lv - 1.
		int lv = MWDefenseCover.instance.shopItemsLevel[MWDefenseCover.POWER_ANTIAIR];
		if (lv > 0) {
			powerAdd = MWDefenseCover.shopItemData[MWDefenseCover.POWER_ANTIAIR][lv - 1];
		}
		lv = MWDefenseCover.instance.shopItemsLevel[MWDefenseCover.RANGE_ANTIAIR];
		if (lv > 0) {
			rangeAdd = MWDefenseCover.shopItemData[MWDefenseCover.RANGE_ANTIAIR][lv - 1];
		}
		setLevel(0);
	}

	private void fireMissile() {
		// Increments before use, so at level 2 the muzzles go 1, 2, 3, 0, 1 and so on. Each index
		// selects a collision area of the current animation frame, whose centre is the muzzle
		// offset from the tower.
		rocketId = (rocketId + 1) % rocketPositionSum;
		float mx = this.x + anim.getCurrFrame().getCollisionArea(rocketId).centerX();
		float my = this.y + anim.getCurrFrame().getCollisionArea(rocketId).centerY();

		// random offset
		float rx = Tool.getRandom(30) - 15;
		float ry = Tool.getRandom(30) - 15;

		// target final position;
		int dir = this.target.getDirect();
		// Flight time in ticks, using integer division: a sight of 300 at speed 60 gives 5, so a
		// target moving at 4 in direction 3 is led by tx = +20. Direction 2 leads toward negative
		// x, 1 toward negative y and 0 toward positive y. Any other direction gets no lead.
		int t = getMaxSight(this.level) / cannonBulletSpeed;
		float tx = 0;
		float ty = 0;
		if (dir == 2) {
			tx -= t * this.target.getSpeed();
		} else if (dir == 3) {
			tx += t * this.target.getSpeed();
		} else if (dir == 1) {
			ty -= t * this.target.getSpeed();
		} else if (dir == 0) {
			ty += t * this.target.getSpeed();
		}
		float xSpot = this.target.x + tx + rx;
		float ySpot = this.target.y + ty + ry;

		int att = getAtt(level);

		// add flame
		MWDefenseMapManager.addAnimation(Animation.newObject(Sys.spriteRoot + "AntiAirFlame", this.anim.currActionId % this.aniSum, true, mx, my, true));

		// add bullet
		AntiAirBullet bullet = AntiAirBullet.newObject(map, level, towerBean.hurtRange[level], mx, my, cannonBulletSpeed, att, this.target, this.angle, team);
		bullet.from = this;
		MWDefenseMapManager.addBullet(bullet);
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

	@Override
	protected boolean extraMove(PMap map) {
		// Short-circuit evaluation means rotate only runs once the target can be attacked and is
		// in sight. A shot happens only on a tick where the turret is already facing the target.
		if (canAtt() && inSight() && rotate()) {
			att();
			fireMissile();
		}
		return super.extraMove(map);
	}

	@Override
	public void getAngle() {
		// calc target final position;
		int dir = this.target.getDirect();
		int t = getMaxSight(this.level) / cannonBulletSpeed;
		float tx = 0;
		float ty = 0;
		if (dir == 2) {
			tx -= t * this.target.getSpeed();
		} else if (dir == 3) {
			tx += t * this.target.getSpeed();
		} else if (dir == 1) {
			ty -= t * this.target.getSpeed();
		} else if (dir == 0) {
			ty += t * this.target.getSpeed();
		}

		float[] spe = calcSpeed(this.x, this.y - this.turretHeight, this.target.x + tx, this.target.y + ty, 10);
		float xs = spe[0];
		float ys = spe[1];
		// Tangent of the line to the predicted target. The scan picks the first table index whose
		// value exceeds it, and if no entry does, degree keeps its old value.
		float a = ys / xs;// 目标线 tan
		for (int i = 0; i < this.tanTable.length; i++) {
			double tan = this.tanTable[i];// 真实值;
			if (a < tan) {
				this.degree = i;
				// A tangent cannot tell opposite directions apart, so 180 is added when the
				// predicted point lies left of the turret, or directly in line with it at a
				// greater y.
				if (this.target.x + tx - this.x < 0 || (this.target.x + tx == this.x && this.target.y + ty > this.y)) {
					this.degree += 180;
				}
				break;
			}
		}
	}

	@Override
	public void setLevel(int level) {
		super.setLevel(level);
		// Levels 1 and 2 keep singleDelay at 8 and raise attSum to 2 and 4. Level 0 keeps whatever
		// super.setLevel and the constructor set.
		if (level == 1) {
			this.attSum = 2;
			this.singleDelay = 8;
		} else if (level == 2) {
			this.attSum = 4;
			this.singleDelay = 8;
		}

		if (level == 0) {
			rocketPositionSum = 1;
		} else if (level == 1) {
			rocketPositionSum = 2;
		} else if (level == 2) {
			rocketPositionSum = 4;
		}
	}

}
