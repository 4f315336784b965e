/*
 * Tiles of an A* search: set() fills a pooled node with its tile, father link, step count and
 * estimate, and a fatherless start node frees the pool's older nodes.
 */
package com.brivavan.engine.entity;

/**
 * One tile of an A* search. c is the estimated cost of a path through this tile: the steps taken
 * from the start plus the Manhattan distance to the target Entity is searching for.
 */
public class Node {
	public int x;
	public int y;
	public int c;
	/** Steps from the start tile. */
	int g;
	public Node nextNode;
	public Node fatherNode;

	/**
	 * Reads Entity.endx/endy, so the target must be stored before the node is set. Only the start
	 * node of a search has no father, so that call also tells the pool a new search began.
	 */
	public Node set(int x, int y, Node father) {
		if (father == null) {
			NodePool.searchStarted(this);
		}
		this.x = x;
		this.y = y;
		this.fatherNode = father;
		this.nextNode = null;
		this.g = father == null ? 0 : father.g + 1;
		// Example: father g 2, tile (3, 4), target (5, 1): g is 3 and c is 3 + 2 + 3 = 8.
		this.c = this.g + Math.abs(x - Entity.endx) + Math.abs(y - Entity.endy);
		return this;
	}
}
