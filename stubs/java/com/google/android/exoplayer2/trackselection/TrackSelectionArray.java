// Stand-in for ExoPlayer 2.x before 2.9 (the served versions lack this API): the chosen tracks (never
// reported by the stand-in player).
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
