/*
 * Animates a sprite from an array of drawables. While throwing is set, each move call advances the
 * frame, and draw puts the chosen frame at the screen centre, scaled by hs; the screen size is
 * read from Cotyoinu once, in the constructor.
 */
package com.lorronia.maimenggou;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class Charainu {
	public int x;
	public int y;
	public boolean throwing = false;
	public boolean pap = false;
	public boolean time = false;
	
	private Drawable[] imgs;
	private int show_img = 0;
	private float chara_w = 310f;
	
	private float chara_h = 434f;
	
	private int throwTicks=0;
	public float disp_h;
	public float disp_w;
	public float hs;
	
	private Rect rect;
	
	public float hh;
	public float ww;
	private float chara_x;
	private float chara_y;
	
	public Charainu(Context context) {
	}
	
	public Charainu(Drawable[] imgs, float dx, float dy) {
		this.imgs = imgs;
		hh=Cotyoinu.disp_h;
		ww=Cotyoinu.disp_w;
		chara_x = ww/2;
		chara_y = hh/2;
		// Scale that makes the 434-unit frame height fill five sixths of the screen, e.g. disp_h
		// 1200 gives hs about 2.30.
		hs =hh/6*5/chara_h;
	}
	
	public void init() {

		show_img = 0;
		throwing = false;
	}
	 
	/**
	 * Each tick of a throw advances one frame, and after 7 ticks the throw ends where it stopped,
	 * so a first throw from frame 0 ends on frame 7.
	 */
	public void move() {
		if (throwing) {
			show_img++;
			throwTicks++;
			
			if(throwTicks>=7){
				throwing=false;
				throwTicks =0;
			}
			if (show_img > 14) {
				show_img = 0;
			}
		}
	}
	 
	public void draw(Canvas canvas) {
		int n = show_img;
		// show_img can reach 14, one past the last index of a 14-frame array, so it is held at the
		// final frame.
		if (n >= imgs.length - 1) n = imgs.length - 1;
		
		rect=new Rect(
				(int)(chara_x-chara_w/2*hs),
				(int)(chara_y-chara_h/2*hs),
				(int)(chara_x+chara_w/2*hs),
				(int)(chara_y+chara_h/2*hs));
		imgs[n].setBounds(rect);
		
		imgs[n].draw(canvas);
		
	}
}
