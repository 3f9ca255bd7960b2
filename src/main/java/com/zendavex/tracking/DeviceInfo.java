/*
 * Collects facts about the running app and device. The constructor reads the display metrics, the
 * package version and the installer once and stores them in fields, which the plain getters return
 * unchanged. The Build-based getters, getLanguage, getTotalRam and the ABI getters read live
 * values on each call. getAndroidId and readVersionCode are static and need no instance.
 */
package com.zendavex.tracking;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;

public class DeviceInfo {

    private String packageName;
    private String versionName;
    private int versionCode;
    private String installerPackage;

    private int height;
    private int width;
    private int densityDpi;
    private float xdpi;
    private float ydpi;
    private final Context context;

    public DeviceInfo(Context context) {
        this.context = context;

        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);

        densityDpi = dm.densityDpi;
        xdpi = dm.xdpi;
        ydpi = dm.ydpi;

        Point point = new Point();
        // getRealSize gives the full physical size, including areas that system decorations use.
        display.getRealSize(point);

        final Configuration config = context.getResources().getConfiguration();

        // For any other orientation value, height and width keep their default of 0, and
        // getResolution then yields "0x0".
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            height = point.y;
            width = point.x;
        }
        else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            height = point.x;
            width = point.y;
        }

        final PackageManager pm = context.getPackageManager();
        packageName = context.getPackageName();

        try {
            // If the lookup throws, versionName stays null and versionCode stays 0.
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            this.versionName = pi.versionName;
            this.versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // This may return null when no installer is recorded for the package.
        installerPackage = pm.getInstallerPackageName(packageName);

    }

    @SuppressLint("HardwareIds")
    public static final String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public final String getSerial() {
        return Build.SERIAL;
    }

    public final String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public final String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public final String getModel() {
        return Build.MODEL;
    }

    public final String getDevice() {
        return Build.DEVICE;
    }

    public final String getBoard() {
        return Build.BOARD;
    }

    public final String getOsRelease() {
        return Build.VERSION.RELEASE;
    }

    public final int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public final String getInstallerPackage() {
        return installerPackage;
    }

    public final String getPackageName() {
        return packageName;
    }

    public final String getVersionName() {
        return versionName;
    }

    public final int getVersionCode() {
        return versionCode;
    }

    /**
     * Returns -1 when the package lookup fails; FirebaseTracker treats -1 as an unknown version.
     */
    public static final int readVersionCode(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return -1;
        }
    }


    public final String getResolution() {
        // The leading "" makes the + operators join strings instead of adding ints, so width 1920
        // and height 1080 give "1920x1080".
        return "" + width + "x" + height;
    }

    public final int getDensityDpi() {
        return densityDpi;
    }

    public final float getXdpi() {
        return xdpi;
    }
    public final float getYdpi() {
        return ydpi;
    }

    public final long getTotalRam() {
        // On API 16 and above, totalMem is in bytes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            return memoryInfo.totalMem;
        }

        RandomAccessFile reader = null;
        String line;
        long totalRam;

        try {
            reader = new RandomAccessFile("/proc/meminfo", "r");
            line = reader.readLine();
            // Every non-digit is stripped from the first line, so "MemTotal: 2048000 kB" becomes
            // 2048000, the kilobyte figure that the file reports.
            totalRam = Integer.parseInt(line.replaceAll("\\D+", ""));
        }
        catch (IOException e) {
            /* Reading total ram failed, return 0 */
            return 0;
        }
        finally {
            // The finally block closes the file on both success and IOException; a failure while
            // closing is ignored.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    /* do nothing */
                }
            }
        }

        return totalRam;
    }

    public final String getAbis32() {
        // Stays null below Lollipop, where the ABI lists are not read.
        String result = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final String[] abis = Build.SUPPORTED_32_BIT_ABIS;
            final StringBuilder stringBuilder = new StringBuilder();

            if (abis.length > 0) {
                for (String item : abis) {
                    stringBuilder.append(item).append("_");
                }
                // Each ABI is followed by "_", so this removes the trailing separator:
                // {"armeabi-v7a","armeabi"} gives "armeabi-v7a_armeabi". An empty array gives "".
                stringBuilder.deleteCharAt(stringBuilder.lastIndexOf("_"));
            }
            else {
                stringBuilder.append("");
            }

            result = stringBuilder.toString();
        }
        return result;

    }

    public final String getAbis64() {
        String result = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final String[] abis = Build.SUPPORTED_64_BIT_ABIS;
            final StringBuilder stringBuilder = new StringBuilder();

            if (abis.length > 0) {
                for (String item : abis) {
                    stringBuilder.append(item).append("_");
                }
                // Same joining as getAbis32; a device with no 64-bit ABIs gives "".
                stringBuilder.deleteCharAt(stringBuilder.lastIndexOf("_"));
            }
            else {
                stringBuilder.append("");
            }

            result = stringBuilder.toString();
        }
        return result;

    }
}
