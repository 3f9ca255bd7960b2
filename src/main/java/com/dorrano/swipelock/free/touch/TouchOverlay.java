/*
 * Keeps an overlay window holding a TouchArea. From TouchSettings it sizes a thin strip along the
 * chosen edge and adds it through WindowManager. When a touch is allowed, the window grows to the
 * full real display so the swipe can be followed anywhere. When the swipe's outcome is reported, a
 * delayed restore shrinks the window back to the strip and re-arms the area: after 2000 ms if it
 * expanded, when the context's activate is also called, and after 250 ms otherwise. The context
 * passed in must implement OverlayListener, because each callback casts it to that type.
 */
package com.dorrano.swipelock.free.touch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;

import java.lang.reflect.Field;

public class TouchOverlay
{
    public interface OverlayListener
    {
        boolean checkPermission();
        void activate();
    }

    /**
     * Strip size in pixels and its gravity, computed once in the constructor and reapplied by
     * updateGeometry after each swipe.
     */
    private static class Geometry
    {
        public int width;
        public int height;
        public int gravity;
    }

    TouchOverlay(Context context, final TouchSettings settings)
    {
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        Display defaultDisplay = windowManager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        defaultDisplay.getMetrics(metrics);
        // Strip lengths are based on these metrics, while the full-screen window uses the real
        // display size below, which includes any area the metrics leave out.
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;

        Point point = new Point();
        defaultDisplay.getRealSize(point);
        realWidth = point.x;
        realHeight = point.y;

        area = new TouchArea(context, settings.edge, new TouchArea.Listener()
        {
            @Override
            public boolean canActivate()
            {
                // On success the window is made full screen first, and then the area receives the
                // real size, so its ratios span the whole display.
                if (((OverlayListener) context).checkPermission())
                {
                    setFullscreen();
                    area.setScreenSize(realWidth, realHeight);
                    return true;
                }
                return false;
            }

            @Override
            public void onStateChanged(boolean expanded)
            {
                if (expanded)
                {
                    handler.postDelayed(restoreRunnable, 2000);
                    ((OverlayListener) context).activate();
                }
                else
                    handler.postDelayed(restoreRunnable, 250);
            }
        });

        // geometry must be set before createLayoutParams reads it, and the params must exist
        // before addView.
        geometry = computeGeometry(context, settings);
        createLayoutParams();
        windowManager.addView(area, layoutParams);
    }

    /**
     * Field initializers run before the constructor body, so handler and restoreRunnable already
     * exist when the listener first posts. The Handler uses the looper of the constructing thread.
     */
    private Handler handler = new Handler();
    /**
     * Order matters: the widget is dropped, the window is shrunk back to the strip, and only then
     * is the area re-armed, so no drag starts on the full-screen window.
     */
    private Runnable restoreRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            area.pause();
            updateGeometry();
            area.reset();
        }
    };

    /**
     * The pending restore is removed first so it cannot run against a window that has been
     * removed; the view leaves the window manager before its observers are released.
     */
    public void destroy()
    {
        handler.removeCallbacks(restoreRunnable);
        handler = null;
        windowManager.removeView(area);
        windowManager = null;
        area.release();
        area = null;
        layoutParams = null;
    }

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private TouchArea area;
    private Geometry geometry;

    private int screenWidth;
    private int screenHeight;
    private int realWidth;
    private int realHeight;

    /// МЕТОДЫ ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @SuppressLint("RtlHardcoded")
    private Geometry computeGeometry(Context context, TouchSettings settings)
    {
        Geometry geometry = new Geometry();
        Resources resources = context.getResources();
        int verticalGravity = Gravity.BOTTOM;
        int horizontalGravity = Gravity.LEFT;
        switch (settings.edge)
        {
            case 0: // bottom edge
                if (settings.position == 0)
                    horizontalGravity = Gravity.RIGHT;
                else if (settings.position == 1)
                    horizontalGravity = Gravity.CENTER;
                geometry.gravity = Gravity.BOTTOM | horizontalGravity;
                // length is a percent of the screen side, multiplied before dividing to keep
                // integer precision: 1080 * 50 / 100 = 540.
                geometry.width = screenWidth * settings.length / 100;
                geometry.height = (int)(settings.thickness * resources.getDisplayMetrics().density + 0.5f); break;

            case 1: // right edge
                if (settings.position != 0)
                {
                    if (settings.position == 1)
                        verticalGravity = Gravity.CENTER;
                    else
                        verticalGravity = Gravity.TOP;
                }
                geometry.gravity = Gravity.RIGHT | verticalGravity;
                geometry.width = (int)(settings.thickness * resources.getDisplayMetrics().density + 0.5f);
                geometry.height = screenHeight * settings.length / 100; break;

            case 2: // left edge
                if (settings.position != 0)
                {
                    if (settings.position == 1)
                        verticalGravity = Gravity.CENTER;
                    else
                        verticalGravity = Gravity.TOP;
                }
                geometry.gravity = Gravity.LEFT | verticalGravity;
                geometry.width = (int)(settings.thickness * resources.getDisplayMetrics().density + 0.5f);
                geometry.height = screenHeight * settings.length / 100; break;

            case 3: // top edge
                if (settings.position == 0)
                    horizontalGravity = Gravity.RIGHT;
                else if (settings.position == 1)
                    horizontalGravity = Gravity.CENTER;
                geometry.gravity = Gravity.TOP | horizontalGravity;
                geometry.width = screenWidth * settings.length / 100;
                geometry.height = (int)(settings.thickness * resources.getDisplayMetrics().density + 0.5f); break;

            default: break;
        }
        return geometry;
    }

    /**
     * TYPE_APPLICATION_OVERLAY is required from O on, and the older type is used before that.
     * NOT_FOCUSABLE together with NOT_TOUCH_MODAL passes touches outside the window on to the
     * windows below and takes no key focus. The layout flags let the window extend over the system
     * bar areas.
     */
    private void createLayoutParams()
    {
        int layoutType;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            layoutType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        else //noinspection deprecation
            layoutType = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;

        int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;

        // The x and y offsets of 0 are measured from the edge that gravity picks.
        layoutParams = new WindowManager.LayoutParams(geometry.width, geometry.height, 0, 0, layoutType, flags, PixelFormat.TRANSLUCENT);
        layoutParams.gravity = geometry.gravity;
        layoutParams.setTitle("SwipeLock");
        // Runs after the params exist, because it edits this instance.
        applyPrivateFlags();
    }

    private void updateGeometry()
    {
        layoutParams.width = geometry.width;
        layoutParams.height = geometry.height;
        layoutParams.gravity = geometry.gravity;
        windowManager.updateViewLayout(area, layoutParams);
    }

    @SuppressLint("RtlHardcoded")
    private void setFullscreen()
    {
        layoutParams.width = realWidth;
        layoutParams.height = realHeight;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        windowManager.updateViewLayout(area, layoutParams);
    }

    /**
     * Uses reflection on the hidden privateFlags field to OR in the value of
     * PRIVATE_FLAG_NO_MOVE_ANIMATION; that constant is static, so the object passed to getInt is
     * ignored. If any lookup or access fails, the params keep their original flags.
     */
    private void applyPrivateFlags()
    {
        try
        {
            Class<?> paramsClass = Class.forName("android.view.WindowManager$LayoutParams");
            Field privateFlagsValue = paramsClass.getField("privateFlags");
            Field noMoveAnimationValue = paramsClass.getField("PRIVATE_FLAG_NO_MOVE_ANIMATION");
            int origValue = privateFlagsValue.getInt(layoutParams);
            int newValue = origValue | noMoveAnimationValue.getInt(layoutParams);
            privateFlagsValue.setInt(layoutParams, newValue);
        }
        catch (Exception e) { /* hidden fields may be unavailable; ignored */ }
    }
}
