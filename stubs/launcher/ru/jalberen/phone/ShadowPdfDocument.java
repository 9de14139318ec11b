/*
 * Keeps each finished page as a bitmap drawn at four times its point size, and writeTo places
 * those bitmaps as full-page PNG images in an iText PDF, so the output is raster, while Android's
 * PdfDocument writes the drawn content as vector PDF.
 */
package ru.jalberen.phone;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's PDF writer, a stand-in (Robolectric has no native PDF backend): each page's canvas draws into a bitmap
 * at 4 pixels per point, and writeTo puts the pages, in their point sizes, into a PDF (iText).
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    private static final int SCALE = 4;
    private final List<PdfDocument.PageInfo> pages = new ArrayList<>();
    private final List<Bitmap> images = new ArrayList<>();
    private Bitmap current;

    @Implementation
    protected void __constructor__() {
    }

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
        current = Bitmap.createBitmap(info.getPageWidth() * SCALE, info.getPageHeight() * SCALE, Bitmap.Config.ARGB_8888);
        current.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(current);
        canvas.scale(SCALE, SCALE);
        return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, canvas), ClassParameter.from(PdfDocument.PageInfo.class, info));
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        pages.add(page.getInfo());
        images.add(current);
    }

    @Implementation
    protected List<PdfDocument.PageInfo> getPages() {
        return pages;
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        Document document = new Document();
        try {
            PdfWriter writer = PdfWriter.getInstance(document, out);
            writer.setCloseStream(false);
            for (int i = 0; i < pages.size(); i++) {
                Rectangle size = new Rectangle(pages.get(i).getPageWidth(), pages.get(i).getPageHeight());
                document.setPageSize(size);
                document.setMargins(0, 0, 0, 0);
                if (i == 0) document.open(); else document.newPage();
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                images.get(i).compress(Bitmap.CompressFormat.PNG, 100, png);
                Image image = Image.getInstance(png.toByteArray());
                image.scaleAbsolute(size.getWidth(), size.getHeight());
                image.setAbsolutePosition(0, 0);
                document.add(image);
            }
            document.close();
        } catch (DocumentException e) {
            throw new IOException(e);
        }
    }

    /**
     * Does nothing here, unlike Android, where later calls on a closed document throw
     * IllegalStateException.
     */
    @Implementation
    protected void close() {
    }
}
