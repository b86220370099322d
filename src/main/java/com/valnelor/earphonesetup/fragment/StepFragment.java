/*
 * Shows one setup step as an image loaded through Fresco, with animations auto-playing, plus a
 * text description. setData may be called before or after the view exists. It always stores the
 * values, but applies them at once only when the views are already bound; otherwise initView
 * applies the stored values when onCreateView runs.
 */
package com.valnelor.earphonesetup.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.valnelor.earphonesetup.R;

public class StepFragment extends Fragment {
    private View mView;
    private SimpleDraweeView stepImage;
    private TextView stepDescribe;
    private String imgUrl;
    private String describe;

    /**
     * When the views already exist, the image controller is rebuilt from the string and replaces
     * the current one.
     */
    public void setData(String imgUrl,String describe) {
        this.imgUrl = imgUrl;
        this.describe = describe;
        if (stepImage != null)
        {
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(this.imgUrl)
                    .setAutoPlayAnimations(true)
                    .build();
            stepImage.setController(controller);
        }
        if (stepDescribe != null)
            stepDescribe.setText(describe);

    }

    private void initData() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_step, null);
        initData();
        initView();
        return mView;
    }

    private void initView() {
        stepImage = mView.findViewById(R.id.step_img);
        stepDescribe = mView.findViewById(R.id.step_info);

        // Null fields mean setData has not been called yet, so the views keep their layout
        // defaults.
        if (this.imgUrl != null)
        {
            Uri uri = Uri.parse(this.imgUrl);
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri)
                    .setAutoPlayAnimations(true)
                    .build();
            stepImage.setController(controller);
        }
        if (this.describe != null)
            stepDescribe.setText(this.describe);

    }
}
