/*
 * Wraps the Mobile Ads rewarded video object for one activity, handing it the caller's listener
 * and passing it the activity's resume and pause with the stored context. The caller loads with
 * load(), checks isLoaded() and then calls show(), and results arrive through the listener.
 * release() runs on ON_DESTROY or when load() finds a test device, and it destroys the ad object
 * and drops the context.
 */
package com.dorrano.swipelock.free.ad;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.dorrano.swipelock.free.R;

/**
 * Holds the rewarded video object for one activity and releases it on destroy. Afterwards
 * isLoaded() is false, and show(), onResume() and onPause() do nothing.
 */
public class RewardedVideo implements LifecycleObserver {

    private RewardedVideoAd rewardedVideo;
    private Context context;

    public RewardedVideo(AppCompatActivity activity, RewardedVideoAdListener listener) {
        this.context = activity;
        activity.getLifecycle().addObserver(this);

        this.rewardedVideo = MobileAds.getRewardedVideoAdInstance(activity);
        rewardedVideo.setRewardedVideoAdListener(listener);
    }

    /**
     * Builds the request with the context passed in rather than the stored one, and reads the ad
     * unit id from the rewarded_video_id string resource.
     */
    public void load(Context context) {
        AdRequest adRequest = AdRequestFactory
                .createRequestBuilder(context).build();
        // a test device running the Play build gets no ads
        if ("productPlay".equals("productPlay") && adRequest.isTestDevice(context)) {
            release();
            Log.e(getClass().toString(), "It is test device on Play version!");
            return;
        }
        rewardedVideo.loadAd(context.getString(R.string.rewarded_video_id), adRequest);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void onResume() {
        if (rewardedVideo != null) {
            rewardedVideo.resume(context);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    void onPause() {
        if (rewardedVideo != null) {
            rewardedVideo.pause(context);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onDestroy() {
        release();
    }

    public boolean isLoaded() {
        return rewardedVideo != null && rewardedVideo.isLoaded();
    }

    public void show() {
        if (rewardedVideo != null) {
            rewardedVideo.show();
        }
    }

    /**
     * Nulling rewardedVideo is what the null checks elsewhere test for. The lifecycle observer
     * stays registered, and its callbacks then do nothing.
     */
    private void release() {
        if (rewardedVideo != null) {
            rewardedVideo.destroy(context);
            rewardedVideo = null;
        }
        context = null;
    }
}
