/*
 * A bomber that flies right by lineSpeed each frame and, once x passes targetX, drops one EMPBomb
 * from the centre of its drop area. It marks itself dead after passing 200 beyond the map's right
 * edge. paint draws a half-transparent black copy 150 lower as a shadow, then the sprite itself.
 */
package com.brivavan.sogmw.bullet;

import com.brivavan.android.resource.MusicPlayer;
import com.brivavan.engine.Global;
import com.brivavan.engine.Sys;
import com.brivavan.engine.animation.normal.CollisionArea;
import com.brivavan.engine.animation.normal.Playerr;
import com.brivavan.engine.map.perspective.PMap;
import com.brivavan.j2me.lcdui.Graphics;
import com.brivavan.sogmw.MWDefenseMapManager;

public class EMPBomber extends BaseBullet {
    
    /**
     * Gap between the sprite and its shadow, also given to EMPBomb as its fall height; both
     * missile classes subtract it from their aim offset when the target is a plane.
     */
    public static final int bomberHeight = 150;
    
    public Playerr ani;
    public int aniNo;
    
    public int exploRadius;
    
    //bomb drop area
    public CollisionArea dropArea;
    
    /**
     * Guards logic so the bomb drops only once per flight, even though x stays past targetX on
     * every later frame.
     */
    private boolean executed;
    
    public EMPBomber(Playerr ani, PMap map, int aniNo, float orgx, float orgy, float tox, float toy,
            int lineSpeed, int power, int intersectRadius, int targetCenterX){
        this.ani = ani;
        this.map = map;
        this.aniNo = aniNo;
        x = orgx;
        y = orgy;
        this.tox = tox;
        this.toy = toy;
        this.lineSpeed = lineSpeed;
        this.power = power;
        this.exploRadius = intersectRadius;
        // The drop starts 500 before the target centre so the falling bomb can travel forward; for
        // a centre of 1200 the bomb drops once x exceeds 700.
        this.targetX = targetCenterX-500;
        // Offsets come from collision area 0 of frame 0, relative to the bomber; execute adds x
        // and y to place the bomb.
        this.dropArea = ani.getFrame(0).getCollisionArea(0);
    }
    
    @Override
    public void clear() {
        inUse = false;
        ani.clear();
        ani = null;
    }

    @Override
    public void execute() {
        executed = true;
        if (Global.enableSound) {
            MusicPlayer.play(Sys.soundRoot+"bombdrop.ogg");
        }
        // The bomb moves at half the bomber's speed, so lineSpeed 10 gives 5.
        MWDefenseMapManager.addAnimation(EMPBomb.newObject(Sys.spriteRoot+"Bullet", map, 22, this.x+dropArea.centerX(), this.y+dropArea.centerY(), bomberHeight, this.lineSpeed/2f, this.exploRadius, this.power));
    }
    
    public int targetX;
    
    /**
     * Flies right and drops the bomb once past targetX.
     */
    @Override
    public void logic() {
        if (dead) return;
        x+=lineSpeed;
        ani.playAction(aniNo, -1);
        if(x > targetX && !executed){
            execute();
        }
        // The 200 margin lets the sprite leave the visible map before it is flagged dead.
        if(x > map.mapRealWidth + 200){
            dead = true;
        }
    }
    
    @Override
    public void paint(Graphics g, float mx, float my) {
        //影子在同一层
        g.setColor(0,0,0,0.5f);
        // The shadow is painted first so the opaque body covers any overlap.
        ani.paint(g, x+mx, y+ bomberHeight +my);
        g.setColor(1,1,1,1f);
        ani.paint(g, x+mx, y+my);
    }

}
