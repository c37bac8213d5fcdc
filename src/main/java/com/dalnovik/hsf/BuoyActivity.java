/*
 * Shows the buoy list screen with an up arrow, no logo and a fixed title, and refreshes the list
 * fragment whenever a database refresh broadcast arrives while the screen is in the foreground.
 */
package com.dalnovik.hsf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

public class BuoyActivity extends RefreshableActivity {
    private final String ACTIVITY_TITLE = "Buoys";

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateList();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buoy_list);
        initializeActionBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keeps the pair balanced, so updates reach
        // the list only while the screen is resumed.
        registerReceiver(broadcastReceiver, new IntentFilter("com.dalnovik.hsf.refreshdatabase"));
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(broadcastReceiver);
    }

    protected void initializeActionBar() {
        getActionBarHelper().setDisplayUseLogoEnabled(false);
        getActionBarHelper().setDisplayHomeAsUpEnabled(true);
        this.setTitle(ACTIVITY_TITLE);
    }

    /**
     * Assumes the layout holds a BuoyListFragment under this id; otherwise the cast or call fails.
     */
    private void updateList() {
        ((BuoyListFragment) this.getSupportFragmentManager().findFragmentById(R.id.list_buoy_frag)).updateList();
    }
}
