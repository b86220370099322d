// Stand-in for Fresco's SimpleDraweeView (com.facebook.drawee; the real Fresco does not start under
// Robolectric): an ImageView that shows asset:///, file:// and res:// URIs; empty and http(s) URIs
// clear it (no network here).
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.facebook.drawee.controller.AbstractDraweeController;

import java.io.IOException;
import java.io.InputStream;

/**
 * Image view that loads its picture from a URI, at once and on the calling thread.
 */
public class SimpleDraweeView extends ImageView {
    private static final String TAG = "SimpleDraweeView";

    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setController(AbstractDraweeController controller) {
        setImageURI(controller == null ? null : controller.getUri());
    }

    public void setImageURI(String uri) {
        setImageURI(uri == null || uri.isEmpty() ? null : Uri.parse(uri));
    }

    /** Shows the image of res:///id, res://package/id, asset:///path or file:///path; anything else clears. */
    @Override
    public void setImageURI(Uri uri) {
        String scheme = uri == null ? null : uri.getScheme();
        if ("res".equals(scheme)) {
            setImageResource(Integer.parseInt(uri.getLastPathSegment()));
            return;
        }
        Bitmap bitmap = null;
        if ("asset".equals(scheme)) {
            try (InputStream in = getContext().getAssets().open(uri.getPath().substring(1))) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                Log.w(TAG, "no asset " + uri, e);
            }
        } else if ("file".equals(scheme)) {
            bitmap = BitmapFactory.decodeFile(uri.getPath());
        }
        setImageDrawable(bitmap == null ? null : new BitmapDrawable(getResources(), bitmap));
    }
}
