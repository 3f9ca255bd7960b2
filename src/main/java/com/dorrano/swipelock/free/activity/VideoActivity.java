/*
 * Grants a 12-hour snooze as soon as the screen is created, then plays a rewarded video for the
 * chance of a full day. A banner ad is loaded at once. onResume loads the video if needed, and the
 * loaded callback hides the spinner and shows it with no tap. onRewarded hides the banner and
 * grants the day. A no-fill error removes the spinner and tells the user that no video is
 * available.
 */
package com.dorrano.swipelock.free.activity;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.dorrano.swipelock.free.R;
import com.dorrano.swipelock.free.AppManager;
import com.dorrano.swipelock.free.ad.Banner;
import com.dorrano.swipelock.free.ad.RewardedVideo;
import com.dorrano.swipelock.free.analytics.AnalyticsHelper;

public class VideoActivity extends AppCompatActivity {

    /**
     * Always created in onCreate, so grantReward can hide it without a null check.
     */
    private Banner        banner;
    private RewardedVideo rewardedVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        AnalyticsHelper.peekInstance()
                .register(this);

        if ("productPlay".equals("productPlay")) {
            MobileAds.initialize(this, this.getString(R.string.admob_application_code));
        }

        banner = new Banner(this, R.id.banner, new AdListener() {
            @Override
            public void onAdLoaded() {
                AnalyticsHelper.peekInstance()
                        .adLoaded(0, 1);
            }

            @Override
            public void onAdLeftApplication() {
                AnalyticsHelper.peekInstance()
                        .adLeftApplication(0, 1);
                // A banner click that leaves the app hides the banner for the rest of this screen.
                banner.hide();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                AnalyticsHelper.peekInstance()
                        .adFailedToLoad(0, 1, errorCode);
            }
        });
        banner.loadAd();

        rewardedVideo = new RewardedVideo(this, new RewardedVideoAdListener() {

            @Override
            public void onRewardedVideoAdLoaded() {
                AnalyticsHelper.peekInstance()
                        .rewardedAdLoaded();
                findViewById(R.id.progress).setVisibility(View.INVISIBLE);
                // Each run of this callback shows the loaded video right after hiding the spinner.
                rewardedVideo.show();
            }

            @Override
            public void onRewardedVideoAdOpened() {
                AnalyticsHelper.peekInstance()
                        .rewardedAdOpened();
            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoAdClosed() {

            }

            @Override
            public void onRewarded(RewardItem reward) {
                AnalyticsHelper.peekInstance()
                        .rewardedAdRewarded(reward.getType(), reward.getAmount());
                // Only a completed reward grants the extra day; closing the video early grants
                // nothing beyond the 12 hours given in onCreate.
                grantReward();
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                AnalyticsHelper.peekInstance()
                        .rewardedAdLeftApplication();
            }

            @Override
            public void onRewardedVideoCompleted() {

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                AnalyticsHelper.peekInstance()
                        .rewardedAdFailedToLoad(i);
                // Only error code 3 removes the spinner and shows the no-fill snackbar; other
                // codes leave the spinner visible with no message.
                if (i == 3) {
                    findViewById(R.id.progress).setVisibility(View.GONE);
                    Snackbar.make(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0), R.string.snackbar_no_fill_rewarded_video, Snackbar.LENGTH_LONG)
                            .show();
                }
            }
        });

        // The 12-hour snooze is granted just for opening this screen, before any video plays, and
        // every new instance grants it again.
        AppManager.getBehaviour()
                .snoozeTwelveHours();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A video that is already loaded only needs the spinner hidden; otherwise loading starts,
        // and the loaded callback shows the video automatically.
        if (rewardedVideo.isLoaded()) {
            findViewById(R.id.progress).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.progress).setVisibility(View.VISIBLE);
            rewardedVideo.load(this);
        }
    }

    /**
     * Hides the banner, extends the snooze by a day and confirms this with a toast.
     */
    private void grantReward() {
        banner.hide();
        AppManager.getBehaviour()
                .snoozeOneDay();
        Toast.makeText(this, getString(R.string.toast_reward_24h), Toast.LENGTH_LONG)
                .show();
    }
}
