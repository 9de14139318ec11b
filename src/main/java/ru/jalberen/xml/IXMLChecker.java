/*
 * Declares a checker whose process returns XMLReadInfo records, with a delete switch and
 * per-record delete.
 */
package ru.jalberen.xml;

import java.util.List;

public interface IXMLChecker {
	
	public abstract List<XMLReadInfo> process(IXMLCheckerCallback data);

	public abstract boolean isDeleteActive();
	
	public abstract void setDeleteActive(boolean active);
	
	public abstract boolean delete(XMLReadInfo name);
		
}
