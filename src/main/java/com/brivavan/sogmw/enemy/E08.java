/*
 * Enemy that fires a missile at its current target whenever the attack timer, sight and rotation
 * checks pass, then runs the base move. Shots alternate between the first two collide points of
 * the turret action's first frame.
 */
package com.brivavan.sogmw.enemy;

import com.brivavan.android.resource.SoundPlayer;
import com.brivavan.engine.Global;
import com.brivavan.engine.Sys;
import com.brivavan.engine.entity.Entity;
import com.brivavan.engine.map.perspective.PMap;
import com.brivavan.sogmw.MWDefenseMapManager;
import com.brivavan.sogmw.bullet.Missile;
import com.brivavan.sogmw.tower.BaseTurret;

public class E08 extends BaseEnemy {

	private int firePosition, firePositionSum = 2;

	public E08(final int type, final Entity e, final PMap map) {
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

		// alternate between the launch points
		firePosition = (firePosition + 1) % firePositionSum;
		// firePosition is advanced before use, so the first shot leaves from point 1, then point
		// 0, then point 1 again.
		float mx = x + anim.getAction(turretActionNo).getFrame(0).collides[firePosition].centerX();
		float my = y + anim.getAction(turretActionNo).getFrame(0).collides[firePosition].centerY();

		int symbol = 0;

		if (direct == 1) {
			symbol = -3;
		} else if (direct == 2) {
			symbol = -3;
		}

		// The target is captured when the shot is fired and handed to the missile, together with
		// the level's hurt range and attack.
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
