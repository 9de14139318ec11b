/*
 * Serves the exam table through TableProvider and registers both the plain and the list uri for
 * change notices. Only the list path changes what is read: a left join that also keeps exams
 * without a matching patient.
 */
package ru.jalberen.db;

import android.net.Uri;

import ru.jalberen.db.DBMetaData.ExamProviderMetaData;
import ru.jalberen.db.DBMetaData.PatientProviderMetaData;

/**
 * Exams (authority ru.jalberen.DB.ExamProvider). The examslist path reads the exams joined with
 * their patients.
 */
public class ExamProvider extends TableProvider {
	public ExamProvider() {
		super(ExamProviderMetaData.TABLE_NAME, ExamProviderMetaData.CONTENT_TYPE,
				ExamProviderMetaData.CONTENT_URI, ExamProviderMetaData.CONTENT_LIST_URI);
	}

	@Override
	String getTables(Uri uri) {
		// Only the last path segment is compared.
		if (ExamProviderMetaData.URI_LIST_ITEM.equals(uri.getLastPathSegment()))
			return ExamProviderMetaData.TABLE_NAME + " LEFT JOIN " + PatientProviderMetaData.TABLE_NAME + " ON "
					+ ExamProviderMetaData.TABLE_NAME + "." + ExamProviderMetaData.PATIENT_ID + "="
					+ PatientProviderMetaData.TABLE_NAME + "." + PatientProviderMetaData._ID;
		return super.getTables(uri);
	}
}
