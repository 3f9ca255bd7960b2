/*
 * Returns the stored advertising time to the caller as an activity result, then finishes at once
 * without showing a layout.
 */
package com.dorrano.swipelock.free.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dorrano.swipelock.free.trial.AdvertisingTimeStore;

public class ExpiredDateTransitionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The caller must start this activity for a result; otherwise this intent is never
        // delivered.
        Intent data = new Intent("com.dorrano.swipelock.free.EXPIREDDATE_ACTION");
        data.putExtra("EXPIREDDATE", AdvertisingTimeStore.getAdvertisingTime(this));

        // The value travels in the EXPIREDDATE extra.
        setResult(RESULT_OK, data);
        finish();
    }
}
