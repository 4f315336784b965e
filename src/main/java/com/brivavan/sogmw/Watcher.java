/*
 * An invisible, non-colliding role that serves as a camera. Each move call shifts the map view by
 * 5 pixels and then places the watcher at the new screen centre in map coordinates. extraMove
 * always reports true, and the drawing, animation, init and reload hooks are empty.
 */
package com.brivavan.sogmw;

import com.brivavan.engine.Global;
import com.brivavan.engine.entity.Entity;
import com.brivavan.engine.map.perspective.PMap;
import com.brivavan.engine.map.sprite.Role;
import com.brivavan.j2me.lcdui.Graphics;

public class Watcher extends Role {

	public Watcher(int id, Role master, Entity me, PMap map) {
		super(id, master, me, map);

		this.setCollidable(false);
	}

	@Override
	public void drawBody(Graphics g, float sx, float sy) {
	}

	@Override
	protected boolean extraMove(PMap map) {
		return true;
	}

	@Override
	public void init() {
	}

	@Override
	public void moveDown(PMap map, boolean b) {
		// The position is read back from viewX and viewY after the shift. For example, on an
		// 800x480 screen with the view at (100, 0), the watcher lands at (500, 240).
		map.setMapOffset(map.viewX, map.viewY + 5);
		this.setLocation(map.viewX + Global.scrWidth / 2, map.viewY + Global.scrHeight / 2);
	}

	@Override
	public void moveLeft(PMap map, boolean b) {
		map.setMapOffset(map.viewX - 5, map.viewY);
		this.setLocation(map.viewX + Global.scrWidth / 2, map.viewY + Global.scrHeight / 2);
	}

	@Override
	public void moveRight(PMap map, boolean b) {
		map.setMapOffset(map.viewX + 5, map.viewY);
		this.setLocation(map.viewX + Global.scrWidth / 2, map.viewY + Global.scrHeight / 2);
	}

	@Override
	public void moveUp(PMap map, boolean b) {
		map.setMapOffset(map.viewX, map.viewY - 5);
		this.setLocation(map.viewX + Global.scrWidth / 2, map.viewY + Global.scrHeight / 2);
	}

	@Override
	protected void playAniState(PMap map) {
	}

	@Override
	public void reload() {
	}

}
