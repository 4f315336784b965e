/*
 * Talks HTTP to the promotion server: it fetches the promotion list and its images, keeps a copy
 * of the list on external storage, and posts conversion reports. Every call goes through request,
 * which blocks its caller for up to the timeouts. The fetched list reaches PromoteData through
 * postRunnable, so it is applied on the render thread.
 */
package com.brivavan.promotion.bean;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.brivavan.promotion.IPromoSystemDeviceHandler;
import com.brivavan.promotion.ui.PromotionSystem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Client of the promotion server at PromoConfig.serverUrl:
 * GET promo/list?game=&package=&imei=&lang= answers the promotion list (see PromoteData),
 * GET promo/img/NAME answers an image, and POST promo/convert with the form
 * game=&show=&type=&package=&imei= reports one conversion.
 */
public class PromoProtrol {

	/** Names of the conversion types, by type number. */
	public static String[] PROMOTYPESTR = { "feature shown", "feature clicked", "feature installed", "more games shown",
	        "more games clicked", "more games installed", "exit shown", "exit clicked", "exit installed", "cat shown", "cat clicked",
	        "cat installed", "unused 12", "unused 13", "unused 14", "unused 15", "unused 16", "unused 17", "force update shown",
	        "force update accepted" };

	private PromoteData data;

	public PromoProtrol(PromoteData data) {
		this.data = data;
	}

	/**
	 * Fetches the promotion list, downloads the images it names that are not on the device yet,
	 * saves the list for readLocalRecord and then has the render thread fill PromoteData with it.
	 * Blocks; a failure leaves the data as it was.
	 */
	public void sendRequestPromoList() {
		IPromoSystemDeviceHandler handler = PromotionSystem.getInstance().handler;
		try {
			// The ids are URL-encoded; the language is sent as the number getSystemLanguage
			// returns.
			final String text = new String(request("promo/list?game=" + PromoConfig.GameId + "&package=" + encode(handler.getPackageName())
			        + "&imei=" + encode(handler.getIMEI()) + "&lang=" + handler.getSystemLanguage(), null), "UTF-8");
			JsonValue games = new JsonReader().parse(text).get("games");
			// A failed image download throws out of the loop, so the list is then neither saved
			// nor applied; a missing games field fails the same way.
			for (JsonValue g : games) {
				downloadImage(g.getString("game_icon", ""));
				downloadImage(g.getString("game_feature_landscape", ""));
				downloadImage(g.getString("game_feature_portrait", ""));
			}
			// Saved only after every named image is on the device, so a saved list never names an
			// image that failed to download.
			Gdx.files.external(PromoConfig.localRecord).writeString(text, false, "UTF-8");
			// readList runs later on the render thread, so PromoteData is changed there rather
			// than on this thread.
			Gdx.app.postRunnable(new Runnable() {

				@Override
				public void run() {
					data.readList(text);
				}
			});
		} catch (Exception e) {
			System.err.println("promotion list not fetched: " + e);
		}
	}

	/** Reports that the game gameId showed promotion type promoType of game showGameId (-1: none). */
	public void sendConvertInfo(int gameId, int showGameId, int promoType) throws IOException {
		// The response body is ignored; failures reach the caller as IOException, unlike the list
		// fetch.
		IPromoSystemDeviceHandler handler = PromotionSystem.getInstance().handler;
		request("promo/convert", "game=" + gameId + "&show=" + showGameId + "&type=" + promoType + "&package="
		        + encode(handler.getPackageName()) + "&imei=" + encode(handler.getIMEI()));
	}

	private void downloadImage(String name) throws IOException {
		if (name.equals("")) {
			return;
		}
		FileHandle f = Gdx.files.external(PromoConfig.externalRoot + name);
		// A file already present is kept, so each image name is downloaded only once.
		if (!f.exists()) {
			f.writeBytes(request("promo/img/" + encode(name), null), false);
		}
	}

	private static String encode(String s) throws IOException {
		// Prefixing "" turns null into the text "null" instead of throwing.
		return URLEncoder.encode("" + s, "UTF-8");
	}

	/** GET, or POST of a form when form is not null; gives the answer's body. */
	private static byte[] request(String path, String form) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(PromoConfig.serverUrl + path).openConnection();
		// Each request may wait up to 5 s to connect and up to 10 s for each read.
		c.setConnectTimeout(5000);
		c.setReadTimeout(10000);
		try {
			if (form != null) {
				c.setDoOutput(true);
				c.setRequestMethod("POST");
				c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = c.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			// Any code but 200 becomes an IOException naming the code and the path; the finally
			// block still disconnects.
			if (c.getResponseCode() != 200) {
				throw new IOException("HTTP " + c.getResponseCode() + " for " + path);
			}
			InputStream in = c.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// read returns -1 at the end of the stream; with a 4096-byte buffer it never returns
			// 0.
			while ((n = in.read(buf)) > 0) {
				bytes.write(buf, 0, n);
			}
			in.close();
			return bytes.toByteArray();
		} finally {
			c.disconnect();
		}
	}
}
