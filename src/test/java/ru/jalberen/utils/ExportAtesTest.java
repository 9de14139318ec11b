/*
 * Writes the raw demo record as an exam's file, runs the export, and checks the new file against
 * it. The file must be in the same canonical directory, have an .ecg name, match in length, and
 * match byte for byte from offset 4 on, with byte 2 checked separately. A second test shows that
 * an exam with no file gives no export.
 */
package ru.jalberen.utils;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import ru.jalberen.ECG.R;
import ru.jalberen.db.mc_object.McExamine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The export that sending attaches is the exam's record, written to a new .ecg file beside it. */
@RunWith(RobolectricTestRunner.class)
public class ExportAtesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void exportWritesTheRecordBesideTheExam() throws Exception {
        McExamine exam = new McExamine();
        // A bare file name; getFullFile resolves it to the location the export reads from.
        exam.setFileName("exported.1");
        byte[] record;
        try (InputStream in = context.getResources().openRawResource(R.raw.demo)) {
            record = in.readAllBytes();
        }
        try (FileOutputStream out = new FileOutputStream(exam.getFullFile())) {
            out.write(record);
        }

        File export = new ExportAtes().export(exam);

        // Compared in canonical form, so differences in path spelling do not matter.
        assertEquals(exam.getFullFile().getParentFile().getCanonicalFile(), export.getParentFile());
        assertTrue(export.getName().endsWith(".ecg"));
        byte[] written = Files.readAllBytes(export.toPath());
        assertEquals(record.length, written.length);
        // The first four bytes are left out of the comparison; byte 2 is checked on its own below.
        assertArrayEquals(Arrays.copyOfRange(record, 4, record.length), Arrays.copyOfRange(written, 4, written.length));
        assertEquals(4, written[2]);                    // duration: 2000 samples at 500 Hz
    }

    @Test
    public void noRecordNoExport() {
        McExamine exam = new McExamine();
        exam.setFileName("missing.1");
        // With no record file, export returns null.
        assertNull(new ExportAtes().export(exam));
    }
}
