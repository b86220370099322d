/*
 * Lists the earphone models from a bundled JSON catalog in a grid and starts pairing for the one
 * tapped. loadListData parses the catalog once into allEarphones and fills listData, the adapter's
 * backing list, with one map per distinct title. reShowDevices rebuilds that list from a title
 * search done by getJsons. A tap passes the model's fields plus a filtered JSON copy to
 * ConnectingActivity. BLE advertisement events are matched to catalog entries by vendor ID and
 * handed to the search header view. onCreate asks for Bluetooth and location access when they are
 * missing.
 */
package com.valnelor.earphonesetup.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.valnelor.base.BaseActivity;
import com.valnelor.base.MyApplication;
import com.valnelor.earphonesetup.BuildConfig;
import com.valnelor.earphonesetup.R;
import com.valnelor.earphonesetup.adapter.ListEarphoneAdapter;
import com.valnelor.earphonesetup.manager.ClassisBluetoothManager;
import com.valnelor.earphonesetup.model.Devicebind;
import com.valnelor.earphonesetup.model.EventBusMessage;
import com.valnelor.earphonesetup.newui.ConnectingActivity;
import com.valnelor.earphonesetup.utils.DialogUtilsV2;
import com.valnelor.earphonesetup.view.HeaderGridView;
import com.valnelor.earphonesetup.view.SearchHeaderView;
import com.valnelor.qcylibrary.utils.ByteUtils;
import com.valnelor.utils.FileUtils;
import com.valnelor.utils.LocationPermissionChecker;

import java.io.InputStream;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddDeviceActivity extends BaseActivity {

	private HeaderGridView gridView;
	/**
	 * Backing list handed to the adapter at construction. It must be cleared and refilled in
	 * place, never replaced. Each map holds title, info, step, icon, isNew, isHot, vendorID,
	 * flageID and animationName.
	 */
	private CopyOnWriteArrayList<HashMap<String,Object>> listData;
	private ListEarphoneAdapter adapter;
	/**
	 * Full parsed catalog that the search, the click handler and the event lookup all read. It is
	 * null until loadListData assigns it, and stays null if the catalog has no earphones array.
	 */
	private JSONArray allEarphones;
	private EditText searchEditView;
	private SearchHeaderView searchHeaderView;
	private String searchString;

	public void backClick(View view) {
		onBackPressed();
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		searchEditView = (EditText) findViewById(R.id.search_editview);
		searchEditView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
				// The listener also fires for IME action buttons, which pass a null key event.
				// Only a real Enter key runs the search. Every call hides the keyboard and returns
				// false, so the editor's default handling still runs.
				if (keyEvent != null) {
					if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
						searchString = textView.getText().toString();
						reShowDevices(searchString);
					}
				}
				hideInputMethod(textView);
				return false;
			}
		});
		this.gridView = (HeaderGridView)findViewById(R.id.gridview);
		this.searchHeaderView = new SearchHeaderView(this);
		gridView.addHeaderView(this.searchHeaderView);
		//构造数据
		this.listData = new CopyOnWriteArrayList();
		this.adapter = new ListEarphoneAdapter(this,
				this.listData,
				R.layout.item_addlist_earphone,
                new String[]{"title"},
                new int[]{R.id.item_title});
		gridView.setAdapter(adapter);

        this.loadListData();

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Positions 0 to 2 are treated as the header row and ignored. Later positions are
				// offset by three, so position 5 reads listData index 2.
				if (position > 2) {
					Intent intent = new Intent(AddDeviceActivity.this, ConnectingActivity.class);
					int p = position - 3;
					intent.putExtra("step", (String) listData.get(p).get("step"));
					intent.putExtra("title", (String) listData.get(p).get("title"));
					intent.putExtra("animationName", (String) listData.get(p).get("animationName"));
					// vendorID and flageID were stored by optInt as boxed Integers, so these casts
					// hold. A missing key arrives as 0 rather than an exception.
					intent.putExtra("vendorID", (int) listData.get(p).get("vendorID"));
					intent.putExtra("flageID", (int) listData.get(p).get("flageID"));
					intent.putExtra("imgurl", (String) listData.get(p).get("icon"));
					// getJsons with filter true returns every catalog entry whose title equals
					// this one exactly, serialized as a JSON array string. Its vendorID values are
					// strings, unlike the int extra above.
					intent.putExtra("earphones", AddDeviceActivity.this.getJsons((String) listData.get(p).get("title"), true).toString());
					AddDeviceActivity.this.startActivity(intent);
				}
			}
		});
        // Location state is read once, before any dialog, and captured by the dialog callback, so
        // a grant made in between is not seen.
        boolean isGPS = LocationPermissionChecker.checkLocationPermission(this);
        if (!ClassisBluetoothManager.getInstance().isBluetoothEnable()) {
			// When Bluetooth is off, OK turns it on and then asks for location if needed. Cancel
			// only closes the dialog and skips the location request.
			DialogUtilsV2.createMessageDialog(this, getString(R.string.common_openbluetooth), getString(R.string.common_openbluetooth_tip), getString(R.string.button_ok), getString(R.string.dialog_cancel), new DialogUtilsV2.CommonDialogListener() {
				@Override
				public boolean onOk() {
					ClassisBluetoothManager.getInstance().openBluetooth();
                    if (!isGPS) {
						LocationPermissionChecker.askForLocationPermission(AddDeviceActivity.this.mContext);
                    }
					return true;
				}

				@Override
				public boolean onCancel() {
					return true;
				}
			}).show();

		} else if (!isGPS) {
			// With Bluetooth already on, only the missing location permission is requested.
			LocationPermissionChecker.askForLocationPermission(this.mContext);
        }
	}

	private void reShowDevices(String search) {
		// The input is upper-cased and then matched with a case-sensitive contains against titles
		// as stored, so lowercase letters in a title never match. An empty search matches every
		// entry, so "" shows the whole catalog.
		search = search.toUpperCase();
		JSONArray jsonArray = this.getJsons(search, false);
		try {
			// Clearing first means hasExist only removes duplicates within the new results. A JSON
			// or null error leaves the list partly filled and the adapter not notified.
			this.listData.clear();
			for (int i = 0; i < jsonArray.length(); i++) {
				if (!hasExist(jsonArray.getJSONObject(i))) {
					HashMap<String, Object> map = new HashMap();
					map.put("title", jsonArray.getJSONObject(i).optString("title"));
					map.put("info", jsonArray.getJSONObject(i).optString("info"));
					map.put("step", jsonArray.getJSONObject(i).optString("step"));
					map.put("icon", jsonArray.getJSONObject(i).optString("icon"));
					map.put("isNew", jsonArray.getJSONObject(i).optBoolean("new"));
					map.put("isHot", jsonArray.getJSONObject(i).optBoolean("hot"));
					map.put("vendorID", jsonArray.getJSONObject(i).optInt("vendorID"));
					map.put("flageID", jsonArray.getJSONObject(i).optInt("flageID"));
					map.put("animationName", jsonArray.getJSONObject(i).optString("animifile"));
					this.listData.add(map);
				}
			}
			adapter.notifyDataSetChanged();
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (NullPointerException e1) {
			e1.printStackTrace();
		}
	}

	private void loadListData() {
		// If the catalog has no earphones key, allEarphones stays null. The loop then throws a
		// NullPointerException, which is caught, and the list stays empty.
		InputStream inputStream = getResources().openRawResource(R.raw.qcy_earphone);
        JSONObject json = FileUtils.INSTANCE.readJsonFromInputStream(inputStream);
		this.allEarphones = json.optJSONArray("earphones");
		try {
			this.listData.clear();
			for (int i = 0; i < this.allEarphones.length(); i++) {
				// Entries whose title is already listed are skipped, so for duplicate titles only
				// the first catalog entry appears.
				if (!hasExist(this.allEarphones.getJSONObject(i))) {
					HashMap<String, Object> map = new HashMap();
					map.put("title", this.allEarphones.getJSONObject(i).optString("title"));
					map.put("info", this.allEarphones.getJSONObject(i).optString("info"));
					map.put("step", this.allEarphones.getJSONObject(i).optString("step"));
					map.put("icon", this.allEarphones.getJSONObject(i).optString("icon"));
					map.put("isNew", this.allEarphones.getJSONObject(i).optBoolean("new"));
					map.put("isHot", this.allEarphones.getJSONObject(i).optBoolean("hot"));
					map.put("vendorID", this.allEarphones.getJSONObject(i).optInt("vendorID"));
					map.put("flageID", this.allEarphones.getJSONObject(i).optInt("flageID"));
					map.put("animationName", this.allEarphones.getJSONObject(i).optString("animifile"));
					this.listData.add(map);
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (NullPointerException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Linear title scan over listData. An entry without a title throws on each pass, is logged,
	 * and counts as not present.
	 */
	private boolean hasExist(JSONObject json) {
		boolean ret = false;
		for (HashMap<String, Object> h : this.listData) {
			String title = (String)h.get("title");
			try {
				String searchTitle = json.getString("title");
				if (title.equals(searchTitle)) {
					ret = true;
					break;
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return ret;
	}


	/**
	 * Builds a new array of copied fields. filter true keeps exact title matches, filter false
	 * keeps titles containing search. vendorID is copied as a string, and animifile is stored
	 * under both animifile and animationName.
	 */
	private JSONArray getJsons(String search, boolean filter) {
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < this.allEarphones.length(); i++) {
			try {
				JSONObject json = this.allEarphones.getJSONObject(i);
				if ((filter && search.equals(json.getString("title")))) {
					JSONObject j = new JSONObject();
					j.put("title", json.optString("title"));
					j.put("vendorID", json.optString("vendorID"));
					j.put("animifile", json.optString("animifile"));
					j.put("flageID", json.optInt("flageID"));
					j.put("hasSwitch", json.optInt("hasSwitch"));
                    j.put("animationName", json.optString("animifile"));
                    j.put("icon", json.optString("icon"));
                    j.put("info", json.optString("info"));
                    j.put("step", json.optString("step"));
                    j.put("new", json.optBoolean("new"));
                    j.put("hot", json.optBoolean("hot"));
					jsonArray.put(j);
				} else if (!filter) {
					if (json.getString("title").contains(search)) {
						JSONObject j = new JSONObject();
						j.put("title", json.optString("title"));
						j.put("vendorID", json.optString("vendorID"));
						j.put("animifile", json.optString("animifile"));
						j.put("flageID", json.optInt("flageID"));
						j.put("hasSwitch", json.optInt("hasSwitch"));
                        j.put("animationName", json.optString("animifile"));
                        j.put("icon", json.optString("icon"));
                        j.put("info", json.optString("info"));
                        j.put("step", json.optString("step"));
                        j.put("new", json.optBoolean("new"));
                        j.put("hot", json.optBoolean("hot"));
						jsonArray.put(j);
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return jsonArray;
	}

	@Override
	protected void onResume() {
		super.onResume();
		windowNoShow = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e("AddDeviceActivity", "AddDeviceActivity pause");
	}

	/**
	 * Runs on the main thread, so it can touch the header view and the adapter directly.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMessage(EventBusMessage msg) {
		// 24: a BLE device advertisement was found
		if (msg.getCode() == 24) {
			Log.e("EVENT_QCYBLE_FOUND----", "-1111-");
			String mac = msg.getMessage();
			long rssi = msg.getValue();
			byte[] beaconByte = (byte[])msg.getObj();
			// Advertisements are dropped while allEarphones is still null.
			if (this.allEarphones == null) {
				return;
			}
			// The device model is built from the raw advertisement bytes, then given the build's
			// company ID and the sender's MAC.
			Devicebind device = new Devicebind(beaconByte);
			device.setCompantID(BuildConfig.CompanyID);
			device.setBleMac(mac);
			// A device that checkList reports as already held is not looked up again; only the log
			// at the end runs for it.
			if (searchHeaderView.checkList(device)) {
			} else {
				int advVendorID = device.getVendorIdInt();
				// These two vendor IDs are dropped outright, returning before the final log.
				if (advVendorID == 19750 || advVendorID == 19753) {
					Log.e("DisplayService", "advVendorID " + advVendorID);
					return;
				}
				JSONObject json = null;
				// The first catalog entry whose vendorID equals the advertised one wins. Entries
				// whose flageID or vendorID is missing or not an integer throw and are skipped.
				for(int i = 0; i < this.allEarphones.length(); i++) {
					try {
						JSONObject jsonObject = this.allEarphones.getJSONObject(i);
						int flageID = jsonObject.getInt("flageID");
						int vendorID = jsonObject.getInt("vendorID");
						if (vendorID != advVendorID) {
							continue;
						}
						json = jsonObject;
						break;
					} catch (Exception e1) {
						Log.e("DisplayService", "解析JSON错误。");
					}
				}
				if (json != null) {
					try {
						// getInt and getString throw on missing keys. An entry lacking hasSwitch,
						// controlFile, animifile, icon, animationImgZip or step aborts the whole
						// block and the device is never added, though setters that ran before the
						// failure keep their values.
						int hasSwitch = json.getInt("hasSwitch");
						device.setName(json.getString("title"));
						device.setControlPanPath(json.getString("controlFile"));
						device.setAnimationName(json.getString("animifile"));
						device.setIcon(json.getString("icon"));
						// Starts the animation cache download, keyed by the animation name, before
						// the device reaches the header.
						MyApplication.downLoadOfflineCache(json.getString("animationImgZip"), device.getAnimationName());
						String leftImagePath = null;
						String rightImagePath = null;
						String boxImagePath = null;
						String animationPath = null;
						if (json.has("leftImg")) {
							leftImagePath = json.getString("leftImg");
						}
						if (json.has("rightImg")) {
							rightImagePath = json.getString("rightImg");
						}
						if (json.has("boxImg")) {
							boxImagePath = json.getString("boxImg");
						}
						if (json.has("animation")) {
							animationPath = json.getString("animation");
						}
						// The step text goes with the device into the header, then the grid is
						// refreshed.
						this.searchHeaderView.addDeviceInfo(device, json.getString("step"));
						adapter.notifyDataSetChanged();
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}
			// Logs the MAC, the signal strength and the beacon bytes in hex for every device that
			// reaches this point.
			Log.e("AddDeviceActivity", "mac=" + mac + "; rssi=" + rssi + ";beaconByte=" + ByteUtils.byte2Hex(beaconByte));
		}
	}

	@Override
	public int getLayoutID() {
		return R.layout.activity_adddevice;
	}
}
