/*
 * Builds an alphabetical list of all countries from the platform's ISO codes and returns the
 * tapped one to the caller. A TreeMap keeps names and codes in the same sorted order, so one list
 * position indexes both lists.
 */
package com.fentazo.auctions.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fentazo.auctions.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

/**
 * The countries by display name; the chosen one goes back to the caller as "key_country_name" and
 * "key_country_code" (ISO code).
 */
public class SelectCountryActivity extends ToolbarActivity {

    @Override
    protected int getContentView() {
        return R.layout.activity_select_country;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map is keyed by the display name in the device locale, so the list sorts by what the
        // user reads. Two codes with the same display name would leave only the later one.
        TreeMap<String, String> countries = new TreeMap<String, String>();
        for (String code : Locale.getISOCountries()) {
            countries.put(new Locale("", code).getDisplayCountry(), code);
        }
        // keySet and values iterate in the same key order, so names.get(i) and codes.get(i) always
        // belong to the same country.
        final List<String> names = new ArrayList<String>(countries.keySet());
        final List<String> codes = new ArrayList<String>(countries.values());
        ListView list = (ListView) findViewById(R.id.countryList);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(RESULT_OK, new Intent().putExtra("key_country_name", names.get(position))
                        .putExtra("key_country_code", codes.get(position)));
                finish();
            }
        });
    }
}
