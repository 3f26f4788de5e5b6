/*
 * Carries one decoded beacon reading from the scan callback to the Handler's receiver: address,
 * signal strength, a time-of-day string, display name, temperature, humidity, battery, alarm,
 * prealarm, active time, status and the BluetoothDevice. Each of the twelve fields has a getter
 * and a setter that store and return values as given, with no checks or conversion.
 */
package com.evterel.dms.BeaconService;

import android.bluetooth.BluetoothDevice;

public class FMS_DataBeacon {
	private String beacon_name;
	private String beacon_address;
	private int beacon_rssi;
	private String beacon_now;
	private double beacon_temperature;
	private double beacon_humidity;
	private int beacon_battery;
	private BluetoothDevice beacon_device;
	private int alarm;
	private long activeTime;
	private byte prealarm;
	private int status;

	/**
	 * Parameter order differs from field order: the address comes first and the name fourth. The
	 * scan callback passes temperature and humidity already divided by 100, the name with its
	 * first "SKTS-DL_" removed, and the time as HH:mm:ss.
	 */
	public FMS_DataBeacon(String mAddress, int mRssi, String mNow, String mName, double mTemperature, double mHumidity
			, int mBattery, int mAlarm, byte mPreAlarm, long mActive, int mStatus, BluetoothDevice mDevice)
	{
		beacon_name=mName;
		beacon_address=mAddress;
		beacon_rssi=mRssi;
		beacon_now=mNow;
		beacon_temperature=mTemperature;
		beacon_humidity=mHumidity;
		beacon_battery=mBattery;
		alarm = mAlarm;
		prealarm=mPreAlarm;
		activeTime=mActive;
		status=mStatus;
		beacon_device=mDevice;

	}

	/**
	 * The getters for address, RSSI, time and name use a capital letter after the underscore, and
	 * their setters do not. Callers must use each spelling as written.
	 */
	public String getBeacon_Address() {
		return beacon_address;
	}

	public void setBeacon_address(String beacon_address) {
		this.beacon_address = beacon_address;
	}

	public int getBeacon_Rssi() {
		return beacon_rssi;
	}

	public void setBeacon_rssi(int beacon_rssi) {
		this.beacon_rssi = beacon_rssi;
	}

	public String getBeacon_Now() {
		return beacon_now;
	}

	public void setBeacon_now(String beacon_now) {
		this.beacon_now = beacon_now;
	}

	public String getBeacon_Name() {
		return beacon_name;
	}

	public void setBeacon_name(String beacon_name) {
		this.beacon_name = beacon_name;
	}




	public double getBeacon_temperature() {
		return beacon_temperature;
	}

	public void setBeacon_temperature(double beacon_temperature) {
		this.beacon_temperature = beacon_temperature;
	}

	public double getBeacon_humidity() {
		return beacon_humidity;
	}

	public void setBeacon_humidity(double beacon_humidity) {
		this.beacon_humidity = beacon_humidity;
	}

	public int getBeacon_battery() {
		return beacon_battery;
	}

	public void setBeacon_battery(int beacon_battery) {
		this.beacon_battery = beacon_battery;
	}

	public BluetoothDevice getBeacon_device() {
		return beacon_device;
	}

	public void setBeacon_device(BluetoothDevice beacon_device) {
		this.beacon_device = beacon_device;
	}

	public int getAlarm() {
		return alarm;
	}

	public void setAlarm(int alarm) {
		this.alarm = alarm;
	}

	public byte getPrealarm() {
		return prealarm;
	}

	public void setPrealarm(byte prealarm) {
		this.prealarm = prealarm;
	}

	public long getActiveTime() {
		return activeTime;
	}

	public void setActiveTime(long activeTime) {
		this.activeTime = activeTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
