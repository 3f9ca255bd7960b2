/*
 * Process-wide singleton that owns the one AppBehaviour and keeps it in step with other instances
 * through a "sync" broadcast. getInstance must run first. It registers the receiver on the
 * application context and builds the behaviour with a SyncListener, whose onSync reaches sendFlags
 * and broadcasts the instance name and flags. When a broadcast carries this instance's name, it is
 * ignored; any other broadcast makes the behaviour republish its lock state. getBehaviour and
 * destroy read the static instance, so they need getInstance to have run.
 */
package com.dorrano.swipelock.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.zendavex.checks.Preconditions;

public class AppManager {

    private static volatile AppManager instance;
    /**
     * Tags outgoing broadcasts and is compared with incoming ones, so this instance ignores its
     * own.
     */
    private String instanceName;
    private AppBehaviour behaviour;
    private BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Skips its own broadcasts by matching the instance name. One without INSTANCE_NAME is
            // not skipped.
            if (instanceName.equals(intent.getStringExtra("INSTANCE_NAME"))) return;
            switch (intent.getAction()) {
                case "sync":
                    // A missing FLAGS extra reads as 0.
                    behaviour.onSync(intent.getIntExtra("FLAGS", 0));
                    break;
            }
        }
    };

    private AppManager(Context context, String instanceName) {
        this.instanceName = instanceName;
        // From Tiramisu on, the receiver is not exported; before it, senders need the app's own
        // signature permission. Either way other apps' broadcasts do not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            context.registerReceiver(syncReceiver, new IntentFilter("sync"), Context.RECEIVER_NOT_EXPORTED);
        else
            context.registerReceiver(syncReceiver, new IntentFilter("sync"), Manifest.permission.BROADCAST, null);
    }

    /**
     * Only the first call builds the instance; later calls return it and ignore their context,
     * instanceName and fresh. The application context is used when available, so the receiver is
     * not tied to an activity.
     */
    public static synchronized AppManager getInstance(Context context, String instanceName, boolean fresh) {
        if (instance == null) {
            Preconditions.checkNotNull(context, "Application context cannot be null.");
            if (context.getApplicationContext() != null)
                context = context.getApplicationContext();
            instance = new AppManager(context, instanceName);
            // Assigned after the constructor returns because SyncListener needs the finished
            // instance.
            instance.behaviour = new AppBehaviour(context, SyncListener.create(instance),fresh);
        }
        return instance;
    }

    public static synchronized AppBehaviour getBehaviour() {
        return instance.behaviour;
    }

    public static void destroy() {
        instance.behaviour.release();
        // Unregisters through the behaviour's context, which is the same context used to register.
        instance.behaviour.getContext().unregisterReceiver(instance.syncReceiver);
    }

    private void broadcastSync(int flags) {
        Intent intent = new Intent("sync");
        intent.putExtra("INSTANCE_NAME", instanceName);
        intent.putExtra("FLAGS", flags);
        behaviour.getContext().sendBroadcast(intent);
    }

    final void sendFlags(int flags) {
        broadcastSync(flags);
    }

}
