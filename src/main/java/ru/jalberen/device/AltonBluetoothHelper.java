/*
 * Bluetooth serial link for one device family, shared through a lazily created singleton. A
 * connect runs the inner task. The task cancels discovery, removes any bond kept from the last
 * success and pairs. It then retries an insecure RFCOMM socket for up to 6 s, plus one last try.
 * Finally it hands the connected socket to the base class with adopt and remembers the device so
 * the bond can be removed later. Reads use 1800-byte chunks with 3 attempts.
 */
package ru.jalberen.device;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

import ru.jalberen.utils.Logging;

public class AltonBluetoothHelper extends BluetoothHelper {
    public static final String[] BT_DEVICE_NAMES = new String[]{"Альтон","Alton","A103"};
    private static final String TAG = "AltonBluetoothHelper";

    private static final int TRANSFER_BYTES = 1800;
    /**
     * Created on the first getInstance call, with a null context.
     */
    private static AltonBluetoothHelper instance = null;
    /**
     * Set only after a connect fully succeeds; removeBond uses it and clears it.
     */
    private BluetoothDevice altonBT103Device = null;

    protected AltonBluetoothHelper(Context context) {
        super(context);
        // The standard Serial Port Profile UUID, used for the RFCOMM socket.
        uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
    }

    public static AltonBluetoothHelper getInstance() {
        if(instance==null) {
            instance = new AltonBluetoothHelper(null);
        }
        return instance;
    }

    /**
     * Does nothing when no device is remembered, and clears the device so a repeat call is a
     * no-op.
     */
    public void removeBond() {
        if(altonBT103Device!=null) {
            BTPairingRequest.removeBluetoothBond(altonBT103Device);
            altonBT103Device = null;
        }
    }

    @Override
    protected void createBTHelper(Activity ctx_activity) {
        deviceBTHelper = new DeviceAltonBTHelper(address, ctx_activity);
    }

    protected class DeviceAltonBTHelper extends BluetoothHelper.DeviceBTHelper {

        private static final long PAIRING_WAIT_MSECS = 6000;

        public DeviceAltonBTHelper(String btAddress, final Activity ctx_activity) {
            super(btAddress, ctx_activity);
        }

        public void pairDevice(final BluetoothDevice device) {
            BTPairingRequest.createBluetoothBond(device);
            Intent dialogIntent = new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST);
            dialogIntent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
            dialogIntent.putExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, 55555555);
            dialogIntent.putExtra(BluetoothDevice.EXTRA_PAIRING_KEY, 55555555);
            // Starting an activity from a context that may not be an Activity needs
            // FLAG_ACTIVITY_NEW_TASK.
            dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(dialogIntent);
        }

        @Override
        protected Boolean doInBackground(String... address) {
            boolean bWasError = false;
            BluetoothDevice device = null;
            BluetoothSocket s = null;
            try {
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                // Discovery is cancelled first because it slows down a connection attempt.
                mBluetoothAdapter.cancelDiscovery();
                // An invalid address throws IllegalArgumentException, which ends the task with an
                // error result.
                device = mBluetoothAdapter.getRemoteDevice(address[0]);

                // Drops the bond left by the previous successful connect, if any, before pairing
                // again.
                removeBond(); // Удаляем прежнее сопряжение с устройством

                Logging.d(TAG, "pairing...");
                BTPairingRequest.pairDevice(context, device);

                Logging.d(TAG, "socket creating...");
                long msStart = System.currentTimeMillis();
                // Retries about every 100 ms plus the connect time until a socket connects, the
                // connect is cancelled or 6000 ms pass.
                while(s==null && !isCancelled() && System.currentTimeMillis() - msStart < PAIRING_WAIT_MSECS) {
                    s = getSocket(device);

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // This last try also runs when the loop stopped because the task was cancelled.
                if(s==null) {
                    Logging.d(TAG, "socket creating last attempt :-(");
                    s = getSocket(device);
                }
                Logging.d(TAG, "socket creating ms=" + String.valueOf(System.currentTimeMillis()-msStart));
                if(s==null) {
                    Logging.d(TAG, "socket creating error");
                } else {
                    Logging.d(TAG, "socket created!");
                }

                if (s==null) {
                    throw new IOException("Error connecting");
                }
                // adopt returning false is treated like a failed connect: the catch closes the
                // socket and removes the bond.
                if(!adopt(s)) throw new IOException("cancelled");

                // The device is remembered only here, so removeBond acts only on a device that
                // connected.
                altonBT103Device = device;
            } catch (IllegalArgumentException ex) {
                bWasError = true;
            } catch (IOException ex) {
                Logging.d(TAG, ex.getMessage());
                // On failure the socket is closed and the bond dropped; an error while closing
                // still yields an error result.
                try
                {
                    if(s!=null) s.close();
                    removeBond();
                } catch (IOException ex2) {
                    bWasError = true;
                }
                bWasError = true;
            } catch (SecurityException ex) {
                ex.printStackTrace();
                bWasError=true;
            }
            // Runs on success and on failure alike once the device was resolved; an exception here
            // marks the whole connect as failed.
            if(device!=null) try {
                BTPairingRequest.cancelUserInput(device);
            } catch (Exception ex2) {
                ex2.printStackTrace();
                bWasError = true;
            }
            // onPostExecute gets the success flag while the returned value is the error flag, so
            // the two have opposite senses: a good connect passes true and returns false.
            onPostExecute(!bWasError);
            return bWasError;
        }

        /**
         * Makes one socket create-and-connect try. It returns the connected socket, or null on any
         * caught failure, so the caller's loop can retry.
         */
        private BluetoothSocket getSocket(BluetoothDevice device) {
            BluetoothSocket socketObj = null;
            try {
                Logging.d(TAG,"attempt to get socket ...");
                socketObj = device.createInsecureRfcommSocketToServiceRecord(uuid);
                // The socket is registered before connect, and track returning false is handled as
                // cancellation.
                if(!track(socketObj)) throw new IOException("cancelled");
                Logging.d(TAG,"attempt to connect to socket ...");
                socketObj.connect();
                Logging.d(TAG,"done!");
            } catch (IllegalArgumentException ex) {
                socketObj = null;
            } catch (IOException ex) {
                Logging.d(TAG, ex.getMessage());
                if (socketObj != null) {
                    try {
                        // Closes the half-open socket before giving up this attempt.
                        socketObj.close();
                    } catch (IOException closeEx) {
                        Logging.d(TAG, closeEx.getMessage());
                    }
                }
                socketObj = null;
            } catch (SecurityException ex) {
                ex.printStackTrace();
                socketObj = null;
            }
            return socketObj;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
        }
    }

    @Override
    public int getAttempt() {
        return 3;
    }

    @Override
    public int getReadBuffeRLen() {
        return TRANSFER_BYTES;
    }
}
