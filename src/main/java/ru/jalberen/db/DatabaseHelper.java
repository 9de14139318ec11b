/*
 * Builds and migrates the SQLite schema for the four tables named in DBMetaData. SQLiteOpenHelper
 * calls onCreate for a new database and onUpgrade when the stored version is lower than
 * DATABASE_VERSION. Each create method takes the table name, so one column list builds both a live
 * table and the TMP copy that onUpgrade fills through convertIdToAutoIncrement. That method lists
 * the old table's columns with getTableColumns, copies the rows, drops the old table and renames
 * the copy. Because of that copy, the create methods must keep the newest column lists.
 */
package ru.jalberen.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import ru.jalberen.db.DBMetaData.ExamProviderMetaData;
import ru.jalberen.db.DBMetaData.PatientProviderMetaData;
import ru.jalberen.db.DBMetaData.ReferralProviderMetaData;
import ru.jalberen.db.DBMetaData.RequestProviderMetaData;
import ru.jalberen.utils.Logging;

class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * The null factory selects the default cursor factory; the file name and version come from
	 * DBMetaData.
	 */
	DatabaseHelper(Context context) {
		super(context, DBMetaData.DATABASE_NAME, null, DBMetaData.DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		createExamTable(db, ExamProviderMetaData.TABLE_NAME);
		createPatientTable(db, PatientProviderMetaData.TABLE_NAME);
		createRequestTable(db, RequestProviderMetaData.TABLE_NAME);
		createReferralTable(db, ReferralProviderMetaData.TABLE_NAME);
	}

	protected void createRequestTable(SQLiteDatabase db, String name) {
		// The column set matters. convertIdToAutoIncrement copies rows into a table built by this
		// method by column name, so it must hold every column of the table it replaces.
		db.execSQL("CREATE TABLE " + name + " (" + 
			RequestProviderMetaData._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ RequestProviderMetaData.EXAM_ID + " INTEGER,"
			+ RequestProviderMetaData.REQDATE + " TIMESTAMP,"
			+ RequestProviderMetaData.RESPONSE_NEED + " INTEGER,"
			+ RequestProviderMetaData.INTERPRETATION_NEED + " INTEGER,"
			+ RequestProviderMetaData.STATUS + " INTEGER,"
			+ RequestProviderMetaData.STATUS_INFO + " TEXT,"
			+ RequestProviderMetaData.RESPONSE_INFO + " TEXT,"
			+ RequestProviderMetaData.INTERPRETATION_INFO + " TEXT,"
			+ RequestProviderMetaData.EXECUTE_DATE + " TIMESTAMP,"
			+ RequestProviderMetaData.ADD_INFO + " TEXT, "
			+ RequestProviderMetaData.RECEIVER_NAME + " TEXT, "
			+ RequestProviderMetaData.RECEIVER_VALUE + " TEXT, "
			+ RequestProviderMetaData.RECEIVER_TYPE + " INTEGER "
			+ ");");
	}

	/**
	 * Column order here does not matter for the TMP copy, which matches columns by name.
	 */
	protected void createPatientTable(SQLiteDatabase db, String name) {
		db.execSQL("CREATE TABLE " + name + " (" + 
			PatientProviderMetaData._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ PatientProviderMetaData.CODE + " TEXT,"
			+ PatientProviderMetaData.LAST_NAME + " TEXT,"
			+ PatientProviderMetaData.FIRST_NAME + " TEXT,"
			+ PatientProviderMetaData.MIDDLE_NAME + " TEXT,"
			+ PatientProviderMetaData.SEX + " INTEGER,"
			+ PatientProviderMetaData.BIRTH_DATE + " TIMESTAMP,"
			+ PatientProviderMetaData.NOTES + " TEXT,"
			+ PatientProviderMetaData.REG_DATE + " TIMESTAMP,"
			+ PatientProviderMetaData.FIELD1 + " TEXT,"
			+ PatientProviderMetaData.FIELD2 + " TEXT,"
			+ PatientProviderMetaData.FIELD3 + " TEXT,"
			+ PatientProviderMetaData.FIELD4 + " TEXT,"
			+ PatientProviderMetaData.FIELD5 + " TEXT,"
			+ PatientProviderMetaData.REFERRAL_ID + " INTEGER"
			+ ");");
	}

	/**
	 * Includes EXAM_SUMMARY, EXAM_MEDICATIONS and EXAM_FIELD4 to 6, so the TMP rebuild at version
	 * 9 gives them to older databases without ALTER TABLE.
	 */
	protected void createExamTable(SQLiteDatabase db, String name) {
		db.execSQL("CREATE TABLE " + name + " (" + 
			ExamProviderMetaData._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ ExamProviderMetaData.PATIENT_ID + " INTEGER,"
			+ ExamProviderMetaData.EXAM_TYPE + " INTEGER,"
			+ ExamProviderMetaData.EXAM_NUMBER + " INTEGER,"
			+ ExamProviderMetaData.EXAM_DURATION + " INTEGER,"
			+ ExamProviderMetaData.RECORDED_DATE + " TIMESTAMP,"
			+ ExamProviderMetaData.FILE + " TEXT,"
			+ ExamProviderMetaData.NOTES + " TEXT,"
			+ ExamProviderMetaData.EXAM_COMMENT + " TEXT,"
			+ ExamProviderMetaData.EXAM_SUMMARY + " TEXT,"
			+ ExamProviderMetaData.EXAM_MEDICATIONS + " TEXT,"
			+ ExamProviderMetaData.EXAM_FIELD4 + " TEXT,"
			+ ExamProviderMetaData.EXAM_FIELD5 + " TEXT,"
			+ ExamProviderMetaData.EXAM_FIELD6 + " TEXT,"
			+ ExamProviderMetaData.REFERRAL_ID + " INTEGER"
			+ ");");
	}

	/**
	 * Used both by the version 8 step and for the referrals TMP copy at version 9.
	 */
	protected void createReferralTable(SQLiteDatabase db, String name) {
		db.execSQL("CREATE TABLE " + name + " (" + 
			ReferralProviderMetaData._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ ReferralProviderMetaData.EXTERNAL_ID + " TEXT,"
			+ ReferralProviderMetaData.REG_DATE + " TIMESTAMP,"
			+ ReferralProviderMetaData.EXECUTED + " INTEGER"
			+ ");");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logging.w("ExamProvider",
				"Upgrading database from version " 
				+ oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		// The version checks are separate ifs with no else between them, so an older database runs
		// every later step in order, except where an earlier step already created the columns. For
		// example, version 3 runs the steps for versions 3 through 11.
		if (oldVersion <= DBMetaData.DATABASE_VERSION_1) {
			db.execSQL("DROP TABLE IF EXISTS " + RequestProviderMetaData.TABLE_NAME);
			createRequestTable(db, RequestProviderMetaData.TABLE_NAME);
		}
		// DEFAULT 0 fills the new column in existing exam rows.
		if (oldVersion <= DBMetaData.DATABASE_VERSION_2) {
			db.execSQL("ALTER TABLE " + ExamProviderMetaData.TABLE_NAME + " ADD COLUMN " + 
					ExamProviderMetaData.EXAM_DURATION + " INTEGER DEFAULT 0");
		}
		if (oldVersion <= DBMetaData.DATABASE_VERSION_3) {
			db.execSQL("ALTER TABLE " + ExamProviderMetaData.TABLE_NAME + " ADD COLUMN " + 
					ExamProviderMetaData.EXAM_COMMENT + " TEXT DEFAULT ''");
		}
		if (oldVersion <= DBMetaData.DATABASE_VERSION_4) {
			db.execSQL("ALTER TABLE " + PatientProviderMetaData.TABLE_NAME + " ADD COLUMN " + 
					PatientProviderMetaData.REG_DATE + " TIMESTAMP");
		}
		if (oldVersion <= DBMetaData.DATABASE_VERSION_5) {
			db.execSQL("ALTER TABLE " + PatientProviderMetaData.TABLE_NAME + " ADD COLUMN " + 
					PatientProviderMetaData.FIELD1 + " TEXT");
			db.execSQL("ALTER TABLE " + PatientProviderMetaData.TABLE_NAME + " ADD COLUMN " + 
					PatientProviderMetaData.FIELD2 + " TEXT");
			db.execSQL("ALTER TABLE " + PatientProviderMetaData.TABLE_NAME + " ADD COLUMN " + 
					PatientProviderMetaData.FIELD3 + " TEXT");
			db.execSQL("ALTER TABLE " + PatientProviderMetaData.TABLE_NAME + " ADD COLUMN " + 
					PatientProviderMetaData.FIELD4 + " TEXT");
			db.execSQL("ALTER TABLE " + PatientProviderMetaData.TABLE_NAME + " ADD COLUMN " + 
					PatientProviderMetaData.FIELD5 + " TEXT");
		}
		// ADD COLUMN on a name the table already has fails in SQLite. That is why version 1 is
		// excluded here: its request table was just recreated with these columns.
		if (oldVersion > DBMetaData.DATABASE_VERSION_1 && oldVersion <= DBMetaData.DATABASE_VERSION_6) {
			db.execSQL("ALTER TABLE " + RequestProviderMetaData.TABLE_NAME + " ADD COLUMN " + 
					RequestProviderMetaData.RECEIVER_NAME + " TEXT");
			db.execSQL("ALTER TABLE " + RequestProviderMetaData.TABLE_NAME + " ADD COLUMN " + 
					RequestProviderMetaData.RECEIVER_VALUE + " TEXT");
		}
		if (oldVersion > DBMetaData.DATABASE_VERSION_1 && oldVersion <= DBMetaData.DATABASE_VERSION_7) {
			db.execSQL("ALTER TABLE " + RequestProviderMetaData.TABLE_NAME + " ADD COLUMN " + 
					RequestProviderMetaData.RECEIVER_TYPE + " INTEGER");
		}
		// Adds the referral link columns and the referrals table, which must exist before the
		// version 9 step rebuilds it; a version 9 database already has it.
		if (oldVersion <= DBMetaData.DATABASE_VERSION_8) {
			db.execSQL("ALTER TABLE " + ExamProviderMetaData.TABLE_NAME + " ADD COLUMN " + 
					ExamProviderMetaData.REFERRAL_ID + " INTEGER");
			db.execSQL("ALTER TABLE " + PatientProviderMetaData.TABLE_NAME + " ADD COLUMN " + 
					PatientProviderMetaData.REFERRAL_ID + " INTEGER");
			createReferralTable(db, ReferralProviderMetaData.TABLE_NAME);
		}
		// Each TMP table must be created before its convert call, which copies into it and renames
		// it over the original. After this a version 5 database, for example, has every newest
		// column, so the steps below skip it.
		if (oldVersion <= DBMetaData.DATABASE_VERSION_9) {
			// switch to autoincrement
			createPatientTable(db, PatientProviderMetaData.TABLE_NAME + "TMP");
			convertIdToAutoIncrement(db, PatientProviderMetaData.TABLE_NAME, PatientProviderMetaData._ID);
			createExamTable(db, ExamProviderMetaData.TABLE_NAME + "TMP");
			convertIdToAutoIncrement(db, ExamProviderMetaData.TABLE_NAME, ExamProviderMetaData._ID);
			createRequestTable(db, RequestProviderMetaData.TABLE_NAME + "TMP");
			convertIdToAutoIncrement(db, RequestProviderMetaData.TABLE_NAME, RequestProviderMetaData._ID);
			createReferralTable(db, ReferralProviderMetaData.TABLE_NAME + "TMP");
			convertIdToAutoIncrement(db, ReferralProviderMetaData.TABLE_NAME, ReferralProviderMetaData._ID);
		}
		// The TMP rebuild already creates these columns, so they are added only to tables that skipped it.
		if (oldVersion > DBMetaData.DATABASE_VERSION_9 && oldVersion <= DBMetaData.DATABASE_VERSION_10) {
			db.execSQL("ALTER TABLE " + ExamProviderMetaData.TABLE_NAME + " ADD COLUMN " + 
					ExamProviderMetaData.EXAM_SUMMARY + " TEXT DEFAULT ''");
			db.execSQL("ALTER TABLE " + ExamProviderMetaData.TABLE_NAME + " ADD COLUMN " + 
					ExamProviderMetaData.EXAM_MEDICATIONS + " TEXT DEFAULT ''");
		}
		// Versions 10 and 11 get the three extra exam columns here. Version 10 has just gained
		// EXAM_SUMMARY and EXAM_MEDICATIONS above, so it also ends with every exam column.
		if (oldVersion <= DBMetaData.DATABASE_VERSION_11) {
			if (oldVersion > DBMetaData.DATABASE_VERSION_9) {
				db.execSQL("ALTER TABLE " + ExamProviderMetaData.TABLE_NAME + " ADD COLUMN " + 
						ExamProviderMetaData.EXAM_FIELD4 + " TEXT DEFAULT ''");
				db.execSQL("ALTER TABLE " + ExamProviderMetaData.TABLE_NAME + " ADD COLUMN " + 
						ExamProviderMetaData.EXAM_FIELD5 + " TEXT DEFAULT ''");
				db.execSQL("ALTER TABLE " + ExamProviderMetaData.TABLE_NAME + " ADD COLUMN " + 
						ExamProviderMetaData.EXAM_FIELD6 + " TEXT DEFAULT ''");
			}
		} else {
			onCreate(db);
		}
	}

	/**
	 * The copy names the old table's columns, so the TMP table must have every one of them;
	 * columns only the TMP table has are left NULL. The old table is dropped
	 * before the rename, so the name is free.
	 */
	private void convertIdToAutoIncrement(SQLiteDatabase db, String table, String pk) {
		// _ID values are copied as they are, so stored references to them keep matching, and
		// AUTOINCREMENT then continues above the largest copied id.
		String cols = TextUtils.join(",", getTableColumns(db, table));
		db.execSQL("INSERT INTO " +
				table + "TMP (" + cols + ") " +
				"SELECT " + cols + " FROM " +
				table);
		db.execSQL("DROP TABLE " +
				table);
		db.execSQL("ALTER TABLE " +
				table + "TMP RENAME TO " +
				table);
	}

	/**
	 * Reads the row that SQLite keeps in sqlite_sequence for an AUTOINCREMENT table, whose seq is
	 * the largest id issued. The cursor is returned open, so the caller must close it. It is empty
	 * until the table has had a row inserted.
	 */
	public static Cursor getNextAutoIncrement(SQLiteDatabase db, String tableName) {
		String[] colls = new String[]{"seq"};
		Cursor c = db.query("sqlite_sequence", colls, "name=?", new String[] {tableName}, null, null, null);
		if (c.moveToFirst()) {
			c.getLong(c.getColumnIndex(colls[0]));
		}
		return c;
	}

	public List<String> getTableColumns(SQLiteDatabase db, String table) {
		List<String> tableInfo=new ArrayList<String>();
		Cursor c=db.rawQuery("pragma table_info("+table+");", null);
		while(c.moveToNext()){
		    String colName=c.getString(c.getColumnIndex("name"));
		    tableInfo.add(colName);
		}
		c.close();
		return tableInfo;
	}

}
