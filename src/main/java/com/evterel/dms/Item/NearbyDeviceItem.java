/*
 * Holds one nearby logger's scan snapshot: signal strength, name, MAC, battery, last readings,
 * alarm state, an active time and status value, and the Bluetooth device it came from. The
 * constructor fills every field at once and each field then has a plain getter and setter. No
 * value is checked or converted, so whatever the caller passes, null included, is stored and
 * returned unchanged.
 */
package com.evterel.dms.Item;

import android.bluetooth.BluetoothDevice;

public class NearbyDeviceItem {

    private int rssi;
    private String loggerName;
    private String Mac;
    private int battery;
    /**
     * Kept as a string exactly as the caller formats it; nothing here parses it or compares it as
     * a time.
     */
    private String updateTime;
    private double temp;
    private double humid;
    private int alarm;
    /**
     * Unlike alarm, this is a byte in the field, getter and setter, so a caller holding an int
     * must cast it.
     */
    private byte prealarm;
    private long activeTime;
    private int status;
    /**
     * The same device reference passed in is returned by the getter; it may be null if the caller
     * gave null.
     */
    private BluetoothDevice beacon_device;

    /**
     * Twelve positional arguments in a fixed order from rssi to beacon_device; several share a
     * type (int, String, double), so swapped arguments compile without error.
     */
    public NearbyDeviceItem(int rssi, String loggerName, String mac, int battery, String updateTime, double temp, double humid, int alarm, byte prealarm, long activeTime, int status , BluetoothDevice beacon_device){
        this.rssi = rssi;
        this.loggerName = loggerName;
        // The field name differs from the parameter only in case, so the assignment needs no this.
        Mac = mac;
        this.battery = battery;
        this.updateTime = updateTime;
        this.temp = temp;
        this.humid = humid;
        this.alarm = alarm;
        this.prealarm = prealarm;
        this.activeTime = activeTime;
        this.status = status;
        this.beacon_device = beacon_device;

    }

    public int getRssi() {
        return rssi;
    }
    public void setRssi(int rssi) {
        this.rssi = rssi;
    }
    public String getLoggerName() {
        return loggerName;
    }
    public void setLoggerName(String loggerName) {
        this.loggerName = loggerName;
    }
    public String getMac() {
        return Mac;
    }
    public void setMac(String mac) {
        Mac = mac;
    }
    public int getBattery() {
        return battery;
    }
    public void setBattery(int battery) {
        this.battery = battery;
    }
    public String getUpdateTime() {
        return updateTime;
    }
    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
    public double getTemp() {
        return temp;
    }
    public void setTemp(double temp) {
        this.temp = temp;
    }
    public double getHumid() {
        return humid;
    }
    public void setHumid(double humid) {
        this.humid = humid;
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

    public BluetoothDevice getBeacon_device() {
        return beacon_device;
    }

    public void setBeacon_device(BluetoothDevice beacon_device) {
        this.beacon_device = beacon_device;
    }
}
