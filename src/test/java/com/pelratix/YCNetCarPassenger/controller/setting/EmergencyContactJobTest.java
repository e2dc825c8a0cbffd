/*
 * Tests the emergency contact screen against a contacts provider registered before each test that
 * answers the picker's result. pick taps "add" and returns a chosen contact id as the system
 * picker would, and rows reads the list size, or -1 while the list has no adapter. The tests cover
 * adding contacts with the country code stripped, removing one by long press, refusing a contact
 * with no number, asking for the contacts permission, refusing a duplicate without a server call,
 * and the dialog shown at five contacts.
 */
package com.pelratix.YCNetCarPassenger.controller.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.widget.ListView;

import com.pelratix.YCNetCarPassenger.R;
import com.pelratix.YCNetCarPassenger.TestSupport;
import com.pelratix.YCNetCarPassenger.controller.setting.activity.SettingContactActivity;
import com.pelratix.YCNetCarPassenger.controller.setting.gsonfile.SearchContactsFile;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Backend;

@RunWith(RobolectricTestRunner.class)
public class EmergencyContactJobTest {

    /** The phone's contacts as the system contacts provider answers the picker's result: id, name, number. */
    public static class PhoneContacts extends ContentProvider {
        /**
         * Each row holds id, name and number; the first two numbers carry the country code in two
         * forms, and the third contact has no number at all.
         */
        static final String[][] PEOPLE = {{"1", "王芳", "+86 138 0013 8000"}, {"2", "李雷", "8613900139000"}, {"3", "张伟", null}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Phone data queries are told apart by their URI prefix, and anything else is treated
            // as a contact lookup by id.
            boolean phones = uri.toString().startsWith(Phone.CONTENT_URI.toString());
            MatrixCursor c = new MatrixCursor(phones ? new String[]{Phone.CONTACT_ID, Phone.NUMBER}
                    : new String[]{Contacts._ID, Contacts.DISPLAY_NAME});
            // Phone queries take the contact id from the first selection argument, and contact
            // lookups take it from the URI's last segment.
            String id = phones ? args[0] : uri.getLastPathSegment();
            for (String[] person : PEOPLE) {
                // Contact 3 gets a name row but no phone row, so the screen sees an empty phone
                // cursor for it.
                if (person[0].equals(id) && !(phones && person[2] == null)) c.addRow(new Object[]{id, phones ? person[2] : person[1]});
            }
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void phoneWithContacts() {
        // Contacts and phone URIs share this authority, so the resolver sends both kinds of query
        // to the one provider.
        Robolectric.buildContentProvider(PhoneContacts.class).create(Contacts.CONTENT_URI.getAuthority());
    }

    private static ListView list(Activity a) {
        return a.findViewById(R.id.setting_contact_list);
    }

    private static int rows(Activity a) {
        // -1 tells "not loaded yet" apart from an empty list (0).
        return list(a).getAdapter() == null ? -1 : list(a).getAdapter().getCount();
    }

    /** Taps "add" and answers the contacts picker with the contact, as the system does. */
    private static void pick(Activity a, long contactId) {
        a.findViewById(R.id.setting_contact_add).performClick();
        Intent picker = TestSupport.nextStarted(a);
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertEquals(Contacts.CONTENT_URI, picker.getData());
        // The result is a contact URI with the id appended, which the screen then resolves through
        // the provider.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId)));
    }

    private static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    @Test
    public void pickedContactsAreAddedWithout86AndOneIsDeletedByLongPress() {
        Backend.Passenger p = TestSupport.loggedIn("13813000031");
        grant();
        SettingContactActivity a = TestSupport.start(SettingContactActivity.class, new Intent());
        // Waits for the initial load to finish with an empty list before the first pick.
        assertTrue(TestSupport.await(() -> rows(a) == 0));

        pick(a, 1);
        assertTrue(TestSupport.await(() -> rows(a) == 1));
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        Map<String, String> added = SettingSupport.sent("passager.addContacts", p);
        assertEquals("王芳", added.get("name"));
        // "+86 138 0013 8000" arrives as eleven digits: the plus sign, the spaces and the 86 are
        // removed.
        assertEquals("13800138000", added.get("phone"));
        pick(a, 2);
        assertTrue(TestSupport.await(() -> rows(a) == 2));
        assertEquals("13900139000", SettingSupport.sent("passager.addContacts", p).get("phone"));

        TestSupport.idle(300);
        // The 300 ms idle lets the list lay out its children; the long press lands 10 px inside
        // the first row, which is deleted, leaving the second contact.
        SettingSupport.longPress(list(a), 10, list(a).getChildAt(0).getTop() + 10);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.setting_dialog_delete_ok).performClick();
        assertTrue(TestSupport.await(() -> rows(a) == 1));
        assertEquals("刪除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("李雷", ((SearchContactsFile.Response) list(a).getAdapter().getItem(0)).getName());
    }

    @Test
    public void aContactWithoutANumberIsRefusedAndNeverTakesTheLastOnesNumber() {
        Backend.Passenger p = TestSupport.loggedIn("13813000034");
        grant();
        SettingContactActivity a = TestSupport.start(SettingContactActivity.class, new Intent());
        assertTrue(TestSupport.await(() -> rows(a) == 0));
        pick(a, 3);
        assertTrue(TestSupport.await(() -> "添加失败，请检查号码是否正确".equals(ShadowToast.getTextOfLatestToast())));
        // A contact with no number is still sent, with an empty phone, and the server refuses it.
        assertEquals("", SettingSupport.sent("passager.addContacts", p).get("phone"));

        pick(a, 1);
        assertTrue(TestSupport.await(() -> rows(a) == 1));
        // Even right after a successful pick the phone sent stays empty rather than taking the
        // previous contact's number, and the server keeps only one contact.
        pick(a, 3);
        assertTrue(TestSupport.await(() -> "张伟".equals(SettingSupport.sent("passager.addContacts", p).get("name"))));
        assertEquals("", SettingSupport.sent("passager.addContacts", p).get("phone"));
        assertTrue(TestSupport.await(() -> "添加失败，请检查号码是否正确".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, p.contacts.size());
    }

    @Test
    public void withoutThePermissionItAsksAndADuplicateNameIsRefused() {
        Backend.Passenger p = TestSupport.loggedIn("13813000032");
        SettingContactActivity a = TestSupport.start(SettingContactActivity.class, new Intent());
        assertTrue(TestSupport.await(() -> rows(a) == 0));
        a.findViewById(R.id.setting_contact_add).performClick();
        // Drains every intent the tap started and asserts none of them is the contacts picker.
        for (Intent i; (i = TestSupport.nextStarted(a)) != null; ) assertNotEquals(Intent.ACTION_PICK, i.getAction());
        // Without the permission the tap only requests READ_CONTACTS, under request code 10002.
        assertEquals(10002, shadowOf(a).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);

        grant();
        pick(a, 1);
        assertTrue(TestSupport.await(() -> rows(a) == 1));
        // The call count is recorded so the duplicate pick can be shown to reach the server zero
        // times.
        int calls = TestSupport.server().calls.size();
        pick(a, 1);
        TestSupport.idle(500);
        assertEquals("联系人已在列表", ShadowToast.getTextOfLatestToast());
        assertEquals(calls, TestSupport.server().calls.size());
        assertEquals(1, p.contacts.size());
    }

    @Test
    public void atFiveContactsAddingOnlySaysSo() {
        Backend.Passenger p = TestSupport.loggedIn("13813000033");
        // Seeds five contacts through direct server calls, each number being "1390000000" followed
        // by its index.
        for (int i = 1; i <= 5; i++) {
            SettingSupport.serverCall(p, "passager.addContacts", "name", "联系人" + i, "phone", "1390000000" + i);
        }
        grant();
        SettingContactActivity a = TestSupport.start(SettingContactActivity.class, new Intent());
        assertTrue(TestSupport.await(() -> rows(a) == 5));
        // At five contacts the tap starts no picker and shows a dialog containing
        // setting_dialog_add_ok instead.
        a.findViewById(R.id.setting_contact_add).performClick();
        assertNull(TestSupport.nextStarted(a));
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.setting_dialog_add_ok));
    }
}
