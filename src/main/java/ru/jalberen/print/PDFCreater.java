/*
 * Renders each selected print layout to a bitmap, saves it as a temporary JPEG and places it as
 * one page of an iText PDF written beside the examine's file. doPrint runs on the calling thread:
 * it works out the page geometry, opens the output descriptor and the document, and then starts a
 * PDFJob thread. That thread runs doiTextJob, which calls drawiTextPage once per page. The worker
 * posts onFinish back through a Handler. onFinish closes the document and descriptor, cancels the
 * progress dialog, deletes the PDF unless the result is OK, and then leaves temp-file cleanup and
 * the listener call to the base class. Cancellation is a flag that is polled between nearly every
 * step.
 */
package ru.jalberen.print;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.view.View;

import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;

import ru.jalberen.ECG.R;
import ru.jalberen.db.mc_object.McExamine;
import ru.jalberen.display.ates.DisplayerView;
import ru.jalberen.graphics.Canvas;
import ru.jalberen.settings.AcqSettings;
import ru.jalberen.utils.Common;

public class PDFCreater extends PDFCreaterBase {

	/**
	 * Static handle to the most recently constructed instance; the constructor sets it and nothing
	 * here clears it.
	 */
	private static PDFCreater currentPrinter = null;
	
	static {
		// Loaded once, when the class is first initialised; a missing library makes class
		// initialisation fail with UnsatisfiedLinkError.
		System.loadLibrary("usb");
		System.loadLibrary("common");
		System.loadLibrary("mc");
		System.loadLibrary("ecg");
	}
	
    /**
     * File to which the PDF will be written.
     */
    private File pdfFile;
    /**
     * While false, onFinish cancels an existing progress dialog.
     */
    private boolean dismiss = false;
    /**
     * Created and shown by prepare; it stays null when prepare was not called.
     */
    ProgressDialog pd = null;
    
    /**
     * Set by doiTextPDF; cancel joins this thread and then drops the reference.
     */
    private PDFJob jobTask = null;
    
	/**
	 * doPrint opens the document and the descriptor, and onFinish closes both. Only the descriptor
	 * is nulled there, so a second onFinish skips closing it.
	 */
	private Document mPdfDocument = null;
	private ParcelFileDescriptor mDestination = null;
	/**
	 * Created at construction, so it posts to the Looper of the constructing thread; it throws if
	 * that thread has no Looper.
	 */
	private Handler handler = new Handler();
	
    public static PDFCreater getCurrentPrinter(){
    	return currentPrinter;
    }
    
    public PDFCreater(){
    	currentPrinter = this;
    }
    
    /**
     * The worker posts this so that onFinish, which touches the dialog and the listener, runs on
     * the handler's thread and not on the worker.
     */
    private Runnable doUpdateDone = new Runnable() {
		public void run() {
			onFinish();
		}
	};
 
    public void doPrint(Activity context, DisplayerView displayer, McExamine examine, int selection) {
    	// The base call fills printTypes from the selection bits, so getTotalPages below already
    	// counts the chosen layouts.
    	super.doPrint(context, displayer, examine,selection);
    	
    	onStart();
	    
	    // A4 is 595 x 842 points. When isPortrait() is false the page is rotated, so the width
	    // becomes 842/72*25.4 - 10 ≈ 287.04 mm and the height becomes 595/72*25.4 - 10 ≈ 199.90
	    // mm.
	    Rectangle pageSize = PageSize.A4;
	    if(!isPortrait())
	    	pageSize = pageSize.rotate();
	    pageWidthMm = (pageSize.getWidth() / 72d) * 25.4d - BORDER_MARGIN_MM*2;
	    pageHeightMm = (pageSize.getHeight() / 72d) * 25.4d - BORDER_MARGIN_MM*2;
	    
	    // The scale is 8 pixels per millimetre, so the landscape page above becomes 2296 x 1599
	    // pixels after truncation.
	    pageWidthPix = (int) (pageWidthMm * 8d);
	    pageHeightPix = (int) (pageHeightMm * 8d);
	    
    	ParcelFileDescriptor fd = null;	
		
		try {
			String name = Common.getExportFileName(examine, ".pdf");	
			// Finishes at once with ERROR when no export file name can be produced.
			if (name == null) {
				this.setResultCode(PrintEventListener.PRINT_RESULT_ERROR);
				onFinish();
				return;
			}
			
			
			// The PDF goes in the same directory as the examine's own file.
			pdfFile = new File(examine.getFullFile().getParent(), name);
	    	
	        // Truncation means an existing PDF with the same name is overwritten rather than
	        // extended. The descriptor is kept in mDestination so onFinish can close it, whichever
	        // path ends the job.
	        fd = ParcelFileDescriptor.open(
	                pdfFile,
	                ParcelFileDescriptor.MODE_READ_WRITE|ParcelFileDescriptor.MODE_CREATE|ParcelFileDescriptor.MODE_TRUNCATE);
	        mDestination = fd;
	        
	        // The base getTotalPages never returns less than 1, so the document is created here
	        // with the same orientation that the pixel geometry used.
	        if (getTotalPages() > 0){
	        	mPdfDocument = new Document(isPortrait()?PageSize.A4:PageSize.A4.rotate());
	        	
	        	PDFCreater.addMetaData(mPdfDocument);
	        }
	        
	        // This returns as soon as the worker starts; the result arrives later through
	        // onFinish.
	        onWrite(fd);
			
		} catch (Exception e) {
			this.setResultCode(PrintEventListener.PRINT_RESULT_ERROR);
			onFinish();
			e.printStackTrace();
		}		
    }
    
    public void onStart(){
    	
    	super.onStart();
    }
    
    public void onFinish(){
    	// The document is closed before the descriptor so the writer can finish the file while the
    	// descriptor is still open.
    	if (mPdfDocument != null)
    		mPdfDocument.close();
    	if (mDestination != null) {
    		try {
    			mDestination.close();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    		mDestination = null;
    	}

		if (pd != null && !dismiss){
			pd.cancel();
			pd = null;
		}
    	try{
    	// A CANCELLED or ERROR result removes the partial PDF. An exception here, such as pdfFile
    	// still being null after an early failure, is swallowed so that cleanup and the listener
    	// call still happen.
    	if (getResultCode() != PrintEventListener.PRINT_RESULT_OK && pdfFile.exists()){
    		pdfFile.delete();
    	}
    	}catch(Exception e){};    	
    	// This runs last: it deletes the per-page JPEGs and only then reports the final result
    	// code to the listener.
    	super.onFinish();
    }

    private static void addMetaData(Document document) {
    	document.addTitle("Ates Medica PDF");
    	document.addSubject("Print PDF");
    }

    public void onWrite(ParcelFileDescriptor destination){
    	doiTextPDF(destination);
    }

	 /**
	  * Sets the flag the worker polls and then blocks the caller until the worker returns.
	  * onFinish still arrives through the worker's post to the handler, not from this method.
	  */
	 public void cancel(boolean cancel) {
		 
		 super.cancel(cancel);
		 
		 if (jobTask != null) {
			
			 try {
				 jobTask.join();
			 } catch (InterruptedException e) {
				 e.printStackTrace();
			 }
			 
			 jobTask = null;
		 }
	 }

    
    private void doiTextPDF(final ParcelFileDescriptor destination) {
    	
        // The thread receives the document and descriptor that doPrint created, so doPrint must
        // have opened them first.
        jobTask = new PDFJob(mPdfDocument, destination);
        jobTask.start();
    }
    
    private class PDFJob extends Thread {
		
    	Document mPdfDocument = null;
		ParcelFileDescriptor destination = null;		
		
		public PDFJob(Document mPdfDocument, ParcelFileDescriptor destination) {
			
			this.mPdfDocument = mPdfDocument;
			this.destination = destination;
		}


		@Override
		public void run() {			

			try {
				
				onPreExecute();

				// onPostExecute posts onFinish when doiTextJob returns; an exception sets ERROR
				// and posts onFinish as well.
				doiTextJob(mPdfDocument, destination);

				onPostExecute();
			} catch (Exception e) {
				setResultCode(PrintEventListener.PRINT_RESULT_ERROR);
				e.printStackTrace();
				handler.post(doUpdateDone);
			}
		}

		protected void onPreExecute() {
		}

		protected void onPostExecute() {
			setResultCode(getResultCode());
			handler.post(doUpdateDone);
		}
    	
    }

    /**
     * Binds a PdfWriter to the descriptor and opens the document. Then, for each page index, it
     * starts a page, adds an empty chunk and draws the layout. The outcome is reported only
     * through setResultCode; the returned Object is always null. Every early return leaves cleanup
     * to the onFinish that the worker posts.
     */
    private final Object doiTextJob(Document mPdfDocument, ParcelFileDescriptor destination) {
    	
	    PdfWriter writer = null;
	    if(getTotalPages() > 0){
	    	try {
	    		// The writer streams into the file behind the descriptor opened by doPrint. On a
	    		// DocumentException, onPostExecute still posts onFinish, which deletes the file
	    		// because the result is now ERROR.
	    		writer = PdfWriter.getInstance(mPdfDocument, new FileOutputStream(destination.getFileDescriptor()));
			} catch (DocumentException e) {
				setResultCode(PrintEventListener.PRINT_RESULT_ERROR);
				return null;
			}
			mPdfDocument.open();
	    }
	    
	    // Page i draws printTypes[i]. For example, printTypes [2, 8] gives two pages: type 2
	    // first, then type 8.
	    for(int i = 0; i < getTotalPages(); i++){
	    	if (isCancelled()){
				setResultCode(PrintEventListener.PRINT_RESULT_CANCELLED);
	    		return null;
	    	}
	    	mPdfDocument.newPage();
	    	if (isCancelled()){
				setResultCode(PrintEventListener.PRINT_RESULT_CANCELLED);
	    		return null;
	    	}
	    	try {
	    		Chunk mChunk = new Chunk("");
	    		mPdfDocument.add(mChunk);
			} catch (DocumentException e) {
				e.printStackTrace();
				setResultCode(PrintEventListener.PRINT_RESULT_ERROR);
				return null;
			}
	    	
	    	if (isCancelled()){
				setResultCode(PrintEventListener.PRINT_RESULT_CANCELLED);
	    		return null;
	    	}
    		int res = drawiTextPage(mPdfDocument, writer, i);
    		// A negative result is recorded as ERROR, any other result but OK as CANCELLED.
    		if(res != PrintEventListener.PRINT_RESULT_OK) {
				setResultCode(res < 0 ? PrintEventListener.PRINT_RESULT_ERROR : PrintEventListener.PRINT_RESULT_CANCELLED);
    			return null;
    		}
	    	if (isCancelled()){
				setResultCode(PrintEventListener.PRINT_RESULT_CANCELLED);
	    		return null;
	    	}
	    }
        // On success, closing here completes the PDF before onFinish runs.
        if (mPdfDocument != null)
         mPdfDocument.close();
		return null;
    }
    
    /**
     * Renders one layout to a white bitmap, saves it as a temporary JPEG and places it on the
     * current PDF page. Returns PRINT_RESULT_OK on success, PRINT_RESULT_CANCELLED when cancelled
     * or the image is refused, and PRINT_RESULT_ERROR on an I/O or iText failure.
     */
    private int drawiTextPage(Document mPdfDocument, PdfWriter writer, int page){

    	Paint paint = new Paint();
    	paint.setColor(Color.WHITE);
    	Canvas printerCanvas = null;
		if (isCancelled()){
			return PrintEventListener.PRINT_RESULT_CANCELLED;
		}
    	// Each page gets a fresh canvas, which replaces the previous one stored in the base. It is
    	// sized to the page pixel geometry and filled white below.
    	setPrinterCanvas(new ru.jalberen.graphics.Canvas());
    	printerCanvas = getPrinterCanvas();
    	printerCanvas.setTextMoveModeY(true);
    	printerCanvas.setPixelFormat(ru.jalberen.graphics.Canvas.GR_BITMAP_PF_16BIT);
    	printerCanvas.setSize(getPageWidthPix(), getPageHeightPix());
    	printerCanvas.setBrushColor(Color.WHITE);
        Rect pageRect = new Rect(0, 0, printerCanvas.getWidth(), printerCanvas.getHeight()); // left, top, right, bottom
        printerCanvas.fillRect(pageRect.left, pageRect.top, pageRect.right, pageRect.bottom);
		if (isCancelled()){
			return PrintEventListener.PRINT_RESULT_CANCELLED;
		}
        printerCanvas.getBitmap();
        // The bitmap reference is taken before PrintExamine runs but is compressed only after it.
        Bitmap bmp = printerCanvas.getBitmap();
		
		if (isCancelled()){
			return PrintEventListener.PRINT_RESULT_CANCELLED;
		}
        // printTypes.get(page) picks the layout for this page index.
        displayer.PrintExamine(examine, printTypes.get(page), 1);
		if (isCancelled()){
			return PrintEventListener.PRINT_RESULT_CANCELLED;
		}
        File imgFile;
        try {
        	
        	// The file is named by page index, so each page of a job has its own file, and a later
        	// job reuses the same names.
        	imgFile = new File(AcqSettings.getStoragePath(),"prn_test_p" + page + ".jpeg");
		if (isCancelled()){
			return PrintEventListener.PRINT_RESULT_CANCELLED;
		}
        	
            FileOutputStream out = new FileOutputStream(imgFile);
		if (isCancelled()){
			out.close();
			return PrintEventListener.PRINT_RESULT_CANCELLED;
		}
            // write the compressed bitmap at the destination specified by filename.
        	bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
        	out.close();
        	if (isCancelled()){
    			return PrintEventListener.PRINT_RESULT_CANCELLED;
    		}

        } catch (FileNotFoundException e) {
			e.printStackTrace();
			return PrintEventListener.PRINT_RESULT_ERROR;
		} catch (IOException e) {
			e.printStackTrace();
			return PrintEventListener.PRINT_RESULT_ERROR;
		}
    	
		if (isCancelled()){
			return PrintEventListener.PRINT_RESULT_CANCELLED;
		}
		printerCanvas.getBitmap();
        Image instance = null;
		try {
			if (isCancelled()){
				return PrintEventListener.PRINT_RESULT_CANCELLED;
			}
			instance = Image.getInstance(imgFile.getAbsolutePath());
			if (isCancelled()){
				return PrintEventListener.PRINT_RESULT_CANCELLED;
			}
			// Recorded so that the base onFinish deletes this JPEG when the job ends, whatever the
			// result.
			tmpFiles.add(imgFile.getAbsolutePath());
			if (isCancelled()){
				return PrintEventListener.PRINT_RESULT_CANCELLED;
			}
	        // The offset is 5 / 25.4 * 72 ≈ 14.17 points from the left and bottom edges, which
	        // corresponds to BORDER_MARGIN_MM.
	        instance.setAbsolutePosition((float) (BORDER_MARGIN_MM/25.4f * 72f), (float) (BORDER_MARGIN_MM/25.4f * 72f));
	        
	        // Left and right move inward by 14 points, while top and bottom move outward. A
	        // landscape A4 box (842 x 595) therefore becomes 814 x 623. For a 2296 x 1599 image
	        // the width limits the scale (≈0.3545), giving about 814 x 567 points with the aspect
	        // ratio kept.
	        Rectangle pageRect2 = new Rectangle(mPdfDocument.getPageSize());
	        pageRect2.setLeft(pageRect2.getLeft() + 14);
	        pageRect2.setTop(pageRect2.getTop() + 14);
	        pageRect2.setRight(pageRect2.getRight() - 14);
	        pageRect2.setBottom(pageRect2.getBottom() - 14);
	        	        
	        instance.scaleToFit(pageRect2);
			if (isCancelled()){
				return PrintEventListener.PRINT_RESULT_CANCELLED;
			}
	        // A false return from add is reported as CANCELLED, not as ERROR.
	        if (!mPdfDocument.add(instance)) {
	        	return PrintEventListener.PRINT_RESULT_CANCELLED;
	        }
		} catch (BadElementException e) {
			e.printStackTrace();
			return PrintEventListener.PRINT_RESULT_ERROR;
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return PrintEventListener.PRINT_RESULT_ERROR;
		} catch (IOException e) {
			e.printStackTrace();
			return PrintEventListener.PRINT_RESULT_ERROR;
		} catch (DocumentException e) {
			e.printStackTrace();
			return PrintEventListener.PRINT_RESULT_ERROR;
		}
    	
		return PrintEventListener.PRINT_RESULT_OK;
    }

    /**
     * Returns null until doPrint builds the file from the export name.
     */
    public File getPDFFile() {
        return pdfFile;
    }

    /**
     * The Cancel button gets a null listener when the dialog is built and its real listener only
     * after show(). A listener set on the button view replaces the dialog's built-in click
     * handling, so clicking does not close the dialog; it only requests cancellation, and onFinish
     * later cancels the dialog.
     */
    public void prepare(Context context){
 	   pd = new ProgressDialog(context);
 	   pd.setTitle(R.string.displayer_print_progress_title);
 	   pd.setMessage(context.getResources().getString(R.string.displayer_print_progress_text));
 	   pd.setCancelable(false);
 	   pd.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (android.content.DialogInterface.OnClickListener)null);
 	   pd.show();
 	   pd.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener(){
 		   @Override
 		   public void onClick(View v){
 			   cancel(true);
 		   }
 	   });

    }

	/**
	 * Left empty; pages are drawn by drawiTextPage instead.
	 */
	@Override
	public void drawPage(int pageIndex) {
	}
    
}
