/*
 * Holds one catalogue entry per game and the shared catalogue that PromoteData.readList fills,
 * with lookups by game id and by package name. Each call to name or description picks the Chinese
 * or English field from the device language, and getPrice turns the price text into a number.
 */
package com.brivavan.promotion.data;

import com.brivavan.promotion.ui.PromotionSystem;

import java.util.Vector;

/**
 * One game of the promotion server's catalogue. The static datas list holds the catalogue last
 * read (PromoteData.readList), looked up by game id or by package name.
 */
public class GameList {

	public static Vector<GameList> datas = new Vector<GameList>();
	/** Stands for any id the catalogue lacks, such as -1 ("no game") in conversion reports. */
	private static final GameList UNKNOWN = new GameList();

	public int game_id = -1;
	public String name_zh = "";
	public String name_en = "";
	public String description_zh = "";
	public String description_en = "";
	/** Price as shown after "$"; "0" for a free game. */
	public String game_price_ios = "0";
	/** The package name: the store id and the key of reward records. */
	public String game_android_url = "";
	public String game_icon = "";
	public String game_feature_landscape = "";
	public String game_feature_portrait = "";
	public boolean game_force_upgrade;
	public boolean game_force_upgrade_ios;
	public String game_upgrade_android_url = "";
	public String game_upgrade_ios_url = "";
	public boolean installed;

	/** Never null: an id not in the catalogue gives an empty entry with game_id -1. */
	public static GameList getGameBean(int gameId) {
		// Linear scan; with duplicate ids the first entry wins.
		for (int i = 0; i < datas.size(); i++) {
			if (datas.get(i).game_id == gameId) {
				return datas.get(i);
			}
		}
		// Every miss returns this same instance, so its fields must stay at their defaults for the
		// game_id -1 check in PromoteData.readPromotes to keep telling misses apart.
		return UNKNOWN;
	}

	/** Null when no game of the catalogue has that package. */
	public static GameList getGameBean(String packageName) {
		// Linear scan by exact, case-sensitive package match; the first entry wins.
		for (int i = 0; i < datas.size(); i++) {
			if (datas.get(i).game_android_url.equals(packageName)) {
				return datas.get(i);
			}
		}
		return null;
	}

	public float getPrice() {
		try {
			// "1.99" gives 1.99, while text that is not a number, such as an empty string, lands
			// in the catch and gives 0.
			return Float.parseFloat(game_price_ios);
		} catch (Exception e) {
			return 0;
		}
	}

	public String getName() {
		return isChinese() ? name_zh : name_en;
	}

	public String getDescription() {
		return isChinese() ? description_zh : description_en;
	}

	/** Same choice as the overlay's texts: language 1 and 2 are Chinese. */
	private static boolean isChinese() {
		int lan = PromotionSystem.getInstance().handler.getSystemLanguage();
		return lan == 1 || lan == 2;
	}
}
