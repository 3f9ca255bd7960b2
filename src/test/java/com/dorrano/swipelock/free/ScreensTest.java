/*
 * Robolectric tests for two small activities and for helpers that follow an activity's lifecycle.
 * UnsupportedDevicesActivity is checked for its single text view, then reused as the host for
 * FragmentTransactionHelper, Fullscreen and MyLocationListener. Their effects are observed through
 * system UI flags, fragment state and the log.
 */
package com.dorrano.swipelock.free;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrano.swipelock.free.activity.ExpiredDateTransitionActivity;
import com.dorrano.swipelock.free.activity.UnsupportedDevicesActivity;
import com.dorrano.swipelock.free.ui.FragmentTransactionHelper;
import com.zendavex.Fullscreen;
import com.zendavex.MyLocationListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J14, J15, J20: unsupported-device screen, expiry date answer, lifecycle helpers. */
public class ScreensTest extends AppTest {

    @Test
    public void unsupportedDevicesScreenShowsItsText() {
        Activity activity = Robolectric.buildActivity(UnsupportedDevicesActivity.class).setup().get();
        // The text view is taken as the first child of the content frame.
        TextView text = (TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(activity.getString(R.string.unsupported_devices_text), text.getText().toString());
    }

    @Test
    public void expiredDateTransitionAnswersStoredTime() {
        // After a one-day snooze, ExpiredDateTransitionActivity finishes at once with RESULT_OK
        // and returns the stored trial end in EXPIREDDATE.
        AppManager.getBehaviour().snoozeOneDay();
        Activity activity = Robolectric.buildActivity(ExpiredDateTransitionActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(AppManager.getBehaviour().getTrialEnd(), result.getLongExtra("EXPIREDDATE", 0));
    }

    @Test
    public void helpersFollowTheActivityLifecycle() {
        // The activity is only created, so the helpers attach before start and resume and the
        // observer sees the first ON_START.
        ActivityController<UnsupportedDevicesActivity> controller = Robolectric.buildActivity(UnsupportedDevicesActivity.class).create();
        UnsupportedDevicesActivity activity = controller.get();
        FragmentTransactionHelper fragments = new FragmentTransactionHelper(activity, android.R.id.content);
        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        new Fullscreen(activity, true);
        activity.getLifecycle().addObserver(new MyLocationListener());

        controller.start().resume();
        // Advancing 300 ms lets the delayed fullscreen flags apply. Only the fullscreen and
        // hide-navigation bits are compared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION,
                content.getSystemUiVisibility() & (View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
        Fragment first = new Fragment();
        fragments.add(first, false);
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(first.isAdded());

        // The replace issued while stopped must never take effect. After restart, dropped is never
        // added, second is added and first is removed.
        controller.pause().stop();
        Fragment dropped = new Fragment();
        fragments.replace(dropped, false);
        controller.restart();
        // restart() leaves the lifecycle at STARTED, not RESUMED, when the second replace is
        // issued.
        assertEquals(Lifecycle.State.STARTED, activity.getLifecycle().getCurrentState());
        Fragment second = new Fragment();
        fragments.replace(second, false);
        activity.getSupportFragmentManager().executePendingTransactions();
        assertFalse(dropped.isAdded());
        assertTrue(second.isAdded() && !first.isAdded());

        controller.pause().stop().destroy();
        // The expected list shows the observer logs start, stop and destroy under its class
        // string, with no resume or pause entries.
        assertEquals("[ON_START, ON_STOP, ON_START, ON_STOP, ON_DESTROY]", ShadowLog.getLogsForTag(MyLocationListener.class.toString())
                .stream().map(log -> log.msg).collect(Collectors.toList()).toString());
    }
}
