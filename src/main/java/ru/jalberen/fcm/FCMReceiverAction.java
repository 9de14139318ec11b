/*
 * Provides a variant of FCMReceiver for use inside an activity: on success it opens the exam
 * viewer for a result instead of posting a notification.
 */
package ru.jalberen.fcm;

import android.app.Activity;
import android.content.Intent;

import ru.jalberen.display.ates.NativeDisplayerActivity;

public class FCMReceiverAction extends FCMReceiver
{
    private final int ResulCode;
    private final Activity context;

    public FCMReceiverAction(Activity context, int ResulCode)
    {
        super();
        this.context = context;
        this.ResulCode = ResulCode;
    }

    @Override
    protected void onShowSuccess(String title, String text, long id, int icon, int priority, String detailError)
    {
        Intent intent = new Intent(context, NativeDisplayerActivity.class);
        intent.putExtra("run mode", 1);
        intent.putExtra("examine ID", id);
        intent.putExtra("from notification", 1);
        intent.putExtra("notification interpretation", (id >= 0 ? 0 : 1));
        // Title, text, icon and priority are ignored; the result arrives in the host activity's
        // onActivityResult under ResulCode.
        context.startActivityForResult(intent, ResulCode);
    }
}
