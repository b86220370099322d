// Stand-in for ExoPlayer 2.x before 2.9 (the served versions lack this API): constants.
package com.google.android.exoplayer2;

import android.media.MediaPlayer;

public final class C {

    /** Scales the video to fill the surface, cropping what overflows. */
    public static final int VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING =
            MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING;

    private C() {
    }
}
