/*
 * Draws a new particle's x and y speeds uniformly between the set bounds.
 */
package com.brivavan.particle.initializer;

import com.brivavan.engine.util.Tool;
import com.brivavan.particle.CatParticleSystem;

/**
 * Gives each new particle a velocity in px/s picked at random within the ranges. Particles already
 * born keep theirs. X counts leftward, Y downward (see CatParticleSystem).
 */
public class VelocityInitializer implements IParticleInitializer {
	private float xMin, xMax, yMin, yMax;

	public VelocityInitializer(float xMin, float xMax, float yMin, float yMax) {
		setVelocity(xMin, xMax, yMin, yMax);
	}

	public void setVelocity(float xMin, float xMax, float yMin, float yMax) {
		this.xMin = xMin;
		this.xMax = xMax;
		this.yMin = yMin;
		this.yMax = yMax;
	}

	@Override
	public void onInitializeParticle(CatParticleSystem.Particle p) {
		// nextFloat is in [0, 1), so xMax itself is never drawn; equal bounds give a fixed speed.
		p.vx = xMin + (xMax - xMin) * Tool.random.nextFloat();
		p.vy = yMin + (yMax - yMin) * Tool.random.nextFloat();
	}

	@Override
	public IParticleInitializer copy() {
		// Copies the current bounds, so a copy taken after setVelocity keeps the new ones.
		return new VelocityInitializer(xMin, xMax, yMin, yMax);
	}
}
