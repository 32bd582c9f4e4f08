/*
 * Drives the contact screens under Robolectric: the list, its per-row menu, the detail view and
 * the add/edit form, all against a DBHelper on the test application's context. Most tests seed
 * rows through store. It writes a full row built by Screens.contactRow and then takes it off the
 * push queue, so queue assertions see only what the form itself adds. Screens open through
 * Robolectric.buildActivity(...).setup(). UI actions that post work are followed by idling the
 * main looper before results are read. Started screens are checked through the shadow's next
 * started intent and its extras.
 */
package com.telvalor.httpswww.thirdeyeadvocacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    /**
     * The helper opens its database on the Robolectric application, the same context the screens
     * under test run in, so rows written here are the rows the list and detail screens show.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final DBHelper db = new DBHelper(context);

    /**
     * Stores a contact as the form does, leaving it off the push queue. Returns its m_id.
     */
    private int store(String... keysAndValues) throws Exception {
        db.addContact(Screens.contactRow(keysAndValues));
        JSONArray all = db.getAllContacts().getJSONArray("Contacts");
        // The new row's m_id is taken as the largest m_id in the table. With rows 1 and 2 already
        // stored, the third call reads 1, 2 and 3 and returns 3. This relies on each insert
        // getting a larger m_id than any row before it.
        int id = 0;
        for (int i = 0; i < all.length(); i++)
            id = Math.max(id, all.getJSONObject(i).getInt("m_id"));
        // Removing the queue entry makes seeded rows look already synced. A later check such as
        // isTempNotEmpty after an edit can then only be true because the edit itself queued
        // something.
        db.deleteTempEntry(id);
        return id;
    }

    private ContactListActivity openList() {
        return Robolectric.buildActivity(ContactListActivity.class).setup().get();
    }

    private static ListView rows(ContactListActivity list) {
        ListView rows = (ListView) list.findViewById(R.id.contactListView);
        // populateItems lays out the adapter's rows as child views, so getChildAt and
        // performItemClick have a real view to act on.
        shadowOf(rows).populateItems();
        return rows;
    }

    /**
     * Taps the row, as a person would, and returns the menu that opens.
     */
    private static AlertDialog tapRow(ContactListActivity list, int position) {
        ListView rows = rows(list);
        // The position is passed both as the position and as the row id.
        rows.performItemClick(rows.getChildAt(position), position, position);
        // The click handler posts to the main looper; idling runs it so the menu dialog exists
        // before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String menuTitle(AlertDialog menu, int item) {
        // Menu entries are MenuItem objects in the dialog's list adapter, and their titles carry
        // the contact's full name, for example "View " followed by first and last name.
        return ((MenuItem) menu.getListView().getAdapter().getItem(item)).getTitle().toString();
    }

    /**
     * Taps the row, picks the menu item and returns the intent that it starts, or null.
     */
    private static Intent rowAction(ContactListActivity list, int position, int item) {
        // A fresh menu is opened on every call. getNextStartedActivity also removes the intent it
        // returns, so successive calls each see only their own action's intent; null means the
        // item started nothing.
        shadowOf(tapRow(list, position)).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(list).getNextStartedActivity();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private ContactsActivity openForm(int contactId) {
        // contactId 0 opens an empty form for a new contact; any other value is the m_id of the
        // contact to edit, as the tests below use it.
        return Robolectric.buildActivity(ContactsActivity.class, new Intent().putExtra("contactId", contactId)).setup().get();
    }

    /**
     * With an empty table the adapter holds one placeholder string, the noContacts text, and
     * search is disabled because there is nothing to filter.
     */
    @Test
    public void listWithoutContactsShowsTheNoContactsRowAndDisablesSearch() {
        ContactListActivity list = openList();
        ListView rows = rows(list);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals(list.getString(R.string.noContacts), rows.getAdapter().getItem(0));
        assertFalse(list.findViewById(R.id.searchText).isEnabled());
    }

    @Test
    public void listSortsByFirstNameFiltersAndAddsFromTheMenu() throws Exception {
        store("first_name", "meera", "last_name", "Rao", "personal_mobile", "9123456789");
        store("first_name", "Arun", "last_name", "Das", "personal_mobile", "9000000001");
        store("first_name", "Zoya", "last_name", "Khan", "personal_mobile", "9000000002");
        ContactListActivity list = openList();
        ListView rows = rows(list);
        // Rows sort by first name ignoring case. The lowercase first name lands between the A and
        // Z names, where a plain code-point sort would put it last.
        assertEquals("Arun Das", rows.getAdapter().getItem(0));
        assertEquals("meera Rao", rows.getAdapter().getItem(1));
        assertEquals("Zoya Khan", rows.getAdapter().getItem(2));

        // Typing filters after a looper pass. The upper-case query still keeps the one matching
        // row, so matching ignores case.
        type(list, R.id.searchText, "ZO");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("Zoya Khan", rows.getAdapter().getItem(0));

        // The Add menu item opens the form with contactId 0, the new-contact case.
        shadowOf(list).clickMenuItem(R.id.add);
        Intent add = shadowOf(list).getNextStartedActivity();
        assertEquals(ContactsActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(0, add.getIntExtra("contactId", -1));
    }

    @Test
    public void searchIsEnabledAgainOnceTheFirstContactIsAdded() {
        // The controller is kept so the list can be paused and resumed after the form saves.
        ActivityController<ContactListActivity> controller = Robolectric.buildActivity(ContactListActivity.class).setup();
        ContactListActivity list = controller.get();
        shadowOf(list).clickMenuItem(R.id.add);
        ContactsActivity form = Robolectric.buildActivity(ContactsActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        type(form, R.id.fnEditText, "Meera");
        type(form, R.id.lnEditText, "Rao");
        type(form, R.id.perMEditText, "9123456789");
        shadowOf(form).clickMenuItem(R.id.save);
        assertTrue(form.isFinishing());

        // Resuming makes the list reload from the database. The new row appears, and search,
        // disabled while the list was empty, is enabled again.
        controller.pause().resume();
        ListView rows = rows(list);
        assertEquals("Meera Rao", rows.getAdapter().getItem(0));
        assertTrue(list.findViewById(R.id.searchText).isEnabled());
        // A search that matches nothing leaves an empty adapter, not the noContacts row.
        type(list, R.id.searchText, "zoya");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, rows.getAdapter().getCount());
    }

    @Test
    public void rowMenuViewsAndEditsThatContact() throws Exception {
        store("first_name", "Arun", "last_name", "Das", "personal_mobile", "9000000001");
        int meera = store("first_name", "Meera", "last_name", "Rao", "personal_mobile", "9123456789");
        ContactListActivity list = openList();
        // Sorting puts the second stored contact at position 1. The menu's first item views that
        // contact and its fifth item emails it.
        AlertDialog menu = tapRow(list, 1);
        assertEquals("View Meera Rao", menuTitle(menu, 0));
        assertEquals("Email Meera Rao", menuTitle(menu, 4));

        // Item 0 starts the detail screen with the m_id under "contact", and item 1 starts the
        // form with it under "contactId". The two screens read different extra keys.
        Intent view = rowAction(list, 1, 0);
        assertEquals(ContactActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(meera, view.getIntExtra("contact", -1));
        Intent edit = rowAction(list, 1, 1);
        assertEquals(ContactsActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(meera, edit.getIntExtra("contactId", -1));
    }

    @Test
    public void rowMenuCallsMessagesAndEmailsOrSaysNoAppCan() throws Exception {
        store("first_name", "Meera", "last_name", "Rao", "office_mobile", "9111111111", "personal_mobile", "9123456789",
                "office_email", "meera@office.example", "personal_email", "meera@home.example");
        ContactListActivity list = openList();
        // No app is registered yet for call, message or email intents, so items 2 to 4 start
        // nothing and toast their own error instead.
        assertNull(rowAction(list, 0, 2));
        assertEquals(list.getString(R.string.errorCallMessage), ShadowToast.getTextOfLatestToast());
        assertNull(rowAction(list, 0, 3));
        assertEquals(list.getString(R.string.errorSendSMS), ShadowToast.getTextOfLatestToast());
        assertNull(rowAction(list, 0, 4));
        assertEquals(list.getString(R.string.errorEmailMessage), ShadowToast.getTextOfLatestToast());

        // Call and email must use the personal number and address even though office ones are
        // stored. filterEquals compares action, data, type and categories but not extras, so the
        // message number is checked separately.
        Intent call = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:9123456789"));
        Intent message = new Intent(Intent.ACTION_VIEW).setType("vnd.android-dir/mms-sms");
        Intent email = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:meera@home.example"));
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new android.content.pm.ActivityInfo();
        app.activityInfo.packageName = "some.app";
        app.activityInfo.name = "some.app.Main";
        // Once the package manager resolves each of the three intents, the same menu items start
        // them.
        for (Intent intent : new Intent[]{call, message, email})
            shadowOf(context.getPackageManager()).addResolveInfoForIntent(intent, app);
        assertTrue(call.filterEquals(rowAction(list, 0, 2)));
        Intent sent = rowAction(list, 0, 3);
        assertTrue(message.filterEquals(sent));
        // The message intent carries the number in the "address" extra.
        assertEquals("9123456789", sent.getStringExtra("address"));
        assertTrue(email.filterEquals(rowAction(list, 0, 4)));
    }

    @Test
    public void afterASearchTheRowMenuActsOnTheContactShown() throws Exception {
        store("first_name", "Arun", "last_name", "Das", "personal_mobile", "9000000001");
        int zoya = store("first_name", "Zoya", "last_name", "Khan", "personal_mobile", "9000000002");
        ContactListActivity list = openList();
        type(list, R.id.searchText, "zoya");
        shadowOf(Looper.getMainLooper()).idle();
        // Positions refer to the filtered list. After the search the only row, position 0, is the
        // second stored contact, and the menu acts on it rather than on the row that was at
        // position 0 before.
        assertEquals("View Zoya Khan", menuTitle(tapRow(list, 0), 0));
        assertEquals(zoya, rowAction(list, 0, 0).getIntExtra("contact", -1));
    }

    @Test
    public void detailShowsTheStoredFieldsWithNaFallbacksAndEdits() throws Exception {
        int id = store("first_name", "Meera", "last_name", "Rao", "office_mobile", "9111111111",
                "personal_mobile", "9123456789", "street", "1 Lake Road", "city", "Pune", "pincode", "411001",
                "district_id", "Pune district", "organization", "Acme", "dob", "01/02/1980");
        ContactActivity detail = Robolectric.buildActivity(ContactActivity.class,
                new Intent().putExtra("contact", id)).setup().get();
        assertEquals("Meera Rao", text(detail, R.id.name));
        // Both mobiles are joined with a newline. The empty email and anniversary fields show the
        // na string, and the street, city and pincode are joined with single spaces.
        assertEquals("9111111111\n9123456789", text(detail, R.id.mobile));
        assertEquals(detail.getString(R.string.na), text(detail, R.id.email));
        assertEquals("1 Lake Road Pune 411001", text(detail, R.id.address));
        // addressImp is expected with a leading space before the district value.
        assertEquals(" Pune district", text(detail, R.id.addressImp));
        assertEquals("Acme", text(detail, R.id.orgAndDesig));
        assertEquals("01/02/1980", text(detail, R.id.dob));
        assertEquals(detail.getString(R.string.na), text(detail, R.id.anniversary));

        // Edit passes the same m_id to the form and finishes the detail screen.
        shadowOf(detail).clickMenuItem(R.id.edit);
        Intent edit = shadowOf(detail).getNextStartedActivity();
        assertEquals(ContactsActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(id, edit.getIntExtra("contactId", -1));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void formRefusesAMissingNameOrMobileAndStoresNothing() throws Exception {
        // Each case blanks one required field: first name, then last name, then the mobile. Each
        // must show its own toast and keep the form open.
        String[][] forms = {{"", "Rao", "9123456789"}, {"Meera", "", "9123456789"}, {"Meera", "Rao", ""}};
        int[] toasts = {R.string.emptyFNameText, R.string.emptyLNameText, R.string.emptyContactNoText};
        for (int i = 0; i < forms.length; i++) {
            ContactsActivity form = openForm(0);
            type(form, R.id.fnEditText, forms[i][0]);
            type(form, R.id.lnEditText, forms[i][1]);
            type(form, R.id.perMEditText, forms[i][2]);
            form.findViewById(R.id.saveButton).performClick();
            assertEquals(form.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
            assertFalse(form.isFinishing());
        }
        // None of the three refused attempts may add a row.
        assertEquals(0, db.getAllContacts().getJSONArray("Contacts").length());
    }

    @Test
    public void addStoresQueuesAndCloses() throws Exception {
        // Both save paths are covered: the first contact through the menu's save item, the second
        // through the on-screen save button.
        ContactsActivity form = openForm(0);
        type(form, R.id.fnEditText, "Meera");
        type(form, R.id.lnEditText, "Rao");
        // Only an office mobile is given, so a number in either mobile field is enough to pass the
        // mobile check.
        type(form, R.id.offMEditText, "9111111111");
        shadowOf(form).clickMenuItem(R.id.save);
        assertTrue(form.isFinishing());

        form = openForm(0);
        type(form, R.id.fnEditText, "Arun");
        type(form, R.id.lnEditText, "Das");
        type(form, R.id.perMEditText, "9000000001");
        form.findViewById(R.id.saveButton).performClick();
        assertTrue(form.isFinishing());

        JSONArray all = db.getAllContacts().getJSONArray("Contacts");
        assertEquals(2, all.length());
        // The contact saved first is read from index 1, because the returned array puts the
        // later-saved A name ahead of it.
        assertEquals("Meera", all.getJSONObject(1).getString("first_name"));
        assertEquals("9111111111", all.getJSONObject(1).getString("office_mobile"));
        // Each save adds an entry to the push queue, which is read under the "Contact" key, while
        // getAllContacts uses "Contacts".
        assertEquals(2, db.getContactsToBePushed().getJSONArray("Contact").length());
    }

    @Test
    public void editFillsTheFormStoresQueuesAndCloses() throws Exception {
        int id = store("first_name", "Meera", "last_name", "Rao", "personal_mobile", "9123456789", "dob", "01/02/1980");
        ContactsActivity form = openForm(id);
        // Opening the form with an m_id fills every field from the stored row, the date included.
        assertEquals("Meera", text(form, R.id.fnEditText));
        assertEquals("9123456789", text(form, R.id.perMEditText));
        assertEquals("01/02/1980", text(form, R.id.dobEditText));
        type(form, R.id.lnEditText, "Iyer");
        // The saveAs menu item saves and closes as well.
        shadowOf(form).clickMenuItem(R.id.saveAs);
        assertTrue(form.isFinishing());
        assertEquals("Iyer", db.getContact(id).getString("last_name"));
        // store emptied the queue, so a non-empty queue here shows the edit was queued for
        // pushing.
        assertTrue(db.isTempNotEmpty());
    }

    @Test
    public void editKeepsCityAndLandmarkApart() throws Exception {
        int id = store("first_name", "Meera", "last_name", "Rao", "personal_mobile", "9123456789",
                "landmark", "Near the park", "city", "Pune");
        // Landmark and city are separate fields. Loading must put each value in its own field, and
        // saving unchanged must write each back to its own column.
        ContactsActivity form = openForm(id);
        assertEquals("Near the park", text(form, R.id.landEditText));
        assertEquals("Pune", text(form, R.id.cityEditText));
        form.findViewById(R.id.saveButton).performClick();
        assertEquals("Near the park", db.getContact(id).getString("landmark"));
        assertEquals("Pune", db.getContact(id).getString("city"));
    }

    @Test
    public void formDateFieldsTakeThePickedDate() {
        ActivityController<ContactsActivity> form = Robolectric.buildActivity(ContactsActivity.class,
                new Intent().putExtra("contactId", 0)).setup();
        // Each date field goes through Screens.pickDate, which also recreates the screen while the
        // picker is open.
        int[] fields = {R.id.dobEditText, R.id.annivEditText, R.id.demiseEditText};
        for (int i = 0; i < fields.length; i++) {
            Screens.pickDate(form, fields[i], 2001, i, 9 + i);
            // The month passed is zero-based and the field shows it one-based as dd/MM/yyyy. With
            // i = 1 the pick is month 1, day 10, shown as 10/02/2001.
            assertEquals(String.format("%02d/%02d/2001", 9 + i, i + 1), text(form.get(), fields[i]));
        }
    }
}
