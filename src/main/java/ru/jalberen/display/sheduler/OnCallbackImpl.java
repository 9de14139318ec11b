/*
 * Keeps one process-wide list of CallbackListener objects and dispatches read and CP events to
 * them. Adding and removing lock on the instance. Each fire method copies the list under that same
 * lock and then calls the listeners outside it, so a listener may register or unregister during a
 * callback without disturbing the loop in progress.
 */
package ru.jalberen.display.sheduler;

import java.util.ArrayList;

import ru.jalberen.display.ates.Displayer;

public class OnCallbackImpl  {
  private static OnCallbackImpl instance = new OnCallbackImpl();

  public static OnCallbackImpl getInstance(){
    return instance;
  }
  
  /**
   * Duplicates are kept: a listener added twice is called twice per event, and one remove drops
   * only one entry.
   */
  private ArrayList<CallbackListener> listeners;
  
  private OnCallbackImpl(){
    listeners = new ArrayList<CallbackListener>();
  }
 
  public synchronized void addReadCallbackListener(CallbackListener listener){
    listeners.add(listener);
  }

  public synchronized void removeReadCallbackListener(CallbackListener listener){
    listeners.remove(listener);
  }

  protected void fireReadCallback(Displayer displayer){
	CallbackEvent event = new CallbackEvent(this,displayer);
    ArrayList<CallbackListener> tmp;
    synchronized(this){
      tmp = (ArrayList<CallbackListener>) listeners.clone();
    }
    for(int i =0;i<tmp.size();i++){
      tmp.get(i).onRead(event);
    }
  }
  protected void fireCPCallback(Displayer displayer){
	CallbackEvent event = new CallbackEvent(this,displayer);
    ArrayList<CallbackListener> tmp;
    synchronized(this){
      tmp = (ArrayList<CallbackListener>) listeners.clone();
    }
    for(int i =0;i<tmp.size();i++){
      tmp.get(i).onCPChanged(event);
    }
  }
  
  
  public void fireRead(Displayer displayer){
	  fireReadCallback(displayer);
  }
  public void fireCP(Displayer displayer){
	  fireCPCallback(displayer);
  }
}
