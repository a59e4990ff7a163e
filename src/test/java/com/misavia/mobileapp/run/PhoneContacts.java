/*
 * Serves a phone's contact numbers to the code under test. Only a query of Phone.CONTENT_URI
 * answers, with four fixed rows. Any other URI returns null, and inserts, updates and deletes
 * change nothing.
 */
package com.misavia.mobileapp.run;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

/**
 * The run's phone's contacts app (RunApp.phone): its provider answers a query of the phone numbers
 * (Phone.CONTENT_URI) with a few contacts, their numbers written as people save them; it holds nothing else.
 */
public class PhoneContacts extends ContentProvider {
    /**
     * Each row follows the cursor's column order: _ID, DISPLAY_NAME, NUMBER. The numbers keep
     * spaces, dashes, brackets and country codes, so code that reads them meets several formats.
     */
    private static final Object[][] CONTACTS = {
            {1L, "Ramesh Kumar", "+91 98765 01234"},
            {2L, "Sunita Devi", "98290-12345"},
            {3L, "Asha Verma", "(0141) 2345678"},
            {4L, "Mohan Lal", "+91 70123 45678"},
    };

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Uses exact Uri equality, so a URI with an appended id or query does not match.
        if (!uri.equals(Phone.CONTENT_URI)) {
            return null;
        }
        // Projection, selection, arguments and sort order are ignored, and every matching query
        // gets all four rows.
        MatrixCursor phones = new MatrixCursor(new String[]{Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER});
        for (Object[] contact : CONTACTS) {
            phones.addRow(contact);
        }
        return phones;
    }

    @Override
    public String getType(Uri uri) {
        return Phone.CONTENT_TYPE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Stores nothing: insert gives no Uri, and delete and update report zero rows.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
