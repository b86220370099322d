// Stand-in for ExoPlayer 2.x before 2.9 (the served versions lack this API): picks the container
// parsers; the stand-in player leaves parsing to android.media.MediaPlayer.
package com.google.android.exoplayer2.extractor;

public class DefaultExtractorsFactory {
}
