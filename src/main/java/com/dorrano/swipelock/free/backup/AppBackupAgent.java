/*
 * Registers a shared-preferences backup helper for the preference file "advertising" with
 * Android's backup framework. It also lets other code report that this data changed, so the
 * framework schedules a backup.
 */
package com.dorrano.swipelock.free.backup;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupManager;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.Context;

/**
 * Backs up the "advertising" shared preferences
 */
public class AppBackupAgent extends BackupAgentHelper {

    @Override
    public void onCreate() {
        SharedPreferencesBackupHelper prefs = new SharedPreferencesBackupHelper(this, "advertising");
        // "prefs" names this helper's data set inside the backup, so it must stay the same for
        // existing backups to restore.
        addHelper("prefs", prefs);
    }

    public static void requestBackup(Context context) {
        BackupManager backupManager = new BackupManager(context);
        backupManager.dataChanged();
    }
}
