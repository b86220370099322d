// Stand-in for ExoPlayer 2.x before 2.9 (the served versions lack this API): a playback failure.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {

    ExoPlaybackException(String message, Throwable cause) {
        super(message, cause);
    }
}
