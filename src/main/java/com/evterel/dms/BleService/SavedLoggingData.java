package com.evterel.dms.BleService;

/**
 * One stored record of the logger, as FMSUpDataPro reads it from a 0x8003 frame.
 */
public class SavedLoggingData {

	private int timeStamp;		// Unix seconds
	private float temperature;	// C
	private float humidity;		// %RH
	private int battery;

	public SavedLoggingData(int timeStamp, float temperature, float humidity, int battery)
	{
		this.timeStamp = timeStamp;
		this.temperature = temperature;
		this.humidity = humidity;
		this.battery = battery;
	}

	public int getTimeStamp() {
		return timeStamp;
	}

	public float getTemperature() {
		return temperature;
	}

	public float getHumidity() {
		return humidity;
	}

	public int getBattery() {
		return battery;
	}
}
