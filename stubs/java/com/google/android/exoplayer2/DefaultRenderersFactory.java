// Stand-in for ExoPlayer 2.x before 2.9 (the served versions lack this API): makes the renderers;
// the stand-in player renders through android.media.MediaPlayer instead.
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory {

    public DefaultRenderersFactory(Context context) {
    }
}
