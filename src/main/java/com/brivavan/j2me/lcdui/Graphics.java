package com.brivavan.j2me.lcdui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.brivavan.engine.Global;

/**
 * J2ME-style drawing on a libGDX batch. Every coordinate given here is top-left, y down; the
 * projection stays libGDX's y-up one, so this class flips y (y_gl = scrHeight - y) in its own
 * calls and in the positional draw forms it overrides. BitmapFont vertex draws are not flipped.
 * Colours are ARGB, and an alpha byte of 0 draws opaque.
 */
public class Graphics extends SpriteBatch {

	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;

	/** The colour last set by setColor2DWithRender, for tinting fonts. */
	public float r = 1, g = 1, b = 1, a = 1;

	private final Color color2D = new Color(1, 1, 1, 1);
	private final Color saved = new Color();
	private Font font;
	private float tx, ty;
	private boolean filter;
	private static Texture white;
	private final float[] quad = new float[20];

	private static float toFloatBits(Color c) {
		return c.toFloatBits();
	}

	private static void argb(int argb, Color c) {
		int alpha = (argb >>> 24) & 0xff;
		c.set(((argb >> 16) & 0xff) / 255f, ((argb >> 8) & 0xff) / 255f, (argb & 0xff) / 255f, alpha == 0 ? 1f : alpha / 255f);
	}

	private float fy(float y) {
		return Global.scrHeight - (y + ty);
	}

	private static Texture white() {
		if (white == null) {
			Pixmap p = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
			p.setColor(1, 1, 1, 1);
			p.fill();
			white = new Texture(p);
			p.dispose();
		}
		return white;
	}

	/** While setFilter(true) holds, textures are drawn with linear filtering; else with their own. */
	private void applyFilter(Texture t) {
		if (filter && t.getMagFilter() != Texture.TextureFilter.Linear) {
			flush();
			t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		}
	}

	public void setColor2D(int argb) {
		argb(argb, color2D);
	}

	public void setColor2DWithRender(int argb) {
		argb(argb, color2D);
		r = color2D.r;
		g = color2D.g;
		b = color2D.b;
		a = color2D.a;
		setColor(r, g, b, a);
	}

	public void setColor(float r, float g, float b) {
		setColor(r, g, b, getColor().a);
	}

	/** Tints what is drawn next; the fills after it take this colour too. */
	@Override
	public void setColor(float r, float g, float b, float a) {
		super.setColor(r, g, b, a);
		color2D.set(r, g, b, a);
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public Font getFont() {
		return font;
	}

	public void setFilter(boolean linear) {
		filter = linear;
	}

	public void translate(float dx, float dy) {
		tx += dx;
		ty += dy;
	}

	/** One quad of the white texture in the 2D colour; corners are y-down points. */
	private void fillQuad(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
		Texture t = white();
		float c = toFloatBits(color2D);
		float[] v = quad;
		float[] xs = { x1, x2, x3, x4 };
		float[] ys = { y1, y2, y3, y4 };
		for (int i = 0; i < 4; i++) {
			v[i * 5] = xs[i] + tx;
			v[i * 5 + 1] = fy(ys[i]);
			v[i * 5 + 2] = c;
			v[i * 5 + 3] = 0.5f;
			v[i * 5 + 4] = 0.5f;
		}
		super.draw(t, v, 0, 20);
	}

	public void fillRect(float x, float y, float w, float h) {
		fillQuad(x, y, x, y + h, x + w, y + h, x + w, y);
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		float dx = x2 - x1, dy = y2 - y1;
		float len = (float) Math.sqrt(dx * dx + dy * dy);
		if (len == 0)
			return;
		// a one pixel wide quad along the line
		float nx = -dy / len * 0.5f, ny = dx / len * 0.5f;
		fillQuad(x1 + nx, y1 + ny, x1 - nx, y1 - ny, x2 - nx, y2 - ny, x2 + nx, y2 + ny);
	}

	/**
	 * J2ME arc: the ellipse in the box (x,y,w,h), from startAngle counter-clockwise (as seen on
	 * screen) over arcAngle degrees, 0 degrees pointing right.
	 */
	public void fillArc(float x, float y, int w, int h, int startAngle, int arcAngle) {
		float cx = x + w / 2f, cy = y + h / 2f;
		int steps = Math.max(1, Math.abs(arcAngle) / 6);
		for (int i = 0; i < steps; i++) {
			double a1 = Math.toRadians(startAngle + arcAngle * i / (double) steps);
			double a2 = Math.toRadians(startAngle + arcAngle * (i + 1) / (double) steps);
			float x1 = cx + (float) Math.cos(a1) * w / 2f, y1 = cy - (float) Math.sin(a1) * h / 2f;
			float x2 = cx + (float) Math.cos(a2) * w / 2f, y2 = cy - (float) Math.sin(a2) * h / 2f;
			fillQuad(cx, cy, x1, y1, x2, y2, x2, y2);
		}
	}

	/** A convex or star-shaped polygon, filled as a fan from its first point. */
	public void fillPolygon(float[] xs, float[] ys) {
		for (int i = 1; i < xs.length - 1; i++) {
			fillQuad(xs[0], ys[0], xs[i], ys[i], xs[i + 1], ys[i + 1], xs[i + 1], ys[i + 1]);
		}
	}

	public void drawString(String str, float x, float y, int anchor) {
		if (font == null || str == null)
			return;
		BitmapFont bf = font.getBitmapFont(str);
		float w = bf.getBounds(str).width;
		float h = bf.getCapHeight();
		// BitmapFont draws y-up with y at the top of the capitals.
		bf.setColor(color2D);
		bf.draw(this, str, anchorX(x + font.offsetX, w, anchor) + tx, fy(anchorY(y + font.offsetY, h, anchor)));
	}

	/** The left edge of a box w wide whose anchor point is x. */
	private static float anchorX(float x, float w, int anchor) {
		return (anchor & RIGHT) != 0 ? x - w : (anchor & HCENTER) != 0 ? x - w / 2 : x;
	}

	/** The top edge of a box h high whose anchor point is y. */
	private static float anchorY(float y, float h, int anchor) {
		return (anchor & BOTTOM) != 0 ? y - h : (anchor & VCENTER) != 0 ? y - h / 2 : y;
	}

	public void drawImage(Image img, float x, float y, int anchor) {
		if (img == null)
			return;
		float w = img.getWidth(), h = img.getHeight();
		draw(img.region, anchorX(x, w, anchor), anchorY(y, h, anchor), w, h);
	}

	public void setClip(int x, int y, int w, int h) {
		setClipF(x, y, w, h);
	}

	public void setClipF(float x, float y, float w, float h) {
		flush();
		float sx = Gdx.graphics.getWidth() / (float) Global.scrWidth;
		float sy = Gdx.graphics.getHeight() / (float) Global.scrHeight;
		Gdx.gl.glEnable(GL10.GL_SCISSOR_TEST);
		Gdx.gl.glScissor(Math.round((x + tx) * sx), Math.round(fy(y + h) * sy), Math.round(Math.max(0, w) * sx), Math.round(Math.max(0, h) * sy));
	}

	public void resetClip() {
		flush();
		Gdx.gl.glDisable(GL10.GL_SCISSOR_TEST);
	}

	@Override
	public void draw(Texture texture, float x, float y, float width, float height) {
		applyFilter(texture);
		super.draw(texture, x + tx, fy(y + height), width, height);
	}

	@Override
	public void draw(TextureRegion region, float x, float y, float width, float height) {
		applyFilter(region.getTexture());
		super.draw(region, x + tx, fy(y + height), width, height);
	}

	@Override
	public void draw(TextureRegion region, float x, float y, float originX, float originY, float width, float height, float scaleX, float scaleY, float rotation) {
		applyFilter(region.getTexture());
		super.draw(region, x + tx, fy(y + height), originX, height - originY, width, height, scaleX, scaleY, -rotation);
	}

	@Override
	public void draw(Texture texture, float x, float y, float width, float height, int srcX, int srcY, int srcWidth, int srcHeight, boolean flipX, boolean flipY) {
		applyFilter(texture);
		super.draw(texture, x + tx, fy(y + height), width, height, srcX, srcY, srcWidth, srcHeight, flipX, flipY);
	}

	/** Starts a pass with the tint reset to white and no translation. */
	@Override
	public void begin() {
		tx = ty = 0;
		saved.set(1, 1, 1, 1);
		setColor(saved);
		super.begin();
	}
}
