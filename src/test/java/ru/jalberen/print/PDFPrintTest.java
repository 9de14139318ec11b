/*
 * Checks that the print-PDF menu action builds a PDF of the chosen layouts and copies it to a LAN
 * share. The test starts a Samba server from a script, in a temporary directory and on a free
 * port. It sets a LAN receiver with the share's login and uses the same share as the print folder.
 * It then drives the monitor's menu and layout dialog. The copied file is an .ecg_z zip whose
 * first entry is the PDF, with one page per layout. The samba field links the test to the cleanup,
 * which stops the server through its pid file.
 */
package ru.jalberen.print;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.itextpdf.text.pdf.PdfReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import ru.jalberen.ECG.R;
import ru.jalberen.db.mc_object.McExamine;
import ru.jalberen.display.ates.NativeDisplayerActivity;
import ru.jalberen.settings.Receiver;
import ru.jalberen.settings.Receivers;
import ru.jalberen.settings.ReceiversListSettings;
import ru.jalberen.settings.SendSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.jalberen.print.PrintTestSupport.*;
import static ru.jalberen.sender.SendTestSupport.addRecordedExam;

/**
 * The PDF for print, one page per chosen layout drawn by the engine, made beside the exam file and copied to the
 * LAN print folder (stand-in: Samba on this machine, stubs/samba/start.sh).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PDFPrintTest {
    private File samba;

    @After
    public void stopSamba() throws Exception {
        // samba stays null if the test did not get to create the directory, and then nothing is
        // stopped.
        if (samba != null) {
            long pid = Long.parseLong(new String(Files.readAllBytes(new File(samba, "run/smbd.pid").toPath())).trim());
            ProcessHandle.of(pid).ifPresent(ProcessHandle::destroy);
        }
    }

    @Test
    public void pdfWithTwoLayoutsLandsInThePrintFolder() throws Exception {
        samba = Files.createTempDirectory("samba").toFile();
        int port;
        // Binding port 0 lets the system choose a free port, and the socket is closed again so the
        // server can take that port.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Process p = new ProcessBuilder("bash", "stubs/samba/start.sh", samba.getPath(), String.valueOf(port)).inheritIO().start();
        // The script must exit with 0 before the share is used.
        assertEquals(0, p.waitFor());
        // the LAN receiver gives the login; the print folder is the share
        String share = "smb://127.0.0.1:" + port + "/ecg";
        Receivers receivers = new Receivers();
        receivers.add(Receiver.createLANReceiver(1, "Share", share, true, "ecg", "ecgpass", "WORKGROUP"));
        receivers.select(0);
        ReceiversListSettings.setReceivers(receivers);
        // The print folder is the same share the receiver logs in to.
        SendSettings.setPDFPrintDirectoryLAN(share);
        McExamine exam = addRecordedExam("P-1", "Kuznetsov");
        NativeDisplayerActivity monitor = reviewFromMainScreen(exam);

        assertTrue(shadowOf(monitor).getOptionsMenu().findItem(R.id.menu_displayer_create_print_pdf_exam).isVisible());
        shadowOf(monitor).clickMenuItem(R.id.menu_displayer_create_print_pdf_exam);
        AlertDialog layouts = (AlertDialog) ShadowDialog.getLatestDialog();
        choose(layouts, R.id.prn_selected_ecg12, true);
        choose(layouts, R.id.prn_selected_ecg66, true);
        choose(layouts, R.id.prn_selected_ecg_complexes, false);
        layouts.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog shown after OK is kept so the wait below can check that it has closed.
        Dialog progress = ShadowDialog.getLatestDialog();

        // the share gets the exchange archive holding the PDF
        File folder = new File(samba, "share");
        // The wait ends when that dialog is closed and the share holds exactly one .ecg_z file.
        waitFor(() -> !progress.isShowing() && folder.list().length == 1 && folder.list()[0].endsWith(".ecg_z"));
        try (ZipFile zip = new ZipFile(folder.listFiles()[0])) {
            ZipEntry entry = zip.entries().nextElement();
            assertTrue(entry.getName().endsWith(".pdf"));
            PdfReader reader = new PdfReader(zip.getInputStream(entry));
            assertEquals(2, reader.getNumberOfPages());
            reader.close();
        }
    }
}
