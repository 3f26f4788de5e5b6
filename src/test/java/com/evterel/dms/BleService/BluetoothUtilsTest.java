/*
 * Tests BluetoothUtils' lookup of the logger's command and response characteristics in a
 * discovered GATT. The helpers build services from UUID strings and a shadow BluetoothGatt whose
 * discovery returns them.
 */
package com.evterel.dms.BleService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.evterel.dms.Common.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BluetoothUtilsTest {

    /**
     * The standard Bluetooth Device Information service UUID, placed on the logger next to its own
     * service.
     */
    static final String INFO = "0000180a-0000-1000-8000-00805f9b34fb";

    static BluetoothGattService service(String uuid, String... characteristics) {
        BluetoothGattService s = new BluetoothGattService(UUID.fromString(uuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (String c : characteristics) {
            // Properties and permissions are 0; only the UUIDs matter to the lookups.
            s.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(c), 0, 0));
        }
        return s;
    }

    static BluetoothGatt gatt(BluetoothGattService... services) {
        BluetoothGatt gatt = ShadowBluetoothGatt.newInstance(
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
        for (BluetoothGattService s : services) shadowOf(gatt).addDiscoverableService(s);
        // Discovery must run so that the GATT's service list holds the added services.
        gatt.discoverServices();
        return gatt;
    }

    @Test
    public void findsTheLoggerCharacteristicsByTheirUuidsOrNothing() {
        BluetoothGatt logger = gatt(service(INFO, "00002a29-0000-1000-8000-00805f9b34fb"), service(Constants.SERVICE_STRING, Constants.CHARACTERISTIC_COMMAND_STRING, Constants.CHARACTERISTIC_RESPONSE_STRING));
        // Only the logger service's two characteristics count; the Device Information
        // characteristic is left out.
        assertEquals(2, BluetoothUtils.findBLECharacteristics(logger).size());
        assertEquals(Constants.CHARACTERISTIC_COMMAND_STRING, BluetoothUtils.findCommandCharacteristic(logger).getUuid().toString());
        assertEquals(Constants.CHARACTERISTIC_RESPONSE_STRING, BluetoothUtils.findResponseCharacteristic(logger).getUuid().toString());

        // A device with only the Device Information service yields an empty list and null from
        // each lookup.
        BluetoothGatt other = gatt(service(INFO));
        assertTrue(BluetoothUtils.findBLECharacteristics(other).isEmpty());
        assertNull(BluetoothUtils.findCommandCharacteristic(other));
        assertNull(BluetoothUtils.findResponseCharacteristic(other));
    }
}
