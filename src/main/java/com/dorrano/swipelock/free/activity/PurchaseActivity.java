/*
 * Lets the user buy a one-year extension of the time returned by getTrialEnd and shows when that
 * time ends. In portrait it also loads a banner ad. CheckoutPurchase drives the sale: its onReady
 * enables the button and starts the purchase at once, onPurchased extends the time and redraws the
 * label, and onError turns billing failures into analytics events. onActivityResult must forward
 * results to CheckoutPurchase so it can finish a purchase flow that returns to this activity. The
 * purchase button, onReady and the listener all reach startPurchase, and both onCreate and
 * onPurchased rebuild the label through updateExpirationDate.
 */
package com.dorrano.swipelock.free.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.MobileAds;
import com.dorrano.swipelock.free.R;
import com.dorrano.swipelock.free.AppManager;
import com.dorrano.swipelock.free.ad.Banner;
import com.dorrano.swipelock.free.analytics.AnalyticsHelper;
import com.dorrano.swipelock.free.inapp.CheckoutPurchase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.solovyev.android.checkout.Purchase;

public class PurchaseActivity extends AppCompatActivity {

    /**
     * Created in onCreate and used by startPurchase and onActivityResult, so those calls rely on
     * onCreate having run first.
     */
    private CheckoutPurchase checkoutPurchase;
    /**
     * Stays null in landscape, because onCreate only builds the banner when isPortrait returns
     * true.
     */
    private Banner             banner;
    private Button             purchaseButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);
        AnalyticsHelper.peekInstance()
                .register(this);

        // Read once so that ad initialization and banner creation follow the same orientation.
        boolean isPortrait = isPortrait();
        if (isPortrait && "productPlay".equals("productPlay")) {
            MobileAds.initialize(this, this.getString(R.string.admob_application_code));
        }

        // In landscape no banner is created or loaded, so the banner listener and its hide call
        // can only run in portrait.
        if (isPortrait) {
            banner = new Banner(this, R.id.banner, new AdListener() {
                @Override
                public void onAdLoaded() {
                    // The same (0, 1) arguments are passed in every banner callback of these
                    // activities.
                    AnalyticsHelper.peekInstance().adLoaded(0, 1);
                }

                @Override
                public void onAdLeftApplication() {
                    AnalyticsHelper.peekInstance()
                            .adLeftApplication(0, 1);
                    // Once a banner click takes the user out of the app, the banner is hidden for
                    // the rest of this screen.
                    banner.hide();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    if (!"productPlay".equals("productPlay")) {
                        Log.w(getClass().toString(), "onAdFailedToLoad, errorCode = " + errorCode);
                    }
                    AnalyticsHelper.peekInstance()
                            .adFailedToLoad(0, 1, errorCode);
                }
            });
            banner.loadAd();
        }

        // The button starts disabled and is enabled only in onReady, so taps cannot start a
        // purchase before CheckoutPurchase is ready.
        purchaseButton = findViewById(R.id.button_purcase);
        purchaseButton.setEnabled(false);
        purchaseButton.setOnClickListener(v -> {
            startPurchase();
        });

        checkoutPurchase = new CheckoutPurchase(this, new CheckoutPurchase.Listener() {

            @Override
            public void onReady() {
                // Once billing is ready the purchase flow opens straight away, without waiting for
                // a tap; the enabled button lets the user retry after cancelling.
                purchaseButton.setEnabled(true);
                startPurchase();
            }

            @Override
            public void onPurchased(Purchase purchase) {
                if (!"productPlay".equals("productPlay")) {
                    Log.v(getClass().toString(), String.format(Locale.US, "onPurchased\ntoken = %s, " +
                            "Google Wallet Order ID = %s, payload = %s", purchase.token, (purchase.orderId != null ? purchase.orderId : "null"), purchase.payload));
                }
                AnalyticsHelper.peekInstance()
                        .purchase(purchase.sku, purchase.orderId);
                // Adds a year through the shared behaviour object, and the call just below then
                // reads the new value back from getTrialEnd.
                AppManager.getBehaviour()
                        .extendByYear();

                // This refresh runs after extendByYear so the label reflects the new expiration
                // time.
                updateExpirationDate();
                // The content view's first child is the root of activity_purchase, and it anchors
                // the snackbar.
                Snackbar.make(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0), R.string.snackbar_purchased, Snackbar.LENGTH_LONG)
                        .show();
            }

            @Override
            public void onError(int response, Exception e) {
                // A response of -1 is the only case the user is told about; the other branches
                // only report to analytics.
                if (response == -1) {
                    AnalyticsHelper.peekInstance()
                            .billingNotSupported();
                    Snackbar.make(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0), R.string.snackbar_billing_not_supported, Snackbar.LENGTH_LONG)
                            .show();
                } else if (response == 8) // ITEM_NOT_OWNED
                {
                    if (!"productPlay".equals("productPlay")) {
                        Log.e(getClass().toString(), "ERROR: ITEM_NOT_OWNED");
                    }
                    AnalyticsHelper.peekInstance()
                            .billingErrorCode(1);
                } else if (response == 7) // ITEM_ALREADY_OWNED
                {
                    if (!"productPlay".equals("productPlay")) {
                        Log.e(getClass().toString(), "ERROR: ITEM_ALREADY_OWNED");
                    }
                    AnalyticsHelper.peekInstance()
                            .billingErrorCode(2);
                } else if (response == 1) // User pressed "Back" button or the "Cancel" button.
                {
                    AnalyticsHelper.peekInstance()
                            .cancelPurchase();
                } else {
                    if (!"productPlay".equals("productPlay")) {
                        Log.e(getClass().toString(), "ERROR: " + e.toString());
                    }
                    AnalyticsHelper.peekInstance()
                            .billingErrorMessage(e.toString());
                }
            }
        });

        // Shows the stored end time as soon as the screen opens, before any purchase result
        // arrives.
        updateExpirationDate();
        AppManager.getBehaviour()
                .refresh();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to CheckoutPurchase before the superclass, so billing results reach
        // its handling.
        checkoutPurchase.handleActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reached from the button and from onReady; the analytics event is recorded after the purchase
     * request has been issued.
     */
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
     * Shows the end time from getTrialEnd, or hides the label once that time has passed. With
     * 90,000,000 ms left the remaining time exceeds 86400000, so only the date is shown; with
     * 3,600,000 ms left the hour and minute are added. Zero or negative remaining time gives GONE.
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
                // Locale.US keeps English month abbreviations whatever the device language is.
                formatter = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
            } else {
                formatter = new SimpleDateFormat("MMM dd, yyyy HH:mm", Locale.US);
            }

            String date = formatter.format(new Date(expirationTime));

            // The formatted date fills the trial_header_expiration string resource.
            expirationView.setText(String.format(Locale.US, getString(R.string.trial_header_expiration), date));
            expirationView.setVisibility(View.VISIBLE);
        } else {
            expirationView.setVisibility(View.GONE);
        }
    }

    /**
     * True for every orientation except landscape, so an undefined orientation counts as portrait.
     */
    private boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ||
                getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }
}
