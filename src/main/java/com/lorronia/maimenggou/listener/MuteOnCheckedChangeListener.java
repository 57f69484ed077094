/*
 * Mirrors a toggle's checked state onto the mute flag of the shared music stream each time it
 * flips.
 */
package com.lorronia.maimenggou.listener;

import android.widget.CompoundButton;

import com.lorronia.maimenggou.util.mediaPlayerFactory;

public class MuteOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		mediaPlayerFactory.setMute(buttonView.isChecked());
	}

}
