/*
 * Binds saved earphones into rows with name, case and earbud images and left and right battery
 * text, and hands most follow-up work to EventBus subscribers. Each bind reattaches the click
 * listeners so they act on the row's current Devicebind. A row click registers and selects the
 * device and opens HomePageActivity. The delete area confirms, then disconnects, removes and
 * announces the device, and the refresh area posts the row position. Binding itself posts one
 * message per row: one code carries the device when connected, another carries its shortened MAC
 * when not, and every refresh sorts connected devices first.
 */
package com.valnelor.earphonesetup.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valnelor.earphonesetup.R;
import com.valnelor.earphonesetup.databinding.ItemDeviceList2Binding;
import com.valnelor.earphonesetup.manager.EarphoneListManager;
import com.valnelor.earphonesetup.manager.QCYConnectManager;
import com.valnelor.earphonesetup.model.Devicebind;
import com.valnelor.earphonesetup.model.EventBusMessage;
import com.valnelor.earphonesetup.newui.HomePageActivity;
import com.valnelor.earphonesetup.utils.DialogUtilsV2;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

@SuppressLint("ClickableViewAccessibility,ViewHolder")
public class DeviceListAdapter2 extends BaseAdapter {

    private final String TAG = "MotoListAdapter";


    /**
     * Held by reference and sorted in place on each refresh.
     */
    private ArrayList<Devicebind> itemDetails;
    final Context mContext;


    private boolean isEditMode;

    @Override
    public void notifyDataSetChanged() {
        // From API 24, rows sort by descending online value, so state 2 comes before 1, then 0;
        // older releases keep the caller's order.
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
        notifyDataSetChanged();
    }

    public void setItemDetails(ArrayList<Devicebind> itemDetails) {
        this.itemDetails = itemDetails;
        notifyDataSetChanged();
    }

    public DeviceListAdapter2(Context context) {
        this.mContext = context;

    }

    @Override
    public int getCount() {
        return itemDetails == null ? 0 : itemDetails.size();
    }

    @Override
    public Object getItem(int position) {
        return itemDetails.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        final ItemViewHolder holder;
        ItemDeviceList2Binding itemBinding;
        final View itemView;
        // item_device_list2 is inflated only for fresh rows; recycled rows reuse the binding
        // stored in the tag.
        if (convertView == null) {
            holder = new ItemViewHolder();
            itemBinding = DataBindingUtil.inflate(LayoutInflater.from(mContext), R.layout.item_device_list2, parent, false);
            itemView = itemBinding.getRoot();
            holder.setItemBinding(itemBinding);
            itemView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
            itemBinding = holder.getItemBinding();
            itemView = convertView;
        }

        final Devicebind itemDetail = itemDetails.get(position);

        itemBinding.deleteLayout.setOnClickListener(view -> DialogUtilsV2.createMessageDialog(mContext, mContext.getString(R.string.common_delete), mContext.getString(R.string.dialog_deletedevice), mContext.getString(R.string.button_ok), mContext.getString(R.string.dialog_cancel), new DialogUtilsV2.CommonDialogListener() {
            @Override
            public boolean onOk() {
                // The order is: drop the BLE link, remove the device from the manager, then post
                // code 22 with the removed device for subscribers.
                QCYConnectManager.getInstance(mContext).disconnectBLE(itemDetail.getBleMac());
                EarphoneListManager.getInstance().deleteEarphone(itemDetail);
                EventBus.getDefault().post(new EventBusMessage(22, itemDetail));

                return true;
            }

            @Override
            public boolean onCancel() {
                return true;
            }
        }).show());


        itemBinding.rootView.setOnClickListener(v -> {
            EarphoneListManager.getInstance().addEarphone(itemDetail);
            EarphoneListManager.getInstance().setCurDevice(itemDetail);
            mContext.startActivity(new Intent(mContext, HomePageActivity.class));
        });
        itemBinding.refreshLayout.setOnClickListener(v -> {
            // Posts the position captured at bind time. After a re-sort, the same view is rebound
            // with a new position and a new listener.
            EventBus.getDefault().post(new EventBusMessage(66, position));
        });

        String mac = itemDetail.getMac();
        // Shortened to the last three bytes without colons; here the result is used only in the
        // offline message.
        if (mac != null && mac.length() >= 17) {
            mac = mac.substring(9).replace(":", "");
        }

        itemBinding.devicenameTextview.setText(itemDetail.getName());
        // For this vendor, when one earbud reports 0 while the other is charging, show both at the higher level
        if (itemDetail.getVendorIdInt() == 0x4D22 &&
                (itemDetail.getLeftBattery() == 0 && itemDetail.isRightCharging() ||
                        itemDetail.getRightBattery() == 0 && itemDetail.isLeftCharging())) {
            // Writes the raised level back into the model: right at 0 with the left charging at 60
            // makes both 60.
            int battery = Math.max(itemDetail.getLeftBattery(), itemDetail.getRightBattery());
            itemDetail.setLeftBattery(battery);
            itemDetail.setRightBattery(battery);
        }
        itemBinding.deviceBoxImage.setImageURI(itemDetail.getIcon());
        itemBinding.leftDeviceImgview.setImageURI(itemDetail.getLeftImg());
        itemBinding.rightDeviceImgview.setImageURI(itemDetail.getRightImg());
        Log.e("DeviceList---", itemDetail.getOnline() + "----adapter.getOnline()");
        // States 1 and 2 count as connected: real percentages show, refresh is hidden, and code 45
        // is posted with the device on every such bind, including rebinds while scrolling.
        if (itemDetail.getOnline() == 1 || itemDetail.getOnline() == 2) {
            itemBinding.leftBattery.setText(itemDetail.getLeftBattery() + "%");
            itemBinding.rightBattery.setText(itemDetail.getRightBattery() + "%");
            itemBinding.refreshLayout.setVisibility(View.GONE);
            EventBus.getDefault().post(new EventBusMessage(45, itemDetail));
        } else {
            // Any other state shows the wait text, reveals refresh and posts code 68 with the
            // shortened MAC, or with the raw or null value when it is shorter than 17 characters.
            itemBinding.leftBattery.setText(mContext.getResources().getString(R.string.wait));
            itemBinding.rightBattery.setText(mContext.getResources().getString(R.string.wait));
            itemBinding.refreshLayout.setVisibility(View.VISIBLE);
            EventBus.getDefault().post(new EventBusMessage(68, mac));
        }

        return itemView;
    }

    private static class ItemViewHolder {

        private ItemDeviceList2Binding itemBinding;

        public void setItemBinding(ItemDeviceList2Binding itemBinding) {
            this.itemBinding = itemBinding;
        }

        public ItemDeviceList2Binding getItemBinding() {
            return itemBinding;
        }
    }
}
