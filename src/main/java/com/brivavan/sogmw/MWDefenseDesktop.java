/*
 * Desktop entry point that runs the game in an LWJGL window, using this class as the platform
 * handler. init picks the language, the asset root and the matching text tables and font tuning
 * before the game loads. makeScreenShot redraws the current frame and writes it as a PNG.
 * submitScore takes its values from the live map manager and hands them to the cover screen's
 * score table.
 */
package com.brivavan.sogmw;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.utils.ScreenUtils;
import com.brivavan.engine.Global;
import com.brivavan.engine.Sys;
import com.brivavan.sogmw.lan.CN_ZH;
import com.brivavan.sogmw.lan.EN;

public class MWDefenseDesktop extends IMWDefenseHandlerAdapter {

	public static void main(String[] args) {
		MWDefenseDesktop dp = new MWDefenseDesktop();
		// The same object is passed for both handler parameters, and the window is 800 by 480.
		new LwjglApplication(new MWDefenseMain(dp, dp), "Soldiers of Glory: Modern War", 800, 480, false);
	}

	@Override
	public void init() {
		// Languages 0 and 1 are the only ones marked supported.
		Sys.setSupportedLanguage(0, 1);
		getSystemLanguage();
		// the desktop build uses language 1 whenever it is supported
		int lan = 1;
		if (Sys.isSupported(lan)) {
			Sys.setLanguage(lan);
		} else {
			Sys.setLanguage(Sys.getDefaultLanguage());
		}

		Global.setRootSuffix("assets/sogmw/rpg/");

		// Language 0 and any unknown code get the English tables with font offset 7,12 and split
		// width -3; language 1 gets the Chinese tables with no offset.
		if (Sys.lan == 0) {
			EN.init();
			Global.fontFree.setOffset(7, 12);
			Global.fontFree.setSplitWidth(-3);
		} else if (Sys.lan == 1) {
			CN_ZH.init();
			Global.fontFree.setOffset(0, 0);
			Global.fontFree.setSplitWidth(0f);
		} else {
			EN.init();
			Global.fontFree.setOffset(7, 12);
			Global.fontFree.setSplitWidth(-3);
		}


	}

	@Override
	public void setEnableAdRequest(boolean flag) {

	}

	@Override
	public void showToast(String info) {
		System.out.println(info);
	}

	@Override
	public void exitGame() {
		Gdx.app.exit();
	}

	@Override
	public void showDetails(String packageName) {
		System.out.println("store page: " + packageName);
	}

	@Override
	public void shareGame() {
		System.out.println("share the game");
	}

	@Override
	public void makeScreenShot(String filename) {
		// The shown frame is gone from the back buffer after the swap, so the screen is drawn
		// again and read back, top row first and opaque, into filename under the user's home.
		MWDefenseMain.instance.game.render(MWDefenseMain.instance.g);
		int w = Gdx.graphics.getWidth(), h = Gdx.graphics.getHeight();
		byte[] px = ScreenUtils.getFrameBufferPixels(0, 0, w, h, true);
		// Bytes are RGBA, so indexes 3, 7, 11 and so on are the alpha channel.
		for (int i = 3; i < px.length; i += 4) {
			px[i] = (byte) 255;
		}
		Pixmap shot = new Pixmap(w, h, Pixmap.Format.RGBA8888);
		// Rewinding to position 0 lets writePNG read the pixels from the start of the buffer.
		shot.getPixels().put(px).position(0);
		PixmapIO.writePNG(Gdx.files.external(filename), shot);
		shot.dispose();
	}

	@Override
	public void submitScore(long score, int level) {
		// The score and level arguments are ignored; all values come from the current map manager,
		// and the wave is sent as handler.wave + 1, so wave 0 is stored as 1.
		MWDefenseMain game=MWDefenseMain.instance;
		int l = game.game.mm.level;
		int d = game.game.mm.diff;
		int w = game.game.mm.handler.wave + 1;
        long s = game.game.mm.score;
        game.game.cover.putScore("Cat", s, d, w, l);
	}
}
