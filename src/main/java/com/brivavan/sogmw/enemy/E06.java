/*
 * Enemy that fires scattered cannon shells at its target and carries an E00 as a machine-gun arm.
 * Each extraMove first moves and steps the E00 at this enemy's position, fires a shell when the
 * attack timer, sight and rotation checks all pass, then runs the base move, whose result tells
 * whether the enemy still lives. Each shot stores a muzzle point that the next drawBody uses to
 * paint a one-frame flash.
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
import com.brivavan.sogmw.bullet.Animation;
import com.brivavan.sogmw.bullet.BulletLine;
import com.brivavan.sogmw.bullet.CannonBullet;
import com.brivavan.sogmw.tower.BaseTurret;

public class E06 extends BaseEnemy {
	/**
	 * Shell speed; getAngle also divides maximum sight by it to estimate flight time, so changing
	 * it changes how far ahead the turret aims.
	 */
	private int cannonBulletSpeed = 60;

	/**
	 * Set by fireCannon and cleared by the next drawBody, so each shot's flash shows for one drawn
	 * frame.
	 */
	private boolean firing;
	private float mx, my;

	public E06(final int type, final Entity e, final PMap map) {
		super(type, e, map);
		singleDelay = 5;
		needRotate = true;
		// The E00 shares this enemy's entity and map, starts with 100 hp and picks random targets;
		// clear releases it along with this enemy.
		offHandWeapon = new E00(0, e, map);
		offHandWeapon.initHp(100);
		offHandWeapon.setRandomTarget(true);
	}

	@Override
	public void clear() {
		super.clear();
		offHandWeapon.clear();
	}

	private void fireCannon() {
		firing = true;
		// Muzzle point: position plus the collide centers of the turret action's first frame and
		// the current action's first frame.
		mx = x + anim.getAction(turretActionNo).getFrame(0).collides[0].centerX() + anim.getCurrAction().getFrame(0).collides[0].centerX();
		my = y + anim.getAction(turretActionNo).getFrame(0).collides[0].centerY() + anim.getCurrAction().getFrame(0).collides[0].centerY();

		// scatter the impact point around the target
		float dx = Tool.getRandom(30) - 15;
		float dy = Tool.getRandom(30) - 15;

		float tx = target.x + dx;
		float ty = target.y + dy;

		int att = getAtt(level);

		MWDefenseMapManager.addBullet(CannonBullet.newObject(map, level, getHurtRange(level), mx, my, cannonBulletSpeed, att, tx, ty, angle, team));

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
	public void drawBody(Graphics g, float x, float y) {
		super.drawBody(g, x, y);
		if (firing) {
			firing = false;
			anim.getAction(turretActionNo + aniSum).paint(g, mx + x, my + y);
		}
	}

	public E00 offHandWeapon;

	@Override
	protected boolean extraMove(PMap map) {
		boolean isAlive = true;
		if (!die) {
			this.offHandWeapon.setTrueLocation(this.x, this.y);
			this.offHandWeapon.extraMove(map);
		}
		// The checks short-circuit left to right, so rotate() only runs once the attack is ready
		// and the target is in sight.
		if (canAtt() && inSight() && rotate()) {
			att();
			fireCannon();
		}
		isAlive = super.extraMove(map);
		return isAlive;
	}

	/**
	 * Machine-gun shot that uses the E00's timer and target but this enemy's damage, applied at
	 * once with no projectile; whether it shoots or not, it ends with the base move.
	 */
	public boolean extraMove1(PMap map) {
		boolean isAlive = true;
		BaseTurret tempTarget = offHandWeapon.target;
		if (!offHandWeapon.canAtt() || tempTarget == null) {
			isAlive = super.extraMove(map);
			return isAlive;
		}
		offHandWeapon.att();
		tempTarget.hurt(getAtt(level), 0);

		float dx = Math.abs(tempTarget.x - x);
		float dy = Math.abs(tempTarget.y - y);
		// Spark facing: vertical when the target is farther off in y (1 above, 0 below), otherwise
		// horizontal (2 left, 3 right), with ties going horizontal; a target 10 to the left and 30
		// below gives 0.
		int direct = 2;
		if (tempTarget.x < x) {
			if (tempTarget.y < y) {
				if (dx < dy) {
					direct = 1;
				} else {
					direct = 2;
				}
			} else {
				if (dx < dy) {
					direct = 0;
				} else {
					direct = 2;
				}
			}
		} else {
			if (tempTarget.y < y) {
				if (dx < dy) {
					direct = 1;
				} else {
					direct = 3;
				}
			} else {
				if (dx < dy) {
					direct = 0;
				} else {
					direct = 3;
				}
			}
		}

		MWDefenseMapManager.addAnimation(BulletLine.newObject(map, x, y, tempTarget.x, tempTarget.y, level, 0, (BaseEnemy) tempTarget));
		int sx = Tool.getRandom(tempTarget.width) + (int) tempTarget.rect.x >> 1;
		int sy = Tool.getRandom(tempTarget.height) + (int) tempTarget.rect.y >> 1;
		MWDefenseMapManager.addAnimation(Animation.newObject(Sys.spriteRoot + "Explo_bullet", direct, false, tempTarget.x + sx, tempTarget.y + sy));

		if (Global.enableSound) {
			if (level == 0) {
				SoundPlayer.play(Sys.soundRoot + "mgun0.ogg");
			} else if (level == 1) {
				SoundPlayer.play(Sys.soundRoot + "mgun1.ogg");
			} else {
				SoundPlayer.play(Sys.soundRoot + "mgun2.ogg");
			}
		}
		isAlive = super.extraMove(map);
		return isAlive;
	}

	@Override
	public void getAngle() {
		float tempY = 0F;
		float tempX = 0F;
		int direct = target.getDirect();
		// Integer estimate of shell flight ticks: sight 300 at speed 60 gives 5, so a target
		// moving 2 per tick is led 10 units along its facing.
		int delay = getMaxSight(level) / cannonBulletSpeed;

		// lead the target along its moving direction
		if (direct == 2) {
			tempX -= delay * target.getSpeed();
		} else if (direct == 3) {
			tempX += delay * target.getSpeed();
		} else if (direct == 1) {
			tempY -= delay * target.getSpeed();
		} else if (direct == 0) {
			tempY += delay * target.getSpeed();
		}

		float[] speed = calcSpeed(x, y, target.x + tempX, target.y + tempY, 10);

		float vy = speed[1];

		float vx = speed[0];

		float tga = vy / vx;

		for (int i = 0; i < tanTable.length; i++) {
			if (tga < tanTable[i]) {
				degree = i;
				// The slope alone cannot tell opposite directions apart, so a lead point to the
				// left, or level in x and greater in y, gets 180 added.
				if ((target.x + tempX) - x < 0 || ((target.x + tempX) == x && (target.y + tempY) > y)) {
					degree += 180;
				}
				break;
			}
		}
	}
}
