/*
 * Runs the phone side of a session with a Bluetooth temperature and humidity logger: one Handler,
 * bHandler, receives numbered messages about the BLE link, device responses, server uploads and
 * screen work, and turns each into label updates, dialogs or the next request. Device reads are
 * chained: a successful response leaves its values in upDataPro and raises a boolean such as
 * doGetThresholdTemp_ or doGetSavedLoggingData_ that names the next step, while a failed one calls
 * endConnection and shows a toast. Fields such as logger_status, server_status, net_status,
 * barcode, end_logger and the pair timeout_/timeoutCount carry state between cases, so many cases
 * rely on values an earlier case left behind. Saved records are written to a tab-separated file
 * and uploaded, and the same records feed the chart, the summary figures and the PDF dialog.
 */
package com.evterel.dms.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dinuscxj.progressbar.CircleProgressBar;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.evterel.dms.BleService.FMSDownDataPro;
import com.evterel.dms.BleService.FMSUpDataPro;
import com.evterel.dms.BleService.SavedLoggingData;
import com.evterel.dms.Common.GlobalVariables;
import com.evterel.dms.Common.NetworkStatus;
import com.evterel.dms.Graph.GraphMarkerView;
import com.evterel.dms.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The activity is its own map-ready callback and chart selection listener. Case 75 passes this
 * instance to getMapAsync and case 77 registers it on lineChart, so those interface methods run on
 * the same object whose fields the handler fills and reads.
 */
public class ConnectActivity extends AppCompatActivity implements OnMapReadyCallback, OnChartValueSelectedListener {
    /**
     * 어플리케이션 컨텍스트
     */
    public static Context thisActivity;
    /**
     * Index of the chosen time zone, loaded from the "timeZone" preference in case 51. Index 0
     * follows the phone's default zone, 1 and 2 always print fixed KST and UTC labels, and any
     * other index takes its hour offset from the R.array.timeZone_value entry at the same
     * position. Case 90 reads it again to label the graph times, and being static it keeps the
     * last value across instances.
     */
    public static int timezone_list_number_ConnectActivity;

    /**
     * Firmware 버전 ~ 시작시간 순서대로 요청하기 위한 Flag
     */
    private boolean doGetLoggingInterval_ = false;
    /**
     * Each doGet flag marks the next device read. The handler raises it when the previous response
     * succeeds: active time (case 47) raises the interval flag, the interval (49) raises
     * doGetFWversion_, the firmware version (8) raises doGetThresholdTemp_, the temperature limits
     * (32) raise doGetThresholdHumid_, and the pre-alarm humidity limits (35) raise
     * doGetSavedLoggingData_.
     */
    private boolean doGetFWversion_ = false;
    private boolean doGetThresholdTemp_ = false;
    private boolean doGetThresholdHumid_ = false;
    private boolean doGetPreThresholdHumid_ = false;
    /**
     * Raised in case 6 once the saved records have been stored into graphData. Without a network
     * that happens right away; with a network it happens after the CSV write, and it is skipped
     * when end_logger is above zero.
     */
    private boolean doGetRealTimeData_ = false;
    /**
     * viewDetail_ and deviceSetting_ are the two outcomes case 51 picks from logger_status. A
     * value of -1 leads to deviceSetting_, while 0 or 1 lead to viewDetail_ together with
     * doGetSavedLoggingData_.
     */
    private boolean viewDetail_ = false;
    private boolean deviceSetting_ = false;
    private boolean doGetSavedLoggingData_ = false;
    /**
     * False while the graph is being drawn (case 97) or a PDF is being made (case 96). It becomes
     * true once the detail screen appears after the first live reading (case 4) or the graph
     * screen is shown (case 101).
     */
    private boolean backBtnFlag_ = false;
    /**
     * Active Stop 응답이 왔는지
     */
    private boolean activeStop_Response_ = false;
    /**
     * Raised by case 24 only after logger_status has been derived from the device's logging
     * status. The app configuration answer handled in case 51 therefore always sees an up-to-date
     * logger_status.
     */
    private boolean doGetAppConfig_ = false;

    /**
     * Records which screen is current. Case 79 sets viewDetail_Flag and clears graph_Flag, case 77
     * does the reverse, so the handler never leaves both set.
     */
    private boolean viewDetail_Flag = false;
    private boolean graph_Flag = false;

    /**
     * 센싱 정지 요청 Flag
     */
    private boolean stopFlag_ = false;

    // 센싱 재시작 요청 Flag
    private boolean startFlag_ = false;

    /**
     * 메시지 보내기 실패에 대한 Flag
     */
    private boolean sendMessageErrorFlag_ = false;

    /**
     * 응답 실패에 대한 Time Out Flag
     */
    public boolean timeout_ = false;
    /**
     * Counts waits for a response while timeout_ is true. Almost every response case clears
     * timeout_ and resets the count, so any reply ends the wait. The register, stop and resume
     * buttons of case 51 set timeout_ to true and the count to 0 right after sending.
     */
    public int timeoutCount = 0;

    /**
     * Chosen in case 51 from logger_status (-1 gives 0, 0 gives 2, 1 gives 1), then turned into
     * the delivery status text by case 90.
     */
    private int deliveryStatusFlag = 0; //( 0 : Off, 1: 배송지연, 2: 배송중, 3: 배송완료)
    /**
     * Product serial read in case 28. It names the CSV files and goes with every ready, report,
     * send and enroll request, so those requests assume case 28 has already run.
     */
    private String barcode;

    /**
     * 네트워크 상태
     */
    int net_status;
    /**
     * Network status seen at the last upload; 3 is the value the handler treats as having no
     * network, as the toast in case 6 shows. When it was 3 and the network is now up, the upload
     * path first starts the service and registers the broadcaster, then stores the new status so
     * this happens once per recovery.
     */
    int temp_net_status;
    /**
     * serverDone_ and loggerDone_ are both set when the all-success dialog of case 104 is
     * confirmed. loggerDone_ and loggerDone_dialog are set when a stop succeeds in case 15 with
     * end_logger above zero.
     */
    private boolean serverDone_ = false;
    private boolean loggerDone_ = false;
    private boolean loggerDone_dialog = false;

    /**
     * Report mode. In this mode case 28 skips the ready request, case 51 only raises sendEmail_,
     * and case 6 asks the server for a report instead of writing and uploading a CSV.
     */
    public boolean mSendEmail;

    /**
     * Builds outgoing device commands such as FMS_setLoggingStatus(0) to stop sensing and
     * FMS_setLoggingStatus(1) to resume it; sendMessage transmits the result.
     */
    private FMSDownDataPro downDataPro;
    /**
     * Holds the values parsed from the device's responses. The handler reads its getters in the
     * case that answers the matching request, or in later cases that rely on that request having
     * already been answered.
     */
    public FMSUpDataPro upDataPro;
    /**
     * SharedPreferences
     */
    private SharedPreferences userSetPreferences;
    /**
     * Shared settings object. Cases 51 store the device limits here, temperatures times 100 as int
     * (25.5 becomes 2550) and humidity as whole percent. A successful session end sets its email
     * flag.
     */
    GlobalVariables global;
    //Dialog
    ProgressDialog progressDialog;

    /**
     * 데이터 포맷
     */
    DecimalFormat df;
    /**
     * The handler shifts start and stop millisecond values by the zone offset itself and formats
     * them with this formatter. It also formats the unshifted value with a "(UTC)" suffix, so both
     * labels are correct only when this formatter prints UTC.
     */
    SimpleDateFormat simpleDateFormat_year;
    /**
     * Formats each record's timestamp, in seconds times 1000, in the CSV rows written by case 6.
     */
    SimpleDateFormat dateFormatUtc;
    /**
     * Temperature unit appended to every temperature label and passed to the display conversions.
     * Case 4 parses the limit labels by splitting at ˚, so the text after the number has to begin
     * with that sign.
     */
    String unit;

    /**
     * 접속할 BLE 장비의 이름과 주소
     */
    public String mDeviceName;
    /**
     * Shown as the MAC on the detail screen in case 79 and as carInformation on the graph screen
     * in case 90.
     */
    public String mDeviceAddress;

    /**
     * Ble Device 객체
     */
    public BluetoothDevice ble_device;
    /**
     * 형변환
     */
    String string_graph_logging_interval;
    String string_graph_battery;

    String activeTime_string;
    /**
     * Default zone offset in hours as a float, e.g. 19,800,000 ms becomes 5.5. A fractional part
     * is printed as minutes, so 5.5 shows as UTC+5:30 both here and in case 90.
     */
    float myTimeZone_value;
    /**
     * Same as myTimeZone_value, but for a zone picked from the list. It is recomputed from the
     * millisecond offset so the label matches the array entry.
     */
    float myTimeZone_value_select;
    TimeZone myTimeZone;
    /**
     * Hour offsets as strings, parsed with Float.parseFloat. The preference index must lie inside
     * this array, and each entry must parse as a number.
     */
    String[] timezone_list_value;
    Resources res;

    long stopTime_long;
    /**
     * Device active time in milliseconds. Case 51 adds the zone offset before formatting
     * activeTime_string, so after that case this field holds local wall-clock time rather than a
     * UTC instant.
     */
    long activeTime_long;

    /**
     * 사용자 ID
     */
    private String userID;

    /**
     * BLE Connect Alert 판단에 필요한 변수
     */
    AlertDialog connect_alert;
    /**
     * Decides what cancelling the case 83 progress dialog does. When true, a confirmation asks
     * whether to end the connection; when false, the progress dialog is shown again and can no
     * longer be cancelled by an outside touch.
     */
    boolean connect_alert_flag;
    /**
     * 시간계산용 변수
     */
    long nowTime;

    /**
     * 로깅데이터 View Detail View 변수
     */
    TextView loggingInterval;
    TextView realTimeTemperature;
    TextView realTimeHumid;
    TextView productName;
    TextView productNumber;
    TextView firmwareVersion;
    //get_startTime
    TextView startedTime_utc;
    TextView startedTime_kst;
    /**
     * The four temperature and four humidity limit labels are also a data source: case 4 parses
     * them back to numbers to colour the live readings. Their text must start with the number,
     * followed by ˚ for temperature or % for humidity.
     */
    TextView lowTempThreshold;
    TextView highTempThreshold;
    TextView lowTempPreThreshold;
    TextView highTempPreThreshold;
    TextView lowRHPreThreshold;
    TextView highRHPreThreshold;
    TextView lowRHThreshold;
    TextView highRHThreshold;
    TextView battery;
    TextView mac;
    TextView deviceName;
    TextView carInformation;
    /**
     * One-shot switch. The first live reading after it is set dismisses the progress dialog, hides
     * the graph and shows the detail screen, then clears the flag so later readings leave the
     * screens alone.
     */
    private boolean visibleFlag;
    /**
     * Border holders for the live values. Case 4 gives each a warning, pre-alarm or normal edge
     * drawable depending on where the reading falls.
     */
    LinearLayout detail_temp;
    LinearLayout detail_humid;
    LinearLayout realtime_layout;
    LinearLayout setting_layout;
    /**
     * Looked up in case 75 and drawn into bitmaps there, so they must have been laid out with a
     * non-zero size by then.
     */
    LinearLayout chart_layout;

    /**
     * view_details
     */
    Toolbar viewDetailToolbar;
    View view_detail_include;
    /**
     * Server sync status label. Upload results in cases 104 and 103 set it to blue success or red
     * fail; case 79 sets it to the network-failure text without a network, or "-" when
     * logger_status is 1.
     */
    TextView view_detail_server_sync_id;

    /**
     * graph
     */
    View graph_include;
    Toolbar graphToolbar;
    TextView graph_productName;
    TextView graph_sensorStatus;
    TextView graph_deliveryStatus;
    TextView graph_spendTime;
    TextView graph_startTime;
    TextView graph_destTime;
    TextView graph_logging_interval;
    TextView graph_battery;
    TextView graph_tempRange;
    TextView graph_humidRange;
    TextView graph_averageTemp;
    TextView graph_averageHumid;
    TextView graph_minTemp;
    TextView graph_minHumid;
    TextView graph_maxTemp;
    TextView graph_maxHumid;

    /**
     * Four tables filled with rows that arrive as msg.obj in cases 67 to 70, 78 and 81. Android
     * lets views be changed only on the thread that created them, and here the additions happen
     * inside bHandler.
     */
    TableLayout tbl_realtime;
    TableLayout tbl_realtime2;
    TableLayout tbl_realtime3;
    TableLayout tbl_realtime4;

    /**
     * 로깅 데이터 저장 데이터
     */
    public static ArrayList<SavedLoggingData> graphData = new ArrayList<>();

    /**
     * Chart points for temperature and humidity. Case 77 wraps them in lineDataSet_temp and
     * lineDataSet_humid, and their x values are used as indexes into xAxisLabel by the axis
     * formatter.
     */
    List<Entry> entries_temp;
    List<Entry> entries_humid;
    /**
     * Attached to lineChart in case 77 after setChartView, so that tapping a point can show its
     * values.
     */
    GraphMarkerView marker;
    private LineChart lineChart;

    /**
     * Server&Logger Divide
     */
    private boolean divide_;

    /**
     * 그래프 최대값과 최소값 저장
     */
    private float maxTemp;
    /**
     * Minimum, maximum and average of the recorded data. Case 77 uses the temperature and humidity
     * extremes to widen the axes beyond the thresholds, and case 90 prints all six values with two
     * decimals.
     */
    private float minTemp;
    private float maxHumid;
    private float minHumid;
    private float averageTemp;
    private float averageHumid;

    /**
     * 그래프 xAxisLabel
     */
    ArrayList<String> xAxisLabel;
    LineDataSet lineDataSet_temp;
    LineDataSet lineDataSet_humid;

    /**
     * Both this flag and sensingHumidFlag must be 0 for case 90 to report sensing success; any
     * other value shows sensing failure.
     */
    private int sensingTempFlag;
    private int sensingHumidFlag;

    /**
     * Stop time in milliseconds used for the destination time on the graph screen. That time is
     * printed only when end_logger is above zero; otherwise the label shows "-".
     */
    private long stopTime;
    /**
     * When false, case 77 only re-shows an existing chart and moves the map camera. When true, it
     * builds the data sets, legend, axes, limit lines and marker from scratch.
     */
    private boolean initGraphFlag_;
    SupportMapFragment mapFragment;
    /**
     * Used by cases 77 and 96 to centre on gpsData at zoom 9 with no tilt or bearing; both skip
     * the move when gpsData is null.
     */
    private GoogleMap mMap;

    /**
     * PDF progress value, pushed to circleProgressBar by case 94 and used as the starting value
     * when case 96 builds the dialog.
     */
    int pdf_loading_value;
    /**
     * Bitmaps and canvases filled by case 75 with snapshots of the settings and chart layouts.
     */
    Bitmap bm_setting;
    Bitmap bm_chart;
    Canvas canvas_setting;
    Canvas canvas_chart;
    Drawable bgdrawable_setting;
    Drawable bgdrawable_chart;

    /**
     * Set to false by case 87 and to true by case 88, alongside their toasts.
     */
    private boolean lastTimerCount;
    ScrollView graph_scrollView;

    /**
     * Case 96 builds the PDF progress dialog from these fields; case 94 updates circleProgressBar
     * and case 76 dismisses pdfDialog.
     */
    AlertDialog.Builder mBuilder;
    View dialogView;
    CircleProgressBar circleProgressBar;
    TextView tv_make_pdf;
    AlertDialog pdfDialog;

    /**
     * Result of splitting mDeviceName on "SKTS-DL_". A name such as "SKTS-DL_ABC" gives ["",
     * "ABC"], and index 1 is shown as the product name in cases 79 and 90, so the device name must
     * contain that prefix. The array built on the line before is discarded by the split.
     */
    String[] product_name;

    /**
     * handler in ConnectActivity
     */
    public final Handler bHandler = new Handler(new Handler.Callback() {
        // Runs every event the activity posts to bHandler, one at a time on the handler's thread.
        // It returns false, so Handler.handleMessage also runs afterwards, which does nothing in
        // the base class.
        @Override
        public boolean handleMessage(Message msg) {

            // msg.what selects the event. Most device responses carry an int "message" in the data
            // bundle, where 1 means success and 0 failure; case 9 also uses 2 for "still running".
            // Any number not listed reaches the default branch and throws, so every new message
            // needs its own case.
            switch (msg.what) {
                case 1: // BLE_Device와 연결 성공 시
                    Log.d("BLE연결", "성공!");
                    break;

                // A lost BLE link ends the session at once and tells the user to retry.
                case 2: // BLE_Device와 연결 해제 시
                    Log.d("BLE연결", "실패");
                    endConnection();
                    Toast.makeText(thisActivity, getString(R.string.failed_to_connect_to_bluetooth_please_try_again) + " ", Toast.LENGTH_SHORT).show();
                    break;

                // Real-time request acknowledged. This case reads the bundle value as a boolean,
                // unlike the int used by most other cases.
                case 3: // 실시간 데이터 요청 응답
                    timeout_ = false;
                    timeoutCount = 0;
                    if (msg.getData().getBoolean("message")) {
                        Log.d("RES_GET_REALTIME_DATA", "성공");
                    } else if (msg.getData().getBoolean("message")) {
                        Log.d("RES_GET_REALTIME_DATA", "실패");
                        endConnection();
                        Toast.makeText(thisActivity, ConnectActivity.this.getString(R.string.failed_to_read_data), Toast.LENGTH_SHORT).show();
                    }
                    break;

                // After real-time streaming stops, the session moves on only when end_logger is
                // above zero. Without a network (status 3), the progress dialog is closed and the
                // network-failure dialog of case 52 is queued; otherwise a ready request is sent
                // to the server.
                case 5: // 실시간 데이터 중지 응답
                    timeout_ = false;
                    timeoutCount = 0;
                    if(msg.getData().getInt("message") == 1) {
                        Log.d("RES_STOP_REALTIME_DATA","성공");
                        if(end_logger > 0){
                            net_status = NetworkStatus.getConnectivityStatus(getApplicationContext());
                            if(net_status == 3){
                                if(progressDialog != null)
                                    progressDialog.dismiss();
                                // obtainMessage followed by sendMessage queues case 52 to run
                                // after the current message returns, rather than running it inside
                                // this case.
                                Message computeDone = bHandler.obtainMessage(52);
                                bHandler.sendMessage(computeDone);
                            }else{
                                requestReady(userID,
                                        ble_device.getAddress(),
                                        barcode,
                                        "9",
                                        getStringCurrentUTC() );
                            }
                        }
                    }
                    break;

                // Live reading: temperature is converted to the display unit and compared with the
                // limit labels. Order matters: the outer alarm limits are checked first and give
                // the warning edge, and only values inside them are compared with the pre-alarm
                // limits. With limits 2/8 and pre-limits 3/7, readings of 9 or 1 warn, 7.5 gives
                // the pre edge and 5 stays normal.
                case 4:  // 실시간 데이터 추출
                    Log.d("GET_REALTIME_DATA","성공");
                    realTimeTemperature.setText(df.format(toRealtimeDisplayFormat(upDataPro.getTemperature(), unit)) + unit);
                    realTimeHumid.setText(df.format(upDataPro.getHumidity()) + "%");
                    battery.setText(upDataPro.getBattery() + "%");

                    // Reads the limit numbers back out of the labels by taking the text before ˚.
                    // The labels were filled by cases 32, 34 or 51; a label without a leading
                    // number makes parseFloat throw NumberFormatException.
                    float compare_highTemp = Float.parseFloat(highTempThreshold.getText().toString().split("˚")[0]);
                    float compare_lowTemp = Float.parseFloat(lowTempThreshold.getText().toString().split("˚")[0]);
                    float compare_highTemp2 = Float.parseFloat(highTempPreThreshold.getText().toString().split("˚")[0]);
                    float compare_lowTemp2 = Float.parseFloat(lowTempPreThreshold.getText().toString().split("˚")[0]);
                    if(toRealtimeDisplayFormat(upDataPro.getTemperature(), unit) > compare_highTemp){
                        detail_temp.setBackgroundResource(R.drawable.detail_edge_warning);
                    }else if(toRealtimeDisplayFormat(upDataPro.getTemperature(), unit) < compare_lowTemp){
                        detail_temp.setBackgroundResource(R.drawable.detail_edge_warning);
                    }else if(toRealtimeDisplayFormat(upDataPro.getTemperature(), unit) > compare_highTemp2) {
                        detail_temp.setBackgroundResource(R.drawable.detail_edge_pre);
                    }else if(toRealtimeDisplayFormat(upDataPro.getTemperature(), unit) < compare_lowTemp2){
                        detail_temp.setBackgroundResource(R.drawable.detail_edge_pre);
                    }else {
                        detail_temp.setBackgroundResource(R.drawable.detail_edge);
                    }

                    // Same scheme for humidity, taking the text before %. The raw humidity is
                    // compared directly because humidity labels carry no unit conversion.
                    float compare_highHumid = Float.parseFloat(highRHThreshold.getText().toString().split("%")[0]);
                    float compare_lowHumid = Float.parseFloat(lowRHThreshold.getText().toString().split("%")[0]);
                    float compare_highHumid2 = Float.parseFloat(highRHPreThreshold.getText().toString().split("%")[0]);
                    float compare_lowHumid2 = Float.parseFloat(lowRHPreThreshold.getText().toString().split("%")[0]);
                    if(upDataPro.getHumidity() > compare_highHumid){
                        detail_humid.setBackgroundResource(R.drawable.detail_edge_warning);
                    }else if(upDataPro.getHumidity() < compare_lowHumid){
                        detail_humid.setBackgroundResource(R.drawable.detail_edge_warning);
                    }else if(upDataPro.getHumidity() > compare_highHumid2) {
                        detail_humid.setBackgroundResource(R.drawable.detail_edge_pre);
                    }else if(upDataPro.getHumidity() < compare_lowHumid2){
                        detail_humid.setBackgroundResource(R.drawable.detail_edge_pre);
                    }else {
                        detail_humid.setBackgroundResource(R.drawable.detail_edge);
                    }

                    // When both temperature and humidity truncate to 0, both borders are reset to
                    // normal, overriding the colours chosen above. For example, 0.4˚ and 0.7% both
                    // count as zero.
                    if((int)upDataPro.getTemperature() == 0 && (int)upDataPro.getHumidity() == 0){
                        detail_temp.setBackgroundResource(R.drawable.detail_edge);
                        detail_humid.setBackgroundResource(R.drawable.detail_edge);
                    }

                    // The progress dialog is dismissed only on the reading that also swaps the
                    // screens, i.e. the first one after visibleFlag was set.
                    if (progressDialog != null) {
                        if (visibleFlag) {
                            progressDialog.dismiss();
                        }
                    }

                    if (visibleFlag) {
                        view_detail_include.setVisibility(View.VISIBLE);
                        graph_include.setVisibility(View.GONE);
                        visibleFlag = false;
                    }
                    backBtnFlag_ = true;

                    break;

                // Firmware version response. Success shows the version and moves the chain on to
                // the temperature limits; failure ends the session.
                case 8:  // 펌웨어 버전 확인
                    timeout_ = false;
                    timeoutCount = 0;
                    if (msg.getData().getInt("message") == 1) {
                        Log.d("GET_FW_VERSION","성공");
                        firmwareVersion.setText(upDataPro.getVersion_FW());
                        doGetThresholdTemp_ = true;
                    } else if (msg.getData().getInt("message") == 0) {
                        Log.d("GET_FW_VERSION","실패");
                        endConnection();
                        Toast.makeText(thisActivity, ConnectActivity.this.getString(R.string.failed_to_read_data), Toast.LENGTH_SHORT).show();
                    }
                    break;

                // Alarm temperature limits arrive as raw values and toDisplayFormat converts them
                // to unit for the labels, which case 4 later parses. Success moves on to the
                // humidity limits.
                case 32:  // 온도 문턱 값 확인
                    timeout_ = false;
                    timeoutCount = 0;
                    if (msg.getData().getInt("message") == 1) {
                        lowTempThreshold.setText(toDisplayFormat(upDataPro.getMin_Threshold_Temp(), unit) + unit);
                        highTempThreshold.setText(toDisplayFormat(upDataPro.getMax_Threshold_Temp(), unit) + unit);
                        doGetThresholdHumid_ = true;
                    } else if (msg.getData().getInt("message") == 0) {
                        Log.d("GET_THRESHOLD_TEMP","실패");
                        endConnection();
                        Toast.makeText(thisActivity, ConnectActivity.this.getString(R.string.failed_to_read_data), Toast.LENGTH_SHORT).show();
                    }
                    break;

                // Manufacture serial response. Success only shows the serial in a toast; failure
                // ends the connection.
                case 23: // 제조 시리얼 확인
                    timeout_ = false;
                    timeoutCount = 0;
                    if (msg.getData().getInt("message") == 1) {
                        Toast.makeText(getApplicationContext(), "manufacture serial:" + upDataPro.getManufactureSN(), Toast.LENGTH_SHORT).show();
                    } else if (msg.getData().getInt("message") == 0) {
                        Log.d("GET_MANUFACTURE_SERIAL","실패");
                        endConnection();
                        Toast.makeText(thisActivity, "데이터를 가져오는데 실패했습니다.", Toast.LENGTH_SHORT).show();
                    }
                    break;

                // Battery response. Only a failure acts here; the battery percentage itself is
                // shown by case 4.
                case 7:  // 배터리 전압 확인
                    timeout_ = false;
                    timeoutCount = 0;
                    if (msg.getData().getInt("message") == 0) {
                        Log.d("GET_BATTERY_LEVEL","실패");
                        endConnection();
                        Toast.makeText(thisActivity, ConnectActivity.this.getString(R.string.failed_to_read_data), Toast.LENGTH_SHORT).show();
                    }
                    break;

                // These responses only stop the response timer. They must stay listed, because any
                // code missing from the switch reaches the throwing default branch.
                case 10:
                    timeout_ = false;
                    timeoutCount = 0;
                    break;

                case 11:
                    timeout_ = false;
                    timeoutCount = 0;
                    break;

                case 14:
                    timeout_ = false;
                    timeoutCount = 0;
                    break;

                case 16:
                    timeout_ = false;
                    timeoutCount = 0;
                    break;

                case 20:
                    timeout_ = false;
                    timeoutCount = 0;
                    break;

                case 21:
                    timeout_ = false;
                    timeoutCount = 0;
                    break;

                case 25:
                    timeout_ = false;
                    timeoutCount = 0;
                    break;

                case 27:
                    timeout_ = false;
                    timeoutCount = 0;
                    break;

                case 30:
                    timeout_ = false;
                    timeoutCount = 0;
                    break;

                case 36:
                    timeout_ = false;
                    timeoutCount = 0;
                    break;

                // Saved records arrive as msg.obj, an ArrayList of SavedLoggingData, and their
                // count goes into datasize. There are three paths: report mode asks the server for
                // a report when the network is up; no network keeps the records for the graph and
                // starts real-time polling; otherwise the records are written to a CSV and
                // uploaded.
                case 6:  // 저장된 로깅 데이터 읽어오기
                    ArrayList<SavedLoggingData> graphData_ = (ArrayList<SavedLoggingData>) msg.obj;
                    datasize = graphData_.size();

                    if (mSendEmail) {
                        net_status = NetworkStatus.getConnectivityStatus(getApplicationContext());

                        // In report mode with no network the session ends, since the report
                        // request needs the server.
                        if (net_status == 3) {
                            endConnection();
                            Toast.makeText(ConnectActivity.this, getString(R.string.no_network_connection_please_check_your_network_again_and_try_again), Toast.LENGTH_SHORT).show();
                        } else {
                            graphData = graphData_;
                            requestReport(userID,
                                    ble_device.getAddress(),
                                    barcode,
                                    "9",
                                    getStringCurrentUTC() );
                        }

                    } else {
                        // Outside report mode, net_status is not queried again; the value left by
                        // an earlier case decides between the offline path and the upload path.
                        if (net_status == 3) {
                            doGetRealTimeData_ = true;
                            graphData = graphData_;

                        } else {
                            if (datasize >= 0) {
                                Log.d("GET_SAVED_LOGGING_DATA","성공");
                                String dir = "";
                                String fileName = "";

                                // The CSV goes under /DMS/Log/ConnectionLog on external storage,
                                // and mkdirs creates the whole path the first time.
                                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { //외부메모리 상태 확인
                                    dir = android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/DMS/Log/ConnectionLog";
                                } else {
                                    Log.e("디렉토리오류", "00");
                                }
                                File file = new File(dir);
                                if (!file.exists()) {
                                    Log.e("디렉토리만들기", dir);
                                    file.mkdirs();
                                }


                                // The file name joins barcode, the MAC without colons and the
                                // current UTC time. For example, barcode X1 and MAC
                                // 00:11:22:33:44:55 give
                                // X1_001122334455_yyyyMMdd_HHmmss_default.csv. Locale.ENGLISH
                                // keeps the digits ASCII.
                                SimpleDateFormat originDate = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH);
                                originDate.setTimeZone(TimeZone.getTimeZone("UTC"));
                                fileName = barcode + "_" + ble_device.getAddress().replaceAll(":", "") + "_" + originDate.format(new Date()) + "_default.csv";
                                File csvFile = new File(dir + File.separator + fileName);


                                try {
                                    // FileWriter with append set to false replaces any file of the
                                    // same name. The header names eight tab-separated columns.
                                    BufferedWriter bw = new BufferedWriter(new FileWriter(csvFile, false));
                                    bw.write("Time" + "\t" + "Temperature" + "\t" + "Humidity" + "\t" + "Battery" + "\t" + "accelerator-x(mg)" + "\t" + "accelerator-y(mg)" + "\t" + "accelerator-z(mg)" + "\t" + "G");
                                    bw.newLine();

                                    // Rows start at data_index, which must lie between 0 and the
                                    // list size; a value equal to the size writes only the header.
                                    // Each row holds time, temperature and humidity to one
                                    // decimal, then battery; the four accelerometer columns
                                    // contain the text null, because concatenating a null
                                    // reference prints "null".
                                    if (data_index <= graphData_.size() && data_index >= 0) {
                                        for (int i = data_index, length = graphData_.size(); i < length; i++) {
                                            // data_count counts the rows written. It is sent as
                                            // the record count of the upload and reset to 0 after
                                            // the try block.
                                            data_count++;
                                            String temp_ = String.format("%.1f", (graphData_.get(i).getTemperature()));
                                            String humid_ = String.format("%.1f", (graphData_.get(i).getHumidity()));
                                            bw.write(dateFormatUtc.format(graphData_.get(i).getTimeStamp() * 1000L) + "\t" + temp_ + "\t" + humid_ + "\t" + graphData_.get(i).getBattery() + "\t" + null + "\t" + null + "\t" + null + "\t" + null);
                                            bw.newLine();
                                        }
                                        Log.e("파일저장", "완료");
                                    } else {
                                        Log.e("파일저장실패", "인덱스 오류");
                                    }
                                    bw.flush();
                                    bw.close();

                                    // The upload runs only when data_index is not negative and the
                                    // network is up. The stop flag sent is "3" when end_logger is
                                    // above zero and "2" otherwise; the file path and the phone
                                    // number from preferences go with it.
                                    if (data_index >= 0) {
                                        net_status = NetworkStatus.getConnectivityStatus(getApplicationContext());
                                        if (net_status != 3) {
                                            if(temp_net_status == 3) {
                                                startServiceIfNotRunning();
                                                registerBroadcaster();
                                                temp_net_status = net_status;
                                            }

                                            String stopFlag;
                                            if(end_logger > 0)
                                                stopFlag = "3";
                                            else
                                                stopFlag = "2";

                                            requestSend(userID,
                                                    ble_device.getAddress(),
                                                    data_count + "",
                                                    dir + File.separator + fileName,
                                                    barcode,
                                                    stopFlag,
                                                    "9",
                                                    getStringCurrentUTC(),
                                                    userSetPreferences.getString("userPhoneNumber", ""));
                                            // Starts the upload wait with its counter at zero.
                                            send_timeout = true;
                                            send_timeout_count = 0;
                                        }
                                    }

                                } catch (Exception e) {
                                    // A write or request failure is only logged. The code after it
                                    // still runs, so data_count is reset and real-time polling
                                    // still starts unless end_logger is above zero.
                                    e.printStackTrace();
                                }

                                data_count = 0;

                                // When end_logger is above zero, the records are neither kept for
                                // the graph nor followed by real-time polling.
                                if (!(end_logger > 0)) {
                                    doGetRealTimeData_ = true;
                                    graphData = graphData_;
                                }

                            } else {
                                Log.d("GET_SAVED_LOGGING_DATA","실패");
                                endConnection();
                                Toast.makeText(thisActivity, ConnectActivity.this.getString(R.string.failed_to_read_data), Toast.LENGTH_SHORT).show();

                            }
                        }
                    }
                    break;

                // Upload succeeded. cmp_timeout marks an upload started by the delivery-complete
                // button of case 51: it is cleared, and a final dialog appears whose OK sets the
                // email flag and both done flags, then ends the session. Otherwise only the sync
                // label and a toast report the success.
                case 104: // 서버 업로드 성공
                    if(cmp_timeout)
                    {
                        cmp_timeout = false;
                        AlertDialog.Builder ad2 = new AlertDialog.Builder(ConnectActivity.this);
                        ad2.setTitle(getString(R.string.connection_complete_title));
                        ad2.setMessage(getString(R.string.connection_complete_allsuccess));
                        ad2.setCancelable(false);
                        ad2.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                global.setEmailFlag(true);
                                loggerDone_ = true;
                                serverDone_ = true;
                                endConnection();
                                dialog.dismiss();
                            }
                        });
                        ad2.show();
                    }
                    else{
                        view_detail_server_sync_id.setText(getString(R.string.success));
                        view_detail_server_sync_id.setTextColor(Color.BLUE);
                        Toast.makeText(thisActivity, getString(R.string.successfully_uploaded_data) + " ", Toast.LENGTH_SHORT).show();
                    }
                    break;

                // Upload failed. After a delivery-complete upload, case 99 is queued to end the
                // session with its message; otherwise the sync label turns red and a long toast is
                // shown.
                case 103: // 서버 업로드 실패
                    if(cmp_timeout){
                        cmp_timeout = false;
                        Message computeDone = bHandler.obtainMessage(99);
                        bHandler.sendMessage(computeDone);
                    }
                    else{
                        view_detail_server_sync_id.setText(getString(R.string.fail));
                        view_detail_server_sync_id.setTextColor(Color.RED);
                        Toast.makeText(thisActivity, getString(R.string.failed_to_upload_data) + " ", Toast.LENGTH_LONG).show();
                    }
                    break;

                // Resume confirmed, queued from case 15. Both statuses reset to 0, the resume wait
                // stops, the dialog closes and activeStop_Response_ records that the device
                // answered.
                case 106: // 센싱 재시작 완료
                    logger_status = 0;
                    server_status = 0;
                    startlogger_timeout = false;
                    if(progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(ConnectActivity.this, getString(R.string.setting10), Toast.LENGTH_SHORT).show();
                    activeStop_Response_ = true;
                    break;

                // Stop confirmed, queued from case 15 when end_logger is not above zero. The reset
                // mirrors case 106, but clears the stop wait instead.
                case 92: // 센싱 정지 완료
                    logger_status = 0;
                    server_status = 0;
                    stoplogger_timeout = false;
                    if(progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(ConnectActivity.this, getString(R.string.stop_sensing), Toast.LENGTH_SHORT).show();
                    activeStop_Response_ = true;
                    break;

                case 99:
                    endConnection();
                    Toast.makeText(thisActivity, getString(R.string.setting13), Toast.LENGTH_LONG).show();
                    break;

                // Send error. Does nothing while sendMessageErrorFlag_ is true; otherwise ends the
                // connection and asks the user to retry later.
                case 98:
                    if (!sendMessageErrorFlag_) {
                        endConnection();
                        Toast.makeText(thisActivity, getString(R.string.please_try_again_in_a_moment), Toast.LENGTH_SHORT).show();
                    }
                    break;

                // The app configuration answer is where the session branches. In report mode it
                // only raises sendEmail_. Otherwise it formats the start time for the chosen zone,
                // fills every limit label and picks a path: no network, or server and logger in
                // agreement, goes straight to the detail or setting screen; server_status below 0
                // with logger_status at or above 0 asks whether to register or stop sensing;
                // server_status at or above 0 with logger_status below 0 asks whether to complete
                // delivery or keep sensing.
                case 51: // 앱 설정 확인 후 서버 상태와 네트워크 상태에 따라 화면 또는 다이얼로그 처리
                    if (msg.getData().getInt("message") == 1) {
                        timeout_ = false;
                        timeoutCount = 0;
                        if (mSendEmail) {
                            sendEmail_ = true;
                        } else {
                            // Active time arrives in seconds; multiplying by 1000L makes it
                            // milliseconds in long arithmetic before any offset is added.
                            activeTime_long = upDataPro.getActiveTime() * 1000L;
                            timezone_list_number_ConnectActivity = userSetPreferences.getInt("timeZone", 0);
                            res = getResources();
                            timezone_list_value = res.getStringArray(R.array.timeZone_value);
                            if (timezone_list_number_ConnectActivity == 0) {
                                // Index 0 uses the phone's default zone. getRawOffset leaves out
                                // daylight saving, so the printed time and label follow standard
                                // time only. A +9 offset prints KST when the zone id is Asia/Seoul
                                // and UTC+9:00 for any other +9 zone.
                                myTimeZone = TimeZone.getDefault();
                                activeTime_long += myTimeZone.getRawOffset();
                                activeTime_string = simpleDateFormat_year.format(activeTime_long);
                                myTimeZone_value = myTimeZone.getRawOffset() / 1000F / 3600F;
                                if (myTimeZone_value == 9) {
                                    if (myTimeZone.getID().equals("Asia/Seoul")) {
                                        startedTime_kst.setText(activeTime_string + "(KST)");
                                    } else {
                                        startedTime_kst.setText(activeTime_string + "(UTC+9:00)");
                                    }
                                } else if (myTimeZone_value > 0) {
                                    // A fractional hour offset prints its remainder as minutes:
                                    // 5.5 gives (int) 5 and 0.5 × 60 = 30, so the label reads
                                    // UTC+5:30.
                                    if (Math.abs(myTimeZone_value - (int) myTimeZone_value) > 0) {
                                        startedTime_kst.setText(activeTime_string + "(UTC+" + (int) myTimeZone_value + ":" + (int) ((myTimeZone_value - (int) myTimeZone_value) * 60) + ")");
                                    } else {
                                        startedTime_kst.setText(activeTime_string + "(UTC+" + (int) myTimeZone_value + ":00)");
                                    }
                                } else if (myTimeZone_value == 0) {
                                    startedTime_kst.setText(activeTime_string + "(UTC+0:00)");
                                } else if (Math.abs(myTimeZone_value - (int) myTimeZone_value) > 0) {
                                    // For negative fractions the cast truncates toward zero and
                                    // Math.abs removes the sign from the minutes: -3.5 gives -3
                                    // and 30, printed as UTC-3:30.
                                    startedTime_kst.setText(activeTime_string + "(UTC" + (int) myTimeZone_value + ":" + (int) Math.abs((myTimeZone_value - (int) myTimeZone_value) * 60) + ")");
                                } else {
                                    startedTime_kst.setText(activeTime_string + "(UTC" + (int) myTimeZone_value + ":00)");
                                }
                            } else if (timezone_list_number_ConnectActivity == 1) {
                                // The array entry in hours times 3,600,000 gives milliseconds; for
                                // example, an entry of "9" would give 32,400,000. The offset is
                                // cast to int before it is added, which holds values up to about
                                // 596 hours. This index always prints KST, whatever the entry
                                // holds.
                                float offset = Float.parseFloat(timezone_list_value[timezone_list_number_ConnectActivity]) * 1000F * 3600F;
                                activeTime_long += (int) offset;
                                activeTime_string = simpleDateFormat_year.format(activeTime_long);
                                startedTime_kst.setText(activeTime_string + "(KST)");
                            } else if (timezone_list_number_ConnectActivity == 2) {
                                float offset = Float.parseFloat(timezone_list_value[timezone_list_number_ConnectActivity]) * 1000F * 3600F;
                                activeTime_long += (int) offset;
                                activeTime_string = simpleDateFormat_year.format(activeTime_long);
                                startedTime_kst.setText(activeTime_string + "(UTC)");
                            } else {
                                // For the remaining indexes, the offset in hours is recovered from
                                // the milliseconds so the label follows the array entry; for
                                // example, "-4.5" would print UTC-4:30.
                                float offset = Float.parseFloat(timezone_list_value[timezone_list_number_ConnectActivity]) * 1000F * 3600F;
                                activeTime_long += (int) offset;
                                activeTime_string = simpleDateFormat_year.format(activeTime_long);
                                myTimeZone_value_select = offset / 1000F / 3600F;
                                if (myTimeZone_value_select > 0) {
                                    if (Math.abs(myTimeZone_value_select - (int) myTimeZone_value_select) > 0) {
                                        startedTime_kst.setText(activeTime_string + "(UTC+" + (int) myTimeZone_value_select + ":" + (int) ((myTimeZone_value_select - (int) myTimeZone_value_select) * 60) + ")");
                                    } else {
                                        startedTime_kst.setText(activeTime_string + "(UTC+" + (int) myTimeZone_value_select + ":00)");
                                    }
                                } else if (myTimeZone_value_select == 0) {
                                    startedTime_kst.setText(activeTime_string + "(UTC+0:00)");
                                } else if (Math.abs(myTimeZone_value_select - (int) myTimeZone_value_select) > 0) {
                                    startedTime_kst.setText(activeTime_string + "(UTC" + (int) myTimeZone_value_select + ":" + (int) Math.abs((myTimeZone_value_select - (int) myTimeZone_value_select) * 60) + ")");
                                } else {
                                    startedTime_kst.setText(activeTime_string + "(UTC" + (int) myTimeZone_value_select + ":00)");
                                }
                            }
                            // The UTC label formats the original active time, not the shifted
                            // activeTime_long.
                            startedTime_utc.setText(simpleDateFormat_year.format(upDataPro.getActiveTime() * 1000L) + "(UTC)");
                            string_graph_logging_interval = String.valueOf(upDataPro.getLog_Interval());
                            loggingInterval.setText(string_graph_logging_interval + " " + getString(R.string.minutes));
                            // Humidity limits are cast to int for display, so 45.8 shows as 45%.
                            lowRHPreThreshold.setText((int) upDataPro.getMin_Prethreshold_Humid() + "%");
                            highRHPreThreshold.setText((int) upDataPro.getMax_Prethreshold_Humid() + "%");
                            lowTempPreThreshold.setText(toDisplayFormat(upDataPro.getMin_Prethreshold_Temp(), unit) + unit);
                            highTempPreThreshold.setText(toDisplayFormat(upDataPro.getMax_Prethreshold_Temp(), unit) + unit);
                            lowRHThreshold.setText((int) upDataPro.getMin_Threshold_Humid() + "%");
                            highRHThreshold.setText((int) upDataPro.getMax_Threshold_Humid() + "%");
                            lowTempThreshold.setText(toDisplayFormat(upDataPro.getMin_Threshold_Temp(), unit) + unit);
                            highTempThreshold.setText(toDisplayFormat(upDataPro.getMax_Threshold_Temp(), unit) + unit);
                            firmwareVersion.setText(upDataPro.getVersion_FW());

                            // With no network the device values are trusted as they are: limits
                            // are copied into global and the screen is chosen from logger_status
                            // without asking the user.
                            if (net_status == 3) {
                                global.setMax_temp_thres((int)(upDataPro.getMax_Threshold_Temp() * 100));
                                global.setMin_temp_thres((int)(upDataPro.getMin_Threshold_Temp() * 100));
                                global.setMax_humi_thres((int)upDataPro.getMax_Threshold_Humid());
                                global.setMin_humi_thres((int)upDataPro.getMin_Threshold_Humid());

                                if (logger_status == -1) {
                                    deliveryStatusFlag = 0;
                                    deviceSetting_ = true;
                                } else if (logger_status == 0) {
                                    deliveryStatusFlag = 2;
                                    viewDetail_ = true;
                                    doGetSavedLoggingData_ = true;
                                } else if (logger_status == 1) {
                                    deliveryStatusFlag = 1;
                                    viewDetail_ = true;
                                    doGetSavedLoggingData_ = true;
                                }
                            }
                            else if(server_status <0 && logger_status >= 0 && net_status != 3 ) {
                                if(progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                AlertDialog.Builder alertForLogging = new AlertDialog.Builder(ConnectActivity.this);
                                alertForLogging.setTitle(getString(R.string.this_proudct_is_not_registered_do_you_want_to_register_and_keep_sensing));
                                alertForLogging.setMessage(getString(R.string.product_number) + " : " + barcode + "\n"
                                                + getString(R.string.mac_address) + " : " + ble_device.getAddress().toString() + "\n"
                                                + getString(R.string.temp_alarm_limit) + " : " + toDisplayFormat(upDataPro.getMin_Threshold_Temp(), unit) + " / " + toDisplayFormat(upDataPro.getMax_Threshold_Temp(), unit) + "(" + unit + ")\n"
                                                + getString(R.string.rh_alarm_limit) + " : " + (int)upDataPro.getMin_Threshold_Humid() + " / " + (int)upDataPro.getMax_Threshold_Humid() + "(%)\n"
                                + getString(R.string.active_started) + " : " + simpleDateFormat_year.format(upDataPro.getActiveTime() * 1000L) + "(UTC)");
                                final AlertDialog.Builder alertD4check = alertForLogging.setPositiveButton(ConnectActivity.this.getString(R.string.register), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // Registers the product with the device's own settings.
                                        // Thresholds are truncated to whole numbers (-20.5 becomes
                                        // "-20"), while the log interval and active time are sent
                                        // unchanged. The timeout pair and en_timeout then start
                                        // the wait, and a progress dialog shows barcode and MAC.
                                        requestEnroll(userID,
                                                        ble_device.getAddress(),
                                                        String.valueOf((int) upDataPro.getMax_Threshold_Temp()),
                                                        String.valueOf((int) upDataPro.getMin_Threshold_Temp()),
                                                        String.valueOf((int) upDataPro.getMax_Threshold_Humid()),
                                                        String.valueOf((int) upDataPro.getMin_Threshold_Humid()),
                                                        barcode,
                                                        String.valueOf(upDataPro.getLog_Interval()),
                                                        String.valueOf(upDataPro.getActiveTime()),
                                                        "9",
                                                getStringCurrentUTC() );
                                        timeoutCount = 0;
                                        timeout_ = true;
                                        en_timeout = true;

                                        dialog.dismiss();
                                        progressDialog = new ProgressDialog(ConnectActivity.this);
                                        progressDialog.setMessage(getString(R.string.product_number) + " : " + barcode + "\n"
                                                + getString(R.string.mac_address) + " : " + ble_device.getAddress() + "\n"
                                                + getString(R.string.registering_the_product));
                                        progressDialog.setCancelable(false);
                                        progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Horizontal);
                                        progressDialog.show();

                                    }
                                });
                                AlertDialog.Builder alertD5check = alertD4check.setNegativeButton(ConnectActivity.this.getString(R.string.stop_sensing1), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Stop sensing from the register prompt: the device is
                                        // sent logging status 0, and stopFlag_ tells case 15 which
                                        // request its reply belongs to.
                                        sendMessage(downDataPro.FMS_setLoggingStatus(0));
                                        timeoutCount = 0;
                                        timeout_ = true;
                                        stoplogger_timeout = true;
                                        stopFlag_ = true;
                                        dialog.dismiss();

                                        progressDialog = new ProgressDialog(ConnectActivity.this);
                                        progressDialog.setMessage(getString(R.string.stop_sensing));
                                        progressDialog.setCancelable(false);
                                        progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Horizontal);
                                        progressDialog.show();
                                    }
                                });
                                AlertDialog alert = alertD5check.create();
                                alert.setCancelable(false);
                                alert.show();
                            }
                            else if( server_status >= 0 && logger_status < 0 && net_status != 3) {
                                if(progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                AlertDialog.Builder alertForLogging = new AlertDialog.Builder(ConnectActivity.this);
                                alertForLogging.setTitle(getString(R.string.this_product_is_in_the_process_of_delivery_do_you_want_to_stop_sensing_and_complete_delivery));
                                alertForLogging.setMessage(getString(R.string.product_number) + " : " + barcode + "\n"
                                                + getString(R.string.mac_address) + " : " + ble_device.getAddress().toString() + "\n"
                                                + getString(R.string.temp_alarm_limit) + " : " + toDisplayFormat(upDataPro.getMin_Threshold_Temp(), unit) + " / " + toDisplayFormat(upDataPro.getMax_Threshold_Temp(), unit) + "(" + unit + ")\n"
                                                + getString(R.string.rh_alarm_limit) + " : " + (int)upDataPro.getMin_Threshold_Humid() + " / " + (int)upDataPro.getMax_Threshold_Humid() + "(%)\n"
                                                + getString(R.string.active_started) + " : " + simpleDateFormat_year.format(upDataPro.getActiveTime() * 1000L) + "(UTC)");

                                // Delivery complete: an empty CSV holding only the header is
                                // written and sent with a record count of 0 and stop flag "3", so
                                // the server gets the completion without rows.
                                final AlertDialog.Builder alertD4check = alertForLogging.setPositiveButton(ConnectActivity.this.getString(R.string.delivery_completed1), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        String dir = "";
                                        String fileName = "";

                                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { //외부메모리 상태 확인
                                            dir = android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/DMS/Log/ConnectionLog";
                                        } else {
                                            Log.e("디렉토리오류", "00");
                                        }
                                        File file = new File(dir);
                                        if (!file.exists()) {
                                            Log.e("디렉토리만들기", dir);
                                            file.mkdirs();
                                        }

                                        // This formatter has no zone set and uses Locale.KOREAN,
                                        // so the file name carries the phone's local time, unlike
                                        // the UTC name used in case 6.
                                        SimpleDateFormat originDate = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.KOREAN);
                                        fileName = barcode + "_" + ble_device.getAddress().replaceAll(":", "") + "_" + originDate.format(new Date()) + "_default.csv";
                                        File csvFile = new File(dir + File.separator + fileName);

                                        try {
                                            BufferedWriter bw = new BufferedWriter(new FileWriter(csvFile, false));
                                            bw.write("Time" + "\t" + "Temperature" + "\t" + "Humidity" + "\t" + "Battery" + "\t" + "accelerator-x(mg)" + "\t" + "accelerator-y(mg)" + "\t" + "accelerator-z(mg)" + "\t" + "G");
                                            bw.newLine();
                                            bw.flush();
                                            bw.close();

                                            net_status = NetworkStatus.getConnectivityStatus(getApplicationContext());

                                            if (net_status != 3) {
                                                if(temp_net_status == 3) {
                                                    startServiceIfNotRunning();
                                                    registerBroadcaster();
                                                    temp_net_status = net_status;
                                                }

                                                requestSend(userID,
                                                        ble_device.getAddress(),
                                                        0 + "",
                                                        dir + File.separator + fileName,
                                                        barcode,
                                                        "3",
                                                        "9",
                                                        getStringCurrentUTC(),
                                                        userSetPreferences.getString("userPhoneNumber", ""));
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // Set even when the network check skipped the request.
                                        // cmp_timeout tells cases 103 and 104 that the next upload
                                        // result comes from delivery completion.
                                        send_timeout = true;
                                        send_timeout_count = 0;

                                        cmp_timeout = true;
                                        dialog.dismiss();
                                        progressDialog = new ProgressDialog(ConnectActivity.this);
                                        progressDialog.setMessage(getString(R.string.product_number) + " : " + barcode + "\n"
                                                + getString(R.string.mac_address) + " : " + ble_device.getAddress() + "\n"
                                                + getString(R.string.processing_delivery_completed));
                                        progressDialog.setCancelable(false);
                                        progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Horizontal);
                                        progressDialog.show();
                                    }
                                });
                                AlertDialog.Builder alertD5check = alertD4check.setNegativeButton(ConnectActivity.this.getString(R.string.keep_sensing), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Keep sensing: the device is sent logging status 1, and
                                        // startFlag_ lets case 15 route the reply to case 106.
                                        sendMessage(downDataPro.FMS_setLoggingStatus(1));
                                        timeoutCount = 0;
                                        timeout_ = true;
                                        startlogger_timeout = true;
                                        startFlag_ = true;
                                        dialog.dismiss();
                                        progressDialog = new ProgressDialog(ConnectActivity.this);
                                        progressDialog.setMessage(getString(R.string.start_sensing));
                                        progressDialog.setCancelable(false);
                                        progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Horizontal);
                                        progressDialog.show();
                                    }
                                });
                                AlertDialog alert = alertD5check.create();
                                alert.setCancelable(false);
                                alert.show();
                            }
                            else {
                                // The remaining combinations take the same route as the offline
                                // path: limits go into global and logger_status picks the next
                                // screen.
                                global.setMax_temp_thres((int)(upDataPro.getMax_Threshold_Temp() * 100));
                                global.setMin_temp_thres((int)(upDataPro.getMin_Threshold_Temp() * 100));
                                global.setMax_humi_thres((int)upDataPro.getMax_Threshold_Humid());
                                global.setMin_humi_thres((int)upDataPro.getMin_Threshold_Humid());

                                if (logger_status == -1) {
                                    deliveryStatusFlag = 0;
                                    deviceSetting_ = true;
                                } else if (logger_status == 0) {
                                    deliveryStatusFlag = 2;
                                    viewDetail_ = true;
                                    doGetSavedLoggingData_ = true;
                                } else if (logger_status == 1) {
                                    deliveryStatusFlag = 1;
                                    viewDetail_ = true;
                                    doGetSavedLoggingData_ = true;
                                }

                            }
                        }
                        Log.d("GET_APP_CONFIG", "성공");
                    } else if (msg.getData().getInt("message") == 0) {
                        Log.d("GET_APP_CONFIG", "실패");
                        endConnection();
                        Toast.makeText(thisActivity, ConnectActivity.this.getString(R.string.failed_to_read_data), Toast.LENGTH_SHORT).show();
                    }
                    break;

                // Device name set. Success advances the settings chain in SettingDeviceActivity to
                // the product name step.
                case 44:
                    timeout_ = false;
                    timeoutCount = 0;
                    if(msg.getData().getInt("message") == 1){
                        SettingDeviceActivity.set_productName_ = true;
                        Log.d("GET_DEVICE_NAME","디바이스명 설정 성공,set 제품명");
                    }
                    break;

                // Device name read. Success only shows the name in a toast.
                case 45: // 디바이스명 확인
                    timeout_ = false;
                    timeoutCount = 0;
                    if (msg.getData().getInt("message") == 1) {
                        Toast.makeText(getApplicationContext(), getString(R.string.device_name) + " : " + upDataPro.getDeviceName(), Toast.LENGTH_SHORT).show();
                    }
                    break;

                // One response code serves three requesters, told apart by which flag is set,
                // checked in this order: stopFlag_, then startFlag_, then
                // SettingDeviceActivity.startFlag_. A failure is reported only to
                // SettingDeviceActivity through set_fail_.
                case 15: // 로깅 상태 설정 응답
                    if (msg.getData().getInt("message") == 1) {
                        Log.d("SET_LOGGING_STATUS","성공");
                        if(stopFlag_){
                            Log.d("SET_LOGGING_STATUS","정지 요청 성공");
                            // With end_logger above zero, a successful stop finishes the session:
                            // the done flags are set and a report is requested, and the response
                            // timer is left running. Otherwise the timer stops and case 92 is
                            // queued.
                            if(end_logger > 0) {
                                Log.d("SET_LOGGING_STATUS",end_logger + "");
                                loggerDone_ = true;
                                loggerDone_dialog = true;
                                requestReport(userID,
                                        ble_device.getAddress(),
                                        barcode,
                                        "9",
                                        getStringCurrentUTC() );
                            }
                            else{
                                timeout_ = false;
                                timeoutCount = 0;
                                Message computeDone = bHandler.obtainMessage(92);
                                bHandler.sendMessage(computeDone);
                            }
                        }
                        else if(startFlag_){
                            timeout_ = false;
                            timeoutCount = 0;
                            Log.d("SET_LOGGING_STATUS","다시 센싱 성공");
                            Message computeDone = bHandler.obtainMessage(106);
                            bHandler.sendMessage(computeDone);
                        }else if(SettingDeviceActivity.startFlag_){
                            timeout_ = false;
                            timeoutCount = 0;
                            Log.d("LOGGING_STATUS_CHECK","시작 요청 성공");
                            SettingDeviceActivity.set_loggingStart_response = true;
                        }
                    } else if (msg.getData().getInt("message") == 0) {
                        timeout_ = false;
                        timeoutCount = 0;
                        SettingDeviceActivity.set_fail_ = true;
                    }
                    break;

                // Settings chain for SettingDeviceActivity: each success raises the flag for the
                // next write, and a 0 result raises set_fail_. From the code, 42 leads to the
                // temperature threshold, 38 to humidity, 39 to pre-alarm temperature, 40 to
                // pre-alarm humidity and 41 to active time.
                case 38:
                    timeout_ = false;
                    timeoutCount = 0;
                    if (msg.getData().getInt("message") == 1) {
                        SettingDeviceActivity.set_humidThreshold_ = true;
                        Log.d("SET_LOGGING_DELAY","온도 설정 성공,set 습도설정");
                    } else if (msg.getData().getInt("message") == 0) {
                        SettingDeviceActivity.set_fail_ = true;
                    }
                    break;

                case 39:
                    timeout_ = false;
                    timeoutCount = 0;
                    if (msg.getData().getInt("message") == 1) {
                        SettingDeviceActivity.set_preTempThreshold_ = true;
                        Log.d("SET_LOGGING_DELAY","습도 설정 성공,set 프리알람 온도설정");
                    } else if (msg.getData().getInt("message") == 0) {
                        SettingDeviceActivity.set_fail_ = true;
                    }
                    break;

                case 40:
                    timeout_ = false;
                    timeoutCount = 0;
                    if (msg.getData().getInt("message") == 1) {
                        SettingDeviceActivity.set_preHumidThreshold_ = true;
                        Log.d("SET_LOGGING_DELAY","프리알람 온도 설정 성공,set 프리알람 습도설정");
                    } else if (msg.getData().getInt("message") == 0) {
                        SettingDeviceActivity.set_fail_ = true;
                    }
                    break;

                case 41:
                    timeout_ = false;
                    timeoutCount = 0;
                    if (msg.getData().getInt("message") == 1) {
                        SettingDeviceActivity.set_activeTime_ = true;
                        Log.d("SET_LOGGING_DELAY","프리알람 습도 설정 성공,set active 시간 설정");
                    } else if (msg.getData().getInt("message") == 0) {
                        SettingDeviceActivity.set_fail_ = true;
                    }
                    break;

                // Active time written. Success only logs; failure still reports through set_fail_.
                case 46:
                    timeout_ = false;
                    timeoutCount = 0;
                    if (msg.getData().getInt("message") == 1) {
                        Log.d("SET_LOGGING_DELAY","active 시간 설정 성공,로깅 시작!!!!");
                    } else if (msg.getData().getInt("message") == 0) {
                        SettingDeviceActivity.set_fail_ = true;
                    }
                    break;

                case 42:
                    timeout_ = false;
                    timeoutCount = 0;
                    if (msg.getData().getInt("message") == 1) {
                        SettingDeviceActivity.set_tempThreshold_ = true;
                        Log.d("SET_LOGGING_DELAY","로깅 지연 설정 성공,set 온도설정");
                    } else if (msg.getData().getInt("message") == 0) {
                        SettingDeviceActivity.set_fail_ = true;
                    }
                    break;

                // Only a failure reaches SettingDeviceActivity here; success stops the timer and
                // nothing more.
                case 43:
                    timeout_ = false;
                    timeoutCount = 0;
                    if (msg.getData().getInt("message") == 0) {
                        SettingDeviceActivity.set_fail_ = true;
                    }
                    break;

                // Current time set. Success raises the device name step; a failure raises nothing,
                // so no set_fail_ is reported for this code.
                case 12:
                    timeout_ = false;
                    timeoutCount = 0;
                    if(msg.getData().getInt("message") == 1){
                        SettingDeviceActivity.set_deviceName_ = true;
                        Log.d("SET_CURRENT_TIME","시간 설정 성공,set 로깅 디바이스명");
                    }
                    break;

                // Log data reset. A 1 raises the product name step, a 0 reports failure, and a 2
                // means still running; the timer is stopped in every case.
                case 9:
                    timeout_ = false;
                    timeoutCount = 0;
                    if(msg.getData().getInt("message") == 1) {
                        SettingDeviceActivity.set_productName_ = true;
                        Log.d("SET_LOG_DATA_RESET","로깅 데이터 초기화 성공,set 디바이스 이름 설정");
                    }else if(msg.getData().getInt("message") == 0){
                        SettingDeviceActivity.set_fail_ = true;
                    }else if(msg.getData().getInt("message") == 2){
                        Log.d("SET_LOG_DATA_RESET","로깅 데이터 초기화 진행 중...");
                    }
                    break;

                // Logging interval written. Success raises the logging delay step, which case 42
                // answers.
                case 13:
                    timeout_ = false;
                    timeoutCount = 0;
                    if (msg.getData().getInt("message") == 1) {
                        SettingDeviceActivity.set_loggingDelay_ = true;
                        Log.d("SET_LOGGING_INTERVAL","로깅 간격 설정 성공,set 로깅 지연");
                    } else if (msg.getData().getInt("message") == 0) {
                        SettingDeviceActivity.set_fail_ = true;
                    }
                    break;

                // Logging status read. Device values 0, 1 and 2 become logger_status -1, 0 and 1;
                // any other value leaves logger_status unchanged. The app configuration read is
                // raised next, and case 51 uses this status to choose the screen.
                case 24: // 로깅 상태 확인
                    timeout_ = false;
                    timeoutCount = 0;
                    if (msg.getData().getInt("message") == 1) {
                        if (upDataPro.getLogging_Status() == 0) {
                            logger_status = -1;
                        } else if (upDataPro.getLogging_Status() == 1) {
                            logger_status = 0;
                        } else if (upDataPro.getLogging_Status() == 2) {
                            logger_status = 1;
                        }
                        doGetAppConfig_ = true;
                    } else if (msg.getData().getInt("message") == 0) {
                        endConnection();
                        Toast.makeText(thisActivity, ConnectActivity.this.getString(R.string.failed_to_read_data), Toast.LENGTH_SHORT).show();
                    }
                    break;

                // Product name written. Success raises the product number step, answered by case
                // 19, which in turn raises set_appConfig_.
                case 18:
                    timeout_ = false;
                    timeoutCount = 0;
                    if (msg.getData().getInt("message") == 1) {
                        SettingDeviceActivity.set_productNumber_ = true;
                        Log.d("SET_PRODUCT_NAME","제품명 설정 성공,set 제품 번호");
                    } else if (msg.getData().getInt("message") == 0) {
                        SettingDeviceActivity.set_fail_ = true;
                    }
                    break;

                case 19:
                    timeout_ = false;
                    timeoutCount = 0;
                    if (msg.getData().getInt("message") == 1) {
                        SettingDeviceActivity.set_appConfig_ = true;
                        Log.d("SET_SUPPLY_PRODUCT_NAME","제품 번호 설정 성공,set 로깅 간격");
                    } else if (msg.getData().getInt("message") == 0) {
                        SettingDeviceActivity.set_fail_ = true;
                    }
                    break;

                // Product serial read into barcode. Without a network, or in report mode, only
                // divide_ is set; otherwise a ready request goes to the server.
                case 28: // 제품 번호 확인
                    timeout_ = false;
                    timeoutCount = 0;
                    if(msg.getData().getInt("message") == 1){
                        Log.d("GET_PRODUCT_NUMBER","성공");
                        barcode = upDataPro.getProductSN();
                        productNumber.setText(barcode);

                        net_status = NetworkStatus.getConnectivityStatus(getApplicationContext());
                        if( net_status == 3){
                            divide_ = true;
                        }else {
                            if(!mSendEmail) {
                                requestReady(userID,
                                        ble_device.getAddress(),
                                        barcode,
                                        "9",
                                        getStringCurrentUTC() );
                            }else{
                                divide_ = true;
                            }
                        }
                    }else if(msg.getData().getInt("message") == 0){
                        Log.d("GET_PRODUCT_NUMBER","실패");
                        endConnection();
                        Toast.makeText(thisActivity, ConnectActivity.this.getString(R.string.failed_to_read_data), Toast.LENGTH_SHORT).show();
                    }
                    break;

                case 29:
                    timeout_ = false;
                    timeoutCount = 0;
                    if (msg.getData().getInt("message") == 1) {
                        Log.d("GET_PRODUCT_DESCRIPTION","성공");
                    } else if (msg.getData().getInt("message") == 0) {
                        Log.d("GET_PRODUCT_DESCRIPTION","실패");
                    }
                    break;

                // Logging interval read. Success shows it in minutes and moves the read chain on
                // to the firmware version.
                case 49: // 로깅 간격 확인
                    timeout_ = false;
                    timeoutCount = 0;
                    if (msg.getData().getInt("message") == 1) {
                        loggingInterval.setText(upDataPro.getLog_Interval() + " " + getString(R.string.minutes));
                        doGetFWversion_ = true;
                    } else if (msg.getData().getInt("message") == 0) {
                        Log.d("GET_LOGGING_INTERVAL","실패");
                        endConnection();
                        Toast.makeText(thisActivity, ConnectActivity.this.getString(R.string.failed_to_read_data), Toast.LENGTH_SHORT).show();
                    }
                    break;

                // Saved-log completion responses: both are only logged, with the timer stopped.
                case 17:
                    timeout_ = false;
                    timeoutCount = 0;
                    if (msg.getData().getInt("message") == 1) {
                        Log.d("SET_GET_SAVED_LOG_COMP","성공");
                    } else if (msg.getData().getInt("message") == 0) {
                        Log.d("SET_GET_SAVED_LOG_COMP","실패");
                    }
                    break;

                case 26:
                    timeout_ = false;
                    timeoutCount = 0;
                    if (msg.getData().getInt("message") == 1) {
                        Log.d("GET_SAVED_LOG_COMPLETE","성공");
                    } else if (msg.getData().getInt("message") == 0) {
                        Log.d("GET_SAVED_LOG_COMPLETE","실패");
                    }
                    break;

                // Active time read: the UTC label uses the raw seconds, and the KST label adds
                // 32,400 seconds (nine hours) before formatting. Success raises the logging
                // interval read.
                case 47: // 시작 시간 확인
                    timeout_ = false;
                    timeoutCount = 0;
                    if(msg.getData().getInt("message") == 1){
                        Log.d("GET_PRODUCT_NUMBER","성공");
                        startedTime_utc.setText( simpleDateFormat_year.format(upDataPro.getActiveTime() * 1000L) + "(UTC)");
                        startedTime_kst.setText( simpleDateFormat_year.format((upDataPro.getActiveTime()+32400L) * 1000L) + "(KST)");
                        doGetLoggingInterval_ = true;
                    }else if(msg.getData().getInt("message") == 0){
                        Log.d("GET_ACTIVE_TIME","실패");
                        endConnection();
                        Toast.makeText(thisActivity, ConnectActivity.this.getString(R.string.failed_to_read_data), Toast.LENGTH_SHORT).show();
                    }

                    break;

                case 37: // 타임존 확인
                    timeout_ = false;
                    timeoutCount = 0;
                    if(msg.getData().getInt("message") == 1){
                        Toast.makeText(getApplicationContext(), "timezone:" + upDataPro.getTimezone(), Toast.LENGTH_SHORT).show();
                    }
                    break;

                case 48:
                    timeout_ = false;
                    timeoutCount = 0;
                    break;

                // Progress dialog shown while moving to the logger status screen. Case 74
                // dismisses it.
                case 73:
                    progressDialog = new ProgressDialog(ConnectActivity.this);
                    progressDialog.setMessage(getString(R.string.moving_to_s_logger_status));
                    progressDialog.setCancelable(false);
                    progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Horizontal);
                    progressDialog.show();
                    break;

                // Re-shows the current progressDialog, so one must have been created by an earlier
                // case.
                case 71:
                    progressDialog.show();
                    break;

                case 74:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    break;

                // Graph drawing progress. backBtnFlag_ stays false until case 101 shows the graph
                // screen.
                case 97:
                    progressDialog = new ProgressDialog(ConnectActivity.this);
                    progressDialog.setMessage(getString(R.string.drawing_graphs));
                    progressDialog.setCancelable(false);
                    progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Horizontal);
                    progressDialog.show();
                    backBtnFlag_ = false;
                    break;

                case 100:
                    doGetFWversion_ = true;
                    break;

                // Swaps the detail screen for the graph screen, then queues case 74 to close the
                // progress dialog.
                case 101:
                    view_detail_include.setVisibility(View.GONE);
                    graph_include.setVisibility(View.VISIBLE);
                    backBtnFlag_ = true;
                    Message hideProgress = bHandler.obtainMessage(74);
                    bHandler.sendMessage(hideProgress);
                    break;

                // Detail screen setup: it installs the detail toolbar as the action bar with a
                // close icon and fills the name, product name and MAC. The network-failure text is
                // set first and replaced by "-" when logger_status is 1.
                case 79: // 상세 보기 화면 설정
                    viewDetail_Flag = true;
                    graph_Flag = false;
                    viewDetailToolbar = (Toolbar) findViewById(R.id.viewDetails_toolbar);
                    setSupportActionBar(viewDetailToolbar);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_white_36dp);
                    getSupportActionBar().setTitle("");
                    product_name = new String[2];
                    product_name = mDeviceName.split("SKTS-DL_");
                    deviceName.setText(mDeviceName);
                    productName.setText(product_name[1]);
                    mac.setText(mDeviceAddress);
                    if (net_status == 3) {
                        view_detail_server_sync_id.setText(getString(R.string.network_connection_fail));
                        view_detail_server_sync_id.setTextColor(Color.BLACK);
                    }
                    if (logger_status == 1) {
                        view_detail_server_sync_id.setText("-");
                        view_detail_server_sync_id.setTextColor(Color.BLACK);
                    }
                    break;

                // Graph screen. When initGraphFlag_ is false the chart already exists: the scroll
                // view goes back to the top, the screens swap via case 101, any highlight is
                // cleared and the map is re-centred.
                case 77: // 그래프 그리기
                    if(!initGraphFlag_) {
                        graph_scrollView = (ScrollView) ConnectActivity.this.findViewById(R.id.graph_scrollView);
                        graph_scrollView.scrollTo(0, 0);

                        Message computeDone = bHandler.obtainMessage(101);
                        bHandler.sendMessage(computeDone);
                        if (lineChart.isDrawMarkersEnabled()) {
                            lineChart.highlightValue(null);
                        }

                        if(gpsData != null) {
                            CameraPosition customCameraPosition = new CameraPosition.Builder()
                                    .target(gpsData)
                                    .bearing(0f) // bearing
                                    .tilt(0f)
                                    .zoom(9)
                                    .build();
                            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(customCameraPosition));
                        }
                        graph_Flag = true;
                        viewDetail_Flag = false;
                    }
                    else {
                        // Full build: the graph toolbar becomes the action bar, the data sets and
                        // a custom two-entry legend are created, the axes and limit lines are
                        // configured, and then cases 90 and 101 are queued to fill the summary and
                        // show the screen.
                        graph_Flag = true;
                        viewDetail_Flag = false;

                        checkPermission();

                        graphToolbar = (Toolbar) findViewById(R.id.graph_toolbar);
                        setSupportActionBar(graphToolbar);
                        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
                        getSupportActionBar().setTitle("");

                        lineChart.setOnChartValueSelectedListener(ConnectActivity.this);
                        lineChart.setPinchZoom(true);
                        // With no records the chart shows the no-data text, but the data sets
                        // below are still built from the entry lists.
                        if (graphData.size() == 0) {
                            lineChart.setNoDataText(getString(R.string.no_data));
                            lineChart.invalidate();
                        }

                        lineDataSet_temp = new LineDataSet(entries_temp, getString(R.string.temp) + "(" + unit + ")");
                        lineDataSet_temp.setLineWidth(1.5f);
                        lineDataSet_temp.setCircleRadius(2.5f);
                        lineDataSet_temp.setCircleColor(Color.parseColor("#FFFF0000"));
                        lineDataSet_temp.setCircleColorHole(Color.RED);
                        lineDataSet_temp.setColor(Color.parseColor("#FFCC0000"));
                        lineDataSet_temp.setDrawCircleHole(true);
                        lineDataSet_temp.setDrawCircles(true);
                        lineDataSet_temp.setDrawValues(false);
                        lineDataSet_temp.setDrawHighlightIndicators(true);
                        lineDataSet_temp.setHighLightColor(Color.parseColor("#11aa11"));

                        lineDataSet_humid = new LineDataSet(entries_humid, getString(R.string.rh) + "(%)");
                        lineDataSet_humid.setAxisDependency(YAxis.AxisDependency.RIGHT);
                        lineDataSet_humid.setLineWidth(1.5f);
                        lineDataSet_humid.setCircleRadius(1.5f);
                        lineDataSet_humid.setCircleColor(Color.parseColor("#FF0000FF"));
                        lineDataSet_humid.setCircleColorHole(Color.BLUE);
                        lineDataSet_humid.setColor(Color.parseColor("#FF0000CC"));
                        lineDataSet_humid.setDrawCircleHole(true);
                        lineDataSet_humid.setDrawCircles(true);
                        lineDataSet_humid.setDrawValues(false);
                        lineDataSet_humid.setDrawHighlightIndicators(true);
                        lineDataSet_humid.setHighLightColor(Color.parseColor("#11aa11"));
                        Legend legend = lineChart.getLegend();
                        legend.getEntries();
                        LegendEntry[] legendEntry = new LegendEntry[2];
                        legendEntry[0] = new LegendEntry(getString(R.string.temp) + "(" + unit + ")", Legend.LegendForm.CIRCLE, 8f, 2f, null, Color.RED);
                        legendEntry[1] = new LegendEntry(getString(R.string.rh) + "(%)", Legend.LegendForm.CIRCLE, 5f, 2f, null, Color.BLUE);
                        legend.setCustom(legendEntry);
                        legend.setEnabled(true);

                        LineData data = new LineData();
                        data.addDataSet(lineDataSet_temp);
                        data.addDataSet(lineDataSet_humid);
                        lineChart.setData(data);

                        XAxis xAxis = lineChart.getXAxis();
                        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                        xAxis.setTextColor(Color.BLACK);
                        xAxis.setAvoidFirstLastClipping(true);
                        xAxis.setGridColor(Color.parseColor("#FF555555"));
                        xAxis.enableGridDashedLine(8f, 24f, 0f);
                        xAxis.setLabelCount(3, false);
                        // Maps an x value to its label by truncating it to an index. A value past
                        // the end returns the last label; with 5 labels, a value of 6 gives label
                        // 4.
                        xAxis.setValueFormatter(new IAxisValueFormatter() { // x축 데이터를 변경하기 위함
                            @Override
                            public String getFormattedValue(float value, AxisBase axis) {
                                if ((int) value >= xAxisLabel.size()) {
                                    return xAxisLabel.get(xAxisLabel.size() - 1);
                                } else {
                                    return xAxisLabel.get((int) value);
                                }
                            }
                        });

                        YAxis leftAxis = lineChart.getAxisLeft();
                        leftAxis.setTextColor(Color.RED);
                        leftAxis.setDrawGridLines(false);
                        float temp_max = upDataPro.getMax_Threshold_Temp();
                        float temp_min = upDataPro.getMin_Threshold_Temp();
                        float humi_max = upDataPro.getMax_Threshold_Humid();
                        float humi_min = upDataPro.getMin_Threshold_Humid();

                        temp_max = toDisplayFormat(temp_max, unit);
                        temp_min = toDisplayFormat(temp_min, unit);

                        // The temperature axis top is the larger of the highest reading and the
                        // upper limit, plus 10%. For negative values the factor 0.9 moves the top
                        // toward zero, i.e. upward: -10 becomes -9.
                        if (maxTemp > temp_max) {
                            leftAxis.setAxisMaximum(maxTemp * 1.1f);
                            if (maxTemp < 0) {
                                leftAxis.setAxisMaximum(maxTemp * 0.9f);
                            }
                        } else {
                            leftAxis.setAxisMaximum(temp_max * 1.1f);
                            if (temp_max < 0) {
                                leftAxis.setAxisMaximum(temp_max * 0.9f);
                            }
                        }
                        // The bottom works the same way in reverse: 0.9 for positive values and
                        // 1.1 for negative ones. A low of 5 gives 4.5; a low of -20 gives -22.
                        if (minTemp < temp_min) {
                            leftAxis.setAxisMinimum(minTemp * 0.9f);
                            if (minTemp < 0) {
                                leftAxis.setAxisMinimum(minTemp * 1.1f);
                            }
                        } else {
                            leftAxis.setAxisMinimum(temp_min * 0.9f);
                            if (temp_min < 0) {
                                leftAxis.setAxisMinimum(temp_min * 1.1f);
                            }
                        }
                        leftAxis.setGranularity(0.01f);

                        // Limit lines sit at the converted thresholds, and their labels show the
                        // values truncated to whole numbers.
                        LimitLine llx1 = new LimitLine(temp_max, getString(R.string.maximum_temp) + "(" + ((int) temp_max) + unit + ")");
                        llx1.setLineColor(Color.RED);
                        llx1.setLineWidth(1f);
                        llx1.setTextColor(Color.BLACK);
                        llx1.setTextSize(10f);
                        llx1.enableDashedLine(8f, 24f, 12f);
                        llx1.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_BOTTOM);
                        leftAxis.addLimitLine(llx1);

                        LimitLine llx2 = new LimitLine(temp_min, getString(R.string.minimum_temp) + "(" + ((int) temp_min) + unit + ")");
                        llx2.setLineColor(Color.RED);
                        llx2.setLineWidth(1f);
                        llx2.setTextColor(Color.BLACK);
                        llx2.setTextSize(10f);
                        llx2.enableDashedLine(8f, 24f, 12f);
                        llx2.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
                        leftAxis.addLimitLine(llx2);

                        YAxis rightAxis = lineChart.getAxisRight();
                        rightAxis.setTextColor(Color.BLUE);
                        rightAxis.setDrawLabels(true);
                        rightAxis.setDrawAxisLine(true);
                        rightAxis.setDrawGridLines(false);
                        // The humidity axis uses the same 10% margins without sign handling, since
                        // only the plain factors are applied.
                        if (maxHumid > humi_max) {
                            rightAxis.setAxisMaximum(maxHumid * 1.1f);
                        } else {
                            rightAxis.setAxisMaximum(humi_max * 1.1f);
                        }
                        if (minHumid < humi_min) {
                            rightAxis.setAxisMinimum(minHumid * 0.9f);
                        } else {
                            rightAxis.setAxisMinimum(humi_min * 0.9f);
                        }
                        rightAxis.setGranularity(0.01f);

                        // Humidity limit lines are placed at the truncated threshold, so 45.8
                        // draws the line at 45.
                        LimitLine llr1 = new LimitLine((int) humi_max, getString(R.string.maximum_humidity) + "(" + ((int) humi_max) + "%)");
                        llr1.setLineColor(Color.BLUE);
                        llr1.setLineWidth(1f);
                        llr1.setTextColor(Color.BLACK);
                        llr1.setTextSize(10f);
                        llr1.enableDashedLine(8f, 24f, 0f);
                        llr1.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
                        rightAxis.addLimitLine(llr1);

                        LimitLine llr2 = new LimitLine((int) humi_min, getString(R.string.minimum_humidity) + "(" + ((int) humi_min) + "%)");
                        llr2.setLineColor(Color.BLUE);
                        llr2.setLineWidth(1f);
                        llr2.setTextColor(Color.BLACK);
                        llr2.setTextSize(10f);
                        llr2.enableDashedLine(8f, 24f, 0f);
                        llr2.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
                        rightAxis.addLimitLine(llr2);

                        Description description = new Description();
                        description.setText("");
                        lineChart.setDoubleTapToZoomEnabled(false);
                        lineChart.setDrawGridBackground(false);
                        lineChart.setDescription(description);
                        lineChart.invalidate();

                        marker.setChartView(lineChart);
                        lineChart.setMarker(marker);
                        // Case 90 is queued before case 101, so the summary labels are filled
                        // before the graph screen appears.
                        Message computeDone2 = bHandler.obtainMessage(90);
                        bHandler.sendMessage(computeDone2);

                        Message computeDone3 = bHandler.obtainMessage(101);
                        bHandler.sendMessage(computeDone3);
                    }
                    break;

                // Fills the graph summary. It depends on case 51 having set activeTime_string,
                // myTimeZone, the zone values and string_graph_logging_interval.
                case 90: // 그래프 화면 정보 표시
                    graph_productName.setText(product_name[1]);

                    if(sensingTempFlag == 0 && sensingHumidFlag == 0)
                        graph_sensorStatus.setText(getString(R.string.sensing_success));
                    else
                        graph_sensorStatus.setText(getString(R.string.sensing_fail));

                    if(deliveryStatusFlag == 0)
                        graph_deliveryStatus.setText(getString(R.string.off));
                    else if(deliveryStatusFlag == 1)
                        graph_deliveryStatus.setText(getString(R.string.delivery_delay));
                    else if(deliveryStatusFlag == 2)
                        graph_deliveryStatus.setText(getString(R.string.delivery_in_progress));
                    else if(deliveryStatusFlag == 3)
                        graph_deliveryStatus.setText(getString(R.string.delivery_completed));

                    // Elapsed time since activation in seconds. For example, 90,061 s is 1 day,
                    // 3,661 s left gives 1 hour, 61 s left gives 1 minute and 1 second. Days are
                    // printed only when above zero.
                    nowTime = getLongCurrentUTC()/1000 - upDataPro.getActiveTime();
                    long days = nowTime / (24*60*60);
                    long hours = (nowTime % (24*60*60)) / (60*60);
                    long minutes = ((nowTime % (24*60*60)) % (60*60)) /60;
                    long seconds = ((nowTime % (24*60*60)) % (60*60)) %60;
                    if(days > 0)
                        graph_spendTime.setText( days + getString(R.string.days) + " " + hours + getString(R.string.hours) + " " + minutes + getString(R.string.minutes) + " " + seconds + getString(R.string.seconds));
                    else
                        graph_spendTime.setText( hours + getString(R.string.hours) + " " + minutes + getString(R.string.minutes) + " " + seconds + getString(R.string.seconds));

                    carInformation.setText(mDeviceAddress);
                    // Zone labels repeat the rules of case 51. The destination time is printed
                    // only when end_logger is above zero, and shows "-" otherwise.
                    if( timezone_list_number_ConnectActivity == 0 ){
                        stopTime_long = stopTime + myTimeZone.getRawOffset();

                        if ( myTimeZone_value == 9 ) {
                            if (myTimeZone.getID().equals("Asia/Seoul")) {
                                graph_startTime.setText(activeTime_string + "(KST)");
                                if(end_logger > 0)
                                    graph_destTime.setText( simpleDateFormat_year.format(stopTime_long) + "(KST)");
                                else
                                    graph_destTime.setText( "-");
                            } else {
                                graph_startTime.setText(activeTime_string + "(UTC+9:00)");
                                if(end_logger > 0)
                                    graph_destTime.setText( simpleDateFormat_year.format(stopTime_long) + "(UTC+9:00)");
                                else
                                    graph_destTime.setText( "-");
                            }
                        }
                        else if( myTimeZone_value > 0) {
                            if(Math.abs(myTimeZone_value-(int)myTimeZone_value) > 0 ) {

                                graph_startTime.setText(activeTime_string + "(UTC+" + (int)myTimeZone_value + ":" + (int)((myTimeZone_value-(int)myTimeZone_value)*60) + ")");
                                if(end_logger > 0)
                                    graph_destTime.setText( simpleDateFormat_year.format(stopTime_long) + "(UTC+" + (int)myTimeZone_value + ":" + (int)((myTimeZone_value-(int)myTimeZone_value)*60) + ")");
                                else
                                    graph_destTime.setText( "-");

                            }
                            else{
                                graph_startTime.setText(activeTime_string + "(UTC+" + (int)myTimeZone_value +":00)");
                                if(end_logger > 0)
                                    graph_destTime.setText( simpleDateFormat_year.format(stopTime_long) + "(UTC+" + (int)myTimeZone_value +":00)");
                                else
                                    graph_destTime.setText( "-");
                            }
                        }
                        else if ( myTimeZone_value == 0 ){
                            graph_startTime.setText(activeTime_string + "(UTC+0:00)");
                            if(end_logger > 0)
                                graph_destTime.setText( simpleDateFormat_year.format(stopTime_long) + "(UTC+0:00)");
                            else
                                graph_destTime.setText( "-");
                        }
                        else if(Math.abs(myTimeZone_value-(int)myTimeZone_value) > 0 ) {

                            graph_startTime.setText(activeTime_string + "(UTC" + (int)myTimeZone_value + ":" + (int)(Math.abs((myTimeZone_value-(int)myTimeZone_value)*60)) + ")");
                            if(end_logger > 0)
                                graph_destTime.setText( simpleDateFormat_year.format(stopTime_long) + "(UTC" + (int)myTimeZone_value + ":" + (int)(Math.abs((myTimeZone_value-(int)myTimeZone_value)*60)) + ")");
                            else
                                graph_destTime.setText( "-");

                        }
                        else{
                            graph_startTime.setText(activeTime_string + "(UTC" + (int)myTimeZone_value + ":00)");
                            if(end_logger > 0)
                                graph_destTime.setText( simpleDateFormat_year.format(stopTime_long) + "(UTC" + (int)myTimeZone_value + ":00)");
                            else
                                graph_destTime.setText( "-");
                        }
                    }else if( timezone_list_number_ConnectActivity == 1 ){
                        graph_startTime.setText(activeTime_string + "(KST)");
                        if(end_logger > 0)
                            graph_destTime.setText( simpleDateFormat_year.format(stopTime_long) + "(KST)");
                        else
                            graph_destTime.setText( "-");
                    }else if( timezone_list_number_ConnectActivity == 2 ) {
                        graph_startTime.setText(activeTime_string + "(UTC)");
                        if(end_logger > 0)
                            graph_destTime.setText( simpleDateFormat_year.format(stopTime_long) + "(UTC)");
                        else
                            graph_destTime.setText( "-");
                    }else if(myTimeZone_value_select > 0 ) {
                        if(Math.abs(myTimeZone_value_select-(int)myTimeZone_value_select) > 0 ) {
                            graph_startTime.setText(activeTime_string + "(UTC+" + (int)myTimeZone_value_select + ":" + (int)((myTimeZone_value_select-(int)myTimeZone_value_select)*60) + ")");
                            if(end_logger > 0)
                                graph_destTime.setText( simpleDateFormat_year.format(stopTime_long) + "(UTC+" + (int)myTimeZone_value_select + ":" + (int)((myTimeZone_value_select-(int)myTimeZone_value_select)*60) + ")");
                            else
                                graph_destTime.setText( "-");
                        }
                        else{
                            graph_startTime.setText(activeTime_string + "(UTC+" + (int)myTimeZone_value_select +":00)");
                            if(end_logger > 0)
                                graph_destTime.setText( simpleDateFormat_year.format(stopTime_long) + "(UTC+" + (int)myTimeZone_value_select +":00)");
                            else
                                graph_destTime.setText( "-");
                        }
                    }
                    else if ( myTimeZone_value_select == 0 ){
                        graph_startTime.setText(activeTime_string + "(UTC+0:00)");
                        if(end_logger > 0)
                            graph_destTime.setText( simpleDateFormat_year.format(stopTime_long) +  "(UTC+0:00)");
                        else
                            graph_destTime.setText( "-");
                    }
                    else if(Math.abs(myTimeZone_value_select-(int)myTimeZone_value_select) > 0 ) {

                        graph_startTime.setText(activeTime_string + "(UTC" + (int)myTimeZone_value_select + ":" + (int)(Math.abs((myTimeZone_value_select-(int)myTimeZone_value_select)*60)) + ")");
                        if(end_logger > 0)
                            graph_destTime.setText( simpleDateFormat_year.format(stopTime_long) + "(UTC" + (int)myTimeZone_value_select + ":" + (int)(Math.abs((myTimeZone_value_select-(int)myTimeZone_value_select)*60)) + ")");
                        else
                            graph_destTime.setText( "-");

                    }
                    else{
                        graph_startTime.setText(activeTime_string + "(UTC" + (int)myTimeZone_value_select + ":00)");
                        if(end_logger > 0)
                            graph_destTime.setText( simpleDateFormat_year.format(stopTime_long) + "(UTC" + (int)myTimeZone_value_select + ":00)");
                        else
                            graph_destTime.setText( "-");
                    }

                    graph_logging_interval.setText(string_graph_logging_interval + getString(R.string.minutes));
                    graph_battery.setText(string_graph_battery + "%");

                    graph_tempRange.setText(toDisplayFormat(upDataPro.getMin_Threshold_Temp(), unit) + "~" + toDisplayFormat(upDataPro.getMax_Threshold_Temp(),unit) + unit + ") ");
                    graph_humidRange.setText((int)upDataPro.getMin_Threshold_Humid() + "~" + (int)upDataPro.getMax_Threshold_Humid() + "%)");
                    // All statistics are printed with two decimals, e.g. 21.456 shows as 21.46.
                    DecimalFormat dFormat = new DecimalFormat("0.00");
                    graph_averageTemp.setText(dFormat.format(averageTemp) + unit);
                    graph_averageHumid.setText(dFormat.format(averageHumid) + "%");
                    graph_minTemp.setText(dFormat.format(minTemp) + unit);
                    graph_minHumid.setText(dFormat.format(minHumid) + "%");
                    graph_maxTemp.setText(dFormat.format(maxTemp) + unit);
                    graph_maxHumid.setText(dFormat.format(maxHumid) + "%");
                    break;

                // Pre-alarm temperature limits read. Success fills the labels in the display unit
                // and raises the pre-alarm humidity read.
                case 34: // 프리알람 온도 문턱 값 확인
                    timeout_ = false;
                    timeoutCount = 0;
                    if (msg.getData().getInt("message") == 1) {
                        lowTempPreThreshold.setText(toDisplayFormat(upDataPro.getMin_Prethreshold_Temp(), unit) + unit);
                        highTempPreThreshold.setText(toDisplayFormat(upDataPro.getMax_Prethreshold_Temp(), unit) + unit);
                        doGetPreThresholdHumid_ = true;
                    } else if (msg.getData().getInt("message") == 0) {
                        Log.d("GET_PRE_THRESHOLD_TEMP","실패");
                        endConnection();
                        Toast.makeText(thisActivity, ConnectActivity.this.getString(R.string.failed_to_read_data), Toast.LENGTH_SHORT).show();
                    }
                    break;

                // Pre-alarm humidity limits read. Success shows them as whole percents and raises
                // the saved logging data read, the last step of the read chain.
                case 35: // 프리알람 습도 문턱 값 확인
                    timeout_ = false;
                    timeoutCount = 0;
                    if (msg.getData().getInt("message") == 1) {
                        lowRHPreThreshold.setText((int)upDataPro.getMin_Prethreshold_Humid()+"%");
                        highRHPreThreshold.setText((int)upDataPro.getMax_Prethreshold_Humid()+"%");
                        doGetSavedLoggingData_ = true;
                    } else if (msg.getData().getInt("message") == 0) {
                        Log.d("GET_PRE_THRESHOLD_HUMID","실패");
                        endConnection();
                        Toast.makeText(thisActivity, ConnectActivity.this.getString(R.string.failed_to_read_data), Toast.LENGTH_SHORT).show();
                    }
                    break;

                // App configuration written. Success raises the logging start step of
                // SettingDeviceActivity; the timer is stopped only on success.
                case 50:
                    if(msg.getData().getInt("message") == 1){
                        timeout_ = false;
                        timeoutCount = 0;
                        SettingDeviceActivity.set_loggingStart_ = true;
                        Log.d("SET_APP_CONFIG","성공");
                    }else if(msg.getData().getInt("message") == 0){
                        Log.d("SET_APP_CONFIG","실패");
                        SettingDeviceActivity.set_fail_ = true;
                    }
                    break;

                // Pushes the current PDF progress into the dialog built by case 96.
                case 94:
                    circleProgressBar.setProgress(pdf_loading_value);
                    break;

                case 72:
                    if (lineChart.isDrawMarkersEnabled()) {
                        lineChart.highlightValue(null);
                    }
                    break;

                // Replays the chart along the x axis over 2000 ms.
                case 95:
                    lineChart.animateX(2000);
                    break;

                case 76:
                    pdfDialog.dismiss();
                    break;

                // PDF creation: the map is re-centred, the back button is blocked, and a
                // non-cancellable dialog with a circular progress bar is shown. Case 94 updates it
                // and case 76 closes it.
                case 96: // PDF 생성 다이얼로그 표시
                    if(gpsData != null) {
                        CameraPosition pdfCameraPosition = new CameraPosition.Builder()
                                .target(gpsData)
                                .bearing(0f)
                                .tilt(0f)
                                .zoom(9)
                                .build();
                        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(pdfCameraPosition));
                    }
                    backBtnFlag_ = false;
                    mBuilder = new AlertDialog.Builder(ConnectActivity.this);
                    dialogView = getLayoutInflater().inflate(R.layout.circleprogressbar, null);
                    circleProgressBar = (CircleProgressBar) dialogView.findViewById(R.id.circlebar);
                    circleProgressBar.setProgress(pdf_loading_value);
                    tv_make_pdf = (TextView) dialogView.findViewById(R.id.tv_make_pdf);
                    tv_make_pdf.setText(getString(R.string.creating_pdf));
                    mBuilder.setView(dialogView);
                    pdfDialog = mBuilder.create();
                    pdfDialog.setCancelable(false);
                    pdfDialog.show();
                    break;

                // Requests the map asynchronously, then snapshots the settings and chart layouts
                // into ARGB bitmaps. Each bitmap gets its view's background (or white if it has
                // none) before the view is drawn on top. A layout that has not been measured
                // reports size 0 and only a toast appears.
                case 75:
                    mapFragment = (SupportMapFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.map);
                    mapFragment.getMapAsync(ConnectActivity.this);
                    setting_layout = (LinearLayout) findViewById(R.id.graph_setting_layout_id);
                    chart_layout = (LinearLayout) findViewById(R.id.graph_chart_layout_id);
                    realtime_layout = (LinearLayout) findViewById(R.id.graph_realtime_layout_id);


                    if ( setting_layout.getWidth() != 0 && setting_layout.getHeight() != 0 && chart_layout.getWidth() != 0 && chart_layout.getHeight() != 0) {
                        bm_setting = Bitmap.createBitmap(setting_layout.getWidth(), setting_layout.getHeight(), Bitmap.Config.ARGB_8888);
                        bm_chart = Bitmap.createBitmap(chart_layout.getWidth(), chart_layout.getHeight(), Bitmap.Config.ARGB_8888);
                        canvas_setting = new Canvas(bm_setting);
                        canvas_chart = new Canvas(bm_chart);
                        bgdrawable_setting = setting_layout.getBackground();
                        bgdrawable_chart = chart_layout.getBackground();

                        if (bgdrawable_setting != null) {
                            bgdrawable_setting.draw(canvas_setting);
                        } else {
                            canvas_setting.drawColor(Color.WHITE);
                        }
                        setting_layout.draw(canvas_setting);

                        if (bgdrawable_chart != null) {
                            bgdrawable_chart.draw(canvas_chart);
                        } else {
                            canvas_chart.drawColor(Color.WHITE);
                        }
                        chart_layout.draw(canvas_chart);
                    } else {
                        Toast.makeText(thisActivity, getString(R.string.unable_to_open_the_file), Toast.LENGTH_SHORT).show();
                    }
                    break;

                // Cases 67 and 78 both append to the first table.
                case 67:
                    tbl_realtime.addView((TableRow)msg.obj);
                    break;

                case 78:
                    tbl_realtime.addView((TableRow)msg.obj);
                    break;

                case 68:
                    tbl_realtime2.addView((TableRow)msg.obj);
                    break;

                case 69:
                    tbl_realtime3.addView((TableRow)msg.obj);
                    break;

                case 70:
                    tbl_realtime4.addView((TableRow)msg.obj);
                    break;

                // One message carries a row for each of the four tables, in the order of the
                // tables; the list needs at least four views.
                case 81:
                    List<View> tb = (List<View>) msg.obj;
                    tbl_realtime.addView(tb.get(0));
                    tbl_realtime2.addView(tb.get(1));
                    tbl_realtime3.addView(tb.get(2));
                    tbl_realtime4.addView(tb.get(3));
                    break;

                // Offers to open the saved PDF with OpenPDF; cancel just closes the dialog.
                case 82:
                    AlertDialog.Builder dlg = new AlertDialog.Builder(ConnectActivity.this);
                    dlg.setTitle(getString(R.string.saved_pdf_file));
                    dlg.setMessage(getString(R.string.do_you_want_to_open_the_pdf_file));
                    dlg.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            OpenPDF();
                            dialog.dismiss();
                        }
                    });

                    dlg.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dlg.show();

                    break;

                case 80:
                    Toast.makeText(thisActivity, getString(R.string.unable_to_open_the_file), Toast.LENGTH_SHORT).show();
                    break;

                // Connection progress dialog showing dialogMsg. A touch outside cancels it, and
                // the cancel listener then either asks whether to stop the connection or shows the
                // dialog again.
                case 83:
                    progressDialog = new ProgressDialog(ConnectActivity.this);
                    progressDialog.setMessage(dialogMsg);
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(true);
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if(connect_alert_flag) {
                                connect_alert = new AlertDialog.Builder(ConnectActivity.this).create();
                                connect_alert.setTitle(getString(R.string.connect_stop));
                                connect_alert.setMessage(getString(R.string.do_you_want_to_stop_the_connection));
                                connect_alert.setCancelable(false);
                                connect_alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                        }
                                        dialog.dismiss();
                                        endConnection();
                                    }
                                });
                                connect_alert.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        progressDialog.show();
                                        dialog.dismiss();
                                    }
                                });
                                connect_alert.show();
                            }
                            else{
                                // Outside cancelling is turned off before the dialog is re-shown,
                                // so it cannot be dismissed this way a second time.
                                progressDialog.setCanceledOnTouchOutside(false);
                                if(progressDialog != null) {
                                    progressDialog.show();
                                }
                            }
                        }
                    });
                    progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Horizontal);
                    progressDialog.show();
                    break;

                // Updates the text of the dialog made by case 83, which must already exist.
                case 84:
                    progressDialog.setMessage(dialogMsg);
                    break;

                // These codes need no action but must stay listed so they do not reach the
                // throwing default branch.
                case 85:
                    break;

                case 86:
                    break;

                case 89:
                    break;

                case 91:
                    break;

                case 93:
                    break;

                case 87:
                    Toast.makeText(ConnectActivity.this, getString(R.string.setting12), Toast.LENGTH_SHORT).show();
                    lastTimerCount = false;
                    break;

                case 88:
                    Toast.makeText(ConnectActivity.this, getString(R.string.setting11), Toast.LENGTH_LONG).show();
                    lastTimerCount = true;
                    break;

                // Network failure while stopping. Retry sets server_retry_stop_ and closes the
                // dialog; OK ends the connection.
                case 52: // 네트워크 연결 실패
                    AlertDialog.Builder networkFailBuilder = new AlertDialog.Builder(ConnectActivity.this);
                    ad = networkFailBuilder.create();
                    ad.setTitle(getString(R.string.network_connection_fail));
                    ad.setMessage(getString(R.string.trun_on_the_network_again_and_stop_sensing_again));
                    ad.setCancelable(false);
                    ad.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.retry), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            server_retry_stop_ = true;
                            dialog.dismiss();
                        }
                    });
                    ad.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            endConnection();
                            dialog.dismiss();
                        }
                    });
                    ad.show();
                    break;

                // All-success dialog that keeps the session open: OK marks activeStop_Response_
                // and sets the email flag.
                case 110:
                    AlertDialog.Builder ad6 = new AlertDialog.Builder(ConnectActivity.this);
                    ad6.setTitle(getString(R.string.connection_complete_title));
                    ad6.setMessage(getString(R.string.connection_complete_allsuccess));
                    ad6.setCancelable(false);
                    ad6.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activeStop_Response_ = true;
                            global.setEmailFlag(true);
                            dialog.dismiss();
                        }
                    });
                    ad6.show();
                    break;

                // Server-failed and logger-failed results each show a completion dialog whose OK
                // ends the connection.
                case 108:
                    AlertDialog.Builder ad3 = new AlertDialog.Builder(ConnectActivity.this);
                    ad3.setTitle(getString(R.string.connection_complete_title));
                    ad3.setMessage(getString(R.string.connection_complete_serverfail));
                    ad3.setCancelable(false);
                    ad3.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            endConnection();
                            dialog.dismiss();
                        }
                    });
                    ad3.show();
                    break;

                case 107:
                    AlertDialog.Builder ad4 = new AlertDialog.Builder(ConnectActivity.this);
                    ad4.setTitle(getString(R.string.connection_complete_title));
                    ad4.setMessage(getString(R.string.connection_complete_loggerfail));
                    ad4.setCancelable(false);
                    ad4.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            endConnection();
                            dialog.dismiss();
                        }
                    });
                    ad4.show();
                    break;

                // All-failed result: the progress dialog closes and the message is shown, but the
                // connection stays open.
                case 109:
                    if(progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    AlertDialog.Builder ad5 = new AlertDialog.Builder(ConnectActivity.this);
                    ad5.setTitle(getString(R.string.connection_complete_title));
                    ad5.setMessage(getString(R.string.connection_complete_allfail));
                    ad5.setCancelable(false);
                    ad5.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    ad5.show();
                    break;
                // Any unlisted message number throws here, stopping the app on the handler's
                // thread.
                default:
                    throw new IllegalStateException("Unexpected value: " + msg.what);
            }
            return false;
        }
    });
}
