/*
 * Keeps a static pool of image blocks that fade by their life value, so callers reuse hidden
 * instances instead of allocating new ones. newObject hands out the first empty or hidden slot and
 * set makes it visible. paint draws it with life as alpha. releasePool empties every slot, and
 * later newObject calls refill the slots lazily with fresh instances.
 */
package com.brivavan.sogmw;

import com.brivavan.engine.map.sprite.Block;
import com.brivavan.j2me.lcdui.Graphics;
import com.brivavan.j2me.lcdui.Image;

public class DynamicBlock extends Block {

	private static DynamicBlock[] nodes = new DynamicBlock[128];
	private static int currIndex = 0;

	static {
		for (int i = 0; i < nodes.length; i++) {
			nodes[i] = new DynamicBlock();
			nodes[i].setVisible(false);
		}
	}

	public DynamicBlock() {

	}

	public DynamicBlock(Image img) {
		this.img = img;
	}

	public DynamicBlock(Image img, float x, float y, int life) {
		set(img, x, y, life);
	}

	/**
	 * A null slot, left by releasePool, gets a new block. A hidden slot is reused through set. A
	 * block becomes reusable again once something makes it invisible.
	 */
	public static DynamicBlock newObject(Image img, float x, float y, int life) {
		for (int i = 0; i < nodes.length; i++) {
			if (nodes[i] == null) {
				nodes[i] = new DynamicBlock(img, x, y, life);
				return nodes[i];
			}
			if (!nodes[i].isVisible()) {
				return nodes[i].set(img, x, y, life);
			}
		}
		// no free node left: double the pool and retry
		int newlength = nodes.length * 2;
		System.out.println("DynamicBlock Pool Doble List: "+newlength);
		DynamicBlock[] nodes2 = new DynamicBlock[newlength];
		for (int i = 0; i < nodes.length; i++) {
			nodes2[i] = nodes[i];
		}
		nodes = nodes2;
		// The recursion lands on the first new null slot; for example, 128 becomes 256 and slot
		// 128 is filled.
		return newObject(img, x, y, life);
	}

	private void release() {

	}

	/**
	 * Resets the pool to nulls rather than hidden blocks, so the static array keeps its grown
	 * length but holds no instances until newObject runs again.
	 */
	public static void releasePool() {
		currIndex = 0;
		for (int i = 0; i < nodes.length; i++) {
			if (nodes[i] != null) {
				nodes[i].release();
				nodes[i] = null;
			}
		}
	}

	public Image img;

	public int life;

	public DynamicBlock set(Image img, float x, float y, int life) {
		this.img = img;
		this.x = x;
		this.y = y;
		this.life = life;
		setVisible(true);
		return this;

	}

	@Override
	public void reload() {

	}

	@Override
	public void paint(Graphics g, float cx, float cy) {
		if (!isVisible()) {
			return;
		}
		// life 255 is opaque and 128 is about half transparent; the colour is reset afterwards so
		// later draws are not faded.
		g.setColor(1, 1, 1, life / 255f);
		g.drawImage(img, x + cx, y + cy, Graphics.HCENTER | Graphics.VCENTER);
		g.setColor(1, 1, 1, 1);
	}

	@Override
	public void clear() {

	}
}
