/*
 * Enemy that launches one missile at a randomly chosen target, then pauses for 50 ticks before its
 * base move resumes. During the pause extraMove skips the base move entirely and reports the enemy
 * alive. If the enemy dies before launching, die sets the missile off where it stands, hurting
 * nearby turrets of other teams and leaving a crater. drawBody does its own shadow, body, aim
 * highlight, hurt tint, shield and health-bar drawing without calling the base version.
 */
package com.brivavan.sogmw.enemy;

import com.badlogic.gdx.graphics.GL10;
import com.brivavan.android.resource.SoundPlayer;
import com.brivavan.engine.Global;
import com.brivavan.engine.Sys;
import com.brivavan.engine.entity.Entity;
import com.brivavan.engine.map.perspective.PMap;
import com.brivavan.engine.map.sprite.Role;
import com.brivavan.engine.script.ScFuncLib;
import com.brivavan.j2me.lcdui.Graphics;
import com.brivavan.sogmw.MWDefenseMap;
import com.brivavan.sogmw.MWDefenseMapManager;
import com.brivavan.sogmw.bullet.Animation;
import com.brivavan.sogmw.bullet.V3Missile;
import com.brivavan.sogmw.tower.BaseTurret;

public class E07 extends BaseEnemy {
	/**
	 * Ticks left before the base move resumes after a launch; fireMissile sets it to 50.
	 */
	private int missileDelay;
	private boolean missileFired;

	public E07(final int type, final Entity e, final PMap map) {
		super(type, e, map);
		setNeedRotate(false);
		setRandomTarget(true);
		attDelayStep = 1;
	}

	private void fireMissile() {
		missileDelay = 50;

		int att = getAtt(level);

		float mx = x + anim.getCurrFrame().collides[0].centerX();
		float my = y + anim.getCurrFrame().collides[0].centerY();
		MWDefenseMapManager.addBullet(V3Missile.newObject(map, direct + 12, getHurtRange(level), mx, my, 0, att, target, team));

		if (Global.enableSound) {
			if (level == 0) {
				SoundPlayer.play(Sys.soundRoot + "v3launch.ogg");
			} else if (level == 1) {
				SoundPlayer.play(Sys.soundRoot + "v3launch.ogg");
			} else if (level == 2) {
				SoundPlayer.play(Sys.soundRoot + "v3launch.ogg");
			}
		}
		missileFired = true;
	}

	@Override
	public void die() {
		super.die();
		// destroyed before launching: the missile explodes on the spot
		if (!missileFired) {
			// Damage falls off linearly with squared distance, then is halved again. With range
			// 40, range2 is 1600; with att 50, a turret at distance 20 (dist2 400) takes 50 × 1200
			// / 1600 × 0.5 = 18.75.
			float range2 = getHurtRange(level) * getHurtRange(level);
			int att = getAtt(level) / 2;
			for (Role e = map.roleList.start; e != null; e = e.next) {
				if (e.isTurret) {
					BaseTurret enemy = (BaseTurret) e;
					float dist2 = (x - enemy.x) * (x - enemy.x) + (y - enemy.y) * (y - enemy.y);
					// Only turrets on another team that lie strictly inside the range are hit, and
					// they must share this enemy's walk type unless that walk type is 2.
					if (enemy.team != team && dist2 < range2 && (enemyBean.walkType == enemy.getWalkType() || enemyBean.walkType == 2)) {
						enemy.setHurtFrom(x, y);
						enemy.hurt(att * (range2 - dist2) / range2 * 0.5f, 0);
					}
				}
			}
			((MWDefenseMap) map).addDynamicObject(MWDefenseMap.v3crater, (int) x, (int) y);
			MWDefenseMapManager.addAnimation(Animation.newObject(Sys.spriteRoot + "Explo_v3", 0, false, x, y, false));
			ScFuncLib.shock(6, 3);
			if (Global.enableSound) {
				SoundPlayer.play(Sys.soundRoot + "explo0.ogg");
			}
		}
	}

	@Override
	public void drawBody(Graphics g, float x, float y) {
		// Planes draw nothing here; everything below applies only to ground units.
		if (isPlane()) {

		} else {
			if (shieldFlash > 0) {
				shieldFlash--;
			}

			turretActionNo = (angle + 7) / angleStep + 4;

			if (die) {
				// A dying body fades out: alpha is (dieLimit - dieStep) / dieLimit, so 5 of 20
				// steps done gives 0.75.
				g.setColor(0.1F, 0.1F, 0.1F, (float) (dieLimit - dieStep) / dieLimit);

				if (direct == 1 || direct == 0) {
					shadow.getFrame(enemyId + 9).paintFrame(g, this.x + x, this.y + y);
				} else {
					shadow.getFrame(enemyId + 1).paintFrame(g, this.x + x, this.y + y);
				}

				// Once the missile is fired, the animation is switched to action direct + 27 on
				// every draw.
				if (missileFired) {
					anim.setAction(direct + 27, -1);
				}
				anim.paint(g, this.x + x, this.y + y);
				if (smoke != null) {
					g.setColor(1, 1, 1);
					for (int i = 0; i < smoke.length; i++) {
						smoke[i].paint(g, this.x + smokePt[i].x + x, this.y + smokePt[i].y + y);
					}
				}
				g.setColor(1F, 1F, 1F, 1);
			} else {
				if (direct == 1 || direct == 0) {
					shadow.getFrame(enemyId + 9).paintFrame(g, this.x + x, this.y + y);
				} else {
					shadow.getFrame(enemyId + 1).paintFrame(g, this.x + x, this.y + y);
				}

				if (missileFired) {
					anim.setAction(direct + 27, -1);
				}
				anim.paint(g, this.x + x, this.y + y);

				if (aimed) {
					g.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
					g.setColor(1.0F, 0.21F, 0.21F, 1);
					anim.paint(g, this.x + x, this.y + y);
					g.setColor(1, 1, 1, 1);
					g.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

					wmm.aim.playAction(0, -1);
					wmm.aim.paint(g, this.x + x, this.y + y);
				}
			}

			if (hurtColor != 0) {// 画打击反色效果
				// The number of tinted repaints ping-pongs between 0 and hurtColorCycleMax, one
				// step per draw. With a max of 0 it stays at a single repaint, and when the cycle
				// is at 0 the body is not repainted at all.
				if (hurtColorCycleMax == 0) {
					hurtColorCycle = 0;
				} else {
					if (cycleAdd) {
						if (hurtColorCycle < hurtColorCycleMax) {
							hurtColorCycle += 1;
						} else {
							cycleAdd = false;
						}
					} else {
						if (hurtColorCycle > 0) {
							hurtColorCycle -= 1;
						} else {
							cycleAdd = true;
						}
					}
				}
				hurtColorDelay--;

				float a = ((hurtColor >>> 24) & 255) / 255f;
				float r = ((hurtColor >>> 16) & 255) / 255f;
				float gg = ((hurtColor >>> 8) & 255) / 255f;
				float b = (hurtColor & 255) / 255f;

				g.setColor(r, gg, b, a);

				if (hurtFilterColor) {
					g.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
				}

				for (int i = 0; i < (hurtColorCycleMax == 0 ? 1 : hurtColorCycle); i++) {
					anim.paint(g, this.x + x, this.y + y);
				}

				if (hurtFilterColor) {
					g.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
				}

				g.setColor(1, 1, 1, 1);

				// The tint ends once hurtColorDelay, lowered on each draw, reaches zero.
				if (hurtColorDelay <= 0) {
					hurtColor = 0;
				}
			}

			if (shield > 0) {
				shieldAni.playAction();
				if (shieldAni.isEnd()) {
					shieldAni.setAction(0, -1);
				}
				shieldAni.paint(g, x + this.x, y + this.y - height / 2);
			}

			if (hp > 0) {
				float w = hp / maxHp;
				// The bar is shifted left by (1 - w) × 12.5, so half health moves it 6.25. The
				// shield bar is skipped on odd shieldFlash values, so it blinks while that counter
				// runs down.
				hpAni.getFrame(2).paintFrame(g, x + this.x - (1 - w) * 12.5f, y + this.y - hpHeight, 0, true, w, 1);
				if (shield > 0 && shieldFlash % 2 == 0) {
					w = shield / maxShield;
					hpAni.getFrame(1).paintFrame(g, x + this.x - (1 - w) * 12.5f, y + this.y - hpHeight, 0, true, w, 1);
				}
				hpAni.getFrame(0).paintFrame(g, x + this.x, y + this.y - hpHeight);
			}
		}
	}

	@Override
	protected boolean extraMove(PMap map) {
		boolean isAlive = true;
		// While the pause runs, super.extraMove is not called at all, so the method returns true.
		if (missileDelay > 0) {
			missileDelay--;
		} else {
			// missileFired limits this enemy to a single launch.
			if (!missileFired && canAtt() && inSight() && rotate()) {
				att();
				fireMissile();
			}
			isAlive = super.extraMove(map);
		}

		return isAlive;
	}
}
