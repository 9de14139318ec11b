/*
 * Holds one typed value (string, int or date) with a tag number, string tag and name, plus a list
 * of child UtlProperty objects, so properties nest into a tree. The type field picks the storage
 * read back: INT uses nValue, DATETIME uses dateValue, other types use sValue. Children are found
 * by index or by tag number and name together.
 */
package ru.jalberen.xml;

import java.io.InvalidObjectException;
import java.util.ArrayList;
import java.util.Date;

public class UtlProperty {

	/**
	 * Type codes stored in type; codes 4 and 5 are not defined, and UTL_PROP_TYPES_NUM is one past
	 * the highest code.
	 */
	public static final int UTL_PROP_UNDEFINED = 0;
    public static final int UTL_PROP_INT       = 1;
    public static final int UTL_PROP_FLOAT     = 2;
    public static final int UTL_PROP_STR       = 3;
    public static final int UTL_PROP_DATE      = 6;
    public static final int UTL_PROP_TIME      = 7;
    public static final int UTL_PROP_DATETIME  = 8;
    public static final int UTL_PROP_ENUMERATED = 9;
    public static final int UTL_PROP_BLOB       = 10;
    public static final int UTL_PROP_STREAM     = 11;
    public static final int UTL_PROP_TEXT       = 12;
    public static final int UTL_PROP_LIST       = 13;
    public static final int UTL_PROP_CONTAINER  = 14;
    public static final int UTL_PROP_TYPES_NUM  = 15;

    
    
    /**
     * Tag codes matched against tagInt; they share numbers with the type codes, so the two sets
     * live in separate fields.
     */
    public static final int UTL_PROP_NODE_TAG          = 1;
    public static final int UTL_PROP_PARAM_TAG         = 2;
    public static final int UTL_PROP_FILE_NAME_TAG     = 3;
    public static final int UTL_PROP_FILE_DATA_TAG     = 4;
    public static final int UTL_PROP_FILE_NAME         = 5;


    public static final String UTL_PROP_INT_NAME = "Integer";
    public static final String UTL_PROP_STR_NAME		="String" ;
    public static final String UTL_PROP_FLOAT_NAME =        "Float";
    public static final String UTL_PROP_DATE_NAME  =        "Date" ;
    public static final String UTL_PROP_TIME_NAME   =       "Time" ;
    public static final String UTL_PROP_DATETIME_NAME=      "DateTime" ;
    public static final String UTL_PROP_ENUMERATED_NAME=    "Enumerated" ;
    public static final String UTL_PROP_BLOB_NAME  =        "Blob" ;
    public static final String UTL_PROP_STREAM_NAME =       "Stream" ;
    public static final String UTL_PROP_TEXT_NAME    =      "Text";
    public static final String UTL_PROP_LIST_NAME    =      "List";

    public static final String UTL_PROP_FILE_NAME_NAME        = "File Name";

    
    
    
    
    
	/**
	 * Child properties in insertion order, which getPropertyByIndex relies on.
	 */
	ArrayList<UtlProperty> props = new ArrayList<UtlProperty>();
	
	public ArrayList<UtlProperty> getProps() {
		return props;
	}
	
	/**
	 * Returns the first child whose tag number and name both match, or null; tagName must not be
	 * null because compareTo is called on it.
	 */
	public UtlProperty getPropertyByTagName(int tagInt, String tagName) {
		if (props != null) {
			for (int i=0; i<props.size(); i++) {
				UtlProperty prop = props.get(i);
				if (prop.getTagInt()==tagInt) {
					if (tagName.compareTo(prop.getName())==0) {
						return prop;
					}
				}
			}
		}
		return null;
	}
	
	public UtlProperty getPropertyByIndex(int index) {
		return props.get(index);
	}
	
	
	public void addProperty(UtlProperty prop) {
		props.add(prop);
	}
	
	public int PropsNumber() {
		return props.size();
	}
	
	private int tagInt = 0;
	private String tagStr = "";
	private String sValue = "";
	private int nValue = 0;
	private String name = "";
	private Date dateValue = null;
	/**
	 * New properties default to string type, so they use sValue until setType or setDateTime
	 * changes it.
	 */
	private int type = UTL_PROP_STR;
	
	/**
	 * DATETIME calls toString on dateValue, so a NullPointerException follows if setType chose
	 * DATETIME without a date being set.
	 */
	public String getString() {
		if (getType() == UtlProperty.UTL_PROP_INT) {
			return String.valueOf(nValue);
		}
		if (getType() == UTL_PROP_DATETIME) {
			return dateValue.toString();
		}
		return sValue;
	}
	
	/**
	 * Only a STR property parses sValue, e.g. "42" gives 42 and non-numeric text throws
	 * NumberFormatException; other types return nValue.
	 */
	public int getInt() {
		if (getType() == UtlProperty.UTL_PROP_STR) {
			return Integer.valueOf(sValue);
		}
		return nValue;
	}
	
	public void setString(String value) {
		// An INT property parses the text into nValue, e.g. "42" becomes 42.
		if (getType() == UtlProperty.UTL_PROP_INT) {
			nValue = Integer.valueOf(value);
		} else {
			sValue = value;
		}
	}
	public void setInt(int value) {
		// For non-INT types the number is also kept as decimal text, so a STR property given 42 returns
		// 42 from getInt.
		if (getType() != UtlProperty.UTL_PROP_INT) {
			sValue = String.valueOf(value);
			nValue = value;
		} else {
			nValue = value;
		}
	}
	
	/**
	 * Also switches type to DATETIME, so getString then returns the date text rather than sValue.
	 */
	public void setDateTime(Date dt) {
		dateValue = dt;
		type = UTL_PROP_DATETIME;
	}
	/**
	 * Throws unless the type is still DATETIME, even if a date was stored earlier.
	 */
	public Date getDateTime() throws InvalidObjectException {
		if (getType() == UTL_PROP_DATETIME) {
			return dateValue;
		}
		throw new InvalidObjectException("Type is not date");
	}
	
	public String getStrTag() {
		return tagStr;
	}
	
	public void setStrTag(String value) {
		tagStr = value;
	}
	
	public int getType() {
		return type;
	}
	
	public void setType(int value) {
		type = value;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}

	public int getTagInt() {
		return tagInt;
	}
	
	public void setTagInt(int value) {
		tagInt = value;
	}
	
}
