/*
 * Manages a single RFCOMM Bluetooth connection and exposes it as a byte stream through SigDevice's
 * start, stop, read and write. A connection comes either from an already open socket via
 * init(BluetoothSocket), or from an address via init(Activity, String). The address path connects
 * on a background thread and posts the outcome through the Handler created on the constructing
 * thread, and success runs doStart. doStart launches a ConnectedThread that reads the socket and
 * feeds the circular buffer, either directly or through ReadWriteHandler messages. read() drains
 * that buffer, write() hands bytes to the current reader's output stream, and mState is shared by
 * all these paths and gates writes.
 */
package ru.jalberen.device;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

import ru.jalberen.ECG.R;
import ru.jalberen.application.ApplicationAtes;
import ru.jalberen.datasource.CircularBuffer;
import ru.jalberen.datasource.CircularDeque;
import ru.jalberen.utils.Logging;

public class BluetoothHelper implements SigDevice{
    protected BluetoothSocket socket;
    protected String address;
    /**
     * RFCOMM service record UUID passed when creating the socket to the remote device.
     */
    protected UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Current reader: replaced by doStart and cleared by doStop, and write() waits until it is
     * non-null.
     */
    protected ConnectedThread mConnectedThread;
    /**
     * Connection state, one of the STATE_ constants; written by the UI handler, the connect
     * callback, the start and stop paths and setState.
     */
    protected int mState;

    private static BluetoothHelper instance;
    /**
     * Received bytes wait here until read() drains them; it is recreated on each init and cleared
     * by doStop.
     */
    private CircularBuffer buffer;

    private static final boolean D = true;
    private static final String TAG = "BluetoothHelper";

    /**
     * Bound to the constructing thread's Looper; the connect result runnables are posted here, so
     * connectResult runs on that thread.
     */
    private Handler handler = null;


    // Константы для сообщения между потоками
    // Message types sent through the Handler
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;

    // Key names used in Handler message data
    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";

    // Состояния соединения
    // Constants that indicate the current connection state
    public static final int STATE_ERROR = -1;  // connection error
    public static final int STATE_NONE = 0;  // we're doing nothing
    public static final int STATE_LISTEN = 1;     // now listening for incoming connections
    public static final int STATE_CONNECTING = 2; // now initiating an outgoing connection
    public static final int STATE_CONNECTED = 3;  // now connected to a remote device

    /**
     * Receives MESSAGE_READ from the reader thread and MESSAGE_TOAST from connectionLost.
     */
    private Handler mHandler = null;
    private static final int BT_CONNECT_MAX_WAIT_SECS = 20;
    /**
     * Seconds write() waits for a connection before failing: 1000*15 gives 15000 ms.
     */
    private static final int BT_ATTEMPT= 15;

    /**
     * 20 s times 1000 gives 20000 ms, returned by getMaxConnectWaitMilliSecs.
     */
    private static final int BT_CONNECT_MAX_WAIT_MILLI_SECS = BT_CONNECT_MAX_WAIT_SECS*1000;

    private Runnable doUpdateTrue = new Runnable() {
        @Override
        public void run() {
            BluetoothHelper.this.connectResult(true);
        }
    };
    private Runnable doUpdateFalse = new Runnable() {
        @Override
        public void run() {
            BluetoothHelper.this.connectResult(false);
        }
    };


    /**
     * Creates the instance on first call with a null context; the calling thread needs a Looper
     * because the constructor creates two Handlers.
     */
    public static BluetoothHelper getInstance(){
        if(instance==null){
            instance = new BluetoothHelper(null);
        }
        return instance;
    }
    protected BluetoothHelper(Context context){
        handler = new Handler();
        mHandler = new ReadWriteHandler();
    }

    /**
     * Adopts an already connected socket: the address is emptied, the buffer is fresh, the state
     * is set to connected and the reader starts at once.
     */
    public boolean init(BluetoothSocket socket){
        this.address = "";
        this.socket = socket;
        this.buffer = createBuffer();
        mState = STATE_CONNECTED;
        doStart();

        return true;
    }
    /**
     * Subclasses may override this to supply another buffer; the default holds
     * getCircularBufferLength bytes.
     */
    protected CircularBuffer createBuffer(){
        return new CircularDeque(getCircularBufferLength());
    }

    protected CircularBuffer getBuffer(){
        return buffer;
    }

    /**
     * Runs on the handler thread after the background connect. Success starts the reader; failure
     * leaves STATE_NONE, so write() keeps waiting and then returns false.
     */
    private void connectResult(boolean result){
        mState = result ? STATE_CONNECTED : STATE_NONE;
        if(result) {
            if (D) Logging.d(TAG, "connected to device (device_is_ready)");
            doStart();
        }else{
            if (D) Logging.d(TAG, "device_not_ready");
        }
    }

    /**
     * First stops any current connection and closes its socket, then starts an asynchronous
     * connect to the address; the state stays STATE_CONNECTING until connectResult runs.
     */
    public void init(Activity activity,String address){
        doStop();

        this.address = address;
        this.socket = null;
        this.buffer = createBuffer();
        mState = STATE_CONNECTING;

        // The runnable is built before the thread so cancelConnect can reach it through
        // deviceBTHelper.
        createBTHelper(activity);

        deviceConnect = new Thread(deviceBTHelper);
        deviceConnect.start();
    }
    protected void createBTHelper(Activity activity){
        deviceBTHelper = new DeviceBTHelper(address,activity);
    }
    /**
     * Background connect job. track, adopt and abort share this object's lock, so a cancel
     * arriving at any point either closes the pending socket or keeps it from being stored.
     */
    protected class DeviceBTHelper implements Runnable{
        protected String		address;
        protected Activity context;

        public DeviceBTHelper(String address, Activity context){
            this.address 	= address;
            this.context 	= context;
        }

        @Override
        public void run() {
            doInBackground(address);
        }

        /**
         * Returns true on failure, the reverse of the value it passes to onPostExecute. Only
         * params[0] is read, and an invalid address makes getRemoteDevice throw
         * IllegalArgumentException.
         */
        protected Boolean doInBackground(String... params) {
            boolean ret = false;
            BluetoothSocket s = null;
            try {
                BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
                BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(params[0]);
                // Kept local until connected; only then is it stored in the outer socket field,
                // which the reader later uses.
                s = device.createInsecureRfcommSocketToServiceRecord(uuid);
                // Registers the socket before the blocking connect so abort() can close it and end
                // connect() with an IOException; a cancel already seen fails at once.
                if(!track(s)) throw new IOException("cancelled");
                s.connect();
                // If a cancel arrived during connect, the connected socket is not stored and the
                // IOException handler below closes it.
                if(!adopt(s)) throw new IOException("cancelled");
            } catch (IllegalArgumentException e) {
                if (D) Logging.d(TAG, "catch (IllegalArgumentException e): "+e.getMessage());
                ret = true;
            } catch (IOException e1) {
                if (D) Logging.d(TAG, e1.getMessage());
                // The half-open socket is closed here; it never reached the outer field.
                try {
                    if(s!=null) {
                        s.close();
                    }
                } catch (IOException e) {
                }
                ret = true;
            }
			catch (SecurityException e) {
				if (D) Logging.d(TAG, "catch (SecurityException e): "+e.getMessage());
				e.printStackTrace();
				ret = true;
			}
            onPostExecute(!ret);
            return ret;
        }

        /**
         * A cancelled job posts nothing, so an aborted connect never changes mState or starts a
         * reader.
         */
        protected void onPostExecute(Boolean result) {
            if(!isCancelled()) {
                handler.post(result ? doUpdateTrue : doUpdateFalse);
            }
        }

        protected boolean		cancelled;
        private BluetoothSocket pending;

        protected synchronized boolean track(BluetoothSocket s) {
            pending = s;
            return !cancelled;
        }

        /**
         * Stores into the outer socket field only when not cancelled, under the same lock as
         * abort, so a cancel cannot slip between the check and the store.
         */
        protected synchronized boolean adopt(BluetoothSocket s) {
            pending = null;
            if (!cancelled) socket = s;
            return !cancelled;
        }

        /**
         * Sets cancelled and closes a socket still inside connect(); once adopt has cleared
         * pending, the stored socket is left for doStop to close.
         */
        private synchronized void abort() {
            cancelled = true;
            try {
                if (pending != null) pending.close();
            } catch (IOException e) {
            }
        }

        public synchronized boolean isCancelled() {
            return cancelled;
        }

        public synchronized void setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
        }
    }

    protected DeviceBTHelper deviceBTHelper = null;
    protected Thread deviceConnect = null;

    /**
     * Aborts the pending connect, interrupts the thread and waits up to 3000 ms for it to end. The
     * helper reference is dropped, so a repeated call skips abort.
     */
    public void cancelConnect(){
        if(deviceConnect!=null) {
            if(deviceBTHelper!=null) {
                deviceBTHelper.abort();
                deviceBTHelper = null;
            }
            deviceConnect.interrupt();
            try {
                deviceConnect.join(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

	/**
	 * MESSAGE_READ appends arg1 bytes of the copied array to the buffer, MESSAGE_WRITE does
	 * nothing, and MESSAGE_TOAST sets STATE_ERROR and shows the bundled text.
	 */
	private class ReadWriteHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_READ:
				if(msg.arg1>0) {
					byte[] readBuf = (byte[]) msg.obj;
                    buffer.write(readBuf, msg.arg1);
					Logging.d(TAG, "buffer.size()=" + buffer.size());
				}
				break;
			case MESSAGE_WRITE:
				int len = msg.arg1;
				break;
			case MESSAGE_TOAST:
				mState = STATE_ERROR;
				Toast.makeText(ApplicationAtes.getAppContext(),
						msg.getData().getString(TOAST), Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	}

	/**
	 * Reports only while a reader exists; the state is set to STATE_ERROR here and again when the
	 * toast message is handled.
	 */
	private void connectionLost() {
		if(mConnectedThread==null) return;
		mState = STATE_ERROR;
		
		// Send a failure message back to the Activity
		Message msg = mHandler.obtainMessage(MESSAGE_TOAST);
		Bundle bundle = new Bundle();
		bundle.putString(TOAST, ApplicationAtes.getAppContext().getString(R.string.device_connection_lost));
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

    /**
     * This thread runs during a connection with a remote device.
     * It handles all incoming and outgoing transmissions.
     */
    protected class ConnectedThread extends Thread {
        private BluetoothSocket mmSocket;
        private InputStream mmInStream;
        private OutputStream mmOutStream;
        private volatile boolean isCancel = false;
        private volatile boolean writeFailed = false;
        /**
         * Read chunk size, 27000 bytes by default; the constructor assigns it again.
         */
        private int readBufferLen = getReadBuffeRLen();
        private final int readSleep = getReadSleep();
        /**
         * Milliseconds between reset bytes; 0 disables them.
         */
        private final int reconnectTime = getReconnectTime();
        private long startTime;
	    private long nTotalBytes = 0;
	    /**
	     * Fixed at construction, so one reader never switches between delivery paths.
	     */
	    private final boolean directBufferMode;

        public InputStream getMmInStream() {
            return mmInStream;
        }

        /**
         * Takes its streams from the given socket and starts the reset timer now.
         */
        public ConnectedThread(BluetoothSocket socket) {
	        directBufferMode = isDirectBufferMode();
	        Logging.d(TAG, "create ConnectedThread");
            mmSocket = socket;
            updateRWStream(socket);
            readBufferLen = getReadBuffeRLen();

            nTotalBytes = 0;
            startTime = System.currentTimeMillis();

        }

        /**
         * An IOException is only logged; any stream not yet obtained stays null.
         */
        private void updateRWStream(BluetoothSocket socket){
            InputStream tmpIn = null;
            OutputStream tmpOut = null;

            // Get the input and output streams
            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException e) {
                if (D) Logging.e(TAG, "temp sockets not created", e);
            }

            mmInStream = tmpIn;
            mmOutStream = tmpOut;
        }

        @Override
        public void run() {
            if (D) Logging.i(TAG, "BEGIN mConnectedThread");
            // One array is reused; each chunk is copied to exactly bytes length before handing it
            // off, so later reads cannot overwrite data still queued.
            byte[] buffer = new byte[readBufferLen];
            int bytes;

            // Keep listening to the InputStream while connected
            while (!isCancel()) {
                try {
                    // Read from the InputStream
                    bytes = mmInStream.read(buffer);
	                nTotalBytes += bytes;

	                if (bytes>0){
		                // In handler mode the copy travels as MESSAGE_READ to ReadWriteHandler; in
		                // direct mode the reader thread writes it into the buffer itself.
		                if (!directBufferMode)
			                // Send the obtained bytes to the UI Activity
			                mHandler.obtainMessage(MESSAGE_READ, bytes, -1, Arrays.copyOf(buffer, bytes))
					                .sendToTarget();
		                else
			                BluetoothHelper.this.buffer.write(Arrays.copyOf(buffer, bytes), bytes);
                    }

                    // Checked only after a read returns. Example: with reconnectTime 5000, the
                    // first read ending more than 5 s after startTime sends the reset byte and
                    // restarts the timer.
                    if(reconnectTime>0 && (System.currentTimeMillis()-startTime) > reconnectTime){
                        Logging.d(TAG, "Bluetooth reset connection... ");
                        startTime = System.currentTimeMillis();
                        resetConnection();
                    }

                    if(readSleep>0) {
                        try {
                            Thread.sleep(readSleep);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (IOException e) {
                    // Any IOException ends the loop; the loss is reported only when the thread was
                    // not cancelled, so a deliberate stop shows no toast.
                    if (D) Logging.e(TAG, "disconnected", e);
                    if(!isCancel){
                        connectionLost();
                    }
                    break;
                }
            }
        }
        /**
         * Sends one byte of value 1 to the device; a failed write is only printed.
         */
        private void resetConnection(){
            if (D) Logging.d(TAG, "reset connection");
            try {
                mmOutStream.write(1);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

	    /**
         * Write to the connected OutStream.
         *
         * @param buffer The bytes to write
         */
        public void write(byte[] buffer,int len) {
            // A failure sets writeFailed, which stays true for the life of this thread and is what
            // BluetoothHelper.write returns negated.
            try {
                mmOutStream.write(buffer,0,len);
            } catch (IOException e) {
                writeFailed = true;
                if (D) Logging.e(TAG, "Exception during write", e);
            }
        }

        /**
         * Only sets the flag; doStop closes the socket. For ALTON_BT it also removes the bond.
         */
        public void cancel() {
            //socket stop and close in BluetoothHelper.stop()
	        isCancel = true;
	        if (SigDeviceHi.getDeviceType()==SigDeviceHi.SIG_DEVICE_TYPE_ALTON_BT){
		        AltonBluetoothHelper altonBT = AltonBluetoothHelper.getInstance();
		        if (altonBT!=null) altonBT.removeBond();
	        }
        }

        protected synchronized boolean isCancel(){
            return isCancel;
        }
    }
    @Override
    public boolean start() {
        return doStart();
    }
    @Override
    public boolean stop() {
        return doStop();
    }
    /**
     * Starts a new reader. If one is running, it is cancelled first and then replaced.
     */
    protected synchronized boolean doStart() {
        if (D) Logging.d(TAG, "start");
        // Cancel any thread currently running a connection
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
        // Start the thread to manage the connection and perform transmissions
        mConnectedThread = new ConnectedThread(socket);
        mConnectedThread.start();
        mState = STATE_CONNECTED;
        return true;
    }

    /**
     * Flags the reader, then closes the socket, which ends its blocked read. It also clears
     * buffered data and resets the state to STATE_NONE; an IOException on close is ignored.
     */
    private synchronized boolean doStop() {
        if (D) Logging.d(TAG, "stop");
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
        try{
            if(socket!=null) {
                if (D) Logging.d(TAG, "socket != null => close()");
                socket.close();
                socket = null;
	            // For the SIG_DEVICE_TYPE_ALTON_BT type the bond is also removed after closing.
	            if (SigDeviceHi.getDeviceType()==SigDeviceHi.SIG_DEVICE_TYPE_ALTON_BT){
		            AltonBluetoothHelper altonBT = AltonBluetoothHelper.getInstance();
		            if (altonBT!=null) altonBT.removeBond();
	            }
            }
        }catch(IOException e){}
	    if(buffer!=null) buffer.clear();
        mState = STATE_NONE;
        return true;
    }

    @Override
    public boolean write(byte[] buffer, int len) {
        // Create temporary object
        ConnectedThread r;

        long before = System.currentTimeMillis();
        // Synchronize a copy of the ConnectedThread
        synchronized (this) {

            // Waits on this object's monitor in 10 ms steps for up to 15000 ms, until the state is
            // connected and a reader exists; wait releases the lock, so doStart can run meanwhile.
            while((mState!=BluetoothHelper.STATE_CONNECTED || mConnectedThread==null) && System.currentTimeMillis()-before<1000*BT_ATTEMPT){
                Logging.d(TAG, "Write: bluetooth connection wait... ");
                try {
                    wait(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (mState != BluetoothHelper.STATE_CONNECTED){
                if (D) Logging.d(TAG, "Write Error not connected<==");
                return false;
            }
            r = mConnectedThread;
        }

        // Perform the write unsynchronized
        r.write(buffer,len);
        return !r.writeFailed;
    }

	@Override
	public int read(byte[] readBuffer, int len) {
		// Never blocks and returns at most len bytes. Example: with 100 bytes buffered and len
		// 256, it reads 100; with nothing buffered it returns 0.
		len = Math.min(buffer.size(), len);
		if(len>0) {
			return buffer.read(readBuffer, len);
		}else{
			return len;
		}
	}

    public int getState() {
        return mState;
    }

    public void setState(int mState) {
        this.mState = mState;
    }
    public static int getMajorClass(){

        return BluetoothClass.Device.Major.UNCATEGORIZED;
    }

    public int getAttempt() {
        return BT_ATTEMPT;
    }

    /**
     * 81000 bytes, three times the 27000-byte read chunk.
     */
    protected int getCircularBufferLength(){
        return 81000;
    }
    public long getMaxConnectWaitMilliSecs() {
        return BT_CONNECT_MAX_WAIT_MILLI_SECS;
    }

    public int getReadBuffeRLen() {
        return 27000;
    }

	/**
	 * Возвращает время ожидания в мс между попытками чтения данных очередной порции данных из сокета Bluetooth
	 * @return время ожидания в мс между попытками чтения данных очередной порции данных из сокета Bluetooth.
	 * Если этот метод вернул 0 - то ожидание не выполняется.
	 */
	public int getReadSleep() {
		return 0;
	}

	/**
	 * Milliseconds between reset bytes sent by the reader; 0 here, so resetConnection runs only
	 * when a subclass returns a positive value.
	 */
	public int getReconnectTime() {
        return 0;
    }

	/**
	 * Записываются ли прочитанные из соединения Bluetooth данные напрямую в кольцевой буфер, минуя Handler
	 * @return true, если данные записываются в буфер напрямую.
	 */
	public boolean isDirectBufferMode(){
		return false;
	}

}
