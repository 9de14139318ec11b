/*
 * Wraps an Android bitmap and an android.graphics.Canvas that draws into it, offering a GDI-style
 * API. A pen (foregroundPaint) draws lines, paths and text, and a brush (backgroundPaint) fills
 * areas and copies bitmaps. moveTo sets a current position that lineTo reads and advances, and
 * setViewPort and restore translate the drawing origin. Replacing the bitmap with setBitmap,
 * setSize or setPixelFormat recycles the old one, so a bitmap taken from getBitmap must not be
 * used after those calls. A lazily grown scratch bitmap handles overlapping copies within one
 * instance, and done releases both bitmaps.
 */
package ru.jalberen.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import ru.jalberen.application.ApplicationAtes;
import ru.jalberen.utils.Logging;

public class Canvas
{
	// PEN MODE
	static private int GR_PS_SOLID = 0;
	static private int GR_PS_DASH = 1;
	static private int GR_PS_DOT = 2;
	static private int GR_PS_DASHDOT = 3;
	static private int GR_PS_DASHDOTDOT = 4;

	// BITMAP TYPES
	static private int GR_BITMAP_TYPE_DIB = 0;
	static private int GR_BITMAP_TYPE_DDB = 1;

	// BITMAP FORMAT
	static private int GR_BITMAP_PF_1BIT = 1;
	static private int GR_BITMAP_PF_2BIT = 2;
	static private int GR_BITMAP_PF_4BIT = 4;
	static private int GR_BITMAP_PF_8BIT = 8;
	static public int GR_BITMAP_PF_16BIT = 16;
	static public int GR_BITMAP_PF_32BIT = 32;

	static private int GR_BITMAP_PF_DEVICE = 0;

	/* Стили начертания текста */
	static private final int TEXT_STYLE_NORMAL = 0;
	static private final int TEXT_STYLE_BOLD = 1;
	static private final int TEXT_STYLE_ITALIC = 2;
	static private final int TEXT_STYLE_BOLD_ITALIC = 3;

	/* Стили заливки текста */
	static private final int TEXT_FILL_STYLE_FILL = 1;
	static private final int TEXT_FILL_STYLE_STROKE = 2;
	static private final int TEXT_FILL_STYLE_FILL_AND_STROKE = 3;

	/**
	 * Incremented by each call to done.
	 */
	private static int nGC = 0;

	/**
	 * Used for the default 1x1 bitmap and for the 16-bit pixel format; getPixelFormat reports any
	 * RGB_565 bitmap as 16-bit and every other config as 32-bit.
	 */
	private final static Bitmap.Config CUR_BMP_FORMAT = Bitmap.Config.RGB_565;

	/**
	 * Each method that replaces this bitmap also builds a new androidCanvas over it, so the two
	 * stay paired.
	 */
	private Bitmap bitmap;
	android.graphics.Canvas androidCanvas;
	/**
	 * Start point for the next lineTo; moveTo sets it and each lineTo moves it to the line's end.
	 */
	private Point lastMovePos = new Point();
	private Paint backgroundPaint = new Paint();
	private Paint foregroundPaint = new Paint();
	/**
	 * When true, textOut shifts y down by one font size before drawing; see textOut.
	 */
	private boolean textMoveModeY;
	private boolean antiAliasing = true;
	/**
	 * Stored and returned only; no drawing method here reads it.
	 */
	private int nHandleType = GR_BITMAP_TYPE_DDB;
	/**
	 * Scratch target for overlapping copyRect calls; it is regrown only when too small, so it may
	 * be larger than the current copy area.
	 */
	private Bitmap bitmapTmp = null;
	private android.graphics.Canvas androidCanvasTmp = null;

	/**
	 * Adopts the given bitmap as is; unlike the no-argument constructor it leaves both paints with
	 * Paint's default style and anti-aliasing.
	 */
	public Canvas(Bitmap bitmap)
	{
		this.bitmap = bitmap;
		androidCanvas = new android.graphics.Canvas(bitmap);
	}

	public Canvas()
	{
		lastMovePos.set(0, 0);

		// Starts with a 1x1 bitmap that callers resize with setSize; after an allocation failure
		// it collects garbage and retries once, and a second failure propagates.
		try {
			bitmap = Bitmap.createBitmap(1, 1, CUR_BMP_FORMAT);
		} catch (Exception | OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
			Logging.d(getClass().getName(), "System.gc();");
			bitmap = Bitmap.createBitmap(1, 1, CUR_BMP_FORMAT);
		}
		androidCanvas = new android.graphics.Canvas(bitmap);
		// The pen strokes outlines, so text drawn with it is outlined until setTextFillStyle
		// changes the style; the brush fills.
		foregroundPaint.setStyle(Paint.Style.STROKE);
		backgroundPaint.setStyle(Paint.Style.FILL);
		setAntiAliasing(true);
	}

	private static PathEffect makeDash(float phase)
	{
		// 15 on, 5 off, 8 on, 5 off
		return new DashPathEffect(new float[]{15, 5, 8, 5}, phase);
	}

	/**
	 * Returns the previous setting so a caller can restore it later.
	 */
	public boolean setAntiAliasing(boolean bAntiAliasing)
	{
		boolean bRet = this.antiAliasing;
		this.antiAliasing = bAntiAliasing;
		foregroundPaint.setAntiAlias(bAntiAliasing);
		backgroundPaint.setAntiAlias(bAntiAliasing);
		return bRet;
	}

	public Paint getBackgroundPaint()
	{
		return backgroundPaint;
	}

	public Rect getClipBounds()
	{
		return androidCanvas.getClipBounds();
	}

	public Paint getForegroundPaint()
	{
		return foregroundPaint;
	}

	/**
	 * The current bitmap is recycled before the new one is adopted.
	 */
	public void setBitmap(Bitmap bitmap)
	{
		if (this.bitmap != null) {
			this.bitmap.recycle();
		}
		this.bitmap = bitmap;
		androidCanvas = new android.graphics.Canvas(bitmap);
	}

	public Bitmap getBitmap()
	{
		return this.bitmap;
	}

	/**
	 * cx and cy are the right and bottom edges, not sizes: fillRect(10, 10, 30, 20) fills a 20x10
	 * area. The style is reset because getBackgroundPaint lets callers change the brush.
	 * Exceptions are printed and swallowed.
	 */
	public void fillRect(int x, int y, int cx, int cy)
	{
		try {
			backgroundPaint.setStyle(Paint.Style.FILL);
			androidCanvas.drawRect(new Rect(x, y, cx, cy), backgroundPaint);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both rectangles use the same left, top, right, bottom convention as fillRect.
	 */
	public void copyRect(int x, int y, int cx, int cy, Canvas from, int fromX, int fromY, int fromCx, int fromCy)
	{
		Rect rcFrom = new Rect(fromX, fromY, fromCx, fromCy);
		copyRect(new Rect(x, y, cx, cy), from, rcFrom);
	}

	/**
	 * Scales the rcFrom area of from's bitmap into rc on this bitmap, through the brush paint;
	 * exceptions are printed and swallowed.
	 */
	public void copyRect(Rect rc, Canvas from, Rect rcFrom)
	{
		try {
			if (from == this && Rect.intersects(rc, rcFrom)) {
				// Overlapping copy within the same bitmap goes through a temporary bitmap
				Rect rc2Tmp = new Rect(0, 0, rc.width(), rc.height());
				// An existing 100x50 scratch bitmap serves an 80x40 copy, but an 80x60 copy
				// replaces it with a new 80x60 one.
				if ((bitmapTmp == null) || (androidCanvasTmp == null) || (bitmapTmp.getWidth() < rc2Tmp.width())
					|| (bitmapTmp.getHeight() < rc2Tmp.height())) {
					if (bitmapTmp != null) {
						bitmapTmp.recycle();
					}
					try {
						// The scratch bitmap uses this bitmap's config.
						bitmapTmp = Bitmap.createBitmap(rc2Tmp.width(), rc2Tmp.height(), getBitmap().getConfig());
					} catch (Exception | OutOfMemoryError e) {
						e.printStackTrace();
						System.gc();
						Logging.d(getClass().getName(), "System.gc();");
						bitmapTmp = Bitmap.createBitmap(rc2Tmp.width(), rc2Tmp.height(), getBitmap().getConfig());
					}
					androidCanvasTmp = new android.graphics.Canvas(bitmapTmp);
				}
				androidCanvasTmp.drawBitmap(from.getBitmap(), rcFrom, rc2Tmp, backgroundPaint);
				androidCanvas.drawBitmap(bitmapTmp, rc2Tmp, rc, backgroundPaint);
			} else {
				androidCanvas.drawBitmap(from.getBitmap(), rcFrom, rc, backgroundPaint);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getPenMode()
	{
		return 0;
	}

	public void moveTo(int x, int y)
	{
		lastMovePos.set(x, y);
	}

	/**
	 * Moving the current position to the end point makes consecutive lineTo calls join into a
	 * connected line.
	 */
	public void lineTo(int x, int y)
	{
		androidCanvas.drawLine(lastMovePos.x, lastMovePos.y, x, y, foregroundPaint);
		lastMovePos.set(x, y);
	}

	/**
	 * Takes a flat x0, y0, x1, y1, ... array; an odd trailing value is ignored, so a length-5
	 * array draws (a0,a1) to (a2,a3). A two-value array yields a path with only a move, and
	 * shorter arrays draw nothing.
	 */
	public void drawPolyline(float[] ptsFloat)
	{
		try {
			if (ptsFloat.length < 2) {
				return;
			}
			Path path = new Path();
			path.moveTo(ptsFloat[0], ptsFloat[1]);
			for (int i = 2; i < ptsFloat.length - 1; i += 2) {
				path.lineTo(ptsFloat[i], ptsFloat[i + 1]);
			}
			androidCanvas.drawPath(path, foregroundPaint);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setPixelColor(int x, int y, int color)
	{
		bitmap.setPixel(x, y, color);
	}

	/**
	 * Every style other than solid, including dot and dash-dot, gets the same dash pattern with
	 * phase 2.
	 */
	public void setPenStyle(int penstyle)
	{
		if (penstyle == GR_PS_SOLID) {
			foregroundPaint.setPathEffect(null);
		} else {
			foregroundPaint.setPathEffect(makeDash(2.f));
		}

	}

	public void setPenMode(int penmode)
	{
		// Pen modes are not supported
	}

	public void setPenWidth(int penwidth)
	{
		foregroundPaint.setStrokeWidth(penwidth);
	}

	public int getPenWidth()
	{
		// Rounds half up: a stroke width of 2.5 gives 3.
		return (int)(0.5 + foregroundPaint.getStrokeWidth());
	}

	public void setPenColor(int penColor)
	{
		foregroundPaint.setColor(penColor);
	}

	public void setBrushColor(int color)
	{
		backgroundPaint.setColor(color);
	}

	public int getBrushColor()
	{
		return backgroundPaint.getColor();
	}

	public int getPenColor()
	{
		return foregroundPaint.getColor();
	}

	/**
	 * Font and pen share foregroundPaint, so setting either color changes both.
	 */
	public void setFontColor(int color)
	{
		foregroundPaint.setColor(color);
	}

	public int getFontColor()
	{
		return foregroundPaint.getColor();
	}

	/**
	 * Measures at font_height when it is positive and then restores the previous size. The result
	 * is bounds.right, the ink's right edge from the text origin.
	 */
	public int textSizeW(String text, int font_height)
	{
		Rect bounds = new Rect();
		float fOldTextSize = foregroundPaint.getTextSize();
		if (font_height > 0) {
			foregroundPaint.setTextSize(font_height);
		}
		foregroundPaint.getTextBounds(text, 0, text.length(), bounds);
		foregroundPaint.setTextSize(fOldTextSize);
		return bounds.right;
	}

	/**
	 * Measures like textSizeW but returns the ink height above the baseline, |bounds.top|, so
	 * descenders are not counted.
	 */
	public int textSizeH(String text, int font_height)
	{
		Rect bounds = new Rect();
		float fOldTextSize = foregroundPaint.getTextSize();
		if (font_height > 0) {
			foregroundPaint.setTextSize(font_height);
		}
		foregroundPaint.getTextBounds(text, 0, text.length(), bounds);
		foregroundPaint.setTextSize(fOldTextSize);
		return Math.abs(bounds.top);
	}

	/**
	 * Both paints get the default typeface of the chosen style, and unknown values fall back to
	 * normal.
	 */
	public void setTextStyle(int textStyle)
	{
		Typeface tf;
		if (textStyle == TEXT_STYLE_BOLD) {
			tf = Typeface.defaultFromStyle(Typeface.BOLD);
		} else if (textStyle == TEXT_STYLE_BOLD_ITALIC) {
			tf = Typeface.defaultFromStyle(Typeface.BOLD_ITALIC);
		} else if (textStyle == TEXT_STYLE_ITALIC) {
			tf = Typeface.defaultFromStyle(Typeface.ITALIC);
		} else {
			tf = Typeface.defaultFromStyle(Typeface.NORMAL);
		}
		foregroundPaint.setTypeface(tf);
		backgroundPaint.setTypeface(tf);
	}

	public int getTextStyle()
	{
		int nStyle = 0;
		Typeface tf = foregroundPaint.getTypeface();
		// A paint with no typeface set is reported as normal.
		if (tf == null) {
			return TEXT_STYLE_NORMAL;
		}
		int nTypeFaceStyle = tf.getStyle();
		if (nTypeFaceStyle == Typeface.BOLD) {
			nStyle = TEXT_STYLE_BOLD;
		} else if (nTypeFaceStyle == Typeface.BOLD_ITALIC) {
			nStyle = TEXT_STYLE_BOLD_ITALIC;
		} else if (nTypeFaceStyle == Typeface.ITALIC) {
			nStyle = TEXT_STYLE_ITALIC;
		} else {
			nStyle = TEXT_STYLE_NORMAL;
		}
		return nStyle;
	}

	/**
	 * Sets the pen's style, so it also changes how lines and polylines are drawn; any value other
	 * than 1 or 2 gives FILL_AND_STROKE.
	 */
	public void setTextFillStyle(int textFillStyle)
	{
		Paint.Style fillStyle;
		if (textFillStyle == TEXT_FILL_STYLE_FILL) {
			fillStyle = Paint.Style.FILL;
		} else if (textFillStyle == TEXT_FILL_STYLE_STROKE) {
			fillStyle = Paint.Style.STROKE;
		} else {
			fillStyle = Paint.Style.FILL_AND_STROKE;
		}
		foregroundPaint.setStyle(fillStyle);
	}

	public int getTextFillStyle()
	{
		int textFillStyle;
		Paint.Style fillStyle = foregroundPaint.getStyle();
		if (fillStyle == Paint.Style.FILL) {
			textFillStyle = TEXT_FILL_STYLE_FILL;
		} else if (fillStyle == Paint.Style.STROKE) {
			textFillStyle = TEXT_FILL_STYLE_STROKE;
		} else {
			textFillStyle = TEXT_FILL_STYLE_FILL_AND_STROKE;
		}
		return textFillStyle;
	}

	/**
	 * With textMoveModeY, a y greater than the font size moves down one font size, clamped to
	 * between 0 and height minus half the size. At size 20 and height 100, y=50 becomes 70, y=85
	 * becomes 90, and y=15 stays 15.
	 */
	public void textOut(int x, int y, String text)
	{
		if (textMoveModeY) {
			int nTextSize = getFontSize();
			if (y > nTextSize) {
				y = Math.max(Math.min(getHeight() - nTextSize / 2, y + nTextSize), 0);
			}
		}
		androidCanvas.drawText(text, x, y, foregroundPaint);
	}

	public int getFontSize()
	{
		return (int)(0.5 + foregroundPaint.getTextSize());
	}

	public int getFontHeight()
	{
		return getFontSize();
	}

	public void setFontHeight(int height)
	{
		foregroundPaint.setTextSize(height);
	}

	/**
	 * Only the size is applied; fontFamily is not read.
	 */
	public void setFont(String fontFamily, int fontSize)
	{
		foregroundPaint.setTextSize(fontSize);
	}

	public boolean setClipRect(Rect rc)
	{
		// Clipping is not applied
		return true;
	}

	/**
	 * Goes through setSize, so the pixels are discarded whenever the width changes.
	 */
	public void setWidth(int width)
	{
		setSize(width, getBitmap().getHeight());
	}

	public void setHeight(int height)
	{
		setSize(getBitmap().getWidth(), height);
	}

	/**
	 * Afterwards getBitmap returns null, and setSize returns early, so only setBitmap makes the
	 * object usable again.
	 */
	public void done()
	{
		if (bitmapTmp != null) {
			bitmapTmp.recycle();
		}
		if (bitmap != null) {
			bitmap.recycle();
		}
		bitmapTmp = null;
		androidCanvasTmp = null;
		bitmap = null;
		++nGC;
	}

	/**
	 * Returns early when the size is unchanged or after done. Otherwise it recreates both bitmap
	 * and canvas with the same config, so the new bitmap starts blank and the scratch bitmap is
	 * dropped.
	 */
	public void setSize(int width, int height)
	{
		if (bitmap == null || (width == getBitmap().getWidth() && height == getBitmap().getHeight())) {
			return;
		}
		if (bitmapTmp != null) {
			bitmapTmp.recycle();
		}
		bitmapTmp = null;
		androidCanvasTmp = null;
		Bitmap.Config cfg = getBitmap().getConfig();
		if (bitmap != null) {
			bitmap.recycle();
		}
		try {
			bitmap = Bitmap.createBitmap(width, height, cfg);
		} catch (Exception | OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
			Logging.d(getClass().getName(), "System.gc();");
			bitmap = Bitmap.createBitmap(width, height, cfg);
		}
		androidCanvas = new android.graphics.Canvas(bitmap);
	}

	public void setPixelFormat(int pixelFormat)
	{
		if (bitmap != null) {
			bitmap.recycle();
		}
		try {
			// Only GR_BITMAP_PF_16BIT selects RGB_565; any other value, GR_BITMAP_PF_DEVICE
			// included, selects ARGB_8888.
			bitmap =
				Bitmap.createBitmap(getBitmap().getWidth(), getBitmap().getHeight(), pixelFormat == GR_BITMAP_PF_16BIT
					? CUR_BMP_FORMAT
					: Bitmap.Config.ARGB_8888);
		} catch (Exception | OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
			Logging.d(getClass().getName(), "System.gc();");
			bitmap =
				Bitmap.createBitmap(getBitmap().getWidth(), getBitmap().getHeight(), pixelFormat == GR_BITMAP_PF_16BIT
					? CUR_BMP_FORMAT
					: Bitmap.Config.ARGB_8888);
		}
		androidCanvas = new android.graphics.Canvas(bitmap);
	}

	public void setHandleType(int nType)
	{
		this.nHandleType = nType;
	}

	public int getHandleType()
	{
		return nHandleType;
	}

	public int getHeight()
	{
		return getBitmap().getHeight();
	}

	public int getWidth()
	{
		return getBitmap().getWidth();
	}

	public int getPixelFormat()
	{
		return getBitmap().getConfig() == Bitmap.Config.RGB_565 ? GR_BITMAP_PF_16BIT : GR_BITMAP_PF_32BIT;
	}

	public boolean setClipRect(int left, int top, int right, int bottom)
	{
		return setClipRect(new Rect(left, top, right, bottom));
	}

	/**
	 * Saves the canvas state before translating so that restore undoes the shift; each setViewPort
	 * call needs one matching restore.
	 */
	public void setViewPort(int x, int y)
	{
		androidCanvas.save();
		androidCanvas.translate(x, y);
	}

	public void restore()
	{
		androidCanvas.restore();
	}

	public void drawToCanvas(android.graphics.Canvas androidCanvas, Rect rcFrom, Rect rcTo)
	{
		androidCanvas.drawBitmap(getBitmap(), rcFrom, rcTo, getBackgroundPaint());
	}

	public void drawToCanvas(Canvas target, Rect rcFrom, Rect rcTo)
	{
		target.androidCanvas.drawBitmap(getBitmap(), rcFrom, rcTo, getBackgroundPaint());
	}

	/**
	 * Copies the current pixels to ARGB_8888, then draws the copy back over this bitmap through a
	 * zero-saturation color matrix, turning the image grayscale in place. Drawing from a copy
	 * keeps source and target apart, and the method returns true unconditionally.
	 */
	public boolean convert2Monochrome()
	{
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		final Bitmap bitmapTmp = getBitmap().copy(Bitmap.Config.ARGB_8888, true);
		Paint backgroundPaint = new Paint();
		backgroundPaint.setColorFilter(f);
		androidCanvas.drawBitmap(bitmapTmp, 0, 0, backgroundPaint);
		return true;
	}

	/**
	 * Returns packed ARGB ints in row-major order with stride equal to the width, so pixel (x, y)
	 * is at y * width + x.
	 */
	public int[] getPixels()
	{
		int nW = getWidth();
		int nH = getHeight();
		int[] arrPixels = new int[nW * nH];
		getBitmap().getPixels(arrPixels, 0, nW, 0, 0, nW, nH);
		return arrPixels;
	}

	static private void saveTo(Bitmap bitmap)
	{
		try {
			String fileName = "/sdcard/aaa.jpeg";
			FileOutputStream out = null;
			out = new FileOutputStream(fileName);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rotates the whole bitmap by nAngle degrees into a new bitmap whose size fits the result, so
	 * 100x50 turned 90 degrees gives 50x100. The target is resized to that size and the image is
	 * drawn at its origin.
	 */
	public boolean rotateTo(Canvas target, int nAngle)
	{
		Matrix matrix = new Matrix();
		matrix.postRotate(nAngle);
		Bitmap bitmap = getBitmap();
		Bitmap bitmapRotated =
			Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		target.setSize(bitmapRotated.getWidth(), bitmapRotated.getHeight());
		target.androidCanvas.drawBitmap(bitmapRotated, 0, 0, backgroundPaint);
		return true;
	}

	/**
	 * PNG is lossless, so the quality value of 85 has no effect. The result is compress's own
	 * result, and file errors return false.
	 */
	public boolean saveToFile(String sFileName)
	{
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(sFileName);
			boolean bSaved = getBitmap().compress(Bitmap.CompressFormat.PNG, 85, out);
			out.flush();
			out.close();
			return bSaved;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	public boolean loadFromRes(int resId, boolean transparent)
	{
		// The decoded resource is copied into this canvas at its own origin, resizing the canvas
		// first.
		Bitmap bitmapRes = BitmapFactory.decodeResource(ApplicationAtes.getAppContext().getResources(), resId);
		// The width is rounded down to a multiple of 8, so 13 becomes 8 and the rightmost columns
		// are not copied; the height is kept.
		Rect rcCanvas = new Rect(0, 0, bitmapRes.getWidth() / 8 * 8, bitmapRes.getHeight());
		setSize(rcCanvas.width(), rcCanvas.height());
		final Bitmap bitmapRes2 =
			bitmapRes.copy(transparent ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565, true);
		if (transparent) {
			int nW = bitmapRes2.getWidth();
			int nH = bitmapRes2.getHeight();
			for (int i = 0; i < nW; ++i) {
				for (int j = 0; j < nH; ++j) {
					// Fully transparent pixels become opaque white, so the RGB_565 copy below does
					// not turn them black.
					if (Color.alpha(bitmapRes2.getPixel(i, j)) == 0) {
						bitmapRes2.setPixel(i, j, Color.WHITE);
					}
				}
			}
			// Pixel (0,0) is set to white whatever its alpha.
			bitmapRes2.setPixel(0, 0, Color.WHITE);
		}
		Canvas resCanvas = new Canvas(bitmapRes2);
		// resCanvas is a separate instance, so the copy takes the direct path with no scratch
		// bitmap.
		copyRect(rcCanvas, resCanvas, rcCanvas);
		return true;
	}

	public boolean isTextMoveModeY()
	{
		return textMoveModeY;
	}

	public void setTextMoveModeY(boolean textMoveModeY)
	{
		this.textMoveModeY = textMoveModeY;
	}
}
