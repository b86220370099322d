/*
 * Shows a grid of video guide entries under a header view. The grid is filled in three stages:
 * first four blank placeholders, then the list cached in json/video.json, then the list fetched
 * over HTTP, which also rewrites that cache. Both later loads hand the adapter a new array on the
 * main looper. The click callbacks read whatever array the adapter holds at the moment of the
 * click. A host can re-run the fetch through refreshViewFromNetwork and may register a
 * connectivity receiver, which onDestroy unregisters.
 */
package com.valnelor.earphonesetup.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valnelor.earphonesetup.R;
import com.valnelor.earphonesetup.ui.help.CommonVideoActivity;
import com.valnelor.earphonesetup.activity.WebviewActivity;
import com.valnelor.earphonesetup.adapter.ContentAdapter;
import com.valnelor.earphonesetup.manager.JSONPathManager;
import com.valnelor.earphonesetup.model.EventBusMessage;
import com.valnelor.earphonesetup.utils.HTTPApi;
import com.valnelor.earphonesetup.view.ContentHeaderView;
import com.valnelor.earphonesetup.view.HeaderGridView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentFragment extends Fragment {

    private View mView;
    private ContentAdapter mAdatper;
    private ContentHeaderView headerView;
    private HeaderGridView mListView;
    /**
     * Holds the last list loaded from the cache file or the network. It is only null before
     * onCreateView, which refreshVideoFromNetwork uses as its signal to return early.
     */
    private JSONArray mList;
    /**
     * Holds the context given to registerReceiver. Null means nothing was registered, so onDestroy
     * skips unregistering. Only the latest context is kept.
     */
    private Context receiverContext;

    /**
     * Caps how many network entries are displayed. For example, a response of 10 items shows items
     * 0 to 5, and one of 4 shows all 4. The cached-file path does not apply this cap.
     */
    private final int showItemCount = 6;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_content2, null);
        mListView = mView.findViewById(R.id.listview);

        //fake data
        mList = new JSONArray();
        mAdatper = new ContentAdapter(getContext());
        // Four placeholder entries with every display field empty keep the grid laid out until
        // real data arrives. They carry no htmlGuideUrl, htmlHelpUrl or videoSrc, so a click on
        // one opens nothing.
        for( int x=0; x < 4; x++) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("title","");
                obj.put("readNum","");
                obj.put("imgUrl","");
                obj.put("guideName","");
                obj.put("helpName","");
                obj.put("description","");

                obj.put("coverUrl","");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mList.put(obj);
        }
        mAdatper.setArrayData(mList);

        // The header is created and attached before the adapter is set. onResume and
        // refreshViewFromNetwork treat a non-null header as the sign that the view exists.
        headerView = new ContentHeaderView(getContext());
        mListView.addHeaderView(headerView);
        // The cache read and the network fetch that follow both deliver through a main-looper
        // post. The adapter therefore keeps the placeholders until this method has returned.
        mListView.setAdapter(mAdatper);

        //获取本地json数据
        readNewFromFile();
        //从网络获取
        refreshVideoFromNetwork();


        //Item Click
        mAdatper.setListener(new ContentAdapter.AdapterListener() {
            @Override
            public void onCzsmClick(int position) {
                try {
                    // position indexes the adapter's current array, which may hold placeholders,
                    // cached entries or trimmed network data. getString throws when htmlGuideUrl
                    // or guideName is absent; the catch only logs, so no activity starts.
                    JSONObject obj = mAdatper.getArrayData().getJSONObject(position);
                    String helpHtml = obj.getString("htmlGuideUrl");
                    String titleStr = obj.getString("guideName");
                    Intent intent = new Intent(getContext(), WebviewActivity.class);
                    intent.putExtra("Title", titleStr);
                    intent.putExtra("url", helpHtml);
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onHelpClick(int position) {
                try {
                    // Follows the same pattern as the guide click, reading htmlHelpUrl and
                    // helpName instead.
                    JSONObject obj = mAdatper.getArrayData().getJSONObject(position);
                    String helpHtml = obj.getString("htmlHelpUrl");
                    String titleStr = obj.getString("helpName");
                    Intent intent = new Intent(getContext(), WebviewActivity.class);
                    intent.putExtra("Title", titleStr);
                    intent.putExtra("url", helpHtml);
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onImageClick(int position) {
                try {
                    JSONObject obj = mAdatper.getArrayData().getJSONObject(position);
                    // Entries without videoSrc, such as the placeholders, are ignored. title is
                    // still required, so an entry that has a video but no title ends in the catch.
                    if(!obj.has("videoSrc"))
                        return;
                    String videoSrc = obj.getString("videoSrc");
                    String titleStr = obj.getString("title");
                    Intent intent = new Intent(getContext(), CommonVideoActivity.class);
                    intent.putExtra("URL", videoSrc);
                    intent.putExtra("Title", titleStr);
                    intent.putExtra("Info", obj.optString("description"));
                    intent.putExtra("Json",obj.toString());
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A null header means onCreateView has not run, so no message with code 17 is posted.
        // onPause posts code 16 without any such check.
        if (headerView == null)
            return;
        EventBus.getDefault().post(new EventBusMessage(17));
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().post(new EventBusMessage(16));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver goes with the fragment, on the context it was registered on.
        if (receiverContext != null)
            receiverContext.unregisterReceiver(receiver);
    }

    public void refreshViewFromNetwork() {
        // Does nothing before the view exists. Otherwise it refreshes the header's news and this
        // grid's video list.
        if (headerView != null) {
            headerView.refreshNewsFromNetwork();
            refreshVideoFromNetwork();
        }
    }

    private void  readNewFromFile(){
        File jsonFile;
        // The file name is appended straight to the files-dir string; no separator is inserted.
        jsonFile = new File(JSONPathManager.getFilesDir() + "json/video.json");

        if (jsonFile.exists())
        {
            try (FileInputStream fis = new FileInputStream(jsonFile)) {
                // available() is taken as the whole file size, and the file is read in a single
                // call. The bytes are decoded with the platform default charset.
                int length = fis.available();
                byte [] buffer = new byte[length];
                fis.read(buffer);
                String json = new String (buffer);
                // The full cached array is shown, not trimmed to showItemCount. Any read or parse
                // error is only logged and leaves the current list in place.
                mList =new JSONArray(json);
                new JSONArray();

                // Posted to the main looper, so the adapter is changed on the UI thread after the
                // current work finishes.
                final JSONArray finalNewsJson = mList;
                //update UI
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mAdatper.setArrayData(finalNewsJson);
                    }
                });
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    //update Video
    public void refreshVideoFromNetwork(){
        // An early call made before onCreateView has set mList does nothing.
        if (mList == null)
            return;
        HTTPApi.getVideo(new HTTPApi.JsonCallback() {
            @Override
            public void onFailure(Call call, int responseCode, String message) {
                // Failures are only logged; the grid keeps showing what it has.
                Log.e("Header", message);
            }

            @Override
            public void onResponse(Call call, JSONObject response) throws IOException {
                FileOutputStream fos;
                String file = JSONPathManager.getFilesDir() +"json/video.json";

                try {
                    // A response without a data array throws here, so nothing is written and
                    // nothing shown changes.
                    JSONArray dataJson =  response.getJSONArray("data");

                    String json = dataJson.toString();
                    File fileJson = new File(file);
                    // The cache is overwritten with the complete array before display, so the next
                    // readNewFromFile sees every item, not only the six shown. A write failure
                    // propagates as IOException before mList changes.
                    fos = new FileOutputStream(fileJson);
                    try {
                        fos.write(json.getBytes());
                    } finally {
                        fos.close();
                    }
                    mList = dataJson;

                    JSONArray showNewsJson = new JSONArray();
                    // For example, 9 items build a new array holding items 0 to 5. Exactly 6 items
                    // are also copied one by one. With 3 items, mList itself is shown.
                    if (mList.length()>=showItemCount)
                    {
                        for (int i=0; i<showItemCount;i++)
                        {
                            showNewsJson.put(mList.getJSONObject(i));
                        }
                    } else
                    {
                        showNewsJson = mList;
                    }



                    // The thread that runs this callback is chosen inside HTTPApi, so the adapter
                    // update is posted to the main looper.
                    final JSONArray finalNewsJson = showNewsJson;
                    //update UI
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            mAdatper.setArrayData(finalNewsJson);
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


    }

    public void registerReceiver(final Context context)
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // This registration is paired with the unregister in onDestroy. Registering again replaces
        // receiverContext, so only the latest context gets unregistered.
        context.registerReceiver(receiver, filter);
        receiverContext = context;
    }

    /**
     * Receives connectivity-change broadcasts but takes no action on them.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };
}
