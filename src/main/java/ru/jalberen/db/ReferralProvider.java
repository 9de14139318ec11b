/*
 * Uses TableProvider unchanged: every query reads this one table, and each change notifies its
 * single uri.
 */
package ru.jalberen.db;

import ru.jalberen.db.DBMetaData.ReferralProviderMetaData;

/**
 * Referrals (authority ru.jalberen.DB.ReferralProvider).
 */
public class ReferralProvider extends TableProvider {
	public ReferralProvider() {
		super(ReferralProviderMetaData.TABLE_NAME, ReferralProviderMetaData.CONTENT_TYPE, ReferralProviderMetaData.CONTENT_URI);
	}
}
