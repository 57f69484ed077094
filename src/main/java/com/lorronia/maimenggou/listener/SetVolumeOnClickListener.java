/*
 * Dialog button handler that leaves the music stream at volume zero and muted when the captured
 * checkbox is ticked; an unticked box changes nothing.
 */
package com.lorronia.maimenggou.listener;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.lorronia.maimenggou.util.mediaPlayerFactory;

public class SetVolumeOnClickListener implements DialogInterface.OnClickListener {
	
	private CheckBox cb;
	
	public SetVolumeOnClickListener(CheckBox cb){
		this.cb 	= cb;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		//if check , set mute
        if (cb.isChecked()) {
            // The final setMute(true) decides the end state, whatever the two earlier calls did.
            mediaPlayerFactory.setVolume(0);
            mediaPlayerFactory.setMute(false);
            mediaPlayerFactory.setVolume(0);
            mediaPlayerFactory.setMute(true);
        }
	}

}
