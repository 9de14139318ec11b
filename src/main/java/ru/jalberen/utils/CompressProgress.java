/*
 * Callback for archive progress percentages and text or error reports.
 */
package ru.jalberen.utils;

public interface CompressProgress {
	void onProgress(int percent);

	void onText(String text, boolean error, int exitValue, String message);
}
