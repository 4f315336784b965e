/*
 * Enemy that fires missiles from four launch points in turn and also carries an E00 as a
 * machine-gun arm. Each extraMove moves and steps the E00 at this enemy's position while alive,
 * fires a missile when the timer, sight and rotation checks pass, then runs the base move.
 * extraMove1 fires the instant machine-gun hit, using the E00's timer and target.
 */
package com.brivavan.sogmw.enemy;

import com.brivavan.android.resource.SoundPlayer;
import com.brivavan.engine.Global;
import com.brivavan.engine.Sys;
import com.brivavan.engine.entity.Entity;
import com.brivavan.engine.map.perspective.PMap;
import com.brivavan.engine.util.Tool;
import com.brivavan.sogmw.MWDefenseMapManager;
import com.brivavan.sogmw.bullet.Animation;
import com.brivavan.sogmw.bullet.BulletLine;
import com.brivavan.sogmw.bullet.Missile;
import com.brivavan.sogmw.tower.BaseTurret;

public class E09 extends BaseEnemy {

	/**
	 * Shots cycle through launch points 1, 2, 3, 0, so the turret frame needs at least
	 * firePositionSum collide points.
	 */
	private int firePosition, firePositionSum = 4;

	public E09(final int type, final Entity e, final PMap map) {
		super(type, e, map);
		setNeedRotate(false);
		// The E00 shares this enemy's entity and map, starts with 100 hp and picks random targets;
		// clear releases it along with this enemy.
		offHandWeapon = new E00(0, e, map);
		offHandWeapon.initHp(100);
		offHandWeapon.setRandomTarget(true);
	}

	public E00 offHandWeapon;

	@Override
	public void clear() {
		super.clear();
		offHandWeapon.clear();
	}

	@Override
	protected boolean extraMove(PMap map) {
		boolean isAlive = true;
		// Only a live enemy moves and steps its E00.
		if (!die) {
			this.offHandWeapon.setTrueLocation(this.x, this.y);
			this.offHandWeapon.extraMove(map);
		}
		if (canAtt() && inSight() && rotate()) {
			att();
			fireMissile();
		}
		isAlive = super.extraMove(map);
		return isAlive;
	}

	/**
	 * Damage is this enemy's level attack, applied immediately with no projectile; the bullet line
	 * and the spark are purely visual.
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
		// Spark facing: 1 or 0 when the target is farther off in y (above or below), otherwise 2
		// or 3 (left or right); ties go horizontal.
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
			// Levels 0 and 1 each have their own sound; every higher level uses the third.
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

	private void fireMissile() {

		int att = getAtt(level);

		BaseTurret tempTarget = target;

		// alternate between the launch points
		firePosition = (firePosition + 1) % firePositionSum;
		float mx = x + anim.getAction(turretActionNo).getFrame(0).collides[firePosition].centerX();
		float my = y + anim.getAction(turretActionNo).getFrame(0).collides[firePosition].centerY();

		int symbol = 0;

		if (direct == 1) {
			symbol = -3;
		} else if (direct == 2) {
			symbol = -3;
		}

		MWDefenseMapManager.addBullet(Missile.newObject(map, level, getHurtRange(level), mx, my, 1.5F, att, tempTarget, team));

		if (Global.enableSound) {
			if (level == 0) {
				SoundPlayer.play(Sys.soundRoot + "missile0.ogg");
			} else if (level == 1) {
				SoundPlayer.play(Sys.soundRoot + "missile1.ogg");
			} else if (level == 2) {
				SoundPlayer.play(Sys.soundRoot + "missile2.ogg");
			}
		}

	}

}
