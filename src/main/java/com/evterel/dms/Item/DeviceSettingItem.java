package com.evterel.dms.Item;

/**
 * Row model for a device setting entry; it has no constructor arguments, so every field stays
 * null until its setter is called.
 */
public class DeviceSettingItem {

    private String loggerName;
    private String dateTime;

    public String getLoggerName() {
        return loggerName;
    }

    public void setLoggerName(String loggerName) {
        this.loggerName = loggerName;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }
}
