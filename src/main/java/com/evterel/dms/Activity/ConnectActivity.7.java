/*
 * Runs one BLE session with a logger device: it connects to a GATT server, discovers
 * characteristics and sends command frames built by downDataPro. When the session ends, it tears
 * the link down and opens the next screen with the results as extras. The screen has two modes, a
 * detail view and a graph view, tracked by viewDetail_Flag and graph_Flag. Menu and back presses
 * are routed by these modes and by readiness flags such as backBtnFlag_, graph_Click_Flag and
 * pdf_Click_Flag. Static fields such as graphData, psn and the gps_ lists are shared process-wide
 * and are reset in endConnection so the next session starts empty. Teardown goes through
 * disconnectGattServer, which reconnects once when retry_ is set.
 */
package com.evterel.dms.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.evterel.dms.AutoSyncService.AutoSyncActivity;
import com.evterel.dms.BleService.BluetoothUtils;
import com.evterel.dms.BleService.FMSDownDataPro;
import com.evterel.dms.BleService.FMSUpDataPro;
import com.evterel.dms.BleService.SavedLoggingData;
import com.evterel.dms.R;
import com.evterel.dms.UPLoadService.UPLoadService;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;

public class ConnectActivity extends AppCompatActivity implements OnMapReadyCallback, OnChartValueSelectedListener {

    private final String TAG = ConnectActivity.class.getSimpleName();
    private SharedPreferences userSetPreferences;

    private BluetoothAdapter mBluetoothAdapter;
    public BluetoothDevice ble_device;
    public String mDeviceAddress;
    public String mDeviceName;
    public int mDeviceStatus;
    /**
     * Single callback instance passed to every connectGatt call, so a reconnect after a retry
     * reports to the same object.
     */
    final GattClientCallback gatt_client_cb = new GattClientCallback();
    /**
     * Current GATT handle; it is null until the delayed connect runs and after
     * disconnectGattServer, and teardown and sends check it first.
     */
    private BluetoothGatt ble_gatt_;
    private ArrayList<BluetoothGattService> mGattServices = new ArrayList<BluetoothGattService>();
    private BluetoothGattService mDefaultService = null;
    private ArrayList<BluetoothGattCharacteristic> mGattCharacteristics = new ArrayList<BluetoothGattCharacteristic>();
    private ArrayList<BluetoothGattCharacteristic> mWritableCharacteristics = new ArrayList<BluetoothGattCharacteristic>();
    /**
     * Set in checkGattServices to the last characteristic that supports notify, write and read.
     */
    private BluetoothGattCharacteristic mDefaultChar = null;
    /**
     * sendMessage refuses to write while this is false; disconnectGattServer clears it.
     */
    private boolean connected_;

    /**
     * Static, so it outlives this activity instance; endConnection sets it to null after a
     * completed session, which is why the graph menu checks for null as well as for empty.
     */
    public static ArrayList<SavedLoggingData> graphData = new ArrayList<SavedLoggingData>();
    private FMSDownDataPro downDataPro;
    public FMSUpDataPro upDataPro;

    private boolean viewDetailRetry_ = false;
    private boolean graph_ = false;
    private boolean pdf_ = false;
    /**
     * Gates leaving the detail view; it is false while a graph is requested and true once a
     * teardown has begun.
     */
    private boolean backBtnFlag_ = false;
    private boolean activeStop_Response_ = false;
    private boolean viewDetail_Flag = false;
    private boolean graph_Flag = false;
    private boolean graph_Click_Flag = false;
    private boolean pdf_Click_Flag = false;
    private boolean sendMessageErrorFlag_ = false;
    private boolean retry_ = false;
    /**
     * Incremented before each teardown in onDestroy and endConnection; disconnectGattServer is
     * only called while it is below 2 and resets it to 0.
     */
    public int disconnectCount = 0;
    public int retryCount = 0;
    /**
     * elapsedRealtime of the last accepted menu or back press, used by the 1000 ms duplicate-press
     * guard.
     */
    private long lastClickTime = 0L;
    private Timer connect_Timer;
    public boolean timeout_ = false;
    public int timeoutCount = 0;

    private int deliveryStatusFlag = 0;
    /**
     * Session end in milliseconds from getLongCurrentUTC, formatted into DEVICE_DEST_TIME.
     */
    private long stopTime;
    private float minTemp;
    private float maxTemp;
    private float averageTemp;
    private int sensingTempFlag;
    private float minHumid;
    private float maxHumid;
    private float averageHumid;
    private int sensingHumidFlag;
    private String barcode;
    private boolean serverDone_ = false; //서버 전송 완료 유무
    private boolean loggerDone_ = false; //로거 Stop logger 명령 수행 유무
    /**
     * Zero makes endConnection report DEVICE_EMAIL_STATUS 3 and skip every statistics extra.
     */
    int datasize = 0;
    private boolean graph_to_back_flag;
    private boolean alreadyPDFSavedFlag = false;
    private int end_logger = 0;
    public int server_status = 0;
    public int logger_status = 0;
    private boolean en_timeout = false;
    private boolean stoplogger_timeout = false;
    private boolean startlogger_timeout = false;

    private GoogleMap mMap;
    private LineChart lineChart;

    /**
     * Static context used for toasts and to launch the next screen from endConnection.
     */
    public static Context thisActivity;
    Intent intent;
    public static String psn;
    public static boolean gpsFlag;
    public static List<String> gps_lat;
    public static List<String> gps_lng;
    public static List<String> gps_temp;
    public static List<String> gps_humid;
    public static List<String> gps_time;

    private String reportURL = "";
    /**
     * Chooses where endConnection returns: AutoSyncActivity when true, NearbyDeviceActivity
     * otherwise; it is cleared after each exit.
     */
    public static boolean autoRecvstopFlag;
    public boolean mSendEmail;
    Resources res;
    ProgressDialog progressDialog;
    /**
     * Index into the timeZone preference; 0 means the device default zone, and other values index
     * R.array.timeZone_value.
     */
    public static int timezone_list_number_ConnectActivity;
    String[] timezone_list_value;
    float myTimeZone_value;
    float myTimeZone_value_select;
    TimeZone myTimeZone;
    SimpleDateFormat simpleDateFormat_year;
    String[] timeZoneSpinnerItem;

    String unit;

    long nowTime;
    long activeTime_long;
    String activeTime_string;

    AlertDialog ad = null;

    /**
     * Routes toolbar actions by screen mode. In the detail view, home ends the session and graph
     * requests a drawing. In the graph view, home returns to the detail view and pdf saves a
     * report. Only the pdf branch consumes the event; everything else falls through to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000){ // 중복 클릭인 경우
            return false;
        }
        // Only accepted presses move the timestamp. For presses at 0, 600 and 1100 ms, the second
        // is dropped and the third is accepted, since 1100 − 0 ≥ 1000.
        lastClickTime = SystemClock.elapsedRealtime();
        if (viewDetail_Flag) {
            if (id == android.R.id.home)
            {
                // backBtnFlag_ false means data is still loading, so the session is not torn down
                // yet.
                if (backBtnFlag_) {
                    endConnection();
                }
                else {
                    Toast.makeText(thisActivity, getString(R.string.loading_data_nplease_wait_a_moment), Toast.LENGTH_SHORT).show();
                }
            }
            if (id == R.id.graph)
            {
                if (graph_Click_Flag) {
                    // graphData can be null here after an earlier session ended, because
                    // endConnection nulls the static list.
                    if (graphData == null)
                    {
                        Toast.makeText(thisActivity, getString(R.string.no_data_to_show), Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        // A graph is only requested for a non-empty data set with mDeviceStatus
                        // equal to 1.
                        if (graphData.size() == 0 || mDeviceStatus != 1)
                        {
                            Toast.makeText(thisActivity, getString(R.string.no_data_to_show), Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            progressDialog = new ProgressDialog(this);
                            progressDialog.setMessage(getString(R.string.drawing_graphs));
                            progressDialog.setCancelable(false);
                            progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Horizontal);
                            progressDialog.show();
                            // Back is blocked and graph_ raises the draw request; the dialog is
                            // non-cancelable, so the user can't dismiss it.
                            backBtnFlag_ = false;
                            graph_ = true;
                        }
                    }
                } else {
                    Toast.makeText(thisActivity, getString(R.string.please_try_again_in_a_moment), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (graph_Flag) {
            if (id == android.R.id.home)
            {
                if (graph_to_back_flag) {
                    // Posts message 73 to bHandler and leaves graph mode; graph_Click_Flag is
                    // cleared so a graph can't be requested again until it is set.
                    Message message = bHandler.obtainMessage(73);
                    bHandler.sendMessage(message);
                    backBtnFlag_ = false;
                    viewDetailRetry_ = true;
                    graph_Flag = false;
                    graph_Click_Flag = false;
                } else {
                    Toast.makeText(thisActivity, getString(R.string.please_try_again_in_a_moment), Toast.LENGTH_SHORT).show();
                }
            }
            if (id == R.id.pdf)
            {
                if (pdf_Click_Flag) {
                    // The first save asks for confirmation and shows which zone the report uses;
                    // once saved, pdf_ is set right after the permission check.
                    if (!alreadyPDFSavedFlag) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(getString(R.string.save_pdf_files));
                        // && binds tighter than ||, so KST is shown when the device zone is
                        // Asia/Seoul at offset 9, or when the selected spinner entry is Korea.
                        if (myTimeZone_value == 9 && myTimeZone.getID().equals("Asia/Seoul") || timeZoneSpinnerItem[userSetPreferences.getInt("timeZone",0)].equals("Korea")) { // Korean
                            builder.setMessage(getString(R.string.do_you_want_to_save_pdf_files) + "\n\n" + getString(R.string.current_time_zone_dd) + "KST");
                        } else {
                            builder.setMessage(getString(R.string.do_you_want_to_save_pdf_files) + "\n\n" + getString(R.string.current_time_zone_dd) + timeZoneSpinnerItem[userSetPreferences.getInt("timeZone",0)]);
                        }
                        builder.setPositiveButton(
                                getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Removes the highlighted value and disables chart touch
                                        // before the map is cleared and redrawn and pdf_ is set;
                                        // if checkPermission returns false, touch stays disabled
                                        // and pdf_ is not set.
                                        if (lineChart.isDrawMarkersEnabled()) {
                                            lineChart.highlightValue(null);
                                        }
                                        lineChart.setTouchEnabled(false);
                                        dialog.dismiss();
                                        boolean result = checkPermission();
                                        if (result) {
                                            mMap.clear();
                                            drawGoogleMap();
                                            pdf_ = true;
                                        }
                                    }
                                });
                        builder.setNegativeButton(
                                getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.show();
                    } else {
                        boolean result = checkPermission();
                        if (result) {
                            pdf_ = true;
                        }
                    }
                } else {
                    Toast.makeText(this, getString(R.string.please_try_again_in_a_moment), Toast.LENGTH_SHORT).show();
                }
                // Returning true marks the pdf item as handled, so super is not called for it.
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Tears the session down without navigating: dismisses dialogs, cancels the timer, resets
     * timeout and status flags, disconnects and stops UPLoadService.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (ad != null && ad.isShowing()) {
            ad.dismiss();
        }
        connect_Timer.cancel();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        server_status = 0;
        logger_status = 0;
        timeoutCount = 0;
        timeout_ = false;
        en_timeout = false;
        stoplogger_timeout = false;
        startlogger_timeout = false;
        backBtnFlag_ = true;

        // The frame from FMS_getRealTimeData(false) is sent before disconnecting, because
        // sendMessage needs a live link; with no handle the send is skipped.
        if (ble_gatt_ != null)
            sendMessage(downDataPro.FMS_getRealTimeData(false));

        disconnectCount = disconnectCount + 1;
        // Example: the first teardown makes disconnectCount 1, which is below 2, so
        // disconnectGattServer runs and puts it back to 0.
        if (ble_gatt_ != null && disconnectCount < 2)
            disconnectGattServer();

        unregisterBoradcaster();

        Intent ii = new Intent(this, UPLoadService.class);
        stopService(ii);
    }

    /**
     * Ends the session from the detail view and moves to the next screen. Unlike onDestroy, it
     * also records stopTime, sets deliveryStatusFlag to 3, clears psn and gpsFlag, and builds the
     * result extras before finish().
     */
    public void endConnection() {
        connect_Timer.cancel();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        server_status = 0;
        logger_status = 0;
        timeoutCount = 0;
        timeout_ = false;
        en_timeout = false;
        stoplogger_timeout = false;
        startlogger_timeout = false;
        deliveryStatusFlag = 3;
        // stopTime is in milliseconds and feeds DEVICE_DEST_TIME.
        stopTime = getLongCurrentUTC();
        activeStop_Response_ = false;
        sendMessageErrorFlag_ = true;
        gpsFlag = false;
        psn = null;
        backBtnFlag_ = true;

        if (ble_gatt_ != null)
            sendMessage(downDataPro.FMS_getRealTimeData(false));

        disconnectCount = disconnectCount + 1;
        if (ble_gatt_ != null && disconnectCount < 2)
            disconnectGattServer();

        unregisterBoradcaster();

        Intent ii = new Intent(this,UPLoadService.class);
        stopService(ii);

        Log.d("END",serverDone_+"::"+loggerDone_);
        if (autoRecvstopFlag)
            intent = new Intent(thisActivity, AutoSyncActivity.class);
        else
            intent = new Intent(thisActivity, NearbyDeviceActivity.class);

        // Result extras are added only when both the server upload and the Stop logger command
        // finished; otherwise the next screen gets no extras.
        if (serverDone_ && loggerDone_) {
            // DEVICE_EMAIL_STATUS is 3 for an empty log, 2 when mSendEmail is set and 1 otherwise;
            // only status 1 carries the duration and the start and end times.
            if (datasize == 0) {
                intent.putExtra("DEVICE_EMAIL_STATUS",3);
            } else if (datasize > 0) {
                EmailData();
                DecimalFormat formatter = new DecimalFormat("0.00");
                long days, hours, minutes, seconds;
                // getLongCurrentUTC is in milliseconds and getActiveTime is in seconds, so the
                // difference is the elapsed time in seconds.
                nowTime = getLongCurrentUTC() / 1000;
                nowTime = nowTime - upDataPro.getActiveTime();

                // Example: 93784 seconds gives 1 day; the 7384 s left give 2 hours; the 184 s left
                // give 3 minutes and 4 seconds.
                days = nowTime / (24*60*60);
                hours = (nowTime%(24*60*60))/3600;
                minutes = (nowTime%(24*60*60)%3600)/60;
                seconds = (nowTime%(24*60*60)%3600)%60;
                if (mSendEmail) {
                    intent.putExtra("DEVICE_EMAIL_STATUS",2);
                } else {
                    intent.putExtra("DEVICE_EMAIL_STATUS",1);
                    // The day part is omitted under one day, so 7384 s is shown as 2 hours, 3
                    // minutes and 4 seconds.
                    if (days > 0) {
                        intent.putExtra("DEVICE_TOTAL_TIME", days + getString(R.string.days) + " " + hours + getString(R.string.hours) + " " + minutes + getString(R.string.minutes) + " " + seconds + getString(R.string.seconds));
                    } else {
                        intent.putExtra("DEVICE_TOTAL_TIME", hours + getString(R.string.hours) + " " + minutes + getString(R.string.minutes) + " " + seconds + getString(R.string.seconds));
                    }

                    // local time
                    activeTime_long = upDataPro.getActiveTime() * 1000L;
                    // The local start time adds a zone offset in milliseconds to the UTC start;
                    // index 0 uses the default zone's raw offset, which excludes daylight saving.
                    timezone_list_number_ConnectActivity = userSetPreferences.getInt("timeZone",0);
                    res = getResources();
                    timezone_list_value = res.getStringArray(R.array.timeZone_value);

                    if (timezone_list_number_ConnectActivity == 0) { // Default
                        myTimeZone = TimeZone.getDefault();
                        activeTime_long += myTimeZone.getRawOffset();
                        activeTime_string = simpleDateFormat_year.format(activeTime_long);

                        myTimeZone_value = myTimeZone.getRawOffset() / 1000 / 3600;

                        if (myTimeZone_value == 9 && myTimeZone.getID().equals("Asia/Seoul")) {
                        } else if (myTimeZone_value > 0) {
                            if (Math.abs(myTimeZone_value - (int) myTimeZone_value) > 0) {
                            }
                        } else if (myTimeZone_value != 0) {
                            if (Math.abs(myTimeZone_value - (int) myTimeZone_value) > 0) {
                            }
                        }
                    } else if (timezone_list_number_ConnectActivity == 1) {
                        // Other indexes read hours from R.array.timeZone_value; an entry of 5.5
                        // adds 5.5 × 1000 × 3600 = 19800000 ms.
                        activeTime_long += (int)(Float.parseFloat(timezone_list_value[timezone_list_number_ConnectActivity]) * 1000 * 3600);
                        activeTime_string = simpleDateFormat_year.format(activeTime_long);
                    } else if (timezone_list_number_ConnectActivity == 2) {
                        activeTime_long += (int)(Float.parseFloat(timezone_list_value[timezone_list_number_ConnectActivity]) * 1000 * 3600);
                        activeTime_string = simpleDateFormat_year.format(activeTime_long);
                    } else {
                        activeTime_long += (int)(Float.parseFloat(timezone_list_value[timezone_list_number_ConnectActivity]) * 1000 * 3600);
                        activeTime_string = simpleDateFormat_year.format(activeTime_long);
                        // Multiplying by 1000 × 3600 and dividing back leaves the entry's hour
                        // value, so 5.5 stays 5.5.
                        myTimeZone_value_select = Float.parseFloat(timezone_list_value[timezone_list_number_ConnectActivity]) * 1000 * 3600 / 1000 / 3600;

                        if (myTimeZone_value_select > 0) {
                            if (Math.abs(myTimeZone_value_select - (int) myTimeZone_value_select) > 0) {
                            }
                        } else if (myTimeZone_value_select != 0) {
                            if (Math.abs(myTimeZone_value_select - (int) myTimeZone_value_select) > 0) {
                            }
                        }
                    }

                    // The start and end extras are formatted from the UTC instants and labeled
                    // (UTC); they don't use the offset applied to activeTime_long.
                    intent.putExtra("DEVICE_START_TIME", simpleDateFormat_year.format(upDataPro.getActiveTime()*1000L)+"(UTC)");

                    intent.putExtra("DEVICE_DEST_TIME", simpleDateFormat_year.format(stopTime)+"(UTC)");
                }
                // These extras are added whenever the log is non-empty, for email statuses 1 and 2
                // alike.
                intent.putExtra("DEVICE_NAME", mDeviceName);
                intent.putExtra("DEVICE_ADDRESS", mDeviceAddress);
                intent.putExtra("DEVICE_SN", barcode);
                intent.putExtra("DEVICE_SENSING_STATUS_TEMP", sensingTempFlag);
                intent.putExtra("DEVICE_SENSING_STATUS_HUMID", sensingHumidFlag);
                intent.putExtra("DEVICE_MIN_TEMP", formatter.format(minTemp)+unit);
                intent.putExtra("DEVICE_MAX_TEMP", formatter.format(maxTemp)+unit);
                intent.putExtra("DEVICE_AVER_TEMP", formatter.format(averageTemp)+unit);
                intent.putExtra("DEVICE_MIN_HUMID", formatter.format(minHumid)+"%");
                intent.putExtra("DEVICE_MAX_HUMID", formatter.format(maxHumid)+"%");
                intent.putExtra("DEVICE_AVER_HUMID", formatter.format(averageHumid)+"%");
                intent.putExtra("DEVICE_REPORT", reportURL);
                end_logger = 0;
                // After a completed session, the logged list is cleared and the static graphData
                // is nulled, so a later session can't reuse them.
                if (upDataPro.savedLoggingList != null) {
                    upDataPro.savedLoggingList.clear();
                }
                if (graphData != null) {
                    graphData = null;
                }
            }
        }
        // The static GPS lists and the completion flags are reset on every exit, whether or not
        // results were attached.
        gps_lat = null;
        gps_lng = null;
        gps_temp = null;
        gps_humid = null;
        gps_time = null;
        serverDone_ = false;
        loggerDone_ = false;
        autoRecvstopFlag = false;
        // Started through the static context; finish() then removes this screen.
        thisActivity.startActivity(intent);
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Uses the same 1000 ms guard and mode routing as the toolbar home button, but in graph mode
     * it shows a non-cancelable progress dialog instead of posting message 73.
     */
    @Override
    public void onBackPressed(){
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000){ // 중복 클릭인 경우
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        if (viewDetail_Flag) {
            if (backBtnFlag_) {
                endConnection();
            }
            else {
                Toast.makeText(thisActivity, getString(R.string.loading_data_nplease_wait_a_moment), Toast.LENGTH_SHORT).show();
            }
        } else if (graph_Flag) {
            if (graph_to_back_flag) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.moving_to_s_logger_status));
                progressDialog.setCancelable(false);
                progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Horizontal);
                progressDialog.show();
                backBtnFlag_ = false;
                viewDetailRetry_ = true;
                graph_Flag = false;
                graph_Click_Flag = false;
            } else {
                Toast.makeText(thisActivity, getString(R.string.loading_data_nplease_wait_a_moment), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Starts a GATT connection after clearing the discovery lists of any earlier link, so
     * checkGattServices counts only the new link's characteristics.
     */
    private void connectDevice(final BluetoothDevice _device) {

        mGattServices.clear();
        mGattCharacteristics.clear();
        mWritableCharacteristics.clear();

        // The connect runs on the main looper after 1000 ms, so ble_gatt_ keeps its old value,
        // null after a disconnect, for that second.
        new Handler(getApplicationContext().getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The four-argument connectGatt with TRANSPORT_LE exists from Android M; on older
                // versions the default transport is used. autoConnect is false on both paths.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    ble_gatt_ = _device.connectGatt(getApplicationContext(), false, gatt_client_cb, BluetoothDevice.TRANSPORT_LE);
                    // refreshDeviceCache gets the fresh handle on both paths, right after
                    // connectGatt returns.
                    refreshDeviceCache(ble_gatt_);
                }
                else
                {
                    ble_gatt_ = _device.connectGatt(getApplicationContext(), false, gatt_client_cb);
                    refreshDeviceCache(ble_gatt_);
                }
            }
        }, 1000); // Delay

    }

    /**
     * disconnect() then close() releases the client; a closed handle can't be reused, so it is set
     * to null and all discovered state is dropped.
     */
    public void disconnectGattServer() {
        if (ble_gatt_ != null) {
            ble_gatt_.disconnect();
            ble_gatt_.close();
        }
        connected_ = false;
        ble_gatt_ = null;
        mDefaultService = null;
        mGattServices.clear();
        mGattCharacteristics.clear();
        mWritableCharacteristics.clear();
        disconnectCount = 0;
        // retry_ is one-shot: it is cleared before reconnecting to ble_device, so each call
        // reconnects at most once; without it, retryCount goes back to 0.
        if (retry_) {
            retry_ = false;
            connectDevice(ble_device);
        } else {
            retryCount = 0;
        }
    }

    /**
     * Writes a command frame through the device's command characteristic. Any failure cancels
     * connect_Timer and posts message 98 to bHandler instead of throwing, so callers don't check a
     * result.
     */
    public void sendMessage(byte[] cmd) {
        if (!connected_) {
            Log.e(TAG, "Failed to sendData due to no connection");
            connect_Timer.cancel();
            Message message = bHandler.obtainMessage(98);
            bHandler.sendMessage(message);
            return;
        }
        // The characteristic is looked up on every send rather than taken from mDefaultChar.
        BluetoothGattCharacteristic cmdCharacteristic = BluetoothUtils.findCommandCharacteristic(ble_gatt_);
        if (cmdCharacteristic == null) {
            Log.e(TAG, "Unable to find cmd characteristic");
            connect_Timer.cancel();
            Message message = bHandler.obtainMessage(98);
            bHandler.sendMessage(message);
            return;
        }
        startStimulation(cmdCharacteristic, cmd);
    }

    // Returns the number of writable characteristics, or -1 when Bluetooth is not ready
    private int checkGattServices(List<BluetoothGattCharacteristic> characteristics) {
        // Both the adapter and a live handle are needed; -1 lets callers tell "not ready" apart
        // from zero writable characteristics.
        if (mBluetoothAdapter == null || ble_gatt_ == null) {
            Log.d("checkGattService", "# BluetoothAdapter not initialized");
            return -1;
        }

        // The lists are only cleared by connectDevice and disconnectGattServer, so repeated calls
        // add up and the returned size counts writables from all of them.
        for (BluetoothGattCharacteristic characteristic : characteristics) {
            mGattCharacteristics.add(characteristic);
            Log.d("checkGattService", "# GATT UUID: " + characteristic.getUuid());

            boolean isWritable = isWritableCharacteristic(characteristic);
            if (isWritable) {
                mWritableCharacteristics.add(characteristic);
            }

            boolean isReadable = isReadableCharacteristic(characteristic);
            if (isReadable) {
                // A read is issued for every readable characteristic as it is found, before the
                // notification check.
                readCharacteristic(characteristic);
            }

            if (isNotificationCharacteristic(characteristic)) {
                setCharacteristicNotification(characteristic, true);
                // The last characteristic that notifies and is also writable and readable wins, so
                // with several candidates mDefaultChar is the latest one in the list.
                if (isWritable && isReadable) {
                    mDefaultChar = characteristic;
                }
            }
        }

        return mWritableCharacteristics.size();
    }
}
