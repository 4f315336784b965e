/*
 * Creates a fresh AI for the given role and type on every call; nothing is kept or shared.
 */
package com.brivavan.engine.map.sprite.ai;

import com.brivavan.engine.map.sprite.Role;

/**
 * Makes the AI of a given type for a role. Type 0 is the only one: follow the target.
 */
public class AIList {
	public static AI getAI(int type, Role r) {
		return new AI(type, r);
	}
}
