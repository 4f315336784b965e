/*
 * When canAtt, inSight and rotate pass, this enemy calls att and launches a Missile from its
 * muzzle point at the current target, then moves through the base class.
 */
package com.brivavan.sogmw.enemy;

import com.brivavan.android.resource.SoundPlayer;
import com.brivavan.engine.Global;
import com.brivavan.engine.Sys;
import com.brivavan.engine.entity.Entity;
import com.brivavan.engine.map.perspective.PMap;
import com.brivavan.sogmw.MWDefenseMapManager;
import com.brivavan.sogmw.bullet.Missile;
import com.brivavan.sogmw.tower.BaseTurret;

public class E03 extends BaseEnemy {

    public E03(int level, Entity entity, PMap map) {
        super(level, entity, map);
    }

    private void fireMissile() {
        int att = getAtt(level);
        // The target is held in a local at fire time and passed to the missile, together with the
        // fixed values 7 and 1.5f and the level's hurt range, attack and team.
        BaseTurret target0 = target;
        float mx = x + anim.getAction(turretActionNo).getFrame(0).collides[0].centerX() + anim.getCurrAction().getFrame(0).collides[0].centerX();
        float my = y + anim.getAction(turretActionNo).getFrame(0).collides[0].centerY() + anim.getCurrAction().getFrame(0).collides[0].centerY();

        MWDefenseMapManager.addBullet(Missile.newObject(map, 7, getHurtRange(level), mx, my, 1.5f, att, target0, team));
        if (Global.enableSound) {
            // Only levels 0, 1 and 2 have a sound, and any other level fires silently.
            if (level == 0) {
                SoundPlayer.play(Sys.soundRoot + "missile0.ogg");
            } else if (level == 1) {
                SoundPlayer.play(Sys.soundRoot + "missile1.ogg");
            } else if (level == 2) {
                SoundPlayer.play(Sys.soundRoot + "missile2.ogg");
            }
        }
    }

    protected boolean extraMove(PMap mapp) {
        if (canAtt()) {
            if (inSight()) {
                if (rotate()) {
                    att();
                    fireMissile();
                }
            }
        }
        return super.extraMove(mapp);
    }
}
