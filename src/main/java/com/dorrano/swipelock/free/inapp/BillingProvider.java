/*
 * Creates one checkout Billing when constructed and returns that same instance on every getBilling
 * call. The configuration overrides only getPublicKey, which reads the string resource through the
 * captured context whenever checkout asks for it.
 */
package com.dorrano.swipelock.free.inapp;

import android.content.Context;

import com.dorrano.swipelock.free.R;

import org.solovyev.android.checkout.Billing;

/**
 * Holds the app's one checkout Billing. Purchases are verified by checkout's default verifier
 * against the public key in R.string.billing_public_key.
 */
public class BillingProvider {

    private final Billing billing;

    public BillingProvider(final Context context) {
        billing = new Billing(context, new Billing.DefaultConfiguration() {
            @Override
            public String getPublicKey() {
                return context.getString(R.string.billing_public_key);
            }
        });
    }

    public Billing getBilling() {
        return billing;
    }
}
