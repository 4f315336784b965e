/*
 * Provides empty or fixed-value implementations of IMWDefenseHandler, UMGameHandler and
 * IPromoSystemDeviceHandler, so that a platform class such as MWDefenseDesktop can extend it and
 * override only what it supports. Most methods do nothing. The query methods return constants,
 * false, 0 or null, and a few print their input to standard output.
 */
package com.brivavan.sogmw;

import com.brivavan.promotion.IPromoSystemDeviceHandler;

/**
 * Implementing the promotion device interface lets one object serve both as the game handler and
 * as the promotion handler.
 */
public class IMWDefenseHandlerAdapter implements IMWDefenseHandler, UMGameHandler, IPromoSystemDeviceHandler {

	@Override
	public void setEnableAdRequest(boolean flag) {

	}

	@Override
	public boolean isAdEnabled() {
		// Reporting false makes the promotion listener in MWDefenseGame remember ads as off, so it
		// never turns them back on.
		return false;
	}

	@Override
	public void submitScore(long score, int level) {

	}

	@Override
	public void sdkExit() {

	}

	@Override
	public void showToast(String info) {

	}

	@Override
	public void init() {

	}

	@Override
	public String getModel() {
		// Fixed strings stand in for device details that only a real platform can supply.
		return "GT-I9100";
	}
	
	@Override
	public String getVersionName() {
		return "1.0.0";
	}

	@Override
	public void sdkMore() {

	}

	@Override
	public boolean sdkSound() {
		return false;
	}

	@Override
	public void buy(int returnCode) {

	}

	@Override
	public void showEnterShopDialog(String info) {
		System.out.println("enter shop "+info);
	}

	@Override
	public int getSystemLanguage() {
		return 0;
	}

	@Override
	public void showConfirmDialog(String... params) {
		// An empty argument list prints nothing; each argument goes on its own line.
		for(int i=0;i<params.length;i++){
			System.out.println(params[i]);
		}
	}

	@Override
	public void setPlayerInfo(String uid, int level, int serverId, String serverName) {

	}

	@Override
	public void laterInit() {

	}

	@Override
	public void pay(double cash, String itemId, int num, double price, int appId) {

	}

	@Override
	public void bonus(String itemId, int gold, double price, int appId) {

	}

	@Override
	public void use(String item, int num, double price) {

	}

	@Override
	public void enterTapJoyOffers() {

	}

	@Override
	public void makeScreenShot(String filename) {

	}

	@Override
	public String getIMEI() {
		// Callers get null here, not an empty string, and must handle it.
		return null;
	}

	@Override
	public void shareGame() {

	}

	@Override
	public void showDetails(String packageName) {
		
	}

	@Override
	public String getPackageName() {
		return "com.brivavan.sogmw";
	}

	@Override
	public String[] getInstalledPackages() {
		// Null, not an empty array, so callers must check before iterating.
		return null;
	}

	@Override
	public void prepareFeedbackReward() {
		
	}

	@Override
	public void addRewardPoints(int rewards) {
		
	}

	@Override
	public void notifyEvents(String... params) {
		for(int i=0;i<params.length;i++){
			System.out.println(params[i]);
		}
		
	}

	@Override
	public void exitGame() {
		
	}

	@Override
	public void bonus(double amount, int payChannel) {
		
	}

	@Override
	public void pay(double amount, double virtualCurrencyAmount, int payChannel) {
		
	}

	@Override
	public void startLevel(String levelID) {
		
	}

	@Override
	public void finishLevel(String levelID) {
		
	}

	@Override
	public void failLevel(String levelID) {
		
	}

	@Override
	public void setPlayerLevel(String gameServer) {
		
	}

	@Override
	public void buy(String item, int amount, double price) {
		
	}
}
