/*
 * Feeds each seek bar position straight into the music stream volume, using the progress as the
 * raw volume index; touch start and stop do nothing.
 */
package com.lorronia.maimenggou.listener;

import android.widget.SeekBar;

import com.lorronia.maimenggou.util.mediaPlayerFactory;

public class VolumeOnSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// fromUser is not checked, so code that moves the bar also changes the volume.
		mediaPlayerFactory.setVolume(seekBar.getProgress());
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

}
