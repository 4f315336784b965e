/*
 * One drawable sprite image built by AniGroup: its modules with their offsets, its collision
 * areas, and a bounding rectangle that setBounds computes once after loading. The paint methods
 * place every module relative to a given anchor through Graphics.draw, and the rotated form gives
 * every module the same pivot so the frame turns as one piece. getReformedCollisionAreas returns
 * fresh copies shifted to a position.
 */
package com.brivavan.engine.animation.normal;

import com.brivavan.engine.Global;
import com.brivavan.engine.util.Rectangle;
import com.brivavan.engine.util.Tool;
import com.brivavan.j2me.lcdui.Graphics;

/**
 * One picture of a sprite: modules placed around the anchor, plus collision areas. Coordinates
 * are relative to the anchor, y down. UI frames are laid out around the screen centre, so they
 * are drawn at (halfScrW, halfScrH) and their areas are reformed by the same point.
 */
public class Frame {
	public Module[] modules;
	public CollisionArea[] collides;
	/** Top-left corner of modules[i], relative to the anchor. */
	float[] moduleX, moduleY;
	/** Bounds of the modules, relative to the anchor. */
	Rectangle rect;

	void setBounds() {
		// Union of the module boxes: a 20x20 module at (-10,-20) and a 10x10 one at (5,-5) give x0
		// -10, y0 -20, x1 15 and y1 5, so rect is (-10,-20,25,25). A frame with no modules gets an
		// empty box at the anchor.
		float x0 = 0, y0 = 0, x1 = 0, y1 = 0;
		for (int i = 0; i < modules.length; i++) {
			// i == 0 seeds each bound from the first module, so an anchor outside the picture is
			// not pulled into the box.
			if (i == 0 || moduleX[i] < x0) x0 = moduleX[i];
			if (i == 0 || moduleY[i] < y0) y0 = moduleY[i];
			if (i == 0 || moduleX[i] + modules[i].width > x1) x1 = moduleX[i] + modules[i].width;
			if (i == 0 || moduleY[i] + modules[i].height > y1) y1 = moduleY[i] + modules[i].height;
		}
		rect = new Rectangle(x0, y0, x1 - x0, y1 - y0);
	}

	/**
	 * Bounds of the frame relative to the anchor; y is negative when the frame reaches above it.
	 */
	public Rectangle getRectangle() {
		return rect;
	}

	public CollisionArea getCollisionArea(int i) {
		return collides[i];
	}

	public CollisionArea[] getCollisionAreas() {
		return collides;
	}

	public CollisionArea getRandomCollisionArea() {
		return collides[Tool.getRandom(collides.length)];
	}

	/**
	 * New areas moved by (cx, cy); the frame's own areas are left as they are.
	 */
	public CollisionArea[] getReformedCollisionAreas(float cx, float cy) {
		// With no areas this asks for 0 to -1 and returns an empty array.
		return getReformedCollisionAreas(0, collides.length - 1, cx, cy);
	}

	/**
	 * New areas from..to (both included) moved by (cx, cy).
	 */
	public CollisionArea[] getReformedCollisionAreas(int from, int to, float cx, float cy) {
		// from..to must lie within collides, and to may not be below from - 1.
		CollisionArea[] out = new CollisionArea[to - from + 1];
		for (int i = 0; i < out.length; i++) {
			CollisionArea c = collides[from + i];
			out[i] = new CollisionArea(c.x + cx, c.y + cy, c.width, c.height);
		}
		return out;
	}

	/**
	 * Draws the frame anchored at the screen centre.
	 */
	public void paintFrame(Graphics g) {
		paintFrame(g, Global.halfScrW, Global.halfScrH);
	}

	/**
	 * Same as paintFrame(g).
	 */
	public void paint(Graphics g) {
		paintFrame(g, Global.halfScrW, Global.halfScrH);
	}

	/**
	 * Draws the frame anchored at the centre of the area, moved by (dx, dy).
	 */
	public void paintFrame(Graphics g, CollisionArea area, float dx, float dy) {
		paintFrame(g, area.centerX() + dx, area.centerY() + dy);
	}

	public void paintFrame(Graphics g, float x, float y) {
		for (int i = 0; i < modules.length; i++) {
			Module m = modules[i];
			// Modules are drawn in array order, so later ones cover earlier ones.
			g.draw(m.textureRegion, x + moduleX[i], y + moduleY[i], m.width, m.height);
		}
	}

	/**
	 * Same as the 8-argument form without mirroring.
	 */
	public void paintFrame(Graphics g, float x, float y, float rotate, boolean aroundAnchor, float scaleX, float scaleY) {
		paintFrame(g, x, y, rotate, false, aroundAnchor, scaleX, scaleY);
	}

	/**
	 * Draws the frame rotated by rotate degrees (counter-clockwise on the screen) and scaled,
	 * mirrored left-right when flipX. The pivot is the anchor when aroundAnchor, otherwise the
	 * centre of the frame's rectangle.
	 */
	public void paintFrame(Graphics g, float x, float y, float rotate, boolean flipX, boolean aroundAnchor, float scaleX, float scaleY) {
		// The pivot relative to the anchor: either (0,0) or the centre of the rectangle.
		float px = aroundAnchor ? 0 : rect.centerX();
		float py = aroundAnchor ? 0 : rect.centerY();
		if (flipX) {
			// A negative x scale mirrors about the pivot, so with aroundAnchor the frame flips
			// across the anchor's vertical line.
			scaleX = -scaleX;
		}
		for (int i = 0; i < modules.length; i++) {
			Module m = modules[i];
			// The pivot is passed as an offset from each module's own top-left (px - moduleX[i]),
			// which is the same point for every module, so the pieces turn and scale together.
			g.draw(m.textureRegion, x + moduleX[i], y + moduleY[i], px - moduleX[i], py - moduleY[i], m.width, m.height, scaleX, scaleY, rotate);
		}
	}
}
