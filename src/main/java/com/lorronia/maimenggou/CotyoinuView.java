/*
 * Runs a tap-to-fill-gauge game on a SurfaceView. Once the surface exists, setBoardSize loads the
 * images and sound, and start schedules an 80 ms tick that advances the character and redraws.
 * Moves inside the screen's central area start a throw animation, play a sound and let the gauge
 * grow. Lifting the finger with the gauge near full picks a random result, plays its clip and
 * shows its picture. The static time and soundPool are shared, and draw, timedraw and onTouchEvent
 * coordinate through showingResult, introShown and inputOpen.
 */
package com.lorronia.maimenggou;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lorronia.maimenggou.util.mediaPlayerFactory;

import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CotyoinuView extends SurfaceView implements SurfaceHolder.Callback {
	
	private float watch_w = 320;
	private float watch_h = 40;
	
	private ScheduledExecutorService executor;
	private SurfaceHolder holder;

	private Charainu chara;
	
	private Drawable watchFrame;
	private Drawable gaugeBar;
	private Drawable gaugeBack;
	
	/**
	 * Gauge fill out of 200, set by timedraw to four per counted tick.
	 */
	private long barLength;
	/**
	 * Ticks the gauge has filled; reset by setBoardSize and each time a result finishes showing.
	 */
	static long time=0;
	private boolean gaugeFilling=false;
	
	private static SoundPool soundPool;
	private static int sidTouch;
	
	/**
	 * showingResult switches draw from the character to the result pictures, introShown records
	 * that b1 has been drawn once, and inputOpen blocks touch handling while a result is shown.
	 */
	private boolean showingResult=false;
	private boolean introShown=false;
	private boolean inputOpen=true;
	
	private Drawable introPicture;
	private Drawable resultPicture;
	
	private float chara_w = 320;
	
	private float chara_h = 431;
	private float chara_x;
	private float chara_y;
	 
	private float w;
	private float h;
	private float ws;
	public float hs;
	
	private Rect rect;
	
	private int value=0;
	private int resultFrames=0;
	private int gaugeTicks=0;
	/**
	 * Scaled density from the display metrics, used to turn the 10-unit side margins into pixels.
	 */
	public static float density;
	
	static boolean mof=false;
	
	public CotyoinuView(Context context) {
		super(context);
		init(context);
	}
	
	public CotyoinuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	/**
	 * The context must be an Activity, because the display metrics come from its window manager.
	 */
	public void init(Context context) {
		
		holder = this.getHolder();
		holder.addCallback(this);
		setFocusable(true);
		requestFocus();
		DisplayMetrics metric=new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metric);
		density=metric.scaledDensity;
		mediaPlayerFactory.getMediaPlayer1(getContext());
	}

	public void setBoardSize() {
		w=Cotyoinu.disp_w;
		h=Cotyoinu.disp_h;
		chara_x = w/2;
		chara_y = h/2;
		
		// Uses the same five-sixths height scaling as Charainu, but against 431 for the intro and
		// result pictures.
		hs =h/6*5/chara_h;
		time=0;
		barLength=0;
		Resources r = getResources();
		// Index 0 and index 7 both hold a7, so the resting frame before any throw matches a
		// mid-animation frame.
		Drawable[] frames = {
			r.getDrawable(R.drawable.a7), 
			r.getDrawable(R.drawable.a1), 
			r.getDrawable(R.drawable.a2), 
			r.getDrawable(R.drawable.a3), 
			r.getDrawable(R.drawable.a4), 
			r.getDrawable(R.drawable.a5), 
			r.getDrawable(R.drawable.a6), 
			r.getDrawable(R.drawable.a7), 
			r.getDrawable(R.drawable.a8), 
			r.getDrawable(R.drawable.a9), 
			r.getDrawable(R.drawable.a10), 
			r.getDrawable(R.drawable.a11), 
			r.getDrawable(R.drawable.a12), 
			r.getDrawable(R.drawable.a13), 
			};
		
		// With a single stream, a new touch sound replaces one that is still playing.
		soundPool=new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		sidTouch=soundPool.load(getContext(), R.raw.se1, 1);
		
		gaugeBack =r.getDrawable(R.drawable.lv2);
		gaugeBar =r.getDrawable(R.drawable.lv3);
		watchFrame =r.getDrawable(R.drawable.watch);
		
		// Width scale for the 320-unit watch art, e.g. w 720 gives ws 2.1875 and a gauge height of
		// 87.
		ws=(w-20)/(watch_w);
		
		watchFrame.setBounds(new Rect((int)(10*density),0,(int)(w-10*density),(int)(watch_h*ws))) ;
		gaugeBack.setBounds(new Rect((int)(10*density),0,(int)(w-10*density),(int)(watch_h*ws))) ;
		chara = new Charainu(frames, 0, 0);
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Sizes depend on Cotyoinu's display values, so loading happens here and must come before
		// start, which calls chara.init.
		setBoardSize();
		start();
	}
	 
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}
 
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Releases the static sound pool; the next surfaceCreated builds a new one in
		// setBoardSize.
		term();
		executor.shutdown();
		try {
			// a tick still drawing must end before the surface goes
			executor.awaitTermination(1, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			// No Operation
		}
	}
	 
	public void start() {
		try {
			// On the first start the executor is still null, so shutdown throws and is ignored; on
			// later starts the old ticker stops before a new one begins.
			executor.shutdown();
		} catch (Exception e) {
			// No Operation
		}
		 
		chara.init();
 
		executor = Executors.newSingleThreadScheduledExecutor();
		// A single background thread runs each tick, so move and draw never overlap each other.
		executor.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				chara.move();
				
				draw();
			}
		}, 80, 80, TimeUnit.MILLISECONDS);
	}
	
	// draws the progress bar inside the watch gauge
	public void timedraw(Canvas canvas){
		
		// Each filling tick adds one to time, and filling stops after 6 ticks. One accepted touch
		// therefore adds at most 6, and at least 8 touches are needed to reach 44.
		if(gaugeFilling){
			time++;
			gaugeTicks++;
			if(gaugeTicks>=6){
				gaugeFilling=false;
				gaugeTicks =0;
			}
		}
		
		// Past 49 barLength stops growing, so the bar never exceeds 196/200.
		if(time<=49){
			barLength=time*4;
		}
		
		// The bar starts one eighth into the gauge and spans at most seven eighths of it, scaled
		// by barLength/200. For example, w 720 at density 1 gives a start of 97.5 and a full span
		// of 612.5.
		rect=new Rect(
				(int)((w-20*density)/8+10*density),
				(int)(watch_h*ws/3),
				(int)((w-20*density)/8+10*density+(w-20*density)/8*7/200*barLength),
				(int)((watch_h*ws/3)*2));
		gaugeBar.setBounds(rect);
		
		gaugeBar.draw(canvas) ;
	}
	
	public static void term() {
		soundPool.release();
	}
	
	public static void  playTouch(){
		
		soundPool.play(sidTouch, 1.0F, 1.0F, 0, 0, 1.0F);
	}
	
	@Override 
	public boolean onTouchEvent(MotionEvent event) { 
		 
		// Returning true for every action keeps the gesture's move and up events coming to this
		// view.
		switch (event.getAction()) { 
			case MotionEvent.ACTION_DOWN: 
				break; 
			case MotionEvent.ACTION_UP: 
				// Lifting the finger stops filling even in the middle of a throw.
				gaugeFilling=false;
				if(this.inputOpen){
					// Only a near-full gauge (time 44 or more) triggers a result; inputOpen then
					// blocks input until draw has shown that result for 21 frames.
					if(time>=44){
						Random random = new Random();  
						// value runs from 1 to 11. Each pair of values selects one of the first
						// five clips and pictures, and 11 alone selects the sixth, a 1 in 11
						// chance.
						value = random.nextInt(11)+1;
						
						if(value <=2){mediaPlayerFactory.release();
							
							mediaPlayerFactory.getMediaPlayer1(getContext()).start();

							resultPicture=getResources().getDrawable(R.drawable.c1);
						}
						else if(value >=3 && value <=4 ) {
							mediaPlayerFactory.release();
							
							mediaPlayerFactory.getMediaPlayer2(getContext()).start();
							
							resultPicture=getResources().getDrawable(R.drawable.c2);
						}
						else if(value >=5 && value <=6 ) {
							mediaPlayerFactory.release();
							
							mediaPlayerFactory.getMediaPlayer3(getContext()).start();
							
							resultPicture=getResources().getDrawable(R.drawable.c3);
						}
						else if(value >=7 && value <=8 ) {
							mediaPlayerFactory.release();
							
							mediaPlayerFactory.getMediaPlayer4(getContext()).start();
							resultPicture=getResources().getDrawable(R.drawable.c4);
						}
						else if(value >=9 && value <=10 ) {
							mediaPlayerFactory.release();
							
							mediaPlayerFactory.getMediaPlayer5(getContext()).start();
							resultPicture=getResources().getDrawable(R.drawable.c5);
						}
						else if(value >= 11) {
							mediaPlayerFactory.release();
							
							mediaPlayerFactory.getMediaPlayer6(getContext()).start();
							resultPicture=getResources().getDrawable(R.drawable.c6);
						}
						
						showingResult=true;
						inputOpen=false;
						resultFrames=0;
					}
				}
				break; 
			case MotionEvent.ACTION_MOVE:
				
				if(this.inputOpen){
					// After input reopens, the result picture stays until the next move, which
					// clears both flags so draw returns to the character.
					showingResult=false;
					introShown=false;
					
					int x1 = (int) event.getX();
					int y1 = (int) event.getY();
					
					// Moves during a throw are ignored, so each throw counts as one touch.
					if(!chara.throwing){
						
						// only touches in the central area of the screen count
						if(x1 > w/4 && x1 < w/4*3 && y1 > h/4 && y1 < h/4*3){
							
							gaugeFilling=true;
							chara.throwing = true;
							playTouch();
							// Leaving here keeps gaugeFilling set so timedraw counts this touch; a
							// touch outside the central area clears it.
							break;
						}
						gaugeFilling=false;
					}
				}
				break; 
			default:
		} 
		 
		return true; 
	}

	public void draw() {
		
		Canvas canvas = holder.lockCanvas();
		canvas.drawColor(Color.rgb(153, 204, 0));
		if(this.showingResult){
			
			// The first frame after a result shows b1, and later frames show resultPicture. After
			// 21 of those (about 1.7 s), input reopens and the gauge resets.
			if(this.introShown){
				rect=new Rect(
						(int)(chara_x-chara_w/2*hs),
						(int)(chara_y-chara_h/2*hs),
						(int)(chara_x+chara_w/2*hs),
						(int)(chara_y+chara_h/2*hs));
				resultPicture.setBounds(rect);
				resultPicture.draw(canvas);
				resultFrames++;
				if(resultFrames>20){
					inputOpen=true;
					time=0;
					resultFrames=0;
				}
			}
			else{
				introPicture =getResources().getDrawable(R.drawable.b1);
				
				rect=new Rect(
						(int)(chara_x-chara_w/2*hs),
						(int)(chara_y-chara_h/2*hs),
						(int)(chara_x+chara_w/2*hs),
						(int)(chara_y+chara_h/2*hs));
				introPicture.setBounds(rect);
				introPicture.draw(canvas);
				introShown=true;
			}
			
		}
		else{
			
			chara.draw(canvas);
		}
		// The drawing order sets the layering: the character or result picture first, then the
		// gauge back, the bar, and the watch frame on top.
		gaugeBack.draw(canvas) ;
		timedraw(canvas);
		watchFrame.draw(canvas) ;
		
		holder.unlockCanvasAndPost(canvas);
	}
}
