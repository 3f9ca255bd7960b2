/*
 * Robolectric tests for the main screen, each launching MainActivity with the intro marked as
 * shown and then driving its toolbar tabs and menu. Screen hits are read back by dispatching
 * Google Analytics local hits and collecting messages from the GoogleAnalytics log tag. That log
 * accumulates, so the first test clears it before counting new hits. The e-mail test checks both
 * outcomes: with no mail handler it only logs an event, and with one it sends an intent with a
 * file attachment.
 */
package com.dorrano.swipelock.free;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dorrano.swipelock.free.activity.MainActivity;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.zendavex.navigationtoolbar.NavigationToolbar;
import com.zendavex.tracking.FirebaseTracker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2, J3: main screen and e-mail. */
public class MainScreenTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Preferences are written before the activity is built, so onCreate already sees the intro
     * flag. Idling the main looper afterwards runs work posted during setup, so later assertions
     * see its effects, such as the first screen hit.
     */
    private MainActivity launch() {
        Preferences.create(app).setIntroShown(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static Menu menu(MainActivity activity) {
        return ((NavigationToolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /**
     * Forces queued hits out, then returns every message logged under the tag so far, including
     * earlier ones. Callers must clear ShadowLog to count only new hits.
     */
    private List<String> screenViews() {
        GoogleAnalytics.getInstance(app).dispatchLocalHits();
        return ShadowLog.getLogsForTag("GoogleAnalytics").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void tabsSelectPagesAndLogScreensAndMenuShowsVersion() {
        MainActivity activity = launch();
        assertTrue(screenViews().toString().contains("&cd=Start Screen"));
        // Removes the start hit so that the size check of one below counts only the hit caused by
        // the tab click.
        ShadowLog.clear();

        NavigationToolbar toolbar = activity.findViewById(R.id.toolbar);
        // The tab strip is taken to be the toolbar's LinearLayout child. If there are several, the
        // last one wins. If there is none, tabs stays null and the click below throws.
        ViewGroup tabs = null;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof LinearLayout) tabs = (ViewGroup) toolbar.getChildAt(i);
        }
        // Clicking the third tab (index 2) must move the ViewPager to page 2, move the selection
        // off tab 0 and log exactly one new screen hit.
        tabs.getChildAt(2).performClick();
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        assertTrue(tabs.getChildAt(2).isSelected());
        assertFalse(tabs.getChildAt(0).isSelected());
        List<String> screens = screenViews();
        assertEquals(1, screens.size());
        assertTrue(screens.get(0).contains("&cd=Trial Screen"));

        assertEquals("5.0.9", menu(activity).findItem(R.id.action_version).getTitle().toString());
    }

    @Test
    public void sendEmailAttachesInstanceIdOrLogsNoClient() throws Exception {
        MainActivity activity = launch();
        // With no mail handler installed, the send action starts no activity and records only a
        // no-email-client event.
        menu(activity).performIdentifierAction(R.id.action_send_email, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(ShadowLog.getLogsForTag("FirebaseDatabase").stream().anyMatch(log -> log.msg.contains("event=no-email-client")));

        // Once installMailApp has run, the same menu action starts an ACTION_SENDTO intent.
        installMailApp();

        menu(activity).performIdentifierAction(R.id.action_send_email, 0);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        Uri attachment = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.dorrano.swipelock.free.fileprovider", attachment.getAuthority());
        // The attachment is expected at email_attach/attachment.txt under the cache dir and shared
        // through the package's FileProvider authority. Its UTF-8 content is "id: " followed by
        // the Firebase app instance id.
        File file = new File(app.getCacheDir(), "email_attach/attachment.txt");
        assertEquals(FileProvider.getUriForFile(app, attachment.getAuthority(), file), attachment);
        assertEquals("id: " + FirebaseTracker.getAppInstanceId(), new String(Files.readAllBytes(file.toPath()), "UTF-8"));
    }
}
