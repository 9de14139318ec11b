/*
 * Builds and posts notifications on a channel described by a ChannelInfo. createNotification wraps
 * the caller's Intent in an immutable PendingIntent when none is passed. When detail display is
 * enabled in SendSettings and an error text is given, it adds a details action and an inbox-style
 * body built from that text. It then registers the channel and builds the notification, and
 * showNotification posts it under a tag and an integer id. The only shared state is a static
 * counter that gives every PendingIntent created here its own request code.
 */
package ru.jalberen.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import ru.jalberen.ECG.R;
import ru.jalberen.settings.SendSettings;

public class NotificationHelper {
    public static final String NOTIFICATIONS_ATES_INFO = "ATES Send/Receiver";
    public static final String NOTIFICATION_CHANNEL_ID = "10001";
    /**
     * Request codes start at 1 and increase by one with each PendingIntent made here, so no two of
     * them collide and overwrite each other's extras.
     */
    private static final AtomicInteger ntfRequestCode = new AtomicInteger();

    /**
     * Below Android O channels do not exist, so this returns null and the builder settings alone
     * apply. On newer versions the channel is registered on every call. For an ID that already
     * exists, the system keeps the channel's earlier importance and sound, so changing those
     * fields in ChannelInfo has no effect on an existing channel.
     */
    private static NotificationChannel createNotificationChannel(Context contextMain, NotificationManagerCompat nm, ChannelInfo chInfo){

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return null;
        }
        int importance = chInfo.getImportance();
        NotificationChannel channel = new NotificationChannel(chInfo.getChannelID(), chInfo.getName(), importance);
        channel.setDescription(chInfo.getDescription());
        // Clearing the channel sound is what silences notifications on Android O and later;
        // builder.setSound below covers older versions.
        if(chInfo.isSilent()){
            channel.setSound(null,null);
        }

        nm.createNotificationChannel(channel);

        return channel;
    }

    /**
     * The tag and id must be the same pair used in showNotification, that is the tag and (int)dt.
     */
    public static void cancelNotification(Context context, String tag, int id){
        getNotificationManager(context).cancel(tag, id);
    }

    public static void cancelNotification(Context context, int id){
        getNotificationManager(context).cancel(id);
    }

    /**
     * Returns null only if building the default PendingIntent throws; showNotification turns that
     * null into a NullPointerException.
     */
    public static Notification createNotification(Context contextMain, String title, String text, int icon, String error, Intent ntfIntent, PendingIntent ntfPendingIntent, int showOneTime, ChannelInfo chInfo) {

        if (ntfPendingIntent == null) {
            try {
                ntfPendingIntent=PendingIntent.getActivity(contextMain, ntfRequestCode.incrementAndGet(), ntfIntent, PendingIntent.FLAG_IMMUTABLE);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        // A null or empty error, or the setting being off, means no details action and a plain
        // notification body.
        boolean showDetail = SendSettings.isShowDetailEnabled() && error!=null && !error.isEmpty();

        PendingIntent detailsPendingIntent = null;
        if(showDetail) {
            Intent i = new Intent(contextMain, chInfo.getNtfDetailClass());
            i.putExtra("title", title);
            i.putExtra("text", text);
            i.putExtra("detail_error", error);

            // Each details action gets its own request code, so it keeps its own extras.
            detailsPendingIntent=PendingIntent.getActivity(contextMain, ntfRequestCode.incrementAndGet(), i, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(contextMain, chInfo.getChannelID())
                .setSmallIcon(icon)
                .setTicker(text)
                .setContentText(text)
                .setContentTitle(title)
                .setContentIntent(ntfPendingIntent);

        if(chInfo.isSilent()){
            builder.setSound(null);
        }

        // Any non-zero showOneTime makes later updates under the same tag and id post silently;
        // zero leaves alerting on every update.
        if (showOneTime!=0) builder.setOnlyAlertOnce(true);

        if (showDetail) {
            setNotificationDetail(contextMain, error, title, detailsPendingIntent, builder);
        }

        NotificationManagerCompat notificationManager = getNotificationManager(contextMain);

        // On Android O and later the channel must exist before the notification is posted, so it
        // is created here before build().
        createNotificationChannel(contextMain, notificationManager, chInfo);

        return builder.build();
    }

    /**
     * The id is the long dt cast to int, which keeps only its low 32 bits: 4294967297L becomes 1,
     * so two different dt values can end up with the same id.
     */
    public static void showNotification(long dt, String tag, Context contextMain, String title, String text, int icon, String error, Intent ntfIntent, PendingIntent ntfPendingIntent, int showOneTime, ChannelInfo chInfo) {

        Notification notification = createNotification(contextMain, title, text, icon, error, ntfIntent, ntfPendingIntent, showOneTime, chInfo);

        NotificationManagerCompat notificationManager = getNotificationManager(contextMain);

        notificationManager.notify(tag, (int)dt, Objects.requireNonNull(notification));
    }

    public static NotificationManagerCompat getNotificationManager(Context contextMain){
        return NotificationManagerCompat.from(contextMain);
    }

    /**
     * Adds one details action with a fixed icon, and a title plus one inbox line per line of the
     * error text.
     */
    private static void setNotificationDetail(Context contextMain, String error, String title, PendingIntent detailsPendingIntent, NotificationCompat.Builder builder){
        int icon = R.drawable.attention;
        String actionTitle = contextMain.getString(R.string.notification_details_title);

        builder.addAction(icon, actionTitle, detailsPendingIntent);

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle(title);
        // The error is split on the platform line separator, so "a\nb" becomes two lines. split()
        // takes its argument as a regular expression.
        String[] s = error.split(System.getProperty("line.separator"));
        for (String item : s) {
            inboxStyle.addLine(item);
        }

        builder.setStyle(inboxStyle);
    }

    /**
     * Mutable holder of the channel settings. Its channelID is used both to create the channel and
     * to build the notification, so both always refer to the same channel.
     */
    public static class ChannelInfo {
        private String name;
        private String description;
        private String channelID;
        private int importance;
        private boolean silent;
        private Class<?> ntfClass;
        private Class<?> ntfDetailClass;

        public ChannelInfo(String name, String description, String channelID, int importance, boolean silent, Class<?> ntfClass, Class<?> ntfDetailClass) {
            this.name = name;
            this.description = description;
            this.channelID = channelID;
            this.importance = importance;
            this.silent = silent;
            this.ntfClass = ntfClass;
            this.ntfDetailClass = ntfDetailClass;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getChannelID() {
            return channelID;
        }

        public void setChannelID(String channelID) {
            this.channelID = channelID;
        }

        public int getImportance() {
            return importance;
        }

        public void setImportance(int importance) {
            this.importance = importance;
        }

        public boolean isSilent() {
            return silent;
        }

        public void setSilent(boolean silent) {
            this.silent = silent;
        }

        public Class<?> getNtfClass() {
            return ntfClass;
        }

        public void setNtfClass(Class<?> ntfClass) {
            this.ntfClass = ntfClass;
        }

        public Class<?> getNtfDetailClass() {
            return ntfDetailClass;
        }

        public void setNtfDetailClass(Class<?> ntfDetailClass) {
            this.ntfDetailClass = ntfDetailClass;
        }
    }
}
