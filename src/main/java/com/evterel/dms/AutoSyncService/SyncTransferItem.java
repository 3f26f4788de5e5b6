/*
 * Holds one Bluetooth device with a transfer status string and two flags, syncable and lastsync.
 * The getters and setters read and change them with no checks.
 */
package com.evterel.dms.AutoSyncService;

import android.bluetooth.BluetoothDevice;

public class SyncTransferItem {
	private BluetoothDevice device;
	private String transferStatus;
	private boolean syncable;
	private boolean lastsync;


	public boolean isLastsync() {
		return lastsync;
	}

	public void setLastsync(boolean lastsync) {
		this.lastsync = lastsync;
	}

	public SyncTransferItem(BluetoothDevice device, String transferStatus, boolean lastsync)
	{
		this.device = device;
		this.transferStatus = transferStatus;
		this.lastsync = lastsync;
		syncable=false;
	}

	/**
	 * Sets only the device. The status stays null and both flags stay false, their Java defaults,
	 * until a setter changes them.
	 */
	public SyncTransferItem(BluetoothDevice device)
	{
		this.device=device;
	}

	public BluetoothDevice getDevice() {
		return device;
	}
	public void setDevice(BluetoothDevice device) {
		this.device = device;
	}
	public String getTransferStatus() {
		return transferStatus;
	}
	public void setTransferStatus(String transferStatus) {
		this.transferStatus = transferStatus;
	}

	public boolean isSyncable() {
		return syncable;
	}

	public void setSyncable(boolean syncable) {
		this.syncable = syncable;
	}
}
