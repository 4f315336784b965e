/*
 * Runs engine checks as tasks on the shared GLTest thread and asserts on what they return. Each
 * check feeds known input to an engine class and reads back a concrete result.
 */
package com.brivavan.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.Callable;

import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.math.Matrix4;
import com.brivavan.GLTest;
import com.brivavan.engine.storage.DataBase;
import com.brivavan.engine.util.Tool;
import com.brivavan.j2me.lcdui.Graphics;

public class CoreTest {

	/** A record reads back in the order it was written, and is gone after delete. */
	@Test
	public void recordRoundTrip() throws Exception {
		GLTest.run(new Runnable() {
			public void run() {
				// Uses its own "devteam/test/" folder, apart from the game's records.
				DataBase db = new DataBase("devteam/test/", "rec");
				db.putShort(-2);
				db.putInt(70000);
				db.putLong(1L << 40);
				db.putFloat(1.5f);
				db.putBool(true);
				// A non-ASCII character checks that the UTF encoding survives the round trip.
				db.putUTF("名");
				db.storeRec();
				try {
					// A fresh DataBase object reads the record, so the check goes through storage
					// and not through the writer's buffer.
					DataInputStream in = new DataBase("devteam/test/", "rec").getRecord();
					assertEquals(-2, in.readShort());
					assertEquals(70000, in.readInt());
					assertEquals(1L << 40, in.readLong());
					assertEquals(1.5f, in.readFloat(), 0);
					assertEquals(true, in.readBoolean());
					assertEquals("名", in.readUTF());
					in.close();
				} catch (java.io.IOException e) {
					// Runnable.run cannot throw a checked exception, so the IOException is
					// wrapped.
					throw new RuntimeException(e);
				}
				db.delete();
				// A missing record reads back as null.
				assertNull(new DataBase("devteam/test/", "rec").getRecord());
			}
		});
	}

	/** Graphics takes top-left, y-down coordinates: a rectangle at y 0 lands on the top rows. */
	@Test
	public void fillRectIsYDown() throws Exception {
		int[] px = GLTest.call(new Callable<int[]>() {
			public int[] call() {
				Graphics g = new Graphics();
				// setToOrtho2D puts the origin at the bottom left, so any y-down behaviour has to
				// come from Graphics itself.
				g.setProjectionMatrix(new Matrix4().setToOrtho2D(0, 0, Global.scrWidth, Global.scrHeight));
				Gdx.gl.glClearColor(0, 0, 0, 1);
				Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
				g.begin();
				g.setColor2D(0xff0000);
				g.fillRect(0, 0, 100, 10);
				g.end();
				g.dispose();
				// glReadPixels counts rows from the bottom
				return new int[] { red(5, Global.scrHeight - 5), red(5, 5) };
			}
		});
		// A red value above 200 near the top row, with 0 near the bottom, shows the rectangle was
		// drawn at the top.
		assertTrue(px[0] > 200 && px[1] == 0);
	}

	private static int red(int x, int y) {
		// glReadPixels needs a direct buffer. With GL_RGBA the first byte is the red channel.
		ByteBuffer b = ByteBuffer.allocateDirect(4).order(ByteOrder.nativeOrder());
		Gdx.gl.glReadPixels(x, y, 1, 1, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, b);
		// The mask reads the byte as unsigned, 0 to 255.
		return b.get(0) & 0xff;
	}

	/** Word wrap keeps words whole; a single word wider than the line stays on its own line. */
	@Test
	public void cutTokenWrapsWords() throws Exception {
		String[] lines = GLTest.call(new Callable<String[]>() {
			public String[] call() {
				// The width of "aa bb" plus one pixel lets "aa bb" fit on a line while "aa bb cc"
				// does not, so "cc" has to wrap.
				return Tool.cutToken(Global.fontFree.setTrueTypeSize(16), "aa bb cc", Global.fontFree.stringWidth("aa bb") + 1, " ");
			}
		});
		assertArrayEquals(new String[] { "aa bb", "cc" }, lines);
	}
}
