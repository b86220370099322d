/*
 * Binds a list of saved earphones into rows showing name, shortened MAC, icon, connection state
 * and left, right and case battery levels. getView reuses inflated rows through a view holder kept
 * in the view tag, and reattaches every listener on each bind so that handlers act on the row's
 * current Devicebind. A raw touch listener on each row turns a short, still press into opening
 * ControlPanelActivity. When the press-down animation ends, it switches the whole adapter into
 * edit mode, which reveals the delete icons. Every refresh sorts the list so connected devices
 * come first, and press coordinates and time live in adapter fields shared by all rows.
 */
package com.valnelor.earphonesetup.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valnelor.base.MyApplication;
import com.valnelor.earphonesetup.R;
import com.valnelor.earphonesetup.databinding.ItemDevicelistBinding;
import com.valnelor.earphonesetup.manager.AnimationManager;
import com.valnelor.earphonesetup.manager.EarphoneListManager;
import com.valnelor.earphonesetup.manager.QCYConnectManager;
import com.valnelor.earphonesetup.model.Devicebind;
import com.valnelor.earphonesetup.ui.device.ControlPanelActivity;
import com.valnelor.earphonesetup.utils.DialogUtilsV2;
import com.valnelor.qcylibrary.worker.WorkerDispatcher;

import java.util.ArrayList;
import java.util.Date;

@SuppressLint("ClickableViewAccessibility,ViewHolder")
public class DeviceListAdapter extends BaseAdapter {

    private final String TAG = "MotoListAdapter";
    private final AnimationManager animationUtils;

    /**
     * Backing list, held by reference rather than copied, and sorted in place on each refresh, so
     * the caller's list order changes too.
     */
    private ArrayList<Devicebind> itemDetails;
    final Context mContext;

    private final WorkerDispatcher workerDispatcher;
    /**
     * When true, every row shows its delete icon and a release no longer opens the control panel.
     */
    boolean isEditMode;

    @Override
    public void notifyDataSetChanged() {
        // List.sort exists only from API 24, and there it needs setItemDetails to have been called
        // first; older releases keep the caller's order. The comparator o2 - o1 orders by online
        // value descending, so values 2, 0, 1 become 2, 1, 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            itemDetails.sort((o1, o2) -> (o2.getOnline() - o1.getOnline()));
        }

        super.notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return isEditMode;
    }

    public void setEditMode(boolean editMode) {
        isEditMode = editMode;
        // Rebinding is what shows or hides the delete icons, since getView reads the flag on each
        // bind.
        notifyDataSetChanged();
    }

    public void setItemDetails(ArrayList<Devicebind> itemDetails) {
        this.itemDetails = itemDetails;
        notifyDataSetChanged();
    }

    public DeviceListAdapter(Context context) {
        this.mContext = context;
        workerDispatcher = WorkerDispatcher.getInstance();
        animationUtils = new AnimationManager(mContext);
    }

    @Override
    public int getCount() {
        // Stays zero until setItemDetails is called, so an adapter attached early draws an empty
        // list.
        return itemDetails == null ? 0 : itemDetails.size();
    }

    @Override
    public Object getItem(int position) {
        return itemDetails.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the online sort reorders devices.
        return position;
    }

    /**
     * Epoch milliseconds of the most recent ACTION_DOWN on any row, or 0 before the first touch.
     */
    public long getDownTime() {
        return downTime;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        final ItemViewHolder holder;
        ItemDevicelistBinding itemBinding;
        final View itemView;
        // A null convertView means a fresh row: item_devicelist is inflated through data binding
        // and its binding is kept in a holder stored as the view tag. Recycled rows fetch that
        // binding back instead of inflating again.
        if (convertView == null) {
            holder = new ItemViewHolder();
            itemBinding = DataBindingUtil.inflate(LayoutInflater.from(mContext), R.layout.item_devicelist, parent, false);
            itemView = itemBinding.getRoot();
            holder.setItemBinding(itemBinding);
            itemView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
            itemBinding = holder.getItemBinding();
            itemView = convertView;
        }
        final View rootView = itemBinding.rootView;

        final Devicebind itemDetail = itemDetails.get(position);
        // The listener is replaced on every bind, so the closure captures this position's device
        // rather than the one the recycled view showed before.
        itemBinding.rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.e("AdapterTouch", "touch" + event.getAction());
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The press start is kept in adapter fields, not per row, so the next
                        // ACTION_DOWN on any row overwrites it.
                        downTime = new Date().getTime();
                        Log.e("AdapterTouch", "downTime " + downTime);
                        downX = (int) event.getX();
                        downY = (int) event.getY();
                        // When the press-down animation finishes, edit mode turns on for the whole
                        // list, whether or not the finger has lifted.
                        animationUtils.simpleObjectAnimation(rootView, R.animator.view_ondown, new AnimationManager.AnimationFinishListener() {
                            @Override
                            public void onAnimationFinish(View view) {
                                setEditMode(true);
                            }
                        });
                        // Returning true claims the gesture, so this listener goes on to receive
                        // the matching UP or CANCEL.
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        long curTime = new Date().getTime();
                        int aX = (int) event.getX();
                        int aY = (int) event.getY();

                        Log.e("AdapterTouch", "touch" + curTime + " - " + downTime + "， " + (aX - downX) + ", " + (aY - downY));

                        // A release counts as a tap only if it ends within 300 ms, with under 30
                        // px of movement on each axis, while not in edit mode. For example, down
                        // at 1000 ms and up at 1200 ms after moving 10 px right and 5 px down
                        // opens the panel; 350 ms or a 40 px drag does not. CANCEL runs the same
                        // check.
                        if (curTime - downTime < 300 && Math.abs(aX - downX) < 30 && Math.abs(aY - downY) < 30 && !isEditMode) {

                            // The device is registered with the list manager and made current
                            // before the activity starts.
                            EarphoneListManager.getInstance().addEarphone(itemDetail);
                            EarphoneListManager.getInstance().setCurDevice(itemDetail);

                            Intent intent = new Intent(mContext, ControlPanelActivity.class);
                            mContext.startActivity(intent);
                        }

                        // The release animation runs on every UP or CANCEL, whether or not it
                        // counted as a tap.
                        animationUtils.simpleObjectAnimation(rootView, R.animator.view_onup, null);
                        return false;
                    default:
                        return false;
                }
            }
        });

        if (isEditMode()) {
            itemBinding.deleteImg.setVisibility(View.VISIBLE);
        } else {
            itemBinding.deleteImg.setVisibility(View.GONE);
        }
        itemBinding.deleteImg.setOnClickListener(view -> DialogUtilsV2.createMessageDialog(mContext, mContext.getString(R.string.common_delete), mContext.getString(R.string.dialog_deletedevice), mContext.getString(R.string.button_ok), mContext.getString(R.string.dialog_cancel), new DialogUtilsV2.CommonDialogListener() {
            @Override
            public boolean onOk() {
                QCYConnectManager.getInstance(mContext).disconnectBLE(itemDetail.getBleMac());
                // If this delete leaves one earphone or none, edit mode is cleared directly,
                // without a rebind, before the device is removed.
                if (EarphoneListManager.getInstance().getSize() <= 1) {
                    isEditMode = false;
                }

                EarphoneListManager.getInstance().deleteEarphone(itemDetail);
                return true;
            }

            @Override
            public boolean onCancel() {
                return true;
            }
        }).show());

        String mac = itemDetail.getMac();
        // A colon-separated MAC of at least 17 characters keeps only its last three bytes, without
        // colons: "11:22:33:44:55:66" becomes "445566". Null or shorter values are shown as given.
        if (mac != null && mac.length() >= 17) {
            mac = mac.substring(9).replace(":", "");
        }

        itemBinding.devicenameTextview.setText(itemDetail.getName() + '(' + mac + ')');
        itemBinding.deviceImgview.setImageURI(itemDetail.getIcon());
        itemBinding.bWarmInfo.setOnClickListener(view -> {
            // Empty button labels are passed for this informational dialog, and both callbacks
            // only return true.
            DialogUtilsV2.createMessageDialog(mContext, mContext.getString(R.string.common_tip), mContext.getString(R.string.battery_info_tip), "", "", new DialogUtilsV2.CommonDialogListener() {
                @Override
                public boolean onCancel() {
                    return true;
                }

                @Override
                public boolean onOk() {
                    return true;
                }
            }).show();
        });

        itemBinding.connectStatusTextview.setOnClickListener(view -> {

            // Only state 2 offers the disconnect dialog; state 1 shows the same connected icon,
            // but tapping it does nothing.
            if (itemDetail.getOnline() == 2) {
                DialogUtilsV2.createMessageDialog(mContext, mContext.getString(R.string.dialog_disconnect_tip), "", mContext.getString(R.string.button_ok), mContext.getString(R.string.dialog_cancel), new DialogUtilsV2.CommonDialogListener() {
                    @Override
                    public boolean onOk() {
                        QCYConnectManager.getInstance(mContext).disconnectBLE(itemDetail.getBleMac());
                        return true;
                    }

                    @Override
                    public boolean onCancel() {
                        return true;
                    }
                }).show();
            }
        });

        // States 1 and 2 draw identically, and any other value is treated as offline.
        if (itemDetail.getOnline() == 2) {
            itemBinding.connectStatusTextview.setImageResource(R.mipmap.ic_status_connected);
            holder.setOnlineLayout();
        } else if (itemDetail.getOnline() == 1) {
            itemBinding.connectStatusTextview.setImageResource(R.mipmap.ic_status_connected);
            holder.setOnlineLayout();
        } else {
            itemBinding.connectStatusTextview.setImageResource(R.mipmap.ic_status_disconnected);
            itemBinding.lBatteryView.setOffLine();
            itemBinding.rBatteryView.setOffLine();
            itemBinding.bBatteryView.setOffLine();
            // Offline rows show dashes for left and right and hide the case level. The method then
            // returns before the battery section, so no percentages from a recycled row remain.
            itemBinding.leftBatteryLayout.setVisibility(View.VISIBLE);
            itemBinding.rightBatteryLayout.setVisibility(View.VISIBLE);
            itemBinding.boxBatteryLayout.setVisibility(View.GONE);

            itemBinding.lBatteryText.setText("-");
            itemBinding.rBatteryText.setText("-");
            itemBinding.bBatteryText.setText("-");

            holder.setOfflineLayout();
            return itemView;
        }

        // For this vendor, when one earbud reports 0 while the other is charging, show both at the higher level
        if (itemDetail.getVendorIdInt() == 0x4D22 &&
                (itemDetail.getLeftBattery() == 0 && itemDetail.isRightCharging() ||
                        itemDetail.getRightBattery() == 0 && itemDetail.isLeftCharging())) {
            // The raised value is written back into the Devicebind, so the change outlasts this
            // bind. For example, left at 0 with the right charging at 80 sets both to 80.
            int battery = Math.max(itemDetail.getLeftBattery(), itemDetail.getRightBattery());
            itemDetail.setLeftBattery(battery);
            itemDetail.setRightBattery(battery);
        }

        itemBinding.lBatteryView.setChanage(itemDetail.isLeftCharging());
        itemBinding.lBatteryView.setBatteryValue(itemDetail.getLeftBattery());
        itemBinding.lBatteryText.setText(itemDetail.getLeftBattery() + "%");
        itemBinding.rBatteryView.setChanage(itemDetail.isRightCharging());
        itemBinding.rBatteryView.setBatteryValue(itemDetail.getRightBattery());
        itemBinding.rBatteryText.setText(itemDetail.getRightBattery() + "%");
        itemBinding.bBatteryView.setChanage(itemDetail.isBoxCharging());
        itemBinding.bBatteryView.setBatteryValue(itemDetail.getBoxBattery());
        itemBinding.bBatteryText.setText(itemDetail.getBoxBattery() + "%");

        Log.e("DeviceListAdapter", "deviceMac=" + itemDetail.getMac() + ", left=" + itemDetail.getLeftBattery() + ", right=" + itemDetail.getRightBattery());

        // The case row is shown only for values 1 to 100; 0 and out-of-range readings hide it.
        if (itemDetail.getBoxBattery() > 0 && itemDetail.getBoxBattery() <= 100) {
            itemBinding.boxBatteryLayout.setVisibility(View.VISIBLE);
        } else {
            itemBinding.boxBatteryLayout.setVisibility(View.GONE);
        }
        return itemView;
    }

    /**
     * Start coordinates of the latest press, in pixels relative to the touched row, compared
     * against the release point.
     */
    private int downX;
    private int downY;
    private long downTime;

    /**
     * Holds the row's binding as the view tag and switches text colors and icon alpha between the
     * connected and offline looks. Each bind applies one of the two, so recycled rows lose the
     * previous device's styling.
     */
    private static class ItemViewHolder {

        private ItemDevicelistBinding itemBinding;

        public void setItemBinding(ItemDevicelistBinding itemBinding) {
            this.itemBinding = itemBinding;
        }

        public ItemDevicelistBinding getItemBinding() {
            return itemBinding;
        }

        public void setOfflineLayout() {
            this.itemBinding.devicenameTextview.setTextColor(MyApplication.getContext().getColor(R.color.colorText3));
            // An alpha of 128 out of 255 draws the device icon at about half opacity.
            this.itemBinding.deviceImgview.setImageAlpha(128);
            this.itemBinding.detailBtn.setTextColor(MyApplication.getContext().getColor(R.color.colorText3));
            this.itemBinding.lBatteryText.setTextColor(MyApplication.getContext().getColor(R.color.colorText3));
            this.itemBinding.rBatteryText.setTextColor(MyApplication.getContext().getColor(R.color.colorText3));
            this.itemBinding.bBatteryText.setTextColor(MyApplication.getContext().getColor(R.color.colorText3));

            this.itemBinding.leftInfoText.setTextColor(MyApplication.getContext().getColor(R.color.colorText3));
            this.itemBinding.rightInfoText.setTextColor(MyApplication.getContext().getColor(R.color.colorText3));
            this.itemBinding.boxInfoText.setTextColor(MyApplication.getContext().getColor(R.color.colorText3));
        }

        public void setOnlineLayout() {
            this.itemBinding.devicenameTextview.setTextColor(MyApplication.getContext().getColor(R.color.mainBlack));
            // Full alpha restores the icon after an offline bind left it dimmed.
            this.itemBinding.deviceImgview.setImageAlpha(255);
            this.itemBinding.detailBtn.setTextColor(MyApplication.getContext().getColor(R.color.colorAccent));
            this.itemBinding.lBatteryText.setTextColor(MyApplication.getContext().getColor(R.color.onlineBattery));
            this.itemBinding.rBatteryText.setTextColor(MyApplication.getContext().getColor(R.color.onlineBattery));
            this.itemBinding.bBatteryText.setTextColor(MyApplication.getContext().getColor(R.color.onlineBattery));


            this.itemBinding.leftInfoText.setTextColor(MyApplication.getContext().getColor(R.color.onlineBattery));
            this.itemBinding.rightInfoText.setTextColor(MyApplication.getContext().getColor(R.color.onlineBattery));
            this.itemBinding.boxInfoText.setTextColor(MyApplication.getContext().getColor(R.color.onlineBattery));
        }

    }
}
