/*
 * A PMap that adds only constructors: one plain, and one that sets the map name, the shared tile
 * size and, if asked, the view width.
 */
package com.brivavan.engine.map.perspective;

import com.brivavan.engine.map.MapManager;

/**
 * A map with no tile images of its own: what it shows is drawn by the map that extends it.
 */
public class BlankMap extends PMap {

	public BlankMap(MapManager mm) {
		super(mm);
	}

	/**
	 * A map of the given tile size (tileHeight is the one kept, as every tile is square) whose view
	 * is virtualViewPortWidth wide when useVirtualViewPort is set. Maps here are never vertical.
	 */
	public BlankMap(MapManager mm, String mapName, int tileWidth, int tileHeight, boolean isVerticalMap, boolean useVirtualViewPort, int virtualViewPortWidth) {
		super(mm);
		this.mapPlace = mapName;
		// tileWH is static, so this sets the tile size for every map.
		PMap.tileWH = tileHeight;
		if (useVirtualViewPort) {
			viewWidth = virtualViewPortWidth;
		}
	}
}
