/*
 * A foreground service that ties the overlay, notifications and lock state together. onCreate
 * loads Preferences into TouchSettings and two flags, seeds the trigger-length LiveData and
 * registers one receiver for screen events and the app's own broadcasts. It then goes foreground
 * with the control notification under id 1 and observes AppManager's locked LiveData, which it
 * mirrors into enabledData and the promotional notification. Start commands, configuration changes
 * and reconfiguration broadcasts rebuild the TouchOverlay, which calls back checkPermission and
 * activate. A screen-off with the keyguard locked reports the activation mode and removes the
 * overlay, and user-present rebuilds it.
 */
package com.dorrano.swipelock.free.touch;

import android.app.KeyguardManager;
import android.app.Service;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.dorrano.swipelock.free.AppManager;
import com.dorrano.swipelock.free.Manifest;
import com.dorrano.swipelock.free.Preferences;
import com.dorrano.swipelock.free.activity.PermissionsActivity;
import com.dorrano.swipelock.free.analytics.AnalyticsHelper;
import com.zendavex.permission.PermissionChecker;

import java.util.Objects;

public class TouchService extends Service implements TouchOverlay.OverlayListener
{
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // requireNonNull throws if a broadcast arrives without an action; every action that
            // reaches this switch was listed in the filter.
            switch (Objects.requireNonNull(intent.getAction()))
            {
                case Intent.ACTION_SCREEN_OFF:
                    onScreenOff(); break;
                case Intent.ACTION_SCREEN_ON:
                    onScreenOn(); break;
                case Intent.ACTION_USER_PRESENT:
                    onUserPresent(); break;
                case "com.dorrano.swipelock.free.reconfig_window":
                    onWindowReconfig(intent); break;
                case "com.dorrano.swipelock.free.change_trigger_length":
                    onTriggerLengthChanged(intent); break;
                case "com.dorrano.swipelock.free.change_hide_control_bar":
                    // The filter includes this action only from O on, and the handler also deletes
                    // a channel, which needs O.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        onHideControlBarChanged(intent);
                    break;

                case "com.dorrano.swipelock.free.change_lock_screen_show":
                    onLockScreenShowChanged(intent); break;
                case "com.dorrano.swipelock.free.NOTIFICATION_BUTTONS_ACTION":
                    onNotificationAction(intent); break;
                default: break;
            }
        }
    };

    /**
     * Shared with TouchArea and created lazily. onDestroy nulls them, so the next getter call
     * creates fresh instances.
     */
    private static MutableLiveData<Boolean> enabledData;
    private static MutableLiveData<Integer> triggerLengthData;
    public static MutableLiveData<Boolean> getEnabledData()
    {
        if (enabledData == null)
            enabledData = new MutableLiveData<>();
        return enabledData;
    }
    public static MutableLiveData<Integer> getTriggerLengthData()
    {
        if (triggerLengthData == null)
            triggerLengthData = new MutableLiveData<>();
        return triggerLengthData;
    }

    private TouchOverlay overlay;
    private TouchSettings settings;
    /**
     * Kept in a final field so that onDestroy removes the same observer instance it added.
     */
    private final Observer<Boolean> lockedObserver = enabled -> onEnabledChanged(enabled);

    private boolean keyguardLocked;
    /**
     * Set to the current time on N and later when the screen turns off without the keyguard
     * locked. It is reset to 0 on lock and again on unlock.
     */
    private long screenOffTime;

    private boolean hideControlBar = false;
    private boolean lockScreenShow = false;

    @Override
    public void onCreate()
    {
        super.onCreate();

        Preferences prefs = Preferences.create(this);
        settings = new TouchSettings(prefs.getEdgeList(), prefs.getPosition(), prefs.getLength(), prefs.getThickness());
        hideControlBar = prefs.isHideControlBar();
        lockScreenShow = prefs.isLockScreen();
        // setValue must run on the main thread, which onCreate does.
        getTriggerLengthData().setValue(prefs.getTriggerLength());

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction("com.dorrano.swipelock.free.reconfig_window");
        filter.addAction("com.dorrano.swipelock.free.change_trigger_length");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            filter.addAction("com.dorrano.swipelock.free.change_hide_control_bar");
        filter.addAction("com.dorrano.swipelock.free.change_lock_screen_show");
        filter.addAction("com.dorrano.swipelock.free.NOTIFICATION_BUTTONS_ACTION");
        // From Tiramisu on, the receiver is registered as not exported, so only this app's
        // broadcasts reach it; before it, senders other than the system need the app's own
        // signature permission. The notification button intent sets the package, so it is still
        // delivered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(screenReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(screenReceiver, filter, Manifest.permission.BROADCAST, null);

        // Id 1 is shared by the control and lock-screen notifications, so each startForeground
        // call replaces whichever one is showing.
        startForeground(1, NotificationHelper.createControlNotification(this));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && hideControlBar)
            removeControlChannel();

        AnalyticsHelper.peekInstance().serviceState(0);

        // If the LiveData already holds a value, the observer fires immediately and applies it.
        AppManager.getBehaviour().getLockedLiveData().observeForever(lockedObserver);
    }

    private void onEnabledChanged(boolean enabled)
    {
        applyEnabled(enabled);
    }
    private void applyEnabled(boolean enabled)
    {
        if (enabled)
        {
            enableLock();
            getEnabledData().setValue(true);
        }
        else
        {
            disableLock();
            getEnabledData().setValue(false);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // START_STICKY restarts deliver a null intent. Extras that are missing keep their current
        // values, and the overlay is rebuilt from the merged settings.
        if (intent != null)
        {
            settings.edge = intent.getIntExtra("edge", settings.edge);
            settings.position = intent.getIntExtra("position", settings.position);
            settings.length = intent.getIntExtra("length", settings.length);
            settings.thickness = intent.getIntExtra("thickness", settings.thickness);
            rebuildOverlay();
            hideControlBar = intent.getBooleanExtra("hide_control_bar", hideControlBar);
            lockScreenShow = intent.getBooleanExtra("lock_screen_show", lockScreenShow);
        }
        else
            rebuildOverlay();
        return START_STICKY;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        AnalyticsHelper.peekInstance().serviceState(1);

        // Lock and overlay are torn down before the receiver and observers are detached.
        disableLock();
        removeOverlay();
        unregisterReceiver(screenReceiver);
        screenReceiver = null;

        enabledData = null;
        triggerLengthData = null;

        AppManager.getBehaviour().getLockedLiveData().removeObserver(lockedObserver);
        settings = null;
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        AnalyticsHelper.peekInstance().serviceState(2);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // In landscape, a right-edge strip is removed rather than rebuilt. Any other change builds
        // a new overlay, since TouchOverlay reads the screen size only in its constructor.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && settings.edge == 1)
            removeOverlay();
        else
            rebuildOverlay();
    }

    @Override
    public boolean checkPermission()
    {
        // Called from the overlay on each armed touch. Returning false opens the permissions
        // screen and keeps the drag from starting.
        if (!PermissionChecker.isDeviceAdminActive(this))
        {
            AnalyticsHelper.peekInstance().sendDeviceAdminWarning();
            openPermissionsScreen();
            return false;
        }
        return true;
    }

    @Override
    public void activate()
    {
        // Stores MODE_AUTO and then calls lockNow; the mode is reported at the next lock.
        activation.start(this, Activation.MODE_AUTO);
    }

    private void onScreenOff()
    {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);

        // From N on, the lock is handled only when the keyguard is already locked at screen-off.
        // Otherwise only the time is noted. On M and earlier, onLockStateChanged runs on every
        // screen-off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            if (keyguardManager.isKeyguardLocked())
            {
                screenOffTime = 0;
                keyguardLocked = true;
                onLockStateChanged();
            }
            else
            {
                screenOffTime = System.currentTimeMillis();
                keyguardLocked = false;
            }
        }
        else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M)
        {
            keyguardLocked = keyguardManager.isKeyguardLocked();
            onLockStateChanged();
        }
    }

    private void onScreenOn()
    {
        // Any mode still pending is cleared once the screen is back on.
        activation.mode = Activation.MODE_IDLE;
        keyguardLocked = false;
    }

    private void onUserPresent()
    {
        onUnlocked();
    }

    private void onTriggerLengthChanged(Intent intent)
    {
        // A missing extra sets the trigger length to 0.
        getTriggerLengthData().setValue(intent.getIntExtra("trigger_length", 0));
    }

    private void onWindowReconfig(Intent intent)
    {
        settings.edge = intent.getIntExtra("edge", settings.edge);
        settings.position = intent.getIntExtra("position", settings.position);
        settings.length = intent.getIntExtra("length", settings.length);
        settings.thickness = intent.getIntExtra("thickness", settings.thickness);
        rebuildOverlay();
    }

    private void onHideControlBarChanged(Intent intent)
    {
        hideControlBar = intent.getBooleanExtra("hide_control_bar", false);
        startForeground(1, NotificationHelper.createControlNotification(this));
        if (hideControlBar)
            removeControlChannel();
    }

    private void onLockScreenShowChanged(Intent intent)
    {
        lockScreenShow = intent.getBooleanExtra("lock_screen_show", false);
    }

    private void onNotificationAction(Intent intent)
    {
        // Only value 1, sent by the notification's power button, is handled; a missing extra gives
        // -1 and is ignored.
        int what = intent.getIntExtra("ACTIONS", -1);
        if (what == 1)
        {
            if (PermissionChecker.isDeviceAdminActive(this))
                activation.start(this, Activation.MODE_NOTIFICATION);
            else
            {
                AnalyticsHelper.peekInstance().sendDeviceAdminWarning();
                openPermissionsScreen();
            }
        }
    }

    private void onLockStateChanged()
    {
        // The mode is reported and recorded before it is reset to idle, so each activation is
        // reported once.
        AnalyticsHelper.peekInstance().powerOff(activation.mode);
        AppManager.getBehaviour().recordAttempt(activation.mode);
        activation.mode = Activation.MODE_IDLE;

        // Only a real keyguard lock removes the overlay and hides the promotional notification.
        if (keyguardLocked)
        {
            removeOverlay();
            disableLock();
        }

        // A lock-out stops the service. Otherwise the lock-screen notification replaces the
        // control one: always on O and later, and before O only when lockScreenShow is set.
        if (AppManager.getBehaviour().isLockedOut())
        {
            AnalyticsHelper.peekInstance().autoStop(0);
            stopSelf();
        }
        else
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                startForeground(1, NotificationHelper.createLockScreenNotification(this));
            else if (lockScreenShow)
                startForeground(1, NotificationHelper.createLockScreenNotification(this));
        }
    }

    /**
     * Rebuilding the overlay here can stop the service if the overlay permission is gone. The
     * control notification returns on O and later, where the control channel may be deleted again,
     * and before O only when lockScreenShow is set.
     */
    private void onUnlocked()
    {
        AnalyticsHelper.peekInstance().deviceUnlocked();
        AppManager.getBehaviour().refresh();
        rebuildOverlay();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            if (screenOffTime > 0)
            {
                screenOffTime = 0;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            startForeground(1, NotificationHelper.createControlNotification(this));
            if (hideControlBar) removeControlChannel();
        }
        else if (lockScreenShow)
            startForeground(1, NotificationHelper.createControlNotification(this));
    }

    /// МЕТОДЫ ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private void rebuildOverlay()
    {
        // Removing first keeps at most one overlay window. Without the overlay permission, the
        // user is sent to the permissions screen and the service stops.
        removeOverlay();
        if (PermissionChecker.canDrawOverlays(this))
            overlay = new TouchOverlay(this, settings);
        else
        {
            AnalyticsHelper.peekInstance().sendDrawOverWarning();
            openPermissionsScreen();
            stopSelf();
        }
    }

    private void removeOverlay()
    {
        if (overlay != null)
        {
            overlay.destroy();
            overlay = null;
        }
    }

    /**
     * The locked state only toggles the promotional notification under id 10.
     */
    private void enableLock()
    {
        NotificationHelper.showUnpurchasedNotification(this);
    }
    private void disableLock()
    {
        NotificationHelper.hideUnpurchasedNotification(this);
    }

    private void openPermissionsScreen()
    {
        Intent intent = new Intent(this, PermissionsActivity.class);
        // Starting an activity from a Service context requires FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    // Deleting the control channel hides the control bar notification
    private void removeControlChannel()
    {
        // Runs one second later on the calling thread's looper, after the startForeground call
        // that precedes each use.
        new Handler().postDelayed(() ->
                NotificationHelper.deleteChannel(this, NotificationHelper.CHANNEL_CONTROL), 1000);
    }

    /// КЛАСС ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private class Activation
    {
        /**
         * These values are passed to powerOff and recordAttempt when the lock is handled.
         */
        static final int MODE_IDLE = 0;
        static final int MODE_AUTO = 1;
        static final int MODE_NOTIFICATION = 2;

        private int mode = MODE_IDLE;

        void start(Context context, int mode)
        {
            // The mode is stored before lockNow, so the screen-off that follows reports it.
            this.mode = mode;
            PermissionChecker.lockNow(context);
        }
    }
    private Activation activation = new Activation();

    /// НЕ ИСПОЛЬЗУЕТСЯ ///////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public IBinder onBind(Intent intent)
    {
        // Returning null means clients cannot bind to this service.
        return null;
    }
}
