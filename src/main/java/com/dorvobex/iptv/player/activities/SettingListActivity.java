/*
 * Lists the titles of the settings pages and opens the one tapped. Titles come from
 * SettingsFragmentActivity.TITLES, and a tap indexes REQ_TAGS by the same position, so the two
 * arrays must keep the same length and order. The connection from the intent is passed on
 * unchanged.
 */
package com.dorvobex.iptv.player.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dorvobex.iptv.player.R;
import com.dorvobex.iptv.player.base.BaseActivity;
import com.dorvobex.iptv.player.models.ConnectionInfoModel;

/**
 * The list of settings pages; a click opens the page in SettingsFragmentActivity with its req_tag
 * and the connection.
 */
public class SettingListActivity extends BaseActivity {
    private ConnectionInfoModel connectionInfoModel;
    private ListView list_settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_list);
        connectionInfoModel = getIntent().getParcelableExtra("connectionInfoModel");
        list_settings = findViewById(R.id.list_settings);

        // Titles are string resource ids, resolved here into text for the list adapter.
        String[] titles = new String[SettingsFragmentActivity.TITLES.length];
        for (int i = 0; i < titles.length; i++)
            titles[i] = getString(SettingsFragmentActivity.TITLES[i]);
        list_settings.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        list_settings.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, SettingsFragmentActivity.class);
            // position is the row index, which is also the index into TITLES, so
            // REQ_TAGS[position] is the tag that belongs to the title shown on the row.
            intent.putExtra("req_tag", SettingsFragmentActivity.REQ_TAGS[position]);
            intent.putExtra("connectionInfoModel", connectionInfoModel);
            startActivity(intent);
        });
    }
}
