/*
 * Builds the main-process services in a fixed order: the tracking libraries, the variable
 * database, the app manager with "MAIN" and true, the analytics helper, and last the billing
 * provider, which is published through a static field. terminate tears down only the app manager,
 * through AppManager.destroy.
 */
package com.dorrano.swipelock.free.application;

import android.content.Context;

import com.dorrano.swipelock.free.AppManager;
import com.dorrano.swipelock.free.analytics.AnalyticsHelper;
import com.dorrano.swipelock.free.appvars.AppVariablesDatabase;
import com.dorrano.swipelock.free.inapp.BillingProvider;
import com.zendavex.tracking.FirebaseTracker;
import com.zendavex.tracking.GoogleAnalyticsTracker;

public class MainApplication implements AppApplication.Terminable {

    /**
     * Null until the constructor runs; each construction replaces it, and getDelegate builds this
     * class at most once per process.
     */
    public static BillingProvider inApp;

    /**
     * Enter point to application
     */
    public MainApplication(Context context) {

        // Initializing tracking
        GoogleAnalyticsTracker.init(context, "UA-XXXXXXXX-X");
        FirebaseTracker.init(context);

        // Initializing application variable database
        AppVariablesDatabase.getInstance(context);

        // Initializing application manager
        AppManager.getInstance(context, "MAIN", true);

        // Initialize analytics helper
        AnalyticsHelper.getInstance();

        // Initialize InApp Billing provider
        inApp = new BillingProvider(context);
    }

    @Override
    public void terminate() {
        AppManager.destroy();
    }
}
