/*
 * Bridges a Unity game to a cycling speed and cadence sensor manager. Unity calls the public
 * methods to scan, connect and set the wheel size. The manager's callbacks return here and are
 * turned into JSON strings, which are sent to a named Unity game object. One shared instance holds
 * the manager, the latest scan list and the game object name. getInstance must run first, and a
 * scan must report devices before connect can find one by name.
 */
package com.lorritix.chileaf;

import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import com.android.chileaf.bluetooth.scanner.ScanResult;
import com.android.chileaf.csc.CSCManager;
import com.android.chileaf.csc.CSCManagerCallbacks;
import com.android.chileaf.fitness.common.FilterScanCallback;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChileafAndroidBridge implements CSCManagerCallbacks {
    /**
     * Single shared bridge, created lazily by getInstance and never replaced afterwards.
     */
    private static ChileafAndroidBridge instance;
    private CSCManager cscManager;
    /**
     * Last non-empty batch from the scan callback; connect searches it by device name, so it stays
     * null until a scan reports at least one device.
     */
    private List<ScanResult> scanResultList;
    /**
     * Name of the Unity game object that receives every UnitySendMessage call made by this class.
     */
    private String gameObj;

    /**
     * Requested when the storage write permission is missing; it also covers location and
     * Bluetooth, so a single prompt asks for everything.
     */
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_LOCATION_EXTRA_COMMANDS",
            "android.permission.BLUETOOTH_SCAN",
            "android.permission.BLUETOOTH_CONNECT",
            "android.permission.BLUETOOTH_PRIVILEGED",
    };
    private static String[] PERMISSIONS_LOCATION = {
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_LOCATION_EXTRA_COMMANDS",
            "android.permission.BLUETOOTH_SCAN",
            "android.permission.BLUETOOTH_CONNECT",
            "android.permission.BLUETOOTH_PRIVILEGED",
    };

    /**
     * If storage is missing, the full list is requested; otherwise,
     * if Bluetooth scan is missing, the location and Bluetooth list is requested. Both use request
     * code 1, and nothing is requested when both are granted.
     */
    private void checkPermissions() {
        int storagePermission = ActivityCompat.checkSelfPermission(UnityPlayer.currentActivity.getApplicationContext(), "android.permission.WRITE_EXTERNAL_STORAGE");
        int bluetoothPermission = ActivityCompat.checkSelfPermission(UnityPlayer.currentActivity.getApplicationContext(), "android.permission.BLUETOOTH_SCAN");
        if (storagePermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(UnityPlayer.currentActivity, PERMISSIONS_STORAGE, 1);
        } else if (bluetoothPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(UnityPlayer.currentActivity, PERMISSIONS_LOCATION, 1);
        }
    }

    private ChileafAndroidBridge(String gObj) {
        gameObj = gObj;
        // The manager is built from the current Unity activity, so the bridge can only be created
        // once Unity has an activity.
        cscManager = CSCManager.getInstance(UnityPlayer.currentActivity);
        // Registering before any scan makes connection, distance and crank events reach the
        // callback methods below.
        cscManager.setManagerCallbacks(this);

        checkPermissions();
    }

    /**
     * Only the first call's game object name is kept; later calls with a different name get the
     * same instance, still bound to the earlier name.
     */
    public static ChileafAndroidBridge getInstance(String gObj) {
        if (null == instance){
            instance = new ChileafAndroidBridge(gObj);
        }
        return instance;
    }
    public void setDebug(boolean debug){
        cscManager.setDebug(debug);
    }

    public void setFilterNames(String filterString){
        // Splits on commas without trimming, so "A, B" yields "A" and " B", and an empty string
        // yields one empty name.
        String[] filterNames = filterString.split(",");
        cscManager.setFilterNames(filterNames);
    }

    public void startScan(){
        System.out.println("===========>start scan");
        cscManager.startScan(new FilterScanCallback() {
            @Override
            public void onFilterScanResults(List<ScanResult> list) {
                // A null or empty batch leaves the previous scanResultList in place, so connect
                // can still use earlier results.
                if (list == null || list.isEmpty()) {
                    System.out.println("===========>list is null!!!");
                } else {
                    // Kept so that connect can map a device name back to its BluetoothDevice.
                    scanResultList = list;
                    try {
                        JSONArray deviceList = new JSONArray();
                        // Each result becomes an object with rssi, data_status and name; two
                        // sensors give {"device_list":[{...},{...}]}, sent to OnReceiverData.
                        for (ScanResult scanResult : list) {
                            JSONObject device = new JSONObject();
                            device.put("rssi", scanResult.getRssi());
                            device.put("data_status", scanResult.getDataStatus());
                            device.put("name", scanResult.getScanRecord().getDeviceName());
                            deviceList.put(device);
                        }

                        JSONObject data = new JSONObject();
                        data.put("device_list", deviceList);
                        System.out.println("===========>list: " + data.toString());
                        UnityPlayer.UnitySendMessage(gameObj, "OnReceiverData", data.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void connect(String name, boolean autoConnect){
        // Without a stored scan result nothing happens, and Unity gets no reply.
        if (null != scanResultList && !scanResultList.isEmpty()) {
            for (ScanResult scanResult : scanResultList) {
                // Exact, case-sensitive match; every entry with that name gets a connect call, not
                // just the first. The outcome arrives later through onDeviceConnected.
                if (scanResult.getScanRecord().getDeviceName().equals(name)) {
                    BluetoothDevice device = scanResult.getDevice();
                    cscManager.connect(device, autoConnect);
                }
            }
        }
    }

    public void stopScan(){
        cscManager.stopScan();
    }

    public void setWheelSize(int wheelSize){
        cscManager.setWheelSize(wheelSize);
    }

    /**
     * Returns nothing to the caller; the value reaches Unity as {"wheelSize":n} on OnGetWheelSize.
     */
    public void getWheelSize(){
        try {
            JSONObject data = new JSONObject();
            data.put("wheelSize", cscManager.getWheelSize());
            UnityPlayer.UnitySendMessage(gameObj, "OnGetWheelSize", data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDeviceConnected(BluetoothDevice device) {
        try {
            JSONObject data = new JSONObject();
            data.put("BluetoothAddress", device.getAddress());
            UnityPlayer.UnitySendMessage(gameObj, "OnDeviceConnected", data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDeviceDisconnected(BluetoothDevice bluetoothDevice) {

    }

    @Override
    public void onDistanceChanged(BluetoothDevice device, float totalDistance, float distance, float speed) {
        try {
            JSONObject data = new JSONObject();
            data.put("BluetoothAddress", device.getAddress());
            data.put("totalDistance", totalDistance);
            data.put("distance", distance);
            data.put("speed", speed);
            UnityPlayer.UnitySendMessage(gameObj, "OnDistanceChanged", data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCrankDataChanged(BluetoothDevice device, float crankCadence, float gearRatio) {
        try {
            JSONObject data = new JSONObject();
            data.put("BluetoothAddress", device.getAddress());
            data.put("crankCadence", crankCadence);
            data.put("gearRatio", gearRatio);
            UnityPlayer.UnitySendMessage(gameObj, "OnCrankDataChanged", data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSoftwareVersion(BluetoothDevice device, String software) {
        CSCManagerCallbacks.super.onSoftwareVersion(device, software);
    }
}
