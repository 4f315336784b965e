/*
 * Missile tower: the constructor applies the shop's missile power and range upgrades and then sets
 * level 0. Each update fires when the tower can attack, the target is in sight and rotation
 * succeeds. Each shot leaves from the next of several launch points on the current animation frame
 * and is handed to the map manager as a bullet. Plane targets get an anti-air missile and other
 * targets an ordinary one.
 */
package com.brivavan.sogmw.tower;

import com.brivavan.android.resource.SoundPlayer;
import com.brivavan.engine.Global;
import com.brivavan.engine.Sys;
import com.brivavan.engine.entity.Entity;
import com.brivavan.engine.map.perspective.PMap;
import com.brivavan.sogmw.MWDefenseCover;
import com.brivavan.sogmw.MWDefenseMapManager;
import com.brivavan.sogmw.bullet.Missile;
import com.brivavan.sogmw.bullet.Missile4Air;
import com.brivavan.sogmw.enemy.BaseEnemy;

public class MissileTurret extends BaseTurret {

	public MissileTurret(int id, Entity e, PMap map) {
		super(id, e, map);

		// 商店升级：威力与射程加成
		int level = MWDefenseCover.instance.shopItemsLevel[MWDefenseCover.POWER_MISSILE];
		// A shop level of 0 leaves powerAdd unchanged; level n reads entry n - 1 of the upgrade
		// table.
		if (level > 0) {
			powerAdd = MWDefenseCover.shopItemData[MWDefenseCover.POWER_MISSILE][level - 1];
		}
		level = MWDefenseCover.instance.shopItemsLevel[MWDefenseCover.RANGE_MISSILE];
		if (level > 0) {
			rangeAdd = MWDefenseCover.shopItemData[MWDefenseCover.RANGE_MISSILE][level - 1];
		}

		// This sets rocketPositionSum, which fireMissile uses as a modulus, so it must be nonzero
		// before the first shot.
		setLevel(0);
	}

	private int rocketId;
	private int rocketPositionSum;

	/**
	 * 
	 * 发射一枚导弹：对空目标用防空导弹，加入子弹列表
	 * 
	 */
	private void fireMissile() {
		// Cycles the launch point. rocketId starts at 0, so with 3 points the shots come from
		// areas 1, 2, 0, 1 and so on.
		rocketId = (rocketId + 1) % rocketPositionSum;

		int att = getAtt(level);

		BaseEnemy bm = (BaseEnemy) target;
		float rocketX = x + anim.getCurrFrame().getCollisionArea(rocketId).centerX();
		float rocketY = y + anim.getCurrFrame().getCollisionArea(rocketId).centerY();
		if (bm.isPlane()) {
			Missile4Air m4a = Missile4Air.newObject(map, level, towerBean.hurtRange[level], rocketX, rocketY, 1.5f,
					att, bm, team);
			m4a.from = this;
			MWDefenseMapManager.addBullet(m4a);
		} else {
			Missile m = Missile.newObject(map, level, towerBean.hurtRange[level], rocketX, rocketY, 1.5f, att, bm, team);
			m.from = this;
			MWDefenseMapManager.addBullet(m);
		}

		// 播放攻击声音
		if (Global.enableSound) {
			// Only levels 0 to 2 have a sound; any other level fires silently.
			if (level == 0)
				SoundPlayer.play(Sys.soundRoot + "missile0.ogg");
			else if (level == 1)
				SoundPlayer.play(Sys.soundRoot + "missile1.ogg");
			else if (level == 2)
				SoundPlayer.play(Sys.soundRoot + "missile2.ogg");
		}

	}

	protected boolean extraMove(PMap map) {
		if (canAtt() && inSight() && rotate()) {
			att();
			fireMissile();

		}
		return super.extraMove(map);
	}

	public void setLevel(int level) {
		super.setLevel(level);
		if (level == 0) {
			rocketPositionSum = 3;
			attSum = 3;
			singleDelay = 8;
		} else if (level == 1) {
			rocketPositionSum = 3;
			attSum = 6;
			singleDelay = 8;
		} else if (level == 2) {
			// Level 2 adds a fourth launch point, so rocketId wraps at 4 instead of 3.
			rocketPositionSum = 4;
			attSum = 8;
			singleDelay = 8;
		}
	}

}
