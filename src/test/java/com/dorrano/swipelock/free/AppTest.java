/*
 * Gives each test a fresh start by undoing what the app's previous run left in static fields.
 * endProcess runs the application's teardown, then nulls the delegate and each known singleton by
 * reflection. It also closes the database it detached and empties FileProvider's path cache.
 * installMailApp lets a test make a mailto: intent resolvable.
 */
package com.dorrano.swipelock.free;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.FileProvider;

import com.dorrano.swipelock.free.application.AppApplication;
import com.dorrano.swipelock.free.appvars.AppVariablesDatabase;
import com.dorrano.swipelock.free.touch.TouchService;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: each test is one run of the app's process, started by Robolectric as Android
 * starts it (AppApplication and its delegate first). Robolectric keeps statics from one test to the
 * next, so the singletons that a new process would not have are dropped after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @After
    public void endProcess() throws Exception {
        // The app's own teardown runs here, once: Robolectric's later onTerminate finds no delegate.
        RuntimeEnvironment.getApplication().onTerminate();
        Field delegate = AppApplication.class.getDeclaredField("delegate");
        delegate.setAccessible(true);
        delegate.set(RuntimeEnvironment.getApplication(), null);
        // clear returns the old value, so the database can be closed after it is detached. The
        // value is null when the singleton was never created.
        AppVariablesDatabase database = (AppVariablesDatabase) clear(AppVariablesDatabase.class, "instance");
        if (database != null) database.close();
        clear(AppManager.class, "instance");
        clear(TouchService.class, "enabledData");
        clear(TouchService.class, "triggerLengthData");
        // FileProvider keeps the path strategies it has built in a static map. Without this,
        // entries built for one test's application would carry over into the next test.
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
    }

    /** Installs an e-mail app that answers ACTION_SENDTO mailto:. */
    protected static void installMailApp() throws Exception {
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addActivityIfNotPresent(mail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The DEFAULT category and the mailto scheme are both needed for an implicit ACTION_SENDTO
        // mailto: intent to resolve to this activity.
        filter.addDataScheme("mailto");
        packageManager.addIntentFilterForActivity(mail, filter);
    }

    /**
     * Works only on static fields, since get and set receive a null instance. A wrong name throws
     * NoSuchFieldException and fails the teardown.
     */
    private static Object clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        Object value = field.get(null);
        field.set(null, null);
        return value;
    }
}
