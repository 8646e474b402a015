/*
 * Lists the regions of the passport_country_phone_data array as "name +code" rows and returns the
 * tapped region's ISO code to the caller. The country data is loaded first so that each row's
 * lookup by ISO code can find the region's name and calling code.
 */
package com.xiaomi.passport.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.xiaomi.passport.R;
import com.xiaomi.passport.utils.PhoneNumUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The area-code picker (action com.xiaomi.account.action.XIAOMI_ACCOUNT_AREA_CODE): the regions
 * the account screens know, each with its calling code; the one tapped goes back as "country_iso".
 */
public class AreaCodePickerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PhoneNumUtil.initializeCountryPhoneData(this);
        final List<PhoneNumUtil.CountryPhoneNumData> regions = new ArrayList<PhoneNumUtil.CountryPhoneNumData>();
        List<String> rows = new ArrayList<String>();
        for (String row : getResources().getStringArray(R.array.passport_country_phone_data)) {
            // Only the text before the first comma of a row is used, as the ISO code to look the
            // region up by.
            PhoneNumUtil.CountryPhoneNumData region = PhoneNumUtil.getCounrtyPhoneDataFromIso(row.split(",")[0]);
            // regions and rows are filled in the same order, so a tapped list position indexes the
            // matching region.
            regions.add(region);
            rows.add(region.countryName + " +" + region.countryCode);
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(RESULT_OK, new Intent().putExtra("country_iso", regions.get(position).countryISO));
                finish();
            }
        });
        setContentView(list);
    }
}
