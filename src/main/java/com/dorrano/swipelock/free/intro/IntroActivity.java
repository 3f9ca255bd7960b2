/*
 * Shows the first-run layout and reports the intro's start and completion to analytics. On the
 * done button it stores the intro flag, then replaces itself with MainActivity.
 */
package com.dorrano.swipelock.free.intro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dorrano.swipelock.free.Preferences;
import com.dorrano.swipelock.free.R;
import com.dorrano.swipelock.free.activity.MainActivity;
import com.dorrano.swipelock.free.analytics.AnalyticsHelper;

/**
 * First-run screen. Its one button records the intro as shown and opens the main screen on the
 * settings page.
 */
public class IntroActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_intro);
        AnalyticsHelper.peekInstance().register(this);
        AnalyticsHelper.peekInstance().introStarted();

        findViewById(R.id.button_intro_done).setOnClickListener(v -> finishIntro());
    }

    private void finishIntro() {

        // The flag is written before MainActivity starts, so that activity sees the intro as shown
        // and stays open instead of sending the user back here.
        Preferences.create(this).setIntroShown(true);
        AnalyticsHelper.peekInstance().introCompleted();

        // "end intro" makes MainActivity open its settings page. CLEAR_TASK leaves no intro to
        // go back to.
        Intent intent = new Intent(IntroActivity.this, MainActivity.class);
        intent.setAction("end intro");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
