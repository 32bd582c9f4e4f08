/*
 * Runs the form for adding or editing one contact. In onCreate the activity reads a contact id
 * from the launching intent: zero means a new contact, and any other value loads that record from
 * DBHelper and copies its values into the text fields. The id also sets the menu. On save,
 * postDataToServer and updateDataToServer check the form the same way and build the same JSON
 * object from the trimmed fields. One stores it with addContact, the other with updateContact, and
 * both then close the screen. The three date fields are filled by a picker fragment, which finds
 * the target field by its view id.
 */
package com.telvalor.httpswww.thirdeyeadvocacy;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactsActivity extends AppCompatActivity {

    /**
     * Form inputs, bound in onCreate right after the layout is set; they are null until then, so
     * no other method may run before onCreate.
     */
    EditText fName;
    EditText lName;
    EditText mOff;
    EditText mPer;
    EditText eOff;
    EditText ePer;
    EditText address;
    EditText landmark;
    EditText taluka;
    EditText district;
    EditText state;
    EditText city;
    EditText pincode;
    EditText organisation;
    EditText designation;
    EditText dateOfBirth;
    EditText anniversary;
    EditText demise;

    /**
     * Zero selects new-contact mode, and any other value is the stored id of the contact being
     * edited; it picks the title, the menu resource and which save method runs.
     */
    int contactId;

    /**
     * Holds the registration id that is written into every saved record as "registration_id".
     */
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        // The up arrow arrives in onOptionsItemSelected as android.R.id.home and is treated there
        // as a back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        sharedPreferences = getSharedPreferences(User.StoreKey, Context.MODE_PRIVATE);
        fName = (EditText) findViewById(R.id.fnEditText);
        lName = (EditText) findViewById(R.id.lnEditText);
        mOff = (EditText) findViewById(R.id.offMEditText);
        mPer = (EditText) findViewById(R.id.perMEditText);
        eOff = (EditText) findViewById(R.id.offEEditText);
        ePer = (EditText) findViewById(R.id.perEEditText);
        address = (EditText) findViewById(R.id.addEditText);
        landmark = (EditText) findViewById(R.id.landEditText);
        taluka = (EditText) findViewById(R.id.talEditText);
        district = (EditText) findViewById(R.id.distEditText);
        state = (EditText) findViewById(R.id.stateEditText);
        city = (EditText) findViewById(R.id.cityEditText);
        pincode = (EditText) findViewById(R.id.pincodeEditText);
        organisation = (EditText) findViewById(R.id.orgEditText);
        designation = (EditText) findViewById(R.id.desigEditText);
        dateOfBirth = (EditText) findViewById(R.id.dobEditText);
        anniversary = (EditText) findViewById(R.id.annivEditText);
        demise = (EditText) findViewById(R.id.demiseEditText);


        // The launching intent must carry an extras bundle; if the bundle lacks "contactId",
        // getInt returns 0 and the screen opens in new-contact mode.
        contactId = getIntent().getExtras().getInt("contactId");
        if (contactId != 0) {
            setTitle(R.string.editcontact);
            // Loads the stored record as a JSONObject keyed by the same names that the save
            // methods write, so a loaded record saves back under the same keys.
            DBHelper dbl = new DBHelper(this);
            JSONObject contactObject = dbl.getContact(contactId);
            try {
                Log.d("onCreate", contactObject.toString());

                // Each field is filled only when its key is present and its value passes
                // Validation.isEmptyOrNull; otherwise the field keeps whatever the layout gives
                // it. getString turns non-string JSON values into text, so a stored number 12
                // appears as "12".
                if (contactObject.has("first_name") && !Validation.isEmptyOrNull(contactObject.getString("first_name"))) {
                    fName.setText(contactObject.getString("first_name"));
                }

                if (contactObject.has("last_name") && !Validation.isEmptyOrNull(contactObject.getString("last_name")))
                    lName.setText(contactObject.getString("last_name"));

                if (contactObject.has("office_mobile") && !Validation.isEmptyOrNull(contactObject.getString("office_mobile")))
                    mOff.setText(contactObject.getString("office_mobile"));

                if (contactObject.has("personal_mobile") && !Validation.isEmptyOrNull(contactObject.getString("personal_mobile")))
                    mPer.setText(contactObject.getString("personal_mobile"));

                if (contactObject.has("office_email") && !Validation.isEmptyOrNull(contactObject.getString("office_email")))
                    eOff.setText(contactObject.getString("office_email"));

                if (contactObject.has("personal_email") && !Validation.isEmptyOrNull(contactObject.getString("personal_email")))
                    ePer.setText(contactObject.getString("personal_email"));

                if (contactObject.has("street") && !Validation.isEmptyOrNull(contactObject.getString("street")))
                    address.setText(contactObject.getString("street"));

                if (contactObject.has("landmark") && !Validation.isEmptyOrNull(contactObject.getString("landmark")))
                    landmark.setText(contactObject.getString("landmark"));

                // The taluka, district and state ids are shown and edited as raw text, and they
                // are saved back exactly as typed.
                if (contactObject.has("taluka_id") && !Validation.isEmptyOrNull(contactObject.getString("taluka_id")))
                    taluka.setText(contactObject.getString("taluka_id"));

                if (contactObject.has("district_id") && !Validation.isEmptyOrNull(contactObject.getString("district_id")))
                    district.setText(contactObject.getString("district_id"));

                if (contactObject.has("state_id") && !Validation.isEmptyOrNull(contactObject.getString("state_id")))
                    state.setText(contactObject.getString("state_id"));

                if (contactObject.has("city") && !Validation.isEmptyOrNull(contactObject.getString("city")))
                    city.setText(contactObject.getString("city"));

                if (contactObject.has("pincode") && !Validation.isEmptyOrNull(contactObject.getString("pincode")))
                    pincode.setText(contactObject.getString("pincode"));

                if (contactObject.has("organization") && !Validation.isEmptyOrNull(contactObject.getString("organization")))
                    organisation.setText(contactObject.getString("organization"));

                if (contactObject.has("designation") && !Validation.isEmptyOrNull(contactObject.getString("designation")))
                    designation.setText(contactObject.getString("designation"));

                if (contactObject.has("dob") && !Validation.isEmptyOrNull(contactObject.getString("dob")))
                    dateOfBirth.setText(contactObject.getString("dob"));

                if (contactObject.has("anniversary") && !Validation.isEmptyOrNull(contactObject.getString("anniversary")))
                    anniversary.setText(contactObject.getString("anniversary"));

                if (contactObject.has("demise_date") && !Validation.isEmptyOrNull(contactObject.getString("demise_date")))
                    demise.setText(contactObject.getString("demise_date"));

            } catch (JSONException e) {
                // A JSONException stops the filling at the key that failed; fields filled before
                // it keep their values and later ones stay empty.
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // In new mode the menu offers the item handled as R.id.save, and in edit mode the item
        // handled as R.id.saveAs.
        if (contactId == 0)
            getMenuInflater().inflate(R.menu.save, menu);
        else
            getMenuInflater().inflate(R.menu.saveas, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean r;
        // Each handled item returns true to mark the event as used; any other id is passed to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                r = true;
                break;
            case R.id.save:
                postDataToServer();
                r = true;
                break;
            case R.id.saveAs:
                updateDataToServer();
                r = true;
                break;
            default:
                r = super.onOptionsItemSelected(item);
                break;
        }

        return r;
    }

    /**
     * A view click handler that takes the same route by mode as the menu items, so both ways of
     * saving behave alike.
     */
    public void onSaveClick(View v) {
        if (contactId == 0)
            postDataToServer();
        else
            updateDataToServer();
    }

    public void postDataToServer() {
        // Falls back to "0" when no registration id has been stored under User.RegistrationKey.
        String userID = sharedPreferences.getString(User.RegistrationKey, "0");
        // The checks run in a fixed order: first name, then last name, then at least one mobile
        // number. Only the first failure shows its toast, nothing is saved and the screen stays
        // open. For example, with both names filled and both mobiles blank, emptyContactNoText is
        // shown.
        if (Validation.isEmptyOrNull(fName.getText().toString().trim())) {
            Toast.makeText(this, R.string.emptyFNameText, Toast.LENGTH_LONG).show();
        } else if (Validation.isEmptyOrNull(lName.getText().toString().trim())) {
            Toast.makeText(this, R.string.emptyLNameText, Toast.LENGTH_LONG).show();
        } else if (Validation.isEmptyOrNull(mOff.getText().toString().trim()) && Validation.isEmptyOrNull(mPer.getText().toString().trim())) {
            Toast.makeText(this, R.string.emptyContactNoText, Toast.LENGTH_LONG).show();
        } else {
            // Every field is written, and a blank one goes in as an empty string. Each key is used
            // once on a fresh object, so accumulate stores a plain value, not an array.
            JSONObject jsonObject = new JSONObject();
            try {
                // If a JSONException occurs, the keys written so far are still stored by
                // addContact below.
                jsonObject.accumulate("registration_id", userID);
                jsonObject.accumulate("first_name", fName.getText().toString().trim());
                jsonObject.accumulate("last_name", lName.getText().toString().trim());
                jsonObject.accumulate("office_mobile", mOff.getText().toString().trim());
                jsonObject.accumulate("personal_mobile", mPer.getText().toString().trim());
                jsonObject.accumulate("office_email", eOff.getText().toString().trim());
                jsonObject.accumulate("personal_email", ePer.getText().toString().trim());
                jsonObject.accumulate("street", address.getText().toString().trim());
                jsonObject.accumulate("landmark", landmark.getText().toString().trim());
                jsonObject.accumulate("state_id", state.getText().toString().trim());
                jsonObject.accumulate("district_id", district.getText().toString().trim());
                jsonObject.accumulate("taluka_id", taluka.getText().toString().trim());
                jsonObject.accumulate("city", city.getText().toString().trim());
                jsonObject.accumulate("pincode", pincode.getText().toString().trim());
                jsonObject.accumulate("organization", organisation.getText().toString().trim());
                jsonObject.accumulate("designation", designation.getText().toString().trim());
                jsonObject.accumulate("dob", dateOfBirth.getText().toString().trim());
                jsonObject.accumulate("anniversary", anniversary.getText().toString().trim());
                jsonObject.accumulate("demise_date", demise.getText().toString().trim());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            DBHelper dbl = new DBHelper(this);
            Log.d("POSTDATATOSERVER", jsonObject.toString());
            // Saves the record locally through DBHelper, then finish() closes the form and returns
            // to the previous screen.
            dbl.addContact(jsonObject);
            finish();
        }
    }

    /**
     * Checks the form and builds the JSON exactly as postDataToServer does; only the final
     * DBHelper call differs.
     */
    public void updateDataToServer() {
        String userID = sharedPreferences.getString(User.RegistrationKey, "0");
        if (Validation.isEmptyOrNull(fName.getText().toString().trim())) {
            Toast.makeText(this, R.string.emptyFNameText, Toast.LENGTH_LONG).show();
        } else if (Validation.isEmptyOrNull(lName.getText().toString().trim())) {
            Toast.makeText(this, R.string.emptyLNameText, Toast.LENGTH_LONG).show();
        } else if (Validation.isEmptyOrNull(mOff.getText().toString().trim()) && Validation.isEmptyOrNull(mPer.getText().toString().trim())) {
            Toast.makeText(this, R.string.emptyContactNoText, Toast.LENGTH_LONG).show();
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.accumulate("registration_id", userID);
                jsonObject.accumulate("first_name", fName.getText().toString().trim());
                jsonObject.accumulate("last_name", lName.getText().toString().trim());
                jsonObject.accumulate("office_mobile", mOff.getText().toString().trim());
                jsonObject.accumulate("personal_mobile", mPer.getText().toString().trim());
                jsonObject.accumulate("office_email", eOff.getText().toString().trim());
                jsonObject.accumulate("personal_email", ePer.getText().toString().trim());
                jsonObject.accumulate("street", address.getText().toString().trim());
                jsonObject.accumulate("landmark", landmark.getText().toString().trim());
                jsonObject.accumulate("state_id", state.getText().toString().trim());
                jsonObject.accumulate("district_id", district.getText().toString().trim());
                jsonObject.accumulate("taluka_id", taluka.getText().toString().trim());
                jsonObject.accumulate("city", city.getText().toString().trim());
                jsonObject.accumulate("pincode", pincode.getText().toString().trim());
                jsonObject.accumulate("organization", organisation.getText().toString().trim());
                jsonObject.accumulate("designation", designation.getText().toString().trim());
                jsonObject.accumulate("dob", dateOfBirth.getText().toString().trim());
                jsonObject.accumulate("anniversary", anniversary.getText().toString().trim());
                jsonObject.accumulate("demise_date", demise.getText().toString().trim());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            DBHelper dbl = new DBHelper(this);
            Log.d("UPDATETOSERVER", jsonObject.toString());
            // Passes contactId so DBHelper knows which stored record the new values replace; this
            // path is reached only when contactId is nonzero.
            dbl.updateContact(jsonObject, contactId);
            finish();
        }
    }

    /**
     * One picker serves all three date fields. v is the field that was tapped; its id goes to the
     * picker, where it decides which field receives the result.
     */
    public void showDatePickerDialog(final View v) {
        DialogFragment newFragment = new DateFieldPickerFragment();
        Bundle arguments = new Bundle();
        // The tapped view's id goes into the arguments under "field", which onDateSet reads to
        // choose the target field.
        arguments.putInt("field", v.getId());
        newFragment.setArguments(arguments);
        // The tag "datePicker" names the fragment inside the support fragment manager.
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    /**
     * Writes the picked date into the field whose id the "field" argument holds. A public static
     * class, so that the fragment manager can make it again, with its arguments, when the screen
     * is recreated with the picker open.
     */
    public static class DateFieldPickerFragment extends DatePickerFragment {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // A static fragment holds no reference to the activity's fields, so it looks them up
            // again through getActivity(). This needs the fragment to be attached when the date is
            // set.
            final EditText dateOfBirth = (EditText) getActivity().findViewById(R.id.dobEditText);
            final EditText anniversary = (EditText) getActivity().findViewById(R.id.annivEditText);
            final EditText demise = (EditText) getActivity().findViewById(R.id.demiseEditText);
            // This is the id stored by showDatePickerDialog. Since it lives in the arguments, it
            // is still there when the fragment is made again.
            int field = getArguments().getInt("field");
            try {
                // The picker's numbers are first joined into yyyy/MM/dd text, parsed, and then
                // formatted as dd/MM/yyyy, which pads the day and month to two digits.
                SimpleDateFormat dobPreformat = new SimpleDateFormat("yyyy/MM/dd");
                SimpleDateFormat dobPostformat = new SimpleDateFormat("dd/MM/yyyy");
                // DatePicker months count from zero, hence the +1. For example, year Y, month
                // index 2 and day 5 build "Y/3/5", which is written as "05/03/Y".
                String preformatDOB = view.getYear() + "/" + (view.getMonth() + 1) + "/" + view.getDayOfMonth();
                Date dobObj = dobPreformat.parse(preformatDOB);
                // Write the picked date into the field whose click opened the picker
                if (field == R.id.dobEditText)
                    dateOfBirth.setText(dobPostformat.format(dobObj));
                else if (field == R.id.annivEditText)
                    anniversary.setText(dobPostformat.format(dobObj));
                else if (field == R.id.demiseEditText)
                    demise.setText(dobPostformat.format(dobObj));
            } catch (ParseException e) {
                // On a ParseException no field is changed, and the stack trace is only printed.
                e.printStackTrace();
            }
        }
    }
}
