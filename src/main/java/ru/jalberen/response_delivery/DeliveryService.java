/*
 * Runs one delivery pass on the worker thread. It loads the requests the database reports as in
 * process since the request start date, drops those in error, and groups the rest by receiver
 * type. Each group goes to an e-mail, LAN or HTTP checker, with this service as the callback. A
 * reported delivery or interpretation is matched by exam ID against the loaded requests, written
 * to the exam, its patient and the request, and announced with a notification. onErrorText turns
 * an error report into an error notification.
 */
package ru.jalberen.response_delivery;

import android.app.Notification;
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
import ru.jalberen.utils.NotificationHelper;

public class DeliveryService extends BaseService implements IDeliveryCheckerCallback {
    /**
     * Set at the start of each pass; process and updateDBRequest search it when a response is
     * reported.
     */
    private List<McRequest> requests = null;

    public DeliveryService() {
        super("ru.jalberen.ResponseDelivery.DeliveryService");
    }

    /**
     * Makes a call that arrives during a running pass return at once without doing anything.
     */
    private boolean active = false;

    protected void handleBroadcastIntent(Intent intent) {
        //TODO: Тут, возможно, еще нужно атомарное что-то делать.
        try {
            if (active) {
                return;
            }
            active = true;
            List<McRequest> allRequests = Database.readProcessRequests(getApplicationContext(), Database.getRequestStartDate());
            requests = new LinkedList<McRequest>();
            for (McRequest request : allRequests) {
                if (request.getStatus() == McRequest.STATUS_ERROR) {
                    continue;
                }
                requests.add(request);
            }
            //Устанавливаем количество обрабатываемых запросов, чтобы смогли распределиться внешние триггеры
            setProcessingCount(requests.size());
            processRequests(requests);
            //Обработку закончили, обнуляем
            setProcessingCount(0);
        } finally {
            // Cleared in finally so that an exception during the pass does not block later passes.
            active = false;
        }
    }

    private void processRequests(List<McRequest> requests) {
        if (requests == null || requests.size() == 0) {
            return;
        }
        List<McRequest> EMailRequests = new LinkedList<McRequest>();
        List<McRequest> LANRequests = new LinkedList<McRequest>();
        List<McRequest> AtesSoapRequests = new LinkedList<McRequest>();

        for (McRequest request: requests) {
            // Any other receiver type is ignored.
            switch (request.getReceiverType()){
                case SendSettings.EXPORT_TYPE_EMAIL: EMailRequests.add(request); break;
                case SendSettings.EXPORT_TYPE_LAN: LANRequests.add(request); break;
                case SendSettings.EXPORT_TYPE_HTTP: AtesSoapRequests.add(request); break;
            }
        }

        if (!EMailRequests.isEmpty()){
            new EMailChecker(RemoteSendSettings.getInstance()).Check(EMailRequests, this);
        }
        if (!LANRequests.isEmpty()) {
            new LANChecker(RemoteSendSettings.getInstance()).Check(LANRequests, this);
        }
        if (!AtesSoapRequests.isEmpty()) {
            new HTTPAtesSoapChecker(RemoteSendSettings.getInstance()).Check(AtesSoapRequests, this);
        }
    }

    public boolean processDelivery(McResponseExamInfo response) {
        return process(response, false);
    }

    public boolean processInterpretation(McResponseExamInfo response) {
        return process(response, true);
    }

    /**
     * Applies the response to the first request whose exam ID equals the response's source ID.
     * Returns false if no request matches, the exam is missing or a database write fails, and true
     * once the request is updated and the notification attempted.
     */
    private boolean process(McResponseExamInfo response, boolean interpretation) {
        for (McRequest request : requests) {
            if (response.getSourceID() == request.getExamID()) {
                long sourceID = response.getSourceID();
                McExamine exam = Database.readExam(getApplicationContext(), sourceID);
                if (exam == null) {
                    return false;
                }

                Boolean isNeedSave = false;
                String referralID = response.getReferralID();
                // An empty referral ID leaves the exam's external referral unchanged.
                if (!referralID.isEmpty()) {
                    exam.setReferralExternalId(referralID);
                    isNeedSave = true;
                }

                if (interpretation) {
                    exam.setInterpretation(response.getInterpretation());
                    isNeedSave = true;
                }

                if (isNeedSave) {
                    if (!Database.updateExam(getApplicationContext(), exam)) {
                        return false;
                    }
                }

                McPatient patient = exam.getPatient();
                String lastName = response.getLastName();
                // In either confidential mode the birth date is kept. The last name is replaced
                // only if the new one is non-null and either the stored one is empty, the new one
                // is longer than one letter, or it differs from the stored first letter: stored
                // "Lee" stays for "L" but becomes "M" or "Leeds".
                if (ProgramSettings.isConfidentialPatientMode() || ProgramSettings.isConfidentialSendMode()) {
                    String lastNameOld = patient.getLastName();
                    if (lastName != null && (lastNameOld == null || lastNameOld.isEmpty() || (lastName.length() > 1 || !lastName.equals(lastNameOld.substring(0, 1))))) {
                        patient.setLastName(lastName);
                    }
                } else {
                    patient.setLastName(lastName);
                    patient.setBirthDate(response.getBirthDate());
                }
                // First name, middle name and sex are overwritten in every mode.
                patient.setMiddleName(response.getMiddleName());
                patient.setFirstName(response.getFirstName());
                int sex = response.getSexAsInt();
                patient.setSex(sex);

                if (!Database.updatePatient(getApplicationContext(), patient)) {
                    return false;
                }

                // The notification ID is the exam ID, negated for an interpretation, so a delivery
                // notice and an interpretation notice for the same exam get separate IDs.
                if (updateDBRequest(sourceID, interpretation)) {
                    String DateOfIssue = exam.getRecordedDateAsString();
                    String Interpretation = exam.getInterpretation();
                    String text = exam.getPatient().getFullName() + " [" + DateOfIssue + "]: " + Interpretation;
                    showDeliveryNotification(false,
                            getApplicationContext().getString((!interpretation) ? R.string.response_delivery_text : R.string.response_delivery_interpretation_text),
                            text,
                            (int) (interpretation ? -exam.getID() : exam.getID()),
                            R.drawable.income, 3, null);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Marks every request for the exam as done for this kind of response and stamps it with the
     * current time. Returns false at the first failed write, leaving later matches unchanged, and
     * true otherwise, including when no request matches.
     */
    private boolean updateDBRequest(long sourceID, boolean interpretation) {
        for (McRequest request : requests) {
            if (sourceID == request.getExamID()) {

                // выполнение запроса (вышли данные или заключение)
                if (interpretation) {
                    request.setInterpretationNeed(false);
                } else {
                    request.setDeliveryResponseNeed(false);
                }
                request.setExecuteDate(Calendar.getInstance().getTime());

                if (!Database.updateRequest(getApplicationContext(), request)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Errors open NotificationViewActivity with the title, text and detail as extras, and other
     * notices open NativeDisplayerActivity. Both carry the run mode and the ID, plus a type flag
     * that is 1 only for a negative ID, matching the sign set in process.
     */
    protected void showDeliveryNotification(boolean isError, String title, String text, long uniqId, int icon, int priority, String moreText) {
        Context appContext = getApplicationContext();
        Intent intent = new Intent(appContext, isError ? NotificationViewActivity.class : NativeDisplayerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (isError) {
            // данные об ошибке
            intent.putExtra("title", title);
            intent.putExtra("text", text);
            intent.putExtra("detail_error", moreText);
        }

        // передадим ID и "внимание: выгрузка"
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.putExtra("run mode", 1);

        // ID исследования
        intent.putExtra("examine ID", uniqId);

        // с уведомления
        intent.putExtra("from notification", 1);

        // тип: 0 - исследование, 1 - заключение
        intent.putExtra("notification interpretation", (uniqId >= 0) ? 0 : 1);

        // запускается активити из пендинга
        PendingIntent pending = null;
        try {
            // The request code is the ID, so each exam and notice type gets its own PendingIntent,
            // and FLAG_CANCEL_CURRENT replaces an earlier one with the same code. Android 12 and
            // later require a mutability flag such as FLAG_IMMUTABLE.
            pending = PendingIntent.getActivity(appContext, (int) uniqId, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationHelper.showNotification(uniqId,
                    "ATES" + uniqId,
                    appContext,
                    title,
                    text,
                    icon,
                    moreText,
                    intent,
                    pending,
                    priority,
                    new NotificationHelper.ChannelInfo(
                            "ATES Send/Receiver",
                            "ATES Send/Receiver",
                            "10001",
                            NotificationManager.IMPORTANCE_DEFAULT,
                            false,
                            NativeDisplayerActivity.class,
                            NotificationViewActivity.class));
        } catch (Exception e) {
            // A failure while building or showing the notification is printed and swallowed, so
            // the caller's result does not depend on it.
            e.printStackTrace();
        }
    }

    /**
     * Error notices always pass ID 0, so each one reuses request code 0 and cancels the previous
     * error's PendingIntent.
     */
    @Override
    public void onErrorText(String text, String detail) {
        showDeliveryNotification(true,
                getApplicationContext().getString(R.string.error_title),
                text,
                0,
                R.drawable.attention, Notification.PRIORITY_DEFAULT, detail);
    }
}
