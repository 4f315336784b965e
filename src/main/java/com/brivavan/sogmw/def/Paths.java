/*
 * Builds the route from the level's entrance and target coordinates alone, without looking at the
 * map's pass grid.
 */
package com.brivavan.sogmw.def;

/**
 * Fixed routes for the levels that LevelData.firmPath marks: from an entrance along its row to
 * the middle column, across to the target's row, then on to the target. Entries are tiles packed
 * as (row << 16) | column, start tile first, like the A* paths.
 */
public class Paths {

	public static int[] getPaths(int level, int entrance) {
		Level.LevelBean bean = Level.datas[level];
		int x = bean.bornX[entrance];
		int y = bean.bornY[entrance];
		int tx = bean.targetX[entrance];
		int ty = bean.targetY[entrance];
		// Integer division, so with x 1 and tx 6 the turn happens at column 3.
		int midX = (x + tx) / 2;
		// The three legs cover |tx - x| columns and |ty - y| rows once each, plus the start tile.
		// For example, (1,2) to (7,5) gives midX 4 and 6 + 3 + 1 = 10 entries.
		int[] path = new int[Math.abs(tx - x) + Math.abs(ty - y) + 1];
		int n = 0;
		path[n++] = (y << 16) | x;
		while (x != midX) {
			x += x < midX ? 1 : -1;
			path[n++] = (y << 16) | x;
		}
		while (y != ty) {
			y += y < ty ? 1 : -1;
			path[n++] = (y << 16) | x;
		}
		while (x != tx) {
			x += x < tx ? 1 : -1;
			path[n++] = (y << 16) | x;
		}
		return path;
	}
}
