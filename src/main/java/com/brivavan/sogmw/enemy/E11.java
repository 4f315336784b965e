/*
 * Enemy that drops a bomb at its own position whenever the attack timer, sight and rotation checks
 * pass, then runs the base move.
 */
package com.brivavan.sogmw.enemy;

import com.brivavan.engine.Sys;
import com.brivavan.engine.entity.Entity;
import com.brivavan.engine.map.perspective.PMap;
import com.brivavan.sogmw.MWDefenseMapManager;
import com.brivavan.sogmw.bullet.Bomb;

public class E11 extends BaseEnemy {

	public E11(final int type, final Entity e, final PMap map) {
		super(type, e, map);
		setNeedRotate(false);
	}

	@Override
	protected boolean extraMove(PMap map) {
		boolean isAlive = true;
		if (canAtt() && inSight() && rotate()) {
			att();
			dropBomb();
		}
		isAlive = super.extraMove(map);
		return isAlive;
	}

	public void dropBomb() {
		// The bomb starts at planeHeight and is given half of this enemy's speed.
		MWDefenseMapManager.addBullet(Bomb.newObject(Sys.spriteRoot + "Bullet", map, 21, x, y, planeHeight, this.getSpeed() * 0.5F, getHurtRange(level), getAtt(level), team));
	}

}
