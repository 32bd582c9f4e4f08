/*
 * Runs registration, re-registration and contact sync end to end against a BackendServer that
 * Screens.startBackend starts before each test and that is stopped after it. submit fills and
 * sends a registration screen, and signUp waits on the main looper until the server's answer
 * appears as an AlertDialog. clearDevice wipes the registration preferences and the contacts
 * database, so a test can act as a fresh device while the server keeps its state. Sync runs by
 * opening home, with the "sync" extra set to true when server contacts should be pulled, then
 * waiting until its dialog stops showing.
 */
package com.telvalor.httpswww.thirdeyeadvocacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /**
     * A new server is started for each test and stopped after it.
     */
    private BackendServer backend;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The preferences file holding the registration, read directly for assertions.
     */
    private final SharedPreferences user = context.getSharedPreferences(User.StoreKey, Context.MODE_PRIVATE);

    @Before
    public void startBackend() throws Exception {
        backend = Screens.startBackend();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Both registration screens use the same field ids, so one filler serves both. Email and date
     * of birth are fixed because no test checks them.
     */
    private static void submit(Class<? extends Activity> screen, String name, String mobile, String pin) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        ((EditText) activity.findViewById(R.id.nameText)).setText(name);
        ((EditText) activity.findViewById(R.id.mobileNoText)).setText(mobile);
        ((EditText) activity.findViewById(R.id.emailText)).setText("asha@example.com");
        ((EditText) activity.findViewById(R.id.dobText)).setText("07/03/1990");
        ((EditText) activity.findViewById(R.id.pinText)).setText(pin);
        activity.findViewById(R.id.signUpButton).performClick();
    }

    /**
     * Fills the registration form, signs up and returns the dialog that shows the server's answer.
     */
    private AlertDialog signUp(Class<? extends Activity> screen, String name, String mobile, String pin) {
        submit(screen, name, mobile, pin);
        // The server answers asynchronously. The wait ends once the latest dialog is an
        // AlertDialog, so a dialog of another type shown meanwhile does not end it.
        Screens.await(new Screens.Condition() {
            public boolean met() {
                return ShadowDialog.getLatestDialog() instanceof AlertDialog;
            }
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Presses OK and returns the screen that opens.
     */
    private Intent pressOk(AlertDialog dialog) {
        // The started intent is read from the application's shadow because the screen that started
        // it is not held here. Null means OK started nothing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private void assertOpensHomeWithSync(Intent next) {
        assertEquals(Main2Activity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("sync", false));
    }

    /**
     * Removes the registration preferences and contacts.db, so the next sign-up behaves as on a
     * new device while the server still holds the earlier registration and contacts.
     */
    private void clearDevice() {
        user.edit().clear().commit();
        context.deleteDatabase("contacts.db");
    }

    private void openHome(boolean sync) {
        Robolectric.buildActivity(Main2Activity.class, new Intent().putExtra("sync", sync)).setup();
        // This requires home to have shown a dialog. With none, getLatestDialog would be null and
        // the wait would throw.
        Screens.await(new Screens.Condition() {
            public boolean met() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
    }

    @Test
    public void registerStoresTheRegistrationAndOpensHome() {
        AlertDialog dialog = signUp(MainActivity.class, "Asha", "9876543210", "1234");
        assertEquals("Registered successfully", message(dialog));
        // The server's registration id and the entered name, mobile and PIN are all stored before
        // OK opens home with sync.
        assertEquals("1", user.getString(User.RegistrationKey, null));
        assertEquals("Asha", user.getString(User.NameKey, null));
        assertEquals("9876543210", user.getString(User.MobileNumberKey, null));
        assertEquals("1234", user.getString(User.PinKey, null));
        assertOpensHomeWithSync(pressOk(dialog));
    }

    @Test
    public void registeringAKnownNumberIsRefusedAndStoresNothing() {
        // The first sign-up registers the number on the server. After clearDevice, a second
        // sign-up with that number is refused, nothing is stored and OK opens no screen.
        signUp(MainActivity.class, "Asha", "9876543210", "1234");
        clearDevice();
        AlertDialog dialog = signUp(MainActivity.class, "Ravi", "9876543210", "9999");
        assertEquals("This mobile number is already registered", message(dialog));
        assertNull(user.getString(User.RegistrationKey, null));
        assertNull(pressOk(dialog));
    }

    @Test
    public void signUpWithoutConnectionShowsItsToast() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, sign-up toasts before sending anything, so no dialog appears.
        shadowOf(cm).setActiveNetworkInfo(null);
        submit(MainActivity.class, "Asha", "9876543210", "1234");
        assertEquals(context.getString(R.string.connectionNotAvailable), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void reRegisterWithNumberAndPinUpdatesAndOpensHome() {
        signUp(MainActivity.class, "Asha", "9876543210", "1234");
        clearDevice();
        // Re-registering with the stored number and PIN keeps the registration id "1" and saves
        // the new name.
        AlertDialog dialog = signUp(ReRegisterActivity.class, "Asha K", "9876543210", "1234");
        assertEquals("Registration updated", message(dialog));
        assertEquals("1", user.getString(User.RegistrationKey, null));
        assertEquals("Asha K", user.getString(User.NameKey, null));
        assertOpensHomeWithSync(pressOk(dialog));
    }

    @Test
    public void reRegisterWithAWrongPinIsRefused() {
        signUp(MainActivity.class, "Asha", "9876543210", "1234");
        clearDevice();
        // A wrong PIN leaves the device without a registration.
        AlertDialog dialog = signUp(ReRegisterActivity.class, "Asha", "9876543210", "4321");
        assertEquals("No registration matches this mobile number and PIN", message(dialog));
        assertNull(user.getString(User.RegistrationKey, null));
    }

    private static JSONObject contact(String firstName) throws Exception {
        // Rows are tied to registration "1", the id that registerStoresTheRegistrationAndOpensHome
        // shows the test's first sign-up receives.
        return Screens.contactRow("registration_id", "1", "first_name", firstName, "last_name", "Rao",
                "personal_mobile", "9123456789");
    }

    @Test
    public void pullStoresTheServersContacts() throws Exception {
        signUp(MainActivity.class, "Asha", "9876543210", "1234");
        JSONObject row = contact("Meera").put("city", "Pune").put("dob", "01/02/1980");
        // Seeds the server directly through the app's webservices class, posting the same
        // "Contact" array shape the push queue uses, so home has a row to pull.
        new webservices().PostData("https://app.backend-host.example/Contacts/jsonUpdateContacts",
                new JSONObject().put("Contact", new JSONArray().put(row)).toString());

        // Pulling stores the server's row with its fields and leaves nothing queued, so pulled
        // rows are not pushed back.
        openHome(true);
        JSONArray stored = new DBHelper(context).getAllContacts().getJSONArray("Contacts");
        assertEquals(1, stored.length());
        assertEquals("Meera", stored.getJSONObject(0).getString("first_name"));
        assertEquals("Pune", stored.getJSONObject(0).getString("city"));
        assertEquals("01/02/1980", stored.getJSONObject(0).getString("dob"));
        assertFalse(new DBHelper(context).isTempNotEmpty());
    }

    @Test
    public void pushSendsQueuedChangesAndAnotherDevicePullsThem() throws Exception {
        signUp(MainActivity.class, "Asha", "9876543210", "1234");
        DBHelper db = new DBHelper(context);
        db.addContact(contact("Meera"));
        db.addContact(contact("Arun"));
        // Both added rows are queued. Opening home without pull pushes them, empties the queue and
        // writes the server's ids into the local rows, 1 and 2 in insert order.
        openHome(false);
        assertFalse(db.isTempNotEmpty());
        assertEquals("1", db.getContact(1).getString("id"));
        assertEquals("2", db.getContact(2).getString("id"));

        // An update to m_id 1 is queued and pushed the same way.
        db.updateContact(contact("Meera").put("city", "Nashik"), 1);
        openHome(false);
        assertFalse(db.isTempNotEmpty());

        // After wiping the device and re-registering, a pull brings back both contacts, including
        // the pushed update, with the A name first.
        clearDevice();
        signUp(ReRegisterActivity.class, "Asha", "9876543210", "1234");
        openHome(true);
        JSONArray pulled = new DBHelper(context).getAllContacts().getJSONArray("Contacts");
        assertEquals(2, pulled.length());
        assertEquals("Arun", pulled.getJSONObject(0).getString("first_name"));
        assertEquals("Meera", pulled.getJSONObject(1).getString("first_name"));
        assertEquals("Nashik", pulled.getJSONObject(1).getString("city"));
    }
}
