/*
 * Holds one conversion helper that scales dp by the display density.
 */
package com.zendavex.util;

import android.content.Context;

public class DisplayUtils {

    /**
     * Converts density-independent pixels to pixels, e.g. 10 dp on a density of 2.0 gives 20 px.
     * The result is not rounded.
     */
    public static float dpToPx(float dp, Context context) {
        // The density is read on every call, so the result follows the context's current
        // resources.
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
