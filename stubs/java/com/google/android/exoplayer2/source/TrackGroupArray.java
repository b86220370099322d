// Stand-in for ExoPlayer 2.x before 2.9 (the served versions lack this API): the media's tracks (never
// reported by the stand-in player).
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
