/*
 * Stand-in for Android's contacts provider (ContactsContract, authority com.android.contacts),
 * which Robolectric does not provide. It keeps raw contacts and their data rows in an in-memory
 * SQLite database and answers the queries, inserts and batch deletes the card module makes:
 * contacts, data (phones, emails, any mimetype), raw_contacts and raw_contacts/#/data.
 * One contact per raw contact, with the same id. Tests register it with
 * Robolectric.buildContentProvider(ContactsStubProvider.class).create(ContactsContract.AUTHORITY).
 */
package contactsprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

public class ContactsStubProvider extends ContentProvider {
	private static final int CONTACTS = 1, RAW_CONTACTS = 2, RAW_CONTACT = 3, RAW_CONTACT_DATA = 4, DATA = 5, PHONES = 6, EMAILS = 7;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		String authority = ContactsContract.AUTHORITY;
		MATCHER.addURI(authority, "contacts", CONTACTS);
		MATCHER.addURI(authority, "raw_contacts", RAW_CONTACTS);
		MATCHER.addURI(authority, "raw_contacts/#", RAW_CONTACT);
		MATCHER.addURI(authority, "raw_contacts/#/data", RAW_CONTACT_DATA);
		MATCHER.addURI(authority, "data", DATA);
		MATCHER.addURI(authority, "data/phones", PHONES);
		MATCHER.addURI(authority, "data/emails", EMAILS);
	}
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, display_name TEXT)");
		StringBuilder cols = new StringBuilder();
		for (int i = 1; i <= 15; i++) {
			cols.append(", data").append(i).append(" TEXT");
		}
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT, is_primary INTEGER, is_super_primary INTEGER" + cols + ")");
		db.execSQL("CREATE VIEW contacts AS SELECT _id, display_name FROM raw_contacts");
		db.execSQL("CREATE VIEW data_view AS SELECT data.*, raw_contact_id AS contact_id, display_name FROM data JOIN raw_contacts ON raw_contacts._id = raw_contact_id");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		switch (MATCHER.match(uri)) {
		case CONTACTS:
			return db.query("contacts", projection, selection, selectionArgs, null, null, sortOrder);
		case RAW_CONTACTS:
			return db.query("raw_contacts", projection, selection, selectionArgs, null, null, sortOrder);
		case DATA:
			return db.query("data_view", projection, selection, selectionArgs, null, null, sortOrder);
		case PHONES:
			return queryKind(Phone.CONTENT_ITEM_TYPE, projection, selection, selectionArgs, sortOrder);
		case EMAILS:
			return queryKind(Email.CONTENT_ITEM_TYPE, projection, selection, selectionArgs, sortOrder);
		default:
			throw new IllegalArgumentException("unknown uri " + uri);
		}
	}

	private Cursor queryKind(String mimetype, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String where = "mimetype = ?" + (selection == null ? "" : " AND (" + selection + ")");
		int n = selectionArgs == null ? 0 : selectionArgs.length;
		String[] args = new String[n + 1];
		args[0] = mimetype;
		if (n > 0) {
			System.arraycopy(selectionArgs, 0, args, 1, n);
		}
		return db.query("data_view", projection, where, args, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		switch (MATCHER.match(uri)) {
		case RAW_CONTACTS:
			return ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, db.insertOrThrow("raw_contacts", null, values));
		case RAW_CONTACT_DATA:
			values = new ContentValues(values);
			values.put("raw_contact_id", Long.parseLong(uri.getPathSegments().get(1)));
			// fall through
		case DATA:
			return ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, db.insertOrThrow("data", null, values));
		default:
			throw new IllegalArgumentException("unknown uri " + uri);
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Only raw_contacts/# can be deleted here, and its rows are removed at once; the Android
		// provider also deletes through other URIs.
		if (MATCHER.match(uri) != RAW_CONTACT) {
			throw new IllegalArgumentException("unknown uri " + uri);
		}
		String id = uri.getLastPathSegment();
		db.delete("data", "raw_contact_id = ?", new String[] { id });
		return db.delete("raw_contacts", "_id = ?", new String[] { id });
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Every update is refused in this stub, unlike the Android contacts provider, which
		// updates contact and data rows.
		throw new UnsupportedOperationException("update " + uri);
	}

	@Override
	public String getType(Uri uri) {
		// Gives null for any URI in this stub, unlike the Android contacts provider, which reports
		// MIME types for its URIs.
		return null;
	}
}
