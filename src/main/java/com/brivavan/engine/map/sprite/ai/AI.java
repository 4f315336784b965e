/*
 * Idle behaviour for a role: logic() asks the role's Entity for a new path when the type is 0 and
 * the role stands with its path used up.
 */
package com.brivavan.engine.map.sprite.ai;

import com.brivavan.engine.map.sprite.Role;

/**
 * What an idle role does on its own (Role.logic). Type 0 follows the role's target: when the role
 * stands at the end of its path, it asks its Entity for a new path to the target.
 */
public class AI {
	private final int type;
	private final Role role;

	AI(int type, Role role) {
		this.type = type;
		this.role = role;
	}

	public void logic() {
		if (type == 0 && role.target != null && role.entity != null && role.isStand() && !role.inPath()) {
			role.entity.request(role);
		}
	}
}
