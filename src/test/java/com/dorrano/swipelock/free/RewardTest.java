/*
 * Robolectric tests for the reward and video screens, which extend the trial end kept by
 * AppBehaviour. They fire load and reward callbacks directly through the listener on the Mobile
 * Ads rewarded-video singleton. They track trialEnd across a fixed sequence of steps: a timed
 * 12-hour claim, a 12-hour banner click, a 24-hour reward and a later 12-hour video. Each expected
 * value builds on the previous end, so the order of steps matters.
 */
package com.dorrano.swipelock.free;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.dorrano.swipelock.free.activity.RewardActivity;
import com.dorrano.swipelock.free.activity.VideoActivity;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J10, J11: reward and video screens. */
public class RewardTest extends AppTest {

    /**
     * One hour in milliseconds.
     */
    private static final long HOUR = 3600000L;

    @Test
    public void rewardScreenClaimsTheRewardPeriodOnceByEachWayAndAVideoAddsADay() {
        RewardActivity first = open();
        assertEquals(View.GONE, first.findViewById(R.id.expiration_date).getVisibility());
        long expired = trialEnd();
        // On the first visit, back does not close the screen and the trial end is unchanged until
        // the timed claim runs.
        first.onBackPressed();
        assertFalse(first.isFinishing());
        assertEquals(expired, trialEnd());
        long uptime = SystemClock.uptimeMillis();
        long before = System.currentTimeMillis();
        // Idling runs the delayed claim. The test shows it fires after 12 seconds of uptime and
        // sets the end 12 hours after now, bounded by the wall clock read before and after.
        ShadowLooper.idleMainLooper();
        assertEquals(12, (SystemClock.uptimeMillis() - uptime) / 1000);
        long end = trialEnd();
        assertTrue(end >= before + 12 * HOUR && end <= System.currentTimeMillis() + 12 * HOUR);
        // A video started before any reward callback leaves the end unchanged. Back then closes
        // the screen.
        playVideo(first);
        assertEquals(end, trialEnd());
        first.onBackPressed();
        assertTrue(first.isFinishing());

        RewardActivity second = open();
        // The second visit shows the end with hours and minutes. The third visit, below, shows the
        // date only.
        assertEquals(expiryLine(second, "MMM dd, yyyy HH:mm", end), ((TextView) second.findViewById(R.id.expiration_date)).getText().toString());
        ((AdView) second.findViewById(R.id.banner)).getAdListener().onAdLeftApplication();
        ShadowLooper.idleMainLooper();
        assertEquals(end + 12 * HOUR, trialEnd());
        reward();
        assertEquals(end + 36 * HOUR, trialEnd());
        assertEquals(second.getString(R.string.toast_reward_24h), ShadowToast.getTextOfLatestToast());

        RewardActivity third = open();
        assertEquals(expiryLine(third, "MMM dd, yyyy", end + 36 * HOUR), ((TextView) third.findViewById(R.id.expiration_date)).getText().toString());
        // On the third visit, a video followed by idling moves the end from +36 to +48 hours and
        // disables the reward button.
        playVideo(third);
        ShadowLooper.idleMainLooper();
        assertEquals(end + 48 * HOUR, trialEnd());
        assertFalse(third.findViewById(R.id.button_get_reward).isEnabled());
    }

    @Test
    public void videoScreenClaimsTheRewardPeriodSaysNoFillAndAVideoAddsADay() {
        // VideoActivity claims 12 hours on creation. With no ad fill, it hides its progress and
        // shows the no-fill snackbar, and a reward still adds 24 hours.
        long before = System.currentTimeMillis();
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class).setup().get();
        long end = trialEnd();
        assertTrue(end >= before + 12 * HOUR && end <= System.currentTimeMillis() + 12 * HOUR);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
        TextView snackbar = activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.snackbar_no_fill_rewarded_video), snackbar.getText().toString());
        reward();
        assertEquals(end + 24 * HOUR, trialEnd());
        assertEquals(activity.getString(R.string.toast_reward_24h), ShadowToast.getTextOfLatestToast());
    }

    private static RewardActivity open() {
        // The activity is created, started and resumed, but not made visible as setup would do.
        return Robolectric.buildActivity(RewardActivity.class).create().start().resume().get();
    }

    private static long trialEnd() {
        return AppManager.getBehaviour().getTrialEnd();
    }

    /**
     * Fires the load callback, which must enable the reward button, then presses that button.
     */
    private static void playVideo(Activity activity) {
        listener().onRewardedVideoAdLoaded();
        assertTrue(activity.findViewById(R.id.button_get_reward).isEnabled());
        activity.findViewById(R.id.button_get_reward).performClick();
    }

    /**
     * Delivers a reward of one "day" through whichever listener is currently set.
     */
    private static void reward() {
        listener().onRewarded(new RewardItem() {
            public String getType() { return "day"; }
            public int getAmount() { return 1; }
        });
    }

    private static RewardedVideoAdListener listener() {
        // Returns the listener most recently set on the application-wide rewarded-video instance.
        return MobileAds.getRewardedVideoAdInstance(RuntimeEnvironment.getApplication()).getRewardedVideoAdListener();
    }

    /**
     * Builds the expected header by formatting time with the given pattern in Locale.US and
     * inserting it into trial_header_expiration.
     */
    private static String expiryLine(Activity activity, String pattern, long time) {
        return String.format(Locale.US, activity.getString(R.string.trial_header_expiration),
                new SimpleDateFormat(pattern, Locale.US).format(new Date(time)));
    }
}
