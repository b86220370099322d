// Stand-in for the sahooz country picker (not served): errors met while reading the country list.
package com.sahooz.library;

import org.json.JSONException;

import java.io.IOException;

public interface ExceptionCallback {

    void onIOException(IOException e);

    void onJSONException(JSONException e);
}
