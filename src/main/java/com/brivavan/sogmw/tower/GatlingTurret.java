/*
 * Runs a machine-gun turret that hits a single target at once rather than with a travelling
 * projectile. When canAtt, inSight and rotate all pass, extraMove damages the target and steps to
 * the next barrel. It then spawns a tracer line from that barrel's collision area, a hit animation
 * chosen by the target's side, and level-dependent sounds. setLevel sets the barrel count and
 * firing parameters, and the constructor calls it with 0 after applying shop bonuses for power and
 * range.
 */
package com.brivavan.sogmw.tower;

import com.brivavan.android.resource.SoundPlayer;
import com.brivavan.engine.Global;
import com.brivavan.engine.Sys;
import com.brivavan.engine.entity.Entity;
import com.brivavan.engine.map.perspective.PMap;
import com.brivavan.engine.util.Tool;
import com.brivavan.sogmw.MWDefenseCover;
import com.brivavan.sogmw.MWDefenseMapManager;
import com.brivavan.sogmw.bullet.Animation;
import com.brivavan.sogmw.bullet.BulletLine;
import com.brivavan.sogmw.enemy.BaseEnemy;

public class GatlingTurret extends BaseTurret {
    /**
     * Number of collision areas cycled through as barrels. It must be above zero before extraMove
     * runs, since machinegunId is taken modulo it.
     */
    private int machinegunPositionSum;
    /**
     * Barrel index for the current shot; after the modulo it lies in 0 to machinegunPositionSum -
     * 1.
     */
    private int machinegunId;

    public GatlingTurret(int id, Entity e, PMap m) {
        super(id, e, m);
        int addLevel = MWDefenseCover.instance.shopItemsLevel[MWDefenseCover.POWER_MACHINEGUN];
        if (addLevel > 0) {
            // addLevel - 1 indexes the shop data because level 0 means the upgrade is not bought.
            powerAdd = MWDefenseCover.shopItemData[MWDefenseCover.POWER_MACHINEGUN][addLevel - 1];
        }
        addLevel = MWDefenseCover.instance.shopItemsLevel[MWDefenseCover.RANGE_MACHINEGUN];
        if (addLevel > 0) {
            rangeAdd = MWDefenseCover.shopItemData[MWDefenseCover.RANGE_MACHINEGUN][addLevel - 1];
        }
        // Sets machinegunPositionSum to 1; without this, the modulo in extraMove would divide by
        // zero.
        setLevel(0);
    }

    @Override
    protected boolean extraMove(PMap m) {
        if (canAtt()) {
            if (inSight()) {
                if (rotate()) {

                    // The index is incremented before use. At level 2, shots come from areas 1, 2,
                    // 3, 0 and repeat; at level 0 it stays 0.
                    machinegunId++;
                    machinegunId %= machinegunPositionSum;
                    att();
                    BaseEnemy e = (BaseEnemy) this.target;

                    int att = getAtt(level);
                    e.setAttackFrom(this);
                    e.hurt(att, 0);
                    // Picks the hit animation. When the vertical gap is larger, it is 1 for a
                    // target at smaller y and 0 otherwise. When the horizontal gap is larger or
                    // equal, it is 2 for a target at smaller x and 3 otherwise. For example, a
                    // target 10 to the left and 30 above gives 1.
                    float distanceX = Math.abs(e.x - x);
                    float distanceY = Math.abs(e.y - y);
                    // Hit animation variant chosen by the target's side of the turret
                    int dt = 0;
                    if (e.x < x) {
                        if (e.y < y) {
                            if (distanceX < distanceY) {
                                dt = 1;
                            } else {
                                dt = 2;
                            }
                        } else {
                            if (distanceX < distanceY) {
                                dt = 0;
                            } else {
                                dt = 2;
                            }
                        }
                    } else {
                        if (e.y < y) {
                            if (distanceX < distanceY) {
                                dt = 1;
                            } else {
                                dt = 3;
                            }
                        } else {
                            if (distanceX < distanceY) {
                                dt = 0;
                            } else {
                                dt = 3;
                            }
                        }
                    }
                    // The tracer runs from the active barrel's area centre to the target position.
                    MWDefenseMapManager.addAnimation(BulletLine.newObject(m, x
                            + anim.getCurrFrame().getCollisionArea(machinegunId).centerX(), y
                            + anim.getCurrFrame().getCollisionArea(machinegunId).centerY(), target.x,
                            target.y, level, 0, e));
                    // Random offset inside the target's rect, then halved. For example, a random
                    // 10 with rect.x 4 gives (10 + 4) >> 1 = 7, added to e.x.
                    int xx = Tool.getRandom(e.width) + (int) e.rect.x;
                    int yy = Tool.getRandom(e.height) + (int) e.rect.y;
                    xx >>= 1;
                    yy >>= 1;
                    MWDefenseMapManager.addAnimation(Animation.newObject(Sys.spriteRoot
                            + "Explo_bullet", dt, false, e.x + xx, e.y + yy));

                    if (Global.enableSound) {
                        // Any level other than 0 or 1 uses the third sound.
                        if (level == 0) {
                            SoundPlayer.play(Sys.soundRoot + "mgun0.ogg");
                        } else if (level == 1) {
                            SoundPlayer.play(Sys.soundRoot + "mgun1.ogg");
                        } else {
                            SoundPlayer.play(Sys.soundRoot + "mgun2.ogg");
                        }

                        // A ricochet sound is added only when Tool.getProb(1, 100) succeeds, with
                        // the file index taken from Tool.getRandom(3).
                        if (Tool.getProb(1, 100)) {
                            SoundPlayer.play(Sys.soundRoot + "ricochet_" + Tool.getRandom(3)
                                    + ".ogg");
                        }
                    }
                }
            }
        }
        return super.extraMove(m);
    }

    public void setLevel(int level) {
        super.setLevel(level);

        // Levels other than 0, 1 or 2 leave the previous values in place.
        if (level == 0) {
            machinegunPositionSum = 1;
            attSum = 4;
            singleDelay = 2;
        } else if (level == 1) {
            machinegunPositionSum = 2;
            attSum = 5;
            singleDelay = 2;
        } else if (level == 2) {
            machinegunPositionSum = 4;
            attSum = 6;
            singleDelay = 2;
        }
    }

}
