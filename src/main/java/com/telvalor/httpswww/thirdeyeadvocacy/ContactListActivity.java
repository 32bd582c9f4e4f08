/*
 * Lists every stored contact by full name, with a live search box and a context menu of
 * per-contact actions. createList reloads the names and their m_id values from DBHelper into two
 * parallel lists on each create and resume, so changes made in other screens show on return. A tap
 * on a row opens the context menu, whose five items view, edit, call, message or email that
 * contact. contactIndex maps the tapped row, which may come from a filtered view, back to the
 * parallel lists. Call, message and email read the record again to pick a personal value before an
 * office one.
 */
package com.telvalor.httpswww.thirdeyeadvocacy;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactListActivity extends AppCompatActivity {

    /**
     * Opened from the User.StoreKey file in onCreate; nothing else in this class reads it.
     */
    SharedPreferences sharedPreferences;
    /**
     * Rebuilt by createList. An index into this list is also that contact's index in contactIds, so
     * the two must keep the same length and order; contactIndex maps a shown row to it.
     */
    public static ArrayList<String> contactList = new ArrayList<>();
    /**
     * m_id of each listed contact, in the same order as contactList.
     */
    ArrayList<Integer> contactIds = new ArrayList<>();
    /**
     * Built at construction with this activity as its context, before onCreate runs.
     */
    DBHelper dbl = new DBHelper(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        sharedPreferences = getSharedPreferences(User.StoreKey, Context.MODE_PRIVATE);
        final EditText searchView = (EditText) findViewById(R.id.searchText);
        searchView.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The listener reads the dataAdapter field at each keystroke, so it always filters
                // the newest adapter. ArrayAdapter's filter compares the lowercased text as a
                // prefix of each lowercased item or of any space-separated word in it.
                String text = searchView.getText().toString().toLowerCase(Locale.getDefault());
                dataAdapter.getFilter().filter(text);
            }
        });
        // onResume always follows onCreate, so on first start the list is built twice.
        createList();
    }

    @Override
    protected void onResume() {
        // Rebuilt on every return, so contacts added or edited in ContactsActivity appear.
        createList();
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                this.onBackPressed();
                break;
            case R.id.add:
                // Id 0 opens ContactsActivity for a new contact. Unlike edit in ContactActivity,
                // this screen stays open and reloads in onResume.
                startActivity(new Intent(this, ContactsActivity.class).putExtra("contactId", 0));
                // falls through to the default handling
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }

        return returnValue;
    }

    ArrayAdapter<String> dataAdapter;

    public void createList() {
        // The result's "Contacts" array holds one object per record, read here for m_id,
        // first_name and last_name.
        JSONObject jsonObject = dbl.getAllContacts();
        ListView contactListView = (ListView) findViewById(R.id.contactListView);
        // Registered on every rebuild because the empty branch unregisters it.
        registerForContextMenu(contactListView);
        // New lists rather than clear(), so an adapter built earlier keeps its own list untouched.
        contactList = new ArrayList<>();
        contactIds = new ArrayList<>();
        try {
            JSONArray contactsFromResult = jsonObject.getJSONArray("Contacts");
            if (contactsFromResult.length() > 0) {
                for (int i = 0; i < contactsFromResult.length(); i++) {
                    JSONObject eachContact = contactsFromResult.getJSONObject(i);
                    // The id and the name are added at the same index i, which lets a name map
                    // back to its m_id.
                    contactIds.add(eachContact.getInt("m_id"));
                    // A missing name key throws JSONException, which stops the loop and leaves
                    // only the contacts read so far. An empty last_name leaves a trailing space,
                    // as in "X ".
                    contactList.add(i, eachContact.getString("first_name") + " " + eachContact.getString("last_name"));
                }
                // Search is enabled again because the empty branch disables it.
                findViewById(R.id.searchText).setEnabled(true);
                dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, contactList);
                contactListView.setAdapter(dataAdapter);
                // A plain tap opens the same context menu that a long press would.
                contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        view.showContextMenu();
                    }
                });
            } else {
                // A single placeholder row is shown, with search disabled and no context menu, so
                // the placeholder can never be mapped to an id.
                contactList.add(0, getString(R.string.noContacts));
                TextView searchView = (TextView) findViewById(R.id.searchText);
                searchView.setEnabled(false);
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, contactList);
                contactListView.setAdapter(dataAdapter);
                unregisterForContextMenu(contactListView);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // info.position is a row of the possibly filtered adapter, so it goes through contactIndex
        // before indexing either list.
        int index = contactIndex(info.position);
        // Item ids 0 to 4 match the cases in onContextItemSelected; each title is an action label
        // followed by the contact's name.
        menu.add(0, 0, 0, getString(R.string.viewButton) + " " + contactList.get(index));
        menu.add(0, 1, 0, getString(R.string.editButton) + " " + contactList.get(index));
        menu.add(0, 2, 0, getString(R.string.callButton) + " " + contactList.get(index));
        menu.add(0, 3, 0, getString(R.string.messageButton) + " " + contactList.get(index));
        menu.add(0, 4, 0, getString(R.string.emailButton) + " " + contactList.get(index));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int index = contactIndex(info.position);
        Intent i;
        switch (item.getItemId()) {
            case 0:
                i = new Intent(this, ContactActivity.class);
                // ContactActivity reads the id under "contact", while ContactsActivity reads it
                // under "contactId".
                i.putExtra("contact", contactIds.get(index));
                startActivity(i);
                break;
            case 1:
                i = new Intent(this, ContactsActivity.class);
                i.putExtra("contactId", contactIds.get(index));
                startActivity(i);
                break;
            case 2:
                i = new Intent(Intent.ACTION_VIEW);
                // With no number stored, getMobileNumbers returns "" and the URI is just "tel:".
                // resolveActivity is null when no installed app handles the intent, and the toast
                // is shown instead.
                i.setData(Uri.parse("tel:" + getMobileNumbers(contactIds.get(index))));
                if (i.resolveActivity(getPackageManager()) != null) {
                    startActivity(i);
                } else {
                    Toast.makeText(this, R.string.errorCallMessage, Toast.LENGTH_SHORT).show();
                }
                break;
            case 3:
                i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("smsto:"));
                // setType clears the data set just above, so the number travels only in the
                // "address" extra.
                i.setType("vnd.android-dir/mms-sms");
                i.putExtra("address", getMobileNumbers(contactIds.get(index)));
                if (i.resolveActivity(getPackageManager()) != null) {
                    startActivity(i);
                } else {
                    Toast.makeText(this, R.string.errorSendSMS, Toast.LENGTH_SHORT).show();
                }
                break;
            case 4:
                i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("mailto:" + getEmailIds(contactIds.get(index))));
                if (i.resolveActivity(getPackageManager()) != null) {
                    startActivity(i);
                } else {
                    Toast.makeText(this, R.string.errorEmailMessage, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
        // Every item, handled or not, returns the superclass result.
        return super.onContextItemSelected(item);
    }

    /**
     * Maps a row of the adapter, which after a search shows a filtered copy of contactList, back
     * to that contact's index in contactList and contactIds. The filtered copy holds the same
     * String objects, so the match is by identity and two contacts of the same name stay apart.
     */
    private int contactIndex(int position) {
        String row = dataAdapter.getItem(position);
        for (int i = 0; i < contactList.size(); i++)
            if (contactList.get(i) == row)
                return i;
        // If no identical String is found, the adapter position is used as is, which matches when
        // the list is unfiltered. For example, with A, B, C listed, a search showing only C puts
        // it at row 0, and the loop finds it at index 2.
        return position;
    }

    /**
     * Prefers personal_mobile over office_mobile, the reverse of the order ContactActivity shows
     * them. Returns "" when neither is set or a JSONException occurs.
     */
    protected String getMobileNumbers(int id) {
        JSONObject jsonObject = dbl.getContact(id);
        try {
            if (jsonObject.has("personal_mobile") && !Validation.isEmptyOrNull(jsonObject.getString("personal_mobile")))
                return jsonObject.getString("personal_mobile");
            else if (jsonObject.has("office_mobile") && !Validation.isEmptyOrNull(jsonObject.getString("office_mobile")))
                return jsonObject.getString("office_mobile");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Same order as getMobileNumbers, with personal_email before office_email, and "" when neither
     * is usable.
     */
    protected String getEmailIds(int id) {
        JSONObject jsonObject = dbl.getContact(id);
        try {
            if (jsonObject.has("personal_email") && !Validation.isEmptyOrNull(jsonObject.getString("personal_email")))
                return jsonObject.getString("personal_email");
            else if (jsonObject.has("office_email") && !Validation.isEmptyOrNull(jsonObject.getString("office_email")))
                return jsonObject.getString("office_email");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
