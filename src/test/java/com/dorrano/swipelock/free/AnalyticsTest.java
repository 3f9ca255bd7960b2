/*
 * Checks through Robolectric's captured log that app events reach both trackers with the expected
 * names and labels. logged searches one tag's entries for a single message that holds every given
 * fragment. flushTrackers dispatches pending hits and clears the log, so later checks see only new
 * entries. Google Analytics hits are looked for only after an explicit dispatch.
 */
package com.dorrano.swipelock.free;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.dorrano.swipelock.free.activity.MainActivity;
import com.dorrano.swipelock.free.analytics.AnalyticsHelper;
import com.dorrano.swipelock.free.touch.TouchService;
import com.zendavex.tracking.FirebaseTracker;
import com.zendavex.tracking.GoogleAnalyticsTracker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertTrue;

/** J18: analytics; AnalyticsHelper's labels. */
public class AnalyticsTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void eventsReachTheTrackers() {
        // The first-open event is logged as the process starts, before the test body runs, so it
        // is checked before the first flush.
        assertTrue(logged("FirebaseDatabase", "event=_first_open", "protocol_version=1", "app_version_code=509"));
        flushTrackers();

        Preferences.create(app).setIntroShown(true);
        // The intro flag is set first so MainActivity stays open. The "open settings" action is
        // then expected to log the notification event.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent("open settings")).setup();
        assertTrue(logged("FirebaseDatabase", "event=_start_session"));
        assertTrue(logged("FirebaseDatabase", "event=open-settings-from-notification"));
        // Pausing and then stopping the activity is what logs the end of the session.
        main.pause().stop();
        assertTrue(logged("FirebaseDatabase", "event=_end_session"));
        Robolectric.buildService(TouchService.class).create();
        assertTrue(logged("FirebaseDatabase", "event=service", "data={state=0}"));
        GoogleAnalyticsTracker.dispatch();
        assertTrue(logged("GoogleAnalytics", "&cd=Settings Screen", "&t=screenview"));

        // With an older version code stored and init run again, the tracker is expected to log
        // _updated carrying the current code.
        app.getSharedPreferences("eventsflow", Context.MODE_PRIVATE).edit().putInt("app_version_code", 508).commit();
        FirebaseTracker.init(app);
        assertTrue(logged("FirebaseDatabase", "event=_updated", "data={app_version_code=509}"));
    }

    @Test
    public void lockAndPermissionLabels() {
        flushTrackers();
        AnalyticsHelper helper = AnalyticsHelper.peekInstance();
        // As the assertions below show, powerOff 0, 1 and 2 map to the labels button, swipe and
        // notification, and permissionGranted 0 and 1 map to lock and drawOver.
        helper.powerOff(0);
        helper.powerOff(1);
        helper.powerOff(2);
        helper.permissionGranted(0);
        helper.permissionGranted(1);
        GoogleAnalyticsTracker.dispatch();
        assertTrue(logged("GoogleAnalytics", "&cd=Service", "&ea=Lock", "&el=button"));
        assertTrue(logged("GoogleAnalytics", "&cd=Service", "&ea=Lock", "&el=swipe"));
        assertTrue(logged("GoogleAnalytics", "&cd=Service", "&ea=Lock", "&el=notification"));
        assertTrue(logged("FirebaseDatabase", "event=permission_granted", "data={permission=lock}"));
        assertTrue(logged("FirebaseDatabase", "event=permission_granted", "data={permission=drawOver}"));
    }

    private static void flushTrackers() {
        GoogleAnalyticsTracker.dispatch();
        ShadowLog.clear();
    }

    private static boolean logged(String tag, String... parts) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            boolean all = true;
            // &= keeps checking every part after a miss. An entry matches only when all of its
            // parts are present.
            for (String part : parts) all &= item.msg.contains(part);
            if (all) return true;
        }
        return false;
    }
}
