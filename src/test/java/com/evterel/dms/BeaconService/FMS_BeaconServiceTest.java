/*
 * Tests FMS_BeaconService's BLE scanning with Robolectric's shadow Bluetooth adapter and scanner.
 * setUp starts a scan and keeps the callback the service registered, so hear can hand it scan
 * results directly. Decoded beacons arrive as FMS_DataBeacon objects in messages to a main-looper
 * handler, which collects them in beacons. The tests check the decoded fields and that other
 * device names and other record types are dropped. A third test shows that a scan started while
 * Bluetooth is off can be started again once it is on.
 */
package com.evterel.dms.BeaconService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class FMS_BeaconServiceTest {
    private final List<FMS_DataBeacon> beacons = new ArrayList<>();
    private ScanCallback callback;

    @Before
    public void setUp() {
        // Bluetooth must be on before startScanning, or no LE scan is started, as the last test
        // shows.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Handler handler = new Handler(Looper.getMainLooper(), msg -> beacons.add((FMS_DataBeacon) msg.obj));
        new FMS_BeaconService(RuntimeEnvironment.getApplication(), handler).startScanning();
        // The callback registered by the scan setUp just started; hear calls it in place of the
        // scanner.
        callback = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().iterator().next();
    }

    // Each result is decoded on a thread of its own: wait for it, then take what it posted.
    private void hear(String name, int rssi, int... bytes) throws InterruptedException {
        byte[] record = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) record[i] = (byte) bytes[i];
        // Every result comes from this one MAC; only the name and the record bytes vary.
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("D0:5F:64:10:00:0A");
        shadowOf(device).setName(name);
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, ScanRecord.parseFromBytes(record), rssi, 0));
        // Threads absent before the callback and bearing a default Thread- name are the decoding
        // threads; joining each for up to five seconds ensures its result is posted before the
        // looper is idled.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (!before.contains(t) && t.getName().startsWith("Thread-")) t.join(5000);
        // Delivers the posted message, whose handler adds the beacon to beacons.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void decodesTheLoggersAdvertisement() throws Exception {
        // delay, -2.00 C, 50.00 %, battery 100, active since 0x65000001, alarm 1, pre-alarm 0x84
        hear("SKTS-DL_42", -70, 0x02, 0x01, 0x06, 0x19, 0xFF, 0x00, 0x59, 0x4D, 0x00, 0x02, 0x38, 0xFF, 0x88, 0x13, 0x64,
                0x01, 0x00, 0x00, 0x65, 0, 0, 0, 0, 0, 0, 0, 0, 0x01, 0x84);

        assertEquals(1, beacons.size());
        FMS_DataBeacon b = beacons.get(0);
        // The beacon name keeps only the part after SKTS-DL_.
        assertEquals("42", b.getBeacon_Name());
        assertEquals("D0:5F:64:10:00:0A", b.getBeacon_Address());
        assertEquals(-70, b.getBeacon_Rssi());
        assertEquals(2, b.getStatus());
        assertEquals(-2.00, b.getBeacon_temperature(), 1e-9);
        assertEquals(50.00, b.getBeacon_humidity(), 1e-9);
        assertEquals(100, b.getBeacon_battery());
        assertEquals(0x65000001L, b.getActiveTime());
        assertEquals(1, b.getAlarm());
        assertEquals((byte) 0x84, b.getPrealarm());
        // The time heard comes from the phone's clock, so only its HH:mm:ss form is checked.
        assertTrue(b.getBeacon_Now().matches("\\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void dropsOtherDevicesAndOtherRecordTypes() throws Exception {
        int[] logger = {0x02, 0x01, 0x06, 0x19, 0xFF, 0x00, 0x59, 0x4D, 0x00, 0x01, 0x2C, 0x01, 0x88, 0x13, 0x64,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        // A device not named SKTS-DL_ is dropped even with a valid record.
        hear("Headset", -60, logger);
        int[] otherType = logger.clone();
        // One byte of the manufacturer data is changed, which marks another record type, so the
        // record is dropped.
        otherType[7] = 0x4C;
        hear("SKTS-DL_7", -60, otherType);
        assertEquals(0, beacons.size());

        // The unchanged record from a logger name is decoded, showing that the earlier drops came
        // from the name and the changed byte.
        hear("SKTS-DL_7", -60, logger);
        assertEquals(1, beacons.size());
        assertEquals(3.00, beacons.get(0).getBeacon_temperature(), 1e-9);
    }

    @Test
    public void aScanStartedWhileBluetoothIsOffWaitsForItToBeOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        // With Bluetooth off and BLE-only scanning off, the adapter gives no LE scanner, so
        // startScanning has nothing to start.
        shadowOf(adapter).setBleScanAlwaysAvailable(false); // and no BLE-only scanning: no LE scanner
        FMS_BeaconService service = new FMS_BeaconService(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));
        assertFalse(service.CheckEnableBle());
        service.startScanning();
        assertFalse(service.scanStatus());

        shadowOf(adapter).setEnabled(true);
        assertTrue(service.CheckEnableBle());
        // A second startScanning after Bluetooth comes on starts the scan; the failed first call
        // does not block it.
        service.startScanning();
        assertTrue(service.scanStatus());
    }
}
