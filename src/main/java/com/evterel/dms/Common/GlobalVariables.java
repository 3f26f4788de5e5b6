/*
 * Keeps app-wide mutable state on an Application subclass: the signed-in user id, alarm
 * thresholds, a list of Bluetooth devices with an interval, an email flag and a set of device
 * setting strings. Screens share this state through plain getters and setters with no checks or
 * locking. Two reset methods clear overlapping subsets, and one list is shared by reference.
 */
package com.evterel.dms.Common;

import android.app.Application;
import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;

public class GlobalVariables extends Application {
    private String userID;
    /**
     * 99 is both the starting value and the value reset_all restores.
     */
    private int send_resv = 99;
    /**
     * The threshold setters store any int as given, and nothing here keeps a min at or below its
     * max.
     */
    private int max_temp_thres = 10000;
    private int min_temp_thres = 0;
    private int max_humi_thres = 100;
    private int min_humi_thres = 0;
    /**
     * getAuto_recv_list hands out this exact list. Anyone holding it sees the in-place clears made
     * by setAuto_recv_list and reset_Auto_recv. After reset_all swaps in a new list, old holders
     * keep the old contents.
     */
    private ArrayList<BluetoothDevice> auto_recv_list = new ArrayList<>();
    private int auto_recv_interval = 0;
    private boolean emailFlag = false;
    /**
     * The setting strings stay null until set or until reset_setting runs. After a reset they hold
     * "" instead, so readers must handle both.
     */
    private String setting_pnum;
    private String setting_pname;
    private String setting_logging_interval;
    private String setting_logging_delay;
    private String setting_high_temp;
    private String setting_low_temp;
    private String setting_high_humid;
    private String setting_low_humid;
    private String setting_high_prtemp;
    private String setting_low_prtemp;
    private String setting_high_prhumid;
    private String setting_low_prhumid;

    public GlobalVariables() {
    }

    /**
     * Among the setting strings this resets only setting_pnum and setting_pname. Call
     * reset_setting to clear the remaining ten.
     */
    public void reset_all(){
        userID = "";
        send_resv = 99;
        max_temp_thres=100;
        min_temp_thres=0;
        max_humi_thres=100;
        min_humi_thres=0;
        auto_recv_list = new ArrayList<>();
        auto_recv_interval=0;
        emailFlag = false;
        setting_pnum = "";
        setting_pname = "";
    }

    /**
     * Leaves userID, the thresholds, the device list and emailFlag unchanged.
     */
    public void reset_setting(){
        setting_pnum = "";
        setting_pname = "";
        setting_logging_interval = "";
        setting_logging_delay = "";
        setting_high_temp = "";
        setting_low_temp = "";
        setting_high_humid = "";
        setting_low_humid = "";
        setting_high_prtemp = "";
        setting_low_prtemp = "";
        setting_high_prhumid = "";
        setting_low_prhumid = "";
    }

    /**
     * Copies the elements into the existing list instead of storing the argument, so the caller
     * can keep changing its own list. Passing the list returned by getAuto_recv_list leaves it
     * empty, because clear runs before the copy. A null argument throws only after the old
     * contents are already cleared.
     */
    public void setAuto_recv_list(ArrayList<BluetoothDevice> list){
        auto_recv_list.clear();
        for(int i = 0; i < list.size(); i++){
            auto_recv_list.add(list.get(i));
        }
    }

    public ArrayList<BluetoothDevice> getAuto_recv_list() {
        return auto_recv_list;
    }

    /**
     * Clears in place, so a reference obtained earlier also becomes empty, and the interval
     * returns to 0 as it does in reset_all.
     */
    public void reset_Auto_recv(){
        auto_recv_list.clear();
        auto_recv_interval=0;
    }

    public int getAuto_recv_interval() {
        return auto_recv_interval;
    }

    public void setAuto_recv_interval(int auto_recv_interval) {
        this.auto_recv_interval = auto_recv_interval;
    }

    public int getSend_resv() {
        return send_resv;
    }

    public void setSend_resv(int send_resv) {
        this.send_resv = send_resv;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public int getMax_temp_thres() {
        return max_temp_thres;
    }

    public void setMax_temp_thres(int max_temp_thres) {
        this.max_temp_thres = max_temp_thres;
    }

    public int getMin_temp_thres() {
        return min_temp_thres;
    }

    public void setMin_temp_thres(int min_temp_thres) {
        this.min_temp_thres = min_temp_thres;
    }

    public int getMax_humi_thres() {
        return max_humi_thres;
    }

    public void setMax_humi_thres(int max_humi_thres) {
        this.max_humi_thres = max_humi_thres;
    }

    public int getMin_humi_thres() {
        return min_humi_thres;
    }

    public void setMin_humi_thres(int min_humi_thres) {
        this.min_humi_thres = min_humi_thres;
    }

    public boolean isEmailFlag() {
        return emailFlag;
    }

    public void setEmailFlag(boolean emailFlag) {
        this.emailFlag = emailFlag;
    }

    public String getSetting_pnum() {
        return setting_pnum;
    }

    public void setSetting_pnum(String setting_pnum) {
        this.setting_pnum = setting_pnum;
    }

    public String getSetting_pname() {
        return setting_pname;
    }

    public void setSetting_pname(String setting_pname) {
        this.setting_pname = setting_pname;
    }

    public String getSetting_logging_interval() {
        return setting_logging_interval;
    }

    public void setSetting_logging_interval(String setting_logging_interval) {
        this.setting_logging_interval = setting_logging_interval;
    }

    public String getSetting_logging_delay() {
        return setting_logging_delay;
    }

    public void setSetting_logging_delay(String setting_logging_delay) {
        this.setting_logging_delay = setting_logging_delay;
    }

    public String getSetting_high_temp() {
        return setting_high_temp;
    }

    public void setSetting_high_temp(String setting_high_temp) {
        this.setting_high_temp = setting_high_temp;
    }

    public String getSetting_low_temp() {
        return setting_low_temp;
    }

    public void setSetting_low_temp(String setting_low_temp) {
        this.setting_low_temp = setting_low_temp;
    }

    public String getSetting_high_humid() {
        return setting_high_humid;
    }

    public void setSetting_high_humid(String setting_high_humid) {
        this.setting_high_humid = setting_high_humid;
    }

    public String getSetting_low_humid() {
        return setting_low_humid;
    }

    public void setSetting_low_humid(String setting_low_humid) {
        this.setting_low_humid = setting_low_humid;
    }

    public String getSetting_high_prtemp() {
        return setting_high_prtemp;
    }

    public void setSetting_high_prtemp(String setting_high_prtemp) {
        this.setting_high_prtemp = setting_high_prtemp;
    }

    public String getSetting_low_prtemp() {
        return setting_low_prtemp;
    }

    public void setSetting_low_prtemp(String setting_low_prtemp) {
        this.setting_low_prtemp = setting_low_prtemp;
    }

    public String getSetting_high_prhumid() {
        return setting_high_prhumid;
    }

    public void setSetting_high_prhumid(String setting_high_prhumid) {
        this.setting_high_prhumid = setting_high_prhumid;
    }

    public String getSetting_low_prhumid() {
        return setting_low_prhumid;
    }

    public void setSetting_low_prhumid(String setting_low_prhumid) {
        this.setting_low_prhumid = setting_low_prhumid;
    }
}
