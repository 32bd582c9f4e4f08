/*
 * The host's part of the README's start command. Robolectric stands in for the Android device;
 * this class does what the launcher would: with the backend stand-in running, it starts the
 * launcher activity, lets its progress run, opens the activity that it starts and prints which
 * screen that is.
 */
package com.telvalor.httpswww.thirdeyeadvocacy;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchHost {

    @Test
    public void launch() throws Exception {
        Screens.startBackend();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        System.out.println("Screen: SplashScreenActivity");
        Intent next = Screens.awaitStarted(splash);
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity opened = Robolectric.buildActivity(screen, next).setup().get();
        System.out.println("Screen: " + opened.getClass().getSimpleName() + " (" + opened.getTitle() + ")");
    }
}
