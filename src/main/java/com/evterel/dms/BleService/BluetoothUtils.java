package com.evterel.dms.BleService;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.evterel.dms.Common.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Looks up the logger's service and its command / response characteristics on a discovered GATT.
 */
public class BluetoothUtils {

    /**
     * The characteristics of the logger service, or an empty list when it was not discovered.
     */
    public static List<BluetoothGattCharacteristic> findBLECharacteristics(BluetoothGatt gatt) {
        BluetoothGattService service = findService(gatt);
        if (service == null) {
            return new ArrayList<BluetoothGattCharacteristic>();
        }
        return service.getCharacteristics();
    }

    public static BluetoothGattCharacteristic findCommandCharacteristic(BluetoothGatt gatt) {
        return findCharacteristic(gatt, Constants.UUID_CTRL_COMMAND);
    }

    public static BluetoothGattCharacteristic findResponseCharacteristic(BluetoothGatt gatt) {
        return findCharacteristic(gatt, Constants.UUID_CTRL_RESPONSE);
    }

    private static BluetoothGattCharacteristic findCharacteristic(BluetoothGatt gatt, UUID uuid) {
        BluetoothGattService service = findService(gatt);
        return service == null ? null : service.getCharacteristic(uuid);
    }

    // Walks getServices() rather than getService(UUID), which reads a list a test GATT may not fill.
    private static BluetoothGattService findService(BluetoothGatt gatt) {
        for (BluetoothGattService service : gatt.getServices()) {
            if (Constants.UUID_TDCS_SERVICE.equals(service.getUuid())) {
                return service;
            }
        }
        return null;
    }
}
