/*
 * A pooled missile that heads straight for a turret's aim point every frame, with speed growing 20
 * percent per frame. It snaps onto the point and explodes once the remaining distance is shorter
 * than one step. The blast hurts each turret or enemy of another team inside the squared radius r2
 * around the launch-time aim point, and also the target. Each hit unit records the attacker and
 * the launch origin. Pooling and the smoke-trail life cycle work as in HelicopterMissile.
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

public class Missile extends BaseBullet {

    private static int currIndex = 0;
    /**
     * Static pool; newObject reuses idle entries and doubles the array when all are busy.
     */
    private static Missile[] nodes = new Missile[32];
    
    public BaseTurret target;
    public float targetOffx,targetOffy;
    /**
     * Squared splash radius taken from the aniAction argument, for example 30 gives 900.
     */
    public int r2;
    
    public int missileHeight = 20;
    
    public Playerr ani;
    
    public static ParticleSystemDef def;
    
    public CatParticleSystem particle;
    
    public Missile(PMap map, int aniNo, int aniAction, float orgx, float orgy, float v,
            int power, BaseTurret target, int team){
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
        set(aniNo, aniAction, orgx, orgy, v, power, target, team);
    }
    
    /**
     * Returns the first null slot as a new instance or the first idle slot reset by set. When the
     * pool is full it doubles and retries, and the retry lands on the first new slot.
     */
    public static Missile newObject(PMap map, int aniNo, int aniAction, float orgx, float orgy, float v,
            int power, BaseTurret target, int team) {
        for (int i = 0; i < nodes.length; i++) {
            if (nodes[i] == null) {
                nodes[i] = new Missile(map, aniNo, aniAction, orgx, orgy, v, power, target, team);
                return nodes[i];
            }else {
                if (!nodes[i].isInUse()) {
                    return nodes[i].set(aniNo, aniAction, orgx, orgy, v, power, target, team);
                }
            }
        }
        int doublelistLen = nodes.length * 2;
        
        System.out.println("Missile Pool Doble List: "+doublelistLen);
        
        Missile[] bak = new Missile[doublelistLen];
        for (int i = 0; i < nodes.length; i++) {
            bak[i] = nodes[i];
        }
        nodes = bak;
        return newObject(map, aniNo, aniAction, orgx, orgy, v, power, target, team);
    }
    
    private void release(){
        ani.clear();
        ani = null;
    }
    
    /**
     * Releases every animation and empties the slots, keeping the array at its grown size.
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
    
    @Override
    public void clear() {
        inUse = false;
    }

    @Override
    public void execute() {
        dead = true;
        // With smoke on, the slot is freed only when the trail's particles die; otherwise it is
        // freed here.
        if(Statics.showSmoke){
            particle.setLifeCycle(0);
        }else{
            setInUse(false);
        }
        Role r = map.roleList.start;
        BaseTurret t;
        while(r != null){
            // Both turrets and enemies are cast to BaseTurret here.
            if(r.isTurret || r.isEnemy) {
                t = (BaseTurret) r;
                // Same-team units are skipped, and squared distances avoid a square root.
                if (t.team != team && (tox - t.x) * (tox - t.x) + (toy - t.y) * (toy - t.y) < r2) {
                    if (walkType == t.getWalkType() || walkType == 2) {
                        t.setAttackFrom(from);
                        // The launch position saved by set is passed on as the source of the
                        // damage.
                        t.setHurtFrom(orgx, orgy);
                        t.hurt(power, 0);
                    }
                }
            }
            r = r.next;
        }
        this.target.setAttackFrom(from);
        this.target.hurt(power, 0);
        
        MWDefenseMapManager.addAnimation(Animation.newObject(Sys.spriteRoot+"Explo_vehicle", 0, false, x, y, true));
        if (Global.enableSound)SoundPlayer.play(Sys.soundRoot+"explo0.ogg",0.5f);
    }

    @Override
    public void logic() {
        if(dead) return;
        lineSpeed *= 1.20f;
        // The squared distance is truncated to int before Tool.sqrt.
        float dist = Tool.sqrt((int) ((x - (target.x+targetOffx)) * (x - (target.x+targetOffx)) + (y - (target.y+targetOffy)) * (y - (target.y+targetOffy))));
        // Snapping prevents overshoot as speed grows; with lineSpeed 12 and 8 left, the missile
        // lands exactly on the aim point this frame.
        if (dist < lineSpeed) {
            this.x = target.x+targetOffx;
            this.y = target.y+targetOffy;
            this.execute();
        } else {
            float[] vv = calcSpeed(x, y, target.x+targetOffx, target.y+targetOffy, lineSpeed);
            x += vv[0];
            y += vv[1];
            getAngle();
            ani.setRotate(-angle+270);
            ani.playAction();
        }
        if(Statics.showSmoke){
            particle.setPosition(x, y);
        }
    }

    @Override
    public void paint(Graphics g, float mx, float my) {
        //影子在下一层
        g.setColor(0,0,0,0.8f);
        ani.paint(g, x+mx, y+missileHeight+my);
        g.setColor(1,1,1,1);
        ani.paint(g, x+mx, y+my);
    }
    
    public Missile set(int aniNo, int aniAction, float orgx, float orgy, float v,
            int power, BaseTurret target, int team) {
        setInUse(true);
        dead = false;
        r2 = aniAction * aniAction;
        // orgx and orgy are kept for setHurtFrom in execute.
        this.orgx = orgx;
        x = orgx;
        this.orgy = orgy;
        y = orgy;
        this.power = power;
        this.lineSpeed = v;
        this.target = target;
        this.team = team;
        // Without a target animation the offsets keep the values left from this instance's last
        // flight.
        if (target != null) {
            if (target.anim != null) {
                Rectangle r = target.anim.getCurrFrame().getRectangle();
                targetOffx = Tool.getRandom((int) (r.width / 2f)) - r.width / 4f;
                targetOffy = Tool.getRandom((int) (r.height / 2f)) - r.height / 4f;
            }
            if(target.isPlane()){
                targetOffy -= EMPBomber.bomberHeight;
            }
        }
        // The aim point is fixed at launch, so the splash centre does not follow a moving target.
        tox = target.x+targetOffx;
        toy = target.y+targetOffy;
        ani.setAction(aniNo+1, -1);
        
        if(Statics.showSmoke){
            particle.setLifeCycle(Integer.MAX_VALUE);
            // The trail starts at the launch point, and onUpdate advances it once so it is visible
            // on the first frame.
            particle.setPosition(orgx, orgy);
            particle.onUpdate(0.1f);
            MWDefenseMapManager.addParticle(particle);
            // The handler set here frees the pool slot once the smoke has faded after execute.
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
