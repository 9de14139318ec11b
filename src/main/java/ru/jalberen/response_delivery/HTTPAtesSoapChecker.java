/*
 * Polls an HTTP SOAP service for delivery and interpretation messages about sent requests. It
 * hands each message to an IDeliveryCheckerCallback, then asks the service to delete the messages
 * the callback accepted. receiveHttpMessages sends a GetMessage envelope through Registrator with
 * GetCallback, which stores the reply in the shared resultMessages field that receiveHttpMessages
 * then returns. Both inner callbacks report errors through the callback field that Check sets, so
 * Check must set it before either callback fires.
 */
package ru.jalberen.response_delivery;

import android.util.Log;

import com.renrinia.webservice.AtesBirthDate;
import com.renrinia.webservice.AtesDateTime;
import com.renrinia.webservice.AtesDateTimeTransfer;
import com.renrinia.webservice.DataType;
import com.renrinia.webservice.DelMessageRequest;
import com.renrinia.webservice.DelMessageRequestBody;
import com.renrinia.webservice.DelMessageRequestEnvelope;
import com.renrinia.webservice.DelMessageResponse;
import com.renrinia.webservice.DelMessageResponseBody;
import com.renrinia.webservice.DelMessageResponseEnvelope;
import com.renrinia.webservice.ExamInfo;
import com.renrinia.webservice.GetMessageRequest;
import com.renrinia.webservice.GetMessageRequestBody;
import com.renrinia.webservice.GetMessageRequestEnvelope;
import com.renrinia.webservice.GetMessageResponse;
import com.renrinia.webservice.GetMessageResponseBody;
import com.renrinia.webservice.GetMessageResponseEnvelope;
import com.renrinia.webservice.MessageInfo;
import com.renrinia.webservice.PatientInfo;
import com.renrinia.webservice.Registrator;
import com.renrinia.webservice.RemoteUser;
import com.renrinia.webservice.ResponseValue;
import com.renrinia.webservice.Result;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.jalberen.application.ApplicationAtes;
import ru.jalberen.db.mc_object.McRequest;
import ru.jalberen.http.HTTPUtils;
import ru.jalberen.settings.IRemoteConnectSettings;
import ru.jalberen.settings.Receiver;
import ru.jalberen.settings.Receivers;
import ru.jalberen.settings.ReceiversListSettings;
import ru.jalberen.settings.SendSettings;

public class HTTPAtesSoapChecker implements IDeliveryChecker {

    /**
     * Sent as the count of every GetMessage request.
     */
    public static final int MAX_GET_MESSAGES = 25;

    /**
     * Stores the GetMessage reply in the outer resultMessages field for receiveHttpMessages, and
     * reports a non-OK result code as error text.
     */
    private class GetCallback implements Callback<GetMessageResponseEnvelope>{

        @Override
        public void onResponse(Call<GetMessageResponseEnvelope> call, Response<GetMessageResponseEnvelope> response) {

            // A missing envelope, body or response gives a null serviceResult instead of throwing.
            GetMessageResponseEnvelope envelope = response.body();
            GetMessageResponseBody body = envelope != null ? response.body().getBody() : null;
            GetMessageResponse serviceResult = body != null ? body.getResponse() : null;

            // Writes the outer field, not the local declared below; a null here makes
            // receiveHttpMessages return null, so Check skips that receiver.
            resultMessages = serviceResult;

            // A missing envelope, body or response becomes a result with CODE_GENERIC_ERROR. It then
            // goes through the isOK check instead of being skipped.
            Result.ResultGetMessage resultMessages = serviceResult != null ? serviceResult.getMessages() :
                    new Result.ResultGetMessage(Result.CODE_GENERIC_ERROR, null);

            if(resultMessages != null && !resultMessages.isOK()){
                String errorMsg = Registrator.getDecription(ApplicationAtes.getAppContext(), resultMessages);
                sendErrorText(errorMsg, callback);
            }
        }

        @Override
        public void onFailure(Call<GetMessageResponseEnvelope> call, Throwable e) {
            // Clearing the field means receiveHttpMessages does not return a reply left over from
            // an earlier receiver.
            sendErrorText(e, callback);
            resultMessages = null;
        }
    }

    /**
     * Only reports problems with the DelMessage reply and stores nothing; a missing envelope, body
     * or response counts as CODE_GENERIC_ERROR.
     */
    private class DelCallback implements Callback<DelMessageResponseEnvelope>{

        @Override
        public void onResponse(Call<DelMessageResponseEnvelope> call, Response<DelMessageResponseEnvelope> response) {
            DelMessageResponseEnvelope envelope = response.body();
            DelMessageResponseBody body = envelope != null ? response.body().getBody() : null;
            DelMessageResponse serviceResult = body != null ? body.getResponse() : null;

            Result resultMessages = serviceResult != null ? serviceResult.getMessages() :
                    new Result(Result.CODE_GENERIC_ERROR);

            if(resultMessages != null && !resultMessages.isOK()){
                String errorMsg = Registrator.getDecription(ApplicationAtes.getAppContext(), resultMessages);
                sendErrorText(errorMsg, callback);
            }
        }

        @Override
        public void onFailure(Call<DelMessageResponseEnvelope> call, Throwable e) {
            sendErrorText(e, callback);
        }
    }

    private IRemoteConnectSettings httpCheckerSettings;
    private GetCallback getCallback = new GetCallback();
    private DelCallback deleteCallback = new DelCallback();

    /**
     * GetCallback writes this field and receiveHttpMessages reads it right after
     * Registrator.getMessage returns true.
     */
    private GetMessageResponse resultMessages;
    /**
     * Set at the start of each Check call; sendErrorText drops messages when it is null.
     */
    private IDeliveryCheckerCallback callback;

    public HTTPAtesSoapChecker(IRemoteConnectSettings httpCheckerSettings){
        setHttpCheckerSettings(httpCheckerSettings);
    }

    /**
     * Returns true in every case; a failure for one receiver is caught and printed and the loop
     * moves on, so the caller learns of errors only through onErrorText.
     */
    @Override
    public boolean Check(List<McRequest> requests, IDeliveryCheckerCallback callback) {
        this.callback = callback;
        Result.ResultGetMessage resultGetMessage = null;
        Receiver r;
        Receivers rl = ReceiversListSettings.getReceivers();

        for(McRequest request : requests){
            // HTTP receivers only; LANChecker handles LAN ones.
            if(request.getReceiverType() != SendSettings.EXPORT_TYPE_HTTP){
                continue;
            }

            // A receiver from the configured list supplies its stored user and password; otherwise
            // a Receiver is built with the request's receiver value for both string arguments.
            int index = ReceiversListSettings.hasAddress(rl, request.getReceiverValue());

            if(index >= 0){
                r = rl.get(index);
            } else {
                r = new Receiver(SendSettings.EXPORT_TYPE_HTTP, request.getReceiverValue(), request.getReceiverValue(), false);
            }

            try {
                GetMessageResponse serviceResult = receiveHttpMessages(r);

                resultGetMessage = serviceResult != null ? serviceResult.getMessages() : null;

                // When the result fails isAlmostOK, nothing is handed to the callback or deleted
                // for this receiver.
                if(resultGetMessage != null && resultGetMessage.isAlmostOK()){
                    List<ExamInfo> messagesList = resultGetMessage.getData();

                    if(messagesList != null) {
                        List<Integer> retrievedIDs = new ArrayList<>();

                        // Only exams that processExamInfo accepts are queued for deletion; the
                        // rest stay on the service to be fetched again. An exception from any exam
                        // skips the remaining exams and the delete for this receiver.
                        for (ExamInfo info : messagesList) {
                            if (processExamInfo(info, callback))
                                retrievedIDs.add(info.getMessageID());
                        }

                        // All accepted IDs go out in one DelMessage request, and its boolean
                        // result is not used.
                        deleteMessages(r, retrievedIDs);
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        return true;
    }


    /**
     * Uses the receiver's user and password, the same credentials used to fetch the messages. A
     * null or empty list returns true without contacting the service; otherwise it returns what
     * Registrator.deleteMessage returns.
     */
    private boolean deleteMessages(Receiver receiver, @SuppressWarnings("SameParameterValue") List<Integer> retrievedIDs) {
        if(retrievedIDs == null || retrievedIDs.size() == 0){
            return true;
        }

        Registrator iRegistrator;
        String correctedURL = getCorrectURL(receiver);

        iRegistrator = new Registrator(correctedURL);

        final DelMessageRequestEnvelope reqEnvelope = new DelMessageRequestEnvelope();
        DelMessageRequestBody body = new DelMessageRequestBody();
        DelMessageRequest request = new DelMessageRequest();

        String senderUserName = receiver.getValue(Receiver.HTTP_VALUE_INDEX_USER);
        String senderPassword = receiver.getValue(Receiver.HTTP_VALUE_INDEX_PASSWORD);

        request.setSender(new RemoteUser(senderUserName, senderPassword));
        request.setMessageID(retrievedIDs);

        body.setRequest(request);

        reqEnvelope.setBody(body);

        return iRegistrator.deleteMessage(reqEnvelope, deleteCallback);
    }

    /**
     * Returns true when the message may be deleted. An exam with neither value is accepted without
     * calling the callback. Otherwise exactly one callback runs, processInterpretation if an
     * interpretation value exists, else processDelivery, and its answer is returned.
     */
    private boolean processExamInfo(ExamInfo examInfo, IDeliveryCheckerCallback callback) throws Exception{

        ResponseValue delivery = examInfo.getDelivery();
        ResponseValue interpretation = examInfo.getInterpretation();
        boolean hasInterpretation = interpretation != null && interpretation.hasState(ResponseValue.StateType.HAS_VALUE);
        boolean hasDelivery = delivery != null && delivery.hasState(ResponseValue.StateType.HAS_VALUE);

        if(!hasInterpretation && !hasDelivery){
            return true;
        }

        McResponseExamInfo mcResponseExamInfo = examInfo2ResponseInfo(examInfo);

        boolean ret = false;

        if(!hasInterpretation){
            ret = callback.processDelivery(mcResponseExamInfo);
        }

        if(hasInterpretation){
            ret |= callback.processInterpretation(mcResponseExamInfo);
        }

        return ret;
    }

    /**
     * Fields whose source is null keep their defaults; a null exam gives null.
     */
    private McResponseExamInfo examInfo2ResponseInfo(ExamInfo examInfo) throws Exception{
        if(examInfo == null){
            return null;
        }

        McResponseExamInfo mcInfo = new McResponseExamInfo();
        PatientInfo pInfo = examInfo.getPatientInfo();

        // The source ID fills both ID and SourceID, narrowed by intValue() before being widened
        // back to long.
        if(examInfo.getSourceID() != null) {
            mcInfo.setID(examInfo.getSourceID().intValue());
            mcInfo.setSourceID(examInfo.getSourceID().intValue());
        }

        if(pInfo != null){
            mcInfo.setCode(pInfo.getCode());
            mcInfo.setLastName(pInfo.getLName());
            mcInfo.setMiddleName(pInfo.getMName());
            mcInfo.setFirstName(pInfo.getFName());
            mcInfo.setSex(pInfo.getSex());
            mcInfo.setReferralID(examInfo.getReferralID());

            AtesBirthDate birthDate = pInfo.getBirthDate();

            if(birthDate != null){
                // This is the pattern McResponseExamInfo.getBirthDate parses, so the string reads
                // back there.
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

                mcInfo.setBirthDateString(sdf.format(birthDate));
            }
        }

        AtesDateTime examDate = examInfo.getDatetime();

        if(examDate != null){
            AtesDateTimeTransfer atesDateTimeTransfer = new AtesDateTimeTransfer();
            String s = atesDateTimeTransfer.write(examDate);

            mcInfo.setDateString(s);
        }

        ResponseValue interpretation = examInfo.getInterpretation();

        // Only an interpretation marked HAS_VALUE is copied; no delivery value is stored.
        if(interpretation != null && interpretation.hasState(ResponseValue.StateType.HAS_VALUE)){
            mcInfo.setInterpretation(interpretation.getValue());
        }

        return mcInfo;
    }

    /**
     * Asks for up to MAX_GET_MESSAGES messages of the two text types below, using the receiver's
     * credentials. When getMessage reports true it returns the resultMessages field, which holds
     * this call's reply only if GetCallback has already run by then; otherwise it returns null.
     */
    private GetMessageResponse receiveHttpMessages(Receiver receiver){

        Registrator iRegistrator;

        String correctedURL = getCorrectURL(receiver);

        iRegistrator = new Registrator(correctedURL);

        final GetMessageRequestEnvelope reqEnvelope = new GetMessageRequestEnvelope();
        GetMessageRequestBody body = new GetMessageRequestBody();
        GetMessageRequest request = new GetMessageRequest();

        request.setCount(MAX_GET_MESSAGES);

        String senderUserName = receiver.getValue(Receiver.HTTP_VALUE_INDEX_USER);
        String senderPassword = receiver.getValue(Receiver.HTTP_VALUE_INDEX_PASSWORD);

        request.setSender(new RemoteUser(senderUserName, senderPassword));

        List<DataType> dataTypes = new ArrayList<>();

        dataTypes.add(DataType.TXT_DELIVERY); //Получение доставки заключения
        dataTypes.add(DataType.TXT_INTERPRETATION); //Получение заключения

        MessageInfo messageInfo = new MessageInfo();

        messageInfo.setType(dataTypes);

        request.setMessageInfo(messageInfo);
        body.setRequest(request);
        reqEnvelope.setBody(body);

        if(iRegistrator.getMessage(reqEnvelope, getCallback)){
            return resultMessages;
        } else {
            return null;
        }
    }

    /**
     * Passes the receiver's address to HTTPUtils.getURLWithScheme with "https", then appends a
     * slash when missing, so "svc" becomes "svc/".
     */
    private String getCorrectURL(Receiver receiver) {
        String correctedURL = receiver.getValue();

        correctedURL = HTTPUtils.getURLWithScheme(correctedURL, "https");

        if(!correctedURL.toLowerCase().endsWith("/")){
            correctedURL += "/";
        }

        return correctedURL;
    }

    /**
     * Sends the same text as both arguments of onErrorText.
     */
    protected void sendErrorText(String msg, IDeliveryCheckerCallback callback){
        if(callback != null) {
            callback.onErrorText(msg, msg);
        }
    }

    /**
     * The first text is the exception message. The second puts the POP host from the settings, the
     * localized message and the stack trace on separate lines.
     */
    protected void sendErrorText(Throwable e, IDeliveryCheckerCallback callback) {
        e.printStackTrace();

        if (callback != null) {
            callback.onErrorText(e.getMessage(), getHttpCheckerSettings().getPopHost() + "\n" + e.getLocalizedMessage() + "\n" + Log.getStackTraceString(e));
        }
    }

    public IRemoteConnectSettings getHttpCheckerSettings() {
        return httpCheckerSettings;
    }

    public void setHttpCheckerSettings(IRemoteConnectSettings httpCheckerSettings) {
        this.httpCheckerSettings = httpCheckerSettings;
    }
}
