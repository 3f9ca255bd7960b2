/*
 * Keeps one shared helper that turns app events into named analytics events, most sent through
 * AnalyticsTracker and a few through GoogleAnalyticsTracker. ON_START of each registered activity
 * opens a tracker session, its ON_STOP ends one, and its ON_DESTROY unregisters the helper from
 * that activity. Event methods build a fresh parameter map on each call, so they share no state
 * beyond the singleton itself. Event names are passed as exact strings that mix hyphens and
 * underscores, so a renamed string becomes a different event.
 */
package com.dorrano.swipelock.free.analytics;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;
import android.support.v7.app.AppCompatActivity;

import com.zendavex.tracking.GoogleAnalyticsTracker;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsHelper implements LifecycleObserver {

    /**
     * volatile lets peekInstance read the field without the lock that getInstance takes.
     */
    private static volatile AnalyticsHelper instance;

    /**
     * Creates the helper on first call; synchronized stops two threads from each creating one.
     */
    public static synchronized AnalyticsHelper getInstance() {
        if (AnalyticsHelper.instance == null) {
            instance = new AnalyticsHelper();
        }
        return instance;
    }

    /**
     * Returns null until getInstance() has run once, and never creates the helper.
     */
    public static AnalyticsHelper peekInstance() {
        return instance;
    }

    /**
     * Adds the shared instance as observer, not the receiver; the two are the same when the
     * receiver came from getInstance(). One helper can observe several activities at once.
     */
    public void register(AppCompatActivity activity) {
        activity.getLifecycle().addObserver(instance);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void onStarted(LifecycleOwner owner) {
        AnalyticsTracker.startSession();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    void onStopped(LifecycleOwner owner) {
        AnalyticsTracker.endSession();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onDestroyed(LifecycleOwner owner) {
        // Drops the helper from this owner's observer list only; other registered activities keep
        // it.
        owner.getLifecycle().removeObserver(this);
    }

    public void logScreen(String screenName) {
        // Screen views go to GoogleAnalyticsTracker, not to the session tracker that the other
        // events use.
        GoogleAnalyticsTracker.trackScreen(screenName);
    }

    public void rateApp(int starsCount) {
        Map<String, Object> m = new HashMap<>();
        m.put("stars", starsCount);
        AnalyticsTracker.trackWithParams("rate", m);
    }

    public void openPlay(){
        AnalyticsTracker.track("open-play");
    }

    public void leaveFeedback(){
        AnalyticsTracker.track("leave-feedback");
    }

    public void openUninstall() {
        AnalyticsTracker.track("open-uninstall");
    }

    public void uninstall(){
        AnalyticsTracker.track("uninstall");
    }

    public void email(){
        AnalyticsTracker.track("email");
    }

    public void noEmailClient(){
        AnalyticsTracker.track("no-email-client");
    }

    public void openSettingsFromNotification(){
        AnalyticsTracker.track("open-settings-from-notification");
    }

    public void openPurchase(String sku){
        Map<String, Object> m = new HashMap<>();
        m.put("sku", sku);
        AnalyticsTracker.trackWithParams("open-purchase", m);
    }

    public void purchase(String sku, String orderId){
        Map<String, Object> m = new HashMap<>();
        m.put("sku", sku);
        m.put("orderId", orderId);
        AnalyticsTracker.trackWithParams("purchase", m);
    }

    public void purchaseConsumed(String sku, String orderId){
        Map<String, Object> m = new HashMap<>();
        m.put("sku", sku);
        m.put("orderId", orderId);
        AnalyticsTracker.trackWithParams("purchase_consumed", m);
    }

    public void cancelPurchase(){
        AnalyticsTracker.track("cancel-purchase");
    }

    public void billingNotSupported(){
        AnalyticsTracker.track("billing-not-supported");
    }

    /**
     * Shares the billing-error event name with billingErrorMessage but stores the value under the
     * key code, so the two forms differ only by parameter key.
     */
    public void billingErrorCode(int code){
        Map<String, Object> m = new HashMap<>();
        m.put("code", code);
        AnalyticsTracker.trackWithParams("billing-error", m);
    }

    /**
     * Sends the same billing-error event with the message under the key string.
     */
    public void billingErrorMessage(String error){
        Map<String, Object> m = new HashMap<>();
        m.put("string", error);
        AnalyticsTracker.trackWithParams("billing-error", m);
    }

    public void introStarted(){
        AnalyticsTracker.track("intro_started");
    }

    public void introDemoCompleted(){
        AnalyticsTracker.track("intro_demo-completed");
    }

    public void introSetupSkipped(){
        AnalyticsTracker.track("intro_setup-skipped");
    }

    public void introCompleted(){
        AnalyticsTracker.track("intro_completed");
    }

    public void permissionGranted(int permission){
        Map<String, Object> m = new HashMap<>();
        // Maps 0 to lock and 1 to drawOver; any other value, say 2, is sent as an empty string.
        String str = permission == 0 ? "lock" : permission == 1 ? "drawOver" : "";
        m.put("permission", str);
        AnalyticsTracker.trackWithParams("permission_granted", m);
    }

    /**
     * type and id are sent as raw numbers; their meaning rests with the caller.
     */
    public void adLoaded(int type, int id){
        Map<String, Object> m = new HashMap<>();
        m.put("type", type);
        m.put("id", id);
        AnalyticsTracker.trackWithParams("ad_loaded", m);
    }

    public void adLeftApplication(int type, int id){
        Map<String, Object> m = new HashMap<>();
        m.put("type", type);
        m.put("id", id);
        AnalyticsTracker.trackWithParams("ad_left-application", m);
    }

    public void adFailedToLoad(int type, int id, int errorCode){
        Map<String, Object> m = new HashMap<>();
        m.put("type", type);
        m.put("id", id);
        m.put("errorCode", errorCode);
        AnalyticsTracker.trackWithParams("ad_failed-to-load", m);
    }

    public void rewardedAdLoaded(){
        AnalyticsTracker.track("ad-rewarded_loaded");
    }

    public void rewardedAdOpened(){
        AnalyticsTracker.track("ad-rewarded_opened");
    }

    public void rewardedAdRewarded(String type, int amount){
        Map<String, Object> m = new HashMap<>();
        m.put("type", type);
        m.put("amount", amount);
        AnalyticsTracker.trackWithParams("ad-rewarded_rewarded", m);
    }

    public void rewardedAdLeftApplication(){
        AnalyticsTracker.track("ad-rewarded_left-application");
    }

    public void rewardedAdFailedToLoad(int errorCode){
        Map<String, Object> m = new HashMap<>();
        m.put("errorCode", errorCode);
        AnalyticsTracker.trackWithParams("ad-rewarded_failed-to-load", m);
    }

    public void trialViewed(){
        AnalyticsTracker.track("trial_viewed");
    }

    public void trialBackPressed(){
        AnalyticsTracker.track("trial_back-pressed");
    }

    //region Service

    public void powerOff(int by){
        // Example: by 1 sends Service/Lock with target swipe to GoogleAnalyticsTracker, then
        // power-off with by 1; by 7 sends an empty target but still sends 7 in the second event.
        String target = "";
        switch (by) {
            case 0:
                target = "button";
                break;
            case 1:
                target = "swipe";
                break;
            case 2:
                target = "notification";
                break;
        }
        GoogleAnalyticsTracker.trackEvent("Service", "Lock", target);

        Map<String, Object> m = new HashMap<>();
        m.put("by", by);
        AnalyticsTracker.trackWithParams("power-off", m);
    }

    public void deviceUnlocked(){
        AnalyticsTracker.track("device-unlocked");
    }

    public void autoStop(int t){
        Map<String, Object> m = new HashMap<>();
        m.put("t", t);
        AnalyticsTracker.trackWithParams("auto_stop", m);
    }

    /**
     * Sends the shared warning event with warningCode 0, while sendDrawOverWarning uses 1 for the
     * same event name.
     */
    public void sendDeviceAdminWarning(){
        Map<String, Object> m = new HashMap<>();
        m.put("warningCode", 0);
        AnalyticsTracker.trackWithParams("warning", m);
    }

    public void sendDrawOverWarning(){
        Map<String, Object> m = new HashMap<>();
        m.put("warningCode", 1);
        AnalyticsTracker.trackWithParams("warning", m);
    }

    /**
     * state is sent as given; callers decide its values.
     */
    public void serviceState(int state){
        Map<String, Object> m = new HashMap<>();
        m.put("state", state);
        AnalyticsTracker.trackWithParams("service", m);
    }

    /**
     * Sends free text as an analytics event, so msg goes out exactly as passed.
     */
    public void sendLog(String msg){
        Map<String, Object> m = new HashMap<>();
        m.put("msg", msg);
        AnalyticsTracker.trackWithParams("log", m);
    }

    //endregion

    public void openPlaySwipelockPlus(){
        AnalyticsTracker.track("open-play_swipelock+");
    }
}
