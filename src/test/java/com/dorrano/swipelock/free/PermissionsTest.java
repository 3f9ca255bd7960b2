/*
 * Robolectric tests for the permission flow and for uninstalling. Each permission is asked through
 * a tagged confirmation dialog whose positive button starts a system request for result. confirm
 * presses that button and returns the request. answer plays the system screen's return: it stops
 * the activity, delivers RESULT_OK and resumes it, so each grant must be applied to the shadows
 * before answer is called. grantAdmin, confirm and answer are package-visible and are reused by
 * SettingsTest.
 */
package com.dorrano.swipelock.free;

import android.app.Activity;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import com.dorrano.swipelock.free.activity.BetaActivity;
import com.dorrano.swipelock.free.activity.MainActivity;
import com.dorrano.swipelock.free.activity.PermissionsActivity;
import com.dorrano.swipelock.free.fragment.UninstallFragment;
import com.dorrano.swipelock.free.touch.TouchService;
import com.zendavex.permission.AdminReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J12, J13: permissions screen; uninstall from the help page and BetaActivity. */
public class PermissionsTest extends AppTest {

    @Test
    public void permissionsScreenGrantsBothThenStartsServiceAndCloses() {
        Application app = RuntimeEnvironment.getApplication();
        // The controller is kept, not just the activity, because answer needs it to move the
        // activity through stop and restart.
        ActivityController<PermissionsActivity> controller = Robolectric.buildActivity(PermissionsActivity.class).setup();
        PermissionsActivity activity = controller.get();
        activity.findViewById(R.id.button_grant_permissions).performClick();

        Intent admin = confirm(activity, "Lock");
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, admin.getAction());
        // The grant is applied before the result is delivered, so the admin is already active by
        // the time the activity resumes.
        grantAdmin();
        answer(controller, admin);

        Intent overlay = confirm(activity, "Drawover");
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        // No service may start after the admin grant alone. TouchService starts only after the
        // overlay grant as well, and the activity then finishes.
        assertNull(shadowOf(app).getNextStartedService());
        ShadowSettings.setCanDrawOverlays(true);
        answer(controller, overlay);

        assertEquals(TouchService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void uninstallRemovesDeviceAdminThenAsksSystem() {
        Preferences.create(RuntimeEnvironment.getApplication()).setIntroShown(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        grantAdmin();
        // Only the UninstallFragment page is clicked. Its button is pressed, pending main-looper
        // work is run, and it is pressed again. After that, the Uninstall dialog must be present
        // for assertUninstallRequested.
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (!(page instanceof UninstallFragment)) continue;
            page.getView().findViewById(R.id.button_uninstall).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            page.getView().findViewById(R.id.button_uninstall).performClick();
        }
        assertUninstallRequested(main);

        // BetaActivity's update button opens the store page by market URI. Admin is granted again
        // because the first uninstall left it inactive.
        BetaActivity beta = Robolectric.buildActivity(BetaActivity.class).setup().get();
        beta.findViewById(R.id.button_update_app).performClick();
        Intent store = shadowOf(beta).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.dorrano.swipelock.free", store.getDataString());
        grantAdmin();
        beta.findViewById(R.id.button_uninstall).performClick();
        assertUninstallRequested(beta);
    }

    /**
     * Confirms the Uninstall dialog and checks that device admin is already inactive and that
     * ACTION_DELETE was requested for this package.
     */
    private static void assertUninstallRequested(FragmentActivity activity) {
        Intent delete = confirm(activity, "Uninstall");
        assertFalse(dpm().isAdminActive(new ComponentName(activity, AdminReceiver.class)));
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.dorrano.swipelock.free", delete.getDataString());
    }

    private static DevicePolicyManager dpm() {
        return (DevicePolicyManager) RuntimeEnvironment.getApplication().getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    /**
     * Marks AdminReceiver active in the shadow DevicePolicyManager, so later isAdminActive checks
     * for it return true.
     */
    static void grantAdmin() {
        shadowOf(dpm()).setActiveAdmin(new ComponentName(RuntimeEnvironment.getApplication(), AdminReceiver.class));
    }

    /** Presses the shown dialog's positive button and returns the system request it makes. */
    static Intent confirm(FragmentActivity activity, String tag) {
        // Idling first lets a dialog shown through a posted fragment transaction attach, so
        // findFragmentByTag can find it. A wrong tag leaves dialog null and the next line throws.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling again runs the work the click posts before the for-result request is read. If
        // nothing was started, reading .intent throws.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /** The system screen closes with RESULT_OK and the activity comes back to the front. */
    static void answer(ActivityController<? extends Activity> controller, Intent request) {
        // Pausing and stopping first follows the real order, where the activity is stopped while
        // the system screen is up. The result then arrives before restart and resume, and the
        // final idle runs whatever resume posts.
        controller.pause().stop();
        shadowOf(controller.get()).receiveResult(request, Activity.RESULT_OK, null);
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
