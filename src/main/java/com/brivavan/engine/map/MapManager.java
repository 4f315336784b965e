/*
 * Screen subsystem that plays a map: logic() moves every role and then advances the map, paint()
 * draws the map with enemies, and paintHUD() adds the weather. The entity, map and heroes are made
 * once, in that order, and kept across init(). Most input, pause and save hooks do nothing here,
 * and a subclass fills in the map kind, the heroes and the weather.
 */
package com.brivavan.engine.map;

import com.brivavan.engine.Global;
import com.brivavan.engine.SimpleGame;
import com.brivavan.engine.SubSys;
import com.brivavan.engine.entity.Entity;
import com.brivavan.engine.map.perspective.BlankMap;
import com.brivavan.engine.map.perspective.PMap;
import com.brivavan.engine.map.sprite.Role;
import com.brivavan.engine.storage.DataBase;
import com.brivavan.j2me.lcdui.Graphics;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The screen that plays a map: its roles act each tick and it is drawn through the camera. The
 * map, the path finder and the heroes are made with the manager, so a map can be loaded into it
 * (map.loadMap) before it becomes the current screen; init() only makes what is missing.
 */
public class MapManager implements SubSys {
	public SimpleGame game;
	public PMap map;
	public Entity entity;
	public Role[] heroes;
	/**
	 * Read by initHero only when heroes is first made, which already happens in the constructor.
	 */
	public int heroSum = 1;

	public MapManager(SimpleGame game) {
		this.game = game;
		makeParts();
	}

	@Override
	public void init() {
		makeParts();
	}

	private void makeParts() {
		// The entity comes first and the map second, because every hero is built with both.
		if (entity == null) {
			entity = new Entity(this);
		}
		if (map == null) {
			initMap();
		}
		if (heroes == null) {
			initHero();
		}
	}

	protected void initMap() {
		map = new BlankMap(this);
	}

	protected void initHero() {
		heroes = new Role[heroSum];
		for (int i = 0; i < heroSum; i++) {
			// Each hero gets its index as id and no master; all share the one entity and map.
			heroes[i] = new Role(i, null, entity, map);
		}
		// Hero 0 is both the main hero and Global.walkHero.
		Global.walkHero = heroes[0];
	}

	public Role getMainHero() {
		return heroes[0];
	}

	/**
	 * Puts the heroes at the default start, the middle of the map's first screen, standing with no
	 * path. loadMap keeps this place when it gets no start tile (-1, -1).
	 */
	public void initDefaultStart() {
		for (int i = 0; i < heroes.length; i++) {
			Role h = heroes[i];
			// Dropping the path and zeroing the last step makes isStand() true until the hero
			// walks again.
			h.path = null;
			h.pIndex = 0;
			h.moveX = 0;
			h.moveY = 0;
			h.setLocation(Global.halfScrW, Global.halfScrH);
		}
	}

	/**
	 * One tick of every role on the map. Roles may leave the list while it is walked.
	 */
	public void roleMove() {
		// r.next is read after r.move, so a role removed during its own move still leads on to the
		// next one.
		for (Role r = map.roleList.start; r != null; r = r.next) {
			r.move(map);
		}
	}

	@Override
	public void logic() {
		// Roles move before the map's animations advance.
		roleMove();
		map.logic();
	}

	@Override
	public void paint(Graphics g, float X, float Y) {
		drawNormal(g, X, Y);
	}

	protected void drawNormal(Graphics g, float X, float Y) {
		// true is passed as addEnemy, so enemies in view are drawn too.
		map.paint(g, X, Y, true);
	}

	@Override
	public void paintHUD(Graphics g) {
		drawWeatherEffect(g);
	}

	/**
	 * The plain manager shows no weather; a game that has weather draws it here.
	 */
	public void drawWeatherEffect(Graphics g) {
	}

	/**
	 * Weather asked for by a map event: type (0 none), level (strength) and wind. The plain manager
	 * shows none.
	 */
	public void setEffect(int type, int level, int wind) {
	}

	@Override
	public void clear() {
		if (map != null) {
			map.clear();
		}
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void keyTyped(char c) {
	}

	@Override
	public void keyDown(int keyCode) {
	}

	@Override
	public void keyUp(int keyCode) {
	}

	@Override
	public void pointerPressed(float x, float y, int pointer) {
	}

	@Override
	public void pointerDragged(float x, float y, int pointer) {
	}

	@Override
	public void pointerReleased(float x, float y, int pointer) {
	}

	@Override
	public void HUDPointerPressed(float x, float y, int pointer) {
	}

	@Override
	public void HUDPointerDragged(float x, float y, int pointer) {
	}

	@Override
	public void HUDPointerReleased(float x, float y, int pointer) {
	}

	/**
	 * The plain manager keeps no state of its own in a saved game.
	 */
	@Override
	public void save(DataBase db) {
	}

	@Override
	public void load(DataInputStream dis) throws IOException {
	}
}
