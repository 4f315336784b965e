/*
 * Builds small maps in memory and checks three things: the paths the entity's A* finds, how roles
 * walk those paths tick by tick, and how the map's linked role list behaves when a role removes
 * itself during a walk.
 */
package com.brivavan.engine.map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.brivavan.engine.map.perspective.PMap;
import com.brivavan.engine.map.sprite.Role;

/** Entity's A* on a map's pass grid, and roles walking and leaving the map's role list. */
public class MapPathTest {

	/** A 5 x 3 map with the given tiles blocked. */
	private static MapManager map(int[]... blocked) {
		MapManager mm = new MapManager(null);
		// tileWH is static, so this value holds for every test that runs after this one.
		PMap.tileWH = 60;
		mm.map.tileXSum = 5;
		mm.map.tileYSum = 3;
		// Rows come first: pass[y][x], and any nonzero value blocks the tile.
		mm.map.pass = new byte[3][5];
		for (int[] b : blocked) {
			// Each blocked entry is {x, y}, so its two values are swapped when indexing.
			mm.map.pass[b[1]][b[0]] = 1;
		}
		return mm;
	}

	private static Role roleAt(MapManager mm, int tx, int ty) {
		Role r = new Role(1, null, mm.entity, mm.map);
		// Places the role at the centre of tile (tx, ty): 60 * tx + 30.
		r.setLocation(tx * 60 + 30, ty * 60 + 30);
		r.setSpeed(7);
		return r;
	}

	@Test
	public void pathGoesRoundABlockedTileAndIsWalked() {
		MapManager mm = map(new int[] { 2, 1 });
		Role r = roleAt(mm, 0, 1);
		assertTrue(r.walkTo(4 * 60 + 30, 60 + 30));
		// Tiles are packed as (row << 16) | column, so (0, 1) is 1 << 16.
		assertEquals((1 << 16) + 0, r.path[0]);
		assertEquals((1 << 16) + 4, r.path[r.path.length - 1]);
		// The straight route (0,1) to (4,1) has 5 tiles. Going round the blocked (2,1) through row
		// 0 or row 2 adds 2 more, which gives 7.
		assertEquals(7, r.path.length);
		for (int i = 0; i < r.path.length; i++) {
			assertFalse(r.path[i] == (1 << 16) + 2);
			if (i > 0) {
				int dx = (r.path[i] & 0xffff) - (r.path[i - 1] & 0xffff);
				int dy = (r.path[i] >>> 16) - (r.path[i - 1] >>> 16);
				// Each step moves exactly one tile along one axis; there are no diagonal steps.
				assertEquals(1, Math.abs(dx) + Math.abs(dy));
			}
		}
		mm.map.addRole(r);
		int ticks = 0;
		boolean changedTile = false;
		while (r.inPath() || !r.isStand()) {
			mm.roleMove();
			changedTile |= r.notifyChangedTile;
			// The cap fails the test instead of looping forever if the role never stops.
			assertTrue(++ticks < 100);
		}
		assertEquals(4 * 60 + 30, r.x, 0);
		assertEquals(60 + 30, r.y, 0);
		assertEquals(4, r.xTile);
		// It faces the way of its last step.
		int last = r.path[r.path.length - 1] - r.path[r.path.length - 2];
		// The expected value comes from the last step: +1 column gives 3, +1 row (1 << 16) gives
		// 0, and the only other way in, from (4,2), gives 1.
		assertEquals(last == 1 ? 3 : last == 1 << 16 ? 0 : 1, r.getDirect());
		assertTrue(changedTile);
	}

	@Test
	public void noPathOutOfAWalledInTile() {
		// Column 1 is fully blocked, so the left column is cut off.
		MapManager mm = map(new int[] { 1, 0 }, new int[] { 1, 1 }, new int[] { 1, 2 });
		Role r = roleAt(mm, 0, 1);
		// testRequest never resets the node pool; many of them must not disturb a later search.
		for (int i = 0; i < 2000; i++) {
			assertFalse(r.canWalkTo(4 * 60 + 30, 60 + 30));
		}
		assertFalse(r.walkTo(4 * 60 + 30, 60 + 30));
		// A failed walkTo leaves path null.
		assertNull(r.path);
		mm.map.pass[1][1] = 0;
		assertTrue(r.walkTo(4 * 60 + 30, 60 + 30));
		// With (1,1) open again, the route is the straight row: (0,1) to (4,1), 5 tiles.
		assertEquals(5, r.path.length);
	}

	/** A role that leaves the map's list during the tick walk, as arrows and dead enemies do. */
	private static class Leaver extends Role {
		int moves;

		@Override
		protected boolean extraMove(PMap map) {
			moves++;
			// Removes itself while the list is being walked, which is the case the next test
			// checks.
			map.roleList.remove(this);
			return true;
		}
	}

	@Test
	public void roleRemovedDuringTheWalkKeepsItsNext() {
		MapManager mm = map();
		Role a = new Role(), c = new Role();
		Leaver b = new Leaver();
		// Starts the list empty, so the three roles below are its only members.
		mm.map.roleList.start = null;
		mm.map.addRole(a);
		mm.map.addRole(b);
		mm.map.addRole(c);
		c.setLocation(30, 30);
		c.setSpeed(60);
		// The packed value 1 is tile (row 0, column 1), the next tile from c at (30, 30). Speed 60
		// is one tile width.
		c.path = new int[] { 1 };
		mm.roleMove();
		assertEquals(1, b.moves);
		// c was reached after b left: it walked its one-tile path.
		assertFalse(c.inPath());
		// After b leaves, a links straight to c, and c is the tail.
		assertArrayEquals(new Role[] { a, c }, new Role[] { mm.map.roleList.start, mm.map.roleList.start.next });
		assertNull(c.next);
		// Removing it again, or a role never added, changes nothing.
		mm.map.roleList.remove(b);
		mm.map.roleList.remove(new Role());
		assertEquals(a, mm.map.roleList.start);
		assertEquals(c, a.next);
	}
}
