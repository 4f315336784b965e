/*
 * The single callback through which the overlay pays coins to the game.
 */
package com.brivavan.promotion;

/**
 * Receives the coins owed for promoted games installed since the last check.
 */
public interface IPromoSystemRewardHandler {

	public void rewardCoins(int coins);
}
