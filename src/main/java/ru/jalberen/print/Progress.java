package ru.jalberen.print;

/**
 * Static holder for a single ProgressOperation; null until setInstance is called.
 */
public class Progress {
	
	private static ProgressOperation instance = null;
	
	/**
	 * @return the current
	 */
	public static ProgressOperation getInstance() {
		return instance;
	}
	
	/**
	 * @param current the current to set
	 */
	public static void setInstance(ProgressOperation current) {
		Progress.instance = current;
	}
}
