// Stand-in for the inuker Bluetooth library (not served): searches classic devices through the
// adapter's discovery and its ACTION_FOUND / ACTION_DISCOVERY_FINISHED broadcasts.
package com.inuker.bluetooth.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

public class BluetoothClient {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private SearchRequest request;
    /** The running search's callbacks; null when no search runs. */
    private SearchResponse response;
    private int roundsLeft;

    private final Runnable roundTimeout = new Runnable() {
        @Override
        public void run() {
            nextRound();
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (response == null)
                return;
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null)
                    response.onDeviceFounded(new SearchResult(device));
            } else if (!BluetoothAdapter.getDefaultAdapter().isDiscovering()) {
                // A finish that arrives while the adapter discovers again belongs to a round that
                // was cut short by its timeout, so it is ignored.
                handler.removeCallbacks(roundTimeout);
                nextRound();
            }
        }
    };

    public BluetoothClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Runs the request's discovery rounds one after another; a round ends when the adapter
     * finishes discovering or after the request's duration. A running search is canceled first.
     */
    public void search(SearchRequest request, SearchResponse response) {
        stopSearch();
        this.request = request;
        this.response = response;
        roundsLeft = request.getTimes();
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        context.registerReceiver(receiver, filter, null, handler);
        response.onSearchStarted();
        nextRound();
    }

    /**
     * Ends the running search, if any, and reports it canceled.
     */
    public void stopSearch() {
        SearchResponse canceled = response;
        if (canceled != null) {
            end();
            canceled.onSearchCanceled();
        }
    }

    private void nextRound() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.cancelDiscovery();
        if (roundsLeft-- > 0 && adapter.startDiscovery()) {
            handler.postDelayed(roundTimeout, request.getDuration());
        } else {
            SearchResponse stopped = response;
            end();
            stopped.onSearchStopped();
        }
    }

    private void end() {
        handler.removeCallbacks(roundTimeout);
        context.unregisterReceiver(receiver);
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
        request = null;
        response = null;
    }
}
