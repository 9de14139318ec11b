/*
 * Defines the print layout type indexes and the bit masks derived from them, and sends an examine
 * to the Android print framework. doPrint builds a landscape ISO A4 job named after the app title.
 * It hands PrintManager an AtesPrintDocumentAdapter carrying the examine, the selection mask and
 * the scale setting. The listener stored here is passed to that adapter at that moment, so it must
 * be set before doPrint.
 */
package ru.jalberen.print;

import android.app.Activity;
import android.content.Context;
import android.print.PrintAttributes;
import android.print.PrintAttributes.MediaSize;
import android.print.PrintManager;

import ru.jalberen.db.mc_object.McExamine;
import ru.jalberen.settings.PrintSettings;
import ru.jalberen.settings.ProgramSettings;

public class RemotePrint {

	static public final int HTCP_TYPE_SCREEN = 0;
	static public final int HTCP_TYPE_12 = 1;
	static public final int HTCP_TYPE_6_6 = 2;
	static public final int HTCP_TYPE_3_3_3_3 = 3;
	static public final int HTCP_TYPE_MEAS = 4;
	static public final int HTCP_TYPE_ALL = 5;
	static public final int HTCP_TYPE_DC5 = 6;
	static public final int HTCP_TYPE_12_INT = 7;
	static public final int HTCP_TYPE_HRV = 8;
	static public final int HTCP_TYPE_ONE_CHAN_SIG = 9;
	static public final int HTCP_TYPE_ONE_CHAN_ALL = 10;
	static public final int HTCP_TYPE_SIG_INT = 11;
	static public final int HTCP_TYPE_SIG_INT_ONE_CHAN = 12;
	static public final int HTCP_TYPE_ORTH_SIGNAL = 13;
	static public final int HTCP_TYPE_ORTH_ALL = 14;
	static public final int HTCP_TYPE_RIB_ALL = 15;

	static public final int HTCP_TYPE_NUM = 15;

	/**
	 * Each mask is 1 shifted by its type index, for example HTCP_TYPE_MASK_12_INT = 1 << 7 = 128,
	 * so several types combine into one int selection.
	 */
	static public final int HTCP_TYPE_MASK_SCREEN = 1 << HTCP_TYPE_SCREEN;
	static public final int HTCP_TYPE_MASK_12 = 1 << HTCP_TYPE_12;
	static public final int HTCP_TYPE_MASK_6_6 = 1 << HTCP_TYPE_6_6;
	static public final int HTCP_TYPE_MASK_3_3_3_3 = 1 << HTCP_TYPE_3_3_3_3;
	static public final int HTCP_TYPE_MASK_MEAS = 1 << HTCP_TYPE_MEAS;
	static public final int HTCP_TYPE_MASK_ALL = 1 << HTCP_TYPE_ALL;
	static public final int HTCP_TYPE_MASK_DC5 = 1 << HTCP_TYPE_DC5;
	static public final int HTCP_TYPE_MASK_12_INT = 1 << HTCP_TYPE_12_INT;
	/**
	 * Written as literals: 256 is bit 8 and 512 is bit 9.
	 */
	static public final int HTCP_TYPE_MASK_ORTH_SIGNAL = 256;
	static public final int HTCP_TYPE_MASK_ORTH_ALL = 512;
	
	private PrintEventListener printListener = null;

	public void doPrint(Activity context, McExamine examine, int selection) {

		PrintManager printManager = (PrintManager) context
				.getSystemService(Context.PRINT_SERVICE);

		String jobName = context.getString(ProgramSettings.getAppTitle())
				+ " Document";

		// Only the media size is preset in the attributes passed to PrintManager.
		MediaSize mediaToUse = MediaSize.ISO_A4.asLandscape();
		
		PrintAttributes attributes = new PrintAttributes.Builder()
				.setMediaSize(mediaToUse).build();

		AtesPrintDocumentAdapter adapter = new AtesPrintDocumentAdapter(
				context, examine, selection, PrintSettings.getScaleCoef());
		// The adapter receives the listener that is current at this call; a later setPrintListener
		// does not reach it.
		adapter.setPrintListener(this.printListener);
		printManager.print(jobName, adapter, attributes);

	}

	/**
	 * @return the printListener
	 */
	public PrintEventListener getPrintListener() {
		return printListener;
	}

	/**
	 * @param printListener the printListener to set
	 */
	public void setPrintListener(PrintEventListener printListener) {
		this.printListener = printListener;
	}
}
