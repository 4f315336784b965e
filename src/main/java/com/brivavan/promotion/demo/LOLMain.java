/*
 * Runs a sample game on the engine's stage adapter and wires the promotion overlay into it the way
 * a real game would. LOLGame creates the PromotionSystem, registers itself for state changes and
 * rewards, and forwards drawing, pointer and key input to it. Its logic step opens the start-up
 * screens one at a time, and stateChanged hides the cat while any overlay screen is up.
 */
package com.brivavan.promotion.demo;

import com.badlogic.gdx.Input;
import com.brivavan.android.StageApplicationAdapter;
import com.brivavan.engine.Global;
import com.brivavan.engine.SimpleGame;
import com.brivavan.j2me.lcdui.Graphics;
import com.brivavan.promotion.IPromoSystemDeviceHandler;
import com.brivavan.promotion.IPromoSystemRewardHandler;
import com.brivavan.promotion.IPromotionSystemStateListener;
import com.brivavan.promotion.ui.PromotionSystem;

/**
 * Demo host of the promotion overlay: runs LOLCover with a PromotionSystem over it, driven as a
 * game drives it. At start: the cat icon, the pending install rewards, then the force-update
 * check and the feature splash. Esc/Back opens the exit dialog, M the more-games list (as the
 * cat does) and R the rate dialog.
 */
public class LOLMain extends StageApplicationAdapter {

	private IPromoSystemDeviceHandler handler;

	public LOLMain(IPromoSystemDeviceHandler handler) {
		this.handler = handler;
	}

	@Override
	public void create() {
		// Set before the base create, so everything started from there on uses this asset root.
		Global.setRootSuffix("assets/sogmw/rpg/");
		super.create();
		// The game is built only after the base create has run.
		game = new LOLGame(handler);
	}

	static class LOLGame extends SimpleGame implements IPromoSystemRewardHandler, IPromotionSystemStateListener {

		/** The start-up screens wait this long, so that the promotion list has come. */
		private static final long START_SCREENS_DELAY = 2000;
		private IPromoSystemDeviceHandler handler;
		private PromotionSystem promoSystem;
		private long startTime = -1;
		private boolean updateChecked;
		private boolean featureShown;

		LOLGame(IPromoSystemDeviceHandler handler) {
			this.handler = handler;
			// The listener and reward handler are registered in the constructor, before the first
			// logic frame.
			promoSystem = new PromotionSystem(handler, true);
			promoSystem.setStateListener(this);
			PromotionSystem.showCatPromote(true, PromotionSystem.CAT_LEFT);
			PromotionSystem.getReward(this);
			System.out.println("Esc: exit dialog, M or the cat: more games, R: rate");
		}

		@Override
		public void onLoadFinish() {
			super.onLoadFinish();
			setCurrSys(new LOLCover(this), -1, true, true, false);
		}

		@Override
		public void logic() {
			super.logic();
			// The clock starts on the first logic frame rather than at construction.
			if (startTime < 0) {
				startTime = System.currentTimeMillis();
			}
			// the start-up screens wait for the delay, then each until no screen is up
			if (System.currentTimeMillis() - startTime < START_SCREENS_DELAY || promoSystem.state != PromotionSystem.NO_STATE) {
				return;
			}
			// Each screen is tried once: the force-update check on the first free frame after the
			// delay, and the feature splash on a later frame, only after any screen from that
			// check has closed.
			if (!updateChecked) {
				updateChecked = true;
				PromotionSystem.showForceUpdate();
			} else if (!featureShown) {
				featureShown = true;
				PromotionSystem.showFeature();
			}
		}

		@Override
		public void renderHUD(Graphics g) {
			super.renderHUD(g);
			promoSystem.paintHUD(g);
		}

		@Override
		public void HUDPointerPressed(float x, float y, int pointer) {
			// The overlay sees each event first; the game gets it only when the overlay returns
			// false.
			if (!promoSystem.HUDPointerPressed(x, y, pointer)) {
				super.HUDPointerPressed(x, y, pointer);
			}
		}

		@Override
		public void HUDPointerDragged(float x, float y, int pointer) {
			if (!promoSystem.HUDPointerDragged(x, y, pointer)) {
				super.HUDPointerDragged(x, y, pointer);
			}
		}

		@Override
		public void HUDPointerReleased(float x, float y, int pointer) {
			if (!promoSystem.HUDPointerReleased(x, y, pointer)) {
				super.HUDPointerReleased(x, y, pointer);
			}
		}

		@Override
		public void keyDown(int keyCode) {
			// Shortcuts work only while no overlay screen is up, yet the key always goes on to the
			// game.
			if (promoSystem.state == PromotionSystem.NO_STATE) {
				if (keyCode == Input.Keys.BACK) {
					PromotionSystem.showExitDialog();
				} else if (keyCode == Input.Keys.M) {
					PromotionSystem.showMoreGame(true);
				} else if (keyCode == Input.Keys.R) {
					PromotionSystem.showRate();
				}
			}
			super.keyDown(keyCode);
		}

		@Override
		public void rewardCoins(int coins) {
			System.out.println("reward for installed promoted games: " + coins + " coins");
			// Coins reach the device handler as reward points.
			handler.addRewardPoints(coins);
		}

		/**
		 * The cat shows only while no screen is up: with the cat on, the overlay leaves presses
		 * and drags to the cat, so a list would not take its taps.
		 */
		@Override
		public void stateChanged(int oldState, int newState) {
			PromotionSystem.showCatPromote(newState == PromotionSystem.NO_STATE, PromotionSystem.CAT_LEFT);
		}
	}
}
