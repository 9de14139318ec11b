package ru.jalberen.phone;

import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The phone's print service, a stand-in (Robolectric has none): keeps the job the app hands to PrintManager, and
 * saves it as a PDF file the way the print dialog's "Save as PDF" does, through the job's adapter.
 */
@Implements(PrintManager.class)
public class PrintSpooler {
    public static String jobName;
    public static PrintDocumentAdapter adapter;
    public static PrintAttributes attributes;

    @Implementation
    protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes printAttributes) {
        jobName = printJobName;
        adapter = documentAdapter;
        attributes = printAttributes;
        return null;
    }

    /** Lays the job out on the requested paper at 300 dpi and writes all its pages to the file; the page count. */
    public static int saveAsPdf(File file) throws Exception {
        AtomicReference<Object> layout = new AtomicReference<>(), write = new AtomicReference<>();
        PrintAttributes pdf = new PrintAttributes.Builder().setMediaSize(attributes.getMediaSize())
                .setResolution(new PrintAttributes.Resolution("pdf", "PDF", 300, 300))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS).setColorMode(PrintAttributes.COLOR_MODE_COLOR).build();
        adapter.onStart();
        adapter.onLayout(null, pdf, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                layout.set(info);
            }

            @Override
            public void onLayoutFailed(CharSequence error) {
                layout.set("layout failed: " + error);
            }
        }, null);
        waitFor(() -> layout.get() != null);
        if (!(layout.get() instanceof PrintDocumentInfo))
            throw new AssertionError(layout.get());
        // the file stays open until the end (closing a ParcelFileDescriptor needs java.io opened to reflection)
        ParcelFileDescriptor out = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE
                | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE);
        {
            adapter.onWrite(new PageRange[] {PageRange.ALL_PAGES}, out, new CancellationSignal(),
                    new PrintDocumentAdapter.WriteResultCallback() {
                        @Override
                        public void onWriteFinished(PageRange[] pages) {
                            write.set(pages);
                        }

                        @Override
                        public void onWriteFailed(CharSequence error) {
                            write.set("write failed: " + error);
                        }
                    });
            waitFor(() -> write.get() != null);
        }
        adapter.onFinish();
        if (!(write.get() instanceof PageRange[]))
            throw new AssertionError(write.get());
        return ((PrintDocumentInfo) layout.get()).getPageCount();
    }

    /** The adapter answers on the main looper or its own thread: time passes on both until it has. */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }
}
