/*
 * Holds one patient record. It keeps a code, names, sex, birth and registration dates, notes,
 * optional explicit ages, a referral and five text fields for profession, city, zip, address and
 * phone. Ages are computed from the birth date against a given day, month and year, unless an
 * explicit age in months or days has been set. Text fields are seeded from the patient field
 * settings and can be reached either by index or through named accessors. sexByName turns free
 * text into the numeric sex code this class stores, and readFrom copies another patient onto this
 * one.
 */
package ru.jalberen.db.mc_object;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import ru.jalberen.ECG.R;
import ru.jalberen.application.ApplicationAtes;
import ru.jalberen.db.DBMetaData;
import ru.jalberen.db.Database;
import ru.jalberen.settings.DBFieldSettings;
import ru.jalberen.utils.Common;

public class McPatient extends McObject {
	/**
	 * Slot indices into the field array, covering positions 0 to 4.
	 */
	private static int FIELD_PROFESSION = 0;
	private static int FIELD_CITY = 1;
	private static int FIELD_ZIP = 2;
	private static int FIELD_ADDRESS = 3;
	private static int FIELD_PHONE = 4;
	
	private String Code; // код
	private String LastName; // фамилия
	private String FirstName; // имя
	private String MiddleName; // отчество
	private int Sex; // пол
	private Date BirthDate; // дата рождения
	private String Notes; // дополнительные заметки
	private int AgeInMonths = -1; // возраст в месяцах (если задан явно)
	/**
	 * Explicit age in days; -1 means compute it from the birth date. Both explicit ages take
	 * priority in the age getters.
	 */
	private int AgeInDays = -1;
	private McReferral referral = null;

    /**
     * Five text slots addressed by the FIELD_ constants; getFieldCount reports this length.
     */
    private String[] field = new String[] { "", "", "", "", "" };

    private Date registrationDate;

	public McPatient() {
		super();
		Sex = DBMetaData.SEX_UNKNOWN;
		// Starts at the database's default birth date rather than at null.
		BirthDate = Database.getDefaultBirthDate();
		registrationDate = Calendar.getInstance().getTime();
        initFields();
	}

	/**
	 * Puts into each slot the value the patient field settings return for that index.
	 */
	private void initFields() {

		DBFieldSettings settings = DBFieldSettings.Builder.create(DBFieldSettings.Type.Patient);

		for (int i = 0; i < getFieldCount(); i++)
			setFieldValue(i, settings.getFieldDefValueOrEmptyString(i));
	}

	/**
	 * Maps text to a sex code: 1 male, 2 female, 0 otherwise. It accepts "m"/"f", the Cyrillic
	 * initials, the localized labels and "1"/"2"; longer text starting with "1" or "2" also
	 * counts. Null gives 0. The input is lower-cased before comparing, so a label matches only
	 * when its resource text is lower-case.
	 */
	public	static int sexByName(String sex){

        if (sex == null)
            return DBMetaData.SEX_UNKNOWN;

		sex = sex.toLowerCase();
		if (sex.equals("m") ||
                sex.equalsIgnoreCase("м") ||
			sex.equals(ApplicationAtes.getAppContext().getResources().getString(R.string.patient_card_title_sex_male))||
                sex.equals(String.valueOf(DBMetaData.SEX_MALE).toLowerCase() ))
			return DBMetaData.SEX_MALE;

		if (sex.equals("f") ||
                sex.equalsIgnoreCase("ж") ||
			sex.equals(ApplicationAtes.getAppContext().getResources().getString(R.string.patient_card_title_sex_female))||
                sex.equals(String.valueOf(DBMetaData.SEX_FEMALE).toLowerCase() ))
			return DBMetaData.SEX_FEMALE;

		 // The empty check must come before the substring calls, because substring(0,1) would
		 // throw on an empty string.
		 if (sex.isEmpty()) return DBMetaData.SEX_UNKNOWN;

		else if (sex.substring(0,1).equals(String.valueOf(DBMetaData.SEX_MALE).toLowerCase())) {
			return DBMetaData.SEX_MALE;
		}
		else if (sex.substring(0,1).equals(String.valueOf(DBMetaData.SEX_FEMALE).toLowerCase())) {
			return DBMetaData.SEX_FEMALE;
		}

		return DBMetaData.SEX_UNKNOWN;
	}

	public void readFrom(McPatient pt) {

		if(pt == null){
			return;
		}

		this.setBirthDate(pt.getBirthDate());
		this.setCode(pt.getCode());
		this.setFirstName(pt.getFirstName());
		this.setMiddleName(pt.getMiddleName());
		this.setLastName(pt.getLastName());
		this.setID(pt.getID());
		this.setSex(pt.getSex());
		this.setNotes(pt.getNotes());
		this.setRegistrationDate(pt.getRegistrationDate());
		// Explicit ages are copied straight from the fields, so a source left at -1 makes this
		// patient compute its age as well.
		this.AgeInMonths = pt.AgeInMonths;
		this.AgeInDays = pt.AgeInDays;
		for (int i = 0; i < getFieldCount(); i++)
			setFieldValue(i, pt.getFieldValue(i));
		// The referral is shared by reference, not copied.
		this.setReferral(pt.getReferral());
	}

	public String getCode() {
		// The name, code and notes getters return an empty string when the value was never set or
		// was set to null.
		if (Code == null) {
			return "";
		}
		return Code;
	}

	public void setCode(String Value) {
		Code = Value;
	}

	public String getLastName() {
		if (LastName == null) {
			return "";
		}
		return LastName;
	}

	public void setLastName(String Value) {
		LastName = Value;
	}

	public String getFirstName() {
		if (FirstName == null) {
			return "";
		}
		return FirstName;
	}

	public String getFullName() {
		String lastName = LastName == null ? "" : LastName;
		String middleName = MiddleName == null ? "" : MiddleName;
		String firstName = FirstName == null ? "" : FirstName;
		// Joins only the non-empty parts with single spaces: last "A", first null and middle "C"
		// give "A C".
		return lastName + (firstName.length() > 0 ? " " + firstName : "")
				+ (middleName.length() > 0 ? " " + middleName : "");
	}

	public void setFirstName(String Value) {
		FirstName = Value;
	}

	public String getMiddleName() {
		if (MiddleName == null) {
			return "";
		}
		return MiddleName;
	}

	public void setMiddleName(String Value) {
		MiddleName = Value;
	}

	public int getSex() {
		return Sex;
	}

	public void setSex(int Value) {
		Sex = Value;
	}

	public Date getBirthDate() {
		return BirthDate;
	}

	public String getBirthDateAsString() {
		// Both null and the database's null date print as an empty string.
		if (BirthDate == null || BirthDate.equals(Database.getNullDate())) {
			return "";
		}
		String dateFormat = "dd-MM-yyyy";
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		return sdf.format(getBirthDate());
	}

	public void setBirthDate(Date Value) {
		BirthDate = Value;
	}

	public String getNotes() {
		if (Notes == null) {
			return "";
		}
		return Notes;
	}

	public void setNotes(String Value) {
		Notes = Value;
	}

	/**
	 * Female gives "F", male gives "M", and any other code gives an empty string.
	 */
	public String getSexAsString(boolean isShort) {
		String SexAsString = "";
		if (this.Sex == DBMetaData.SEX_FEMALE) {
			SexAsString = "F";
		} else if (this.Sex == DBMetaData.SEX_MALE) {
			SexAsString = "M";
		}

		return SexAsString;
	}

	public void setBirthDateAsMS(Long MilliSeconds) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(MilliSeconds);
		Date dt = cal.getTime();
		setBirthDate(dt);
	}

	public int getAgeInMonths(int d, int m, int y) {
		// An explicit age set through setAgeInMonths or readFrom wins over any computation.
		if (AgeInMonths >= 0)
			return AgeInMonths;
		int res = 0;
		if (BirthDate == null || BirthDate.equals(Database.getNullDate()))
			return 0;
		Calendar ca_birth = Calendar.getInstance();
		ca_birth.setTime(BirthDate);
		Calendar ca_exam = Calendar.getInstance();
		// The deprecated Date constructor takes the year minus 1900 and a zero-based month, so m
		// is 0 for January, which matches the Calendar.MONTH value the no-argument overload passes
		// in.
		ca_exam.setTime(new Date(y - 1900, m, d));
		res = ca_exam.get(Calendar.YEAR) - ca_birth.get(Calendar.YEAR);
		int RMonth = ca_exam.get(Calendar.MONTH)
				- ca_birth.get(Calendar.MONTH);

		// Months are the year difference times 12 plus the month difference, plus one when the
		// exam day is later than the birth day. Birth on the 15th of month 2 in year 2000 and an
		// exam on the 20th of month 5 in year 2010 give 10*12 + 3 + 1 = 124. A negative month
		// difference is absorbed by the year term, for example 120 - 9 = 111.
		if (ca_birth.get(Calendar.DAY_OF_MONTH) < ca_exam
				.get(Calendar.DAY_OF_MONTH)) {
			RMonth++;
		}
		// An exam year earlier than the birth year gives 0.
		if (res >= 0)
			res = res * 12 + RMonth;
		else
			res = 0;
		return res;

	}

	public int getAgeInDays(int d, int m, int y) {
		if (AgeInDays >= 0)
			return AgeInDays;
		int res = 0;
		if (BirthDate == null || BirthDate.equals(Database.getNullDate()))
			return 0;
		Calendar ca_birth = Calendar.getInstance();
		ca_birth.setTime(BirthDate);
		Calendar ca_exam = Calendar.getInstance();
		ca_exam.setTime(new Date(y - 1900, m, d));

		// Counts the days with the Common.daysBetween helper; a negative count, from an exam date
		// before birth, is reported as 0.
		res = (int)Common.daysBetween(ca_birth, ca_exam);

		if (res >= 0)
			return res;
		else
			return 0;

	}

    public int getAgeInDays() {
        // Measures age as of today by passing the current day, zero-based month and year to the
        // dated overload.
        Calendar nowDateCalendar = Calendar.getInstance();
        int nowDay = nowDateCalendar.get(Calendar.DAY_OF_MONTH);
        int nowMonth = nowDateCalendar.get(Calendar.MONTH);
        int nowYear = nowDateCalendar.get(Calendar.YEAR);

        return getAgeInDays(nowDay, nowMonth, nowYear);
    }

    public int getAgeInMonths() {
        Calendar nowDateCalendar = Calendar.getInstance();
        int nowDay = nowDateCalendar.get(Calendar.DAY_OF_MONTH);
        int nowMonth = nowDateCalendar.get(Calendar.MONTH);
        int nowYear = nowDateCalendar.get(Calendar.YEAR);

       return getAgeInMonths(nowDay, nowMonth, nowYear);
    }

	public int getAgeInYears(int d, int m, int y) {
		int monthAge = getAgeInMonths(d, m, y);
		// Integer division truncates, so 124 months is 10 years.
		return monthAge / 12;
	}

	public int getAge(int d, int m, int y) {
		return getAgeInYears(d, m, y);
	}

	public void setAgeInMonths(int age) {
		AgeInMonths = age;
	}

	public void setAgeInDays(int age) {
		AgeInDays = age;
	}

	public Date getRegistrationDate() {
		return registrationDate;
	}

	public void setRegistrationDate(Date registrationDate) {
		this.registrationDate = registrationDate;
	}

	public String getRegistrationDateAsString(){
		// A null registration date prints as an empty string.
		if (registrationDate == null || registrationDate.equals(Calendar.getInstance().getTime())) {
			return "";
		}
		String dateFormat = "dd-MM-yyyy";
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		return sdf.format(getRegistrationDate());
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


	public String getProfession() {
		return getFieldValue(FIELD_PROFESSION);
	}

	public void setProfession(String value) {
		setFieldValue(FIELD_PROFESSION, value);
	}

	public String getCity() {
		return getFieldValue(FIELD_CITY);
	}

	public void setCity(String value) {
		setFieldValue(FIELD_CITY, value);
	}

	public String getZip() {
		return getFieldValue(FIELD_ZIP);
	}

	public void setZip(String value) {
		setFieldValue(FIELD_ZIP, value);
	}

	public String getAddress() {
		return getFieldValue(FIELD_ADDRESS);
	}

	public void setAddress(String value) {
		setFieldValue(FIELD_ADDRESS, value);
	}

	public String getPhone() {
		return getFieldValue(FIELD_PHONE);
	}

	public void setPhone(String value) {
		setFieldValue(FIELD_PHONE, value);
	}

	public McReferral getReferral() {
		return referral;
	}

	public void setReferral(McReferral r) {
		referral = r;
	}

	public String getReferralExternalId() {
		// Returns an empty string both when there is no referral and when the referral's external
		// ID is null.
		String s = (referral == null ? "" : referral.getExternalID());
		return s==null?"":s;
	}

	public void setReferralExternalId(String extId) {
		// Creates a referral on demand so that the ID always has an object to live in.
		if( referral == null )
			referral = new McReferral();
		
		referral.setExternalID(extId);
	}
}
