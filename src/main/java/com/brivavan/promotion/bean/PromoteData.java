/*
 * Turns the promotion list's JSON into the shared catalogue in GameList.datas and three ordered
 * lists of GamePromote, and finds this app's own catalogue entry. readLocalRecord loads the saved
 * copy at start, and readList takes any newer text and replaces everything it fills.
 * GamePromote.getPromoBean and the overlay read these lists. getAllTexts gathers every string they
 * may need drawn, so it gives the full set only after a list has been read.
 */
package com.brivavan.promotion.bean;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.brivavan.promotion.IPromoSystemDeviceHandler;
import com.brivavan.promotion.data.GameList;
import com.brivavan.promotion.data.GamePromote;
import com.brivavan.promotion.data.GameReward;
import com.brivavan.promotion.lan.Lan;
import com.brivavan.promotion.ui.PromotionSystem;

import java.util.Vector;

/**
 * The promotions to show: the more-games list, the exit dialog's list and the feature splashes,
 * read from the promotion list (the server's answer or its saved copy). The list is JSON:
 * {"games":[{game_id, name_en, name_zh, description_en, description_zh, game_price_ios,
 * game_android_url, game_icon, game_feature_landscape, game_feature_portrait, game_force_upgrade,
 * game_force_upgrade_ios, game_upgrade_android_url, game_upgrade_ios_url}, ...],
 * "more":[{"id":game_id,"reward":coins}, ...], "exit":[...], "feature":[...]}.
 */
public class PromoteData {

	/** This app's own entry in the catalogue (found by its package name); null when the list lacks it. */
	public static GameList thisGame;

	/**
	 * Promotions in the order of their JSON array; each readList clears and refills them.
	 */
	public Vector<GamePromote> moreGames = new Vector<GamePromote>();
	public Vector<GamePromote> exitGames = new Vector<GamePromote>();
	public Vector<GamePromote> featureGames = new Vector<GamePromote>();

	/** Reads the reward records and the list saved by the last successful request. */
	public void readLocalRecord() {
		// The reward records are loaded whether or not a saved list exists.
		GameReward.readFileStream();
		FileHandle f = Gdx.files.external(PromoConfig.localRecord);
		if (f.exists()) {
			try {
				// A file that fails to parse is printed to the console and is not read again here.
				readList(f.readString("UTF-8"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** Every text the overlay may draw, so the font gets all their glyphs. */
	public String getAllTexts() {
		StringBuilder sb = new StringBuilder();
		sb.append(Lan.moregame).append(Lan.featuredgame).append(Lan.exitcontent).append(Lan.yes).append(Lan.no).append(Lan.more);
		sb.append(Lan.expiredTitle).append(Lan.expiredContent).append(Lan.expiredConfirm);
		sb.append(Lan.feedbackTitle).append(Lan.feedbackContent).append(Lan.feedbackConfirm).append(Lan.free).append(Lan.getCoins);
		// Catalogue texts come after the fixed ones, so an empty catalogue returns only the Lan
		// strings. Names and descriptions follow the current language, so a language change means
		// calling this again.
		for (int i = 0; i < GameList.datas.size(); i++) {
			GameList g = GameList.datas.get(i);
			sb.append(g.getName()).append(g.getDescription()).append(g.game_price_ios);
		}
		return sb.toString();
	}

	/**
	 * Fills the catalogue, the three lists and thisGame from the text of a promotion list. Must
	 * run on the render thread, which reads these lists.
	 */
	public void readList(String text) {
		JsonValue root = new JsonReader().parse(text);
		IPromoSystemDeviceHandler handler = PromotionSystem.getInstance().handler;
		// Asked once per call, so every entry's installed flag is matched against the same
		// snapshot of the device's packages.
		String[] installed = handler.getInstalledPackages();
		// The catalogue is replaced, not merged: games dropped from the list disappear from every
		// lookup.
		GameList.datas.clear();
		for (JsonValue v : root.get("games")) {
			GameList g = new GameList();
			g.game_id = v.getInt("game_id");
			g.name_zh = v.getString("name_zh", "");
			g.name_en = v.getString("name_en", "");
			g.description_zh = v.getString("description_zh", "");
			g.description_en = v.getString("description_en", "");
			g.game_price_ios = v.getString("game_price_ios", "0");
			g.game_android_url = v.getString("game_android_url", "");
			g.game_icon = v.getString("game_icon", "");
			g.game_feature_landscape = v.getString("game_feature_landscape", "");
			g.game_feature_portrait = v.getString("game_feature_portrait", "");
			g.game_force_upgrade = v.getBoolean("game_force_upgrade", false);
			g.game_force_upgrade_ios = v.getBoolean("game_force_upgrade_ios", false);
			g.game_upgrade_android_url = v.getString("game_upgrade_android_url", "");
			g.game_upgrade_ios_url = v.getString("game_upgrade_ios_url", "");
			// An entry counts as installed when its package name is among those the device
			// reports.
			g.installed = GameReward.contains(installed, g.game_android_url);
			GameList.datas.add(g);
		}
		// The three lists are read only after the catalogue is complete, since readPromotes keeps
		// only ids it finds there.
		readPromotes(root.get("more"), moreGames);
		readPromotes(root.get("exit"), exitGames);
		readPromotes(root.get("feature"), featureGames);
		// Looked up last, in the new catalogue; null when no entry has this app's package.
		thisGame = GameList.getGameBean(handler.getPackageName());
	}

	/** Promotions of games missing from the catalogue are left out. */
	private static void readPromotes(JsonValue list, Vector<GamePromote> promotes) {
		promotes.clear();
		// A missing key leaves the list empty rather than keeping the previous entries.
		if (list == null) {
			return;
		}
		for (JsonValue p : list) {
			int id = p.getInt("id");
			// For an unknown id getGameBean returns the shared empty entry, so comparing its
			// game_id with the requested id tells a real entry from a miss. A promotion without a
			// reward gets 0 coins.
			if (GameList.getGameBean(id).game_id == id) {
				promotes.add(new GamePromote(id, p.getInt("reward", 0)));
			}
		}
	}
}
