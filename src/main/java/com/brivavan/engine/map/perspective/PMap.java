/*
 * A tile map: loadMap swaps in a map file, and loadBaseMap and the event loop fill the grid,
 * sprites and events. paint draws the background, the bottom sprites, the jump sprites, the roles
 * merged with the middle sprites, the top sprites and the foreground. clear() lets go of every
 * image and reload() brings them back, with the cleared flag keeping the two in turn. Pass types
 * answer path and step checks, and the viewport fields feed the camera through
 * StageApplicationAdapter.
 */
package com.brivavan.engine.map.perspective;

import com.brivavan.android.StageApplicationAdapter;
import com.brivavan.engine.Global;
import com.brivavan.engine.SimpleGame;
import com.brivavan.engine.Sys;
import com.brivavan.engine.map.MapManager;
import com.brivavan.engine.map.event.Event;
import com.brivavan.engine.map.sprite.AnimatedBlock;
import com.brivavan.engine.map.sprite.Block;
import com.brivavan.engine.map.sprite.Role;
import com.brivavan.engine.map.sprite.RoleList;
import com.brivavan.engine.map.sprite.StillBlock;
import com.brivavan.engine.util.Tool;
import com.brivavan.j2me.lcdui.Graphics;
import com.brivavan.j2me.lcdui.Image;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

/**
 * A tile map: a pass grid of tileXSum x tileYSum tiles of tileWH pixels, three tables of sprite
 * blocks, the roles, and the map's events.
 * <p>
 * A map file (Sys.defRoot + name + ".map") holds what loadBaseMap reads, then the event part: an
 * int count and that many events (see Event).
 */
public class PMap {
	/** Tile size in pixels, the same for every map; the last map loaded sets it. */
	public static int tileWH = 60;

	public MapManager mm;
	public RoleList roleList = new RoleList();
	/** Pass type of each tile, [y][x]: 0 free, anything else blocked. */
	public byte[][] pass = new byte[0][0];
	/**
	 * Size in tiles; pass must hold tileYSum rows of tileXSum entries, and getPassType treats
	 * anything outside as blocked.
	 */
	public int tileXSum;
	public int tileYSum;
	public int tileLayer;
	/**
	 * Size in pixels, used to fill the background, clamp the scroll and bound Role.step.
	 */
	public int mapRealWidth;
	public int mapRealHeight;
	/** Scroll of the view inside the map; sprites and roles are drawn shifted back by it. */
	public int viewX;
	public int viewY;
	public int viewWidth = Global.scrWidth;
	public int viewHeight = Global.scrHeight;
	/**
	 * Sprites drawn under the roles; mapSprite is sorted together with the roles, and
	 * mapSprite_top is drawn over them. Each may be null.
	 */
	public Block[] mapSprite_bottom;
	public Block[] mapSprite;
	public Block[] mapSprite_top;
	public Block[] jumpSprite = new Block[0];
	/** Tile layers drawn by the map; the maps here keep none. */
	public Block[] layer = new Block[0];
	public String[] imgName;
	public String mapPlace;
	public Vector excitableBlock = new Vector();
	public Vector hittableBlock = new Vector();
	/**
	 * The map's Event objects, in file order.
	 */
	public Vector evtList = new Vector();
	/** Set by clear(); reload() acts only while it is set. */
	public boolean cleared;
	public boolean shutDownMap;
	/**
	 * Set by loadMap so that paint sorts the bottom and top sprites once; paint clears them.
	 */
	public boolean needSortBottomSpr;
	public boolean needSortTopSpr;
	public int bgColor;

	/**
	 * Images by name, shared by the map's StillBlocks and recycled by clearHash.
	 */
	private final HashMap<String, Image> images = new HashMap<String, Image>();
	/**
	 * Scratch array for merging the roles with the middle sprites; it doubles when full.
	 */
	private Block[] order = new Block[64];
	/**
	 * The last viewport from setViewport, in int pixels; a zero width or height means there is
	 * none.
	 */
	private int vpX, vpY, vpW, vpH;
	private boolean forceMinRect;

	public PMap(MapManager mm) {
		this.mm = mm;
	}

	/**
	 * Loads map name in place of the current one: the old map is released, its roles leave, the
	 * file is read (loadBaseMap, then the events), the heroes come back, at tile (x, y) unless x or
	 * y is negative, and the loading screen may end (SimpleGame.loadingStop = 100).
	 */
	public void loadMap(String name, int x, int y, boolean keepRoles, boolean addHero) {
		// A map already cleared is not released twice.
		if (!cleared) {
			clear();
		}
		if (!keepRoles) {
			// Dropping start drops every role; with keepRoles the old roles stay and the heroes
			// are not added twice.
			roleList.start = null;
		}
		excitableBlock.removeAllElements();
		hittableBlock.removeAllElements();
		evtList.removeAllElements();
		viewX = 0;
		viewY = 0;
		// For name town the file read is Sys.defRoot + town.map.
		DataInputStream dis = Tool.getDataInputStream(Sys.defRoot + name + ".map");
		try {
			loadBaseMap(dis);
			int n = dis.readInt();
			for (int i = 0; i < n; i++) {
				evtList.addElement(new Event(dis));
			}
			dis.close();
		} catch (IOException e) {
			// A bad file stops the load partway, with the old map already released.
			throw new IllegalStateException("Bad map file " + name, e);
		}
		needSortBottomSpr = true;
		needSortTopSpr = true;
		// The new map's images are live, so reload() does nothing until the next clear().
		cleared = false;
		if (addHero && mm.heroes != null) {
			for (int i = 0; i < mm.heroes.length; i++) {
				Role h = mm.heroes[i];
				if (x >= 0 && y >= 0) {
					// Tile centre: with tileWH 60, tile (2, 3) gives pixel (150, 210).
					h.setLocation(x * tileWH + (tileWH >> 1), y * tileWH + (tileWH >> 1));
				}
				addRole(h);
			}
		}
		SimpleGame.loadingStop = 100;
	}

	/**
	 * Reads the map's own data from its file. A plain map has none; each kind of map reads its
	 * layout here.
	 */
	public void loadBaseMap(DataInputStream dis) throws IOException {
	}

	public boolean isPassType(int tx, int ty, int val) {
		return getPassType(tx, ty) == val;
	}

	/**
	 * Tiles off the map count as blocked (1).
	 */
	public int getPassType(int tx, int ty) {
		// Example: tx -1 gives 1, so isPassType(-1, y, 0) is false and no path or step leaves the
		// map.
		if (tx < 0 || ty < 0 || tx >= tileXSum || ty >= tileYSum) {
			return 1;
		}
		return pass[ty][tx];
	}

	/**
	 * Whether role r may enter tile (tx, ty) on a path of pass type val.
	 */
	public boolean canPass(Role r, int tx, int ty, int val) {
		return isPassType(tx, ty, val);
	}

	public void addRole(Role r) {
		roleList.add(r);
	}

	/**
	 * Called when the walking hero reaches another tile. The maps here hold no jump points, so
	 * there is nowhere to go.
	 */
	public void checkJump(float x, float y) {
	}

	/**
	 * Per tick: the animated sprites move on.
	 */
	public void logic() {
		playBlocks(mapSprite_bottom);
		playBlocks(mapSprite);
		playBlocks(mapSprite_top);
	}

	private static void playBlocks(Block[] blocks) {
		if (blocks == null) {
			return;
		}
		for (int i = 0; i < blocks.length; i++) {
			// A cleared AnimatedBlock has no anim and is skipped.
			if (blocks[i] instanceof AnimatedBlock && ((AnimatedBlock) blocks[i]).anim != null) {
				((AnimatedBlock) blocks[i]).anim.playAction();
			}
		}
	}

	public void paint(Graphics g, float sx, float sy, boolean addEnemy) {
		g.setColor2D(bgColor);
		g.fillRect(0, 0, mapRealWidth, mapRealHeight);
		drawBg(g, true);
		drawNormalTile(g, sx, sy);
		if (needSortBottomSpr) {
			sort(mapSprite_bottom);
			needSortBottomSpr = false;
		}
		if (needSortTopSpr) {
			sort(mapSprite_top);
			needSortTopSpr = false;
		}
		// Sprites are in map pixels, so the scroll is taken off the offsets.
		drawSprites(mapSprite_bottom, g, sx - viewX, sy - viewY, false);
		drawSprites(jumpSprite, g, sx - viewX, sy - viewY, false);
		drawSprites(roleList, mapSprite, g, sx - viewX, sy - viewY, addEnemy);
		// Only the top sprites go through paintBlock, where a map can change how each is drawn.
		drawSprites(mapSprite_top, g, sx - viewX, sy - viewY, true);
		drawBg(g, false);
	}

	/**
	 * Background (first) and foreground images around the sprites; a plain map has none.
	 */
	public void drawBg(Graphics g, boolean first) {
	}

	/**
	 * The tile layers; a plain map has none.
	 */
	public void drawNormalTile(Graphics g, float sx, float sy) {
	}

	public void paintBlock(Block block, Graphics g, float sx, float sy) {
		block.paint(g, sx, sy);
	}

	/**
	 * Draws the blocks in their order; with check set, through paintBlock.
	 */
	public void drawSprites(Block[] blocks, Graphics g, float sx, float sy, boolean check) {
		if (blocks == null) {
			return;
		}
		for (int i = 0; i < blocks.length; i++) {
			if (check) {
				paintBlock(blocks[i], g, sx, sy);
			} else {
				blocks[i].paint(g, sx, sy);
			}
		}
	}

	/**
	 * Draws the roles in view (enemies only if addEnemy) and the middle sprites together, back to
	 * front.
	 */
	public void drawSprites(RoleList roles, Block[] blocks, Graphics g, float sx, float sy, boolean addEnemy) {
		int n = 0;
		for (Role r = roles.start; r != null; r = r.next) {
			// Roles are culled by view, by visibility and, unless addEnemy is set, by isEnemy; the
			// middle sprites are all taken.
			if ((addEnemy || !r.isEnemy) && r.isVisible() && r.inScreen(sx, sy, viewWidth, viewHeight)) {
				n = put(r, n);
			}
		}
		if (blocks != null) {
			for (int i = 0; i < blocks.length; i++) {
				n = put(blocks[i], n);
			}
		}
		sort(order, n);
		for (int i = 0; i < n; i++) {
			paintBlock(order[i], g, sx, sy);
			// Slots are emptied so that the scratch array holds no blocks between frames.
			order[i] = null;
		}
	}

	private int put(Block b, int n) {
		if (n == order.length) {
			Block[] o = new Block[n * 2];
			System.arraycopy(order, 0, o, 0, n);
			order = o;
		}
		order[n] = b;
		return n + 1;
	}

	/**
	 * Back to front: by depth, then by bottom edge.
	 */
	public void sort(Block[] blocks) {
		if (blocks != null) {
			sort(blocks, blocks.length);
		}
	}

	private static void sort(Block[] blocks, int n) {
		for (int i = 1; i < n; i++) {
			Block b = blocks[i];
			int j = i - 1;
			// Insertion sort with strict comparisons, so it is stable: blocks of equal depth and
			// bottom keep their order. Example: at depth 0, bottoms 200 then 150 come out as 150,
			// 200.
			while (j >= 0 && (blocks[j].depth > b.depth || blocks[j].depth == b.depth && blocks[j].getBottomY() > b.getBottomY())) {
				blocks[j + 1] = blocks[j];
				j--;
			}
			blocks[j + 1] = b;
		}
	}

	/**
	 * Whether a rectangle given in drawing coordinates shows: inside the camera's view when there
	 * is one, else inside (0, 0, viewW, viewH).
	 */
	public static boolean inView(float left, float top, float w, float h, float viewW, float viewH) {
		// Without a camera the view starts at (0, 0) with the size given.
		float vx = 0;
		float vy = 0;
		StageApplicationAdapter a = StageApplicationAdapter.instance;
		if (a != null && a.camera != null) {
			// With a camera the given size is replaced. Example: scrWidth 800, zoom 2, camera x
			// 500: viewW is 400 and the view spans x 300 to 700.
			viewW = Global.scrWidth / a.targetPinchZoom;
			viewH = Global.scrHeight / a.targetPinchZoom;
			vx = a.camera.position.x - viewW / 2;
			vy = a.camera.position.y - viewH / 2;
		}
		// Strict comparisons: a rectangle that only touches the view's edge does not show.
		return left < vx + viewW && left + w > vx && top < vy + viewH && top + h > vy;
	}

	/**
	 * The image Sys.imgRoot + name + ".png", loaded once and kept until clearHash().
	 */
	public Image getImage(String name) {
		Image img = images.get(name);
		if (img == null) {
			img = Tool.getImage(Sys.imgRoot + name + ".png");
			images.put(name, img);
		}
		return img;
	}

	public void clearHash() {
		// Blocks that still hold these images must drop them; clear() does this for StillBlocks
		// before calling here.
		for (Image img : images.values()) {
			img.recycle();
		}
		images.clear();
	}

	/**
	 * Releases the images of the sprites and roles; reload() brings them back.
	 */
	public void clear() {
		clearBlocks(mapSprite_bottom);
		clearBlocks(mapSprite);
		clearBlocks(mapSprite_top);
		for (Role r = roleList.start; r != null; r = r.next) {
			r.clear();
		}
		clearHash();
		cleared = true;
	}

	private static void clearBlocks(Block[] blocks) {
		if (blocks != null) {
			for (int i = 0; i < blocks.length; i++) {
				blocks[i].clear();
			}
		}
	}

	public void reload() {
		if (!cleared) {
			return;
		}
		reloadBlocks(mapSprite_bottom);
		reloadBlocks(mapSprite);
		reloadBlocks(mapSprite_top);
		for (Role r = roleList.start; r != null; r = r.next) {
			r.reload();
		}
		adjustViewPort();
		cleared = false;
	}

	private void reloadBlocks(Block[] blocks) {
		if (blocks == null) {
			return;
		}
		for (int i = 0; i < blocks.length; i++) {
			// StillBlock.reload does nothing, so the map sets their images from its own cache.
			if (blocks[i] instanceof StillBlock) {
				((StillBlock) blocks[i]).img = getImage(((StillBlock) blocks[i]).name);
			} else {
				blocks[i].reload();
			}
		}
	}

	/**
	 * Scrolls the view, kept inside the map.
	 */
	public void setMapOffset(float x, float y) {
		// Example: map 1200 wide, view 800: x 500 gives 400 and x -10 gives 0; a map narrower than
		// the view stays at 0.
		viewX = (int) Math.max(0, Math.min(x, mapRealWidth - viewWidth));
		viewY = (int) Math.max(0, Math.min(y, mapRealHeight - viewHeight));
	}

	/**
	 * The part of the map, in map pixels, the camera may show.
	 */
	public void setViewport(float x, float y, float w, float h) {
		vpX = (int) x;
		vpY = (int) y;
		vpW = (int) w;
		vpH = (int) h;
		adjustViewPort();
	}

	/**
	 * With b set, a viewport given later is never smaller than the screen.
	 */
	public void setForceMinRect(boolean b) {
		forceMinRect = b;
	}

	/**
	 * Hands the viewport to the camera again (after a reload, a resize).
	 */
	public void adjustViewPort() {
		// Nothing is sent before setViewport gives a size, or when there is no adapter.
		if (StageApplicationAdapter.instance == null || vpW <= 0 || vpH <= 0) {
			return;
		}
		int w = vpW;
		int h = vpH;
		if (forceMinRect) {
			// Example: a viewport 300 wide on an 800-wide screen goes to the camera as 800 when
			// forceMinRect is set; x and y stay.
			w = Math.max(w, Global.scrWidth);
			h = Math.max(h, Global.scrHeight);
		}
		StageApplicationAdapter.instance.setCameraBounds(vpX, vpY, w, h);
	}
}
