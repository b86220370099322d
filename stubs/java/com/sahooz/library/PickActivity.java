// Stand-in for the sahooz country picker (not served): lists the countries; a tap sends the
// broadcast "selectCountry" with extra "country" (Country.toJson()) to this app and closes.
package com.sahooz.library;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class PickActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ArrayList<Country> countries = Country.getAll(this, null);
        ArrayList<String> rows = new ArrayList<>();
        for (Country country : countries) {
            rows.add(country.name + "  +" + country.code);
        }
        ListView listView = new ListView(this);
        listView.setId(android.R.id.list);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent("selectCountry");
                intent.setPackage(getPackageName());
                intent.putExtra("country", countries.get(position).toJson());
                sendBroadcast(intent);
                finish();
            }
        });
        setContentView(listView);
    }
}
