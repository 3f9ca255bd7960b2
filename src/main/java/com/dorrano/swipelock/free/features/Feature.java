/*
 * Reports every feature as disabled: isEnabled returns false whatever context and feature id it
 * receives.
 */
package com.dorrano.swipelock.free.features;

import android.content.Context;

public class Feature {
    public static boolean isEnabled(Context context, int feature) {

        // Unimplemented feature
        return false;
    }
}
