/*
 * EMP tower that sends out an expanding ring instead of bullets and slows ground enemies when the
 * ring completes. An attack sets ringPercent to 1. extraMove then grows it by one per tick up to
 * percents, applies the pulse to every non-plane enemy in inSight, and resets. paintLights draws
 * the growing ring, then a full-size ring that fades out through alphaPercent.
 */
package com.brivavan.sogmw.tower;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.brivavan.engine.Sys;
import com.brivavan.engine.entity.Entity;
import com.brivavan.engine.map.perspective.PMap;
import com.brivavan.engine.util.Tool;
import com.brivavan.j2me.lcdui.Graphics;
import com.brivavan.j2me.lcdui.Image;
import com.brivavan.sogmw.MWDefenseCover;
import com.brivavan.sogmw.MWDefenseMapManager;
import com.brivavan.sogmw.bullet.Animation;

public class EMPTurret extends BaseTurret {

	private TextureRegion region;
	/**
	 * Static, so the image is loaded on the first construction and its region is shared by every
	 * EMP tower.
	 */
	private static Image regionBuffer;
	private float alphaPercent;
	private int ringPercent;
	private int percents = 20;

	public EMPTurret(int id, Entity from, PMap map) {
		super(id, from, map);
		if (regionBuffer == null) {
			regionBuffer = Tool.getImage(Sys.spriteRoot + "emp.png");
		}
		region = regionBuffer.region;

		int lv = MWDefenseCover.instance.shopItemsLevel[MWDefenseCover.RANGE_EMP];
		if (lv > 0) {
			rangeAdd = MWDefenseCover.shopItemData[MWDefenseCover.RANGE_EMP][lv - 1];
		}

		setNeedRotate(false);
		setRandomTarget(true);
		setRadarReflect(false);
	}

	@Override
	protected boolean extraMove(PMap map) {
		// Ring progress: 0 is idle, and 1 to 20 is the ring growing. On the tick after it reaches
		// 20, it resets and starts a fade from alpha 1.
		if (ringPercent > 0 && ringPercent < percents) {
			ringPercent++;
		} else if (ringPercent == percents) {
			ringPercent = 0;
			alphaPercent = 1;
		}
		if (alphaPercent > 0) {
			// Fades by 0.025 per tick, so a full fade takes 40 ticks, clamped at 0.
			alphaPercent -= 0.025f;
		}
		if (alphaPercent < 0) {
			alphaPercent = 0;
		}
		if (canAtt() && inSight()) {
			att();
			ringPercent = 1;
		} else {
			this.attacking = false;
		}
		// The pulse only lands if no new attack restarted the ring at 1 on this same tick.
		if (ringPercent == percents) {
			for (int i = 0; i < this.inSight.size(); i++) {
				BaseTurret tt = this.inSight.get(i);
				if (!tt.isPlane() && tt.isEnemy) {
					tt.stopAttack = true;
					// Slows by getSlowEff for 1.5 * 30 = 45 ticks, and tints for 60.
					tt.addBuffSpeed(1 - getSlowEff(level), (int) (1.5f * 30));
					tt.setHurtColor(0x11000000, 60, false, 15);
					// add hit animation
					MWDefenseMapManager.addAnimation(Animation.newObject(Sys.spriteRoot + "Bullet", 6, true, tt.x + tt.width / 4, tt.y - tt.height / 2, false));
				}
			}
		}
		return super.extraMove(map);
	}

	@Override
	public int getMaxSight(int lvIndex) {
		int base = rangeAdd + this.towerBean.maxsight[lvIndex];
		if (this.overload) {
			// Overload doubles the whole range: 100 base plus 20 bought gives 240.
			base *= 2;
		}
		return base;
	}

	@Override
	public void paintLights(Graphics g, float xx, float yy) {
		int ms = getMaxSight(level);
		if (ringPercent > 0) {
			// The radius grows linearly: at step 10 of 20 with a range of 240, it is 120.
			int cs = ringPercent * ms / percents;
			g.setColor(1, 1, 1, 0.5f);
			g.draw(region, x - cs, y - cs, cs, cs, cs * 2, cs * 2, 1, 1, 0);
			g.setColor(1, 1, 1, 1);
		} else {
			g.setColor(1, 1, 1, alphaPercent);
			g.draw(region, x - ms, y - ms, ms, ms, ms * 2, ms * 2, 1, 1, 0);
			g.setColor(1, 1, 1, 1);
		}
	}

}
