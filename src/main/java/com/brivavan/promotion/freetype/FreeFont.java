/*
 * Builds a FreeType bitmap font that holds the given characters plus a fixed ASCII set, scaled by
 * a DPI factor and drawn with linear filtering. The generator is cached in a static field on the
 * first call, so later calls reuse that first font file whatever file they pass.
 */
package com.brivavan.promotion.freetype;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.brivavan.engine.Sys;

public class FreeFont {
	
	private static FreeTypeFontGenerator generator=null;
	
	public static BitmapFont createBitmapFont(FileHandle fontFile, String specFont, int fontSize, float dpiScale){
		String realCharacters=specFont;
		realCharacters=realCharacters+"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890!`?'.,;:()[]{}<>|/@^$-%+=#_&~*\u007f";
		
		realCharacters=removeRepeatedChar(realCharacters);
		System.out.println(realCharacters);
		if(generator==null){
			generator=new FreeTypeFontGenerator(fontFile);
		}
		// The DOTALL pattern drops each character that appears again later, keeping its last copy.
		realCharacters=realCharacters.replaceAll("(?s)(.)(?=.*\\1)", "");
		FreeTypeFontGenerator.FreeTypeBitmapFontData fontData = generator.generateData(fontSize, realCharacters, false);
		fontData.scaleX=dpiScale;
		fontData.scaleY=dpiScale;
		TextureRegion tr=fontData.getTextureRegion();
		tr.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		return new BitmapFont(fontData, fontData.getTextureRegion(), false);
	}
	
	public static BitmapFont createBitmapFont(String specFont, int fontSize, float dpiScale){
		FileHandle fontFile=Gdx.files.internal(Sys.rootSuffix+"PromotionSysFont.jpg");
		return createBitmapFont(fontFile, specFont, fontSize, dpiScale);
	}
	
	/**
	 * Appends each character, then blanks all its copies, and drops the blanks at the end; "abca"
	 * gives "abc", and spaces in the input are removed too.
	 */
	public static String removeRepeatedChar(String str){
		if(str!=null){
			StringBuilder sb=new StringBuilder();
			for(int i=0;i<str.length();i++){
				char c=str.charAt(i);
				sb.append(c);
				str=str.replace(c, ' ');
			}
			str=sb.toString().replace(" ", "");
		}
		return str;
	}

}
