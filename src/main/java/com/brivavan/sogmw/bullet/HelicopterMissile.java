/*
 * A pooled homing missile aimed at a turret. Each frame its target speed grows by 20 percent,
 * while each velocity axis may move only maxSpeedChange toward the direct course, so it turns in
 * an arc. After ten steps it explodes as soon as it starts moving away from its aim point. The
 * blast hurts turrets within the squared radius r2 of the fixed aim point (tox, toy), and also the
 * target. newObject hands out a free pooled instance and set resets it. With smoke on, an instance
 * stays in use until its particle system dies.
 */
package com.brivavan.sogmw.bullet;

import com.brivavan.android.resource.CatFileReader;
import com.brivavan.android.resource.SoundPlayer;
import com.brivavan.editor.particleeditor.data.ParticleSystemDef;
import com.brivavan.engine.Global;
import com.brivavan.engine.Sys;
import com.brivavan.engine.animation.normal.Playerr;
import com.brivavan.engine.map.perspective.PMap;
import com.brivavan.engine.map.sprite.Role;
import com.brivavan.engine.util.Rectangle;
import com.brivavan.engine.util.Tool;
import com.brivavan.j2me.lcdui.Graphics;
import com.brivavan.particle.CatParticleSystem;
import com.brivavan.sogmw.MWDefenseMapManager;
import com.brivavan.sogmw.Statics;
import com.brivavan.sogmw.tower.BaseTurret;

import java.io.IOException;

public class HelicopterMissile extends BaseBullet {

    /**
     * Static pool shared by all missiles of this class; newObject doubles it when every slot is
     * busy.
     */
    private static int currIndex = 0;
    private static HelicopterMissile[] nodes = new HelicopterMissile[32];
    
    public BaseTurret target;
    public float targetOffx,targetOffy,vx,vy,maxSpeedChange=0.75f;
    public int r2;
    private int step;
    
    public int missileHeight = 20;
    
    public Playerr ani;
    
    /**
     * Smoke definition shared by every instance, loaded from disk on the first construction while
     * smoke is enabled; a failed read is only printed.
     */
    public static ParticleSystemDef def;
    
    public CatParticleSystem particle;
    
    /**
     * The constructor runs only for a new pool slot; reuse goes straight to set, so the smoke
     * particle is created once per instance.
     */
    public HelicopterMissile(PMap map, int aniNo, int aniAction, float orgx, float orgy, float vx, float vy,
            int power, BaseTurret target, float updateRot, int team){
        this.map = map;
        ani = new Playerr(Sys.spriteRoot+"Bullet",true,true);
        if (Statics.showSmoke) {
            if (def == null) {
                def = new ParticleSystemDef();
                try {
                    def.read(CatFileReader.read(Sys.particleRoot+"PSmoke.par").read());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (particle == null) {
                particle = def.createParticleSystem(false);
                particle.setDefaultSecondsElapsed(0.05f);
            }
        }
        set(aniNo, aniAction, orgx, orgy, vx, vy, power, target, updateRot, team);
    }
    
    /**
     * The first null slot gets a new instance and the first slot not in use is recycled. When all
     * slots are taken the array is doubled, for example 32 to 64, and the recursive call fills
     * index 32.
     */
    public static HelicopterMissile newObject(PMap map, int aniNo, int aniAction, float orgx, float orgy, float vx, float vy,
            int power, BaseTurret target, float updateRot, int team) {
        for (int i = 0; i < nodes.length; i++) {
            if (nodes[i] == null) {
                nodes[i] = new HelicopterMissile(map, aniNo, aniAction, orgx, orgy, vx, vy, power, target, updateRot, team);
                return nodes[i];
            }else {
                if (!nodes[i].isInUse()) {
                    return nodes[i].set(aniNo, aniAction, orgx, orgy, vx, vy, power, target, updateRot, team);
                }
            }
        }
        int doublelistLen = nodes.length * 2;
        
        System.out.println("Missile Pool Doble List: "+doublelistLen);
        
        HelicopterMissile[] bak = new HelicopterMissile[doublelistLen];
        for (int i = 0; i < nodes.length; i++) {
            bak[i] = nodes[i];
        }
        nodes = bak;
        return newObject(map, aniNo, aniAction, orgx, orgy, vx, vy, power, target, updateRot, team);
    }
    
    private void release(){
        ani.clear();
        ani = null;
    }
    
    /**
     * Clears each instance's animation and empties the slots but keeps the grown array length;
     * later calls build fresh instances.
     */
    public static void releasePool(){
        currIndex = 0;
        for (int i = 0; i < nodes.length; i++) {
            if(nodes[i]!=null){
                nodes[i].release();
                nodes[i] = null;
            }
        }
    }
    
    /**
     * Keeps the animation, unlike release, because the instance stays pooled for reuse.
     */
    @Override
    public void clear() {
        inUse = false;
    }

    @Override
    public void execute() {
        // With smoke on, the slot stays in use until the die handler set up in set runs, so the
        // trail can finish; without smoke it is freed at once.
        dead = true;
        if(Statics.showSmoke){
            particle.setLifeCycle(0);
        }else{
            setInUse(false);
        }
        Role r = map.roleList.start;
        BaseTurret t;
        while(r != null){
            if(r.isTurret) {
                t = (BaseTurret) r;
                // Squared distances are compared with r2 to avoid a square root; the centre is the
                // aim point chosen at launch, not the current position.
                if ((tox - t.x) * (tox - t.x) + (toy - t.y) * (toy - t.y) < r2) {
                    // walkType 2 reaches turrets of every walk type.
                    if (walkType == t.getWalkType() || walkType == 2) {
                        t.hurt(power, 0);
                    }
                }
            }
            r = r.next;
        }
        this.target.hurt(power, 0);
        
        MWDefenseMapManager.addAnimation(Animation.newObject(Sys.spriteRoot+"Explo_vehicle", 0, false, x, y, true));
        if (Global.enableSound)SoundPlayer.play(Sys.soundRoot+"explo0.ogg",0.5f);
    }

    // keeps the previous angle when no table entry matches
    @Override
    protected int getAngle() {
        // If vx is 0 the float division gives an infinite or NaN ratio rather than an exception.
        float tang = vy / vx;
        for (int i = 0; i < tanTable.length; i++) {
            if (tang < tanTable[i]) {
                angle = i;
                // A tangent cannot tell opposite directions apart, so leftward velocity is moved
                // into the other half circle.
                if (vx < 0) angle = angle + 180;
                break;
            }
        }
        return angle;
    }
    
    @Override
    public void logic() {
        if(dead) return;
        step++;
        float d1,d2;
        // Distance before this frame's move, compared with d2 after it to detect overshoot.
        d1 = Tool.getDistanceI2(x, y, target.x + targetOffx, target.y + targetOffy);
        lineSpeed *= 1.20f;
        float[] vv = calcSpeed(x, y, target.x + targetOffx, target.y + targetOffy, lineSpeed);
        // Each axis moves at most maxSpeedChange toward the direct course; desired vx 5, current 3
        // and limit 0.75 give 3.75.
        if (vv[0] > vx) {
            if (vv[0] - vx > maxSpeedChange) {
                vx += maxSpeedChange;
            } else {
                vx = vv[0];
            }
        } else if (vv[0] < vx) {
            if (vx-vv[0] > maxSpeedChange) {
                vx -= maxSpeedChange;
            } else {
                vx = vv[0];
            }
        }

        if (vv[1] > vy) {
            if (vv[1]-vy > maxSpeedChange) {
                vy += maxSpeedChange;
            } else {
                vy = vv[1];
            }
        } else if (vv[1] < vy) {
            if (vy-vv[1] > maxSpeedChange) {
                vy -= maxSpeedChange;
            } else {
                vy = vv[1];
            }
        }

        x = x + vx;
        y = y + vy;
        getAngle();
        // Converts the table angle into the sprite's rotation convention.
        ani.setRotate(-angle+270);
        ani.playAction();
        d2 = Tool.getDistanceI2(x, y, target.x + targetOffx, target.y + targetOffy);
        // explode once the missile starts moving away from the target
        if (step > 10 && d2 > d1) {
            execute();
        }
        if(Statics.showSmoke){
            particle.setPosition(x, y);
        }
    }

    @Override
    public void paint(Graphics g, float mx, float my) {
        //影子在同一层
        g.setColor(0,0,0,0.8f);
        ani.paint(g, x + mx, y + missileHeight + my);
        g.setColor(1,1,1,1);
        ani.paint(g, x+mx, y+my);
    }
    
    public HelicopterMissile set(int aniNo, int aniAction, float orgx, float orgy, float vx, float vy,
            int power, BaseTurret target, float updateRot, int team) {
        setInUse(true);
        dead = false;
        // The parameter is used as a splash radius, stored squared; 40 gives r2 1600.
        r2 = aniAction * aniAction;
        x = orgx;
        y = orgy;
        this.power = power;
        // The start speed is the length of the launch velocity after int truncation; vx 3 and vy 4
        // give 5.
        this.lineSpeed = Tool.sqrt((int)((vx * vx + vy * vy)));
        this.vx = vx;
        this.vy = vy;
        this.target = target;
        this.maxSpeedChange = updateRot;
        this.team = team;
        step = 0;
        Rectangle r = target.anim.getCurrFrame().getRectangle();
        // Subtracting a quarter of the width centres the random pick on the target; width 80 gives
        // getRandom(40) minus 20.
        targetOffx = Tool.getRandom((int) (r.width / 2f)) - r.width / 4f;
        targetOffy = Tool.getRandom((int) (r.height / 2f)) - r.height / 4f;
        if (target.isPlane()) {
            targetOffy -= EMPBomber.bomberHeight;
        }
        tox = target.x+targetOffx;
        toy = target.y+targetOffy;
        // Fresh launches start from the stored position of the old flight only if this line ran;
        // the animation action is offset by one from aniNo.
        ani.setAction(aniNo + 1, -1);
        
        if(Statics.showSmoke){
            // The maximum life cycle keeps the trail alive for the whole flight; execute drops it
            // to 0 to let the smoke fade.
            particle.setLifeCycle(Integer.MAX_VALUE);
            particle.setPosition(x, y);
            particle.onUpdate(0.1f);
            MWDefenseMapManager.addParticle(particle);
            // A new handler replaces the previous flight's handler on every reuse; it both
            // unregisters the particle and returns the slot to the pool.
            particle.setOnParticlesDie(new CatParticleSystem.ParticleSystemDieHandler() {
                @Override
                public void handle() {
                    MWDefenseMapManager.removeParticle(particle);
                    setInUse(false);
                }
            });
        }
        return this;
    }
}
