/*
 * Moves a collected item's icon across the HUD at 16 units per tick toward a target point. On
 * arrival it applies the reward to the game manager or to its target turret, then marks itself
 * dead.
 */
package com.brivavan.sogmw.bullet;

import com.brivavan.engine.animation.normal.Playerr;
import com.brivavan.engine.util.Tool;
import com.brivavan.j2me.lcdui.Graphics;
import com.brivavan.sogmw.MWDefenseMapManager;
import com.brivavan.sogmw.tower.BaseTurret;

public class PickableHUD extends BaseBullet {

	public Playerr ani;
	public float x;
	public float y;
	public int aniNo;
	public int type;
	public int sum;
	/**
	 * Set by Pickable.pick for REPAIR and UPGRADE icons; execute reads it only for those two
	 * types.
	 */
	public BaseTurret target;

	public static final int GOLD = 0, LIFE = 1, REPAIR = 2, BOMB = 3,
			UPGRADE = 4;
	/**
	 * Twelve rows of five values, each row a multiple of 50, 5, 3, 2, 1 (times 1, 2, 4 or 10).
	 */
	public static final int[][] PROB = {{50, 5, 3, 2, 1}, //
			{50, 5, 3, 2, 1}, //
			{50, 5, 3, 2, 1}, //
			{50, 5, 3, 2, 1}, //
			{50, 5, 3, 2, 1}, //
			{50, 5, 3, 2, 1}, //
			{200, 20, 12, 8, 4}, //
			{500, 50, 30, 20, 10}, //
			{100, 10, 6, 4, 2}, //
			{100, 10, 6, 4, 2}, //
			{200, 20, 12, 8, 4}, //
			{200, 20, 12, 8, 4},};

	public PickableHUD(String path, int actionNo, float orgx, float orgy,
			float tox, float toy, int type, int sum) {
		ani = new Playerr(path);
		set(actionNo, orgx, orgy, tox, toy, type, sum);
	}

	public void clear() {
		inUse = false;
	}

	public void execute() {
		// gold, life, repair, bomb, upgrade
		if (type == GOLD) {
			// Gold assigns sum to addMoney and sets addMoneyLmt to 30.
			MWDefenseMapManager.instance.addMoney = sum;
			MWDefenseMapManager.instance.addMoneyLmt = 30;
		} else if (type == LIFE) {
			MWDefenseMapManager.instance.life++;
		} else if (type == REPAIR) {
			target.hp = target.maxHp;
		} else if (type == UPGRADE) {
			target.expLevelup();
		} else if (type == BOMB) {
			for (int i = 0; i < MWDefenseMapManager.instance.gameCount.length; i++) {
				// Bomb copies each stopWatchCount entry into gameCount at the same index.
				MWDefenseMapManager.instance.gameCount[i] = MWDefenseMapManager.instance.stopWatchCount[i];
			}
		}

		dead = true;
	}

	public void logic() {
		ani.playAction();
		// The squared distance is truncated to int before the root: a gap of 10 by 10 gives 200,
		// root about 14, under 16, so the icon snaps onto the target and executes.
		if (Tool.sqrt((int) ((x - tox) * (x - tox) + (y - toy) * (y - toy))) < lineSpeed) {
			x = tox;
			y = toy;
			execute();
		} else {
			float[] spd = calcSpeed(x, y, tox, toy, lineSpeed);
			x += spd[0];
			y += spd[1];
		}
	}

	public void paint(Graphics g, float offx, float offy) {
		ani.paint(g, x + offx, y + offy);
	}

	public PickableHUD set(int actionNo, float orgx, float orgy, float tox,
			float toy, int type, int sum) {
		this.aniNo = actionNo;
		this.x = orgx;
		this.y = orgy;
		this.tox = tox;
		this.toy = toy;
		this.type = type;
		this.sum = sum;

		lineSpeed = 16;

		ani.setAction(actionNo, -1);

		return this;
	}

}
