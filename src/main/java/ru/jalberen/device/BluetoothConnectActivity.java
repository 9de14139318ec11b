package ru.jalberen.device;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

/**
 * Picks or connects a Bluetooth device. Rows read "name\naddress" and list the paired devices (and,
 * after a scan, the discovered ones) that match device_select_names (name prefixes) or the major
 * classes in major_class/device_select_major. In select mode the picked row is returned at once;
 * otherwise the current helper (ThermoPrinters' in select_printer_mode, else SigDeviceHi's) is opened
 * with init(activity, address), straight away when an address is given. It finishes with RESULT_OK
 * and DEVICE_ADDRESS/DEVICE_NAME (plus DEVICE_NAME_ONLY for printers) on success, or RESULT_CANCELED.
 */
public class BluetoothConnectActivity extends Activity {

    /**
     * Return Intent extra
     */
    public static final String DEVICE_ADDRESS = "device_address";
    public static final String DEVICE_NAME = "device_name";
    public static final String DEVICE_NAME_ONLY = "device_name_only";
    public static final String SELECT_MODE = "select_mode";
    public static final String SELECT_PRINTER_MODE = "select_printer_mode";
    public static final String MAJOR_CLASS = "major_class";
    public static final String DEVICE_SELECT_NAMES = "device_select_names";
    public static final String DEVICE_SELECT_MAJOR = "device_select_major";
    /**
     * A row ends with the 17-character address.
     */
    private static final int ADDRESS_LENGTH = 17;

    private boolean selectMode = false;
    private boolean printerMode = false;
    private String[] selectNames = null;
    private int[] selectMajors = null;
    private String selectedAddress = "";
    private String selectedName = "";

    private BluetoothHelper helper = null;
    private Thread connectThread = null;
    private BTDeviceConnect deviceConnect = null;

    private ArrayAdapter<String> mPairedDevicesArrayAdapter;
    private ArrayAdapter<String> mNewDevicesArrayAdapter;

    private Button scanButton = null;
    private ListView newDevicesListView = null;
    private ListView pairedListView = null;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(R.layout.device_list);

        // Defaults to cancelled, so leaving by Back reports no selection.
        setResult(Activity.RESULT_CANCELED);

        Intent intent = getIntent();
        selectMode = intent.getBooleanExtra(SELECT_MODE, false);
        printerMode = intent.getBooleanExtra(SELECT_PRINTER_MODE, false);
        selectNames = intent.getStringArrayExtra(DEVICE_SELECT_NAMES);
        selectMajors = intent.hasExtra(MAJOR_CLASS) ? new int[] {intent.getIntExtra(MAJOR_CLASS, 0)}
                : intent.getIntArrayExtra(DEVICE_SELECT_MAJOR);

        scanButton = (Button) findViewById(R.id.button_scan);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doDiscovery();
                v.setVisibility(View.GONE);
            }
        });

        Button closeButton = (Button) findViewById(R.id.button_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeConnect();
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        mPairedDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);
        mNewDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);

        pairedListView = (ListView) findViewById(R.id.paired_devices);
        pairedListView.setAdapter(mPairedDevicesArrayAdapter);
        pairedListView.setOnItemClickListener(mDeviceClickListener);

        newDevicesListView = (ListView) findViewById(R.id.new_devices);
        newDevicesListView.setAdapter(mNewDevicesArrayAdapter);
        newDevicesListView.setOnItemClickListener(mDeviceClickListener);

        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(mReceiver, filter);

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        try {
            if (adapter != null)
                for (BluetoothDevice device : adapter.getBondedDevices())
                    addDevice(mPairedDevicesArrayAdapter, device);
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        // With no address the user picks one from the lists, then it is connected.
        String address = intent.getStringExtra(DEVICE_ADDRESS);
        if (!selectMode && address != null && address.length() > 0)
            connect(address, intent.getStringExtra(DEVICE_NAME));
    }

	@Override
	protected void onDestroy() {
		closeConnect();
		cancelDiscovery();
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	/**
	 * A device is listed when no filter is given, its name starts with one of selectNames, or its
	 * major class is one of selectMajors.
	 */
	private boolean isSelectable(BluetoothDevice device) {
		if (selectNames == null && selectMajors == null)
			return true;
		String name = device.getName();
		if (name != null && selectNames != null)
			for (String prefix : selectNames)
				if (prefix != null && name.startsWith(prefix))
					return true;
		BluetoothClass btClass = device.getBluetoothClass();
		if (btClass != null && selectMajors != null)
			for (int major : selectMajors)
				if (btClass.getMajorDeviceClass() == major)
					return true;
		return false;
	}

	private void addDevice(ArrayAdapter<String> adapter, BluetoothDevice device) {
		try {
			String info = device.getName() + "\n" + device.getAddress();
			if (isSelectable(device) && adapter.getPosition(info) < 0)
				adapter.add(info);
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	private void doDiscovery() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null)
			return;
		setProgressBarIndeterminateVisibility(true);
		try {
			adapter.cancelDiscovery();
			adapter.startDiscovery();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	private void cancelDiscovery() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		try {
			if (adapter != null)
				adapter.cancelDiscovery();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds the devices a scan finds to the new devices list.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (device != null)
					addDevice(mNewDevicesArrayAdapter, device);
			} else {
				setProgressBarIndeterminateVisibility(false);
			}
		}
	};

	/**
	 * The on-click listener for all devices in the ListViews
	 */
	private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> av, View v, int arg2, long arg3) {
			String info = ((TextView) v).getText().toString();
			connect(info.substring(info.length() - ADDRESS_LENGTH), info);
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

    /**
     * In select mode only returns the device; otherwise opens it on a worker thread.
     */
    public void connect(String address, String name) {
		cancelDiscovery();
		closeConnect();

		selectedAddress = address;
		selectedName = name == null ? "" : name;

		if (selectMode) {
			connectResult(true);
			return;
		}

		scanButton.setVisibility(View.GONE);
		newDevicesListView.setVisibility(View.GONE);
		pairedListView.setVisibility(View.GONE);
		findViewById(R.id.title_paired_devices).setVisibility(View.GONE);
		findViewById(R.id.title_new_devices).setVisibility(View.GONE);

	    setProgressBarIndeterminateVisibility(true);
        setTitle(R.string.connecting_to_device);
        helper = (BluetoothHelper) (printerMode ? ThermoPrinters.getInstance() : SigDeviceHi.getInstance());
    	deviceConnect = new BTDeviceConnect(address);
    	connectThread = new Thread(deviceConnect);
        connectThread.start();
	}

	/**
	 * Runs on the UI thread through handler. In connect mode an ECG device's address and name are
	 * saved for the current device type.
	 */
	private void connectResult(boolean result) {
		connectThread = null;
		setProgressBarIndeterminateVisibility(false);
		if (result) {
			Intent intent = new Intent();
			intent.putExtra(DEVICE_ADDRESS, selectedAddress);
			intent.putExtra(DEVICE_NAME, selectedName);
			if (printerMode)
				intent.putExtra(DEVICE_NAME_ONLY, selectedName.replace(selectedAddress, "").trim());
			setResult(Activity.RESULT_OK, intent);
			if (!selectMode && !printerMode) {
				SigDeviceHi.setRealDeviceAddress(SigDeviceHi.getDeviceType(), selectedAddress);
				SigDeviceHi.setRealDeviceFullName(SigDeviceHi.getDeviceType(), selectedName);
			}
		} else {
			setResult(Activity.RESULT_CANCELED);
		}
		finish();
	}

	private class BTDeviceConnect implements Runnable {
		private String address;
		private boolean isCancel = false;

		public BTDeviceConnect(String address) {
			this.address = address;
		}

		/**
		 * Up to getAttempt() attempts, each waiting at most getMaxConnectWaitMilliSecs() while the
		 * helper is connecting, with 300 ms between failures.
		 */
		@Override
		public void run() {
			boolean result = false;
			try {
				for (int i = 0; i < helper.getAttempt() && !isCancelled(); i++) {
					helper.init(BluetoothConnectActivity.this, address);
					long start = System.currentTimeMillis();
					while (helper.getState() == BluetoothHelper.STATE_CONNECTING && !isCancelled()
							&& System.currentTimeMillis() - start < helper.getMaxConnectWaitMilliSecs()) {
						Thread.sleep(10);
					}
					result = helper.getState() == BluetoothHelper.STATE_CONNECTED;
					if (result)
						break;
					helper.cancelConnect();
					Thread.sleep(300);
				}
			} catch (InterruptedException e) {
				return;
			}
			// A cancelled attempt posts nothing, so it cannot finish the activity.
			if (!isCancelled())
				handler.post(result ? doUpdateTrue : doUpdateFalse);
		}

		private synchronized boolean isCancelled() {
			return isCancel;
		}

		public synchronized void cancel() {
			isCancel = true;
		}
	}

	/**
	 * Stops a running connect: the worker, then the helper's own connect thread.
	 */
	private void closeConnect() {
		if (connectThread != null) {
			deviceConnect.cancel();
			connectThread.interrupt();
			try {
				connectThread.join(4000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			connectThread = null;
			deviceConnect = null;
			helper.cancelConnect();
		}
	}
}
