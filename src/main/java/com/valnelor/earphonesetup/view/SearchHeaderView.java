/*
 * Inflates a search header that rotates the leida image without end and lists found devices as
 * SearchResultItemView rows beneath it. startLeidaAnimation restarts the same rotation from its
 * own finish callback, so it keeps looping as long as AnimationManager reports finishes.
 * foundDeviceList mirrors the rows added to foundDeviceLayout and serves as the duplicate check
 * for both addDeviceInfo and checkList.
 */
package com.valnelor.earphonesetup.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valnelor.earphonesetup.R;
import com.valnelor.earphonesetup.manager.AnimationManager;
import com.valnelor.earphonesetup.model.Devicebind;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SearchHeaderView extends LinearLayout {

    private ImageView leidaImageView;
    private AnimationManager animationManager;
    private Context mContext;
    private ArrayList<Devicebind> foundDeviceList;
    private LinearLayout foundDeviceLayout;

    public SearchHeaderView(Context context) {
        super(context);
        initView(context);
    }

    public SearchHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SearchHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public SearchHeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        this.mContext = context;
        LayoutInflater.from(context).inflate(R.layout.header_search_device, this);
        animationManager = new AnimationManager(mContext);
        foundDeviceList = new ArrayList<>();
        leidaImageView = findViewById(R.id.leida_img);
        foundDeviceLayout = findViewById(R.id.search_result_layout);
        startLeidaAnimation();
    }

    private void startLeidaAnimation() {
        Log.e("animation", "动画启动中");
        // The finish callback re-enters this method, so each run queues the next one.
        animationManager.simpleAnimation(leidaImageView, R.anim.view_leida_rotate, new AnimationManager.AnimationFinishListener() {
            @Override
            public void onAnimationFinish(View view) {
                startLeidaAnimation();
            }
        });
    }

    public void addDeviceInfo(Devicebind device, String step) {
        // Duplicates are judged by Devicebind.equals through contains. An equal device found again
        // adds no second row, and only the step given with the first call reaches its row.
        if (!foundDeviceList.contains(device)){
            foundDeviceList.add(device);
            SearchResultItemView searchResultItemView = new SearchResultItemView(mContext, device, step);
            foundDeviceLayout.addView(searchResultItemView);
        }

    }

    /**
     * Lets a caller test whether a device already has a row, using the same equality as
     * addDeviceInfo.
     */
    public boolean checkList(Devicebind device){
        return foundDeviceList.contains(device);
    }

    static class MyHandler extends Handler {
        private final WeakReference<SearchHeaderView> weakReference;

        MyHandler(SearchHeaderView searchHeaderView) {
            weakReference = new WeakReference<>(searchHeaderView);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            SearchHeaderView searchHeaderView = weakReference.get();
        }
    }
}
