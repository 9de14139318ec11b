package ru.jalberen.db;

import android.database.Cursor;
import android.net.Uri;

import ru.jalberen.db.DBMetaData.PatientProviderMetaData;

/**
 * Patients (authority ru.jalberen.DB.PatientProvider). The autoid path gives the last id handed
 * out, in the column "seq".
 */
public class PatientProvider extends TableProvider {
	public PatientProvider() {
		super(PatientProviderMetaData.TABLE_NAME, PatientProviderMetaData.CONTENT_TYPE, PatientProviderMetaData.CONTENT_URI);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (PatientProviderMetaData.URI_AUTO_ID_ITEM.equals(uri.getLastPathSegment()))
			return DatabaseHelper.getNextAutoIncrement(getDB(), PatientProviderMetaData.TABLE_NAME);
		return super.query(uri, projection, selection, selectionArgs, sortOrder);
	}
}
