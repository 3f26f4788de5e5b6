/*
 * Runs a device setup flow inside one activity with three screens: a barcode scan screen with a
 * list of earlier setups, an edit screen for name, number, logging timing and alarm limits, and a
 * confirm screen. connectView swaps which included layout is visible and records the current
 * screen in activity_flag, and the menu, options and back handlers all switch on that field. The
 * confirm screen writes the chosen values into GlobalVariables. A one-second Timer then runs
 * device command steps whenever their flags are raised, passes each frame to
 * ConnectActivity.sendMessage and posts dialogs and toasts to sHandler on the main thread. The
 * same tick counts idle seconds and per-step timeouts, and any touch resets the idle count.
 */
package com.evterel.dms.Activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.evterel.dms.Adapter.DeviceSettingAdapter;
import com.evterel.dms.BleService.FMSDownDataPro;
import com.evterel.dms.Common.Constants;
import com.evterel.dms.Common.GlobalVariables;
import com.evterel.dms.Common.NetworkStatus;
import com.evterel.dms.R;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the scanner view's torch listener so that the flashlight menu icon and
 * switchFlashlightButtonCheck follow the torch state the barcode view reports, rather than the
 * state last requested from the menu.
 */
public class SettingDeviceActivity extends AppCompatActivity implements DecoratedBarcodeView.TorchListener {
    /**
     * Included sections of activity_connect. Apart from view_detail_include, which onCreate hides,
     * connectView keeps only the section that matches activity_flag visible, so at most one of the
     * three setup screens shows at a time.
     */
    View view_detail_include, device_setting_include, device_plus_setting_include, device_plus_setting_confirm_include;
    Toolbar deviceSettingToolbar, devicePlusSettingToolbar, plusSettingConfirmToolbar;
    TextView plus_productName, plus_productNumber, plus_loggingInterval, plus_loggingDelay
            , plus_LowTempAlarmLimit, plus_HighTempAlarmLimit, plus_LowRHAlarmLimit, plus_HighRHAlarmLimit, plus_LowTempPreAlarmLimit, plus_HighTempPreAlarmLimit, plus_LowRHPreAlarmLimit, plus_HighRHPreAlarmLimit;
    /**
     * Read-only copies shown on the confirm screen. When plusConfirm_productName is not empty,
     * DeviceSettingPlus copies all of these back into the plus_ fields, which is how edits survive
     * a trip to the confirm screen and back.
     */
    TextView plusConfirm_productName, plusConfirm_productNumber, plusConfirm_loggingInterval, plusConfirm_loggingDelay
            , plusConfirm_LowTempAlarmLimit, plusConfirm_HighTempAlarmLimit, plusConfirm_LowRHAlarmLimit, plusConfirm_HighRHAlarmLimit, plusConfirm_LowTempPreAlarmLimit, plusConfirm_HighTempPreAlarmLimit, plusConfirm_LowRHPreAlarmLimit, plusConfirm_HighRHPreAlarmLimit;
    /**
     * Working labels inside the pop-up dialogs. Their text reaches the matching plus_ field only
     * when the dialog's OK button is pressed, so Cancel leaves the edit screen unchanged while the
     * label keeps its last value for the next opening.
     */
    TextView loggingDelayNumber, loggingDelayUnit, lowTempAlarmLimit, highTempAlarmLimit, lowRHAlarmLimit, highRHAlarmLimit, lowTempPreAlarmLimit, highTempPreAlarmLimit, lowRHPreAlarmLimit, highRHPreAlarmLimit;

    Spinner loggingIntervalSpinner, loggingDelaySpinner, loggingDelayUnitSpinner
            , lowTempAlarmLimitSpinner, highTempAlarmLimitSpinner, lowRHAlarmLimitSpinner, highRHAlarmLimitSpinner
            , lowTempPreAlarmLimitSpinner, highTempPreAlarmLimitSpinner, lowRHPreAlarmLimitSpinner, highRHPreAlarmLimitSpinner;
    String[] loggingIntervalSpinnerItem, loggingDelaySpinnerItem, loggingDelayUnitSpinnerItem
            , lowTempAlarmLimitSpinnerItem, highTempAlarmLimitSpinnerItem, lowRHAlarmLimitSpinnerItem, highRHAlarmLimitSpinnerItem
            , lowTempPreAlarmLimitSpinnerItem, highTempPreAlarmLimitSpinnerItem, lowRHPreAlarmLimitSpinnerItem, highRHPreAlarmLimitSpinnerItem;

    /**
     * Each flag is set to true in onCreate and swallows the first onItemSelected callback of its
     * spinner, the initial selection report. After that first call each flag stays false, so only
     * the first opening of each dialog takes the default-text branch.
     */
    boolean loggingIntervalSpinnerFlag, loggingDelaySpinnerFlag, loggingDelayUnitSpinnerFlag
            , lowTempAlarmLimitSpinnerFlag, highTempAlarmLimitSpinnerFlag, lowRHAlarmLimitSpinnerFlag, highRHAlarmLimitSpinnerFlag
            , lowTempPreAlarmLimitSpinnerFlag, highTempPreAlarmLimitSpinnerFlag, lowRHPreAlarmLimitSpinnerFlag, highRHPreAlarmLimitSpinnerFlag;

    ProgressDialog progressDialog;

    ArrayAdapter<String> loggingIntervalAdapter, loggingDelaySpinnerItemAdapter, loggingDelayUnitAdapter
            , lowTempAdapter, highTempAdapter, lowRHAdapter, highRHAdapter
            , lowTempPreAdapter, highTempPreAdapter, lowRHPreAdapter, highRHPreAdapter;

    /**
     * Dialog bodies are inflated once and reused. Each time a dialog opens, the view is removed
     * from its previous parent before setView, because an Android view can have only one parent.
     */
    private View delay_view, temp_view, rh_view, pre_temp_view, pre_rh_view;

    GlobalVariables global;
    private SharedPreferences userSetPreferences;
    private SharedPreferences.Editor userSetEditor;
    private String userID;
    private String getProductName, getProductNumber, getLoggingInterval, getLoggingDelay, getLowTempAlarmLimit, getHighTempAlarmLimit
            , getLowRHAlarmLimit, getHighRHAlarmLimit, getLowTempPreAlarmLimit, getHighTempPreAlarmLimit, getLowRHPreAlarmLimit, getHighRHPreAlarmLimit;
    /**
     * Debounce stamp shared by clicks, menu items, back presses, touches and the input-warning
     * toasts. Any of these within 1000 ms of another is ignored, or for the toasts not shown,
     * because they all compare against and update this one value.
     */
    private long lastClickTime = 0;

    private FMSDownDataPro downDataPro;
    private Bundle bundle;
    String productNumber = null;
    private CaptureManager capture;
    private MenuItem flashItem;
    int activity_flag;
    private boolean set_start_ = false;
    private boolean set_checkTimer_ = false;
    private boolean set_deleteLoggingData_ = false;
    /**
     * Step flags of the command sequence. Being public and static, they can be raised from outside
     * this class. The timer task clears each flag when it handles it, and setStop clears them all
     * at once.
     */
    public static boolean set_fail_, set_deviceName_, set_productName_, set_productNumber_, set_appConfig_, set_loggingStart_,
            set_loggingDelay_, set_tempThreshold_, set_humidThreshold_, set_preTempThreshold_, set_preHumidThreshold_, set_activeTime_, timeout_, set_switching_screen_,
            set_loggingStart_response, startFlag_, is_server_enrolled, enroll_timeout;
    /**
     * Tick count of the step currently being timed. The timer task compares it with settimeout.
     * Because it is static, every instance of this activity shares it.
     */
    static int timeout;
    private int delayTime;
    private long activetime;
    private int loggingInterval;
    /**
     * Set after the idle warning toast, so the next touch posts TIME_OUT_ALERT_RESET and this flag
     * goes back to false.
     */
    private boolean lastTimerCount;
    /**
     * Set when a history row is tapped. DeviceSettingPlus then loads the stored record at
     * listViewPosition in place of the defaults, and the first callbacks of the dialog spinners
     * leave their labels alone.
     */
    boolean listViewClickFlag = false;
    int listViewPosition;
    /**
     * maxtemp and mintemp hold temperatures in hundredths, as saved by DeviceSettingPlusConfirm,
     * while maxhumid and minhumid hold whole percent. timeoutCnt counts ticks while the task waits
     * for the enrollment answer.
     */
    private int maxtemp = 0, mintemp = 0, maxhumid = 0, minhumid = 0, timeoutCnt = 0;
    private String dialogMsg = "";
    private Boolean switchFlashlightButtonCheck;
    /**
     * Idle seconds. The timer thread increments it and the touch handlers on the UI thread reset
     * it, so it is volatile to keep both threads reading the current value.
     */
    private volatile int TimerCount;
    /**
     * Static, so its value outlives this instance. It is false while a device is picked from the
     * list or the add menu, and true again once the flow is left. When onCreate finds it false, it
     * opens the edit screen directly.
     */
    public static boolean scanAble = true;
    private Timer setting_Timer;
    private String psn;
    int[] defaultTempPositions;
    String unit;
    /**
     * Read by the temperature dialog and by the menu_next checks. The humidity checks use a fixed
     * gap of 5 instead.
     */
    int diff;
    String unit_C = "˚C";
    String unit_F = "˚F";
    /**
     * Set by the Retry button so that the next enrollment attempt shows the retry progress text in
     * place of the normal one.
     */
    boolean serverRetryFlag = false;
    int net_status;
    /**
     * Completion dialog, kept so that onDestroy can dismiss it if it is still showing.
     */
    AlertDialog ad = null;
    /**
     * Public and static so that other classes can reach the scanner view. onCreate binds both the
     * torch listener and the CaptureManager to it.
     */
    public static DecoratedBarcodeView barcodeScannerView;

    private String[] tempProductName;
    private String[] tempProductNumber;
    private String[] tempLoggingInterval;
    private String[] tempLoggingDelay;
    String[] tmpLoggingDelay;
    String[] tmpLoggingDelayUnit;
    private String[] tempLoggingDelayChange;
    private String[] tempLowTempAlarmLimit;
    String[] tmpLowTempAlarmLimit;
    private String[] tempHighTempAlarmLimit;
    String[] tmpHighTempAlarmLimit;
    private String[] tempLowRHAlarmLimit;
    String[] tmpLowRHAlarmLimit;
    private String[] tempHighRHAlarmLimit;
    String[] tmpHighRHAlarmLimit;
    private String[] tempLowTempPreAlarmLimit;
    String[] tmpLowTempPreAlarmLimit;
    private String[] tempHighTempPreAlarmLimit;
    String[] tmpHighTempPreAlarmLimit;
    private String[] tempLowRHPreAlarmLimit;
    String[] tmpLowRHPreAlarmLimit;
    private String[] tempHighRHPreAlarmLimit;
    String[] tmpHighRHPreAlarmLimit;

    /**
     * Runs once a second on the Timer's background thread and does nothing until set_start_ is
     * true. Each tick advances the idle counter, then handles the raised step flags in a fixed
     * order, and finally checks for an explicit failure or a step timeout. Dialog and toast work
     * is posted to sHandler so that it runs on the main thread.
     */
    TimerTask task = new TimerTask()
    {
        @Override
        public void run() {
            if(set_start_){
                TimerCount++;
                // While the task waits for the server's enrollment answer, timeoutCnt counts ticks
                // and gives up on the sixth. It then marks the device as not enrolled and raises
                // set_switching_screen_, which is handled further down in this same tick.
                if(enroll_timeout)
                {
                    timeoutCnt++;
                    if(timeoutCnt > 5)
                    {
                        enroll_timeout = false;
                        timeoutCnt = 0;
                        is_server_enrolled = false;
                        set_switching_screen_ = true;
                        timeout_ = false;
                    }
                }

                // Idle watchdog. With items pending in the auto-receive list, the limit is 180
                // seconds with a warning at 170; otherwise it is 300 with a warning at 290.
                // Because a touch resets TimerCount, the idle count starts again from zero.
                if(set_checkTimer_){
                    if(global.getAuto_recv_list().size() > 0)
                    {
                        Log.d("SettingDevice의 autoSync_timerCount",TimerCount+"초 지남");
                        if(TimerCount > 180){
                            ConnectActivity.autoRecvstopFlag = true;
                            // Past the limit with auto-receive pending, the task stops the timer,
                            // tells ConnectActivity to stop auto receive and end the connection,
                            // re-enables scanning and closes this activity.
                            setting_Timer.cancel();
                            ((ConnectActivity)ConnectActivity.thisActivity).endConnection();
                            scanAble = true;
                            finish();
                        }
                        else{
                            // The equality test matches exactly one tick, so the warning shows
                            // once per idle stretch unless a touch resets the count and it is
                            // reached again.
                            if(TimerCount == 170)
                            {
                                Message sMsg = sHandler.obtainMessage(Constants.TIME_OUT_ALERT);
                                sHandler.sendMessage(sMsg);
                            }
                        }
                    }
                    else
                    {
                        Log.d("Setting_TimerCount",TimerCount+"초 지남!");
                        if(TimerCount > 300){
                            setting_Timer.cancel();
                            // Past 300 seconds the task reports the timeout through
                            // ConnectActivity's bHandler, so ConnectActivity handles it while this
                            // activity finishes right afterwards.
                            Message msg = ((ConnectActivity)ConnectActivity.thisActivity).bHandler.obtainMessage(Constants.TIME_OUT);
                            ((ConnectActivity)ConnectActivity.thisActivity).bHandler.sendMessage(msg);
                            scanAble = true;
                            finish();
                        }
                        else
                        {
                            if(TimerCount == 290)
                            {
                                Message sMsg = sHandler.obtainMessage(Constants.TIME_OUT_ALERT);
                                sHandler.sendMessage(sMsg);
                            }
                        }
                    }

                }

                // First command step, raised by startButtonClick. It sends the reset-log frame,
                // arms a 250-tick timeout and switches the progress text. Nothing in this class
                // raises the next flag, so later steps run only once their flags are set from
                // elsewhere.
                if(set_deleteLoggingData_)
                {
                    ((ConnectActivity)ConnectActivity.thisActivity).sendMessage(downDataPro.FMS_resetLogData());
                    TimeOut(250);
                    // dialogMsg is written here on the timer thread and read by the handler on the
                    // main thread. It is set before the message is posted so that the text matches
                    // this step.
                    dialogMsg = getString(R.string.setting1);
                    Message msg = sHandler.obtainMessage(Constants.SET_DIALOG_VALUE_CHANGE);
                    sHandler.sendMessage(msg);
                    set_deleteLoggingData_ = false;

                }
                if(set_productName_)/////이름변경
                {
                    // Sends the product name held in GlobalVariables and arms a 5-tick timeout. A
                    // later step's TimeOut call re-arms the same counter and replaces this limit.
                    dialogMsg = getString(R.string.setting4);
                    Message msg = sHandler.obtainMessage(Constants.SET_DIALOG_VALUE_CHANGE);
                    sHandler.sendMessage(msg);
                    ((ConnectActivity)ConnectActivity.thisActivity).sendMessage(downDataPro.FMS_setProductName(global.getSetting_pname()));
                    TimeOut(5);
                    set_productName_ = false;
                }
                if(set_productNumber_)///제품번호
                {
                    dialogMsg = getString(R.string.setting5);
                    Message msg = sHandler.obtainMessage(Constants.SET_DIALOG_VALUE_CHANGE);
                    sHandler.sendMessage(msg);
                    // psn keeps the number sent here, because requestEnroll reports it later in
                    // the enrollment step.
                    psn = global.getSetting_pnum();
                    ((ConnectActivity)ConnectActivity.thisActivity).sendMessage(downDataPro.FMS_setProductNumber(global.getSetting_pnum()));
                    TimeOut(5);
                    set_productNumber_ = false;
                }
                // Builds the single configuration frame from the strings that
                // DeviceSettingPlusConfirm stored in GlobalVariables. Each value is a number
                // followed by a unit suffix, so splitting on the suffix and parsing the first
                // piece gives the number.
                if(set_appConfig_) ////앱 설정 전송
                {
                    dialogMsg = getString(R.string.set_app_config);
                    Message msg = sHandler.obtainMessage(Constants.SET_DIALOG_VALUE_CHANGE);
                    sHandler.sendMessage(msg);
                    String[] intervalTime = global.getSetting_logging_interval().split("분|M");
                    // The delay pattern lists every unit letter the edit screen can produce, in
                    // Korean and in English, so that only the number is left in the first piece
                    // whichever language wrote the value.
                    String[] delayTimeParts = global.getSetting_logging_delay().split("초|분|시|S|M|H");
                    String[] low_temp = global.getSetting_low_temp().split("˚");
                    String[] high_temp = global.getSetting_high_temp().split("˚");
                    String[] low_humid = global.getSetting_low_humid().split("%");
                    String[] high_humid = global.getSetting_high_humid().split("%");
                    String[] preLowTemp = global.getSetting_low_prtemp().split("˚");
                    String[] preHighTemp = global.getSetting_high_prtemp().split("˚");
                    String[] preLowRH = global.getSetting_low_prhumid().split("%");
                    String[] preHighRH = global.getSetting_high_prhumid().split("%");

                    //값저장
                    maxhumid = (Integer.parseInt(high_humid[0]));
                    // Humidity is parsed in whole percent and is multiplied by 100 when the frame
                    // is built, which puts it in the same hundredths scale as the temperatures.
                    minhumid = (Integer.parseInt(low_humid[0]));
                    // Temperatures are already in hundredths: a displayed 25˚C is saved as
                    // "2500˚C", so maxtemp becomes 2500.
                    maxtemp = (Integer.parseInt(high_temp[0]));
                    mintemp = (Integer.parseInt(low_temp[0]));
                    loggingInterval = Integer.parseInt(intervalTime[0]);
                    // Converts the delay to seconds. "30S", or the same number with its Korean
                    // seconds suffix, gives 30; "30M" gives 1800; "2H" gives 7200.
                    if (global.getSetting_logging_delay().contains("초") || global.getSetting_logging_delay().contains("S")){
                        delayTime = Integer.parseInt(delayTimeParts[0]);
                    }else if(global.getSetting_logging_delay().contains("분") || global.getSetting_logging_delay().contains("M")){
                        delayTime = Integer.parseInt(delayTimeParts[0]) * 60;
                    }else if(global.getSetting_logging_delay().contains("시") || global.getSetting_logging_delay().contains("H")){
                        delayTime = Integer.parseInt(delayTimeParts[0]) * 60 * 60;
                    }
                    // A zero delay is raised to one second before the frame is sent.
                    if(delayTime == 0){
                        delayTime = 1;
                    }
                    // activetime is the UTC epoch second at which logging should begin, the
                    // current time plus the delay. The enrollment step sends it again as text.
                    activetime = (int)(getLongCurrentUTC()/1000) + delayTime;
                    ((ConnectActivity)ConnectActivity.thisActivity).sendMessage(downDataPro.FMS_setAppConfig(global.getSetting_pname(), loggingInterval, delayTime
                            , maxtemp, mintemp, maxhumid * 100, minhumid * 100, Integer.parseInt(preHighTemp[0]), Integer.parseInt(preLowTemp[0]), Integer.parseInt(preHighRH[0]) * 100, Integer.parseInt(preLowRH[0])* 100
                            , (int)(getLongCurrentUTC()/1000) + delayTime,(int)(getLongCurrentUTC()/1000), 9));
                    set_appConfig_ = false;
                    // Arms a 5-tick timeout for the device's answer to the configuration frame.
                    TimeOut(5);
                }
                if(set_loggingStart_)/////실제 온습도 기록
                {
                    set_loggingStart_ = false;
                    // The flag is cleared first, then the task sends the start-logging command
                    // with status 1 and arms another 5-tick timeout.
                    dialogMsg = getString(R.string.setting9);
                    Message msg = sHandler.obtainMessage(Constants.SET_DIALOG_VALUE_CHANGE);
                    sHandler.sendMessage(msg);
                    ((ConnectActivity)ConnectActivity.thisActivity).sendMessage(downDataPro.FMS_setLoggingStatus(1));
                    TimeOut(5);

                }
                // Runs after the start-logging answer, and again when the Retry button is pressed.
                // It updates the progress text, then either skips enrollment when NetworkStatus
                // returns 3 or calls requestEnroll and starts the enrollment wait counted at the
                // top of the task.
                if(set_loggingStart_response) /////펌웨어 로깅 시작
                {
                    Log.d("SET_LOGGING_STATUS","로깅 시작 성공!!");
                    set_loggingStart_response = false;
                    ///확인창
                    if(serverRetryFlag)
                    {
                        dialogMsg = getString(R.string.setting_retry);
                    }
                    else
                        dialogMsg = getString(R.string.setting10);
                    Message msg = sHandler.obtainMessage(Constants.SET_DIALOG_VALUE_CHANGE);
                    sHandler.sendMessage(msg);
                    net_status = NetworkStatus.getConnectivityStatus(getApplicationContext());
                    if(net_status == 3)
                    {
                        is_server_enrolled = false;
                        set_switching_screen_ = true;
                    }
                    else{
                        // Temperatures go to requestEnroll as the hundredths divided by 100, so
                        // 2500 becomes "25", while humidity is sent in whole percent.
                        enroll_timeout = true;
                        ((ConnectActivity)ConnectActivity.thisActivity).requestEnroll(userID, ((ConnectActivity)ConnectActivity.thisActivity).ble_device.getAddress(), String.valueOf(maxtemp/100), String.valueOf(mintemp/100),String.valueOf(maxhumid),String.valueOf(minhumid),psn,String.valueOf(loggingInterval),activetime+"","9",getStringCurrentUTC());
                    }
                    // startFlag_ goes back to false once the start sequence has reached the
                    // enrollment step.
                    startFlag_ = false;
                }
                // Hands the completion screen to sHandler. The dialog built there reads
                // is_server_enrolled to choose between the success and failure text.
                if(set_switching_screen_) { ///화면 전환
                    set_switching_screen_ = false;
                    Message msg = sHandler.obtainMessage(Constants.SET_START_TOAST);
                    sHandler.sendMessage(msg);
                }
                // An explicit failure takes priority over the timeout check. Both paths close the
                // progress dialog, reset the counters and post message 97.
                if(set_fail_){//////세팅 실패
                    Log.d("set","set 실패");
                    if(progressDialog!=null){
                        progressDialog.dismiss();
                    }
                    // Resetting TimerCount here also restarts the idle watchdog.
                    TimerCount = 0;
                    set_fail_ = false;
                    timeout_ = false;
                    timeout = 0;
                    Message msg = sHandler.obtainMessage(Constants.SET_TIME_OUT_TOAST);
                    sHandler.sendMessage(msg);
                }
                else{///////시간 초과
                    // Step timeout. While armed, timeout rises by one each tick. Once it exceeds
                    // the armed limit, the task closes the progress dialog, resets the counters
                    // and posts the failure dialog.
                    if(timeout_){
                        if(timeout > settimeout){
                            Log.d("Timeout","시간 초과");
                            if(progressDialog!=null){
                                progressDialog.dismiss();
                            }
                            TimerCount = 0;
                            timeout = 0;
                            timeout_ = false;

                            Message msg = sHandler.obtainMessage(Constants.SET_TIME_OUT_TOAST);
                            sHandler.sendMessage(msg);
                        }
                        timeout++;
                    }

                }

            }

        }
    };

    /**
     * Created while the activity is constructed on the main thread, so every message the timer
     * thread posts is handled there. Returning false only lets Handler's own empty handleMessage
     * run as well.
     */
    public final Handler sHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Shown for both an explicit failure and a step timeout. It only informs the user,
                // and leaves the timer and the connection as they are.
                case Constants.SET_TIME_OUT_TOAST:////    failed
                    AlertDialog.Builder fail = new AlertDialog.Builder(SettingDeviceActivity.this);

                    fail.setTitle(getString(R.string.setting_complete_title));
                    fail.setMessage(R.string.setting13);
                    fail.setCancelable(false);//뒤로가기 방지
                    fail.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    fail.show();
                    break;

                case Constants.SET_START_TOAST: ////화면전환
                    // Clearing timeout_ stops a step timeout from firing after the sequence has
                    // finished. The dialog cannot be cancelled, so the user must pick OK or, when
                    // the device is not enrolled, Retry.
                    timeoutCnt =0;
                    timeout_ = false;
                    if(progressDialog != null)
                        progressDialog.dismiss();
                    String msgValue;
                    if (is_server_enrolled)
                        msgValue = getString(R.string.setting_complete_success);
                    else
                        msgValue = getString(R.string.setting_complete_fail);
                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingDeviceActivity.this);
                    ad = builder.create();
                    ad.setTitle(getString(R.string.setting_complete_title));
                    ad.setMessage(msgValue);
                    ad.setCancelable(false);//뒤로가기 방지
                    ad.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // OK ends the whole flow. It stops the timer, ends the connection,
                            // clears every step flag through setStop and returns to
                            // NearbyDeviceActivity.
                            setting_Timer.cancel();
                            ((ConnectActivity)ConnectActivity.thisActivity).endConnection();
                            setStop();
                            Intent intent = new Intent(SettingDeviceActivity.this, NearbyDeviceActivity.class);
                            startActivity(intent);
                            finish();
                            dialog.dismiss();
                        }
                    });
                    // Retry raises set_loggingStart_response again, so the next tick repeats only
                    // the enrollment request, without sending the device configuration a second
                    // time.
                    if (!is_server_enrolled) {
                        ad.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.retry), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                serverRetryFlag = true;
                                set_loggingStart_response = true;
                                dialog.dismiss();
                            }
                        });
                    }
                    ad.show();
                    break;

                case Constants.SET_DIALOG: ///디바이스 세팅 창
                    // Creates the progress dialog. SET_DIALOG_VALUE_CHANGE calls setMessage on it,
                    // so this message has to be handled before any step text update.
                    progressDialog = new ProgressDialog(SettingDeviceActivity.this);
                    progressDialog.setMessage(getString(R.string.settings));
                    progressDialog.setCancelable(false);
                    progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Horizontal);
                    progressDialog.show();
                    break;
                case Constants.SET_DIALOG_VALUE_CHANGE:////디바이스 세팅 중 파라미터만 바뀌게 하는 창
                    // Updates only the dialog text, using the dialogMsg that the timer thread set
                    // just before posting.
                    progressDialog.setMessage(dialogMsg);
                    break;
                case Constants.TIME_OUT_ALERT: //미사용 시 메세지창
                    Toast toast = Toast.makeText(SettingDeviceActivity.this, getString(R.string.setting11), Toast.LENGTH_LONG);
                    toast.show();
                    // Idle warning. lastTimerCount makes the next touch post TIME_OUT_ALERT_RESET.
                    lastTimerCount = true;
                    break;
                case Constants.TIME_OUT_ALERT_RESET:
                    Toast toast2 = Toast.makeText(SettingDeviceActivity.this, getString(R.string.setting12), Toast.LENGTH_SHORT);
                    toast2.show();
                    lastTimerCount = false;
                    break;
            }
            return false;
        }
    });
    /**
     * Tick limit of the step currently being timed, set through TimeOut.
     */
    int settimeout;
    /**
     * Finds the views, builds the spinner adapters, applies the unit rules, picks the first screen
     * and starts the one-second timer. The static step state is reset here because it may still
     * hold values from an earlier instance of this activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect);
        global = (GlobalVariables) getApplication();
        // userID is first read from GlobalVariables and then overwritten by the stored preference
        // value, so the preference wins.
        userID = global.getUserID();
        downDataPro = new FMSDownDataPro();
        // The saved state is kept for capture.initializeFromIntent in DeviceSetting.
        bundle = savedInstanceState;
        timeoutCnt = 0;
        lastTimerCount = false;
        userSetPreferences = getSharedPreferences("FMS_SHARE_PREF",MODE_PRIVATE);
        userSetEditor = userSetPreferences.edit();
        userID = userSetPreferences.getString("userID","");

        view_detail_include = findViewById(R.id.view_detail_include_id);
        device_setting_include = findViewById(R.id.device_setting_include_id);
        device_plus_setting_include = findViewById(R.id.device_plus_setting_include_id);
        device_plus_setting_confirm_include = findViewById(R.id.device_plus_setting_confirm_include_id);
        view_detail_include.setVisibility(View.GONE);
        device_setting_include.setVisibility(View.VISIBLE);

        plus_productName = findViewById(R.id.plus_editProductName);
        plus_productNumber = findViewById(R.id.plus_editProductNumber);
        plus_loggingInterval = findViewById(R.id.plus_editLoggingInterval);
        plus_loggingDelay = findViewById(R.id.plus_editLoggingDelay);
        plus_LowTempAlarmLimit = findViewById(R.id.plus_editLowTempAlarmLimit);
        plus_HighTempAlarmLimit = findViewById(R.id.plus_editHighTempAlarmLimit);
        plus_LowRHAlarmLimit = findViewById(R.id.plus_editLowRHAlarmLimit);
        plus_HighRHAlarmLimit = findViewById(R.id.plus_editHighRHAlarmLimit);
        plus_LowTempPreAlarmLimit = findViewById(R.id.plus_editLowTempPreAlarmLimit);
        plus_HighTempPreAlarmLimit= findViewById(R.id.plus_editHighTempPreAlarmLimit);
        plus_LowRHPreAlarmLimit= findViewById(R.id.plus_editLowRHPreAlarmLimit);
        plus_HighRHPreAlarmLimit= findViewById(R.id.plus_editHighRHPreAlarmLimit);

        plusConfirm_productName = findViewById(R.id.plus_confirm_editProductName);
        plusConfirm_productNumber = findViewById(R.id.plus_confirm_editProductNumber);
        plusConfirm_loggingInterval = findViewById(R.id.plus_confirm_editLoggingInterval);
        plusConfirm_loggingDelay = findViewById(R.id.plus_confirm_editLoggingDelay);
        plusConfirm_LowTempAlarmLimit = findViewById(R.id.plus_confirm_editLowTempAlarmLimit);
        plusConfirm_HighTempAlarmLimit = findViewById(R.id.plus_confirm_editHighTempAlarmLimit);
        plusConfirm_LowRHAlarmLimit = findViewById(R.id.plus_confirm_editLowRHAlarmLimit);
        plusConfirm_HighRHAlarmLimit = findViewById(R.id.plus_confirm_editHighRHAlarmLimit);
        plusConfirm_LowTempPreAlarmLimit = findViewById(R.id.plus_confirm_editLowTempPreAlarmLimit);
        plusConfirm_HighTempPreAlarmLimit= findViewById(R.id.plus_confirm_editHighTempPreAlarmLimit);
        plusConfirm_LowRHPreAlarmLimit= findViewById(R.id.plus_confirm_editLowRHPreAlarmLimit);
        plusConfirm_HighRHPreAlarmLimit= findViewById(R.id.plus_confirm_editHighRHPreAlarmLimit);

        // Dialog bodies are inflated without a parent, so their spinners and labels can be found
        // now and reused by every opening of the dialog.
        delay_view = getLayoutInflater().inflate(R.layout.delay_dialog, null, false);
        temp_view = getLayoutInflater().inflate(R.layout.temp_dialog, null, false);
        rh_view = getLayoutInflater().inflate(R.layout.rh_dialog, null, false);
        pre_temp_view = getLayoutInflater().inflate(R.layout.pre_temp_dialog, null, false);
        pre_rh_view = getLayoutInflater().inflate(R.layout.pre_rh_dialog, null, false);

        loggingDelayNumber = delay_view.findViewById(R.id.loggingDelayNumber);
        loggingDelayUnit = delay_view.findViewById(R.id.loggingDelayUnit);
        lowTempAlarmLimit = temp_view.findViewById(R.id.lowTempAlarmLimit);
        highTempAlarmLimit = temp_view.findViewById(R.id.highTempAlarmLimit);
        lowRHAlarmLimit = rh_view.findViewById(R.id.lowRHAlarmLimit);
        highRHAlarmLimit = rh_view.findViewById(R.id.highRHAlarmLimit);
        lowTempPreAlarmLimit = pre_temp_view.findViewById(R.id.lowTempPreAlarmLimit);
        highTempPreAlarmLimit = pre_temp_view.findViewById(R.id.highTempPreAlarmLimit);
        lowRHPreAlarmLimit = pre_rh_view.findViewById(R.id.lowRHPreAlarmLimit);
        highRHPreAlarmLimit = pre_rh_view.findViewById(R.id.highRHPreAlarmLimit);

        loggingIntervalSpinner = findViewById(R.id.plus_loggingIntervalSpinner);
        loggingDelaySpinner = delay_view.findViewById(R.id.loggingDelayNumberSpinner);
        loggingDelayUnitSpinner = delay_view.findViewById(R.id.loggingDelayUnitSpinner);
        lowTempAlarmLimitSpinner = temp_view.findViewById(R.id.lowTempAlarmLimitSpinner);
        highTempAlarmLimitSpinner = temp_view.findViewById(R.id.highTempAlarmLimitSpinner);
        lowRHAlarmLimitSpinner = rh_view.findViewById(R.id.lowRHAlarmLimitSpinner);
        highRHAlarmLimitSpinner = rh_view.findViewById(R.id.highRHAlarmLimitSpinner);
        lowTempPreAlarmLimitSpinner = pre_temp_view.findViewById(R.id.lowTempPreAlarmLimitSpinner);
        highTempPreAlarmLimitSpinner = pre_temp_view.findViewById(R.id.highTempPreAlarmLimitSpinner);
        lowRHPreAlarmLimitSpinner = pre_rh_view.findViewById(R.id.lowRHPreAlarmLimitSpinner);
        highRHPreAlarmLimitSpinner = pre_rh_view.findViewById(R.id.highRHPreAlarmLimitSpinner);

        loggingIntervalSpinnerItem = getResources().getStringArray(R.array.loggingIntervalSpinnerItem);
        loggingDelaySpinnerItem = getResources().getStringArray(R.array.loggingDelaySpinnerItem);
        loggingDelayUnitSpinnerItem = getResources().getStringArray(R.array.loggingDelayUnitSpinnerItem);
        lowTempAlarmLimitSpinnerItem = getResources().getStringArray(R.array.lowTempAlarmLimitSpinnerItem);
        highTempAlarmLimitSpinnerItem = getResources().getStringArray(R.array.highTempAlarmLimitSpinnerItem);
        lowRHAlarmLimitSpinnerItem = getResources().getStringArray(R.array.lowRHAlarmLimitSpinnerItem);
        highRHAlarmLimitSpinnerItem = getResources().getStringArray(R.array.highRHAlarmLimitSpinnerItem);
        lowTempPreAlarmLimitSpinnerItem = getResources().getStringArray(R.array.lowTempPreAlarmLimitSpinnerItem);
        highTempPreAlarmLimitSpinnerItem = getResources().getStringArray(R.array.highTempPreAlarmLimitSpinnerItem);
        lowRHPreAlarmLimitSpinnerItem = getResources().getStringArray(R.array.lowRHPreAlarmLimitSpinnerItem);
        highRHPreAlarmLimitSpinnerItem = getResources().getStringArray(R.array.highRHPreAlarmLimitSpinnerItem);

        // The stored unit preference holds a layout id, and is compared with R.id.F. Fahrenheit
        // replaces the temperature spinner item lists and the minimum low/high spread held in
        // diff. Celsius uses a spread of 5 degrees, Fahrenheit the same spread, 9 degrees.
        if (userSetPreferences.getInt("preferredUnits",0) == R.id.F) {
            unit = unit_F;
            diff = 9;
            defaultTempPositions = new int[]{72, 252, 90, 234};
            lowTempAlarmLimitSpinnerItem = getResources().getStringArray(R.array.alarmLimitSpinnerItem_F);
            highTempAlarmLimitSpinnerItem = getResources().getStringArray(R.array.alarmLimitSpinnerItem_F);
            lowTempPreAlarmLimitSpinnerItem = getResources().getStringArray(R.array.alarmLimitSpinnerItem_F);
            highTempPreAlarmLimitSpinnerItem = getResources().getStringArray(R.array.alarmLimitSpinnerItem_F);
        } else {
            unit = unit_C;
            diff = 5;
            defaultTempPositions = new int[]{40, 140, 50, 130};
        }

        // Arms the first-callback skip of every spinner described at the field declaration.
        loggingIntervalSpinnerFlag = true;
        loggingDelaySpinnerFlag = true;
        loggingDelayUnitSpinnerFlag = true;
        lowTempAlarmLimitSpinnerFlag = true;
        highTempAlarmLimitSpinnerFlag = true;
        lowRHAlarmLimitSpinnerFlag = true;
        highRHAlarmLimitSpinnerFlag = true;
        lowTempPreAlarmLimitSpinnerFlag = true;
        highTempPreAlarmLimitSpinnerFlag = true;
        lowRHPreAlarmLimitSpinnerFlag = true;
        highRHPreAlarmLimitSpinnerFlag = true;

        // The main alarm spinners use setting_spinner_item for their drop-down rows, while the
        // pre-alarm spinners use the support drop-down layout.
        loggingIntervalAdapter = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, loggingIntervalSpinnerItem);
        loggingDelaySpinnerItemAdapter = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, loggingDelaySpinnerItem);
        loggingDelayUnitAdapter = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, loggingDelayUnitSpinnerItem);
        lowTempAdapter = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, lowTempAlarmLimitSpinnerItem);
        highTempAdapter = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, highTempAlarmLimitSpinnerItem);
        lowRHAdapter = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, lowRHAlarmLimitSpinnerItem);
        highRHAdapter = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, highRHAlarmLimitSpinnerItem);
        lowTempPreAdapter = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, lowTempPreAlarmLimitSpinnerItem);
        highTempPreAdapter = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, highTempPreAlarmLimitSpinnerItem);
        lowRHPreAdapter = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, lowRHPreAlarmLimitSpinnerItem);
        highRHPreAdapter = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, highRHPreAlarmLimitSpinnerItem);

        loggingIntervalAdapter.setDropDownViewResource(R.layout.setting_spinner_item);
        loggingIntervalSpinner.setAdapter(loggingIntervalAdapter);
        loggingDelaySpinnerItemAdapter.setDropDownViewResource(R.layout.setting_spinner_item);
        loggingDelaySpinner.setAdapter(loggingDelaySpinnerItemAdapter);
        loggingDelayUnitAdapter.setDropDownViewResource(R.layout.setting_spinner_item);
        loggingDelayUnitSpinner.setAdapter(loggingDelayUnitAdapter);
        lowTempAdapter.setDropDownViewResource(R.layout.setting_spinner_item);
        lowTempAlarmLimitSpinner.setAdapter(lowTempAdapter);
        highTempAdapter.setDropDownViewResource(R.layout.setting_spinner_item);
        highTempAlarmLimitSpinner.setAdapter(highTempAdapter);
        lowRHAdapter.setDropDownViewResource(R.layout.setting_spinner_item);
        lowRHAlarmLimitSpinner.setAdapter(lowRHAdapter);
        highRHAdapter.setDropDownViewResource(R.layout.setting_spinner_item);
        highRHAlarmLimitSpinner.setAdapter(highRHAdapter);
        lowTempPreAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        lowTempPreAlarmLimitSpinner.setAdapter(lowTempPreAdapter);
        highTempPreAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        highTempPreAlarmLimitSpinner.setAdapter(highTempPreAdapter);
        lowRHPreAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        lowRHPreAlarmLimitSpinner.setAdapter(lowRHPreAdapter);
        highRHPreAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        highRHPreAlarmLimitSpinner.setAdapter(highRHPreAdapter);

        productNumber = ConnectActivity.psn;
        barcodeScannerView = findViewById(R.id.zxing_barcode_scanner);
        barcodeScannerView.setTorchListener(this);
        capture = new CaptureManager(this, barcodeScannerView);

        // A product number already held by ConnectActivity, or scanAble being false, skips the
        // scan screen and opens the edit screen, filling in the number when there is one.
        // Otherwise connectView(0, ...) hides nothing and shows the scan screen.
        if (productNumber != null && !productNumber.equals("") || !scanAble) {
            connectView(Constants.DEVICE_SETTING, Constants.DEVICE_PLUS_SETTING);
            if (productNumber != null) {
                plus_productNumber.setText(productNumber);
            }
        } else {
            connectView(0, Constants.DEVICE_SETTING);
        }
        // The timer starts at once with a 1000 ms period. Ticks that arrive before set_start_ is
        // set a few lines below do nothing.
        setting_Timer = new Timer(); //Timer 생성
        setting_Timer.schedule(task, 0, 1000);
        TimerCount = 0;
        set_start_ = true;
        set_checkTimer_ = true;
        startFlag_ = false;
        serverRetryFlag = false;
        listViewClickFlag = false;

        // The product number accepts only ASCII letters and digits. Any other character reverts
        // the whole field to the text it had before the edit.
        plus_productNumber.addTextChangedListener(new TextWatcher() {
            String preText;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                preText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.toString().equals(preText)) return;
                // onTextChanged는 글자가 바뀔 때마다 실행되므로 루프에 빠지게 됨
                // 이를 방지하기 위해 글자가 바뀌기 전과 바뀐 후의 글자가 같으면 여기서 끝냄
                if(plus_productNumber.isFocusable() && s.length()>0)
                {
                    String inputString = s.toString();
                    for (int i= start; i < start + count; i++) {
                        // True when the character is none of '0'-'9', 'A'-'Z' or 'a'-'z'. Each
                        // pair of tests excludes one range by comparing with its ASCII neighbours,
                        // so for example '-' and '_' fail the test and are rejected.
                        if(('/' >= inputString.charAt(i) || inputString.charAt(i)>= ':') && ('@' >= inputString.charAt(i) || inputString.charAt(i)>= '[') && ('`' >= inputString.charAt(i) || inputString.charAt(i)>= '{')){
                            plus_productNumber.setText(preText);
                            // The warning toast shows at most once a second, but the text is
                            // reverted either way.
                            if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
                                return;
                            }
                            lastClickTime = SystemClock.elapsedRealtime();
                            Toast.makeText(getApplicationContext(), getString(R.string.please_input_numbers_or_English), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
    /**
     * Clears every step flag and the enrollment result and re-enables scanning, so a later start
     * begins with no leftover state. The Timer itself is cancelled separately by the callers.
     */
    public void setStop()
    {
        set_start_ = false;
        set_fail_ = false;
        set_checkTimer_ = false;
        set_deleteLoggingData_ = false;
        set_deviceName_ = false;
        set_productName_ = false;
        set_productNumber_ = false;
        set_loggingDelay_ = false;
        set_tempThreshold_ = false;
        set_humidThreshold_ = false;
        set_preTempThreshold_ = false;
        set_preHumidThreshold_ = false;
        set_activeTime_ = false;
        set_loggingStart_ = false;
        timeout_ = false;
        set_switching_screen_ = false;
        set_loggingStart_response = false;
        is_server_enrolled = false;
        scanAble = true;
    }
    /**
     * Arms the step timeout by setting the counter to 0 and storing the limit. The arming tick
     * already counts once, and each check runs before its increment, so TimeOut(5) fires on the
     * sixth tick after arming, about six seconds later, and TimeOut(250) fires after about 251
     * seconds.
     */
    private void TimeOut(int settimeout){
        timeout = 0;
        this.settimeout = settimeout;
        timeout_ = true;
    }
    /**
     * Scan screen. Sets up the toolbar, starts barcode decoding through CaptureManager and lists
     * stored setups with the newest first. Tapping a row pauses scanning and opens the edit screen
     * preloaded from that record.
     */
    public void DeviceSetting() {
        deviceSettingToolbar = findViewById(R.id.device_setting_toolbar);
        setSupportActionBar(deviceSettingToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        getSupportActionBar().setTitle("");
        switchFlashlightButtonCheck = true;

        capture.initializeFromIntent(getIntent(), bundle);
        capture.decode();

        DeviceSettingAdapter adapter = new DeviceSettingAdapter();
        ListView listview = findViewById(R.id.device_setting_listView);
        listview.setAdapter(adapter);

        String getProductName, getCurrentTime;

        // History is stored as "@#%"-separated strings. The name and time lists are parallel, so
        // index i in one belongs with index i in the other.
        getProductName = userSetPreferences.getString("productName", "");
        getCurrentTime = userSetPreferences.getString("currentTime", "");
        if ((getProductName != "") && (getCurrentTime != "")) {
            String[] tempProductName = getProductName.split("@#%");
            String[] temporaryCurrentTime = getCurrentTime.split("@#%");

            // Adds the rows backwards so the newest entry comes first. DeviceSettingPlus maps a
            // tapped position p back to stored index length-1-p.
            for (int i = tempProductName.length -1; i >= 0; i--) {
                adapter.addItem(tempProductName[i], temporaryCurrentTime[i]);
            }
        }

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                listViewClickFlag = true;
                listViewPosition = i;
                barcodeScannerView.pause();
                scanAble = false;
                Intent intent = new Intent();
                // The RESTART result is set as soon as a row is tapped, so whatever closes the
                // activity next reports it.
                intent.putExtra("RESTART", 1);
                setResult(RESULT_OK, intent);
                connectView(Constants.DEVICE_SETTING, Constants.DEVICE_PLUS_SETTING);
            }
        });
    }

    /**
     * Edit screen setup, run each time the screen is shown. It attaches the name watcher, the
     * interval spinner and five dialog openers, then fills the fields from the confirm screen when
     * returning from it, or else from defaults. A tapped history record is loaded last and
     * overrides the defaults.
     */
    public void DeviceSettingPlus() {
        devicePlusSettingToolbar = findViewById(R.id.plussetting_toolbar);
        setSupportActionBar(devicePlusSettingToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        getSupportActionBar().setTitle("");

        plus_productName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // The 20 limit counts EUC-KR bytes, so Hangul syllables count as two.
                    // Exceeding it drops the last character just typed and leaves the cursor
                    // where it was.
                    byte[] byte_productName = s.toString().getBytes("euc-kr");
                    if (byte_productName.length > 20) {
                        // Each setText re-enters this watcher with start 0 and count equal to the
                        // new length. A paste that is still too long is therefore trimmed one
                        // final character per pass until it fits.
                        String stringProductName = s.toString().substring(0, start + count - 1) + s.toString().substring(start + count);
                        plus_productName.setText(stringProductName);
                        Selection.setSelection((Editable) plus_productName.getText(), start + count - 1);
                        if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
                            return;
                        }
                        lastClickTime = SystemClock.elapsedRealtime();
                        Toast.makeText(SettingDeviceActivity.this, getString(R.string.please_input_letters_less_than_20), Toast.LENGTH_SHORT).show();
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The first callback is swallowed so that the default interval text set further below is
        // kept. Later choices copy the chosen item into the field.
        loggingIntervalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                if (loggingIntervalSpinnerFlag) {
                    loggingIntervalSpinnerFlag = false;
                } else {
                    plus_loggingInterval.setText(loggingIntervalSpinnerItem[position]);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        LinearLayout loggingDelay = findViewById(R.id.plus_onclick_delay);
        // Opens the delay dialog. The spinner listeners are attached again on every opening,
        // replacing the previous ones.
        loggingDelay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingDeviceActivity.this);
                loggingDelaySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                        // On the first callback only, the number label gets item 30, the same
                        // default the edit screen uses, unless a tapped history row has already
                        // set it.
                        if (loggingDelaySpinnerFlag) {
                            if (!listViewClickFlag) {
                                loggingDelayNumber.setText(loggingDelaySpinnerItem[30]);
                            }
                            loggingDelaySpinnerFlag = false;
                        } else {
                            loggingDelaySpinner.setSelection(position);
                            loggingDelayNumber.setText(loggingDelaySpinnerItem[position]);
                        }
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });

                loggingDelayUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                        if (loggingDelayUnitSpinnerFlag) {
                            if (!listViewClickFlag) {
                                loggingDelayUnit.setText(loggingDelayUnitSpinnerItem[1]);
                            }
                            loggingDelayUnitSpinnerFlag = false;
                        } else {
                            loggingDelayUnitSpinner.setSelection(position);
                            loggingDelayUnit.setText(loggingDelayUnitSpinnerItem[position]);
                        }
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });

                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The field becomes the number followed directly by the unit text, for
                        // example 30 and M give "30M", the form the timer task later splits.
                        plus_loggingDelay.setText(loggingDelayNumber.getText().toString() + loggingDelayUnit.getText().toString());
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                // Detaches the reused view from the dialog it was last shown in, so that setView
                // can add it again.
                if(delay_view.getParent() != null) {
                    ((ViewGroup) delay_view.getParent()).removeView(delay_view);
                }

                builder.setView(delay_view);

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });

        LinearLayout alarmThreshold_temp = findViewById(R.id.plus_onclick_temp);
        alarmThreshold_temp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingDeviceActivity.this);
                lowTempAlarmLimitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                        // The first callback shows the current minimum from GlobalVariables,
                        // converted from hundredths to the display unit. Later choices show the
                        // chosen item with the unit added.
                        if (lowTempAlarmLimitSpinnerFlag) {
                            if (!listViewClickFlag) {
                                lowTempAlarmLimit.setText(toDisplayFormat(global.getMin_temp_thres(),unit) + unit);
                            }
                            lowTempAlarmLimitSpinnerFlag = false;
                        } else {
                            lowTempAlarmLimitSpinner.setSelection(position);
                            lowTempAlarmLimit.setText(lowTempAlarmLimitSpinnerItem[position] + unit);
                        }
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });

                highTempAlarmLimitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                        if (highTempAlarmLimitSpinnerFlag) {
                            if (!listViewClickFlag) {
                                highTempAlarmLimit.setText(toDisplayFormat(global.getMax_temp_thres(),unit) + unit);
                            }
                            highTempAlarmLimitSpinnerFlag = false;
                        } else {
                            highTempAlarmLimitSpinner.setSelection(position);
                            highTempAlarmLimit.setText(highTempAlarmLimitSpinnerItem[position] + unit);
                        }
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });

                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        plus_LowTempAlarmLimit.setText(lowTempAlarmLimit.getText().toString());
                        plus_HighTempAlarmLimit.setText(highTempAlarmLimit.getText().toString());
                        // Parses the number before the degree sign. A gap smaller than diff only
                        // shows a warning, and the limits are still copied. A valid gap also moves
                        // both pre-alarm limits inward by a tenth of the gap, rounded up: in
                        // Celsius, low 2 and high 8 give a gap of 6, an offset of 1 and pre-alarms
                        // of 3 and 7.
                        int lowTemp = Integer.parseInt(plus_LowTempAlarmLimit.getText().toString().split("˚")[0]);
                        int highTemp = Integer.parseInt(plus_HighTempAlarmLimit.getText().toString().split("˚")[0]);
                        int difference = highTemp - lowTemp;
                        if (difference < diff) {
                            Toast.makeText(SettingDeviceActivity.this, getString(R.string.the_difference_between_high_and_low_must_be_5_at_least), Toast.LENGTH_SHORT).show();
                        } else if (difference >= diff) {
                            int offset = (int) Math.ceil(difference / 10.0);
                            lowTempPreAlarmLimit.setText((lowTemp + offset) + unit);
                            plus_LowTempPreAlarmLimit.setText(lowTempPreAlarmLimit.getText().toString());
                            highTempPreAlarmLimit.setText((highTemp - offset) + unit);
                            plus_HighTempPreAlarmLimit.setText(highTempPreAlarmLimit.getText().toString());
                        }
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                if(temp_view.getParent() != null) {
                    ((ViewGroup) temp_view.getParent()).removeView(temp_view);
                }

                builder.setView(temp_view);
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });

        LinearLayout alarmThreshold_rh = findViewById(R.id.plus_onclick_rh);
        alarmThreshold_rh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingDeviceActivity.this);

                lowRHAlarmLimitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                        if (lowRHAlarmLimitSpinnerFlag) {
                            if (!listViewClickFlag) {
                                lowRHAlarmLimit.setText(global.getMin_humi_thres() + "%");
                            }
                            lowRHAlarmLimitSpinnerFlag = false;
                        } else {
                            lowRHAlarmLimitSpinner.setSelection(position);
                            lowRHAlarmLimit.setText(lowRHAlarmLimitSpinnerItem[position] + "%");
                        }
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });

                highRHAlarmLimitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                        if (highRHAlarmLimitSpinnerFlag) {
                            if (!listViewClickFlag) {
                                highRHAlarmLimit.setText(global.getMax_humi_thres() + "%");
                            }
                            highRHAlarmLimitSpinnerFlag = false;
                        } else {
                            highRHAlarmLimitSpinner.setSelection(position);
                            highRHAlarmLimit.setText(highRHAlarmLimitSpinnerItem[position] + "%");
                        }
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });

                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        plus_LowRHAlarmLimit.setText(lowRHAlarmLimit.getText().toString());
                        plus_HighRHAlarmLimit.setText(highRHAlarmLimit.getText().toString());
                        int lowRH = Integer.parseInt(plus_LowRHAlarmLimit.getText().toString().split("%")[0]);
                        int highRH = Integer.parseInt(plus_HighRHAlarmLimit.getText().toString().split("%")[0]);
                        int difference = highRH - lowRH;
                        // Humidity uses a fixed minimum gap of 5 in either unit. For example, 30%
                        // and 70% give an offset of 4 and pre-alarms of 34% and 66%.
                        if (difference < 5) {
                            Toast.makeText(SettingDeviceActivity.this, getString(R.string.the_difference_between_high_and_low_must_be_5_at_least), Toast.LENGTH_SHORT).show();
                        } else if (difference >= 5) {
                            int offset = (int) Math.ceil(difference / 10.0);
                            lowRHPreAlarmLimit.setText((lowRH + offset) + "%");
                            plus_LowRHPreAlarmLimit.setText(lowRHPreAlarmLimit.getText().toString());
                            highRHPreAlarmLimit.setText((highRH - offset) + "%");
                            plus_HighRHPreAlarmLimit.setText(highRHPreAlarmLimit.getText().toString());
                        }

                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                if(rh_view.getParent() != null) {
                    ((ViewGroup) rh_view.getParent()).removeView(rh_view);
                }

                builder.setView(rh_view);

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });

        LinearLayout alarmThreshold_preTemp = findViewById(R.id.plus_onclick_preTemp);
        alarmThreshold_preTemp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingDeviceActivity.this);

                lowTempPreAlarmLimitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                        // The first callback copies the pre-alarm already on the edit screen,
                        // which the temperature dialog may have recomputed.
                        if (lowTempPreAlarmLimitSpinnerFlag) {
                            lowTempPreAlarmLimit.setText(plus_LowTempPreAlarmLimit.getText().toString());
                            lowTempPreAlarmLimitSpinnerFlag = false;
                        } else {
                            lowTempPreAlarmLimitSpinner.setSelection(position);
                            lowTempPreAlarmLimit.setText(lowTempPreAlarmLimitSpinnerItem[position] + unit);
                        }
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });

                highTempPreAlarmLimitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                        if (highTempPreAlarmLimitSpinnerFlag) {
                            highTempPreAlarmLimit.setText(plus_HighTempPreAlarmLimit.getText().toString());
                            highTempPreAlarmLimitSpinnerFlag = false;
                        } else {
                            highTempPreAlarmLimitSpinner.setSelection(position);
                            highTempPreAlarmLimit.setText(highTempAlarmLimitSpinnerItem[position] + unit);
                        }
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });

                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Pre-alarm limits are copied here without any checks. menu_next later
                        // verifies that they lie inside the alarm limits.
                        plus_LowTempPreAlarmLimit.setText(lowTempPreAlarmLimit.getText().toString());
                        plus_HighTempPreAlarmLimit.setText(highTempPreAlarmLimit.getText().toString());
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                if(pre_temp_view.getParent() != null) {
                    ((ViewGroup) pre_temp_view.getParent()).removeView(pre_temp_view);
                }

                builder.setView(pre_temp_view);

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });

        LinearLayout alarmThreshold_preRh = findViewById(R.id.plus_onclick_preRh);
        alarmThreshold_preRh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingDeviceActivity.this);

                lowRHPreAlarmLimitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                        if (lowRHPreAlarmLimitSpinnerFlag) {
                            lowRHPreAlarmLimit.setText(plus_LowRHPreAlarmLimit.getText().toString());
                            lowRHPreAlarmLimitSpinnerFlag = false;
                        } else {
                            lowRHPreAlarmLimitSpinner.setSelection(position);
                            lowRHPreAlarmLimit.setText(lowRHPreAlarmLimitSpinnerItem[position] + "%");
                        }
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });

                highRHPreAlarmLimitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                        if (highRHPreAlarmLimitSpinnerFlag) {
                            highRHPreAlarmLimit.setText(plus_HighRHPreAlarmLimit.getText().toString());
                            highRHPreAlarmLimitSpinnerFlag= false;
                        } else {
                            highRHPreAlarmLimitSpinner.setSelection(position);
                            highRHPreAlarmLimit.setText(highRHPreAlarmLimitSpinnerItem[position] + "%");
                        }
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });

                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        plus_LowRHPreAlarmLimit.setText(lowRHPreAlarmLimit.getText().toString());
                        plus_HighRHPreAlarmLimit.setText(highRHPreAlarmLimit.getText().toString());
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                if(pre_rh_view.getParent() != null) {
                    ((ViewGroup) pre_rh_view.getParent()).removeView(pre_rh_view);
                }

                builder.setView(pre_rh_view);

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });

        // A non-empty confirm field means the user came back from the confirm screen. Its values
        // are restored and the history selection is dropped.
        if (!plusConfirm_productName.getText().toString().equals("")) {
            listViewClickFlag = false;
            plus_productName.setText(plusConfirm_productName.getText().toString());
            plus_productNumber.setText(plusConfirm_productNumber.getText().toString());
            plus_loggingInterval.setText(plusConfirm_loggingInterval.getText().toString());
            plus_loggingDelay.setText(plusConfirm_loggingDelay.getText().toString());
            plus_LowTempAlarmLimit.setText(plusConfirm_LowTempAlarmLimit.getText().toString());
            plus_HighTempAlarmLimit.setText(plusConfirm_HighTempAlarmLimit.getText().toString());
            plus_LowRHAlarmLimit.setText(plusConfirm_LowRHAlarmLimit.getText().toString());
            plus_HighRHAlarmLimit.setText(plusConfirm_HighRHAlarmLimit.getText().toString());
            plus_LowTempPreAlarmLimit.setText(plusConfirm_LowTempPreAlarmLimit.getText().toString());
            plus_HighTempPreAlarmLimit.setText(plusConfirm_HighTempPreAlarmLimit.getText().toString());
            plus_LowRHPreAlarmLimit.setText(plusConfirm_LowRHPreAlarmLimit.getText().toString());
            plus_HighRHPreAlarmLimit.setText(plusConfirm_HighRHPreAlarmLimit.getText().toString());
        } else {
            // Defaults: interval item 4, delay item 30 with unit item 1, and alarm limits from
            // GlobalVariables, which hold temperatures in hundredths and humidity in whole
            // percent.
            loggingIntervalSpinner.setSelection(4);
            plus_loggingInterval.setText(loggingIntervalSpinnerItem[4]);

            loggingDelaySpinner.setSelection(30);
            int position = 1;
            plus_loggingDelay.setText(loggingDelaySpinnerItem[30] + loggingDelayUnitSpinnerItem[position]);
            loggingDelayUnitSpinner.setSelection(position);

            int setTempAlarmLimit;
            int lowPosition, highPosition;
            double setTempAlarmPreLimit;

            // A temperature spinner's index is the display value plus 40. For example, a stored
            // minimum of 200 displays as 2˚C and selects index 42.
            setTempAlarmLimit = toDisplayFormat(global.getMin_temp_thres(), unit);
            lowPosition = setTempAlarmLimit + 40;
            lowTempAlarmLimitSpinner.setSelection(lowPosition);
            plus_LowTempAlarmLimit.setText(setTempAlarmLimit + unit);

            setTempAlarmLimit = toDisplayFormat(global.getMax_temp_thres(), unit);
            highPosition = setTempAlarmLimit + 40;
            highTempAlarmLimitSpinner.setSelection(highPosition);
            plus_HighTempAlarmLimit.setText(setTempAlarmLimit + unit);

            // Humidity spinners are indexed directly by the percent value.
            lowRHAlarmLimitSpinner.setSelection(global.getMin_humi_thres());
            plus_LowRHAlarmLimit.setText(global.getMin_humi_thres() + "%");

            highRHAlarmLimitSpinner.setSelection(global.getMax_humi_thres());
            plus_HighRHAlarmLimit.setText(global.getMax_humi_thres() + "%");

            setTempAlarmLimit = toDisplayFormat(global.getMin_temp_thres(), unit);
            lowPosition = setTempAlarmLimit + 40;
            // Default pre-alarms sit a tenth of the alarm range inside each limit, rounded up.
            // Alarms of 2 and 8 give an offset of 1, so the pre-alarms are 3 and 7, at spinner
            // indexes 43 and 47.
            setTempAlarmPreLimit = Math.ceil((toDisplayFormat(global.getMax_temp_thres(), unit) - toDisplayFormat(global.getMin_temp_thres(), unit)) / 10.0);
            lowTempPreAlarmLimitSpinner.setSelection(lowPosition + (int)setTempAlarmPreLimit);
            plus_LowTempPreAlarmLimit.setText((setTempAlarmLimit + (int)setTempAlarmPreLimit) + unit);

            setTempAlarmLimit = toDisplayFormat(global.getMax_temp_thres(), unit);
            highPosition = setTempAlarmLimit + 40;
            setTempAlarmPreLimit = Math.ceil((toDisplayFormat(global.getMax_temp_thres(), unit) - toDisplayFormat(global.getMin_temp_thres(), unit)) / 10.0);
            highTempPreAlarmLimitSpinner.setSelection(highPosition - (int)setTempAlarmPreLimit);
            plus_HighTempPreAlarmLimit.setText((setTempAlarmLimit - (int)setTempAlarmPreLimit) + unit);

            setTempAlarmLimit = global.getMin_humi_thres();
            // The same rule applies to humidity: limits of 20% and 80% give an offset of 6, so the
            // pre-alarms are 26% and 74%.
            setTempAlarmPreLimit = Math.ceil((global.getMax_humi_thres() - global.getMin_humi_thres()) / 10.0);
            lowRHPreAlarmLimitSpinner.setSelection(setTempAlarmLimit + (int)setTempAlarmPreLimit);
            plus_LowRHPreAlarmLimit.setText((setTempAlarmLimit + (int)setTempAlarmPreLimit) + "%");

            setTempAlarmLimit = global.getMax_humi_thres();
            setTempAlarmPreLimit = Math.ceil((global.getMax_humi_thres() - global.getMin_humi_thres()) / 10.0);
            highRHPreAlarmLimitSpinner.setSelection(setTempAlarmLimit - (int)setTempAlarmPreLimit);
            plus_HighRHPreAlarmLimit.setText((setTempAlarmLimit - (int)setTempAlarmPreLimit) + "%");
        }

        // History record. Every setting is stored as a parallel "@#%"-separated string. Index
        // length-1-listViewPosition undoes the newest-first row order, so with three records a tap
        // on row 0 reads index 2.
        if(listViewClickFlag){
            getProductName = userSetPreferences.getString("productName", "");
            getProductNumber = userSetPreferences.getString("productNumber", "");
            getLoggingInterval = userSetPreferences.getString("loggingInterval","");
            getLoggingDelay = userSetPreferences.getString("loggingDelay","");
            getLowTempAlarmLimit = userSetPreferences.getString("lowTempAlarmLimit","");
            getHighTempAlarmLimit = userSetPreferences.getString("highTempAlarmLimit","");
            getLowRHAlarmLimit = userSetPreferences.getString("lowRHAlarmLimit","");
            getHighRHAlarmLimit = userSetPreferences.getString("highRHAlarmLimit","");
            getLowTempPreAlarmLimit = userSetPreferences.getString("lowTempPreAlarmLimit","");
            getHighTempPreAlarmLimit = userSetPreferences.getString("highTempPreAlarmLimit","");
            getLowRHPreAlarmLimit = userSetPreferences.getString("lowRHPreAlarmLimit","");
            getHighRHPreAlarmLimit = userSetPreferences.getString("highRHPreAlarmLimit","");

            tempProductName = getProductName.split("@#%");
            tempProductNumber = getProductNumber.split("@#%");
            tempLoggingInterval = getLoggingInterval.split("@#%");
            tempLoggingDelay = getLoggingDelay.split("@#%");
            tempLowTempAlarmLimit = getLowTempAlarmLimit.split("@#%");
            tempHighTempAlarmLimit = getHighTempAlarmLimit.split("@#%");
            tempLowRHAlarmLimit = getLowRHAlarmLimit.split("@#%");
            tempHighRHAlarmLimit = getHighRHAlarmLimit.split("@#%");
            tempLowTempPreAlarmLimit = getLowTempPreAlarmLimit.split("@#%");
            tempHighTempPreAlarmLimit = getHighTempPreAlarmLimit.split("@#%");
            tempLowRHPreAlarmLimit = getLowRHPreAlarmLimit.split("@#%");
            tempHighRHPreAlarmLimit = getHighRHPreAlarmLimit.split("@#%");

            for (int i = 0; i < tempProductName.length; i++) {
                if (i == (tempProductName.length - 1 - listViewPosition)) {
                    plus_productName.setText(tempProductName[i]);
                    plus_productNumber.setText(tempProductNumber[i]);
                    // The stored product number also replaces ConnectActivity.psn.
                    ConnectActivity.psn = tempProductNumber[i];
                    plus_loggingInterval.setText(tempLoggingInterval[i]);
                    // The interval spinner index is the stored interval minus one, so an interval
                    // of 5 selects index 4.
                    loggingIntervalSpinner.setSelection(Integer.parseInt(tempLoggingInterval[i]) - 1);
                    plus_loggingDelay.setText(tempLoggingDelay[i]);
                    tmpLoggingDelay = plus_loggingDelay.getText().toString().split("초|분|시|S|M|H");
                    // Delay items are indexed by their own value, so the parsed number is used
                    // directly as the spinner position.
                    loggingDelayNumber.setText(loggingDelaySpinnerItem[Integer.parseInt(tmpLoggingDelay[0])]);
                    loggingDelaySpinner.setSelection(Integer.parseInt(tmpLoggingDelay[0]));

                    // Maps the unit suffix to unit spinner index 0, 1 or 2. S, M and H share those
                    // indexes with the Korean suffixes in the same order that the timer task uses
                    // for seconds, minutes and hours.
                    if (tempLoggingDelay[i].contains("S")) {
                        loggingDelayUnit.setText("S");
                        loggingDelayUnitSpinner.setSelection(0);
                    } else if (tempLoggingDelay[i].contains("M")) {
                        loggingDelayUnit.setText("M");
                        loggingDelayUnitSpinner.setSelection(1);
                    } else if (tempLoggingDelay[i].contains("H")) {
                        loggingDelayUnit.setText("H");
                        loggingDelayUnitSpinner.setSelection(2);
                    } else if (tempLoggingDelay[i].contains("초")) {
                        loggingDelayUnit.setText("초");
                        loggingDelayUnitSpinner.setSelection(0);
                    } else if (tempLoggingDelay[i].contains("분")) {
                        loggingDelayUnit.setText("분");
                        loggingDelayUnitSpinner.setSelection(1);
                    } else if (tempLoggingDelay[i].contains("시")) {
                        loggingDelayUnit.setText("시");
                        loggingDelayUnitSpinner.setSelection(2);
                    }

                    // Rewrites the stored suffix to match the language preference. With "en", a
                    // Korean suffix becomes S, M or H; otherwise an English suffix becomes its
                    // Korean counterpart. The number in front is kept.
                    if(userSetPreferences.getString("language","").equals("en")){
                        if (tempLoggingDelay[i].contains("초")) {
                            tempLoggingDelayChange = tempLoggingDelay[i].split("초");
                            tempLoggingDelayChange[0] = tempLoggingDelayChange[0] + "S";
                            plus_loggingDelay.setText(tempLoggingDelayChange[0]);
                            loggingDelayUnit.setText("S");
                        } else if (tempLoggingDelay[i].contains("분")) {
                            tempLoggingDelayChange = tempLoggingDelay[i].split("분");
                            tempLoggingDelayChange[0] = tempLoggingDelayChange[0] + "M";
                            plus_loggingDelay.setText(tempLoggingDelayChange[0]);
                            loggingDelayUnit.setText("M");
                        } else if (tempLoggingDelay[i].contains("시")) {
                            tempLoggingDelayChange = tempLoggingDelay[i].split("시");
                            tempLoggingDelayChange[0] = tempLoggingDelayChange[0] + "H";
                            plus_loggingDelay.setText(tempLoggingDelayChange[0]);
                            loggingDelayUnit.setText("H");
                        }
                    }else{
                        if (tempLoggingDelay[i].contains("S")) {
                            tempLoggingDelayChange = tempLoggingDelay[i].split("S");
                            tempLoggingDelayChange[0] = tempLoggingDelayChange[0] + "초";
                            plus_loggingDelay.setText(tempLoggingDelayChange[0]);
                            loggingDelayUnit.setText("초");
                        } else if (tempLoggingDelay[i].contains("M")) {
                            tempLoggingDelayChange = tempLoggingDelay[i].split("M");
                            tempLoggingDelayChange[0] = tempLoggingDelayChange[0] + "분";
                            plus_loggingDelay.setText(tempLoggingDelayChange[0]);
                            loggingDelayUnit.setText("분");
                        } else if (tempLoggingDelay[i].contains("H")) {
                            tempLoggingDelayChange = tempLoggingDelay[i].split("H");
                            tempLoggingDelayChange[0] = tempLoggingDelayChange[0] + "시";
                            plus_loggingDelay.setText(tempLoggingDelayChange[0]);
                            loggingDelayUnit.setText("시");
                        }
                    }

                    // Stored temperatures are in hundredths and are converted to the display unit
                    // first. The spinner index, value plus 40, is then derived from the displayed
                    // text.
                    plus_LowTempAlarmLimit.setText(toDisplayFormat(Integer.parseInt(tempLowTempAlarmLimit[i]), unit) + unit);
                    lowTempAlarmLimit.setText(plus_LowTempAlarmLimit.getText().toString());
                    tmpLowTempAlarmLimit = plus_LowTempAlarmLimit.getText().toString().split("˚");
                    lowTempAlarmLimitSpinner.setSelection(Integer.parseInt(tmpLowTempAlarmLimit[0]) + 40);

                    plus_HighTempAlarmLimit.setText(toDisplayFormat(Integer.parseInt(tempHighTempAlarmLimit[i]), unit) + unit);
                    highTempAlarmLimit.setText(plus_HighTempAlarmLimit.getText().toString());
                    tmpHighTempAlarmLimit = plus_HighTempAlarmLimit.getText().toString().split("˚");
                    highTempAlarmLimitSpinner.setSelection(Integer.parseInt(tmpHighTempAlarmLimit[0]) + 40);

                    plus_LowRHAlarmLimit.setText(tempLowRHAlarmLimit[i] + "%");
                    lowRHAlarmLimit.setText(plus_LowRHAlarmLimit.getText().toString());
                    tmpLowRHAlarmLimit = plus_LowRHAlarmLimit.getText().toString().split("%");
                    lowRHAlarmLimitSpinner.setSelection(Integer.parseInt(tmpLowRHAlarmLimit[0]));

                    plus_HighRHAlarmLimit.setText(tempHighRHAlarmLimit[i] + "%");
                    highRHAlarmLimit.setText(plus_HighRHAlarmLimit.getText().toString());
                    tmpHighRHAlarmLimit = plus_HighRHAlarmLimit.getText().toString().split("%");
                    highRHAlarmLimitSpinner.setSelection(Integer.parseInt(tmpHighRHAlarmLimit[0]));

                    plus_LowTempPreAlarmLimit.setText(toDisplayFormat(Integer.parseInt(tempLowTempPreAlarmLimit[i]), unit) + unit);
                    tmpLowTempPreAlarmLimit = plus_LowTempPreAlarmLimit.getText().toString().split("˚");
                    lowTempPreAlarmLimitSpinner.setSelection(Integer.parseInt(tmpLowTempPreAlarmLimit[0]) + 40);

                    plus_HighTempPreAlarmLimit.setText(toDisplayFormat(Integer.parseInt(tempHighTempPreAlarmLimit[i]), unit) + unit);
                    tmpHighTempPreAlarmLimit = plus_HighTempPreAlarmLimit.getText().toString().split("˚");
                    highTempPreAlarmLimitSpinner.setSelection(Integer.parseInt(tmpHighTempPreAlarmLimit[0]) + 40);

                    plus_LowRHPreAlarmLimit.setText(tempLowRHPreAlarmLimit[i] + "%");
                    tmpLowRHPreAlarmLimit = plus_LowRHPreAlarmLimit.getText().toString().split("%");
                    lowRHPreAlarmLimitSpinner.setSelection(Integer.parseInt(tmpLowRHPreAlarmLimit[0]));

                    plus_HighRHPreAlarmLimit.setText(tempHighRHPreAlarmLimit[i] + "%");
                    tmpHighRHPreAlarmLimit = plus_HighRHPreAlarmLimit.getText().toString().split("%");
                    highRHPreAlarmLimitSpinner.setSelection(Integer.parseInt(tmpHighRHPreAlarmLimit[0]));
                }
            }
        }
    }

    /**
     * Confirm screen. Mirrors every edit field into the confirm views and writes the values into
     * GlobalVariables for the timer task. Temperatures are saved as hundredths of Celsius followed
     * by the display unit, so "77˚F" becomes "2500˚F" and "25˚C" becomes "2500˚C". Humidity,
     * interval and delay are stored exactly as displayed.
     */
    public void DeviceSettingPlusConfirm() {
        plusSettingConfirmToolbar = findViewById(R.id.plussettingConfirm_toolbar);
        setSupportActionBar(plusSettingConfirmToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        getSupportActionBar().setTitle("");

        plusConfirm_productName.setText(plus_productName.getText().toString());
        global.setSetting_pname(plus_productName.getText().toString());
        plusConfirm_productNumber.setText(plus_productNumber.getText().toString());
        global.setSetting_pnum(plus_productNumber.getText().toString());
        plusConfirm_loggingInterval.setText(plus_loggingInterval.getText().toString());
        global.setSetting_logging_interval(plus_loggingInterval.getText().toString());
        plusConfirm_loggingDelay.setText(plus_loggingDelay.getText().toString());
        global.setSetting_logging_delay(plus_loggingDelay.getText().toString());
        plusConfirm_LowTempAlarmLimit.setText(plus_LowTempAlarmLimit.getText().toString());
        tmpLowTempAlarmLimit = plus_LowTempAlarmLimit.getText().toString().split("˚");
        global.setSetting_low_temp(toSaveFormat(Integer.parseInt(tmpLowTempAlarmLimit[0]),unit) + unit);
        plusConfirm_HighTempAlarmLimit.setText(plus_HighTempAlarmLimit.getText().toString());
        tmpHighTempAlarmLimit = plus_HighTempAlarmLimit.getText().toString().split("˚");
        global.setSetting_high_temp(toSaveFormat(Integer.parseInt(tmpHighTempAlarmLimit[0]),unit) + unit);
        plusConfirm_LowRHAlarmLimit.setText(plus_LowRHAlarmLimit.getText().toString());
        global.setSetting_low_humid(plus_LowRHAlarmLimit.getText().toString());
        plusConfirm_HighRHAlarmLimit.setText(plus_HighRHAlarmLimit.getText().toString());
        global.setSetting_high_humid(plus_HighRHAlarmLimit.getText().toString());
        plusConfirm_LowTempPreAlarmLimit.setText(plus_LowTempPreAlarmLimit.getText().toString());
        tmpLowTempPreAlarmLimit = plus_LowTempPreAlarmLimit.getText().toString().split("˚");
        global.setSetting_low_prtemp(toSaveFormat(Integer.parseInt(tmpLowTempPreAlarmLimit[0]),unit) + unit);
        plusConfirm_HighTempPreAlarmLimit.setText(plus_HighTempPreAlarmLimit.getText().toString());
        tmpHighTempPreAlarmLimit = plus_HighTempPreAlarmLimit.getText().toString().split("˚");
        global.setSetting_high_prtemp(toSaveFormat(Integer.parseInt(tmpHighTempPreAlarmLimit[0]),unit) + unit);
        plusConfirm_LowRHPreAlarmLimit.setText(plus_LowRHPreAlarmLimit.getText().toString());
        global.setSetting_low_prhumid(plus_LowRHPreAlarmLimit.getText().toString());
        plusConfirm_HighRHPreAlarmLimit.setText(plus_HighRHPreAlarmLimit.getText().toString());
        global.setSetting_high_prhumid(plus_HighRHPreAlarmLimit.getText().toString());
    }

    /**
     * The menu depends on the screen in activity_flag. connectView sets the flag before the screen
     * method calls setSupportActionBar, which makes AppCompat rebuild the options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        switch (activity_flag) {
            case Constants.DEVICE_SETTING:
                inflater.inflate(R.menu.device_setting_menu, menu);
                flashItem = menu.findItem(R.id.switch_flashlight);
                // The flash item is hidden when the device reports no camera flash.
                if (!hasFlash()) {
                    flashItem.setVisible(false);
                }
                break;
            case Constants.DEVICE_PLUS_SETTING:
                inflater.inflate(R.menu.device_plus_setting_menu, menu);
                break;
            case Constants.DEVICE_PLUS_SETTING_CONFIRM:
                inflater.inflate(R.menu.device_setting_confirm_menu, menu);
                break;
        }
        return true;
    }

    /**
     * Handles menu items for the current screen. Most actions are debounced to one per second
     * through lastClickTime. On the scan screen only home and add are debounced, and the torch
     * toggle is not.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (activity_flag) {
            case Constants.DEVICE_SETTING:
                if (id == android.R.id.home) {
                    if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
                        return false;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();
                    ((ConnectActivity)ConnectActivity.thisActivity).disconnectGattServer();
                    // Leaving from the scan screen disconnects the GATT server, stops the timer
                    // and the connection, and returns to the nearby device list.
                    setting_Timer.cancel();
                    scanAble = true;
                    ((ConnectActivity)ConnectActivity.thisActivity).endConnection();
                    Intent intent = new Intent(SettingDeviceActivity.this, NearbyDeviceActivity.class);
                    startActivity(intent);
                    finish();
                }
                if (id == R.id.switch_flashlight) {
                    // switchFlashlightButtonCheck is true while the torch is off, as kept by
                    // onTorchOn and onTorchOff, so it decides which way the toggle goes.
                    if (switchFlashlightButtonCheck) {
                        barcodeScannerView.setTorchOn();
                    } else {
                        barcodeScannerView.setTorchOff();
                    }
                }
                if (id == R.id.menu_add) {
                    if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
                        return false;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();
                    barcodeScannerView.pause();
                    scanAble = false;
                    connectView(Constants.DEVICE_SETTING, Constants.DEVICE_PLUS_SETTING);
                }
                break;
            case Constants.DEVICE_PLUS_SETTING:
                if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return false;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // Home on the edit screen finishes with RESTART in the result. The timer is
                // cancelled later, by onDestroy.
                if (id == android.R.id.home) {
                    listViewClickFlag = false;
                    scanAble = true;
                    Intent intent = new Intent();
                    intent.putExtra("RESTART", 1);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                if (id == R.id.menu_next) {
                    // Values are parsed from the displayed text. The checks run in order, and the
                    // first one that fails shows its toast and stops: required fields, low not
                    // above high, the alarm gaps (diff for temperature, 5 for humidity), then
                    // pre-alarms inside the alarm range. Empty fields are caught before any
                    // parseInt runs, because the parses sit in later branches.
                    String[] tmpLowTempAlarmLimit = plus_LowTempAlarmLimit.getText().toString().split("˚");
                    String[] tmpHighTempAlarmLimit = plus_HighTempAlarmLimit.getText().toString().split("˚");
                    String[] tmpLowRHAlarmLimit = plus_LowRHAlarmLimit.getText().toString().split("%");
                    String[] tmpHighRHAlarmLimit = plus_HighRHAlarmLimit.getText().toString().split("%");
                    String[] tmpLowTempPreAlarmLimit = plus_LowTempPreAlarmLimit.getText().toString().split("˚");
                    String[] tmpHighTempPreAlarmLimit = plus_HighTempPreAlarmLimit.getText().toString().split("˚");
                    String[] tmpLowRHPreAlarmLimit = plus_LowRHPreAlarmLimit.getText().toString().split("%");
                    String[] tmpHighRHPreAlarmLimit = plus_HighRHPreAlarmLimit.getText().toString().split("%");

                    if (plus_productName.length()==0) {
                        Toast.makeText(getApplicationContext(), getString(R.string.please_input_product_name), Toast.LENGTH_SHORT).show();
                    } else if (plus_productNumber.length() == 0) {
                        Toast.makeText(getApplicationContext(), getString(R.string.please_input_product_number), Toast.LENGTH_SHORT).show();
                    }else if (plus_loggingInterval.length() == 0) {
                        Toast.makeText(getApplicationContext(), getString(R.string.please_set_logging_interval), Toast.LENGTH_SHORT).show();
                    }else if (plus_loggingDelay.length() == 0) {
                        Toast.makeText(getApplicationContext(), getString(R.string.please_set_logging_delay), Toast.LENGTH_SHORT).show();
                    }else if (plus_LowTempAlarmLimit.length() == 0) {
                        Toast.makeText(getApplicationContext(), getString(R.string.please_set_low_temp_in_alert_settings), Toast.LENGTH_SHORT).show();
                    } else if (plus_HighTempAlarmLimit.length() == 0) {
                        Toast.makeText(getApplicationContext(), getString(R.string.please_set_high_temp_in_alert_settings), Toast.LENGTH_SHORT).show();
                    } else if (plus_LowRHAlarmLimit.length() == 0) {
                        Toast.makeText(getApplicationContext(), getString(R.string.please_set_low_rh_in_alert_settings), Toast.LENGTH_SHORT).show();
                    } else if (plus_HighRHAlarmLimit.length() == 0) {
                        Toast.makeText(getApplicationContext(), getString(R.string.please_set_high_rh_in_alert_settings), Toast.LENGTH_SHORT).show();
                    }else if (plus_LowTempPreAlarmLimit.length() == 0) {
                        Toast.makeText(getApplicationContext(), getString(R.string.please_set_low_temp_in_prealarm_settings), Toast.LENGTH_SHORT).show();
                    } else if (plus_HighTempPreAlarmLimit.length() == 0) {
                        Toast.makeText(getApplicationContext(), getString(R.string.please_set_high_temp_in_prealarm_settings), Toast.LENGTH_SHORT).show();
                    } else if (plus_LowRHPreAlarmLimit.length() == 0) {
                        Toast.makeText(getApplicationContext(), getString(R.string.please_set_low_rh_in_prealarm_settings), Toast.LENGTH_SHORT).show();
                    } else if (plus_HighRHPreAlarmLimit.length() == 0) {
                        Toast.makeText(getApplicationContext(), getString(R.string.please_set_high_rh_in_prealarm_settings), Toast.LENGTH_SHORT).show();
                    } else if (Integer.parseInt(tmpLowTempAlarmLimit[0]) > Integer.parseInt(tmpHighTempAlarmLimit[0])) {
                        Toast.makeText(this, getString(R.string.highlow_temp_in_alert_settings_is_not_valid), Toast.LENGTH_SHORT).show();
                    } else if (Integer.parseInt(tmpLowRHAlarmLimit[0]) > Integer.parseInt(tmpHighRHAlarmLimit[0])) {
                        Toast.makeText(this, getString(R.string.highlow_rh_in_alert_settings_is_not_valid), Toast.LENGTH_SHORT).show();
                    } else if (Integer.parseInt(tmpLowTempPreAlarmLimit[0]) > Integer.parseInt(tmpHighTempPreAlarmLimit[0])) {
                        Toast.makeText(this, getString(R.string.highlow_temp_in_prealarm_settings_is_not_valid), Toast.LENGTH_SHORT).show();
                    } else if (Integer.parseInt(tmpLowRHPreAlarmLimit[0]) > Integer.parseInt(tmpHighRHPreAlarmLimit[0])) {
                        Toast.makeText(this, getString(R.string.highlow_rh_in_prealarm_settings_is_not_valid), Toast.LENGTH_SHORT).show();
                    } else if (Integer.parseInt(tmpHighTempAlarmLimit[0]) - Integer.parseInt(tmpLowTempAlarmLimit[0]) < diff) {
                        Toast.makeText(this, getString(R.string.the_difference_between_high_and_low_must_be_5_at_least), Toast.LENGTH_SHORT).show();
                    } else if (Integer.parseInt(tmpHighRHAlarmLimit[0]) - Integer.parseInt(tmpLowRHAlarmLimit[0]) < 5) {
                        Toast.makeText(this, getString(R.string.the_difference_between_high_and_low_must_be_5_at_least), Toast.LENGTH_SHORT).show();
                    } else if (Integer.parseInt(tmpLowTempPreAlarmLimit[0]) < Integer.parseInt(tmpLowTempAlarmLimit[0])) {
                        Toast.makeText(this, getString(R.string.the_set_range_of_the_pre_alarm_must_be_within_the_set_range_of_the_default_alarm), Toast.LENGTH_SHORT).show();
                    } else if (Integer.parseInt(tmpHighTempPreAlarmLimit[0]) > Integer.parseInt(tmpHighTempAlarmLimit[0])) {
                        Toast.makeText(this, getString(R.string.the_set_range_of_the_pre_alarm_must_be_within_the_set_range_of_the_default_alarm), Toast.LENGTH_SHORT).show();
                    } else if (Integer.parseInt(tmpLowRHPreAlarmLimit[0]) < Integer.parseInt(tmpLowRHAlarmLimit[0])) {
                        Toast.makeText(this, getString(R.string.the_set_range_of_the_pre_alarm_must_be_within_the_set_range_of_the_default_alarm), Toast.LENGTH_SHORT).show();
                    } else if (Integer.parseInt(tmpHighRHPreAlarmLimit[0]) > Integer.parseInt(tmpHighRHAlarmLimit[0])) {
                        Toast.makeText(this, getString(R.string.the_set_range_of_the_pre_alarm_must_be_within_the_set_range_of_the_default_alarm), Toast.LENGTH_SHORT).show();
                    }else {
                        // All checks passed, so the confirm screen opens with a fade.
                        connectView(Constants.DEVICE_PLUS_SETTING, Constants.DEVICE_PLUS_SETTING_CONFIRM);
                        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                    }
                }
                break;
            case Constants.DEVICE_PLUS_SETTING_CONFIRM:
                if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return false;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // Home on the confirm screen returns to the edit screen, which refills itself from
                // the confirm values.
                if (id == android.R.id.home) {
                    connectView(Constants.DEVICE_PLUS_SETTING_CONFIRM, Constants.DEVICE_PLUS_SETTING);
                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The camera is forwarded to CaptureManager only on the scan path, when no product number was
     * handed over at creation. The same test guards onPause, onDestroy and onSaveInstanceState.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(productNumber != null && !productNumber.equals("")){
            ;
        }else {
            if (capture != null) {
                capture.onResume();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(productNumber != null && !productNumber.equals("")){
            ;
        }else {
            if (capture != null) {
                capture.onPause();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer keeps background ticks from acting on a finished activity.
        // Timer.cancel has no effect if the timer was already cancelled.
        setting_Timer.cancel();
        if(productNumber != null && !productNumber.equals("")){
            ;
        }else {
            if (capture != null) {
                capture.onDestroy();
            }
        }
        // The completion dialog is dismissed so that it does not outlive the activity's window.
        if (ad != null && ad.isShowing()) {
            ad.dismiss();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(productNumber != null && !productNumber.equals("")){
            ;
        }else {
            if (capture != null) {
                capture.onSaveInstanceState(outState);
            }
        }
    }

    /**
     * Back follows the current screen: from scan it leaves for the nearby list, from edit it
     * finishes with RESTART, and from confirm it returns to edit. Presses are limited to one a
     * second.
     */
    @Override
    public void onBackPressed() {
        if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        switch (activity_flag) {
            case Constants.DEVICE_SETTING:
                ((ConnectActivity)ConnectActivity.thisActivity).disconnectGattServer();
                setting_Timer.cancel();
                ((ConnectActivity)ConnectActivity.thisActivity).endConnection();
                Intent intent = new Intent(SettingDeviceActivity.this, NearbyDeviceActivity.class);
                startActivity(intent);
                finish();
                break;
            case Constants.DEVICE_PLUS_SETTING:
                listViewClickFlag = false;
                setting_Timer.cancel();
                scanAble = true;
                Intent intent2 = new Intent();
                intent2.putExtra("RESTART", 1);
                setResult(RESULT_OK, intent2);
                finish();
                break;
            case Constants.DEVICE_PLUS_SETTING_CONFIRM:
                connectView(Constants.DEVICE_PLUS_SETTING_CONFIRM, Constants.DEVICE_PLUS_SETTING);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                break;
        }
    }

    /**
     * Check if the device's camera has a Flashlight.
     *
     * @return true if there is Flashlight, otherwise false.
     */
    private boolean hasFlash() {
        return getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * Scanner callback. Shows the "on" icon and flips the flag, so the next menu tap turns the
     * torch off.
     */
    @Override
    public void onTorchOn() {
        flashItem.setIcon(R.drawable.ic_flash_on_white_36dp);
        switchFlashlightButtonCheck = false;
    }

    @Override
    public void onTorchOff() {
        flashItem.setIcon(R.drawable.ic_flash_off_white_36dp);
        switchFlashlightButtonCheck = true;
    }

    /**
     * After the user confirms, raises set_deleteLoggingData_ so that the timer's next tick begins
     * the command sequence, and posts SET_DIALOG to show the progress dialog.
     */
    public void startButtonClick(View view) {
        if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.do_you_want_to_activate_this_device));

        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                set_deleteLoggingData_ = true;
                startFlag_ = true;
                dialog.dismiss();
                Message msg = sHandler.obtainMessage(Constants.SET_DIALOG);
                sHandler.sendMessage(msg);
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Hides the include for currentActivity, then shows the include for changeActivity, records it
     * in activity_flag and runs its setup method. A value that matches no case, such as 0, hides
     * or shows nothing, which onCreate relies on when it opens the scan screen.
     */
    public void connectView(int currentActivity, int changeActivity) {
        switch (currentActivity) {
            case Constants.DEVICE_SETTING:
                device_setting_include.setVisibility(View.GONE);
                break;
            case Constants.DEVICE_PLUS_SETTING:
                device_plus_setting_include.setVisibility(View.GONE);
                break;
            case Constants.DEVICE_PLUS_SETTING_CONFIRM:
                device_plus_setting_confirm_include.setVisibility(View.GONE);
                break;
        }

        switch (changeActivity) {
            case Constants.DEVICE_SETTING:
                activity_flag = Constants.DEVICE_SETTING;
                device_setting_include.setVisibility(View.VISIBLE);
                DeviceSetting();
                break;
            case Constants.DEVICE_PLUS_SETTING:
                activity_flag = Constants.DEVICE_PLUS_SETTING;
                device_plus_setting_include.setVisibility(View.VISIBLE);
                DeviceSettingPlus();
                break;
            case Constants.DEVICE_PLUS_SETTING_CONFIRM:
                activity_flag = Constants.DEVICE_PLUS_SETTING_CONFIRM;
                device_plus_setting_confirm_include.setVisibility(View.VISIBLE);
                DeviceSettingPlusConfirm();
                break;
        }
    }

    /**
     * Touches that reach the activity itself reset the idle counter, at most once a second.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
            return true;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        TimerCount = 0;
        return true;
    }
    /**
     * Every touch on any view passes through here first, so it resets the idle counter. After the
     * idle warning it also posts the reset toast. The event is then dispatched normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        TimerCount = 0;
        if(lastTimerCount)
        {
            Message msg = sHandler.obtainMessage(Constants.TIME_OUT_ALERT_RESET);
            sHandler.sendMessage(msg);
        }
        return super.dispatchTouchEvent(ev);
    }
    /**
     * Epoch milliseconds, which do not depend on the calendar's time zone. Callers divide by 1000
     * to get seconds.
     */
    public long getLongCurrentUTC()///현재시간 Unix
    {

        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        long unixTime = calendar.getTimeInMillis();

        return unixTime;
    }
    /**
     * UTC timestamp as 14 digits, from year down to seconds, sent with the enrollment request.
     */
    public String getStringCurrentUTC()
    {
        String requestTime;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        long currentTime = new Date().getTime();
        requestTime = formatter.format(currentTime);
        return requestTime;
    }

    /**
     * Converts a displayed whole-degree temperature into hundredths of Celsius as text. Celsius 25
     * gives "2500"; Fahrenheit 77 gives (77-32)*5/9*100 = "2500". The int cast drops the fraction,
     * so 78˚F gives "2555".
     */
    public String toSaveFormat(int value, String unit) {
        String save;
        int temp;
        if (unit.equals(unit_F)) {
            temp = (int) ((float)(value - 32) * 5 / 9 * 100);
            save = Integer.toString(temp);
        } else {
            save = Integer.toString(value * 100);
        }
        return save;
    }

    /**
     * Reverse of toSaveFormat, from hundredths of Celsius to whole display degrees. Fahrenheit
     * rounds: 2500 gives (4500+3200)/100 = 77, and 2555 gives 78. Celsius divides as integers
     * before rounding, so 2599 gives 25 and -250 gives -2.
     */
    public int toDisplayFormat(int value,String unit) {
        int display;
        if (unit.equals(unit_F)) {
            float temp = ((float)(value * 9) / 5 + 3200) / 100;
            display = Math.round(temp);
        } else {
            display = Math.round(value / 100);
        }
        return display;
    }
    /**
     * Uncaught-exception handler that prints the stack trace, then kills this process and exits
     * with status 10.
     */
    class ExceptionHandler implements Thread.UncaughtExceptionHandler {
        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            throwable.printStackTrace();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }
    }
}
