package com.telvalor.httpswww.thirdeyeadvocacy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.net.ssl.HttpsURLConnection;

import backend.BackendServer;

import static org.junit.Assert.fail;

/**
 * Test helper: starts the backend stand-in, builds contact rows, picks dates, and runs the main
 * looper until something that works off it, such as the splash thread or an AsyncTask, has happened.
 */
class Screens {

    /**
     * Starts the backend stand-in on a free loopback port, where the app's requests then go, and
     * trusts its certificate.
     */
    static BackendServer startBackend() throws IOException, GeneralSecurityException {
        BackendServer backend = new BackendServer();
        int port = backend.start(0);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port));
        HttpsURLConnection.setDefaultSSLSocketFactory(BackendServer.clientContext().getSocketFactory());
        return backend;
    }

    /**
     * A contact row as DBHelper holds it: every column, empty but for the keys and values given.
     */
    static JSONObject contactRow(String... keysAndValues) throws JSONException {
        JSONObject contact = new JSONObject();
        for (String key : new String[]{"m_id", "id", "registration_id", "first_name", "last_name", "office_mobile",
                "personal_mobile", "office_email", "personal_email", "street", "landmark", "state_id", "district_id",
                "taluka_id", "city", "pincode", "organization", "designation", "dob", "anniversary", "demise_date"})
            contact.put(key, "");
        for (int i = 0; i < keysAndValues.length; i += 2)
            contact.put(keysAndValues[i], keysAndValues[i + 1]);
        return contact;
    }

    interface Condition {
        boolean met();
    }

    static void await(Condition condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.met()) {
            if (System.currentTimeMillis() > end)
                fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits for the activity to start another one and returns that intent.
     */
    static Intent awaitStarted(final Activity activity) {
        await(new Condition() {
            public boolean met() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Taps the date field, recreates the screen as turning the device does while the picker is
     * open, then picks the date in the picker shown again and confirms it.
     */
    static void pickDate(ActivityController<? extends FragmentActivity> screen, int field, int year, int month, int day) {
        screen.get().findViewById(field).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.recreate();
        DialogFragment picker = (DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("datePicker");
        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
