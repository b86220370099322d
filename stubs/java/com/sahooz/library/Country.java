// Stand-in for the sahooz country picker (not served): a country with its calling code, read
// from the app asset country.json (an array of {"code", "name", "locale"}).
package com.sahooz.library;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class Country {

    /** Calling code, e.g. 44. */
    public int code;
    /** English name. */
    public String name;
    /** ISO country code as in Locale.getCountry(), e.g. "GB". */
    public String locale;

    private Country(JSONObject json) throws JSONException {
        code = json.getInt("code");
        name = json.getString("name");
        locale = json.getString("locale");
    }

    /**
     * All countries of assets/country.json. On an error the callback (if any) hears of it and the
     * countries read so far are returned.
     */
    public static ArrayList<Country> getAll(Context context, ExceptionCallback callback) {
        ArrayList<Country> countries = new ArrayList<>();
        try (InputStream in = context.getAssets().open("country.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            JSONArray array = new JSONArray(out.toString("UTF-8"));
            for (int i = 0; i < array.length(); i++) {
                countries.add(new Country(array.getJSONObject(i)));
            }
        } catch (IOException e) {
            if (callback != null)
                callback.onIOException(e);
        } catch (JSONException e) {
            if (callback != null)
                callback.onJSONException(e);
        }
        return countries;
    }

    /**
     * The country written by toJson, or null if the text is not such a country.
     */
    public static Country fromJson(String json) {
        try {
            return new Country(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }

    public String toJson() {
        try {
            return new JSONObject().put("code", code).put("name", name).put("locale", locale).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
