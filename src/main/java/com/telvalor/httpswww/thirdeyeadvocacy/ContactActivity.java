/*
 * Shows one stored contact read-only. onCreate takes the contact id from the starting intent,
 * loads that record from DBHelper as a JSONObject and fills nine text views from it. Paired fields
 * such as the two mobiles or the two emails are joined on separate lines when both are set. When
 * only one is set, that one is shown, and when neither is, the "na" string is shown; an empty
 * street address hides its view instead. The id is kept in a field so the edit menu item can open
 * ContactsActivity on the same record, after which this screen finishes.
 */
package com.telvalor.httpswww.thirdeyeadvocacy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactActivity extends AppCompatActivity {

    /**
     * Bound once in onCreate after setContentView and written only there, each from one or more
     * fields of the loaded record.
     */
    TextView name, mobile, email, address, addressImp, orgAndDesig, dob, anniversary, demise;
    int contact_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        // The up arrow enabled here reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        name = (TextView) findViewById(R.id.name);
        mobile = (TextView) findViewById(R.id.mobile);
        email = (TextView) findViewById(R.id.email);
        address = (TextView) findViewById(R.id.address);
        addressImp = (TextView) findViewById(R.id.addressImp);
        orgAndDesig = (TextView) findViewById(R.id.orgAndDesig);
        dob = (TextView) findViewById(R.id.dob);
        anniversary = (TextView) findViewById(R.id.anniversary);
        demise = (TextView) findViewById(R.id.demise);
        setTitle(R.string.contact);

        // The starting intent must carry extras, or getExtras() returns null and this throws. A
        // missing "contact" key gives id 0. Kept for the edit action, which passes it on as
        // "contactId".
        contact_id = getIntent().getExtras().getInt("contact");

        try {
            DBHelper dbl = new DBHelper(this);
            // The whole record arrives as one JSONObject. A JSONException anywhere below ends the
            // block, so every later view keeps the text the layout gave it.
            JSONObject jsonObject = dbl.getContact(contact_id);
            // Name rule: both parts joined by a space, else whichever part is non-empty, else the
            // "na" string. For example, first_name "X" with an empty last_name shows "X".
            if (jsonObject.has("first_name") && !Validation.isEmptyOrNull(jsonObject.getString("first_name")) &&
                    jsonObject.has("last_name") && !Validation.isEmptyOrNull(jsonObject.getString("last_name")))
                name.setText(jsonObject.getString("first_name") + " " + jsonObject.getString("last_name"));
            else if (jsonObject.has("first_name") && !Validation.isEmptyOrNull(jsonObject.getString("first_name")))
                name.setText(jsonObject.getString("first_name"));
            else if (jsonObject.has("last_name") && !Validation.isEmptyOrNull(jsonObject.getString("last_name")))
                name.setText(jsonObject.getString("last_name"));
            else
                name.setText(getString(R.string.na));

            // Same three-way choice as the name, with the office number first and the personal
            // number on the next line.
            if (jsonObject.has("office_mobile") && !Validation.isEmptyOrNull(jsonObject.getString("office_mobile")) &&
                    jsonObject.has("personal_mobile") && !Validation.isEmptyOrNull(jsonObject.getString("personal_mobile")))
                mobile.setText(jsonObject.getString("office_mobile") + "\n" + jsonObject.getString("personal_mobile"));
            else if (jsonObject.has("office_mobile") && !Validation.isEmptyOrNull(jsonObject.getString("office_mobile")))
                mobile.setText(jsonObject.getString("office_mobile"));
            else if (jsonObject.has("personal_mobile") && !Validation.isEmptyOrNull(jsonObject.getString("personal_mobile")))
                mobile.setText(jsonObject.getString("personal_mobile"));
            else
                mobile.setText(R.string.na);

            // Same pattern for email: office first, personal on the next line, either alone, or
            // "na".
            if (jsonObject.has("office_email") && !Validation.isEmptyOrNull(jsonObject.getString("office_email")) &&
                    jsonObject.has("personal_email") && !Validation.isEmptyOrNull(jsonObject.getString("personal_email")))
                email.setText(jsonObject.getString("office_email") + "\n" + jsonObject.getString("personal_email"));
            else if (jsonObject.has("office_email") && !Validation.isEmptyOrNull(jsonObject.getString("office_email")))
                email.setText(jsonObject.getString("office_email"));
            else if (jsonObject.has("personal_email") && !Validation.isEmptyOrNull(jsonObject.getString("personal_email")))
                email.setText(jsonObject.getString("personal_email"));
            else
                email.setText(R.string.na);
            // Pieces are appended in the order street, landmark, city, pincode, each after a
            // space. With no street the text starts with a space; for example, only city "C" and
            // pincode "1" gives " C 1".
            String addressString = new String();
            if (jsonObject.has("street") && !Validation.isEmptyOrNull(jsonObject.getString("street")))
                addressString = jsonObject.getString("street");
            if (jsonObject.has("landmark") && !Validation.isEmptyOrNull(jsonObject.getString("landmark")))
                addressString += " " + jsonObject.getString("landmark");
            if (jsonObject.has("city") && !Validation.isEmptyOrNull(jsonObject.getString("city")))
                addressString += " " + jsonObject.getString("city");
            if (jsonObject.has("pincode") && !Validation.isEmptyOrNull(jsonObject.getString("pincode")))
                addressString += " " + jsonObject.getString("pincode");
            // Unlike the other fields, an empty address hides the view rather than showing the
            // "na" string.
            if (addressString.isEmpty())
                address.setVisibility(View.GONE);
            else
                address.setText(addressString);

            String addressImpString = new String();

            // Taluka, district and state are joined as stored, the district after a space and the
            // state on a new line.
            if (jsonObject.has("taluka_id") && !Validation.isEmptyOrNull(jsonObject.getString("taluka_id")))
                addressImpString = jsonObject.getString("taluka_id");
            if (jsonObject.has("district_id") && !Validation.isEmptyOrNull(jsonObject.getString("district_id")))
                addressImpString += " " + jsonObject.getString("district_id");
            if (jsonObject.has("state_id") && !Validation.isEmptyOrNull(jsonObject.getString("state_id")))
                addressImpString += "\n" + jsonObject.getString("state_id");

            // Any one of the three parts is enough to show the text; with none, the "na" string is
            // used.
            if (!addressImpString.isEmpty())
                addressImp.setText(addressImpString);
            else
                addressImp.setText(R.string.na);

            // Organization and designation follow the same both / either / "na" rule, joined by a
            // newline.
            if (jsonObject.has("organization") && !Validation.isEmptyOrNull(jsonObject.getString("organization")) &&
                    jsonObject.has("designation") && !Validation.isEmptyOrNull(jsonObject.getString("designation")))
                orgAndDesig.setText(jsonObject.getString("organization") + "\n" + jsonObject.getString("designation"));
            else if (jsonObject.has("organization") && !Validation.isEmptyOrNull(jsonObject.getString("organization")))
                orgAndDesig.setText(jsonObject.getString("organization"));
            else if (jsonObject.has("designation") && !Validation.isEmptyOrNull(jsonObject.getString("designation")))
                orgAndDesig.setText(jsonObject.getString("designation"));
            else
                orgAndDesig.setText(R.string.na);

            // The dates here and below are shown exactly as stored, with no parsing or formatting.
            if (jsonObject.has("dob") && !Validation.isEmptyOrNull(jsonObject.getString("dob")))
                dob.setText(jsonObject.getString("dob"));
            else
                dob.setText(R.string.na);

            if (jsonObject.has("anniversary") && !Validation.isEmptyOrNull(jsonObject.getString("anniversary")))
                anniversary.setText(jsonObject.getString("anniversary"));
            else
                anniversary.setText(R.string.na);

            if (jsonObject.has("demise_date") && !Validation.isEmptyOrNull(jsonObject.getString("demise_date")))
                demise.setText(jsonObject.getString("demise_date"));
            else
                demise.setText(R.string.na);

        } catch (JSONException e) {
            // Only logged; the screen stays open with whatever views were set before the failure.
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for the up arrow; the edit item and any other item take the superclass result
        // instead.
        boolean returnValue = true;
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // Up behaves like back, returning to whichever activity started this one.
                this.onBackPressed();
                break;
            case R.id.edit:
                // The editor gets the same id under "contactId". Finishing here removes this
                // screen from the back stack, so leaving the editor does not come back to it.
                startActivity(new Intent(this, ContactsActivity.class).putExtra("contactId", contact_id));
                this.finish();
                // falls through to the default handling
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }

        return returnValue;
    }
}
