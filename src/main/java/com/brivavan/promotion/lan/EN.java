/*
 * Fills the shared overlay texts with their English wording. Calling it after CN_ZH.init replaces
 * the Chinese texts, since both write the same fields.
 */
package com.brivavan.promotion.lan;

public class EN {

	public static void init() {
		Lan.moregame = "More Games";
		Lan.featuredgame = "Featured Games";
		Lan.exitcontent = "Quit the game?";
		Lan.yes = "Yes";
		Lan.no = "No";
		Lan.more = "More";
		Lan.expiredTitle = "New Version";
		Lan.expiredContent = "This version is out of date. Please update to the new version to keep playing.";
		Lan.expiredConfirm = "Update now?";
		Lan.feedbackTitle = "Rate Us";
		Lan.feedbackContent = "If you enjoy this game, please take a moment to rate it. Thanks for your support!";
		Lan.feedbackConfirm = "Rate now?";
		Lan.free = "Free";
		Lan.getCoins = "Get * coins";
	}
}
