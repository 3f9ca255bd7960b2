/*
 * Follows a first launch from end to end. MainActivity without the intro flag starts IntroActivity
 * and finishes. The intro's button stores the flag and starts MainActivity with the "end intro"
 * action, which opens the pager on page 1.
 */
package com.dorrano.swipelock.free;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.dorrano.swipelock.free.activity.MainActivity;
import com.dorrano.swipelock.free.intro.IntroActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1: launch and intro. */
public class LaunchTest extends AppTest {

    @Test
    public void firstLaunchShowsIntroThenSettingsPage() {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertTrue(launcher.isFinishing());
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());

        // The intent captured from the launcher is reused, so the intro starts the way the
        // redirect started it.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, next).setup().get();
        intro.findViewById(R.id.button_intro_done).performClick();
        Intent main = shadowOf(intro).getNextStartedActivity();
        assertEquals("end intro", main.getAction());
        assertTrue(Preferences.create(RuntimeEnvironment.getApplication()).isIntroShown());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());

        // A plain second launch, with the flag now stored, stays open and shows page 0. So only
        // the "end intro" action selects page 1.
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(!again.get().isFinishing());
        assertEquals(0, ((ViewPager) again.get().findViewById(R.id.viewpager)).getCurrentItem());
    }
}
