/*
 * Handles a received broadcast in two steps. It first requests a backup when the stored trial time
 * is more than five days ahead. It then starts TouchService, but only when the enable setting is
 * on and PermissionChecker reports the permission granted.
 */
package com.dorrano.swipelock.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.dorrano.swipelock.free.backup.AppBackupAgent;
import com.dorrano.swipelock.free.touch.TouchService;
import com.dorrano.swipelock.free.trial.AdvertisingTimeStore;
import com.zendavex.permission.PermissionChecker;

public class UpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // more than five days left: back up the stored time
        if (AdvertisingTimeStore.getAdvertisingTime(context) - System.currentTimeMillis() > 432000000L) {
            AppBackupAgent.requestBackup(context);
        }

        Preferences prefs = Preferences.create(context);
        if (prefs.isEnabled() && PermissionChecker.isGranted(context)) {
            Intent serviceIntent = new Intent(context, TouchService.class);
            // From Android O a background start must be a foreground-service start, and the
            // service then has to call startForeground promptly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(serviceIntent);
            } else {
                context.startService(serviceIntent);
            }
        }
    }
}
