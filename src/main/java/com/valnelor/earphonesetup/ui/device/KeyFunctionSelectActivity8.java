/*
 * Shows a list of functions that can be assigned to one earphone key and sends the chosen one to
 * the earphone. The key, a click flag and the device MAC come in through the intent. The MAC falls
 * back to the current device's BLE MAC when it is absent. Picking an item sends the key-function
 * command through QCYConnectManager, posts two EventBus messages and closes at once. Back presses
 * and message code 43 close the screen through the hide animation instead.
 */
package com.valnelor.earphonesetup.ui.device;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.valnelor.base.BaseActivity;
import com.valnelor.earphonesetup.R;
import com.valnelor.earphonesetup.adapter.KeyFunctionSelectAdapter;
import com.valnelor.earphonesetup.databinding.ActivityKeyfunctionSelectBinding;
import com.valnelor.earphonesetup.manager.EarphoneListManager;
import com.valnelor.earphonesetup.manager.QCYConnectManager;
import com.valnelor.earphonesetup.model.ControlerPanl;
import com.valnelor.earphonesetup.model.EventBusMessage;
import com.valnelor.earphonesetup.model.controlpanel.EarphoneKey;
import com.valnelor.manager.ToastManager;

import org.greenrobot.eventbus.EventBus;

public class KeyFunctionSelectActivity8 extends BaseActivity {

    /**
     * Held in a field and replaced on each hideAnim call, so repeated back presses restart the
     * hide animation.
     */
    Animation hideAnimation;

    private QCYConnectManager qcyConnectManager;
    private String currentMac;
    private EarphoneKey earphoneKey;
    /**
     * Passed through unchanged in the message 63 post after a selection, and stays 0 when the
     * intent has no "clickFlag".
     */
    private long clickFlag;

    private ActivityKeyfunctionSelectBinding activityKeyfunctionSelectBinding;
    private KeyFunctionSelectAdapter mAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activityKeyfunctionSelectBinding = ActivityKeyfunctionSelectBinding.inflate(getLayoutInflater());
        setContentView(activityKeyfunctionSelectBinding.getRoot());

        qcyConnectManager = QCYConnectManager.getInstance(this);

        if (getIntent().hasExtra("earphoneKey"))
            earphoneKey = (EarphoneKey) getIntent().getSerializableExtra("earphoneKey");

        if (getIntent().hasExtra("clickFlag"))
            clickFlag = getIntent().getLongExtra("clickFlag",0);

        if (getIntent().hasExtra("curMac"))
            currentMac = getIntent().getStringExtra("curMac");
        else
            currentMac = EarphoneListManager.getInstance().getCurDevice().getBleMac();

        // A missing key ends the activity before the animation or list is set up, so later code
        // can assume earphoneKey is non-null.
        if (earphoneKey == null) {
            ToastManager.show(mContext,getString(R.string.toast_getdata_error));
            finish();
            return;
        }

        showAnim();

        // The title is a side prefix plus a click-type suffix: a left key whose name equals the
        // single_click text gets the left_choose text followed by the one_click_function text. The
        // name is compared with localized resource strings, so it matches only when it was built
        // from the same strings.
        String keyName = null;

        if (earphoneKey.getSide() == EarphoneKey.SIDE_LEFT) {
            keyName = getString(R.string.left_choose);
        } else if (earphoneKey.getSide() == EarphoneKey.SIDE_RIGHT) {
            keyName = getString(R.string.right_choose);
        }

        if (earphoneKey.getName().equals(getResources().getString(R.string.single_click)))  {
            keyName += getString(R.string.one_click_function);
        } else if (earphoneKey.getName().equals(getResources().getString(R.string.double_click))) {
            keyName += getString(R.string.double_click_function);
        } else if (earphoneKey.getName().equals(getResources().getString(R.string.triple_click))) {
            keyName += getString(R.string.triple_click_function);
        }

        activityKeyfunctionSelectBinding.titleTextview.setText(keyName);
        // Runs after the null check because the adapter and click handler both use earphoneKey.
        initListView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        windowNoShow = true;
    }

    @Override
    public void mesReceive(EventBusMessage message) {
        super.mesReceive(message);
        // Code 43 closes the screen the same way as the back button, through the hide animation.
        if (message.getCode() == 43) {
            onBackPressed();
        }
    }

    private void initListView() {
        mAdapter = new KeyFunctionSelectAdapter(this);
        mAdapter.setEarphoneKey(earphoneKey);

        activityKeyfunctionSelectBinding.funcsListview.setAdapter(mAdapter);
        //选择功能
        activityKeyfunctionSelectBinding.funcsListview.setOnItemClickListener((parent, itemView, position, id) -> {
            // The selection is stored on the key before the bean is read, so the adapter redraw
            // and the posted key both reflect the new choice.
            earphoneKey.setCurSelect(position);
            // The list position indexes getSelectFunList directly, which assumes the adapter shows
            // that same list in the same order.
            ControlerPanl.FunBean bean = earphoneKey.getSelectFunList().get(position);
            //设置功能
            qcyConnectManager.setKeyFunction(currentMac, earphoneKey.getUuidString(),bean.getCmdBytes(),earphoneKey.getEventID(), bean.getCmdID());
            mAdapter.notifyDataSetChanged();
            EventBus.getDefault().post(new EventBusMessage(62,"",earphoneKey.getEventID(),bean));
            EventBus.getDefault().post(new EventBusMessage(63,clickFlag));
            // Unlike the back path, a selection closes immediately with no hide animation;
            // overridePendingTransition(0, 0) also removes the window transition.
            activityKeyfunctionSelectBinding.contentLayout.setVisibility(View.GONE);
            finish();
            overridePendingTransition(0, 0);
        });
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * super is not called, so back never finishes the activity directly; finishing happens only in
     * the hide animation's end callback.
     */
    @Override
    public void onBackPressed() {
        hideAnim();
    }

    @Override
    protected void onResume() {
        super.onResume();
        windowNoShow = true;
    }


    public void showAnim() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.window_show);
        activityKeyfunctionSelectBinding.contentLayout.startAnimation(animation);
        // The listener is attached after startAnimation and all its callbacks are empty, so
        // nothing waits for the show animation.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
    }

    public void hideAnim() {
        Log.e("KeyFunctionSelect", "HideAnim");
        hideAnimation = AnimationUtils.loadAnimation(this, R.anim.window_hide);
        activityKeyfunctionSelectBinding.contentLayout.startAnimation(hideAnimation);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            // The content is hidden before finish so it does not reappear in its resting state
            // between the animation's end and the activity closing.
            @Override
            public void onAnimationEnd(Animation animation) {
                activityKeyfunctionSelectBinding.contentLayout.setVisibility(View.GONE);
                finish();
                overridePendingTransition(0, 0);
            }
        });
    }
}
