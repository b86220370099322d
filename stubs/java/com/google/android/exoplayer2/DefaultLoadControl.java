// Stand-in for ExoPlayer 2.x before 2.9 (the served versions lack this API): buffering policy; the
// stand-in player leaves buffering to android.media.MediaPlayer.
package com.google.android.exoplayer2;

public class DefaultLoadControl {
}
