/*
 * Abstract base whose subclasses handle an incoming Intent; it also holds a shared log tag.
 */
package ru.jalberen.fcm;

import android.content.Intent;

public abstract class FCMCheckerBase
{
    public abstract void onHandleIntent(Intent intent);

    public final static String tag = "FCMCheckerBase";
}
