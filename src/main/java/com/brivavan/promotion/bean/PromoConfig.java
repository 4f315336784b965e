package com.brivavan.promotion.bean;

/**
 * Settings of the promotion overlay.
 */
public class PromoConfig {

	/** This game's id on the promotion server, sent with each conversion report. */
	public static int GameId = 1;
	/** Bundled promotion images (internal files), with the placeholder null.jpg. */
	public static String dataPromoteRoot = "assets/promote/";
	/**
	 * Address of the promotion server, ending in "/". Set with -Dpromo.server=...; the default
	 * is the stand-in on this machine (stubs/PromoServer.java).
	 */
	public static String serverUrl = System.getProperty("promo.server", "http://127.0.0.1:8765/");
	/** External folder of downloaded images and saved records (the one PromotionSystem.loadImage reads). */
	public static final String externalRoot = "/Android/data/com.brivavan.promo.mm/";
	/** Saved copy of the last promotion list, read back at the next start. */
	public static final String localRecord = externalRoot + "rec_promoList";
}
