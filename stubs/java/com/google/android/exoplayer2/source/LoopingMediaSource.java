// Stand-in for ExoPlayer 2.x before 2.9 (the served versions lack this API): repeats a source without end.
package com.google.android.exoplayer2.source;

import android.media.MediaPlayer;

import java.io.IOException;

public final class LoopingMediaSource implements MediaSource {

    private final MediaSource childSource;

    public LoopingMediaSource(MediaSource childSource) {
        this.childSource = childSource;
    }

    @Override
    public void prepareSource(MediaPlayer mediaPlayer) throws IOException {
        childSource.prepareSource(mediaPlayer);
        mediaPlayer.setLooping(true);
    }
}
