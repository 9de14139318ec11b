/*
 * Turns the text payload of a push message into a parsed exam response and hands it to a delivery
 * callback. An interpretation field takes precedence over a response field. The chosen field is
 * trimmed, split into lines and parsed by ContentParser. The parsed result then goes to
 * processInterpretation or processDelivery to match the field it came from.
 */
package ru.jalberen.fcm;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.jalberen.db.mc_object.McRequest;
import ru.jalberen.response_delivery.ContentParser;
import ru.jalberen.response_delivery.IDeliveryChecker;
import ru.jalberen.response_delivery.IDeliveryCheckerCallback;
import ru.jalberen.response_delivery.McResponseExamInfo;
import ru.jalberen.settings.IRemoteConnectSettings;

class FCMChecker implements IDeliveryChecker
{
    // переменная для проверки соединения

    private IRemoteConnectSettings checkerSettings;

    private final Bundle remoteMessage;

    public FCMChecker(Bundle remoteMessage, IRemoteConnectSettings checkerSettings)
    {
        super();
        this.remoteMessage = remoteMessage;
        setCheckerSettings(checkerSettings);
    }

    @Override
    public boolean Check(List<McRequest> requestsDB, IDeliveryCheckerCallback callback)
    {
        String response = remoteMessage.getString("response");
        String interpretation = remoteMessage.getString("interpretation");
        // Null or whitespace-only fields count as absent, so a message with only spaces in both
        // fields triggers no callback.
        boolean bInterpretation = interpretation != null && !interpretation.trim().isEmpty();
        boolean bResponse = !(response == null || response.trim().isEmpty());
        if (bInterpretation || bResponse)
        {
            // Splits on LF or CRLF: "A\r\nB\n" trims to "A\r\nB" and yields [A, B].
            String[] strings = (bInterpretation ? interpretation : response).trim().split("\r?\n");
            McResponseExamInfo recs = ContentParser.readResponseContent(new ArrayList<>(Arrays.asList(strings)));
            // A null parse result is dropped without any callback.
            if (recs != null)
            {
                if (bInterpretation)
                    callback.processInterpretation(recs);
                else
                    callback.processDelivery(recs);
            }
        }
        return false;
    }

    public IRemoteConnectSettings getCheckerSettings()
    {
        return checkerSettings;
    }

    public void setCheckerSettings(IRemoteConnectSettings settings)
    {
        checkerSettings = settings;
    }
}
