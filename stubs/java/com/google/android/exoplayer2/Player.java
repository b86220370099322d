// Stand-in for ExoPlayer 2.x before 2.9 (the served versions lack this API): the player's states and
// its listener.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public interface Player {

    /** The media can be played from the current position. */
    int STATE_READY = 3;
    /** The media has played to its end. */
    int STATE_ENDED = 4;

    /**
     * The stand-in player reports onPlayerStateChanged, onPlayerError and onSeekProcessed; the
     * other events do not happen with it.
     */
    interface EventListener {

        void onTimelineChanged(Timeline timeline, Object manifest, int reason);

        void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections);

        void onLoadingChanged(boolean isLoading);

        /** Called when either playWhenReady or the playback state changes. */
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onRepeatModeChanged(int repeatMode);

        void onShuffleModeEnabledChanged(boolean shuffleModeEnabled);

        void onPlayerError(ExoPlaybackException error);

        void onPositionDiscontinuity(int reason);

        void onPlaybackParametersChanged(PlaybackParameters playbackParameters);

        /** A seek has completed. */
        void onSeekProcessed();
    }
}
