package com.talvolia.scanner.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

public class BeepUtil {
	private static BeepUtil instance = null;
	private ToneGenerator tg = null;
	private AudioManager mAudioManager;
	private Vibrator vibrator;

	/**
	 * The tone plays on the ring stream, so the ring volume and ringer mode govern it.
	 */
	private BeepUtil(Context context) {
		tg = new ToneGenerator(AudioManager.STREAM_RING, 150);
		vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		mAudioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * Lazily created singleton: the first caller's context is kept and later contexts are ignored.
	 */
	public static BeepUtil getInstance(Context context) {
		if (instance == null)
			instance = new BeepUtil(context);
		return instance;
	}

	public void beep(int type) {
		if (tg == null) {
			return;
		}
		// Only silent mode mutes the tone; vibrate mode still beeps.
		if (mAudioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
			tg.startTone(type);
		}
		return;
	}

	public void stopTone() {
		if (tg != null) {
			tg.stopTone();
		}
	}

	public void vibrator(int millisecondOn, int millisecondOff) {
		long[] pattern = { 0, millisecondOn, millisecondOff };
		// Per Vibrator's pattern rule the first entry is a wait before vibrating, so a zero wait
		// is given, then millisecondOn is the vibration time and millisecondOff the pause; -1 plays it once.
		vibrator.vibrate(pattern, -1);
	}
}
