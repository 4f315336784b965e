/*
 * Fills the shared overlay texts with their Chinese wording; getCoins keeps the "*" that is later
 * replaced by the coin count.
 */
package com.brivavan.promotion.lan;

public class CN_ZH {

	public static void init() {
		Lan.moregame = "更多游戏";
		Lan.featuredgame = "精品推荐";
		Lan.exitcontent = "确定退出游戏吗？";
		Lan.yes = "是";
		Lan.no = "否";
		Lan.more = "更多";
		Lan.expiredTitle = "新版本";
		Lan.expiredContent = "当前版本已过期，请更新到新版本后继续游戏。";
		Lan.expiredConfirm = "现在更新吗？";
		Lan.feedbackTitle = "给我们评分";
		Lan.feedbackContent = "如果您喜欢这个游戏，请花一点时间给它评分。感谢您的支持！";
		Lan.feedbackConfirm = "现在评分吗？";
		Lan.free = "免费";
		Lan.getCoins = "安装送*金币";
	}
}
