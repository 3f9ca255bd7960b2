/*
 * Shows the purchase screen: a purchase button that forwards clicks to the host activity, a banner
 * ad whose load events go to analytics, and the trial expiration date. The button starts disabled
 * in onViewCreated, and the result observed on the shared CallbackViewModel in onCreateView
 * enables or disables it. The host must implement OnPurchaseListener, which onAttach enforces. The
 * expiration text is refreshed on every resume and whenever setUserVisibleHint reports the
 * fragment as visible.
 */
package com.dorrano.swipelock.free.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.dorrano.swipelock.free.AppManager;
import com.dorrano.swipelock.free.R;
import com.dorrano.swipelock.free.activity.CallbackViewModel;
import com.dorrano.swipelock.free.ad.Banner;
import com.dorrano.swipelock.free.analytics.AnalyticsHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PurchaseFragment extends Fragment {

    private Button purchaseButton;
    private Banner banner;
    private OnPurchaseListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final CallbackViewModel model = CallbackViewModel.getInstance(getActivity());
        // The observer is bound to this fragment's lifecycle, so values arrive only once it is
        // started, after onViewCreated has assigned purchaseButton.
        model.result.observe(this, enabled -> {
            purchaseButton.setEnabled(enabled);
        });

        return inflater.inflate(R.layout.fragment_app_purchase, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // setup purchase button
        purchaseButton = view.findViewById(R.id.button_purcase);
        // The button stays disabled until the view model reports a result, so no purchase can
        // start before it allows one.
        purchaseButton.setEnabled(false);
        purchaseButton.setOnClickListener((v) -> {
            // listener is set in onAttach and cleared in onDetach(), so clicks rely on the fragment being
            // attached.
            listener.onPurchase();
        });

        // initialize banner ad
        banner = new Banner((AppCompatActivity) getActivity(), R.id.banner, new AdListener() {
            @Override
            public void onAdLoaded() {
                AnalyticsHelper.peekInstance().adLoaded(0,0);
            }

            @Override
            public void onAdLeftApplication() {
                AnalyticsHelper.peekInstance().adLeftApplication(0,0);
                // The banner is hidden once an ad click has taken the user out of the app.
                banner.hide();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                AnalyticsHelper.peekInstance().adFailedToLoad(0,0,i);
            }

        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host without the interface fails here at attach time instead of on the first
            // click.
            listener = (OnPurchaseListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnPurchaseListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateExpirationDate();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (banner != null) {
            // The banner follows the fragment's visibility; the null check covers calls made
            // before onViewCreated created it.
            banner.setVisible(isVisibleToUser);
        }

        if (isVisibleToUser) {
            updateExpirationDate();
        }
    }

    public void updateExpirationDate() {
        // expiration date
        TextView expDate = getView().findViewById(R.id.expiration_date);
        long expDateTime = AppManager.getBehaviour().getTrialEnd();
        // delta is the remaining trial time in milliseconds. Zero or a negative value means the
        // trial end is not in the future, which hides the text.
        long delta = expDateTime - System.currentTimeMillis();
        if (delta > 0) {
            String dateFormat = "MMM dd, yyyy";
            // show the time as well when no more than a day is left
            if (delta <= 86400000L) {
                dateFormat += " HH:mm";
            }
            // Locale.US keeps English month abbreviations whatever the device locale.
            SimpleDateFormat df = new SimpleDateFormat(dateFormat, Locale.US);
            Date date = new Date(expDateTime);
            // The formatted date fills the placeholder of the trial_header_expiration string.
            expDate.setText(String.format(Locale.US, getString(R.string.trial_header_expiration), df.format(date)));
            expDate.setVisibility(View.VISIBLE);

        } else {
            expDate.setVisibility(View.GONE);
        }
    }

    // Container Activity must implement this interface
    public interface OnPurchaseListener {
        /**
         * Called on each click of the purchase button; the host activity implements it.
         */
        void onPurchase();
    }

}
