/*
 * Keeps the phone's contacts in memory as rows of id, name and phone, and answers the app's
 * queries on the contacts URI and on the phone-data URI. add reuses the provider already
 * registered for the contacts authority, or sets one up on first use, then appends a row. query
 * returns every contact for a contacts query, and for a phone query only the number whose contact
 * id the selection names. Inserts, updates and deletes change nothing and return null or 0.
 */
package com.gartador.doctor;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's contacts as the contacts app holds them (the host's part): a run or test adds them,
 * and the app reads them through ContactsContract (contacts, then each one's phone numbers).
 */
public class PhoneContacts extends ContentProvider {
    /**
     * Each row is {id, name, phone}; ids count from 1 in the order added, so the third contact
     * added gets "3".
     */
    private final List<String[]> rows = new ArrayList<>();

    /** Adds a contact with one phone number to the phone. */
    public static void add(String name, String phone) {
        // Looking up the registered provider first lets contacts added by several steps of one run
        // land in the same book.
        ContentProvider p = ShadowContentResolver.getProvider(ContactsContract.AUTHORITY_URI);
        PhoneContacts book = p instanceof PhoneContacts ? (PhoneContacts) p
                : Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        book.rows.add(new String[]{String.valueOf(book.rows.size() + 1), name, phone});
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // The phone-data URI is told apart by prefix; any other URI is answered as a contacts
        // query.
        boolean phones = uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString());
        // Columns take the caller's projection names, so a contacts query needs at least two
        // columns (id, name) and a phone query at least one.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (String[] row : rows) {
            if (!phones) {
                cursor.addRow(new Object[]{Long.parseLong(row[0]), row[1]});
            } else if (selection.equals(ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + row[0])) {
                cursor.addRow(new Object[]{row[2]});
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
