// Stand-in for ExoPlayer 2.x before 2.9 (the served versions lack this API): a player that plays
// through android.media.MediaPlayer.
package com.google.android.exoplayer2;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {

    private static final int STATE_IDLE = 1;
    private static final int STATE_BUFFERING = 2;
    /** What getDuration answers while the duration is not known. */
    private static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();

    private SurfaceHolder surfaceHolder;
    private int scalingMode = MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;

    SimpleExoPlayer() {
        mediaPlayer.setOnPreparedListener(mp -> {
            mediaPlayer.setVideoScalingMode(scalingMode);
            if (playWhenReady)
                mediaPlayer.start();
            setPlaybackState(STATE_READY);
        });
        mediaPlayer.setOnCompletionListener(mp -> setPlaybackState(STATE_ENDED));
        mediaPlayer.setOnSeekCompleteListener(mp -> {
            for (Player.EventListener listener : listeners) {
                listener.onSeekProcessed();
            }
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            reportError(new ExoPlaybackException("MediaPlayer error " + what + ", " + extra, null));
            return true;
        });
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    /**
     * Plays mediaSource from its beginning; the player reports STATE_READY once it is prepared.
     * A new source always starts at 0, so resetPosition and resetState change nothing.
     */
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        mediaPlayer.reset();
        try {
            mediaSource.prepareSource(mediaPlayer);
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.prepareAsync();
            setPlaybackState(STATE_BUFFERING);
        } catch (IOException | RuntimeException e) {
            reportError(new ExoPlaybackException("Cannot open the source", e));
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady)
            return;
        this.playWhenReady = playWhenReady;
        if (playbackState == STATE_READY) {
            if (playWhenReady)
                mediaPlayer.start();
            else
                mediaPlayer.pause();
        }
        notifyStateChanged();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /** In ms; TIME_UNSET until the media is prepared. */
    public long getDuration() {
        return isPrepared() ? mediaPlayer.getDuration() : TIME_UNSET;
    }

    /** In ms; 0 until the media is prepared. */
    public long getCurrentPosition() {
        return isPrepared() ? mediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * Only prepared media seeks; onSeekProcessed follows when the seek is done.
     */
    public void seekTo(long positionMs) {
        if (isPrepared())
            mediaPlayer.seekTo((int) positionMs);
    }

    public void setVideoScalingMode(int videoScalingMode) {
        scalingMode = videoScalingMode;
        if (isPrepared())
            mediaPlayer.setVideoScalingMode(videoScalingMode);
    }

    /** The video is drawn on holder's surface; null detaches it. */
    public void setVideoSurfaceHolder(SurfaceHolder holder) {
        surfaceHolder = holder;
        mediaPlayer.setDisplay(holder);
    }

    public void release() {
        listeners.clear();
        mediaPlayer.release();
    }

    private boolean isPrepared() {
        return playbackState == STATE_READY || playbackState == STATE_ENDED;
    }

    private void setPlaybackState(int playbackState) {
        this.playbackState = playbackState;
        notifyStateChanged();
    }

    private void notifyStateChanged() {
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    private void reportError(ExoPlaybackException error) {
        for (Player.EventListener listener : listeners) {
            listener.onPlayerError(error);
        }
        setPlaybackState(STATE_IDLE);
    }
}
