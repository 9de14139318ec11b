/*
 * Receives a sender's final result, progress values and text messages, each with a SenderEvent
 * describing the send.
 */
package ru.jalberen.sender;

import java.util.EventListener;

/**
 * Интерфейс слушателя событий отправки.
 */
public interface SenderListener extends EventListener {
	 void onSendResult(SenderEvent ev);
	 void onSendProgress(SenderEvent ev, int progress);
	 void onSendText(SenderEvent evt, String text);
}
