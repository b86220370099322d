package com.valnelor.earphonesetup.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valnelor.base.BaseActivity;
import com.valnelor.earphonesetup.R;
import com.valnelor.earphonesetup.utils.HTTPApi;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Header of the content grid: a carousel (ScrollLinearLayoutR) of the covers and titles of the
 * server's content list. It stays hidden until the server has answered.
 */
public class ContentHeaderView extends LinearLayout {
    private final ScrollLinearLayoutR bannerLayout;

    public ContentHeaderView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_content_header, this);
        bannerLayout = findViewById(R.id.content_banner);
        refreshNewsFromNetwork();
    }

    /**
     * Asks the server for the list again; a failed call keeps the banners shown now.
     */
    public void refreshNewsFromNetwork() {
        HTTPApi.getVideo(new HTTPApi.JsonCallback() {
            @Override
            public void onFailure(Call call, int errorCode, String msg) {
                Log.e("ContentHeaderView", errorCode + " " + msg);
            }

            @Override
            public void onResponse(Call call, JSONObject response) {
                JSONArray news = response.optJSONArray("data");
                if (news != null)
                    showNews(news);
            }
        });
    }

    /**
     * The carousel lays its children out from its right edge and scrolls left: page k (scrollX =
     * -k * step) is the k-th child from the right. Pages 1..n show the entries; page 0 and page
     * n + 1, through which it wraps around, show the last and the first entry again.
     */
    private void showNews(JSONArray news) {
        bannerLayout.removeAllViews();
        int count = news.length();
        if (count == 0) {
            bannerLayout.setVisibility(View.GONE);
            return;
        }
        addBanner(news.optJSONObject(count - 1));
        for (int i = 0; i < count; i++) {
            addBanner(news.optJSONObject(i));
        }
        addBanner(news.optJSONObject(0));
        bannerLayout.setVisibility(View.VISIBLE);
    }

    /** Adds a page to the left of the others; a step of the carousel is its width plus 30 px of margins. */
    private void addBanner(JSONObject item) {
        View banner = LayoutInflater.from(getContext()).inflate(R.layout.view_content_banner, bannerLayout, false);
        ((SimpleDraweeView) banner.findViewById(R.id.banner_image)).setImageURI(item == null ? "" : item.optString("coverUrl"));
        ((TextView) banner.findViewById(R.id.banner_title)).setText(item == null ? "" : item.optString("title"));
        LayoutParams params = new LayoutParams((int) (BaseActivity.SCREEN_WIDTH * 0.8), LayoutParams.MATCH_PARENT);
        params.leftMargin = 15;
        params.rightMargin = 15;
        bannerLayout.addView(banner, 0, params);
    }
}
