/*
 * Receives the two notifications OnCallbackImpl dispatches: a completed read and a CP change.
 */
package ru.jalberen.display.sheduler;

import java.util.EventListener;

public interface CallbackListener extends java.util.EventListener 
{
	public void onCPChanged(CallbackEvent event);
	public void onRead(CallbackEvent event);
}//end  CallbackListener
