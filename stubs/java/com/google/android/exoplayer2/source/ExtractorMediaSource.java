// Stand-in for ExoPlayer 2.x before 2.9 (the served versions lack this API): a media file at a URI.
package com.google.android.exoplayer2.source;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.io.IOException;

public final class ExtractorMediaSource implements MediaSource {

    /** Hears of failures to open the media, on the handler given with it. */
    public interface EventListener {

        void onLoadError(IOException error);
    }

    private final Uri uri;
    private final DefaultDataSourceFactory dataSourceFactory;
    private final Handler eventHandler;
    private final EventListener eventListener;

    public ExtractorMediaSource(Uri uri, DefaultDataSourceFactory dataSourceFactory,
            DefaultExtractorsFactory extractorsFactory, Handler eventHandler,
            EventListener eventListener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    @Override
    public void prepareSource(MediaPlayer mediaPlayer) throws IOException {
        try {
            dataSourceFactory.open(mediaPlayer, uri);
        } catch (IOException e) {
            if (eventHandler != null && eventListener != null)
                eventHandler.post(() -> eventListener.onLoadError(e));
            throw e;
        }
    }
}
