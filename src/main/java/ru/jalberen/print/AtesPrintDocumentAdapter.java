/*
 * Turns an examination into a PDF for the Android print framework, with one page for each print
 * type chosen by the constructor flags. onLayout converts the media size, margins and printer
 * resolution into a page size in points and a bitmap size in pixels. A background task then
 * reports the page count and saves the attributes. onWrite builds a fresh PDF in a second task,
 * and for each requested page drawPage fills a white bitmap, has the Displayer print the matching
 * type, and scales the bitmap onto the page. Both tasks record cancellation or failure in
 * resultCode, which onFinish passes to the listener.
 */
package ru.jalberen.print;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.pdf.PrintedPdfDocument;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import ru.jalberen.db.mc_object.McExamine;
import ru.jalberen.display.ates.Displayer;
import ru.jalberen.graphics.Canvas;
import ru.jalberen.settings.PrintSettings;

public class AtesPrintDocumentAdapter extends PrintDocumentAdapter
{
    /**
     * Holds the most recently constructed adapter, which is set at the end of the constructor and
     * read through getCurrentPrinter.
     */
    private static AtesPrintDocumentAdapter currentPrinter = null;

    /**
     * The four native libraries are loaded once, when the class is first used, so they are present
     * before the constructor creates its Displayer.
     */
    static
    {
        System.loadLibrary("usb");
        System.loadLibrary("common");
        System.loadLibrary("mc");
        System.loadLibrary("ecg");
    }

    public static AtesPrintDocumentAdapter getCurrentPrinter() {
        return currentPrinter;
    }

    private static final double MM_PER_INCH = 25.4;
    private static final int MILS_PER_INCH = 1000;
    private static final int POINTS_IN_INCH = 72;
    /**
     * Blank border removed from each edge when sizing the bitmap. At 5 mm per side it takes 10 mm
     * off both the width and the height.
     */
    private static final double BORDER_MARGIN_MM = 5;

    private static final int CB_PRN_BMP_OPTIMAL_PAGE_WIDTH = 2400;

    private McExamine examine;
    private Displayer displayer;

    private Canvas bmpCanvas = null;

    private ArrayList<Integer> printTypes = new ArrayList<>();

    private PrintAttributes mPrintAttributes;
    private PrintedPdfDocument mPdfDocument;
    private PrintDocumentInfo mDocumentInfo;
    private Activity context;

    private ArrayList<String> tmpFiles = new ArrayList<>();

    /**
     * Replaced in onLayout by the number of selected print types, and used by onWrite as the upper
     * bound of its page loop.
     */
    private int totalPages = 1;

    public int getTotalPages() {
        return totalPages;
    }

    // параметры печати - разрешение, размеры страницы и т.д.
    private int prnHorzDPI;
    private int prnVertDPI;
    private double pageHeightMm;
    private double pageWidthMm;
    private int pageHeightDots;
    private int pageWidthDots;
    private int pageHeightPix;
    private int pageWidthPix;
    private Rect contentRect;
    private int borderMargin;

    /**
     * Page layout value from the constructor. PrintSettings decides whether it selects a fixed
     * bitmap size; if it does not, onLayout divides the pixel size by it, so a non-fixed value of
     * 0 would throw ArithmeticException.
     */
    private int coef;

    private boolean isPortrait = true;

    public int getPageHeightPix()
    {
        return pageHeightPix;
    }

    public int getPageWidthPix()
    {
        return pageWidthPix;
    }

    public double getPageHeightMm()
    {
        return pageHeightMm;
    }

    public double getPageWidthMm()
    {
        return pageWidthMm;
    }

    public boolean isPortrait() {
        return isPortrait;
    }

    public boolean isFixedSize()
    {
        return PrintSettings.isFixedScaleCoef(coef);
    }

    public int getFixedSizeWidth()
    {
        return PrintSettings.getFixedScaleSize(coef).x;
    }

    public int getFixedSizeHeight()
    {
        return PrintSettings.getFixedScaleSize(coef).y;
    }


    // Каждый установленный флаг типа печати даёт отдельную страницу
    public AtesPrintDocumentAdapter(Activity context, McExamine examine, int printTypesFlags, int pageLayout)
    {
        this.context = context;
        this.examine = examine;
        this.coef = pageLayout;

        // The displayer is initialised with the examination once, here, and is reused for every
        // page that drawPage renders.
        displayer = new Displayer();
        displayer.Init(false, examine);

        // A type is kept only when every bit of its mask is set in printTypesFlags. The order of
        // these checks fixes the page order, so when the MASK_12 flag is present it is always page
        // 0.
        if ((printTypesFlags & RemotePrint.HTCP_TYPE_MASK_12) == RemotePrint.HTCP_TYPE_MASK_12)
            this.printTypes.add(RemotePrint.HTCP_TYPE_MASK_12);

        if ((printTypesFlags & RemotePrint.HTCP_TYPE_MASK_6_6) == RemotePrint.HTCP_TYPE_MASK_6_6)
            this.printTypes.add(RemotePrint.HTCP_TYPE_MASK_6_6);

        if ((printTypesFlags & RemotePrint.HTCP_TYPE_MASK_3_3_3_3) == RemotePrint.HTCP_TYPE_MASK_3_3_3_3)
            this.printTypes.add(RemotePrint.HTCP_TYPE_MASK_3_3_3_3);

        if ((printTypesFlags & RemotePrint.HTCP_TYPE_MASK_ALL) == RemotePrint.HTCP_TYPE_MASK_ALL)
            this.printTypes.add(RemotePrint.HTCP_TYPE_MASK_ALL);

        if ((printTypesFlags & RemotePrint.HTCP_TYPE_MASK_12_INT) == RemotePrint.HTCP_TYPE_MASK_12_INT)
            this.printTypes.add(RemotePrint.HTCP_TYPE_MASK_12_INT);

        // From this point getCurrentPrinter returns this adapter, even before printing starts.
        currentPrinter = this;
    }

    @Override
    public void onStart()
    {
        // The listener is told before the framework's own onStart runs.
        if (this.printListener != null)
            this.printListener.onPrintStart();
        super.onStart();
    }

    @Override
    public void onFinish()
    {
        super.onFinish();

        // Deletes every path listed, without checking whether delete succeeded, and empties the
        // list before the listener receives the final resultCode.
        if (this.tmpFiles != null)
        {
            for (String s : this.tmpFiles)
            {
                File f = new File(s);
                f.delete();
            }

            this.tmpFiles.clear();
        }

        if (this.printListener != null)
            this.printListener.onPrintFinish(this.resultCode);
    }


    // Преобразуем геометрию страницы в разрешение картинки
    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, android.os.CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras)
    {
        // Создаем новый экземпляр PrintedPdfDocument с преобразованными аттрибутами принтра
        mPdfDocument = new PrintedPdfDocument(context, newAttributes);
        mPdfDocument.close();

        // Результирующий прямоугольник страницы
        this.pageWidthDots = (int) (((float) newAttributes.getMediaSize().getWidthMils() / MILS_PER_INCH) * POINTS_IN_INCH);
        // Page size in points (1/72 inch) for the PDF pages. For A4, 8268 by 11693 mils gives
        // 8.268*72, which truncates to 595 wide, and 841 high.
        this.pageHeightDots = (int) (((float) newAttributes.getMediaSize().getHeightMils() / MILS_PER_INCH) * POINTS_IN_INCH);

        // Размер страницы в миллиметрах
        pageWidthMm = newAttributes.getMediaSize().getWidthMils() / (double) MILS_PER_INCH * MM_PER_INCH;
        // For A4 this gives 210.0 by 297.0 mm, which becomes 200.0 by 287.0 mm once the borders
        // below are removed.
        pageHeightMm = newAttributes.getMediaSize().getHeightMils() / (double) MILS_PER_INCH * MM_PER_INCH;

        // Вычитаем поля BORDER_MARGIN_MM с каждой стороны
        pageWidthMm = pageWidthMm - BORDER_MARGIN_MM * 2;
        pageHeightMm = pageHeightMm - BORDER_MARGIN_MM * 2;

        // Разрешение принтера
        this.prnHorzDPI = newAttributes.getResolution().getHorizontalDpi();
        this.prnVertDPI = newAttributes.getResolution().getVerticalDpi();

        // Размеры области печати в пикселях (по горизонтальному разрешению для обеих сторон)
        this.pageWidthPix = (int) (this.prnHorzDPI / MM_PER_INCH * this.pageWidthMm);
        // At 300 dpi, 300/25.4*200.0 gives 2362 pixels wide and 3389 pixels high for the A4 area.
        this.pageHeightPix = (int) (this.prnHorzDPI / MM_PER_INCH * this.pageHeightMm);

        // Поля страницы формируется из минимально допусимых параметров принтера
        PrintAttributes.Margins minMargins = newAttributes.getMinMargins();
        // The printer's minimum margins are converted from mils to points in the same way as the
        // page size.
        int left = (int) (((float) minMargins.getLeftMils() / MILS_PER_INCH) * POINTS_IN_INCH);
        int top = (int) (((float) minMargins.getTopMils() / MILS_PER_INCH) * POINTS_IN_INCH);
        int right = (int) (((float) minMargins.getRightMils() / MILS_PER_INCH) * POINTS_IN_INCH);
        int bottom = (int) (((float) minMargins.getBottomMils() / MILS_PER_INCH) * POINTS_IN_INCH);

        // Параметры страницы
        this.contentRect = new Rect(left, top, pageWidthDots - right, pageHeightDots - bottom);

        // A fixed-scale coef replaces the size outright. Otherwise coef divides it; for example, a
        // non-fixed value of 2 turns 2362 by 3389 into 1181 by 1694.
        this.pageWidthPix = isFixedSize() ? getFixedSizeWidth() : this.pageWidthPix / this.coef;
        this.pageHeightPix = isFixedSize() ? getFixedSizeHeight() : this.pageHeightPix / this.coef;

        this.isPortrait = newAttributes.getMediaSize().isPortrait();

        // Respond to cancellation request
        if (cancellationSignal.isCanceled())
        {
            // Cancellation is checked only after every geometry field has been updated, so even a
            // cancelled layout leaves those fields matching newAttributes.
            callback.onLayoutCancelled();
            this.resultCode = PrintEventListener.PRINT_RESULT_CANCELLED;
            return;
        }


        // Этот класс - фоновая операция
        AsyncTask<Void, Void, PrintDocumentInfo> mTask = new AsyncTask<Void, Void, PrintDocumentInfo>()
        {

            // The cancel listener records the cancellation and cancels this task, which leads to
            // onCancelled reporting it to the framework.
            @Override
            protected void onPreExecute()
            {
                // Первым делом подписываемся на сигнал отмены
                cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener()
                {
                    @Override
                    public void onCancel()
                    {
                        resultCode = PrintEventListener.PRINT_RESULT_CANCELLED;
                        cancel(true);
                    }
                });

                // Saved for onWrite, which builds its document from these attributes. onWrite
                // therefore depends on a layout having reached this point.
                mPrintAttributes = newAttributes;
            }

            @Override
            protected PrintDocumentInfo doInBackground(Void... parameters)
            {
                try
                {
                    // computePageCount ignores the attributes and returns the number of selected
                    // print types. If no flag matched, the count is 0 and the layout fails.
                    totalPages = computePageCount(newAttributes);

                    if (totalPages <= 0)
                    {
                        callback.onLayoutFailed("Page count calculation failed.");
                        resultCode = PrintEventListener.PRINT_RESULT_ERROR;
                        return null;
                    }

                    // onLayoutFinished is called with contentChanged set to true on every
                    // successful layout, so the framework always asks for a new write afterwards.
                    PrintDocumentInfo info = new PrintDocumentInfo.Builder("ates_print_output.pdf")
                            .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                            .setPageCount(totalPages).build();  // PrintDocumentInfo Builder. Возврат параметров PrintDocumentInfo

                    // Content layout reflow is complete
                    callback.onLayoutFinished(info, true);

                    return info;
                } catch (Exception e)
                {
                    callback.onLayoutFailed(null);
                    resultCode = PrintEventListener.PRINT_RESULT_ERROR;

                    // The failure is reported to the framework first; the exception then
                    // propagates out of the task.
                    throw new RuntimeException(e);
                }
            }

            @Override
            protected void onPostExecute(PrintDocumentInfo result)
            {
                mDocumentInfo = result;
            }

            @Override
            protected void onCancelled(PrintDocumentInfo result)
            {
                // Task was cancelled, report that.
                callback.onLayoutCancelled();
                resultCode = PrintEventListener.PRINT_RESULT_CANCELLED;
            }
        };
        // Runs on the thread pool instead of AsyncTask's default serial executor, so layout does
        // not queue behind other AsyncTasks.
        mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }

    /**
     * Returns the bitmap canvas only while drawPage is rendering a page; before and after that it
     * is null.
     */
    Canvas getPrinterCanvas()
    {
        return this.bmpCanvas;
    }

    private boolean drawPage(PdfDocument.Page pdfPage, int pageIndex)
    {
        android.graphics.Canvas androidCanvas = pdfPage.getCanvas();
        PdfDocument.PageInfo info = pdfPage.getInfo();

        Paint paintWhite = new Paint();
        paintWhite.setColor(Color.WHITE);

        // A new 16-bit canvas is made for each page, sized from onLayout and filled white. It sits
        // in bmpCanvas while PrintExamine runs, which is the only time getPrinterCanvas returns
        // it.
        bmpCanvas = new Canvas();
        bmpCanvas.setTextMoveModeY(true);
        bmpCanvas.setPixelFormat(Canvas.GR_BITMAP_PF_16BIT);
        bmpCanvas.setSize(pageWidthPix, pageHeightPix);
        bmpCanvas.setBrushColor(Color.WHITE);

        android.graphics.Rect r = new android.graphics.Rect(0, 0, bmpCanvas.getWidth(), bmpCanvas.getHeight());
        bmpCanvas.fillRect(r.left, r.top, r.right, r.bottom);

        // The page index selects the print type, so page i renders printTypes.get(i). On failure
        // the canvas is dropped and the caller fails the whole write.
        if (!displayer.PrintExamine(examine, printTypes.get(pageIndex), 0))
        {
            bmpCanvas = null;
            return false;
        }

        // A PageInfo built without a content rect uses the whole page. For A4 that is 0,0,595,841,
        // and this inset makes it 14,14,581,827.
        Rect c = info.getContentRect();
        c.left += 14;
        c.top += 14;
        c.right -= 14;
        c.bottom -= 14;

        // The bitmap is stretched to fill the inset rect in both directions. Its pixel size sets
        // only the resolution: 1181 by 1694 pixels map onto 567 by 813 points.
        androidCanvas.drawBitmap(bmpCanvas.getBitmap(), new Rect(0, 0, bmpCanvas.getWidth(), bmpCanvas.getHeight()), c, null);

        // Cleared so that getPrinterCanvas returns null outside rendering.
        bmpCanvas = null;

        return true;
    }

    // 0 - успех, 1 - отменено, -1 - ошибка
    private int resultCode = PrintEventListener.PRINT_RESULT_OK;

    @Override
    public void onWrite(final PageRange[] pages, final ParcelFileDescriptor destination, final CancellationSignal cancellationSignal, final WriteResultCallback callback)
    {
        // Respond to cancellation request
        if (cancellationSignal.isCanceled())
        {
            callback.onWriteCancelled();
            resultCode = PrintEventListener.PRINT_RESULT_CANCELLED;
            return;
        }

        // Этот класс - фоновая операция
        AsyncTask<Void, Void, Void> writeTask = new AsyncTask<Void, Void, Void>()
        {
            // Each write gets its own document built from the attributes saved during layout. This
            // initialiser runs when the task is constructed, on the calling thread, so
            // mPrintAttributes must already be set.
            private final PrintedPdfDocument mPdfDocument = new PrintedPdfDocument(context, mPrintAttributes);

            // The cancel listener records the cancellation and cancels this task; onCancelled then
            // reports it and closes the document.
            @Override
            protected void onPreExecute()
            {
                // First register for cancellation requests.
                cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener()
                {
                    @Override
                    public void onCancel()
                    {
                        resultCode = PrintEventListener.PRINT_RESULT_CANCELLED;
                        cancel(true);
                    }
                });
            }

            // Pages keep their document indices even when some are skipped. For example, with
            // three types and a requested range of 1 to 1, only page 1 is drawn and it is numbered
            // 1.
            @Override
            protected Void doInBackground(Void... params)
            {
                // Iterate over each page of the document, check if it's in the output range and print the pages
                for (int i = 0; i < totalPages; i++)
                {

                    // Запрошен (PageRange) отпечаток данной страницы?
                    if (pageInRange(pages, i))
                    {
                        // Create a page description

                        PdfDocument.PageInfo info = new PdfDocument.PageInfo.Builder(pageWidthDots, pageHeightDots, i).create();

                        // Start the page
                        PdfDocument.Page page = mPdfDocument.startPage(info);

                        // Could be cancelled while in layout
                        if (cancellationSignal.isCanceled())
                        {
                            callback.onWriteCancelled();
                            mPdfDocument.close();
                            resultCode = PrintEventListener.PRINT_RESULT_CANCELLED;
                            return null;
                        }

                        try
                        {
                            // Рисуем изображение на канве страницы
                            if (!drawPage(page, i))
                            {
                                // A failed page is still finished before close, and then the whole
                                // write fails; pages already drawn are not written out.
                                mPdfDocument.finishPage(page);
                                mPdfDocument.close();
                                callback.onWriteFailed(null);
                                resultCode = PrintEventListener.PRINT_RESULT_ERROR;
                                return null;
                            }

                            // Rendering is complete, so page can be finalized.
                            mPdfDocument.finishPage(page);
                        } catch (Exception e)
                        {
                            resultCode = PrintEventListener.PRINT_RESULT_ERROR;
                            e.printStackTrace();
                            callback.onWriteFailed(e.toString());
                            // finishPage has its own try because the exception may have come after
                            // the page was already finished. The document is closed either way.
                            try
                            {
                                mPdfDocument.finishPage(page);
                            } catch (Exception ignored)
                            {
                            }
                            mPdfDocument.close();
                            return null;
                        }
                    }
                }

                // Write PDF document to file
                try
                {
                    // Writes to the descriptor supplied by the framework. The finally block closes
                    // the document on success and on IOException alike.
                    mPdfDocument.writeTo(new FileOutputStream(destination.getFileDescriptor()));
                } catch (IOException e)
                {
                    callback.onWriteFailed(e.toString());
                    resultCode = PrintEventListener.PRINT_RESULT_ERROR;
                    return null;
                } finally
                {
                    mPdfDocument.close();
                }

                // Signal the print framework the document is complete
                callback.onWriteFinished(pages);

                // This point is reached only after every requested page was drawn and the file was
                // written. The requested ranges are passed back unchanged as the written pages.
                return null;
            }

            @Override
            protected void onCancelled(Void result)
            {
                // Closing here also covers a cancellation that arrives between the page checks.
                resultCode = PrintEventListener.PRINT_RESULT_CANCELLED;
                callback.onWriteCancelled();
                mPdfDocument.close();
            }
        };

        writeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }

    private int computePageCount(PrintAttributes printAttributes)
    {
        return this.printTypes.size();
    }

    private boolean pageInRange(PageRange[] pageRanges, int page)
    {
        for (int i = 0; i < pageRanges.length; i++)
        {
            // Both ends of a range are inclusive. An empty array matches nothing, while
            // PageRange.ALL_PAGES (0 to Integer.MAX_VALUE) matches every page.
            if ((page >= pageRanges[i].getStart()) && (page <= pageRanges[i].getEnd()))
                return true;
        }
        return false;
    }

    /**
     * Notified in onStart and in onFinish; the final resultCode reaches it only through onFinish.
     */
    private PrintEventListener printListener = null;

    public PrintEventListener getPrintListener()
    {
        return this.printListener;
    }

    public void setPrintListener(PrintEventListener printListener)
    {
        this.printListener = printListener;
    }
}
