/*
 * Maps patients, exams, referrals and send requests between model objects and table rows, always
 * through the ContentResolver and each table's CONTENT_URI. Each kind has a read path, a query
 * followed by a loop that copies cursor columns into new objects, and a write path, a
 * ContentValues builder shared by insert and update. Referrals belong to the row that points at
 * them: writing a patient or exam first saves its referral and stores the resulting id, and
 * reading one loads the referral by that id. An exam's patient is fetched with its own query for
 * each exam row.
 */
package ru.jalberen.db;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.jalberen.db.DBMetaData.ExamProviderMetaData;
import ru.jalberen.db.DBMetaData.PatientProviderMetaData;
import ru.jalberen.db.DBMetaData.ReferralProviderMetaData;
import ru.jalberen.db.DBMetaData.RequestProviderMetaData;
import ru.jalberen.db.mc_object.McExamine;
import ru.jalberen.db.mc_object.McPatient;
import ru.jalberen.db.mc_object.McReferral;
import ru.jalberen.db.mc_object.McRequest;

/**
 * Static access to the database. Every call goes through the content providers (ExamProvider etc.),
 * so their change notifications keep the open lists current. Dates are stored as milliseconds.
 */
public class Database {
	/**
	 * Requests older than this are no longer checked for a response.
	 */
	private static final long REQUEST_CHECK_DAYS = 30;

	/**
	 * Stands for "no birth date": 1 January 1900, local time.
	 */
	public static Date getNullDate() {
		// A new object on each call, so callers may change it. readPatientFromCursor returns it
		// for a NULL birth column, and patientValues writes its milliseconds for a null birth
		// date, so a missing birth date is stored as this date, not as NULL.
		return new Date(0, 0, 1);
	}

	/**
	 * The birth date a new patient starts with: 1 January 1970, local time.
	 */
	public static Date getDefaultBirthDate() {
		// In this constructor the year counts from 1900 and the month from 0, hence 70 and 0.
		return new Date(70, 0, 1);
	}

	/**
	 * A prefix match with three placeholders, one for each spelling of the search text.
	 */
	public static String getWhere4Field(String field) {
		// The caller binds three arguments, e.g. field "code" gives (code LIKE ? OR code LIKE ? OR
		// code LIKE ?), which needs exactly three selection args.
		return "(" + field + " LIKE ? OR " + field + " LIKE ? OR " + field + " LIKE ?)";
	}

	/**
	 * Now minus 30 days: 30 * 24 * 60 * 60 * 1000 = 2,592,000,000 ms, which is over the int
	 * maximum; REQUEST_CHECK_DAYS being a long keeps the whole product in long arithmetic. The
	 * result is in the form readProcessRequests takes as since.
	 */
	public static long getRequestStartDate() {
		return System.currentTimeMillis() - REQUEST_CHECK_DAYS * 24 * 60 * 60 * 1000;
	}

	// Patients

	public static McPatient readPatient(Context context, long id) {
		// Goes through queryPatients, so the patient's referral is read as well; null when no row
		// has that id.
		List<McPatient> list = queryPatients(context, PatientProviderMetaData._ID + "=?",
				new String[] { String.valueOf(id) }, null);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Browsing: next goes to the patient added before "from", otherwise to the one added after it.
	 * With no "from", next starts at the last patient added. Null when there is none.
	 */
	public static McPatient readPatient(Context context, McPatient from, boolean next) {
		// Without a start point there is nothing to go back from, so the previous direction
		// returns null at once.
		if (from == null && !next)
			return null;
		// Next keeps ids below the start's and sorts them descending, so the first row is the
		// nearest earlier id; otherwise ids above, ascending. E.g. ids 3, 5, 8 and from 5: next
		// gives 3, previous gives 8. With from null the whole table is sorted descending and the
		// first row has the highest id.
		String where = from == null ? null : PatientProviderMetaData._ID + (next ? "<?" : ">?");
		String[] args = from == null ? null : new String[] { String.valueOf(from.getID()) };
		List<McPatient> list = queryPatients(context, where, args,
				PatientProviderMetaData._ID + (next ? " DESC" : " ASC"));
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * A pattern finds the patients with its code; no pattern gives all patients.
	 */
	public static List<McPatient> readPatients(Context context, McPatient pattern, String sortOrder) {
		// A null pattern means no filter; otherwise only the code is compared, exactly, and the
		// pattern's other fields are ignored.
		if (pattern == null)
			return queryPatients(context, null, null, sortOrder);
		return queryPatients(context, PatientProviderMetaData.CODE + "=?", new String[] { pattern.getCode() }, sortOrder);
	}

	/**
	 * The cursor is left open and past its last row, so the caller closes it. moveToNext starts
	 * from the cursor's current position, so a cursor already moved past some rows yields only the
	 * rest; a null cursor gives an empty list.
	 */
	public static List<McPatient> readPatients(Context context, Cursor cursor) {
		List<McPatient> list = new ArrayList<>();
		if (cursor == null)
			return list;
		while (cursor.moveToNext()) {
			McPatient p = new McPatient();
			readPatientFromCursor(context, cursor, p);
			list.add(p);
		}
		return list;
	}

	/**
	 * Reads the patient columns the cursor has. In the exam list the patient id is n_p_id.
	 */
	public static void readPatientFromCursor(Context context, Cursor c, McPatient p) {
		// n_p_id is tried before _id, so on a cursor that has both, n_p_id becomes the patient's
		// id instead of the row's own _id.
		int i = c.getColumnIndex("n_p_id");
		if (i < 0)
			i = c.getColumnIndex(PatientProviderMetaData._ID);
		// Every column here is optional: a missing one leaves the object's current value, so a
		// cursor with only some columns fills only those fields.
		if (i >= 0)
			p.setID(c.getLong(i));
		if ((i = c.getColumnIndex(PatientProviderMetaData.CODE)) >= 0)
			p.setCode(c.getString(i));
		if ((i = c.getColumnIndex(PatientProviderMetaData.LAST_NAME)) >= 0)
			p.setLastName(c.getString(i));
		if ((i = c.getColumnIndex(PatientProviderMetaData.FIRST_NAME)) >= 0)
			p.setFirstName(c.getString(i));
		if ((i = c.getColumnIndex(PatientProviderMetaData.MIDDLE_NAME)) >= 0)
			p.setMiddleName(c.getString(i));
		if ((i = c.getColumnIndex(PatientProviderMetaData.SEX)) >= 0)
			p.setSex(c.getInt(i));
		// A NULL birth column becomes getNullDate(), so this never sets a null birth date.
		if ((i = c.getColumnIndex(PatientProviderMetaData.BIRTH_DATE)) >= 0)
			p.setBirthDate(c.isNull(i) ? getNullDate() : new Date(c.getLong(i)));
		if ((i = c.getColumnIndex(PatientProviderMetaData.NOTES)) >= 0)
			p.setNotes(c.getString(i));
		// A NULL or missing registration date leaves the field as it was.
		if ((i = c.getColumnIndex(PatientProviderMetaData.REG_DATE)) >= 0 && !c.isNull(i))
			p.setRegistrationDate(new Date(c.getLong(i)));
		// The extra fields are matched by position: FIELD1 goes to index 0 and so on up to FIELD5
		// at index 4; NULL is read as an empty string.
		String[] fields = patientFields();
		for (int n = 0; n < fields.length; n++)
			if ((i = c.getColumnIndex(fields[n])) >= 0)
				p.setFieldValue(n, c.isNull(i) ? "" : c.getString(i));
		// A referral id costs one more query per patient through readReferral, which gives null
		// for DB_NONE or an id with no row.
		if ((i = c.getColumnIndex(PatientProviderMetaData.REFERRAL_ID)) >= 0 && !c.isNull(i))
			p.setReferral(readReferral(context, c.getLong(i)));
	}

	/**
	 * Writes the new id into the patient.
	 */
	public static long addPatient(Context context, McPatient patient) {
		// Building the values saves the patient's referral before the patient row is inserted, so
		// its id is ready for REFERRAL_ID. A null uri from a failed insert sets the id to DB_NONE,
		// which is also returned.
		Uri uri = context.getContentResolver().insert(PatientProviderMetaData.CONTENT_URI, patientValues(context, patient));
		patient.setID(uri == null ? DBMetaData.DB_NONE : ContentUris.parseId(uri));
		return patient.getID();
	}

	/**
	 * Matches on the patient's id and is true only when a row changed. The referral is saved while
	 * the values are built, whether or not the patient row exists.
	 */
	public static boolean updatePatient(Context context, McPatient patient) {
		return context.getContentResolver().update(PatientProviderMetaData.CONTENT_URI, patientValues(context, patient),
				PatientProviderMetaData._ID + "=?", new String[] { String.valueOf(patient.getID()) }) > 0;
	}

	public static void deletePatient(Context context, long id) {
		context.getContentResolver().delete(PatientProviderMetaData.CONTENT_URI,
				PatientProviderMetaData._ID + "=?", new String[] { String.valueOf(id) });
	}

	/**
	 * The next value of the patients' id counter, as text.
	 */
	public static String getPatientAutoCode(Context context) {
		// PatientProvider answers the autoid uri with the counter in the first column; no cursor
		// or no row counts as 0, giving "1". E.g. a counter of 41 gives "42".
		long seq = 0;
		Cursor c = context.getContentResolver().query(PatientProviderMetaData.CONTENT_AUTO_ID_URI, null, null, null, null);
		if (c != null) {
			if (c.moveToFirst())
				seq = c.getLong(0);
			c.close();
		}
		return String.valueOf(seq + 1);
	}

	/**
	 * A null projection reads every column. The cursor is closed here once readPatients has copied
	 * all rows; a null cursor gives an empty list, unlike queryExams.
	 */
	private static List<McPatient> queryPatients(Context context, String where, String[] args, String sortOrder) {
		Cursor c = context.getContentResolver().query(PatientProviderMetaData.CONTENT_URI, null, where, args, sortOrder);
		List<McPatient> list = readPatients(context, c);
		if (c != null)
			c.close();
		return list;
	}

	/**
	 * A new array on each call; its order fixes which column belongs to which field index, for
	 * reading and writing alike.
	 */
	private static String[] patientFields() {
		return new String[] { PatientProviderMetaData.FIELD1, PatientProviderMetaData.FIELD2,
				PatientProviderMetaData.FIELD3, PatientProviderMetaData.FIELD4, PatientProviderMetaData.FIELD5 };
	}

	/**
	 * Shared by add and update, so every column is written each time except REG_DATE, which is
	 * left out when the date is null; on update that keeps the stored value. Saving the referral
	 * here can insert a new referral row and write its id into the referral object.
	 */
	private static ContentValues patientValues(Context context, McPatient p) {
		ContentValues v = new ContentValues();
		v.put(PatientProviderMetaData.CODE, p.getCode());
		v.put(PatientProviderMetaData.LAST_NAME, p.getLastName());
		v.put(PatientProviderMetaData.FIRST_NAME, p.getFirstName());
		v.put(PatientProviderMetaData.MIDDLE_NAME, p.getMiddleName());
		v.put(PatientProviderMetaData.SEX, p.getSex());
		// A null birth date is written as getNullDate(), so this path never stores NULL in
		// BIRTH_DATE.
		v.put(PatientProviderMetaData.BIRTH_DATE, (p.getBirthDate() == null ? getNullDate() : p.getBirthDate()).getTime());
		v.put(PatientProviderMetaData.NOTES, p.getNotes());
		if (p.getRegistrationDate() != null)
			v.put(PatientProviderMetaData.REG_DATE, p.getRegistrationDate().getTime());
		String[] fields = patientFields();
		for (int n = 0; n < fields.length; n++)
			v.put(fields[n], p.getFieldValue(n));
		v.put(PatientProviderMetaData.REFERRAL_ID, saveReferral(context, p.getReferral()));
		return v;
	}

	// Exams

	/**
	 * The exam comes with its patient and referral.
	 */
	public static McExamine readExam(Context context, long id) {
		// queryExams gives null when the provider returns no cursor; that case and an empty result
		// both come out as null.
		List<McExamine> list = queryExams(context, ExamProviderMetaData._ID + "=?", new String[] { String.valueOf(id) });
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Can return null when no cursor comes back, unlike the patient list readers, which return an
	 * empty list.
	 */
	public static List<McExamine> readPatientExams(Context context, McPatient patient) {
		return queryExams(context, ExamProviderMetaData.PATIENT_ID + "=?", new String[] { String.valueOf(patient.getID()) });
	}

	/**
	 * Same pattern as addPatient: the referral is saved while the values are built, and a failed
	 * insert leaves DB_NONE as the id.
	 */
	public static long addExam(Context context, McExamine exam) {
		Uri uri = context.getContentResolver().insert(ExamProviderMetaData.CONTENT_URI, examValues(context, exam));
		exam.setID(uri == null ? DBMetaData.DB_NONE : ContentUris.parseId(uri));
		return exam.getID();
	}

	public static boolean updateExam(Context context, McExamine exam) {
		return context.getContentResolver().update(ExamProviderMetaData.CONTENT_URI, examValues(context, exam),
				ExamProviderMetaData._ID + "=?", new String[] { String.valueOf(exam.getID()) }) > 0;
	}

	public static boolean deleteExam(Context context, long id) {
		return context.getContentResolver().delete(ExamProviderMetaData.CONTENT_URI,
				ExamProviderMetaData._ID + "=?", new String[] { String.valueOf(id) }) > 0;
	}

	/**
	 * One more than the patient's highest exam number.
	 */
	public static int getNextExamNumber(Context context, McPatient patient) {
		// The projection is a single aggregate, so a matching query yields one row with one
		// column; e.g. a highest exam number of 3 gives 4.
		int n = 0;
		Cursor c = context.getContentResolver().query(ExamProviderMetaData.CONTENT_URI,
				new String[] { "max(" + ExamProviderMetaData.EXAM_NUMBER + ")" },
				ExamProviderMetaData.PATIENT_ID + "=?", new String[] { String.valueOf(patient.getID()) }, null);
		if (c != null) {
			if (c.moveToFirst())
				n = c.getInt(0);
			c.close();
		}
		return n + 1;
	}

	/**
	 * The latest different non-empty exam comments, newest first, at most max of them.
	 */
	public static List<String> getCommentList(Context context, int max) {
		// Rows arrive in DEFAULT_SORT_ORDER and the loop stops as soon as max texts are held.
		// contains skips repeats, so each text keeps the place of its first row: comments A, B, A,
		// C with max 2 give [A, B]. A max of 0 or less gives an empty list. The <> test against ""
		// also drops NULL comments, because a comparison with NULL is never true.
		List<String> list = new ArrayList<>();
		Cursor c = context.getContentResolver().query(ExamProviderMetaData.CONTENT_URI,
				new String[] { ExamProviderMetaData.EXAM_COMMENT }, ExamProviderMetaData.EXAM_COMMENT + "<>?",
				new String[] { "" }, ExamProviderMetaData.DEFAULT_SORT_ORDER);
		if (c != null) {
			while (list.size() < max && c.moveToNext()) {
				String s = c.getString(0);
				if (!list.contains(s))
					list.add(s);
			}
			c.close();
		}
		return list;
	}

	/**
	 * getColumnIndexOrThrow makes every column required: a cursor missing one throws
	 * IllegalArgumentException instead of leaving a default.
	 */
	private static List<McExamine> queryExams(Context context, String where, String[] args) {
		Cursor c = context.getContentResolver().query(ExamProviderMetaData.CONTENT_URI, null, where, args, null);
		if (c == null)
			return null;
		List<McExamine> list = new ArrayList<>();
		String[] fields = examFields();
		while (c.moveToNext()) {
			McExamine e = new McExamine();
			e.setID(c.getLong(c.getColumnIndexOrThrow(ExamProviderMetaData._ID)));
			// The patient comes from a separate query per exam row, so it is complete with its own
			// referral rather than built from this cursor's columns.
			e.setPatient(readPatient(context, c.getLong(c.getColumnIndexOrThrow(ExamProviderMetaData.PATIENT_ID))));
			e.setExamType(c.getInt(c.getColumnIndexOrThrow(ExamProviderMetaData.EXAM_TYPE)));
			e.setExamNumber(c.getInt(c.getColumnIndexOrThrow(ExamProviderMetaData.EXAM_NUMBER)));
			e.setDuration(c.getInt(c.getColumnIndexOrThrow(ExamProviderMetaData.EXAM_DURATION)));
			e.setRecordedDateAsMS(c.getLong(c.getColumnIndexOrThrow(ExamProviderMetaData.RECORDED_DATE)));
			e.setFileName(c.getString(c.getColumnIndexOrThrow(ExamProviderMetaData.FILE)));
			e.setInterpretation(c.getString(c.getColumnIndexOrThrow(ExamProviderMetaData.NOTES)));
			e.setComment(c.getString(c.getColumnIndexOrThrow(ExamProviderMetaData.EXAM_COMMENT)));
			// Same positional mapping as the patient fields; NULL becomes an empty string.
			for (int n = 0; n < fields.length; n++) {
				int i = c.getColumnIndexOrThrow(fields[n]);
				e.setFieldValue(n, c.isNull(i) ? "" : c.getString(i));
			}
			// A NULL referral id leaves the exam's referral unset; a stored DB_NONE also ends as
			// null through readReferral.
			int i = c.getColumnIndexOrThrow(ExamProviderMetaData.REFERRAL_ID);
			if (!c.isNull(i))
				e.setReferral(readReferral(context, c.getLong(i)));
			list.add(e);
		}
		c.close();
		return list;
	}

	/**
	 * In the order of McExamine's FIELD_ indexes.
	 */
	private static String[] examFields() {
		// The same array drives examValues, so reading and writing agree on which column each
		// index uses.
		return new String[] { ExamProviderMetaData.EXAM_SUMMARY, ExamProviderMetaData.EXAM_MEDICATIONS,
				ExamProviderMetaData.EXAM_FIELD4, ExamProviderMetaData.EXAM_FIELD5, ExamProviderMetaData.EXAM_FIELD6 };
	}

	/**
	 * With no patient the row gets DB_NONE as PATIENT_ID. getRecordedDate must not be null, since
	 * its time is read unconditionally.
	 */
	private static ContentValues examValues(Context context, McExamine e) {
		ContentValues v = new ContentValues();
		v.put(ExamProviderMetaData.PATIENT_ID, e.getPatient() == null ? DBMetaData.DB_NONE : e.getPatient().getID());
		v.put(ExamProviderMetaData.EXAM_TYPE, e.getExamType());
		v.put(ExamProviderMetaData.EXAM_NUMBER, e.getExamNumber());
		v.put(ExamProviderMetaData.EXAM_DURATION, e.getDuration());
		v.put(ExamProviderMetaData.RECORDED_DATE, e.getRecordedDate().getTime());
		v.put(ExamProviderMetaData.FILE, e.getFileName());
		v.put(ExamProviderMetaData.NOTES, e.getInterpretation());
		v.put(ExamProviderMetaData.EXAM_COMMENT, e.getComment());
		String[] fields = examFields();
		for (int n = 0; n < fields.length; n++)
			v.put(fields[n], e.getFieldValue(n));
		// saveReferral writes the referral first and gives its id, or DB_NONE when the exam has
		// none.
		v.put(ExamProviderMetaData.REFERRAL_ID, saveReferral(context, e.getReferral()));
		return v;
	}

	// Referrals

	/**
	 * Inserts a referral that has no id yet and writes the new id into it.
	 */
	public static boolean updateOrInsertReferral(Context context, McReferral r) {
		// getRegistrationDate must not be null, since its time is read on every save; EXECUTED is
		// stored as 1 or 0.
		ContentValues v = new ContentValues();
		v.put(ReferralProviderMetaData.EXTERNAL_ID, r.getExternalID());
		v.put(ReferralProviderMetaData.REG_DATE, r.getRegistrationDate().getTime());
		v.put(ReferralProviderMetaData.EXECUTED, r.getExecuted() ? 1 : 0);
		ContentResolver cr = context.getContentResolver();
		// Any id other than DB_NONE is treated as an existing row: only an update runs, and the
		// result says whether a row changed. A row that is gone is not inserted again.
		if (r.getID() != DBMetaData.DB_NONE)
			return cr.update(ReferralProviderMetaData.CONTENT_URI, v, ReferralProviderMetaData._ID + "=?",
					new String[] { String.valueOf(r.getID()) }) > 0;
		// On a failed insert the referral's id stays as it was and false is returned.
		Uri uri = cr.insert(ReferralProviderMetaData.CONTENT_URI, v);
		if (uri == null)
			return false;
		r.setID(ContentUris.parseId(uri));
		return true;
	}

	/**
	 * The boolean from updateOrInsertReferral is not used; the id is read back from the referral
	 * afterwards, so it is the new id after an insert.
	 */
	private static long saveReferral(Context context, McReferral r) {
		if (r == null)
			return DBMetaData.DB_NONE;
		updateOrInsertReferral(context, r);
		return r.getID();
	}

	/**
	 * DB_NONE returns null without a query; an id with no row also gives null.
	 */
	private static McReferral readReferral(Context context, long id) {
		if (id == DBMetaData.DB_NONE)
			return null;
		McReferral r = null;
		Cursor c = context.getContentResolver().query(ReferralProviderMetaData.CONTENT_URI, null,
				ReferralProviderMetaData._ID + "=?", new String[] { String.valueOf(id) }, null);
		if (c != null) {
			if (c.moveToFirst()) {
				r = new McReferral();
				r.setID(id);
				r.setExternalID(c.getString(c.getColumnIndexOrThrow(ReferralProviderMetaData.EXTERNAL_ID)));
				r.setRegistrationDate(new Date(c.getLong(c.getColumnIndexOrThrow(ReferralProviderMetaData.REG_DATE))));
				r.setExecuted(c.getInt(c.getColumnIndexOrThrow(ReferralProviderMetaData.EXECUTED)) != 0);
			}
			c.close();
		}
		return r;
	}

	// Requests

	public static long addRequest(Context context, McRequest request) {
		// Same id handling as addPatient; a request has no referral to save first.
		Uri uri = context.getContentResolver().insert(RequestProviderMetaData.CONTENT_URI, requestValues(request));
		request.setID(uri == null ? DBMetaData.DB_NONE : ContentUris.parseId(uri));
		return request.getID();
	}

	/**
	 * True only if a row with the request's id changed.
	 */
	public static boolean updateRequest(Context context, McRequest request) {
		return context.getContentResolver().update(RequestProviderMetaData.CONTENT_URI, requestValues(request),
				RequestProviderMetaData._ID + "=?", new String[] { String.valueOf(request.getID()) }) > 0;
	}

	/**
	 * The status is bound as text and matched exactly.
	 */
	public static List<McRequest> readRequestsByStatus(Context context, int status) {
		return queryRequests(context, RequestProviderMetaData.STATUS + "=?", new String[] { String.valueOf(status) });
	}

	/**
	 * Requests made since the given time that still wait for a delivery response or an
	 * interpretation. Never null.
	 */
	public static List<McRequest> readProcessRequests(Context context, long since) {
		// The three arguments fill the placeholders in order: since for REQDATE, then "0" for each
		// need flag. A row matches when it was made at or after since and either flag is not 0;
		// e.g. since from getRequestStartDate keeps the last 30 days.
		return queryRequests(context, RequestProviderMetaData.REQDATE + ">=? AND (" + RequestProviderMetaData.RESPONSE_NEED
				+ "<>? OR " + RequestProviderMetaData.INTERPRETATION_NEED + "<>?)",
				new String[] { String.valueOf(since), "0", "0" });
	}

	/**
	 * A null cursor gives an empty list, which is why readProcessRequests never returns null.
	 */
	private static List<McRequest> queryRequests(Context context, String where, String[] args) {
		List<McRequest> list = new ArrayList<>();
		Cursor c = context.getContentResolver().query(RequestProviderMetaData.CONTENT_URI, null, where, args, null);
		if (c == null)
			return list;
		while (c.moveToNext()) {
			McRequest r = new McRequest();
			r.setID(c.getLong(c.getColumnIndexOrThrow(RequestProviderMetaData._ID)));
			r.setExamID(c.getLong(c.getColumnIndexOrThrow(RequestProviderMetaData.EXAM_ID)));
			r.setRequestDate(new Date(c.getLong(c.getColumnIndexOrThrow(RequestProviderMetaData.REQDATE))));
			r.setDeliveryResponseNeed(c.getInt(c.getColumnIndexOrThrow(RequestProviderMetaData.RESPONSE_NEED)) != 0);
			r.setInterpretationNeed(c.getInt(c.getColumnIndexOrThrow(RequestProviderMetaData.INTERPRETATION_NEED)) != 0);
			r.setStatus(c.getInt(c.getColumnIndexOrThrow(RequestProviderMetaData.STATUS)));
			r.setStatusText(c.getString(c.getColumnIndexOrThrow(RequestProviderMetaData.STATUS_INFO)));
			r.setDeliveryText(c.getString(c.getColumnIndexOrThrow(RequestProviderMetaData.RESPONSE_INFO)));
			r.setInterpretationText(c.getString(c.getColumnIndexOrThrow(RequestProviderMetaData.INTERPRETATION_INFO)));
			// The execute date is always turned into a Date, so a request read here never has a
			// null execute date.
			r.setExecuteDate(new Date(c.getLong(c.getColumnIndexOrThrow(RequestProviderMetaData.EXECUTE_DATE))));
			r.setAdditionalText(c.getString(c.getColumnIndexOrThrow(RequestProviderMetaData.ADD_INFO)));
			r.setReceiverName(c.getString(c.getColumnIndexOrThrow(RequestProviderMetaData.RECEIVER_NAME)));
			r.setReceiverValue(c.getString(c.getColumnIndexOrThrow(RequestProviderMetaData.RECEIVER_VALUE)));
			r.setReceiverType(c.getInt(c.getColumnIndexOrThrow(RequestProviderMetaData.RECEIVER_TYPE)));
			list.add(r);
		}
		c.close();
		return list;
	}

	/**
	 * getRequestDate and getExecuteDate must not be null, as both are written as milliseconds
	 * unconditionally; the two flags are stored as 1 or 0.
	 */
	private static ContentValues requestValues(McRequest r) {
		ContentValues v = new ContentValues();
		v.put(RequestProviderMetaData.EXAM_ID, r.getExamID());
		v.put(RequestProviderMetaData.REQDATE, r.getRequestDate().getTime());
		v.put(RequestProviderMetaData.RESPONSE_NEED, r.isDeliveryResponseNeed() ? 1 : 0);
		v.put(RequestProviderMetaData.INTERPRETATION_NEED, r.isInterpretationNeed() ? 1 : 0);
		v.put(RequestProviderMetaData.STATUS, r.getStatus());
		v.put(RequestProviderMetaData.STATUS_INFO, r.getStatusText());
		v.put(RequestProviderMetaData.RESPONSE_INFO, r.getDeliveryText());
		v.put(RequestProviderMetaData.INTERPRETATION_INFO, r.getInterpretationText());
		v.put(RequestProviderMetaData.EXECUTE_DATE, r.getExecuteDate().getTime());
		v.put(RequestProviderMetaData.ADD_INFO, r.getAdditionalText());
		v.put(RequestProviderMetaData.RECEIVER_NAME, r.getReceiverName());
		v.put(RequestProviderMetaData.RECEIVER_VALUE, r.getReceiverValue());
		v.put(RequestProviderMetaData.RECEIVER_TYPE, r.getReceiverType());
		return v;
	}
}
