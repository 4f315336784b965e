/*
 * Connects libGDX to the engine. Each frame runs the game's logic, pulls the camera back inside
 * its bounds and then draws. Each input event is scaled from window pixels to the fixed
 * Global.scrWidth by scrHeight screen, then given to the game twice: once in screen (HUD)
 * coordinates and once in world coordinates. The camera position, targetPinchZoom and the optional
 * bounds rectangle are the shared state that getWorldMatrix, convertPt2HUD, setPointer and
 * clampCamera all derive from, so a change to any of them should be followed by clampCamera.
 * create() must run before any matrix or pointer method, because it builds the camera.
 */
package com.brivavan.android;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.brivavan.engine.Global;
import com.brivavan.engine.SimpleGame;
import com.brivavan.j2me.lcdui.Graphics;

/**
 * The application base: runs a SimpleGame each frame and feeds it input. The camera looks at the
 * world (y down) with screen = world * targetPinchZoom. Dragging pans and the mouse wheel stands
 * for a pinch while pinch zoom is enabled; the mouse stands for touch, and Esc reaches the game as
 * Back (key code 4).
 */
public class StageApplicationAdapter implements ApplicationListener, InputProcessor {

	/**
	 * Set both on construction and in create(); SimpleGame.render and forceRepaint reach the
	 * adapter through it.
	 */
	public static StageApplicationAdapter instance;

	/** camera.position is the world point at the centre of the screen, y down. */
	public OrthographicCamera camera;
	/**
	 * Screen pixels per world unit: at 2 the world is drawn twice as large and half the world
	 * width fits on screen. Only scrolled() holds it within minPinchZoom..maxPinchZoom; direct
	 * writes are not clamped.
	 */
	public float targetPinchZoom = 1f;
	/**
	 * setCameraBounds overwrites this with the zoom at which the bounds just fill the screen.
	 */
	public float minPinchZoom = 1f;
	public SimpleGame game;
	public Graphics g;

	private float maxPinchZoom = 1.5f, pinchZoomStep = 0.05f;
	private boolean enablePinchZoom;
	/**
	 * World rectangle from setCameraBounds, used only once bounded is true.
	 */
	private float boundX, boundY, boundW, boundH;
	private boolean bounded;
	/**
	 * Last pointer position in HUD coordinates, the reference point for the next drag delta.
	 */
	private float lastX, lastY;
	/**
	 * Reused by the matrix getters, so each call returns the same instance, overwritten by the
	 * next call.
	 */
	private final Matrix4 world = new Matrix4(), hud = new Matrix4();

	public StageApplicationAdapter() {
		instance = this;
	}

	@Override
	public void create() {
		instance = this;
		g = new Graphics();
		// The viewport is in virtual screen units, not window pixels; centring it puts world (0,0)
		// at the top-left at zoom 1.
		camera = new OrthographicCamera(Global.scrWidth, Global.scrHeight);
		camera.position.set(Global.halfScrW, Global.halfScrH, 0);
		Gdx.input.setInputProcessor(this);
		// Keeps the Android Back key from closing the app, so it reaches keyDown.
		Gdx.input.setCatchBackKey(true);
	}

	@Override
	public void render() {
		if (game != null) {
			game.logic();
			// Between logic and render, so anything the tick did to the camera or the zoom is
			// pulled back inside the bounds before the frame uses it.
			clampCamera();
			game.render(g);
		}
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void pause() {
		if (game != null)
			game.pause();
	}

	@Override
	public void resume() {
		if (game != null)
			game.resume();
	}

	@Override
	public void dispose() {
		if (g != null)
			g.dispose();
	}

	/** The projection of the world pass, after Graphics' y flip. */
	public Matrix4 getWorldMatrix() {
		// Visible world size: at zoom 2 on the 800x480 screen it is 400x240 world units.
		float w = Global.scrWidth / targetPinchZoom, h = Global.scrHeight / targetPinchZoom;
		// The camera keeps y down while the ortho is built y up, so the centre is mirrored within
		// the screen height; camera y 100 on a 480 high screen gives 380.
		float cy = Global.scrHeight - camera.position.y;
		return world.setToOrtho(camera.position.x - w / 2, camera.position.x + w / 2, cy - h / 2, cy + h / 2, 0, 1);
	}

	public Matrix4 getHUDMatrix() {
		return hud.setToOrtho2D(0, 0, Global.scrWidth, Global.scrHeight);
	}

	public Vector2 convertPt2HUD(float wx, float wy) {
		// Inverse of setPointer, from a world point to the screen. With the camera at (500,300)
		// and zoom 2, world (520,300) gives (440,240).
		return new Vector2((wx - camera.position.x) * targetPinchZoom + Global.halfScrW, (wy - camera.position.y) * targetPinchZoom + Global.halfScrH);
	}

	public Vector2 getCameraPos() {
		// A new vector on each call, so the caller may keep or change it without moving the
		// camera.
		return new Vector2(camera.position.x, camera.position.y);
	}

	public void setCameraPos(float x, float y) {
		camera.position.set(x, y, 0);
		// Clamped at once, so a position outside the bounds is moved back before getCameraPos can
		// read it.
		clampCamera();
	}

	public void setEnablePinchZoom(boolean enable) {
		// Turns on both drag panning and wheel zoom.
		enablePinchZoom = enable;
	}

	public void setPinchZoomSettings(float min, float max, float step) {
		// Used from the next scroll on; the current zoom may lie outside the new range until then.
		minPinchZoom = min;
		maxPinchZoom = max;
		pinchZoomStep = step;
	}

	/** Keeps the view inside this world rectangle; the zoom that shows all of it is minPinchZoom. */
	public void setCameraBounds(float x, float y, float w, float h) {
		boundX = x;
		boundY = y;
		boundW = w;
		boundH = h;
		bounded = true;
		// Zoom at which the bounds just cover the screen on both axes: 1600x960 bounds on 800x480
		// give max(0.5, 0.5) = 0.5.
		minPinchZoom = Math.max(Global.scrWidth / w, Global.scrHeight / h);
		clampCamera();
	}

	/**
	 * Centre c of a window of half-size half, kept inside [from, from+size]; a range no wider than
	 * the window centres the window on it. With from 0, size 1600 and half 400, c is held within
	 * 400..1200.
	 */
	private static float clamp(float c, float from, float size, float half) {
		if (size <= half * 2)
			return from + size / 2;
		return Math.max(from + half, Math.min(from + size - half, c));
	}

	private void clampCamera() {
		// Does nothing until setCameraBounds has been called once.
		if (!bounded)
			return;
		// Half the visible width in world units shrinks as zoom grows, so zooming in gives the
		// camera more room to move.
		camera.position.x = clamp(camera.position.x, boundX, boundW, Global.halfScrW / targetPinchZoom);
		camera.position.y = clamp(camera.position.y, boundY, boundH, Global.halfScrH / targetPinchZoom);
	}

	private float hudX(int screenX) {
		// Window pixels to the virtual screen: in a 1600 wide window, x 800 becomes 400 on the 800
		// wide screen.
		return screenX * Global.scrWidth / (float) Gdx.graphics.getWidth();
	}

	private float hudY(int screenY) {
		return screenY * Global.scrHeight / (float) Gdx.graphics.getHeight();
	}

	/** Sets the pointer globals for a screen point: HUDcurrX/Y, and the world point in currX/Y. */
	private void setPointer(float hx, float hy) {
		Global.HUDcurrX = hx;
		Global.HUDcurrY = hy;
		// The screen offset from the centre is divided by zoom and added to the camera centre; at
		// zoom 2 with camera x 500, screen x 440 gives world 520.
		Global.currX = camera.position.x + (hx - Global.halfScrW) / targetPinchZoom;
		Global.currY = camera.position.y + (hy - Global.halfScrH) / targetPinchZoom;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		if (game == null)
			return false;
		float hx = hudX(screenX), hy = hudY(screenY);
		Global.pointerPressed = true;
		// lastX and lastY start at the press point, so the first drag moves the camera by the
		// finger's travel since the press.
		Global.HUDpressX = lastX = hx;
		Global.HUDpressY = lastY = hy;
		// Globals are set before the callbacks, which may read Global.currX and currY.
		setPointer(hx, hy);
		game.HUDPointerPressed(hx, hy, pointer);
		game.pointerPressed(Global.currX, Global.currY, pointer);
		return true;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		if (game == null)
			return false;
		float hx = hudX(screenX), hy = hudY(screenY);
		if (enablePinchZoom) {
			// The camera moves against the finger and is divided by zoom, so the world point under
			// the finger stays under it: 40 screen px at zoom 2 moves it 20 world units.
			camera.position.x -= (hx - lastX) / targetPinchZoom;
			camera.position.y -= (hy - lastY) / targetPinchZoom;
			clampCamera();
		}
		// Updated even when panning is off, so turning panning on mid-drag starts from the current
		// point.
		lastX = hx;
		lastY = hy;
		setPointer(hx, hy);
		game.HUDPointerDragged(hx, hy, pointer);
		game.pointerDragged(Global.currX, Global.currY, pointer);
		return true;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		if (game == null)
			return false;
		float hx = hudX(screenX), hy = hudY(screenY);
		// Cleared before the callbacks, so they see the pointer as up.
		Global.pointerPressed = false;
		setPointer(hx, hy);
		game.HUDPointerReleased(hx, hy, pointer);
		game.pointerReleased(Global.currX, Global.currY, pointer);
		return true;
	}

	@Override
	public boolean scrolled(int amount) {
		if (!enablePinchZoom)
			return false;
		// A positive amount zooms out one step per notch: 1.0 - 1*0.05 = 0.95, then held within
		// min..max.
		targetPinchZoom = Math.max(minPinchZoom, Math.min(maxPinchZoom, targetPinchZoom - amount * pinchZoomStep));
		// Zooming out widens the view, which may now cross the bounds.
		clampCamera();
		return true;
	}

	@Override
	public boolean keyDown(int keycode) {
		if (game != null)
			game.keyDown(keycode == Keys.ESCAPE ? Keys.BACK : keycode);
		// Always reports the key as handled, even with no game.
		return true;
	}

	@Override
	public boolean keyUp(int keycode) {
		if (game != null)
			game.keyUp(keycode == Keys.ESCAPE ? Keys.BACK : keycode);
		return true;
	}

	@Override
	public boolean keyTyped(char character) {
		if (game != null)
			game.keyTyped(character);
		return true;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		// Hover is not passed to the game; only presses, drags and releases update the pointer
		// globals.
		return false;
	}
}
