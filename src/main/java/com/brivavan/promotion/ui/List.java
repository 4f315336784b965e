package com.brivavan.promotion.ui;

import com.brivavan.engine.Global;
import com.brivavan.engine.animation.normal.CollisionArea;
import com.brivavan.j2me.lcdui.Graphics;

public class List 
{

	private Item[]    item;

	public int selectedId=-1;

	//area the list is drawn and touched in
	public CollisionArea listArea;

	private float listY=0;
	
	private float dragY;
	private float speedY=0;
	private float pressY, releaseY;
	private int selectedItem =-1;

	public int itemSum=0;      //how much item  

	public int itemHeight=0;    //every item’s height
	
	private float tempBufferPosY;
	
	private float listPosY=0;
	private boolean scrollable;
	
	public List(CollisionArea listArea) 
	{		
		this.listArea = listArea;
		listPosY=0;
	}
	public Item[] getListItems() 
	{
		return item;
	}
	public void paint(final Graphics g, float xoffset, float yoffset) 
	{
		// When all rows fit inside the area the list is drawn unscrolled whatever scrollable is.
		if (listArea.height > itemSum*itemHeight){
			paint(g, false, xoffset, yoffset);
		}else{
			paint(g, scrollable, xoffset, yoffset);
		}
	}

	public void paint(final Graphics g, boolean scrollable, float xoffset, float yoffset) 
	{
		g.setClipF(0+xoffset, listArea.y+yoffset, Global.scrWidth, listArea.height);
		for (int i = itemSum - 1; i >= 0 ; i--) 
		{			
			float tempY=listY + itemHeight * i+(scrollable?listPosY:0);
			// Rows above -40 or below the screen are skipped; the clip still hides partial rows.
			if (tempY < -40 || (tempY>Global.scrHeight)){continue;}
			item[i].drawItem(g, listArea.centerX()+xoffset, tempY+yoffset,selectedId);
		}
		g.resetClip();       
		//for list has enough item,we should set it slide.
		if (scrollable){
			if (speedY != 0) 
			{
				listPosY += speedY;
				// Fling decay: above 3 drops by 1 per frame; inside ±3 it is scaled by 0.8 and
				// zeroed once its size is below 1, e.g. 2.5, 2.0, 1.6, 1.28, 1.02, 0.
				if (speedY > 3) {
					speedY -= 1;
				} else if (speedY < -3) {
					speedY += 1;
				} else {
					speedY *= 0.8f;
					if (Math.abs(speedY) < 1) {
						speedY = 0;
					}
				}
				if (listPosY > 0) {
					listPosY = 0;
				} else if (listPosY < -itemSum * itemHeight + listArea.height) {
					listPosY = -itemSum * itemHeight + listArea.height;
				}
			}
		}
	}
	public void pointerDragged(float x, float y) {
		if (!scrollable) {
			return;
		}
		dragY = y;
		// Drag moves relative to the offset saved at press time.
		listPosY = tempBufferPosY+(y-pressY);
		// The top clamp comes last, so a list shorter than its area stays at 0.
		if (listPosY < -itemSum * itemHeight + listArea.height) {
			listPosY = -itemSum * itemHeight + listArea.height;
		}
		if (listPosY > 0) {
			listPosY = 0;
		}
	}
	
	private long pressDownTime=0;
	private long pressUpTime=0;
	
	public void pointerPressed(final float x, final float y) 
	{
		int i;
		this.pressY=y;
		speedY=0;
		if (scrollable) {
			tempBufferPosY = listPosY;
		}
		pressDownTime=System.currentTimeMillis();
		//press inside the list, away from its right edge
		if (inList(x, y)) 
		{
			// listY equals listArea.y and listPosY is never above 0, so the index here is never
			// negative; itemHeight must be nonzero.
			i=(int)(y-listY-listPosY)/itemHeight;
			if(i<itemSum){
				selectedItem=i;
				item[selectedItem].selected=true;
			}
		}

	}
	
	/** Inside the list, away from its right edge. */
	private boolean inList(float x, float y) {
		return x > listArea.x && x<listArea.right()-20 && y > listArea.y&& y <listArea.bottom();
	}

	public int pointerReleased(float x, float y) 
	{
		int result=-1;
		pressUpTime=System.currentTimeMillis();
		releaseY=y;
		for(int i=0;i<item.length;i++){       
			item[i].selected=false;
		}
		float distance=this.releaseY-this.pressY;     //distance between press and release
		int time=(int)(pressUpTime-pressDownTime);     //How long contact with the screen
		// A fling needs over 10 px and over 0.8 px/ms; 1000/(time+1) is integer division, e.g. 200
		// px in 250 ms gives 200/28*3, about 21.4.
		if(Math.abs(distance)>10&&Math.abs(distance/time)>0.8f){	
			if (time < 1800) {
				speedY = (distance / 28f) * (1000 / (time + 1));
			} else  {
				speedY = 0;
			}
			selectedItem =-1;
		}else{               //click item  to paint effect
			selectedItem =-1;
			if(Math.abs(pressY-releaseY)<10 && inList(x, y)){
				int selected=(int)(y -listY-listPosY)/itemHeight;
				if(selected<itemSum){
					selectedId=selected;
					result=selectedId;
				}
			}
		}
		return result;
	}

	public void setListItems(Item[] listItems, int rowsHeight,boolean scrollable) 
	{
		// listY is copied from listArea.y here, so the area must be placed before this call.
		this.item = listItems;
		// how much item in itemList
		this.itemSum = listItems.length;
		// menu every row height 
		this.itemHeight = rowsHeight;
		//menu start y position    
		this.listY = listArea.y;
		this.scrollable=scrollable;
	}
	
}
