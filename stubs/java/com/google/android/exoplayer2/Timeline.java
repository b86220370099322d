// Stand-in for ExoPlayer 2.x before 2.9 (the served versions lack this API): the structure of the
// media (the stand-in player reports none).
package com.google.android.exoplayer2;

public abstract class Timeline {
}
