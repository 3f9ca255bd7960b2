/*
 * Robolectric tests that run TouchService as a started service and check its edge strip, its swipe
 * judgement and its notifications, on a screen the qualifiers make 720 by 1280 px (360 by 640 dp
 * at xhdpi's factor of 2). strip builds the start intent from edge, position, length and
 * thickness, and reconfig sends the same extras again as a broadcast. swipe feeds a down, a move
 * and a release straight into the first attached view's onTouch. idle then runs the main looper,
 * so broadcasts and posted work take effect before each assertion. Results are read from shadows:
 * the keyguard's lock state, the window manager's attached views, foreground notifications and the
 * log.
 */
package com.dorrano.swipelock.free;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.dorrano.swipelock.free.activity.MainActivity;
import com.dorrano.swipelock.free.appvars.AppVariablesDatabase;
import com.dorrano.swipelock.free.touch.TouchArea;
import com.dorrano.swipelock.free.touch.TouchService;
import com.zendavex.permission.AdminReceiver;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J7: touch service; TouchArea's swipe judgement and TouchOverlay's geometry. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TouchServiceTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every lock assertion reads this lock state; helpers set it false before a swipe, so only the
     * service can turn it true.
     */
    private final KeyguardManager keyguard = app.getSystemService(KeyguardManager.class);

    /**
     * Before each test, AdminReceiver is made an active device admin and overlay drawing is
     * allowed, so the service starts with both granted.
     */
    @Before
    public void grant() {
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(new ComponentName(app, AdminReceiver.class));
        ShadowSettings.setCanDrawOverlays(true);
    }

    @Test
    public void serviceLocksReportsAndStopsWhenLockedOut() {
        // The strip sits on edge 0, at position 1, 50 long and 10 thick; startCommand gets flags 0
        // and start id 1.
        ServiceController<TouchService> controller = Robolectric.buildService(TouchService.class,
                strip(0, 1, 50, 10)).create().startCommand(0, 1);
        TouchService service = controller.get();
        // The foreground notification's RemoteViews are inflated into a throwaway FrameLayout, so
        // its buttons can be clicked like ordinary views.
        Notification control = shadowOf(service).getLastForegroundNotification();
        View bar = control.contentView.apply(app, new FrameLayout(app));
        bar.findViewById(R.id.button_open_settings_notify).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("open settings", settings.getAction());

        // The notification's power button locks the keyguard, and idle lets that posted work
        // finish before the lock state is read.
        bar.findViewById(R.id.button_power_off_notify).performClick();
        idle();
        assertTrue(keyguard.isKeyguardLocked());
        // After screen off the strip must be gone and the foreground notification must be on the
        // LOCKSCREEN channel; user present must bring back the CONTROL one and the strip, which
        // swipe below needs.
        screenOff();
        assertTrue(views().isEmpty());
        assertEquals("LOCKSCREEN", shadowOf(service).getLastForegroundNotification().getChannelId());
        send(Intent.ACTION_USER_PRESENT);
        assertEquals("CONTROL", shadowOf(service).getLastForegroundNotification().getChannelId());

        // This releases at y 400, which is 880 px above the bottom edge (1280 - 400), far past the
        // trigger zone, so it locks.
        swipe(360, 400);
        assertTrue(keyguard.isKeyguardLocked());
        screenOff();
        // After one button lock and one swipe lock the count is 1. Both locks must be logged under
        // the FirebaseDatabase tag, one line with by=2 and one with by=1, though the check does
        // not tie either value to either lock.
        assertEquals(1, AppVariablesDatabase.getSwipesCount());
        assertTrue(logged("FirebaseDatabase", "event=power-off", "by=2"));
        assertTrue(logged("FirebaseDatabase", "event=power-off", "by=1"));

        // In these twenty screen-offs the shadow, not the service, locked the keyguard; they must
        // log by=0 and leave the service stopped by itself, in line with TrialTest's rule that
        // twenty failures lock out an expired trial.
        for (int i = 0; i < 20; i++) {
            shadowOf(keyguard).setKeyguardLocked(true);
            screenOff();
        }
        assertTrue(logged("FirebaseDatabase", "event=power-off", "by=0"));
        assertTrue(shadowOf(service).isStoppedBySelf());
        // After destroy, a sync broadcast for instance SERVICE must leave no notification with id
        // 10.
        controller.destroy();
        send("sync", "SERVICE");
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(10));
    }

    @Test
    public void swipeLocksOnlyWhenReleasedBeyondTriggerZoneOfItsEdge() {
        Robolectric.buildService(TouchService.class, strip(0, 1, 50, 10)).create().startCommand(0, 1);
        // Every swipe goes down at the centre (360, 640), so only the release point decides.
        // Measured from the edge, bottom releases are 128 px (1280 - 1152) or 512 px away, right
        // ones 72 px (720 - 648) or 288 px, left ones 72 or 288 px and top ones 128 or 512 px;
        // only the farther release of each pair locks.
        assertFalse(swipeLocks(0, 360, 1152));
        assertTrue(swipeLocks(0, 360, 768));
        assertFalse(swipeLocks(1, 648, 640));
        assertTrue(swipeLocks(1, 432, 640));
        assertFalse(swipeLocks(2, 72, 640));
        assertTrue(swipeLocks(2, 288, 640));
        assertFalse(swipeLocks(3, 360, 128));
        assertTrue(swipeLocks(3, 360, 512));
        // A cancel at a point that would lock must not lock, and must leave the one bottom-centre
        // strip of 360 by 20 in place.
        reconfig(0, 1, 50, 10);
        shadowOf(keyguard).setKeyguardLocked(false);
        swipe(360, 768, MotionEvent.ACTION_CANCEL);
        assertFalse(keyguard.isKeyguardLocked());
        assertStrip(360, 20, Gravity.BOTTOM | Gravity.CENTER);
        // No idle is needed here: the reconfig inside swipeLocks idles the looper, which handles
        // this broadcast first. After that, the bottom release 512 px from the edge, which locked
        // above, no longer locks.
        app.sendBroadcast(new Intent("com.dorrano.swipelock.free.change_trigger_length").putExtra("trigger_length", 50));
        assertFalse(swipeLocks(0, 360, 768));
    }

    @Test
    public void stripSitsOnItsEdgeWithComputedSize() {
        Robolectric.buildService(TouchService.class, strip(0, 0, 50, 10)).create().startCommand(0, 1);
        // The expected sizes fit length as a percentage of the edge's screen side and thickness in
        // dp. Here 50 percent of 720 px is 360, and 10 dp is 20 px. In the later checks, 40
        // percent of 1280 is 512 and 12 dp is 24, 100 percent gives 1280, and 25 percent of 720 is
        // 180 with 8 dp as 16. Position 0 maps to right or bottom, 1 to centre and 2 to left or
        // top.
        assertStrip(360, 20, Gravity.BOTTOM | Gravity.RIGHT);
        reconfig(1, 0, 40, 12);
        assertStrip(24, 512, Gravity.RIGHT | Gravity.BOTTOM);
        reconfig(1, 1, 50, 10);
        assertStrip(20, 640, Gravity.RIGHT | Gravity.CENTER);
        reconfig(2, 2, 100, 10);
        assertStrip(20, 1280, Gravity.LEFT | Gravity.TOP);
        reconfig(3, 1, 25, 8);
        assertStrip(180, 16, Gravity.TOP | Gravity.CENTER);
        reconfig(3, 2, 50, 10);
        assertStrip(360, 20, Gravity.TOP | Gravity.LEFT);
    }

    private void reconfig(int edge, int position, int length, int thickness) {
        // With the component cleared and the reconfig action set, the same extras go out as an
        // action broadcast instead of a service start; idling lets the receiver act before the
        // caller asserts.
        Intent intent = strip(edge, position, length, thickness).setComponent(null)
                .setAction("com.dorrano.swipelock.free.reconfig_window");
        app.sendBroadcast(intent);
        idle();
    }

    private void assertStrip(int width, int height, int gravity) {
        // Exactly one view must be attached, so a reconfig must replace the strip rather than add
        // a second window.
        assertEquals(1, views().size());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) views().get(0).getLayoutParams();
        assertEquals(width, params.width);
        assertEquals(height, params.height);
        assertEquals(gravity, params.gravity);
    }

    private boolean swipeLocks(int edge, float x, float y) {
        // Position 1, length 50 and thickness 10 stay fixed, so only the edge and the release
        // point vary.
        reconfig(edge, 1, 50, 10);
        shadowOf(keyguard).setKeyguardLocked(false);
        swipe(x, y);
        return keyguard.isKeyguardLocked();
    }

    private void screenOff() {
        send(Intent.ACTION_SCREEN_OFF);
    }

    private void send(String action) {
        app.sendBroadcast(new Intent(action));
        idle();
    }

    private void send(String action, String instance) {
        app.sendBroadcast(new Intent(action).putExtra("INSTANCE_NAME", instance));
        idle();
    }

    private static void idle() {
        // This moves the main looper clock on by three seconds and runs everything due by then,
        // including posts delayed within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private boolean logged(String tag, String... parts) {
        // Returns true when any one message under the tag contains every part; with no parts, any
        // message under the tag is enough.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            boolean all = true;
            for (String part : parts) all &= item.msg.contains(part);
            if (all) return true;
        }
        return false;
    }

    private Intent strip(int edge, int position, int length, int thickness) {
        return new Intent(app, TouchService.class).putExtra("edge", edge).putExtra("position", position)
                .putExtra("length", length).putExtra("thickness", thickness);
    }

    private List<View> views() {
        // The window manager's shadow records the views added through it, and that is how the
        // strip's window is seen.
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(WindowManager.class));
        return wm.getViews();
    }

    private TouchArea area() {
        // This throws when no view is attached, so callers need the strip to be shown.
        return (TouchArea) views().get(0);
    }

    private void swipe(float x, float y) {
        swipe(x, y, MotionEvent.ACTION_UP);
    }

    private void swipe(float x, float y, int end) {
        TouchArea area = area();
        // The down event is always at the screen centre (360, 640); the move and the end follow at
        // the target, 100 ms apart. end is ACTION_UP or ACTION_CANCEL. onTouch is called directly,
        // so points outside the strip's bounds still reach it.
        long t = SystemClock.uptimeMillis();
        area.onTouch(area, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 360, 640, 0));
        area.onTouch(area, MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y, 0));
        area.onTouch(area, MotionEvent.obtain(t, t + 200, end, x, y, 0));
        idle();
    }
}
