/*
 * Wraps four native detector calls keyed by the owner id given at construction. Start and Stop
 * control detection, RecordEnabled reports the native signal flag and ECGDetected reports the ECG
 * flag, each returning the native boolean.
 */
package ru.jalberen.utils;

public class AutoRecordDetector {
	private int ownerId;
	
	public AutoRecordDetector(int aOwnerId)
	{
		ownerId = aOwnerId;
	}
	 
	public boolean Start() {	
		return AtesNativeRecordDetectorStart(ownerId);
	} 
	
	public boolean Stop() {	
		return AtesNativeRecordDetectorStop(ownerId);
	 }
	 
	public boolean RecordEnabled() {
		 return AtesNativeSignalDetected(ownerId);		
	}
	
	public boolean ECGDetected() {
		 return AtesNativeECGDetected(ownerId);		
	}
	
/**
	 *  ###  NATIVE
	 */
    private native boolean AtesNativeRecordDetectorStart(int ownerId);
    private native boolean AtesNativeRecordDetectorStop(int ownerId);
    private native boolean AtesNativeSignalDetected(int ownerId);
    private native boolean AtesNativeECGDetected(int ownerId);
}
