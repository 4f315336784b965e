/*
 * Loads the missile smoke from its .par file and checks how its life cycle and die handler work
 * together. The test repeats over two rounds, so it also checks that the system can start again
 * after it has died.
 */
package com.brivavan.particle;

import static org.junit.Assert.assertEquals;

import com.brivavan.editor.particleeditor.data.ParticleSystemDef;

import java.io.FileInputStream;

import org.junit.Test;

public class CatParticleSystemTest {
	private int deaths;

	/** The missile smoke: life cycle 0 stops it, the die handler runs once the last particle is gone. */
	@Test
	public void stopThenDieHandlerOnce() throws Exception {
		ParticleSystemDef def = new ParticleSystemDef();
		// The relative path assumes the tests run from the project root.
		def.read(new FileInputStream("assets/sogmw/rpg/particle/PSmoke.par"));
		CatParticleSystem smoke = def.createParticleSystem(false);
		// The no-argument onUpdate() below steps by this default.
		smoke.setDefaultSecondsElapsed(0.05f);
		for (int round = 1; round <= 2; round++) {
			// A huge life cycle keeps it emitting, which restarts the system in the second round.
			smoke.setLifeCycle(Integer.MAX_VALUE);
			smoke.onUpdate(0.1f);
			// deaths is an instance field, so it counts across both rounds of this one test.
			smoke.setOnParticlesDie(new CatParticleSystem.ParticleSystemDieHandler() {
				@Override
				public void handle() {
					deaths++;
				}
			});
			for (int i = 0; i < 100; i++) {
				smoke.onUpdate();
			}
			// The handler has not fired yet in this round while the system is still emitting.
			assertEquals(round - 1, deaths);
			smoke.setLifeCycle(0);
			// Particles live 0.6 to 1 s, so at 0.05 s a tick they outlast 11 ticks.
			for (int i = 0; i < 11; i++) {
				smoke.onUpdate();
			}
			assertEquals(round - 1, deaths);
			for (int i = 0; i < 20; i++) {
				smoke.onUpdate();
				// Set again on every tick, so the system stays stopped until its last particle
				// dies.
				smoke.setLifeCycle(0);
			}
			assertEquals(round, deaths);
		}
	}
}
