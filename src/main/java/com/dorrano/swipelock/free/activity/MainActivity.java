/*
 * Hosts a four-page pager (rating, settings, purchase, uninstall) under a navigation toolbar,
 * together with a touch-area preview scene built from the stored preferences. On first launch it
 * hands off to the intro and stops. Otherwise it starts the touch service if that is enabled and
 * sets up in-app purchase checkout. Settings callbacks from the fragments update the preview and
 * reach TouchService either by starting it with extras or through broadcasts. Activity results go
 * to checkout first and, if checkout does not handle them, to a shared observer.
 */
package com.dorrano.swipelock.free.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.google.android.gms.ads.MobileAds;
import com.dorrano.swipelock.free.AppManager;
import com.dorrano.swipelock.free.R;
import com.dorrano.swipelock.free.analytics.AnalyticsHelper;
import com.dorrano.swipelock.free.email.EmailIntents;
import com.dorrano.swipelock.free.features.Feature;
import com.dorrano.swipelock.free.fragment.PurchaseFragment;
import com.dorrano.swipelock.free.fragment.RatingFragment;
import com.dorrano.swipelock.free.fragment.SettingsFragment;
import com.dorrano.swipelock.free.fragment.UninstallFragment;
import com.dorrano.swipelock.free.Preferences;
import com.dorrano.swipelock.free.inapp.CheckoutPurchase;
import com.dorrano.swipelock.free.intro.IntroActivity;
import com.dorrano.swipelock.free.touch.TouchService;
import com.dorrano.swipelock.free.ui.Refreshable;
import com.dorrano.swipelock.free.ui.SwipePagerAdapter;
import com.dorrano.swipelock.free.ui.TouchAreaScene;
import com.dorrano.swipelock.free.util.ActivityResultObserver;
import com.zendavex.navigationtoolbar.NavigationToolbar;
import com.zendavex.tracking.FirebaseTracker;
import com.zendavex.tracking.GoogleAnalyticsTracker;

import org.solovyev.android.checkout.Purchase;

public final class MainActivity extends AppCompatActivity
        implements PurchaseFragment.OnPurchaseListener, SettingsFragment.OnSettingsListener {

    private ViewPager viewPager;
    private CheckoutPurchase checkout;
    private SwipePagerAdapter pagerAdapter;
    private TouchAreaScene touchAreaScene;
    private NavigationToolbar toolbar;

    /**
     * Receives every activity result that checkout does not claim in onActivityResult.
     */
    private ActivityResultObserver activityResultHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        AnalyticsHelper.peekInstance().register(this);

        Preferences preferences = Preferences.create(this);

        //---if first Launch---
        if (!preferences.isIntroShown()) {
            Intent intent = new Intent(MainActivity.this, IntroActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return;
        }

        setContentView(R.layout.activity_main);

        // Within 604800000 milliseconds of the install time, the tracker's dispatch interval is
        // set to 10.
        if (System.currentTimeMillis() - FirebaseTracker.getInstallTime(this) < 604800000L) {
            GoogleAnalyticsTracker.setDispatchInterval(10);
        }

        if ("productPlay".equals("productPlay")) {
            MobileAds.initialize(this, getString(R.string.admob_application_code));
        }

        activityResultHandler = new ActivityResultObserver(this);

        // The preview scene is built from the saved edge, position, length and thickness.
        // onSettingsChanged later pushes new values into it.
        touchAreaScene = new TouchAreaScene(
                this,
                findViewById(R.id.scene_root),
                preferences.getEdgeList(),
                preferences.getPosition(),
                preferences.getLength(),
                preferences.getThickness());

        // Fetched here so the checkout listener below can flag readiness on this activity's shared
        // ViewModel.
        CallbackViewModel viewModel = CallbackViewModel.getInstance(MainActivity.this);

        //---create pager area---
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // A toolbar tap scrolls the pager to the tapped index with animation. The pager listener
        // below then echoes the index back to the toolbar.
        toolbar.setListener(index -> viewPager.setCurrentItem(index, true));
        toolbar.setSelectedState(0);

        pagerAdapter = new SwipePagerAdapter(getSupportFragmentManager(),
                new SwipePagerAdapter.PageSource() {

                    @Override
                    public Fragment getItem(int index) {

                        // Indexes 0 to 3 map to the same pages that getScreenName names. Any other
                        // index yields null, but getCount limits the pager to four pages.
                        switch (index) {
                            case 0:
                                return new RatingFragment();
                            case 1:
                                return new SettingsFragment();
                            case 2:
                                return new PurchaseFragment();
                            case 3:
                                return new UninstallFragment();
                        }

                        return null;
                    }

                    @Override
                    public int getCount() {

                        return 4;
                    }
                });

        viewPager = findViewById(R.id.viewpager);
        // A limit of 4 with only four pages keeps every page alive, so a page never loses its
        // state when the user moves away from it.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setEnabled(false);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // Called on every scroll frame, so the preview is reset as soon as a page change
                // begins.
                touchAreaScene.reset();
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageSelected(int index) {
                toolbar.setSelectedState(index);
                // Only a fragment the adapter has cached and that implements Refreshable is
                // refreshed; any other page is left as it is.
                Fragment fragmentAtPosition = pagerAdapter.getCachedFragment(index);

                if (fragmentAtPosition instanceof Refreshable) {
                    ((Refreshable) fragmentAtPosition).refresh();
                }

                AnalyticsHelper.peekInstance().logScreen(getScreenName(index));
            }
        });

        // Both known actions open page 1, settings, without animation, and the page listener then
        // handles that selection. A launch with no action logs the start screen directly. Any
        // other action logs nothing here.
        String action = getIntent().getAction();
        if (action != null) {
            switch (action) {
                case "end intro":
                    viewPager.setCurrentItem(1, false);
                    break;
                case "open settings":
                    viewPager.setCurrentItem(1, false);
                    AnalyticsHelper.peekInstance().openSettingsFromNotification();
                    break;
            }
        } else {
            AnalyticsHelper.peekInstance().logScreen(getScreenName(0));
        }

        // This plain start sends no extras. On Android O and later, startForegroundService is
        // required to start a service from an app that may be in the background.
        if (preferences.isEnabled()) {
            Intent intent = new Intent(MainActivity.this, TouchService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        }

        checkout = new CheckoutPurchase(this, new CheckoutPurchase.Listener() {

            @Override
            public void onReady() {

                // The viewModel captured from onCreate turns true once billing is usable, which
                // lets observers of CallbackViewModel react.
                viewModel.result.setValue(true);
            }

            @Override
            public void onPurchased(Purchase purchase) {

                AnalyticsHelper.peekInstance().purchase(purchase.sku, purchase.orderId);
                // A purchase extends the app by a year. The purchase fragment, if it is found by
                // that id, then redraws its expiration date.
                AppManager.getBehaviour().extendByYear();
                PurchaseFragment purchaseFragment = (PurchaseFragment) getSupportFragmentManager().findFragmentById(R.id.purchase_fragment);
                if (purchaseFragment != null) {
                    purchaseFragment.updateExpirationDate();
                }
                // The snackbar is anchored to the first child of the content root, the same anchor
                // the billing-not-supported message uses.
                Snackbar.make(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0),
                        R.string.snackbar_purchased,
                        Snackbar.LENGTH_LONG).show();
            }

            @Override
            public void onError(int response, Exception e) {

                // Response -1 also shows a snackbar. Responses 8 and 7 are logged as error codes 1
                // and 2, and 1 is logged as a cancelled purchase. Every other response logs the
                // exception text.
                if (response == -1) {
                    AnalyticsHelper.peekInstance().billingNotSupported();
                    Snackbar.make(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0),
                            R.string.snackbar_billing_not_supported,
                            Snackbar.LENGTH_LONG).show();
                } else if (response == 8) {
                    AnalyticsHelper.peekInstance().billingErrorCode(1);
                } else if (response == 7) {
                    AnalyticsHelper.peekInstance().billingErrorCode(2);
                } else if (response == 1) {
                    AnalyticsHelper.peekInstance().cancelPurchase();
                } else {
                    AnalyticsHelper.peekInstance().billingErrorMessage(e.toString());
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem menuVersion = menu.findItem(R.id.action_version);
        // The version shown in the menu is this fixed string, not a value read from the package.
        menuVersion.setTitle("5.0.9");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //---the "send email" option was selected---
        if (id == R.id.action_send_email) {
            AnalyticsHelper.peekInstance().email();
            String bodyText = "id: " + FirebaseTracker.getAppInstanceId();
            String[] emailAddress = {getString(R.string.email_address)};
            // A null return from sendEmail is logged as no email client being available. The body
            // carries the Firebase app instance id.
            if (EmailIntents.sendEmail(MainActivity.this,
                    emailAddress,
                    getString(R.string.email_subject),
                    null,
                    bodyText) == null) AnalyticsHelper.peekInstance().noEmailClient();
            return true;
        }

        if (!"play".equals("play")
                && Feature.isEnabled(this, id)) return true;

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Checkout gets the first look at each result; the observer sees only the results checkout
        // reports as not handled.
        if (!checkout.handleActivityResult(requestCode, resultCode, data)) {
            activityResultHandler.forwardResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPurchase() {

        if ("product".equals("product")) {
            checkout.purchase("extension.1.year");
        } else {
            checkout.purchase("android.test.purchased");
        }
        // The open-purchase event is always logged with the extension.1.year SKU.
        AnalyticsHelper.peekInstance().openPurchase("extension.1.year");
    }

    @Override
    public void onServiceEnabledChanged(boolean serviceEnabled) {

        // Enabling starts the service with every current preference as an extra, so it comes up
        // fully configured. Disabling stops it.
        if (serviceEnabled) {
            Preferences prefs = Preferences.create(this);
            Intent intent = new Intent(MainActivity.this, TouchService.class);
            intent.putExtra("edge", prefs.getEdgeList());
            intent.putExtra("position", prefs.getPosition());
            intent.putExtra("length", prefs.getLength());
            intent.putExtra("thickness", prefs.getThickness());
            intent.putExtra("hide_control_bar", prefs.isHideControlBar());
            intent.putExtra("lock_screen_show", prefs.isLockScreen());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        } else {
            Intent intent = new Intent(MainActivity.this, TouchService.class);
            stopService(intent);
        }
    }

    @Override
    public void onTriggerLengthChanged(int triggerLength) {

        // The new length reaches the running service only through this broadcast; nothing is saved
        // here.
        Intent intent = new Intent("com.dorrano.swipelock.free.change_trigger_length");
        intent.putExtra("trigger_length", triggerLength);
        sendBroadcast(intent);
    }

    @Override
    public void onSettingsChanged(SettingsFragment.SettingsState state) {

        // The preview is updated first, then the same four values are broadcast so the service can
        // reconfigure its window.
        touchAreaScene.updateSettings(this, state.edge, state.position, state.length, state.thickness);
        Intent intent = new Intent("com.dorrano.swipelock.free.reconfig_window");

        intent.putExtra("edge", state.edge);
        intent.putExtra("position", state.position);
        intent.putExtra("length", state.length);
        intent.putExtra("thickness", state.thickness);

        sendBroadcast(intent);
    }

    @Override
    public void onHideControlBarChanged(Boolean hideControlBar) {

        Intent intent = new Intent("com.dorrano.swipelock.free.change_hide_control_bar");
        intent.putExtra("hide_control_bar", hideControlBar);
        sendBroadcast(intent);
    }

    @Override
    public void onLockScreenChanged(boolean lockScreen) {

        Intent intent = new Intent("com.dorrano.swipelock.free.change_lock_screen_show");
        intent.putExtra("lock_screen_show", lockScreen);
        sendBroadcast(intent);
    }

    /**
     * The names follow the page order in getItem, for example index 2 gives Trial Screen. Indexes
     * outside 0 to 3 give null.
     */
    protected String getScreenName(int index) {

        switch (index) {
            case 0:
                return "Start Screen";
            case 1:
                return "Settings Screen";
            case 2:
                return "Trial Screen";
            case 3:
                return "Help Screen";
        }
        return null;
    }
}
