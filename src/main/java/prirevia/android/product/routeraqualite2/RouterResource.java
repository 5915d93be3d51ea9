/*
 * Holds the game's sounds, background music and fonts in static fields that are shared app-wide.
 * Constructing it once with an Activity loads every effect into one SoundPool and both typefaces.
 * The static sound methods play an effect only when Property says sound is on and the pool exists.
 * Background music uses a single lazily created MediaPlayer. soundBGM starts it, pauseBGM pauses
 * it only when setPausableBGM(true) was called, and stopBGM or releaseMediaPlayer free it and
 * clear the field so the next soundBGM creates a fresh one.
 */
package prirevia.android.product.routeraqualite2;

import android.app.Activity;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

public class RouterResource {
	private static SoundPool soundPool;
	private static MediaPlayer bgmPlayMediaPlayer;
	private static int soundIDPadSelected;
	private static int soundIDAllPadConnected;
	private static int soundIDUndo;
	private static int soundIDToPlayActivity;
	private static int soundIDScoreChanged;
	private static int soundIDStageEnded;
	private static int soundIDAcquireExcellentScore;
	private static int soundIDNotifyStarPoint;
	private static int soundIDUseHint;
	private static int soundIDLackOfStarPoint;
	private static int soundIDButtonClick;

	/**
	 * Set by each screen's onResume; when false, pauseBGM leaves the music running while an
	 * activity pauses.
	 */
	private static boolean isPausableBGM;

	public static Typeface typefaceFontDroidSansBold;
	public static Typeface typefaceFontDroidSans;

	/**
	 * Every construction overwrites the static pool and sound IDs, so the most recent instance
	 * decides what plays. The pool allows one stream at a time, so starting a new effect can cut
	 * off the one already playing.
	 */
	public RouterResource(Activity activity) {

		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

		soundIDPadSelected = soundPool.load(activity, R.raw.select_pad_sound_drip, 1);
		soundIDAllPadConnected = soundPool.load(activity, R.raw.route_end_sound_chimes2, 1);
		soundIDUndo = soundPool.load(activity, R.raw.undo_fx0242, 1);
		soundIDToPlayActivity = soundPool.load(activity, R.raw.to_play_activity_fx0247, 1);
		soundIDScoreChanged = soundPool.load(activity, R.raw.score_changed_sound_fx0199, 1);
		soundIDStageEnded = soundPool.load(activity, R.raw.stage_end_sound_applau, 1);
		soundIDAcquireExcellentScore = soundPool.load(activity, R.raw.dingdong, 1);
		soundIDNotifyStarPoint = soundPool.load(activity, R.raw.notify_star_point, 1);
		soundIDUseHint = soundPool.load(activity, R.raw.fx0145, 1);
		soundIDLackOfStarPoint = soundPool.load(activity, R.raw.lack_of_star_point_doorb2, 1);
		soundIDButtonClick = soundPool.load(activity, R.raw.button_click_fx0072, 1);

		typefaceFontDroidSansBold = Typeface.createFromAsset(activity.getAssets(), "font/DroidSans-Bold.ttf");
		typefaceFontDroidSans = Typeface.createFromAsset(activity.getAssets(), "font/DroidSans.ttf");
	}

	private static void createBGM(Activity activity, MediaPlayer.OnCompletionListener listener) {
		
		// Creates the player only once; later calls reuse it and only swap the completion
		// listener.
		if(bgmPlayMediaPlayer == null) {
			bgmPlayMediaPlayer = MediaPlayer.create(activity, R.raw.bgm);
		}

		if (listener != null)
			bgmPlayMediaPlayer.setOnCompletionListener(listener);

	}

	public static void soundPadSelected() {

		if (Property.isSoundOn()) {
			// The play arguments mean full left and right volume, priority 0, no loop and normal
			// rate.
			if (soundPool != null)
				soundPool.play(soundIDPadSelected, 1, 1, 0, 0, 1);
		}
	}

	public static void soundAllPadConnected() {
		if (Property.isSoundOn()) {
			if (soundPool != null)
				soundPool.play(soundIDAllPadConnected, 1, 1, 0, 0, 1);
		}
	}

	public static void soundUndo() {
		if (Property.isSoundOn()) {
			if (soundPool != null)
				soundPool.play(soundIDUndo, 1, 1, 0, 0, 1);
		}
	}

	public static void soundToPlayActivity() {
		if (Property.isSoundOn()) {
			if (soundPool != null)
				soundPool.play(soundIDToPlayActivity, 1, 1, 0, 0, 1);
		}
	}

	public static void soundScoreChanged() {
		if (Property.isSoundOn()) {
			if (soundPool != null)
				soundPool.play(soundIDScoreChanged, 1, 1, 0, 0, 1);
		}
	}

	public static void soundStageEnded() {
		if (Property.isSoundOn()) {
			if (soundPool != null)
				soundPool.play(soundIDStageEnded, 1, 1, 0, 0, 1);
		}
	}

	public static void soundAcquireExcellentScore() {
		if (Property.isSoundOn()) {
			if (soundPool != null)
				soundPool.play(soundIDAcquireExcellentScore, 1, 1, 0, 0, 1);
		}
	}

	public static void soundNotifyStarPoint() {
		if (Property.isSoundOn()) {
			if (soundPool != null)
				soundPool.play(soundIDNotifyStarPoint, 1, 1, 0, 0, 1);
		}
	}

	public static void soundUseHint() {
		if (Property.isSoundOn()) {
			if (soundPool == null)
				return;

			soundPool.play(soundIDUseHint, 1, 1, 0, 0, 1);
		}
	}

	public static void soundLackOfStarPoint() {
		if (Property.isSoundOn()) {
			if (soundPool == null)
				return;

			soundPool.play(soundIDLackOfStarPoint, 1, 1, 0, 0, 1);
		}
	}

	public static void soundButtonClick() {
		if (Property.isSoundOn()) {
			if(soundPool == null) return;
			// This effect alone is played from a new thread, so the caller, usually a click
			// handler, does not wait on the pool.
			Thread thread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					soundPool.play(soundIDButtonClick, 1, 1, 0, 0, 1);					
				}
			});
			thread.start();
		}
	}

	public static void prepareBGM() {
		try {
			bgmPlayMediaPlayer.prepare();
		} catch (Exception e) {
			Log.w("prepareBGM error", e + "");
		}
	}

	public static boolean isBGMPlaying() {
		if(bgmPlayMediaPlayer != null) {
			try {
			// MediaPlayer can throw if asked in the wrong state; that is logged and reported as
			// not playing.
			return bgmPlayMediaPlayer.isPlaying();
			} catch(Exception e) {
				Log.w("isBGMPlaying error", e + "");
			}
		}
		return false;
	}

	public static void setPausableBGM(boolean pause) {
		isPausableBGM = pause;
	}

	public static void setBGMVolume() {
		// The volume comes from Property and is applied the same for both channels; failures are
		// only logged.
		float vol = Property.getExecutableBGMVolume();

		try {
			bgmPlayMediaPlayer.setVolume(vol, vol);
		} catch (Exception e) {
			Log.w("setBGMVolume error", "" + e);
		}
	}
	
	public static void setBGMLooping(boolean looping) {
		if (bgmPlayMediaPlayer == null)
			return;

		try {
			bgmPlayMediaPlayer.setLooping(looping);
		} catch (Exception e) {
			Log.e("setBGMLoopeing error", "" + e);
		}
	}

	public static void soundBGM(Activity activity) {

		if (!Property.isBGMOn())
			return;

		// Music is created on first request, with no completion listener.
		if(bgmPlayMediaPlayer == null) 
			createBGM(activity, null);
		
		setBGMVolume();
		
		try {
				
			bgmPlayMediaPlayer.start();
		} catch (Exception e) {
			Log.w("soundBGMPlay error2", e + "");
		}
	}

	public static void pauseBGM() {
		try {
			if (bgmPlayMediaPlayer != null) {
				// Screens that set the flag false keep the music going through onPause;
				// pauseBGMForcely ignores the flag.
				if (isPausableBGM)
					bgmPlayMediaPlayer.pause();
			}
		} catch (Exception e) {
			Log.w("setBackgroundMusicPause error", e + "");
		}
	}

	public static void pauseBGMForcely() {
		try {
			if (bgmPlayMediaPlayer != null)
				bgmPlayMediaPlayer.pause();
		} catch (Exception e) {
			Log.w("setBackgroundMusicPause2 error", e + "");
		}
	}

	public static void stopBGM() {
		if (bgmPlayMediaPlayer != null) {
			try {
				bgmPlayMediaPlayer.stop();
				bgmPlayMediaPlayer.release();
				// Clearing the field makes the next soundBGM build a new player, because a
				// released MediaPlayer cannot be reused.
				bgmPlayMediaPlayer = null;
			} catch (Exception e) {
				Log.e("Exception stopBGM", "" + e);
			}
		}
	}

	public static void releaseMediaPlayer() {
		if (bgmPlayMediaPlayer != null) {
			try {
				// Unlike stopBGM, this releases the player without stopping it first.
				bgmPlayMediaPlayer.release();
				bgmPlayMediaPlayer = null;
			} catch (Exception e) {
				Log.w("error4", e + "");
			}
		}
	}
}
