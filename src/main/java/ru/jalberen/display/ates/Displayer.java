/*
 * Java front end for a native displayer. Nearly every method forwards to a native function with
 * the int handle from Init, which also gets the canvas wrapper that the native side draws into.
 * Init must come first, and Done frees the handle. Display renders natively into the wrapper and
 * copies the result onto an Android Canvas. Start switches device acquisition on or off, pairing
 * the native switch with a DataReadSheduler and an AutoRecordDetector. Heart-rate reads are
 * throttled, and print calls are refused in acquisition mode.
 */
package ru.jalberen.display.ates;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

import ru.jalberen.db.mc_object.McExamine;
import ru.jalberen.display.sheduler.DataReadSheduler;
import ru.jalberen.graphics.Canvas;
import ru.jalberen.interpretation.InterpretationStrings;
import ru.jalberen.settings.DerivationSettings;
import ru.jalberen.utils.AutoRecordDetector;

@SuppressWarnings("unused")
public class Displayer {
    /**
     * Handle returned by the native init; zero means no native object. Each native call gets it as
     * its first argument.
     */
    private int nativeDisplayer = 0;
    /**
     * Drawing target handed to the native side at Init; Display resizes it and copies from it.
     */
    private final Canvas canvas = new Canvas();
    /**
     * Time in ms and value of the last native heart-rate read, which GetHR uses as a cache.
     */
    private long lastHRTime = 0;
    private double fLastHR = 0.0;
    private static final long HR_HEAVY_TIME_MSECS = 500;
    private static boolean dumpPngEnabled = false;
    /**
     * Non-null while a Start(true) has succeeded and no Start(false) has followed; Start uses it
     * as the running flag.
     */
    private DataReadSheduler deviceDataReader = null;
    private McExamine examine = new McExamine();
    private AutoRecordDetector recordDetector = null;

    /**
     * Set by Init. When true, print calls return false and GetHR checks the acquisition heart-rate
     * setting.
     */
    private boolean bAcqMode = false;

    @SuppressWarnings("FieldCanBeLocal")
    private short[] allMask = null;

    public static final int HT_PRINTER_TYPE_ANDROID = 0;
    public static final int HT_PRINTER_TYPE_PDF = 1;

    /**
     * Создание объекта
     */
    public boolean Init(boolean acqMode, McExamine mcExamine) {
        // Подготовка аттрибутов
        examine = mcExamine;
        // создание объекта
        bAcqMode = acqMode;
        // The current handle is passed in with the canvas and mode, and the returned handle
        // replaces it. Zero means the native side failed, and Init then returns false.
        nativeDisplayer = AtesNativeInitDisplayer(canvas, nativeDisplayer, acqMode, mcExamine);
        // The channel mask is fetched once here; GetAllChannelMask returns this array.
        allMask = GetAllChannelMask(nativeDisplayer);
        // задать начальные зачения
        lastHRTime = 0;
        fLastHR = 0.0;
        return (nativeDisplayer != 0);
    }

    public McExamine getExamine() {
        return examine;
    }

    /**
     * Уничтожение объекта
     *
     * @return Удачно
     */
    public boolean Done() {
        // On failure the handle is kept, so Done can be called again.
        boolean res = AtesNativeDestroyDisplayer(nativeDisplayer);
        if (res) {
            nativeDisplayer = 0;
        }
        return res;
    }

    /**
     * Отрисовка текущих записанных данных в прямоугольной области
     *
     * @param c Контекст отрисовки
     * @return Удачно
     */
    public boolean Display(android.graphics.Canvas c, int left, int top, int right, int bottom) {
        Rect dest = new Rect(left, top, right, bottom);
        // The wrapper is sized to the whole target canvas, not the rectangle, so native
        // coordinates match the Android canvas. The same rectangle is then used as copy source and
        // destination.
        canvas.setSize(c.getWidth(), c.getHeight());
        boolean res = Display(canvas, nativeDisplayer, left, top, right, bottom);
        // When native drawing fails, nothing is copied and no file is written.
        if (!res) {
            return false;
        }
        canvas.drawToCanvas(c, dest, dest);
        // Outside acquisition mode with dumping enabled, the rendered bitmap is also saved as
        // displayer.png in the external storage root. IO errors are only printed, and Display
        // still returns true.
        if (dumpPngEnabled && !bAcqMode) {
            try {
                String dirPath = Environment.getExternalStorageDirectory()
                        .getCanonicalPath();
                File folder = new File(dirPath);
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                File file = new File(folder, "displayer.png");
                // The stream is closed in finally even if compression fails.
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    canvas.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                } finally {
                    fos.close();
                }
                dumpPngEnabled = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Same as the int version, using the rectangle's edges.
     */
    public boolean Display(android.graphics.Canvas c, Rect r) {
        return Display(c, r.left, r.top, r.right, r.bottom);
    }


    /**
     * Задание смещения по X
     *
     * @param uiXOffset Смещение в click
     * @param bInMSecs  Признак что бы в милисекундах
     * @return Ok
     */
    public boolean SetXOffset(int uiXOffset, boolean bInMSecs) {
        return SetXOffset(nativeDisplayer, uiXOffset, bInMSecs);
    }

    public int GetXOffset() {
        return GetXOffset(nativeDisplayer);
    }

    public int GetYOffset() {
        return GetYOffset(nativeDisplayer);
    }

    public int GetHeight() {
        return GetHeight(nativeDisplayer);
    }

    public int GetOverScrollX() {
        return GetOverScrollX(nativeDisplayer);
    }

    public int GetLastX() {
        return GetLastX(nativeDisplayer);
    }

    public int GetRulerHeight() {
        return GetRulerHeight(nativeDisplayer);
    }

    public int GetLabelsWidth() {
        return GetLabelsWidth(nativeDisplayer);
    }

    /**
     * Включение/Выключение работы с устройством
     *
     * @param bOn Включить или нет
     * @return true if success
     */
    public boolean Start(boolean bOn) {
        // A request for the state already in effect returns true and changes nothing.
        boolean bInRuning = deviceDataReader != null;
        if (bOn == bInRuning) return true;
        // Reaching here means the state changes. When switching off, the running scheduler is
        // stopped and the detector dropped before the native side is switched.
        if (deviceDataReader != null) {
            deviceDataReader.Stop();
            deviceDataReader = null;
            if (recordDetector != null) {
                recordDetector = null;
            }
        }
        // The native switch comes first; if it fails, both helpers are cleared and false is
        // returned.
        if (!Start(nativeDisplayer, bOn)) {
            deviceDataReader = null;
            recordDetector = null;
            return false;
        }
        if (bOn) {
            // The scheduler gets the handle and this Displayer; the detector gets only the handle.
            deviceDataReader = new DataReadSheduler(nativeDisplayer, this);
            recordDetector = new AutoRecordDetector(nativeDisplayer);
        }
        // Switching off succeeds once the native call did; switching on also needs the scheduler
        // to start.
        boolean nRes = !bOn || deviceDataReader.Start();
        // A scheduler that will not start is dropped and the native side is switched back off,
        // leaving the object stopped.
        if (!nRes) {
            deviceDataReader = null;
            recordDetector = null;
            Start(nativeDisplayer, false);
        }
        // The detector starts only after the scheduler is running.
        if (nRes && bOn) recordDetector.Start();
        return nRes;
    }

    public boolean IsRecordDetected() {
        // With no detector, for example when not acquiring, this check and IsECGDetected both
        // report true.
        return recordDetector == null || recordDetector.RecordEnabled();
    }

    public boolean IsECGDetected() {
        return recordDetector == null || recordDetector.ECGDetected();
    }

    /**
     * Return signal quality for User interface (color)
     *
     * @param quality
     * array size = Number of channels: for each signal quality 0 - 100
     * @return Min value of quality.
     */
    public int getSignalQuality(short[] quality)
    {
        // The array is handed to the native side, which fills one entry per channel, so it needs a
        // slot for each channel.
        return GetSignalQuality(nativeDisplayer, quality);
    }

    /**
     * Get X Pixel on canvas by data Point in record
     *
     * @param nOffset Data point in record
     * @param nZoom   Zoom level - 0 - hires 1 - lowres
     * @return Pixel on canvase
     */
    public int GetXPixelForDataPoint(int nOffset, short nZoom) {
        return GetXPixelForDataPoint(nativeDisplayer, nOffset, nZoom);
    }

    /**
     * Get data point for pixels on canvas
     *
     * @param nXPixels X pixel on canvas
     * @param nZoom    Zoom level - 0 - hires 1 - lowres
     * @return Data point in record
     */
    public int GetDataPointForPixels(int nXPixels, short nZoom) {
        return GetDataPointForPixels(nativeDisplayer, nXPixels, nZoom);
    }

    /**
     * Задание зума отображения
     *
     * @param dXPixelFactor Зум по время
     * @param dYPixelFactor Зум по амплитуде
     * @return Удачно
     */
    public boolean SetZoom(double dXPixelFactor, double dYPixelFactor) {
        return SetZoom(nativeDisplayer, dXPixelFactor, dYPixelFactor);
    }

    public boolean SetDisplayeArea(int widthPixels, int heightPixels, int emkBlockHeightPixels) {
        return SetDisplayeArea(nativeDisplayer, widthPixels, heightPixels, emkBlockHeightPixels);
    }

    public void setDerivations(int aDerivations) {
        SetDerivations(nativeDisplayer, aDerivations);
    }

    public void onCPApply() {
        OnCPApply(nativeDisplayer);
    }

    /**
     * Get channel index based on point on c
     *
     * @param nXPixels X pixel on canvas
     * @param nYPixels Y pixel on canvas
     * @return Channel index
     */
    public int GetChan4XY(int nXPixels, int nYPixels) {
        return GetChan4XY(nativeDisplayer, nXPixels, nYPixels);
    }

    public int GetRecordTime() {
        return GetRecordTime(nativeDisplayer);
    }

    public int GetAcqTime() {
        return GetAcqTime(nativeDisplayer);
    }

    public boolean isCancelled() {
        // A native monitor status of 1 counts as cancelled; any other value does not.
        return GetMonitorStatus(nativeDisplayer) == 1;
    }

    public boolean RecordData(boolean bEnabled) {
        return RecordData(nativeDisplayer, bEnabled);
    }

    public boolean GetInterpretation(InterpretationStrings text, boolean bForward) {
        return GetInterpretation(nativeDisplayer, text, bForward);
    }

    public double GetHR(boolean bImmediate) {
        // If heart rate is off in the setting for the current mode, 0.0 is returned and the cache
        // is left unchanged.
        if (!bAcqMode) {
            if (!DerivationSettings.isHrOn()) {
                return 0.0;
            }
        } else {
            if (!DerivationSettings.isAcqHrOn()) {
                return 0.0;
            }
        }
        // An immediate request always reads the native value and refreshes the cache.
        if (bImmediate) {
            fLastHR = GetHR(nativeDisplayer);
            lastHRTime = Calendar.getInstance().getTimeInMillis();
            return fLastHR;
        }
        // Otherwise a value younger than 500 ms is reused. Reads at 1000 and 1300 ms return the
        // same value, and a call at 1600 ms reads again.
        if (Calendar.getInstance().getTimeInMillis() - lastHRTime < HR_HEAVY_TIME_MSECS) {
            return fLastHR;
        }
        fLastHR = GetHR(nativeDisplayer);
        lastHRTime = Calendar.getInstance().getTimeInMillis();
        return fLastHR;
    }

    public boolean isBatteryCheckEnabled() {
        return IsBatteryCheckEnabled(nativeDisplayer);
    }

    public short getBatteryLevel() {
        return GetBatteryLevel(nativeDisplayer);
    }

    public native boolean IsBatteryCheckEnabled(int nativeDisplayer);

    public native short GetBatteryLevel(int nativeDisplayer);

    public boolean Print(int nPrinterType, double dWidth, double dHeight,
                         int nPage, boolean bIsEnd) {
        // In acquisition mode this and the other print calls below return false without reaching
        // native code.
        if (bAcqMode) return false;
        return Print(nativeDisplayer, nPrinterType, dWidth, dHeight, nPage,
                bIsEnd);
    }

    public boolean PrintOpen() {
        if (bAcqMode) return false;
        return PrintOpen(nativeDisplayer);
    }

    public boolean PrintClose() {
        if (bAcqMode) return false;
        return PrintClose(nativeDisplayer);
    }

    public boolean PrintExamine(McExamine mcExamine, int nDpi, int nColorMode) {
        if (bAcqMode) return false;
        return PrintExamine(nativeDisplayer, nDpi, nColorMode);
    }

    public int getDataChannels() {
        return GetDataChannels(nativeDisplayer);
    }

    @SuppressWarnings("UnusedDeclaration")
    public short[] GetAllChannelMask() {
        // Returns the array read at Init, not a new native query.
        return allMask;
    }

    /**
     * Get record duration for UI
     *
     * @return Total number of records times in samples
     */
    public int getDuration() {
        return GetDuration(nativeDisplayer);
    }

    public void setTextSize(int newTextSize)
    {
        if(canvas != null) {
            // An empty font name is passed with the new size.
            canvas.setFont("", newTextSize);
        }
    }

    // private functions
    private native int AtesNativeInitDisplayer(Canvas canvas, int nativeDisplayer,
                                               boolean acqMode, McExamine examine);

    /**
     * Like the other native functions here, it takes the handle from Init as its first argument.
     */
    private native boolean AtesNativeDestroyDisplayer(int nativeDisplayer);

    private native boolean Display(Canvas canvas, int nativeDisplayer, int left, int top, int right,
                                   int bottom);

    /**
     * Called by Start both to switch and to undo a failed switch-on.
     */
    private native boolean Start(int nativeDisplayer, boolean bOn);

    private native boolean SetXOffset(int nativeDisplayer, int offset, boolean bInMSecs);

    private native boolean OnCPApply(int nativeDisplayer);

    private native int GetXOffset(int nativeDisplayer);

    private native int GetYOffset(int nativeDisplayer);

    private native int GetHeight(int nativeDisplayer);

    private native int GetOverScrollX(int nativeDisplayer);

    private native int GetLastX(int nativeDisplayer);

    private native int GetRulerHeight(int nativeDisplayer);

    private native int GetLabelsWidth(int nativeDisplayer);

    private native int GetXPixelForDataPoint(int nativeDisplayer, int nOffset,
                                             short nZoom);

    private native int GetDataPointForPixels(int nativeDisplayer, int nXPixels,
                                             short nZoom);
    
    private native int GetSignalQuality(int nativeDisplayer, short[] quality);

    private native boolean SetZoom(int nativeDisplayer, double dXPixelFactor, double dYPixelFactor);

    private native boolean SetDisplayeArea(int nativeDisplayer, int widthPixels,
                                           int heightPixels, int emkBlockHeightPixels);

    @SuppressWarnings("UnusedDeclaration")
    private native boolean SetDerivations(int nativeDisplayer, int aDerivations);

    private native int GetChan4XY(int nativeDisplayer, int nXPixels, int nYPixels);

    private native int GetRecordTime(int nativeDisplayer);

    private native int GetAcqTime(int nativeDisplayer);

    private native boolean RecordData(int nativeDisplayer, boolean bRecord);

    private native int GetMonitorStatus(int nativeDisplayer);

    private native boolean GetInterpretation(int nativeDisplayer, InterpretationStrings text, boolean bForward);

    private native double GetHR(int nativeDisplayer);

    private native boolean Print(int nativeDisplayer, int nPrinterType, double dWidth,
                                 double dHeight, int nPageIndex, boolean bEndPrint);

    private native boolean PrintOpen(int nativeDisplayer);

    private native boolean PrintClose(int nativeDisplayer);

    private native boolean PrintExamine(int nativeDisplayer, int nDpi, int nColorMode);

    private native int GetDataChannels(int nativeDisplayer);

    /**
     * Called once by Init; its result is stored in allMask.
     */
    private native short[] GetAllChannelMask(int nativeDisplayer);

    private native int GetDuration(int nativeDisplayer);
}
