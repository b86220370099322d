// Stand-in for ExoPlayer 2.x before 2.9 (the served versions lack this API): opens local or network
// media, here by handing the URI and the user agent to android.media.MediaPlayer.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;
import java.util.Collections;

public class DefaultDataSourceFactory {

    private final Context context;
    private final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this.context = context.getApplicationContext();
        this.userAgent = userAgent;
    }

    /**
     * Sets uri as the data source of the idle mediaPlayer; network requests carry the user agent.
     */
    public void open(MediaPlayer mediaPlayer, Uri uri) throws IOException {
        mediaPlayer.setDataSource(context, uri, Collections.singletonMap("User-Agent", userAgent));
    }
}
