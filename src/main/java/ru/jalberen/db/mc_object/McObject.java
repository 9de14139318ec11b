/*
 * Base class that gives each record a numeric ID, which is -1 until one is set.
 */
package ru.jalberen.db.mc_object;

public class McObject {
	private long ID = -1;

	public long getID() {
		return ID;
	}

	public void setID(long Value) {
		ID = Value;
	}

}
