/*
 * Holds six lazily created MediaPlayer instances, each bound to one raw audio resource, plus one
 * shared AudioManager for the music stream's volume and mute state. Each getter creates and caches
 * its player on first call and captures the AudioManager if none is held yet. The volume and mute
 * helpers use that AudioManager, so some getter must run before them. release frees every player
 * and clears its field, so a later getter builds a fresh one.
 */
package com.lorronia.maimenggou.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.lorronia.maimenggou.R;

public class mediaPlayerFactory {

    /**
     * Null until its getter first runs, and again after release; one instance is shared by all
     * callers in the process.
     */
    private static MediaPlayer mMediaPlayer1 = null;
    private static MediaPlayer mMediaPlayer2 = null;
    private static MediaPlayer mMediaPlayer3 = null;
    private static MediaPlayer mMediaPlayer4 = null;
    private static MediaPlayer mMediaPlayer5 = null;
    private static MediaPlayer mMediaPlayer6 = null;
    /**
     * Taken from whichever Context first reaches a getter and not cleared by release.
     */
    private static AudioManager audio        = null;

    /**
     * Later calls return the cached player and ignore the passed Context; if MediaPlayer.create
     * returns null, the next call tries again. The other five getters follow the same pattern.
     */
    public static MediaPlayer getMediaPlayer1(Context context) {
        if (mMediaPlayer1 == null)
            mMediaPlayer1 = MediaPlayer.create(context, R.raw.m1);
        if (audio == null) {
            audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        return mMediaPlayer1;
    }

    public static MediaPlayer getMediaPlayer2(Context context) {
        if (mMediaPlayer2 == null)
            mMediaPlayer2 = MediaPlayer.create(context, R.raw.m2);
        if (audio == null) {
            audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        return mMediaPlayer2;
    }

    public static MediaPlayer getMediaPlayer3(Context context) {
    	if (mMediaPlayer3 == null)
    		mMediaPlayer3 = MediaPlayer.create(context, R.raw.m3);
    	if (audio == null) {
            audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
    	return mMediaPlayer3;
    }
    
    public static MediaPlayer getMediaPlayer4(Context context) {
    	if (mMediaPlayer4 == null)
    		mMediaPlayer4 = MediaPlayer.create(context, R.raw.m7);
    	if (audio == null) {
            audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
    	return mMediaPlayer4;
    }
    
    public static MediaPlayer getMediaPlayer5(Context context) {
    	if (mMediaPlayer5 == null)
    		mMediaPlayer5 = MediaPlayer.create(context, R.raw.m5);
    	if (audio == null) {
            audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
    	return mMediaPlayer5;
    }
    
    public static MediaPlayer getMediaPlayer6(Context context) {
    	if (mMediaPlayer6 == null)
    		mMediaPlayer6 = MediaPlayer.create(context, R.raw.m6);
    	if (audio == null) {
            audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
    	return mMediaPlayer6;
    }

    /**
     * Each player is stopped, released and nulled; without the null assignment the getters would
     * hand back a released player.
     */
    public static void release() {
        if (mMediaPlayer1 != null) {
            mMediaPlayer1.stop();
            mMediaPlayer1.release();
            mMediaPlayer1 = null;
        }
        if (mMediaPlayer2 != null) {
        	mMediaPlayer2.stop();
        	mMediaPlayer2.release();
            mMediaPlayer2 = null;
        }
        if (mMediaPlayer3 != null){
        	mMediaPlayer3.stop();
        	mMediaPlayer3.release();
        	mMediaPlayer3 = null;
        }
        if (mMediaPlayer4 != null){
        	mMediaPlayer4.stop();
        	mMediaPlayer4.release();
        	mMediaPlayer4 = null;
        }
        if (mMediaPlayer5 != null){
        	mMediaPlayer5.stop();
        	mMediaPlayer5.release();
        	mMediaPlayer5 = null;
        }
        if (mMediaPlayer6 != null){
        	mMediaPlayer6.stop();
        	mMediaPlayer6.release();
        	mMediaPlayer6 = null;
        }
    }
    
    public static void setMute(boolean flag){
    	audio.setStreamMute(AudioManager.STREAM_MUSIC, flag);
    }
    
    /**
     * Flags of 0 show no volume UI; the value should be an index from 0 to getMaxVolume.
     */
    public static void setVolume(int volume){
    	audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }
    
    public static int getVolume(){
    	return audio.getStreamVolume(AudioManager.STREAM_MUSIC);
    }
    
    /**
     * Treats a volume index of zero as muted and does not query the stream's mute flag.
     */
    public static boolean isMute(){
    	return getVolume() == 0;
    }
    
    public static int getMaxVolume(){
    	return audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }
    
}
