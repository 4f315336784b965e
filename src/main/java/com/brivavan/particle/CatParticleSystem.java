/*
 * Runs one emitter on a fixed pool of particles whose living ones fill the front of the array,
 * count long. onUpdate ages and moves them, sends finished ones to the back, emits new ones at the
 * rate while the life cycle lasts, and counts the life cycle down. paint draws the living ones
 * with colour and size mixed by age. The die handler fires once after emitting has stopped and the
 * pool has emptied.
 */
package com.brivavan.particle;

import com.badlogic.gdx.graphics.GL10;
import com.brivavan.editor.particleeditor.data.ParticleSystemDef;
import com.brivavan.engine.Sys;
import com.brivavan.engine.util.Tool;
import com.brivavan.j2me.lcdui.Graphics;
import com.brivavan.particle.initializer.IParticleInitializer;

import java.util.ArrayList;

/**
 * Emits particles at its position while its life cycle runs, moves, ages and draws them. Made by
 * ParticleSystemDef.createParticleSystem. Positions are world pixels, y down. Velocities are px/s
 * in the editor's axes: x counts leftward, y downward, so callers aiming at a point pass the x
 * offset negated (FlameTurret, FrostTurret).
 */
public class CatParticleSystem {

	/**
	 * Runs once after the life cycle has reached 0 and the last particle is gone. Setting the
	 * life cycle above 0 again arms it for the next stop.
	 */
	public interface ParticleSystemDieHandler {
		void handle();
	}

	/** One particle, set up by the initializers when it is born. */
	public static class Particle {
		public float x, y, vx, vy, age, life;
	}

	private final ParticleSystemDef def;
	private final boolean additive;
	private final ArrayList<IParticleInitializer> initializers = new ArrayList<IParticleInitializer>();
	private Particle[] particles;
	private int count;
	private float x, y;
	/** Emitting time left in ms; Integer.MAX_VALUE never runs out, 0 emits nothing. */
	private int lifeCycle;
	/** The step of onUpdate(): one logic tick at 20 ticks a second. */
	private float defaultSecs = 0.05f;
	private float toEmit;
	private ParticleSystemDieHandler dieHandler;
	private boolean died;

	/** additive: drawn with additive blending (glowing fire and frost). */
	public CatParticleSystem(ParticleSystemDef def, boolean additive) {
		this.def = def;
		this.additive = additive;
		for (int i = 0; i < def.initializers.size(); i++) {
			initializers.add(def.initializers.get(i).copy());
		}
		// At most about rate times the longest life are alive at once: rate 40 and lifeMax 0.5
		// give a pool of 21.
		particles = new Particle[(int) Math.ceil(def.rate * def.lifeMax) + 1];
		for (int i = 0; i < particles.length; i++) {
			particles[i] = new Particle();
		}
		lifeCycle = def.lifeCycle;
	}

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public void setLifeCycle(int lifeCycle) {
		if (lifeCycle > 0) {
			died = false;
		}
		this.lifeCycle = lifeCycle;
	}

	public void setDefaultSecondsElapsed(float secs) {
		defaultSecs = secs;
	}

	public ArrayList<IParticleInitializer> getParticleInitializers() {
		return initializers;
	}

	public void setOnParticlesDie(ParticleSystemDieHandler handler) {
		dieHandler = handler;
	}

	public void onUpdate() {
		onUpdate(defaultSecs);
	}

	public void onUpdate(float secs) {
		// Age and move; a dead particle swaps places with the last living one.
		for (int i = 0; i < count; i++) {
			Particle p = particles[i];
			p.age += secs;
			if (p.age >= p.life) {
				count--;
				particles[i] = particles[count];
				particles[count] = p;
				// Steps back so the particle just swapped in is also aged this tick.
				i--;
			} else {
				p.x -= p.vx * secs;
				p.y += p.vy * secs;
			}
		}
		if (lifeCycle > 0) {
			// Fractions carry over: at rate 30 and 0.05 s a tick, 1.5 particles are owed per tick,
			// so the ticks emit 1, 2, 1, 2.
			toEmit += def.rate * secs;
			while (toEmit >= 1) {
				toEmit--;
				// When the pool is full, the owed particle is dropped, not kept for later.
				if (count < particles.length) {
					Particle p = particles[count++];
					p.x = x;
					p.y = y;
					p.vx = 0;
					p.vy = 0;
					p.age = 0;
					// The particle is reset before the initializers run, so they see it at the
					// emitter, at rest, with its life already chosen.
					p.life = def.lifeMin + (def.lifeMax - def.lifeMin) * Tool.random.nextFloat();
					for (int j = 0; j < initializers.size(); j++) {
						initializers.get(j).onInitializeParticle(p);
					}
				}
			}
			if (lifeCycle != Integer.MAX_VALUE) {
				// At the default step this is 50 ms a tick; Math.max keeps the value from going
				// below 0.
				lifeCycle = Math.max(0, lifeCycle - Math.round(secs * 1000));
			}
		} else {
			// Drops the leftover fraction, so a restarted system begins with nothing owed.
			toEmit = 0;
			if (count == 0 && !died) {
				died = true;
				if (dieHandler != null) {
					dieHandler.handle();
				}
			}
		}
	}

	/** Draws the particles centred on their positions, shifted by (offX, offY). */
	public void paint(Graphics g, float offX, float offY) {
		if (count == 0) {
			return;
		}
		if (def.image == null) {
			// Loaded once into the def, so every system made from that def draws with the same
			// image.
			def.image = Tool.getImage(Sys.particleRoot + def.imageName);
		}
		float oldColor = g.getColor().toFloatBits();
		int src = g.getBlendSrcFunc();
		int dst = g.getBlendDstFunc();
		g.setBlendFunction(GL10.GL_SRC_ALPHA, additive ? GL10.GL_ONE : GL10.GL_ONE_MINUS_SRC_ALPHA);
		for (int i = 0; i < count; i++) {
			Particle p = particles[i];
			// t runs from 0 at birth to just under 1, because onUpdate removes particles that
			// reach their life.
			float t = p.age / p.life;
			g.setColor(mix(def.colorFrom, def.colorTo, 16, t), mix(def.colorFrom, def.colorTo, 8, t),
					mix(def.colorFrom, def.colorTo, 0, t), mix(def.colorFrom, def.colorTo, 24, t));
			float size = def.sizeFrom + (def.sizeTo - def.sizeFrom) * t;
			g.draw(def.image.region, p.x + offX - size / 2, p.y + offY - size / 2, size, size);
		}
		g.setBlendFunction(src, dst);
		g.setColor(oldColor);
	}

	/** The channel at bit shift of two ARGB colours, mixed by t, as 0..1. */
	private static float mix(int from, int to, int shift, float t) {
		int a = (from >>> shift) & 0xff;
		int b = (to >>> shift) & 0xff;
		// Shift 24 is alpha, 16 red, 8 green, 0 blue. With shift 8, mixing 0xFF000000 and
		// 0xFF00FF00 at t 0.5 gives 127.5/255, about 0.5.
		return (a + (b - a) * t) / 255f;
	}
}
