// Stand-in for Fresco's drawee controller (com.facebook.drawee; the real Fresco does not start under
// Robolectric): it only carries the URI that a SimpleDraweeView shows.
package com.facebook.drawee.controller;

import android.net.Uri;

/**
 * What a view should show, made by the controller builder.
 */
public abstract class AbstractDraweeController {
    private final Uri uri;

    protected AbstractDraweeController(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
