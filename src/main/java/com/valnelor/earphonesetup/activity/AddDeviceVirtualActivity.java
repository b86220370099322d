/*
 * Offers the same bundled earphone catalog as a searchable grid, but a tap opens
 * ControlPanelVirtualActivity for that model instead of a pairing flow. loadListData parses the
 * catalog into allEarphones and fills listData with one map per distinct title, including
 * controlFile. Pressing Enter makes reShowDevices rebuild listData from getJsons' title matches.
 * There is no header view and no Bluetooth or location prompt, and the event subscriber does
 * nothing.
 */
package com.valnelor.earphonesetup.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.valnelor.base.BaseActivity;
import com.valnelor.earphonesetup.R;
import com.valnelor.earphonesetup.adapter.ListEarphoneAdapter;
import com.valnelor.earphonesetup.model.EventBusMessage;
import com.valnelor.earphonesetup.ui.device.ControlPanelVirtualActivity;
import com.valnelor.earphonesetup.view.HeaderGridView;
import com.valnelor.utils.FileUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddDeviceVirtualActivity extends BaseActivity {

	private HeaderGridView gridView;
	/**
	 * Adapter's backing list, kept as one instance and refilled in place. Its controlFile key is
	 * what the click handler sends as controlpan.
	 */
	private CopyOnWriteArrayList<HashMap<String,Object>> listData;
	private ListEarphoneAdapter adapter;
	private JSONArray allEarphones;
	private EditText searchEditView;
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
				// Only a hardware Enter key event runs the search. IME action buttons pass a null
				// event and just hide the keyboard, and returning false lets default handling
				// continue.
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
				// This grid has no header, so the position indexes listData directly. vendorID and
				// flageID were stored as boxed Integers by optInt, so the casts hold and missing
				// values arrive as 0.
				Intent intent = new Intent(AddDeviceVirtualActivity.this, ControlPanelVirtualActivity.class);
				intent.putExtra("title", (String) listData.get(position).get("title"));
				intent.putExtra("vendorID", (int) listData.get(position).get("vendorID"));
				intent.putExtra("flageID", (int) listData.get(position).get("flageID"));
				intent.putExtra("imgurl", (String) listData.get(position).get("icon"));
				intent.putExtra("controlpan", (String) listData.get(position).get("controlFile"));
				AddDeviceVirtualActivity.this.startActivity(intent);
			}
		});
	}

	private void reShowDevices(String search) {
		// Upper-casing followed by a case-sensitive contains means lowercase letters in stored
		// titles never match. An empty search keeps every entry.
		search = search.toUpperCase();
		JSONArray jsonArray = this.getJsons(search, false);
		try {
			// The list is cleared before the loop, so hasExist only removes duplicate titles
			// within the search results. On a JSON or null error the list is left partial and the
			// adapter is not notified.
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
					map.put("controlFile", jsonArray.getJSONObject(i).optString("controlFile"));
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
		// If the catalog has no earphones array, allEarphones stays null. The NullPointerException
		// in the loop is caught and the list stays empty.
		InputStream inputStream = getResources().openRawResource(R.raw.qcy_earphone);
        JSONObject json = FileUtils.INSTANCE.readJsonFromInputStream(inputStream);
		this.allEarphones = json.optJSONArray("earphones");
		try {
			this.listData.clear();
			for (int i = 0; i < this.allEarphones.length(); i++) {
				// For duplicate titles only the first catalog entry is listed.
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
					map.put("controlFile", this.allEarphones.getJSONObject(i).optString("controlFile"));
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
	 * Scans listData linearly. An entry with no title logs one JSONException per listed item and
	 * is treated as new.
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
	 * One condition covers both modes: filter true keeps exact title matches, false keeps titles
	 * containing search. vendorID is copied as a string, and animifile is stored under two keys.
	 */
	private JSONArray getJsons(String search, boolean filter) {
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < this.allEarphones.length(); i++) {
			try {
				JSONObject json = this.allEarphones.getJSONObject(i);
				if ((filter && search.equals(json.getString("title")))
						|| (!filter && json.getString("title").contains(search))) {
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
                    j.put("controlFile", json.optString("controlFile"));
					jsonArray.put(j);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return jsonArray;
	}

	@Override
	public int getLayoutID() {
		return R.layout.activity_adddevice;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMessage(EventBusMessage msg) {
	}
}
