/*
 * Applies a push message carrying exam results to the local database and announces the outcome as
 * a system notification. handle loads the pending requests, drops errored ones and lets FCMChecker
 * parse the message, which calls back into processDelivery or processInterpretation. process then
 * updates the exam, the patient and each matching request. Only when all of those writes succeed
 * does it show a notification that opens NativeDisplayerActivity on that exam. The requests field
 * is shared between handle and these callbacks and holds the list for the message being processed.
 */
package ru.jalberen.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import ru.jalberen.ECG.R;
import ru.jalberen.application.ApplicationAtes;
import ru.jalberen.db.Database;
import ru.jalberen.db.mc_object.McExamine;
import ru.jalberen.db.mc_object.McPatient;
import ru.jalberen.db.mc_object.McRequest;
import ru.jalberen.display.ates.NativeDisplayerActivity;
import ru.jalberen.response_delivery.IDeliveryCheckerCallback;
import ru.jalberen.response_delivery.McResponseExamInfo;
import ru.jalberen.sender.NotificationViewActivity;
import ru.jalberen.settings.ProgramSettings;
import ru.jalberen.settings.RemoteSendSettings;
import ru.jalberen.utils.NotificationHelper;

public class FCMReceiver implements IDeliveryCheckerCallback
{
    /**
     * Filled by handle for each message; updateDBRequest walks it to mark matching requests as
     * done.
     */
    private List<McRequest> requests = null;
    /**
     * Guards handle against reentry: a second call made while one is running returns at once.
     */
    private boolean active = false;
    /**
     * Holds the number of non-errored requests in the current pass and is reset to 0 afterwards;
     * the accessors are synchronized so other threads can read it.
     */
    private long ProcessingCount = 0;

    public synchronized long getProcessingCount()
    {
        return ProcessingCount;
    }

    public synchronized void setProcessingCount(long processingCount)
    {
        ProcessingCount = processingCount;
    }

    public void handle(Bundle remoteMessage)
    {
        try
        {
            if (active)
                return;
            active = true;
            // Only requests from the database's configured start date onward are read; a null
            // result leaves an empty list.
            List<McRequest> allrequests = Database.readProcessRequests(ApplicationAtes.getAppContext(), Database
                    .getRequestStartDate());
            requests = new LinkedList<>();
            if (allrequests != null)
                for (McRequest request : allrequests)
                    if (request.getStatus() != McRequest.STATUS_ERROR)
                        requests.add(request);
            setProcessingCount(requests.size());
            processRequests(remoteMessage);
            setProcessingCount(0);
        } finally
        {
            // Clearing the flag in finally lets later messages through even if processing throws.
            active = false;
        }

    }

    private void processRequests(Bundle remoteMessage)
    {
        FCMChecker checker = new FCMChecker(remoteMessage, RemoteSendSettings.getInstance());
        checker.Check(requests, this);
    }

    @Override
    public boolean processDelivery(McResponseExamInfo resp)
    {
        return process(resp, false);
    }

    @Override
    public boolean processInterpretation(McResponseExamInfo resp)
    {
        return process(resp, true);
    }

    private boolean process(McResponseExamInfo response, boolean interpretation)
    {
        // The response's source ID is the local exam ID; if no such exam exists, nothing is
        // written and the method returns false.
        long examID = response.getSourceID();
        McExamine ex = Database.readExam(ApplicationAtes.getAppContext(), examID);
        if (ex == null)
            return false;
        boolean needUpdateDatabase = false;
        // An empty referral ID leaves the stored one unchanged; the exam row is written only if
        // the referral or the interpretation changed.
        if (!response.getReferralID().isEmpty())
        {
            ex.setReferralExternalId(response.getReferralID());
            needUpdateDatabase = true;
        }
        if (interpretation)
        {
            ex.setInterpretation(response.getInterpretation());
            needUpdateDatabase = true;
        }
        if (needUpdateDatabase)
            if (!Database.updateExam(ApplicationAtes.getAppContext(), ex))
                return false;
        // Обновляем информацию о пациенте
        McPatient patient = ex.getPatient();
        String last = response.getLastName();
        // In confidential modes the birth date is never overwritten. For example, with stored last
        // name "Abc", a received "A" keeps it, while a received "B" or "Xyz" replaces it; a null
        // received name also keeps it.
        if (ProgramSettings.isConfidentialPatientMode() || ProgramSettings.isConfidentialSendMode())
        {
            String lastName = patient.getLastName();
            // keep the stored last name when the received one is only its initial
            if (last != null && (lastName == null || lastName.isEmpty() || last.length() > 1
                    || !last.equals(lastName.substring(0, 1))))
                patient.setLastName(last);
        } else
        {
            patient.setLastName(last);
            patient.setBirthDate(response.getBirthDate());
        }
        // Middle name, first name and sex are taken from the response in every mode.
        patient.setMiddleName(response.getMiddleName());
        patient.setFirstName(response.getFirstName());
        patient.setSex(response.getSexAsInt());
        if (!Database.updatePatient(ApplicationAtes.getAppContext(), patient))
            return false;
        // Request flags are cleared only after both the exam and the patient writes have
        // succeeded.
        boolean ok = updateDBRequest(examID, interpretation);

        if (ok)
        {
            String notificationText = ex.getPatient().getFullName() + " [" + ex.getRecordedDateAsString() + "]: "
                    + ex.getInterpretation();
            String title;
            if (!interpretation)
                title = ApplicationAtes.getAppContext().getString(R.string.response_delivery_text);
            else
                title = ApplicationAtes.getAppContext().getString(R.string.response_delivery_interpretation_text);
            // Interpretations use the negated exam ID, so delivery and interpretation
            // notifications for the same exam get separate IDs: exam 42 gives 42 and -42. The sign
            // is read back into the notification interpretation extra.
            long id = interpretation ? -ex.getID() : ex.getID();
            onShowSuccess(title, notificationText, (int) id, R.drawable.income, 3, null);
            return true;
        }
        return false;
    }

    private boolean updateDBRequest(long examID, boolean interpretation)
    {
        boolean result = true;
        // Every request with this exam ID is updated and stamped with the current local time. The
        // first failed write stops the loop and returns false; with no match the method returns
        // true.
        for (McRequest request : requests)
            if (examID == request.getExamID())
            {
                if (interpretation)
                    request.setInterpretationNeed(false);
                else
                    request.setDeliveryResponseNeed(false);

                Calendar calendar = Calendar.getInstance();
                Date currentLocalTime = calendar.getTime();
                request.setExecuteDate(currentLocalTime);
                result = Database.updateRequest(ApplicationAtes.getAppContext(), request);
                if (!result)
                    return false;
            }
        return result;
    }

    protected void onShowSuccess(String title, String text, long id, int icon, int priority, String detailError)
    {
        showDeliveryNotification(false, title, text, id, icon, priority, detailError);
    }

    private void showDeliveryNotification(boolean isError, String title, String text, long id, int icon,
                                          int priority, String detailError)
    {
        Context context = ApplicationAtes.getAppContext();
        // Errors open NotificationViewActivity with title, text and detail extras; successes open
        // the exam viewer.
        Class<?> mainActivityClass = isError ? NotificationViewActivity.class : NativeDisplayerActivity.class;
        Intent notificationIntent = new Intent(context, mainActivityClass);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (isError)
        {
            notificationIntent.putExtra("title", title);
            notificationIntent.putExtra("text", text);
            notificationIntent.putExtra("detail_error", detailError);
        }
        notificationIntent.setAction("android.intent.action.MAIN");
        notificationIntent.addCategory("android.intent.category.LAUNCHER");
        notificationIntent.putExtra("run mode", 1);
        notificationIntent.putExtra("examine ID", id);
        notificationIntent.putExtra("from notification", 1);
        notificationIntent.putExtra("notification interpretation", (id >= 0 ? 0 : 1));

        // FLAG_CANCEL_CURRENT drops any pending intent with the same request code, so a newer
        // notification for the same exam carries fresh extras.
        int requestCode = (int) id; // Just use the id of the exam as the
        // request code
        PendingIntent contentIntent;
        try
        {
            contentIntent = PendingIntent.getActivity(context, requestCode, notificationIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationHelper.showNotification(id, "ATES" + id, context, title, text, icon, detailError,
                    notificationIntent, contentIntent, priority, new NotificationHelper.ChannelInfo("ATES Send/Receiver",
                    "ATES Send/Receiver", "10001", NotificationManager.IMPORTANCE_DEFAULT, false,
                    NativeDisplayerActivity.class, NotificationViewActivity.class));
        } catch (java.lang.Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void onErrorText(String title, String text)
    {
        // Errors use ID 0 and priority 0. The caller's title becomes the notification body, and
        // its text becomes the detail shown in NotificationViewActivity.
        showDeliveryNotification(true, ApplicationAtes.getAppContext().getString(R.string.error_title), title, 0,
                R.drawable.attention, 0, text);
    }
}
