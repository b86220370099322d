/*
 * Reads and changes the music stream volume through AudioManager, passing no flags, so no volume
 * panel or sound goes with the change.
 */
package com.valnelor.utils;

import android.content.Context;
import android.media.AudioManager;

public class SettingUtils {

    public static void setVolume(Context context, int volume) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // volume is a step index, between 0 and what getMaxVolume returns.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    public static boolean adjustVolume(Context context, int pc) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // Only the sign of pc matters: 5 raises the volume one step just as 1 does, 0 leaves it
        // alone, and the result is always true.
        if (pc > 0) {
            am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
        } else if (pc < 0) {
            am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
        }
        return true;
    }

    /**
     * 功能描述：获取当前音量
     *
     * @param context 上下文
     * @return 获取音量值
     */
    public static int getCurVolume(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return am.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public static int getMaxVolume(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }
}
