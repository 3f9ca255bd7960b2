/*
 * Writes analytics events as maps under "/events" in the Firebase Realtime Database, each tagged
 * with a timestamp, the stored instance id and the event name. init must run with the Application
 * before any tracking call. It initializes FirebaseApp and sets the static appInstanceId from the
 * "eventsflow" SharedPreferences. On the first launch it stores the id, version code and install
 * time and sends "_first_open" with device details. On later launches it sends "_updated" when the
 * version code has changed.
 */
package com.zendavex.tracking;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.util.ProcessUtils;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;

public class FirebaseTracker {

    private static String appInstanceId;

    public static String getAppInstanceId() {
        return appInstanceId;
    }

    /**
     * Create tracker from Application Context.
     * @param context Should be only Application context.
     */
    public static void init(final Context context) {
        // Only an Application instance passes; an Activity context throws IllegalStateException
        // with the current process name.
        if (!(context instanceof Application)) {
            throw new IllegalStateException(
                    "FirebaseTracker is not initialized in this process "
                            + ProcessUtils.getMyProcessName()
                            + ". Make sure to call FirebaseTracker.addActivity(Context) witch Application Context.");
        }
        FirebaseApp.initializeApp(context);
        initSession(context);
    }

    public static void trackEvent(String event) {
        // push() creates a child with a generated unique key, so events never overwrite one
        // another.
        getEventsReference().push()
                .setValue(buildEvent(event));
    }

    public static void trackEventWithData(String event, Map<String, Object> data) {
        Map<String, Object> eventMap = buildEvent(event);
        // The caller's map is nested under "data" beside the standard fields built by buildEvent.
        eventMap.put("data", data);
        getEventsReference().push()
                .setValue(eventMap);
    }

    public static void trackStartSession() {
        getEventsReference().push()
                .setValue(buildEvent("_start_session"));
    }

    public static void trackEndSession() {
        getEventsReference().push()
                .setValue(buildEvent("_end_session"));
    }

    public static long getInstallTime(Context context) {
        // Returns 0 if init has never stored an install time.
        return context.getApplicationContext().getSharedPreferences("eventsflow", Context.MODE_PRIVATE)
            .getLong("install_time", 0);
    }

    @SuppressLint("ApplySharedPref")
    private static void initSession(final Context context) {
        SharedPreferences prefs = context.getSharedPreferences("eventsflow", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // "first_open" defaults to true when it is absent, so this branch runs only until the
        // commit below stores false.
        if (prefs.getBoolean("first_open", true)) {
            editor.putBoolean("first_open", false);

            // The Android ID becomes the instance id; it is persisted and reused on every later
            // launch.
            appInstanceId = DeviceInfo.getAndroidId(context);
            editor.putString("app_instance_id", appInstanceId);

            editor.putInt("app_version_code", DeviceInfo.readVersionCode(context));

            editor.putLong("install_time", System.currentTimeMillis());

            // commit writes synchronously, so the first-open state is stored before the event is
            // sent.
            editor.commit();

            trackFirstOpen(context);
        }
        else {
            // Falls back to "" if no id was stored.
            appInstanceId = prefs.getString("app_instance_id", "");
            int versionCode = DeviceInfo.readVersionCode(context);
            // The default of -2 matches neither a real code nor the -1 failure value. For example,
            // a stored 5 and a current 6 store 6 and send "_updated"; a failed lookup sends
            // nothing.
            if (versionCode != -1 && versionCode != prefs.getInt("app_version_code",-2)) {
                editor.putInt("app_version_code", versionCode);
                editor.commit();

                trackUpdate(versionCode);
            }

        }

    }

    /**
     * Returns a HashMap so that callers can add "data" and "protocol_version" before pushing it.
     */
    private static HashMap<String, Object> buildEvent(String event) {
        HashMap<String, Object> eventMap = new HashMap<>();
        eventMap.put("timestamp", System.currentTimeMillis());
        eventMap.put("uid", appInstanceId);
        eventMap.put("event", event);
        return eventMap;
    }

    private static void trackFirstOpen(Context context) {
        // A fresh DeviceInfo snapshot is taken at the moment of first open.
        DeviceInfo deviceInfo = new DeviceInfo(context);

        HashMap<String, Object> data = new HashMap<>();
        data.put("app_id", deviceInfo.getPackageName());
        data.put("app_version", deviceInfo.getVersionName());
        data.put("app_version_code", deviceInfo.getVersionCode());

        data.put("os_version", deviceInfo.getOsRelease());
        data.put("os_version_sdk", deviceInfo.getSdkVersion());

        data.put("app_store", deviceInfo.getInstallerPackage());
        data.put("user_default_language", deviceInfo.getLanguage());

        data.put("device_serial", deviceInfo.getSerial());
        data.put("device_manufacturer", deviceInfo.getManufacturer());
        data.put("device_model", deviceInfo.getModel());
        data.put("device_name", deviceInfo.getDevice());
        data.put("device_board", deviceInfo.getBoard());
        data.put("device_total_ram", deviceInfo.getTotalRam());

        data.put("device_ABIS_32", deviceInfo.getAbis32());
        data.put("device_ABIS_64", deviceInfo.getAbis64());

        data.put("device_display_resolution", deviceInfo.getResolution());

        data.put("device_screen_density", deviceInfo.getDensityDpi());
        data.put("device_screen_xdpi", deviceInfo.getXdpi());
        data.put("device_screen_\u043ddpi", deviceInfo.getYdpi());

        HashMap<String, Object> eventMap = buildEvent("_first_open");
        // Only the first-open and update events carry protocol_version "1"; plain events built by
        // trackEvent do not.
        eventMap.put("protocol_version", "1");

        eventMap.put("data", data);

        getEventsReference().push()
                .setValue(eventMap);
    }

    private static void trackUpdate(int versionCode) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("app_version_code", versionCode);

        HashMap<String, Object> eventMap = buildEvent("_updated");
        eventMap.put("protocol_version", "1");

        eventMap.put("data", data);

        getEventsReference().push()
                .setValue(eventMap);
    }

    private static DatabaseReference getEventsReference() {
        // getInstance uses the default FirebaseApp, which init must have initialized first.
        return FirebaseDatabase.getInstance()
                .getReference("/events");
    }
}
