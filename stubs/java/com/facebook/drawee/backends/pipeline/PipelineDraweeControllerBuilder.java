// Stand-in for Fresco's controller builder (com.facebook.drawee; the real Fresco does not start under
// Robolectric): builds a controller that carries the image URI.
package com.facebook.drawee.backends.pipeline;

import android.net.Uri;

import com.facebook.drawee.controller.AbstractDraweeController;

/**
 * Builder returned by {@link Fresco#newDraweeControllerBuilder()}.
 */
public class PipelineDraweeControllerBuilder {
    private Uri uri;

    PipelineDraweeControllerBuilder() {
    }

    public PipelineDraweeControllerBuilder setUri(String uri) {
        this.uri = uri == null ? null : Uri.parse(uri);
        return this;
    }

    public PipelineDraweeControllerBuilder setUri(Uri uri) {
        this.uri = uri;
        return this;
    }

    /** Accepted for the callers; the stand-in shows still images (the first frame of an animation). */
    public PipelineDraweeControllerBuilder setAutoPlayAnimations(boolean autoPlay) {
        return this;
    }

    public AbstractDraweeController build() {
        return new AbstractDraweeController(uri) {
        };
    }
}
