/*
 * The single callback, given the state the overlay left and the one it entered.
 */
package com.brivavan.promotion;

/**
 * Told each time the overlay changes screen. States are PromotionSystem.NO_STATE (-1),
 * MOREGAME, EXIT, FEATURE, FORCE_UPDATE and RATE (0..4).
 */
public interface IPromotionSystemStateListener {

	public void stateChanged(int oldState, int newState);
}
