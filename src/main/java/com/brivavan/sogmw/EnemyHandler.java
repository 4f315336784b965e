/*
 * Schedules and runs the enemy waves of one tower-defense level. getEnemyId picks a wave's enemy
 * type groups. getEnemySum turns the wave's difficulty points into a count, hp, entrance and delay
 * for each group. getSum hands these to mm.prepare as LevelWaveBean previews, and request expands
 * the groups into per-enemy spawn arrays. logic runs once per tick: it idles, spawns enemies when
 * their delay matches freshStep, pays for kills and charges life for enemies that get through;
 * when a wave is cleared it waits counterLimit ticks, then starts the next wave or finishes the
 * level. The e_ arrays are scratch state that getSum, request and printInfo each overwrite.
 */
package com.brivavan.sogmw;

import com.brivavan.android.resource.SoundPlayer;
import com.brivavan.engine.Global;
import com.brivavan.engine.Sys;
import com.brivavan.engine.map.perspective.PMap;
import com.brivavan.engine.map.sprite.Role;
import com.brivavan.engine.storage.DataBase;
import com.brivavan.engine.util.Rectangle;
import com.brivavan.engine.util.Tool;
import com.brivavan.sogmw.bullet.Animation;
import com.brivavan.sogmw.def.Enemys;
import com.brivavan.sogmw.def.Level;
import com.brivavan.sogmw.def.LevelData;
import com.brivavan.sogmw.def.LevelWaveBean;
import com.brivavan.sogmw.def.Paths;
import com.brivavan.sogmw.enemy.BaseEnemy;
import com.brivavan.sogmw.enemy.TestPathEnemy;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class EnemyHandler {
	/**
	 * Spawn tick of each enemy in the current wave, compared with freshStep; set to -1 once
	 * spawned so it cannot match again, since freshStep is at least 1 when compared.
	 */
	public int[] delays;
	public int[] ids;
	/**
	 * Enemy type id per group, filled by getEnemyId; the other e_ arrays share its index.
	 */
	private int[] e_ids;
	/**
	 * Enemy count per group; request adds these up to size the per-enemy arrays.
	 */
	private int[] e_sums;
	public int[] e_entrance;
	public int[] e_delays;
	/**
	 * Sideways shift of each flying enemy's crossing line, from planeOffX plus locOffset; stays 0
	 * for walking enemies.
	 */
	public int[] planeOffset;
	public int[] entrance;
	public float[] hp;
	public int[] e_hp;

	/**
	 * Ticks counted in counter after a wave is cleared before the next wave is requested.
	 */
	private int counterLimit = 45;
	private int counter;
	private int start;
	/**
	 * Ticks logic idles before freshStep starts counting; request resets start to 0, so every wave
	 * idles again.
	 */
	private int startDelay = 90;
	private int freshStep;
	public int wave;
	private int level;
	private int mode;
	/**
	 * Group count caps by enemy id for waves 100 and up; maxSum100 covers waves 20 to 99 and
	 * maxSum20 waves below 20.
	 */
	private int[] maxSum = { 16, 15, 14, 13, 12, 6, 5, 3, 10, 10, 6, 6 };
	private int[] maxSum100 = { 14, 13, 12, 11, 10, 8, 3, 2, 5, 5, 3, 3 };
	private int[] maxSum20 = { 8, 7, 6, 6, 5, 4, 3, 2, 5, 5, 3, 3 };
	private Level.LevelBean bean;
	/**
	 * Enemies of the current wave not yet killed or passed; request sets it to the wave's total.
	 */
	private int alive;
	public int total;

	public MWDefenseMapManager mm;
	/**
	 * Spawn delay of each flying enemy: the row is chosen by group count minus one, the entry by
	 * the enemy's place in the group.
	 */
	public int[][] planeDelay = { { 1 }, { 1, 1 }, { 1, 250, 250 }, { 1, 250, 250, 250 },
			{ 1, 1, 250, 250, 250 }, { 1, 250, 250, 500, 500, 500, 500 }, { 1, 250, 250, 500, 500, 500, 500, 500 },
			{ 1, 250, 250, 500, 500, 500, 750, 750 }, { 1, 1, 250, 250, 250, 500, 500, 500, 500 },
			{ 1, 250, 250, 500, 500, 500, 750, 750, 750, 750 } };
	public int[][] planeOffX = { { 0 }, { -100, 100 }, { 0, -100, 100 }, { 0, -200, 0, 200 }, { -100, 100, -200, 0, 200 },
			{ 0, -100, 100, -200, 0, 200 }, { 0, -100, 100, -300, -100, 100, 300 },
			{ 0, -100, 100, -200, 0, 200, -100, 100 }, { -100, 100, -200, 0, 200, -300, -100, 100, 300 },
			{ 0, -100, 100, -200, 0, 200, -300, -100, 100, 300 } };
	/**
	 * Extra delay by flying type, so ids 9 and 11 arrive 50 ticks after ids 8 and 10 that hold the
	 * same slot.
	 */
	public int[] delayOffset = { 0, 50, 0, 50 };
	/**
	 * Extra sideways shift by flying type: 100 for id 9 and 50 for id 11.
	 */
	public int[] locOffset = { 0, 100, 0, 50 };

	public int reportWave;
	public int reportMoney;
	public boolean nextTypeWalk;
	public boolean nextTypeFly;
	/**
	 * Group previews for the next wave, rebuilt by getSum.
	 */
	public Vector<LevelWaveBean> nextEnemiesInfo = new Vector<LevelWaveBean>();

	/**
	 * Wave 0 is built at once through firstRequest, so the spawn arrays exist before the first
	 * logic call.
	 */
	public EnemyHandler(MWDefenseMapManager mm, int lv,int mode) {
		this.mm = mm;
		this.level = lv;
		this.mode=mode;
		wave=0;
		start = 0;
		init();
		this.firstRequest();
	}

	/**
	 * Grants only the highest threshold reached by the count of open levels: 90 gives 11, 60 gives
	 * 10, 30 gives 9. For example, 65 open levels grant 10 alone.
	 */
	public boolean checkStoryAward() {
		boolean finished = false;
		int unlock = 0;
		for (int i = 0; i < Statics.LV_SUM; i++) {
			if (mm.game.cover.levelOpen[i]) {
				unlock++;
			}
		}
		if (unlock >= 90) {
			mm.getAchieve(11);
			finished = true;
		} else if (unlock >= 60) {
			mm.getAchieve(10);
			finished = true;
		} else if (unlock>= 30) {
			mm.getAchieve(9);
			finished = true;
		}
		return finished;
	}

	/**
	 * Grants one achievement: 8 when no level has 0 to 4 stars, otherwise 7 when none has 0 to 2,
	 * otherwise 6 when none has 0.
	 */
	public boolean checkAllLvlAward() {
		boolean finished = false;
		int cnt0 = 0;
		int cnt1 = 0;
		int cnt2 = 0;
		int cnt3 = 0;
		int cnt4 = 0;
		int cnt5 = 0;
		for (int i = 0; i < Statics.LV_SUM; i++) {
			if (mm.game.cover.stars[i] == 0) {
				cnt0++;
			} else if (mm.game.cover.stars[i] == 1) {
				cnt1++;
			} else if (mm.game.cover.stars[i] == 2) {
				cnt2++;
			} else if (mm.game.cover.stars[i] == 3) {
				cnt3++;
			} else if (mm.game.cover.stars[i] == 4) {
				cnt4++;
			} else if (mm.game.cover.stars[i] == 5) {
				cnt5++;
			}
		}
		if (cnt0 == 0 && cnt1 == 0 && cnt2 == 0 && cnt3 == 0 && cnt4 == 0) {
			mm.getAchieve(8);
			finished = true;
		} else if (cnt0 == 0 && cnt1 == 0 && cnt2==0) {
			mm.getAchieve(7);
			finished = true;
		} else if (cnt0 == 0) {
			mm.getAchieve(6);
			finished = true;
		}
		return finished;
	}

	public void clear() {

	}

	public void firstRequest() {
		this.getSum(level, wave);
		request(level, wave);
	}

	/**
	 * Splits the wave's points evenly over the groups and divides each share by the type's score
	 * to get a count. ids must come from getEnemyId for the same wave.
	 */
	public void getEnemySum(int[] ids, int wave) {
		e_sums = new int[ids.length];
		e_hp = new int[ids.length];
		e_entrance = new int[ids.length];
		e_delays = new int[ids.length];
		// Waves beyond index 99 extrapolate linearly; for example, wave 105 uses
		// levelDiffPoints[99] plus 6 times levelPointAdd.
		float leftPts_Origin = wave >= 100 ? LevelData.levelDiffPoints[99] + (wave - 99) * LevelData.levelPointAdd : LevelData.levelDiffPoints[wave];

		float leftPts_Origin_Hp = LevelData.diffHpPercent[level][mm.diff] * leftPts_Origin / 100;
		for (int i = 0; i < ids.length; i++) {
			float leftPts = leftPts_Origin_Hp;
			float leftVal = leftPts / ids.length;

			// flying enemies count three times their score
			leftVal = leftVal
					/ (Enemys.datas[ids[i]].score * (Enemys.datas[ids[i]].walkType == 1 ? 3
							: 1));

			float per = 1;
			int cap;
			if (wave < 20) {
				cap = maxSum20[ids[i]];
			} else if (wave < 100) {
				cap = maxSum100[ids[i]];
			} else {
				cap = maxSum[ids[i]];
			}
			if (leftVal > cap) {
				// too many enemies: cap the count and scale up their hp instead
				per = leftVal / cap;
				e_sums[i] = cap;
			} else {
				e_sums[i] = (int) (leftVal);
				// A group worth less than one enemy still gets one: at full hp from 0.25 upward,
				// and at a quarter of its hp below that.
				if (leftVal < 1) {
					if (leftVal < 0.25f) {
						per = 0.25f;
					}
					e_sums[i] = 1;
				}
			}
			
			// hp is rounded down to a multiple of ten; for example, base 55 with per 2.5 gives
			// 137, which becomes 130.
			e_hp[i] = (int) (Enemys.datas[ids[i]].hp * per);
			e_hp[i] = e_hp[i]/10;
			e_hp[i] = e_hp[i]*10;

			// The first three groups share an entrance that cycles 0 to 3 with the wave; groups
			// from index 3 onward use i % 4.
			e_entrance[i] = wave % 4;
			if (i > 2) {
				e_entrance[i] = i % 4;
			}
			e_delays[0] = 0;
		}
		// When neighbouring groups share an entrance and both walk, the later group waits half the
		// time the earlier one takes to file out. For example, 4 enemies with area over speed of
		// 30 give (4+1)*30/2 = 75 ticks. Only the previous group is counted, so delays do not add
		// up along the row.
		for (int i = 0; i < e_entrance.length - 1; i++) {
			if (e_entrance[i] == e_entrance[i + 1]) {
				if (Enemys.datas[ids[i]].walkType == 0
						&& Enemys.datas[ids[i + 1]].walkType == 0) {
					int step = (int) (((e_sums[i] + 1) * (LevelData.area[ids[i]] / Enemys.datas[ids[i]].speed)));
					e_delays[i + 1] = step / 2;
				}
			}
		}

	}

	/**
	 * Fills e_ids with one regular group followed by boss groups; callers then pass e_ids to
	 * getEnemySum.
	 */
	public void getEnemyId(int wave) {
		// Uses a 1-based wave number, so wave 0 reads loop[1].
		wave += 1;
		Vector tmp = new Vector();
		int[] loop = LevelData.enemyOrders[level];
		int[] bossloop = LevelData.bossOrders[level];
		tmp.addElement(new Integer(loop[wave % 10]));
		// boss enemies join at their own wave intervals
		if (wave % bossloop[0] == 0 && tmp.size() <= 3) {
			tmp.addElement(new Integer(6));
		}
		if (wave % bossloop[1] == 0 && tmp.size() <= 3) {
			tmp.addElement(new Integer(8));
		}
		if (wave % bossloop[2] == 0 && tmp.size() <= 3) {
			tmp.addElement(new Integer(9));
		}
		if (wave % bossloop[3] == 0 && tmp.size() <= 3) {
			tmp.addElement(new Integer(7));
		}
		if (wave % bossloop[4] == 0 && tmp.size() <= 3) {
			tmp.addElement(new Integer(11));
		}
		if (wave % bossloop[5] == 0 && tmp.size() <= 3) {
			tmp.addElement(new Integer(10));
		}
		Integer[] ii = new Integer[tmp.size()];
		tmp.copyInto(ii);

		e_ids = new int[ii.length];
		for (int i = 0; i < ii.length; i++) {
			e_ids[i] = ii[i].intValue();
		}
	}

	/**
	 * Builds the preview of a wave and leaves the per-enemy spawn arrays alone, so logic can show
	 * the next wave before request rebuilds it.
	 */
	public void getSum(int lv, int wave) {
		nextEnemiesInfo.clear();
		reportWave = wave;

		reportMoney = 0;
		nextTypeFly = false;
		nextTypeWalk = false;

		this.getEnemyId(wave);
		this.getEnemySum(e_ids, wave);
		int sum = 0;
		for (int i = 0; i < e_sums.length; i++) {
			sum += e_sums[i];
		}
		for (int i = 0; i < e_ids.length; i++) {
			LevelWaveBean curBean = new LevelWaveBean();
			curBean.wave = wave;
			curBean.enemyId = e_ids[i];
			curBean.sum = e_sums[i];
			// divide is the tick spacing that request uses between enemies of a walking group.
			curBean.divide = (int) (LevelData.area[e_ids[i]] / Enemys.datas[e_ids[i]].speed);
			curBean.hp = e_hp[i];
			curBean.entrance = e_entrance[i];
			curBean.delay = e_delays[i];
			nextEnemiesInfo.addElement(curBean);
		}
		mm.prepare(nextEnemiesInfo);
	}

	public void init() {

	}

	/**
	 * request rebuilds the wave's spawn arrays and resets start, total and alive; the stored
	 * counters read afterwards then replace those values. The reads follow the order in which save
	 * writes them.
	 */
	public void load(DataInputStream dis) throws IOException {
		this.level = dis.readShort();
		this.wave = dis.readShort();
		this.getSum(level, wave);
		request(level, wave);
		this.total = dis.readShort();
		this.alive = dis.readShort();
		this.freshStep = dis.readShort();
		this.counter = dis.readShort();
		this.start = dis.readShort();

		this.bean = Level.datas[level];
	}

	public void logic() {
		// On the tick start reaches startDelay, the start sound plays and freshStep restarts from
		// zero, so enemy delays count from that tick.
		if (start < startDelay) {
			start++;
			return;
		} else if (start == startDelay) {
			if (Global.enableSound) {
				SoundPlayer.play("start.ogg");
			}
			start++;
			freshStep = 0;
		}
		freshStep++;
		// Several enemies can spawn on the same tick, for example flying enemies with equal
		// planeDelay entries.
		for (int i = 0; i < delays.length; i++) {

			if (delays[i] == freshStep) {
				delays[i] = -1;
				int ent = entrance[i];
				int bornX = bean.bornX[ent];
				int bornY = bean.bornY[ent];
				int targetX = bean.targetX[ent];
				int targetY = bean.targetY[ent];

				BaseEnemy e = BaseEnemy.getEnemy(ids[i], mm.entity, mm.map,1);
				if (Global.enableSound) {
					// Entry sound by id: ids 1 to 3 share one sound, and ids outside 0 to 11 play
					// none.
					if (ids[i] == 0) {
						SoundPlayer.play("enter_jeep.ogg");
					} else if (ids[i] == 1) {
						SoundPlayer.play("enter_truck.ogg");
					} else if (ids[i] == 2) {
						SoundPlayer.play("enter_truck.ogg");
					} else if (ids[i] == 3) {
						SoundPlayer.play("enter_truck.ogg");
					} else if (ids[i] == 4) {
						SoundPlayer.play("enter_tank0.ogg");
					} else if (ids[i] == 5) {
						SoundPlayer.play("enter_tank1.ogg");
					} else if (ids[i] == 6) {
						SoundPlayer.play("enter_tank2.ogg");
					} else if (ids[i] == 7) {
						SoundPlayer.play("enter_v3.ogg");
					} else if (ids[i] == 8) {
						SoundPlayer.play("enter_heli0.ogg");
					} else if (ids[i] == 9) {
						SoundPlayer.play("enter_heli1.ogg");
					} else if (ids[i] == 10) {
						SoundPlayer.play("enter_plane0.ogg");
					} else if (ids[i] == 11) {
						SoundPlayer.play("enter_plane1.ogg");
						
					}

				}
				e.setEntrance(ent);
				e.wave = wave;
				e.initHp(hp[i]);
				e.setLocation(bornX * PMap.tileWH + PMap.tileWH / 2,
						bornY * PMap.tileWH + PMap.tileWH / 2);
				e.setMoveStyle(0);
				// Walkers follow the level's fixed path for the entrance when firmPath is set;
				// otherwise they path-find to the entrance's target tile. They then take four move
				// steps before being added to the map.
				if (e.enemyBean.walkType == 0) {
					if (LevelData.firmPath[level]) {
						e.setPath(Paths.getPaths(level, ent));
					} else {
						e.walkTo(targetX * PMap.tileWH, targetY * PMap.tileWH);
					}
					e.move(mm.map);
					e.move(mm.map);
					e.move(mm.map);
					e.move(mm.map);
					e.resetWeapon();
				} else if (e.enemyBean.walkType == 1) {

					// w and h are half the map's pixel size, so flyers cross along the map's
					// middle line, moved by planeOffset.
					int w = mm.map.mapRealWidth / 2;
					int h = mm.map.mapRealHeight / 2;

					int offsetY = planeOffset[i];

					// flying enemies cross the whole map from the side given by the entrance
					if (LevelData.horizontal[level][mm.diff][ent] == 0) {
						// 0 starts half a sprite left of the map and flies past the right edge,
						// and 1 is the reverse; 2 and 3 fly top to bottom and bottom to top, and
						// there the offset shifts x.
						e.setLocation(-e.width / 2, h + offsetY);
						e.setFlyTarget(w * 2 + e.width, h + offsetY);
					} else if (LevelData.horizontal[level][mm.diff][ent] == 1) {
						e.setLocation(w * 2 + e.width / 2, h + offsetY);
						e.setFlyTarget(-e.width, h + offsetY);
					} else if (LevelData.horizontal[level][mm.diff][ent] == 2) {
						e.setLocation(w + offsetY, -e.height / 2);
						e.setFlyTarget(w + offsetY, h * 2 + e.height);
					} else if (LevelData.horizontal[level][mm.diff][ent] == 3) {
						e.setLocation(w + offsetY, h * 2 + e.height / 2);
						e.setFlyTarget(w + offsetY, -e.height);
					}
				}

				mm.map.addRole(e);
			}

		}
		// In one pass, collects enemies whose hp fell to 0 or below but are not yet dead, and
		// removes enemies that got through.
		Vector vec = new Vector();
		for (Role r = this.mm.map.roleList.start; r != null; r = r.next) {
			if (r.isEnemy) {
				if (!((BaseEnemy) r).die && ((BaseEnemy) r).hp <= 0) {
					vec.addElement(r);
					// Ids 0 to 6 get two explosions inside rect, and ids 7 to 11 get four inside
					// the current frame's rectangle; each point is a random spot across the width
					// or height plus the rectangle origin, halved by the shift.
					if (((BaseEnemy) r).enemyBean.id >= 0 && ((BaseEnemy) r).enemyBean.id <= 6) {
						((BaseEnemy) r).anim.getCurrFrame().getRectangle();
						int x = (Tool.getRandom((int) ((BaseEnemy) r).rect.width) + (int) ((BaseEnemy) r).rect.x) >> 1;
						int y = (Tool.getRandom((int) ((BaseEnemy) r).rect.height) + (int) ((BaseEnemy) r).rect.y) >> 1;
						Animation anim = Animation.newObject(Sys.spriteRoot
								+ "Explo_vehicle", 0, false, r.x + x, r.y + y,
								true);
						MWDefenseMapManager.addAnimation(anim);

						x = (Tool.getRandom((int) ((BaseEnemy) r).rect.width) + (int) ((BaseEnemy) r).rect.x) >> 1;
						y = (Tool.getRandom((int) ((BaseEnemy) r).rect.height) + (int) ((BaseEnemy) r).rect.y) >> 1;
						anim = Animation.newObject(Sys.spriteRoot
								+ "Explo_vehicle", 0, false, r.x + x, r.y + y,
								true);
						MWDefenseMapManager.addAnimation(anim);
					} else if (((BaseEnemy) r).enemyBean.id >= 7 && ((BaseEnemy) r).enemyBean.id <= 11) {
						Rectangle rec = ((BaseEnemy) r).anim.getCurrFrame().getRectangle();
						int x = (Tool.getRandom((int) rec.width) + (int) rec.x) >> 1;
						int y = (Tool.getRandom((int) rec.height) + (int) rec.y) >> 1;
						Animation anim = Animation.newObject(Sys.spriteRoot
								+ "Explo_vehicle", 0, false, r.x + x, r.y + y,
								true);
						MWDefenseMapManager.addAnimation(anim);

						x = (Tool.getRandom((int) rec.width) + (int) rec.x) >> 1;
						y = (Tool.getRandom((int) rec.height) + (int) rec.y) >> 1;
						anim = Animation.newObject(Sys.spriteRoot
								+ "Explo_vehicle", 0, false, r.x + x, r.y + y,
								true);
						MWDefenseMapManager.addAnimation(anim);

						x = (Tool.getRandom((int) rec.width) + (int) rec.x) >> 1;
						y = (Tool.getRandom((int) rec.height) + (int) rec.y) >> 1;
						anim = Animation.newObject(Sys.spriteRoot
								+ "Explo_vehicle", 0, false, r.x + x, r.y + y,
								true);
						MWDefenseMapManager.addAnimation(anim);

						x = (Tool.getRandom((int) rec.width) + (int) rec.x) >> 1;
						y = (Tool.getRandom((int) rec.height) + (int) rec.y) >> 1;
						anim = Animation.newObject(Sys.spriteRoot
								+ "Explo_vehicle", 0, false, r.x + x, r.y + y,
								true);
						MWDefenseMapManager.addAnimation(anim);
					}
				} else {
					// An enemy that got through costs its life value and pays nothing; the scan
					// stops once life runs out.
					if (((BaseEnemy) r).passed()) {
						((BaseEnemy) r).setVisible(false);
						this.mm.map.roleList.remove(r);
						((BaseEnemy) r).hp = 0;
						alive--;
						mm.subLife(((BaseEnemy) r).enemyBean.life);
						if (Global.enableSound) {
							SoundPlayer.play("pass.ogg");
						}
						if (mm.life <= 0) {
							break;
						}
					}
				}
			}
		}
		// One explosion sound plays per tick, however many enemies died.
		if (vec.size() > 0) {
			if (Global.enableSound) {
				if (Global.enableSound) {
					SoundPlayer.play("explo.ogg");
				}
			}
		}
		for (int i = 0; i < vec.size(); i++) {
			BaseEnemy e = (BaseEnemy) vec.elementAt(i);
			e.die();
			// Each kill pays the type's money times the level's money base.
			mm.addMoney(e.enemyBean.money * LevelData.enemyMoneyBase[level]);
			e.addPickable();
			mm.addScore(e.enemyId, e.getScore());
			alive--;
		}
		// A wave ends when none of its enemies remain and the player still has life.
		if (alive <= 0 && mm.life > 0) {

			// Mode 1 skips the last-wave check, so waves keep coming.
			if (mm.mode == 1) {
				// The first tick previews the next wave; the wave advances on the tick after
				// counter reaches 45, which is 46 ticks after the clear, followed by startDelay
				// idle ticks.
				if (counter < counterLimit) {
					if (counter == 0) {
						this.getSum(level, wave + 1);
					}
					counter++;
					return;
				}
				counter = 0;
				wave++;
				request(level, wave);
				return;
			} else {

				// After the last wave the level is marked finished; unless mm.finished is set, the
				// level five ahead is opened and stars are awarded.
				if (wave >= Level.datas[level].waves - 1) {
					mm.game.cover.levelFinished[level] = true;
					if (mm.finished) {
					} else {
						int nextlevel = level + 5;
						if (nextlevel < Statics.LV_SUM) {
							this.mm.game.cover.levelOpen[level + 5] = true;
						}
						int newAwardStars = 0;
						int originStar = mm.game.cover.stars[level];
						// Stars come from the remaining life measured against the difficulty's
						// thresholds, highest first, and never drop. For example, a level holding
						// 4 stars that now earns 3 keeps 4, newAwardStars stays 0 and pointReward
						// is left unchanged.
						if (mm.life >= LevelData.starLife[mm.diff][0]) {
							if (mm.game.cover.stars[level] < 5) {
								mm.game.cover.stars[level] = 5;
								newAwardStars = 5;
							}
						} else if (mm.life >= LevelData.starLife[mm.diff][1]) {
							if (mm.game.cover.stars[level] < 4) {
								mm.game.cover.stars[level] = 4;
								newAwardStars = 4;
							}
						} else if (mm.life >= LevelData.starLife[mm.diff][2]) {
							if (mm.game.cover.stars[level] < 3) {
								mm.game.cover.stars[level] = 3;
								newAwardStars = 3;
							}
						} else if (mm.life >= LevelData.starLife[mm.diff][3]) {
							if (mm.game.cover.stars[level] < 2) {
								mm.game.cover.stars[level] = 2;
								newAwardStars = 2;
							}
						} else if (mm.life >= LevelData.starLife[mm.diff][4]) {
							if (mm.game.cover.stars[level] < 1) {
								mm.game.cover.stars[level] = 1;
								newAwardStars = 1;
							}
						}
						// pointReward counts only the gain, from 3 to 5 stars it is 2 *
						// levelRewardPts, and the point value grows by it (setLevel set it to 0).
						if(newAwardStars>originStar){
							this.mm.pointReward = LevelData.levelRewardPts[level]*(newAwardStars-originStar);
						}
						this.mm.game.cover.setPointValue(mm.game.cover
								.getPointValue()
								+ this.mm.pointReward);
						this.mm.game.cover.saveShopRMS();

						mm.finishGame(true);
						mm.game.cover.saveUserRMS();
						// Achievements are checked after the new unlock and the stars have been
						// saved.
						this.checkStoryAward();
						this.checkAllLvlAward();
					}
					return;
				}
				if (counter < counterLimit) {
					if (counter == 0) {
						this.getSum(level, wave + 1);
						if (Global.enableSound) {
							SoundPlayer.play("preparestart.ogg");
						}
					}
					counter++;
					return;
				}
				counter = 0;
				wave++;
				request(level, wave);
				return;
			}
		}
	}

	/**
	 * Walks every wave of the level without spawning anything, and prints and returns the summed
	 * score divided by 10000. The score uses difficulty column 0, is doubled for forceBattleMode
	 * levels and is scaled by the level and base adjustments. It overwrites the e_ arrays,
	 * nextEnemiesInfo and reportWave.
	 */
	public long printInfo(){
		int money=0;
		long score=0;
		BaseEnemy[] enemys = new BaseEnemy[12];
		for (int i = 0; i < enemys.length; i++) {

			enemys[i] = new BaseEnemy(i,mm.entity, mm.map);
			enemys[i].setDirect(3);

		}
		for(int wave=0;wave<Level.datas[level].waves;wave++){
			 nextEnemiesInfo.clear();

			 reportWave = wave;

			 reportMoney = 0;
			 nextTypeFly = false;
			 nextTypeWalk = false;

			 this.getEnemyId(wave);
			 this.getEnemySum(e_ids, wave);
			 int sum = 0;
			 for (int i = 0; i < e_sums.length; i++) {
			 sum += e_sums[i];
			 }
			 int totalHp=0;
			 long totalScore=0;
			 int totalMoney=0;
			 for (int i = 0; i < e_ids.length; i++) {
			 LevelWaveBean curBean = new LevelWaveBean();
			 curBean.wave = wave;
			 curBean.enemyId = e_ids[i];
			 curBean.sum = e_sums[i];
			 curBean.divide = (int) (LevelData.area[e_ids[i]] / Enemys.datas[e_ids[i]].speed);
			 curBean.hp = e_hp[i];
			 curBean.entrance = e_entrance[i];
			 curBean.delay = e_delays[i];
			 totalHp+=curBean.hp*curBean.sum*(e_ids[i]>7?4:1);
			 float score0 = Enemys.datas[e_ids[i]].score*LevelData.diffHpPercent[level][0]/100f*curBean.sum;
			 totalScore+=(LevelData.forceBattleMode[level]?2:1)*score0*LevelData.scoreAdjust[level]*LevelData.baseScoreAdjust;
			 nextEnemiesInfo.addElement(curBean);
			 // Matches what logic pays per kill: type money times count times the level's money
			 // base.
			 totalMoney+=Enemys.datas[e_ids[i]].money*curBean.sum*LevelData.enemyMoneyBase[level];
			 }
			 score+=totalScore;
			 money+=totalMoney;
		}
		System.out.println("Wave="+Level.datas[level].waves+" Total money="+money+" Total score="+score+" pts="+score/10000L);
		return score/10000L;
	}
	
	/**
	 * Builds one spawn entry per enemy, grouped in e_ids order, sets total and alive to the enemy
	 * count, and calls mm.saveTemplate from wave 1 onward.
	 */
	public void request(int lv,int wave) {
		this.wave = wave;
		mm.checkWaveAward(wave);
		this.bean = Level.datas[lv];
		start = 0;
		this.getEnemyId(wave);
		this.getEnemySum(e_ids, wave);

		int sum = 0;
		for (int i = 0; i < e_sums.length; i++) {
			sum += e_sums[i];
		}

		ids = new int[sum];
		delays = new int[sum];
		planeOffset = new int[sum];
		entrance = new int[sum];
		hp = new float[sum];
		int k = 0;
		// Wave 0 waits 200 ticks after the idle phase; later waves wait 50.
		int waveDelay = wave==0?200:50;

		for (int i = 0; i < e_ids.length; i++) {
			for (int j = 0; j < e_sums[i]; j++) {
				ids[k] = e_ids[i];
				if(Enemys.datas[e_ids[i]].walkType==1){
					// planeDelay and planeOffX rows are picked by count-1 and read at j, so a
					// flying group holds 1 to 10 enemies. delayOffset and locOffset are read at
					// id-8, so flying ids must be 8 to 11.
					delays[k] = planeDelay[e_sums[i]-1][j]+e_delays[i]+delayOffset[e_ids[i]-8]+waveDelay;
					planeOffset[k] = (planeOffX[e_sums[i]-1][j]+locOffset[e_ids[i]-8]);
				}else{
					// Example: with a spacing of 30, a group delay of 75 and wave 3, walkers spawn
					// at 125, 155 and 185.
					delays[k] = (int) (LevelData.area[e_ids[i]] / Enemys.datas[e_ids[i]].speed) * j+e_delays[i]+waveDelay;
				}
				entrance[k] = e_entrance[i];
				hp[k] = e_hp[i];
				k++;
			}
		}

		this.total = k;
		this.alive = k;
		if(wave>=1){
			mm.saveTemplate();
		}
	}

	/**
	 * Re-routes every living walker to its entrance's target tile, also on firmPath levels.
	 */
	public void requestNewPath() {
		for (Role r = this.mm.map.roleList.start; r != null; r = r.next) {
			if (r.isEnemy) {
				BaseEnemy e = (BaseEnemy) r;
				if (e.hp > 0) {
					if (e.enemyBean.walkType == 0) {
						int targetX = bean.targetX[e.entrance];
						int targetY = bean.targetY[e.entrance];
						e.walkTo(targetX * PMap.tileWH, targetY * PMap.tileWH);
					}
				}
			}
		}
	}

	/**
	 * Writes seven shorts in the order that load reads them.
	 */
	public void save(DataBase rms) {
		rms.putShort(level);
		rms.putShort(wave);
		rms.putShort(total);
		rms.putShort(alive);
		rms.putShort(freshStep);
		rms.putShort(counter);
		rms.putShort(start);
	}

	/**
	 * Checks a tile given in tile units: born and target tiles fail at once. Each living walker
	 * whose path crosses the tile is re-routed when walk is true, or only checked otherwise.
	 * Finally every entrance must still path-find from born to target. With walk true, enemies
	 * re-routed before a failing one keep their new path.
	 */
	public boolean testPath(int offsetX, int offsetY, boolean walk) {
		boolean hasPath = false;
		for (int i = 0; i < bean.bornX.length; i++) {
			if (bean.bornX[i] == offsetX && bean.bornY[i] == offsetY) {
				return hasPath;
			}
			if (bean.targetX[i] == offsetX && bean.targetY[i] == offsetY) {
				return hasPath;
			}
		}
		for (Role r = this.mm.map.roleList.start; r != null; r = r.next) {
			if (r.isEnemy) {
				BaseEnemy e = (BaseEnemy) r;
				if (e.hp <= 0) {
					continue;
				}
				if (e.enemyBean.walkType == 0) {
					if (e.pathInTile(offsetX, offsetY)) {
						int targetX = bean.targetX[e.entrance];
						int targetY = bean.targetY[e.entrance];
						if (walk) {
							if (!e.walkTo(targetX * PMap.tileWH, targetY
									* PMap.tileWH)) {
								return hasPath;
							}
						} else {
							if (!e.canWalkTo(targetX * PMap.tileWH, targetY
									* PMap.tileWH)) {
								return hasPath;
							}
						}
					}
				}
			}
		}
		for (int i = 0; i < bean.bornX.length; i++) {
			TestPathEnemy e = new TestPathEnemy();
			e.entity = mm.entity;
			e.setLocation(bean.bornX[i] * PMap.tileWH, bean.bornY[i]
					* PMap.tileWH);
			if (!e.walkTo(bean.targetX[i] * PMap.tileWH, bean.targetY[i]
					* PMap.tileWH)) {
				return hasPath;
			}
		}
		return true;
	}
}
