package ru.jalberen.xml;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;

import ru.jalberen.db.mc_object.McPatient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The rules by which a MIS patient file becomes a patient (XML.processPatientXML). */
@RunWith(RobolectricTestRunner.class)
public class XMLTest {

    private static McPatient read(String xml) {
        return XML.processPatientXML(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    private static String day(McPatient p) {
        return new SimpleDateFormat("yyyy-MM-dd").format(p.getBirthDate());
    }

    // own format: fields as attributes or child elements, names in any case; the referral rides along
    @Test
    public void ownFormatTakesAttributesAndElementsInAnyCase() {
        McPatient p = read("<mis><patient_data xml_version=\"1.0\" pat_code=\"A-1\" Pat_Sex=\"ж\">"
                + "<PAT_LAST_NAME>Orlova</PAT_LAST_NAME><pat_birth_date>07.11.54</pat_birth_date>"
                + "<PAT_PHONE>555-01</PAT_PHONE></patient_data><referral external_id=\"REF-9\"/></mis>");
        assertEquals("A-1", p.getCode());
        assertEquals("Orlova", p.getLastName());
        assertEquals(2, p.getSex());
        assertEquals("1954-11-07", day(p));
        assertEquals("555-01", p.getPhone());
        assertEquals("REF-9", p.getReferralExternalId());
    }

    // the version must be the attribute "1.0"; without it the file is not a patient
    @Test
    public void ownFormatNeedsVersionOneAsAttribute() {
        assertNull(read("<MIS><PATIENT_DATA PAT_CODE=\"A-1\"/></MIS>"));
        assertNull(read("<MIS><PATIENT_DATA XML_VERSION=\"2.0\" PAT_CODE=\"A-1\"/></MIS>"));
        assertNull(read("<MIS><PATIENT_DATA XML_VERSION=\"2.0\" PAT_CODE=\"A-1\"/><REFERRAL EXTERNAL_ID=\"R-1\"/></MIS>"));
        assertNull(read("<MIS><PATIENT_DATA PAT_CODE=\"A-1\"><XML_VERSION>1.0</XML_VERSION></PATIENT_DATA></MIS>"));
    }

    // HL7: the second given name is the middle name, the home phone and address are taken, gender is the element's text
    // or its value attribute
    @Test
    public void hl7PatientFields() {
        McPatient p = read("<Patient><identifier><use value=\"official\"/><value value=\"H-7\"/></identifier>"
                + "<name><use value=\"official\"/><family value=\"Popov\"/><given value=\"Oleg\"/><given value=\"Ivanovich\"/></name>"
                + "<telecom><use value=\"home\"/><value value=\"555-02\"/></telecom>"
                + "<gender>male</gender><birthDate value=\"1966-02-28\"/>"
                + "<address><use value=\"home\"/><line value=\"Lenina 1\"/><city value=\"Tver\"/><zip value=\"170000\"/></address>"
                + "</Patient>");
        assertEquals("H-7", p.getCode());
        assertEquals("Popov Oleg Ivanovich", p.getFullName());
        assertEquals(1, p.getSex());
        assertEquals("1966-02-28", day(p));
        assertEquals("555-02", p.getPhone());
        assertEquals("Lenina 1", p.getAddress());
        assertEquals("Tver", p.getCity());
        assertEquals("170000", p.getZip());
        assertEquals(2, read("<Patient><identifier><value value=\"H-9\"/></identifier><name><family value=\"Lis\"/></name>"
                + "<gender value=\"female\"/></Patient>").getSex());
    }

    // HL7: a work phone is not taken; without an identifier or a family name there is no patient
    @Test
    public void hl7NeedsIdentifierAndFamily() {
        McPatient p = read("<Patient><identifier><value value=\"H-8\"/></identifier><name><family value=\"Lis\"/></name>"
                + "<telecom><use value=\"work\"/><value value=\"555-03\"/></telecom></Patient>");
        assertEquals("H-8", p.getCode());
        assertEquals("Lis", p.getLastName());
        assertEquals("", p.getPhone());
        assertNull(read("<Patient><name><family value=\"Lis\"/></name></Patient>"));
        assertNull(read("<Patient><identifier><value value=\"H-8\"/></identifier></Patient>"));
    }

    // a malformed file or another root gives no patient
    @Test
    public void malformedOrForeignFileGivesNoPatient() {
        assertNull(read("<MIS><PATIENT_DATA XML_VERSION=\"1.0\" PAT_CODE=\"A-1\"></MIS>"));
        assertNull(read("<Order><PAT_CODE>A-1</PAT_CODE></Order>"));
    }
}
