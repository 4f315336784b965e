/*
 * Drives the promotion overlay with no window. A separate JVM runs stubs/PromoServer.java on a
 * free port, the URL it prints becomes PromoConfig.serverUrl, and PromotionSystem is built on the
 * render thread through GLTest before any test runs. All tests share one static PromotionSystem,
 * one Device handler and the promotion folder under the user's home. Tests that rebuild the
 * overlay must put the URL or language back in finally blocks so later tests see the normal setup.
 * Network results are awaited by polling or by letting the render thread run a frame. The List and
 * FreeFont checks need no server.
 */
package com.brivavan.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brivavan.GLTest;
import com.brivavan.engine.animation.normal.CollisionArea;
import com.brivavan.j2me.lcdui.Graphics;
import com.brivavan.promotion.bean.PromoConfig;
import com.brivavan.promotion.bean.PromoteData;
import com.brivavan.promotion.data.GameList;
import com.brivavan.promotion.freetype.FreeFont;
import com.brivavan.promotion.ui.Item;
import com.brivavan.promotion.ui.List;
import com.brivavan.promotion.ui.PromotionSystem;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The overlay's jobs that need no window, against the promotion stand-in (stubs/PromoServer.java). */
public class PromotionOverlayTest {

	/**
	 * Child JVM serving the promotion requests; stop() destroys it.
	 */
	static Process server;
	/**
	 * Base URL ending in '/', read from the server's output; get appends paths to it. It stays
	 * null if the server prints no address within the wait in start.
	 */
	static String serverUrl;
	/**
	 * Overlay under test, replaced each time startOverlay runs; tests read its promoteData, state
	 * and font.
	 */
	static PromotionSystem ps;
	/**
	 * Folder where the overlay keeps its records (rec_promoList, rec_gameReward) and fetched
	 * icons.
	 */
	static final File promoDir = new File(System.getProperty("user.home"), PromoConfig.externalRoot);

	/**
	 * Device handler whose installed list and language the tests change to act out an install or
	 * another system language; its other callbacks do nothing.
	 */
	static class Device implements IPromoSystemDeviceHandler {
		String[] installed = { "com.brivavan.zuma0" };
		int language = 0;

		public void prepareFeedbackReward() {
		}

		public void addRewardPoints(int points) {
		}

		public String getIMEI() {
			return "test";
		}

		public String getPackageName() {
			return "com.brivavan.zuma0";
		}

		public String[] getInstalledPackages() {
			return installed;
		}

		public void exitGame() {
		}

		public void showDetails(String str) {
		}

		public int getSystemLanguage() {
			return language;
		}
	}

	/**
	 * One instance is passed to every overlay built, so changes to installed or language reach the
	 * current one.
	 */
	static Device device = new Device();

	@BeforeClass
	public static void start() throws Exception {
		// The child's merged output goes to a file so it can be read while the child runs;
		// readAllBytes sees what has been written so far.
		File out = File.createTempFile("promoserver", ".out");
		out.deleteOnExit();
		// Port argument 0 lets the server choose a free port, which is why the URL has to be read
		// back from its output.
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/PromoServer.java", "0").redirectErrorStream(true)
		        .redirectOutput(out).start();
		// Polls every 100 ms, 300 times, so the server gets up to 30 s to print its 'listening on
		// ' line.
		for (int i = 0; i < 300 && serverUrl == null; i++) {
			Thread.sleep(100);
			String s = new String(Files.readAllBytes(out.toPath()), "UTF-8");
			if (s.contains("listening on ")) {
				serverUrl = s.substring(s.indexOf("http"), s.indexOf("/\n", s.indexOf("http")) + 1);
			}
		}
		// Set before the overlay is built so its requests go to this server.
		PromoConfig.serverUrl = serverUrl;
		// Deleting these records means no earlier run's cached list or pending reward affects the
		// counts asserted below.
		new File(promoDir, "rec_gameReward").delete();
		new File(promoDir, "rec_promoList").delete();
		startOverlay();
	}

	/** Starts the overlay on the render thread, as the program does at its start. */
	static void startOverlay() throws Exception {
		// The constructor runs inside GLTest.run, so the overlay is created on the render thread.
		GLTest.run(new Runnable() {
			public void run() {
				ps = new PromotionSystem(device, true);
			}
		});
	}

	@AfterClass
	public static void stop() {
		server.destroy();
	}

	/** Fetches the list and lets the render thread take it in. */
	static void fetch() throws Exception {
		PromotionSystem.getInstance().promoProtrol.sendRequestPromoList();
		// One frame lets the render thread take in the response, so the data is there for the
		// assertions that follow fetch.
		GLTest.frames(1);
	}

	static String get(String path) throws Exception {
		InputStream in = new URL(serverUrl + path).openStream();
		// The \A delimiter makes the whole stream one token, so next() returns the full body. An
		// empty body has no token and gives "" instead.
		Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
		String text = s.hasNext() ? s.next() : "";
		in.close();
		return text;
	}

	@Test
	public void fetchedListFillsMoreGamesAndExitLists() throws Exception {
		fetch();
		// The server's list gives four more-games entries and two exit entries, the first with
		// onshow id 5. It also sets PromoteData.thisGame.
		assertEquals(4, ps.promoteData.moreGames.size());
		assertEquals(2, ps.promoteData.exitGames.size());
		assertEquals(5, ps.promoteData.exitGames.get(0).promote_onshow_id);
		assertEquals(2, PromoteData.thisGame.game_id);
		// The fetch also writes icon files into promoDir, here the one for entry 4.
		assertTrue(new File(promoDir, "icon_4.png").exists());
		GLTest.run(new Runnable() {
			public void run() {
				// showExitDialog is called on the render thread, like all other overlay work.
				PromotionSystem.showExitDialog();
			}
		});
		assertEquals(PromotionSystem.EXIT, ps.state);
		// Puts the state back so the exit dialog does not stay open for later tests that share ps.
		ps.setState(PromotionSystem.NO_STATE);
	}

	@Test
	public void conversionReachesStandIn() throws Exception {
		// The conversion is sent in the background, so /promo/conversions is polled for up to 5 s
		// until the show and type values appear.
		PromotionSystem.convertFeedback(4, 4);
		String log = "";
		for (int i = 0; i < 50 && !log.contains("show=4&type=4"); i++) {
			Thread.sleep(100);
			log = get("promo/conversions");
		}
		// On failure, the fetched log is shown as the message.
		assertTrue(log, log.contains("game=" + PromoConfig.GameId + "&show=4&type=4"));
	}

	@Test
	public void pendingRewardIsPaidOnceAfterInstall() throws Exception {
		fetch();
		// paid[0] counts reward calls and paid[1] sums the coins; an array lets the anonymous
		// handler change them.
		final int[] paid = new int[2];
		final IPromoSystemRewardHandler coins = new IPromoSystemRewardHandler() {
			public void rewardCoins(int n) {
				paid[0]++;
				paid[1] += n;
			}
		};
		GLTest.run(new Runnable() {
			public void run() {
				// Opening game 5 from the more-games list is what the later getReward calls pay
				// for once its package is installed.
				ps.showEnterUrl(PromotionSystem.MOREGAME, GameList.getGameBean(5), 5);
				// a restart reads the records back
				new PromoteData().readLocalRecord();
				// Before the install nothing is paid. After com.brivavan.blockpuzzle appears, the
				// next call pays 200 and the third pays nothing, so the totals are 1 call and 200
				// coins.
				PromotionSystem.getReward(coins);
				device.installed = new String[] { "com.brivavan.zuma0", "com.brivavan.blockpuzzle" };
				PromotionSystem.getReward(coins);
				PromotionSystem.getReward(coins);
			}
		});
		// Puts back the single installed package for later tests.
		device.installed = new String[] { "com.brivavan.zuma0" };
		assertEquals(1, paid[0]);
		assertEquals(200, paid[1]);
	}

	@Test
	public void localCopyIsReadWhenServerIsDown() throws Exception {
		fetch();
		// Binding port 0 and then closing it gives a port with nothing listening, so the overlay's
		// fetch fails and it has to read the record written by the fetch above.
		ServerSocket s = new ServerSocket(0);
		PromoConfig.serverUrl = "http://127.0.0.1:" + s.getLocalPort() + "/";
		s.close();
		// With GameList emptied, the name asserted below can only come from the local record.
		GameList.datas.clear();
		try {
			startOverlay();
			assertEquals(4, ps.promoteData.moreGames.size());
			assertEquals(2, ps.promoteData.featureGames.size());
			assertEquals("Tank Rush", GameList.getGameBean(4).getName());
		} finally {
			// Restores the working server for later tests.
			PromoConfig.serverUrl = serverUrl;
		}
	}

	@Test
	public void fetchedNamesGetGlyphsOnAFirstStart() throws Exception {
		// With no list record, the names can come only from the server on this start.
		new File(promoDir, "rec_promoList").delete();
		GameList.datas.clear();
		device.language = 1;
		try {
			startOverlay();
			// '坦' is only in the fetched list ("坦克冲锋"), not in the overlay's own texts
			boolean drawn = false;
			// Polls for up to 10 s. Each check runs on the render thread, where the font is used,
			// until the glyph from the fetched name is in it.
			for (int i = 0; i < 100 && !drawn; i++) {
				Thread.sleep(100);
				drawn = GLTest.call(new Callable<Boolean>() {
					public Boolean call() {
						return ps.font.containsCharacter('坦');
					}
				});
			}
			assertTrue(drawn);
		} finally {
			device.language = 0;
			// Rebuilds the overlay under language 0 so later tests get the usual font.
			startOverlay();
		}
	}

	@Test
	public void upwardFlingSlowsDownToAStop() throws Exception {
		// pos[0] is the last drawn row's offset from its unscrolled place (y − 100 × id), which is
		// the list's scroll position; rows are 100 px tall.
		final float[] pos = new float[1];
		// 400 rows of 100 px give 40000 px to scroll, so the fling does not reach the end.
		final Item[] rows = new Item[400];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = new Item() {
				public void drawItem(Graphics g, float x, float y, int index) {
					pos[0] = y - 100 * id;
				}
			};
			rows[i].id = i;
		}
		// The viewport is 800 × 100 at the origin, one row high.
		final List list = new List(new CollisionArea(0, 0, 800, 100));
		list.setListItems(rows, 100, true);
		// A press at y 450 released at y 50 is a 400 px upward gesture. The 60 ms sleep gives it a
		// duration.
		list.pointerPressed(400, 450);
		Thread.sleep(60);
		list.pointerReleased(400, 50);
		float last = GLTest.call(new Callable<Float>() {
			public Float call() {
				Graphics g = new Graphics();
				float before = 0, step = 0;
				// Each of the 1000 paints advances the fling. step keeps the last nonzero change,
				// which is the final move before the list stopped.
				for (int i = 0; i < 1000; i++) {
					list.paint(g, 0, 0);
					if (pos[0] != before)
						step = pos[0] - before;
					before = pos[0];
				}
				g.dispose();
				return step;
			}
		});
		// the speed shrinks by its size down to below 1 (it used to stop dead between -3 and -2)
		assertTrue("" + last, last < 0 && last > -1.25f);
	}

	/** A scrollable list of one 120 px row, its area starting at y 120. */
	private static List oneRowList(float height) {
		// The row draws nothing; only its hit area matters.
		Item[] rows = { new Item() {
			public void drawItem(Graphics g, float x, float y, int index) {
			}
		} };
		// With a row height of 120, the single row covers y 120 to 240 of the area.
		List list = new List(new CollisionArea(0, 120, 800, height));
		list.setListItems(rows, 120, true);
		return list;
	}

	@Test
	public void aTapAboveTheListPicksNoRow() throws Exception {
		List list = oneRowList(240);
		list.pointerPressed(400, 60); // the title bar above the list
		// pointerReleased gives the picked row index, or -1 when none is picked; y 150 lies inside
		// the row's 120–240 span.
		assertEquals(-1, list.pointerReleased(400, 60));
		list.pointerPressed(400, 150);
		assertEquals(0, list.pointerReleased(400, 150));
	}

	@Test
	public void aShortListDraggedUpKeepsItsRowsInPlace() throws Exception {
		List list = oneRowList(360);
		// A 250 px upward drag. The area is taller than its one row, so the row must stay at y
		// 120–240 and be picked at y 130.
		list.pointerPressed(400, 400);
		list.pointerDragged(400, 150);
		list.pointerReleased(400, 150);
		list.pointerPressed(400, 130); // the one row, at the top of the list
		assertEquals(0, list.pointerReleased(400, 130));
	}

	@Test
	public void promotionFontIsMadeAtTheScaleAskedFor() throws Exception {
		// A delta of 0 means the scale must be exactly 2.
		assertEquals(2f, GLTest.call(new Callable<Float>() {
			public Float call() {
				// A font for the single glyph "A" at size 12 and scale 2. Only its scale is read
				// after dispose.
				com.badlogic.gdx.graphics.g2d.BitmapFont f = FreeFont.createBitmapFont("A", 12, 2f);
				f.dispose();
				return f.getScaleX();
			}
		}), 0);
	}
}
