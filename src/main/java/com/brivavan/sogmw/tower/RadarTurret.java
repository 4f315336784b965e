/*
 * Radar tower that neither rotates nor reflects radar itself. On each update it rebuilds two lists
 * within its sight: up to effectTurretSum turrets flagged reflectRadar, and up to the same number
 * of enemies. It passes the enemy list to every linked turret through setExtraInSight. drawBody
 * draws red lines to the listed enemies and drawRange draws green lines to the linked turrets, so
 * both read what updateSight last built. extraMove also handles overload drain, healing, death
 * cleanup and the choice of animation before calling the base update.
 */
package com.brivavan.sogmw.tower;

import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.math.MathUtils;
import com.brivavan.engine.Sys;
import com.brivavan.engine.entity.Entity;
import com.brivavan.engine.map.perspective.PMap;
import com.brivavan.engine.map.sprite.Role;
import com.brivavan.engine.util.Tool;
import com.brivavan.j2me.lcdui.Graphics;
import com.brivavan.j2me.lcdui.Image;
import com.brivavan.sogmw.MWDefenseCover;
import com.brivavan.sogmw.MWDefenseMapManager;
import com.brivavan.sogmw.bullet.Animation;

import java.util.Vector;

public class RadarTurret extends BaseTurret {
	private int percent;
	/**
	 * Starts at three, and the shop upgrade adds to it. It caps both the turret list and the enemy
	 * list.
	 */
	private int effectTurretSum = 3;// 可以影响的塔的数量
	private int[] flash = { 0, 0, 30 };// 闪烁的值
	private int[] flashLimit = { 10, 60, 60 };// 闪烁的上限
	/**
	 * All start false, so on the first drawBody call layers 0 and 1, which sit at 0, switch to
	 * rising, while layer 2 begins falling from 30.
	 */
	private boolean[] flashAdd = new boolean[3];// 是否加数

	public RadarTurret(int id, Entity e, PMap map) {
		super(id, e, map);

		this.setNeedRotate(false);
		this.setRadarReflect(false);

		// 商店升级：影响数量与射程加成
		int level = MWDefenseCover.instance.shopItemsLevel[MWDefenseCover.SUM_RADAR];
		if (level > 0) {
			effectTurretSum = 3 + MWDefenseCover.shopItemData[MWDefenseCover.SUM_RADAR][level - 1];
		}
		level = MWDefenseCover.instance.shopItemsLevel[MWDefenseCover.RANGE_RADAR];
		if (level > 0) {
			rangeAdd = MWDefenseCover.shopItemData[MWDefenseCover.RANGE_RADAR][level - 1];
		}

		// The eight line images are static, so they are loaded by the first radar built and shared
		// by every later one.
		if (radarLine == null) {
			radarLine = new Image[8];
			for (int i = 0; i < radarLine.length; i++) {
				radarLine[i] = Tool.getImage(Sys.addPngRoot + "radarLine" + i + ".png");
			}
		}

	}

	private int lineId;
	private Vector<BaseTurret> link = new Vector<BaseTurret>();
	private Vector<BaseTurret> mons = new Vector<BaseTurret>();
	private static Image[] radarLine;
	private int rangeAdd;

	/**
	 * Both lists are cleared and refilled on every call in map.roleList order. When more roles are
	 * in range than the cap allows, list order decides which are kept, not distance.
	 */
	private void updateSight() {
		link.clear();
		mons.clear();
		for (Role r = map.roleList.start; r != null; r = r.next) {
			if (r.isTurret && !r.equals(this)) {
				// The comparison is strict, so a turret exactly at max sight is not linked.
				if (((BaseTurret) r).reflectRadar && r.getDistance(this) < getMaxSight(level)) {
					link.addElement((BaseTurret) r);
					if (link.size() >= effectTurretSum) {
						break;
					}
				}
			}
		}
		for (Role r = map.roleList.start; r != null; r = r.next) {
			if (r.isEnemy && r.getDistance(this) < getMaxSight(level)) {
				mons.addElement((BaseTurret) r);
				if (mons.size() >= effectTurretSum) {
					break;
				}
			}
		}
		// Every linked turret receives the same mons object, which the next call clears and
		// refills.
		for (int i = 0; i < link.size() && i < effectTurretSum; i++) {
			link.elementAt(i).setExtraInSight(mons);
		}
	}

	public void drawBody(Graphics g, float camX, float camY) {
		// lineId runs from 0 to 15, and shifting it right by 1 picks one of the eight line frames,
		// so each frame lasts two steps. drawRange also advances it.
		lineId++;
		lineId %= 16;
		for (int i = 0; i < mons.size(); i++) {
			BaseTurret t = mons.elementAt(i);
			float dis = (float) Math.sqrt((t.x - x) * (t.x - x) + (y - t.y) * (y - t.y));
			float a = MathUtils.atan2(y - t.y, x - t.x) * MathUtils.radiansToDegrees;
			g.setColor(1.0f, 0.0f, 0.0f, 0.5f);
			g.draw(radarLine[lineId >> 1].region, x, y, 0.0f, 1.0f, dis, 2.0f, 1.0f, 1.0f, 180.0f - a);
			g.setColor(1.0f, 1.0f, 1.0f, 1.0f);

		}

		super.drawBody(g, camX, camY);

		// 叠加闪烁效果
		g.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		// Each layer ramps between 0 and its limit. Alpha is flash / limit, so a limit of 10
		// flashes faster than 60. Layer 2 starts at 30 to offset its phase.
		for (int i = 0; i < flashAdd.length; i++) {
			if (flashAdd[i]) {
				if (flash[i] < flashLimit[i]) {
					flash[i]++;
				} else {
					flashAdd[i] = false;
				}
			} else {
				if (flash[i] > 0) {
					flash[i]--;
				} else {
					flashAdd[i] = true;
				}
			}
			// For example, layer 0 at flash 5 with limit 10 draws at alpha 0.5.
			g.setColor(1.0f, 1.0f, 1.0f, (float) flash[i] / (float) flashLimit[i]);
			anim.getCurrFrame().paintFrame(g, x + camX, y + camY);
		}
		g.setColor(1.0f, 1.0f, 1.0f, 1.0f);
		g.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}

	public void drawRange(Graphics g, float camX, float camY) {
		// percent steps 0, 2, ... 118 and then wraps. Values above 100 are clamped, so the circle
		// holds at full size for a few frames before restarting.
		percent += 2;
		percent %= 120;
		g.setColor2D(0x11FFFF00);
		int s;
		if (percent > 100) {
			s = 100;
		} else {
			s = percent;
		}
		s += 1;
		// With s at 100, r is twice max sight, and because r is used as the width, the circle's
		// radius equals the sight. Sight 100 with s 51 gives a width of 102.
		int r = s * getMaxSight(level) / 50;
		g.fillArc(x - r / 2 + camX, y - r / 2 + camY, r, r, 0, 360);

		lineId++;
		lineId %= 16;
		for (int i = 0; i < link.size(); i++) {
			BaseTurret t = link.elementAt(i);
			float dis = (float) Math.sqrt((t.x - x) * (t.x - x) + (y - t.y) * (y - t.y));
			float a = MathUtils.atan2(y - t.y, x - t.x) * MathUtils.radiansToDegrees;
			g.setColor(0.0f, 1.0f, 0.0f, 0.5f);
			g.draw(radarLine[lineId >> 1].region, x, y, 0.0f, 1.0f, dis, 2.0f, 1.0f, 1.0f, 180.0f - a);
			g.setColor(1.0f, 1.0f, 1.0f, 1.0f);
		}
	}

	protected boolean extraMove(PMap map) {
		updateSight();

		// Overload drains maxHp / 600 each update. The quarter band of hp is compared before and
		// after the drain, so an explosion spawns when hp drops below 75, 50 or 25 percent, or
		// when the tower is dead. For example, with maxHp 600, a drop from 450.5 to 449.5 moves
		// the band from 0 to 1.
		if (overload) {
			int stat = 0;
			if (hp < maxHp / 4f * 3f) {
				stat = 1;
			}
			if (hp < maxHp / 2f) {
				stat = 2;
			}
			if (hp < maxHp / 4f) {
				stat = 3;
			}

			hurt(maxHp / 600f, 0);

			int stat2 = 0;
			if (hp < maxHp / 4f * 3f) {
				stat2 = 1;
			}
			if (hp < maxHp / 2f) {
				stat2 = 2;
			}
			if (hp < maxHp / 4f) {
				stat2 = 3;
			}

			if (stat != stat2) {
				MWDefenseMapManager.addAnimation(Animation.newObject(Sys.spriteRoot + "Explo_vehicle", 0, false, x, y, true));
			} else if (die) {
				MWDefenseMapManager.addAnimation(Animation.newObject(Sys.spriteRoot + "Explo_vehicle", 0, false, x, y, true));
			}
		} else {
			// 自动恢复
			if (autoRepair > 0 && hp > 0) {
				hp += autoRepair;
				if (hp >= maxHp) {
					hp = maxHp;
					repairing = false;
				}
			}

			// 经验等级加成回血
			if (towerExpLevel >= 2) {
				if (hp > 0) {
					hp += 5;
					if (hp >= maxHp) {
						hp = maxHp;
						repairing = false;
					}
				}
			}

			// Paid repair needs money strictly above repairMoney and restores 1% of maxHp per
			// update.
			if (repairing && hp > 0 && mm.money > repairMoney) {
				mm.money -= repairMoney;
				hp += (maxHp / 100f);
				if (hp >= maxHp) {
					hp = maxHp;
					repairing = false;
				}
			}

			if (mm.money < repairMoney) {
				repairing = false;
			}

		}

		// While dying, smoke plays for dieLimit updates before the tower is removed. Every dying
		// update returns true without running the base update.
		if (die) {
			if (dieStep < dieLimit) {
				dieStep++;
				if (smoke != null) {
					for (int i = 0; i < smoke.length; i++) {
						smoke[i].playAction();
					}
				}
			} else {

				setVisible(false);
				map.roleList.remove(this);

				// pass is indexed by row and then column. Area 2 frees the 2x2 block to the right
				// of and below the tower's tile, and the path request then lets routes use the
				// freed tiles.
				if (towerBean.area == 1) {
					map.pass[(int) y / PMap.tileWH][(int) x / PMap.tileWH] = 0;
				} else if (towerBean.area == 2) {
					map.pass[(int) y / PMap.tileWH][(int) x / PMap.tileWH] = 0;
					map.pass[(int) y / PMap.tileWH + 1][(int) x / PMap.tileWH] = 0;
					map.pass[(int) y / PMap.tileWH][(int) x / PMap.tileWH + 1] = 0;
					map.pass[(int) y / PMap.tileWH + 1][(int) x / PMap.tileWH + 1] = 0;
				}
				mm.handler.requestNewPath();
			}
			return true;
		}
		newBuildTower = false;

		// The constructor turns rotation off, so for the radar the action is 1 while attacking and
		// 0 otherwise.
		anim.currActionId = needRotate ? (angle + 7) / angleStep + ((this.attacking) ? aniSum : 0) : (this.attacking) ? 1 : 0;
		// The new action may have fewer frames than the old one, so the frame index is reset to
		// stay in range.
		if (anim.currentFrameID > anim.getAction(anim.currActionId).frames.length - 1) {
			anim.currentFrameID = 0;
		}
		if (anim.isEnd()) {
			this.attacking = false;
			anim.setAction(needRotate ? (angle + 7) / angleStep : 0, -1);
			anim.playAction();
		}

		return super.extraMove(map);
	}

	/**
	 * The radar's own range upgrade widens the turret search, the enemy search and the drawn range
	 * circle.
	 */
	public int getMaxSight(int level) {
		return super.getMaxSight(level) + rangeAdd;
	}

}
