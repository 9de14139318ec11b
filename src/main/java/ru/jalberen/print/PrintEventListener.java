/*
 * Callback pair for a print job: start, then finish with OK (0), CANCELLED (1) or ERROR (-1).
 */
package ru.jalberen.print;

public interface PrintEventListener {
	
	public static final int PRINT_RESULT_OK = 0;
	public static final int PRINT_RESULT_CANCELLED = 1;
	public static final int PRINT_RESULT_ERROR = -1;
	
	public void onPrintStart();
	public void onPrintFinish(int result);
}
