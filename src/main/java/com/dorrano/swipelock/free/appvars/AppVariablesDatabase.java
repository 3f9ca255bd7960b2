/*
 * Provides a process-wide Room database and static typed accessors for three stored variables,
 * each kept as a decimal string under a fixed name. getInstance must run first, because every
 * accessor reads the static instance directly. Each variable has a has-check, a parsing getter,
 * and a setter that overwrites the value through the DAO's upsert.
 */
package com.dorrano.swipelock.free.appvars;

import android.app.Application;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

public abstract class AppVariablesDatabase extends RoomDatabase {

    private static volatile AppVariablesDatabase instance;

    public abstract AppVariableDao getAppVariableDao();

    /**
     * Synchronized, so only one database is built. A non-Application context is swapped for its
     * application context, so the singleton does not hold a shorter-lived one. Main-thread queries
     * are allowed because the accessors run synchronously.
     */
    public static synchronized AppVariablesDatabase getInstance(Context context) {
        if (instance == null) {
            if (!(context instanceof Application)) {
                context = context.getApplicationContext();
            }
            instance = Room.databaseBuilder(context, AppVariablesDatabase.class, "AppVariablesDatabase.db").allowMainThreadQueries().build();
        }
        return instance;
    }

    public static boolean hasAdFreeExpiredDate() {
        AppVariable adFreeExpiredDate = instance.getAppVariableDao().getByName("ad_free_expired_date");
        return adFreeExpiredDate != null;
    }

    /**
     * Throws if the variable is absent, because the lookup returns null, or if its value is not a
     * valid long; check hasAdFreeExpiredDate first.
     */
    public static long getAdFreeExpiredDate() {
        AppVariable adFreeExpiredDate = instance.getAppVariableDao().getByName("ad_free_expired_date");
        return Long.parseLong(adFreeExpiredDate.getValue());
    }

    public static void setAdFreeExpiredDate(long date) {
        instance.getAppVariableDao().insert(new AppVariable("ad_free_expired_date", Long.toString(date)));
    }

    public static boolean hasSwipesCount() {
        AppVariable swipesCount = instance.getAppVariableDao().getByName("swipes_count");
        return swipesCount != null;
    }

    public static int getSwipesCount() {
        AppVariable swipesCount = instance.getAppVariableDao().getByName("swipes_count");
        return  Integer.parseInt(swipesCount.getValue());
    }

    public static void setSwipesCount(int count) {
        instance.getAppVariableDao().insert(new AppVariable("swipes_count", Integer.toString(count)));
    }

    /**
     * The read and the write are separate DAO calls: a stored 7 becomes 8, and a missing count
     * throws, so an initial value must be set first.
     */
    public static void incrementSwipesCount() {
        setSwipesCount(getSwipesCount() + 1);
    }

    public static boolean hasRatingStars() {
        AppVariable ratingStars = instance.getAppVariableDao().getByName("rating_stars");
        return ratingStars != null;
    }

    public static int getRatingStars() {
        AppVariable ratingStars = instance.getAppVariableDao().getByName("rating_stars");
        return  Integer.parseInt(ratingStars.getValue());
    }

    public static void setRatingStars(int stars) {
        instance.getAppVariableDao().insert(new AppVariable("rating_stars", Integer.toString(stars)));
    }
}
