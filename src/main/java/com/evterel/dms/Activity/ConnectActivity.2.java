/*
 * Runs a logger connection screen from a repeating TimerTask that, on each tick, checks a fixed
 * sequence of boolean request flags. Other code raises a flag. The tick then sends the matching
 * command built by downDataPro through sendMessage, stores progress text in dialogMsg, posts a
 * numbered message to bHandler and arms a tick-counted timeout. Outcomes come back through
 * send_response, serverDone_ and loggerDone_, and the tick turns them into further flags or
 * bHandler messages. Blocks run top to bottom, so a flag set by an earlier block is handled in the
 * same tick, while one set by a later block waits for the next tick.
 */
package com.evterel.dms.Activity;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.os.Message;
import android.util.Log;
import android.widget.LinearLayout;
import androidx.appcompat.app.AppCompatActivity;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.zxing.integration.android.IntentIntegrator;
import com.evterel.dms.BleService.FMSDownDataPro;
import com.evterel.dms.BleService.FMSUpDataPro;
import com.evterel.dms.Common.GlobalVariables;
import com.evterel.dms.Common.NetworkStatus;
import com.evterel.dms.R;
import java.util.Timer;
import java.util.TimerTask;

public class ConnectActivity extends AppCompatActivity implements OnMapReadyCallback, OnChartValueSelectedListener {
    GlobalVariables global;
    public boolean mSendEmail;
    /**
     * Device state code. Only values 1 and 4 let the saved-log read proceed, and the email path
     * below forces it to 4.
     */
    public int mDeviceStatus;
    String string_graph_battery;
    public BluetoothDevice ble_device;
    public FMSUpDataPro upDataPro;
    private Timer connect_Timer;
    private FMSDownDataPro downDataPro;
    /**
     * Counts task runs. It is incremented once per tick and not reset inside the task, so the 30,
     * 170, 180, 290 and 300 thresholds below are measured in ticks.
     */
    private int TimerCount;
    private BluetoothGatt ble_gatt_;
    private String barcode;
    private boolean visibleFlag;
    private String userID;
    Message msg;
    int net_status;
    LinearLayout setting_layout;
    private boolean divide_;
    /**
     * These flags are one-shot commands that the task performs and clears within a tick.
     * initGraph_, activeStop_Response_ and checkTimer_ are the exceptions: they persist across
     * ticks until the stop_ block clears them.
     */
    private boolean doGetProductNum_ = false;
    private boolean doGetActiveTime_ = false;
    private boolean doGetLoggingInterval_ = false;
    private boolean doGetFWversion_ = false;
    private boolean doGetRealTimeData_ = false;
    private boolean start_ = false;
    private boolean stop_ = false;
    private boolean viewDetail_ = false;
    private boolean viewDetailRetry_ = false;
    private boolean deviceSetting_ = false;
    private boolean doGetSavedLoggingData_ = false;
    private boolean graph_ = false;
    private boolean pdf_ = false;
    private boolean initGraph_ = false;
    private boolean checkTimer_ = false;
    private boolean activeStop_ = false;
    private boolean activeStop_Response_ = false;
    private boolean doGetAppConfig_ = false;
    private boolean viewDetail_Flag = false;
    private boolean graph_Flag = false;
    private boolean graph_Click_Flag = false;
    private boolean pdf_Click_Flag = false;
    private boolean graph_to_back_flag;
    private boolean initGraphFlag_;
    private boolean stopFlag_ = false;
    private boolean sendMessageErrorFlag_ = false;
    ProgressDialog progressDialog;
    /**
     * Counts stop_ passes. Only the first pass, where the incremented value is 1 and so below 2,
     * disconnects the GATT server.
     */
    public int disconnectCount = 0;
    /**
     * Reply timeout, armed by setting timeout_ and zeroing timeoutCount. It fires on the sixth
     * tick after arming: the count goes 1 to 6, and 6 > 5.
     */
    public boolean timeout_ = false;
    public int timeoutCount = 0;
    /**
     * End-of-session outcome pair, read when a timeout fires with end_logger above zero. The
     * _dialog copies are consumed separately at the top of each tick.
     */
    private boolean serverDone_ = false;
    private boolean loggerDone_ = false;
    private boolean serverDone_dialog = false;
    private boolean loggerDone_dialog = false;
    private String dialogMsg = "";
    /**
     * A nonzero value selects the end-of-session path in both timeout handlers. Most outcomes
     * reset it to 0, but a successful send reply leaves it set and queues the logger stop instead.
     */
    private int end_logger = 0;
    private boolean serverSync_ = false;
    /**
     * Wait for a server send reply. Unlike timeout_, it fires after nine ticks (count > 8), and it
     * also checks send_response on every tick.
     */
    private boolean send_timeout = false;
    private int send_timeout_count = 0;
    private boolean en_timeout = false;
    private boolean stoplogger_timeout = false;
    private boolean startlogger_timeout = false;
    private boolean isSetting = false;
    private boolean sendEmail_ = false;
    boolean server_retry_stop_ = false;

    /**
     * Static, set when the auto-receive wait passes its 180-tick limit just before endConnection
     * runs.
     */
    public static boolean autoRecvstopFlag;

    /**
     * Static and shared across instances. Values 0 and 1 are the reply outcomes checked below; 99
     * is what the task restores after consuming one, so each reply is acted on once.
     */
    public static int send_response = 99;
    /**
     * Runs on the Timer's thread; most UI effects are posted to bHandler as numbered messages
     * rather than performed here.
     */
    TimerTask task = new TimerTask() {
        public void run() {
            // Incremented first so every threshold check below sees this tick's count.
            ConnectActivity.this.TimerCount++;

            // Both the server and the logger side must report before the session result is acted
            // on. Clearing both flags makes this fire once.
            if(ConnectActivity.this.serverDone_dialog == true && ConnectActivity.this.loggerDone_dialog == true){
                ConnectActivity.this.loggerDone_dialog = false;
                ConnectActivity.this.serverDone_dialog = false;
                if(ConnectActivity.this.mSendEmail){
                    // activeStop_Response_ is handled further down this same run, so endConnection
                    // is called in this tick.
                    ConnectActivity.this.activeStop_Response_ = true;
                    ConnectActivity.this.global.setEmailFlag(true);
                }
                else {
                    Message message = bHandler.obtainMessage(110);
                    bHandler.sendMessage(message);
                }
            }

            // Example: the wait is armed with the count at 0. Ticks 1 to 8 only check
            // send_response, and tick 9 takes the timeout branch.
            if(ConnectActivity.this.send_timeout == true){                          // 전송 응답 대기
                ConnectActivity.this.send_timeout_count++;
                if(ConnectActivity.this.send_timeout_count > 8){
                    // During an end-of-session send, a missing reply counts as a failure of both
                    // sides: message 109 is posted and real-time reading restarts.
                    if(ConnectActivity.this.end_logger > 0){
                        ConnectActivity.this.send_timeout = false;
                        ConnectActivity.this.send_timeout_count = 0;
                        Log.e("END","둘다실패");
                        Message message = bHandler.obtainMessage(109);
                        bHandler.sendMessage(message);
                        ConnectActivity.this.end_logger = 0;
                        ConnectActivity.this.doGetRealTimeData_ = true;
                    }else {
                        ConnectActivity.this.send_timeout = false;
                        ConnectActivity.this.send_timeout_count = 0;
                        serverSync_ = false;
                        Log.e("send_timeout","타임아웃");
                        Message message = bHandler.obtainMessage(103);
                        bHandler.sendMessage(message);
                    }
                }
                else if(send_response == 1){                                                        // 데이터 전송 실패했을때
                    // Only the server side is marked failed. send_timeout and send_response stay
                    // as they are, so this branch repeats each tick until the count passes 8 and
                    // the end-of-session timeout above takes over.
                    if(ConnectActivity.this.end_logger > 0){
                        ConnectActivity.this.serverDone_ = false;
                    }
                    else {
                        serverSync_ = false;                                                                                        // 아니면 이전상태가 데이터전송 실패이므로 false작업과 실패메시지만 띄운다.
                        Log.e("send_timeout","실패");
                        Message message = bHandler.obtainMessage(103);
                        bHandler.sendMessage(message);
                        ConnectActivity.this.send_timeout = false;
                        ConnectActivity.this.send_timeout_count = 0;
                        send_response = 99;
                    }
                }
                else if(send_response == 0){
                    // A successful send during end-of-session queues the logger stop. activeStop_
                    // is handled later in this run, which sends FMS_setLoggingStatus(0) and
                    // re-arms timeout_.
                    if(ConnectActivity.this.end_logger > 0){
                        ConnectActivity.this.send_timeout = false;
                        ConnectActivity.this.send_timeout_count = 0;
                        send_response = 99;
                        stopFlag_ = true;
                        activeStop_ = true;                                                                         // 로거중지 작업을 진행시킨다.
                    }else{
                        ConnectActivity.this.send_timeout = false;
                        ConnectActivity.this.send_timeout_count = 0;
                        send_response = 99;
                        serverSync_ = true;                                                                             // 데이터 전송 완료
                        Message message = bHandler.obtainMessage(104);
                        bHandler.sendMessage(message);
                    }
                }

            }

            // Timeout checks come before the request blocks below. A request armed in this tick is
            // therefore first counted on the next tick.
            if(ConnectActivity.this.timeout_ == true){              // 타임아웃
                ConnectActivity.this.timeoutCount++;
                if(ConnectActivity.this.timeoutCount > 5){
                    ConnectActivity.this.timeoutCount = 0;
                    ConnectActivity.this.timeout_ = false;

                    // Each of these three operation flags that is set adds its own 99 message. The
                    // flags themselves are not cleared here.
                    if(ConnectActivity.this.en_timeout){
                        Message message = bHandler.obtainMessage(99);
                        bHandler.sendMessage(message);
                    }

                    if(ConnectActivity.this.stoplogger_timeout){
                        Message message = bHandler.obtainMessage(99);
                        bHandler.sendMessage(message);
                    }

                    if(ConnectActivity.this.startlogger_timeout){
                        Message message = bHandler.obtainMessage(99);
                        bHandler.sendMessage(message);
                    }

                    // The outcome pair picks message 107, 108 or 109. When both sides succeeded no
                    // branch matches, so nothing is posted and end_logger stays set.
                    if(ConnectActivity.this.end_logger > 0){
                        if(serverDone_ == true && loggerDone_ == false){
                            Log.e("END","로거실패");
                            Message message = bHandler.obtainMessage(107);
                            bHandler.sendMessage(message);
                            ConnectActivity.this.end_logger = 0;
                        }
                        else if(serverDone_ == false && loggerDone_ == true){
                            Log.e("END","서버실패");
                            Message message = bHandler.obtainMessage(108);
                            bHandler.sendMessage(message);
                            ConnectActivity.this.end_logger = 0;
                        }
                        else if(serverDone_ == false && loggerDone_ == false){
                            Log.e("END","둘다실패");
                            Message message = bHandler.obtainMessage(109);
                            bHandler.sendMessage(message);
                            ConnectActivity.this.end_logger = 0;
                            ConnectActivity.this.doGetRealTimeData_ = true;
                        }
                    }else {
                        // Outside end-of-session, a timeout leads to endConnection later this run.
                        // The flag is not cleared, so it repeats on each following tick while it
                        // stays set.
                        activeStop_Response_ = true;                                // 타임아웃이된 시점에 동작
                    }
                }
            }

            // From tick 31 onward this posts 99 on every tick for as long as start_ stays set.
            if (ConnectActivity.this.start_ == true && ConnectActivity.this.TimerCount > 30) {
                Message message = bHandler.obtainMessage(99);
                bHandler.sendMessage(message);
            }


            // The flag is cleared and the timeout armed right after sending, so only a missing
            // reply leads to the timeout path.
            if(ConnectActivity.this.doGetProductNum_ == true){
                sendMessage(ConnectActivity.this.downDataPro.FMS_getProductNumber());
                ConnectActivity.this.dialogMsg = getString(R.string.reading_product_number);
                Message message = bHandler.obtainMessage(84);
                bHandler.sendMessage(message);
                ConnectActivity.this.doGetProductNum_ = false;
                ConnectActivity.this.timeout_ = true;
                ConnectActivity.this.timeoutCount = 0;
            }

            // Same pattern as the product-number read, but message 84 is posted before the command
            // is sent.
            if(ConnectActivity.this.divide_ == true){
                ConnectActivity.this.dialogMsg = getString(R.string.get_loggerstatus);
                Message message = bHandler.obtainMessage(84);
                bHandler.sendMessage(message);
                sendMessage(ConnectActivity.this.downDataPro.FMS_getLoggingStatus());

                ConnectActivity.this.timeout_ = true;
                ConnectActivity.this.timeoutCount = 0;
                ConnectActivity.this.divide_ = false;

            }


            if(ConnectActivity.this.viewDetail_ == true){
                Message message = bHandler.obtainMessage(79);
                bHandler.sendMessage(message);
                ConnectActivity.this.viewDetail_ = false;
            }

            // Also queues a real-time read, which the doGetRealTimeData_ block performs later in
            // this same run.
            if(ConnectActivity.this.viewDetailRetry_ == true) {
                Message message = bHandler.obtainMessage(79);
                bHandler.sendMessage(message);
                ConnectActivity.this.doGetRealTimeData_ = true;
                ConnectActivity.this.viewDetailRetry_ = false;
            }

            // Cancelling connect_Timer stops all future runs of this task, although the rest of
            // this run still executes. A barcode scan is then started with SettingDeviceActivity
            // as the capture screen.
            if(ConnectActivity.this.deviceSetting_ == true){

                ConnectActivity.this.deviceSetting_ = false;
                isSetting = true;

                if(progressDialog != null)
                    progressDialog.dismiss();

                connect_Timer.cancel();

                IntentIntegrator integrator = new IntentIntegrator(ConnectActivity.this);
                integrator.setCaptureActivity(SettingDeviceActivity.class);
                integrator.setBeepEnabled(true);
                integrator.initiateScan();

            }

            // The real-time request is sent with false before the optional GATT disconnect, and
            // then most request flags are reset.
            if (stop_ == true) {
                sendMessage(downDataPro.FMS_getRealTimeData(false));

                disconnectCount++;

                if(ble_gatt_ != null){
                    if(disconnectCount < 2){
                        disconnectGattServer();
                    }
                }

                // Flags not reset here, such as doGetAppConfig_ and server_retry_stop_, can still
                // run later in this tick.
                doGetFWversion_ = false;
                doGetRealTimeData_ = false;
                stop_ = false;
                divide_ = false;
                viewDetail_ = false;
                deviceSetting_ = false;
                doGetSavedLoggingData_ = false;
                graph_ = false;
                pdf_ = false;
                viewDetail_Flag = false;
                graph_Flag = false;
                start_ = false;
                initGraph_ = false;
                checkTimer_ = false;
                activeStop_ = false;
                activeStop_Response_ = false;
                doGetProductNum_ = false;
                doGetActiveTime_ = false;
                doGetLoggingInterval_ = false;

                timeout_ = false;
                timeoutCount = 0;
            }

            if (ConnectActivity.this.doGetAppConfig_ == true) {
                ConnectActivity.this.dialogMsg = getString(R.string.get_app_config);
                Message message = bHandler.obtainMessage(84);
                bHandler.sendMessage(message);

                sendMessage(ConnectActivity.this.downDataPro.FMS_getAppConfig());
                ConnectActivity.this.doGetAppConfig_ = false;
                ConnectActivity.this.timeout_ = true;
                ConnectActivity.this.timeoutCount = 0;

            }
            /// 서버 요청 재시도 처리
            if(server_retry_stop_){
                server_retry_stop_ = false;
                // A status of 3 posts message 52. Any other status sends requestReady with the
                // user ID, the device address, the barcode, "9" and the current UTC string, which
                // requires ble_device to be non-null.
                net_status = NetworkStatus.getConnectivityStatus(getApplicationContext());
                if(net_status == 3) {
                    msg = bHandler.obtainMessage(52);
                    bHandler.sendMessage(msg);

                } else {
                    requestReady(userID, ble_device.getAddress(), barcode, "9", getStringCurrentUTC());
                }
            }
            if (ConnectActivity.this.doGetSavedLoggingData_ == true) {

                // Only statuses 1 and 4 read the saved log. Any other status falls back to the
                // real-time read, which runs later in this same tick and re-arms the timeout.
                if(ConnectActivity.this.mDeviceStatus == 1 || ConnectActivity.this.mDeviceStatus == 4){
                    sendMessage(ConnectActivity.this.downDataPro.FMS_getSaveLogData());
                    ConnectActivity.this.dialogMsg = getString(R.string.reading_all_data);
                    Message message = bHandler.obtainMessage(84);
                    bHandler.sendMessage(message);

                    ConnectActivity.this.doGetSavedLoggingData_ = false;
                    ConnectActivity.this.timeout_ = true;
                    ConnectActivity.this.timeoutCount = 0;
                }
                else{
                    ConnectActivity.this.doGetRealTimeData_ = true;
                    ConnectActivity.this.doGetSavedLoggingData_ = false;
                    ConnectActivity.this.timeout_ = true;
                    ConnectActivity.this.timeoutCount = 0;
                }
            }

            if (ConnectActivity.this.doGetRealTimeData_ == true) {          // 실시간 데이터 요청
                // graph_Click_Flag and visibleFlag are set each time a real-time read is
                // requested.
                ConnectActivity.this.graph_Click_Flag = true;
                sendMessage(ConnectActivity.this.downDataPro.FMS_getRealTimeData(true));
                ConnectActivity.this.dialogMsg = getString(R.string.reading_real_time_sensing_data);
                Message message = bHandler.obtainMessage(84);
                bHandler.sendMessage(message);

                ConnectActivity.this.doGetRealTimeData_ = false;
                ConnectActivity.this.visibleFlag = true;

                ConnectActivity.this.timeout_ = true;
                ConnectActivity.this.timeoutCount = 0;

            }

            if (ConnectActivity.this.graph_ == true) {
                ConnectActivity.this.graph_ = false;

                // The battery value is captured before the real-time request with false is sent
                // and Graph() builds the chart.
                string_graph_battery = String.valueOf(upDataPro.getBattery());
                sendMessage(downDataPro.FMS_getRealTimeData(false));

                ConnectActivity.this.timeout_ = true;
                ConnectActivity.this.timeoutCount = 0;
                graph_to_back_flag = false;

                ConnectActivity.this.Graph();

                // When initGraphFlag_ is set, initGraph_ is handled by the block below in this
                // same run; otherwise the graph is marked ready to go back right away.
                if (initGraphFlag_)
                    initGraph_ = true;
                else graph_to_back_flag = true;
            }

            // Message 96 is posted first, then layoutToImage runs on this timer thread.
            if(pdf_ == true){
                pdf_ = false;
                Message message = bHandler.obtainMessage(96);
                bHandler.sendMessage(message);
                layoutToImage();
            }

            // Polls each tick until the settings layout has a nonzero width, then posts 75 and
            // re-enables the PDF click. While initGraphFlag_ is false, initGraph_ stays set and
            // nothing happens.
            if (initGraph_) {
                setting_layout = findViewById(R.id.graph_setting_layout_id);
                if (initGraphFlag_) {
                    pdf_Click_Flag = false;
                    if (setting_layout.getWidth() != 0) {
                        initGraph_ = false;

                        Message message = bHandler.obtainMessage(75);
                        bHandler.sendMessage(message);

                        graph_to_back_flag = true;
                        pdf_Click_Flag = true;
                        initGraphFlag_ = false;
                    }

                }
            }

            // Sends logging status 0 and arms the timeout. When the timeout then fires without
            // end_logger set, the tick goes on to endConnection.
            if (activeStop_ == true) {
                activeStop_ = false;

                sendMessage(downDataPro.FMS_setLoggingStatus(0));
                timeout_ = true;
                timeoutCount = 0;
            }

            if (activeStop_Response_ == true) {

                // The flag is not cleared here, so endConnection runs on every tick while it stays
                // set.
                endConnection();

            }

            // With auto-receive entries pending, message 88 is posted on exactly tick 170 as a
            // single warning, and endConnection runs on every tick past 180. Otherwise the limits
            // are 290 and 300, and message 99 is posted on each tick past 300.
            if (checkTimer_ == true) {
                if(global.getAuto_recv_list().size() > 0) {
                    Log.d("Connect의 autoSync_timerCount", TimerCount + "초 지남");

                    if (TimerCount > 180) {
                        sendMessageErrorFlag_ = true;
                        autoRecvstopFlag = true;

                        endConnection();
                    } else if (TimerCount == 170) {
                        Message message = bHandler.obtainMessage(88);
                        bHandler.sendMessage(message);
                    }
                }else {
                    Log.d("Connect_timerCount", TimerCount + "초 지남");

                    if (TimerCount > 300) {
                        sendMessageErrorFlag_ = true;
                        Message message = bHandler.obtainMessage(99);
                        bHandler.sendMessage(message);
                    } else if (TimerCount == 290) {
                        Message message = bHandler.obtainMessage(88);
                        bHandler.sendMessage(message);
                    }
                }
                // This is only checked while checkTimer_ is set. It forces mDeviceStatus to 4 so
                // that the saved-log block, which sits earlier in the run, reads the data on the
                // next tick.
                if(sendEmail_){
                    sendEmail_ = false;
                    ConnectActivity.this.loggerDone_ = true;
                    ConnectActivity.this.loggerDone_dialog = true;
                    ConnectActivity.this.mDeviceStatus = 4;
                    ConnectActivity.this.doGetSavedLoggingData_ = true;
                    Log.d("이메일", "성공");
                }
            }
        }
    };



}
