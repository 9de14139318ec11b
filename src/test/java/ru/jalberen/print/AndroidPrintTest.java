/*
 * Checks printing an exam through the Android print path from the monitor's menu. Each test opens
 * a recorded exam for review from the main screen, opens the layout dialog from the menu and sets
 * the layout toggles. The PrintSpooler shadow then holds the job name and attributes. Its
 * saveAsPdf writes the job to a file and returns the page count, which is expected to equal the
 * number of layouts chosen.
 */
package ru.jalberen.print;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.print.PrintAttributes;

import com.itextpdf.text.pdf.PdfReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import ru.jalberen.ECG.R;
import ru.jalberen.display.ates.NativeDisplayerActivity;
import ru.jalberen.phone.PrintSpooler;
import ru.jalberen.phone.ShadowPdfDocument;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.jalberen.print.PrintTestSupport.*;
import static ru.jalberen.sender.SendTestSupport.addRecordedExam;

/**
 * Android print of an exam from the monitor's menu: the layouts chosen in the app's print dialog, the job handed
 * to the system's print service (stand-in: {@link PrintSpooler}), saved as a PDF file, one page per layout.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {PrintSpooler.class, ShadowPdfDocument.class})
public class AndroidPrintTest {

    @Test
    public void examPrintsToAPdfFile() throws Exception {
        NativeDisplayerActivity monitor = reviewFromMainScreen(addRecordedExam("D-1", "Orlov"));

        assertTrue(shadowOf(monitor).getOptionsMenu().findItem(R.id.menu_displayer_print_doc_exam).isVisible());
        shadowOf(monitor).clickMenuItem(R.id.menu_displayer_print_doc_exam);
        AlertDialog layouts = (AlertDialog) ShadowDialog.getLatestDialog();
        // With two layouts on and complexes off, two pages are expected.
        choose(layouts, R.id.prn_selected_ecg3333, true);
        choose(layouts, R.id.prn_selected_ecg_interpretation, true);
        choose(layouts, R.id.prn_selected_ecg_complexes, false);
        layouts.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper lets the posted print job reach the spooler.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(context.getString(R.string.app_name) + " Document", PrintSpooler.jobName);
        // Without a choice by the user, the job asks for landscape A4.
        assertEquals(PrintAttributes.MediaSize.ISO_A4.asLandscape(), PrintSpooler.attributes.getMediaSize());
        File pdf = new File(context.getFilesDir(), "exam.pdf");
        assertEquals(2, PrintSpooler.saveAsPdf(pdf));
        PdfReader reader = new PdfReader(pdf.getPath());
        assertEquals(2, reader.getNumberOfPages());
        reader.close();

        // the user picks portrait paper in the system's print dialog
        PrintSpooler.attributes = new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4).build();
        assertEquals(2, PrintSpooler.saveAsPdf(new File(context.getFilesDir(), "portrait.pdf")));
    }

    @Test
    public void noLayoutChosenKeepsOkOff() throws Exception {
        NativeDisplayerActivity monitor = reviewFromMainScreen(addRecordedExam("D-2", "Orlov"));

        shadowOf(monitor).clickMenuItem(R.id.menu_displayer_print_doc_exam);
        AlertDialog layouts = (AlertDialog) ShadowDialog.getLatestDialog();
        // OK starts enabled and turning complexes off disables it, so complexes is the only layout
        // on by default.
        assertTrue(layouts.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        choose(layouts, R.id.prn_selected_ecg_complexes, false);
        assertFalse(layouts.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        // Turning any one layout on enables OK again.
        choose(layouts, R.id.prn_selected_ecg12, true);
        assertTrue(layouts.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
    }

}
