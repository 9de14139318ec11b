/*
 * Holds one examination record in memory. It keeps the exam type and number, recording date,
 * duration, file name, interpretation, technician, comment, links to a patient and a referral, a
 * list of integer properties and an array of five text fields. The constructor sets the date to
 * the current time, the technician to the program device ID and the text fields to defaults from
 * the examine field settings. readFrom copies another exam onto this one. The summary and
 * medications accessors read and write slots of the same field array that the indexed accessors
 * use.
 */
package ru.jalberen.db.mc_object;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import ru.jalberen.db.DBMetaData;
import ru.jalberen.settings.AcqSettings;
import ru.jalberen.settings.DBFieldSettings;
import ru.jalberen.settings.ProgramSettings;

public class McExamine extends McObject {
	/**
	 * Slot indices into the field array; the five constants cover positions 0 to 4, which matches
	 * the array's length.
	 */
	public static int FIELD_MEDICATIONS = 1;
	public static int FIELD_FIELD4 = 2;
	public static int FIELD_FIELD5 = 3;
	public static int FIELD_FIELD6 = 4;
    public static int FIELD_SUMMARY = 0;
	// property positions
	public static final int PROP_CITO = 0;

	private McPatient Patient;
	private int ExamType;
	private int ExamNumber;
	private Date RecordedDate;
	private String Interpretation;
	private int duration;
	private String Technic;
	private String FileName;
	private String Comment;
	private McReferral referral = null;

    int nD;
    /**
     * Five text slots, one per FIELD_ index; getFieldCount reports this length, so readFrom and
     * initFields walk exactly these five.
     */
    private String[] field = new String[] { "", "", "", "", "" };
    /**
     * Integer properties addressed by position, such as PROP_CITO; see setProperty for where a new
     * index actually lands.
     */
    private ArrayList<Integer> props = new ArrayList<Integer>();

	
	public McExamine() {
		super();

		ExamType = DBMetaData.EXAM_TYPE_UNKNOWN;
		// Defaults to the moment of construction; readFrom or setRecordedDate replaces it for a
		// stored exam.
		RecordedDate = Calendar.getInstance().getTime();
		Technic = ProgramSettings.getProgramDeviceID();
		FileName = "";

        // Field defaults come from settings, so changing the configured defaults changes every
        // exam built after that.
        initFields();
	}

	public void readFrom(McExamine ex) {

        // A null source leaves this object unchanged.
        if(ex == null){
            return;
        }
        setExamNumber(ex.getExamNumber());
        setExamType(ex.getExamType());
        setFileName(ex.getFileName());
        setID(ex.getID());
        setInterpretation(ex.getInterpretation());
        // Patient, date and referral are assigned by reference, so both exams then share those
        // objects and a change made through one is seen through the other.
        setPatient(ex.getPatient());
        setRecordedDate(ex.getRecordedDate());
        setDuration(ex.getDuration());
        setTechnic(ex.getTechnic());
        setComment(ex.getComment());
        setReferral(ex.getReferral());
        // A fresh list is built so that later setProperty calls on either exam do not touch the
        // other's properties.
        props = new ArrayList<Integer>();
        props.addAll(ex.props);
        // Copies field values slot by slot into this object's own array rather than sharing the
        // source array.
        for (int i = 0; i < getFieldCount(); i++)
            setFieldValue(i, ex.getFieldValue(i));
    }
	
	/**
	 * Puts into each slot the value the exam field settings return for that index.
	 */
	private void initFields() {
        DBFieldSettings settings =
                DBFieldSettings.Builder.create(DBFieldSettings.Type.Examine);
        for (int i = 0; i < getFieldCount(); i++)
            setFieldValue(i, settings.getFieldDefValueOrEmptyString(i));
    }
	
	public String getFileName() {
		return FileName;
	}
	
	public File getFullFile() {
		return new File(AcqSettings.getStoragePath(), FileName);
	}
	
	public void setFileName(String pathName) {
		FileName = pathName;
	}
	
	public String getInterpretation() {
		return Interpretation;
	}
	
	public void setInterpretation(String Value) {
		Interpretation = Value;
	}

	public String getComment() {
		return Comment;
	}
	
	public void setComment(String Value) {
		Comment = Value;
	}
	
	public void setTechnic(String Value) {
		Technic = Value;
}
	
	public String getTechnic() {
		return Technic;
	}

    public int getExamType() {
		return ExamType;
	}

	public void setExamType(int Value) {
		ExamType = Value;
	}

	public int getExamNumber() {
		return ExamNumber;
	}

	public void setExamNumber(int Value) {
		ExamNumber = Value;
	}

	public ru.jalberen.db.mc_object.McPatient getPatient() {
		return this.Patient;
	}

	public void setPatient(ru.jalberen.db.mc_object.McPatient Value) {
		this.Patient = Value;
	}

	public Date getRecordedDate() {
		return RecordedDate;
	}

	public void setRecordedDate(Date Value) {
		RecordedDate = Value;
	}

    public void setRecordedDateAsMS(Long MilliSeconds) {
        Calendar cal = Calendar.getInstance();
        // Reads the value as milliseconds since the epoch; a null Long fails when it is unboxed
        // here.
        cal.setTimeInMillis(MilliSeconds);
        Date dt = cal.getTime();
        setRecordedDate(dt);
    }

    public String getRecordedDateAsString() {
        String dateFormat = "dd-MM-yyyy HH:mm:ss";
        // A new formatter is built on each call, because SimpleDateFormat is not thread-safe; the
        // output is day-month-year with 24-hour time in the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);

        return sdf.format(getRecordedDate());
    }

	public int getDuration() {
		return duration;
	}

	public void setDuration(int dur) {
		duration = dur;
	}

	public int getProperty(int index) {
		// An index past the end yields -1, so -1 also serves as the value of an unset property.
		if (props.size() <= index)
			return -1;
		return props.get(index);
	}
	public void setProperty(int index, int value) {
		// An index at or past the end appends the value to the end of the list rather than at that
		// index: on an empty list, setProperty(3, 7) stores 7 at position 0.
		if (props.size() <= index)
			props.add(value);
		else
			props.set(index, value);
	}

	public ru.jalberen.db.mc_object.McReferral getReferral() {
		return referral;
	}

	public void setReferral(ru.jalberen.db.mc_object.McReferral r) {
		referral = r;
	}

	public String getReferralExternalId() {
		// Returns an empty string both when there is no referral and when the referral's external
		// ID is null.
		String s = (referral == null ? "" : referral.getExternalID());
		return s==null ? "" : s;
	}

	public void setReferralExternalId(String extId) {
		// Creates a referral on demand so that the ID always has an object to live in.
		if( referral == null )
			referral = new McReferral();
		
		referral.setExternalID(extId);
	}

    // поля
    public int getFieldCount() {
        return field.length;
    }

    public String getFieldValue(int fn) {
        // Indices outside 0..4 throw ArrayIndexOutOfBoundsException.
        return field[fn];
    }

    public void setFieldValue(int fn, String value) {
        field[fn] = value;
    }

    /**
     * Summary and medications are slots 0 and 1 of the same array the indexed accessors use.
     */
    public String getSummary() { return getFieldValue(FIELD_SUMMARY); }
    public void setSummary(String value) {
        setFieldValue(FIELD_SUMMARY, value);
    }

    public String getMedications() { return getFieldValue(FIELD_MEDICATIONS); }
    public void setMedications(String value) { setFieldValue(FIELD_MEDICATIONS, value); }

}
