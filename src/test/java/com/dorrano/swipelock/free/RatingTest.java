/*
 * Robolectric tests for the rating page. launch opens MainActivity with a given swipe count, and
 * rate taps a star on the RatingBar; the tests then check which store page, snackbar or e-mail
 * each rating leads to. The tests show that five stars open the store at 11 swipes but only thank
 * the user at 10. Four and three stars put a store link or a feedback e-mail behind a snackbar
 * action.
 */
package com.dorrano.swipelock.free;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dorrano.swipelock.free.activity.MainActivity;
import com.dorrano.swipelock.free.appvars.AppVariablesDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J4: rating page. */
public class RatingTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    /**
     * The swipe count is set after the activity is built but before the looper is idled, so posted
     * page work runs with the new count.
     */
    private void launch(int swipes) {
        Preferences.create(app).setIntroShown(true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppVariablesDatabase.setSwipesCount(swipes);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void rate(int stars) {
        RatingBar bar = activity.findViewById(R.id.ratingBar);
        // Aims at the centre of the chosen star: x sits at (stars - 0.5)/5 of the inner width past
        // the left padding. For example, 5 stars on a 500 px bar with no padding gives x = 450.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * (stars - 0.5f) / 5;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 1, 0));
        assertEquals(stars, (int) bar.getRating());
        // Advances the looper by one second so delayed reactions to the rating run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private String snackbar() {
        return ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void fiveStarsWhenDueOpenStoreAndInstallButtonOpensPlus() {
        // At 11 swipes, five stars open the app's store page directly, save rating 5 and store
        // 0x10 as the rating stars value.
        launch(11);
        rate(5);
        assertEquals(app.getString(R.string.play_store_app_url), started().getDataString());
        assertEquals(5, Preferences.create(app).getRating());
        assertEquals(0x10, AppVariablesDatabase.getRatingStars());

        // The install button opens the store page of the plus app.
        activity.findViewById(R.id.button_install_swipelockplus).performClick();
        assertEquals(app.getString(R.string.play_store_swipelockplus_url), started().getDataString());
    }

    @Test
    public void starBranches() throws Exception {
        // At 10 swipes, five stars start nothing and only show the thank-you snackbar.
        launch(10);
        rate(5);
        assertNull(started());
        assertEquals(app.getString(R.string.snackbar_rating_thank_you), snackbar());

        // Raising the count to 11 makes later ratings lead somewhere. Four stars put a link to the
        // store page behind the snackbar action.
        AppVariablesDatabase.setSwipesCount(11);
        rate(4);
        assertEquals(app.getString(R.string.snackbar_rating_rate_at_google_play), snackbar());
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertEquals(app.getString(R.string.play_store_app_url), started().getDataString());

        // Three stars offer feedback by e-mail, which needs a mail handler. The intent uses the
        // second subject and carries an attachment.
        installMailApp();
        rate(3);
        assertEquals(app.getString(R.string.snackbar_rating_leave_feedback), snackbar());
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        Intent email = started();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals(app.getString(R.string.email_subject_2), email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(email.hasExtra(Intent.EXTRA_STREAM));

        // A further five-star rating starts nothing. The stored stars value ends as 0x10 | 8 | 4,
        // which is 28.
        rate(5);
        assertNull(started());
        assertEquals(0x10 | 8 | 4, AppVariablesDatabase.getRatingStars());
    }
}
