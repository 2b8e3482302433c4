/*
 * A stub of the BLE manager that keeps one GATT connection and a queue of requests, and the only
 * request it can run is enabling notifications. The platform's events are reposted to the main
 * thread, where they drive service discovery, the queue and the per-characteristic value
 * callbacks. A request queued before connect() fails at once with GATT_FAILURE.
 */
package com.android.chileaf.bluetooth.connect;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the sensor vendor's BLE library (not served): keeps one connection made with
 * BluetoothDevice.connectGatt. Once connected it discovers the services, asks the gatt callback
 * whether the required ones are there (disconnecting if not), lets it initialize, runs its requests
 * one at a time and hands each notification to the callback set for its characteristic. The
 * platform's events are handled on the main thread.
 */
public abstract class BleManager<E extends BleManagerCallbacks> {
    private static final String TAG = "BleManager";
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    protected final Context mContext;
    protected E mCallbacks;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<BluetoothGattCharacteristic, ValueChangedCallback> mValueChangedCallbacks = new HashMap<>();
    private final Deque<WriteRequest> mRequests = new ArrayDeque<>();
    private WriteRequest mCurrentRequest;
    private BleManagerGattCallback mGattCallback;
    private BluetoothGatt mGatt;
    private boolean mAutoConnect;
    private boolean mDebug;

    public BleManager(final Context context) {
        mContext = context;
    }

    protected abstract BleManagerGattCallback getGattCallback();

    public void setManagerCallbacks(E callbacks) {
        mCallbacks = callbacks;
    }

    /**
     * In debug mode the info and debug lines are logged too; warnings and errors always are.
     */
    public void setDebug(boolean debug) {
        mDebug = debug;
    }

    public void log(int priority, String message) {
        if (mDebug || priority >= Log.WARN) {
            Log.println(priority, TAG, message);
        }
    }

    /**
     * Connects the device, dropping the connection held before. With autoConnect the platform
     * connects when the device is in range and again after each link loss, until disconnect().
     */
    public void connect(BluetoothDevice device, boolean autoConnect) {
        close();
        mAutoConnect = autoConnect;
        mGattCallback = getGattCallback();
        log(Log.DEBUG, "Connecting to " + device.getAddress() + (autoConnect ? " (auto connect)" : ""));
        mGatt = device.connectGatt(mContext, autoConnect, new GattCallback());
    }

    public void disconnect() {
        if (mGatt != null) {
            mAutoConnect = false;
            mGatt.disconnect();
        }
    }

    private void close() {
        if (mGatt != null) {
            mGatt.close();
            mGatt = null;
        }
        mValueChangedCallbacks.clear();
        mRequests.clear();
        mCurrentRequest = null;
    }

    protected ValueChangedCallback setNotificationCallback(BluetoothGattCharacteristic characteristic) {
        ValueChangedCallback callback = new ValueChangedCallback();
        if (characteristic != null) {
            mValueChangedCallbacks.put(characteristic, callback);
        }
        return callback;
    }

    /**
     * Turns notifications on locally and writes the characteristic's Client Characteristic
     * Configuration descriptor; fails if the characteristic or its descriptor is missing.
     */
    protected WriteRequest enableNotifications(BluetoothGattCharacteristic characteristic) {
        BluetoothGattDescriptor descriptor = characteristic == null
                ? null : characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        return new WriteRequest(this, descriptor, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
    }

    void enqueue(WriteRequest request) {
        mRequests.add(request);
        nextRequest();
    }

    private void nextRequest() {
        if (mCurrentRequest != null || mRequests.isEmpty()) {
            return;
        }
        WriteRequest request = mRequests.poll();
        mCurrentRequest = request;
        BluetoothGatt gatt = mGatt;
        BluetoothGattDescriptor descriptor = request.descriptor;
        boolean started = gatt != null && descriptor != null
                && gatt.setCharacteristicNotification(descriptor.getCharacteristic(), true)
                && writeDescriptor(gatt, descriptor, request.value);
        if (!started) {
            mCurrentRequest = null;
            request.notifyFail(gatt == null ? null : gatt.getDevice(), BluetoothGatt.GATT_FAILURE);
            nextRequest();
        }
    }

    @SuppressWarnings("deprecation")
    private static boolean writeDescriptor(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, byte[] value) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return gatt.writeDescriptor(descriptor, value) == BluetoothStatusCodes.SUCCESS;
        }
        descriptor.setValue(value);
        return gatt.writeDescriptor(descriptor);
    }

    /**
     * What a manager adds to the connection: the service check, the set-up after it, and the
     * clean-up after a disconnection.
     */
    protected abstract class BleManagerGattCallback {

        protected abstract boolean isRequiredServiceSupported(BluetoothGatt gatt);

        protected abstract void initialize();

        protected void onDeviceDisconnected() {
        }
    }

    private final class GattCallback extends BluetoothGattCallback {

        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            mHandler.post(() -> {
                if (gatt != mGatt) {
                    return;
                }
                BluetoothDevice device = gatt.getDevice();
                if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                    log(Log.INFO, "Connected to " + device.getAddress());
                    mCallbacks.onDeviceConnected(device);
                    if (!gatt.discoverServices()) {
                        log(Log.WARN, "Service discovery did not start");
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    log(Log.INFO, "Disconnected from " + device.getAddress() + ", status " + status);
                    mRequests.clear();
                    mCurrentRequest = null;
                    mGattCallback.onDeviceDisconnected();
                    mCallbacks.onDeviceDisconnected(device);
                    if (!mAutoConnect) {
                        close();
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            mHandler.post(() -> {
                if (gatt != mGatt) {
                    return;
                }
                if (status == BluetoothGatt.GATT_SUCCESS && mGattCallback.isRequiredServiceSupported(gatt)) {
                    log(Log.INFO, "Services discovered");
                    mGattCallback.initialize();
                } else {
                    log(Log.WARN, "Device is not supported");
                    disconnect();
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
            mHandler.post(() -> {
                WriteRequest request = mCurrentRequest;
                if (gatt != mGatt || request == null) {
                    return;
                }
                mCurrentRequest = null;
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    request.notifyDone(gatt.getDevice());
                } else {
                    request.notifyFail(gatt.getDevice(), status);
                }
                nextRequest();
            });
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic,
                                            final byte[] value) {
            final byte[] copy = value.clone();
            mHandler.post(() -> {
                ValueChangedCallback callback = mValueChangedCallbacks.get(characteristic);
                if (gatt == mGatt && callback != null) {
                    callback.notifyValue(gatt.getDevice(), copy);
                }
            });
        }

        /**
         * Before Android 13 the value comes only with the characteristic.
         */
        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            onCharacteristicChanged(gatt, characteristic, characteristic.getValue());
        }
    }
}
