/*
 * Lists the services the promotion overlay needs from its host: device identity, language,
 * installed packages, store pages, reward points and quitting.
 */
package com.brivavan.promotion;

/**
 * What the promotion overlay asks of the device it runs on.
 */
public interface IPromoSystemDeviceHandler {

	/** Called when the rate dialog opens, so the host can prepare its thank-you reward. */
	public void prepareFeedbackReward();

	public void addRewardPoints(int points);

	/**
	 * Sent URL-encoded with every list request and conversion report.
	 */
	public String getIMEI();

	/** The running app's own package name (its store id). */
	public String getPackageName();

	/** Package names installed on the device; may be null. */
	public String[] getInstalledPackages();

	public void exitGame();

	/** Opens the store page of a package, or a URL. */
	public void showDetails(String str);

	/** 0 English, 1 or 2 Chinese. */
	public int getSystemLanguage();
}
