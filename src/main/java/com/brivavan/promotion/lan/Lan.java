/*
 * Holds the overlay texts as shared static strings. They stay null until EN.init or CN_ZH.init
 * runs, so that must happen before anything draws them.
 */
package com.brivavan.promotion.lan;

/**
 * Every text the promotion overlay draws. EN.init() or CN_ZH.init() fills them.
 * In getCoins the "*" is replaced by the number of coins.
 */
public class Lan {

	public static String moregame;
	public static String featuredgame;
	public static String exitcontent;
	public static String yes;
	public static String no;
	public static String more;
	public static String expiredTitle;
	public static String expiredContent;
	public static String expiredConfirm;
	public static String feedbackTitle;
	public static String feedbackContent;
	public static String feedbackConfirm;
	public static String free;
	public static String getCoins;
}
