/*
 * Declares the single Check entry point that the HTTP and LAN response checkers implement.
 */
package ru.jalberen.response_delivery;

import java.util.List;

import ru.jalberen.db.mc_object.McRequest;

public interface IDeliveryChecker {
    boolean Check(List<McRequest> requests, IDeliveryCheckerCallback callback);
}
