package com.dorrano.swipelock.free.inapp;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MethodCallsLogger;

/**
 * Routes only ON_DESTROY to CheckoutPurchase. Other events make no call.
 */
public class CheckoutPurchase_LifecycleAdapter implements GeneratedAdapter {
    final CheckoutPurchase checkoutPurchase;

    CheckoutPurchase_LifecycleAdapter(CheckoutPurchase checkoutPurchase) {
        this.checkoutPurchase = checkoutPurchase;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // CheckoutPurchase has no ON_ANY handlers, so those dispatches end here.
        if (onAny) {
            return;
        }

        if (event == Lifecycle.Event.ON_DESTROY) {
            if (!hasLogger || logger.approveCall("onDestroy", 1)) {
                checkoutPurchase.onDestroy();
            }
            return;
        }
    }
}
