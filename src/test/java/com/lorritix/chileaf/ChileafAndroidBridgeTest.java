/*
 * Each test clears the singletons and builds a fresh activity and bridge. It then plays the
 * sensor's side through the shadows: scan results added to the shadow LE scanner, GATT connection
 * changes simulated on the device, and measurement notifications pushed into the GATT callback the
 * bridge registered. The main looper only moves when a test calls idle, so timed sends and posted
 * work happen at those points. messages reads back what the game receives, logged checks the
 * bridge's log lines, and notify builds measurement payloads from flags and values.
 */
package com.lorritix.chileaf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Looper;
import android.os.ParcelUuid;

import com.lorritix.moto.Singletons;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Drives the bridge as Unity does, with the platform Bluetooth shadows playing the sensor, and
 * reads what Unity gets from the UnityPlayer log lines.
 */
@RunWith(RobolectricTestRunner.class)
public class ChileafAndroidBridgeTest {
    private static final String GAME_OBJECT = "BikeSensor";
    /**
     * Begins with "CL", so it passes setFilterNames("CL"); connect looks the sensor up by this
     * name.
     */
    private static final String NAME = "CL600-0A1B2C";
    private static final String ADDRESS = "C4:7F:51:0A:1B:2C";
    /**
     * Standard Bluetooth 16-bit UUIDs in the base UUID: the Cycling Speed and Cadence service, its
     * CSC Measurement characteristic, and the client characteristic configuration descriptor.
     */
    private static final UUID CSC_SERVICE = UUID.fromString("00001816-0000-1000-8000-00805f9b34fb");
    private static final UUID CSC_MEASUREMENT = UUID.fromString("00002a5b-0000-1000-8000-00805f9b34fb");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private ChileafAndroidBridge bridge;
    /**
     * Set by connectSensor; both notify overloads send on it, so a test must connect before
     * notifying.
     */
    private BluetoothGattCharacteristic measurement;

    @Before
    public void setUp() {
        // Cleared first, so getInstance below makes a bridge for this test's Application rather
        // than reusing one from an earlier test.
        Singletons.reset();
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        bridge = ChileafAndroidBridge.getInstance(GAME_OBJECT);
    }

    @Test
    public void scanSendsMatchingSensorsEachSecondUntilStopped() throws Exception {
        ScanResult sensor = advertisement(NAME, ADDRESS, -61);
        ScanResult other = advertisement("XS-77", "D0:11:22:33:44:55", -70);
        // Both advertise the same service, so only the name filter can tell them apart.
        scanner().addScanResult(sensor);
        scanner().addScanResult(other);

        bridge.setFilterNames("CL");
        bridge.startScan();
        ShadowBluetoothLeScanner.ScanParams scan = scanner().getActiveScans().get(0);
        assertEquals(new ParcelUuid(CSC_SERVICE), scan.scanFilters().get(0).getServiceUuid());
        assertEquals(ScanSettings.SCAN_MODE_LOW_LATENCY, scan.scanSettings().getScanMode());
        // Nothing is sent at once: the device list goes out on a timer driven by the main looper.
        assertTrue(messages("OnReceiverData").isEmpty());

        idle(1);
        List<String> lists = messages("OnReceiverData");
        // After one second, a single list holds only the CL sensor; its rssi and data status come
        // from the ScanResult.
        assertEquals(1, lists.size());
        JSONArray devices = new JSONObject(lists.get(0)).getJSONArray("device_list");
        assertEquals(1, devices.length());
        assertEquals(NAME, devices.getJSONObject(0).getString("name"));
        assertEquals(-61, devices.getJSONObject(0).getInt("rssi"));
        assertEquals(ScanResult.DATA_COMPLETE, devices.getJSONObject(0).getInt("data_status"));

        // A new advertisement and another second give a second list.
        readvertise(sensor);
        idle(1);
        assertEquals(2, messages("OnReceiverData").size());

        // Once stopped, no scan is active and readvertise reaches no callback. Three idle seconds
        // bring no third list, so the timer ended with the scan.
        bridge.stopScan();
        assertTrue(scanner().getActiveScans().isEmpty());
        readvertise(sensor);
        idle(3);
        assertEquals(2, messages("OnReceiverData").size());
    }

    @Test
    public void connectLinksTheListedSensorAndEnablesMeasurements() throws Exception {
        // With autoConnect set, so the link can come back without a new connect call.
        BluetoothGatt gatt = connectSensor(true);

        List<String> connected = messages("OnDeviceConnected");
        assertEquals(1, connected.size());
        assertEquals(ADDRESS, new JSONObject(connected.get(0)).getString("BluetoothAddress"));
        // The last bytes written over the link are the enable-notification value, so the bridge
        // subscribed to measurements.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());

        // Out of range and back: asked for with autoConnect, the link comes back by itself.
        BluetoothDevice device = gatt.getDevice();
        // Drop and restore the link on the same device; the bridge makes no new connect call, yet
        // reports a second connection.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle(0);
        assertEquals(2, messages("OnDeviceConnected").size());
    }

    @Test
    public void measurementsGiveDistanceSpeedCadenceAndGearRatio() throws Exception {
        BluetoothGatt gatt = connectSensor();

        // The first packet only sets the baseline: with no earlier event times there are no
        // differences, so nothing is sent.
        notify(gatt, 0x03, 100, 0, 50, 0);
        assertTrue(messages("OnDistanceChanged").isEmpty());
        assertTrue(messages("OnCrankDataChanged").isEmpty());

        // 10 wheel and 1 crank revolution in one second, wheel of 2340 mm.
        notify(gatt, 0x03, 110, 1024, 51, 1024);
        JSONObject distance = new JSONObject(messages("OnDistanceChanged").get(0));
        assertEquals(ADDRESS, distance.getString("BluetoothAddress"));
        // totalDistance is the cumulative 110 revolutions × 2.34 m = 257.4. distance is the 10 new
        // ones, 23.4 m, over (1024 − 0)/1024 = 1 s, which gives speed 23.4.
        assertEquals(257.4, distance.getDouble("totalDistance"), 1e-3);
        assertEquals(23.4, distance.getDouble("distance"), 1e-3);
        assertEquals(23.4, distance.getDouble("speed"), 1e-3);
        JSONObject crank = new JSONObject(messages("OnCrankDataChanged").get(0));
        // One crank revolution in 1 s gives 60 rpm. The wheel's 10 in 1 s is 600 rpm, and 600 / 60
        // gives gear ratio 10.
        assertEquals(60, crank.getDouble("crankCadence"), 1e-3);
        assertEquals(10, crank.getDouble("gearRatio"), 1e-3);

        // Same event times: nothing new. Too short for its flags: refused.
        notify(gatt, 0x03, 110, 1024, 51, 1024);
        // Seven bytes, while flags 0x03 need 1 + 6 + 4 = 11.
        notify(gatt, new byte[] {0x03, 120, 0, 0, 0, 0, 8});
        assertEquals(1, messages("OnDistanceChanged").size());
        assertEquals(1, messages("OnCrankDataChanged").size());
        assertTrue(logged("BleManager", "Invalid CSC Measurement data received"));
    }

    @Test
    public void wheelSizeIsKeptSentAndUsedForTheNextMeasurement() throws Exception {
        BluetoothGatt gatt = connectSensor();
        // Baseline only, taken while the default wheel size is set.
        notify(gatt, 0x01, 100, 0);

        bridge.setWheelSize(2000);
        // The size comes back as an OnGetWheelSize message; no return value is checked here.
        bridge.getWheelSize();
        assertEquals(2000, new JSONObject(messages("OnGetWheelSize").get(0)).getInt("wheelSize"));

        notify(gatt, 0x01, 101, 1024);
        // 1 revolution × 2000 mm over 1024/1024 s gives 2.0, so the new size applied to the very
        // next packet.
        assertEquals(2.0, new JSONObject(messages("OnDistanceChanged").get(0)).getDouble("speed"), 1e-4);
    }

    @Test
    public void eventTimesAndCrankCountWrapAround() throws Exception {
        BluetoothGatt gatt = connectSensor();
        // The crank count and both event times sit just below 65536, so the next packet wraps
        // them; the uint32 wheel count does not wrap.
        notify(gatt, 0x03, 1000, 65000, 65535, 65500);

        // 1024/1024 s for the wheel and 512/1024 s for one crank revolution across the wrap.
        notify(gatt, 0x03, 1010, 488, 0, 476);
        // Wheel time 488 − 65000 + 65536 = 1024, one second for 10 revolutions, so 23.4 as before.
        assertEquals(23.4, new JSONObject(messages("OnDistanceChanged").get(0)).getDouble("speed"), 1e-3);
        JSONObject crank = new JSONObject(messages("OnCrankDataChanged").get(0));
        // Crank count 0 − 65535 + 65536 = 1 over 476 − 65500 + 65536 = 512 ticks, half a second,
        // gives 120 rpm; 600 / 120 gives gear ratio 5.
        assertEquals(120, crank.getDouble("crankCadence"), 1e-3);
        assertEquals(5, crank.getDouble("gearRatio"), 1e-3);
    }

    @Test
    public void wheelOnlyAndCrankOnlyPacketsGiveTheirOwnPart() throws Exception {
        BluetoothGatt gatt = connectSensor();
        notify(gatt, 0x01, 500, 2048);
        notify(gatt, 0x01, 502, 3072);
        assertEquals(1, messages("OnDistanceChanged").size());
        assertTrue(messages("OnCrankDataChanged").isEmpty());
        // Wheel only: 2 revolutions × 2.34 m = 4.68 over (3072 − 2048)/1024 = 1 s, that is 120
        // wheel rpm.
        assertEquals(4.68, new JSONObject(messages("OnDistanceChanged").get(0)).getDouble("distance"), 1e-3);

        notify(gatt, 0x02, 7, 100);
        notify(gatt, 0x02, 9, 2148);
        assertEquals(1, messages("OnDistanceChanged").size());
        JSONObject crank = new JSONObject(messages("OnCrankDataChanged").get(0));
        assertEquals(60, crank.getDouble("crankCadence"), 1e-3);
        // Crank only: 2 revolutions over (2148 − 100)/1024 = 2 s is 60 rpm. The ratio uses the
        // last wheel rate, 120 / 60 = 2.
        assertEquals(2, crank.getDouble("gearRatio"), 1e-3);
    }

    /**
     * Scans, then connects the listed sensor, which accepts the link and offers the CSC service.
     */
    private BluetoothGatt connectSensor() {
        return connectSensor(false);
    }

    private BluetoothGatt connectSensor(boolean autoConnect) {
        ScanResult sensor = advertisement(NAME, ADDRESS, -58);
        scanner().addScanResult(sensor);
        // A scan must have seen the sensor first, because connect takes a name, not a device.
        bridge.startScan();
        idle(1);

        BluetoothGattService service = new BluetoothGattService(CSC_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        measurement = new BluetoothGattCharacteristic(CSC_MEASUREMENT,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        measurement.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(measurement);
        BluetoothDevice device = sensor.getDevice();
        // Runs when the bridge opens GATT on this device, giving that GATT the CSC service and
        // letting it notify measurements.
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            shadowOf(gatt).addDiscoverableService(service);
            shadowOf(gatt).allowCharacteristicNotification(measurement);
        });

        bridge.connect(NAME, autoConnect);
        assertEquals(1, shadowOf(device).getBluetoothGatts().size());
        // idle(0) then runs the work this posted to the main looper before the GATT is handed
        // back.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle(0);
        return shadowOf(device).getBluetoothGatts().get(0);
    }

    /**
     * A CSC Measurement: the flags, then uint32 + uint16 for the wheel and/or uint16 + uint16 for
     * the crank, little-endian.
     */
    private void notify(BluetoothGatt gatt, int flags, long... values) {
        List<Byte> bytes = new ArrayList<>();
        bytes.add((byte) flags);
        int i = 0;
        if ((flags & 1) != 0) {
            putLittleEndian(bytes, values[i++], 4);
            putLittleEndian(bytes, values[i++], 2);
        }
        if ((flags & 2) != 0) {
            putLittleEndian(bytes, values[i++], 2);
            // For example, notify(gatt, 0x02, 7, 100) sends 02 07 00 64 00.
            putLittleEndian(bytes, values[i], 2);
        }
        byte[] value = new byte[bytes.size()];
        for (int k = 0; k < value.length; k++) {
            value[k] = bytes.get(k);
        }
        notify(gatt, value);
    }

    private void notify(BluetoothGatt gatt, byte[] value) {
        // Calls the callback the bridge gave to connectGatt directly, passing the value as an
        // argument.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, measurement, value);
        idle(0);
    }

    private static void putLittleEndian(List<Byte> bytes, long value, int length) {
        for (int k = 0; k < length; k++) {
            // The byte cast keeps the low eight bits, so a value too wide for its field loses the
            // rest; 65536 in two bytes is 00 00.
            bytes.add((byte) (value >> (8 * k)));
        }
    }

    /**
     * What the sensor advertises: the CSC service and its complete local name.
     */
    private static ScanResult advertisement(String name, String address, int rssi) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        byte[] nameBytes = name.getBytes(StandardCharsets.US_ASCII);
        // Sized for the nine header bytes plus the ASCII name.
        byte[] record = new byte[9 + nameBytes.length];
        byte[] head = {2, 0x01, 0x06, 3, 0x03, 0x16, 0x18, (byte) (nameBytes.length + 1), 0x09};
        System.arraycopy(head, 0, record, 0, head.length);
        System.arraycopy(nameBytes, 0, record, head.length, nameBytes.length);
        return new ScanResult(device, ScanRecord.parseFromBytes(record), rssi, 0);
    }

    /**
     * The sensor advertises again, to each active scan whose filters it passes.
     */
    private static void readvertise(ScanResult result) {
        for (ShadowBluetoothLeScanner.ScanParams scan : scanner().getActiveScans()) {
            // Only scans whose filters accept this result are called.
            if (scan.scanFilters().stream().anyMatch(filter -> filter.matches(result))) {
                ScanCallback callback = scan.scanCallback();
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
    }

    private static ShadowBluetoothLeScanner scanner() {
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        return shadowOf(scanner);
    }

    private static void idle(int seconds) {
        // Runs every main-looper task due within that many seconds; idle(0) runs only those
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * The JSON sent to the game object's method, in order.
     */
    private static List<String> messages(String method) {
        String prefix = GAME_OBJECT + "." + method + "(";
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            if (item.msg.startsWith(prefix)) {
                // Keeps what lies between the "Method(" prefix and the closing bracket, which is
                // the JSON itself.
                messages.add(item.msg.substring(prefix.length(), item.msg.length() - 1));
            }
        }
        return messages;
    }

    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
