/*
 * When canAtt, inSight and rotate pass, this enemy calls att, damages its target directly, and
 * queues a bullet line and an explosion before it moves through the base class. The line starts at
 * a muzzle point, not at x, y.
 */
package com.brivavan.sogmw.enemy;

import com.brivavan.android.resource.SoundPlayer;
import com.brivavan.engine.Global;
import com.brivavan.engine.Sys;
import com.brivavan.engine.entity.Entity;
import com.brivavan.engine.map.perspective.PMap;
import com.brivavan.engine.util.Tool;
import com.brivavan.sogmw.MWDefenseMapManager;
import com.brivavan.sogmw.bullet.Animation;
import com.brivavan.sogmw.bullet.BulletLine;
import com.brivavan.sogmw.tower.BaseTurret;

public class E01 extends BaseEnemy {

	public E01(int level, Entity entity, PMap map) {
		super(level, entity, map);
	}

	protected boolean extraMove(PMap mapp) {
		if (canAtt()) {
			if (inSight()) {
				if (rotate()) {
					att();
					BaseTurret t = target;
					t.hurt(getAtt(level), 0);
					float dx = Math.abs(t.x - x);
					float dy = Math.abs(t.y - y);
					int direct = 0;
					// Direction 0 or 1 is picked when dy is larger than dx (1 for a target with
					// smaller y); otherwise it is 2 for a target left of x and 3 for a target at
					// or right of x.
					if (t.x < x) {
						if (t.y < y) {
							direct = dx < dy ? 1 : 2;
						} else {
							direct = dx < dy ? 0 : 2;
						}
					} else {
						if (t.y < y) {
							direct = dx < dy ? 1 : 3;
						} else {
							direct = dx < dy ? 0 : 3;
						}
					}
					// Muzzle point: x, y plus the centre of collision box 0 in frame 0 of action
					// turretActionNo, plus the same centre taken from the current action, so the
					// two offsets add.
					MWDefenseMapManager
							.addAnimation(BulletLine.newObject(mapp, x
									+ anim
											.getAction(turretActionNo)
											.getFrame(0).collides[0].centerX()
									+ anim.getCurrAction().getFrame(0).collides[0]
											.centerX(),
									y
											+ anim
													.getAction(turretActionNo)
													.getFrame(0).collides[0]
													.centerY()
											+ anim.getCurrAction().getFrame(0).collides[0]
													.centerY(), target.x,
									target.y, level, 0, target));
					// The random value and rect.x are summed, then shifted right once, which
					// halves them toward negative infinity.
					int offX = (Tool.getRandom(t.width) + (int) t.rect.x) >> 1;
					int offY = (Tool.getRandom(t.height) + (int) t.rect.y) >> 1;
					MWDefenseMapManager
							.addAnimation(Animation.newObject(Sys.spriteRoot
									+ "Explo_bullet", direct, false, t.x + offX,
									t.y + offY));
					if (Global.enableSound) {
						if (level == 0) {
							SoundPlayer
									.play(Sys.soundRoot + "mgun0.ogg");
						} else if (level == 1) {
							SoundPlayer
									.play(Sys.soundRoot + "mgun1.ogg");
						} else {
							SoundPlayer
									.play(Sys.soundRoot + "mgun2.ogg");

						}
					}
				}
			}
		}

		return super.extraMove(mapp);
	}
}
