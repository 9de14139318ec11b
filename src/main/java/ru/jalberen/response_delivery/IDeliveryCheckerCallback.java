/*
 * Receives parsed responses and errors; returning true lets the checker delete the response from
 * its source.
 */
package ru.jalberen.response_delivery;

public interface IDeliveryCheckerCallback {
    boolean processDelivery(McResponseExamInfo deliveryInfo);
    boolean processInterpretation(McResponseExamInfo interpretationInfo);

    void onErrorText(String fullText, String displayText);
}
