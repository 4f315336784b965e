/*
 * Map sprite that plays an animation: setAni makes the player, PMap.logic advances it, paint draws
 * it, and clear and reload drop and remake it.
 */
package com.brivavan.engine.map.sprite;

import com.brivavan.engine.Sys;
import com.brivavan.engine.animation.normal.AniGroup;
import com.brivavan.engine.animation.normal.Playerr;
import com.brivavan.j2me.lcdui.Graphics;

/**
 * A map sprite that loops one action of an animation. The map advances it in PMap.logic().
 */
public class AnimatedBlock extends Block {
	public AniGroup ag;
	public Playerr anim;
	private String aniName;
	private int aniId;

	public void setAni(String aniName, int aniId) {
		// Kept so that reload() can remake the player.
		this.aniName = aniName;
		this.aniId = aniId;
		anim = new Playerr(Sys.spriteRoot + aniName, true, true);
		ag = anim.ag;
		anim.setAction(aniId, -1);
	}

	@Override
	public void paint(Graphics g, float offX, float offY) {
		if (isVisible() && anim != null) {
			anim.paint(g, x + offX, y + offY);
		}
	}

	@Override
	public void reload() {
		if (anim == null) {
			setAni(aniName, aniId);
		}
	}

	@Override
	public void clear() {
		if (anim != null) {
			anim.clear();
			// A null anim marks the block cleared; paint and PMap.logic skip it, and reload
			// remakes it.
			anim = null;
		}
	}
}
