/*
 * Root game object that loads the level, turret and enemy definitions once per class load and puts
 * the promotion overlay in front of the engine's HUD. Pointer events go to the promotion system
 * first and reach the engine only when the overlay does not consume them. drawLoading drives the
 * loading screen frame by frame while the map manager loads its resources in steps. When loading
 * ends, onLoadFinish creates the cover and map manager and shows the cover. A state listener
 * switches ad requests off while a promotion screen is open and restores the earlier setting
 * afterwards.
 */
package com.brivavan.sogmw;

import com.brivavan.engine.Global;
import com.brivavan.engine.SimpleGame;
import com.brivavan.engine.SubSys;
import com.brivavan.engine.Sys;
import com.brivavan.engine.animation.normal.CollisionArea;
import com.brivavan.engine.animation.normal.Playerr;
import com.brivavan.engine.util.Painter;
import com.brivavan.engine.util.Tool;
import com.brivavan.j2me.lcdui.Font;
import com.brivavan.j2me.lcdui.Graphics;
import com.brivavan.promotion.IPromotionSystemStateListener;
import com.brivavan.promotion.ui.PromotionSystem;
import com.brivavan.sogmw.def.Enemys;
import com.brivavan.sogmw.def.TurretDef;
import com.brivavan.sogmw.lan.Lan;

public class MWDefenseGame extends SimpleGame {

	public static MWDefenseGame instance;
	public MWDefenseCover cover;
	public MWDefenseMapManager mm;

	static {
		// Static loading runs before the first instance, so the definition tables are filled
		// before any screen uses them.
		TurretDef.load();
		Enemys.load();
		com.brivavan.sogmw.def.Level.load();
		Global.loadBin();
	}

	private Playerr load;
	private CollisionArea[] rect;
	/**
	 * A random tip is chosen per loading screen and chosen again each time loading completes.
	 */
	private int tipNo = Tool.getRandom(Lan.tip.length);

	public MWDefenseGame() {
		instance = this;

		// MWDefenseMain.instance must already exist here, because its promotion handler is read.
		promoSystem = new PromotionSystem(MWDefenseMain.instance.promoHandler, true);
		promoSystem.setStateListener(new IPromotionSystemStateListener() {
			private boolean lastAdEnable = false;

			@Override
			public void stateChanged(int oldState, int newState) {
				// -1: promotion closed; 0..3: a promotion screen is shown
				if (newState == -1) {
					// Ads are turned back on only if they were on when the overlay first opened
					// from the closed state, -1.
					if (lastAdEnable)
						MWDefenseMain.instance.handler.setEnableAdRequest(true);
				} else if (newState == 1 || newState == 0 || newState == 2 || newState == 3) {
					// Remembers the ad setting only on the move from closed to open, so moving
					// between screens 0 to 3 does not overwrite it with the already disabled
					// value.
					if (oldState == -1) {
						lastAdEnable = MWDefenseMain.instance.handler.isAdEnabled();
					}
					MWDefenseMain.instance.handler.setEnableAdRequest(false);
				}
			}
		});
	}

	/**
	 * The text is drawn twice: first in color, offset 2 px right and down as a shadow, then in
	 * front at the given point.
	 */
	public static final void drawString(Graphics g, String str, float x, float y, int anchor, int color, int front, Font font) {
		g.setFont(font);
		Painter.drawString(g, str, x + 2, y + 2, anchor, color);
		Painter.drawString(g, str, x, y, anchor, front);
	}

	public static int SPLIT_NONE = 0;
	public static int SPLIT_CHAR = 1;
	public static int SPLIT_WORD = 2;

	/**
	 * Returns the number of lines drawn; lines are one font height apart, so 3 lines at height 20
	 * sit at y, y+20 and y+40.
	 */
	public static final int drawStringWithSplit(Graphics g, String str, float x, float y, int color, float width, int splitType) {
		String[] strs = null;
		if (splitType == SPLIT_NONE) {
			strs = new String[] { str };
		} else if (splitType == SPLIT_CHAR) {
			strs = Tool.cutString(g.getFont(), str, width);
		} else if (splitType == SPLIT_WORD) {
			strs = Tool.cutToken(g.getFont(), str, width, " ");
		}
		for (int i = 0; i < strs.length; i++) {
			g.drawString(strs[i], x, y + i * g.getFont().getHeight(), color);
		}

		return strs.length;
	}

	@Override
	public void HUDPointerDragged(float x, float y, int pointer) {
		// A true result means the overlay used the event, and the game screen does not see it.
		if (!promoSystem.HUDPointerDragged(x, y, pointer)) {
			super.HUDPointerDragged(x, y, pointer);
		}
	}

	@Override
	public void HUDPointerPressed(float x, float y, int pointer) {
		if (!promoSystem.HUDPointerPressed(x, y, pointer)) {
			super.HUDPointerPressed(x, y, pointer);
		}
	}

	@Override
	public void HUDPointerReleased(float x, float y, int pointer) {
		if (!promoSystem.HUDPointerReleased(x, y, pointer)) {
			super.HUDPointerReleased(x, y, pointer);
		}
	}

	@Override
	public void drawLoading(Graphics g) {
		if (!showLoading)
			return;
		cover.logic();

		// Progress rises by one per frame until it reaches loadingStop.
		if (loadingProgress < loadingStop) {
			loadingProgress++;
		}
		if (load == null) {
			load = new Playerr(Sys.spriteRoot + "UI_Loading", true, true);
			rect = load.getFrame(2).getReformedCollisionAreas(Global.halfScrW, Global.halfScrH);
		}
		// After the first 10 steps the map manager loads a resource on every third step, which
		// spreads the loading across frames.
		if (loadingProgress > 10 && loadingProgress % 3 == 0)
			mm.loadResource();
		load.getFrame(2).paintFrame(g);
		load.getFrame(0).paintFrame(g);

		// The clip shows frame 1 across progress percent of the bar; at 50 on a 400 px bar, 200 px
		// are shown.
		g.setClip((int) rect[0].x, 0, (int) rect[0].width * loadingProgress / 100, Global.scrHeight);
		load.getFrame(1).paintFrame(g);

		g.setClip(0, 0, Global.scrWidth, Global.scrHeight);

		// Frame 3 is drawn at the right edge of the filled part, moving along the bar with
		// progress.
		load.getFrame(3).paintFrame(g, rect[0].x + rect[0].width * loadingProgress / 100f, rect[0].centerY());

		drawString(g, Lan.cityNames[cover.selectedLevel], rect[1].centerX(), rect[1].centerY(), Graphics.HCENTER | Graphics.VCENTER, 0xAA000000, 0xffffffff, Global.fontFree.setTrueTypeSize(42));

		drawString(g, Lan.loadingMode, Global.halfScrW + 50, 80 + rect[1].centerY(), Graphics.RIGHT | Graphics.VCENTER, 0xAA000000, 0xffffffff, Global.fontFree.setTrueTypeSize(24));
		drawString(g, Lan.loadingDiff, Global.halfScrW + 50, 115 + rect[1].centerY(), Graphics.RIGHT | Graphics.VCENTER, 0xAA000000, 0xffffffff, Global.fontFree.setTrueTypeSize(24));

		drawString(g, "" + Lan.mode[cover.mode], Global.halfScrW + 50, 80 + rect[1].centerY(), Graphics.LEFT | Graphics.VCENTER, 0xAA000000, 0xffffffff, Global.fontFree.setTrueTypeSize(24));
		drawString(g, "" + Lan.diff[cover.diff], Global.halfScrW + 50, 115 + rect[1].centerY(), Graphics.LEFT | Graphics.VCENTER, 0xAA000000, 0xffffffff, Global.fontFree.setTrueTypeSize(24));

		// Tips wrap at spaces to 900 px and are placed 16 px apart, starting 30 px above the
		// centre of rect[2].
		String[] strs = Tool.cutToken(Global.fontFree.setTrueTypeSize(16), Lan.tip[tipNo], 900, " ");
		for (int i = 0; i < strs.length; i++) {
			drawString(g, strs[i], rect[2].centerX(), rect[2].centerY() - 30 + i * 16, Graphics.HCENTER | Graphics.VCENTER, 0xAA000000, 0xffffffff, Global.fontFree.setTrueTypeSize(16));
		}

		// Reaching exactly 100 ends the loading screen, resets loadingStop and frees the loading
		// sprite, so the next loading screen builds it again.
		if (loadingProgress == 100) {
			loadingStop = 0;
			showLoading = false;
			tipNo = Tool.getRandom(Lan.tip.length);
			load.clear();
			load = null;
		}
	}

	@Override
	public void onLoadFinish() {
		super.onLoadFinish();
		// Both the cover and the map manager must exist before the cover becomes current, because
		// drawLoading uses both.
		cover = new MWDefenseCover(this);
		mm = new MWDefenseMapManager(this);
		setCurrSys(cover, -1, true, true, false);
	}

	@Override
	public void renderHUD(Graphics g) {
		super.renderHUD(g);
		promoSystem.paintHUD(g);
	}

	@Override
	public void setCurrSys(SubSys system, int type, boolean closeFirst, boolean disposeLast, boolean defaultAtlas) {
		// Every switch uses type -1, whatever the caller passes.
		super.setCurrSys(system, -1, closeFirst, disposeLast, defaultAtlas);
	}
	
	public PromotionSystem promoSystem;
}
