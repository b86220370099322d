/*
 * Plays a looping video whose URL, start position, title and info text come from the intent.
 * ExoPlayer renders into the layout's SurfaceView, which is attached and detached through the
 * SurfaceHolder callbacks. onPause and onResume toggle the player's playWhenReady and a paused
 * flag, and the player listener checks that flag. Handler message 6 reposts itself every 100 ms
 * once a ready state or a seek starts it. It stops only when removeMessages(6) runs on end, error,
 * pause or destroy.
 */
package com.valnelor.earphonesetup.ui.help;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.SurfaceHolder;
import android.view.View;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.valnelor.base.BaseActivity;
import com.valnelor.earphonesetup.databinding.ActivityVideoBinding;
import com.valnelor.earphonesetup.manager.AnimationManager;

import java.io.IOException;

public class CommonVideoActivity extends BaseActivity implements SurfaceHolder.Callback {

    private int startType;
    private String mVideoUrl;
    /**
     * Read once from the "Current" extra (0 when absent) and used as the seek target when the
     * player becomes ready without playing.
     */
    private long mCurrentPos;
    private String title;
    private String info;

    private SurfaceHolder mSurfaceHolder;
    private SimpleExoPlayer player;
    /**
     * Set in onPause and cleared in onResume so the ready-state listener does not restart playback
     * while the activity is in the background.
     */
    private boolean paused;

    private ActivityVideoBinding mBinding;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = ActivityVideoBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());


        startType = getIntent().getIntExtra("StartType",0);
        mVideoUrl = getIntent().getStringExtra("URL");
        mCurrentPos = getIntent().getLongExtra("Current",0);
        title = getIntent().getStringExtra("Title");
        info = getIntent().getStringExtra("Info");

        // Empty strings replace missing extras so initView always sets real text.
        if (title == null)
            title = "";

        if (info == null)
            info = "";

        // initView must run first so the surface callback is registered before the player starts
        // rendering.
        initView();

        initializePlayer();
    }

    private void initializePlayer() {
        // The player and its listener are created only once; a later call only re-prepares it with
        // a fresh source.
        if (player == null){
            player = ExoPlayerFactory.newSimpleInstance(
                    new DefaultRenderersFactory(this),
                    new DefaultTrackSelector(),
                    new DefaultLoadControl());
            // Scales the video to fill the surface, cropping edges rather than letterboxing.
            player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
            player.addListener(new Player.EventListener() {

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    switch (playbackState){
                        case Player.STATE_READY:
                            // A ready-but-paused state seeks to the saved start position and
                            // resumes, except while the activity is paused. mCurrentPos comes
                            // only from the intent and is never updated.
                            if(!playWhenReady && player != null && !paused){
                                //start over if the saved position is already at the end
                                if (mCurrentPos >= player.getDuration()){
                                    player.seekTo(0);
                                } else {
                                    player.seekTo(mCurrentPos);
                                }
                                player.setPlayWhenReady(true);
                                mHandler.sendEmptyMessageDelayed(6,100);
                            }
                            break;
                        case Player.STATE_ENDED:
                            mHandler.removeMessages(6);
                            break;
                    }
                }

                @Override
                public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
                }

                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                }

                @Override
                public void onLoadingChanged(boolean isLoading) {

                }

                @Override
                public void onPlayerError(ExoPlaybackException e) {
                    mHandler.removeMessages(6);

                }

                @Override
                public void onPositionDiscontinuity(int reason) {
                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                }

                @Override
                public void onRepeatModeChanged(int repeatMode) {
                }

                @Override
                public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                }

                @Override
                public void onSeekProcessed() {
                    mHandler.sendEmptyMessageDelayed(6,200);
                }
            });
            // Set before prepare so playback starts as soon as the source is ready.
            player.setPlayWhenReady(true);
        }
        MediaSource mediaSource = buildNetworkMediaSource(mVideoUrl);
        // Wrapping in LoopingMediaSource repeats the clip instead of stopping at its end.
        LoopingMediaSource loopingSource = new LoopingMediaSource(mediaSource);
        // resetPosition is true, so preparing starts at the beginning; any resume point is applied
        // later by the ready-state seek.
        player.prepare(loopingSource,true,false);
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private MediaSource buildNetworkMediaSource(String link) {
        // DefaultDataSourceFactory opens the parsed URI by scheme, sending a user agent built from
        // the app name and "Multimedia".
        DefaultDataSourceFactory defaultDataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "Multimedia"));
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        return new ExtractorMediaSource(Uri.parse(link),
                defaultDataSourceFactory,
                extractorsFactory,
                new Handler(),
                new ExtractorMediaSource.EventListener() {
                    @Override
                    public void onLoadError(IOException error) {
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending 6 messages are removed before the player is released, because handlerManager
        // dereferences player.
        mHandler.removeMessages(6);
        releasePlayer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // removeMessages clears every queued 6 message, including chains started by separate
        // seeks.
        mHandler.removeMessages(6);
        paused = true;
        if (player.getPlayWhenReady())
            player.setPlayWhenReady(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // Also runs right after onCreate, re-asserting playback on first display.
        player.setPlayWhenReady(true);
    }

    @Override
    public void handlerManager(Message message) {
        super.handlerManager(message);
        if (message.what == 6) {
            long position = player.getCurrentPosition();
            if (player.getPlayWhenReady()){
                if (position > 0){
                    player.getDuration();
                }
            }
            // The message reposts itself unconditionally, so the loop keeps going until some path
            // removes message 6.
            mHandler.sendEmptyMessageDelayed(6,100);
        }
    }

    private void initView() {
        mBinding.surface.getHolder().addCallback(this);
        mBinding.titleText.setText(title);
        mBinding.infoText.setText(info);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The player is created in onCreate before the surface normally exists, so the holder is
        // attached here once the surface is ready.
        if (player != null)
            player.setVideoSurfaceHolder(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Detaching the holder keeps the player from rendering into a destroyed surface, for
        // example while the activity is stopped.
        if (player != null)
            player.setVideoSurfaceHolder(null);
    }

    /**
     * Hides whichever view an AnimationManager animation reports as finished.
     */
    private final AnimationManager.AnimationFinishListener animationFinishListener = new AnimationManager.AnimationFinishListener() {
        @Override
        public void onAnimationFinish(View view) {
            view.setVisibility(View.GONE);
        }
    };

    /**
     * Delegates to the normal back handling, which finishes the activity.
     */
    public void backClick(View view) {
        onBackPressed();
    }
}
