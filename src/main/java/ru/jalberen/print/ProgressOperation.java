/*
 * Pairs a cancellation query with a progress call that takes an int and returns a boolean.
 */
package ru.jalberen.print;

public interface ProgressOperation {
	public boolean isCancelled();

	public boolean Progress(int progress);
}
