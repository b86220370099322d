package com.valnelor.earphonesetup.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.LruCache;
import android.view.View;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Frame animation of the earphone popup, drawn centre-inside at 25 frames per second.
 * <p>
 * Frames are PNG files named by their index, without padding, in the folder dir + name given to
 * setRootPath: dir + name + "/0.png", dir + name + "/1.png", ... (the popup passes the app files
 * directory and the lower-cased animation name, so files/&lt;name&gt;/0.png ... files/&lt;name&gt;/c.png).
 * With the frame indices a, b, c of setRootPath:
 * <ul>
 * <li>startAnimation(0), waiting for pairing: plays the intro 0..a once, then loops a..b;</li>
 * <li>startAnimation(3), connected: plays b..c once and keeps frame c.</li>
 * </ul>
 * A missing or unreadable frame keeps the previous picture.
 */
public class MyGLView extends View {

    private static final int FRAME_MS = 40;
    private static final int STEP_WAIT = 0;
    private static final int STEP_CONNECTED = 3;

    /** Decoded frames, shared by the popups (the wait loop is drawn many times). */
    private static final LruCache<String, Bitmap> frames =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final RectF dst = new RectF();
    private String root;
    private int introEnd;
    private int waitEnd;
    private int connectedEnd;
    private int step = -1;
    private int frame;
    private boolean paused;
    private Bitmap current;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            frame++;
            if (step == STEP_WAIT) {
                if (frame > waitEnd) {
                    frame = introEnd;
                }
            } else if (frame > connectedEnd) {
                return;
            }
            showFrame();
            handler.postDelayed(this, FRAME_MS);
        }
    };

    public MyGLView(Context context) {
        super(context);
    }

    public MyGLView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Drops the decoded frames, so that a new popup reads the frame files again. */
    public static void resetView() {
        frames.evictAll();
    }

    /**
     * Sets the frame folder dir + name and the frame indices: intro 0..a, wait loop a..b,
     * connected b..c. Shows frame 0 until a step starts.
     */
    public void setRootPath(String dir, String name, int a, int b, int c) {
        root = dir + name + "/";
        introEnd = a;
        waitEnd = b;
        connectedEnd = c;
        frame = 0;
        showFrame();
    }

    /** Starts step STEP_WAIT (0) or STEP_CONNECTED (3); see the class comment. */
    public void startAnimation(int step) {
        this.step = step;
        frame = step == STEP_CONNECTED ? waitEnd : 0;
        showFrame();
        handler.removeCallbacks(tick);
        if (!paused) {
            handler.postDelayed(tick, FRAME_MS);
        }
    }

    public void onResume() {
        paused = false;
        handler.removeCallbacks(tick);
        if (step >= 0) {
            handler.postDelayed(tick, FRAME_MS);
        }
    }

    public void onPause() {
        paused = true;
        handler.removeCallbacks(tick);
    }

    private void showFrame() {
        if (root == null) {
            return;
        }
        String path = root + frame + ".png";
        Bitmap bitmap = frames.get(path);
        if (bitmap == null) {
            // Read through our own stream: decodeFile's stream handling fails under Robolectric.
            try (FileInputStream in = new FileInputStream(path)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                return;
            }
            if (bitmap == null) {
                return;
            }
            frames.put(path, bitmap);
        }
        current = bitmap;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (current == null) {
            return;
        }
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float scale = Math.min(w / current.getWidth(), h / current.getHeight());
        float left = getPaddingLeft() + (w - current.getWidth() * scale) / 2;
        float top = getPaddingTop() + (h - current.getHeight() * scale) / 2;
        dst.set(left, top, left + current.getWidth() * scale, top + current.getHeight() * scale);
        canvas.drawBitmap(current, null, dst, paint);
    }
}
