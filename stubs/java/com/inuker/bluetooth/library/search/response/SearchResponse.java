// Stand-in for the inuker Bluetooth library (not served): the callbacks of a device search.
package com.inuker.bluetooth.library.search.response;

import com.inuker.bluetooth.library.search.SearchResult;

public interface SearchResponse {

    void onSearchStarted();

    /** Once for every device the discovery reports. */
    void onDeviceFounded(SearchResult device);

    /** All rounds have run. */
    void onSearchStopped();

    /** The search was stopped by stopSearch or replaced by a new search. */
    void onSearchCanceled();
}
