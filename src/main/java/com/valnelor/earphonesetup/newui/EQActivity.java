/*
 * Shows an equalizer for the earphone named by the "deviceMac" extra, with a draggable band curve
 * and a horizontal row of presets. onCreate reads the layout model from the "EQlayout" extra,
 * sizes the gain array cEqs to its band count, restores the selection and gains stored under the
 * address plus "_eq", and builds the preset row. Band drags, reset and preset taps all go through
 * setEQ, which sends the gains to the earphone on a pool thread and redraws the curve. Saving and
 * deleting presets change the LitePal table and post code 57 with a preset index; onMessageReceive
 * answers the same code by moving the row's selection to that index.
 */
package com.valnelor.earphonesetup.newui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.inuker.bluetooth.library.utils.ByteUtils;
import com.valnelor.base.BaseActivity;
import com.valnelor.base.MyApplication;
import com.valnelor.earphonesetup.R;
import com.valnelor.earphonesetup.databinding.ActivityEqualizerBinding;
import com.valnelor.earphonesetup.manager.EarphoneListManager;
import com.valnelor.earphonesetup.manager.QCYConnectManager;
import com.valnelor.earphonesetup.manager.airoha.AirohaPEQManager;
import com.valnelor.earphonesetup.model.ControlerPanl;
import com.valnelor.earphonesetup.model.Devicebind;
import com.valnelor.earphonesetup.model.EventBusMessage;
import com.valnelor.earphonesetup.model.controlpanel.SysEQSeted;
import com.valnelor.earphonesetup.ui.device.EqualizerViewData;
import com.valnelor.earphonesetup.utils.DialogUtilsV2;
import com.valnelor.earphonesetup.view.EqViewV2;
import com.valnelor.manager.ThreadPoolManager;
import com.valnelor.manager.ToastManager;
import com.valnelor.utils.LogToFile;
import com.valnelor.utils.SPManager;

import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;

public class EQActivity extends BaseActivity {

    private boolean isReadEQ;
    private ActivityEqualizerBinding activityEQBinding;
    private EqualizerViewData equalizerViewData;
    private Devicebind earphone;
    private AirohaPEQManager airohaPEQManager;
    /**
     * Current band gains, one signed byte per band; onCreate replaces this array with one of the
     * layout's band count, and setEQ swaps in the array it last sent.
     */
    byte[] cEqs = new byte[5];
    /**
     * Preset row in display order: a blank entry at position zero, then saved presets by
     * descending index, then the system presets; positions in this list are the curIndex values.
     */
    private ArrayList<SysEQSeted> allSaveEqs;
    private ControlerPanl.EQLayoutModel eqLayoutModel;
    private ArrayList<SysEQSeted> systemEQs;
    private int eqLen;
    public void backClick(View view) {
        onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityEQBinding = ActivityEqualizerBinding.inflate(getLayoutInflater());
        setContentView(activityEQBinding.getRoot());
        equalizerViewData =new EqualizerViewData();
        String mac=getIntent().getStringExtra("deviceMac");
        earphone= EarphoneListManager.getInstance().getDeviceItemFromBleMac(mac);
        // The demo panel's earphone is in no list; the screen then works for that address alone.
        if (earphone == null) {
            earphone = new Devicebind();
            earphone.setBleMac(mac);
        }
        // Without the layout model there is no band count or preset list, so the screen closes
        // before anything reads them.
        eqLayoutModel= (ControlerPanl.EQLayoutModel) getIntent().getSerializableExtra("EQlayout");
        Log.e("eqLayoutModel---",new Gson().toJson(eqLayoutModel));
        if (eqLayoutModel==null){
            ToastManager.show(MyApplication.getContext(), getString(R.string.toast_error_enter));
            finish();
            return;
        }
        systemEQs=eqLayoutModel.getSysEQs();
        eqLen=eqLayoutModel.getCount();
        cEqs=new byte[eqLen];
        if(earphone.isRDDevice()){
            airohaPEQManager= AirohaPEQManager.getInstance(mContext, earphone.getMac());
        }
        initView();
        ArrayList<String> xFregString = eqLayoutModel.getxFregString();
        if (xFregString!=null){
            activityEQBinding.equalizerView.setFeqs(xFregString.toArray(new String[0]));
        }
        // The stored entry has the form "selection,gains": an integer, one comma, then a byte
        // string for ByteUtils.stringToBytes; any other shape keeps selection 1 and all gains at
        // zero.
        String savedEq=SPManager.getInstance().getStringValueFromSP(mac+"_eq");
        int index=1;
        if (savedEq!=null&&!savedEq.isEmpty()){
           String []datas=savedEq.split(",");
           if (datas!=null&&datas.length==2){
               // A non-numeric first field makes parseInt throw NumberFormatException, which
               // nothing here catches.
               index=Integer.parseInt(datas[0]);
               byte[] savedGains = ByteUtils.stringToBytes(datas[1].trim());
               // Example: with 10 bands and 8 saved bytes, 8 are copied and the last two bands
               // stay at zero; with 12 saved bytes only the first 10 are used.
               int copyLength = Math.min(eqLen, savedGains.length); // 获取要拷贝的长度
               if (copyLength >= 0) {
                   System.arraycopy(savedGains, 0, cEqs, 0, copyLength); // 拷贝数组元素
               }
               activityEQBinding.equalizerView.setPoints(cEqs);
           }

        }


        // The selection is 1-based into the system presets: 3 shows the third system preset's
        // name, while 0, a negative value or one past the list shows the generic title.
        if (index>0&&index<=systemEQs.size()){
            equalizerViewData.setCurSelectTitle(systemEQs.get(index-1).getName());
        }else {
            equalizerViewData.setCurSelectTitle(getString(R.string.equalizer_more));
        }
        equalizerViewData.setCurSelect(index);
        // refreshEQList sets curIndex by matching curSelect, so it must run before showItem
        // scrolls to that position.
        refreshEQList();
        activityEQBinding.setViewData(equalizerViewData);
        activityEQBinding.eqScrollview.setIndicatorView(activityEQBinding.indicatorView);
        activityEQBinding.eqScrollview.showItem(equalizerViewData.getCurIndex());
    }

    /**
     * Rebuilds the preset row from nothing: clears the layout, reassembles allSaveEqs, and sets
     * curIndex to the last position whose preset index equals curSelect, leaving curIndex as it
     * was when nothing matches.
     */
    private void refreshEQList() {
        // Each item is the screen width divided by 3.5, so about three and a half items fit on
        // screen at once.
        int width=(int) (SCREEN_WIDTH/3.5);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        // Outer items get 30 on their outside edge and every gap between items gets 12; with a
        // single entry the first-item margins apply, since position zero is tested first.
        layoutParams1.setMargins(30, 0, 12, 0);
        // 创建第二个和第三个布局的 LayoutParams 对象
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams2.setMargins(12, 0, 12, 0);
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams3.setMargins(12, 0, 30, 0);
        activityEQBinding.eqListlayout.removeAllViews();
        allSaveEqs =new ArrayList<>();
        allSaveEqs.add(new SysEQSeted());
        // Saved presets come first, newest index on top, ahead of the system presets.
        ArrayList<SysEQSeted> mySavedEQs= (ArrayList<SysEQSeted>) LitePal.order("index desc").find(SysEQSeted.class);
        if (mySavedEQs!=null){
            allSaveEqs.addAll(mySavedEQs);
        }
        if (systemEQs!=null){
            allSaveEqs.addAll(systemEQs);
        }
        Log.e("equalizerViewData---",new Gson().toJson(equalizerViewData));
        for (int i=0;i<allSaveEqs.size();i++){
            // No break here, so with duplicate indices the later position wins.
            if (equalizerViewData.getCurSelect()==allSaveEqs.get(i).getIndex()){
                equalizerViewData.setCurIndex(i);
            }
            ItemViewSystemEQ2 itemViewSystemEQ = new ItemViewSystemEQ2(mContext, i, earphone.getBleMac(), allSaveEqs.get(i), equalizerViewData.getCurSelect(), sendEQInterface);
            // 根据索引选择布局并添加 ItemViewSystemEQ 对象到相应的布局
            if (i==0){
                activityEQBinding.eqListlayout.addView(itemViewSystemEQ, layoutParams1);
            }else if(i==allSaveEqs.size()-1){
                activityEQBinding.eqListlayout.addView(itemViewSystemEQ, layoutParams3);
            }else {
                activityEQBinding.eqListlayout.addView(itemViewSystemEQ, layoutParams2);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        windowNoShow=true;

    }

    private void initView() {
        // The layout's maximum dB sets the curve's gain range.
        activityEQBinding.equalizerView.setGain(eqLayoutModel.getMaxDB());
        activityEQBinding.equalizerView.setListener(new EqViewV2.OnEqViewTouchEvent() {

            @Override
            public void onTouchDown(EqViewV2 view, int index) {
            }

            @Override
            public void onTouchMove(EqViewV2 view, int index, int value) {
                // In game mode drags change nothing; onTouchEnd then tells the user and snaps the
                // curve back.
                if (QCYConnectManager.getInstance(mContext).isQCCGameMode()) {
                    return;
                }
                // Points past the band count are ignored, so a curve drawn with more points than
                // cEqs holds cannot write beyond the array.
                if (index<cEqs.length) {
                    // Only a changed value is sent, so moving within one step during a drag sends
                    // nothing extra.
                    if (cEqs[index] != value) {
                        // The cast keeps the low eight bits, so values outside -128 to 127 wrap.
                        cEqs[index] = (byte) value;
                        setEQ(SysEQSeted.CUSTOM, cEqs);
                        LogToFile.log("Equalizer", "index=" + index + ";value=" + value);
                    }
                }

            }

            @Override
            public void onTouchEnd(EqViewV2 view, int index, int value) {
                if (QCYConnectManager.getInstance(mContext).isQCCGameMode()) {
                    ToastManager.show(MyApplication.getContext(), mContext.getString(R.string.toast_exitgamemode));
                    // Redrawing from cEqs undoes the drag, because cEqs was not changed while in
                    // game mode.
                    activityEQBinding.equalizerView.setPoints(cEqs);
                } else {
                    if (index<cEqs.length) {
                        if (cEqs[index] != value) {
                            cEqs[index] = (byte) value;
                            setEQ(SysEQSeted.CUSTOM, cEqs);
                            LogToFile.log("Equalizer", "index=" + index + ";value=" + value);
                        }
                    }
                }

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        windowNoShow=true;

    }

    @Override
    protected void onResume() {
        super.onResume();
        windowNoShow=true;
        ThreadPoolManager.getNormalThreadPoolProxy().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Five seconds after each resume a pool thread posts code 28, even if the
                    // screen has closed by then.
                    Thread.sleep(5 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                EventBus.getDefault().post(new EventBusMessage(28));
            }
        });
        // Redraws from cEqs so the curve matches the last gains after returning to the screen.
        activityEQBinding.equalizerView.setPoints(cEqs);
    }

    /**
     * Always returns true at once; the send itself runs later on a pool thread. Order there: a
     * time sync with a 300 ms wait when isSendTime asks for one, the Airoha gains for RD devices,
     * the redraw, then the QCY send. Because cEqs is replaced by the sent array, later drags start
     * from a chosen preset's gains.
     */
    private boolean setEQ(final int tag, final byte[] eqs) {
        ThreadPoolManager.getNormalThreadPoolProxy().execute(new Runnable() {
            @Override
            public void run() {
                    if (QCYConnectManager.getInstance(mContext).isSendTime()) {
                        QCYConnectManager.getInstance(mContext).sendTime(earphone.getBleMac());
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (earphone.isRDDevice() && airohaPEQManager != null) {
                        airohaPEQManager.setGains(tag, eqs);
                    }
                    activityEQBinding.equalizerView.setPoints(eqs);
                    cEqs=eqs;
                    QCYConnectManager.getInstance(mContext).setEQData(earphone.getBleMac(),tag,eqs);
            }
        });

        return true;
    }

    /**
     * 处理事件
     *
     * @param message 事件对象
     */
    @Override
    protected void onMessageReceive(EventBusMessage message) {
        super.onMessageReceive(message);
        switch (message.getCode()) {
            // Code 6 closes the screen.
            case 6:
                finish();
                break;
            // Code 57 carries a preset index. The search starts at position one because position
            // zero is the blank entry; with no match the row shows position zero under the generic
            // title.
            case 57:
                int selectIndex= (int) message.getValue();
                equalizerViewData.setCurSelect(selectIndex);
                equalizerViewData.setCurSelectTitle(getString(R.string.equalizer_more));
                equalizerViewData.setCurIndex(0);
                if (allSaveEqs!=null){
                    for (int i=1;i<allSaveEqs.size();i++){
                        if (selectIndex==allSaveEqs.get(i).getIndex()){
                            equalizerViewData.setCurIndex(i);
                            equalizerViewData.setCurSelectTitle(allSaveEqs.get(i).getName());
                            break;
                        }
                    }
                }
                activityEQBinding.setViewData(equalizerViewData);
                activityEQBinding.eqScrollview.showItem(equalizerViewData.getCurIndex());
                Log.e("Log","aaaa");
                break;
            default:
                break;

        }
    }

    public void onResetEqAction(View view) {
        // Clears every band to zero and sends the flat curve as the custom setting.
        Arrays.fill(cEqs, (byte) 0);//全部值置0
        activityEQBinding.equalizerView.setPoints(cEqs);
        setEQ(SysEQSeted.CUSTOM,cEqs);
    }
    public void onSaveEQAction(View view) {
        DialogUtilsV2.createInputDialog(mContext, getString(R.string.dialog_save_eq), getString(R.string.device_eq_save_name_tip), getString(R.string.userinfo_save), getString(R.string.dialog_cancel), false, false, new DialogUtilsV2.CommonInputListener() {
            @Override
            public void onCancel() {}

            @Override
            public boolean onOk(String inputValue) {
                SysEQSeted sysEQSeted =new SysEQSeted();
                sysEQSeted.setName(inputValue);
                ArrayList<Integer> eqsValues=new ArrayList<>();
                // Gains are stored as signed ints, so a band at -3 is saved as -3.
                for (int i = 0; i <cEqs.length; i++) {
                    eqsValues.add((int) cEqs[i]);
                }
                sysEQSeted.setEqs(eqsValues);
                // A name already in use shows a message and returns false, so nothing is saved.
                if (sysEQSeted.hasSameName()){
                    DialogUtilsV2.createMessageDialog(mContext, getString(R.string.eq_same_name), "", getString(R.string.button_ok), "", new DialogUtilsV2.CommonDialogListener() {
                        @Override
                        public boolean onOk() {
                            return true;
                        }

                        @Override
                        public boolean onCancel() {
                            return true;
                        }
                    }).show();
                    return false;
                }
                // A non-null result is an existing preset, which the message offers to give the
                // new name; with null the new preset's index is posted as the selection.
                SysEQSeted equalSame=sysEQSeted.checkOrSave();
                if (equalSame!=null){
                    DialogUtilsV2.createMessageDialog(mContext, getString(R.string.dialog_same_name), "", getString(R.string.button_ok), getString(R.string.dialog_cancel), new DialogUtilsV2.CommonDialogListener() {
                        @Override
                        public boolean onOk() {
                            //用新名字保存
                            equalSame.setName(sysEQSeted.getName());
                            equalSame.update();
                            // The row is rebuilt before posting, so the posted index can be found
                            // in allSaveEqs.
                            refreshEQList();
                            EventBus.getDefault().post(new EventBusMessage(57, earphone.getBleMac(), equalSame.getIndex(),cEqs));
                            return true;
                        }

                        @Override
                        public boolean onCancel() {
                            return true;
                        }
                    }).show();
                    return true;
                }
                refreshEQList();
                EventBus.getDefault().post(new EventBusMessage(57, earphone.getBleMac(), sysEQSeted.getIndex(),cEqs));
                return true;
            }
        }).show();
    }

    public void onDeleteEQAction(View view) {
        DialogUtilsV2.createMessageDialog(mContext, getString(R.string.dialog_delete_eq), "", getString(R.string.button_ok), getString(R.string.dialog_cancel), new DialogUtilsV2.CommonDialogListener() {
            @Override
            public boolean onOk() {
                // Deletes the saved rows whose index equals the current selection; a system preset
                // has no such rows and stays.
                LitePal.deleteAll(SysEQSeted.class, "index = ?", equalizerViewData.getCurSelect()+"");
                // Selection falls back to custom; refreshEQList then moves curIndex to the
                // matching position, or leaves it as it was when nothing matches, and that
                // position's index is what gets posted.
                equalizerViewData.setCurSelect(SysEQSeted.CUSTOM);
                refreshEQList();
                EventBus.getDefault().post(new EventBusMessage(57, earphone.getBleMac(), allSaveEqs.get(equalizerViewData.getCurIndex()).getIndex(),cEqs));
                return true;
            }

            @Override
            public boolean onCancel() {
                return true;
            }
        }).show();
    }
    private final ItemViewSystemEQ2.SendEQInterface sendEQInterface = new ItemViewSystemEQ2.SendEQInterface() {
        @Override
        public void sendEq(int indexInLayout,int index, byte[] eqData) {
            setEQ(index, eqData);
        }
    };
}
