/*
 * Launches the game in an 800 by 480 desktop window and answers the promotion system's device
 * queries with fixed values, so it runs without a phone.
 */
package com.brivavan.promotion.demo;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.brivavan.promotion.IPromoSystemDeviceHandler;

public class LOLDesktop implements IPromoSystemDeviceHandler{

	public static void main(String[] args) {
		LOLDesktop desktop=new LOLDesktop();
		new LwjglApplication(new LOLMain(desktop), "My Kingdom", 800, 480, false);
	}

	@Override
	public void prepareFeedbackReward() {
	}

	@Override
	public void addRewardPoints(int points) {
	}

	@Override
	public String getIMEI() {
		return "123456789123456";
	}

	@Override
	public String getPackageName() {
		return "com.brivavan.zuma0";
	}

	@Override
	public String[] getInstalledPackages() {
		// Includes the value getPackageName returns, an entry that GameReward.checkShouldReward
		// skips.
		return new String[]{"com.brivavan.littlesoldiers","com.brivavan.zuma0"};
	}

	@Override
	public void exitGame() {
		Gdx.app.exit();
	}

	@Override
	public void showDetails(String str) {
		// Prints the string instead of opening it.
		System.out.println("enterURL===="+str);
	}

	@Override
	public int getSystemLanguage() {
		return 1;
	}

}
