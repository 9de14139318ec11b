/*
 * Parses a delivered response, a Windows-1251 text file, into an McResponseExamInfo.
 * readFileContent turns the stream into trimmed lines. getParseFiledValue finds a labelled field
 * and gathers its continuation lines. readResponseContent tries each known field under several
 * label spellings and copies the value of each match into the result. readResponseFile chains
 * these steps.
 */
package ru.jalberen.response_delivery;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.jalberen.ECG.R;
import ru.jalberen.application.ApplicationAtes;

public class ContentParser {
    /**
     * Returns null when the stream yields no lines or reading fails, because the list is created
     * only on the first line read; otherwise returns the trimmed lines.
     */
    public static List<String> readFileContent(InputStream is) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "Cp1251"));
            String str;
            List<String> lines = null;
            boolean wasEmpty = false;
            while ((str = reader.readLine()) != null) {
                if (lines == null) {
                    lines = new LinkedList<String>();
                }
                str = str.trim();
                // A blank line is kept only after another blank one, so each run of blanks loses
                // one: "a", "", "", "b" gives "a", "", "b", and a lone blank line is dropped.
                if (!str.isEmpty() || wasEmpty) {
                    lines.add(str);
                }
                wasEmpty = str.isEmpty();
            }
            return lines;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Finds the first line that starts with the field name followed by a colon. Returns that
     * line's remainder, untrimmed, then each following line up to, not including, the next line
     * that contains "::", or null when no line matches. The name enters the regex unquoted, and
     * callers pass names already ending in a colon, so "SN:" matches a line such as "SN::123" and
     * yields "123".
     */
    public static List<String> getParseFiledValue(List<String> lines, String filedName){
        List<String> result = null;
        Pattern namePattern = Pattern.compile("^" + filedName + ":" + "(.*)");
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            Matcher MatchName = namePattern.matcher(line);
            if (MatchName.find()) {
                result = new LinkedList<String>();
                result.add(MatchName.group(1));
                // Any later line that contains a double colon is taken as the next field label and
                // ends this field's value.
                Pattern breakPattern = Pattern.compile("::");
                for (int j = i + 1; j < lines.size(); j++) {
                    String line_next = lines.get(j);
                    Matcher MatchBreak = breakPattern.matcher(line_next);
                    if (MatchBreak.find()) {
                        break;
                    } else {
                        result.add(line_next);
                    }
                }
                break;
            }
        }
        return result;
    }

    /**
     * Tries the names in order and returns the first field found, so an earlier spelling wins when
     * several are present; returns null if none match.
     */
    public static List<String> getParseFiledValue(List<String> lines, String[] filedNames) {
        List<String> result;
        for (String name : filedNames) {
            result = getParseFiledValue(lines, name);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    /**
     * Returns null for null input. Each field is looked up by its label spellings, and except for
     * Interpretation only the first line of its value is stored.
     */
    public static McResponseExamInfo readResponseContent(List<String> lines) {
        if (lines == null) {
            return null;
        }
        List<String> result;
        Boolean fatal = false;
        McResponseExamInfo response_info = new McResponseExamInfo();
        // для разбора исследований
        String[] FROM_FIELD_NAME = {"От:", "From:", ApplicationAtes.getAppContext().getResources().getText(R.string.response_from_title).toString()};
        // The last spelling of each label is read from the app's string resources through the
        // application context.
        result = getParseFiledValue(lines, FROM_FIELD_NAME);
        if (result != null) {
            response_info.setFrom(result.get(0));
        } else {
            // Only a missing sender sets the failure mark, and any later field that is found
            // clears it, so the result is null only when no field at all is found.
            fatal=true;
        }

        String[] REQUEST_ID_FIELD_NAME = {"Request ID:"};
        result = getParseFiledValue(lines, REQUEST_ID_FIELD_NAME);
        if (result != null) {
            response_info.setRequestID(result.get(0));
            fatal = false;
        }

        String[] SERIAL_FIELD_NAME = {"SN:"};
        result = getParseFiledValue(lines, SERIAL_FIELD_NAME);
        if (result != null) {
            response_info.setSerial(result.get(0));
            fatal = false;
        }

        String[] CODE_FILED_NAME = {"Код:", "Code:", ApplicationAtes.getAppContext().getResources().getText(R.string.response_code_title).toString()};
        result = getParseFiledValue(lines, CODE_FILED_NAME);
        if (result != null) {
            response_info.setCode(result.get(0));
            fatal = false;
        }

        String[] ID_FIELD_NAME = {"ID:"};
        result = getParseFiledValue(lines, ID_FIELD_NAME);
        if (result != null) {
            // Surrounding spaces are trimmed, and a non-numeric value leaves the ID unset.
            try {
                response_info.setID(Long.parseLong(result.get(0).trim()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // The failure mark is cleared even when the ID text is not numeric.
            fatal = false;
        }

        // ID "нашего" исследования
        String[] SOURCE_ID_FIELD_NAME = {"Source ID:"};
        result = getParseFiledValue(lines, SOURCE_ID_FIELD_NAME);
        if (result != null) {
            try {
                response_info.setSourceID(Long.parseLong(result.get(0).trim()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            fatal = false;
        }

        String[] LASTNAME_FIELD_NAME = {"Фамилия:", "Last name:", ApplicationAtes.getAppContext().getResources().getText(R.string.response_ln_title).toString()};
        result = getParseFiledValue(lines, LASTNAME_FIELD_NAME);
        if (result != null) {
            response_info.setLastName(result.get(0));
            fatal = false;
        }

        String[] FIRSTNAME_FIELD_NAME = {"Имя:", "First name:", ApplicationAtes.getAppContext().getResources().getText(R.string.response_fn_title).toString()};
        result = getParseFiledValue(lines, FIRSTNAME_FIELD_NAME);
        if (result != null) {
            response_info.setFirstName(result.get(0));
            fatal = false;
        }

        String[] MIDDLENAME_FIELD_NAME = {"Отчество:", "Middle name:", ApplicationAtes.getAppContext().getResources().getText(R.string.response_mn_title).toString()};
        result = getParseFiledValue(lines, MIDDLENAME_FIELD_NAME);
        if (result != null) {
            response_info.setMiddleName(result.get(0));
            fatal = false;
        }

        String[] SEX_FIELD_NAME = {"Пол:", "Sex:", ApplicationAtes.getAppContext().getResources().getText(R.string.response_sex_title).toString()};
        result = getParseFiledValue(lines, SEX_FIELD_NAME);
        if (result != null) {
            response_info.setSex(result.get(0));
            fatal = false;
        }

        String[] DATE_OF_ISSUE_FIELD_NAME = {"Дата записи:", "Registration date:", ApplicationAtes.getAppContext().getResources().getText(R.string.response_regdate_title).toString()};
        result = getParseFiledValue(lines, DATE_OF_ISSUE_FIELD_NAME);
        if (result != null) {
            response_info.setDateString(result.get(0));
            fatal = false;
        }

        String[] REFERRAL_FIELD_NAME = {"Referral ID:", "Referral ID:"};
        result = getParseFiledValue(lines, REFERRAL_FIELD_NAME);
        if (result != null) {
            response_info.setReferralID(result.get(0));
            fatal = false;
        }

        String[] BIRTHDATE_FILED_NAME = {"Дата рождения:", "Birth date:", ApplicationAtes.getAppContext().getResources().getText(R.string.response_birthdate_title).toString()};
        result = getParseFiledValue(lines, BIRTHDATE_FILED_NAME);
        if (result != null) {
            response_info.setBirthDateString(result.get(0));
            fatal = false;
        }

        //  Обычный комментарий
        String[] COMMENT_FILED_NAME = {"Комментарий:", "Comment:", ApplicationAtes.getAppContext().getResources().getText(R.string.response_comment_title).toString()};
        result = getParseFiledValue(lines, COMMENT_FILED_NAME);
        if (result != null) {
            response_info.setComment(result.get(0));
            fatal = false;
        }

        // заключение, как результат обработки исследования
        String[] INTERPRETATION_FILED_NAME = {"Заключение:", "Interpretation:", ApplicationAtes.getAppContext().getResources().getText(R.string.response_interpretation_title).toString()};
        result = getParseFiledValue(lines, INTERPRETATION_FILED_NAME);
        if (result != null) {
            // Every line of the value, continuation lines included, gets a newline after it, so
            // "Normal", "rhythm" becomes "Normal\nrhythm\n".
            StringBuilder builder = new StringBuilder();
            for (String line : result) {
                builder.append(line).append("\n");
            }
            response_info.setInterpretation(builder.toString());
            fatal = false;
        }

        if (fatal) {
            response_info = null;
        }

        return response_info;
    }

    /**
     * Returns null when the stream cannot be read or is empty; otherwise returns the parse result,
     * which may itself be null.
     */
    public static McResponseExamInfo readResponseFile(InputStream is) {
        List<String> lines = readFileContent(is);
        if (lines == null) {
            return null;
        }
        return readResponseContent(lines);

    }
}
