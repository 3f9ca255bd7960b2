/*
 * Picks and holds one startup object per process. onCreate stores the singleton and calls
 * getDelegate, which reads the current process name by reflection. It then constructs
 * ServiceApplication for the service process or MainApplication for any other process, passing
 * this Application as the Context. The delegate is kept in an instance field and is built once,
 * provided construction succeeds. onTerminate passes cleanup on to the delegate through the
 * Terminable interface.
 */
package com.dorrano.swipelock.free.application;

import android.app.Application;
import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AppApplication extends Application {
    /**
     * Set in onCreate; every static method dereferences it, so none of them may run before
     * onCreate.
     */
    private static AppApplication instance;

    // Delegate is initialized lazily, when getDelegate is called
    private Object delegate = null;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // Initialize Delegate at this point
        getDelegate();
    }

    /**
     * Creates the delegate for the current process on first call and returns it.
     */
    synchronized public static Object getDelegate() {
        // Synchronized on the class, so concurrent first calls build only one delegate; a failed
        // construction leaves the field null and the next call tries again.
        if (instance.delegate == null) {
            // A null process name, which readProcessName returns when reflection fails, does not
            // match here and falls through to the main delegate.
            if ("com.dorrano.swipelock.free:touchservice".equals(instance.readProcessName())) {
                createDelegate(ServiceApplication.class);
            } else {
                createDelegate(MainApplication.class);
            }
        }
        return instance.delegate;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        // Cleanup runs only if a delegate was built and it implements Terminable; both delegates
        // shown here do.
        if (instance.delegate != null) {
            if (instance.delegate instanceof Terminable) {
                ((Terminable)instance.delegate).terminate();
            }
        }
    }

    private static void createDelegate(Class<?> delegateClass) {
        try {
            // The delegate class needs a public constructor taking a single Context; the four
            // reflective failures below are printed and swallowed, leaving the delegate null.
            instance.delegate = delegateClass.getConstructor(Context.class).newInstance(instance);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null instead of throwing when any reflective step fails, such as a missing field or
     * method.
     */
    private String readProcessName() {
        String processName = null;
        try {
            // Reads the process name from the hidden ActivityThread via mLoadedApk
            Field mLoadedApkField = getClass().getField("mLoadedApk");
            mLoadedApkField.setAccessible(true);
            Object mLoadedApk = mLoadedApkField.get(this);
            Field mActivityThread = mLoadedApk.getClass().getDeclaredField("mActivityThread");
            mActivityThread.setAccessible(true);
            Object activityThread = mActivityThread.get(mLoadedApk);
            Method getProcessName = activityThread.getClass().getDeclaredMethod("getProcessName");
            processName = (String) getProcessName.invoke(activityThread);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return processName;
    }

    /**
     * Implemented by delegates that need cleanup on termination
     */
    interface Terminable {
        /**
         * Called from onTerminate on the current delegate.
         */
        void terminate();
    }
}
