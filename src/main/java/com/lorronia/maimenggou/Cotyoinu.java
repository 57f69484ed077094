/*
 * Runs the main screen: it stores the display size in static fields, inflates the layout, and
 * offers an options menu whose only handled item opens a sound dialog. The size must be stored
 * before setContentView, because views built during inflation read it. The dialog's controls start
 * from mediaPlayerFactory's current volume and mute state, and listeners write changes back
 * through it.
 */
package com.lorronia.maimenggou;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.lorronia.maimenggou.listener.MuteOnCheckedChangeListener;
import com.lorronia.maimenggou.listener.SetVolumeOnClickListener;
import com.lorronia.maimenggou.listener.VolumeOnSeekBarChangeListener;
import com.lorronia.maimenggou.util.mediaPlayerFactory;

public class Cotyoinu extends Activity {
	
	/**
	 * Display width and height in pixels, shared statically; the test surface sizes its bitmap
	 * from these values.
	 */
	static float disp_w;
	static float disp_h;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since views inflated there may read disp_w and disp_h
		// while they are built.
		DisplayMetrics metric=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		disp_w=metric.widthPixels;
		disp_h=metric.heightPixels;
		setContentView(R.layout.main);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any item other than the volume one goes to the default handling.
		if (item.getItemId() != R.id.mi_setVolume) {
			return super.onOptionsItemSelected(item);
		}
		// The bar's range is the maximum volume and it starts at the current volume; its listener
		// applies each change as the thumb moves.
		SeekBar seekBar = new SeekBar(this);
		seekBar.setMax(mediaPlayerFactory.getMaxVolume());
		seekBar.setProgress(mediaPlayerFactory.getVolume());
		seekBar.setOnSeekBarChangeListener(new VolumeOnSeekBarChangeListener());
		CheckBox checkBox = new CheckBox(this);
		checkBox.setText(R.string.sounds_2);
		checkBox.setChecked(mediaPlayerFactory.isMute());
		checkBox.setOnCheckedChangeListener(new MuteOnCheckedChangeListener());
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(seekBar);
		layout.addView(checkBox);
		// OK passes the check box to its listener, which applies the box's final mute state when
		// the dialog is confirmed.
		new AlertDialog.Builder(this)
			.setTitle(R.string.sounds_1)
			.setView(layout)
			.setPositiveButton(android.R.string.ok, new SetVolumeOnClickListener(checkBox))
			.show();
		return true;
	}
}
