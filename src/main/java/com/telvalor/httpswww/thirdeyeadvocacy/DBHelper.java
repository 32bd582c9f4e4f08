/*
 * Keeps a local SQLite copy of contacts, plus a queue of local row ids that still have to be sent
 * to a server. Contacts arrive as JSONObjects whose string fields are copied one column at a time
 * into a ContentValues; values the Validation check rejects are stored as NULL. addContact and
 * updateContact also record the row's m_id in the temporary table, and getContactsToBePushed reads
 * those queued rows back as JSON. updateIds and deleteTempEntry then store a server id on a row
 * and drop its queue entry. syncContact writes incoming rows without queuing them, and every
 * reader returns each column as a string, with NULL turned into an empty string.
 */
package com.telvalor.httpswww.thirdeyeadvocacy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens the database through SQLiteOpenHelper, so a table is created or rebuilt only when a
 * writable or readable database is first requested.
 */
public class DBHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on devices holding an older file,
     * and onUpgrade discards every stored contact and queue entry.
     */
    private static final int DATABASE_VERSION = 5;
    private static final String DATABASE_NAME = "contacts.db";
    private static final String TABLE_CONTACTS = "contacts";
    private static final String TABLE_TEMP = "temporary";

    /**
     * Local key generated by AUTOINCREMENT, starting at 1. Value 0 therefore never matches a row,
     * which syncContact and updateContact rely on.
     */
    private static final String COL_ID = "m_id";
    /**
     * Server-side id. It stays NULL until syncContact receives one or updateIds stores one.
     */
    private static final String COL_REMOTE_ID = "id";
    private static final String COL_REG_ID = "registration_id";
    private static final String COL_FIRST_NAME = "first_name";
    private static final String COL_LAST_NAME = "last_name";
    private static final String COL_OFFICE_MOBILE = "office_mobile";
    private static final String COL_PERSONAL_MOBILE = "personal_mobile";
    private static final String COL_OFFICE_EMAIL = "office_email";
    private static final String COL_PERSONAL_EMAIL = "personal_email";
    private static final String COL_STREET = "street";
    private static final String COL_LANDMARK = "landmark";
    private static final String COL_STATE = "state_id";
    private static final String COL_DISTRICT = "district_id";
    private static final String COL_TALUKA = "taluka_id";
    private static final String COL_CITY = "city";
    private static final String COL_PINCODE = "pincode";
    private static final String COL_ORGANIZATION = "organization";
    private static final String COL_DESIGNATION = "designation";
    private static final String COL_DOB = "dob";
    private static final String COL_ANNIVERSARY = "anniversary";
    private static final String COL_DEMISE = "demise_date";

    /**
     * Holds m_id values of rows waiting to be pushed. The column is TEXT, so an inserted long such
     * as 12 is stored as the text "12".
     */
    private static final String COL_TEMP_ID = "contacts_id";


    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs once, when the database file is first created. It builds the contacts table and the
     * push queue table.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        String SQL_TABLE_CONTACTS_CREATE = "CREATE TABLE " + TABLE_CONTACTS + " ("
                + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COL_REMOTE_ID + " INTEGER,"
                + COL_REG_ID + " TEXT,"
                + COL_FIRST_NAME + " TEXT,"
                + COL_LAST_NAME + " TEXT,"
                + COL_OFFICE_MOBILE + " TEXT,"
                + COL_PERSONAL_MOBILE + " TEXT,"
                + COL_OFFICE_EMAIL + " TEXT,"
                + COL_PERSONAL_EMAIL + " TEXT,"
                + COL_STREET + " TEXT,"
                + COL_LANDMARK + " TEXT,"
                + COL_STATE + " TEXT,"
                + COL_DISTRICT + " TEXT,"
                + COL_TALUKA + " TEXT,"
                + COL_CITY + " TEXT,"
                + COL_PINCODE + " VARCHAR(8),"
                + COL_ORGANIZATION + " TEXT,"
                + COL_DESIGNATION + " TEXT,"
                + COL_DOB + " TEXT,"
                + COL_ANNIVERSARY + " TEXT,"
                + COL_DEMISE + " TEXT" + ")";
        db.execSQL(SQL_TABLE_CONTACTS_CREATE);

        String SQL_TABLE_TEMPORARY_CREATE = "CREATE TABLE " + TABLE_TEMP + " (" + COL_TEMP_ID + " TEXT)";
        db.execSQL(SQL_TABLE_TEMPORARY_CREATE);
    }

    /**
     * Drops both tables and recreates them, whatever the old and new versions are, so nothing
     * local survives an upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TEMP);
        onCreate(db);
    }

    /**
     * Stores a contact that arrives from outside. It updates the matching local row when the JSON
     * carries an existing m_id, and inserts a new row otherwise. Unlike addContact and
     * updateContact, it adds no queue entry, so rows written here are never pushed back.
     */
    void syncContact(JSONObject contact) {
        boolean update = false;
        // Stays 0 unless the JSON carries m_id. Since m_id values start at 1, the lookup below
        // then finds nothing and an insert follows.
        Integer id = 0;

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // getString throws JSONException for a missing key. That ends the copying at that key, and
        // the write below still runs with the fields gathered so far.
        try {
            if (!Validation.isEmptyOrNull(contact.getString("registration_id"))) {
                values.put(COL_REG_ID, contact.getString("registration_id"));
            } else {
                values.putNull(COL_REG_ID);
            }

            if (!Validation.isEmptyOrNull(contact.getString("first_name"))) {
                values.put(COL_FIRST_NAME, contact.getString("first_name"));
            } else {
                values.putNull(COL_FIRST_NAME);
            }

            if (!Validation.isEmptyOrNull(contact.getString("last_name"))) {
                values.put(COL_LAST_NAME, contact.getString("last_name"));
            } else {
                values.putNull(COL_LAST_NAME);
            }

            if (!Validation.isEmptyOrNull(contact.getString("office_mobile"))) {
                values.put(COL_OFFICE_MOBILE, contact.getString("office_mobile"));
            } else {
                values.putNull(COL_OFFICE_MOBILE);
            }

            if (!Validation.isEmptyOrNull(contact.getString("personal_mobile"))) {
                values.put(COL_PERSONAL_MOBILE, contact.getString("personal_mobile"));
            } else {
                values.putNull(COL_PERSONAL_MOBILE);
            }

            if (!Validation.isEmptyOrNull(contact.getString("office_email"))) {
                values.put(COL_OFFICE_EMAIL, contact.getString("office_email"));
            } else {
                values.putNull(COL_OFFICE_EMAIL);
            }

            if (!Validation.isEmptyOrNull(contact.getString("personal_email"))) {
                values.put(COL_PERSONAL_EMAIL, contact.getString("personal_email"));
            } else {
                values.putNull(COL_PERSONAL_EMAIL);
            }

            if (!Validation.isEmptyOrNull(contact.getString("street"))) {
                values.put(COL_STREET, contact.getString("street"));
            } else {
                values.putNull(COL_STREET);
            }

            if (!Validation.isEmptyOrNull(contact.getString("landmark"))) {
                values.put(COL_LANDMARK, contact.getString("landmark"));
            } else {
                values.putNull(COL_LANDMARK);
            }

            if (!Validation.isEmptyOrNull(contact.getString("state_id"))) {
                values.put(COL_STATE, contact.getString("state_id"));
            } else {
                values.putNull(COL_STATE);
            }

            if (!Validation.isEmptyOrNull(contact.getString("district_id"))) {
                values.put(COL_DISTRICT, contact.getString("district_id"));
            } else {
                values.putNull(COL_DISTRICT);
            }

            if (!Validation.isEmptyOrNull(contact.getString("taluka_id"))) {
                values.put(COL_TALUKA, contact.getString("taluka_id"));
            } else {
                values.putNull(COL_TALUKA);
            }

            if (!Validation.isEmptyOrNull(contact.getString("city"))) {
                values.put(COL_CITY, contact.getString("city"));
            } else {
                values.putNull(COL_CITY);
            }

            if (!Validation.isEmptyOrNull(contact.getString("pincode"))) {
                values.put(COL_PINCODE, contact.getString("pincode"));
            } else {
                values.putNull(COL_PINCODE);
            }

            if (!Validation.isEmptyOrNull(contact.getString("organization"))) {
                values.put(COL_ORGANIZATION, contact.getString("organization"));
            } else {
                values.putNull(COL_ORGANIZATION);
            }

            if (!Validation.isEmptyOrNull(contact.getString("designation"))) {
                values.put(COL_DESIGNATION, contact.getString("designation"));
            } else {
                values.putNull(COL_DESIGNATION);
            }

            if (!Validation.isEmptyOrNull(contact.getString("dob"))) {
                values.put(COL_DOB, contact.getString("dob"));
            } else {
                values.putNull(COL_DOB);
            }

            if (!Validation.isEmptyOrNull(contact.getString("anniversary"))) {
                values.put(COL_ANNIVERSARY, contact.getString("anniversary"));
            } else {
                values.putNull(COL_ANNIVERSARY);
            }

            if (!Validation.isEmptyOrNull(contact.getString("demise_date"))) {
                values.put(COL_DEMISE, contact.getString("demise_date"));
            } else {
                values.putNull(COL_DEMISE);
            }

            // The server id is taken from "id" only when "m_id" is also present. If "id" is
            // missing, getString throws before id and update are set, so the row is inserted as
            // new.
            if (contact.has("m_id") && !Validation.isEmptyOrNull(contact.getString("m_id"))) {
                values.put(COL_REMOTE_ID, contact.getString("id"));
                id = Integer.parseInt(contact.getString("m_id"));
                update = true;
            } else {
                values.putNull(COL_REMOTE_ID);
                update = false;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Checks that the local row still exists. For m_id "7", a stored row 7 is overwritten; if
        // row 7 is gone, a fresh row with a new m_id is inserted instead.
        String searchQuery = "SELECT * FROM " + TABLE_CONTACTS + " WHERE " + COL_ID + " = " + id + " LIMIT 1";
        Cursor cursor = db.rawQuery(searchQuery, null);

        // Both conditions are needed: update alone may point at a deleted row, and a found row
        // alone can't occur when id is 0.
        if (update && cursor.getCount() > 0) {
            db.update(TABLE_CONTACTS, values, COL_ID + "='" + id + "'", new String[]{});
        } else {
            db.insert(TABLE_CONTACTS, null, values);
        }
        cursor.close();
        db.close();
    }

    /**
     * Inserts a contact created on this device and queues its new m_id for pushing. Each field
     * follows the same NULL rule and missing-key behaviour as syncContact.
     */
    void addContact(JSONObject contact) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        try {
            if (!Validation.isEmptyOrNull(contact.getString("registration_id"))) {
                values.put(COL_REG_ID, contact.getString("registration_id"));
            } else {
                values.putNull(COL_REG_ID);
            }

            if (!Validation.isEmptyOrNull(contact.getString("first_name"))) {
                values.put(COL_FIRST_NAME, contact.getString("first_name"));
            } else {
                values.putNull(COL_FIRST_NAME);
            }

            if (!Validation.isEmptyOrNull(contact.getString("last_name"))) {
                values.put(COL_LAST_NAME, contact.getString("last_name"));
            } else {
                values.putNull(COL_LAST_NAME);
            }

            if (!Validation.isEmptyOrNull(contact.getString("office_mobile"))) {
                values.put(COL_OFFICE_MOBILE, contact.getString("office_mobile"));
            } else {
                values.putNull(COL_OFFICE_MOBILE);
            }

            if (!Validation.isEmptyOrNull(contact.getString("personal_mobile"))) {
                values.put(COL_PERSONAL_MOBILE, contact.getString("personal_mobile"));
            } else {
                values.putNull(COL_PERSONAL_MOBILE);
            }

            if (!Validation.isEmptyOrNull(contact.getString("office_email"))) {
                values.put(COL_OFFICE_EMAIL, contact.getString("office_email"));
            } else {
                values.putNull(COL_OFFICE_EMAIL);
            }

            if (!Validation.isEmptyOrNull(contact.getString("personal_email"))) {
                values.put(COL_PERSONAL_EMAIL, contact.getString("personal_email"));
            } else {
                values.putNull(COL_PERSONAL_EMAIL);
            }

            if (!Validation.isEmptyOrNull(contact.getString("street"))) {
                values.put(COL_STREET, contact.getString("street"));
            } else {
                values.putNull(COL_STREET);
            }

            if (!Validation.isEmptyOrNull(contact.getString("landmark"))) {
                values.put(COL_LANDMARK, contact.getString("landmark"));
            } else {
                values.putNull(COL_LANDMARK);
            }

            if (!Validation.isEmptyOrNull(contact.getString("state_id"))) {
                values.put(COL_STATE, contact.getString("state_id"));
            } else {
                values.putNull(COL_STATE);
            }

            if (!Validation.isEmptyOrNull(contact.getString("district_id"))) {
                values.put(COL_DISTRICT, contact.getString("district_id"));
            } else {
                values.putNull(COL_DISTRICT);
            }

            if (!Validation.isEmptyOrNull(contact.getString("taluka_id"))) {
                values.put(COL_TALUKA, contact.getString("taluka_id"));
            } else {
                values.putNull(COL_TALUKA);
            }

            if (!Validation.isEmptyOrNull(contact.getString("city"))) {
                values.put(COL_CITY, contact.getString("city"));
            } else {
                values.putNull(COL_CITY);
            }

            if (!Validation.isEmptyOrNull(contact.getString("pincode"))) {
                values.put(COL_PINCODE, contact.getString("pincode"));
            } else {
                values.putNull(COL_PINCODE);
            }

            if (!Validation.isEmptyOrNull(contact.getString("organization"))) {
                values.put(COL_ORGANIZATION, contact.getString("organization"));
            } else {
                values.putNull(COL_ORGANIZATION);
            }

            if (!Validation.isEmptyOrNull(contact.getString("designation"))) {
                values.put(COL_DESIGNATION, contact.getString("designation"));
            } else {
                values.putNull(COL_DESIGNATION);
            }

            if (!Validation.isEmptyOrNull(contact.getString("dob"))) {
                values.put(COL_DOB, contact.getString("dob"));
            } else {
                values.putNull(COL_DOB);
            }

            if (!Validation.isEmptyOrNull(contact.getString("anniversary"))) {
                values.put(COL_ANNIVERSARY, contact.getString("anniversary"));
            } else {
                values.putNull(COL_ANNIVERSARY);
            }

            if (!Validation.isEmptyOrNull(contact.getString("demise_date"))) {
                values.put(COL_DEMISE, contact.getString("demise_date"));
            } else {
                values.putNull(COL_DEMISE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // insert returns the new m_id, and this value is what the temporary table records. A
        // failed insert returns -1 and queues nothing.
        long i = db.insert(TABLE_CONTACTS, null, values);

        // Logs the generated m_id, or -1 when the insert failed.
        Log.d("DATABASE", "addContact: " + i);

        ContentValues tempVal = new ContentValues();
        if (i != -1) {
            tempVal.put(COL_TEMP_ID, i);
            db.insert(TABLE_TEMP, null, tempVal);
        }

        db.close();
    }

    /**
     * Removes every queue row holding this m_id. The long is compared as text, matching how it was
     * stored, and duplicates left by an add followed by an update all go in one call.
     */
    void deleteTempEntry(long id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_TEMP,
                COL_TEMP_ID + " = ? ",
                new String[]{
                        String.valueOf(id)
                });
    }

    /**
     * Writes the server's id onto the local row with this m_id. The queue is left untouched, so
     * the row is still reported by getContactsToBePushed until deleteTempEntry removes its entry.
     */
    void updateIds(long id, long remoteId) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(COL_REMOTE_ID, remoteId);

        // updating row
        db.update(TABLE_CONTACTS, values, COL_ID + "='" + id + "'", new String[]{});

    }

    /**
     * Reports whether any m_id is waiting in the queue. count(*) always yields exactly one row, so
     * moveToFirst and getInt(0) have a value to read even on an empty table.
     */
    boolean isTempNotEmpty() {
        SQLiteDatabase db = this.getWritableDatabase();
        String countQuery = "SELECT count(*) FROM " + TABLE_TEMP;
        Cursor mcursor = db.rawQuery(countQuery, null);
        mcursor.moveToFirst();
        int icount = mcursor.getInt(0);
        mcursor.close();
        return icount > 0;
    }


    /**
     * Builds {"Contact": [...]} from the contact rows whose m_id appears in the queue, with every
     * column including m_id and id as a string and NULL as "".
     */
    JSONObject getContactsToBePushed() {
        JSONObject jsonObj = new JSONObject();
        JSONArray contacts = new JSONArray();
        SQLiteDatabase db = this.getReadableDatabase();
        // The IN subquery returns each contact once, even when the queue holds its m_id twice
        // after an add and an update.
        String searchQuery = "SELECT * FROM " + TABLE_CONTACTS + " WHERE " + COL_ID + " IN (SELECT " + COL_TEMP_ID + " FROM " + TABLE_TEMP + ")";
        Cursor cursor = db.rawQuery(searchQuery, null);
        // On an empty result moveToFirst fails and isAfterLast is already true, so the loop is
        // skipped and an empty array is returned.
        cursor.moveToFirst();

        try {
            while (cursor.isAfterLast() == false) {
                int totalColumn = cursor.getColumnCount();
                JSONObject rowObject = new JSONObject();
                for (int i = 0; i < totalColumn; i++) {
                    try {
                        if (cursor.isNull(i) != true) {
                            rowObject.put(cursor.getColumnName(i), cursor.getString(i));
                        } else {
                            rowObject.put(cursor.getColumnName(i), "");
                        }
                    } catch (Exception e) {
                        Log.d("COLUMN_NAME", e.toString());
                        break;
                    }
                }
                contacts.put(rowObject);
                cursor.moveToNext();
            }
            cursor.close();
            // The key here is "Contact", while getAllContacts uses "Contacts". Callers must read
            // the matching key.
            jsonObj.accumulate("Contact", contacts);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

    /**
     * Returns every stored contact under the key "Contacts", ordered by first_name without regard
     * to case. Rows whose first_name is NULL sort first, and their first_name comes out as "".
     */
    JSONObject getAllContacts() {
        JSONObject jsonObj = new JSONObject();
        JSONArray contacts = new JSONArray();
        SQLiteDatabase db = this.getReadableDatabase();
        String searchQuery = "SELECT * FROM " + TABLE_CONTACTS + " ORDER BY " + COL_FIRST_NAME + " COLLATE NOCASE";
        Cursor cursor = db.rawQuery(searchQuery, null);
        cursor.moveToFirst();

        try {
            while (cursor.isAfterLast() == false) {
                int totalColumn = cursor.getColumnCount();
                JSONObject rowObject = new JSONObject();
                for (int i = 0; i < totalColumn; i++) {
                    // Each column becomes a string, and SQL NULL becomes "", so callers can't tell
                    // a stored empty value from a missing one.
                    if (cursor.isNull(i) != true) {
                        rowObject.put(cursor.getColumnName(i), cursor.getString(i));
                    } else {
                        rowObject.put(cursor.getColumnName(i), "");
                    }
                }
                contacts.put(rowObject);
                cursor.moveToNext();
            }
            cursor.close();
            jsonObj.accumulate("Contacts", contacts);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }


    /**
     * Returns one contact's columns as strings keyed by column name. If no row has this m_id, it
     * returns an empty JSONObject.
     */
    JSONObject getContact(int id) {
        JSONObject jsonObj = new JSONObject();
        SQLiteDatabase db = this.getReadableDatabase();
        // The quoted id is text, but m_id has integer affinity, so '5' still matches the row whose
        // m_id is 5.
        String searchQuery = "SELECT * FROM " + TABLE_CONTACTS + " WHERE " + COL_ID + " = '" + id + "'";
        Log.d("DATABASE", searchQuery);
        Cursor cursor = db.rawQuery(searchQuery, null);
        cursor.moveToFirst();

        // After moveToFirst, isAfterLast is false only when the query found a row.
        if (cursor.isAfterLast() == false) {
            int totalColumn = cursor.getColumnCount();

            for (int i = 0; i < totalColumn; i++) {
                try {
                    if (cursor.isNull(i) != true) {
                        jsonObj.put(cursor.getColumnName(i), cursor.getString(i));
                    } else {
                        jsonObj.put(cursor.getColumnName(i), "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
        cursor.close();
        Log.d("DATABASE", "getContact: " + jsonObj.toString());
        return jsonObj;
    }

    /**
     * Overwrites every field of the row with this m_id from the JSON and then queues that m_id for
     * pushing. Fields missing from the JSON stop the copying as in syncContact.
     */
    void updateContact(JSONObject contact, int id) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        try {
            if (!Validation.isEmptyOrNull(contact.getString("registration_id"))) {
                values.put(COL_REG_ID, contact.getString("registration_id"));
            } else {
                values.putNull(COL_REG_ID);
            }

            if (!Validation.isEmptyOrNull(contact.getString("first_name"))) {
                values.put(COL_FIRST_NAME, contact.getString("first_name"));
            } else {
                values.putNull(COL_FIRST_NAME);
            }

            if (!Validation.isEmptyOrNull(contact.getString("last_name"))) {
                values.put(COL_LAST_NAME, contact.getString("last_name"));
            } else {
                values.putNull(COL_LAST_NAME);
            }

            if (!Validation.isEmptyOrNull(contact.getString("office_mobile"))) {
                values.put(COL_OFFICE_MOBILE, contact.getString("office_mobile"));
            } else {
                values.putNull(COL_OFFICE_MOBILE);
            }

            if (!Validation.isEmptyOrNull(contact.getString("personal_mobile"))) {
                values.put(COL_PERSONAL_MOBILE, contact.getString("personal_mobile"));
            } else {
                values.putNull(COL_PERSONAL_MOBILE);
            }

            if (!Validation.isEmptyOrNull(contact.getString("office_email"))) {
                values.put(COL_OFFICE_EMAIL, contact.getString("office_email"));
            } else {
                values.putNull(COL_OFFICE_EMAIL);
            }

            if (!Validation.isEmptyOrNull(contact.getString("personal_email"))) {
                values.put(COL_PERSONAL_EMAIL, contact.getString("personal_email"));
            } else {
                values.putNull(COL_PERSONAL_EMAIL);
            }

            if (!Validation.isEmptyOrNull(contact.getString("street"))) {
                values.put(COL_STREET, contact.getString("street"));
            } else {
                values.putNull(COL_STREET);
            }

            if (!Validation.isEmptyOrNull(contact.getString("landmark"))) {
                values.put(COL_LANDMARK, contact.getString("landmark"));
            } else {
                values.putNull(COL_LANDMARK);
            }

            if (!Validation.isEmptyOrNull(contact.getString("state_id"))) {
                values.put(COL_STATE, contact.getString("state_id"));
            } else {
                values.putNull(COL_STATE);
            }

            if (!Validation.isEmptyOrNull(contact.getString("district_id"))) {
                values.put(COL_DISTRICT, contact.getString("district_id"));
            } else {
                values.putNull(COL_DISTRICT);
            }

            if (!Validation.isEmptyOrNull(contact.getString("taluka_id"))) {
                values.put(COL_TALUKA, contact.getString("taluka_id"));
            } else {
                values.putNull(COL_TALUKA);
            }

            if (!Validation.isEmptyOrNull(contact.getString("city"))) {
                values.put(COL_CITY, contact.getString("city"));
            } else {
                values.putNull(COL_CITY);
            }

            if (!Validation.isEmptyOrNull(contact.getString("pincode"))) {
                values.put(COL_PINCODE, contact.getString("pincode"));
            } else {
                values.putNull(COL_PINCODE);
            }

            if (!Validation.isEmptyOrNull(contact.getString("organization"))) {
                values.put(COL_ORGANIZATION, contact.getString("organization"));
            } else {
                values.putNull(COL_ORGANIZATION);
            }

            if (!Validation.isEmptyOrNull(contact.getString("designation"))) {
                values.put(COL_DESIGNATION, contact.getString("designation"));
            } else {
                values.putNull(COL_DESIGNATION);
            }

            if (!Validation.isEmptyOrNull(contact.getString("dob"))) {
                values.put(COL_DOB, contact.getString("dob"));
            } else {
                values.putNull(COL_DOB);
            }

            if (!Validation.isEmptyOrNull(contact.getString("anniversary"))) {
                values.put(COL_ANNIVERSARY, contact.getString("anniversary"));
            } else {
                values.putNull(COL_ANNIVERSARY);
            }

            if (!Validation.isEmptyOrNull(contact.getString("demise_date"))) {
                values.put(COL_DEMISE, contact.getString("demise_date"));
            } else {
                values.putNull(COL_DEMISE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If no row has this m_id, nothing is changed, but the id is still queued by the step
        // below.
        db.update(TABLE_CONTACTS, values, COL_ID + "='" + id + "'", new String[]{});
        Log.d("DATABASE", "updateContact: " + id);

        ContentValues tempVal = new ContentValues();
        // Id 0 can't be a real row, so it is not queued. Any other id, for example 12, adds a
        // queue row "12", even if 12 is already waiting there.
        if (id != 0) {
            tempVal.put(COL_TEMP_ID, id);
            db.insert(TABLE_TEMP, null, tempVal);
        }

        db.close();
    }
}
