// Stand-in for ExoPlayer 2.x before 2.9 (the served versions lack this API): chooses tracks; the
// stand-in player plays the media's default tracks.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {
}
