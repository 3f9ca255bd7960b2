/*
 * Robolectric tests for buying the trial extension through the in-app billing service.
 * serveBilling makes the billing library run its background work on the calling thread. It also
 * binds a fake IInAppBillingService that reports billing as supported and records each requested
 * SKU in buyIntents. The first test feeds back a purchase that fails verification and expects the
 * trial end unchanged plus a billing-error event. The second test skips serveBilling, and the
 * screen treats billing as not supported.
 */
package com.dorrano.swipelock.free;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.dorrano.swipelock.free.activity.MainActivity;
import com.dorrano.swipelock.free.activity.PurchaseActivity;
import com.dorrano.swipelock.free.application.MainApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.solovyev.android.checkout.Billing;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J9: purchase. */
public class PurchaseTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * SKUs passed to getBuyIntent, in call order. Each test instance gets a fresh list.
     */
    private final List<String> buyIntents = new ArrayList<>();

    @Test
    public void readyBillingStartsTheYearPurchaseAndAnUnverifiedOneDoesNotExtendTheTrial() throws Exception {
        // Must run before any activity is built: setup alone already requests a buy intent, as the
        // assertion two lines below shows.
        serveBilling();
        PurchaseActivity activity = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        assertTrue(activity.findViewById(R.id.button_purcase).isEnabled());
        // Opening PurchaseActivity by itself requests one buy intent for extension.1.year and
        // starts its checkout for result.
        assertEquals(Arrays.asList("extension.1.year"), buyIntents);
        ShadowActivity.IntentForResult checkout = shadowOf(activity).getNextStartedActivityForResult();
        // The end is captured before the result arrives, so the later equality proves the purchase
        // did not extend the trial.
        long end = AppManager.getBehaviour().getTrialEnd();
        // The result carries RESPONSE_CODE 0, purchase JSON and a signature that does not verify.
        // The app must log billing-error and keep the trial end as it was.
        shadowOf(activity).receiveResult(checkout.intent, Activity.RESULT_OK, new Intent()
                .putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"extension.1.year\",\"purchaseTime\":1,\"purchaseToken\":\"t\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl"));
        ShadowLooper.idleMainLooper();
        assertEquals(end, AppManager.getBehaviour().getTrialEnd());
        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("FirebaseDatabase");
        // Only the newest FirebaseDatabase event is checked, so an older billing-error cannot
        // satisfy this.
        assertTrue(events.get(events.size() - 1).msg.contains("event=billing-error"));

        Preferences.create(app).setIntroShown(true);
        // The main screen's purchase button is enabled too. Its click issues a second buy request
        // for the same SKU and starts a checkout.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View button = main.findViewById(R.id.button_purcase);
        assertTrue(button.isEnabled());
        button.performClick();
        assertEquals(Arrays.asList("extension.1.year", "extension.1.year"), buyIntents);
        assertNotNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void billingNotSupportedShowsItsSnackbarAndNoPurchaseStarts() {
        // Nothing answers the bind here. After idling, the purchase button stays disabled, the
        // not-supported snackbar shows and no checkout starts.
        PurchaseActivity activity = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.findViewById(R.id.button_purcase).isEnabled());
        TextView snackbar = activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.snackbar_billing_not_supported), snackbar.getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    private void serveBilling() throws Exception {
        // setBackground is private, so reflection installs a direct executor (Runnable::run) on
        // the shared MainApplication.inApp billing object. Background calls then complete
        // synchronously inside setup and clicks.
        Method background = Billing.class.getDeclaredMethod("setBackground", Executor.class);
        background.setAccessible(true);
        background.invoke(MainApplication.inApp.getBilling(), (Executor) Runnable::run);
        // isBillingSupported returns 0 (the billing OK response). getBuyIntent returns
        // RESPONSE_CODE 0 and an immutable PendingIntent for a dummy "buy" action. Every other
        // method returns null or 0.
        IInAppBillingService.Stub service = new IInAppBillingService.Stub() {
            public int isBillingSupported(int v, String p, String t) { return 0; }
            public Bundle getSkuDetails(int v, String p, String t, Bundle s) { return null; }
            public Bundle getBuyIntent(int v, String p, String sku, String t, String d) {
                buyIntents.add(sku);
                Bundle answer = new Bundle();
                answer.putInt("RESPONSE_CODE", 0);
                answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(app, 0, new Intent("buy"), PendingIntent.FLAG_IMMUTABLE));
                return answer;
            }
            public Bundle getPurchases(int v, String p, String t, String c) { return null; }
            public int consumePurchase(int v, String p, String t) { return 0; }
            public int stub(int v, String p, String t) { return 0; }
            public Bundle getBuyIntentToReplaceSkus(int v, String p, List<String> o, String s, String t, String d) { return null; }
            public Bundle getBuyIntentExtraParams(int v, String p, String s, String t, String d, Bundle e) { return null; }
            public Bundle getPurchaseHistory(int v, String p, String t, String c, Bundle e) { return null; }
            public int isBillingSupportedExtraParams(int v, String p, String t, Bundle e) { return 0; }
        };
        // Registers the stub for the billing bind intent aimed at the Play Store package, so the
        // library's bindService call connects to it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "InAppBillingService"), service);
    }
}
