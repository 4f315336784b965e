/*
 * Builds, moves, draws, damages and saves enemy units on the defense map; each unit is either a
 * ground vehicle or a plane, depending on its data bean's walkType. init binds the unit to its
 * Enemys.datas entry and loads its sprites, and nearly every getter reads from that bean
 * afterwards. Each tick, extraMove either advances a live unit or runs its death countdown, and
 * removes the unit from the map's role list once the countdown ends. drawBody renders ground units
 * and drawPlane renders planes; both share the hurt-tint, shield and HP-bar logic. save and load
 * must keep the same field order, and load expects enemyId already set and the stream already past
 * the enemyId that save writes first.
 */
package com.brivavan.sogmw.enemy;

import com.badlogic.gdx.graphics.GL10;
import com.brivavan.android.resource.SoundPlayer;
import com.brivavan.engine.Global;
import com.brivavan.engine.Sys;
import com.brivavan.engine.animation.normal.Playerr;
import com.brivavan.engine.entity.Entity;
import com.brivavan.engine.map.perspective.PMap;
import com.brivavan.engine.map.sprite.Role;
import com.brivavan.engine.map.sprite.ai.AIList;
import com.brivavan.engine.script.ScFuncLib;
import com.brivavan.engine.storage.DataBase;
import com.brivavan.engine.util.Point;
import com.brivavan.engine.util.Rectangle;
import com.brivavan.engine.util.Tool;
import com.brivavan.j2me.lcdui.Graphics;
import com.brivavan.sogmw.MWDefenseMap;
import com.brivavan.sogmw.MWDefenseMapManager;
import com.brivavan.sogmw.Statics;
import com.brivavan.sogmw.bullet.Animation;
import com.brivavan.sogmw.bullet.Pickable;
import com.brivavan.sogmw.bullet.PickableHUD;
import com.brivavan.sogmw.bullet.Turret;
import com.brivavan.sogmw.def.Enemys;
import com.brivavan.sogmw.def.LevelData;
import com.brivavan.sogmw.tower.BaseTurret;

import java.io.DataInputStream;
import java.io.IOException;

public class BaseEnemy extends BaseTurret {
	/**
	 * Holds the same map manager as the inherited mm, cast once in init; the aim marker is drawn
	 * from it.
	 */
	public MWDefenseMapManager	wmm;
	public Enemys.EnemysBean	enemyBean;
	public int					enemyId;
	public int					wave;
	public int					entrance;
	/**
	 * Fly destination in pixels for planes, set through setFlyTarget.
	 */
	public int					targetX;
	public int					targetY;

	/**
	 * Action index of the turret sprite for the current aim angle, recomputed every drawBody call.
	 */
	public int					turretActionNo;
	public boolean				aimed;
	/**
	 * Counts the ticks this unit has moved while alive; it is saved and loaded with the unit.
	 */
	private int					moveStep;

	/**
	 * Set once the turret has been thrown off on death, so the dying hull is then drawn without
	 * it.
	 */
	private boolean				turretFly;
	/**
	 * Ground-unit wheel phase, decreased by the speed each tick and raised by 16 whenever it
	 * reaches zero or below.
	 */
	private float				wheelStep;

	/**
	 * setBaseLoc runs before init, and init then sets team to 1; getEnemy overwrites that team
	 * afterwards.
	 */
	public BaseEnemy(int enemyId, Entity entity, PMap map) {
		super(entity, map);
		id = -1;
		setBaseLoc(x, y);
		this.enemyId = enemyId;
		init();
		isEnemy = true;
		isTurret = false;
	}

	/**
	 * Does not call init, so enemyBean stays null until load (which calls init) or an explicit
	 * init runs.
	 */
	public BaseEnemy(Entity entity, PMap map) {
		super(entity, map);
		depth = 10000;
		id = -1;
		isEnemy = true;
		isTurret = false;
	}

	/**
	 * Types 0 to 11 map to the matching E subclass and any other value falls back to a plain
	 * BaseEnemy; the team is assigned after construction, replacing the 1 set in init.
	 */
	public static BaseEnemy getEnemy(int type, Entity entity, PMap map, int team) {
		BaseEnemy enemy = null;
		if (type == 0)
			enemy = new E00(type, entity, map);
		else if (type == 1)
			enemy = new E01(type, entity, map);
		else if (type == 2)
			enemy = new E02(type, entity, map);
		else if (type == 3)
			enemy = new E03(type, entity, map);
		else if (type == 4)
			enemy = new E04(type, entity, map);
		else if (type == 5)
			enemy = new E05(type, entity, map);
		else if (type == 6)
			enemy = new E06(type, entity, map);
		else if (type == 7)
			enemy = new E07(type, entity, map);
		else if (type == 8)
			enemy = new E08(type, entity, map);
		else if (type == 9)
			enemy = new E09(type, entity, map);
		else if (type == 10)
			enemy = new E10(type, entity, map);
		else if (type == 11)
			enemy = new E11(type, entity, map);
		else
			enemy = new BaseEnemy(type, entity, map);
		enemy.team = team;
		return enemy;
	}

	/**
	 * Picks a drop type from 0 to 4, then drops it with a chance of PROB[enemyId][type] per 1000.
	 * Its value is twice the bean's money with a floor of 10, so money 3 gives 6, which is raised
	 * to 10.
	 */
	public void addPickable() {
		int minMoney = 10;
		int typem = Tool.getRandom(5);
		if (Tool.getRandom(1000) < PickableHUD.PROB[enemyId][typem]) {
			Pickable pb = new Pickable(map, Sys.spriteRoot + "Pickable", typem, x, y, typem, enemyBean.money * 2 >= minMoney ? enemyBean.money * 2 : minMoney);
			MWDefenseMapManager.pickable.add(pb);
		}
	}

	/**
	 * Only flips the attack flags; the actual shot is handled elsewhere from attacking.
	 */
	@Override
	public void att() {
		canAtt = false;
		attacking = true;
	}

	/** 根据起点终点算出每一次坐标的运动值 */
	public float[] calcSpeed(float x, float y, float tx, float ty, float speed) {
		// Normalises by the Manhattan distance, so the x and y steps always add up to speed in
		// absolute value; for example dx 30, dy -10 and speed 4 give a distance of 40 and steps
		// (3, -1). A zero distance returns (0, 0).
		float[] val = new float[2];
		float dx = tx - x;
		float dy = ty - y;
		float dis = Math.abs(dx) + Math.abs(dy);
		if (dis == 0) {
			return val;
		}
		val[0] = dx / dis * speed;
		val[1] = dy / dis * speed;
		return val;
	}

	/**
	 * A map manager that is not attackable blocks every enemy attack before the inherited checks
	 * run.
	 */
	@Override
	public boolean canAtt() {
		if (!mm.attackable)
			return false;
		return super.canAtt();
	}

	/**
	 * Planes switch to the action four past their flight action.
	 */
	@Override
	public void die() {
		super.die();
		if (this.isPlane()) {
			anim.setAction((anim.currActionId + 4), -1);
		}
	}

	/**
	 * Planes draw nothing here; their rendering is done by drawPlane.
	 */
	@Override
	public void drawBody(Graphics g, float xx, float yy) {
		if (isPlane())
			return;
		if (shieldFlash > 0)
			shieldFlash--;
		/** 对应当前方向的actionid */
		turretActionNo = (angle + 7) / angleStep + 4;
		if (die) {
			// The body fades from full alpha to zero as dieStep goes from 0 to dieLimit.
			g.setColor(0.1f, 0.1f, 0.1f, (float) (dieLimit - dieStep) / dieLimit);
			// Directions 0 and 1 use shadow frames offset by 9 from enemyId, and the other
			// directions use frames offset by 1.
			if (direct == 1 || direct == 0)
				shadow.getFrame((enemyId + 9)).paintFrame(g, x + xx, y + yy);
			else
				shadow.getFrame((enemyId + 1)).paintFrame(g, x + xx, y + yy);

			anim.paint(g, x + xx, y + yy);
			if (!turretFly)
				anim.getAction(turretActionNo).paint(g, x + anim.getCurrFrame().collides[0].centerX() + xx, y + anim.getCurrFrame().collides[0].centerY() + yy);
			if (smoke != null) {
				g.setColor(1, 1, 1);
				for (int i = 0; i < smoke.length; i++) {
					smoke[i].paint(g, x + smokePt[i].x + xx, y + smokePt[i].y + yy);
				}
			}
			g.setColor(1, 1, 1, 1);
		} else {
			if (direct == 1 || direct == 0)
				shadow.getFrame((enemyId + 9)).paintFrame(g, x + xx, y + yy);
			else
				shadow.getFrame((enemyId + 1)).paintFrame(g, x + xx, y + yy);

			anim.paint(g, x + xx, y + yy);
			anim.getAction(turretActionNo).paint(g, x + anim.getCurrFrame().collides[0].centerX() + xx, y + anim.getCurrFrame().collides[0].centerY() + yy);

			if (aimed) {
				// SRC_ALPHA/ONE blends additively for the red aim highlight. Normal alpha
				// blending is restored after it and must follow every additive pass.
				g.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
				g.setColor(1f, 0.21f, 0.21f, 1f);
				anim.paint(g, x + xx, y + yy);
				anim.getAction(turretActionNo).paint(g, x + anim.getCurrFrame().collides[0].centerX() + xx, y + anim.getCurrFrame().collides[0].centerY() + yy);
				g.setColor(1, 1, 1, 1);
				g.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
				wmm.aim.playAction(0, -1);
				wmm.aim.paint(g, x + xx, y + yy);
			}
		}
		// hurtColorCycle bounces between 0 and hurtColorCycleMax each frame, and it sets how many
		// times the tint is painted over the unit. A max of 0 paints the tint exactly once.
		if (hurtColor != 0) {
			if (hurtColorCycleMax == 0) {
				hurtColorCycle = 0;
			} else if (cycleAdd) {
				if (hurtColorCycle < hurtColorCycleMax) {
					hurtColorCycle++;
				} else
					cycleAdd = false;
			} else {
				if (hurtColorCycle > 0)
					hurtColorCycle--;
				else
					cycleAdd = true;
			}

			hurtColorDelay--;
			// Unpacks ARGB with an unsigned shift so that alpha never goes negative; 0x80FF0000
			// gives alpha 128/255, red 1, and green and blue 0.
			float a = (hurtColor >>> 24) / 255.0f;
			float r = ((hurtColor >>> 16) & 0xff) / 255.0f;
			float g1 = ((hurtColor >>> 8) & 0xff) / 255.0f;
			float b = (hurtColor & 0xff) / 255.0f;

			g.setColor(r, g1, b, a);
			if (hurtFilterColor)
				g.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
			for (int i = 0; i < (hurtColorCycleMax == 0 ? 1 : hurtColorCycle); i++) {
				anim.paint(g, x + xx, y + yy);
				anim.getAction(turretActionNo).paint(g, x + anim.getCurrFrame().collides[0].centerX() + xx, y + anim.getCurrFrame().collides[0].centerY() + yy);
			}

			if (hurtFilterColor)
				g.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			g.setColor(1, 1, 1, 1);
			// The tint lasts until hurtColorDelay, decremented once per drawn frame, reaches zero.
			if (hurtColorDelay <= 0) {
				hurtColor = 0;
			}
		}

		if (shield > 0) {
			shieldAni.playAction();
			if (shieldAni.isEnd()) {
				shieldAni.setAction(0, -1);
			}
			shieldAni.paint(g, x + xx, y + yy - height / 2);
		}
		// Ground units show the bar only while damaged. The fill frame is scaled to cr and shifted
		// left by (1 - cr) * 12.5, so half health moves it 6.25 units.
		if (hp > 0 && hp < maxHp) {
			float cr = hp / maxHp;
			hpAni.getFrame(2).paintFrame(g, x + xx - (1 - cr) * 12.5f, y + yy - hpHeight, 0, true, cr, 1);
			// The shield layer is skipped on odd shieldFlash values, so it blinks while
			// shieldFlash counts down after a hit.
			if (shield > 0 && shieldFlash % 2 == 0) {
				cr = shield / maxShield;
				hpAni.getFrame(1).paintFrame(g, x + xx - (1 - cr) * 12.5f, y + yy - hpHeight, 0, true, cr, 1);
			}
			hpAni.getFrame(0).paintFrame(g, x + xx, y + yy - hpHeight);
		}
	}

	/**
	 * Draws planes. The shadow is painted planeHeight below the plane at half scale, and its alpha
	 * is capped at 0.5.
	 */
	public void drawPlane(Graphics g, float xx, float yy) {
		if (shieldFlash > 0)
			shieldFlash--;

		float al = 1;
		if (this.die) {
			al = (float) (dieLimit - dieStep) / dieLimit;
		}
		if (isPlane()) {
			g.setColor(0, 0, 0, al < 0.5f ? al : 0.5f);
			anim.getAction(anim.currActionId % 4 + 4).getFrame(0).paintFrame(g, x + xx, y + planeHeight + yy, 0, false, 0.5f, 0.5f);
			g.setColor(1f, 1f, 1f, 1);
			if (aimed) {
				wmm.aim.playAction(0, -1);
				wmm.aim.paint(g, x + xx, y + yy);
			}
		}
		if (die) {
			g.setColor(0.5f, 0.5f, 0.5f, 1);
			// The falling plane shrinks from full size to half size and drops toward its shadow;
			// with dieLimit 40 and dieStep 20, the scale is 0.75 and the drop is half of
			// planeHeight.
			float params = 0.5f + 0.5f * ((float) (dieLimit - dieStep) / (float) dieLimit);
			anim.getCurrFrame().paintFrame(g, x + xx, y + dieStep * planeHeight / dieLimit + yy, 15, false, true, params, params);
			if (smoke != null) {
				g.setColor(1, 1, 1);
				for (int i = 0; i < smoke.length; i++) {
					smoke[i].paint(g, x + smokePt[i].x + xx, y + smokePt[i].y + dieStep * planeHeight / dieLimit + yy);
				}
			}
			g.setColor(1, 1, 1, 1);
		} else {
			anim.paint(g, x + xx, y + yy);
			if (aimed) {
				g.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
				g.setColor(1f, 0.21f, 0.21f, 1f);
				anim.paint(g, x + xx, y + yy);
				g.setColor(1, 1, 1, 1);
				g.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			}
			// Damage offsets are created lazily on the first live frame.
			if (damageOffx == null)
				initDamageOffset();
			// Only enemy ids 10 and 11 draw damage decals, using frame damageImg[i] + 12 for each
			// flagged hurtId slot.
			if (this.enemyId == 10 || this.enemyId == 11) {
				for (int i = 0; i < hurtId.length; i++) {
					if (hurtId[i]) {
						anim.getFrame(damageImg[i] + 12).paintFrame(g, x + damageOffx[i] + xx, y + damageOffy[i] + yy);
					}
				}
			}
		}
		if (hurtColor != 0) {
			hurtColorDelay--;
			float a = (hurtColor >>> 24) / 255.0f;
			float r = ((hurtColor >>> 16) & 0xff) / 255.0f;
			float g1 = ((hurtColor >>> 8) & 0xff) / 255.0f;
			float b = (hurtColor & 0xff) / 255.0f;

			g.setColor(r, g1, b, a);
			if (hurtFilterColor)
				g.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);

			anim.paint(g, x + xx, y + yy);

			if (hurtFilterColor)
				g.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			g.setColor(1, 1, 1, 1);
			if (hurtColorDelay <= 0) {
				hurtColor = 0;
			}
		}

		if (shield > 0) {
			shieldAni.playAction();
			if (shieldAni.isEnd()) {
				shieldAni.setAction(0, -1);
			}
			shieldAni.paint(g, x + xx, y + yy - height / 2);
		}
		// Unlike drawBody, planes show the bar whenever hp is positive, even at full health.
		if (hp > 0) {
			float cr = hp / maxHp;
			hpAni.getFrame(2).paintFrame(g, x + xx - (1 - cr) * 12.5f, y + yy - hpHeight, 0, true, cr, 1);
			if (shield > 0 && shieldFlash % 2 == 0) {
				cr = shield / maxShield;
				hpAni.getFrame(1).paintFrame(g, x + xx - (1 - cr) * 12.5f, y + yy - hpHeight, 0, true, cr, 1);
			}
			hpAni.getFrame(0).paintFrame(g, x + xx, y + yy - hpHeight);
		}
	}

	/**
	 * Returns true when this method has fully handled the tick (every dying unit and every plane);
	 * live ground units return false.
	 */
	@Override
	protected boolean extraMove(PMap map) {
		this.anim.playAction();
		if (die) {
			// While dying, planes keep drifting toward the target at half speed.
			float fly = getSpeed() * 0.5f;
			if (enemyBean.walkType == 1) {
				float[] tmp = calcSpeed(x, y, targetX, targetY, fly);
				x += tmp[0];
				y += tmp[1];
				if (Math.abs(x - targetX) < speed && Math.abs(y - targetY) < speed) {
				}
				this.moveDistance += fly;
			}
			if (dieStep < dieLimit) {
				dieStep++;
				// Planes advance dieStep twice per tick, so their fall takes half as many ticks.
				if (this.isPlane()) {
					dieStep++;
				}
				if (smoke != null) {
					for (int i = 0; i < smoke.length; i++) {
						smoke[i].playAction();
					}
				}
			} else {
				if (isPlane()) {
					Rectangle rect = anim.getCurrFrame().getRectangle();
					// The shift binds after the addition, so this is (random width + rect.x) / 2,
					// a point inside half the frame rectangle, moved down by planeHeight to ground
					// level.
					float dx = Tool.getRandom((int) rect.width) + (int) rect.x >> 1;
					float dy = (Tool.getRandom((int) rect.height) + (int) rect.y >> 1) + planeHeight;
					MWDefenseMapManager.addAnimation(Animation.newObject(Sys.spriteRoot + "Explo_vehicle", 0, false, x + dx, y + dy, true));

					dx = Tool.getRandom((int) rect.width) + (int) rect.x >> 1;
					dy = (Tool.getRandom((int) rect.height) + (int) rect.y >> 1) + planeHeight;
					MWDefenseMapManager.addAnimation(Animation.newObject(Sys.spriteRoot + "Explo_vehicle", 0, false, x + dx, y + dy, true));

					dx = Tool.getRandom((int) rect.width) + (int) rect.x >> 1;
					dy = (Tool.getRandom((int) rect.height) + (int) rect.y >> 1) + planeHeight;
					MWDefenseMapManager.addAnimation(Animation.newObject(Sys.spriteRoot + "Explo_vehicle", 0, false, x + dx, y + dy, true));

					dx = Tool.getRandom((int) rect.width) + (int) rect.x >> 1;
					dy = (Tool.getRandom((int) rect.height) + (int) rect.y >> 1) + planeHeight;
					MWDefenseMapManager.addAnimation(Animation.newObject(Sys.spriteRoot + "Explo_vehicle", 0, false, x + dx, y + dy, true));

					if (Global.enableSound) {
						SoundPlayer.play(Sys.soundRoot + "explo0.ogg");
					}

					MWDefenseMap m = (MWDefenseMap) map;
					m.addDynamicObject(MWDefenseMap.crater1, (int) x, (int) y + planeHeight);
					ScFuncLib.shock(6, 3);
					for (Role r = map.roleList.start; r != null; r = r.next) {
						if (r.isTurret) {
							BaseTurret turret = (BaseTurret) r;
							// The crash deals 500 damage to each turret whose squared distance
							// from the impact point is under 2025, which is a radius of 45.
							if (((x - turret.x) * (x - turret.x) + (y + planeHeight - turret.y) * (y + planeHeight - turret.y) < 2025)) {
								turret.hurt(500, 0);
							}
						}
					}

				}

				// The unit leaves the role list only after dieStep reaches dieLimit, so the death
				// animation plays out first.
				setVisible(false);
				map.roleList.remove(this);
			}
			return true;
		}
		moveStep++;
		if (buffRemain > 0) {
			buffRemain--;
			// When the buff expires, both the speed multiplier and stopAttack are reset together.
			if (buffRemain == 0) {
				speedBuffEffect = 1.0f;
				stopAttack = false;
			}
		}
		// This local holds the buffed speed, while the arrival test below uses the unbuffed field
		// this.speed.
		float speed = getSpeed();
		if (enemyBean.walkType == 1) {
			float[] tmp = calcSpeed(x, y, targetX, targetY, speed);
			x += tmp[0];
			y += tmp[1];
			if (Math.abs(x - targetX) <= this.speed * 2 && Math.abs(y - targetY) <= this.speed * 2) {
				// moveX 0 marks arrival, and passed reads it for planes.
				moveX = 0;
			}
			this.moveDistance += speed;
			return true;
		} else {
			if (this.wheelStep <= 0)
				this.wheelStep += 16;
			this.wheelStep -= getSpeed();
			this.moveDistance += speed;
			return false;
		}
	}

	@Override
	public String getAnim() {
		return enemyBean.anim;
	}

	@Override
	public int getAtt(int type) {
		// Rolls an attack value in [min, max] and scales it by the level's enemy attack percent
		// and the global attack base.
		return (int) ((Tool.getRandomIn(getMinAtt(type), getMaxAtt(type))) * LevelData.enemyAtkPercent[mm.level] * LevelData.enemyAtkBase);
	}

	public int getBaseScore() {
		return enemyBean.score;
	}

	@Override
	public int getBulletType() {
		return enemyBean.bulletType;
	}

	@Override
	public int getDelay(int type) {
		return enemyBean.delay[type];
	}

	@Override
	public int getHp(int level) {
		return enemyBean.hp;
	}

	@Override
	public int getHurtRange(int type) {
		return enemyBean.hurtRange[type];
	}

	@Override
	public int getMaxAtt(int type) {
		return powerAdd + enemyBean.maxatt[type];
	}

	@Override
	public int getMaxSight(int type) {
		return rangeAdd + enemyBean.maxsight[type];
	}

	@Override
	public int getMinAtt(int type) {
		return powerAdd + enemyBean.minatt[type];
	}

	@Override
	public int getMinSight(int type) {
		return enemyBean.minsight[type];
	}

	@Override
	public String getName() {
		return enemyBean.name;
	}

	/**
	 * Each path entry packs the column in its low 16 bits and the row in its high 16 bits; entry
	 * (3 << 16) | 5 gives the centre x 5 * tileWH + tileWH / 2. When the path is exhausted, the
	 * current x is returned.
	 */
	public float getNextX() {
		if (path == null || pIndex >= path.length)
			return x;
		return (path[pIndex] & 0xffff) * PMap.tileWH + (PMap.tileWH >> 1);
	}

	public float getNextY() {
		if (path == null || pIndex >= path.length)
			return y;
		return (path[pIndex] >>> 16) * PMap.tileWH + (PMap.tileWH >> 1);
	}

	/**
	 * The score doubles when the map is attackable. It is scaled by the difficulty HP percent over
	 * 100 and by the level adjust, and mode 1 uses the endless base adjust instead of the normal
	 * one.
	 */
	public int getScore() {
		int idx = 2;
		if (mm.mode == 1) {
			return (int) ((!mm.attackable ? 1 : idx) * ((float) enemyBean.score * LevelData.diffHpPercent[wmm.level][wmm.diff] / 100f) * LevelData.scoreAdjust[mm.level] * (LevelData.endlessBaseScoreAdjust));
		} else {
			return (int) ((!mm.attackable ? 1 : idx) * ((float) enemyBean.score * LevelData.diffHpPercent[wmm.level][wmm.diff] / 100f) * LevelData.scoreAdjust[mm.level] * (LevelData.baseScoreAdjust));
		}
	}

	@Override
	public float getSpeed() {
		return super.getSpeed() * speedBuffEffect;
	}

	@Override
	public int getWalkType() {
		return enemyBean.walkType;
	}

	/**
	 * Unless type is 1, the shield absorbs half the damage, and any overflow goes back to hp at
	 * double. For example, with shield 10 and hurt 30 the shield ends at -5, so hp loses 10.
	 */
	@Override
	public void hurt(float hurt, int areaType) {
		// This snapshot makes the death handling below run only on the hit that takes hp from
		// positive to zero or below.
		boolean roleDead = hp <= 0;
		if ((type == 1) || shield <= 0) {
			hp -= hurt;
		} else {
			shield -= hurt / 2;
			if (shield < 0)
				hp += shield * 2;
			else if (shieldAni != null)
				shieldAni.setAction(1, 1);
		}
		if (type == 1 && shield > 0) {
			shieldFlash = 6;
		}

		/** 敌人刚才是活着的，并且现在死了 */
		if (!roleDead && hp <= 0) {
			if (this.from != null)
				this.from.addExp(getBaseScore());
			// Only ground enemies with ids 1 to 6 throw their turret on death.
			if (!isPlane() && enemyId > 0 && enemyId < 7 && anim != null) {
				float xd = x + anim.getCurrFrame().collides[0].centerX();
				float yd = y + anim.getCurrFrame().collides[0].centerY();
				turretFly = true;
				float dx = xd - fromx;
				float dy = yd - fromy;
				// The turret is thrown 30 units from its mount, because throwX² + throwY² = xSq + (900 -
				// xSq) = 900. The signs point the throw away from the side the shot came from.
				float xSq = 900 / ((dx / dy) * (dx / dy) + 1);
				float throwX = (float) Math.sqrt(xSq) * (dx > 0 ? -1 : 1);
				float throwY = (float) Math.sqrt(900 - xSq) * (dy > 0 ? -1 : 1);
				MWDefenseMapManager.addAnimation(Turret.newObject(enemyBean.anim, turretActionNo, map, xd, yd, xd - throwY, yd - throwX));
			}
		}
		// The damage source is cleared after every hit, so experience is credited only when from
		// was set for this hit.
		this.from = null;
	}

	@Override
	public boolean inPath() {
		return !(path == null || pIndex >= path.length);
	}

	/**
	 * x is the horizontal centre and y is the bottom edge; the method returns false only when the
	 * unit lies fully outside the screen rectangle.
	 */
	public boolean inScreen(int xOffset, int yOffset, int scrWidth, int scrHeight) {
		if (x + (width >> 1) < xOffset)
			return false;
		if (x - (width >> 1) > xOffset + scrWidth)
			return false;
		if (y < yOffset)
			return false;
		if (y - height > yOffset + scrHeight)
			return false;
		return true;
	}

	/**
	 * enemyBean must be read before anything else here, because walkType, speed and the sprite
	 * names all come from it.
	 */
	@Override
	public void init() {
		team = 1;
		mm = ((MWDefenseMapManager) map.mm);
		enemyBean = Enemys.datas[enemyId];

		// Planes and special enemies start with a moveDistance of 500.
		if (getWalkType() == 1 || enemyBean.special != 0) {
			moveDistance = 500;
		}
		if (enemyBean.walkType == 1) {
			depth = 10000;
		}
		setSpeed(enemyBean.speed);
		name = enemyBean.name;
		hpAni = new Playerr(Sys.spriteRoot + "HP");
		shadow = new Playerr(Sys.spriteRoot + "Shadow");
		anim = new Playerr(Sys.spriteRoot + enemyBean.anim);
		// The shield animation is created only if shield is already positive when init runs.
		if (shield > 0) {
			shieldAni = new Playerr(Sys.spriteRoot + "SHIELD");
		}
		anim.setAction(0, -1);
		setRect();
		// The HP bar is placed 16 units above the top of action frame 1's rectangle.
		hpHeight = -(int) anim.getFrame(1).getRectangle().y + 16;
		wmm = (MWDefenseMapManager) map.mm;
		if (Statics.showSmoke) {
			smoke = new Playerr[4];
			smokePt = new Point[smoke.length];
			for (int i = 0; i < smokePt.length; i++) {
				smokePt[i] = new Point();
				// Smoke points use the same half-rectangle formula as the crash explosions.
				smokePt[i].x = Tool.getRandom((int) rect.width) + (int) rect.x >> 1;
				smokePt[i].y = Tool.getRandom((int) rect.height) + (int) rect.y >> 1;
			}
			smoke[0] = new Playerr(Sys.spriteRoot + "Smoke");
			smoke[1] = new Playerr(Sys.spriteRoot + "Smoke");
			smoke[2] = new Playerr(Sys.spriteRoot + "Flame");
			smoke[3] = new Playerr(Sys.spriteRoot + "Flame");
		}
	}

	public void initHp(float hp) {
		this.maxHp = hp;
		this.hp = maxHp;
	}

	@Override
	public boolean isPlane() {
		return enemyBean.walkType == 1;
	}

	/**
	 * Fields are read in the same order save writes them, after enemyId. init runs first, so the
	 * values read afterwards overwrite its defaults.
	 */
	@Override
	public void load(DataInputStream dis) throws IOException {
		entrance = dis.readShort();
		init();
		this.team = dis.readShort();
		this.x = dis.readFloat();
		this.y = dis.readFloat();
		this.targetX = dis.readShort();
		this.targetY = dis.readShort();

		this.maxShield = dis.readFloat();
		this.shield = dis.readFloat();
		this.maxHp = dis.readFloat();
		this.hp = dis.readFloat();

		this.level = dis.readShort();
		setLevel(level);

		this.angle = dis.readShort();
		this.attDelayStep = dis.readShort();
		this.attSumStep = dis.readShort();
		this.singleDelayStep = dis.readShort();
		this.moveX = dis.readFloat();
		this.moveY = dis.readFloat();
		this.moveDistance = dis.readFloat();
		this.moveStep = dis.readShort();
		this.speedBuffEffect = dis.readFloat();
		this.buffRemain = dis.readShort();
		this.wave = dis.readShort();

		setBaseLoc(x, y);

		// Only ground units store a path. For planes, setFlyTarget runs after moveX is read, so a
		// loaded plane always resumes with moveX 1 and its facing recomputed from its position.
		if (this.enemyBean.walkType == 0) {
			ai = AIList.getAI(0, this);
			this.pIndex = dis.readShort();
			int plen = dis.readShort();
			this.path = new int[plen];
			for (int i = 0; i < path.length; i++) {
				path[i] = dis.readInt();
			}
		} else {
			setFlyTarget(targetX, targetY);
		}
	}

	/**
	 * A ground unit has passed once it stands with its path exhausted; a plane has passed once
	 * extraMove has set moveX to 0.
	 */
	public boolean passed() {
		if (!isPlane()) {
			return isStand() && !inPath();
		} else {
			return moveX == 0;
		}
	}

	/**
	 * Scans the packed path for a matching column and row; path must be non-null.
	 */
	public boolean pathInTile(int col, int row) {
		int x1 = 0, y1 = 0;
		boolean same = false;
		for (int i = 0; i < path.length; i++) {
			x1 = path[i] & 0xffff;
			y1 = path[i] >>> 16;
			if (x1 == col && y1 == row) {
				same = true;
				break;
			}
		}
		return same;
	}

	/**
	 * For ground units the action id equals the direction, and it is reset only on change so the
	 * walk cycle does not restart every frame. Dead units keep their death action.
	 */
	@Override
	protected void playAniState(PMap map) {
		if (hp <= 0)
			return;
		if (enemyBean.walkType == 0) {
			if (anim.currActionId != getDirect()) {
				anim.setAction(getDirect(), -1);
			}
		}
	}

	/**
	 * Points the turret along the hull: direction 0 gives 180, 1 gives 0, 2 gives 270 and 3 gives
	 * 90.
	 */
	public void resetWeapon() {
		if (getDirect() == 0) {
			degree = 180;
			angle = 180;
		} else if (getDirect() == 1) {
			degree = 0;
			angle = 0;
		} else if (getDirect() == 2) {
			degree = 270;
			angle = 270;
		} else if (getDirect() == 3) {
			degree = 90;
			angle = 90;
		}
	}

	/**
	 * The field order must match load exactly; the path is written only for walkType 0.
	 */
	@Override
	public void save(DataBase db) {
		db.putShort(enemyId);
		db.putShort(entrance);
		db.putShort(team);
		db.putFloat(x);
		db.putFloat(y);
		db.putShort(targetX);
		db.putShort(targetY);

		db.putFloat(maxShield);
		db.putFloat(shield);
		db.putFloat(maxHp);
		db.putFloat(hp);

		db.putShort(level);

		db.putShort(angle);
		db.putShort(attDelayStep);
		db.putShort(attSumStep);
		db.putShort(singleDelayStep);
		db.putFloat(moveX);
		db.putFloat(moveY);
		db.putFloat(moveDistance);
		db.putShort(moveStep);
		db.putFloat(speedBuffEffect);
		db.putShort(buffRemain);
		db.putShort(wave);
		if (this.enemyBean.walkType == 0) {
			db.putShort(pIndex);
			db.putShort(path.length);
			for (int i = 0; i < path.length; i++) {
				db.putInt(path[i]);
			}
		}
	}

	public void setAimed(boolean aimed) {
		this.aimed = aimed;
	}

	/**
	 * When the map is not attackable, the turret turns by the same amount as the hull, keeping its
	 * relative aim. For example, going from direction 0 to 2 adds 90, so angle 300 becomes 30.
	 */
	@Override
	public void setDirect(int d) {
		if (!couldSetDirect())
			return;
		if (!mm.attackable) {
			if ((this.direct == 0 && d == 2) || (this.direct == 1 && d == 3) || (this.direct == 2 && d == 1) || (this.direct == 3 && d == 0)) {
				angle += 90;
				angle %= 360;
				degree += 90;
				degree %= 360;
			} else if ((this.direct == 0 && d == 3) || (this.direct == 1 && d == 2) || (this.direct == 2 && d == 0) || (this.direct == 3 && d == 1)) {
				angle += 270;
				angle %= 360;
				degree += 270;
				degree %= 360;
			} else if ((this.direct == 0 && d == 1) || (this.direct == 1 && d == 0) || (this.direct == 2 && d == 3) || (this.direct == 3 && d == 2)) {
				angle += 180;
				angle %= 360;
				degree += 180;
				degree %= 360;
			}
		}
		this.direct = d;
	}

	public void setEntrance(int entrance) {
		this.entrance = entrance;
	}

	/**
	 * Faces along the dominant axis: vertical distance picks action 1 for a smaller target y and
	 * action 0 otherwise, and horizontal distance picks 2 for a smaller target x and 3 otherwise.
	 * moveX 1 marks the plane as still travelling.
	 */
	public void setFlyTarget(int tx, int ty) {
		this.targetX = tx;
		this.targetY = ty;
		this.moveX = 1;
		if (Math.abs(this.targetY - y) > Math.abs(this.targetX - x)) {
			if (this.targetY < y) {
				anim.setAction(1);
			} else {
				anim.setAction(0);
			}
		} else {
			if (this.targetX < x) {
				anim.setAction(2);
			} else {
				anim.setAction(3);
			}
		}
	}

	@Override
	public void setLevel(int lv) {
		this.level = lv;
	}

	@Override
	public void setLocation(float x, float y) {
		super.setTrueLocation(x, y);
	}

	/**
	 * A new path starts at index 1, skipping entry 0. A failed request keeps the old path and
	 * index and returns false.
	 */
	@Override
	public boolean walkTo(int tx, int ty) {
		boolean succ = true;
		int pi = this.pIndex;
		int[] oldPath = path;
		int[] np = entity.request(this, tx, ty);
		if (np != null) {
			this.path = np;
			this.pIndex = 1;
		} else {
			this.path = oldPath;
			this.pIndex = pi;
		}
		if (np == null) {
			succ = false;
		}
		return succ;
	}
}
