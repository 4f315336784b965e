/*
 * A collectable dropped on the map that animates in place until the player taps within 60 units of
 * it or its pick timer runs out. A tap turns it into one or more PickableHUD icons, each flying to
 * a screen point chosen by the item's type and applying the effect when it arrives.
 */
package com.brivavan.sogmw.bullet;

import com.badlogic.gdx.math.Vector2;
import com.brivavan.android.StageApplicationAdapter;
import com.brivavan.engine.Global;
import com.brivavan.engine.animation.normal.Playerr;
import com.brivavan.engine.map.perspective.PMap;
import com.brivavan.engine.map.sprite.Role;
import com.brivavan.engine.util.Tool;
import com.brivavan.j2me.lcdui.Graphics;
import com.brivavan.sogmw.MWDefenseMapManager;
import com.brivavan.sogmw.tower.BaseTurret;

public class Pickable extends BaseBullet {

	public Playerr ani;
	public float x;
	public float y;
	public int aniNo;
	public int type;
	public int sum;
	/**
	 * Ticks left before logic marks the item picked without any tap.
	 */
	public int pickRemain = 100000;
	public boolean picked;

	public Pickable(PMap map, String path, int actionNo, float orgx, float orgy,
			int type, int sum) {
		ani = new Playerr(path);
		set(map, actionNo, orgx, orgy, type, sum);
	}

	public void clear() {
		inUse = false;
	}

	public void logic() {
		ani.playAction();
		if (pickRemain > 0) {
			pickRemain--;
		} else {
			picked = true;
		}
	}

	public void paint(Graphics g, float offx, float offy) {
		ani.paint(g, x + offx, y + offy);
	}

	public void pick(float mx, float my, float hudx, float hudy) {
		if (!picked) {
			// The tap counts only within 60 units; picked is raised first, so any later tap does
			// nothing.
			if (Tool.getDistance(mx, my, x, y) < 60) {
				picked = true;
				System.out.println("type=" + type);

				if (type == PickableHUD.REPAIR || type == PickableHUD.UPGRADE) {
					// repair or upgrade

					int enableNum = 0;
					for (Role r = map.roleList.start; r != null; r = r.next) {
						if (!r.isTurret) {
							continue;
						}

						BaseTurret role = (BaseTurret) r;
						
						// The first turret in the role list always gets an icon, since enableNum
						// is still 0; later turrets get one only within 5 tiles of the item.
						if (role.getDistance(x, y)<PMap.tileWH*5||enableNum==0) {
							
							
							enableNum++;
							
							// The turret's map position is converted to HUD coordinates to serve
							// as the icon's flight target.
							Vector2 vec=StageApplicationAdapter.instance.convertPt2HUD(role.x, role.y);
							
							PickableHUD hud = new PickableHUD(ani.ag.path,
									aniNo, hudx, hudy, vec.x, vec.y, type, sum);
							
							hud.target = role;
							MWDefenseMapManager.pickableHUD.add(hud);
							System.out.println("Pickable.pick()");
						}
					}
				} else if (type == PickableHUD.LIFE) {
					// life

					PickableHUD hud = new PickableHUD(ani.ag.path, aniNo, hudx,
							hudy, Global.scrWidth, 0, type, sum);
					// Life icons fly to the top-right corner (scrWidth, 0), bomb icons to
					// (scrWidth, 220), and any other type counts as gold and flies to (0, 0).
					MWDefenseMapManager.pickableHUD.add(hud);
					System.out.println("Pickable.pick()");
				} else if (type == PickableHUD.BOMB) {
					// bomb
					PickableHUD hud = new PickableHUD(ani.ag.path, aniNo, hudx,
							hudy, Global.scrWidth, 220, type, sum);
					MWDefenseMapManager.pickableHUD.add(hud);
					System.out.println("Pickable.pick()");
				} else {
					// gold
					PickableHUD hud = new PickableHUD(ani.ag.path, aniNo, hudx,
							hudy, 0, 0, type, sum);
					MWDefenseMapManager.pickableHUD.add(hud);
					System.out.println("Pickable.pick()");
				}
			}
		}
	}

	public Pickable set(PMap map, int actionNo, float x, float y, int type,
			int sum) {
		this.map = map;
		aniNo = actionNo;
		this.x = x;
		this.y = y;
		this.type = type;
		this.sum = sum;

		ani.setAction(actionNo, -1);

		return this;
	}

}
