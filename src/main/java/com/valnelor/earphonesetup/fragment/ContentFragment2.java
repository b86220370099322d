/*
 * Shows a grid of video guide entries with no header. The grid starts empty, then takes the list
 * cached in json/video.json, then the list fetched over HTTP, which also rewrites that cache. Each
 * load replaces the adapter's array on the main looper, and the click callbacks read whichever
 * array the adapter holds at that moment. refreshViewFromNetwork just repeats the fetch. An
 * optional connectivity receiver is unregistered in onDestroy.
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

public class ContentFragment2 extends Fragment {

    private View mView;
    private ContentAdapter mAdatper;
    private HeaderGridView mListView;
    /**
     * Holds the last list loaded from the cache or the network. It is null only before
     * onCreateView, and refreshVideoFromNetwork returns early on null.
     */
    private JSONArray mList;
    /**
     * Holds the context given to registerReceiver. It stays null if nothing was registered, in
     * which case onDestroy does not unregister.
     */
    private Context receiverContext;

    /**
     * Limits how many network entries are shown; a 10-item response shows items 0 to 5. The
     * cached-file path does not apply this limit.
     */
    private final int showItemCount = 6;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_content2, null);
        mListView = mView.findViewById(R.id.listview);

        // Starts with an empty array rather than placeholders, so the grid stays blank until the
        // cache or network load lands. Setting it here also makes mList non-null for
        // refreshVideoFromNetwork.
        mList = new JSONArray();
        mAdatper = new ContentAdapter(getContext());
        mListView.setAdapter(mAdatper);
        mAdatper.setArrayData(mList);

        //获取本地json数据
        readNewFromFile();
        //从网络获取
        refreshVideoFromNetwork();

        //Item Click
        mAdatper.setListener(new ContentAdapter.AdapterListener() {
            @Override
            public void onCzsmClick(int position) {
                try {
                    // The position is looked up in the adapter's current array. If htmlGuideUrl or
                    // guideName is missing, getString throws and the catch only logs, so nothing
                    // opens.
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
                    // Works like the guide click, but reads htmlHelpUrl and helpName.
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
                    // Entries without videoSrc are skipped silently. A missing title still throws
                    // and ends in the catch.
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
        // Posts code 17 on every resume, and onPause posts code 16 on every pause; neither checks
        // whether the view exists.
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
        // With no header, a refresh only re-fetches the video list. Before onCreateView it does
        // nothing, because mList is still null.
        refreshVideoFromNetwork();
    }


    private void  readNewFromFile(){
        File jsonFile;
        // The name is joined to the files-dir string with no separator added between them.
        jsonFile = new File(JSONPathManager.getFilesDir() + "json/video.json");

        if (jsonFile.exists())
        {
            try (FileInputStream fis = new FileInputStream(jsonFile)) {
                // The file is read in one call sized by available(), then decoded with the
                // platform default charset.
                int length = fis.available();
                byte [] buffer = new byte[length];
                fis.read(buffer);
                String json = new String (buffer);
                // The whole cached array is displayed without the showItemCount cap. Read or parse
                // errors are only logged.
                mList =new JSONArray(json);
                new JSONArray();

                // Posted to the main looper so the adapter is updated on the UI thread.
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
        if (mList == null)
            return;
        HTTPApi.getVideo(new HTTPApi.JsonCallback() {
            @Override
            public void onFailure(Call call, int responseCode, String message) {
                // On failure the message is logged and the displayed list stays as it was.
                Log.e("Header", message);
            }

            @Override
            public void onResponse(Call call, JSONObject response) throws IOException {
                FileOutputStream fos;
                String file = JSONPathManager.getFilesDir() +"json/video.json";

                try {
                    // If the response has no data array, this throws, so the cache and the display
                    // stay unchanged.
                    JSONArray dataJson =  response.getJSONArray("data");

                    String json = dataJson.toString();
                    File fileJson = new File(file);
                    // The complete array is saved, replacing the old cache, before anything is
                    // trimmed for display.
                    fos = new FileOutputStream(fileJson);
                    try {
                        fos.write(json.getBytes());
                    } finally {
                        fos.close();
                    }
                    mList = dataJson;

                    JSONArray showNewsJson = new JSONArray();
                    // For example, 8 items build a new array of items 0 to 5, while 4 items show
                    // mList itself.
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



                    // The callback thread is decided by HTTPApi, so the update is posted to the
                    // main looper.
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
        // Registering again overwrites receiverContext, so onDestroy unregisters only on the
        // latest context.
        context.registerReceiver(receiver, filter);
        receiverContext = context;
    }

    /**
     * Receives connectivity broadcasts but does nothing with them.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };
}
