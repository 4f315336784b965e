/*
 * Reads the level table from Level.bin in the definition root into static arrays, once, when load
 * is called. The file holds a count of column-type bytes, a record count, and then records in a
 * fixed field order that does not depend on those types. Any read error is printed, not thrown, so
 * datas can stay partly filled or keep its earlier value.
 */
package com.brivavan.sogmw.def;

import com.badlogic.gdx.utils.StreamUtils;
import com.brivavan.engine.Sys;
import com.brivavan.engine.util.Tool;

import java.io.DataInputStream;

public class Level {

	public static final int BYTE = 0;
	public static final int SHORT = 1;
	public static final int INT = 2;
	public static final int STRING = 3;

	public static int[] types;
	public static LevelBean[] datas;

	public static void load() {
		String localPath = Sys.defRoot + "Level.bin";

		DataInputStream ds = null;
		try {
			ds = Tool.getDataInputStream(localPath);
			// The type codes are stored only; the reads below follow a fixed layout and do not
			// consult them.
			types = new int[ds.readInt()];

			for (int i = 0; i < types.length; i++) {
				types[i] = ds.readByte();
			}

			int length = ds.readInt();
			datas = new LevelBean[length];
			for (int i = 0; i < length; i++) {
				LevelBean data = new LevelBean();
				data.name = ds.readUTF();
				data.descript = ds.readUTF();
				data.money = ds.readInt();
				data.waves = ds.readInt();
				data.mapName = ds.readUTF();
				// Every level has exactly four spawn points and four target points, read as x,y
				// pairs.
				data.bornX = new int[4];
				data.bornY = new int[4];
				data.targetX = new int[4];
				data.targetY = new int[4];
				for (int j = 0; j < 4; j++) {
					data.bornX[j] = ds.readInt();
					data.bornY[j] = ds.readInt();
				}
				for (int j = 0; j < 4; j++) {
					data.targetX[j] = ds.readInt();
					data.targetY[j] = ds.readInt();
				}
				data.flyType = ds.readInt();
				data.lives = ds.readInt();
				datas[i] = data;

			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// The stream is closed even after a failure, and a null stream from a failed open is
			// passed here too.
			StreamUtils.closeQuietly(ds);
		}
	}

	public static class LevelBean {
		public String name, descript, mapName;
		public int money, waves;
		public int[] bornX, bornY;
		public int[] targetX, targetY;
		public int flyType;
		public int lives;
	}

}
