/*
 * The contract between SimpleGame and each game screen. setCurrSys calls init() when the screen
 * becomes current and clear() when it is replaced. logic(), paint and paintHUD run once per frame,
 * and the input methods carry the adapter's events.
 */
package com.brivavan.engine;

import java.io.DataInputStream;
import java.io.IOException;

import com.brivavan.engine.storage.DataBase;
import com.brivavan.j2me.lcdui.Graphics;

/**
 * One screen of a game. paint draws the world under the camera, paintHUD the screen on top.
 * pointer* get world coordinates, HUDPointer* screen coordinates (top-left, y down).
 */
public interface SubSys {

	void init();

	void logic();

	/**
	 * X and Y are the ScFuncLib shock values that SimpleGame passes.
	 */
	void paint(Graphics g, float X, float Y);

	void paintHUD(Graphics g);

	void clear();

	void pause();

	void resume();

	void keyTyped(char character);

	void keyDown(int keyCode);

	void keyUp(int keyCode);

	void pointerPressed(float x, float y, int pointer);

	void pointerDragged(float x, float y, int pointer);

	void pointerReleased(float x, float y, int pointer);

	void HUDPointerPressed(float x, float y, int pointer);

	void HUDPointerDragged(float x, float y, int pointer);

	void HUDPointerReleased(float x, float y, int pointer);

	void save(DataBase db);

	void load(DataInputStream dis) throws IOException;
}
