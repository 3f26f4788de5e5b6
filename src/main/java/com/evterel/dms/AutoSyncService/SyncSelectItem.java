/*
 * Pairs a Bluetooth device with a selection flag. The flag starts unchecked and changes only
 * through setChecked and setNotChecked, which SyncSelectAdapter calls per row or for the whole
 * list.
 */
package com.evterel.dms.AutoSyncService;

import android.bluetooth.BluetoothDevice;

public class SyncSelectItem {
    private BluetoothDevice device;
    private boolean checked;

    public SyncSelectItem(BluetoothDevice device){
        checked = false;
        this.device = device;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked() {
        checked = true;
    }

    public void setNotChecked() {
        checked = false;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

}
