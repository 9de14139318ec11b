/*
 * Turns an XML stream into a tree of UtlProperty objects and builds an McPatient from that tree.
 * parseXML drives an XmlPullParser: readNode hands the root start tag to processStartTag.
 * processStartTag adds, recursively, one node per element, one param child per attribute and the
 * element's leading text, upper-casing names by default. parsePatientXML then takes the document
 * element, the first child of the tree root, and either reads a versioned PATIENT_DATA block plus
 * an optional REFERRAL block, or, for a PATIENT root, reads HL7-style fields through getHL7Value.
 * The file-based entry points open the file, parse it and close it again, and log a file that
 * cannot be opened instead of throwing.
 */
package ru.jalberen.xml;

import android.content.res.Resources;
import android.util.Xml;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ru.jalberen.ECG.R;
import ru.jalberen.application.ApplicationAtes;
import ru.jalberen.db.mc_object.McPatient;
import ru.jalberen.graphics.Utils;

/**
 * 
 * Class for loading and parsing xml files
 */

public class XML {
	private static final String ns = null;

	public static final int HL7_OP_NONE = 0;
	public static final int HL7_OP_ADD_PATIENT = 1;

	// xml structure description
	public static final String _PAT_DATA        = "PATIENT_DATA";
	public static final String _PAT_REFERRAL    = "REFERRAL";
	public static final String _XML_VERSION     = "XML_VERSION";
	/**
	 * Only this exact string passes the version check in patientFromProperty; any other
	 * XML_VERSION value makes it return null.
	 */
	public static final String _XML_VERSION_PAT_01_VAL  = "1.0";
	public static final int _XML_VERSION_PAT_01  = 0x01;
	public static final String _XML_VERSION_EXAM_01_VAL = "1.0";
	public static final int _XML_VERSION_EXAM_01 = 0x01;

	// patient fields
	public static final String _PAT_EXTERNAL_ID = "EXTERNAL_ID";
	public static final String _PAT_DB_ID       = "PAT_DB_ID"; // db id
	public static final String _PAT_CODE        = "PAT_CODE";
	public static final String _PAT_LAST_NAME   = "PAT_LAST_NAME";
	public static final String _PAT_FIRST_NAME  = "PAT_FIRST_NAME";
	public static final String _PAT_MIDDLE_NAME = "PAT_MIDDLE_NAME";
	public static final String _PAT_FULL_NAME   = "PAT_FULL_NAME";
	public static final String _PAT_SEX         = "PAT_SEX";
	public static final String _PAT_AGE         = "PAT_AGE";
	public static final String _PAT_BIRTH_DATE  = "PAT_BIRTH_DATE";
	public static final String _PAT_NOTES       = "PAT_NOTES";
	public static final String _PAT_ADDRESS     = "PAT_ADDRESS";
	public static final String _PAT_CITY        = "PAT_CITY";
	public static final String _PAT_REGION      = "PAT_REGION";  // region of living
	public static final String _PAT_ZIP         = "PAT_ZIP";
	public static final String _PAT_SYST        = "PAT_SYST";  // blood pressure
	public static final String _PAT_DIAST       = "PAT_DIAST"; // blood pressure
	public static final String _PAT_HEIGHT_UNITS = "PAT_HEIGHT_UNITS"; 
	public static final String _PAT_WEIGHT_UNITS = "PAT_WEIGHT_UNITS";
	public static final String _PAT_HEIGHT      = "PAT_HEIGHT";
	public static final String _PAT_WEIGHT      = "PAT_WEIGHT";
	public static final String _PAT_PHONE       = "PAT_PHONE";
	public static final String _PAT_PROFESSION  = "PAT_PROFESSION";
	
	
	// tags for hl7 xml tags
	public static final String HL7_TAG_PATIENT      = "PATIENT";
	public static final String HL7_TAG_BIRTHDATE    = "birthDate";
	public static final String HL7_TAG_NAME         = "NAME";
	public static final String HL7_TAG_ADDRESS      = "ADDRESS";
	public static final String HL7_TAG_IDENTIFIER   = "IDENTIFIER";
	public static final String HL7_TAG_LINE         = "LINE";
	public static final String HL7_TAG_CITY         = "CITY";
	public static final String HL7_TAG_ZIP          = "ZIP";
	public static final String HL7_TAG_STATE        = "STATE";
	public static final String HL7_TAG_SYSTEM       = "SYSTEM";
	public static final String HL7_TAG_LABEL        = "LABEL";
	public static final String HL7_TAG_GENDER       = "GENDER";
	public static final String HL7_TAG_USE          = "USE";
	public static final String HL7_TAG_FAMILY       = "FAMILY";
	public static final String HL7_TAG_GIVEN        = "GIVEN";
	public static final String HL7_TAG_TELECOM      = "TELECOM";
	public static final String HL7_TAG_DISPLAY      = "DISPLAY";
	public static final String HL7_TAG_REPORT       = "DIAGNOSTICREPORT";
	public static final String HL7_TAG_REPORT_STATUS= "STATUS";
	public static final String HL7_TAG_REPORT_CODE  = "CODE";                // description of service
	public static final String HL7_TAG_REPORT_SUBJECT   = "SUBJECT";         // reference
	public static final String HL7_TAG_REPORT_ISSUED    = "ISSUED";
	public static final String HL7_TAG_REPORT_PERFORMER = "PERFORMER";
	public static final String HL7_TAG_REPORT_REFERENCE = "REFERENCE";
	public static final String HL7_TAG_REPORT_CODING    = "CODING";          // tags for service code
	public static final String HL7_TAG_REPORT_SYSTEM    = "SYSTEM";
	
	public static final String HL7_TAG_REPORT_LANGUAGE  = "LANGUAGE";        // service contents parameters
	public static final String HL7_TAG_REPORT_CONTENTTYPE = "CONTENTTYPE";   
	public static final String HL7_TAG_REPORT_DATA      = "DATA";
	public static final String HL7_TAG_REPORT_PRESENT_FORM = "PRESENTEDFORM";
	
	public static final String HL7_TAG_TEXT         = "TEXT";
	public static final String HL7_TAG_INTERPRETATION   = "CONCLUSION";
	
	public static final String HL7_ATTR_XMLNS       = "XMLNS";
	public static final String HL7_ATTR_VALUE       = "VALUE";
	public static final String HL7_ATTR_HOME        = "HOME";
	public static final String HL7_ATTR_OFFICIAL    = "OFFICIAL";

	/**
	 * Root of the last parsed tree; it has no name of its own and the document element is added as
	 * its first child, which is why parsePatientXML reads index 0.
	 */
	private UtlProperty props = null;
	/**
	 * When true, element and attribute names, but not values, are stored upper-cased, e.g.
	 * birthDate becomes BIRTHDATE; the HL7 lookups upper-case every key to match this.
	 */
	private boolean upperTags;    // uppercase all tags
	
	/*
	 * for debug uses
	 * 
	 */
	public static void test() {
		Resources res = ApplicationAtes.getAppContext().getResources();
		InputStream is = res.openRawResource(R.raw.ates_add_patient);

		// Runs the same load-and-parse path on a bundled raw resource; the resulting patient is
		// discarded.
		UtlProperty patient_info = XML2Property(is);
		parsePatientXML(patient_info);
	}

	
	/**
	 * 
	 * @param fname
	 * @return
	 */
	public static McPatient processPatientXML(String fname) {
		McPatient patient = null;
		
		InputStream is = null;
		// A missing file is only logged, so the method returns null just as it does for a file
		// that parses to no patient.
		try {
			is = new FileInputStream(fname);
			patient = processPatientXML(is);
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		// parseXML already closes the stream in its finally block; closing a FileInputStream a
		// second time has no further effect.
		if (is != null)
			try {
				is.close();
				is = null;
			} catch (IOException e) {
			}
		
		return patient;
	}
	
	
	public static McPatient processPatientXML(InputStream is) {

		// The stream is closed inside parseXML before this returns, whether parsing succeeds or
		// not, so callers cannot reuse it.
		UtlProperty patient_info = XML2Property(is); // load xml file from is
		return parsePatientXML( patient_info );
	}

	/**
	 * Parses a patient xml file; returns false if the file can't be opened
	 * @param fname
	 * @return
	 */
	public static boolean processXML(String fname) {
		InputStream is = null;
		boolean result;
		try {
			is = new FileInputStream(fname);
			parsePatientXML( XML2Property(is) );
			// result only records that the file opened: a file that parses to no patient still
			// yields true, and the patient built here is not kept.
			result = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			result = false;
		}

		if (is != null)
			try {
				is.close();
			} catch (IOException e) {
			}

		return result;
	}

	/**
	 * 
	 * @param patient_info
	 * @return
	 */
	protected static McPatient parsePatientXML(UtlProperty patient_info) {

		UtlProperty xml_root_node = null;
		
		// A null tree, or one with no children because nothing was parsed, yields null.
		if (patient_info != null && patient_info.PropsNumber()>0) {
			xml_root_node = patient_info.getPropertyByIndex(0);
		}
	
		if (xml_root_node == null)
			return null;
		
		// parse xml node
		UtlProperty patient_data_node = xml_root_node.getPropertyByTagName(UtlProperty.UTL_PROP_NODE_TAG, _PAT_DATA);
		// Once a PATIENT_DATA child exists this branch is final: if its version check fails, null
		// is returned without trying the HL7 layout.
		if (patient_data_node != null) {
			McPatient pat = patientFromProperty( patient_data_node ); 
			
			UtlProperty ref_patient = xml_root_node.getPropertyByTagName(UtlProperty.UTL_PROP_NODE_TAG, _PAT_REFERRAL);
			if (pat != null && ref_patient != null) {
				// Children of REFERRAL may be attributes or nested elements, since only names are
				// compared; if several are named EXTERNAL_ID the last one wins.
				for( short ix = 0; ix < ref_patient.PropsNumber(); ix++ ) {
					UtlProperty prop = ref_patient.getPropertyByIndex(ix);
					if ( _PAT_EXTERNAL_ID.equals( prop.getName() ) )
						pat.setReferralExternalId( prop.getString() );
				}
			}
			
			return pat;
		}
		else if (HL7_TAG_PATIENT.equals( xml_root_node.getName() ) )
			return getHL7Patient( xml_root_node );
		
		return null;
	}
	/**
	 * 
	 * @param patient_info
	 * @return
	 */
	public static McPatient patientFromProperty(UtlProperty patient_info) {
		
		// Must be given the PATIENT_DATA node itself, not the document root.
		if (!patient_info.getName().equals(_PAT_DATA)) 
			return null;
		
		// XML_VERSION is looked up with the param tag, i.e. as an attribute of PATIENT_DATA as
		// processStartTag stores attributes.
		UtlProperty xml_ver = patient_info.getPropertyByTagName(UtlProperty.UTL_PROP_PARAM_TAG, _XML_VERSION);
		if (xml_ver == null)
			return null;

		if (_XML_VERSION_PAT_01_VAL.compareTo(xml_ver.getString()) != 0)
			return null;

		// if correct xml version for patient exchange
		McPatient patient = new McPatient();
		// Attributes and child elements of PATIENT_DATA are both scanned, so a field may arrive
		// either way; unlisted names are ignored and a repeated name overwrites the earlier value.
		for( short ix = 0; ix < patient_info.PropsNumber(); ix++ ) {
			UtlProperty prop = patient_info.getPropertyByIndex(ix);
			
			// -1 is passed as the default to strToIntDef for the id.
			if ( _PAT_DB_ID.equals( prop.getName() ) )
				patient.setID( Utils.strToIntDef( prop.getString(), -1 ) );
			else if ( _PAT_CODE.equals( prop.getName() ) )
				patient.setCode( prop.getString() );
			else if ( _PAT_LAST_NAME.equals( prop.getName() ) )
				patient.setLastName( prop.getString() );
			else if ( _PAT_FIRST_NAME.equals( prop.getName() ) )
				patient.setFirstName( prop.getString() );
			else if ( _PAT_MIDDLE_NAME.equals( prop.getName() ) )
				patient.setMiddleName( prop.getString() );
			else if ( _PAT_SEX.equals( prop.getName() ) )
				patient.setSex( McPatient.sexByName( prop.getString() ) );
			else if ( _PAT_BIRTH_DATE.equals( prop.getName() ) )
				try {
					// The year width is chosen by length: 01.02.1990 has 10 characters and uses
					// dd.MM.yyyy, 01.02.90 has 8 and uses dd.MM.yy. Any failure, including a null
					// text, is caught and leaves the birth date unset.
					String sdate = prop.getString();
					patient.setBirthDate( Utils.strToDate( sdate, sdate.length()>8?"dd.MM.yyyy":"dd.MM.yy" ) );
				} catch ( Exception e ){ e.printStackTrace(); }
			else if ( _PAT_NOTES.equals( prop.getName() ) )
				patient.setNotes( prop.getString() );
			else if ( _PAT_ADDRESS.equals( prop.getName() ) )
				patient.setAddress( prop.getString() );
			else if ( _PAT_CITY.equals( prop.getName() ) )
				patient.setCity( prop.getString() );
			else if ( _PAT_ZIP.equals( prop.getName() ) )
				patient.setZip( prop.getString() );
			else if ( _PAT_PHONE.equals( prop.getName() ) )
				patient.setPhone( prop.getString() );
			else if ( _PAT_PROFESSION.equals( prop.getName() ) )
				patient.setProfession( prop.getString() );
		}

		return patient;
	}

	
	/*
	 * on input :
	 * String first_key        :   first level tag name to search 
	 * String sub_name_key     :   second level tag name inside first_key
	 * String value_key        :   attribute of sub_name_key holding the value
	 * String[] value          :   where result is stored, in value[0]
	 * long qualifier          :   number of sub_name_key tag in first_key ( if 0 then first )
	 * select_rule_*           :   optional check of first_key: child tag, its attribute and the
	 *                             expected (uppercase) attribute value
	 * 
	 * example: NAME / GIVEN / VALUE, qualifier 0 -> first given name,
	 *          qualifier 1 -> second given name
	 */
	private static boolean getHL7Value(UtlProperty patient_info,
									   String first_key,
									   String sub_name_key,
									   String value_key, 
									   String[] value,
									   long qualifier,
									   String select_rule_attr_name, 
									   String select_rule_value_name,
									   String select_rule_value_val) {
		// Only the single first_key node returned here is examined; if it is missing, the select
		// rule is skipped and the method ends with an empty value and false.
		UtlProperty prop = patient_info.getPropertyByTagName(UtlProperty.UTL_PROP_NODE_TAG, first_key);
		
		UtlProperty subprop = null;
		int ix = -1;

		// find select rule
		if ( prop != null && ( select_rule_attr_name != null || select_rule_value_name != null || select_rule_value_val != null ) ) {
			UtlProperty check = null;
			if ( select_rule_attr_name != null ) {
				check = prop.getPropertyByTagName(UtlProperty.UTL_PROP_NODE_TAG, select_rule_attr_name );
				if ( check == null ) return false;
			}
			else 
				check = prop;
			
			if ( select_rule_value_name != null ) {
				check = check.getPropertyByTagName(UtlProperty.UTL_PROP_PARAM_TAG, select_rule_value_name );
				if ( check == null ) return false;

				if ( select_rule_value_val != null ) {
					String check_attr_value = check.getString();
					// Only the document side is upper-cased, so select_rule_value_val must already
					// be upper case to match.
					if ( !select_rule_value_val.equals( check_attr_value.toUpperCase() ) ) 
						return false;
				}
			}
		}


		if ( prop != null )
			subprop = prop.getPropertyByTagName(UtlProperty.UTL_PROP_NODE_TAG, sub_name_key);

		// Qualifier 0 takes the sub_name_key node returned by the lookup; larger qualifiers count
		// matching child elements instead.
		if ( qualifier == 0 ) {
			if ( subprop != null )
				subprop = subprop.getPropertyByTagName(UtlProperty.UTL_PROP_PARAM_TAG, value_key);
		}
		else {
			if ( prop != null )
				for( short z = 0; z < prop.PropsNumber(); z++ ) {
					UtlProperty prop1 = prop.getPropertyByIndex(z); 
					if ( prop1.getTagInt()==UtlProperty.UTL_PROP_NODE_TAG && sub_name_key.equals( prop1.getName() ) ) {
						// ix starts at -1, so the first matching child brings it to 0; with
						// qualifier 1 the second GIVEN is taken. Attributes with the same name are
						// not counted.
						ix++;  // найден тег -- считаем
						if ( ix == qualifier ) {             // если текущий тег с номером, то взять
							subprop = prop1;
							if ( subprop != null ) 
								subprop = subprop.getPropertyByTagName(UtlProperty.UTL_PROP_PARAM_TAG, value_key);
							break;
						}
					}  // if tag 
				}
				
		}
		
		// value[0] is reset before the check, so a failed call overwrites whatever an earlier call
		// left in the shared buffer.
		value[0] = "";
		if (subprop == null)
			return false;
		else {
			value[0] = subprop.getString();
		}
		
		return true;
	}

	/*
	 * HL7 patient: PATIENT with IDENTIFIER, NAME (FAMILY, GIVEN, GIVEN), TELECOM,
	 * GENDER, ADDRESS (LINE, CITY, ZIP) and BIRTHDATE (yyyy-MM-dd) children;
	 * values are kept in VALUE attributes, USE attribute selects the record
	 */
	private static McPatient getHL7Patient(UtlProperty xml_root_node) {
		if (!HL7_TAG_PATIENT.equals( xml_root_node.getName() ))
			return null;

		McPatient patient = new McPatient();
		
		UtlProperty bday = null;
		
		String[] value_buf = new String[1];
		
		// The identifier is tried first with the USE=OFFICIAL rule and, only if that fails,
		// without a rule; with no identifier at all the patient is rejected with null.
		if ( !getHL7Value( xml_root_node, HL7_TAG_IDENTIFIER.toUpperCase(), HL7_ATTR_VALUE.toUpperCase(), HL7_ATTR_VALUE.toUpperCase(), value_buf, 0, HL7_TAG_USE.toUpperCase(), HL7_ATTR_VALUE.toUpperCase(), HL7_ATTR_OFFICIAL.toUpperCase() )
			 && !getHL7Value( xml_root_node, HL7_TAG_IDENTIFIER.toUpperCase(), HL7_ATTR_VALUE.toUpperCase(), HL7_ATTR_VALUE.toUpperCase(), value_buf, 0, null, null, null )
		   ) return null;
		patient.setCode( value_buf[0] );

		// last name
		if ( !getHL7Value( xml_root_node, HL7_TAG_NAME.toUpperCase(), HL7_TAG_FAMILY.toUpperCase(), HL7_ATTR_VALUE.toUpperCase(), value_buf, 0, HL7_TAG_USE.toUpperCase(), HL7_ATTR_VALUE.toUpperCase(), HL7_ATTR_OFFICIAL.toUpperCase() ) 
			 && !getHL7Value( xml_root_node, HL7_TAG_NAME.toUpperCase(), HL7_TAG_FAMILY.toUpperCase(), HL7_ATTR_VALUE.toUpperCase(), value_buf, 0, null, null, null ) 
		   ) return null;
		// Reaching this line means a FAMILY value was found, first under an official NAME and
		// otherwise under any NAME, so a patient without a last name is also rejected.
		patient.setLastName( value_buf[0] );
		
		// first name
		if ( getHL7Value( xml_root_node, HL7_TAG_NAME.toUpperCase(), HL7_TAG_GIVEN.toUpperCase(), HL7_ATTR_VALUE.toUpperCase(), value_buf, 0, HL7_TAG_USE.toUpperCase(), HL7_ATTR_VALUE.toUpperCase(), HL7_ATTR_OFFICIAL.toUpperCase() ) )
			patient.setFirstName( value_buf[0] );
		
		// other names
		if ( getHL7Value( xml_root_node, HL7_TAG_NAME.toUpperCase(), HL7_TAG_GIVEN.toUpperCase(), HL7_ATTR_VALUE.toUpperCase(), value_buf, 1, HL7_TAG_USE.toUpperCase(), HL7_ATTR_VALUE.toUpperCase(), HL7_ATTR_OFFICIAL.toUpperCase() ) )
			patient.setMiddleName( value_buf[0] );

		// Like the given names above (first GIVEN via qualifier 0, second via 1, official NAME
		// only), phone, address line, city and zip are set only when the rule matches, here
		// USE=HOME; otherwise the field stays unset.
		if ( getHL7Value( xml_root_node, HL7_TAG_TELECOM.toUpperCase(), HL7_ATTR_VALUE.toUpperCase(), HL7_ATTR_VALUE.toUpperCase(), value_buf, 0, HL7_TAG_USE.toUpperCase(), HL7_ATTR_VALUE.toUpperCase(), HL7_ATTR_HOME.toUpperCase() ) )
			patient.setPhone( value_buf[0] );

		// Each address part is a separate lookup that re-checks the USE rule of the same ADDRESS
		// node.
		if ( getHL7Value( xml_root_node, HL7_TAG_ADDRESS.toUpperCase(), HL7_TAG_LINE.toUpperCase(), HL7_ATTR_VALUE.toUpperCase(), value_buf, 0, HL7_TAG_USE.toUpperCase(), HL7_ATTR_VALUE.toUpperCase(), HL7_ATTR_HOME.toUpperCase() ) )
			patient.setAddress( value_buf[0] );

		if ( getHL7Value( xml_root_node, HL7_TAG_ADDRESS.toUpperCase(), HL7_TAG_CITY.toUpperCase(), HL7_ATTR_VALUE.toUpperCase(), value_buf, 0, HL7_TAG_USE.toUpperCase(), HL7_ATTR_VALUE.toUpperCase(), HL7_ATTR_HOME.toUpperCase() ) )
			patient.setCity( value_buf[0] );

		if ( getHL7Value( xml_root_node, HL7_TAG_ADDRESS.toUpperCase(), HL7_TAG_ZIP.toUpperCase(), HL7_ATTR_VALUE.toUpperCase(), value_buf, 0, HL7_TAG_USE.toUpperCase(), HL7_ATTR_VALUE.toUpperCase(), HL7_ATTR_HOME.toUpperCase() ) )
			patient.setZip( value_buf[0] );

		// GENDER holds its value in the VALUE attribute or, failing that, as its text
		UtlProperty gender_node = xml_root_node.getPropertyByTagName(UtlProperty.UTL_PROP_NODE_TAG, HL7_TAG_GENDER.toUpperCase());
		if (gender_node != null && gender_node.getPropertyByTagName(UtlProperty.UTL_PROP_PARAM_TAG, HL7_ATTR_VALUE.toUpperCase()) != null)
			gender_node = gender_node.getPropertyByTagName(UtlProperty.UTL_PROP_PARAM_TAG, HL7_ATTR_VALUE.toUpperCase());
		if (gender_node != null)
			patient.setSex( McPatient.sexByName( gender_node.getString() ) );

		// birthDate is upper-cased here because processStartTag stored the element name as
		// BIRTHDATE.
		bday = xml_root_node.getPropertyByTagName(UtlProperty.UTL_PROP_NODE_TAG, HL7_TAG_BIRTHDATE.toUpperCase());
		if (bday != null) {
			UtlProperty date_node = bday.getPropertyByTagName(UtlProperty.UTL_PROP_PARAM_TAG, HL7_ATTR_VALUE.toUpperCase());
			if (date_node != null) {
				   // Expects text such as 1980-05-02; a parse failure is logged and leaves the
				   // birth date unset while the patient is still returned.
				   SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				   try {
						patient.setBirthDate( dateFormat.parse( date_node.getString() ) );
					} catch (ParseException e) {
						e.printStackTrace();
					}
			}
		}

		return patient;
	}


	/**
	 * With fUpper false names keep their case, but the patient parsers match upper-case keys, so
	 * they rely on the default.
	 */
	public XML(boolean fUpper) {
		upperTags = fUpper;
	}
	public XML() { 
		this(true);
	}

	/*
	 * returns tree of UtlProperty
	 */
	protected static UtlProperty XML2Property(InputStream is) {
		try {
			// Uses the default upper-casing parser; a failed parse and an IOException from closing
			// the stream both end in null.
			XML xml = new XML();
			if ( xml.parseXML(is) )
				return xml.getProps();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 
	 * @param in
	 * @return
	 * @throws IOException
	 */
	public boolean parseXML(InputStream in) throws IOException {
	    boolean flag = false;
	    try {
	        // drop the previous tree and start fresh
	        if (props != null) {
	            props = null;
	        }
	        // A fresh empty root replaces any earlier tree, so getProps reflects only the last
	        // parse.
	        props = new UtlProperty();
	        XmlPullParser parser = Xml.newPullParser();
	        // With namespace processing off, prefixed names and xmlns declarations come through as
	        // plain names and attributes.
	        parser.setFeature(
	                XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
	        // A null encoding lets the parser detect the encoding from the stream.
	        parser.setInput(in, null);
	        flag = readNode(parser);

	    } catch (XmlPullParserException e) {
	        e.printStackTrace();
	        // Parser errors are logged and reported as false; nodes added before the error stay in
	        // props.
	        flag = false;
	    } catch (IOException e) {
	        e.printStackTrace();
	        flag = false;
	    } finally {
	    	// The stream is closed on every path, and an IOException from close propagates to the
	    	// caller.
	    	in.close();
	    }
	    return flag;
	}
	
	public UtlProperty getProps() {
		return props;
	}
	

	// *****************************************************************
	// Reads the document and delegates each top level tag to processStartTag
	// *****************************************************************
	private boolean readNode(XmlPullParser parser) throws XmlPullParserException, IOException {
	    // nextTag skips leading whitespace and stops on the root start tag; any other content
	    // first makes it throw, which parseXML catches.
	    int event_type = parser.nextTag();
	    for (;;) {
	        event_type = parser.getEventType();
	        if (parser.getEventType() == XmlPullParser.START_TAG){
	            // processStartTag leaves the parser on the root's end tag; the next pass advances
	            // from there.
	            event_type = processStartTag(parser, props);
	            
		    } else if (event_type != XmlPullParser.END_DOCUMENT) {
		        // After the root's end tag nextTag reaches END_DOCUMENT and throws because that is
		        // not a tag; the parser has still advanced, so swallowing the exception lets the
		        // loop see END_DOCUMENT and stop.
		        try {
		            event_type = parser.nextTag();
		        } catch (Exception e) {
		        }

		    } else
		      break;
	    }
	    // Failures reach the caller only as exceptions, so a normal return is always true.
	    return true;
	}
	// *****************************************************************
	// Adds the current tag with its attributes and text to curObj,
	// then recursively processes nested tags up to its end tag.
	// *****************************************************************
	private int processStartTag(XmlPullParser parser, UtlProperty curObj) 
	    throws IOException, XmlPullParserException {
	    String tag_name = parser.getName();
	    String text_val;
	    UtlProperty prop = new UtlProperty();
	    // 1 - tag, 2 - attribute
	    prop.setTagInt(UtlProperty.UTL_PROP_NODE_TAG);
	    prop.setName( upperTags?tag_name.toUpperCase():tag_name );
	    // Attributes are added before any nested element, so a node's params come first among its
	    // children.
	    for(int ix = 0; ix < parser.getAttributeCount(); ix++) {
	    	text_val = parser.getAttributeValue(ix);
	    	String attr_name = parser.getAttributeName(ix);
	    	UtlProperty attr_prop = new UtlProperty();
		    attr_prop.setName( upperTags?attr_name.toUpperCase():attr_name );
		    attr_prop.setString( text_val );
		    attr_prop.setTagInt( UtlProperty.UTL_PROP_PARAM_TAG );
		    prop.addProperty(attr_prop);
	    }
	    // readText advances the parser: for <ZIP>12345</ZIP> it stores 12345 and stops on the end
	    // tag; for an element that opens with a child it stores null and stays on that child's
	    // start tag. Text after a child element is not kept.
	    text_val = readText(parser);
	    prop.setString( text_val );
	    // The node is attached before its children are read, so siblings keep document order.
	    curObj.addProperty( prop );
	    int event_type = parser.getEventType();
	    while (event_type != XmlPullParser.END_DOCUMENT){
	        String cur_name = parser.getName();
	        int cur_type = parser.getEventType();
	        // Raw names are compared, so this check does not depend on upperTags. Recursion
	        // returns with the child's end tag still current, so if a child has the parent's name
	        // this check ends the parent too.
	        if (cur_type == XmlPullParser.END_TAG && tag_name.compareTo(cur_name) == 0) {
	            break;
	        }
	        if (cur_type == XmlPullParser.START_TAG) {
	            event_type = processStartTag(parser, prop);
		  } else {
		      // Any other event, such as a child's end tag, is stepped over; non-whitespace text
		      // at this point makes nextTag throw.
		      event_type = parser.nextTag();
		  }
	    }
	    return event_type;
	}
	// ******************************************************
	// Reads the text of the current element, null if it has none
	// ******************************************************
	private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
		String text = null;
		// next is used rather than nextTag so text is seen; whitespace between tags is also text,
		// so a parent element may hold its indentation as its text.
		if ( parser.next() == XmlPullParser.TEXT ) {
			text = parser.getText();
			if (text == null) text = "";
			// Moves on to the next start or end tag so the caller's loop always sees a tag event.
			parser.nextTag();
		}
		return text;
	}
}
