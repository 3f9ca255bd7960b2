/*
 * Adapts AppBehaviour's Listener to AppManager, passing each onSync flags value to sendFlags so it
 * goes out as a sync broadcast.
 */
package com.dorrano.swipelock.free;

final class SyncListener implements AppBehaviour.Listener {

    private final AppManager manager;

    private SyncListener(AppManager manager) {
        this.manager = manager;
    }

    static AppBehaviour.Listener create(AppManager manager) {
        return new SyncListener(manager);
    }

    @Override
    public void onSync(int flags) {
        manager.sendFlags(flags);
    }

}
