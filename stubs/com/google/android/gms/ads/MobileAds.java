// Stand-in for the Google Mobile Ads SDK's MobileAds: the SDK is not served here and no ad network
// is reachable, so every rewarded video load answers on the main looper that no ad filled.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class MobileAds {

    private static final RewardedVideoAd rewardedVideoAd = new NoFillRewardedVideoAd();

    private MobileAds() {
    }

    /**
     * This does nothing here, whereas the SDK's initialize starts the SDK with the application
     * code.
     */
    public static void initialize(Context context, String applicationCode) {
    }

    /**
     * One instance for the whole process.
     */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return rewardedVideoAd;
    }

    private static class NoFillRewardedVideoAd implements RewardedVideoAd {

        private final Handler handler = new Handler(Looper.getMainLooper());
        private RewardedVideoAdListener listener;

        @Override
        public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
        }

        @Override
        public RewardedVideoAdListener getRewardedVideoAdListener() {
            return listener;
        }

        @Override
        public void loadAd(String adUnitId, AdRequest adRequest) {
            // 3: no fill
            handler.post(() -> listener.onRewardedVideoAdFailedToLoad(3));
        }

        @Override
        public boolean isLoaded() {
            return false;
        }

        @Override
        public void show() {
        }

        @Override
        public void pause(Context context) {
        }

        @Override
        public void resume(Context context) {
        }

        @Override
        public void destroy(Context context) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
