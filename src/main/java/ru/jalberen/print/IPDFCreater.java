/*
 * Declares what a PDF producer offers its callers: starting, finishing and cancelling output,
 * drawing pages on a printer canvas, page count and size in pixels and millimetres, a result
 * listener, and the finished file.
 */
package ru.jalberen.print;

import android.app.Activity;

import java.io.File;

import ru.jalberen.db.mc_object.McExamine;
import ru.jalberen.display.ates.DisplayerView;
import ru.jalberen.graphics.Canvas;

public interface IPDFCreater
{
    void cancel(boolean b);

    void onStart();
    void onFinish();

    Canvas getPrinterCanvas();

    void drawPage(int pageIndex);

    int getTotalPages();

    int getPageHeightPix();
    int getPageWidthPix();

    double getPageHeightMm();
    double getPageWidthMm();

    boolean isPortrait();

    PrintEventListener getPrintListener();
    void setPrintListener(PrintEventListener printListener);

    File getPDFFile();

    void doPrint(Activity ctx, DisplayerView displayerView, McExamine exam, int type);
}
