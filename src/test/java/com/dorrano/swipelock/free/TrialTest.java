package com.dorrano.swipelock.free;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.dorrano.swipelock.free.activity.PurchaseActivity;
import com.dorrano.swipelock.free.activity.RewardActivity;
import com.dorrano.swipelock.free.activity.VideoActivity;
import com.dorrano.swipelock.free.appvars.AppVariable;
import com.dorrano.swipelock.free.appvars.AppVariableDao;
import com.dorrano.swipelock.free.appvars.AppVariablesDatabase;
import com.dorrano.swipelock.free.touch.TouchService;
import com.dorrano.swipelock.free.trial.AdvertisingTimeStore;
import com.dorrano.swipelock.free.trial.Obfuscator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8: trial clock; rules of TrialClock, AppBehaviour, the app variables database and the trial store. */
public class TrialTest extends AppTest {

    /**
     * One hour in milliseconds: 3,600,000.
     */
    private static final long HOUR = 3600000L;
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void expiredTrialShowsUnpurchasedNotificationAndHighlightLiveTrialHidesThem() {
        // A fresh trial end lies within the last ten minutes (600,000 ms), so the trial starts out
        // expired. The store gives back the same end but does not keep it as plain decimal text.
        long end = AppManager.getBehaviour().getTrialEnd();
        assertTrue(end <= System.currentTimeMillis() && end > System.currentTimeMillis() - 600000L);
        assertEquals(end, AdvertisingTimeStore.getAdvertisingTime(app));
        assertNotEquals(Long.toString(end), app.getSharedPreferences("advertising", Context.MODE_PRIVATE).getString("advertising", ""));

        // With overlays allowed and the service started, user present shows notification 10.
        // Tapping it opens RewardActivity, its first action opens PurchaseActivity and its second
        // opens VideoActivity, and the service reports enabled.
        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.buildService(TouchService.class).create().startCommand(0, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        ShadowLooper.idleMainLooper();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(10);
        assertEquals(RewardActivity.class.getName(), targetOf(notification.contentIntent));
        assertEquals(PurchaseActivity.class.getName(), targetOf(notification.actions[0].actionIntent));
        assertEquals(VideoActivity.class.getName(), targetOf(notification.actions[1].actionIntent));
        assertTrue(TouchService.getEnabledData().getValue());

        // A one-hour snooze makes the trial live, and the next user present removes notification
        // 10 and sets enabled to false.
        AppManager.getBehaviour().snoozeOneHour();
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(manager).getNotification(10));
        assertFalse(TouchService.getEnabledData().getValue());
    }

    @Test
    public void aStoppedServiceNoLongerShowsTheUnpurchasedNotification() {
        ShadowSettings.setCanDrawOverlays(true);
        // The service is created, started and destroyed before the sync broadcast for instance
        // SERVICE with FLAGS 1; afterwards the locked live data must be true and notification 10
        // absent.
        Robolectric.buildService(TouchService.class).create().startCommand(0, 1).destroy();
        app.sendBroadcast(new Intent("sync").putExtra("INSTANCE_NAME", "SERVICE").putExtra("FLAGS", 1));
        ShadowLooper.idleMainLooper();
        assertTrue(AppManager.getBehaviour().getLockedLiveData().getValue());
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(10));
    }

    @Test
    public void snoozesCountFromNowOnceExpiredAndFromTheEndWhileLiveInBothStores() {
        AppBehaviour behaviour = AppManager.getBehaviour();
        // From an expired trial a one-day snooze counts from now, so the end falls between before
        // plus 86,400,000 ms and the time of reading plus the same.
        long before = System.currentTimeMillis();
        behaviour.snoozeOneDay();
        long end = behaviour.getTrialEnd();
        assertTrue(end >= before + 24 * HOUR && end <= System.currentTimeMillis() + 24 * HOUR);
        // While the trial is live, snoozes add to the end: twelve hours gives end + 43,200,000 ms,
        // and one more hour gives end + 46,800,000 ms, which both stores must return.
        behaviour.snoozeTwelveHours();
        assertEquals(end + 12 * HOUR, behaviour.getTrialEnd());
        behaviour.snoozeOneHour();
        assertEquals(end + 13 * HOUR, AppVariablesDatabase.getAdFreeExpiredDate());
        assertEquals(end + 13 * HOUR, AdvertisingTimeStore.getAdvertisingTime(app));
    }

    @Test
    public void twentyFailuresWithAnExpiredTrialLockOutUntilASuccess() {
        AppBehaviour behaviour = AppManager.getBehaviour();
        // With the trial expired, 19 failures leave the app usable and the 20th locks it out; one
        // success clears the lockout.
        for (int i = 0; i < 19; i++) behaviour.recordAttempt(0);
        assertFalse(behaviour.isLockedOut());
        behaviour.recordAttempt(0);
        assertTrue(behaviour.isLockedOut());
        behaviour.recordAttempt(2);
        assertFalse(behaviour.isLockedOut());
        // Once the snooze makes the trial live, even 20 failures do not lock the app out.
        behaviour.snoozeOneHour();
        for (int i = 0; i < 20; i++) behaviour.recordAttempt(0);
        assertFalse(behaviour.isLockedOut());
    }

    @Test
    public void ratingIsDueFromTheEleventhSwipeUntilFlagOneToThreeIsSet() {
        AppBehaviour behaviour = AppManager.getBehaviour();
        // Ten swipes plus one other success give a swipe count of 10, because only attempt 1 is
        // counted; a rating becomes due at the 11th swipe.
        for (int i = 0; i < 10; i++) behaviour.recordAttempt(1);
        behaviour.recordAttempt(2);
        assertEquals(10, AppVariablesDatabase.getSwipesCount());
        assertFalse(behaviour.isRatingDue());
        behaviour.recordAttempt(1);
        assertTrue(behaviour.isRatingDue());
        // Flags 4 and 5 leave the rating due, and flag 3 ends it. The stored stars, 28 (8 | 16 |
        // 4), fit flag n setting bit 1 << (n - 1).
        behaviour.applyFlag(4);
        behaviour.applyFlag(5);
        assertTrue(behaviour.isRatingDue());
        behaviour.applyFlag(3);
        assertFalse(behaviour.isRatingDue());
        assertEquals(8 | 16 | 4, AppVariablesDatabase.getRatingStars());
    }

    @Test
    public void appVariableInsertReplacesAndAMissingNameReadsNull() {
        AppVariableDao dao = AppVariablesDatabase.getInstance(app).getAppVariableDao();
        // A second insert under the same name replaces the first instead of adding a row or
        // failing.
        dao.insert(new AppVariable("name", "1"));
        dao.insert(new AppVariable("name", "2"));
        assertEquals("2", dao.getByName("name").getValue());
        assertNull(dao.getByName("missing"));
    }

    @Test
    public void advertisingTimeReadsBackOrMinusOneWhenUnsetOrZeroWhenForeign() {
        AdvertisingTimeStore.setAdvertisingTime(app, 1500L);
        assertEquals(1500L, AdvertisingTimeStore.getAdvertisingTime(app));
        app.getSharedPreferences("advertising", Context.MODE_PRIVATE).edit().clear().commit();
        assertEquals(-1L, AdvertisingTimeStore.getAdvertisingTime(app));
        String androidId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        String foreign = new Obfuscator(new byte[20], "other.app", androidId).obfuscate("1500", "key");
        app.getSharedPreferences("advertising", Context.MODE_PRIVATE).edit().putString("advertising", foreign).commit();
        assertEquals(0L, AdvertisingTimeStore.getAdvertisingTime(app));
    }

    private static String targetOf(android.app.PendingIntent intent) {
        // Returns the class name that the PendingIntent's saved intent targets, read through its
        // shadow.
        return shadowOf(intent).getSavedIntent().getComponent().getClassName();
    }
}
