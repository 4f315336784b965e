/*
 * Runs a flamethrower turret that deals its damage directly rather than through projectiles. While
 * a target is in sight and rotate() returns true, extraMove aims four particle emitters at a point
 * ahead of the target. On that same call it hurts every enemy with hp above zero that is not a
 * plane and lies within the hurt range of the target. The constructor applies shop bonuses, builds
 * two emitters per level from class-wide definitions and registers them through setLevel; clear
 * removes them again. The first emitter pair follows the current frame's collision area 0, and
 * from level 1 the second pair follows area 1.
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
 * Flamethrower turret.
 */
public class FlameTurret extends BaseTurret {
    /**
     * The definitions are static, so each particle file is read once for the class and shared by
     * every instance. Each instance still builds its own particle systems from them.
     */
    private static ParticleSystemDef def;
    private static ParticleSystemDef def1;
    private static ParticleSystemDef def2;
    private static ParticleSystemDef def3;
    /**
     * fire and fire1 emit from collision area 0 at every level. fire2 and fire3 emit from area 1
     * and are only moved, fired and registered from level 1 up.
     */
    private CatParticleSystem fire;
    private CatParticleSystem fire1;
    private CatParticleSystem fire2;
    private CatParticleSystem fire3;
    /**
     * Each speed field holds the first VelocityInitializer of the matching system, so extraMove
     * can re-aim that emitter without rebuilding it. The field stays null if the system has no
     * such initializer.
     */
    private VelocityInitializer speed;
    private VelocityInitializer speed1;
    private VelocityInitializer speed2;
    private VelocityInitializer speed3;
    /**
     * Flat shop bonus that getHurtRange adds to towerBean.hurtRange; it stays zero until the range
     * upgrade is bought.
     */
    private int hurtRangeAdd;

    public FlameTurret(int id, Entity e, PMap m) {
        this(id, e, m, false);
        setRadarReflect(false);
    }

    public FlameTurret(int id, Entity e, PMap m, boolean initial) {
        super(id, e, m);
        setRadarReflect(false);

        // Shop level 0 means the upgrade is not bought, so the data row is indexed with addLevel -
        // 1. For example, level 2 reads shopItemData[POWER_FIRE][1], and level 0 leaves the bonus
        // at its default.
        int addLevel = MWDefenseCover.instance.shopItemsLevel[MWDefenseCover.POWER_FIRE];
        if (addLevel > 0) {
            powerAdd = MWDefenseCover.shopItemData[MWDefenseCover.POWER_FIRE][addLevel - 1];
        }
        addLevel = MWDefenseCover.instance.shopItemsLevel[MWDefenseCover.RANGE_FIRE];
        if (addLevel > 0) {
            hurtRangeAdd = MWDefenseCover.shopItemData[MWDefenseCover.RANGE_FIRE][addLevel - 1];
        }

        // With initial true only the shop bonuses are applied: no particle systems are built and
        // setLevel(0) is not called. extraMove, clear and setLevel all dereference the fire
        // fields, so such an instance must not be moved, cleared or levelled.
        if (initial) {
            return;
        }

        // Particle initialization for level 0.

        if (def == null) {
            // A failed read only prints the stack trace. def is already non-null at that point, so
            // later instances do not retry the file.
            def = new ParticleSystemDef();
            try {
                def.read(CatFileReader.read(Sys.particleRoot + "PFire.par").read());
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        // The emitter starts at the turret position plus the centre of the current frame's
        // collision area 0, the same point extraMove recomputes on each call.
        fire = def.createParticleSystem(false);
        fire.setPosition(x + anim.getCurrFrame().getCollisionArea(0).centerX(), y
                + anim.getCurrFrame().getCollisionArea(0).centerY());
        ArrayList<IParticleInitializer> array = fire.getParticleInitializers();
        for (int i = 0; i < array.size(); i++) {
            IParticleInitializer init = array.get(i);
            if (init instanceof VelocityInitializer) {
                speed = (VelocityInitializer) init;
                // Velocity stays zero until a target is acquired; extraMove sets the real aim.
                speed.setVelocity(0, 0, 0, 0);
                break;
            }
        }

        // The second emitter of the pair uses its own definition and file, but it is placed and
        // zeroed the same way.
        if (def1 == null) {
            def1 = new ParticleSystemDef();
            try {
                def1.read(CatFileReader.read(Sys.particleRoot + "PFire1.par").read());
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        fire1 = def1.createParticleSystem(true);
        fire1.setPosition(x + anim.getCurrFrame().getCollisionArea(0).centerX(), y
                + anim.getCurrFrame().getCollisionArea(0).centerY());
        array = fire1.getParticleInitializers();
        for (int i = 0; i < array.size(); i++) {
            IParticleInitializer init = array.get(i);
            if (init instanceof VelocityInitializer) {
                speed1 = (VelocityInitializer) init;
                speed1.setVelocity(0, 0, 0, 0);
                break;
            }
        }

        // Particle initialization for level 1.
        if (def2 == null) {
            // The level-1 pair is built the same way. It is placed at area 0 here, and extraMove
            // moves it to area 1 once level is at least 1.
            def2 = new ParticleSystemDef();
            try {
                def2.read(CatFileReader.read(Sys.particleRoot + "PFire.par").read());
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        fire2 = def2.createParticleSystem(false);
        fire2.setPosition(x + anim.getCurrFrame().getCollisionArea(0).centerX(), y
                + anim.getCurrFrame().getCollisionArea(0).centerY());
        array = fire2.getParticleInitializers();
        for (int i = 0; i < array.size(); i++) {
            IParticleInitializer init = array.get(i);
            if (init instanceof VelocityInitializer) {
                speed2 = (VelocityInitializer) init;
                speed2.setVelocity(0, 0, 0, 0);
                break;
            }
        }

        if (def3 == null) {
            def3 = new ParticleSystemDef();
            try {
                def3.read(CatFileReader.read(Sys.particleRoot + "PFire1.par").read());
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        fire3 = def3.createParticleSystem(true);
        fire3.setPosition(x + anim.getCurrFrame().getCollisionArea(0).centerX(), y
                + anim.getCurrFrame().getCollisionArea(0).centerY());
        array = fire3.getParticleInitializers();
        for (int i = 0; i < array.size(); i++) {
            IParticleInitializer init = array.get(i);
            if (init instanceof VelocityInitializer) {
                speed3 = (VelocityInitializer) init;
                speed3.setVelocity(0, 0, 0, 0);
                break;
            }
        }
        // Registers the emitters with the map manager; at level 0 only fire and fire1 are added.
        setLevel(0);
    }

    public void clear() {
        super.clear();
        // Removes all four emitters, including fire2 and fire3 even if the turret never reached
        // level 1.
        MWDefenseMapManager.removeParticle(fire);
        MWDefenseMapManager.removeParticle(fire1);
        MWDefenseMapManager.removeParticle(fire2);
        MWDefenseMapManager.removeParticle(fire3);
    }

    @Override
    protected boolean extraMove(PMap m) {
        // Positions are refreshed before the sight check, so the emitters follow the frame on
        // every call, including idle ones.
        float fx = x + anim.getCurrFrame().getCollisionArea(0).centerX();
        float fy = y + anim.getCurrFrame().getCollisionArea(0).centerY();
        fire.setPosition(fx, fy);
        float fx1 = x + anim.getCurrFrame().getCollisionArea(0).centerX();
        float fy1 = y + anim.getCurrFrame().getCollisionArea(0).centerY();
        fire1.setPosition(fx1, fy1);
        if (level >= 1) {
            float fx2 = x + anim.getCurrFrame().getCollisionArea(1).centerX();
            float fy2 = y + anim.getCurrFrame().getCollisionArea(1).centerY();
            fire2.setPosition(fx2, fy2);
            float fx3 = x + anim.getCurrFrame().getCollisionArea(1).centerX();
            float fy3 = y + anim.getCurrFrame().getCollisionArea(1).centerY();
            fire3.setPosition(fx3, fy3);
        }

        // On each aimed call the emitters' life cycles are set to Integer.MAX_VALUE, and out of
        // sight they are set to 0. When the target is in sight but rotate() returns false, they
        // keep their previous life cycle.
        if (inSight()) {
            anim.setAction(angle / angleStep, -1);// Continuous-Fire,Just
            // follow the target!
            if (!rotate()) {
                return super.extraMove(m);
            } else {
                BaseEnemy e = (BaseEnemy) this.target;
                int direct = e.getDirect();
                // The lead is 12 times the enemy speed along its direction; for example, speed 2
                // with direct 3 aims 24 units toward larger x. direct 2 and 3 shift x, 1 and 0
                // shift y, and any other value gives no lead.
                int maxP = 12;
                // No lead when the target is already close
                if (target.getDistance(this) < target.getSpeed() * 8) {
                    // For example, speed 2 gives a threshold of 16, so a target 15 away is aimed
                    // at directly.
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

                // Velocity is the gap from emitter to aim point divided by 0.4 for fire and by 0.5
                // for fire1; a gap of 40 gives 100 and 80. fire2 and fire3 reuse these values even
                // though they sit at area 1.
                float speedX = (e.x + px - fx) / 0.4f;
                float speedY = (e.y + py - fy) / 0.4f;
                float speedX1 = (e.x + px - fx1) / 0.5f;
                float speedY1 = (e.y + py - fy1) / 0.5f;
                fire.setLifeCycle(Integer.MAX_VALUE);
                speed.setVelocity(-speedX, -speedX, speedY, speedY);
                fire1.setLifeCycle(Integer.MAX_VALUE);
                speed1.setVelocity(-speedX1, -speedX1, speedY1, speedY1);
                if (level >= 1) {
                    fire2.setLifeCycle(Integer.MAX_VALUE);
                    speed2.setVelocity(-speedX, -speedX, speedY, speedY);
                    fire3.setLifeCycle(Integer.MAX_VALUE);
                    speed3.setVelocity(-speedX1, -speedX1, speedY1, speedY1);
                }

                // Damage is an area effect. Every enemy in the role list with hp above zero that
                // is not a plane and lies closer than getHurtRange(level) to the target is hurt by
                // att. This repeats on every call that the turret stays aimed.
                int att = getAtt(level);
                Role rr = m.roleList.start;
                while (rr != null) {
                    if (rr.isEnemy) {
                        BaseEnemy en = (BaseEnemy) rr;
                        if (en.hp > 0 && !en.isPlane()) {
                            // Distance is measured from the target, not from the turret, so this
                            // range is the radius of the burn area around the target.
                            if (rr.getDistance(target) < getHurtRange(level)) {
                                en.setAttackFrom(this);
                                en.hurt(att, 0);
                                en.setHurtColor(0x88ff0000, 10, false);
                            }
                        }
                    }
                    rr = rr.next;
                }
                return super.extraMove(m);
            }
        } else {
            // fire2 and fire3 are skipped below level 1 because they are not registered then.
            fire.setLifeCycle(0);
            fire1.setLifeCycle(0);
            if (level >= 1) {
                fire2.setLifeCycle(0);
                fire3.setLifeCycle(0);
            }
        }
        return super.extraMove(m);
    }

    @Override
    public void setLocation(float x, float y) {
        super.setLocation(x, y);
    }

    @Override
    public void getAngle() {
        // Computes degree toward the aim point. Unlike extraMove, it always leads by 12 times the
        // speed, with no close-range exception.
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
        // calcSpeed runs from the turret top (y minus turretHeight) to the aim point, and k is
        // s[1]/s[0]. degree becomes the first tanTable index whose value exceeds k. It gains 180
        // when the aim point lies at smaller x, or at the same x with larger y. If no entry
        // exceeds k, degree keeps its old value.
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

        // Called on every level change: fire and fire1 are registered each time, fire2 and fire3
        // only from level 1.
        MWDefenseMapManager.addParticle(fire);
        MWDefenseMapManager.addParticle(fire1);

        if (level >= 1) {
            MWDefenseMapManager.addParticle(fire2);
            MWDefenseMapManager.addParticle(fire3);
        }
    }

    public int getAtt(int level) {
        int mAdd = 1;
        // Overload triples the base attack; for example, base 20 becomes 60.
        if (overload) {
            mAdd = 3;
        }
        return mAdd * (super.getAtt(level));
    }

    public int getHurtRange(int level) {
        // The shop bonus is added flat; for example, hurtRange 40 with a bonus of 10 gives 50.
        return towerBean.hurtRange[level] + hurtRangeAdd;
    }

}
