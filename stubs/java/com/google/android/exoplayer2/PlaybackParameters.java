// Stand-in for ExoPlayer 2.x before 2.9 (the served versions lack this API): playback speed and pitch
// (the stand-in player never changes them).
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
