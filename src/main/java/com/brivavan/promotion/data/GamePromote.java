/*
 * Pairs a promoted game's id with its install reward and keeps the textures drawn for it.
 * getPromoBean finds a game's promotion across the three lists PromoteData holds, searching
 * more-games first, then exit, then feature.
 */
package com.brivavan.promotion.data;

import com.badlogic.gdx.graphics.Texture;
import com.brivavan.promotion.bean.PromoteData;
import com.brivavan.promotion.ui.PromotionSystem;

import java.util.Vector;

/**
 * One place a game is promoted in (more-games list, exit dialog or feature splash), with the
 * coins paid when the game gets installed from it. The images are loaded when first shown.
 */
public class GamePromote {

	/** game_id of the promoted game. */
	public int promote_onshow_id;
	private int reward;
	public Texture iconImage;
	public Texture featureImage;

	public GamePromote(int promote_onshow_id, int reward) {
		this.promote_onshow_id = promote_onshow_id;
		this.reward = reward;
	}

	public int getReward() {
		return reward;
	}

	/** The first promotion of that game, looked up in the more-games, exit and feature lists; null if none. */
	public static GamePromote getPromoBean(int gameId) {
		PromoteData data = PromotionSystem.getInstance().promoteData;
		Vector<?>[] lists = { data.moreGames, data.exitGames, data.featureGames };
		for (int i = 0; i < lists.length; i++) {
			for (int j = 0; j < lists[i].size(); j++) {
				// A game promoted in more than one list returns its more-games entry, so the
				// reward found is the one from that list.
				GamePromote gp = (GamePromote) lists[i].get(j);
				if (gp.promote_onshow_id == gameId) {
					return gp;
				}
			}
		}
		return null;
	}
}
