/*
 * Checks that TurretDef.load and Level.load fill their static datas arrays from the shipped
 * tables: tower count, order and fields, then level count, map names and shared values, read after
 * each load returns.
 */
package com.brivavan.sogmw.def;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.brivavan.GLTest;

public class DefTablesTest {

	/** Tower.bin holds the 9 towers in id order, named "Name(Type)", with the sprite names of LEVELS.md. */
	@Test
	public void turretDefLoadsShippedFile() throws Exception {
		GLTest.run(new Runnable() {
			public void run() {
				TurretDef.load();
			}
		});
		String[] anims = { "Gatling", "Frost", "Missile", "Flame", "Radar", "Cannon", "AntiAir", "Tesla", "EMP" };
		assertEquals(9, TurretDef.datas.length);
		for (int i = 0; i < anims.length; i++) {
			TurretDef.TowerBean t = TurretDef.datas[i];
			assertEquals(anims[i], t.anim);
			// The name passes only with a '(' after its first character and a ')' later, so "A(B)"
			// passes while "(B)" and "A)B(" fail.
			assertTrue(t.name, t.name.indexOf('(') > 0 && t.name.indexOf(')') > t.name.indexOf('('));
			assertEquals(3, t.hurtRange.length);
		}
		// Index 1 is the "Frost" entry of anims, so only that tower's first slowEff and hurtRange
		// values are pinned.
		assertEquals(0.3f, TurretDef.datas[1].slowEff[0], 1e-6f);
		assertEquals(50, TurretDef.datas[1].hurtRange[0]);
	}

	/** Level.bin holds 6 levels on maps Map00..Map05, each with the four entrances and targets. */
	@Test
	public void levelLoadsShippedFile() throws Exception {
		GLTest.run(new Runnable() {
			public void run() {
				Level.load();
			}
		});
		assertEquals(6, Level.datas.length);
		for (int i = 0; i < 6; i++) {
			Level.LevelBean l = Level.datas[i];
			assertEquals("Map0" + i, l.mapName);
			// Index 2 of the entrance and target arrays must be equal in all six levels.
			assertEquals(5, l.bornY[2]);
			assertEquals(31, l.targetX[2]);
			assertEquals(10, l.targetY[2]);
			assertTrue(l.waves > 0 && l.money > 0 && l.lives > 0);
		}
	}
}
