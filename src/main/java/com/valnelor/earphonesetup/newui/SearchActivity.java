/*
 * Lets the user pick an earphone model while a BLE scan runs. On start it checks that Bluetooth is
 * on and location permission is granted, starts a repeating rotation on the image, and begins the
 * scan. The first code 24 event fills a grid with one entry per distinct title from the
 * `qcy_earphone` raw JSON. Tapping an entry opens `ConnectingActivity` with that entry's fields
 * plus every JSON entry sharing its title. Code 42 closes the screen. `allEarphones` is set in
 * `loadListData` and read by `getJsons`; the grid only has items once loading has run.
 */
package com.valnelor.earphonesetup.newui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.valnelor.base.BaseActivity;
import com.valnelor.earphonesetup.R;
import com.valnelor.earphonesetup.adapter.ListEarphoneAdapter;
import com.valnelor.earphonesetup.manager.AnimationManager;
import com.valnelor.earphonesetup.manager.BleScanManager;
import com.valnelor.earphonesetup.manager.ClassisBluetoothManager;
import com.valnelor.earphonesetup.model.EventBusMessage;
import com.valnelor.earphonesetup.utils.DialogUtilsV2;
import com.valnelor.earphonesetup.view.HeaderGridView;
import com.valnelor.utils.FileUtils;
import com.valnelor.utils.LocationPermissionChecker;

import java.io.InputStream;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity {

    private AnimationManager animationManager;
    private ImageView leidaImageView;
    private HeaderGridView gridView;
    private ListEarphoneAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so clearing or adding here followed by
     * `notifyDataSetChanged` updates the grid.
     */
    private CopyOnWriteArrayList<HashMap<String, Object>> listData;
    /**
     * The full parsed earphones array, kept so a tap can collect every entry with the chosen
     * title, not only the one shown.
     */
    private JSONArray allEarphones;


    @Override
    public int getLayoutID() {
        return R.layout.activity_search;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Permission prompts are shown first, but `initView` starts the scan straight away without
        // waiting for the dialog's outcome.
        initPermission();
        initView();
    }

    /**
     * `havePermission` is read once, before the dialog. When Bluetooth is off, location permission
     * is requested only after OK; Cancel requests nothing.
     */
    private  void initPermission(){
        //判断是否开启位置权限
        boolean havePermission = LocationPermissionChecker.checkLocationPermission(this);

        //判断手机是否开启了蓝牙
        if (!ClassisBluetoothManager.getInstance().isBluetoothEnable()){
            DialogUtilsV2.createMessageDialog(SearchActivity.this,getString(R.string.common_openbluetooth),
                    getString(R.string.common_openbluetooth_tip),
                    getString(R.string.button_ok),getString(R.string.dialog_cancel), new DialogUtilsV2.CommonDialogListener() {
                        @Override
                        public boolean onOk() {
                            ClassisBluetoothManager.getInstance().openBluetooth();
                            if (!havePermission){
                                LocationPermissionChecker.askForLocationPermission(SearchActivity.this.mContext);
                            }
                            return true;
                        }

                        @Override
                        public boolean onCancel() {

                            return true;
                        }
                    }).show();
        }else {
            //位置权限
            if (!havePermission){
                LocationPermissionChecker.askForLocationPermission(mContext);
            }

        }
    }

    private void initView() {
        gridView = findViewById(R.id.gridview);
        leidaImageView = findViewById(R.id.leida_img);
        listData = new CopyOnWriteArrayList<>();
        adapter = new ListEarphoneAdapter(SearchActivity.this, listData, R.layout.item_addlist_earphone, new String[]{"title"}, new int[]{R.id.item_title});
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener((adapterView, view, position, id) -> {
            Intent intent = new Intent(SearchActivity.this, ConnectingActivity.class);
            // `vendorID` and `flageID` were stored as Integer by `optInt`, so the int casts unbox
            // them, and a missing field arrives as 0.
            intent.putExtra("step", (String) listData.get(position).get("step"));
            intent.putExtra("title", (String) listData.get(position).get("title"));
            intent.putExtra("animationName", (String) listData.get(position).get("animationName"));
            intent.putExtra("vendorID", (int) listData.get(position).get("vendorID"));
            intent.putExtra("flageID", (int) listData.get(position).get("flageID"));
            intent.putExtra("imgurl", (String) listData.get(position).get("icon"));
            intent.putExtra("controlFile", (String) listData.get(position).get("controlFile"));
            // Sent as a JSON string holding every entry whose title equals this one exactly, not
            // just the entry tapped.
            intent.putExtra("earphones", getJsons((String) listData.get(position).get("title"), true).toString());
            startActivity(intent);
        });

        animationManager = new AnimationManager(this);
        startLeidaAnimation();
        //启动Ble搜索
        BleScanManager.getInstance(this).scanBleDevice(true);
    }

    private void startLeidaAnimation() {
        // The callback given to `simpleAnimation` calls this method again, restarting the rotation
        // each time it is invoked.
        animationManager.simpleAnimation(leidaImageView, R.anim.view_leida_rotate, animation -> startLeidaAnimation());
    }

    private void loadListData() {
        //读取所有的数据
        InputStream earphoneStream = getResources().openRawResource(R.raw.qcy_earphone);
        JSONObject object = FileUtils.INSTANCE.readJsonFromInputStream(earphoneStream);
        allEarphones = object.optJSONArray("earphones");
        try {
            // Clearing first and skipping titles already present means that two JSON entries
            // titled X yield one grid cell. `getJsons` later returns both.
            listData.clear();
            for (int i = 0; i < allEarphones.length(); i++) {
                if (hasExist(allEarphones.getJSONObject(i))) {
                    continue;
                }
                HashMap<String, Object> maps = new HashMap<>();
                maps.put("title", allEarphones.getJSONObject(i).optString("title"));
                maps.put("info", allEarphones.getJSONObject(i).optString("info"));
                maps.put("step", allEarphones.getJSONObject(i).optString("step"));
                maps.put("icon", allEarphones.getJSONObject(i).optString("icon"));
                // The JSON keys "new", "hot" and "animifile" are stored as `isNew`, `isHot` and
                // `animationName`. Missing fields become "", false or 0.
                maps.put("isNew", allEarphones.getJSONObject(i).optBoolean("new"));
                maps.put("isHot", allEarphones.getJSONObject(i).optBoolean("hot"));

                maps.put("vendorID", allEarphones.getJSONObject(i).optInt("vendorID"));
                maps.put("flageID", allEarphones.getJSONObject(i).optInt("flageID"));


                maps.put("animationName", allEarphones.getJSONObject(i).optString("animifile"));
                maps.put("controlFile", allEarphones.getJSONObject(i).optString("controlFile"));
                listData.add(maps);
                // The grid is notified after each added entry, not once at the end.
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onMessageReceive(EventBusMessage message) {
        // The list loads only while it is empty, so the first code 24 event fills it and later
        // ones are ignored. If loading added nothing, the next event tries again.
        if (message.getCode() == 24) {
            Log.e("EVENT_QCYBLE_FOUND----", "--");
            if (listData.size() == 0) {
                loadListData();
            }

        }else if (message.getCode()==42){
            finish();
        }
    }

    /**
     * Linear scan over the titles already listed. An entry with no "title" makes `getString`
     * throw, which is logged, and the method returns false.
     */
    private boolean hasExist(JSONObject jsonObject) {
        String title;
        for (HashMap<String, Object> map : listData) {
            title = (String) map.get("title");
            try {
                if (title.equals(jsonObject.getString("title"))) {
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * With `isEqual` true it keeps entries whose title equals the argument; with false it keeps
     * those whose title contains it, so "T1" also matches "T13".
     */
    private JSONArray getJsons(String title, boolean isEqual) {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < allEarphones.length(); i++) {
            try {
                JSONObject object = allEarphones.getJSONObject(i);
                if (isEqual) {
                    if (title.equals(object.getString("title"))) {
                        // `vendorID` is written as a string and `flageID` and `hasSwitch` as ints.
                        // "animifile" is copied to both "animifile" and "animationName".
                        jsonArray.put(new JSONObject()
                                .put("title", object.optString("title"))
                                .put("vendorID", object.optString("vendorID"))
                                .put("animifile", object.optString("animifile"))
                                .put("flageID", object.optInt("flageID"))
                                .put("hasSwitch", object.optInt("hasSwitch"))
                                .put("animationName", object.optString("animifile"))
                                .put("icon", object.optString("icon"))
                                .put("info", object.optString("info"))
                                .put("step", object.optString("step"))
                                .put("new", object.optBoolean("new"))
                                .put("hot", object.optBoolean("hot"))
                        );
                    }
                } else {
                    if (object.getString("title").contains(title)) {
                        jsonArray.put(new JSONObject()
                                .put("title", object.optString("title"))
                                .put("vendorID", object.optString("vendorID"))
                                .put("animifile", object.optString("animifile"))
                                .put("flageID", object.optInt("flageID"))
                                .put("hasSwitch", object.optInt("hasSwitch"))
                                .put("animationName", object.optString("animifile"))
                                .put("icon", object.optString("icon"))
                                .put("info", object.optString("info"))
                                .put("step", object.optString("step"))
                                .put("new", object.optBoolean("new"))
                                .put("hot", object.optBoolean("hot"))
                        );
                    }
                }
            } catch (JSONException e) {
                // An entry without a title throws here and is skipped, and the rest of the array
                // is still scanned.
                e.printStackTrace();
            }
        }
        return jsonArray;
    }

    public void backClick(View view) {

        finish();
    }
}
