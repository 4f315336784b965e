/*
 * A SubSys screen driven by an int state with seven values, from logo to level select. logic runs
 * a per-frame step only for the logo state, while paint picks one draw method for each state. The
 * other SubSys callbacks do nothing here.
 */
package com.brivavan.promotion.demo;

import com.brivavan.engine.SimpleGame;
import com.brivavan.engine.SubSys;
import com.brivavan.engine.storage.DataBase;
import com.brivavan.j2me.lcdui.Graphics;

import java.io.DataInputStream;
import java.io.IOException;

public class LOLCover implements SubSys{

	public SimpleGame game;
	public static final int STATE_LOGO=0;
	public static final int STATE_MAINMENU=1;
	public static final int STATE_HELP=2;
	public static final int STATE_ABOUT=3;
	public static final int STATE_SHOP=4;
	public static final int STATE_RECORDSELECT=5;
	public static final int STATE_LEVELSELECT=6;
	
	/**
	 * Starts at 0, STATE_LOGO; a value outside 0 to 6 matches no case in logic or paint, so
	 * nothing is updated or drawn.
	 */
	public int state;
	
	public LOLCover(SimpleGame game){
		this.game=game;
	}
	
	@Override
	public void init() {

	}

	@Override
	public void logic() {
		// Only STATE_LOGO has a logic step; the other cases break without work.
		switch(state){
			case STATE_LOGO:
				case_state_logo();
				break;
			case STATE_MAINMENU:
				break;
			case STATE_HELP:
				break;
			case STATE_ABOUT:
				break;
			case STATE_SHOP:
				break;
			case STATE_RECORDSELECT:
				break;
			case STATE_LEVELSELECT:
				break;
		}
	}

	@Override
	public void paint(Graphics g, float X, float Y) {
		// The X and Y offsets are not passed on to the draw methods.
		switch(state){
			case STATE_LOGO:
				draw_state_logo(g);
				break;
			case STATE_MAINMENU:
				draw_state_mainmenu(g);
				break;
			case STATE_HELP:
				draw_state_help(g);
				break;
			case STATE_ABOUT:
				draw_state_about(g);
				break;
			case STATE_SHOP:
				draw_state_shop(g);
				break;
			case STATE_RECORDSELECT:
				draw_state_recordselect(g);
				break;
			case STATE_LEVELSELECT:
				draw_state_levelselect(g);
				break;
		}
	}
	
	/**
	 * Per-frame logo update, reached from logic while state is STATE_LOGO.
	 */
	private void case_state_logo(){
		
	}
	
	/**
	 * Draws the logo screen; paint calls each draw method only while state equals its matching
	 * constant.
	 */
	private void draw_state_logo(Graphics g){
		
	}
	
	private void draw_state_mainmenu(Graphics g){
		
	}
	
	private void draw_state_help(Graphics g){
		
	}
	
	private void draw_state_about(Graphics g){
		
	}
	
	private void draw_state_shop(Graphics g){
		
	}
	
	private void draw_state_recordselect(Graphics g){
		
	}
	
	private void draw_state_levelselect(Graphics g){
		
	}

	@Override
	public void paintHUD(Graphics g) {

	}

	@Override
	public void clear() {

	}

	@Override
	public void pause() {

	}

	@Override
	public void resume() {

	}

	@Override
	public void keyTyped(char key) {

	}

	@Override
	public void keyDown(int keyCode) {

	}

	@Override
	public void keyUp(int keyCode) {

	}

	@Override
	public void pointerPressed(float x, float y, int pointer) {

	}

	@Override
	public void pointerDragged(float x, float y, int pointer) {

	}

	@Override
	public void pointerReleased(float x, float y, int pointer) {

	}

	@Override
	public void HUDPointerPressed(float x, float y, int pointer) {

	}

	@Override
	public void HUDPointerDragged(float x, float y, int pointer) {

	}

	@Override
	public void HUDPointerReleased(float x, float y, int pointer) {

	}

	@Override
	public void save(DataBase db) {

	}

	@Override
	public void load(DataInputStream dis) throws IOException {

	}

}
