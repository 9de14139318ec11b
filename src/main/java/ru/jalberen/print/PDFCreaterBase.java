/*
 * Holds the state shared by PDF creators: the displayer and examine to print, the page geometry a
 * subclass fills in, the ordered layout types, the temp-file paths, the cancel flag and the result
 * code. doPrint turns the selection bitmask into printTypes, and getTotalPages derives the page
 * count from that list. onStart and onFinish bracket a job by notifying the PrintEventListener,
 * and onFinish first deletes every recorded temp file.
 */
package ru.jalberen.print;

import android.app.Activity;

import java.io.File;
import java.util.ArrayList;

import ru.jalberen.db.mc_object.McExamine;
import ru.jalberen.display.ates.DisplayerView;
import ru.jalberen.graphics.Canvas;

public abstract class PDFCreaterBase implements IPDFCreater {
	
    protected static final int POINTS_IN_INCH = 72;
    protected static final double BORDER_MARGIN_MM = 5.0d;
    protected static final double MM_PER_INCH = 25.4d;
    
	protected DisplayerView displayer = null;
	
	protected McExamine examine = null;

    /**
     * A subclass must fill these before rendering; until then they hold zero.
     */
    protected double pageHeightMm;
    protected double pageWidthMm;
    
    protected int pageHeightPix;
    protected int pageWidthPix;
    
    private ru.jalberen.graphics.Canvas bmpCanvas = null;
	
	protected ArrayList<Integer> printTypes = new ArrayList<Integer>();
	
    /**
     * Absolute paths that onFinish deletes and then clears.
     */
    protected ArrayList<String> tmpFiles = new ArrayList<String>();
	private Activity context;
	
	/**
	 * Recomputed from printTypes on every getTotalPages call.
	 */
	private int totalPages = 1;
	private boolean isPortrait = false;
	/**
	 * Written by cancel(), which may run on another thread than the one that polls isCancelled.
	 */
	private boolean cancelled = false;
	/**
	 * Starts as OK. The last value set before onFinish is the one the listener receives.
	 */
	private int resultCode = PrintEventListener.PRINT_RESULT_OK;
	
	private PrintEventListener printListener = null;

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}
	
	public PDFCreaterBase(){
		
	}
	
	public void cancel(boolean cancel){
		cancelled = cancel;
	}
	
	protected boolean isCancelled(){
		return cancelled;
	}

    public void doPrint(Activity context, DisplayerView displayer, McExamine examine, int selection) {
    	this.context = context;
    	this.displayer = displayer;
    	this.examine = examine;
    	
		// Bits are tested in a fixed order, so pages always follow the order 12, 6_6, 3_3_3_3,
		// ALL, 12_INT. For example, selection 10 (2|8) appends 2 and then 8. No page is added here
		// for the MEAS bit.
		if ((selection & RemotePrint.HTCP_TYPE_MASK_12) == RemotePrint.HTCP_TYPE_MASK_12)
  			printTypes.add(RemotePrint.HTCP_TYPE_MASK_12);
		if ((selection & RemotePrint.HTCP_TYPE_MASK_6_6) ==
RemotePrint.HTCP_TYPE_MASK_6_6)
  			printTypes.add(RemotePrint.HTCP_TYPE_MASK_6_6);
		if ((selection & RemotePrint.HTCP_TYPE_MASK_3_3_3_3) == RemotePrint.HTCP_TYPE_MASK_3_3_3_3)
  			printTypes.add(RemotePrint.HTCP_TYPE_MASK_3_3_3_3);
		if ((selection & RemotePrint.HTCP_TYPE_MASK_ALL) == RemotePrint.HTCP_TYPE_MASK_ALL)
  			printTypes.add(RemotePrint.HTCP_TYPE_MASK_ALL);		
		if ((selection & RemotePrint.HTCP_TYPE_MASK_12_INT) ==
RemotePrint.HTCP_TYPE_MASK_12_INT)
  			printTypes.add(RemotePrint.HTCP_TYPE_MASK_12_INT);		

		
    }
    
    public void onStart(){
 	   if (printListener != null)
 		   printListener.onPrintStart();
    }
    
    public void onFinish(){
    	
		// Deletion results are ignored, and the list is cleared so the same paths are not deleted
		// again.
		if (tmpFiles != null){
			for(String f : tmpFiles){
				File file = new File(f);		
				file.delete();
			}
			
			tmpFiles.clear();
		}
		
 	   if (printListener != null)
 		   printListener.onPrintFinish(resultCode);    	
    }
    
    public abstract void drawPage(int page);
     
    
    /**
     * Never below 1: an empty printTypes still reports one page.
     */
    public int getTotalPages(){
    	totalPages = printTypes.size();
    	if (totalPages < 1)
    		totalPages = 1;
    	return totalPages;
    }    
    public int getPageHeightPix(){
    	return pageHeightPix;
    }
    public int getPageWidthPix(){
    	return pageWidthPix;
    }
    public double getPageHeightMm(){
    	return pageHeightMm;
    }
    public double getPageWidthMm(){
    	return pageWidthMm;
    }    
    public boolean isPortrait(){
    	return isPortrait;
    }
	public ru.jalberen.graphics.Canvas getPrinterCanvas() {
		return bmpCanvas;
	}
	
	public void setPrinterCanvas(ru.jalberen.graphics.Canvas canvas) {
		this.bmpCanvas = canvas;
	}
	
	public PrintEventListener getPrintListener() {
		return printListener;
	}
	
	public void setPrintListener(PrintEventListener listener) {
		this.printListener = listener;
	}

}
