/*
 * Robolectric tests that run the activity on a fake surface and check drawn pixels, touch
 * handling, sounds and the volume dialog. BitmapSurfaceView stands in for SurfaceView: every lock
 * draws into one bitmap, and every post copies that bitmap and records its centre pixel. The tests
 * use the count of posted frames as their clock. setUp resets the shared media state and the
 * recorder, starts the activity and fires surfaceCreated by hand; destroySurface fires
 * surfaceDestroyed after each test. Frames arrive on the drawing thread, so the list is locked on
 * itself and the flags are volatile.
 */
package com.lorronia.maimenggou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.lorronia.maimenggou.util.mediaPlayerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CotyoinuTest.BitmapSurfaceView.class)
public class CotyoinuTest {

	/** The host's part: a surface whose canvas draws into a Bitmap and keeps each posted frame's centre. */
	@Implements(SurfaceView.class)
	public static class BitmapSurfaceView extends ShadowSurfaceView {
		/**
		 * Centre pixel of each posted frame, in order since setUp cleared the list; every access
		 * synchronizes on the list because frames are added from the drawing thread.
		 */
		static final List<Integer> centres = new ArrayList<>();
		/**
		 * Copy of the latest posted frame, so tests read a stable image while drawing goes on in
		 * the work bitmap.
		 */
		static volatile Bitmap frame;
		/** released: the surface is gone, as after surfaceDestroyed returns; slow: the next lock waits 300 ms. */
		static volatile boolean released, slow;
		/**
		 * Counts locks that returned null after release; the launch test expects 0, which proves
		 * that no tick locked the canvas after destroy.
		 */
		static volatile int nullCanvases;
		private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
			// Built when the view is constructed and sized from the display fields; every frame
			// reuses this one bitmap.
			private final Bitmap work = Bitmap.createBitmap((int) Cotyoinu.disp_w, (int) Cotyoinu.disp_h, Bitmap.Config.ARGB_8888);

			@Override
			public Canvas lockCanvas() {
				// slow is cleared before the sleep, so a test spinning until it reads false knows
				// that a lock is in progress and can destroy the surface mid-lock.
				if (slow) {
					slow = false;
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						// No Operation
					}
				}
				// Like a real holder whose surface has gone, this returns null, and the count
				// records it.
				if (released) {
					nullCanvases++;
					return null;
				}
				return new Canvas(work);
			}

			@Override
			public void unlockCanvasAndPost(Canvas canvas) {
				// Copied at post time so later drawing into work cannot change the frame the tests
				// inspect.
				frame = work.copy(Bitmap.Config.ARGB_8888, false);
				synchronized (centres) {
					centres.add(frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2));
				}
			}
		};

		/**
		 * The view obtains this holder, so its drawing goes into the fake; getFakeSurfaceHolder
		 * returns the same object, so the callbacks the view registers can be found and fired.
		 */
		@Implementation
		@Override
		protected SurfaceHolder getHolder() {
			return holder;
		}

		@Override
		public FakeSurfaceHolder getFakeSurfaceHolder() {
			return holder;
		}
	}

	/**
	 * Colours the drawing code must paint at the probed spots.
	 */
	static final int GREEN = Color.rgb(153, 204, 0), A7 = Color.rgb(255, 0, 255), B1 = Color.WHITE;
	static final int LV2 = Color.rgb(40, 40, 40), LV3 = Color.rgb(255, 220, 0);
	/**
	 * Colours the centre takes while a result shows; the index i of a colour pairs with
	 * mediaPlayerFactory's getMediaPlayer(i + 1).
	 */
	static final List<Integer> RESULTS = Arrays.asList(Color.rgb(200, 0, 0), Color.rgb(0, 0, 200),
			Color.rgb(230, 140, 0), Color.rgb(0, 150, 100), Color.rgb(120, 60, 20), Color.rgb(80, 80, 80));

	private Cotyoinu activity;
	private CotyoinuView view;
	private SurfaceHolder holder;

	@Before
	public void setUp() {
		// Every source reports a 1000 ms duration and no preparation delay, so players prepare
		// under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Player state is static and outlives a test; releasing it and clearing audio makes each
		// test start fresh.
		mediaPlayerFactory.release();
		ReflectionHelpers.setStaticField(mediaPlayerFactory.class, "audio", null);
		synchronized (BitmapSurfaceView.centres) {
			BitmapSurfaceView.centres.clear();
		}
		BitmapSurfaceView.released = false;
		BitmapSurfaceView.nullCanvases = 0;
		activity = Robolectric.setupActivity(Cotyoinu.class);
		view = activity.findViewById(R.id.CotyoinuView01);
		holder = view.getHolder();
		// Robolectric never creates the surface, so the callbacks are fired by hand; frames start
		// arriving after this.
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
	}

	@After
	public void destroySurface() {
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceDestroyed(holder);
		}
	}

	private int frames() {
		synchronized (BitmapSurfaceView.centres) {
			return BitmapSurfaceView.centres.size();
		}
	}

	private List<Integer> centresSince(int from) {
		synchronized (BitmapSurfaceView.centres) {
			return new ArrayList<>(BitmapSurfaceView.centres.subList(from, BitmapSurfaceView.centres.size()));
		}
	}

	/**
	 * Waits for n more posted frames, polling every 5 ms at most 2000 times (about 10 s), and
	 * fails if they never arrive, for example because the drawing loop has stopped.
	 */
	private void ticks(int n) throws InterruptedException {
		int until = frames() + n;
		for (int i = 0; frames() < until && i < 2000; i++) {
			Thread.sleep(5);
		}
		assertTrue("the tick stopped", frames() >= until);
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, with no meta state; the event goes straight to
		// the view.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private void touchCentre(int action) {
		touch(action, Cotyoinu.disp_w / 2, Cotyoinu.disp_h / 2);
	}

	/**
	 * One move at the centre, then eight frames; the rub test shows that one rub from a gauge of 0
	 * leaves time at 6.
	 */
	private void rubCentre() throws InterruptedException {
		touchCentre(MotionEvent.ACTION_MOVE);
		ticks(8);
	}

	private SoundPool soundPool() {
		// Reads CotyoinuView's static soundPool so its shadow can report which sounds were played.
		return ReflectionHelpers.getStaticField(CotyoinuView.class, "soundPool");
	}

	@Test
	public void launchDrawsBoardAndDestroyStopsTick() throws Exception {
		// Waiting for two posts ensures that a complete frame exists before pixels are probed.
		ticks(2);
		Bitmap frame = BitmapSurfaceView.frame;
		assertEquals(GREEN, frame.getPixel(2, frame.getHeight() - 2));
		assertEquals(A7, frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2));
		assertEquals(LV2, frame.getPixel(frame.getWidth() / 2, 18));
		assertEquals(Color.BLACK, frame.getPixel(frame.getWidth() / 2, 1));

		// destroyed while a tick is locking the canvas: that tick must end before the surface goes
		BitmapSurfaceView.slow = true;
		// Spins until the lock has cleared slow, so destroy lands inside the 300 ms sleep.
		while (BitmapSurfaceView.slow) {
			Thread.sleep(1);
		}
		destroySurface();
		// Set only after destroySurface returns; any later lock would return null and raise
		// nullCanvases.
		BitmapSurfaceView.released = true;
		Thread.sleep(500);
		assertEquals(0, BitmapSurfaceView.nullCanvases);
		int stopped = frames();
		// A frame count that stays unchanged for 300 ms shows the loop has ended.
		Thread.sleep(300);
		assertEquals(stopped, frames());
	}

	@Test
	public void rubInsideThrowsPlaysAndFillsGaugeWhileOutsideDoesNothing() throws Exception {
		// (5, 5) lies outside the character, so no throw, no sound and no gauge gain follow.
		touch(MotionEvent.ACTION_MOVE, 5, 5);
		ticks(8);
		assertEquals(0, CotyoinuView.time);
		assertFalse(shadowOf(soundPool()).wasResourcePlayed(R.raw.se1));

		int from = frames();
		rubCentre();
		assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.se1));
		List<Integer> centres = centresSince(from);
		// The third frame after the rub is mid-throw and differs from the resting A7, and the last
		// one has returned to A7.
		assertNotEquals(A7, (int) centres.get(2));
		assertEquals(A7, (int) centres.get(centres.size() - 1));
		assertEquals(6, CotyoinuView.time);
		// After one rub the gauge spot at y 18 shows LV3, whereas launch shows LV2 there.
		assertEquals(LV3, BitmapSurfaceView.frame.getPixel(60, 18));
	}

	@Test
	public void releaseWithFullGaugeShowsResultThenReopens() throws Exception {
		rubCentre();
		// Releasing with time at 6 shows no result, so B1 never reaches the centre.
		touchCentre(MotionEvent.ACTION_UP);
		ticks(3);
		assertFalse(centresSince(0).contains(B1));

		// Seven more rubs of 6 each make eight in all; the test needs time to reach only 44.
		for (int i = 0; i < 7; i++) {
			rubCentre();
		}
		assertTrue(CotyoinuView.time >= 44);
		int from = frames();
		touchCentre(MotionEvent.ACTION_UP);
		ticks(1);
		// A rub during the result must not cut it short: the frame after B1 holds a result colour,
		// and that colour is still the last one seen.
		touchCentre(MotionEvent.ACTION_MOVE);
		ticks(25);
		List<Integer> centres = centresSince(from);
		int b1 = centres.indexOf(B1);
		int result = RESULTS.indexOf(centres.get(b1 + 1));
		assertTrue(result >= 0);
		assertEquals(centres.size() - b1 - 1, centres.lastIndexOf(RESULTS.get(result)) - b1);
		// Result index i must have started getMediaPlayer(i + 1), and showing the result resets
		// time to 0.
		MediaPlayer player = ReflectionHelpers.callStaticMethod(mediaPlayerFactory.class, "getMediaPlayer" + (result + 1),
				ReflectionHelpers.ClassParameter.from(Context.class, activity));
		assertTrue(player.isPlaying());
		assertEquals(0, CotyoinuView.time);

		// a rub long after reopening, then a second result that must again hold input for 21 frames
		ticks(12);
		rubCentre();
		// Sets the threshold directly instead of rubbing eight times.
		CotyoinuView.time = 44;
		touchCentre(MotionEvent.ACTION_UP);
		ticks(10);
		from = frames();
		touchCentre(MotionEvent.ACTION_MOVE);
		ticks(3);
		// Ten frames after release, a move is followed by three frames that are all result
		// colours, so input is still held.
		assertTrue(RESULTS.containsAll(centresSince(from)));
		ticks(12);
		rubCentre();
		// Twenty-five frames after release the result has ended: the first of the rub's six frames
		// is no longer a result colour.
		assertFalse(RESULTS.contains(centresSince(frames() - 6).get(0)));
	}

	@Test
	public void volumeDialogSetsVolumeAndMute() {
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// A known volume of 5 lets the seek bar's starting progress be checked.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		Menu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		MenuItem item = menu.findItem(R.id.mi_setVolume);
		assertEquals("Sound", item.getTitle());
		assertTrue(activity.onOptionsItemSelected(item));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		LinearLayout layout = (LinearLayout) shadowOf(dialog).getView();
		SeekBar seekBar = (SeekBar) layout.getChildAt(0);
		CheckBox checkBox = (CheckBox) layout.getChildAt(1);
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), seekBar.getMax());
		assertEquals(5, seekBar.getProgress());
		assertFalse(checkBox.isChecked());

		// Moving the bar sets the stream volume at once, and each click on the box toggles mute at
		// once, before OK is pressed.
		seekBar.setProgress(7);
		assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		checkBox.performClick();
		assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
		checkBox.performClick();
		assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work queued by the click; confirming with the box unchecked keeps volume 7 and
		// no mute.
		ShadowLooper.idleMainLooper();
		assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));

		activity.onOptionsItemSelected(item);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		checkBox = (CheckBox) ((LinearLayout) shadowOf(dialog).getView()).getChildAt(1);
		assertEquals("Mute", checkBox.getText().toString());
		// In the second dialog, confirming with the box checked leaves volume 0 and the stream
		// muted.
		checkBox.setChecked(true);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void throwFramesCarryOverAndClampToLastFrame() {
		// Fourteen frames whose red channel equals their index, so the centre pixel shows which
		// frame is drawn.
		Drawable[] imgs = new Drawable[14];
		for (int i = 0; i < imgs.length; i++) {
			imgs[i] = new ColorDrawable(Color.rgb(i, 0, 0));
		}
		Charainu chara = new Charainu(imgs, 0, 0);
		Bitmap bitmap = Bitmap.createBitmap((int) Cotyoinu.disp_w, (int) Cotyoinu.disp_h, Bitmap.Config.ARGB_8888);
		// Frames Charainu must draw after each eight-move throw, whose end clears throwing: 7,
		// then the last frame 13, then 6.
		int[] expected = {7, 13, 6};
		for (int shown : expected) {
			chara.throwing = true;
			for (int i = 0; i < 8; i++) {
				chara.move();
			}
			assertFalse(chara.throwing);
			chara.draw(new Canvas(bitmap));
			assertEquals(Color.rgb(shown, 0, 0), bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
		}
	}
}
