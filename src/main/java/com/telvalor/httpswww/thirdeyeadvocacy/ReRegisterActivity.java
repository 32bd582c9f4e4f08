/*
 * Sends the user's details to the server's registration-update endpoint and stores the reply as
 * the current registration. SignUp validates the form field by field, derives a device id, hides
 * the keyboard and, when online, passes a {"Registration":{...}} body to RegisterUserTask. On a
 * success reply, the task writes the returned fields under the User keys in shared preferences and
 * shows the server message. Its OK button opens Main2Activity with sync set to true and finishes
 * this screen. Up, Back and the skip button each start MainActivity and finish this one, and
 * DobPickerFragment fills in the date of birth.
 */
package com.telvalor.httpswww.thirdeyeadvocacy;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ReRegisterActivity extends AppCompatActivity {

    /**
     * Shared by RegisterUserTask: set in onPreExecute and dismissed in onPostExecute.
     */
    ProgressDialog progressDialog;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_re_register);
        // Shows the Up arrow; its clicks arrive in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        sharedPreferences = getSharedPreferences(User.StoreKey, Context.MODE_PRIVATE);
    }

    /**
     * Up is routed through onBackPressed, so both lead to MainActivity. Any other item goes to the
     * superclass, and its result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Online only if an active network exists and reports CONNECTED; otherwise SignUp shows
     * connectionNotAvailable and sends nothing.
     */
    public boolean connectionAvailable() {
        boolean connectionAvailable = false;
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().getState() == NetworkInfo.State.CONNECTED) {
            connectionAvailable = true;
        }
        return connectionAvailable;
    }

    public void skipRegistration(View v) {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Replaces the default back navigation: instead of returning to the screen below, it starts
     * MainActivity and finishes this one.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    public void SignUp(View v) {
        final EditText name = (EditText) findViewById(R.id.nameText);
        EditText mobileNo = (EditText) findViewById(R.id.mobileNoText);
        EditText email = (EditText) findViewById(R.id.emailText);
        final EditText dateOfBirth = (EditText) findViewById(R.id.dobText);
        EditText pin = (EditText) findViewById(R.id.pinText);

        // The first failing check wins and is the only toast shown. An empty email is allowed, but
        // a non-empty one must pass isValidEmail.
        if (Validation.isEmptyOrNull(name.getText().toString()))
            Toast.makeText(this, R.string.emptyNameText, Toast.LENGTH_LONG).show();
        else if (Validation.isEmptyOrNull(mobileNo.getText().toString()))
            Toast.makeText(this, R.string.emptyMobileNoText, Toast.LENGTH_LONG).show();
        else if (!Validation.isValidNumber(mobileNo.getText().toString()))
            Toast.makeText(this, R.string.invalidPhoneNumber, Toast.LENGTH_LONG).show();
        else if (!Validation.isEmptyOrNull(email.getText().toString()) && !Validation.isValidEmail(email.getText().toString()))
            Toast.makeText(this, R.string.invalidEmailAddress, Toast.LENGTH_LONG).show();
        else if (Validation.isEmptyOrNull(dateOfBirth.getText().toString()))
            Toast.makeText(this, R.string.emptyDateOfBirthText, Toast.LENGTH_LONG).show();
        else if (Validation.isEmptyOrNull(pin.getText().toString()))
            Toast.makeText(this, R.string.emptyPINText, Toast.LENGTH_LONG).show();
        else {

            TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);

            final String tmDevice, tmSerial, androidId;
            // Assigned in both the try and the catch, so it is set before use either way.
            String deviceId;
            try {
                // "" + null gives "null", so a missing id still hashes.
                tmDevice = "" + tm.getDeviceId();
                tmSerial = "" + tm.getSimSerialNumber();
                androidId = "" + android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
                // The Android id hash fills the upper 64 bits. The lower 64 hold the device id
                // hash in their top half, ORed with the SIM serial hash; hashes 1, 2 and 3 give
                // 00000000-0000-0001-0000-000200000003.
                UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
                deviceId = deviceUuid.toString();
            } catch (Exception e) {
                // Any exception from the calls above falls back to "Emulator" and is logged.
                deviceId = "Emulator";
                Log.e("Device Token", e.toString());
            }

            Log.d("AppRegistration","UUID: "+deviceId);
            // getCurrentFocus is null when no view has focus, and then there is no keyboard window
            // to hide.
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            if (connectionAvailable()) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    // Values are trimmed before sending, although validation looked at the
                    // untrimmed text.
                    jsonObject.accumulate("name", name.getText().toString().trim());
                    jsonObject.accumulate("email", email.getText().toString().trim());
                    jsonObject.accumulate("mobile_no", mobileNo.getText().toString().trim());
                    jsonObject.accumulate("pin_no", pin.getText().toString().trim());
                    jsonObject.accumulate("dob", dateOfBirth.getText().toString().trim());
                    jsonObject.accumulate("uuid", deviceId);

                    JSONObject registration = new JSONObject();

                    registration.accumulate("Registration", jsonObject);

                    String json = registration.toString();
                    // The request body carries the PIN, so it is not logged
                    Log.d("AppRegistration", "Request prepared");

                    // The request goes to the update endpoint; the reply is handled below in the
                    // same way as a new registration.
                    new RegisterUserTask().execute("https://app.backend-host.example/Registrations/jsonUpdateRegistration", json);
                } catch (Exception e) {
                    Log.e("Error", e.toString());
                }
            } else
                Toast.makeText(this, R.string.connectionNotAvailable, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Posts the details. A non-JSON reply or a missing key lands in the catch, which shows
     * signUpFailed and saves nothing.
     */
    public class RegisterUserTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(
                    ReRegisterActivity.this, null,
                    getString(R.string.signUpText), true, false);
        }

        @Override
        protected String doInBackground(String... params) {
            String s = "";
            webservices ws = new webservices();
            try {
                // A thrown exception is turned into its text, so the failure surfaces later as a
                // parse error.
                s = ws.PostData(params[0], params[1]);
            } catch (Exception E) {
                s = E.toString();
            }
            return s;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            // The response echoes the PIN, so its body is not logged
            Log.d("Response", "onPostExecute: response received");

            try {
                JSONObject response = new JSONObject(s);
                JSONObject resultObj = response.getJSONObject("Result");

                AlertDialog.Builder ad = new AlertDialog.Builder(ReRegisterActivity.this);
                ad.setTitle(R.string.app_name);
                ad.setIcon(android.R.drawable.ic_dialog_alert);
                // Back and outside taps cannot close the dialog; only OK does.
                ad.setCancelable(false);

                if (resultObj.getBoolean("success")) {

                    // Expected reply shape:
                    // {"Result":{"success":...,"message":...},"Registration":{"Registration":{"id":...,"name":...}}}.
                    JSONObject userObj = response.getJSONObject("Registration").getJSONObject("Registration");
                    editor = sharedPreferences.edit();
                    editor.putString(User.RegistrationKey, userObj.getString("id"));
                    editor.putString(User.NameKey, userObj.getString("name"));
                    editor.putString(User.MobileNumberKey, userObj.getString("mobile_no"));
                    editor.putString(User.EmailKey, userObj.getString("email"));
                    editor.putString(User.DOBKey, userObj.getString("dob"));
                    editor.putString(User.PinKey, userObj.getString("pin_no"));
                    // All six values are put before apply, so a missing key throws before anything
                    // is written; apply writes asynchronously.
                    editor.apply();

                    ad.setMessage(resultObj.getString("message"));
                    ad.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Asks Main2Activity to pull the contacts for the registration just
                            // saved; finish drops this screen.
                            startActivity(new Intent(ReRegisterActivity.this, Main2Activity.class).putExtra("sync", true));
                            finish();
                        }
                    });
                } else {
                    ad.setMessage(resultObj.getString("message"));
                    // On failure, OK just closes the dialog and the form keeps its values.
                    ad.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                }
                ad.show();

            } catch (JSONException e) {
                Log.e("Parse Error: ", e.getLocalizedMessage());
                Toast.makeText(ReRegisterActivity.this, R.string.signUpFailed, Toast.LENGTH_LONG).show();
            }
        }
    }

    public void showDatePickerDialog(View v) {
        // Opens the picker under the "datePicker" tag.
        DialogFragment newFragment = new DobPickerFragment();

        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    /**
     * Writes the picked date into dobText. A public static class, so that the fragment manager
     * can make it again when the screen is recreated with the picker open.
     */
    public static class DobPickerFragment extends DatePickerFragment {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            final EditText dateOfBirth = (EditText) getActivity().findViewById(R.id.dobText);
            try {
                SimpleDateFormat dobPreformat = new SimpleDateFormat("yyyy/MM/dd");
                SimpleDateFormat dobPostformat = new SimpleDateFormat("dd/MM/yyyy");
                // DatePicker months count from 0, hence the +1. For 31 December 2000 the picker
                // reports year 2000, month 11 and day 31, giving "2000/12/31".
                String date = String.valueOf(view.getYear()) + "/" + String.valueOf(view.getMonth() + 1) + "/" + String.valueOf(view.getDayOfMonth());

                // Parsing and reformatting pads single-digit parts, so "2000/1/7" is shown as
                // "07/01/2000".
                Date dobObj = dobPreformat.parse(date);
                dateOfBirth.setText(dobPostformat.format(dobObj));

            } catch (ParseException e) {
                // A parse failure only prints the stack trace and leaves dobText unchanged.
                e.printStackTrace();
            }

        }
    }
}
