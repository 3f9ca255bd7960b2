/*
 * Robolectric tests for the settings page of MainActivity. open builds a fresh activity and
 * returns its SettingsFragment, keeping the controller so PermissionsTest.confirm and answer can
 * drive the admin and overlay dialogs. choose sets a ListPreference the way a user pick does,
 * through its change listener first. Results are read from preferences, started and stopped
 * services, the touch area preview and the newest broadcast of each action.
 */
package com.dorrano.swipelock.free;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.content.res.Resources;
import android.provider.Settings;
import android.support.v14.preference.SwitchPreference;
import android.support.v4.app.Fragment;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.PreferenceManager;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.dorrano.swipelock.free.activity.MainActivity;
import com.dorrano.swipelock.free.fragment.SettingsFragment;
import com.dorrano.swipelock.free.touch.TouchService;
import com.zendavex.util.DisplayUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSettings;

import java.util.Arrays;
import java.util.List;

import static com.dorrano.swipelock.free.PermissionsTest.answer;
import static com.dorrano.swipelock.free.PermissionsTest.confirm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J5, J6: settings page (permissions, service switch, touch area); the lists per edge. */
public class SettingsTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by every call to open, so the helpers always act on the newest activity.
     */
    private ActivityController<MainActivity> controller;

    @Test
    public void permissionsEntryGrantsBothThenSwitchRunsService() {
        // Values are stored before the page opens, so the later service start can be checked
        // against them: edge 2, position 0, length 75, thickness 15, control bar hidden.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("edge_list", "2")
                .putString("position_list", "0").putString("length_list", "75")
                .putString("thickness_list", "15").putBoolean("hide_control_bar_check", true).commit();
        SettingsFragment page = open();
        SwitchPreference enable = (SwitchPreference) page.findPreference("enable_switch");
        // The switch stays disabled until both permissions are granted. The admin grant alone
        // still leaves it disabled, as checked below.
        assertFalse(enable.isEnabled());
        // Earlier starts are cleared, so the next started service read is the one the grants
        // cause.
        shadowOf(app).clearStartedServices();

        page.findPreference("permissions").performClick();
        Intent admin = confirm(controller.get(), "Lock");
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, admin.getAction());
        PermissionsTest.grantAdmin();
        answer(controller, admin);
        assertFalse(enable.isEnabled());

        Intent overlay = confirm(controller.get(), "Drawover");
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        answer(controller, overlay);
        // Once overlay permission is granted too, the switch becomes enabled and checked and
        // TouchService starts.
        assertTrue(enable.isEnabled() && enable.isChecked());
        assertEquals(TouchService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        while (shadowOf(app).getNextStoppedService() != null) ;
        // Turning the switch off stops TouchService. Turning it on again starts it with the stored
        // touch area in extras and lock_screen_show set to false.
        enable.performClick();
        assertEquals(TouchService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        enable.performClick();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(Arrays.asList(2, 0, 75, 15), Arrays.asList(start.getIntExtra("edge", -1),
                start.getIntExtra("position", -1), start.getIntExtra("length", -1), start.getIntExtra("thickness", -1)));
        assertTrue(start.getBooleanExtra("hide_control_bar", false));
        assertFalse(start.getBooleanExtra("lock_screen_show", true));
    }

    @Test
    public void touchAreaChangesReachPreviewAndService() {
        SettingsFragment page = open();
        // Each accepted choice broadcasts reconfig_window, and the last such broadcast carries all
        // four chosen values.
        choose(page, "edge_list", "2");
        choose(page, "position_list", "2");
        choose(page, "length_list", "75");
        choose(page, "thickness_list", "20");
        Intent reconfig = lastBroadcast("com.dorrano.swipelock.free.reconfig_window");
        assertEquals(Arrays.asList(2, 2, 75, 20), Arrays.asList(reconfig.getIntExtra("edge", -1),
                reconfig.getIntExtra("position", -1), reconfig.getIntExtra("length", -1), reconfig.getIntExtra("thickness", -1)));
        FrameLayout.LayoutParams area = (FrameLayout.LayoutParams) controller.get().findViewById(R.id.touch_area).getLayoutParams();
        // Edge 2 with position 2 places the preview at left-top. Its height is 75% of the screen
        // height in integer math (1920 px gives 1440), and its width is 20 dp in pixels.
        assertEquals(Gravity.LEFT | Gravity.TOP, area.gravity);
        assertEquals(75 * Resources.getSystem().getDisplayMetrics().heightPixels / 100, area.height);
        assertEquals((int) DisplayUtils.dpToPx(20, app), area.width);
        assertEquals(2, Preferences.create(app).getEdgeList());

        // Trigger length and the hide-control-bar check each send their own broadcast.
        // lock_screen_check is then found disabled.
        choose(page, "trigger_length_list", "35");
        assertEquals(35, lastBroadcast("com.dorrano.swipelock.free.change_trigger_length").getIntExtra("trigger_length", -1));
        page.findPreference("hide_control_bar_check").performClick();
        assertTrue(lastBroadcast("com.dorrano.swipelock.free.change_hide_control_bar").getBooleanExtra("hide_control_bar", false));
        assertFalse(page.findPreference("lock_screen_check").isEnabled());
    }

    @Test
    public void listEntriesFollowEdgeAndNavigationBar() {
        // When the real height is 100 px more than the usable height, the edge list offers only
        // Right and Left. With equal heights, Bottom is added.
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        int height = Resources.getSystem().getDisplayMetrics().heightPixels;
        display.setRealHeight(height + 100);
        assertEquals("[Right, Left]", entries(open(), "edge_list"));
        display.setRealHeight(height);
        SettingsFragment page = open();
        assertEquals("[Right, Left, Bottom]", entries(page, "edge_list"));
        assertEquals("[Bottom, Center, Top]", entries(page, "position_list"));
        assertEquals("[25%, 50%, 75%, 100%]", entries(page, "length_list"));

        // Length 75 is chosen first, so the later switch to edge 3 has to change it.
        choose(page, "length_list", "75");
        choose(page, "edge_list", "0");
        assertEquals("[Right, Center, Left]", entries(page, "position_list"));
        assertEquals("[25%, 50%, 75%, 100%]", entries(page, "length_list"));
        // Edge 3 narrows lengths to 50% and 25%. The chosen 75 is not among them, so the reconfig
        // broadcast carries 50.
        choose(page, "edge_list", "3");
        assertEquals("[50%, 25%]", entries(page, "length_list"));
        assertEquals(50, lastBroadcast("com.dorrano.swipelock.free.reconfig_window").getIntExtra("length", -1));
        // A length still in the narrowed list, 25, survives choosing edge 3 again.
        choose(page, "length_list", "25");
        choose(page, "edge_list", "3");
        assertEquals("25", ((ListPreference) page.findPreference("length_list")).getValue());
    }

    private SettingsFragment open() {
        Preferences.create(app).setIntroShown(true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        for (Fragment page : controller.get().getSupportFragmentManager().getFragments()) {
            if (page instanceof SettingsFragment) return (SettingsFragment) page;
        }
        // Fails the test when the activity holds no SettingsFragment.
        throw new AssertionError("no settings page");
    }

    private static void choose(SettingsFragment page, String key, String value) {
        ListPreference list = (ListPreference) page.findPreference(key);
        // setValue runs only if the listener accepts the value, as a user pick would. A rejected
        // value leaves the preference unchanged.
        if (list.callChangeListener(value)) list.setValue(value);
    }

    private static String entries(SettingsFragment page, String key) {
        // Returns the shown labels as one string, for example "[Right, Left]".
        return Arrays.toString(((ListPreference) page.findPreference(key)).getEntries());
    }

    private Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Searches from the newest broadcast backwards, so the most recent one with the action is
        // returned.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) return sent.get(i);
        }
        throw new AssertionError("no broadcast " + action);
    }
}
