/*
 * Finds tile paths across the current map with a best-first search over linked lists of pooled
 * nodes. The public request methods turn pixel positions into tile indices by dividing by
 * PMap.tileWH and pass them to a private search. The search grows an open list from the start
 * tile, moves each expanded node to a closed list, and stops when the goal node is chosen or the
 * open list runs empty. A found path is read back through parent links from goal to start and then
 * reversed. The node lists, the goal and the step buffer are static, so every instance and call
 * shares them and one search must finish before the next begins.
 */
package com.brivavan.engine.entity;

import com.brivavan.engine.Sys;
import com.brivavan.engine.map.MapManager;
import com.brivavan.engine.map.perspective.PMap;
import com.brivavan.engine.map.sprite.Role;

public class Entity {
	private static final int maxStep = 2048;

	/**
	 * Goal tile of the search in progress, written at the start of each search and read by its
	 * goal test.
	 */
	protected static int endx;
	protected static int endy;

	/**
	 * Set to the most recently constructed Entity.
	 */
	public static Entity instance;

	/**
	 * Sys.ASTAR_DIRECT：0、四方向，1、八方向
	 */
	static {
		// With value 1 the eight pairs go round the tile, e.g. index 0 is (-1,-1) and index 5 is
		// (1,0), and entries left unset are zero; with 0 the four pairs are
		// (1,0),(-1,0),(0,1),(0,-1); any other value gives only left and right.
		if (Sys.ASTAR_DIRECT == 1) {
			Entity.offsetx = new int[8];
			Entity.offsety = new int[8];
			Entity.offsetx[0] = -1;
			Entity.offsety[0] = -1;
			Entity.offsetx[1] = -1;
			Entity.offsety[2] = 1;
			Entity.offsety[3] = 1;
			Entity.offsetx[2] = -1;
			Entity.offsetx[4] = 1;
			Entity.offsety[4] = 1;
			Entity.offsetx[5] = 1;
			Entity.offsety[6] = -1;
			Entity.offsetx[6] = 1;
			Entity.offsety[7] = -1;
		} else if (Sys.ASTAR_DIRECT == 0) {
			Entity.offsetx = new int[4];
			Entity.offsety = new int[4];
			Entity.offsetx[0] = 1;
			Entity.offsety[2] = 1;
			Entity.offsetx[1] = -1;
			Entity.offsety[3] = -1;
		} else {
			Entity.offsetx = new int[] { 1, -1 };
			Entity.offsety = new int[2];
		}
		// len follows the chosen table, so the expansion loops visit 8, 4 or 2 neighbours.
		len = Entity.offsetx.length;
		// The heads are sentinel nodes whose nextNode starts each list; they are never part of a
		// path.
		Entity.openHead = new Node();
		Entity.closedHead = new Node();
		moveList = new int[maxStep];
	}

	private static int[] offsetx;

	private static int[] offsety;

	private static final int len;

	private static Node openHead;
	private static Node closedHead;

	/**
	 * Holds a found path of up to maxStep (2048) tiles, start tile included. A path visits a tile
	 * once, so any map of at most 2048 tiles fits.
	 */
	private static final int[] moveList;

	private MapManager mm;

	public Entity(final MapManager mm) {
		this.mm = mm;
		Entity.instance = this;
	}

	/**
	 * Searches from (stx,sty) to (endx,endy) in tiles using the role-aware canPass check with val,
	 * stores the result on r.path with pIndex reset to 0, and returns it; r.path becomes null when
	 * no path exists. A start equal to the goal gives a one-tile path.
	 */
	private final int[] AStar(int stx, int sty, final int endx, final int endy, final Role r, final int val) {
		Entity.endx = endx;
		Entity.endy = endy;

		Node currNode = null;

		// Clearing the heads drops the lists left by an earlier search before the start node is
		// added.
		Entity.openHead.nextNode = null;
		Entity.closedHead.nextNode = null;
		Entity.AddList(Entity.openHead, NodePool.newObject().set(stx, sty, currNode));

		while (Entity.openHead.nextNode != null) {
			// The loop condition guarantees a non-empty open list, which getMiniCostList requires.
			currNode = Entity.getMiniCostList();
			if (currNode.x == Entity.endx && currNode.y == Entity.endy) {
				break;
			}
			int x;
			int y;
			// Appending first and unlinking second works because removeList clears
			// currNode.nextNode, ending the closed list at currNode instead of trailing into the
			// open list.
			Entity.AddList(Entity.closedHead, currNode);
			Entity.removeList(Entity.openHead, currNode);
			for (int i = 0; i < Entity.len; ++i) {
				x = currNode.x + Entity.offsetx[i];
				y = currNode.y + Entity.offsety[i];
				// A tile already in either list is skipped, so each tile gets at most one node and
				// keeps the parent that first reached it.
				if (x >= 0 && x < this.mm.map.tileXSum && y >= 0 && y < this.mm.map.tileYSum && !Entity.checkNodeInOneList(x, y, Entity.openHead) && !Entity.checkNodeInOneList(x, y, Entity.closedHead)) {
					// Equal absolute offsets mean a diagonal step, taken only if both tiles it
					// cuts past also pass: from (3,3) toward (2,2) the code checks (2,2), (2,3)
					// and (3,2).
					if (Math.abs(Entity.offsetx[i]) - Math.abs(Entity.offsety[i]) == 0) {
						if (!this.mm.map.canPass(r, x, y, val) || !this.mm.map.canPass(r, currNode.x + Entity.offsetx[i], currNode.y, val) || !this.mm.map.canPass(r, currNode.x, currNode.y + Entity.offsety[i], val)) {
							continue;
						}
						Entity.AddList(Entity.openHead, NodePool.newObject().set(x, y, currNode));
					} else {
						if (!this.mm.map.canPass(r, x, y, val)) {
							continue;
						}
						Entity.AddList(Entity.openHead, NodePool.newObject().set(x, y, currNode));
					}
				}
			}
		}

		// The loop breaks with the goal node still in the open list, so this is true exactly when
		// the goal was reached; when the open list ran empty, currNode is the last expanded tile,
		// which was not the goal.
		if (Entity.openHead.nextNode != null || currNode.x == Entity.endx && currNode.y == Entity.endy) {
			int step = 0;
			while (currNode != null) {
				// Packs a tile as (y << 16) + x, e.g. tile (5,3) gives 3*65536+5 = 196613; entries
				// run from goal to start.
				Entity.moveList[step] = (currNode.y << 16) + currNode.x;
				currNode = currNode.fatherNode;
				++step;
			}

			r.path = new int[step];
			for (int j = 0; j < step; ++j) {
				// Reversal puts the start tile at index 0 and the goal last.
				r.path[step - j - 1] = Entity.moveList[j];
			}
			r.pIndex = 0;
		} else {
			r.path = null;
		}

		Entity.openHead.nextNode = null;
		Entity.closedHead.nextNode = null;

		NodePool.reset();

		return r.path;
	}

	/**
	 * Same search with the map's isPassType check and no role, returning each step as the pixel
	 * centre of its tile, start first, or null when the goal is unreachable.
	 */
	private final int[][] AStar(int stx, int sty, final int endx, final int endy, final int val) {
		Entity.endx = endx;
		Entity.endy = endy;
		Node currNode = null;

		Entity.openHead.nextNode = null;
		Entity.closedHead.nextNode = null;
		Entity.AddList(Entity.openHead, NodePool.newObject().set(stx, sty, currNode));
		while (Entity.openHead.nextNode != null) {
			currNode = Entity.getMiniCostList();

			if (currNode.x == Entity.endx && currNode.y == Entity.endy) {
				break;
			}
			int x;
			int y;
			Entity.AddList(Entity.closedHead, currNode);
			Entity.removeList(Entity.openHead, currNode);
			for (int i = 0; i < Entity.len; ++i) {
				x = currNode.x + Entity.offsetx[i];
				y = currNode.y + Entity.offsety[i];
				if (x >= 0 && x < this.mm.map.tileXSum && y >= 0 && y < this.mm.map.tileYSum && !Entity.checkNodeInOneList(x, y, Entity.openHead) && !Entity.checkNodeInOneList(x, y, Entity.closedHead)) {
					if (Math.abs(Entity.offsetx[i]) - Math.abs(Entity.offsety[i]) == 0) {
						if (!this.mm.map.isPassType(x, y, val) || !this.mm.map.isPassType(currNode.x + Entity.offsetx[i], currNode.y, val) || !this.mm.map.isPassType(currNode.x, currNode.y + Entity.offsety[i], val)) {
							continue;
						}
						Entity.AddList(Entity.openHead, NodePool.newObject().set(x, y, currNode));
					} else {
						if (!this.mm.map.isPassType(x, y, val)) {
							continue;
						}
						Entity.AddList(Entity.openHead, NodePool.newObject().set(x, y, currNode));
					}
				}
			}
		}

		int step = 0;
		int[][] ret;
		if (Entity.openHead.nextNode != null || currNode.x == Entity.endx && currNode.y == Entity.endy) {
			Node c = currNode;
			// Counts the chain first so the array can be sized exactly; this variant fills ret
			// straight from the nodes and does not use moveList.
			while (currNode != null) {
				currNode = currNode.fatherNode;
				++step;
			}

			ret = new int[step][2];
			for (int j = 0; j < step; ++j) {
				// Tile centre in pixels: with a tile width of 32, tile (2,5) becomes (80,176).
				ret[step - j - 1][0] = c.x * PMap.tileWH + PMap.tileWH / 2;
				ret[step - j - 1][1] = c.y * PMap.tileWH + PMap.tileWH / 2;
				c = c.fatherNode;
			}
		} else {
			ret = null;
		}
		Entity.openHead.nextNode = null;
		Entity.closedHead.nextNode = null;

		NodePool.reset();

		return ret;
	}

	/**
	 * Variant of the isPassType search that returns packed tiles like the role search, without
	 * touching any role.
	 */
	private final int[] AStar_old(final int stx, final int sty, final int endx, final int endy, final int val) {
		Entity.endx = endx;
		Entity.endy = endy;
		Node currNode = null;

		Entity.openHead.nextNode = null;
		Entity.closedHead.nextNode = null;
		Entity.AddList(Entity.openHead, NodePool.newObject().set(stx, sty, currNode));
		while (Entity.openHead.nextNode != null) {
			currNode = Entity.getMiniCostList();

			if (currNode.x == Entity.endx && currNode.y == Entity.endy) {
				break;
			}
			int x;
			int y;
			Entity.AddList(Entity.closedHead, currNode);
			Entity.removeList(Entity.openHead, currNode);
			for (int i = 0; i < Entity.len; ++i) {
				x = currNode.x + Entity.offsetx[i];
				y = currNode.y + Entity.offsety[i];

				if (x >= 0 && x < this.mm.map.tileXSum && y >= 0 && y < this.mm.map.tileYSum && !Entity.checkNodeInOneList(x, y, Entity.openHead) && !Entity.checkNodeInOneList(x, y, Entity.closedHead)) {
					if (Math.abs(Entity.offsetx[i]) - Math.abs(Entity.offsety[i]) == 0) {
						if (!this.mm.map.isPassType(x, y, val) || !this.mm.map.isPassType(currNode.x + Entity.offsetx[i], currNode.y, val) || !this.mm.map.isPassType(currNode.x, currNode.y + Entity.offsety[i], val)) {
							continue;
						}
						Entity.AddList(Entity.openHead, NodePool.newObject().set(x, y, currNode));
					} else {
						if (!this.mm.map.isPassType(x, y, val)) {
							continue;
						}
						Entity.AddList(Entity.openHead, NodePool.newObject().set(x, y, currNode));
					}
				}
			}
		}

		int step = 0;
		int[] ret;
		if (Entity.openHead.nextNode != null || currNode.x == Entity.endx && currNode.y == Entity.endy) {
			while (currNode != null) {
				Entity.moveList[step] = (currNode.y << 16) + currNode.x;
				currNode = currNode.fatherNode;
				++step;
			}

			ret = new int[step];
			for (int j = 0; j < step; ++j) {
				ret[step - j - 1] = Entity.moveList[j];
			}
		} else {
			ret = null;
		}
		Entity.openHead.nextNode = null;
		Entity.closedHead.nextNode = null;

		NodePool.reset();

		return ret;
	}

	/**
	 * Walks to the tail and links b there, so each add scans the whole list; b's own nextNode is
	 * kept.
	 */
	private static final void AddList(Node a, final Node b) {
		while (a.nextNode != null) {
			a = a.nextNode;
		}
		a.nextNode = b;
	}

	/**
	 * Linear scan by coordinates starting after the sentinel head.
	 */
	private static final boolean checkNodeInOneList(final int x, final int y, final Node head) {
		boolean isIn = false;
		Node cur;
		for (cur = head.nextNode; cur != null; cur = cur.nextNode) {
			if (cur.x == x && cur.y == y) {
				isIn = true;
				break;
			}
		}
		return isIn;
	}

	/**
	 * Returns the open node with the smallest c; on ties the earliest added wins because only a
	 * strictly smaller c replaces it. The open list must hold at least one node.
	 */
	private static final Node getMiniCostList() {
		Node cur = Entity.openHead.nextNode;
		Node ret = cur;
		for (cur = cur.nextNode; cur != null; cur = cur.nextNode) {
			if (cur.c < ret.c) {
				ret = cur;
			}
		}
		return ret;
	}

	/**
	 * Unlinks n by identity and clears its nextNode; if n is absent the list is unchanged.
	 */
	private static final void removeList(final Node head, final Node n) {
		Node last = head;
		for (Node cur = head.nextNode; cur != null; cur = cur.nextNode) {
			if (cur == n) {
				last.nextNode = cur.nextNode;
				cur.nextNode = null;
				break;
			}
			last = cur;
		}
	}

	/**
	 * Role-aware search like AStar, but returns the packed path without setting r.path or
	 * r.pIndex.
	 */
	private final int[] testAStar(int stx, int sty, final int endx, final int endy, final Role r, final int val) {
		Entity.endx = endx;
		Entity.endy = endy;
		Node currNode = null;

		Entity.openHead.nextNode = null;
		Entity.closedHead.nextNode = null;
		Entity.AddList(Entity.openHead, NodePool.newObject().set(stx, sty, currNode));
		while (Entity.openHead.nextNode != null) {
			currNode = Entity.getMiniCostList();

			if (currNode.x == Entity.endx && currNode.y == Entity.endy) {
				break;
			}
			Entity.AddList(Entity.closedHead, currNode);
			Entity.removeList(Entity.openHead, currNode);
			for (int i = 0; i < Entity.len; ++i) {
				final int x = currNode.x + Entity.offsetx[i];
				final int y = currNode.y + Entity.offsety[i];
				if (x >= 0 && x < this.mm.map.tileXSum && y >= 0 && y < this.mm.map.tileYSum && !Entity.checkNodeInOneList(x, y, Entity.openHead) && !Entity.checkNodeInOneList(x, y, Entity.closedHead)) {
					if (Math.abs(Entity.offsetx[i]) - Math.abs(Entity.offsety[i]) == 0) {
						if (!this.mm.map.canPass(r, x, y, val) || !this.mm.map.canPass(r, currNode.x + Entity.offsetx[i], currNode.y, val) || !this.mm.map.canPass(r, currNode.x, currNode.y + Entity.offsety[i], val)) {
							continue;
						}
						Entity.AddList(Entity.openHead, NodePool.newObject().set(x, y, currNode));
					} else {
						if (!this.mm.map.canPass(r, x, y, val)) {
							continue;
						}
						Entity.AddList(Entity.openHead, NodePool.newObject().set(x, y, currNode));
					}
				}
			}
		}

		int[] ret = null;
		int step = 0;
		if (Entity.openHead.nextNode != null || currNode.x == Entity.endx && currNode.y == Entity.endy) {
			while (currNode != null) {
				Entity.moveList[step] = (currNode.y << 16) + currNode.x;
				currNode = currNode.fatherNode;
				++step;
			}

			ret = new int[step];
			for (int j = 0; j < step; ++j) {
				ret[step - j - 1] = Entity.moveList[j];
			}
		}
		Entity.openHead.nextNode = null;
		Entity.closedHead.nextNode = null;
		return ret;
	}

	/**
	 * Pixel positions are truncated to int and divided by tileWH, e.g. x 100 with a 32-pixel tile
	 * is tile 3; this form targets r.target with val 0.
	 */
	public final int[] request(final Role r) {
		return this.AStar((int) r.x / PMap.tileWH, (int) r.y / PMap.tileWH, (int) r.target.x / PMap.tileWH, (int) r.target.y / PMap.tileWH, r, 0);
	}

	/**
	 * endx and endy are pixels, converted to tiles the same way as the role's position.
	 */
	public final int[] request(final Role r, final int endx, final int endy) {
		return this.AStar((int) r.x / PMap.tileWH, (int) r.y / PMap.tileWH, endx / PMap.tileWH, endy / PMap.tileWH, r, 0);
	}

	public final int[] request(final Role r, final int endx, final int endy, final int val) {
		return this.AStar((int) r.x / PMap.tileWH, (int) r.y / PMap.tileWH, endx / PMap.tileWH, endy / PMap.tileWH, r, val);
	}

	/**
	 * Position-only form for callers without a role, giving pixel tile centres.
	 */
	public final int[][] request(final float x, final float y, final int endx, final int endy, final int val) {
		return this.AStar((int) x / PMap.tileWH, (int) y / PMap.tileWH, endx / PMap.tileWH, endy / PMap.tileWH, val);
	}

	/**
	 * Goes through testAStar, so r.path is left as it was.
	 */
	public final int[] testRequest(final Role r, final int endx, final int endy) {
		return this.testAStar((int) r.x / PMap.tileWH, (int) r.y / PMap.tileWH, endx / PMap.tileWH, endy / PMap.tileWH, r, 0);
	}
}
