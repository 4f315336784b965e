/*
 * Base of a list row: each subclass draws itself at a given position and index.
 */
package com.brivavan.promotion.ui;

import com.brivavan.j2me.lcdui.Graphics;

/**
 * One row of a List. id is the row's index in the list it was built from.
 */
public abstract class Item {

	public boolean selected;
	public int id;

	public abstract void drawItem(Graphics g, float x, float y, int index);
}
