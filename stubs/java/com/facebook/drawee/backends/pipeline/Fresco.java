// Stand-in for Fresco's entry point (com.facebook.drawee; the real Fresco does not start under
// Robolectric: SoLoader finds no native library dir). Images are decoded by SimpleDraweeView itself.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

/**
 * Set-up and controller builders of the image views.
 */
public class Fresco {

    /** Nothing to set up: the stand-in has no pipeline, cache or native code. */
    public static void initialize(Context context) {
    }

    public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
        return new PipelineDraweeControllerBuilder();
    }
}
