/*
 * Robolectric tests for broadcast-driven behaviour: the package-replaced broadcast, the backup
 * agent's setup, and the sync broadcast between the MAIN and SERVICE instances of AppBehaviour.
 * Broadcasts go through the shadow application, and the main looper is idled so receivers run
 * before assertions.
 */
package com.dorrano.swipelock.free;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.app.backup.BackupHelper;
import android.app.backup.BackupManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.preference.PreferenceManager;

import com.dorrano.swipelock.free.backup.AppBackupAgent;
import com.dorrano.swipelock.free.touch.TouchService;
import com.dorrano.swipelock.free.trial.AdvertisingTimeStore;
import com.zendavex.permission.AdminReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J16, J17, J19: update receiver, backup agent and cross-process sync. */
public class ReceiversTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void updateBacksUpWithTimeLeftAndRestartsEnabledService() {
        // With no advertising time stored and the service not enabled, an update neither marks
        // backup data as changed nor starts a service.
        sendUpdate();
        assertFalse(shadowOf(new BackupManager(app)).isDataChanged());
        assertNull(shadowOf(app).getNextStartedService());

        // Six days of advertising time, the enable switch, an active admin and overlay permission
        // together make the next update both request a backup and restart TouchService.
        AdvertisingTimeStore.setAdvertisingTime(app, System.currentTimeMillis() + 6 * 86400000L);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enable_switch", true).commit();
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(new ComponentName(app, AdminReceiver.class));
        ShadowSettings.setCanDrawOverlays(true);
        sendUpdate();
        assertTrue(shadowOf(new BackupManager(app)).isDataChanged());
        assertEquals(TouchService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void backupAgentBacksUpTheAdvertisingPreferences() {
        assertEquals(AppBackupAgent.class.getName(), app.getApplicationInfo().backupAgentName);
        AppBackupAgent agent = Robolectric.buildBackupAgent(AppBackupAgent.class).create().get();
        // The helper map is read by reflection from BackupAgentHelper's private dispatcher. The
        // helper under the key "prefs" must back up only the "advertising" preferences file.
        Map<String, BackupHelper> helpers = ReflectionHelpers.getField(ReflectionHelpers.getField(agent, "mDispatcher"), "mHelpers");
        String[] groups = ReflectionHelpers.getField(helpers.get("prefs"), "mPrefGroups");
        assertArrayEquals(new String[] {"advertising"}, groups);
        // The advertising file must already hold a non-empty "advertising" entry, so a backup has
        // data to save.
        assertFalse(app.getSharedPreferences("advertising", Context.MODE_PRIVATE).getString("advertising", "").isEmpty());
    }

    @Test
    public void syncFromTheOtherInstanceRefreshesLockState() {
        AppBehaviour behaviour = AppManager.getBehaviour();
        // Snoozing in the main instance broadcasts a sync tagged MAIN and leaves the locked
        // LiveData unset.
        behaviour.snoozeOneHour();
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent sync = sent.get(sent.size() - 1);
        assertEquals("sync", sync.getAction());
        assertEquals("MAIN", sync.getStringExtra("INSTANCE_NAME"));
        assertNull(behaviour.getLockedLiveData().getValue());

        // A sync from SERVICE with FLAGS 1 sets the locked value here to FALSE.
        app.sendBroadcast(new Intent("sync").putExtra("INSTANCE_NAME", "SERVICE").putExtra("FLAGS", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Boolean.FALSE, behaviour.getLockedLiveData().getValue());
        // A bare sync without extras must be received without throwing. Nothing is asserted
        // afterwards.
        app.sendBroadcast(new Intent("sync"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * ACTION_MY_PACKAGE_REPLACED is aimed at this package, as the system sends it after an update.
     */
    private void sendUpdate() {
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
