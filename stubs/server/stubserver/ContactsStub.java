package stubserver;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * Stand-in for the device's contacts provider (authority "com.android.contacts"), which Robolectric
 * does not have: the e-mail address rows of ContactsContract.CommonDataKinds.Email.CONTENT_URI
 * with the columns ContactListActivity and ShareInviteListActivity read (_ID, Email.DISPLAY_NAME,
 * which is the address's own display name "data4", and Email.ADDRESS alias DATA/DATA1), from a list
 * that a test or the start fills with addEmail. Read only, like the address book seen by an app
 * without WRITE_CONTACTS.
 */
public class ContactsStub extends ContentProvider {
	private static final String[] COLUMNS = {BaseColumns._ID + " INTEGER", Email.DISPLAY_NAME + " TEXT",
			Email.ADDRESS + " TEXT"};

	private final List<Object[]> mRows = new ArrayList<Object[]>();

	/** Registers a new, empty address book for this test's content resolver. */
	public static ContactsStub register() {
		return Robolectric.setupContentProvider(ContactsStub.class, ContactsContract.AUTHORITY);
	}

	/** Adds an e-mail address with its display name (as saved from "Name <address>"); each gets the next row id. */
	public synchronized void addEmail(String displayName, String address) {
		mRows.add(new Object[] {Long.valueOf(mRows.size() + 1), displayName, address});
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		if (!Email.CONTENT_URI.equals(uri)) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return ProviderTable.query(COLUMNS, mRows, projection, selection, selectionArgs, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return Email.CONTENT_URI.equals(uri) ? Email.CONTENT_TYPE : null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("read-only: " + uri);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read-only: " + uri);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read-only: " + uri);
	}
}
