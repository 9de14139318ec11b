/*
 * Receives each queued job's object on AsyncThread's background looper thread.
 */
package ru.jalberen.async;

public interface BackgroundThreadWork {

	void onBackgroundWork(Object object);
	}
