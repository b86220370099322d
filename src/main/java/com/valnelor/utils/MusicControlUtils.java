/*
 * Controls media playback through a cached AudioManager. initManager must run first, since every
 * other method dereferences it. Each control sends a key-down and then a key-up of one media key,
 * which the system handles like a press of a headset media button.
 */
package com.valnelor.utils;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;

public class MusicControlUtils {
    private static AudioManager mAm;

    public static void initManager(Context context) {
        mAm = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * True when any app is playing music through the audio system, not only this one.
     */
    public static boolean isMusicActivity() {
        return mAm.isMusicActive();
    }

    public static void startMusic() {
        mAm.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY));
        mAm.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY));
    }

    public static void pauseMusic() {
        mAm.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE));
        mAm.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PAUSE));

    }

    public static void previousMusic() {
        mAm.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS));
        mAm.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS));

    }

    public static void nextMusic() {
        mAm.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
        mAm.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT));
    }

}
