/*
 * Turns the entity's path request into a yes-or-no answer, and drops the found path instead of
 * storing it on the role.
 */
package com.brivavan.sogmw.enemy;

import com.brivavan.engine.map.sprite.Role;

/**
 * A bare ground role that only asks the path finder whether its tile can reach a target. It has
 * no sprite and is never added to the map.
 */
public class TestPathEnemy extends Role {

	public boolean walkTo(int tx, int ty) {
		return entity.request(this, tx, ty) != null;
	}
}
