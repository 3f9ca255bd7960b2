/*
 * Shows the static unsupported-devices layout and has no other logic, state or callbacks.
 */
package com.dorrano.swipelock.free.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dorrano.swipelock.free.R;

public class UnsupportedDevicesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unsupported_devices);
    }
}
