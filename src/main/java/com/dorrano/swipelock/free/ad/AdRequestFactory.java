/*
 * Builds the ad request builder used by Banner and RewardedVideo, registering one fixed test
 * device id and five more read from string resources so those devices get test ads.
 */
package com.dorrano.swipelock.free.ad;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.dorrano.swipelock.free.R;

public class AdRequestFactory {

    public static AdRequest.Builder createRequestBuilder(Context context) {
        // Returns the builder unbuilt; both callers call build() on it at once.
        return new AdRequest.Builder()
                // select standard test device
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice(context.getString(R.string.test_device_samsung_gt_i9300))
                .addTestDevice(context.getString(R.string.test_device_lg))
                .addTestDevice(context.getString(R.string.test_device_visual_studio_android_emulator_lollipop))
                .addTestDevice(context.getString(R.string.test_device_vertex_impress_eagle))
                .addTestDevice(context.getString(R.string.test_device_samsung_sm_j730fm));
    }
}
