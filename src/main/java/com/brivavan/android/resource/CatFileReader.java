/*
 * Resolves the path among the application's internal files; no file is opened until the handle is
 * read.
 */
package com.brivavan.android.resource;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

/** Opens a packaged data file; read() on the result gives its stream. */
public class CatFileReader {

	public static FileHandle read(String path) {
		return Gdx.files.internal(path);
	}
}
