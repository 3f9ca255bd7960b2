/*
 * Shows the start screen: a rating bar restored from Preferences, and a button that opens a second
 * store page. A rating made by the user is stored and passed to AppManager's behaviour and to
 * analytics, then answered by its value. A 5 opens the store or thanks the user, a 4 offers the
 * store or thanks, and lower ratings offer a feedback e-mail. Whether the store is offered depends
 * on isRatingDue.
 */
package com.dorrano.swipelock.free.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.dorrano.swipelock.free.AppManager;
import com.dorrano.swipelock.free.Preferences;
import com.dorrano.swipelock.free.R;
import com.dorrano.swipelock.free.analytics.AnalyticsHelper;
import com.dorrano.swipelock.free.email.EmailIntents;
import com.dorrano.swipelock.free.ui.Refreshable;
import com.zendavex.tracking.FirebaseTracker;

import java.util.Locale;

/**
 * Shows the start screen with the app rating
 */

public class RatingFragment extends Fragment implements
        RatingBar.OnRatingBarChangeListener,
        Refreshable {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_app_start, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RatingBar bar = view.findViewById(R.id.ratingBar);
        bar.setOnRatingBarChangeListener(this);
        // The listener is set first, so restoring the rating calls onRatingChanged with fromUser
        // false, and the saved value is not recorded again.
        bar.setRating(Preferences.create(getActivity()).getRating());

        final View installButton = view.findViewById(R.id.button_install_swipelockplus);
        installButton.setOnClickListener((v) -> {
            AnalyticsHelper.peekInstance().openPlaySwipelockPlus();
            openSwipeLockPlusStore();
        });
    }

    @Override
    public void refresh() {}

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        if (fromUser) {
            // The cast truncates: a 4.5 rating, if the bar allowed one, would be handled as 4.
            final int intRating = (int) rating;
            // The flag, the stored rating and the analytics event are all recorded before the
            // branches, so every user rating is kept whatever follows.
            AppManager.getBehaviour().applyFlag(intRating);
            Preferences.create(getActivity()).setRating(intRating);
            AnalyticsHelper.peekInstance().rateApp(intRating);

            if (intRating == 5) {
                // A 5 opens the store directly when a rating is due; otherwise only a short
                // thank-you appears.
                if (AppManager.getBehaviour().isRatingDue()) {
                    openPlayStore();
                } else {
                    // The snackbar is anchored on the first child of the activity's content view.
                    Snackbar.make(((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0),
                            R.string.snackbar_rating_thank_you,
                            Snackbar.LENGTH_SHORT).show();
                }

            } else {
                View root = ((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0);
                if (intRating == 4) {
                    if (AppManager.getBehaviour().isRatingDue()) {
                        // A 4 only offers the store as a snackbar action shown for 5000 ms,
                        // instead of opening it.
                        Snackbar.make(root, R.string.snackbar_rating_rate_at_google_play, 5000)
                                .setAction(R.string.snackbar_rating_rate_action, (view) -> {
                                    openPlayStore();
                                }).show();
                    } else {
                        Snackbar.make(root, R.string.snackbar_rating_thank_you,
                                Snackbar.LENGTH_SHORT).show();
                    }

                } else {
                    // Ratings below 4, including 0, offer feedback by e-mail instead.
                    Snackbar.make(root, R.string.snackbar_rating_leave_feedback, 5000)
                            .setAction(R.string.snackbar_rating_feedback_action, (view) -> {

                                AnalyticsHelper.peekInstance().leaveFeedback();
                                // The app instance id goes into the attachment text, while the
                                // body is passed as null.
                                String instanceId = String.format(Locale.US, "id: %s", FirebaseTracker.getAppInstanceId());
                                Uri contentUri = EmailIntents.sendEmail(getActivity(),
                                        new String[] {getString(R.string.email_address)},
                                        getString(R.string.email_subject_2),
                                        null,
                                        instanceId);
                                // The attachment text is never null here, so a null URI means no
                                // e-mail app resolved.
                                if (contentUri == null) {
                                    AnalyticsHelper.peekInstance().noEmailClient();
                                }
                            }).show();
                }
            }
        }
    }

    /**
     * Opens the app's own store page after logging openPlay.
     */
    private void openPlayStore() {
        AnalyticsHelper.peekInstance().openPlay();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(getString(R.string.play_store_app_url)));
        startActivity(intent);
    }

    /**
     * Logs the same openPlay event as openPlayStore; the install button has already logged
     * openPlaySwipelockPlus before calling this.
     */
    private void openSwipeLockPlusStore() {
        AnalyticsHelper.peekInstance().openPlay();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(getString(R.string.play_store_swipelockplus_url)));
        startActivity(intent);
    }

}
