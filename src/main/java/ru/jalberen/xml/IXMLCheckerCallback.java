/*
 * Callback passed to IXMLChecker.process; takes XMLReadInfo lists and two-part error text.
 */
package ru.jalberen.xml;

import java.util.List;

public interface IXMLCheckerCallback {
	
	public boolean processPatients(List<XMLReadInfo> values);
	
	public void onErrorText(String message1, String message2);
		
}
