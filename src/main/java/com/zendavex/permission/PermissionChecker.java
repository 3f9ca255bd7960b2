/*
 * Static helpers that check, request and use the two grants. The checks query DevicePolicyManager
 * and Settings on every call and cache nothing. The request methods open system screens for a
 * result, so the caller rechecks with the same methods in onActivityResult. Every admin operation
 * names the same ComponentName, built from AdminReceiver.
 */
package com.zendavex.permission;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * The two grants the app needs: device admin (to lock the screen) and drawing over other apps.
 */
public class PermissionChecker {

    public static boolean isDeviceAdminActive(Context context) {
        // isAdminActive matches by component, so it reports only on this app's AdminReceiver and
        // not on any other active admin.
        return getDevicePolicyManager(context).isAdminActive(getAdminComponent(context));
    }

    /**
     * Before Android 6.0 the permission is granted at install, so the answer is always true.
     */
    public static boolean canDrawOverlays(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return true;
    }

    /**
     * True only when both grants are in place.
     */
    public static boolean isGranted(Context context) {
        // The device admin check runs first, and && skips the overlay check when the admin is
        // missing.
        return isDeviceAdminActive(context) && canDrawOverlays(context);
    }

    /**
     * Opens the system screen that activates the app's device admin, showing the explanation.
     * The outcome reaches the activity's onActivityResult under requestCode.
     */
    public static void requestDeviceAdmin(Activity activity, int requestCode, String explanation) {
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        // EXTRA_DEVICE_ADMIN names the receiver that the system screen offers to activate.
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, getAdminComponent(activity));
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, explanation);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the system setting for drawing over other apps for this package (Android 6.0 and
     * later). The outcome reaches the activity's onActivityResult under requestCode.
     */
    public static void requestOverlayPermission(Activity activity, int requestCode) {
        // The package: URI opens the setting for this app directly rather than the list of all
        // apps.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Deactivates the app's device admin, which Android requires before the app can be
     * uninstalled.
     */
    public static void removeDeviceAdmin(Context context) {
        getDevicePolicyManager(context).removeActiveAdmin(getAdminComponent(context));
    }

    /**
     * Locks the screen at once. Needs an active device admin, or DevicePolicyManager throws a
     * SecurityException.
     */
    public static void lockNow(Context context) {
        getDevicePolicyManager(context).lockNow();
    }

    private static DevicePolicyManager getDevicePolicyManager(Context context) {
        return (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    private static ComponentName getAdminComponent(Context context) {
        // A new ComponentName is built on each call. It compares equal by package and class name,
        // so repeated calls refer to the same admin.
        return new ComponentName(context, AdminReceiver.class);
    }
}
