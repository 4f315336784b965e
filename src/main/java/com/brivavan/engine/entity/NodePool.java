/*
 * A growing pool of reusable Node objects: newObject hands out the next slot, and reset or the
 * start of a new search rewinds the index.
 */
package com.brivavan.engine.entity;

/**
 * Nodes handed out to the A* searches. Entity calls reset() after most searches, but testRequest
 * never does; so the start of every search (its fatherless start node) also frees all the other
 * nodes, and a search that needs more nodes than the pool holds makes it grow.
 */
public class NodePool {
	private static Node[] nodes = new Node[512];
	private static int index;

	public static Node newObject() {
		// A full pool doubles, 512 slots to 1024, and the old nodes are copied across.
		if (index == nodes.length) {
			Node[] n = new Node[nodes.length * 2];
			System.arraycopy(nodes, 0, n, 0, nodes.length);
			nodes = n;
		}
		if (nodes[index] == null) {
			nodes[index] = new Node();
		}
		return nodes[index++];
	}

	public static void reset() {
		index = 0;
	}

	/**
	 * The start node was the last one handed out. It moves to slot 0 and every other node is free
	 * again: the nodes of earlier searches are no longer linked anywhere Entity reads.
	 */
	static void searchStarted(Node start) {
		if (index > 0 && nodes[index - 1] == start) {
			// The old slot-0 node takes the start's slot, so no node leaves the pool.
			nodes[index - 1] = nodes[0];
			nodes[0] = start;
			index = 1;
		}
	}
}
