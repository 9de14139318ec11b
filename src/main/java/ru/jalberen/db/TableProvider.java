package ru.jalberen.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * A content provider over one table of the database. After a change every uri the provider
 * serves is notified, so cursors opened on any of them are refreshed.
 */
abstract class TableProvider extends ContentProvider {
	private final String table;
	private final String type;
	private final Uri[] uris;
	private DatabaseHelper helper;

	TableProvider(String table, String type, Uri... uris) {
		this.table = table;
		this.type = type;
		this.uris = uris;
	}

	@Override
	public boolean onCreate() {
		helper = new DatabaseHelper(getContext());
		return true;
	}

	SQLiteDatabase getDB() {
		return helper.getWritableDatabase();
	}

	/**
	 * The table or join that a query on this uri reads.
	 */
	String getTables(Uri uri) {
		return table;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor c = getDB().query(getTables(uri), projection, selection, selectionArgs, null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = getDB().insert(table, null, values);
		if (id < 0)
			return null;
		notifyChange();
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int n = getDB().update(table, values, selection, selectionArgs);
		if (n > 0)
			notifyChange();
		return n;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int n = getDB().delete(table, selection, selectionArgs);
		if (n > 0)
			notifyChange();
		return n;
	}

	@Override
	public String getType(Uri uri) {
		return type;
	}

	private void notifyChange() {
		for (Uri uri : uris)
			getContext().getContentResolver().notifyChange(uri, null);
	}
}
