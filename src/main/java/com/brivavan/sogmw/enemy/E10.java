/*
 * Enemy that fires a HelicopterMissile at its current target whenever the attack timer, sight and
 * rotation checks pass, and then runs the base move. The missile starts at the first collide point
 * of the turret frame with a push of 5 along the enemy's facing.
 */
package com.brivavan.sogmw.enemy;

import com.brivavan.android.resource.SoundPlayer;
import com.brivavan.engine.Global;
import com.brivavan.engine.Sys;
import com.brivavan.engine.entity.Entity;
import com.brivavan.engine.map.perspective.PMap;
import com.brivavan.sogmw.MWDefenseMapManager;
import com.brivavan.sogmw.bullet.HelicopterMissile;
import com.brivavan.sogmw.tower.BaseTurret;

public class E10 extends BaseEnemy {

	public E10(final int type, final Entity e, final PMap map) {
		super(type, e, map);
		setNeedRotate(false);
	}

	@Override
	protected boolean extraMove(PMap map) {
		boolean isAlive = true;
		if (canAtt() && inSight() && rotate()) {
			att();
			fireMissile();
		}
		isAlive = super.extraMove(map);
		return isAlive;
	}

	private void fireMissile() {

		int att = getAtt(level);

		BaseTurret tempTarget = target;

		float mx = x + anim.getAction(turretActionNo).getFrame(0).collides[0].centerX();
		float my = y + anim.getAction(turretActionNo).getFrame(0).collides[0].centerY();

		// initial missile push along the facing direction
		int speedX = 0, speedY = 0;
		int speed = 5;

		// Facing 1 pushes up (-y), 0 down, 2 left (-x) and 3 right; any other facing launches the
		// missile with no push.
		if (direct == 1) {
			speedY = -speed;
		} else if (direct == 0) {
			speedY = speed;
		} else if (direct == 2) {
			speedX = -speed;
		} else if (direct == 3) {
			speedX = speed;
		}

		// The level's hurt range and attack are passed to the missile together with the target
		// object.
		MWDefenseMapManager.addBullet(HelicopterMissile.newObject(map, 17, getHurtRange(level), mx, my, speedX, speedY, att, tempTarget, 0.7f, team));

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
