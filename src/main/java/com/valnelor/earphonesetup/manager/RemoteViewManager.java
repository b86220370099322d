/*
 * Builds one notification RemoteViews on first request and then edits that same object in place.
 * setBackgroundInfo sets the two texts on the caller's thread at once. It decodes both earbud
 * pictures on a pool thread and applies them on the main thread, after which the listener is told.
 */
package com.valnelor.earphonesetup.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.RemoteViews;

import com.valnelor.base.MyApplication;
import com.valnelor.earphonesetup.R;
import com.valnelor.manager.ThreadPoolManager;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * The custom view of the service's notification: the connected earphone's name, a line of text and
 * the pictures of its earbuds.
 */
public class RemoteViewManager {
    private static RemoteViewManager instance;

    private RemoteViews backgroundView;

    public interface ImageLoadListener {
        void onImageLoaded();
    }

    public static synchronized RemoteViewManager getInstance() {
        if (instance == null) {
            instance = new RemoteViewManager();
        }
        return instance;
    }

    /**
     * Created once from view_notification, with the resource default title and info; every later
     * call returns that same object, the one setBackgroundInfo edits.
     */
    public RemoteViews getBackgroundView() {
        if (backgroundView == null) {
            Context context = MyApplication.getContext();
            backgroundView = new RemoteViews(context.getPackageName(), R.layout.view_notification);
            backgroundView.setTextViewText(R.id.notification_title, context.getString(R.string.notification_showwindow));
            backgroundView.setTextViewText(R.id.notification_info, context.getString(R.string.notification_showinfo));
        }
        return backgroundView;
    }

    /**
     * Shows the texts at once and the pictures when they are loaded (asset:///, file:// or none),
     * then tells the listener on the main thread.
     */
    public void setBackgroundInfo(Context context, String title, String info, String leftImgUrl, String rightImgUrl,
                                  ImageLoadListener listener) {
        RemoteViews view = getBackgroundView();
        view.setTextViewText(R.id.notification_title, title);
        view.setTextViewText(R.id.notification_info, info);
        // Both pictures are decoded off the caller's thread, and both are loaded before either is
        // set.
        ThreadPoolManager.getNormalThreadPoolProxy().execute(() -> {
            Bitmap left = loadImage(context, leftImgUrl);
            Bitmap right = loadImage(context, rightImgUrl);
            // Bitmaps are applied on the main looper, and the listener runs only after both are
            // set, even when either one is null.
            new Handler(Looper.getMainLooper()).post(() -> {
                view.setImageViewBitmap(R.id.notification_left_img, left);
                view.setImageViewBitmap(R.id.notification_right_img, right);
                if (listener != null) listener.onImageLoaded();
            });
        });
    }

    private static Bitmap loadImage(Context context, String url) {
        if (url == null || url.isEmpty()) return null;
        Uri uri = Uri.parse(url);
        try (InputStream in = "asset".equals(uri.getScheme())
                ? context.getAssets().open(uri.getPath().substring(1))
                : new FileInputStream(uri.getPath())) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }
}
