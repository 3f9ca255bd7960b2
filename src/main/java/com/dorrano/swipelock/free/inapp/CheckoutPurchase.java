/*
 * Lets one activity sell in-app products through a small listener. The constructor registers for
 * lifecycle events, starts a checkout on the app-wide Billing from MainApplication.inApp and
 * creates the purchase flow. Readiness, or lack of support, then arrives through Listener.onReady
 * or onError. purchase defers its request until billing is ready. The activity routes its results
 * back through handleActivityResult to complete the flow, and ON_DESTROY stops the checkout. Every
 * purchase outcome passes through the single purchaseListener to the one Listener.
 */
package com.dorrano.swipelock.free.inapp;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.dorrano.swipelock.free.application.MainApplication;

import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.BillingRequests;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.ProductTypes;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.RequestListener;

/**
 * In-app purchases for one activity. The checkout starts with this object and stops when the
 * activity is destroyed. The activity must hand its results to handleActivityResult.
 */
public class CheckoutPurchase implements LifecycleObserver {

    public interface Listener {
        void onReady();

        void onPurchased(Purchase purchase);

        /**
         * response is -1 when in-app billing is not supported, else checkout's response code,
         * e.g. 1 for a purchase cancelled by the user.
         */
        void onError(int response, Exception e);
    }

    private final ActivityCheckout checkout;
    private final Listener listener;

    public CheckoutPurchase(AppCompatActivity activity, Listener listener) {
        this.listener = listener;
        // Registering as an observer ties onDestroy to the activity's lifecycle, so callers never
        // stop the checkout themselves.
        activity.getLifecycle().addObserver(this);

        checkout = Checkout.forActivity(activity, MainApplication.inApp.getBilling());
        checkout.start(new Checkout.EmptyListener() {
            @Override
            public void onReady(BillingRequests requests, String product, boolean billingSupported) {
                // Called once per product type; only in-app products are sold.
                if (!ProductTypes.IN_APP.equals(product)) {
                    return;
                }
                if (billingSupported) {
                    CheckoutPurchase.this.listener.onReady();
                } else {
                    CheckoutPurchase.this.listener.onError(-1,
                            new Exception("In-app billing is not supported"));
                }
            }
        });
        // The flow is created once here and reused by every purchase through getPurchaseFlow.
        // purchaseListener is already set at this point, because instance field initializers run
        // before the constructor body whatever their place in the source.
        checkout.createPurchaseFlow(purchaseListener);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onDestroy() {
        checkout.stop();
    }

    /**
     * Starts the purchase of the in-app product sku once billing is ready. The outcome reaches
     * onPurchased or onError.
     */
    public void purchase(final String sku) {
        // Deferring through whenReady lets purchase be called before the start listener has
        // reported readiness.
        checkout.whenReady(new Checkout.EmptyListener() {
            @Override
            public void onReady(BillingRequests requests) {
                // The null is the developer payload. The result comes back through the flow
                // created in the constructor, and so reaches purchaseListener.
                requests.purchase(ProductTypes.IN_APP, sku, null, checkout.getPurchaseFlow());
            }
        });
    }

    /**
     * @return true when the result belongs to the purchase flow and has been handled
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return checkout.onActivityResult(requestCode, resultCode, data);
    }

    private final RequestListener<Purchase> purchaseListener = new RequestListener<Purchase>() {
        @Override
        public void onSuccess(Purchase purchase) {
            listener.onPurchased(purchase);
        }

        @Override
        public void onError(int response, Exception e) {
            // response is passed on unchanged, so the codes described on Listener.onError apply
            // here.
            listener.onError(response, e);
        }
    };
}
