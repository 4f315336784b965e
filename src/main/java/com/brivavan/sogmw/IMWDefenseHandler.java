/*
 * Declares what the game asks of its host platform: start-up in two stages, exit and more-games
 * actions, device, version and language queries, purchases and scores, dialogs and toasts, ad
 * switching, offer lists, screenshots and sharing.
 */
package com.brivavan.sogmw;

public interface IMWDefenseHandler {

	void setEnableAdRequest(boolean flag);

	/**
	 * 初始化
	 */
	void init();

	/**
	 * 后期初始化
	 */
	void laterInit();

	void sdkExit();

	void sdkMore();

	boolean sdkSound();

	String getModel();
	
	String getVersionName();

	int getSystemLanguage();

	void buy(int returnCode);

	void submitScore(long score, int level);

	void showEnterShopDialog(String info);

	/**
	 * 请求广告开/关
	 */
	boolean isAdEnabled();

	void showToast(String info);

	/**
	 * 显示多个按钮的对话框
	 */
	void showConfirmDialog(String... params);
	
	void notifyEvents(String... params);

	/**
	 * 跳出Tapjoy提供的游戏推广列表
	 */
	void enterTapJoyOffers();

	/**
	 * 截屏
	 * 
	 * @param saveName
	 */
	void makeScreenShot(String saveName);

	/**
	 * 分享游戏
	 */
	void shareGame();
}
