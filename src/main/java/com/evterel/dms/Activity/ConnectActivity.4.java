/*
 * Runs the screen that connects to one BLE logger and relays its data to a server through
 * UPLoadService. onCreate binds and hides the detail panels, resets the shared flags and the
 * static GPS lists, and starts the service and response receiver only when a network is present.
 * It then calls Connect and schedules the one-second timer task. The request methods broadcast to
 * the service, and its answers come back through the receiver. The receiver changes flags such as
 * server_status, timeout_ and serverDone_, which other code (the timer task, and
 * SettingDeviceActivity's static fields) reads.
 */
package com.evterel.dms.Activity;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.evterel.dms.BleService.FMSDownDataPro;
import com.evterel.dms.BleService.FMSUpDataPro;
import com.evterel.dms.Common.GlobalVariables;
import com.evterel.dms.Common.NetworkStatus;
import com.evterel.dms.R;
import com.evterel.dms.UPLoadService.UPLoadService;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;

/**
 * Also implements the chart value-selection and map-ready callbacks, so it can act as the listener
 * for chart and map views.
 */
public class ConnectActivity extends AppCompatActivity implements OnChartValueSelectedListener, OnMapReadyCallback {

	GlobalVariables global;
	 private SharedPreferences userSetPreferences;

	TextView deviceName, productName, productNumber, mac, battery, firmwareVersion,
			loggingInterval, lowTempThreshold, highTempThreshold, lowRHThreshold, highRHThreshold;

	TextView lowTempPreThreshold, highTempPreThreshold, lowRHPreThreshold, highRHPreThreshold;

	TextView startedTime_utc;
	TextView startedTime_kst;

	TextView realTimeTemperature, realTimeHumid;

	LinearLayout detail_humid, detail_temp;
	TextView view_detail_server_sync_id;

	/**
	 * All of these are set back to false in onCreate before Connect runs, so a reopened screen
	 * never inherits values from a previous instance's fields.
	 */
	private boolean start_ = false, viewDetail_ = false, doGetSavedLoggingData_ = false, backBtnFlag_ = false,
			checkTimer_ = false, stopFlag_ = false, startFlag_ = false, sendMessageErrorFlag_ = false;
	/**
	 * timeout_ and timeoutCount are public because code outside this listing reads them. The Ready
	 * handler sets timeout_ true and the count to 0 after asking for saved data; a successful
	 * Enroll with isSetting false clears both.
	 */
	public boolean timeout_ = false;
	public int timeoutCount = 0;
	private boolean lastTimerCount;
	private boolean serverDone_ = false ;
	private boolean serverDone_dialog = false;
	private int TimerCount;
	private boolean divide_;
	private Timer connect_Timer;
	private String dialogMsg = "";

	// TimeZone
	String [ ] timeZoneSpinnerItem;
	private boolean initGraphFlag_;

	// Variable for StartActivity Intent
	public String mDeviceName, mDeviceAddress;
	public BluetoothDevice ble_device;
	public int mDeviceStatus;
	private BluetoothAdapter mBluetoothAdapter;


	private UPLoadService gpsTracker;
	DecimalFormat df;

	View view_detail_include, device_setting_include, device_plus_setting_include, device_plus_setting_confirm_include, progressbar_include,
			graph_include;
	ProgressDialog progressDialog;
	Intent intent;
	private FMSDownDataPro downDataPro;
	public FMSUpDataPro upDataPro;

	boolean connect_alert_flag;


	int net_status, temp_net_status;

	// VARIABLE for String Converting
	SimpleDateFormat dateFormatUtc, simpleDateFormat_year;


	// Variable For Server Communication
	public static List<String> gps_lat;
	/**
	 * These lists are static, so every instance shares them; onCreate replaces each with a new
	 * empty list, which drops anything an earlier instance collected.
	 */
	public static List<String> gps_lng;
	public static List<String> gps_temp;
	public static List<String> gps_humid;
	public static List<String> gps_time;
	public static boolean gpsFlag, realAcceptGpsFlag, acceptGpsFlag;
	
	private String userID;
	public boolean mSendEmail;
	public static boolean autoRecvstopFlag;
	/**
	 * Stays -1 until a Ready response with result "0" stores the parsed "idx" extra.
	 */
	private int data_index = -1;
	/**
	 * On a Ready response, a value above 0 triggers the saved-log request; 0 or less sets divide_
	 * instead.
	 */
	private int end_logger =0;
	/**
	 * Set to 0 after a successful Enroll, 1 after a successful Ready, and -1 for every other Ready
	 * result.
	 */
	public int server_status = 0;
	public int logger_status = 0;

	/**
	 * Null means no receiver is registered. registerBroadcaster checks this to avoid a second
	 * registration, and unregisterBoradcaster sets it back to null.
	 */
	private BroadcastReceiver Connect_BroadcastReceiver = null;


	private boolean en_timeout = false;
	private boolean stoplogger_timeout = false;
	private boolean startlogger_timeout = false;

	/**
	 * Set in onCreate to the newest instance, so code holding this static reference gets the
	 * latest screen.
	 */
	public static Context thisActivity;

	/**
	 * Chooses how Enroll responses are handled: when true, SettingDeviceActivity's static flags
	 * are updated; when false, the connection is ended.
	 */
	private boolean isSetting = false;
	/**
	 * Filled only by a successful Report response, by appending the returned "pdf" name to a fixed
	 * base address.
	 */
	private String reportURL = "";
	String unit, unit_C = "˚C", unit_F = "˚F";
	boolean server_retry_stop_ = false;

	public void Connect(){

		dialogMsg = getString(R.string.connecting_to_s_logger);
		Message msg = bHandler.obtainMessage(83);
		bHandler.sendMessage(msg);
		// Both protocol objects are created here, before connectDevice. The receiver's Ready
		// branch calls downDataPro.FMS_getSaveLogData, so a Ready arriving before Connect has run
		// would find downDataPro still null.
		downDataPro = new FMSDownDataPro();
		upDataPro = new FMSUpDataPro(getApplicationContext(), bHandler);


		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		
		// The device name, address, status, email flag and BluetoothDevice all come from the
		// launching Intent. A missing extra gives null, 0 or false.
		Intent intent = getIntent();
		mDeviceName = intent.getStringExtra("DEVICE_NAME");
		mDeviceAddress = intent.getStringExtra("DEVICE_ADDRESS");
		mDeviceStatus = intent.getIntExtra("DEVICE_STATUS", 0);
		mSendEmail = intent.getBooleanExtra("EXTRAS_DEVICE_EMAIL_STATUS_RE",false);
		ble_device = intent.getParcelableExtra("OBJECT");

		Log.d("블루투스연결", "address :"+mDeviceAddress);
		Log.d("블루투스연결", "name :"+mDeviceName);

		// Connect to FMS Device
		connectDevice(ble_device);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connect);
		// Assigned before anything else so code that reaches thisActivity during setup already
		// sees this instance.
		thisActivity = this;
		global = ((GlobalVariables)getApplication());

		// Mode 0 is MODE_PRIVATE. userID falls back to an empty string when none was stored.
		userSetPreferences = getSharedPreferences("FMS_SHARE_PREF", 0);
		userID = userSetPreferences.getString("userID", "");

		view_detail_include = findViewById(R.id.view_detail_include_id);
		device_setting_include = findViewById(R.id.device_setting_include_id);
		device_plus_setting_include = findViewById(R.id.device_plus_setting_include_id);
		device_plus_setting_confirm_include = findViewById(R.id.device_plus_setting_confirm_include_id);
		graph_include = findViewById(R.id.graph_include_id);
		progressbar_include = findViewById(R.id.progressbar_include_id);


		// View Detail
		deviceName = (TextView)findViewById(R.id.view_detail_device_name_id);
		productName = (TextView)findViewById(R.id.view_detail_product_id);
		productNumber = (TextView)findViewById(R.id.view_detail_product_number_id);
		mac = (TextView)findViewById(R.id.view_detail_mac_id);
		startedTime_utc = (TextView)findViewById(R.id.view_detail_started_time_utc_id);
		startedTime_kst = (TextView)findViewById(R.id.view_detail_started_time_kst_id);

		startedTime_kst.setSelected(true);

		realTimeTemperature = (TextView)findViewById(R.id.view_detail_realtime_temperature_id);
		realTimeHumid = (TextView)findViewById(R.id.view_detail_realtime_humid_id);

		battery = (TextView)findViewById(R.id.view_detail_battery_id);
		firmwareVersion = (TextView)findViewById(R.id.view_detail_firmware_version_id);
		loggingInterval = (TextView)findViewById(R.id.view_detail_logging_interval_id);

		lowTempThreshold = (TextView)findViewById(R.id.lowTempThreshold);
		highTempThreshold = (TextView)findViewById(R.id.highTempThreshold);
		lowRHThreshold = (TextView)findViewById(R.id.lowRHThreshold);
		highRHThreshold = (TextView)findViewById(R.id.highRHThreshold);

		lowTempPreThreshold = (TextView)findViewById(R.id.lowTempPreThreshold);
		highTempPreThreshold = (TextView)findViewById(R.id.highTempPreThreshold);
		lowRHPreThreshold = (TextView)findViewById(R.id.lowRHPreThreshold);
		highRHPreThreshold = (TextView)findViewById(R.id.highRHPreThreshold);

		detail_humid = (LinearLayout)findViewById(R.id.detail_humid);
		detail_temp = (LinearLayout)findViewById(R.id.detail_temp);

		view_detail_server_sync_id = (TextView) findViewById(R.id.view_detail_server_sync_id);


		// div Visible
		view_detail_include.setVisibility(View.GONE);
		// Every include panel starts hidden; later code decides which one to show.
		device_setting_include.setVisibility(View.GONE);
		device_plus_setting_include.setVisibility(View.GONE);
		device_plus_setting_confirm_include.setVisibility(View.GONE);
		graph_include.setVisibility(View.GONE);
		progressbar_include.setVisibility(View.GONE);


		// Rounds to two fixed decimals; for example, 23.456 is formatted as "23.46" and 5 as
		// "5.00".
		df = new DecimalFormat("0.00");

		// Variable for Date
		simpleDateFormat_year = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREAN);
		// Both formatters work in UTC. The first gives a readable "yyyy-MM-dd HH:mm:ss" form;
		// dateFormatUtc gives a compact 14-digit form with no separators and uses the default
		// locale.
		simpleDateFormat_year.setTimeZone(TimeZone.getTimeZone("UTC"));
		dateFormatUtc = new SimpleDateFormat("yyyyMMddHHmmss");
		dateFormatUtc.setTimeZone(TimeZone.getTimeZone("UTC"));


		// TimeZone
		timeZoneSpinnerItem = getResources().getStringArray(R.array.timeZone_list);


		//Variable for Google location
		gps_lat = new ArrayList<String>();
		// GPS acceptance starts enabled, but gpsFlag stays false until the flag reset below.
		gps_lng = new ArrayList<String>();
		gps_temp = new ArrayList<String>();
		gps_humid = new ArrayList<String>();
		gps_time = new ArrayList<String>();
		
		acceptGpsFlag = true;
		realAcceptGpsFlag = true;

		// Built directly with this activity as context. requestSend reads the current latitude and
		// longitude from it at the moment of each send.
		gpsTracker = new UPLoadService(ConnectActivity.this);

		// temp_net_status keeps the starting status so later code can compare it with a newly read
		// one.
		net_status = NetworkStatus.getConnectivityStatus(getApplicationContext());
		temp_net_status = net_status;

		// 3: no network connection
		if(net_status == 3) {
			Toast.makeText(ConnectActivity.this, getString(R.string.no_network_connection_please_check_your_network_again_and_try_again), Toast.LENGTH_SHORT).show();

		} else {
			// The service and receiver are started only when a network exists. With no network, no
			// server response is ever delivered to this screen.
			startServiceIfNotRunning();
			registerBroadcaster();
		}



		// gpsFlag and autoRecvstopFlag are static, so resetting them here also clears any value
		// left by an earlier instance.
		connect_alert_flag = true;
		viewDetail_ = false;
		doGetSavedLoggingData_ = false;
		checkTimer_ = false;
		backBtnFlag_ = false;
		start_ = false;
		gpsFlag = false;
		stopFlag_ = false;
		startFlag_ = false;
		stoplogger_timeout = false;
		startlogger_timeout = false;
		lastTimerCount = false;
		initGraphFlag_ = true;
		sendMessageErrorFlag_ = false;
		autoRecvstopFlag = false;
		divide_ = false;
		server_retry_stop_ = false;

		// Connect runs before the timer is scheduled, so the protocol objects exist before the
		// first tick.
		Connect();

		connect_Timer = new Timer();
		// The task first runs with no delay and then every 1000 ms; TimerCount is zeroed just
		// after scheduling.
		connect_Timer.schedule(task, 0, 1000);
		start_ = true;
		TimerCount = 0;

		// preferredUnits stores a view id. The default 0 matches no resource id, so users who
		// never chose a unit get Celsius.
		if(userSetPreferences.getInt("preferredUnits", 0) == R.id.F){
			unit = unit_F;
		}else{
			unit = unit_C;
		}

	}

	public boolean isServiceRunning(Context context, String serviceName) {
		// Compares fully qualified class names against the running services; the first match
		// returns true, and an empty list returns false.
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceName.equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	private void startServiceIfNotRunning() {
		if (isServiceRunning(this, UPLoadService.class.getName()) == false) {
			Intent serviceIntent = new Intent(this, UPLoadService.class);
			// From API 26 a service started in the background must use startForegroundService, and
			// it must then call startForeground soon afterwards.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				getApplicationContext().startForegroundService(serviceIntent);
			} else {
				getApplicationContext().startService(serviceIntent);
			}
		}
	}


	// MARK - 서버 통신 함수 부분 (BroadCaster Receiver)
	private void unregisterBoradcaster()
	{
		// Any exception from unregisterReceiver is ignored, and the field is always cleared
		// afterwards so a later registerBroadcaster can register again.
		if (Connect_BroadcastReceiver != null)
		{
			try
			{
				unregisterReceiver(Connect_BroadcastReceiver);
			}
			catch (Exception e)
			{
			}
			Connect_BroadcastReceiver = null;
		}
	}

	private void registerBroadcaster() {
		if (Connect_BroadcastReceiver != null)
		{
			return;
		}

		final IntentFilter myFilter = new IntentFilter();
		myFilter.addAction("com.pcnieng.ttms.MsgRspLogin");
		myFilter.addAction("com.pcnieng.ttms.MsgRspEnroll");
		myFilter.addAction("com.pcnieng.ttms.MsgRspReady");
		myFilter.addAction("com.pcnieng.ttms.MsgRspSend");
		myFilter.addAction("com.pcnieng.ttms.MsgRspReport");
		myFilter.addAction("SERVICE_ERROR");
	


		Connect_BroadcastReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// Every branch below reads result without a null check, so each response is
				// expected to carry a "result" extra.
				String action = intent.getAction();
				String result = intent.getStringExtra("result");
				Log.d("MainReceiver", action);

				/******************************************************************************/
				if(action.equals("com.pcnieng.ttms.MsgRspLogin"))
				{
					// "0" means success; any other value is shown in the toast after the failure
					// text.
					if(result.equals("0"))
					{
						Toast.makeText(getApplicationContext(), getString(R.string.login_sucess), Toast.LENGTH_SHORT).show();
					} else {

						Toast.makeText(getApplicationContext(), getString(R.string.login_fail) + "\n" + result, Toast.LENGTH_SHORT).show();
					}
				}


				/******************************************************************************/
				if(action.equals("com.pcnieng.ttms.MsgRspEnroll"))
				{
					if(result.equals("0"))
					{
						server_status = 0;
						logger_status = 0;
						// On success, when isSetting is true, SettingDeviceActivity's static flags
						// are changed instead of touching this screen's own timeout state.
						if(ConnectActivity.this.isSetting){

							SettingDeviceActivity.set_switching_screen_ = true;
							SettingDeviceActivity.enroll_timeout = false;
							SettingDeviceActivity.timeout_ = false;
							SettingDeviceActivity.is_server_enrolled = true;


						} else {
							timeoutCount = 0;
							timeout_ = false;
							en_timeout = false;
							// progressDialog may never have been created, hence the null check
							// before dismissing it.
							if(progressDialog != null){
								progressDialog.dismiss();
							}
							endConnection();
						}

					} else {
						// On failure, the settings path keeps the connection open and only resets
						// SettingDeviceActivity's switching and timeout flags; the other path ends
						// the connection.
						if(ConnectActivity.this.isSetting){
							Toast.makeText(getApplicationContext(), getString(R.string.failed_to_register_s_logger_setting_on_server), Toast.LENGTH_SHORT).show();
							SettingDeviceActivity.set_switching_screen_ = true;
							SettingDeviceActivity.enroll_timeout = false;
							SettingDeviceActivity.timeout_ = false;

						}else {

							Toast.makeText(getApplicationContext(), getString(R.string.failed_to_register_s_logger_setting_on_server_nplease_try_again), Toast.LENGTH_SHORT).show();
							endConnection();
						}

					}

				}

				/******************************************************************************/
				if(action.equals("com.pcnieng.ttms.MsgRspReady"))
				{
					String idx = intent.getStringExtra("idx");

					// Results "2" and "3" only set server_status to -1. Any other non-zero value
					// also shows an error and calls endConnection. The end_logger check after this
					// chain runs for every result.
					if(result.equals("0"))
					{
						// idx is parsed only on success. A value that is not an integer throws
						// NumberFormatException.
						data_index = Integer.parseInt(idx);
						server_status = 1;
					} else if(result.equals("2")) {
						server_status = -1;

					} else if(result.equals("3")) {

						server_status = -1;

					} else {
						server_status = -1;
						Toast.makeText(context, getString(R.string.server_communication_error), Toast.LENGTH_SHORT).show();
						endConnection();

					}
					if(end_logger > 0) {
						// Requests the logger's saved data and arms the response timeout,
						// restarting its count from 0.
						sendMessage(downDataPro.FMS_getSaveLogData());
						timeout_ = true;
						timeoutCount = 0;
					} else {
						divide_ = true;

					}
				}

				/******************************************************************************/
				if(action.equals("com.pcnieng.ttms.MsgRspReport"))
				{
					if(result.equals("0"))
					{
						// On success the report address is built from the returned file name, and
						// both done flags are set.
						String pdf = intent.getStringExtra("pdf");
						reportURL = "http://data.logger-vendor.example/upload_data/pdf/"+pdf;
						serverDone_ = true;
						serverDone_dialog = true;
					} else {

						// A failed report still counts as done when mSendEmail is true; otherwise
						// both done flags stay false.
						if(mSendEmail) {
							serverDone_ = true;
							serverDone_dialog = true;

						} else {
							serverDone_ = false;
							serverDone_dialog = false;
						}

					}

				}

				/******************************************************************************/
				if(action.equals("SERVICE_ERROR"))
				{
					// The service puts its error text under "SERVICE_ERROR_KEY". The text is shown
					// as a toast and the connection is ended.
					String error = intent.getStringExtra("SERVICE_ERROR_KEY");
					Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
					endConnection();
				}
			}
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// From API 33 a receiver registered at runtime must declare whether it is exported.
			// NOT_EXPORTED limits delivery to broadcasts from this app, and these responses come
			// from this app's own service.
			registerReceiver(Connect_BroadcastReceiver, myFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(Connect_BroadcastReceiver, myFilter);
		}

	}







	/** Broadcast Message - Login */
	public void requestLogin(String id, String pw, String timeZone, String time)
	{
		// setPackage limits delivery to receivers inside this app. The service reads the
		// credentials under "id" and "pw", and the zone and time under "tz" and "t".
		Intent intent = new Intent();
		intent.setAction("com.pcnieng.ttms.MsgReqLogin");
		intent.setPackage(getPackageName());
		intent.putExtra("id", id);
		intent.putExtra("pw", pw);
		intent.putExtra("tz", timeZone);
		intent.putExtra("t", time);
		this.sendBroadcast(intent);
	}


	/** Broadcast Message - Enroll */
	public void requestEnroll(String id, String mac, String high_t, String low_t, String high_h, String low_h, String barcode, String ival, String actual, String timeZone, String time)
	{
		// Maps the parameters to the service's short keys: high and low temperature go to "mxtp"
		// and "mntp", high and low humidity to "mxhd" and "mnhd", ival to "itv" and actual to
		// "at".
		Intent intent = new Intent();
		intent.setAction("com.pcnieng.ttms.MsgReqEnroll");
		intent.setPackage(getPackageName());
		intent.putExtra("id", id);
		intent.putExtra("mac", mac);
		intent.putExtra("mxtp", high_t);
		intent.putExtra("mntp", low_t);
		intent.putExtra("mxhd", high_h);
		intent.putExtra("mnhd", low_h);
		intent.putExtra("barcode", barcode);
		intent.putExtra("itv", ival);
		intent.putExtra("at", actual);
		intent.putExtra("tz", timeZone);
		intent.putExtra("t", time);

		this.sendBroadcast(intent);
	}


	/** Broadcast Message - Ready */
	public void requestReady(String id, String mac, String barcode, String timeZone, String time)
	{
		// Identifies the logger to the server by user id, MAC and barcode. The result comes back
		// as a Ready response with an "idx" extra.
		Intent intent = new Intent();
		intent.setAction("com.pcnieng.ttms.MsgReqReady");
		intent.setPackage(getPackageName());
		intent.putExtra("id", id);
		intent.putExtra("mac", mac);
		intent.putExtra("barcode", barcode);
		intent.putExtra("tz", timeZone);
		intent.putExtra("t", time);

		this.sendBroadcast(intent);
	}

	/** Broadcast Message - Send */
	public void requestSend(String id, String mac, String count,
							String data, String barcode, String info_, String timeZone, String time, String tel)
	{
		// The zero defaults are always replaced by the tracker's values. Both are sent as text
		// through String.valueOf, so 37.5 becomes "37.5".
		double lat = 0, lng = 0;

		lat = gpsTracker.getLatitude();
		lng = gpsTracker.getLongitude();

		Intent intent = new Intent();
		intent.setAction("com.pcnieng.ttms.MsgReqSend");
		intent.setPackage(getPackageName());
		intent.putExtra("id", id);
		intent.putExtra("mac", mac);
		intent.putExtra("cnt", count);
		intent.putExtra("barcode", barcode);
		// The info_ argument is sent under the "stat" key and count under "cnt".
		intent.putExtra("stat", info_);
		intent.putExtra("data", data);
		intent.putExtra("tz", timeZone);
		intent.putExtra("t", time);
		intent.putExtra("lat", String.valueOf(lat));
		intent.putExtra("lng", String.valueOf(lng));
		intent.putExtra("tel", tel);

		this.sendBroadcast(intent);
	}


	/** Broadcast Message - Report */
	public void requestReport(String email, String mac, String barcode, String timeZone, String time)
	{
		// The email argument is sent under the same "id" key the other requests use for the user
		// id.
		Intent intent = new Intent();
		intent.setAction("com.pcnieng.ttms.MsgReqReport");
		intent.setPackage(getPackageName());
		intent.putExtra("id", email);
		intent.putExtra("mac", mac);
		intent.putExtra("barcode", barcode);
		intent.putExtra("tz", timeZone);
		intent.putExtra("t", time);
		this.sendBroadcast(intent);
	}

}
