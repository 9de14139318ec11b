/*
 * Dialog-style activity that finds USB devices through a helper chosen by SigDeviceHi's device
 * type, lets the user pick one, and reports the outcome as the activity result. Launched with
 * DEVICE_ADDRESS and without SELECT_MODE, it connects at once. With SELECT_MODE, the picked row is
 * returned without opening the device. With neither, it lists devices and closes itself after a
 * second unless the user interacts. Connecting runs on a USBDeviceBTC worker thread whose outcome
 * is posted back to the main thread through handler, where connectResult stores the address and
 * name in SigDeviceHi and finishes. closeConnect stops any earlier worker before a new one starts.
 */
package ru.jalberen.device;

import android.app.Activity;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import ru.jalberen.ECG.R;

public class USBConnectActivity extends Activity {

	protected static final String ACTION_USB_PERMISSION = "ru.jalberen.android.USB";
	public static UsbDevice sDevice;
    /**
     * Return Intent extra
     */
    public static final String DEVICE_ADDRESS = "device_address";
    public static final String DEVICE_NAME = "device_name";
    public static final String SELECT_MODE = "select_mode";
    private Thread connectThread = null;
    
    private USBDeviceBTC deviceBTC = null;
	
    /**
     * Set from SELECT_MODE in onStart; when true, connect skips opening the device and reports
     * success straight away.
     */
    private boolean connectMode = false;
    private String selectedAddress = "";
    private String selectedName = "";
    /**
     * Cleared by a scan, a close or a row click; the delayed TimerAutoIntShow acts only while it
     * is still true.
     */
    private boolean autoClose = true;
    private final static int AUTO_CLOSE_TIMER_MSEC = 1000;

    /**
     * Newly discovered devices
     */
    private ArrayAdapter<String> mNewDevicesArrayAdapter;
    private ArrayAdapter<String> mPairedDevicesArrayAdapter;

    private Button closeButton = null;
    private Button scanButton = null;
    private ListView newDevicesListView = null;
    private ListView pairedListView = null;
    
	private Handler handlerTimer= new Handler();
	private Runnable TimerAutoIntShow= new Runnable() {
		@Override
	    public void run() {
			if (autoClose) {
				// performClick runs the close listener, so discovery is cancelled and the result
				// stays RESULT_CANCELED.
				closeButton.performClick();
			}
	    }
	};
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(R.layout.device_list_usb);
        
        // Cancelled is the default, so backing out or auto-closing returns no device; only
        // connectResult(true) replaces it with RESULT_OK and extras.
        setResult(Activity.RESULT_CANCELED);

        scanButton = (Button) findViewById(R.id.button_scan_usb);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	autoClose = false;
            	getUsbHelper().doDiscovery(getDeviceVidPid(), null, mNewDevicesArrayAdapter);
                v.setVisibility(View.GONE);
            }
        });

        closeButton = (Button) findViewById(R.id.button_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	autoClose = false;
            	FTDI_Usb usb = getUsbHelper();
            	if (usb != null)
            		usb.cancelDiscovery();
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        // Initialize array adapters. One for already paired devices and one for newly discovered devices
        mPairedDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);
        mNewDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);

        pairedListView = (ListView) findViewById(R.id.paired_usb_devices);
        pairedListView.setAdapter(mPairedDevicesArrayAdapter);
        pairedListView.setOnItemClickListener(mDeviceClickListener);

        // Find and set up the ListView for newly discovered devices
        newDevicesListView = (ListView) findViewById(R.id.new_usb_devices);
        newDevicesListView.setAdapter(mNewDevicesArrayAdapter);
        newDevicesListView.setOnItemClickListener(mDeviceClickListener);

        String noDevices = getResources().getText(R.string.none_paired_usb).toString();
        // The paired list only ever holds this placeholder. A click on it is ignored.
        mPairedDevicesArrayAdapter.add(noDevices);
    }
	
	/**
	 * Device type picks the helper: ATES_USB Ates, AXION and AXION_EKZT_3_6_04_USB Axion, USB
	 * EasyPocket, and any other type the base FTDI_Usb.
	 */
	private FTDI_Usb getUsbHelper() {
		if (SigDeviceHi.getDeviceType() == SigDeviceHi.SIG_DEVICE_TYPE_ATES_USB) {
			return AtesUSBDevice.getInstance();
		} else if (SigDeviceHi.getDeviceType() == SigDeviceHi.SIG_DEVICE_TYPE_AXION) {
			return AxionUSBDevice.getInstance();
		} else if (SigDeviceHi.getDeviceType() == SigDeviceHi.SIG_DEVICE_TYPE_AXION_EKZT_3_6_04_USB) {
			return AxionUSBDevice.getInstance();
		} else if (SigDeviceHi.getDeviceType() == SigDeviceHi.SIG_DEVICE_TYPE_USB) {
			return EasyPocketUSBDevice.getInstance();
		} 
		return FTDI_Usb.getInstance();
	}
	
	protected String getDeviceVidPid() {
		int deviceType = SigDeviceHi.getDeviceType();
		// Every type except ATES_USB uses this vid:pid discovery filter.
		String vidpid = "0403:6001";
		if (deviceType == SigDeviceHi.SIG_DEVICE_TYPE_ATES_USB) {
			vidpid = "04B4:1105";
		} else {
			SigDeviceHi.getDeviceType();
		}
		return vidpid;
	}

	@Override
	protected void onDestroy() {
		if (connectThread != null)
			closeConnect();
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Intent intent = getIntent();
		Bundle extras = null;
		if (intent != null)
			extras = intent.getExtras();
		String address = null;
		boolean selectFromList = false;
		if (intent != null && extras != null) {
			address = extras.getString(DEVICE_ADDRESS);
			selectFromList = extras.getBoolean(SELECT_MODE);
		}
		connectMode = selectFromList;
		autoClose = !connectMode;
		
		// Example: extras with SELECT_MODE false and DEVICE_ADDRESS "X" skip discovery and connect
		// to X. SELECT_MODE true lists devices even when an address is given, and with autoClose
		// false the timer does nothing.
		if (selectFromList || address == null) {
			getUsbHelper().doDiscovery(getDeviceVidPid(), null, mNewDevicesArrayAdapter);
			handlerTimer.postDelayed(TimerAutoIntShow, AUTO_CLOSE_TIMER_MSEC);
		} else {
			// The address doubles as the name because this path supplies no separate name.
			selectedName = address;
			connect(address);
		}
	}
    
	@Override
    protected void onStop() {
    	// Runs on every stop, including after the direct-connect path where onStart started no
    	// discovery.
    	getUsbHelper().unregisterReceiver();
        super.onStop();
    }

	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * The on-click listener for all devices in the ListViews
	 */
	private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> av, View v, int arg2, long arg3) {
			if (av == pairedListView)
				return;
			autoClose = false;
			// Cancel discovery because it's costly and we're about to connect
			getUsbHelper().cancelDiscovery();
			// The cast relies on rows being plain TextViews from R.layout.device_name; the row
			// text becomes both the address and the name.
			String info = ((TextView) v).getText().toString();

			Intent intent = new Intent();
			// This is a provisional RESULT_OK with an empty intent; connectResult later overwrites
			// it with the extras or with RESULT_CANCELED.
			setResult(Activity.RESULT_OK, intent);
			selectedAddress = info;
			selectedName = info;
			connect(selectedName);
		}
	};

	Handler handler = new Handler();

	private Runnable doUpdateTrue = new Runnable() {
        @Override
        public void run() {
        	connectResult(true);
        }
    };
    
    private Runnable doUpdateFalse = new Runnable() {
        @Override
        public void run() {
        	connectResult(false);
        }
    };
    
    public void connect(String address) {
    	if (scanButton != null)
    		scanButton.setVisibility(View.GONE);
		if (closeButton != null)
			closeButton.setVisibility(View.GONE);
		if (newDevicesListView != null)
			newDevicesListView.setVisibility(View.GONE);
		if (pairedListView != null)
			pairedListView.setVisibility(View.GONE);
		View w = findViewById(R.id.title_paired_usb_devices);
		if (w != null)
			w.setVisibility(View.GONE);
		w = findViewById(R.id.title_new_usb_devices);
		if (w != null)
			w.setVisibility(View.GONE);
		
		// Any earlier worker is cancelled and joined first, so two workers never drive the helper
		// at once and a stale result cannot finish the activity.
		closeConnect();
		
		selectedAddress = address;
		
		if (connectMode) {
			// Select mode returns the chosen address without opening the device.
			connectResult(true);
			return;
		}
		
	    setProgressBarIndeterminateVisibility(true);
        setTitle(R.string.connecting_to_usb_device);
    	deviceBTC = new USBDeviceBTC(address);
    	connectThread = new Thread(deviceBTC);
        connectThread.start();
	}
	
	private void connectResult(boolean result) {
		// Runs on the main thread via handler; clearing connectThread stops onDestroy from trying
		// to close a worker that has already ended.
		connectThread = null;
		setProgressBarIndeterminateVisibility(false);
		if (result) {
			Intent intent = new Intent();
			intent.putExtra(DEVICE_ADDRESS, selectedAddress);
			intent.putExtra(DEVICE_NAME, selectedName);
			setResult(Activity.RESULT_OK, intent);
			// Stored under the current device type, the same type that chose the helper.
			SigDeviceHi.setRealDeviceAddress(SigDeviceHi.getDeviceType(), selectedAddress);
			SigDeviceHi.setRealDeviceFullName(SigDeviceHi.getDeviceType(), selectedName);
		} else {
			setResult(Activity.RESULT_CANCELED);
		}
		finish();
	}
	
	private class USBDeviceBTC implements Runnable {
		/**
		 * Up to 4 init attempts, with 300 ms between failures. Waiting inside one attempt has no
		 * time limit while the state stays CONNECTING.
		 */
		private final static int BT_ATTEMPT = 4;
		private String address;
		private boolean isCancel = false;
		
		public USBDeviceBTC(String address) {
			this.address = address;
		}
		
		@Override
		public void run() {
			doInBackground(address);
		}
		
		protected Boolean doInBackground(String... params) {
			FTDI_Usb usb = getUsbHelper();
			boolean result = false;
			// Timing: each failed attempt waits a further 300 ms, so four attempts that leave
			// CONNECTING at once fail after about 1.2 s. A device that stays CONNECTING keeps an
			// attempt waiting until the worker is cancelled.
			for (int i = 0; i < BT_ATTEMPT; i++) {
				usb.init(params[0]);
				try {
					// wait while the device is still opening
					while (usb.getState() == FTDI_Usb.USB_STATE_CONNECTING && !isCancelled()) {
				        Thread.sleep(10);
				    }
					result = usb.getState() == FTDI_Usb.USB_STATE_CONNECTED;
					if (result)
				        break;
					Thread.sleep(300);
				}
				catch (InterruptedException e) {
					// Interruption comes from closeConnect, which cancels first, so this false is
					// normally not posted.
					onPostExecute(false);
					return false;
				}
			}
			onPostExecute(result);
			return result;
		}

		/**
		 * Synchronized so that the flag written by cancel on the main thread is seen by the worker
		 * thread.
		 */
		private synchronized boolean isCancelled() {
			return isCancel;
		}

		protected void onPostExecute(Boolean result) {
			// Once cancelled, nothing is posted, so a worker abandoned by closeConnect cannot call
			// finish on the activity.
			if (!isCancelled())
				handler.post(result ? doUpdateTrue : doUpdateFalse);
		}

		public synchronized void cancel() {
			isCancel = true;
			FTDI_Usb usb = getUsbHelper();
	    	if (usb != null)
	    		usb.cancelDiscovery();
		}
	}
	
	private void closeConnect() {
		if (connectThread != null) {
			deviceBTC.cancel();
			connectThread.interrupt();
			try {
				// Waits at most 4 s for the worker to end; the references are dropped either way.
				connectThread.join(4000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			connectThread = null;
			deviceBTC = null;
		}
    	// Discovery is cancelled even when no worker was running.
    	FTDI_Usb usb = getUsbHelper();
    	if (usb != null)
    		usb.cancelDiscovery();
	}
}
