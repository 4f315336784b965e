/*
 * Called by CatParticleSystem, in list order, for each newborn particle after its position,
 * velocity, age and life are reset.
 */
package com.brivavan.particle.initializer;

import com.brivavan.particle.CatParticleSystem;

/**
 * Sets a property of each particle when it is born.
 */
public interface IParticleInitializer {

	void onInitializeParticle(CatParticleSystem.Particle p);

	/** A copy for another system, so each system can be steered on its own. */
	IParticleInitializer copy();
}
