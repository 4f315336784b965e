/*
 * Reads the tower table from Tower.bin under Sys.defRoot into the static arrays types and datas,
 * which other code reads after load has run. Through DataInputStream every int and float is
 * big-endian and every string is a readUTF length-prefixed string. The file holds an int count and
 * that many bytes for types, then an int count and that many fixed-order records, each parsed into
 * a TowerBean whose arrays hold three values.
 */
package com.brivavan.sogmw.def;

import com.badlogic.gdx.utils.StreamUtils;
import com.brivavan.engine.Sys;
import com.brivavan.engine.util.Tool;

import java.io.DataInputStream;

public class TurretDef {

    public static final int BYTE = 0;
    public static final int SHORT = 1;
    public static final int INT = 2;
    public static final int STRING = 3;

    /**
     * Null until load runs. If a read fails partway, the slots from the failing record onward stay
     * null.
     */
    public static TowerBean[] datas;

    static public int[] types;

    public static void load() {
        DataInputStream dis = null;
        try {
            dis = Tool.getDataInputStream(Sys.defRoot + "Tower.bin");
            types = new int[dis.readInt()];
            for (int i = 0; i < types.length; i++) {
                // readByte is signed, so a stored byte 0xFF becomes -1 here, not 255.
                types[i] = dis.readByte();
            }

            datas = new TowerBean[dis.readInt()];
            for (int i = 0; i < datas.length; i++) {
                // After its three strings each record has 129 fixed bytes: area 1, bulletType and
                // buildMoney 8, then ten groups of three ints or floats at 12 bytes each. The read
                // order must match the file exactly.
                TowerBean data = new TowerBean();
                data.name = dis.readUTF();
                data.descript = dis.readUTF();
                data.area = dis.readByte();
                data.anim = dis.readUTF();
                data.bulletType = dis.readInt();
                data.buildMoney = dis.readInt();

                data.hp = new int[3];
                for (int j = 0; j < data.hp.length; j++)
                    data.hp[j] = dis.readInt();

                data.minatt = new int[3];
                data.maxatt = new int[3];
                // Min and max are interleaved per index, so the file order is min0, max0, min1,
                // max1, min2, max2; the sight loop reads the same way.
                for (int j = 0; j < data.minatt.length; j++) {
                    data.minatt[j] = dis.readInt();
                    data.maxatt[j] = dis.readInt();
                }

                data.minsight = new int[3];
                data.maxsight = new int[3];
                for (int j = 0; j < data.minsight.length; j++) {
                    data.minsight[j] = dis.readInt();
                    data.maxsight[j] = dis.readInt();
                }

                data.delay = new int[3];
                for (int j = 0; j < data.delay.length; j++) {
                    data.delay[j] = dis.readInt();
                }

                data.money = new int[3];
                for (int j = 0; j < data.money.length; j++) {
                    data.money[j] = dis.readInt();
                }

                data.slowSum = new int[3];
                for (int j = 0; j < data.slowSum.length; j++) {
                    data.slowSum[j] = dis.readInt();
                }
                
                data.slowEff = new float[3];
                for (int j = 0; j < data.slowSum.length; j++) {
                    data.slowEff[j] = dis.readFloat();
                }
                
                data.hurtRange = new int[3];
                for (int j = 0; j < data.hurtRange.length; j++) {
                    data.hurtRange[j] = dis.readInt();
                }

                datas[i] = data;

            }

        } catch (Exception e) {
            // Any read error, such as EOF on a short file or a negative count, is only printed,
            // and the arrays keep whatever was filled.
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(dis);
        }
    }

    static public class TowerBean {
        public String name, descript;
        public byte area;
        public String anim;
        public int bulletType;
        public int buildMoney;

        public int[] hp;
        public int[] minatt, maxatt;
        public int[] minsight, maxsight;
        public int[] delay;
        public int[] money;
        public int[] slowSum;
        public float[] slowEff;
        public int[] hurtRange;
    }
}
