/*
 * On each move tick where canAtt, inSight and rotate all succeed, this enemy calls att, damages
 * its target at once with getAtt(level), and queues a line-bullet animation plus a hit spark. It
 * then always goes on to the base class movement, whether it fired or not.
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

public class E00 extends BaseEnemy {

    public E00(int level, Entity entity, PMap map) {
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
                    // The spark direction follows the dominant axis: 0 or 1 when dy is larger (1
                    // for a target with smaller y), otherwise 2 for a target left of x and 3 for
                    // one to the right or level with it. Example: a target 10 left and 30 smaller
                    // in y gives 10 < 30, so 1.
                    int direct = 0;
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

                    MWDefenseMapManager.addAnimation(BulletLine.newObject(mapp, x, y, target.x, target.y, level, 0, target));
                    // The random value plus rect.x is halved by >> 1, which rounds down, so -5
                    // becomes -3.
                    int offX = (Tool.getRandom(t.width) + (int) t.rect.x) >> 1;
                    int offY = (Tool.getRandom(t.height) + (int) t.rect.y) >> 1;
                    MWDefenseMapManager.addAnimation(Animation.newObject(Sys.spriteRoot + "Explo_bullet", direct, false, t.x + offX, t.y + offY));
                    if (Global.enableSound) {
                        // Levels 0 and 1 have their own sounds, and every other level plays mgun2.
                        if (level == 0) {
                            SoundPlayer.play(Sys.soundRoot + "mgun0.ogg");
                        } else if (level == 1) {
                            SoundPlayer.play(Sys.soundRoot + "mgun1.ogg");
                        } else {
                            SoundPlayer.play(Sys.soundRoot + "mgun2.ogg");

                        }
                    }
                }
            }
        }
        return super.extraMove(mapp);
    }
}
