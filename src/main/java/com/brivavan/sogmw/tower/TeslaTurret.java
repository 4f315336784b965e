/*
 * Tesla tower: the constructor applies the shop's tesla power and range upgrades and turns
 * rotation off. Each update, when the tower can attack, the target is in sight and rotate
 * succeeds, it creates an arc from the first collision area of the current frame to the target's
 * position. The arc is registered as an animation rather than a bullet, and a sound plays if sound
 * is enabled.
 */
package com.brivavan.sogmw.tower;

import com.brivavan.android.resource.SoundPlayer;
import com.brivavan.engine.Global;
import com.brivavan.engine.Sys;
import com.brivavan.engine.entity.Entity;
import com.brivavan.engine.map.perspective.PMap;
import com.brivavan.sogmw.MWDefenseCover;
import com.brivavan.sogmw.MWDefenseMapManager;
import com.brivavan.sogmw.bullet.TeslaArc;
import com.brivavan.sogmw.enemy.BaseEnemy;

public class TeslaTurret extends BaseTurret {
	public TeslaTurret(int id, Entity e, PMap map) {
		super(id, e, map);

		// 商店升级：威力与射程加成
		int level = MWDefenseCover.instance.shopItemsLevel[MWDefenseCover.POWER_TESLA];
		// A shop level of 0 keeps the default; level n reads entry n - 1 of the table.
		if (level > 0) {
			powerAdd = MWDefenseCover.shopItemData[MWDefenseCover.POWER_TESLA][level - 1];
		}
		level = MWDefenseCover.instance.shopItemsLevel[MWDefenseCover.RANGE_TESLA];
		if (level > 0) {
			rangeAdd = MWDefenseCover.shopItemData[MWDefenseCover.RANGE_TESLA][level - 1];
		}

		this.setNeedRotate(false);
	}

	private void fireLightning() {
		// The arc's start is the centre of collision area 0, offset by the tower's position.
		float lightningX = x + anim.getCurrFrame().getCollisionArea(0).centerX();
		float lightningY = y + anim.getCurrFrame().getCollisionArea(0).centerY();

		int att = getAtt(level);
		TeslaArc t = TeslaArc.newObject(map, lightningX, lightningY, target.x, target.y, level + 9, level, att,
				(BaseEnemy) target);
		t.from = this;
		MWDefenseMapManager.addAnimation(t);

		// 播放攻击声音
		if (Global.enableSound) {
			SoundPlayer.play(Sys.soundRoot + "tesla.ogg");
		}
	}

	@Override
	protected boolean extraMove(PMap map) {
		// The checks short-circuit, so rotate runs only when attack is ready and the target is in
		// sight, and att is called before the arc is created.
		if (canAtt() && inSight() && rotate()) {
			att();
			fireLightning();
		}
		return super.extraMove(map);
	}

}
