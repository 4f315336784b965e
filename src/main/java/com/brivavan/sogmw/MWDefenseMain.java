/*
 * Keeps itself in the static instance as soon as it is constructed, so other code can reach the
 * two platform handlers before create() runs. create() must finish handler.init() before the game
 * is built, because the game is made after the language, asset root and fonts are in place.
 */
package com.brivavan.sogmw;

import com.brivavan.android.StageApplicationAdapter;
import com.brivavan.promotion.IPromoSystemDeviceHandler;

/**
 * The application: the platform handler sets up language, asset root and fonts in init(), then
 * the game is made and run each frame. laterInit() follows once the game's own loading is done.
 */
public class MWDefenseMain extends StageApplicationAdapter {

	public static MWDefenseMain instance;
	public IMWDefenseHandler handler;
	public IPromoSystemDeviceHandler promoHandler;
	public MWDefenseGame game;
	private boolean laterInitDone;

	public MWDefenseMain(IMWDefenseHandler handler, IPromoSystemDeviceHandler promoHandler) {
		instance = this;
		this.handler = handler;
		this.promoHandler = promoHandler;
	}

	@Override
	public void create() {
		super.create();
		handler.init();
		game = new MWDefenseGame();
		// Both fields hold the same object: this one with the game's own type, the adapter's with
		// its base type.
		super.game = game;
	}

	@Override
	public void render() {
		super.render();
		// The check runs after super.render(), so it sees the state this frame left behind.
		// laterInitDone keeps laterInit to a single call even though the condition stays true on
		// every later frame.
		if (!laterInitDone && game.cover != null && !game.showLoading) {
			laterInitDone = true;
			handler.laterInit();
		}
	}
}
