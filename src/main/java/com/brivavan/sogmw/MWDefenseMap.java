/*
 * Runs one tower-defence level map on top of BlankMap. loadBaseMap reads the level stream in a
 * fixed order: image names, tile size, skipped tile layers, the pass grid, an optional enemy list,
 * and three block layers. paint then draws the background image, craters, the optional grid
 * overlay, the placement highlight, the bomber line, the sprites and the turret lights. clear
 * frees images and blocks and sets cleared, and reload rebuilds them only while cleared is set, so
 * the two must be paired. The highlight and the bomber line are driven by state set through
 * setLightLine and setBomberLine.
 */
package com.brivavan.sogmw;

import com.brivavan.engine.Global;
import com.brivavan.engine.SimpleGame;
import com.brivavan.engine.Sys;
import com.brivavan.engine.animation.normal.Playerr;
import com.brivavan.engine.map.MapManager;
import com.brivavan.engine.map.perspective.BlankMap;
import com.brivavan.engine.map.perspective.PMap;
import com.brivavan.engine.map.sprite.AnimatedBlock;
import com.brivavan.engine.map.sprite.Block;
import com.brivavan.engine.map.sprite.Role;
import com.brivavan.engine.map.sprite.StillBlock;
import com.brivavan.engine.script.ScFuncLib;
import com.brivavan.engine.util.Tool;
import com.brivavan.j2me.lcdui.Graphics;
import com.brivavan.j2me.lcdui.Image;
import com.brivavan.sogmw.enemy.BaseEnemy;
import com.brivavan.sogmw.tower.BaseTurret;
import com.brivavan.sogmw.tower.RadarTurret;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class MWDefenseMap extends BlankMap {

	/**
	 * When true, drawNormalTile never draws the tile grid overlay, even while placing.
	 */
	public boolean randomMap;

	private Image mapLogic;
	public Image[] mapImg;
	private Image tile;
	/**
	 * These static images are loaded only by the one-argument constructor and are shared by every
	 * instance, so the six-argument constructor relies on them having been loaded before.
	 */
	public static Image wheel, wheel1;
	public static Image crater, crater1;
	public static Image v3crater;
	/**
	 * Together with Statics.showTile, turns on the grid and logic overlay in drawNormalTile.
	 */
	public boolean placing;

	public MWDefenseMap(MapManager mm) {
		super(mm);

		wheel = Tool.getImage(Sys.addPngRoot + "wheel.png");
		wheel1 = Tool.getImage(Sys.addPngRoot + "wheel1.png");
		crater = Tool.getImage(Sys.addPngRoot + "crater.png");
		crater1 = Tool.getImage(Sys.addPngRoot + "crater1.png");
		v3crater = Tool.getImage(Sys.addPngRoot + "v3.png");
	}

	public MWDefenseMap(MapManager mm, String mapName, int tileWidth, int tileHeight,
			boolean isVerticalMap, boolean useVirtualViewPort, int virtualViewPortWidth) {
		super(mm, mapName, tileWidth, tileHeight, isVerticalMap, useVirtualViewPort,
				virtualViewPortWidth);
	}

	/**
	 * Walks the role linked list and paints lights only for on-screen turrets; paint calls it
	 * after all sprite layers, so the lights sit above them.
	 */
	private void drawTurretLights(Graphics g, float sx, float sy) {
		Role role = roleList.start;
		while (role != null) {
			if (role instanceof BaseTurret && role.inScreen(sx, sy, viewWidth, viewHeight))
				((BaseTurret) role).paintLights(g, sx, sy);
			role = role.next;
		}
	}

	/**
	 * Filled by addDynamicObject; drawNormalTile ages these entries every frame and drops expired
	 * ones.
	 */
	public ArrayList<DynamicBlock> craters = new ArrayList<DynamicBlock>();

	public void addDynamicObject(Image img, int x, int y) {
		// Nothing is recorded while crater display is off, so turning it back on shows only
		// craters added afterwards.
		if (!Statics.showCrater) return;
		craters.add(DynamicBlock.newObject(img, x, y, 255));
	}

	@Override
	public void clear() {
		System.out.println("=========================================TDMap.clear()");
		// mapLogic, tile and bomberLine are loaded together with mapImg in loadBaseMap and reload,
		// so the mapImg check guards all four.
		if (mapImg != null) {
			for (int i = 0; i < mapImg.length; i++) {
				mapImg[i].recycle();
				mapImg[i] = null;
			}
			mapImg = null;

			mapLogic.recycle();
			mapLogic = null;

			tile.recycle();
			tile = null;
			
			bomberLine.clear();
			bomberLine = null;
		}

		// The three sprite arrays are assigned together in loadBaseMap, so testing the bottom
		// layer stands for all of them.
		if (mapSprite_bottom != null) {
			for (int i = 0; i < mapSprite_bottom.length; i++) {
				mapSprite_bottom[i].clear();
			}
			for (int i = 0; i < mapSprite.length; i++) {
				mapSprite[i].clear();
			}
			for (int i = 0; i < mapSprite_top.length; i++) {
				mapSprite_top[i].clear();
			}
			for (int i = 0; i < layer.length; i++) {
				layer[i].clear();
			}
			Role role = roleList.start;
			while (role != null) {
				role.clear();
				role = role.next;
			}
		}
		clearHash();
		System.gc();
		// Marks the map so that reload rebuilds what was freed here.
		cleared = true;
	}

	/**
	 * Tile coordinates of the placement highlight; a negative value turns the highlight off.
	 */
	private int llX = -1, llY = -1;
	/**
	 * A value of 1 highlights one tile, and 2 highlights a 2x2 block anchored at llX, llY; any
	 * other value draws no highlight.
	 */
	private int area;
	/**
	 * Fill used when the area is free; a blocked area always uses the fixed value 0x88FF0000
	 * instead.
	 */
	private int color;

	// Highlights the row and column of the placement tile(s); red when the area is blocked
	public void drawLayer0(Graphics g, float sx, float sy) {
		if (llX >= 0 && llY >= 0) {
			if (area == 1) {
				if (getPassType(llX, llY) == 0) {
					g.setColor2D(color);
					g.fillRect(sx, sy + llY * tileWH, mapRealWidth, tileWH);
					g.fillRect(sx + llX * tileWH, sy, tileWH, mapRealHeight);
				} else {
					g.setColor2D(0x88FF0000);
					g.fillRect(sx, sy + llY * tileWH, mapRealWidth, tileWH);
					g.fillRect(sx + llX * tileWH, sy, tileWH, mapRealHeight);
				}
			} else if (area == 2) {
				int type = 0;
				// The 2x2 area counts as free only if all four tiles have pass type 0; one nonzero
				// tile turns the whole highlight red. For example, llX=3 and llY=5 give full-width
				// strips for rows 5 and 6 and full-height strips for columns 3 and 4.
				if (getPassType(llX, llY) == 0 && getPassType(llX + 1, llY) == 0 && getPassType(llX, llY + 1) == 0 && getPassType(llX + 1, llY + 1) == 0) {
					type = 0;
				} else {
					type = 1;
				}
				if (type == 0) {
					g.setColor2D(color);
					g.fillRect(sx, sy + llY * tileWH, mapRealWidth, tileWH);
					g.fillRect(sx + llX * tileWH, sy, tileWH, mapRealHeight);
				} else {
					g.setColor2D(0x88FF0000);
					g.fillRect(sx, sy + llY * tileWH, mapRealWidth, tileWH);
					g.fillRect(sx + llX * tileWH, sy, tileWH, mapRealHeight);
				}

				if (type == 0) {
					g.setColor2D(color);
					g.fillRect(sx, sy + llY * tileWH, mapRealWidth, tileWH);
					g.fillRect(sx + (llX + 1) * tileWH, sy, tileWH, mapRealHeight);

				} else {
					g.setColor2D(0x88FF0000);
					g.fillRect(sx, sy + llY * tileWH, mapRealWidth, tileWH);
					g.fillRect(sx + (llX + 1) * tileWH, sy, tileWH, mapRealHeight);
				}

				if (type == 0) {
					g.setColor2D(color);
					g.fillRect(sx, sy + (llY + 1) * tileWH, mapRealWidth, tileWH);
					g.fillRect(sx + llX * tileWH, sy, tileWH, mapRealHeight);
				} else {
					g.setColor2D(0x88FF0000);
					g.fillRect(sx, sy + (llY + 1) * tileWH, mapRealWidth, tileWH);
					g.fillRect(sx + llX * tileWH, sy, tileWH, mapRealHeight);
				}
				if (type == 0) {
					g.setColor2D(color);
					g.fillRect(sx, sy + (llY + 1) * tileWH, mapRealWidth, tileWH);
					g.fillRect(sx + (llX + 1) * tileWH, sy, tileWH, mapRealHeight);
				} else {
					g.setColor2D(0x88FF0000);
					g.fillRect(sx, sy + (llY + 1) * tileWH, mapRealWidth, tileWH);
					g.fillRect(sx + (llX + 1) * tileWH, sy, tileWH, mapRealHeight);
				}
			}
		}

		// Radar ranges are drawn every frame, whether or not a highlight is active.
		Role role = roleList.start;
		while (role != null) {
			if (role instanceof RadarTurret) {
				((RadarTurret) role).drawRange(g, sx, sy);
			}
			role = role.next;
		}
	}

	/**
	 * Horizontal offset of the moving bomber frame; it cycles from -300 to just past mapRealWidth
	 * + 300.
	 */
	private int bx = -300;
	private Playerr bomberLine;

	private int bomberTileX = -1, bomberTileY = -1;

	public void drawLayer1(Graphics g, float sx, float sy) {
		// Nothing is drawn until setBomberLine supplies non-negative tile coordinates.
		if (bomberTileX < 0 || bomberTileY < 0) return;
		// Moves 5 pixels per frame and then wraps around. With mapRealWidth 1920, bx climbs from
		// -300 to 2220 in 504 steps and resets on the next call.
		if (bx < mapRealWidth + 300) {
			bx += 5;
		} else {
			bx = -300;
		}
		// Frame 0 stays at the screen's horizontal centre, and frame 1 is shifted by bx; both sit
		// vertically in the middle of row bomberTileY.
		bomberLine.getFrame(0).paintFrame(g, Global.halfScrW + sx, sy + bomberTileY * tileWH + tileWH / 2, 0, true, 1f, 1f);
		bomberLine.getFrame(1).paintFrame(g, Global.halfScrW + bx + sx, sy + bomberTileY * tileWH + tileWH / 2, 0, true, 1f, 1f);
	}

	@Override
	public void drawNormalTile(Graphics g, float sx, float sy) {
		// Only the first map image is drawn, stretched over the whole map.
		g.draw(mapImg[0].texture, sx, sy, mapRealWidth, mapRealHeight);
		if (Statics.showCrater) {
			// Once there are more than 100 craters, each one ages by 2 per frame, so the backlog
			// clears twice as fast.
			int speed = craters.size() > 100 ? 2 : 1;
			for (int i = 0; i < craters.size(); i++) {
				DynamicBlock b = craters.get(i);
				b.life -= speed;
				if (b.life < 0) {
					b.setVisible(false);
					craters.remove(b);
					// Steps back after the removal so that the element shifted into slot i is not
					// skipped.
					i--;
					continue;
				}
				b.paint(g, sx, sy);
			}
		}
		if ((Statics.showTile || placing) && !randomMap) {
			// The grid is drawn at a fixed 3840x1920. The logic image is scaled by its width: 32
			// wide is drawn at 1920x960, 64 wide at 3840x1920, and any other width is not drawn.
			g.draw(tile.texture, sx, sy, 3840f, 1920f);
			if (mapLogic.texture.getWidth() == 32) {
				g.draw(mapLogic.texture, sx, sy, 1920f, 960f);
			} else if (mapLogic.texture.getWidth() == 64) {
				g.draw(mapLogic.texture, sx, sy, 3840f, 1920f);
			}
		}
	}

	@Override
	public void loadBaseMap(DataInputStream dis) throws IOException {
		// Every read below must keep this exact order and type, because the stream has no field
		// markers.
		imgName = new String[dis.readByte()];
		for (int i = 0; i < imgName.length; i++) {
			imgName[i] = dis.readUTF();
		}

		mapPlace = dis.readUTF();

		int tileW = dis.readInt();
		int tileH = dis.readInt();
		PMap.tileWH = tileW;
		// Both values go to the one square tile size, so tileWH ends up holding the height.
		PMap.tileWH = tileH;

		mapImg = new Image[imgName.length];
		for (int i = 0; i < mapImg.length; i++) {
			mapImg[i] = Tool.getImage(Sys.imgRoot + imgName[i] + ".png");
		}
		// Pads the level to two digits, so level 7 loads Map07.map_tile.png and level 12 loads
		// Map12.map_tile.png.
		String lv = ((MWDefenseMapManager) mm).level + "";
		if (((MWDefenseMapManager) mm).level < 10) lv = "0" + lv;
		mapLogic = Tool.getImage(Sys.imgRoot + "Map" + lv + ".map_tile.png");
		bomberLine = new Playerr(Sys.spriteRoot + "BomberLine", true, true);
		tile = Tool.getImage(Sys.imgRoot + "tile.png");
		// Loading progress advances to 30, 50 and then 70, with a forced repaint at each step so
		// the loading screen can update.
		SimpleGame.loadingStop = 30;
		mm.game.forceRepaint();

		tileXSum = dis.readInt();
		tileYSum = dis.readInt();

		tileLayer = dis.readByte();

		// For example, with tileWH 32 and 60 tiles across, mapRealWidth is 1920.
		mapRealWidth = tileWH * tileXSum;
		mapRealHeight = tileWH * tileYSum;
		System.out.println("mapRealWidth=" + mapRealWidth);
		viewWidth = Global.scrWidth;
		viewHeight = Global.scrHeight;

		// tile layers are skipped; only the pass map is kept
		for (int i = 0; i < tileLayer; i++) {
			for (int x = 0; x < tileXSum; x++) {
				for (int y = 0; y < tileYSum; y++) {
					dis.readInt();
				}
			}
		}

		// A second per-layer block of bytes is also read and discarded to keep the stream aligned.
		for (int i = 0; i < tileLayer; i++) {
			for (int x = 0; x < tileXSum; x++) {
				for (int y = 0; y < tileYSum; y++) {
					dis.readByte();
				}
			}
		}

		// Stored as [y][x] although the stream is column-major. In the boolean format, true
		// becomes 0, which drawLayer0 treats as free, and false becomes 1.
		pass = new byte[tileYSum][tileXSum];
		for (int x = 0; x < tileXSum; x++) {
			for (int y = 0; y < tileYSum; y++) {
				if (Sys.BYTE_LOGIC_MAP) {
					pass[y][x] = dis.readByte();
				} else {
					pass[y][x] = dis.readBoolean() ? (byte) 0 : 1;
				}
			}
		}

		// Optional enemy list: three ints per entry are passed to ScFuncLib.loadEnemy, with 0 as
		// the fixed third argument.
		if (dis.readBoolean()) {
			int size = dis.readInt();
			for (int i = 0; i < size; i++) {
				int eid = dis.readInt();
				int am = dis.readInt();
				int bm = dis.readInt();
				ScFuncLib.loadEnemy(mm, eid, 0, am, bm);
			}
		}

		SimpleGame.loadingStop = 50;
		mm.game.forceRepaint();

		// All three block layers share one record format. After a flag, an animated block reads an
		// animation id and name, and a still block reads a rotation byte and an image name; both
		// then read x, y, w and h as ints and hurt and depth as shorts. Animated blocks also join
		// excitableBlock and hittableBlock when their animation group says so.
		int len = dis.readInt();
		mapSprite_bottom = new Block[len];
		for (int i = 0; i < len; i++) {
			Block block = null;
			boolean b = dis.readBoolean();
			if (b) {
				int ai = dis.readInt();// aniId
				String an = dis.readUTF();// aniName
				block = new AnimatedBlock();
				((AnimatedBlock) block).setAni(an, ai);
				if (((AnimatedBlock) block).ag.withCollisionBlock(ai)) {
					excitableBlock.addElement(block);
				}
				if (((AnimatedBlock) block).ag.withHurtBlock(ai)) {
					hittableBlock.addElement(block);
				}
			} else {
				block = new StillBlock();
				((StillBlock) block).setRotate(dis.readByte());// r
				((StillBlock) block).name = dis.readUTF();// imgName
				((StillBlock) block).img = getImage(((StillBlock) block).name);
			}
			// The id is the index within its own layer, so ids repeat across the three layers.
			block.id = i;// id
			block.x = dis.readInt();// x
			block.y = dis.readInt();// y
			block.width = dis.readInt();// w
			block.height = dis.readInt();// h
			block.hurtValue = dis.readShort();// hurtV
			block.depth = dis.readShort();// d
			mapSprite_bottom[i] = block;
		}

		len = dis.readInt();
		mapSprite = new Block[len];
		for (int i = 0; i < len; i++) {
			Block block = null;
			boolean b = dis.readBoolean();
			if (b) {
				int ai = dis.readInt();// aniId
				String an = dis.readUTF();// aniName
				block = new AnimatedBlock();
				((AnimatedBlock) block).setAni(an, ai);
				if (((AnimatedBlock) block).ag.withCollisionBlock(ai)) {
					excitableBlock.addElement(block);
				}
				if (((AnimatedBlock) block).ag.withHurtBlock(ai)) {
					hittableBlock.addElement(block);
				}
			} else {
				block = new StillBlock();
				((StillBlock) block).setRotate(dis.readByte());// r
				((StillBlock) block).name = dis.readUTF();// imgName
				((StillBlock) block).img = getImage(((StillBlock) block).name);
			}
			block.id = i;// id
			block.x = dis.readInt();// x
			block.y = dis.readInt();// y
			block.width = dis.readInt();// w
			block.height = dis.readInt();// h
			block.hurtValue = dis.readShort();// hurtV
			block.depth = dis.readShort();
			mapSprite[i] = block;
		}

		len = dis.readInt();
		mapSprite_top = new Block[len];
		for (int i = 0; i < len; i++) {
			Block block = null;
			boolean b = dis.readBoolean();
			if (b) {
				int ai = dis.readInt();// aniId
				String an = dis.readUTF();// aniName
				block = new AnimatedBlock();
				((AnimatedBlock) block).setAni(an, ai);
				if (((AnimatedBlock) block).ag.withCollisionBlock(ai)) {
					excitableBlock.addElement(block);
				}
				if (((AnimatedBlock) block).ag.withHurtBlock(ai)) {
					hittableBlock.addElement(block);
				}
			} else {
				block = new StillBlock();
				((StillBlock) block).setRotate(dis.readByte());// r
				((StillBlock) block).name = dis.readUTF();// imgName
				((StillBlock) block).img = getImage(((StillBlock) block).name);
			}
			block.id = i;// id
			block.x = dis.readInt();// x
			block.y = dis.readInt();// y
			block.width = dis.readInt();// w
			block.height = dis.readInt();// h
			block.hurtValue = dis.readShort();// hurtV
			block.depth = dis.readShort();
			mapSprite_top[i] = block;
		}

		SimpleGame.loadingStop = 70;
		mm.game.forceRepaint();
	}

	public void notifyReloadBg() {
	}

	@Override
	public void paint(Graphics g, float sx, float sy, boolean addEnemy) {
		g.setColor2D(bgColor);
		g.fillRect(0, 0, Global.scrWidth, Global.scrHeight);
		// In shutdown mode, only roles are drawn over the background colour; tiles, blocks and
		// overlays are skipped.
		if (shutDownMap) {
			Role role = roleList.start;
			while (role != null) {
				if (role.inScreen(sx - viewX, sy - viewY, viewWidth, viewHeight))
					role.paint(g, sx - viewX, sy - viewY);
				role = role.next;
			}
			return;
		}

		// Order sets the stacking: back background, tiles and craters, highlight, bomber line,
		// sorted sprite layers, turret lights and then the front background. The tile layers use
		// sx and sy directly, while the sprite layers subtract the view offset.
		drawBg(g, true);
		drawNormalTile(g, sx, sy);
		drawLayer0(g, sx, sy);
		drawLayer1(g, sx, sy);
		// The layers are re-sorted only when flagged, and the flag is reset right away so sorting
		// happens once per change.
		if (needSortBottomSpr) {
			sort(mapSprite_bottom);
			needSortBottomSpr = false;
		}
		if (needSortTopSpr) {
			sort(mapSprite_top);
			needSortTopSpr = false;
		}
		drawSprites(mapSprite_bottom, g, sx - viewX, sy - viewY, false);
		drawSprites(jumpSprite, g, sx - viewX, sy - viewY, false);
		drawSprites(roleList, mapSprite, g, sx - viewX, sy - viewY, addEnemy);
		drawSprites(mapSprite_top, g, sx - viewX, sy - viewY, true);
		drawTurretLights(g, sx - viewX, sy - viewY);
		drawBg(g, false);
	}

	@Override
	public void paintBlock(Block block, Graphics g, float sx, float sy) {
		Role role = roleList.start;
		boolean b = false;
		while (role != null) {
			// A non-role block whose bottom is lower than an overlapping role's bottom stands in
			// front of it, so it is drawn with paintAlf to keep the role visible. Role blocks are
			// always drawn normally.
			if (!(block instanceof Role) && block.getBottomY() > role.getBottomY() && block.intersects(role)) {
				b = true;
				break;
			}
			role = role.next;
		}
		if (b) {
			block.paintAlf(g, sx, sy);
		} else {
			block.paint(g, sx, sy);
		}
	}

	public void paintPlane(Graphics g, float sx, float sy) {
		Role role = roleList.start;
		BaseEnemy e = null;
		while (role != null) {
			if (role.isEnemy) {
				// Every role flagged isEnemy must be a BaseEnemy, or this cast throws.
				e = (BaseEnemy) role;
				if (e.isPlane()) e.drawPlane(g, sx - viewX, sy - viewY);
			}
			role = role.next;
		}
	}

	@Override
	public void reload() {
		// Does nothing unless clear ran first. It reloads the same assets that loadBaseMap loaded,
		// refreshes every block and role, then readjusts the viewport and clears the flag.
		if (cleared) {
			System.out.println("=================map reload=================");
			Image[] imgs = new Image[imgName.length];
			for (int i = 0; i < imgs.length; i++) {
				imgs[i] = Tool.getImage(Sys.imgRoot + imgName[i] + ".png");
			}
			mapImg = imgs;

			String lv = ((MWDefenseMapManager) mm).level + "";
			if (((MWDefenseMapManager) mm).level < 10) lv = "0" + lv;
			mapLogic = Tool.getImage(Sys.imgRoot + "Map" + lv + ".map_tile.png");
			bomberLine = new Playerr(Sys.spriteRoot + "BomberLine", true, true);
			tile = Tool.getImage(Sys.imgRoot + "tile.png");

			for (int i = 0; i < mapSprite_bottom.length; i++) {
				if (mapSprite_bottom[i] instanceof StillBlock) {
					StillBlock sb = (StillBlock) mapSprite_bottom[i];
					sb.img = getImage(sb.name);
				} else {
					((AnimatedBlock) mapSprite_bottom[i]).reload();
				}
			}
			for (int i = 0; i < mapSprite.length; i++) {
				if (mapSprite[i] instanceof StillBlock) {
					StillBlock sb = (StillBlock) mapSprite[i];
					sb.img = getImage(sb.name);
				} else {
					((AnimatedBlock) mapSprite[i]).reload();
				}
			}
			for (int i = 0; i < mapSprite_top.length; i++) {
				if (mapSprite_top[i] instanceof StillBlock) {
					StillBlock sb = (StillBlock) mapSprite_top[i];
					sb.img = getImage(sb.name);
				} else {
					((AnimatedBlock) mapSprite_top[i]).reload();
				}
			}

			Role role = roleList.start;
			while (role != null) {
				role.reload();
				role = role.next;
			}

			adjustViewPort();
			cleared = false;
		}
	}

	/**
	 * Enables the bomber line in drawLayer1; passing a negative value disables it.
	 */
	public void setBomberLine(int bomberTileX, int bomberTileY) {
		this.bomberTileX = bomberTileX;
		this.bomberTileY = bomberTileY;
	}

	/**
	 * Sets the state drawLayer0 reads for the placement highlight; a negative llX or llY hides it.
	 */
	public void setLightLine(int llX, int llY, int area, int color) {
		this.llX = llX;
		this.llY = llY;
		this.area = area;
		this.color = color;
	}
}
