/*
 * Runs a promotional overlay on top of a game: a more-games list, an exit dialog with its own
 * list, a full-screen feature image, force-update and rate dialogs, and a cat icon that sits on a
 * screen edge and can be dragged. The constructor loads language strings, sprite frames and the
 * locally saved promotion data. It then fetches fresh data on a background thread and rebuilds the
 * font on the render thread. The host forwards touches to the HUDPointer methods and calls
 * paintHUD every frame; `state` picks the screen that handles both, and an enabled cat takes
 * presses first. Dialogs slide in and out by stepping through menuOffset once per paint. Clicking
 * a listed game records a pending reward, opens its page through the device handler and sends a
 * conversion report on a new thread.
 */
package com.brivavan.promotion.ui;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector2;
import com.brivavan.engine.Global;
import com.brivavan.engine.Sys;
import com.brivavan.engine.animation.normal.CollisionArea;
import com.brivavan.engine.animation.normal.Playerr;
import com.brivavan.engine.util.Tool;
import com.brivavan.j2me.lcdui.Graphics;
import com.brivavan.promotion.IPromoSystemDeviceHandler;
import com.brivavan.promotion.IPromoSystemRewardHandler;
import com.brivavan.promotion.IPromotionSystemStateListener;
import com.brivavan.promotion.bean.PromoConfig;
import com.brivavan.promotion.bean.PromoProtrol;
import com.brivavan.promotion.bean.PromoteData;
import com.brivavan.promotion.data.GameList;
import com.brivavan.promotion.data.GamePromote;
import com.brivavan.promotion.data.GameReward;
import com.brivavan.promotion.freetype.FreeFont;
import com.brivavan.promotion.lan.CN_ZH;
import com.brivavan.promotion.lan.EN;
import com.brivavan.promotion.lan.Lan;

import java.util.Vector;

public class PromotionSystem {

	/**
	 * Used by every item as both the drawn size and the source size of a game icon.
	 */
	public static final int ICON_WIDTH = 72;
	public static final int ICON_HEIGHT = 72;
	/**
	 * Screen codes. MOREGAME through RATE are all non-negative, so the input and paint methods
	 * read `state >= 0` as "a screen is open" and NO_STATE as "nothing shown".
	 */
	public static final int MOREGAME = 0;
	public static final int EXIT = 1;
	public static final int FEATURE = 2;
	public static final int FORCE_UPDATE = 3;
	public static final int RATE = 4;
	public static final int NO_STATE = -1;
	/**
	 * Edge the cat sits on; used as an index into catDirRefAction to choose the sprite action.
	 */
	public static final int CAT_UP = 0;
	public static final int CAT_DOWN = 1;
	public static final int CAT_LEFT = 2;
	public static final int CAT_RIGHT = 3;
	private static PromotionSystem instance;
	/**
	 * Static, so one setting covers every instance; item drawing and showEnterUrl read it at click
	 * and draw time.
	 */
	public static boolean enableReward = true;
	/** 是否显示猫推广 **/
	private static boolean enableCatIcon = false;
	/**
	 * Must stay within 0..3, because it is used directly as an index into catDirRefAction.
	 */
	private static int catDirect = CAT_LEFT;
	private static Vector2 catPos = new Vector2();
	/**
	 * Decided once in init from the current width and height; frames, areas and item types picked
	 * later all follow this value.
	 */
	public static boolean isLandscape = false;

	public IPromoSystemDeviceHandler handler;

	public PromoProtrol promoProtrol;

	public PromoteData promoteData;
	/**
	 * Written only through setState so that lastState, the slide reset and the listener stay
	 * consistent.
	 */
	public int state = NO_STATE;
	private int lastState;
	public BitmapFont font;
	/**
	 * Holds every piece of text added so far, so each rebuilt font still has the glyphs of earlier
	 * text.
	 */
	private String fontCacheStr;

	private Playerr ani;
	/**
	 * Hit areas read from sprite frames. area_exit uses 0 for the list box, 1 close, 2 message, 3
	 * yes, 4 more and 6 title. area_upgrade uses 0 body box, 1 close, 2 confirm line, 3 yes, 4
	 * title and 5 no. area_list uses 0 for the list box, 1 close and 2 title.
	 */
	private CollisionArea[] area_list, area_exit, area_upgrade, area_short_item, area_long_item, area_exit_item;
	private CollisionArea featureCloseArea;
	/**
	 * Set by loadImage when the named image could not be loaded from either location, even if a
	 * placeholder was returned.
	 */
	private boolean cantLoadRightImage;
	/**
	 * Created again by initList each time a list screen opens; it receives the list's press, drag
	 * and release events.
	 */
	private List gameList;

	/**
	 * Direction of the slide: true moves menuOffsetIndex toward the end of the table (open), false
	 * moves it back toward 0 (close).
	 */
	private boolean menuIn;
	/**
	 * Maps a cat direction to a sprite action. Action 4, used while dragging, is outside this
	 * table.
	 */
	private int[] catDirRefAction = { 0, 1, 2, 3 };
	private int menuOffsetIndex;

	/**
	 * Index into featureGames, picked at random by _showFeature and used by loadGameResource,
	 * paint and release.
	 */
	private int showId = 0;

	/**
	 * Set on press so paintHUD draws the pressed-button frame. Cleared at the end of
	 * HUDPointerReleased.
	 */
	public boolean yesPressed = false;
	public boolean morePressed = false;
	public boolean noPressed = false;
	/**
	 * Press position, compared on release to tell a tap (less than 10 px of movement) from a drag.
	 */
	private float pressX;
	private float pressY;
	/**
	 * Slide table of 23 offsets. Index 0 is -600, off-screen. The values rise by 50 to 0,
	 * overshoot to 50 and settle back to 0 at the last index, so an open dialog rests at offset 0.
	 * Closing runs back to -600.
	 */
	private int[] menuOffset = new int[] { -600, -550, -500, -450, -400, -350, -300, -250, -200, -150, -100, -50, 0, 10, 20, 30, 40,
	        50, 40, 30, 20, 10, 0 };

	/**
	 * Resting position of the cat, on one screen edge. It is also the centre of the 50 px hit
	 * test.
	 */
	private float catX;
	private float catY;
	/**
	 * Latest finger position while the cat is being dragged. paintHUD draws the cat here and
	 * release snaps from here.
	 */
	private int dragX;
	private int dragY;
	private boolean isPressOnCat = false;
	private boolean isDragCat = false;

	/**
	 * A default listener that does nothing, so setState can notify without a null check.
	 */
	private IPromotionSystemStateListener stateListener = new IPromotionSystemStateListener() {

		@Override
		public void stateChanged(int lastState, int state) {
		}
	};

	/**
	 * `instance` is assigned before anything else so that getInstance works inside this
	 * constructor and inside init.
	 */
	public PromotionSystem(IPromoSystemDeviceHandler handler, boolean enableReward) {
		this.handler = handler;
		instance = this;
		setEnableReward(enableReward);
		// Language code 0 loads English, 1 and 2 load Chinese, and any other value falls back to
		// English.
		if (getInstance().handler.getSystemLanguage() == 0) {
			EN.init();
		} else if (getInstance().handler.getSystemLanguage() == 1) {
			CN_ZH.init();
		} else if (getInstance().handler.getSystemLanguage() == 2) {
			CN_ZH.init();
		} else {
			EN.init();
		}
		init();
	}

	/**
	 * Returns the most recently constructed system. It is null until the constructor has run, and
	 * every static show method depends on it.
	 */
	public static PromotionSystem getInstance() {
		return instance;
	}

	public void setStateListener(IPromotionSystemStateListener listener) {
		this.stateListener = listener;
	}

	public static void setEnableReward(boolean enableReward) {
		PromotionSystem.enableReward = enableReward;
	}

	/**
	 * Does nothing if the state is unchanged, so calling it again for an open dialog does not
	 * restart its slide. Every dialog state except FEATURE restarts the slide from offset -600.
	 * The listener is called after both fields are updated.
	 */
	public void setState(int state) {
		if (this.state != state) {
			lastState = this.state;
			this.state = state;
			if (state == EXIT || state == MOREGAME || state == FORCE_UPDATE || state == RATE) {
				menuIn = true;
				menuOffsetIndex = 0;
			}
			stateListener.stateChanged(lastState, state);
		}
	}

	private void setFontStr(String fontStr) {
		// Each call grows fontCacheStr and builds the font again from it, so glyphs of text that
		// arrives later (the fetched list) are in the font; the old font is disposed.
		this.fontCacheStr += fontStr;

		if (font != null) {
			font.dispose();
		}
		font = FreeFont.createBitmapFont(this.fontCacheStr, 24, 1.0f);
	}

	/**
	 * The order matters. The external folder is created first because loadImage reads from it.
	 * Orientation is set before loadResource, which picks frames by it. The local record is loaded
	 * before the network fetch so lists can work with cached data.
	 */
	public void init() {
		if (!Gdx.files.external(PromoConfig.externalRoot).exists()) {
			Gdx.files.external(PromoConfig.externalRoot).mkdirs();
		}
		if (Gdx.app.getGraphics().getWidth() > Gdx.app.getGraphics().getHeight()) {
			isLandscape = true;
		} else {
			isLandscape = false;
		}
		// Builds the sprite and hit areas once. Later calls, for example from _showCatPromote, do
		// nothing.
		loadResource();
		promoteData = new PromoteData();
		promoProtrol = new PromoProtrol(promoteData);
		System.out.println("尝试加载本地数据...");
		promoteData.readLocalRecord();
		// The font is built from all texts in the local record so that names and descriptions have
		// glyphs before the network reply arrives.
		fontCacheStr = promoteData.getAllTexts();
		setFontStr(fontCacheStr);
		initPromotionSystem();
	}

	public void initPromotionSystem() {
		String imei = "" + handler.getIMEI();
		handler.getInstalledPackages();
		// sendRequestPromoList runs here so the network call does not block rendering. The font
		// rebuild is posted back with postRunnable because libGDX textures must be created on the
		// rendering thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				System.out.println("开始获取网络数据...");
				promoProtrol.sendRequestPromoList();
				Gdx.app.postRunnable(new Runnable() {

					@Override
					public void run() {
						fontCacheStr = promoteData.getAllTexts();
						setFontStr(fontCacheStr);
					}

				});
			}

		}).start();
	}

	/**
	 * Returns true when the press belongs to the overlay, so the host can keep it from the game.
	 * With the cat enabled, only the cat hit test runs and the method returns right away, so the
	 * per-screen handling below is skipped even when a screen is open.
	 */
	public boolean HUDPointerPressed(float x, float y, int p) {
		boolean isConsumed = false;
		pressX = x;
		pressY = y;
		if (state >= 0 || enableCatIcon) {
			if (enableCatIcon) {
				isPressOnCat = false;
				// The press counts as on the cat if Tool.getDistance from the cat's resting
				// position is under 50.
				if (Tool.getDistance(catX, catY, x, y) < 50) {
					isPressOnCat = true;
					isConsumed = true;
				}
				return isConsumed;
			}
			isConsumed = true;

			// Only the highlight flags and the list's press state are set here. The actions
			// themselves run on release.
			switch (state) {
			case MOREGAME:
				gameList.pointerPressed((int) x, (int) y);
				break;
			case EXIT:
				if (area_exit[3].contains(x, y)) {
					yesPressed = true;
				} else if (area_exit[4].contains(x, y)) {
					morePressed = true;
				} else if (area_exit[5].contains(x, y)) {
					noPressed = true;
				}
				gameList.pointerPressed((int) x, (int) y);
				break;
			case FEATURE:
				break;
			case FORCE_UPDATE:
				if (area_upgrade[3].contains(x, y)) {
					yesPressed = true;
				} else if (area_upgrade[5].contains(x, y)) {
					noPressed = true;
				}
				break;
			case RATE:
				if (area_upgrade[3].contains(x, y)) {
					yesPressed = true;
				} else if (area_upgrade[5].contains(x, y)) {
					noPressed = true;
				}
			default:
				break;
			}
		}
		return isConsumed;
	}

	/**
	 * A drag that started on the cat ends by snapping the cat to the nearest screen edge. A short
	 * tap near the cat opens the more-games list. Any other release is passed to the current
	 * screen's buttons or list. Returns false when the overlay does not use the release.
	 */
	public boolean HUDPointerReleased(float x, float y, int p) {
		if (state < 0 && !enableCatIcon) {
			return false;
		}

		if (enableCatIcon) {
			if (isDragCat) {

				isPressOnCat = false;
				isDragCat = false;

				// 松手后把猫贴到最近的屏幕边缘
				if (dragX < Global.halfScrW) {
					if (dragY < Global.halfScrH) {
						if (dragX < dragY) {
							catX = 0;
							catY = dragY;
							catDirect = CAT_LEFT;
						} else {
							catX = dragX;
							catY = 0;
							catDirect = CAT_UP;
						}
					} else {
						if (dragX < Global.scrHeight - dragY) {
							catX = 0;
							catY = dragY;
							catDirect = CAT_LEFT;
						} else {
							catX = dragX;
							catY = Global.scrHeight;
							catDirect = CAT_DOWN;
						}
					}
				} else {
					if (dragY < Global.halfScrH) {
						if (Global.scrWidth - dragX < dragY) {
							catX = Global.scrWidth;
							catY = dragY;
							catDirect = CAT_RIGHT;
						} else {
							catX = dragX;
							catY = 0;
							catDirect = CAT_UP;
						}
					} else {
						if (Global.scrWidth - dragX < Global.scrHeight - dragY) {
							catX = Global.scrWidth;
							catY = dragY;
							catDirect = CAT_RIGHT;
						} else {
							catX = dragX;
							catY = Global.scrHeight;
							catDirect = CAT_DOWN;
						}
					}
				}

				// Switches from the dragging action back to the resting action for the new edge.
				ani.setAction(catDirRefAction[catDirect], -1);
				return true;
			} else {
				// A tap means the finger moved less than 10 px on each axis and ended within 50 of
				// the cat. It opens more games and reports promo type 10. Either way the method
				// returns false.
				if (state == NO_STATE) {
					if (Math.abs(pressX - x) < 10 && Math.abs(pressY - y) < 10) {
						if (Tool.getDistance(catX, catY, x, y) < 50) {
							_showMoreGame();
							convertFeedback(-1, 10);
						}
					}
					return false;
				}
			}
		}

		switch (state) {
		case MOREGAME:
			// Close only starts the slide-out. paintHUD releases the screen once the slide reaches
			// index 0.
			if (area_list[1].contains(x, y)) {
				hideScreen();
				break;
			}
			// The list returns the index of the tapped item, or -1. initList sets each item id to
			// its position, so the index also selects the entry in moreGames.
			int index = gameList.pointerReleased((int) x, (int) y);
			if (index != -1) {
				showEnterUrl(MOREGAME, GameList.getGameBean(promoteData.moreGames.get(index).promote_onshow_id), 5);
				convertFeedback(promoteData.moreGames.get(index).promote_onshow_id, 4);
			}
			break;
		case EXIT:
			if (area_exit[1].contains(x, y) || area_exit[5].contains(x, y)) {// 关闭对话框
				hideScreen();
				break;
			} else if (area_exit[3].contains(x, y)) {// 点击是
				handler.exitGame();
				break;
			} else if (area_exit[4].contains(x, y)) {// 点击更多游戏
				// This replaces the exit dialog directly, without a slide-out. If moreGames is
				// empty, _showMoreGame does nothing and the exit dialog stays open.
				_showMoreGame();
				break;
			}
			int i = gameList.pointerReleased((int) x, (int) y);
			if (i != -1) {
				showEnterUrl(EXIT, GameList.getGameBean(promoteData.exitGames.get(i).promote_onshow_id), 8);
				convertFeedback(promoteData.exitGames.get(i).promote_onshow_id, 7);
			}
			break;
		case FEATURE:
			// The feature screen has no slide, so it closes at once. A tap anywhere outside the
			// close area opens the featured game.
			if (featureCloseArea.contains(x, y)) {
				release();
			} else {
				showEnterUrl(FEATURE, GameList.getGameBean(promoteData.featureGames.get(showId).promote_onshow_id), 2);
				convertFeedback(promoteData.featureGames.get(showId).promote_onshow_id, 1);
				release();
			}
			break;
		case FORCE_UPDATE:
			if (area_upgrade[3].contains(x, y)) {// 点击是
				// Opens the upgrade page, reports type 19 and closes immediately. "No" or close
				// slides the dialog out instead.
				forceUpdate();
				convertFeedback(PromoteData.thisGame.game_id, 19);
				release();
			} else if (area_upgrade[5].contains(x, y) || area_upgrade[1].contains(x, y)) {// 点击否
				hideScreen();
			}
			break;
		case RATE:
			if (area_upgrade[3].contains(x, y)) {// 点击是
				showDetails();
				release();
			} else if (area_upgrade[5].contains(x, y) || area_upgrade[1].contains(x, y)) {// 点击否
				hideScreen();
			}
			break;
		default:
			break;
		}
		// Reached by every release a screen handles, including taps outside any button. The
		// cat-drag and cat-tap paths return earlier and leave the flags as they are.
		yesPressed = false;
		morePressed = false;
		noPressed = false;
		return true;
	}

	/**
	 * With the cat enabled, only a drag that began on the cat is handled. The first move switches
	 * to action 4, and later moves update dragX and dragY. Without the cat, drags scroll the open
	 * list.
	 */
	public boolean HUDPointerDragged(float x, float y, int p) {
		if (state < 0 && !enableCatIcon) {
			return false;
		}
		if (enableCatIcon) {
			if (isPressOnCat) {
				if (!isDragCat) {
					isDragCat = true;
					ani.setAction(4, -1);
				}
				dragX = (int) x;
				dragY = (int) y;
				return true;
			}
			return false;
		} else {
			switch (state) {
			case MOREGAME:
				gameList.pointerDragged((int) x, (int) y);
				break;
			case EXIT:
				gameList.pointerDragged((int) x, (int) y);
				break;
			default:
				break;
			}
		}
		return true;
	}

	/**
	 * Draws the shadow 2 px right and down first, then the text on top, and resets the graphics
	 * colour to white.
	 */
	public void drawStringMulti(Graphics g, String str, float x, float y, int anchor, int shadowColor, int fontColor, float width) {
		g.setColor2DWithRender(shadowColor);
		font.setColor(g.r, g.g, g.b, g.a);
		drawStringMulti(g, str, x + 2, y + 2, anchor, width);

		g.setColor2DWithRender(fontColor);
		font.setColor(g.r, g.g, g.b, g.a);
		drawStringMulti(g, str, x, y, anchor, width);
		g.setColor(1, 1, 1, 1);
	}

	/**
	 * Converts top-down screen y to the font's upward y by adding the cap height. Example:
	 * scrHeight 480, cap height 20, y 100 gives 400; the TOP flag makes it 380 and VCENTER makes
	 * it 390. The horizontal shift uses the unwrapped width of the whole string, even when
	 * drawWrapped breaks it into several lines.
	 */
	public void drawStringMulti(Graphics g, String str, float x, float y, int anchor, float width) {

		float capHeight = font.getCapHeight();

		float stringWidth = font.getBounds(str).width;

		float xstart = x;
		float ystart = Global.scrHeight + font.getCapHeight() - y;

		// 按锚点调整绘制位置
		if ((anchor & Graphics.TOP) != 0) {
			ystart -= capHeight;
		} else if ((anchor & Graphics.VCENTER) != 0) {
			ystart -= capHeight * 0.5f;
		}

		if ((anchor & Graphics.RIGHT) != 0) {
			xstart -= stringWidth;
		} else if ((anchor & Graphics.HCENTER) != 0) {
			xstart -= stringWidth * 0.5f;
		}

		font.drawWrapped(g, str, xstart, ystart, width);
	}

	public void drawString0Multi(Graphics g, String str, float x, float y, int anchor, int fontColor, float width) {
		g.setColor2DWithRender(fontColor);
		font.setColor(g.r, g.g, g.b, g.a);
		drawStringMulti(g, str, x, y, anchor, width);
		g.setColor(1, 1, 1, 1);
	}

	/**
	 * Same anchor arithmetic as drawStringMulti, for a single line drawn with font.draw.
	 */
	public void drawString(Graphics g, String str, float x, float y, int anchor) {

		float capHeight = font.getCapHeight();

		float stringWidth = font.getBounds(str).width;

		float xstart = x;
		float ystart = Global.scrHeight + font.getCapHeight() - y;

		// 按锚点调整绘制位置
		if ((anchor & Graphics.TOP) != 0) {
			ystart -= capHeight;
		} else if ((anchor & Graphics.VCENTER) != 0) {
			ystart -= capHeight * 0.5f;
		}

		if ((anchor & Graphics.RIGHT) != 0) {
			xstart -= stringWidth;
		} else if ((anchor & Graphics.HCENTER) != 0) {
			xstart -= stringWidth * 0.5f;
		}

		font.draw(g, str, xstart, ystart);
	}

	/**
	 * Shadow then text, as in the multi-line version.
	 */
	public void drawString(Graphics g, String str, float x, float y, int anchor, int shadowColor, int fontColor) {
		g.setColor2DWithRender(shadowColor);
		font.setColor(g.r, g.g, g.b, g.a);
		drawString(g, str, x + 2, y + 2, anchor);

		g.setColor2DWithRender(fontColor);
		font.setColor(g.r, g.g, g.b, g.a);
		drawString(g, str, x, y, anchor);
		g.setColor(1, 1, 1, 1);
	}

	public void drawString0(Graphics g, String str, float x, float y, int anchor, int fontColor) {
		g.setColor2DWithRender(fontColor);
		font.setColor(g.r, g.g, g.b, g.a);
		drawString(g, str, x, y, anchor);
		g.setColor(1, 1, 1, 1);
	}

	/**
	 * Called once per frame. Each dialog moves one step through menuOffset per call, so the slide
	 * speed depends on the frame rate. The cat is drawn only when no screen is open.
	 */
	public void paintHUD(Graphics g) {
		if (state >= 0 || enableCatIcon) {// 如果有状态或者显示猫
			if (state >= 0) {
				g.setColor2D(0x88000000);
				g.fillRect(0, 0, Global.scrWidth, Global.scrHeight);
			}

			switch (state) {
			case MOREGAME:
				// Opening advances the index to the last entry (offset 0). Closing steps back, and
				// at index 0 the screen is released and nothing is drawn this frame. Example:
				// after hideScreen sets the index to 22, the screen is released 22 frames later.
				if (menuIn && menuOffsetIndex < menuOffset.length - 1) {
					menuOffsetIndex++;
				} else if (!menuIn && menuOffsetIndex > 0) {
					menuOffsetIndex--;
				}
				if (!menuIn && menuOffsetIndex == 0) {
					release();
					return;
				}

				// Only the more-games panel slides sideways (the offset is added to x). The other
				// dialogs slide vertically.
				ani.getFrame((isLandscape ? 0 : 1)).paintFrame(g, Global.halfScrW + menuOffset[menuOffsetIndex], Global.halfScrH);
				gameList.paint(g, menuOffset[menuOffsetIndex], 0);

				font.setScale(1);
				drawString(g, Lan.moregame, area_list[2].x + menuOffset[menuOffsetIndex], area_list[2].centerY(), 6, 0x44000000,
				        0xffffff);
				break;
			case EXIT:
				if (menuIn && menuOffsetIndex < menuOffset.length - 1) {
					menuOffsetIndex++;
				} else if (!menuIn && menuOffsetIndex > 0) {
					menuOffsetIndex--;
				}
				if (!menuIn && menuOffsetIndex == 0) {
					release();
					return;
				}

				ani.getFrame(2).paintFrame(g, Global.halfScrW, Global.halfScrH + menuOffset[menuOffsetIndex]);

				font.setScale(1);
				drawString(g, Lan.featuredgame, area_exit[6].x, area_exit[6].centerY() + menuOffset[menuOffsetIndex], 6, 0x44000000,
				        0xffffff);

				font.setScale(1f);
				drawString(g, Lan.exitcontent, area_exit[2].x, area_exit[2].centerY() + menuOffset[menuOffsetIndex], 6, 0x44000000,
				        0xff0000);

				g.setFilter(true);

				// The pressed-button frame appears only while a finger is down, because release
				// clears the flags.
				if (yesPressed) {
					ani.getFrame(8).paintFrame(g, area_exit[3], 0, menuOffset[menuOffsetIndex]);
				} else if (noPressed) {
					ani.getFrame(8).paintFrame(g, area_exit[5], 0, menuOffset[menuOffsetIndex]);
				} else if (morePressed) {
					ani.getFrame(9).paintFrame(g, area_exit[4], 0, menuOffset[menuOffsetIndex]);
				}

				g.setFilter(false);

				drawString(g, Lan.yes, area_exit[3].centerX(), area_exit[3].centerY() + menuOffset[menuOffsetIndex], 3, 0, 0xffffff);

				drawString(g, Lan.no, area_exit[5].centerX(), area_exit[5].centerY() + menuOffset[menuOffsetIndex], 3, 0, 0xffffff);

				drawString(g, Lan.more, area_exit[4].centerX(), area_exit[4].centerY() + menuOffset[menuOffsetIndex], 3, 0, 0xff6600);

				gameList.paint(g, false, 0, menuOffset[menuOffsetIndex]);

				break;
			case FEATURE:
				// The feature image is drawn at screen size from a screen-sized source area, with
				// no slide animation. Frame 5 or 6 is the close button, matching featureCloseArea.
				g.draw(promoteData.featureGames.get(showId).featureImage, 0, 0, Global.scrWidth, Global.scrHeight, 0, 0, Global.scrWidth,
				        Global.scrHeight, false, false);

				if (isLandscape) {
					ani.getFrame(5).paint(g);
				} else {
					ani.getFrame(6).paint(g);
				}
				break;
			case FORCE_UPDATE:
				if (menuIn && menuOffsetIndex < menuOffset.length - 1) {
					menuOffsetIndex++;
				} else if (!menuIn && menuOffsetIndex > 0) {
					menuOffsetIndex--;
				}
				if (!menuIn && menuOffsetIndex == 0) {
					release();
					return;
				}
				ani.getFrame(7).paintFrame(g, Global.halfScrW, Global.halfScrH + menuOffset[menuOffsetIndex]);

				font.setScale(1);
				drawString(g, Lan.expiredTitle, area_upgrade[4].x, area_upgrade[4].centerY() + menuOffset[menuOffsetIndex], 6, 0x44000000,
				        0xffffff);

				font.setScale(0.8f);
				drawString0Multi(g, Lan.expiredContent, area_upgrade[0].x, area_upgrade[0].y + menuOffset[menuOffsetIndex], 20, 0xbb000000,
				        area_upgrade[0].width);

				drawString(g, Lan.expiredConfirm, area_upgrade[2].x, area_upgrade[2].centerY() + menuOffset[menuOffsetIndex], 6,
				        0x44000000, 0xff0000);

				g.setFilter(true);// 打开纹理过滤

				if (yesPressed) {
					ani.getFrame(8).paintFrame(g, area_upgrade[3], 0, menuOffset[menuOffsetIndex]);
				} else if (noPressed) {
					ani.getFrame(8).paintFrame(g, area_upgrade[5], 0, menuOffset[menuOffsetIndex]);
				}

				g.setFilter(false);// 关闭纹理过滤

				font.setScale(1f);
				drawString(g, Lan.yes, area_upgrade[3].centerX(), area_upgrade[3].centerY() + menuOffset[menuOffsetIndex], 3, 0, 0xffffff);

				drawString(g, Lan.no, area_upgrade[5].centerX(), area_upgrade[5].centerY() + menuOffset[menuOffsetIndex], 3, 0, 0xffffff);
				break;
			case RATE:
				if (menuIn && menuOffsetIndex < menuOffset.length - 1) {
					menuOffsetIndex++;
				} else if (!menuIn && menuOffsetIndex > 0) {
					menuOffsetIndex--;
				}
				if (!menuIn && menuOffsetIndex == 0) {
					release();
					return;
				}
				ani.getFrame(7).paintFrame(g, Global.halfScrW, Global.halfScrH + menuOffset[menuOffsetIndex]);

				font.setScale(1);
				drawString(g, Lan.feedbackTitle, area_upgrade[4].x, area_upgrade[4].centerY() + menuOffset[menuOffsetIndex], 6, 0x44000000,
				        0xffffff);

				font.setScale(0.8f);
				drawString0Multi(g, Lan.feedbackContent, area_upgrade[0].x, area_upgrade[0].y + menuOffset[menuOffsetIndex], 20, 0xbb000000,
				        area_upgrade[0].width);

				drawString(g, Lan.feedbackConfirm, area_upgrade[2].x, area_upgrade[2].centerY() + menuOffset[menuOffsetIndex], 6,
				        0x44000000, 0xff0000);

				g.setFilter(true);// 打开纹理过滤

				if (yesPressed) {
					ani.getFrame(8).paintFrame(g, area_upgrade[3], 0, menuOffset[menuOffsetIndex]);
				} else if (noPressed) {
					ani.getFrame(8).paintFrame(g, area_upgrade[5], 0, menuOffset[menuOffsetIndex]);
				}

				g.setFilter(false);// 关闭纹理过滤

				font.setScale(1f);
				drawString(g, Lan.yes, area_upgrade[3].centerX(), area_upgrade[3].centerY() + menuOffset[menuOffsetIndex], 3, 0, 0xffffff);

				drawString(g, Lan.no, area_upgrade[5].centerX(), area_upgrade[5].centerY() + menuOffset[menuOffsetIndex], 3, 0, 0xffffff);
				break;
			default:
				break;
			}

			// ani.playAction advances the cat's current action by one step per painted frame.
			if (state == NO_STATE && enableCatIcon) {
				if (isDragCat) {
					ani.paint(g, dragX, dragY);
				} else {
					ani.paint(g, catX, catY);
				}
				ani.playAction();
			}
		}
	}

	/**
	 * A wide row in the more-games list. Its fields are filled by initList, and selected and id
	 * come from Item. Area 0 is the icon, 1 the name, 2 the description and 4 the price; the coin
	 * line sits 27 px below the description.
	 */
	class MoreGameItemLandscape extends Item {
		public String[] strData;
		public CollisionArea[] area;
		public Texture icon;
		public Playerr ani;
		public int frameId = 0;

		@Override
		public void drawItem(Graphics g, float x, float y, int index) {
			if (selected) {
				g.setColor(0.5f, 0.5f, 0.5f, 1);
			}

			ani.getFrame(frameId).paintFrame(g, x, y);

			g.setColor(1, 1, 1, 1);

			g.draw(icon, x + area[0].x, y + area[0].y, ICON_WIDTH, ICON_HEIGHT, 0, 0, ICON_WIDTH, ICON_HEIGHT, false, false);

			font.setScale(1);
			drawString0(g, strData[0], x + area[1].x, y + area[1].y, 20, 0);

			font.setScale(0.7f);
			drawString0Multi(g, strData[1], x + area[2].x, y + area[2].y, 20, 0x88000000, area[2].width);

			font.setScale(0.8f);

			// The game entry is looked up on every draw through id, which is this row's position
			// in moreGames.
			GameList lastGameInfo = GameList.getGameBean(promoteData.moreGames.get(id).promote_onshow_id);

			/** 显示价钱 **/
			drawString0(g, (lastGameInfo.getPrice() > 0 ? "$" + lastGameInfo.game_price_ios : Lan.free), x + area[4].centerX(),
			        y + area[4].centerY(), 3, 0xffffff);

			// Coins are shown only for games that are not installed, and only if the reward text
			// parses to a positive number. The "*" in Lan.getCoins is replaced by that number.
			// Parse failures are caught and logged.
			if (PromotionSystem.enableReward && !lastGameInfo.installed) {// 如果该游戏未安装
				font.setScale(0.8f);
				try {
					int coins = Integer.parseInt(strData[2]);
					if (coins > 0) {
						/** 显示奖励金币 **/
						drawString0(g, Lan.getCoins.replace("*", strData[2]), x + area[2].x, y + area[2].y + 27, 20, 0xff0000);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * A narrow row used in portrait. It has no description line, draws the coin line at area 2
	 * itself, and skips a missing icon.
	 */
	class MoreGameItemPortrait extends Item {
		public String[] strData;
		public CollisionArea[] area;
		public Texture icon;
		public Playerr ani;
		public int frameId = 0;

		@Override
		public void drawItem(Graphics g, float x, float y, int index) {
			if (selected) {
				g.setColor(0.5f, 0.5f, 0.5f, 1);
			}

			ani.getFrame(frameId).paintFrame(g, x, y);

			g.setColor(1, 1, 1, 1);
			if (icon != null) {
				g.draw(icon, x + area[0].x, y + area[0].y, ICON_WIDTH, ICON_HEIGHT, 0, 0, ICON_WIDTH, ICON_HEIGHT, false, false);
			}

			font.setScale(0.9f);
			drawString0(g, strData[0], x + area[1].x, y + area[1].y, 20, 0);

			font.setScale(0.8f);

			GameList lastGameInfo = GameList.getGameBean(promoteData.moreGames.get(id).promote_onshow_id);

			/** 显示价钱 **/
			drawString0(g, (lastGameInfo.getPrice() > 0 ? "$" + lastGameInfo.game_price_ios : Lan.free), x + area[4].centerX(),
			        y + area[4].centerY(), 3, 0xffffff);

			if (PromotionSystem.enableReward && !lastGameInfo.installed) {// 如果该游戏未安装
				font.setScale(0.8f);
				try {
					int coins = Integer.parseInt(strData[2]);
					if (coins > 0) {
						/** 显示奖励金币 **/
						drawString0(g, Lan.getCoins.replace("*", strData[2]), x + area[2].x, y + area[2].y, 20, 0xff0000);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * A row in the exit dialog. It shows only the icon, name and a Paid/Free label; a failed
	 * lookup in exitGames is logged instead of thrown.
	 */
	class ExitGameItem extends Item {
		public String[] strData;
		public CollisionArea[] area;
		public Texture icon;
		public Playerr ani;

		public int frameId = 0;

		@Override
		public void drawItem(Graphics g, float x, float y, int index) {
			if (selected) {
				g.setColor(0.5f, 0.5f, 0.5f, 1);
			}

			ani.getFrame(frameId).paintFrame(g, x, y);

			g.setColor(1, 1, 1, 1);

			g.draw(icon, x + area[0].x, y + area[0].y, ICON_WIDTH, ICON_HEIGHT, 0, 0, ICON_WIDTH, ICON_HEIGHT, false, false);

			font.setScale(0.8f);
			drawString0(g, strData[0], x + area[1].x, y + area[1].y, 20, 0);
			font.setScale(0.8f);

			/** 显示价钱 **/
			try {
				GameList lastGameInfo = GameList.getGameBean(promoteData.exitGames.get(id).promote_onshow_id);
				drawString0(g, (lastGameInfo.getPrice() > 0 ? "Paid" : "Free"), x + area[4].centerX(), y + area[4].centerY(), 3,
				        0xffffff);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each static entry point forwards to the current instance, so the constructor must have run
	 * first.
	 */
	public static void showMoreGame(boolean enableReward) {
		PromotionSystem.setEnableReward(enableReward);
		PromotionSystem.getInstance()._showMoreGame();
	}

	public static void showExitDialog() {
		PromotionSystem.getInstance()._showExitDialog();
	}

	public static void showCatPromote(boolean enableCatPromote, int catDirect) {
		PromotionSystem.getInstance()._showCatPromote(enableCatPromote, catDirect);
	}

	public static void showFeature() {
		PromotionSystem.getInstance()._showFeature();
	}

	public static void showForceUpdate() {
		PromotionSystem.getInstance()._showForceUpdate();
	}

	public static void showRate() {
		PromotionSystem.getInstance().loadGameResource(RATE);
		// Opens the rate dialog and lets the handler prepare its feedback reward.
		PromotionSystem.getInstance().setState(RATE);
		PromotionSystem.getInstance().handler.prepareFeedbackReward();
	}

	public static void showDetails() {
		// Without a server record for this game, the handler's own package name is passed instead
		// of the store URL.
		if (PromoteData.thisGame == null) {
			PromotionSystem.getInstance().handler.showDetails(PromotionSystem.getInstance().handler.getPackageName());
		} else {
			PromotionSystem.getInstance().handler.showDetails(PromoteData.thisGame.game_android_url);
		}
	}

	/** 向服务器发送推广转化信息 **/
	public static void convertFeedback(int showGameId, int promoType) {
		System.out.println("==========convert info: game id = " + showGameId + "【" + GameList.getGameBean(showGameId).name_zh + "】+【"
		        + GameList.getGameBean(showGameId).game_android_url + "】 promo type = " + PromoProtrol.PROMOTYPESTR[promoType]);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					PromotionSystem.getInstance().promoProtrol.sendConvertInfo(PromoConfig.GameId, showGameId, promoType);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 获取已经安装却未奖励的游戏列表
	 **/
	public static void getReward(IPromoSystemRewardHandler rewardHandler) {
		GameReward.checkShouldReward(rewardHandler);
	}

	/**
	 * Places the cat in the middle of the chosen edge. catDirect must be 0..3, because it indexes
	 * catDirRefAction before the edge checks run. The position is set even when enableCatPromote
	 * is false.
	 */
	public void _showCatPromote(boolean enableCatPromote, int catDirect) {
		enableCatIcon = enableCatPromote;// 是否启用猫推广
		PromotionSystem.catDirect = catDirect;// 方向
		loadResource();// 加载素材
		ani.setAction(catDirRefAction[PromotionSystem.catDirect], -1);// 猫玩动画

		if (PromotionSystem.catDirect == CAT_UP) {// 上边
			catX = Global.halfScrW;
			catY = 0;
		} else if (PromotionSystem.catDirect == CAT_DOWN) {// 下边
			catX = Global.halfScrW;
			catY = Global.scrHeight;
		} else if (PromotionSystem.catDirect == CAT_LEFT) {// 左边
			catX = 0;
			catY = Global.halfScrH;
		} else if (PromotionSystem.catDirect == CAT_RIGHT) {// 右边
			catX = Global.scrWidth;
			catY = Global.halfScrH;
		}
	}

	public void _showForceUpdate() {
		loadGameResource(FORCE_UPDATE);

		GameList thisGame = PromoteData.thisGame;

		if (thisGame != null) {
			// Desktop reuses the Android upgrade flag. forceUpdate opens the Android upgrade URL
			// to match.
			if (thisGame.game_force_upgrade == true && Gdx.app.getType() == Application.ApplicationType.Android) {
				setState(FORCE_UPDATE);
				// Promo type 18 records that the upgrade prompt was shown. The dialog opens only
				// when the current platform's flag is set.
				convertFeedback(thisGame.game_id, 18);
			} else if (thisGame.game_force_upgrade_ios == true && Gdx.app.getType() == Application.ApplicationType.iOS) {
				setState(FORCE_UPDATE);
				convertFeedback(thisGame.game_id, 18);
			} else if (thisGame.game_force_upgrade == true && Gdx.app.getType() == Application.ApplicationType.Desktop) {
				setState(FORCE_UPDATE);
				convertFeedback(thisGame.game_id, 18);
			}
		}
	}

	/**
	 * Uses the same platform and flag choice as _showForceUpdate, so it opens the page that
	 * matches the dialog that was shown.
	 */
	public void forceUpdate() {
		GameList thisGame = PromoteData.thisGame;

		if (thisGame != null) {
			if (thisGame.game_force_upgrade == true && Gdx.app.getType() == Application.ApplicationType.Android) {
				handler.showDetails(thisGame.game_upgrade_android_url);
			} else if (thisGame.game_force_upgrade_ios == true && Gdx.app.getType() == Application.ApplicationType.iOS) {
				handler.showDetails(thisGame.game_upgrade_ios_url);
			} else if (thisGame.game_force_upgrade == true && Gdx.app.getType() == Application.ApplicationType.Desktop) {
				handler.showDetails(thisGame.game_upgrade_android_url);
			}
		}
	}

	/**
	 * Closes at once, without the slide-out.
	 */
	private void release() {
		setState(NO_STATE);
		clear();
	}

	public void _showExitDialog() {
		loadGameResource(EXIT);
		// initList returns true for EXIT even with no entries, so the dialog can open with an
		// empty list. Type 6 reports that the exit dialog was shown.
		if (initList(promoteData.exitGames, EXIT)) {
			setState(EXIT);
			convertFeedback(-1, 6);
		}
	}

	public void _showFeature() {
		if (promoteData.featureGames.size() > 0) {
			// The random pick has to come before loadGameResource, which loads the image for
			// showId. That call may clear featureGames, which is why the size is checked again
			// before showing.
			showId = Tool.getRandom(promoteData.featureGames.size());
		} else {
			return;
		}
		loadGameResource(FEATURE);
		if (promoteData.featureGames.size() > 0) {
			setState(FEATURE);
			convertFeedback(promoteData.featureGames.get(showId).promote_onshow_id, 0);
		}
	}

	public void _showMoreGame() {
		loadGameResource(MOREGAME);
		// Nothing happens when the list is empty. Type 3 reports that the list was opened.
		if (promoteData.moreGames.size() > 0) {
			if (initList(promoteData.moreGames, MOREGAME)) {
				setState(MOREGAME);
				convertFeedback(-1, 3);
			}
		}
	}

	public void loadGameResource(int code) {
		switch (code) {
		case MOREGAME:
			// Icons are loaded once and kept on each entry. A missing icon falls back to the
			// bundled copy, then to a placeholder.
			for (int i = 0; i < promoteData.moreGames.size(); i++) {
				String imageName = GameList.getGameBean(promoteData.moreGames.get(i).promote_onshow_id).game_icon;
				if (promoteData.moreGames.get(i).iconImage == null) {
					promoteData.moreGames.get(i).iconImage = loadImage(imageName, true);
				}
			}
			break;
		case EXIT:
			for (int i = 0; i < promoteData.exitGames.size(); i++) {
				String imageName = GameList.getGameBean(promoteData.exitGames.get(i).promote_onshow_id).game_icon;
				if (promoteData.exitGames.get(i).iconImage == null) {
					promoteData.exitGames.get(i).iconImage = loadImage(imageName, true);
				}
			}
			break;
		case FEATURE:
			// The feature image is reloaded on every show and the old texture is disposed. If the
			// current orientation has no image name, or loading fails, the whole featureGames list
			// is cleared, so no feature shows until the list is filled again.
			if (promoteData.featureGames.size() > 0) {
				String imageName;
				if (isLandscape) {
					imageName = GameList.getGameBean(promoteData.featureGames.get(showId).promote_onshow_id).game_feature_landscape;
				} else {
					imageName = GameList.getGameBean(promoteData.featureGames.get(showId).promote_onshow_id).game_feature_portrait;
				}
				if (imageName == null || imageName.equals("")) {
					promoteData.featureGames.clear();
					System.out.println("没有可以显示的弹窗");
					break;
				}
				if (promoteData.featureGames.get(showId).featureImage != null) {
					promoteData.featureGames.get(showId).featureImage.dispose();
				}
				promoteData.featureGames.get(showId).featureImage = loadImage(imageName, false);
				if (cantLoadRightImage || promoteData.featureGames.get(showId).featureImage == null) {
					promoteData.featureGames.clear();
					System.out.println("没有可以显示的弹窗");
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Tries external storage under externalRoot first. With needReplace it then tries the bundled
	 * copy under dataPromoteRoot, and finally the bundled null.jpg. Returns null only when every
	 * allowed attempt fails. cantLoadRightImage stays false only if the named image itself loaded.
	 */
	private Texture loadImage(String imageName, boolean needReplace) {
		cantLoadRightImage = false;
		String srcName = PromoConfig.externalRoot + imageName;
		System.out.println("======loading image: " + srcName);
		FileHandle fileHandle = Gdx.files.external(srcName);
		if (fileHandle.exists()) {
			try {
				return new Texture(fileHandle);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			System.err.println("内存卡上不存在【" + srcName + "】");
		}
		if (needReplace) {
			srcName = PromoConfig.dataPromoteRoot + imageName;
			fileHandle = Gdx.files.internal(srcName);
			if (fileHandle.exists()) {
				try {
					return new Texture(fileHandle);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				System.err.println("游戏内文件夹不存在【" + srcName + "】");
			}
			cantLoadRightImage = true;

			srcName = PromoConfig.dataPromoteRoot + "null.jpg";
			try {
				return new Texture(Gdx.files.internal(srcName));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			cantLoadRightImage = true;
		}
		return null;
	}

	private void loadResource() {
		if (ani == null) {
			ani = new Playerr(Sys.spriteRoot + "Promote");
			// Dialog areas are placed around the screen centre. Item areas are relative to (0,0)
			// because each row adds its own x and y when drawing.
			area_list = ani.getFrame(isLandscape ? 0 : 1).getReformedCollisionAreas(Global.halfScrW, Global.halfScrH);
			area_exit = ani.getFrame(2).getReformedCollisionAreas(Global.halfScrW, Global.halfScrH);
			area_upgrade = ani.getFrame(7).getReformedCollisionAreas(Global.halfScrW, Global.halfScrH);

			area_short_item = ani.getFrame(3).getReformedCollisionAreas(0, 0);
			area_long_item = ani.getFrame(4).getReformedCollisionAreas(0, 0);
			area_exit_item = ani.getFrame(10).getReformedCollisionAreas(0, 0);

			featureCloseArea = ani.getFrame(isLandscape ? 5 : 6).getReformedCollisionAreas(Global.halfScrW, Global.halfScrH)[0];
		}
	}

	/**
	 * Builds a new List with one item per entry. All items share the same area array and sprite.
	 * Icons are copied by reference from the entries, so loadGameResource must run first, as every
	 * caller does. Returns false for codes that have no list.
	 */
	private boolean initList(Vector<GamePromote> promoteGameList, int code) {
		switch (code) {
		case MOREGAME:
			if (isLandscape) {
				gameList = new List(area_list[0]);
				CollisionArea[] area = area_long_item;
				MoreGameItemLandscape[] items = new MoreGameItemLandscape[promoteGameList.size()];// 每个游戏Item
				for (int i = 0; i < promoteGameList.size(); i++) {
					items[i] = new MoreGameItemLandscape();// new出实例
					items[i].id = i;
					items[i].strData = new String[3];// 3个字串
					items[i].strData[0] = GameList.getGameBean(promoteGameList.get(i).promote_onshow_id).getName();
					items[i].strData[1] = GameList.getGameBean(promoteGameList.get(i).promote_onshow_id).getDescription();
					items[i].strData[2] = promoteGameList.get(i).getReward() + "";
					items[i].area = area;
					items[i].frameId = 4;
					items[i].ani = ani;
					items[i].icon = promoteGameList.get(i).iconImage;
				}
				gameList.setListItems(items, 120, true);
			} else {
				gameList = new List(area_list[0]);
				CollisionArea[] area = area_short_item;
				MoreGameItemPortrait[] items = new MoreGameItemPortrait[promoteGameList.size()];
				for (int i = 0; i < promoteGameList.size(); i++) {
					items[i] = new MoreGameItemPortrait();
					items[i].id = i;
					items[i].strData = new String[3];// 3个字串
					items[i].strData[0] = GameList.getGameBean(promoteGameList.get(i).promote_onshow_id).getName();
					items[i].strData[1] = GameList.getGameBean(promoteGameList.get(i).promote_onshow_id).getDescription();
					items[i].strData[2] = promoteGameList.get(i).getReward() + "";
					items[i].area = area;
					items[i].frameId = 3;
					items[i].ani = ani;
					items[i].icon = promoteGameList.get(i).iconImage;
				}
				gameList.setListItems(items, 120, true);
			}
			return true;
		case EXIT:
			CollisionArea[] area = area_exit_item;
			gameList = new List(area_exit[0]);
			ExitGameItem[] items = new ExitGameItem[promoteGameList.size()];
			for (int i = 0; i < promoteGameList.size(); i++) {
				items[i] = new ExitGameItem();
				items[i].id = i;
				items[i].strData = new String[3];// 3个字串
				items[i].strData[0] = GameList.getGameBean(promoteGameList.get(i).promote_onshow_id).getName();
				items[i].strData[1] = GameList.getGameBean(promoteGameList.get(i).promote_onshow_id).getDescription();
				items[i].strData[2] = promoteGameList.get(i).getReward() + "";
				items[i].area = area;
				items[i].frameId = 10;
				items[i].ani = ani;
				items[i].icon = promoteGameList.get(i).iconImage;
			}
			gameList.setListItems(items, 120, false);
			return true;
		default:
			System.err.println("其他推广方式？   code=" + code);
			return false;
		}
	}

	/**
	 * Starts the slide-out from the last table entry. paintHUD steps back and releases the screen
	 * when it reaches index 0.
	 */
	public void hideScreen() {
		menuIn = false;
		menuOffsetIndex = menuOffset.length - 1;
	}

	public void showEnterUrl(int showLocation, GameList gameData, int itemLocation) {
		/*
		 * 1.记录奖励方式；2.打开网址
		 */

		String url = gameData.game_android_url.trim();// 游戏包名
		// A pending reward is recorded only for games not yet installed. Whether rewards are
		// enabled decides which pending kind is stored.
		if (!gameData.installed) {// 如果游戏没有安装
			if (enableReward) {// 如果奖励开启
				GameReward.addRewardList(url, GameReward.TOBE_REWARD, itemLocation);
			} else {// 如果奖励关闭
				GameReward.addRewardList(url, GameReward.TOBE_REWARD_NOREWARD, itemLocation);
			}
		}
		handler.showDetails(url);
	}

	public void clear() {

	}
}
