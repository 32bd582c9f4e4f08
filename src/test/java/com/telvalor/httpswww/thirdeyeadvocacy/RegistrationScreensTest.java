/*
 * Checks the registration and re-registration screens in cases that need no server: the empty-name
 * check, navigation between the two screens, the date picker and the App Indexing log lines.
 */
package com.telvalor.httpswww.thirdeyeadvocacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RegistrationScreensTest {

    @Test
    public void emptyNameShowsItsToastAndSendsNothing() {
        // Only the mobile number is filled. The empty name must stop sign-up with its toast before
        // any dialog appears.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.mobileNoText)).setText("9876543210");
        main.findViewById(R.id.signUpButton).performClick();
        assertEquals(main.getString(R.string.emptyNameText), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void skipAndBackMoveBetweenTheTwoScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Skip on registration opens re-registration and finishes the screen. On re-registration,
        // both skip and back open registration, and back also finishes it.
        main.findViewById(R.id.skipButton).performClick();
        assertEquals(ReRegisterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());

        ReRegisterActivity reRegister = Robolectric.buildActivity(ReRegisterActivity.class).setup().get();
        reRegister.findViewById(R.id.skipButton).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(reRegister).getNextStartedActivity().getComponent().getClassName());

        reRegister = Robolectric.buildActivity(ReRegisterActivity.class).setup().get();
        reRegister.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(reRegister).getNextStartedActivity().getComponent().getClassName());
        assertTrue(reRegister.isFinishing());
    }

    @Test
    public void pickedDateLandsAsDayMonthYearOnBothScreens() {
        // Both screens share the dob picker. Screens.pickDate's month is zero-based, so 1990, 2, 7
        // shows as 07/03/1990.
        for (Class<? extends FragmentActivity> screen : Arrays.asList(MainActivity.class, ReRegisterActivity.class)) {
            ActivityController<? extends FragmentActivity> controller = Robolectric.buildActivity(screen).setup();
            Screens.pickDate(controller, R.id.dobText, 1990, 2, 7);
            assertEquals("07/03/1990", ((EditText) controller.get().findViewById(R.id.dobText)).getText().toString());
        }
    }

    @Test
    public void registrationScreenReportsItsPageViewToAppIndexing() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Setup logs the start of the page view, and pausing and stopping log its end. Both lines
        // carry the same action, title and URLs.
        controller.pause().stop();
        String expected = "http://schema.org/ViewAction Main Page http://host/path "
                + "android-app://com.telvalor.httpswww.thirdeyeadvocacy/http/host/path";
        assertEquals("start " + expected, ShadowLog.getLogsForTag("AppIndex").get(0).msg);
        assertEquals("end " + expected, ShadowLog.getLogsForTag("AppIndex").get(1).msg);
    }
}
