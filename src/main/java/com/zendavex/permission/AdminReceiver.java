package com.zendavex.permission;

import android.app.admin.DeviceAdminReceiver;

/**
 * The app's device admin component. Its policy (res/xml/device_admin.xml) asks only for
 * force-lock, which lets PermissionChecker.lockNow lock the screen.
 */
public class AdminReceiver extends DeviceAdminReceiver {
}
