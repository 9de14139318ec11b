/*
 * Checks outstanding exam requests for responses and writes the results into the database, on each
 * step of ForegroundBaseService's handler loop. handleBroadcastIntent loads the requests that are
 * not in error state into the requests field and splits them by channel among the e-mail, LAN and
 * HTTP SOAP checkers. The checkers report back through processDelivery, processInterpretation and
 * onErrorText. Each result finds the matching request by exam id, updates the exam, the patient
 * and the request rows, and then posts a user notification. Those callbacks read the requests
 * field set by the most recent handleBroadcastIntent.
 */
package ru.jalberen.response_delivery;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import ru.jalberen.ECG.R;
import ru.jalberen.db.Database;
import ru.jalberen.db.mc_object.McExamine;
import ru.jalberen.db.mc_object.McPatient;
import ru.jalberen.db.mc_object.McRequest;
import ru.jalberen.display.ates.NativeDisplayerActivity;
import ru.jalberen.mail.EMailChecker;
import ru.jalberen.sender.NotificationViewActivity;
import ru.jalberen.settings.ProgramSettings;
import ru.jalberen.settings.RemoteSendSettings;
import ru.jalberen.settings.SendSettings;
import ru.jalberen.utils.Logging;
import ru.jalberen.utils.NotificationHelper;

public class ForegroundDeliveryService extends ForegroundBaseService implements IDeliveryCheckerCallback {

    /**
     * Shared with the checker callbacks, which look up the request for a response's source id
     * here; it stays null until the first step runs.
     */
    private List<McRequest> requests = null;
    /**
     * Re-entry guard for handleBroadcastIntent; the finally block always clears it, even if a
     * checker throws.
     */
    private boolean active;

    public ForegroundDeliveryService() {
        super("ru.jalberen.ResponseDelivery.ForegroundDeliveryService");
        active = false;
    }

    protected void handleBroadcastIntent(Intent intent) {
        try {
            // A nested call while a pass is running returns without doing anything.
            if (active)
                return;
            active = true;
            long requestDate = Database.getRequestStartDate();
            List<McRequest> lstReq = Database.readProcessRequests(getApplicationContext(), requestDate);
            requests = new LinkedList<>();
            for (McRequest req : lstReq) {
                if (req.getStatus() == McRequest.STATUS_ERROR) {
                    continue;
                }
                requests.add(req);
            }
            // The count reports how many requests this pass is working through and drops back to 0
            // after all checkers return; an exception skips that reset.
            setProcessingCount(requests.size());
            processRequests(requests);
            setProcessingCount(0);

        } finally {
            active = false;
        }
    }

    /**
     * Does nothing for a null or empty list, so no checker objects are built on idle steps.
     */
    private void processRequests(List<McRequest> reqs) {
        if ((reqs == null) || (reqs.size() == 0)) {
            return;
        }

        List<McRequest> emailReqs = new LinkedList<>();
        List<McRequest> lanReqs = new LinkedList<>();
        List<McRequest> soapHttpReqs = new LinkedList<>();
        // разделяем запросы по каналам связи (2 - HTTP SOAP, 1 - LAN, 0 - e-mail)
        for (McRequest req : reqs) {
            // Requests whose receiver type is none of the three export types fall into no list and
            // are not checked.
            if (req.getReceiverType() == SendSettings.EXPORT_TYPE_HTTP) {
                soapHttpReqs.add(req);
                continue;
            }
            if (req.getReceiverType() == SendSettings.EXPORT_TYPE_LAN) {
                lanReqs.add(req);
                continue;
            }
            if (req.getReceiverType() == SendSettings.EXPORT_TYPE_EMAIL) {
                emailReqs.add(req);
            }
        }
        //  проверяем запросы
        if (!emailReqs.isEmpty()) {
            EMailChecker chk = new EMailChecker(RemoteSendSettings.getInstance());
            chk.Check(emailReqs, this);
        }
        if (!lanReqs.isEmpty()) {
            LANChecker chk = new LANChecker(RemoteSendSettings.getInstance());
            chk.Check(lanReqs, this);
        }
        if (!soapHttpReqs.isEmpty()) {
            HTTPAtesSoapChecker chk = new HTTPAtesSoapChecker(RemoteSendSettings.getInstance());
            chk.Check(soapHttpReqs, this);
        }
    }

    @Override
    public boolean processDelivery(McResponseExamInfo response) {
        return process(response, false);
    }

    @Override
    public boolean processInterpretation(McResponseExamInfo response) {
        return process(response, true);
    }

    // обработка принятого заключения и обновление данных пациента (если разрешено)
    private boolean process(McResponseExamInfo response, boolean isInterpretation) {
        // Returns true only when a matching request's exam, patient and request rows were all
        // written; a missing exam or a failed update returns false, and a response matching no
        // request also returns false.
        Logging.d(getClass().getName(), "==> process...");

        long source_id = response.getSourceID();
        for (McRequest req : requests) {
            if (source_id != req.getExamID())
                continue;
            // обновление данных исследования и пациента в БД
            McExamine exam = null;
            exam = Database.readExam(getApplicationContext(), source_id);
            if (exam == null) {
                return false;
            }

            Boolean updateExam = false;
            // A non-empty referral id alone is enough to rewrite the exam row, even for a plain
            // delivery response.
            if (!response.getReferralID().isEmpty()) {
                // Если в ответе содержится внешний идентификатор направления, то сохраняем его в БД
                exam.setReferralExternalId(response.getReferralID());
                updateExam = true;
            }

            // обновляем у исследования поле заключения
            if (isInterpretation) {
                updateExam = true;
                exam.setInterpretation(response.getInterpretation());
            }

            if (updateExam) {
                if (!Database.updateExam(getApplicationContext(), exam)) {
                    return false;
                }
            }

            // обновляем у пациента данные
            McPatient patient = exam.getPatient();
            String lastName = response.getLastName();
            // In confidential modes the stored name may be just an initial and the birth date is
            // kept. For example, stored "Smith" with incoming "S" stays "Smith", while incoming
            // "T" or "Smithe" replaces it; a null incoming name never overwrites.
            if (ProgramSettings.isConfidentialPatientMode() || ProgramSettings.isConfidentialSendMode()) {
                String oldLastName = patient.getLastName();
                if ((lastName != null) && ((oldLastName == null) || oldLastName.isEmpty() ||
                        ((lastName.length() > 1) || (lastName.equals(oldLastName.substring(0, 1)) == false)))) {
                    patient.setLastName(lastName);
                }
            } else {
                patient.setLastName(lastName);
                patient.setBirthDate(response.getBirthDate());
            }
            patient.setMiddleName(response.getMiddleName());
            patient.setFirstName(response.getFirstName());

            // First name, middle name and sex are always overwritten from the response, in any
            // privacy mode.
            patient.setSex(response.getSexAsInt());

            Logging.d(getClass().getName(), "Database.updatePatient");

            if (!Database.updatePatient(getApplicationContext(), patient)) {
                return false;
            }

            // Only when every request row for the exam was updated does a notification go out and
            // the method return true.
            if (updateDBRequest(source_id, isInterpretation)) {
                String notiffyText = exam.getPatient().getFullName() + " [" + exam.getRecordedDateAsString() + "]: " + exam.getInterpretation();
                Logging.d(getClass().getName(), "Database.updateDBRequest => " + notiffyText);

                String title = getApplicationContext().getString(isInterpretation ? R.string.response_delivery_interpretation_text : R.string.response_delivery_text);
                long examineId = exam.getID();

                // The sign of the id separates the two kinds: exam 42 gives id 42 for a delivery
                // and -42 for an interpretation, so both can be shown at once.
                showDeliveryNotification(false, title, notiffyText, (int) (isInterpretation ? -examineId : examineId), R.drawable.income, 3, null);
                return true;
            }
        }

        return false;
    }

    // обновляем статус в БД принятого запроса
    private boolean updateDBRequest(long source_id, boolean isInterpretation) {
        // Updates every request with this exam id, not just the first, and stops at the first
        // failed database write.
        for (McRequest req : requests) {
            long examID = req.getExamID();
            if (source_id != examID) {
                continue;
            }

            if (isInterpretation) {
                req.setInterpretationNeed(false);
            } else {
                req.setDeliveryResponseNeed(false);
            }
            // Records when the response was processed, on the request row written just below.
            req.setExecuteDate(Calendar.getInstance().getTime());
            if (!Database.updateRequest(getApplicationContext(), req)) {
                return false;
            }
        }
        return true;
    }

    protected void showDeliveryNotification(boolean isError, String title, String text, long examineId, int iconId, int importance, String detail) {
        Context context = getApplicationContext();
        Intent notificationIntent = new Intent(context, !isError ? NativeDisplayerActivity.class : NotificationViewActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (isError) {
            notificationIntent.putExtra("title", title);
            notificationIntent.putExtra("text", text);
            notificationIntent.putExtra("detail_error", detail);
        }

        notificationIntent.setAction("android.intent.action.MAIN");
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.putExtra("run mode", 1);
        notificationIntent.putExtra("examine ID", examineId);
        notificationIntent.putExtra("from notification", 1);
        // A negative id marks an interpretation: -42 sets this extra to 1 and 42 sets it to 0;
        // error notifications use id 0 and so get 0.
        notificationIntent.putExtra("notification interpretation", (examineId >= 0) ? 0 : 1);

        // One channel per notification id, for example "ATES-42" for an interpretation of exam 42.
        String CHANNEL_ID = "ATES" + examineId;
        String CHANNEL_DESCRIPTION = "ATES Send/Receiver";

        try {
            // The request code is the id cast to int, and FLAG_CANCEL_CURRENT replaces an older
            // pending intent with the same code so its extras are current.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) examineId,
                    notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationHelper.showNotification(examineId,
                    CHANNEL_ID,
                    context,
                    title,
                    text,
                    iconId, detail, notificationIntent,
                    pendingIntent, importance,
                    new NotificationHelper.ChannelInfo("ATES Send/Receiver",
                            CHANNEL_DESCRIPTION,
                            "10001",
                            NotificationManager.IMPORTANCE_DEFAULT, false,
                            notificationIntent.getClass(), NotificationViewActivity.class));
        } catch (Exception err) {
            // A failure to show the notification is only printed, so a checker's callback never
            // sees an exception from here.
            err.printStackTrace();
        }
    }

    @Override
    public void onErrorText(String mess, String detail) {
        // Errors are shown with id 0 and open NotificationViewActivity, which receives the message
        // and detail as extras.
        showDeliveryNotification(true, getApplicationContext().getString(R.string.error_title), mess, 0, R.drawable.attention, 0, detail);
    }
}
