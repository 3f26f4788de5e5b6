/*
 * Holds one logger reading as SyncBeaconAdapter shows it: signal strength, name, MAC, battery,
 * readings, alarm fields, status and the Bluetooth device the reading came from. The constructor
 * sets every field except beacon_battery, which stays 0 until its setter runs. The adapter uses
 * the MAC to tell devices apart.
 */
package com.evterel.dms.AutoSyncService;

import android.bluetooth.BluetoothDevice;

public class SyncBeaconItem {
    private int rssi;
    private String loggerName;
    /**
     * Key that SyncBeaconAdapter.addItem uses to replace an existing row. It is compared with
     * equals, so it must be non-null.
     */
    private String Mac;
    private int battery;
    private String updateTime;
    private double temp;
    private double humid;
    private int alarm;
    /**
     * Bit mask read by SyncBeaconAdapter. Bits 0x01, 0x02, 0x10 and 0x20 color the humidity box,
     * and bits 0x04, 0x08, 0x40 and 0x80 color the temperature box.
     */
    private byte prealarm;
    /**
     * Seconds since the epoch. The adapter shows its absolute difference from the current time as
     * the elapsed time.
     */
    private long activeTime;
    private int beacon_battery;
    /**
     * Read by the adapter: 0 draws the row as inactive, 1 as active, and any other value as
     * delayed.
     */
    private int status;
    private BluetoothDevice beacon_device;

    public SyncBeaconItem(int rssi, String loggerName, String mac, int battery, String updateTime, double temp, double humid, int alarm, byte prealarm, long activeTime, int status, BluetoothDevice beacon_device) {
        this.rssi = rssi;
        this.loggerName = loggerName;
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

    public int getBeacon_battery() {
        return beacon_battery;
    }

    public void setBeacon_battery(int beacon_battery) {
        this.beacon_battery = beacon_battery;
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
