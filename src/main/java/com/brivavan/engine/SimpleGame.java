/*
 * Drives one game. The adapter calls logic() and then render(g) each frame, and both pass the work
 * to currSys, the single active screen. Input arrives through the pointer and key methods and goes
 * on to currSys, with pointer input held back while showLoading is set. setCurrSys switches
 * screens and orders their init and clear calls, and forceRepaint lets a long load draw progress
 * frames outside the normal loop.
 */
package com.brivavan.engine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL10;
import com.brivavan.android.StageApplicationAdapter;
import com.brivavan.engine.script.ScFuncLib;
import com.brivavan.j2me.lcdui.Graphics;

/**
 * Runs the current SubSys: one logic tick and one frame per render, the world drawn under the
 * camera and the HUD on top. While showLoading is set, the HUD pass draws the loading screen
 * instead and the SubSys gets no ticks.
 */
public abstract class SimpleGame {

	/** The loading screen advances loadingProgress up to this value. */
	public static int loadingStop;
	public int loadingProgress;
	public boolean showLoading;
	public SubSys currSys;

	/**
	 * Makes onLoadFinish run before the first tick reaches currSys.
	 */
	private boolean started;
	/**
	 * True during render, so a forceRepaint from inside a paint does not render again.
	 */
	private boolean rendering;

	public void logic() {
		if (!started) {
			started = true;
			onLoadFinish();
		}
		Global.MAIN_LOOP++;
		// Runs even while loading, unlike currSys.logic.
		ScFuncLib.tick();
		if (currSys != null && !showLoading) {
			currSys.logic();
		}
	}

	public void render(Graphics g) {
		StageApplicationAdapter app = StageApplicationAdapter.instance;
		rendering = true;
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		// The world pass is skipped entirely while loading; the HUD pass always runs.
		if (currSys != null && !showLoading) {
			g.setProjectionMatrix(app.getWorldMatrix());
			g.begin();
			// The last two arguments come from ScFuncLib.shockX and shockY and reach SubSys.paint
			// as X and Y.
			currSys.paint(g, ScFuncLib.shockX(), ScFuncLib.shockY());
			g.end();
		}
		g.setProjectionMatrix(app.getHUDMatrix());
		g.begin();
		if (showLoading) {
			drawLoading(g);
		} else {
			renderHUD(g);
		}
		g.end();
		g.resetClip();
		rendering = false;
	}

	/** Draws the loading screen; games draw their own. */
	public void drawLoading(Graphics g) {
	}

	/** Runs once, on the first tick, when the game's own start-up load is over. */
	public void onLoadFinish() {
	}

	public void renderHUD(Graphics g) {
		if (currSys != null) {
			currSys.paintHUD(g);
		}
	}

	/**
	 * Makes system the current SubSys and calls its init(). With disposeLast the last one is
	 * cleared, before the init when closeFirst is set, else after it.
	 */
	public void setCurrSys(SubSys system, int type, boolean closeFirst, boolean disposeLast, boolean defaultAtlas) {
		SubSys last = currSys;
		// With closeFirst the old screen is cleared before the new init, so the two never hold
		// resources at once.
		if (disposeLast && closeFirst && last != null) {
			last.clear();
		}
		currSys = system;
		system.init();
		// last != system keeps a screen that is set to itself from being cleared right after its
		// own init.
		if (disposeLast && !closeFirst && last != null && last != system) {
			last.clear();
		}
	}

	/** Draws a loading frame at once, so the bar moves during a blocking load. */
	public void forceRepaint() {
		StageApplicationAdapter app = StageApplicationAdapter.instance;
		// Skips when already rendering, before create(), or when no loading screen is up.
		if (rendering || app == null || app.g == null || !showLoading) {
			return;
		}
		render(app.g);
		try {
			// Pushes the frame to the LWJGL window at once; false skips processing window
			// messages.
			org.lwjgl.opengl.Display.update(false);
		} catch (Throwable e) {
			// no window: nothing to show
		}
	}

	public void pause() {
		if (currSys != null)
			currSys.pause();
	}

	public void resume() {
		if (currSys != null)
			currSys.resume();
	}

	public void keyTyped(char c) {
		if (currSys != null)
			currSys.keyTyped(c);
	}

	/**
	 * Keys pass through even while loading; only pointer events are held back.
	 */
	public void keyDown(int keyCode) {
		if (currSys != null)
			currSys.keyDown(keyCode);
	}

	public void keyUp(int keyCode) {
		if (currSys != null)
			currSys.keyUp(keyCode);
	}

	public void pointerPressed(float x, float y, int pointer) {
		if (currSys != null && !showLoading)
			currSys.pointerPressed(x, y, pointer);
	}

	public void pointerDragged(float x, float y, int pointer) {
		if (currSys != null && !showLoading)
			currSys.pointerDragged(x, y, pointer);
	}

	public void pointerReleased(float x, float y, int pointer) {
		if (currSys != null && !showLoading)
			currSys.pointerReleased(x, y, pointer);
	}

	public void HUDPointerPressed(float x, float y, int pointer) {
		if (currSys != null && !showLoading)
			currSys.HUDPointerPressed(x, y, pointer);
	}

	public void HUDPointerDragged(float x, float y, int pointer) {
		if (currSys != null && !showLoading)
			currSys.HUDPointerDragged(x, y, pointer);
	}

	public void HUDPointerReleased(float x, float y, int pointer) {
		if (currSys != null && !showLoading)
			currSys.HUDPointerReleased(x, y, pointer);
	}
}
