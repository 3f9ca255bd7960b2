/*
 * Wraps one AdView from an activity's layout, tying its pause, resume and destroy to the activity
 * lifecycle and passing load, click-away and load-failure callbacks on to the caller's listener.
 * The caller drives loading through setVisible(true), while setVisible(false) pauses the view. On
 * ON_DESTROY, or when loadAd() finds a test device, release() destroys the view, stops observing
 * the lifecycle and drops the activity and listener. After that the null checks turn resume,
 * pause, hide and setVisible into no-ops.
 */
package com.dorrano.swipelock.free.ad;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class Banner implements LifecycleObserver {

    private AppCompatActivity activity;
    private AdView adView;
    /**
     * Last value passed to setVisible; ON_RESUME resumes the view only while this is true, and
     * hide() leaves it unchanged.
     */
    private boolean visible;
    private boolean adLoaded;
    private AdListener listener;

    public Banner(AppCompatActivity activity, int id,
                  AdListener listener) {
        this.activity = activity;
        this.listener = listener;
        activity.getLifecycle().addObserver(this);
        // The id must name an AdView in the activity's current layout; if findViewById returns
        // null, the next line throws NullPointerException.
        this.adView = activity.findViewById(id);

        // adListener is a field initializer, so it is already set when the constructor body runs.
        adView.setAdListener(adListener);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void onResume() {
        if (adView != null && visible) {
            adView.resume();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    void onPause() {
        if (adView != null) {
            adView.pause();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onDestroy() {
        release();
    }

    public void hide() {
        if (adView != null) {
            adView.pause();
            adView.setVisibility(View.GONE);
        }
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (adView != null) {
            if (visible) {
                // Once an ad has loaded, it is not requested again. Before that, loadAd() runs
                // only while adView.isLoading() is false.
                if (adLoaded) {
                    adView.resume();
                } else if (!adView.isLoading()) {
                    loadAd();
                }
            } else {
                adView.pause();
            }
        }
    }

    public void loadAd() {
        AdRequest adRequest = AdRequestFactory
                .createRequestBuilder(activity).build();
        // a test device running the Play build gets no ads
        if ("productPlay".equals("productPlay") && adRequest.isTestDevice(activity)) {
            release();
            Log.e(getClass().toString(), "It is test device on Play version!");
            return;
        }
        adView.loadAd(adRequest);
    }

    private final AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            // Stays true for this Banner, so later setVisible(true) calls go to resume() instead of
            // loading.
            adLoaded = true;
            listener.onAdLoaded();
        }

        @Override
        public void onAdLeftApplication() {
            listener.onAdLeftApplication();
        }

        @Override
        public void onAdFailedToLoad(int i) {
            listener.onAdFailedToLoad(i);
        }
    };

    /**
     * Nulling the fields is what the null checks in the other methods test for.
     */
    private void release() {
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        activity.getLifecycle().removeObserver(this);
        activity = null;
        listener = null;
    }
}
