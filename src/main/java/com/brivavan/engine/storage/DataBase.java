/*
 * Saves and loads one record as a file of raw values. The put calls stage values in an in-memory
 * stream, storeRec writes the staged bytes to the file in one go, and getRecord returns a stream
 * over the file that must be read with the same types in the same order.
 */
package com.brivavan.engine.storage;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

/**
 * One record in external storage, Gdx.files.external(folder + name). The put calls fill a buffer
 * in call order (DataOutputStream, big-endian, no tags); storeRec writes it, replacing the record,
 * and getRecord reads it back in the same order.
 */
public class DataBase {

	private final FileHandle file;
	/**
	 * storeRec does not clear it, so each store writes every value put since this object was made.
	 */
	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	private final DataOutputStream out = new DataOutputStream(buffer);

	public DataBase(String folder, String name) {
		file = Gdx.files.external(folder + name);
	}

	public void putShort(int v) {
		try {
			out.writeShort(v);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void putInt(int v) {
		try {
			out.writeInt(v);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void putLong(long v) {
		try {
			out.writeLong(v);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void putFloat(float v) {
		try {
			out.writeFloat(v);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void putBool(boolean v) {
		try {
			out.writeBoolean(v);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * writeUTF starts with a two-byte length, so a string over 65535 encoded bytes throws; that
	 * error is only printed, and the string is not written.
	 */
	public void putUTF(String v) {
		try {
			out.writeUTF(v);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void storeRec() {
		file.writeBytes(buffer.toByteArray(), false);
	}

	public void delete() {
		file.delete();
	}

	public boolean exists() {
		return file.exists();
	}

	/** The stored record, or null when there is none. */
	public DataInputStream getRecord() {
		// Opens a new stream on each call; the caller closes it.
		return exists() ? new DataInputStream(file.read()) : null;
	}
}
