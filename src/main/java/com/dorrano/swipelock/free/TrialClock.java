/*
 * Keeps a trial end time in milliseconds. Every change is written to both AdvertisingTimeStore and
 * AppVariablesDatabase, but reads come only from AppVariablesDatabase. At construction the
 * AdvertisingTimeStore value takes priority: -1 restarts the trial with an end of now, and any
 * other value is copied into the database. The extend methods add to the current end; the FromNow
 * methods add to the current time.
 */
package com.dorrano.swipelock.free;

import android.content.Context;

import com.dorrano.swipelock.free.appvars.AppVariablesDatabase;
import com.dorrano.swipelock.free.trial.AdvertisingTimeStore;

import java.util.Calendar;

public class TrialClock {

    private Context context;

    public long getTrialEnd() {
        return readEnd();
    }

    /**
     * Every setter goes through here, so both stores hold the same value.
     */
    private void saveStart(Context context, long startTime) {
        AdvertisingTimeStore.setAdvertisingTime(context, startTime);
        saveEnd(startTime);
    }

    TrialClock(Context context, boolean fresh) {
        this.context = context;
        if (fresh && !AppVariablesDatabase.hasAdFreeExpiredDate()) {
            AppVariablesDatabase.setAdFreeExpiredDate(0L);
        }

        long trialEnd = AdvertisingTimeStore.getAdvertisingTime(context);
        // -1 means no stored time. restart then sets the end to now, so isExpired turns true as
        // soon as the clock moves past it.
        if (trialEnd == -1) {
            restart();
        } else {
            saveEnd(trialEnd);
        }
    }

    boolean isExpired() {
        // The comparison is strict, so at exactly the end time it still reports false.
        return System.currentTimeMillis() > getTrialEnd();
    }

    void restart() {
        saveStart(context, System.currentTimeMillis());
    }

    void extendMinutes(int minutes) {
        saveStart(context, plusMinutes(getTrialEnd(), minutes));
    }

    void setMinutesFromNow(int minutes) {
        saveStart(context, plusMinutes(System.currentTimeMillis(), minutes));
    }

    void extendYears(int years) {
        saveStart(context, plusYears(getTrialEnd(), years));
    }

    void setYearsFromNow(int years) {
        saveStart(context, plusYears(System.currentTimeMillis(), years));
    }

    private long plusMinutes(long time, int plusMinutes) {
        // Calendar arithmetic in the default time zone; for example, adding 60 minutes to an end
        // of 10:30 gives 11:30.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        cal.add(Calendar.MINUTE, plusMinutes);
        return cal.getTimeInMillis();
    }

    private long plusYears(long time, int plusYears) {
        // Calendar clamps the day, so adding one year to 29 February gives 28 February.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        cal.add(Calendar.YEAR, plusYears);
        return cal.getTimeInMillis();
    }

    private long readEnd() {
        return AppVariablesDatabase.getAdFreeExpiredDate();
    }

    private void saveEnd(long end) {
        AppVariablesDatabase.setAdFreeExpiredDate(end);
    }
}
