/*
 * A mutable pair of int coordinates with public fields.
 */
package com.brivavan.engine.util;

public class Point {

	public int x, y;
}
