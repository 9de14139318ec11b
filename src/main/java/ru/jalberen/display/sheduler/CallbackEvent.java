/*
 * Carries a Displayer along with the event source, so listeners told of a read or a CP change can
 * see which displayer produced it.
 */
package ru.jalberen.display.sheduler;

import java.util.EventObject;

import ru.jalberen.display.ates.Displayer;

public class CallbackEvent extends java.util.EventObject {
	private static final long serialVersionUID = -3930368236973105932L;
	private Displayer displayer;

	public CallbackEvent(Object source) {
		super(source);
	}
	
	public CallbackEvent(Object source, Displayer displayer) {
		super(source);
		this.displayer=displayer;
	}
	
	public Displayer getDisplayer() {
		return displayer;
	}
	
	public void setDisplayer(Displayer displayer) {
		this.displayer=displayer;
	}
}
