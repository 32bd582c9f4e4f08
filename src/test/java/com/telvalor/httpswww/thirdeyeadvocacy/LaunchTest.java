/*
 * Checks where the splash screen sends the user: to registration when no registration is stored,
 * otherwise to home with the "sync" extra false. The splash starts the next screen asynchronously,
 * so launch waits through Screens.awaitStarted instead of reading the started intent right after
 * setup.
 */
package com.telvalor.httpswww.thirdeyeadvocacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private Intent launch() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        return Screens.awaitStarted(splash);
    }

    @Test
    public void withoutRegistrationOpensRegistration() {
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void withRegistrationOpensHomeWithoutSync() {
        // commit writes the preference synchronously, before the splash is built and reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences(User.StoreKey, Context.MODE_PRIVATE)
                .edit().putString(User.RegistrationKey, "12").commit();
        Intent next = launch();
        assertEquals(Main2Activity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("sync", true));
    }
}
