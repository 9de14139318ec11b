/*
 * Relies wholly on TableProvider: queries read one table, and each change notifies only its one
 * content uri.
 */
package ru.jalberen.db;

import ru.jalberen.db.DBMetaData.RequestProviderMetaData;

/**
 * Send requests (authority ru.jalberen.DB.RequestProvider).
 */
public class RequestProvider extends TableProvider {
	public RequestProvider() {
		super(RequestProviderMetaData.TABLE_NAME, RequestProviderMetaData.CONTENT_TYPE, RequestProviderMetaData.CONTENT_URI);
	}
}
