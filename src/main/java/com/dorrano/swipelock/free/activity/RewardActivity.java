/*
 * Makes the user earn a 12-hour snooze before leaving. The user can wait for a 12-second progress
 * bar, tap the reward button, or click through the banner ad. Tapping the reward button also plays
 * a rewarded video, and the rewarded callback grants a full day. A one-year extension can be
 * bought through CheckoutPurchase. The rewardClaimed flag is shared by the animator listener, the
 * button and banner callbacks, onStart and onBackPressed. Back does nothing until that flag is
 * set, and leaving through Home cancels the countdown, which onStart restarts when the user
 * returns.
 */
package com.dorrano.swipelock.free.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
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
import com.dorrano.swipelock.free.inapp.CheckoutPurchase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.solovyev.android.checkout.Purchase;

public class RewardActivity extends AppCompatActivity {

    /**
     * Built in onCreate and needed by startPurchase and onActivityResult.
     */
    private CheckoutPurchase checkoutPurchase;

    private RewardedVideo rewardedVideo;
    /**
     * Stays null when the layout has no banner view, which is why grantReward checks it before
     * hiding.
     */
    private Banner        banner;

    /**
     * This flag guards snoozeTwelveHours so that each activity instance starts it at most once.
     * onStart and onBackPressed also check it.
     */
    private boolean rewardClaimed = false;

    private ProgressBar      progressBar;
    private ObjectAnimator   progressAnimator;
    private Button           rewardButton;
    private Button           purchaseButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward);
        AnalyticsHelper.peekInstance()
                .register(this);

        if ("productPlay".equals("productPlay")) {
            MobileAds.initialize(this, this.getString(R.string.admob_application_code));
        }

        progressBar = findViewById(R.id.progress_view_delay);
        // A maximum of 1000 together with the animator's 0 to 1000 range means the bar is full
        // exactly when the animation ends.
        progressBar.setMax(1000);

        progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", 0, 1000);
        // The countdown lasts 12 seconds. Because of its interpolator the bar does not fill at an
        // even rate, so the progress after a given time is not simply proportional to that time.
        progressAnimator.setDuration(12000L);
        progressAnimator.setRepeatMode(ValueAnimator.RESTART);
        progressAnimator.addListener(new Animator.AnimatorListener() {

            // Reset in onAnimationStart so that a cancel from an earlier run cannot suppress the
            // reward of a restarted run.
            private boolean cancelled = false;

            @Override
            public void onAnimationStart(Animator animator) {
                cancelled = false;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Runs after a cancel as well as after a full run, so the bar is always emptied
                // for the next start.
                progressBar.setProgress(0);
                // Only a countdown that runs to the end without a cancel grants the snooze here.
                if (!cancelled) {
                    AnalyticsHelper.peekInstance()
                            .trialViewed();
                    // Set before the snooze so that onStart will not restart the countdown and
                    // back presses are allowed from now on.
                    rewardClaimed = true;
                    AppManager.getBehaviour()
                            .snoozeTwelveHours();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                cancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        findViewById(R.id.button_purcase).setOnClickListener(v -> {
            cancelProgress();
            rewardClaimed = true;
        });

        rewardButton = findViewById(R.id.button_get_reward);
        // Tapping the reward button always plays the video, and the first tap also claims the
        // 12-hour snooze.
        rewardButton.setOnClickListener(v -> {
            // The button is disabled before the video is shown so repeated taps do not show it
            // again. The video listener enables it again.
            rewardButton.setEnabled(false);

            // If the countdown has not finished yet, this tap grants the 12-hour snooze in its
            // place, so the user does not lose it by tapping early.
            if (!rewardClaimed) {
                rewardClaimed = true;
                // The cancel makes the animator's end handler skip its reward branch, so
                // snoozeTwelveHours runs only once, here.
                cancelProgress();
                AppManager.getBehaviour()
                        .snoozeTwelveHours();
            }

            rewardedVideo.show();
        });

        purchaseButton = findViewById(R.id.button_purcase);
        // Enabled only by the checkout onReady callback, so purchase taps do nothing until billing
        // is ready.
        purchaseButton.setEnabled(false);
        purchaseButton.setOnClickListener(v -> {
            startPurchase();
        });

        // The banner is created only when the current layout contains its view; otherwise the
        // field stays null.
        if (findViewById(R.id.banner) != null) {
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
                    banner.hide();

                    // Clicking through the banner counts as claiming the reward. The cancel comes
                    // first, so the animator's end handler skips its own snooze call.
                    if (!rewardClaimed) {
                        rewardClaimed = true;
                        cancelProgress();
                        AppManager.getBehaviour()
                                .snoozeTwelveHours();
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    AnalyticsHelper.peekInstance()
                            .adFailedToLoad(0, 1, errorCode);
                }
            });
            banner.loadAd();
        }

        rewardedVideo = new RewardedVideo(this, new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                AnalyticsHelper.peekInstance()
                        .rewardedAdLoaded();
                // The spinner is hidden and the button enabled only once a video is loaded, so the
                // button's show call acts on a loaded video.
                findViewById(R.id.progress).setVisibility(View.INVISIBLE);
                rewardButton.setEnabled(true);
            }

            @Override
            public void onRewardedVideoAdOpened() {
                AnalyticsHelper.peekInstance()
                        .rewardedAdOpened();
            }

            @Override
            public void onRewardedVideoStarted() {}

            @Override
            public void onRewardedVideoAdClosed() {}

            @Override
            public void onRewarded(RewardItem reward) {
                AnalyticsHelper.peekInstance()
                        .rewardedAdRewarded(reward.getType(), reward.getAmount());
                // Only a completed reward grants the full day; opening or leaving the video grants
                // nothing beyond what the button tap already gave.
                grantReward();
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                AnalyticsHelper.peekInstance()
                        .rewardedAdLeftApplication();
            }

            @Override
            public void onRewardedVideoCompleted() {}

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                AnalyticsHelper.peekInstance()
                        .rewardedAdFailedToLoad(i);
            }
        });

        checkoutPurchase = new CheckoutPurchase(this, new CheckoutPurchase.Listener() {

            @Override
            public void onReady() {
                // Unlike a dedicated purchase screen, readiness here only enables the button and
                // never starts a purchase on its own.
                purchaseButton.setEnabled(true);
            }

            @Override
            public void onPurchased(Purchase purchase) {
                if (!"productPlay".equals("productPlay")) {
                    Log.v(getClass().toString(), String.format(Locale.US, "onPurchased\ntoken = %s, " +
                            "Google Wallet Order ID = %s, payload = %s", purchase.token, (purchase.orderId != null ? purchase.orderId : "null"), purchase.payload));
                }
                AnalyticsHelper.peekInstance()
                        .purchase(purchase.sku, purchase.orderId);
                // After a purchase the reward button stays disabled, so no further video can be
                // started from it in this activity.
                rewardButton.setEnabled(false);
                AppManager.getBehaviour()
                        .extendByYear();

                // Runs after extendByYear, so the label shows the extended end time.
                updateExpirationDate();

                Snackbar.make(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0), R.string.snackbar_purchased, Snackbar.LENGTH_LONG)
                        .show();
            }

            @Override
            public void onError(int response, Exception e) {
                // Only -1 shows a snackbar to the user; the other branches log the error and
                // report it to analytics.
                if (response == -1) {
                    AnalyticsHelper.peekInstance()
                            .billingNotSupported();
                    Snackbar.make(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0), R.string.snackbar_billing_not_supported, Snackbar.LENGTH_LONG)
                            .show();
                } else if (response == 8) // ITEM_NOT_OWNED
                {
                    Log.e(getClass().toString(), "ERROR: ITEM_NOT_OWNED");
                    AnalyticsHelper.peekInstance()
                            .billingErrorCode(1);
                } else if (response == 7) // ITEM_ALREADY_OWNED
                {
                    Log.e(getClass().toString(), "ERROR: ITEM_ALREADY_OWNED");
                    AnalyticsHelper.peekInstance()
                            .billingErrorCode(2);
                } else if (response == 1) // User pressed "Back" button or the "Cancel" button.
                {
                    AnalyticsHelper.peekInstance()
                            .cancelPurchase();
                } else {
                    // Here e is dereferenced, so this fallback branch expects the exception to be
                    // non-null.
                    Log.e(getClass().toString(), "ERROR: " + e.toString());
                    AnalyticsHelper.peekInstance()
                            .billingErrorMessage(e.toString());
                }
            }
        });
        // Shows the stored end time when the screen is first created.
        updateExpirationDate();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the 12-second countdown from zero each time the activity becomes visible, until
        // the reward has been claimed.
        if (!rewardClaimed) {
            startProgress();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // If a video is already loaded, the button is usable at once; otherwise the button is
        // disabled and the spinner shown until onRewardedVideoAdLoaded enables it.
        if (rewardedVideo.isLoaded()) {
            rewardButton.setEnabled(true);
            findViewById(R.id.progress).setVisibility(View.INVISIBLE);
        } else {
            rewardButton.setEnabled(false);
            findViewById(R.id.progress).setVisibility(View.VISIBLE);
            rewardedVideo.load(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        checkoutPurchase.handleActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen only after the reward has been claimed; earlier presses are
        // recorded in analytics and otherwise ignored.
        if (rewardClaimed) {
            super.onBackPressed();

        } else {
            AnalyticsHelper.peekInstance()
                    .trialBackPressed();
        }
    }

    /**
     * При нажатии на кнопку Home / переход на другую Activity
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // The cancel makes the animator's end handler skip the reward, so leaving before 12
        // seconds earns nothing; onStart starts a fresh countdown when the user returns.
        cancelProgress();
    }

    /**
     * Grants a full day after a rewarded video, hides the banner if one exists and tells the user
     * with a toast.
     */
    private void grantReward() {
        if (banner != null) {
            banner.hide();
        }
        AppManager.getBehaviour()
                .snoozeOneDay();
        Toast.makeText(this, getString(R.string.toast_reward_24h), Toast.LENGTH_LONG)
                .show();
    }

    private void startProgress() {
        // Starting the animator always begins again at progress 0, not at the point where a
        // cancelled run stopped.
        progressAnimator.start();
    }

    /**
     * Cancelling ends the run in a way the listener marks as cancelled, so callers can stop the
     * countdown without granting the snooze.
     */
    private void cancelProgress() {
        progressAnimator.cancel();
    }

    private void startPurchase() {
        if ("product".equals("product"))// For release
        {
            checkoutPurchase.purchase("extension.1.year");
        } else // For Test API Version
        {
            checkoutPurchase.purchase("android.test.purchased");
        }
        AnalyticsHelper.peekInstance()
                .openPurchase("extension.1.year");
    }

    /**
     * Same rule as on the purchase screen: above 86400000 ms remaining, only the date is shown;
     * below that the time is added; at zero or less the label is hidden.
     */
    private void updateExpirationDate()

    {
        TextView expirationView = findViewById(R.id.expiration_date);
        long expirationTime = AppManager.getBehaviour()
                .getTrialEnd();

        long remainingTime = expirationTime - System.currentTimeMillis();

        if (remainingTime > 0) {
            SimpleDateFormat formatter;
            if (remainingTime > 86400000L) {
                formatter = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
            } else {
                formatter = new SimpleDateFormat("MMM dd, yyyy HH:mm", Locale.US);
            }

            String date = formatter.format(new Date(expirationTime));

            expirationView.setText(String.format(Locale.US, getString(R.string.trial_header_expiration), date));
            expirationView.setVisibility(View.VISIBLE);
        } else {
            expirationView.setVisibility(View.GONE);
        }
    }
}
