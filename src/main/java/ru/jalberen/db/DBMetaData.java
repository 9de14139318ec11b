/*
 * Collects the names that the database code and content providers share: the database file name
 * and schema version, integer codes stored in columns, and, for each table, a nested class that
 * cannot be instantiated. Each nested class holds that table's content authority, URIs, MIME
 * types, column names and default sort order. Each nested class implements BaseColumns, which
 * supplies the _ID column that DatabaseHelper uses as the primary key. In the tables
 * DatabaseHelper creates, names starting n_ are INTEGER, s_ are TEXT and d_ are TIMESTAMP columns.
 */
package ru.jalberen.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class DBMetaData {
    public static final String      DATABASE_NAME = "ates.db";
    public static final int         DATABASE_VERSION_1 = 1;
    public static final int         DATABASE_VERSION_2 = 2;
    public static final int         DATABASE_VERSION_3 = 3;
    public static final int         DATABASE_VERSION_4 = 4;
    public static final int         DATABASE_VERSION_5 = 5;
    public static final int         DATABASE_VERSION_6 = 6;
    public static final int         DATABASE_VERSION_7 = 7;
    public static final int         DATABASE_VERSION_8 = 8;
    public static final int         DATABASE_VERSION_9 = 9;
    public static final int         DATABASE_VERSION_10 = 10;
    public static final int         DATABASE_VERSION_11 = 11;
    public static final int         DATABASE_VERSION_12 = 12;
    /**
     * SQLiteOpenHelper compares this with the stored version and calls onUpgrade when it is
     * higher. Each DATABASE_VERSION_n above is a threshold there, so raising this needs a matching
     * step in onUpgrade and the columns in the create methods.
     */
    public static final int         DATABASE_VERSION = DATABASE_VERSION_12;

    /**
     * Values for the INTEGER column n_sex in the patients table.
     */
    public static final int         SEX_UNKNOWN = 0;
    public static final int         SEX_MALE = 1;
    public static final int         SEX_FEMALE = 2;
    
    /**
     * Values for the INTEGER column n_exam_type in the exams table.
     */
    public static final int     EXAM_TYPE_UNKNOWN 	= 0;
    public static final int     EXAM_TYPE_ECG 		= 1;

	public static final String EXAM_FILE_EXT_ECG = ".ecg";

	/**
	 * Negative, so it differs from any AUTOINCREMENT _ID, which SQLite assigns from 1 upward.
	 */
	public static final int     DB_NONE = -1;

	public static final String DEFAULT_SORT_ORDER = "modified DESC";

    /**
     * Exam table
     */
    public static final class ExamProviderMetaData implements BaseColumns {

        // This class cannot be instantiated
        private ExamProviderMetaData() {}

        // URIs, Shares and Cursors

        public static final String      AUTHORITY = "ru.jalberen.DB.ExamProvider";
        /**
         * Path segment after the authority: CONTENT_URI is the content scheme, AUTHORITY and this
         * segment joined by slashes, and CONTENT_LIST_URI uses URI_LIST_ITEM the same way.
         */
        public static final String      URI_ITEM = "exams";
        public static final String      URI_LIST_ITEM = "examslist";
        /**
         * Same text as URI_ITEM, but this one names the SQLite table that DatabaseHelper creates.
         */
        public static final String      TABLE_NAME = "exams";
        public static final Uri         CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + URI_ITEM);
        public static final Uri         CONTENT_LIST_URI = Uri.parse("content://" + AUTHORITY + "/" + URI_LIST_ITEM);
        /**
         * Types starting vnd.android.cursor.dir describe a set of rows and vnd.android.cursor.item
         * a single row, following Android's content provider convention.
         */
        public static final String      CONTENT_LIST_TYPE = "vnd.android.cursor.dir/vnd.jalberen.exams";
        public static final String      CONTENT_TYPE = "vnd.android.cursor.dir/vnd.jalberen.exam";
        public static final String      CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.jalberen.exam";
        // ---/---
        
        // Exam table fields

        public static final String      PATIENT_ID = "n_patient";
    	public static final String      EXAM_TYPE = "n_exam_type";
    	public static final String      EXAM_NUMBER = "n_number";
    	/**
    	 * Added by the upgrade step for version 2 or older, with DEFAULT 0 filling existing rows.
    	 */
    	public static final String      EXAM_DURATION = "n_dur_sec";
    	/**
    	 * The exam default sort orders by this column descending, so the newest come first.
    	 */
    	public static final String      RECORDED_DATE = "d_datetime";
        public static final String      FILE = "s_file";
        public static final String      NOTES = "s_notes";
        /**
         * Added by the step for version 3 or older, with a text default for existing rows.
         */
        public static final String EXAM_COMMENT = "s_comment";
        /**
         * Added together with EXAM_MEDICATIONS by the upgrade step for version 10.
         */
        public static final String EXAM_SUMMARY = "s_summary";
        public static final String EXAM_MEDICATIONS = "s_medications";
        /**
         * EXAM_FIELD4 to EXAM_FIELD6 are added by the version 11 step only to tables not rebuilt
         * at version 9.
         */
        public static final String EXAM_FIELD4 = "s_field4";
        public static final String EXAM_FIELD5 = "s_field5";
        public static final String EXAM_FIELD6 = "s_field6";
        /**
         * Holds a referrals _ID by value; the CREATE statement declares no foreign key for it.
         */
        public static final String REFERRAL_ID = "n_referral_id";
        // ---/---
        
        public static final String DEFAULT_SORT_ORDER = RECORDED_DATE + " DESC";
    }

    /**
     * Patient table
     */
    public static final class PatientProviderMetaData implements BaseColumns {

        // This class cannot be instantiated
        private PatientProviderMetaData() {}

        // URIs, Shares and Cursors

        public static final String      AUTHORITY = "ru.jalberen.DB.PatientProvider";
        public static final String      URI_ITEM = "patients";
        /**
         * CONTENT_COUNT_URI and CONTENT_AUTO_ID_URI join the authority with these segments the
         * same way CONTENT_URI does.
         */
        public static final String      URI_COUNT_ITEM = "count";
        public static final String URI_AUTO_ID_ITEM = "autoid";
        public static final String      TABLE_NAME = "patients";
        public static final Uri         CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + URI_ITEM);
        public static final Uri         CONTENT_COUNT_URI = Uri.parse("content://" + AUTHORITY + "/" + URI_COUNT_ITEM);
        public static final Uri CONTENT_AUTO_ID_URI = Uri.parse("content://" + AUTHORITY + "/" + URI_AUTO_ID_ITEM);
        public static final String      CONTENT_TYPE = "vnd.android.cursor.dir/vnd.jalberen.patient";
        public static final String      CONTENT_COUNT_TYPE = "vnd.android.cursor.dir/vnd.jalberen.patient.count";
        public static final String CONTENT_AUTO_ID_TYPE =
                                        "vnd.android.cursor.dir/vnd.jalberen.patient.autoid";
        public static final String      CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.jalberen.patient";
        // ---/---

        // Patient table fields

        public static final String      CODE = "s_code";
        /**
         * The patient default sort orders by this column ascending.
         */
        public static final String      LAST_NAME = "s_lname";
        public static final String      FIRST_NAME = "s_fname";
        public static final String      MIDDLE_NAME = "s_mname";
        public static final String      BIRTH_DATE = "d_birth_date";
        public static final String      SEX = "n_sex";
        public static final String      NOTES = "s_notes";
        /**
         * Unlike the other date columns it has no d_ prefix; the version 4 step adds it.
         */
        public static final String      REG_DATE = "reg_datetime";
        /**
         * FIELD1 to FIELD5 are added together by the version 5 step.
         */
        public static final String      FIELD1 = "s_field1";
        public static final String      FIELD2 = "s_field2";
        public static final String      FIELD3 = "s_field3";
        public static final String      FIELD4 = "s_field4";
        public static final String      FIELD5 = "s_field5";
        /**
         * Added to patients and exams together by the version 8 step.
         */
        public static final String REFERRAL_ID = "n_referral_id";
        // ---/---
        
        public static final String      DEFAULT_SORT_ORDER = LAST_NAME + " ASC";
    }

    /**
     * Request table
     */
    public static final class RequestProviderMetaData implements BaseColumns {

        // This class cannot be instantiated
        private RequestProviderMetaData() {}

        // URIs, Shares and Cursors

        public static final String      AUTHORITY = "ru.jalberen.DB.RequestProvider";
        public static final String      URI_ITEM = "requests";
        public static final String      TABLE_NAME = "requests";
        public static final Uri         CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + URI_ITEM);
        public static final String      CONTENT_TYPE = "vnd.android.cursor.dir/vnd.jalberen.request";
        public static final String      CONTENT_ITEM_TYPE =
                                        "vnd.android.cursor.item/vnd.jalberen.request";
        // ---/---

        // Request table fields

        public static final String      EXAM_ID = "n_exam_id";
        /**
         * The referrals table reuses this column name for its REG_DATE; the two tables are
         * separate, so the names do not clash.
         */
        public static final String      REQDATE = "d_reqdate";
        public static final String      RESPONSE_NEED = "n_response_need";
        public static final String      INTERPRETATION_NEED = "n_interpretation_need";
        public static final String      STATUS = "n_status";
        public static final String      STATUS_INFO = "s_status_info";
        public static final String      RESPONSE_INFO = "s_response_info";
        public static final String      INTERPRETATION_INFO = "s_interpretation_info";
        public static final String      EXECUTE_DATE = "d_execute_date";
        public static final String      ADD_INFO = "s_add_info";
        /**
         * RECEIVER_NAME and RECEIVER_VALUE arrive with the version 6 step, and RECEIVER_TYPE with
         * the version 7 step.
         */
        public static final String RECEIVER_NAME = "s_receiver_name";
        public static final String RECEIVER_VALUE = "s_receiver_value";
        public static final String RECEIVER_TYPE = "n_receiver_type";
        // ---/---
        
        public static final String      DEFAULT_SORT_ORDER = "";
    }

	/**
	 * The referrals table is first created by the upgrade step for version 8 and is rebuilt with
	 * the others at version 9.
	 */
	public static final class ReferralProviderMetaData implements BaseColumns {

        // This class cannot be instantiated
        private ReferralProviderMetaData() {}

        // URIs, Shares and Cursors

        public static final String      AUTHORITY = "ru.jalberen.DB.ReferralProvider";
        public static final String      URI_ITEM = "referrals";
        public static final String      TABLE_NAME = "referrals";
        public static final Uri         CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + URI_ITEM);
        public static final String      CONTENT_TYPE = "vnd.android.cursor.dir/vnd.jalberen.referral";
        public static final String      CONTENT_ITEM_TYPE =
                                        "vnd.android.cursor.item/vnd.jalberen.referral";
        // ---/---

        // Referral table fields

        public static final String      EXTERNAL_ID = "s_external_id";
        public static final String      REG_DATE = "d_reqdate";
        /**
         * Declared as an INTEGER column.
         */
        public static final String EXECUTED = "executed";
        // ---/---
        
        public static final String      DEFAULT_SORT_ORDER = "";
	}

}
