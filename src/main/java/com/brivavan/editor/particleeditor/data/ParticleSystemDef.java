/*
 * Holds the settings of one particle effect. read() fills it from a binary stream, and
 * createParticleSystem then hands this object to each new system. The fields follow the file's
 * order, and read() must run before a system is created, since nothing else sets them.
 */
package com.brivavan.editor.particleeditor.data;

import com.brivavan.j2me.lcdui.Image;
import com.brivavan.particle.CatParticleSystem;
import com.brivavan.particle.initializer.IParticleInitializer;
import com.brivavan.particle.initializer.VelocityInitializer;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * A particle system definition, read from a .par file. Format (big-endian, as DataInputStream
 * reads it; tools/par.py writes the game's files):
 * <pre>
 * UTF   image              particle image, a file in Sys.particleRoot (tinted by the colour)
 * float rate               particles emitted per second
 * float lifeMin, lifeMax   particle life in seconds
 * int   lifeCycle          emitting time of a new system in ms (Integer.MAX_VALUE: endless, 0: idle)
 * float sizeFrom, sizeTo   particle size in px at birth and at death
 * int   colorFrom, colorTo ARGB (alpha 0xff opaque) at birth and at death
 * byte  n                  then n velocity initializers: float xMin, xMax, yMin, yMax (px/s)
 * </pre>
 */
public class ParticleSystemDef {
	public String imageName;
	public float rate;
	public float lifeMin, lifeMax;
	public int lifeCycle;
	public float sizeFrom, sizeTo;
	public int colorFrom, colorTo;
	/**
	 * Replaced on every read(), with one VelocityInitializer per record in the file.
	 */
	public ArrayList<IParticleInitializer> initializers = new ArrayList<IParticleInitializer>();
	/** Loaded on the first paint and shared by every system made from this definition. */
	public Image image;

	public ParticleSystemDef() {
	}

	public void read(InputStream in) throws IOException {
		DataInputStream dis = new DataInputStream(in);
		try {
			imageName = dis.readUTF();
			rate = dis.readFloat();
			lifeMin = dis.readFloat();
			lifeMax = dis.readFloat();
			lifeCycle = dis.readInt();
			sizeFrom = dis.readFloat();
			sizeTo = dis.readFloat();
			colorFrom = dis.readInt();
			colorTo = dis.readInt();
			// Cleared first, so reading a second file into the same definition does not keep the
			// first file's initializers.
			initializers.clear();
			// Read as a signed byte: stored counts of 128 to 255 come out negative and add none,
			// so usable counts run from 0 to 127.
			int n = dis.readByte();
			for (int i = 0; i < n; i++) {
				// Java evaluates arguments left to right, so the four floats reach the constructor
				// in file order.
				initializers.add(new VelocityInitializer(dis.readFloat(), dis.readFloat(),
						dis.readFloat(), dis.readFloat()));
			}
		} finally {
			// Closing the DataInputStream also closes the caller's stream, on success or failure.
			dis.close();
		}
	}

	/**
	 * A new system with its own copies of the initializers. additive: drawn with additive
	 * blending.
	 */
	public CatParticleSystem createParticleSystem(boolean additive) {
		return new CatParticleSystem(this, additive);
	}
}
