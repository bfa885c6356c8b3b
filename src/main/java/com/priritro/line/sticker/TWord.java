/*
 * Holds app-wide static state and one shared SoundPool. mCurrentContext must be set before
 * PlayMusicInit, and PlayMusicInit must run before PlayMusic, which plays only while Music is 1.
 */
package com.priritro.line.sticker;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class TWord {
	public static String UserNameStr;
	public static Context mCurrentContext;
	public static int Music; // 1 on, 0 off
	public static int zColorAutoFlag;
	public static int zimgBkResourceId;

	public static int ClickID;
	public static int MathWinID;
	public static int[] zToneTable = new int[8];

	private static SoundPool soundPool;

	/** Loads the click, the splash fanfare and one octave of tones from res/raw. */
	public static void PlayMusicInit() {
		// Up to four sounds can play at once on the music stream.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		ClickID = soundPool.load(mCurrentContext, R.raw.click, 1);
		MathWinID = soundPool.load(mCurrentContext, R.raw.mathwin, 1);
		int[] tones = {R.raw.tone0, R.raw.tone1, R.raw.tone2, R.raw.tone3,
				R.raw.tone4, R.raw.tone5, R.raw.tone6, R.raw.tone7};
		for (int i = 0; i < tones.length; i++) {
			// zToneTable keeps the sound IDs returned by load, indexed 0 to 7, not resource IDs.
			zToneTable[i] = soundPool.load(mCurrentContext, tones[i], 1);
		}
	}

	/** Plays a loaded sound, unless music is switched off. */
	public static void PlayMusic(int id) {
		if (Music == 1) {
			// Plays at full volume on both channels, priority 0, with no loop and at normal rate.
			soundPool.play(id, 1, 1, 0, 0, 1);
		}
	}
}
