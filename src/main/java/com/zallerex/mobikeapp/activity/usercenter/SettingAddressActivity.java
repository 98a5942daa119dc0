/*
 * Reads the two stored addresses, puts them in fixed order into an adapter, and makes a ListView
 * built in code the whole content of the screen.
 */
package com.zallerex.mobikeapp.activity.usercenter;

import android.os.Bundle;
import android.widget.ListView;

import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.adapter.CommonlyAddressAdapter;
import com.zallerex.mobikeapp.app.ZallerexActivity;
import com.zallerex.mobikeapp.model.data.CommonlyAddress;
import com.zallerex.mobikeapp.model.utils.AppPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * The commonly used addresses the settings open: the stored home (first) and company (second)
 * addresses in a CommonlyAddressAdapter list.
 */
public class SettingAddressActivity extends ZallerexActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.zallerex_commonly_address);
        List<CommonlyAddress> addresses = new ArrayList<>();
        CommonlyAddress first = AppPreferences.getInstance().getFirstAddress();
        CommonlyAddress second = AppPreferences.getInstance().getSecondAddress();
        // A missing address becomes an empty CommonlyAddress, so the list always has exactly two
        // rows; the order of adding makes home first and company second.
        addresses.add(first != null ? first : new CommonlyAddress("", ""));
        addresses.add(second != null ? second : new CommonlyAddress("", ""));
        CommonlyAddressAdapter adapter = new CommonlyAddressAdapter(this);
        // The adapter gets its data before the ListView exists; rows are built once the list is
        // laid out.
        adapter.updateAddresses(addresses);
        ListView list = new ListView(this);
        list.setAdapter(adapter);
        setContentView(list);
    }
}
