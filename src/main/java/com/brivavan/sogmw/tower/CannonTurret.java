/*
 * Ground cannon tower that fires at a spot just ahead of an enemy and draws a one-frame muzzle
 * flash. extraMove fires once the attack, sight and rotation checks all pass. fireMissile computes
 * a predicted aim point with random scatter, adds an explosion animation and a CannonBullet, then
 * records the muzzle position and sets firing. The next drawBody consumes that flag to paint the
 * flash. getAngle turns the turret toward the same predicted point without the scatter.
 */
package com.brivavan.sogmw.tower;

import com.brivavan.android.resource.SoundPlayer;
import com.brivavan.engine.Global;
import com.brivavan.engine.Sys;
import com.brivavan.engine.entity.Entity;
import com.brivavan.engine.map.perspective.PMap;
import com.brivavan.engine.util.Tool;
import com.brivavan.j2me.lcdui.Graphics;
import com.brivavan.sogmw.MWDefenseCover;
import com.brivavan.sogmw.MWDefenseMapManager;
import com.brivavan.sogmw.bullet.Animation;
import com.brivavan.sogmw.bullet.CannonBullet;
import com.brivavan.sogmw.enemy.BaseEnemy;

public class CannonTurret extends BaseTurret {

	private int cannonBulletSpeed = 60;// 炮弹的速度
	private int rocketPositionSum = 1;// 有几个炮口
	private int rocketId;

	/**
	 * Muzzle position from the most recent shot, written by fireMissile and read by drawBody.
	 */
	private float mx, my;// 炮口位置
	/**
	 * Set by fireMissile and cleared by drawBody, so the flash appears on exactly one drawn frame
	 * per shot.
	 */
	private boolean firing;

	public CannonTurret(int id, Entity from, PMap map) {
		super(id, from, map);
		this.singleDelay = 5;
		int lv = MWDefenseCover.instance.shopItemsLevel[MWDefenseCover.POWER_CANNON];
		if (lv > 0) {
			// Level 0 in the shop means not bought, so bought level lv reads entry lv - 1.
			powerAdd = MWDefenseCover.shopItemData[MWDefenseCover.POWER_CANNON][lv - 1];
		}
		lv = MWDefenseCover.instance.shopItemsLevel[MWDefenseCover.RANGE_CANNON];
		if (lv > 0) {
			rangeAdd = MWDefenseCover.shopItemData[MWDefenseCover.RANGE_CANNON][lv - 1];
		}
		setLevel(0);
	}

	private void fireMissile() {
		firing = true;
		// Cycles through the muzzles. With 2 muzzles the shots alternate 1, 0, 1, and so on. Each
		// index picks a collision area of the current frame, whose centre gives the barrel tip.
		rocketId = (rocketId + 1) % rocketPositionSum;
		mx = this.x + anim.getCurrFrame().getCollisionArea(rocketId).centerX();
		my = this.y + anim.getCurrFrame().getCollisionArea(rocketId).centerY();

		// random offset
		float rx = Tool.getRandom(30) - 15;
		float ry = Tool.getRandom(30) - 15;

		// target final position;
		int dir = ((BaseEnemy) this.target).getDirect();
		// Ticks of bullet flight, using integer division: a sight of 240 at speed 60 gives 4. An
		// enemy moving at 3 in direction 2 is then led by tx = -12.
		int t = getMaxSight(this.level) / cannonBulletSpeed;
		float tx = 0;
		float ty = 0;
		if (dir == 2) {
			tx -= t * ((BaseEnemy) this.target).getSpeed();
		} else if (dir == 3) {
			tx += t * ((BaseEnemy) this.target).getSpeed();
		} else if (dir == 1) {
			ty -= t * ((BaseEnemy) this.target).getSpeed();
		} else if (dir == 0) {
			ty += t * ((BaseEnemy) this.target).getSpeed();
		}
		// Scatter from Tool.getRandom(30) - 15 is added only to the fired point, not to the aim in
		// getAngle, so shots spread around the spot the barrel points at.
		float xSpot = this.target.x + tx + rx;
		float ySpot = this.target.y + ty + ry;

		int att = getAtt(level);

		// add explosion
		MWDefenseMapManager.addAnimation(Animation.newObject(Sys.spriteRoot + "Explo_cannon", 1, false, mx, my));

		// add bullet
		CannonBullet bullet = CannonBullet.newObject(map, level, towerBean.hurtRange[level], mx, my, cannonBulletSpeed, att, xSpot, ySpot, this.angle, team);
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
	public void drawBody(Graphics g, float xx, float yy) {
		super.drawBody(g, xx, yy);
		if (firing) {
			firing = false;
			// Uses the third group of aniSum actions, keeping the same facing index as the current
			// action, and draws it at the muzzle, shifted by the draw offset.
			anim.getAction(this.anim.currActionId % this.aniSum + this.aniSum * 2).paint(g, mx + xx, my + yy);
		}
	}

	@Override
	protected boolean extraMove(PMap map) {
		// rotate is only called when the first two checks pass, so the cannon fires only on a tick
		// where it already faces the target.
		if (canAtt() && inSight() && rotate()) {
			att();
			fireMissile();
		}
		return super.extraMove(map);
	}

	@Override
	public void getAngle() {
		// calc target final position;
		int dir = ((BaseEnemy) this.target).getDirect();
		int t = getMaxSight(this.level) / cannonBulletSpeed;
		float tx = 0;
		float ty = 0;
		if (dir == 2) {
			tx -= t * ((BaseEnemy) this.target).getSpeed();
		} else if (dir == 3) {
			tx += t * ((BaseEnemy) this.target).getSpeed();
		} else if (dir == 1) {
			ty -= t * ((BaseEnemy) this.target).getSpeed();
		} else if (dir == 0) {
			ty += t * ((BaseEnemy) this.target).getSpeed();
		}

		float[] spe = calcSpeed(this.x, this.y - this.turretHeight, this.target.x + tx, this.target.y + ty, 10);
		float xs = spe[0];
		float ys = spe[1];
		// First table index whose tangent exceeds this value becomes the degree. If none does,
		// degree stays unchanged.
		float a = ys / xs;// 目标线 tan
		for (int i = 0; i < this.tanTable.length; i++) {
			double tan = this.tanTable[i];// 真实值;
			if (a < tan) {
				this.degree = i;
				// Adds 180 for a predicted point left of the turret, or straight in line with it
				// at a greater y, because the tangent alone is the same for opposite directions.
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
		if (level == 0) {
			rocketPositionSum = 1;
		} else if (level == 1) {
			rocketPositionSum = 2;
		} else if (level == 2) {
			rocketPositionSum = 4;
		}
	}

}
