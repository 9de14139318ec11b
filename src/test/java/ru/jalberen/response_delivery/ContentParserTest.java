package ru.jalberen.response_delivery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The rules by which a reply file ("Name::value" lines, Cp1251) becomes a response (ContentParser). */
@RunWith(RobolectricTestRunner.class)
public class ContentParserTest {

    private static McResponseExamInfo read(String text) {
        return ContentParser.readResponseFile(new ByteArrayInputStream(text.getBytes(Charset.forName("Cp1251"))));
    }

    // a value runs on over the following lines up to the next "::" line; of blank lines in a row the first is dropped
    @Test
    public void interpretationRunsOverLinesUpToTheNextField() {
        McResponseExamInfo r = read("Interpretation::Sinus rhythm.\r\n  Axis normal.  \r\n\r\n\r\nNo ST changes.\r\nComment::seen\r\n");
        assertEquals("Sinus rhythm.\nAxis normal.\n\nNo ST changes.\n", r.getInterpretation());
        assertEquals("seen", r.getComment());
        assertEquals("", r.getReferralID());
    }

    // "ID::" is matched at the line start only, so "Source ID::" does not feed it
    @Test
    public void idAndSourceIdAreSeparate() {
        McResponseExamInfo r = read("Source ID::42\nID::7\n");
        assertEquals(42, r.getSourceID());
        assertEquals(7, r.getID());
        assertEquals(0, read("Source ID::42\n").getID());
        // spaces around a number are dropped; a value that is no number leaves its ID unset
        r = read("Source ID:: 42\nID::x7\n");
        assertEquals(42, r.getSourceID());
        assertEquals(0, r.getID());
    }

    // the Russian field names of a Cp1251 file
    @Test
    public void russianFieldNames() {
        McResponseExamInfo r = read("От::врач\nФамилия::Петров\nИмя::Иван\nПол::м\nДата рождения::05-03-1980\nЗаключение::Норма\n");
        assertEquals("врач", r.getFrom());
        assertEquals("Петров", r.getLastName());
        assertEquals("Иван", r.getFirstName());
        assertEquals(1, r.getSexAsInt());
        assertEquals("05-03-1980", r.getBirthDateString());
        assertEquals("Норма\n", r.getInterpretation());
    }

    // a file without any known field, or an empty one, is no response
    @Test
    public void noKnownFieldIsNoResponse() {
        assertNull(read("Hello::world\nplain text\n"));
        assertNull(read(""));
    }
}
