/*
 * Checks waves and weapons on Cairo, driven through Play and GLTest against one shared
 * MWDefenseMapManager in mm. start chooses the build slots, empties the shop and can hold back the
 * waves, so each test adds only the enemies it puts down with enemy, walker and flier. frames
 * advances many ticks inside one GL call and renders every tenth into recorder, whose drawn set
 * shows which strings appeared; clearMap removes enemies and turrets between cases. Where the
 * outcome depends on chance, Tool.random is swapped for LOWEST and put back in a finally block.
 * Class setup saves the medals, shop levels and score table, and teardown restores them.
 */
package com.brivavan.sogmw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.math.Vector2;
import com.brivavan.GLTest;
import com.brivavan.engine.Global;
import com.brivavan.engine.animation.normal.CollisionArea;
import com.brivavan.engine.map.perspective.PMap;
import com.brivavan.engine.map.sprite.Role;
import com.brivavan.engine.util.Tool;
import com.brivavan.j2me.lcdui.Graphics;
import com.brivavan.sogmw.bullet.BaseBullet;
import com.brivavan.sogmw.bullet.CannonBullet;
import com.brivavan.sogmw.bullet.Missile;
import com.brivavan.sogmw.bullet.Pickable;
import com.brivavan.sogmw.bullet.Turret;
import com.brivavan.sogmw.def.LevelWaveBean;
import com.brivavan.sogmw.enemy.ArrowGo;
import com.brivavan.sogmw.enemy.BaseEnemy;
import com.brivavan.sogmw.lan.Lan;
import com.brivavan.sogmw.tower.BaseTurret;

/** Waves composed, previewed, spawned, fighting, dying and leaking; every enemy's and turret's weapon; turret experience. */
public class WavesAndWeaponsTest {

	/**
	 * Replaced by every start; all helpers act on the latest game.
	 */
	private static MWDefenseMapManager mm;
	/** Draws as the game's Graphics does, noting the strings drawn. */
	private static Graphics recorder;
	/**
	 * Collects strings across renders until a test clears it.
	 */
	private static final Set<String> drawn = new HashSet<String>();
	private static boolean[] medals;
	private static List<Object[]> scores;
	private static int[] shop;
	/** Dice that always roll their lowest (Tool.random is the game's one source of chance). */
	private static final Random LOWEST = new Random() {
		@Override
		public int nextInt(int n) {
			return 0;
		}
	};

	@BeforeClass
	public static void record() throws Exception {
		MWDefenseCover cover = Play.game().cover;
		GLTest.run(() -> {
			// Clones, so the arrays restored in dispose are unaffected by the games played
			// meanwhile.
			medals = cover.achieveUnlock.clone();
			shop = cover.shopItemsLevel.clone();
			scores = new ArrayList<Object[]>(cover.scores);
			Arrays.fill(cover.achieveUnlock, true); // no medal popup halts these games
			recorder = new Graphics() {
				@Override
				public void drawString(String str, float x, float y, int anchor) {
					drawn.add(str);
					super.drawString(str, x, y, anchor);
				}
			};
		});
	}

	@AfterClass
	public static void dispose() throws Exception {
		GLTest.run(() -> {
			recorder.dispose();
			MWDefenseCover cover = MWDefenseMain.instance.game.cover;
			cover.achieveUnlock = medals; // the medals, shop and score table as they were
			cover.shopItemsLevel = shop;
			cover.scores.clear();
			cover.scores.addAll(scores);
		});
	}

	/** Starts Cairo on easy from the menu with these turrets in its slots, on an empty shop; its first wave is held back unless waves is set. */
	private static void start(boolean waves, int... slots) throws Exception {
		MWDefenseCover cover = Play.game().cover;
		// The slot ids are swapped only while the level starts; the finally block puts the
		// player's own slots back even if the start fails.
		int[] was = cover.towerIds;
		GLTest.run(() -> Arrays.fill(cover.shopItemsLevel, 0));
		cover.towerIds = new int[] { -1, -1, -1, -1, -1, -1 };
		// Slots not given stay -1; more than six ids would overflow the array.
		System.arraycopy(slots, 0, cover.towerIds, 0, slots.length);
		try {
			mm = Play.start(0, 0, 0);
		} finally {
			cover.towerIds = was;
		}
		GLTest.run(() -> {
			// Enough money for any number of builds.
			mm.money = 100000;
			if (!waves)
				mm.handler.delays = new int[0];
		});
	}

	/** Runs the game's ticks at once, drawing after every tenth, until done holds after a tick, at most max; gives whether it did. */
	private static boolean frames(int max, Callable<Boolean> done) throws Exception {
		// The whole run is one GL call, so no regular frame interleaves with these ticks.
		return GLTest.call(() -> {
			for (int i = 0; i < max; i++) {
				MWDefenseMain.instance.game.logic();
				// Checked after each tick, so true means the condition held right after a tick.
				if (done.call())
					return true;
				// Renders after ticks 10, 20 and so on, enough for HUD text to reach drawn.
				if (i % 10 == 9)
					MWDefenseMain.instance.game.render(recorder);
			}
			return false;
		});
	}

	/** Drags build slot i onto tile (tx, ty) and gives the turret built there. */
	private static BaseTurret build(int slot, int tx, int ty) throws Exception {
		CollisionArea s = Play.areas("UI_Turret", 0)[slot];
		Vector2 p = Play.onScreen(tx * PMap.tileWH + 30, ty * PMap.tileWH + 30);
		// The drag starts on the slot, moves 60 px up off the bar, then ends on the tile.
		Play.touch(s.centerX(), s.centerY(), s.centerX(), s.centerY() - 60, p.x, p.y);
		return Play.turretAt(tx, ty);
	}

	/** An enemy put on the map as EnemyHandler puts one: a ground one walks to the tile of (tx, ty), a flier flies there. */
	private static BaseEnemy enemy(int id, float hp, float x, float y, int tx, int ty) throws Exception {
		return GLTest.call(() -> {
			BaseEnemy e = BaseEnemy.getEnemy(id, mm.entity, mm.map, 1);
			e.initHp(hp);
			e.setLocation(x, y);
			e.setMoveStyle(0);
			// Ground enemies (walk type 0) walk to the target and get their weapon reset; fliers
			// are given a fly target.
			if (e.enemyBean.walkType == 0) {
				e.walkTo(tx, ty);
				e.resetWeapon();
			} else
				e.setFlyTarget(tx, ty);
			mm.map.addRole(e);
			return e;
		});
	}

	/** A ground enemy walking the jeeps' row (tile row 2) to its target from x. */
	private static BaseEnemy walker(int id, float hp, float x) throws Exception {
		// y 150 lies in tile row 2; the target is 31 tiles to the right on the same row.
		return enemy(id, hp, x, 150, 31 * PMap.tileWH, 150);
	}

	/** A flier crossing the map from its top edge down the column x. */
	private static BaseEnemy flier(int id, float x) throws Exception {
		// 1e6 hp keeps it alive; it starts 20 px above the map and flies down to y 960.
		return enemy(id, 1e6f, x, -20, (int) x, 960);
	}

	/** Takes every enemy (and turret, if asked) off the map and waits for their shots to end. */
	private static void clearMap(boolean turrets) throws Exception {
		GLTest.run(() -> {
			for (Role r = mm.map.roleList.start; r != null; r = r.next)
				if (r.isEnemy)
					mm.map.roleList.remove(r);
				else if (turrets && r.isTurret) {
					mm.map.roleList.remove(r);
					// The turret's pass cell is cleared so the tile can be built on again.
					mm.map.pass[(int) r.y / PMap.tileWH][(int) r.x / PMap.tileWH] = 0;
				}
		});
		// Up to 500 ticks for every bullet and effect already in flight to finish.
		frames(500, () -> MWDefenseMapManager.bullets.isEmpty() && MWDefenseMapManager.animation.isEmpty());
	}

	/** The kinds of shot and effect in flight. */
	private static Set<String> shots() {
		Set<String> s = new HashSet<String>();
		for (BaseBullet b : MWDefenseMapManager.bullets)
			s.add(b.getClass().getSimpleName());
		for (BaseBullet b : MWDefenseMapManager.animation)
			s.add(b.getClass().getSimpleName());
		return s;
	}

	private static List<ArrowGo> arrows() {
		List<ArrowGo> a = new ArrayList<ArrowGo>();
		for (Role r = mm.map.roleList.start; r != null; r = r.next)
			if (r instanceof ArrowGo)
				a.add((ArrowGo) r);
		return a;
	}

	/** The most red in the 5 x 5 pixels drawn round the map point (x, y). */
	private static int red(float x, float y) {
		Vector2 p = Play.onScreen(x, y);
		// 5 x 5 RGBA pixels take 100 bytes; every fourth byte from 0 is a red channel.
		ByteBuffer b = ByteBuffer.allocateDirect(100);
		// GL counts rows from the bottom, so this start row puts rows p.y - 2 to p.y + 2 of the
		// screen in the block.
		Gdx.gl.glReadPixels((int) p.x - 2, Global.scrHeight - 3 - (int) p.y, 5, 5, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, b);
		int max = 0;
		for (int i = 0; i < 100; i += 4)
			max = Math.max(max, b.get(i) & 0xff);
		return max;
	}

	private static void assertGroup(LevelWaveBean b, int id, int sum, int hp, int entrance) {
		// Compared as arrays so a failure reports all four fields together.
		assertArrayEquals(new int[] { id, sum, hp, entrance }, new int[] { b.enemyId, b.sum, b.hp, b.entrance });
	}

	@Test
	public void aWaveIsComposedPreviewedSpawnedAndItsEnemiesWalkFightDieAndLeak() throws Exception {
		start(true, 0, 1, 2, 3, 4, 5);
		EnemyHandler h = mm.handler;
		// wave 1 of Cairo, easy: 40 points at 70 % buy jeeps (8 points each), spaced 60 px / 2 px a tick, the first 200 ticks in
		assertEquals(1, h.nextEnemiesInfo.size());
		assertGroup(h.nextEnemiesInfo.get(0), 0, 3, 80, 0);
		assertArrayEquals(new int[] { 0, 0, 0 }, h.ids);
		assertArrayEquals(new int[] { 200, 230, 260 }, h.delays);
		BaseTurret gun = build(0, 5, 3); // by the jeeps' row, with a second one further on
		build(0, 9, 3);
		float money = mm.money;
		List<BaseEnemy> wave = new ArrayList<BaseEnemy>();
		// Each entry holds the first x and y and the last x and y seen.
		List<float[]> at = new ArrayList<float[]>(); // where each was first and last seen
		drawn.clear();
		Random dice = Tool.random;
		// Restored in the finally block, so a failing wave leaves later tests with real chance.
		Tool.random = LOWEST; // every shot does its least, every kill drops a pickup
		try {
			assertTrue(frames(4000, () -> {
				for (Role r = mm.map.roleList.start; r != null; r = r.next)
					if (r.isEnemy) {
						if (!wave.contains(r)) {
							wave.add((BaseEnemy) r);
							at.add(new float[] { r.x, r.y, 0, 0 });
						}
						at.get(wave.indexOf(r))[2] = r.x;
						at.get(wave.indexOf(r))[3] = r.y;
					}
				// Ends when the second wave begins, after all three jeeps of the first.
				return h.wave == 1;
			}));
		} finally {
			Tool.random = dice;
		}
		assertEquals(3, wave.size());
		for (int i = 0; i < 3; i++) {
			// each came out of entrance 0 at tile (0, 2) and walked its row until the turrets killed it
			assertEquals(30, at.get(i)[0], 10);
			assertEquals(150, at.get(i)[1], 0);
			assertEquals(150, at.get(i)[3], 0);
			assertTrue(wave.get(i).die);
		}
		assertTrue(gun.hp < gun.maxHp); // the jeeps shot back
		// each kill paid the jeep's 8, scored 2 x 8 points x 70 % x 10 and dropped a pickup worth twice its money
		assertEquals(money + 3 * 8, mm.money, 0.01);
		assertEquals(3 * 112, mm.score);
		assertEquals(3, MWDefenseMapManager.pickable.size());
		for (Pickable p : MWDefenseMapManager.pickable)
			assertEquals(16, p.sum);
		assertEquals(20, mm.life);
		// the gap before wave 2 previewed it: four jeeps at entrance 1, in the report and by an arrow at (0, 13)
		assertGroup(h.nextEnemiesInfo.get(0), 0, 4, 80, 1);
		assertTrue(drawn.contains(Lan.hp + 80) && drawn.contains(Lan.sum + 4));
		assertEquals(810, GLTest.call(() -> arrows().get(0).y), 0);

		// wave 7: 148 points at 70 % shared by trucks (14 points) and the helicopter that joins every 7th wave (25 points, thrice as a flier)
		GLTest.run(() -> h.getSum(0, 6));
		assertEquals(2, h.nextEnemiesInfo.size());
		assertGroup(h.nextEnemiesInfo.get(0), 1, 3, 150, 2);
		assertGroup(h.nextEnemiesInfo.get(1), 8, 1, 250, 2);
		List<ArrowGo> arrows = GLTest.call(() -> arrows());
		assertEquals(2, arrows.size());
		float[] far = new float[1];
		drawn.clear();
		// the report tags the flier; the arrows wait, run from entrance 2 to its target at tile (31, 10) and go
		assertTrue(frames(300, () -> {
			// The furthest x the first arrow reached.
			far[0] = Math.max(far[0], arrows.get(0).x);
			return drawn.contains(Lan.fly) && arrows().isEmpty();
		}));
		// Within 30 px of the target tile's centre.
		assertEquals(31 * PMap.tileWH + 30, far[0], 30);

		// a heavy tank reaching its target costs 2 lives; a leak taking lives below 0 ends the game
		GLTest.run(() -> mm.life = 1);
		// id 6 is the heavy tank; from 1 life its 2-life leak leaves -1 and ends the game.
		walker(6, 1e6f, 1800);
		assertTrue(frames(500, () -> mm.finished));
		assertEquals(-1, mm.life);
		assertFalse(mm.win);
	}

	@Test
	public void everyEnemyTypeFiresItsWeaponAtATurret() throws Exception {
		// Slot 4 holds the radar, which has no weapon, so every shot seen comes from the enemy.
		start(false, 4);
		BaseTurret radar = build(0, 5, 3); // a turret with no weapon, below the row the ground enemies walk
		// The shot class names each enemy id must fire; names separated by a space must all
		// appear.
		String[] weapon = { "BulletLine", "BulletLine", "CannonBullet", "Missile", "CannonBullet", "CannonBullet", "CannonBullet BulletLine", "V3Missile",
				"Missile", "Missile BulletLine", "HelicopterMissile", "Bomb" };
		for (int i = 0; i < weapon.length; i++) {
			GLTest.run(() -> radar.hp = radar.maxHp);
			// ids 0 to 7 walk from x 30; the rest fly down a column 20 px left of the radar.
			BaseEnemy e = i < 8 ? walker(i, 1e6f, 30) : flier(i, radar.x - 20);
			Set<String> fired = new HashSet<String>();
			float[] shell = new float[3];
			int[] rocket = new int[1];
			List<String> wanted = Arrays.asList(weapon[i].split(" "));
			assertTrue(weapon[i], frames(800, () -> {
				fired.addAll(shots());
				for (BaseBullet b : MWDefenseMapManager.bullets)
					if (b instanceof CannonBullet && shell[2] == 0) {
						// the shell starts at the gun: the body's mount plus the barrel box of the gun as drawn
						shell[0] = b.orgy;
						// Expected start height: enemy y plus the body's mount centre plus the
						// barrel box centre of the gun's first frame.
						shell[1] = e.y + e.anim.getCurrFrame().collides[0].centerY() + e.anim.getAction(e.turretActionNo).getFrame(0).collides[0].centerY();
						java.lang.reflect.Field f = e.getClass().getDeclaredField("firing");
						f.setAccessible(true);
						// The private firing flag is read by reflection when the first shell
						// appears; 1 means the muzzle flash was due.
						shell[2] = f.getBoolean(e) ? 1 : -1;
					} else if (b instanceof Missile && e.isPlane() && rocket[0] == 0) {
						// a plane's missile leaves one of its launch points, which has flown on a step since
						rocket[0] = -1;
						for (CollisionArea c : e.anim.getAction(e.turretActionNo).getFrame(0).collides)
							if (Math.abs(b.orgy - e.y - c.centerY()) <= e.getSpeed() + 0.01f)
								rocket[0] = 1;
					}
				return radar.hp < radar.maxHp && fired.containsAll(wanted);
			}));
			if (wanted.contains("CannonBullet")) {
				assertEquals("the shell starts at the gun", shell[1], shell[0], 0.01f);
				assertEquals("the muzzle flash is due", 1, shell[2], 0);
			}
			if (i >= 8 && wanted.contains("Missile"))
				assertEquals("the missile leaves a launch point", 1, rocket[0]);
			clearMap(false);
		}
		// a V3 launcher destroyed before its launch blows up where it stands
		GLTest.run(() -> radar.hp = radar.maxHp);
		BaseEnemy v3 = walker(7, 1e6f, 300);
		// hp 0 before launch; within 5 ticks it dies and its blast damages the radar.
		GLTest.run(() -> v3.hp = 0);
		assertTrue(frames(5, () -> v3.die));
		assertTrue(radar.hp < radar.maxHp);
	}

	@Test
	public void everyTurretTypeFiresItsWeaponAtEnemies() throws Exception {
		start(false, 0, 1, 2, 3, 4, 5);
		// gatling: an instant hit, drawn as a tracer
		build(0, 5, 3);
		BaseEnemy a = walker(0, 1e6f, 30);
		assertTrue(frames(400, () -> a.hp < a.maxHp && shots().contains("BulletLine")));
		clearMap(true);
		// frost: hurts, slows to 1 - 0.3 and tints blue
		build(1, 5, 3);
		BaseEnemy b = walker(0, 1e6f, 30);
		assertTrue(frames(400, () -> b.speedBuffEffect < 1 && b.hp < b.maxHp));
		assertEquals(0.7f, b.speedBuffEffect, 0.001f);
		assertEquals(0x880000ff, b.hurtColor);
		clearMap(true);
		// missile: a Missile at a ground target whose splash also hurts the jeep 25 px behind it
		build(2, 5, 3);
		BaseEnemy c = walker(0, 1e6f, 30), behind = walker(0, 1e6f, 5);
		assertTrue(frames(400, () -> c.hp < c.maxHp));
		assertTrue("the splash hurts the jeep behind", behind.hp < behind.maxHp);
		clearMap(true);
		// ... and a Missile4Air at a flier
		build(2, 5, 3);
		BaseEnemy heli = flier(8, 310);
		assertTrue(frames(400, () -> heli.hp < heli.maxHp && shots().contains("Missile4Air")));
		clearMap(true);
		// flame: hurts and tints red
		build(3, 5, 3);
		BaseEnemy d = walker(0, 1e6f, 30);
		assertTrue(frames(400, () -> d.hp < d.maxHp && d.hurtColor == 0x88ff0000));
		clearMap(true);
		// radar: passes the enemies in its range to the turrets it links, and draws a red line to each
		BaseTurret radar = build(4, 5, 3), linked = build(0, 6, 3);
		BaseEnemy e = walker(0, 1e6f, 30);
		assertTrue(frames(400, () -> linked.extraSight.contains(e)));
		// Rendered and read back in the same GL call, so the pixels read are those of this frame.
		int[] red = GLTest.call(() -> {
			MWDefenseMain.instance.game.render(recorder);
			// the line's middle, and that point mirrored through the radar's row
			float x = (radar.x + e.x) / 2, y = (radar.y + e.y) / 2;
			return new int[] { red(x, y), red(x, 2 * radar.y - y) };
		});
		// The line's midpoint must be more than 20 redder than its mirror point, which the line
		// does not cross.
		assertTrue(red[0] + " " + red[1], red[0] > red[1] + 20);
		clearMap(true);
		// cannon: a shell whose splash hurts both trucks; the killed one throws its gun 30 px, to a point on the map
		build(5, 5, 1);
		// f has only 10 hp and is meant to die; g's 1e6 hp keeps it alive to show the splash.
		BaseEnemy f = walker(1, 10, 260), g = walker(1, 1e6f, 240);
		Turret[] wreck = new Turret[1];
		assertTrue(frames(400, () -> {
			for (BaseBullet w : MWDefenseMapManager.animation)
				if (w instanceof Turret)
					wreck[0] = (Turret) w;
			return wreck[0] != null;
		}));
		assertTrue(f.hp <= 0 && g.hp < g.maxHp);
		// Distance from where the wreck starts to where it lands.
		assertEquals("the gun is thrown 30 px", 30, Tool.getDistance(wreck[0].x, wreck[0].y, wreck[0].tox, wreck[0].toy), 0.01f);
		clearMap(true);

		// A fresh game with anti-air, tesla and EMP in slots 0 to 2.
		start(false, 6, 7, 8);
		// anti-air: a shell at a flier
		build(0, 5, 3);
		BaseEnemy h = flier(8, 310);
		assertTrue(frames(400, () -> h.hp < h.maxHp && shots().contains("AntiAirBullet")));
		clearMap(true);
		// tesla: an arc whose damage lands as it ends
		build(1, 5, 3);
		BaseEnemy i = walker(0, 1e6f, 30);
		assertTrue(frames(400, () -> i.hp < i.maxHp && shots().contains("TeslaArc")));
		clearMap(true);
		// EMP: the pulse stops the ground enemies in range from firing and slows them to 1 - 0.5
		build(2, 5, 3);
		BaseEnemy j = walker(0, 1e6f, 30);
		assertTrue(frames(400, () -> j.stopAttack));
		assertEquals(0.5f, j.speedBuffEffect, 0.001f);
	}

	@Test
	public void aTurretGainsExperienceByKillsAndHitsHarderALevelUp() throws Exception {
		start(false, 0);
		BaseTurret gun = build(0, 5, 3);
		// Five short of the first threshold; the jeep's 8 points pass it with 3 left over.
		GLTest.run(() -> gun.towerExp = gun.exps[0] - 5);
		BaseEnemy jeep = walker(0, 1, 150);
		assertTrue(frames(400, () -> jeep.die));
		// the kill credited the jeep's 8 points: level 1, with the 3 past 20000 carried over
		assertEquals(1, gun.towerExpLevel);
		assertEquals(3, gun.towerExp);
		// its lowest roll, 6, now hits for 6 x 1.2
		assertEquals(7, (int) GLTest.call(() -> {
			Random dice = Tool.random;
			Tool.random = LOWEST;
			try {
				return gun.getAtt(0);
			} finally {
				Tool.random = dice;
			}
		}));
	}
}
