/*
 * Scans for Bluetooth LE advertisements, decodes sensor readings from matching packets and posts
 * them to the Handler given to the constructor. startScanning builds a manufacturer-data filter
 * and starts a low-latency scan with the callback built in the constructor. Each result is handled
 * on its own new thread, which keeps only devices whose name contains "SKTS-DL", decodes the
 * record with getDataFromPacket and sends an FMS_DataBeacon to the handler. setAutoSync decides
 * which message code is used. stopScanning ends the scan and clears the flag that scanStatus
 * reports.
 */
package com.evterel.dms.BeaconService;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.evterel.dms.Common.Constants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class FMS_BeaconService {
	ScanSettings.Builder mScanSettings;
	ScanCallback mScanCallback;
	BluetoothAdapter mBluetoothAdapter;
	BluetoothLeScanner mBluetoothLeScanner;
	BluetoothLeAdvertiser mBluetoothLeAdvertiser;
	SimpleDateFormat simpleDateFormat;
	List<ScanFilter> scanFilters;
	private final String MANUFACTUREID = "5900";
	/**
	 * Compared with hex characters 14 and 15 of the record string, which encode byte 7. It is
	 * uppercase because ByteArrayToString writes uppercase digits.
	 */
	private final String TYPE="4D";

	private final String LENTGH = "14";
	private final String PID = "020106";
	private boolean isAutoSync = false;

	/**
	 * Set only after startScan is actually called and cleared by stopScanning. A start with no
	 * scanner leaves it unchanged.
	 */
	private boolean isScan=false;

	private final Handler fHandler;
	/**
	 * The scanner and date format are not set here. startScanning must run before stopScanning or
	 * any scan result.
	 */
	public FMS_BeaconService(Context context, Handler mHandler)
	{
		fHandler=mHandler;
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		mScanCallback= new ScanCallback() {
			public void onScanResult(final int callbackType, final ScanResult scanResult) {
				super.onScanResult(callbackType, scanResult);

				try {
					// Background thread
					new Thread(new Runnable() {
						public void run() {
							FMS_BeaconService.packetData mPacketData = new FMS_BeaconService.packetData();

							if (scanResult.getDevice().getName() != null && scanResult.getDevice().getName().contains("SKTS-DL"))
							{
								String mDeviceAddress = scanResult.getDevice().getAddress();
								String mDeviceName = scanResult.getDevice().getName();
								int mRssi = scanResult.getRssi();
								String mNow;
								// Results arrive on separate threads and SimpleDateFormat keeps
								// mutable state, so formatting is locked on the shared instance.
								// The result is a time of day such as "14:05:09".
								synchronized (simpleDateFormat) { mNow = simpleDateFormat.format(new Date()); }

								mPacketData = getDataFromPacket(scanResult.getScanRecord().getBytes());
								// Null means the record was empty or byte 7 did not match TYPE.
								// The device is then skipped without a message.
								if ( mPacketData == null) return;
								if (mDeviceAddress == null ) return;

								// Both branches send the same FMS_DataBeacon and differ only in
								// the message code. Removing the first "SKTS-DL_" turns
								// "SKTS-DL_A1" into the name "A1".
								if (isAutoSync)
								{
									fHandler.obtainMessage(Constants.SNYC_BEACON_GET_DATA, new FMS_DataBeacon(mDeviceAddress, mRssi, mNow,
											mDeviceName.replaceFirst("SKTS-DL_",""),
											mPacketData.getTemperature(), mPacketData.getHuminity(),
											mPacketData.getBaterry(), mPacketData.getAlarm(), mPacketData.getPrealarm(),
											mPacketData.getActiveTime(), mPacketData.getStatus(),scanResult.getDevice())).sendToTarget();

								}
								else
								{
									fHandler.obtainMessage(Constants.NEARBY_BEACON_GET_DATA, new FMS_DataBeacon(mDeviceAddress, mRssi, mNow,
											mDeviceName.replaceFirst("SKTS-DL_",""),
											mPacketData.getTemperature(), mPacketData.getHuminity(),
											mPacketData.getBaterry(), mPacketData.getAlarm(), mPacketData.getPrealarm(),
											mPacketData.getActiveTime(), mPacketData.getStatus(),scanResult.getDevice())).sendToTarget();
								}
							}
						}
					}).start();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}

			}

			public void onBatchScanResults(List<ScanResult> results) {
				super.onBatchScanResults(results);

				Log.d("onBatchScanResults", "" + results.size());

			}

			public void onScanFailed(int errorCode) {
				super.onScanFailed(errorCode);

				Log.d("onScanFailed()", "" + errorCode);

			}
		};
	}
	public void stopScanning(){
		// Android identifies the scan to stop by its callback, so this must be the same instance
		// that was given to startScan.
		mBluetoothLeScanner.stopScan(mScanCallback);

		mBluetoothAdapter.cancelDiscovery();
		isScan=false;
	}

	/**
	 * Each call rebuilds the adapter, settings and filter before starting the scan. With Bluetooth
	 * off there is no scanner: no scan starts and scanStatus stays false.
	 */
	public void startScanning(){

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		mBluetoothLeScanner=mBluetoothAdapter.getBluetoothLeScanner();
		mBluetoothLeAdvertiser=mBluetoothAdapter.getBluetoothLeAdvertiser();
		simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.KOREAN);

		mScanSettings = new ScanSettings.Builder();
		mScanSettings.setScanMode(android.bluetooth.le.ScanSettings.SCAN_MODE_LOW_LATENCY);
		ScanSettings mSettings = mScanSettings.build();


		scanFilters = new Vector<ScanFilter>();
		ScanFilter.Builder builder = new ScanFilter.Builder();

		// Matches only advertisements carrying manufacturer-specific data under company id 22784.
		// Null data accepts any payload for that id.
		builder.setManufacturerData(22784, null);
		ScanFilter filter = builder.build();
		scanFilters.add(filter);

		if (mBluetoothLeScanner == null) return;
		mBluetoothLeScanner.startScan(scanFilters, mSettings, mScanCallback);
		isScan=true;
	}

	public boolean scanStatus(){
		return isScan;
	}

	/**
	 * Decodes fixed byte offsets of the raw record into a packetData, or returns null when the
	 * record is empty or its type byte differs from TYPE. Offset 28 is the last byte read, so the
	 * record must hold at least 29 bytes. Multi-byte values are read lowest byte first.
	 */
	private packetData getDataFromPacket(byte[] scanRecord) {
		packetData mPacketData = new packetData();
		List<Byte> arrayLists = new ArrayList<>();

		arrayLists.clear();
		if(scanRecord.length>0)
		{
			for(int i=0;i<scanRecord.length;i++)
			{
				arrayLists.add(scanRecord[i]);
			}
		}

		String _strscanRecord=ByteArrayToString(scanRecord);
		if(_strscanRecord.length()>0)
		{
			// Characters 14 and 15 of the hex string are byte 7, so this compares that byte with
			// 0x4D without converting back.
			if(!_strscanRecord.substring(14,16).equals(TYPE))
			{
				return null;
			}
			else

			{
				int mStaus = arrayLists.get(9).byteValue() & 0xFF;
				mPacketData.setStatus(mStaus);

				// 16-bit little-endian value; sign bit set means negative temperature
				int mTemper = (arrayLists.get(10).byteValue() & 0xFF) |(arrayLists.get(11).byteValue()<<8 & 0x00FF00);
				// Bytes 0x18, 0xFC give mTemper 0xFC18 = 64536. The high byte's top bit is set, so
				// ~(64536 - 65536) + 1 = 1000, which is negated to -1000 and divided by 100 to
				// give -10.0. Bytes 0x2C, 0x01 give 300, stored as 3.0.
				mPacketData.setTemperature((double)(((arrayLists.get(11).byteValue()>>7 & 0xFF)>0 ? (~(mTemper-0x10000)+1)*-1 : mTemper))/100);


				// Unsigned 16-bit value in hundredths: bytes 0x88, 0x13 give 0x1388 = 5000, stored
				// as 50.0.
				int mHumd = (arrayLists.get(12).byteValue() & 0xFF) |(arrayLists.get(13).byteValue()<<8 & 0xFF00);
				mPacketData.setHuminity((double)mHumd/100);

				int mBattery = arrayLists.get(14).byteValue() & 0xFF;
				mPacketData.setBaterry(mBattery);

				// Bytes 15 to 18, lowest first: 0x10, 0x0E, 0x00, 0x00 give 0x0E10 = 3600.
				long mAtiveTime = (long)(arrayLists.get(15).byteValue() & 0xFF) |
						((long)(arrayLists.get(16).byteValue()<<8 & 0xFFFF)) |
						((long)(arrayLists.get(17).byteValue()<<16 & 0xFFFFFF))|
						((long)(arrayLists.get(18).byteValue()<<24 & 0xFFFFFFFF));
				mPacketData.setActiveTime(mAtiveTime);

				// Alarm is read unsigned as 0 to 255, while prealarm at byte 28 stays a signed
				// byte, so 0xFF reads back as -1.
				int mAlarm = arrayLists.get(27).byteValue() & 0xFF;
				mPacketData.setAlarm(mAlarm);

				byte mPreAlarm = arrayLists.get(28);
				mPacketData.setPrealarm(mPreAlarm);
				return mPacketData;
			}
		}
		else
		{
			Log.d("길이가", "0");
			return null;
		}
	}

	/**
	 * Checks the adapter taken in the constructor or by the latest startScanning.
	 */
	public boolean CheckEnableBle()
	{
		if(mBluetoothAdapter.isEnabled()) //블루투스가 켜져있으면
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	/**
	 * Writes two uppercase hex digits per byte; masking with 0xFF first turns -4 into 252, written
	 * as "FC". An empty array gives an empty string.
	 */
	public String ByteArrayToString(byte[] ba) {
		StringBuilder hex = new StringBuilder(ba.length * 2);
		for (byte b : ba)
			hex.append(String.format("%02X", b & 0xFF));
		return hex.toString();
	}

	/**
	 * Decoded values of one record, filled by getDataFromPacket. Temperature and humidity are
	 * already divided by 100.
	 */
	public class packetData
	{
		double temperature =0.00;
		double huminity =0.00;
		int baterry = 0;
		int alarm = 0;
		byte prealarm=0;
		long activeTime=0L;
		int status = 0;



		public double getTemperature() {
			return temperature;
		}

		public void setTemperature(double temperature) {
			this.temperature = temperature;
		}

		public double getHuminity() {
			return huminity;
		}

		public void setHuminity(double huminity) {
			this.huminity = huminity;
		}

		public int getBaterry() {
			return baterry;
		}

		public void setBaterry(int baterry) {
			this.baterry = baterry;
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

	/**
	 * Nothing in this class sets the flag back to false, so after this call every later reading is
	 * posted as SNYC_BEACON_GET_DATA.
	 */
	public void setAutoSync()
	{
		isAutoSync=true;
	}

}
