/*
 * Runs a frost turret that fires no bullets. While a target is in sight and rotate() returns true,
 * extraMove aims snow particle emitters at a point ahead of the target. It then damages every
 * enemy with hp above zero that is not a plane within the hurt range of the target, applies a
 * speed buff derived from getSlowEff, and tints it blue. The constructor reads shop bonuses for
 * slow effect and sight range, builds one emitter per level from class-wide definitions and
 * registers them through setLevel; clear removes them. snow0 follows collision area 0, and from
 * level 1 snow1 follows area 1.
 */
package com.brivavan.sogmw.tower;

import com.brivavan.android.resource.CatFileReader;
import com.brivavan.editor.particleeditor.data.ParticleSystemDef;
import com.brivavan.engine.Sys;
import com.brivavan.engine.entity.Entity;
import com.brivavan.engine.map.perspective.PMap;
import com.brivavan.engine.map.sprite.Role;
import com.brivavan.particle.CatParticleSystem;
import com.brivavan.particle.initializer.IParticleInitializer;
import com.brivavan.particle.initializer.VelocityInitializer;
import com.brivavan.sogmw.MWDefenseCover;
import com.brivavan.sogmw.MWDefenseMapManager;
import com.brivavan.sogmw.enemy.BaseEnemy;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Frost tower. No actual bullet, just some effects.
 */
public class FrostTurret extends BaseTurret {
    /**
     * The definitions are static: each is read once and shared by all instances, and each instance
     * builds its own snow system from them.
     */
    private static ParticleSystemDef def0;
    private static ParticleSystemDef def1;
    private VelocityInitializer speed0;
    private CatParticleSystem snow0;
    private VelocityInitializer speed1;
    private CatParticleSystem snow1;
    /**
     * Fraction that getSlowEff adds to the base slow effect; it stays zero until the shop upgrade
     * is bought.
     */
    private float effectAdd;

    public FrostTurret(int id, Entity e, PMap m) {
        this(id, e, m, false);
        setRadarReflect(false);
    }

    public FrostTurret(int id, Entity e, PMap m, boolean initial) {
        super(id, e, m);
        setRadarReflect(false);
        // The shop value is a percentage, so a value of 15 becomes an effectAdd of 0.15. addLevel
        // - 1 indexes the row because level 0 means not bought.
        int addLevel = MWDefenseCover.instance.shopItemsLevel[MWDefenseCover.EFFECT_FROZEN];
        if (addLevel > 0) {
            effectAdd = MWDefenseCover.shopItemData[MWDefenseCover.EFFECT_FROZEN][addLevel - 1]
                    * 0.01f;
        }
        addLevel = MWDefenseCover.instance.shopItemsLevel[MWDefenseCover.RANGE_FROZEN];
        if (addLevel > 0) {
            // The range upgrade goes into rangeAdd, which getMaxSight adds to the sight radius; it
            // does not change the hurt range.
            rangeAdd = MWDefenseCover.shopItemData[MWDefenseCover.RANGE_FROZEN][addLevel - 1];
        }

        // With initial true only the bonuses are applied, and snow0, snow1 and their speed fields
        // stay null. Such an instance must not be moved, cleared or levelled.
        if (initial) {
            return;
        }

        if (def0 == null) {
            def0 = new ParticleSystemDef();
            try {
                def0.read(CatFileReader.read(Sys.particleRoot + "PSnow1.par").read());
            } catch (IOException ex) {
                // On failure the definition stays non-null, so later instances do not re-read it.
                ex.printStackTrace();
            }
        }
        snow0 = def0.createParticleSystem(true);
        snow0.setPosition(x + anim.getCurrFrame().getCollisionArea(0).centerX(), y
                + anim.getCurrFrame().getCollisionArea(0).centerY());
        ArrayList<IParticleInitializer> array = snow0.getParticleInitializers();
        for (int i = 0; i < array.size(); i++) {
            IParticleInitializer init = array.get(i);
            if (init instanceof VelocityInitializer) {
                speed0 = (VelocityInitializer) init;
                // Velocity stays zero until extraMove aims the emitter. If the system has no
                // VelocityInitializer, the speed field stays null.
                speed0.setVelocity(0, 0, 0, 0);
                break;
            }
        }
        if (def1 == null) {
            def1 = new ParticleSystemDef();
            try {
                def1.read(CatFileReader.read(Sys.particleRoot + "PSnow1.par").read());
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        snow1 = def1.createParticleSystem(true);
        snow1.setPosition(x + anim.getCurrFrame().getCollisionArea(0).centerX(), y
                + anim.getCurrFrame().getCollisionArea(0).centerY());
        array = snow1.getParticleInitializers();
        for (int i = 0; i < array.size(); i++) {
            IParticleInitializer init = array.get(i);
            if (init instanceof VelocityInitializer) {
                speed1 = (VelocityInitializer) init;
                speed1.setVelocity(0, 0, 0, 0);
                break;
            }
        }
        setLevel(0);
    }

    public void clear() {
        super.clear();
        MWDefenseMapManager.removeParticle(snow0);
        MWDefenseMapManager.removeParticle(snow1);
    }

    @Override
    protected boolean extraMove(PMap m) {
        float fx = x + anim.getCurrFrame().getCollisionArea(0).centerX();
        float fy = y + anim.getCurrFrame().getCollisionArea(0).centerY();
        // The emitters are moved on every call, so they track the current frame even when idle.
        snow0.setPosition(fx, fy);
        if (level >= 1) {
            float fx1 = x + anim.getCurrFrame().getCollisionArea(1).centerX();
            float fy1 = y + anim.getCurrFrame().getCollisionArea(1).centerY();
            snow1.setPosition(fx1, fy1);
        }

        if (inSight()) {
            anim.setAction(angle / angleStep, -1);// Continuous-Fire,Just
            // follow the target!
            if (!rotate()) {
                return super.extraMove(m);
            } else {
                BaseEnemy e = (BaseEnemy) this.target;
                int direct = e.getDirect();
                int maxP = 12;
                // No lead when the target is already close
                if (target.getDistance(this) < target.getSpeed() * 8) {
                    // For example, speed 1.5 gives a threshold of 12, so a target 10 away gets no
                    // lead. Otherwise the lead is 12 times the speed along direct: direct 2 and 3
                    // shift x, 1 and 0 shift y.
                    maxP = 0;
                }
                float px = 0;
                float py = 0;

                if (direct == 2) {
                    px -= e.getSpeed() * maxP;
                } else if (direct == 3) {
                    px += e.getSpeed() * maxP;
                } else if (direct == 1) {
                    py -= e.getSpeed() * maxP;
                } else if (direct == 0) {
                    py += e.getSpeed() * maxP;
                }

                // The gap here is multiplied by 1.3 rather than divided, so a gap of 40 gives 52.
                // snow1 reuses the value computed from area 0.
                float speedX = (e.x + px - fx) * 1.3f;
                float speedY = (e.y + py - fy) * 1.3f;
                snow0.setLifeCycle(Integer.MAX_VALUE);
                speed0.setVelocity(-speedX, -speedX, speedY, speedY);
                if (level >= 1) {
                    snow1.setLifeCycle(Integer.MAX_VALUE);
                    speed1.setVelocity(-speedX, -speedX, speedY, speedY);
                }
                // Every qualifying enemy near the target is hurt, slowed and tinted again on each
                // aimed call.
                int att = getAtt(level);
                Role rr = m.roleList.start;
                while (rr != null) {
                    if (rr.isEnemy) {
                        BaseEnemy en = (BaseEnemy) rr;
                        if (en.hp > 0 && !en.isPlane()) {
                            if (rr.getDistance(target) < getHurtRange(level)) {
                                en.setAttackFrom(this);
                                en.hurt(att, 0);
                                // Passes 1 minus the slow effect, with 10 as the second argument;
                                // for example, base 0.3 plus effectAdd 0.15 gives 0.55.
                                en.addBuffSpeed(1 - getSlowEff(level), 10);
                                en.setHurtColor(0x880000ff, 10, true);
                            }
                        }
                    }
                    rr = rr.next;
                }

                return super.extraMove(m);
            }
        } else {
            // Out of sight the emitters get life cycle 0. When the target is in sight but rotate()
            // returns false, they keep their last value.
            snow0.setLifeCycle(0);
            if (level >= 1) {
                snow1.setLifeCycle(0);
            }
        }
        return super.extraMove(m);
    }

    @Override
    public void getAngle() {
        // Always leads by 12 times the speed, with no close-range exception. degree becomes the
        // first tanTable index above the slope k, plus 180 for an aim point at smaller x or at
        // equal x with larger y. degree is left unchanged if no entry exceeds k.
        int direct = target.getDirect();
        int maxP = 12;
        float px = 0;
        float py = 0;
        if (direct == 2) {
            px -= target.getSpeed() * maxP;
        } else if (direct == 3) {
            px += target.getSpeed() * maxP;
        } else if (direct == 1) {
            py -= target.getSpeed() * maxP;
        } else if (direct == 0) {
            py += target.getSpeed() * maxP;
        }
        float[] s = calcSpeed(x, y - turretHeight, target.x + px, target.y + py, 10);
        float k = s[1] / s[0];
        for (int i = 0; i < tanTable.length; i++) {
            if (k < tanTable[i]) {

                degree = i;
                if (target.x + px - x < 0 || (target.x + px == x && target.y + py > y)) {
                    degree += 180;
                }
                break;
            }
        }
    }

    @Override
    public void setLevel(int level) {
        super.setLevel(level);
        // snow0 is registered on every call, snow1 only from level 1.
        MWDefenseMapManager.addParticle(snow0);
        if (level >= 1) {
            MWDefenseMapManager.addParticle(snow1);
        }
    }

    public float getSlowEff(int level) {
        float e = super.getSlowEff(level);
        // For example, a base of 0.3 with an effectAdd of 0.15 returns 0.45.
        return e + effectAdd;
    }

    public int getMaxSight(int level) {
        // Overload doubles the whole sight radius, shop bonus included; maxsight 100 plus rangeAdd
        // 20 gives 120, or 240 when overloaded.
        int mAdd = 1;
        if (overload) {
            mAdd = 2;
        }
        return mAdd * (rangeAdd + towerBean.maxsight[level]);
    }

}
