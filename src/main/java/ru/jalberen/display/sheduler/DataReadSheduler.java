package ru.jalberen.display.sheduler;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import ru.jalberen.display.ates.Displayer;

public class DataReadSheduler {
	private static final String TAG = "DataReadSheduler"; 
	/**
	 * One read every 50 ms, about 20 reads per second, with the first read right away.
	 */
	private static final long READ_PERIOD_MS = 50;
	private static final long INITIAL_DELAY=0;
	
	private ScheduledThreadPoolExecutor executor;
	private DeviceReader dataReaderThread=null;
	private final int nOwnerID;
	private final Displayer displayer;

	public DataReadSheduler(int nOwner_in, Displayer displayer) {
		this.nOwnerID=nOwner_in;
		this.displayer=displayer;
		executor = new ScheduledThreadPoolExecutor(1);
	}
	
	/**
	 * Start data reading. This method is called when you want to read the signal
	 * from the device.
	 */
	public boolean Start() {
		Stop();
		executor = new ScheduledThreadPoolExecutor(1);
		dataReaderThread =new DeviceReader();
		// With a single-thread executor, runs never overlap. A read that takes longer than 50 ms
		// delays the runs after it.
		executor.scheduleAtFixedRate(dataReaderThread,INITIAL_DELAY,READ_PERIOD_MS,TimeUnit.MILLISECONDS);		
		return true;
	}

	/**
	 * Stop method is called upon finishing reading the signal from the device.
	 */
	public boolean Stop() {
		// shutdownNow interrupts a read in progress and ends the executor. Before any Start this
		// does nothing.
		if (dataReaderThread!=null)
			executor.shutdownNow();
		return true;
	}
	
	/* native methods */
	private native boolean	DeviceCreate(final int ownerid);
    private native boolean  DeviceReadNextData(final int ownerid);
    
   /**
    * Periodic task that reads data from the device.
    */    
	private class DeviceReader implements Runnable{
		private DeviceReader(){
		}
		/**
		 * Reads the next data from the device and notifies the listeners
		 */	
		public void run() {
			//Read TIMER DATA 
			DeviceReadNextData(nOwnerID);
			//Generate event
			OnCallbackImpl.getInstance().fireRead(displayer);
		}
	}// DeviceReader
}// class DataReadSheduler
