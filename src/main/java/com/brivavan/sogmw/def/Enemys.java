/*
 * Reads the enemy table into static arrays that other code indexes by enemy id, so load() must run
 * before either array is read. A read error is only printed. The arrays then keep what was read so
 * far, and later entries of datas stay null.
 */
package com.brivavan.sogmw.def;

import com.brivavan.engine.Sys;
import com.brivavan.engine.util.Tool;

import java.io.DataInputStream;

/**
 * Loads the enemy definitions from Enemy.bin, laid out like Tower.bin: an int type count, a byte
 * per type, an int record count, then per record id, name, anim, walkType, bulletType, hp, byte
 * life, money, score, special, float speed, and the per-level arrays (3 entries each): min/max
 * attack pairs, min/max sight pairs, delay, hurtRange. Index = enemy id: 0-7 ground, 8-11 air.
 */
public class Enemys {

	public static EnemysBean[] datas;

	/**
	 * One entry per type in the file, each widened from a byte.
	 */
	public static int[] types;

	public static void load() {
		try {
			DataInputStream dis = Tool.getDataInputStream(Sys.defRoot + "Enemy.bin");
			// The count is read before the entries so the array can be sized first; a count of 0
			// gives an empty array.
			types = new int[dis.readInt()];
			for (int i = 0; i < types.length; i++) {
				// readByte is signed, so a stored byte above 127 comes back negative.
				types[i] = dis.readByte();
			}
			datas = new EnemysBean[dis.readInt()];
			for (int i = 0; i < datas.length; i++) {
				EnemysBean data = new EnemysBean();
				data.id = dis.readInt();
				data.name = dis.readUTF();
				data.anim = dis.readUTF();
				data.walkType = dis.readInt();
				data.bulletType = dis.readInt();
				data.hp = dis.readInt();
				data.life = dis.readByte();
				data.money = dis.readInt();
				data.score = dis.readInt();
				data.special = dis.readInt();
				data.speed = dis.readFloat();
				// Min and max are read interleaved, min0, max0, min1, max1, min2, max2, so index j
				// pairs the two arrays for level j.
				data.minatt = new int[3];
				data.maxatt = new int[3];
				for (int j = 0; j < 3; j++) {
					data.minatt[j] = dis.readInt();
					data.maxatt[j] = dis.readInt();
				}
				data.minsight = new int[3];
				data.maxsight = new int[3];
				// The sight pairs use the same interleaved order as the attack pairs above.
				for (int j = 0; j < 3; j++) {
					data.minsight[j] = dis.readInt();
					data.maxsight[j] = dis.readInt();
				}
				data.delay = new int[3];
				for (int j = 0; j < 3; j++) {
					data.delay[j] = dis.readInt();
				}
				data.hurtRange = new int[3];
				for (int j = 0; j < 3; j++) {
					data.hurtRange[j] = dis.readInt();
				}
				// The bean is stored only once every field has been read, so a failed read leaves
				// this slot null and never half filled.
				datas[i] = data;
			}
			dis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * One enemy record. walkType 0 walks, 1 flies. life is the number of lives lost when it gets
	 * through, money the kill reward, score both the kill score and the wave budget cost.
	 */
	public static class EnemysBean {
		public int id;
		public String name, anim;
		public int walkType;
		public int bulletType;
		public int hp;
		public byte life;
		public int money;
		public int score;
		public int special;
		public float speed;
		public int[] minatt, maxatt;
		public int[] minsight, maxsight;
		public int[] delay;
		public int[] hurtRange;
	}
}
