/*
 * A map role that stays hidden and still for its first delayMax move ticks, then moves at speed 30
 * while keeping a five-step history of positions and directions. Once it is not cleared, not in a
 * path and has zero moveX and moveY, it removes itself from the map's role list.
 */
package com.brivavan.sogmw.enemy;

import com.brivavan.engine.Sys;
import com.brivavan.engine.animation.normal.Playerr;
import com.brivavan.engine.entity.Entity;
import com.brivavan.engine.map.perspective.PMap;
import com.brivavan.engine.map.sprite.Role;
import com.brivavan.j2me.lcdui.Graphics;

public class ArrowGo extends Role {
	/**
	 * Shared id counter: the first instance gets 999 and each later one the next number.
	 */
	public static int lastID = 999;
	private int delay;
	private int delayMax = 60;

	public boolean cleared;

	// trail of the last positions, drawn with increasing opacity
	public float[] lastX = new float[5];
	public float[] lastY = new float[5];
	public int[] lastDir = new int[5];

	public ArrowGo(Entity entity, PMap map) {
		super();
		this.entity = entity;
		this.map = map;
		this.id = lastID++;
		speed = 30;
		init();
	}

	public void clear() {
		if (!cleared && anim != null) {
			anim.clear();
			cleared = true;
		}
	}

	public void drawBody(Graphics g, float sx, float sy) {
		if (delay >= delayMax && !cleared) {
			anim.playAction(getDirect(), -1);
			anim.paint(g, x + sx, y + sy);

			for (int i = 0; i < lastX.length; i++) {
				// Alpha grows with the slot, so slot 0 (the oldest) is drawn at 0.15 and slot 4
				// (the newest) at 0.75; full opacity is restored after each ghost.
				g.setColor(1.f, 1.f, 1.f, 0.15f * (float) (i + 1));
				anim.playAction(lastDir[i], -1);
				anim.paint(g, lastX[i] + sx, lastY[i] + sy);
				g.setColor(1.f, 1.f, 1.f, 1.f);
			}
		}
	}

	protected boolean extraMove(PMap mapp) {
		boolean atDestination = true;
		if (delay >= delayMax) {
			// Shift the history one slot toward index 0, dropping the oldest entry so that slot 4
			// can take the current state.
			for (int i = 1; i < lastX.length; i++) {
				lastX[i - 1] = lastX[i];
				lastY[i - 1] = lastY[i];
				lastDir[i - 1] = lastDir[i];
			}

			lastX[4] = x;
			lastY[4] = y;
			lastDir[4] = getDirect();

			if (cleared || inPath() || moveX != 0 || moveY != 0)
				atDestination = super.extraMove(mapp);
			else {
				mapp.roleList.remove(this);
			}

		} else
			delay++;

		return atDestination;
	}

	public void init() {
		anim = new Playerr(Sys.spriteRoot + "ArrowGo", true, true);
		setMoveStyle(0);
		setStateTable(new int[][] { new int[2], { 1, 1 }, { 2, 2 }, { 3, 3 } });
	}
}
