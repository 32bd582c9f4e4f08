/*
 * Syncs contacts between the local database and the server, and then acts as a menu that opens the
 * contact list and the static pages. On creation, if a network is connected, the "sync" extra
 * picks the direction. True starts ContactsRetrieval, which GETs the user's contacts and writes
 * each one into dbl. Otherwise ContactsTask POSTs pending local changes, but only when dbl reports
 * any, and then maps local ids to server ids. Both tasks share the progressDialog field, showing
 * it before the request and dismissing it when the reply arrives.
 */
package com.telvalor.httpswww.thirdeyeadvocacy;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Main2Activity extends AppCompatActivity {

    SharedPreferences sharedPreferences;
    DBHelper dbl = new DBHelper(this);
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        sharedPreferences = getSharedPreferences(User.StoreKey, Context.MODE_PRIVATE);

        if (connectionAvailable()) {
            // Bundle.getBoolean gives false when the key is missing, so only an explicit true (as
            // both registration screens send) pulls contacts; any other start pushes pending
            // changes instead.
            if (getIntent().getExtras().getBoolean("sync")) {
                // The registration id saved under User.RegistrationKey at sign-up ends the request
                // path, so the reply holds that user's contacts.
                new ContactsRetrieval().execute("https://app.backend-host.example/Contacts/jsonGetContacts/" + sharedPreferences.getString(User.RegistrationKey, null));
            } else {
                if (dbl.isTempNotEmpty()) {
                    JSONObject json = dbl.getContactsToBePushed();
                    String contactsToPush = json.toString();
                    Log.d("MAIN2ACTIVITY", contactsToPush);
                    // The endpoint and the JSON body reach doInBackground as params[0] and
                    // params[1], in that order.
                    new ContactsTask().execute("https://app.backend-host.example/Contacts/jsonUpdateContacts", contactsToPush);
                }
            }
        }

    }

    /**
     * Reports online only when an active network exists and its state is CONNECTED; a connecting
     * or absent network gives false, and onCreate then starts no request.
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

    public void contactsClick(View v){
        Intent contacts_page=new Intent(this,ContactListActivity.class);
        startActivity(contacts_page);

    }

    /**
     * Picks the StaticPagesActivity page from the clicked button id (grammar, speaking or skills);
     * a click from any other view opens the activity with no "setWindow" extra.
     */
    public void otherClick(View v){
        Log.d(" Button","otherClick: "+v.getId());
        Intent window=new Intent(this,StaticPagesActivity.class);
        if(v.getId()==R.id.grammerButton)
            window.putExtra("setWindow","grammar");
        else if(v.getId()==R.id.speakingButton)
            window.putExtra("setWindow","speaking");
        else if(v.getId()==R.id.skillsButton)
            window.putExtra("setWindow","skills");
        startActivity(window);

    }


    public class ContactsTask extends AsyncTask<String, Void, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(
                    Main2Activity.this, null,
                    getString(R.string.saveText), true, false);
        }

        @Override
        protected String doInBackground(String... params) {
            String s = "";
            webservices ws = new webservices();
            try {
                // A failed request returns the exception's text instead of a reply; that text is
                // not JSON, so onPostExecute logs a parse error and changes no data.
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
            try {
                Log.d("RESPONSE",s);
                JSONObject response = new JSONObject(s);
                // Expected reply shape, with example values:
                // {"Result":{"success":true,"updatedContacts":[{"Contact":{"m_id":5,"id":42}}]}}.
                // Any missing key throws JSONException and stops processing at that point.
                JSONObject resultObj = response.getJSONObject("Result");

                if (resultObj.getBoolean("success")) {

                    JSONArray updatedContacts=resultObj.getJSONArray("updatedContacts");
                    for(int i=0;i < updatedContacts.length();i++){
                        JSONObject jsonObject=updatedContacts.getJSONObject(i).getJSONObject("Contact");
                        // For the example reply, the pending entry for local id 5 is deleted, then
                        // local id 5 is rewritten to server id 42. Elements handled before a
                        // malformed one stay applied.
                        dbl.deleteTempEntry(jsonObject.getLong("m_id"));
                        dbl.updateIds(jsonObject.getLong("m_id"),jsonObject.getLong("id"));
                    }

                }


            } catch (JSONException e) {
                Log.e("PARSE ERROR: ", e.getLocalizedMessage());
            }
        }
    }


    public class ContactsRetrieval extends AsyncTask<String, Void, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(
                    Main2Activity.this, null,
                    getString(R.string.loadingText), true, false);
        }

        @Override
        protected String doInBackground(String... params) {
            String s = "";
            webservices ws = new webservices();
            try {
                s = ws.GetData(params[0]);
            } catch (Exception E) {
                s = E.toString();
            }
            return s;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            Log.d("RESPONSE",s);


            try {
                JSONObject response = new JSONObject(s);
                JSONObject resultObj = response.getJSONObject("Result");

                if (resultObj.getBoolean("success")) {

                    // Unlike updatedContacts, the Contacts array sits at the top level of the
                    // reply, beside Result, and each element wraps its data in a "Contact" object.
                    JSONArray ContactsFromResult = response.getJSONArray("Contacts");
                    for(int i=0;i<ContactsFromResult.length();i++){
                        JSONObject eachContact= ContactsFromResult.getJSONObject(i);
                        dbl.syncContact(eachContact.getJSONObject("Contact"));
                    }


                }

            } catch (JSONException e) {
                Log.e("Parse Error: ", e.getLocalizedMessage());
            }
        }
    }

}
