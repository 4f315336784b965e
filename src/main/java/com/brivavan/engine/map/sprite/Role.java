/*
 * A map actor that steps along a tile path each tick: move() first lets extraMove act, then spends
 * getSpeed() pixels walking from tile centre to tile centre, records the step and any tile change,
 * and plays the state table's action. Paths come from the Entity (walkTo, canWalkTo) or from
 * setPath, while moveUp and the like step freely instead. isStand, notifyChangedTile and the tile
 * fields are what other code reads after a tick.
 */
package com.brivavan.engine.map.sprite;

import com.brivavan.engine.animation.normal.Playerr;
import com.brivavan.engine.entity.Entity;
import com.brivavan.engine.map.perspective.PMap;
import com.brivavan.engine.map.sprite.ai.AI;
import com.brivavan.j2me.lcdui.Graphics;

/**
 * A block that acts once per tick (move) and walks tile paths found by its Entity. (x, y) is the
 * middle of its bottom edge; a role standing on a tile stands on the tile's centre.
 */
public class Role extends Block {
	/**
	 * Row indexes of the state table.
	 */
	private static final int DOWN = 0;
	private static final int UP = 1;
	private static final int LEFT = 2;
	private static final int RIGHT = 3;

	/** Next role of the map's RoleList. */
	public Role next;
	public Entity entity;
	public PMap map;
	public Playerr anim;
	/** Tiles to walk, start first; each entry is (tileY << 16) + tileX. */
	public int[] path;
	/** Index in path of the tile walked to next. */
	public int pIndex;
	/** The role Entity.request(Role) finds a path to. */
	public Role target;
	public boolean isEnemy;
	public boolean isTurret;
	public String name;
	/** Pixels per tick. */
	public float speed;
	/** What the last tick's step moved; both 0 when the role stands. */
	public float moveX;
	public float moveY;
	/** DOWN (+y), UP (-y), LEFT (-x) or RIGHT (+x). */
	public int direct;
	public int xTile;
	public int yTile;
	/** True for the tick in which move() took the role onto another tile. */
	public boolean notifyChangedTile;
	public int type;
	public AI ai;

	private Role master;
	/** One row per direction: the action to play standing, then moving. */
	private int[][] stateTable;
	private int moveStyle;
	private boolean collidable = true;
	private float baseX;
	private float baseY;

	/**
	 * Leaves entity, map and the rest to the subclass, which calls init() itself when they are set.
	 */
	public Role() {
	}

	/**
	 * init() runs last, after id, master, entity and map are set.
	 */
	public Role(int id, Role master, Entity me, PMap map) {
		this.id = id;
		this.master = master;
		this.entity = me;
		this.map = map;
		init();
	}

	/**
	 * Loads what the role needs to act and to be drawn.
	 */
	public void init() {
	}

	@Override
	public void paint(Graphics g, float offX, float offY) {
		if (isVisible()) {
			drawBody(g, offX, offY);
		}
	}

	public void drawBody(Graphics g, float offX, float offY) {
		if (anim != null) {
			anim.paint(g, x + offX, y + offY);
		}
	}

	@Override
	public void reload() {
	}

	/**
	 * The role's animations are released by the subclasses that made them.
	 */
	@Override
	public void clear() {
	}

	/**
	 * One tick: extraMove, then, unless it returned true, a step of getSpeed() pixels along path,
	 * and last the action of the state table.
	 */
	public void move(PMap map) {
		// Reset each tick, so it stays true for one tick only.
		notifyChangedTile = false;
		if (!extraMove(map)) {
			float ox = x;
			float oy = y;
			// A pixel budget: one tick may finish a tile and go on toward the next.
			float left = getSpeed();
			while (left > 0 && inPathEntries()) {
				// Example: entry 196613 is tile (5, 3); with tileWH 60 its centre is (330, 210).
				float tx = (path[pIndex] & 0xffff) * PMap.tileWH + (PMap.tileWH >> 1);
				float ty = (path[pIndex] >>> 16) * PMap.tileWH + (PMap.tileWH >> 1);
				float dx = tx - x;
				float dy = ty - y;
				// An entry whose centre is already reached, such as the start tile, is passed
				// without using any budget.
				if (dx == 0 && dy == 0) {
					pIndex++;
					continue;
				}
				// Paths go tile by tile in four directions, so a step runs along one axis; a role
				// off the tile centre first lines up in x.
				float d = dx != 0 ? dx : dy;
				turn(dx > 0 ? RIGHT : dx < 0 ? LEFT : dy > 0 ? DOWN : UP);
				// Example: speed 4 and 3 pixels from the centre: s is 3, x lands on tx, the entry
				// is done and 1 pixel goes on to the next tile.
				float s = Math.min(Math.abs(d), left);
				left -= s;
				if (dx != 0) {
					// Landing exactly on tx or ty keeps the equality test below true despite float
					// steps.
					x = s == Math.abs(d) ? tx : x + (d > 0 ? s : -s);
				} else {
					y = s == Math.abs(d) ? ty : y + (d > 0 ? s : -s);
				}
				if (x == tx && y == ty) {
					pIndex++;
				}
			}
			// These feed isStand() and so decide between the standing and the moving action.
			moveX = x - ox;
			moveY = y - oy;
			// Example: x 330 with tileWH 60 is tile 5.
			int nx = (int) x / PMap.tileWH;
			int ny = (int) y / PMap.tileWH;
			if (nx != xTile || ny != yTile) {
				xTile = nx;
				yTile = ny;
				notifyChangedTile = true;
			}
		}
		// Runs even when extraMove moved the role.
		playAniState(map);
	}

	private boolean inPathEntries() {
		return path != null && pIndex < path.length;
	}

	private void turn(int d) {
		if (d != direct) {
			setDirect(d);
		}
	}

	/**
	 * The subclass's own part of a tick. It returns true when it has moved the role itself, so the
	 * path step is skipped.
	 */
	protected boolean extraMove(PMap map) {
		// The base role never moves itself this way.
		return false;
	}

	/**
	 * Plays the state table's action for the current direction, standing or moving.
	 */
	protected void playAniState(PMap map) {
		if (anim == null || stateTable == null || direct >= stateTable.length) {
			return;
		}
		// Example: facing LEFT and moving plays stateTable[2][1].
		int a = stateTable[direct][isStand() ? 0 : 1];
		// The action is set only when it changes, so a running one is not restarted every tick.
		if (anim.currActionId != a) {
			anim.setAction(a, -1);
		}
		anim.playAction();
	}

	public void setStateTable(int[][] stateTable) {
		this.stateTable = stateTable;
	}

	/**
	 * Only style 0 exists: the role walks its path tile by tile.
	 */
	public void setMoveStyle(int moveStyle) {
		this.moveStyle = moveStyle;
	}

	public void moveUp(PMap map, boolean check) {
		step(map, 0, -1, UP, check);
	}

	public void moveDown(PMap map, boolean check) {
		step(map, 0, 1, DOWN, check);
	}

	public void moveLeft(PMap map, boolean check) {
		step(map, -1, 0, LEFT, check);
	}

	public void moveRight(PMap map, boolean check) {
		step(map, 1, 0, RIGHT, check);
	}

	/**
	 * Turns the role and moves it getSpeed() pixels; with check set, only onto a free tile of the
	 * map.
	 */
	private void step(PMap map, int dx, int dy, int d, boolean check) {
		turn(d);
		float nx = x + dx * getSpeed();
		float ny = y + dy * getSpeed();
		// The new anchor must stay inside the map's pixels and on a tile of pass type 0; otherwise
		// the role only turns.
		if (check && (nx < 0 || ny < 0 || nx >= map.mapRealWidth || ny >= map.mapRealHeight || !map.isPassType((int) nx / PMap.tileWH, (int) ny / PMap.tileWH, 0))) {
			return;
		}
		setLocation(nx, ny);
	}

	public void setLocation(float x, float y) {
		this.x = x;
		this.y = y;
		// Unlike move(), this does not set notifyChangedTile.
		xTile = (int) x / PMap.tileWH;
		yTile = (int) y / PMap.tileWH;
	}

	/**
	 * The place the role was set up at.
	 */
	public void setBaseLoc(float x, float y) {
		baseX = x;
		baseY = y;
	}

	/**
	 * Whether the role stands in the way of others. Path finding reads the map's pass grid only.
	 */
	public void setCollidable(boolean collidable) {
		this.collidable = collidable;
	}

	/**
	 * Finds a path to the tile holding pixel (px, py) and walks it from its start tile. Without a
	 * path the role keeps none.
	 */
	public boolean walkTo(int px, int py) {
		return entity.request(this, px, py) != null;
	}

	/**
	 * Walks the given path (entries (y << 16) + x) from its first tile.
	 */
	public void setPath(int[] path) {
		this.path = path;
		this.pIndex = 0;
	}

	/**
	 * Whether a path to pixel (px, py) exists; the current path stays.
	 */
	public boolean canWalkTo(int px, int py) {
		return entity.testRequest(this, px, py) != null;
	}

	public boolean inPath() {
		return inPathEntries();
	}

	public boolean isStand() {
		// Only move()'s path step writes these, so a role moved by step() or setLocation still
		// reads as standing.
		return moveX == 0 && moveY == 0;
	}

	/**
	 * Nothing in this engine holds a role, so it is never locked.
	 */
	public boolean isLocked() {
		return false;
	}

	/**
	 * The role's own decisions while it stands idle, made by its AI if it has one.
	 */
	public void logic() {
		// Only a role with an AI acts; the others do nothing here.
		if (ai != null) {
			ai.logic();
		}
	}

	public int getDirect() {
		return direct;
	}

	public void setDirect(int direct) {
		// turn() also goes through here, so a role that refuses new directions walks without
		// turning.
		if (couldSetDirect()) {
			this.direct = direct;
		}
	}

	public boolean couldSetDirect() {
		return true;
	}

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public float getDistance(Block b) {
		return getDistance(b.x, b.y);
	}

	public float getDistance(float x, float y) {
		float dx = x - this.x;
		float dy = y - this.y;
		// Example: offsets 3 and 4 give 5.
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * Whether the role, drawn with offsets (offX, offY), shows in the part of the map in view. A
	 * tile's margin round its box leaves room for what it draws beyond it (shadow, hp bar).
	 */
	public boolean inScreen(float offX, float offY, float w, float h) {
		int m = PMap.tileWH;
		// Example: tileWH 60 and a 40 by 80 role at (300, 400) with no offset tests the box from
		// (220, 260), 160 by 200.
		return PMap.inView(x + offX - width / 2f - m, y + offY - height - m, width + 2 * m, height + 2 * m, w, h);
	}
}
