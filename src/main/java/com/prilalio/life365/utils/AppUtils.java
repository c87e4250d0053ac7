/*
 * Plays alert sounds and vibrations through one static MediaPlayer, and play stops and releases
 * any previous player before starting a new one. ringSOS loops its sound on the alarm stream until
 * stopPlay is called and vibrates for 2 s; ringNotifier plays once and vibrates for 500 ms, each
 * only when SettingsPref enables it.
 */
package com.prilalio.life365.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.prilalio.life365.R;

/**
 * 推送消息的提示音：SOS 循环报警，普通消息按设置响铃和振动。
 */
public class AppUtils {

	private static MediaPlayer sPlayer;

	public static void ringSOS(Context context) {
		play(context, R.raw.sos, true);
		vibrate(context, 2000);
	}

	public static void ringNotifier(Context context) {
		SettingsPref settings = SettingsPref.getInstance();
		if (settings.isMsgSound()) {
			play(context, R.raw.beep, false);
		}
		if (settings.isMsgVibrate()) {
			vibrate(context, 500);
		}
	}

	/**
	 * Does nothing when no player exists; afterwards sPlayer stays null until the next play.
	 */
	public static void stopPlay() {
		if (sPlayer != null) {
			sPlayer.stop();
			sPlayer.release();
			sPlayer = null;
		}
	}

	private static void play(Context context, int soundResId, boolean looping) {
		stopPlay();
		sPlayer = MediaPlayer.create(context, soundResId);
		// The sound follows the alarm volume instead of the media volume.
		sPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
		sPlayer.setLooping(looping);
		sPlayer.start();
	}

	private static void vibrate(Context context, long millis) {
		((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(millis);
	}
}
