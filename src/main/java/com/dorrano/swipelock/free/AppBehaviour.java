/*
 * Holds the app's trial and lock state: a TrialClock for the end time, a FlagStore of bit flags
 * kept in AppVariablesDatabase's rating-stars value, a run of failed attempts and a LiveData that
 * reports whether the clock has expired. When fresh is true, construction seeds any stored values
 * that are missing; otherwise it publishes the lock state at once. The snooze and extend methods
 * move the clock's end and then call the Listener. recordAttempt and refresh republish the expired
 * state. The snooze and extend methods need the listener, so they must run before release.
 */
package com.dorrano.swipelock.free;

import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import com.dorrano.swipelock.free.appvars.AppVariablesDatabase;
import com.dorrano.swipelock.free.backup.AppBackupAgent;
import com.zendavex.checks.Preconditions;

public class AppBehaviour {

    private Context context;
    /**
     * Counts consecutive failed attempts: recordAttempt adds one for result 0 and resets it to 0
     * for any other result.
     */
    private int failCount = 0;
    private TrialClock clock;
    private FlagStore flags;
    private Listener listener;
    /**
     * Created lazily by getLockedLiveData. release sets it back to null, so a later call builds a
     * new instance with no observers.
     */
    private MutableLiveData<Boolean> lockedLiveData;

    public MutableLiveData<Boolean> getLockedLiveData() {
        if (lockedLiveData == null) {
            lockedLiveData = new MutableLiveData<>();
        }
        return lockedLiveData;
    }


    AppBehaviour(Context context, AppBehaviour.Listener listener, boolean fresh) {
        this.context = context;
        this.listener = listener;

        // Seeds the swipe count only on a fresh start and only when none is stored, so an existing
        // count is kept.
        if (fresh && !AppVariablesDatabase.hasSwipesCount()) {
            AppVariablesDatabase.setSwipesCount(0);
        }

        clock = new TrialClock(this.context, fresh);
        flags = new FlagStore(fresh);

        // A fresh instance publishes nothing here. Its LiveData first gets a value from
        // recordAttempt, refresh or an incoming sync.
        if (!fresh) {
            updateLockState();
        }

    }

    public Context getContext() {
        Preconditions.checkNotNull(context, "AppBehaviour was deleted.");
        return context;
    }

    public void onSync(int flags) {
        // Publishes true once the current time is past the stored trial end. LiveData.setValue
        // must be called on the main thread, and this applies to every caller.
        getLockedLiveData().setValue(clock.isExpired());
    }

    public void release() {
        lockedLiveData = null;
        listener = null;
    }

    public void refresh() {
        updateLockState();
    }

    /**
     * Result 0 is a failure. Result 1 is a success that also increments the stored swipe count.
     * Any other value only resets the failure run. For example, results 0, 0, 2 leave failCount at
     * 0 and the swipe count unchanged.
     */
    public void recordAttempt(int result) {
        if (result == 0) failCount++;
        else failCount = 0;
        if (result == 1) AppVariablesDatabase.incrementSwipesCount();
        updateLockState();
    }

    public void applyFlag(int flagId) {
        flags.setFlag(flagId);
    }

    /**
     * True only when stored flags 1, 2 and 3 are all clear and more than ten swipes were recorded.
     * For example, 11 swipes with no flags gives true, and 10 gives false.
     */
    public boolean isRatingDue() {
        return !flags.hasFlag(1)
                && !flags.hasFlag(2)
                && !flags.hasFlag(3)
                && AppVariablesDatabase.getSwipesCount() > 10;
    }

    /**
     * An expired clock restarts at now plus 720 minutes, which is twelve hours. A running clock
     * gets 720 minutes added to its current end, so the remaining time is kept. The listener is
     * then told with flags 1.
     */
    public void snoozeTwelveHours() {
        if (clock.isExpired()) {
            clock.setMinutesFromNow(720);
        } else {
            clock.extendMinutes(720);
        }
        listener.onSync(1);
    }


    /**
     * Follows the same pattern as snoozeTwelveHours, using 1440 minutes (one day).
     */
    public void snoozeOneDay() {
        if (clock.isExpired()) {
            clock.setMinutesFromNow(1440);
        } else {
            clock.extendMinutes(1440);
        }
        listener.onSync(1);
    }

    /**
     * Follows the same pattern as snoozeTwelveHours, using 60 minutes.
     */
    public void snoozeOneHour() {
        if (clock.isExpired()) {
            clock.setMinutesFromNow(60);
        } else {
            clock.extendMinutes(60);
        }
        listener.onSync(1);
    }

    /**
     * Adds one calendar year, counted from now if the clock has expired and from the current end
     * otherwise. It then asks for a backup and notifies the listener.
     */
    public void extendByYear() {
        if (clock.isExpired()) {
            if ("product".equals("product")) {
                clock.setYearsFromNow(1);
            } else {
                clock.setMinutesFromNow(1);
            }
        } else {
            if ("product".equals("product")) {
                clock.extendYears(1);
            } else {
                clock.extendMinutes(1);
            }
        }
        AppBackupAgent.requestBackup(context);
        listener.onSync(1);
    }

    public long getTrialEnd() {
        return clock.getTrialEnd();
    }

    public boolean isLockedOut() {
        // Needs both an expired clock and at least 20 consecutive failures. For example, 19
        // failures on an expired clock gives false.
        return clock.isExpired() && failCount >= 20;
    }

    private void updateLockState() {
        onSync(1);
    }

    /**
     * Keeps bit flags in AppVariablesDatabase's rating-stars integer. Every read and write goes
     * straight to that store, with no cached copy.
     */
    private class FlagStore {

        FlagStore(boolean fresh) {
            if (fresh && !AppVariablesDatabase.hasRatingStars()) {
                AppVariablesDatabase.setRatingStars(0);
            }
        }

        /**
         * Read-modify-write: flagId n sets bit 1 << (n - 1), so flagId 3 ORs in 4 and a stored 1
         * becomes 5. This class has no way to clear a flag.
         */
        void setFlag(int flagId) {
            int flags = AppVariablesDatabase.getRatingStars();
            switch (flagId) {
                case 1: flags |= 1; break;
                case 2: flags |= 2; break;
                case 3: flags |= 4; break;
                case 4: flags |= 8; break;
                case 5: flags |= 0x10; break;
            }
            AppVariablesDatabase.setRatingStars(flags);
        }

        /**
         * Uses the same mapping as setFlag. Ids outside 1 to 5 report false.
         */
        boolean hasFlag(int flagId) {
            int flags = AppVariablesDatabase.getRatingStars();
            switch (flagId) {
                case 1: return (flags & 1) > 0;
                case 2: return (flags & 2) > 0;
                case 3: return (flags & 4) > 0;
                case 4: return (flags & 8) > 0;
                case 5: return (flags & 0x10) > 0;
                default: return false;
            }
        }

    }

    /**
     * Called with flags after the clock changes. AppManager supplies a SyncListener that
     * broadcasts them.
     */
    interface Listener {
        void onSync(int flags);
    }

}
