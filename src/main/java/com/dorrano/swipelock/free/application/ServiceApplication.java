/*
 * Runs the same startup as the main-process delegate, but for the service process. It passes
 * "SERVICE" and false to AppManager and creates no billing provider; terminate destroys the
 * AppManager just as the main delegate does.
 */
package com.dorrano.swipelock.free.application;

import android.content.Context;

import com.dorrano.swipelock.free.AppManager;
import com.dorrano.swipelock.free.analytics.AnalyticsHelper;
import com.dorrano.swipelock.free.appvars.AppVariablesDatabase;
import com.zendavex.tracking.FirebaseTracker;
import com.zendavex.tracking.GoogleAnalyticsTracker;

public class ServiceApplication implements AppApplication.Terminable {
    public ServiceApplication(Context context) {
        // Tracking is set up before the database and the manager.
        GoogleAnalyticsTracker.init(context, "UA-XXXXXXXX-X");
        FirebaseTracker.init(context);

        // Initializing application variable database
        AppVariablesDatabase.getInstance(context);

        // Initializing application manager
        AppManager.getInstance(context, "SERVICE", false);

        // Initialize analytics helper
        AnalyticsHelper.getInstance();
    }

    @Override
    public void terminate() {
        AppManager.destroy();
    }
}
