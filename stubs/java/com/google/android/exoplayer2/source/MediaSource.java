// Stand-in for ExoPlayer 2.x before 2.9 (the served versions lack this API): what a player plays.
package com.google.android.exoplayer2.source;

import android.media.MediaPlayer;

import java.io.IOException;

public interface MediaSource {

    /**
     * Gives the stand-in player's idle MediaPlayer this source (data source, looping).
     */
    void prepareSource(MediaPlayer mediaPlayer) throws IOException;
}
