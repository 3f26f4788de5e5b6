/*
 * Holds the state of an Android activity that works with a Bluetooth LE device through a
 * BluetoothGatt handle, together with the device's discovered GATT services and characteristics. A
 * large set of boolean flags, counters and timeout values forms the control state that the
 * activity's logic reads and sets. The same instance keeps the widgets and data for an
 * MPAndroidChart line chart, four table layouts, a Google map, bitmaps, files and iText images.
 * The Bluetooth, chart, map and report parts share state only through these fields. Several fields
 * are static, so their values are shared by every instance and by other classes.
 */
package com.evterel.dms.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dinuscxj.progressbar.CircleProgressBar;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.itextpdf.text.Image;
import com.evterel.dms.BleService.FMSDownDataPro;
import com.evterel.dms.BleService.FMSUpDataPro;
import com.evterel.dms.BleService.SavedLoggingData;
import com.evterel.dms.Common.GlobalVariables;
import com.evterel.dms.Graph.GraphMarkerView;
import com.evterel.dms.UPLoadService.UPLoadService;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import android.util.Log;
import com.google.zxing.integration.android.IntentIntegrator;
import com.evterel.dms.Common.NetworkStatus;
import com.evterel.dms.R;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.Locale;
import android.app.ActivityManager;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuInflater;
import androidx.core.content.FileProvider;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.PolylineOptions;
import com.itextpdf.text.Document;
import com.itextpdf.text.pdf.PdfWriter;
import android.os.SystemClock;
import android.view.MenuItem;
import com.evterel.dms.AutoSyncService.AutoSyncActivity;
import com.evterel.dms.BleService.BluetoothUtils;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.view.MotionEvent;
import com.github.mikephil.charting.highlight.Highlight;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.evterel.dms.Common.Constants;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.UUID;

/**
 * The activity is its own map-ready callback and chart selection listener. Case 75 passes this
 * instance to getMapAsync and case 77 registers it on lineChart, so those interface methods run on
 * the same object whose fields the handler fills and reads.
 */
/**
 * Also implements the chart value-selection and map-ready callbacks, so it can act as the listener
 * for chart and map views.
 */
/**
 * Screen that shows the graph and the tabular log for one logging session; fields hold the
 * widgets, thresholds and running statistics that Graph fills in a single pass.
 */
/**
 * Implementing OnMapReadyCallback means the Google Maps SDK hands the GoogleMap to onMapReady
 * after a map fragment's getMapAsync call completes. Implementing OnChartValueSelectedListener
 * lets an MPAndroidChart chart report selections through onValueSelected and onNothingSelected on
 * this same instance.
 */
public class ConnectActivity extends AppCompatActivity implements OnMapReadyCallback, OnChartValueSelectedListener {

    /**
     * Not static, so each instance holds its own copy; the value is the class's simple name,
     * without the package prefix.
     */
    private final String TAG = ConnectActivity.class.getSimpleName();

    // Bluetooth Adapter
    private BluetoothAdapter mBluetoothAdapter;
    // Device connect call back
    /**
     * Single callback instance passed to every connectGatt call, so a reconnect after a retry
     * reports to the same object.
     */
    final GattClientCallback gatt_client_cb = new GattClientCallback();
    // Bluetooth device
    /**
     * Ble Device 객체
     */
    public BluetoothDevice ble_device;
    /**
     * Object fields without an initializer, such as this handle and the device fields, start as
     * null, so any use before assignment needs a null check.
     */
    /**
     * Current GATT handle; it is null until the delayed connect runs and after
     * disconnectGattServer, and teardown and sends check it first.
     */
    /**
     * GATT handle used for every write and descriptor call; the callbacks check it for null before
     * calling disconnectGattServer.
     */
    private BluetoothGatt ble_gatt_;
    /**
     * These four fields are public and not final, so other classes can read and change them
     * directly; the strings start null, the int starts at 0 and the boolean starts at false.
     */
    /**
     * Shown as the MAC on the detail screen in case 79 and as carInformation on the graph screen
     * in case 90.
     */
    public String mDeviceAddress;
    /**
     * 접속할 BLE 장비의 이름과 주소
     */
	// Variable for StartActivity Intent
    public String mDeviceName;
    /**
     * Device state code. Only values 1 and 4 let the saved-log read proceed, and the email path
     * below forces it to 4.
     */
    public int mDeviceStatus;
    /**
     * Report mode. In this mode case 28 skips the ready request, case 51 only raises sendEmail_,
     * and case 6 asks the server for a report instead of writing and uploading a CSV.
     */
    public boolean mSendEmail;
    // 블루투스 Service 리스트
    private ArrayList<BluetoothGattService> mGattServices = new ArrayList<BluetoothGattService>();

    // master 서비스 선언
    private BluetoothGattService mDefaultService = null;

    // master 서비스의 캐릭터리스틱 선언
    private ArrayList<BluetoothGattCharacteristic> mGattCharacteristics = new ArrayList<BluetoothGattCharacteristic>();
    //쓰기 리스트
    private ArrayList<BluetoothGattCharacteristic> mWritableCharacteristics = new ArrayList<BluetoothGattCharacteristic>();
    // master 캐릭터 리스틱 선언
    /**
     * Set in checkGattServices to the last characteristic that supports notify, write and read.
     */
    private BluetoothGattCharacteristic mDefaultChar = null;

    /**
     * elapsedRealtime of the last accepted menu or back press, used by the 1000 ms duplicate-press
     * guard.
     */
    /**
     * Time, from SystemClock.elapsedRealtime, of the last touch accepted by onTouchEvent; used for
     * its one-second debounce.
     */
    private long lastClickTime = 0L;

    // Control flag
    /**
     * sendMessage refuses to write while this is false; disconnectGattServer clears it.
     */
    /**
     * Set to true only when a connection event arrives with success status and STATE_CONNECTED.
     */
    private boolean connected_;
    /**
     * connected_ and this flag have no initializer, but as instance booleans they still begin
     * false, the same as the flags below that state false explicitly.
     */
    /**
     * Server&Logger Divide
     */
    private boolean divide_;
    /**
     * These flags are one-shot commands that the task performs and clears within a tick.
     * initGraph_, activeStop_Response_ and checkTimer_ are the exceptions: they persist across
     * ticks until the stop_ block clears them.
     */
    private boolean doGetProductNum_ = false;
    private boolean doGetActiveTime_ = false;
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
    private boolean doGetPreThresholdTemp_ = false;
    private boolean doGetPreThresholdHumid_ = false;
    /**
     * Raised in case 6 once the saved records have been stored into graphData. Without a network
     * that happens right away; with a network it happens after the CSV write, and it is skipped
     * when end_logger is above zero.
     */
    private boolean doGetRealTimeData_ = false;
	/**
	 * All of these are set back to false in onCreate before Connect runs, so a reopened screen
	 * never inherits values from a previous instance's fields.
	 */
    private boolean start_ = false;
    private boolean stop_ = false;
    /**
     * viewDetail_ and deviceSetting_ are the two outcomes case 51 picks from logger_status. A
     * value of -1 leads to deviceSetting_, while 0 or 1 lead to viewDetail_ together with
     * doGetSavedLoggingData_.
     */
    private boolean viewDetail_ = false;
    private boolean viewDetailRetry_ = false;
    private boolean deviceSetting_ = false;
    private boolean doGetSavedLoggingData_ = false;
    private boolean graph_ = false;
    private boolean pdf_ = false;
    /**
     * False while the graph is being drawn (case 97) or a PDF is being made (case 96). It becomes
     * true once the detail screen appears after the first live reading (case 4) or the graph
     * screen is shown (case 101).
     */
    /**
     * Gates leaving the detail view; it is false while a graph is requested and true once a
     * teardown has begun.
     */
    private boolean backBtnFlag_ = false;
    private boolean initGraph_ = false;
    /**
     * When false, case 77 only re-shows an existing chart and moves the map camera. When true, it
     * builds the data sets, legend, axes, limit lines and marker from scratch.
     */
    /**
     * When false, Graph skips the whole rebuild and only posts message 77.
     */
    private boolean initGraphFlag_;
    private boolean graph_to_back_flag;
    /**
     * lastTimerCount is a boolean, not a number; it is a separate value from the int field
     * TimerCount declared further down.
     */
    /**
     * Set to false by case 87 and to true by case 88, alongside their toasts.
     */
    /**
     * While true, every touch posts message 87 to bHandler in addition to resetting TimerCount.
     */
    private boolean lastTimerCount;
    private boolean checkTimer_ = false;
    private boolean activeStop_ = false;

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
    private boolean graph_Click_Flag = false;
    private boolean pdf_Click_Flag = false;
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
    private boolean retry_ = false;
    /**
     * These counters are public, start at 0, and can be changed by other classes as well as by
     * this one.
     */
    /**
     * Counts stop_ passes. Only the first pass, where the incremented value is 1 and so below 2,
     * disconnects the GATT server.
     */
    /**
     * Incremented before each teardown in onDestroy and endConnection; disconnectGattServer is
     * only called while it is below 2 and resets it to 0.
     */
    /**
     * Counts failed connections, failed writes and disconnects together; disconnectGattServer is
     * called only while the incremented count is below 2, so only the first such event triggers
     * it.
     */
    public int disconnectCount = 0;
    /**
     * Retry number for the current run of failures, from 0 to 3; the value 3 selects the give-up
     * branch, which posts message 2.
     */
    public int retryCount = 0;
    /**
     * Reply timeout, armed by setting timeout_ and zeroing timeoutCount. It fires on the sixth
     * tick after arming: the count goes 1 to 6, and 6 > 5.
     */
    /**
     * 응답 실패에 대한 Time Out Flag
     */
	/**
	 * timeout_ and timeoutCount are public, though no other class reads them. The Ready
	 * handler sets timeout_ true and the count to 0 after asking for saved data; a successful
	 * Enroll with isSetting false clears both.
	 */
    public boolean timeout_ = false;
    /**
     * Counts waits for a response while timeout_ is true. Almost every response case clears
     * timeout_ and resets the count, so any reply ends the wait. The register, stop and resume
     * buttons of case 51 set timeout_ to true and the count to 0 right after sending.
     */
    public int timeoutCount = 0;
    /**
     * Both page values are package-private and not final, so they keep these starting values only
     * until something reassigns them.
     */
    /**
     * Each realtime PDF slice is numOfPage height units tall, and a full page covers dataNumOfPage
     * samples; layoutToImage divides the realtime layout height by the total unit count to get
     * heightOfNum.
     */
    int numOfPage = 101;
    /**
     * Samples per block. Each block gets a fresh header set and is spread over four tables of 100
     * rows each, so the four quarter ranges must add up to this value.
     */
    int dataNumOfPage = 400;
    /**
     * Chosen in case 51 from logger_status (-1 gives 0, 0 gives 2, 1 gives 1), then turned into
     * the delivery status text by case 90.
     */
    private int deliveryStatusFlag = 0;
    /**
     * End-of-session outcome pair, read when a timeout fires with end_logger above zero. The
     * _dialog copies are consumed separately at the top of each tick.
     */
    /**
     * serverDone_ and loggerDone_ are both set when the all-success dialog of case 104 is
     * confirmed. serverDone_ is set when an end-of-session send succeeds, and loggerDone_ and
     * loggerDone_dialog when a stop succeeds in case 15 with end_logger above zero.
     */
    private boolean serverDone_ = false;
    private boolean loggerDone_ = false;
    private boolean serverDone_dialog = false;
    private boolean loggerDone_dialog = false;
    /**
     * Zero makes endConnection report DEVICE_EMAIL_STATUS 3 and skip every statistics extra.
     */
    int datasize = 0;
    private boolean reportTimeout = false;
    /**
     * Once a PDF has been written, later calls to layoutToImage skip generation and only post
     * their completion messages.
     */
    private boolean alreadyPDFSavedFlag = false;
    /**
     * Unlike the String fields without an initializer, dialogMsg and reportURL start non-null, so
     * calling a String method on them before assignment does not throw.
     */
    /**
     * Text for the connecting dialog, rebuilt with the retry number just before message 84 is
     * posted.
     */
    private String dialogMsg = "";
    /**
     * Starts at -1, which differs from every valid index of a Java list or array because those
     * begin at 0; end_logger and data_count start at 0.
     */
	/**
	 * Stays -1 until a Ready response with result "0" stores the parsed "idx" extra.
	 */
    private int data_index = -1;
    /**
     * A nonzero value selects the end-of-session path in both timeout handlers. Most outcomes
     * reset it to 0, but a successful send reply leaves it set and queues the logger stop instead.
     */
	/**
	 * On a Ready response, a value above 0 triggers the saved-log request; 0 or less sets divide_
	 * instead.
	 */
    private int end_logger = 0;
    private boolean serverSync_ = false;
    /**
     * Wait for a server send reply. Unlike timeout_, it fires after nine ticks (count > 8), and it
     * also checks send_response on every tick.
     */
    private boolean send_timeout = false;
    private int send_timeout_count = 0;
    private int data_count = 0;
    /**
     * Public status ints start at 0 and can be set from other classes.
     */
	/**
	 * Set to 0 after a successful Enroll, 1 after a successful Ready, and -1 for every other Ready
	 * result.
	 */
    public int server_status = 0;
    public int logger_status = 0;
    private boolean en_timeout = false;
    private boolean cmp_timeout = false;
    private boolean stoplogger_timeout = false;
    private boolean startlogger_timeout = false;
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
    private boolean sendEmail_ = false;
    boolean server_retry_stop_ = false;
    /**
     * These float fields have no initializer and start at 0.0f, so min, max and average values
     * read before assignment are zero.
     */
    float scaler;
    float scaler_height;
    int heightOfNum;
    float setting_temp_max;
    /**
     * Set from the device thresholds after conversion to the display unit, so they compare
     * directly with converted sample temperatures.
     */
    float setting_temp_min;
    float setting_humid_max;
    /**
     * Humidity thresholds are used as read from upDataPro, with no unit conversion.
     */
    float setting_humid_min;
    /**
     * Product serial read in case 28. It names the CSV files and goes with every ready, report,
     * send and enroll request, so those requests assume case 28 has already run.
     */
    private String barcode;
    /**
     * Minimum, maximum and average of the recorded data. Case 77 uses the temperature and humidity
     * extremes to widen the axes beyond the thresholds, and case 90 prints all six values with two
     * decimals.
     */
    /**
     * Extremes in display units, seeded from the first sample and widened as later samples arrive.
     */
    private float minTemp;
    /**
     * 그래프 최대값과 최소값 저장
     */
    private float maxTemp;
    /**
     * Running sums in display units, reset at the start of each rebuild and divided by the sample
     * count at the end.
     */
    private float totalTemp;
    private float averageTemp;
    private float minHumid;
    private float maxHumid;
    private float totalHumid;
    private float averageHumid;
    TimeZone myTimeZone;
    /**
     * Default zone offset in hours as a float, e.g. 19,800,000 ms becomes 5.5. A fractional part
     * is printed as minutes, so 5.5 shows as UTC+5:30 both here and in case 90.
     */
    /**
     * Offset of myTimeZone in hours, possibly fractional; it is read only to build the date column
     * label in mode 0, while the actual shift in mode 0 comes from getRawOffset.
     */
    float myTimeZone_value;
    /**
     * Same as myTimeZone_value, but for a zone picked from the list. It is recomputed from the
     * millisecond offset so the label matches the array entry.
     */
    /**
     * Offset in hours used only for the label when the mode is 3 or higher.
     */
    float myTimeZone_value_select;
    /**
     * Network status seen at the last upload; 3 is the value the handler treats as having no
     * network, as the toast in case 6 shows. When it was 3 and the network is now up, the upload
     * path first starts the service and registers the broadcaster, then stores the new status so
     * this happens once per recovery.
     */
    int temp_net_status;
    /**
     * Static, so one value is shared by all instances and any class can read or set it. It is set
     * to 99 once, when the class is initialized, and is not reset each time a new activity
     * instance is created.
     */
    /**
     * Static and shared across instances. Values 0 and 1 are the reply outcomes checked below; 99
     * is what the task restores after consuming one, so each reply is acted on once.
     */
    public static int send_response = 99;
    long stopTime_long;
    String activeTime_string;
    /**
     * Device active time in milliseconds. Case 51 adds the zone offset before formatting
     * activeTime_string, so after that case this field holds local wall-clock time rather than a
     * UTC instant.
     */
    long activeTime_long;
    Date utcDate;
    /**
     * 시간계산용 변수
     */
    /**
     * Elapsed time since logging began; when it is over 86400 the axis label drops the time of
     * day.
     */
    long nowTime;
    Resources res;
    Intent intent;
    Message msg;

    /**
     * A receiver registered with a Context must be passed, as the same object, to
     * unregisterReceiver, so this field keeps that reference.
     */
	/**
	 * Null means no receiver is registered. registerBroadcaster checks this to avoid a second
	 * registration, and unregisterBoradcaster sets it back to null.
	 */
    private BroadcastReceiver Connect_BroadcastReceiver = null;
    /**
     * Both this flag and sensingHumidFlag must be 0 for case 90 to report sensing success; any
     * other value shows sensing failure.
     */
    /**
     * Holds the kind of the latest out-of-range temperature seen in the table pass, not the worst
     * one; it is reset to 0 only when Graph starts a rebuild.
     */
    private int sensingTempFlag;
    /**
     * Stays 0 while every sample is inside the thresholds; EmailData sets 2 for a reading above
     * the maximum and 1 for one below the minimum.
     */
    private int sensingHumidFlag;
    private LineChart lineChart;
    /**
     * The handler shifts start and stop millisecond values by the zone offset itself and formats
     * them with this formatter. It also formats the unshifted value with a "(UTC)" suffix, so both
     * labels are correct only when this formatter prints UTC.
     */
    SimpleDateFormat simpleDateFormat_year;
    SimpleDateFormat graph_simpleDateFormat;
    Toolbar graphToolbar;
    /**
     * Looked up in case 75 and drawn into bitmaps there, so they must have been laid out with a
     * non-zero size by then.
     */
    LinearLayout chart_layout;
    ScrollView graph_scrollView;
    String st_timeStamp;
    String st_temperature;
    String st_humidity;
    /**
     * These are boxed Float values rather than float, so they start null, and unboxing them before
     * assignment throws NullPointerException.
     */
    /**
     * Temperature and humidity parsed back from their df-formatted strings, so the chart points
     * carry the same rounding as the text shown in the table.
     */
    Float fl_temperature;
    Float fl_humidity;
    long graphDataTime_long;
    /**
     * Both entry lists and the axis label list stay null until they are assigned.
     */
    /**
     * Chart points for temperature and humidity. Case 77 wraps them in lineDataSet_temp and
     * lineDataSet_humid, and their x values are used as indexes into xAxisLabel by the axis
     * formatter.
     */
    /**
     * Chart series rebuilt on every initialising call; each Entry uses the sample index as x, so
     * the x axis counts samples rather than time.
     */
    List<Entry> entries_temp;
    List<Entry> entries_humid;
    LineDataSet lineDataSet_temp, lineDataSet_humid;
    /**
     * 그래프 xAxisLabel
     */
    /**
     * Axis labels, one per sample, at the same index as the matching Entry.
     */
    ArrayList<String> xAxisLabel;

    /**
     * Four tables filled with rows that arrive as msg.obj in cases 67 to 70, 78 and 81. Android
     * lets views be changed only on the thread that created them, and here the additions happen
     * inside bHandler.
     */
    TableLayout tbl_realtime, tbl_realtime2, tbl_realtime3, tbl_realtime4;
    TableRow tableRow, tableRow_head, tableRow2, tableRow_head2, tableRow3, tableRow_head3, tableRow4, tableRow_head4;
    TextView tv_date, tv_temperature, tv_humidity, tv_head_date, tv_head_temperature, tv_head_humidity,
            tv_date2, tv_temperature2, tv_humidity2, tv_head_date2, tv_head_temperature2, tv_head_humidity2,
            tv_date3, tv_temperature3, tv_humidity3, tv_head_date3, tv_head_temperature3, tv_head_humidity3,
            tv_date4, tv_temperature4, tv_humidity4, tv_head_date4, tv_head_temperature4, tv_head_humidity4;
    /**
     * The four header rows built for the current 400-sample block, sent together as one message
     * payload.
     */
    List<TableRow> tableRows_head;


    /**
     * 네트워크 상태
     */
    int net_status;
    /**
     * Result of splitting mDeviceName on "SKTS-DL_". A name such as "SKTS-DL_ABC" gives ["",
     * "ABC"], and index 1 is shown as the product name in cases 79 and 90, so the device name must
     * contain that prefix. The array built on the line before is discarded by the split.
     */
    String[] product_name;
    /**
     * A public static String, shared by every instance, that starts as null.
     */
    public static String psn;
    /**
     * Temperature unit appended to every temperature label and passed to the display conversions.
     * Case 4 parses the limit labels by splitting at ˚, so the text after the number has to begin
     * with that sign.
     */
    String unit;
    /**
     * Both unit strings use the Unicode escape U+02DA (RING ABOVE) followed by the letter, not the
     * degree sign U+00B0.
     */
    String unit_C = "\u02daC";
    /**
     * The conversion methods compare against this exact string with equals, so any other unit
     * string leaves the value in Celsius.
     */
    String unit_F = "\u02daF";
    /**
     * Static booleans start false once per class load and keep any value set by one instance for
     * every later instance.
     */
    /**
     * When false, drawGoogleMap only positions the camera and draws no markers or route.
     */
    public static boolean gpsFlag;
    public static boolean acceptGpsFlag;
    /**
     * Static, so its value is shared by every instance of the activity; it is cleared when the
     * user confirms a stop.
     */
    public static boolean realAcceptGpsFlag;
    /**
     * Static, set when the auto-receive wait passes its 180-tick limit just before endConnection
     * runs.
     */
    /**
     * Chooses where endConnection returns: AutoSyncActivity when true, NearbyDeviceActivity
     * otherwise; it is cleared after each exit.
     */
    public static boolean autoRecvstopFlag;

    /**
     * Border holders for the live values. Case 4 gives each a warning, pre-alarm or normal edge
     * drawable depending on where the reading falls.
     */
    LinearLayout realtime_layout, setting_layout, detail_temp, detail_humid;
    private UPLoadService gpsTracker;
    /**
     * SharedPreferences
     */
    private SharedPreferences userSetPreferences;
    TextView realTimeTemperature;
    TextView realTimeHumid;
    TextView deviceName;
    TextView battery;
    /**
     * 사용자 ID
     */
    private String userID;



    /**
     * These five static lists have no initializer and stay null until some code assigns them.
     * Because they are static, whatever one instance stores is seen by every other instance and by
     * other classes.
     */
	// Variable For Server Communication
    /**
     * Parallel lists read together: entry i of gps_lat, gps_lng, gps_temp, gps_humid and gps_time
     * describe one fix, stored as text and parsed only when drawn. drawGoogleMap walks them by the
     * size of gps_lng, so the others must be at least that long.
     */
    public static List<String> gps_lat;
	/**
	 * These lists are static, so every instance shares them; onCreate replaces each with a new
	 * empty list, which drops anything an earlier instance collected.
	 */
    public static List<String> gps_lng;

    public static List<String> gps_time;
    public static List<String> gps_temp;
    public static List<String> gps_humid;
    /**
     * Used by cases 77 and 96 to centre on gpsData at zoom 9 with no tilt or bearing; both skip
     * the move when gpsData is null.
     */
    private GoogleMap mMap;
    SupportMapFragment mapFragment;
    MarkerOptions markerOptions;
    LatLng gpsData = null;
    /**
     * graph
     */
    View view_detail_include, progressbar_include, graph_include, device_setting_include;
    View device_plus_setting_confirm_include, device_plus_setting_include;

    CircleProgressBar circleProgressBar;
    //Dialog
    ProgressDialog progressDialog;
    /**
     * Case 96 builds the PDF progress dialog from these fields; case 94 updates circleProgressBar
     * and case 76 dismisses pdfDialog.
     */
    AlertDialog.Builder mBuilder;
    View dialogView;
    /**
     * 로깅데이터 View Detail View 변수
     */
    TextView loggingInterval;
    TextView firmwareVersion;
    TextView mac;
    TextView highTempPreThreshold;
    TextView lowTempPreThreshold;
    TextView highRHPreThreshold;
    TextView lowRHPreThreshold;
    TextView highTempThreshold;
    /**
     * The four temperature and four humidity limit labels are also a data source: case 4 parses
     * them back to numbers to colour the live readings. Their text must start with the number,
     * followed by ˚ for temperature or % for humidity.
     */
    TextView lowTempThreshold;
    TextView highRHThreshold;
    TextView lowRHThreshold;
    TextView productName;
    TextView productNumber;
    TextView carInformation;
    TextView graph_logging_interval;
    TextView graph_tempRange, graph_humidRange;
    TextView graph_maxTemp, graph_maxHumid, graph_minTemp, graph_minHumid, graph_averageTemp, graph_averageHumid;

    TextView graph_deliveryStatus;
    TextView graph_sensorStatus;
    TextView graph_productName;
    TextView graph_battery;
    TextView graph_startTime;
    TextView graph_destTime;
    TextView graph_spendTime;
    TextView tv_make_pdf;
    /**
     * BLE Connect Alert 판단에 필요한 변수
     */
    AlertDialog connect_alert;
    AlertDialog ad = null;


    /**
     * Server sync status label. Upload results in cases 104 and 103 set it to blue success or red
     * fail; case 79 sets it to the network-failure text without a network, or "-" when
     * logger_status is 1.
     */
    TextView view_detail_server_sync_id;
    //get_startTime
    TextView startedTime_kst, startedTime_utc;
    /**
     * Decides what cancelling the case 83 progress dialog does. When true, a confirmation asks
     * whether to end the connection; when false, the progress dialog is shown again and can no
     * longer be cancelled by an outside touch.
     */
    boolean connect_alert_flag;


    /**
     * Stop time in milliseconds used for the destination time on the graph screen. That time is
     * printed only when end_logger is above zero; otherwise the label shows "-".
     */
    /**
     * Session end in milliseconds from getLongCurrentUTC, formatted into DEVICE_DEST_TIME.
     */
    private long stopTime;


    /**
     * view_details
     */
    Toolbar viewDetailToolbar;
    /**
     * Attached to lineChart in case 77 after setChartView, so that tapping a point can show its
     * values.
     */
    GraphMarkerView marker;

    /**
     * Static int shared across instances; it starts at 0 when the class is initialized.
     */
    /**
     * Index of the chosen time zone, loaded from the "timeZone" preference in case 51. Index 0
     * follows the phone's default zone, 1 and 2 always print fixed KST and UTC labels, and any
     * other index takes its hour offset from the R.array.timeZone_value entry at the same
     * position. Case 90 reads it again to label the graph times, and being static it keeps the
     * last value across instances.
     */
    /**
     * Selects how timestamps are shifted and labelled: 0 uses myTimeZone, 1 gives the "(KST)"
     * label, 2 gives "(UTC)", and any other value labels with myTimeZone_value_select. Modes 1 and
     * up take the offset from timezone_list_value at this index. Being static, the choice is
     * shared by every instance of the activity.
     */
    /**
     * Index into the timeZone preference; 0 means the device default zone, and other values index
     * R.array.timeZone_value.
     */
    public static int timezone_list_number_ConnectActivity;
    /**
     * Counts task runs. It is incremented once per tick and not reset inside the task, so the 30,
     * 170, 180, 290 and 300 thresholds below are measured in ticks.
     */
    /**
     * Reset to zero on every touch and after a successful descriptor write.
     */
    private int TimerCount;
    Canvas canvas_realtime, canvas_setting, canvas_chart;


    double realtime_page_count;

    /**
     * Hour offsets as strings, parsed with Float.parseFloat. The preference index must lie inside
     * this array, and each entry must parse as a number.
     */
    /**
     * Offsets in hours as text, indexed by timezone_list_number_ConnectActivity; each entry is
     * parsed as a float and scaled to milliseconds.
     */
    String[] timezone_list_value;
	// TimeZone
    String[] timeZoneSpinnerItem;

    /**
     * Being static, this Context field holds one value for all instances, and it stays reachable
     * for as long as the class is loaded.
     */
    /**
     * 어플리케이션 컨텍스트
     */
	/**
	 * Set in onCreate to the newest instance, so code holding this static reference gets the
	 * latest screen.
	 */
    /**
     * Static context used for toasts and to launch the next screen from endConnection.
     */
    public static Context thisActivity;
    /**
     * A java.util.Timer runs its tasks on its own background thread, so any scheduled task that
     * touches the views above has to pass that work to the main thread.
     */
    private Timer connect_Timer;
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
     * Created once when the class is initialized and shared by all instances, so entries added
     * through one activity are still present for a later one unless the list is cleared.
     */
    /**
     * 로깅 데이터 저장 데이터
     */
    /**
     * Shared sample list read in full by Graph; every index is visited once, and the index becomes
     * both the chart x value and the table position.
     */
    /**
     * Samples shared across the app; EmailData reads them for statistics and layoutToImage uses
     * their count to decide how many realtime pages the PDF gets.
     */
    /**
     * Static, so it outlives this activity instance; endConnection sets it to null after a
     * completed session, which is why the graph menu checks for null as well as for empty.
     */
    public static ArrayList<SavedLoggingData> graphData = new ArrayList<SavedLoggingData>();
    /**
     * Static flag that starts true rather than false, unlike most flags here.
     */
    public static boolean graphMarkerFlag = true;



    /**
     * Neither DecimalFormat nor SimpleDateFormat is thread-safe, so each instance here should be
     * used from one thread at a time.
     */
    /**
     * 데이터 포맷
     */
    DecimalFormat df;
    /**
     * Formats each record's timestamp, in seconds times 1000, in the CSV rows written by case 6.
     */
	// VARIABLE for String Converting
    SimpleDateFormat dateFormatUtc;


    ByteArrayOutputStream bytes_realtime, bytes_setting, bytes_chart;

    FileOutputStream fo_realtime;
    OutputStream outputStream_map;
    File f_map, f_realtime, f_setting, f_chart;
    String dir_png, filename_map_image_png, filename_realtime_image_png, filename_setting_image_png, filename_chart_image_png;
    String dir_pdf;



    /**
     * Both are iText Image objects, the type that is added to an iText PDF document.
     */
    Image image_realtime;
    Image image_map;


    Drawable bgdrawable_chart, bgdrawable_setting;

    /**
     * Bitmaps and canvases filled by case 75 with snapshots of the settings and chart layouts.
     */
    Bitmap bm_realtime, bm_setting, bm_chart;

    /**
     * 형변환
     */
    String string_graph_logging_interval, string_graph_battery;
    AlertDialog pdfDialog;
    /**
     * PDF progress value, pushed to circleProgressBar by case 94 and used as the starting value
     * when case 96 builds the dialog.
     */
    int pdf_loading_value;
    /**
     * Shared settings object. Cases 51 store the device limits here, temperatures times 100 as int
     * (25.5 becomes 2550) and humidity as whole percent. A successful session end sets its email
     * flag.
     */
    GlobalVariables global;
    String filename_pdf;

    /**
     * One-shot switch. The first live reading after it is set dismisses the progress dialog, hides
     * the graph and shows the detail screen, then clears the flag so later readings leave the
     * screens alone.
     */
    private boolean visibleFlag;

/*
 * Runs a logger connection screen from a repeating TimerTask that, on each tick, checks a fixed
 * sequence of boolean request flags. Other code raises a flag. The tick then sends the matching
 * command built by downDataPro through sendMessage, stores progress text in dialogMsg, posts a
 * numbered message to bHandler and arms a tick-counted timeout. Outcomes come back through
 * send_response, serverDone_ and loggerDone_, and the tick turns them into further flags or
 * bHandler messages. Blocks run top to bottom, so a flag set by an earlier block is handled in the
 * same tick, while one set by a later block waits for the next tick.
 */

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
                    Message message = bHandler.obtainMessage(Constants.BOTH_DONE);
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
                        Message message = bHandler.obtainMessage(Constants.BOTH_NOT_DONE);
                        bHandler.sendMessage(message);
                        ConnectActivity.this.end_logger = 0;
                        ConnectActivity.this.doGetRealTimeData_ = true;
                    }else {
                        ConnectActivity.this.send_timeout = false;
                        ConnectActivity.this.send_timeout_count = 0;
                        serverSync_ = false;
                        Log.e("send_timeout","타임아웃");
                        Message message = bHandler.obtainMessage(Constants.SERVER_SEND_FAIL);
                        bHandler.sendMessage(message);
                    }
                }
                else if(send_response == 1){                                                        // 데이터 전송 실패했을때
                    // Only the server side is marked failed. send_timeout stays set, so the wait
                    // goes on until the count passes 8 and the end-of-session timeout above takes
                    // over.
                    if(ConnectActivity.this.end_logger > 0){
                        ConnectActivity.this.serverDone_ = false;
                        send_response = 99;
                    }
                    else {
                        serverSync_ = false;                                                                                        // 아니면 이전상태가 데이터전송 실패이므로 false작업과 실패메시지만 띄운다.
                        Log.e("send_timeout","실패");
                        Message message = bHandler.obtainMessage(Constants.SERVER_SEND_FAIL);
                        bHandler.sendMessage(message);
                        ConnectActivity.this.send_timeout = false;
                        ConnectActivity.this.send_timeout_count = 0;
                        send_response = 99;
                    }
                }
                else if(send_response == 0){
                    // A successful send during end-of-session marks the server side done and
                    // queues the logger stop. activeStop_ is handled later in this run, which
                    // sends FMS_setLoggingStatus(0) and re-arms timeout_.
                    if(ConnectActivity.this.end_logger > 0){
                        ConnectActivity.this.send_timeout = false;
                        ConnectActivity.this.send_timeout_count = 0;
                        send_response = 99;
                        ConnectActivity.this.serverDone_ = true;
                        stopFlag_ = true;
                        activeStop_ = true;                                                                         // 로거중지 작업을 진행시킨다.
                    }else{
                        ConnectActivity.this.send_timeout = false;
                        ConnectActivity.this.send_timeout_count = 0;
                        send_response = 99;
                        serverSync_ = true;                                                                             // 데이터 전송 완료
                        Message message = bHandler.obtainMessage(Constants.SERVER_SEND_SUCCESS);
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
                        Message message = bHandler.obtainMessage(Constants.TIME_OUT);
                        bHandler.sendMessage(message);
                    }

                    if(ConnectActivity.this.stoplogger_timeout){
                        Message message = bHandler.obtainMessage(Constants.TIME_OUT);
                        bHandler.sendMessage(message);
                    }

                    if(ConnectActivity.this.startlogger_timeout){
                        Message message = bHandler.obtainMessage(Constants.TIME_OUT);
                        bHandler.sendMessage(message);
                    }

                    // The outcome pair picks message 107, 108 or 109. When both sides succeeded no
                    // branch matches, so nothing is posted and end_logger stays set.
                    if(ConnectActivity.this.end_logger > 0){
                        if(serverDone_ == true && loggerDone_ == false){
                            Log.e("END","로거실패");
                            Message message = bHandler.obtainMessage(Constants.LOGGER_NOT_DONE);
                            bHandler.sendMessage(message);
                            ConnectActivity.this.end_logger = 0;
                        }
                        else if(serverDone_ == false && loggerDone_ == true){
                            Log.e("END","서버실패");
                            Message message = bHandler.obtainMessage(Constants.SERVER_NOT_DONE);
                            bHandler.sendMessage(message);
                            ConnectActivity.this.end_logger = 0;
                        }
                        else if(serverDone_ == false && loggerDone_ == false){
                            Log.e("END","둘다실패");
                            Message message = bHandler.obtainMessage(Constants.BOTH_NOT_DONE);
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
                Message message = bHandler.obtainMessage(Constants.TIME_OUT);
                bHandler.sendMessage(message);
            }


            // The flag is cleared and the timeout armed right after sending, so only a missing
            // reply leads to the timeout path.
            if(ConnectActivity.this.doGetProductNum_ == true){
                sendMessage(ConnectActivity.this.downDataPro.FMS_getProductNumber());
                ConnectActivity.this.dialogMsg = getString(R.string.reading_product_number);
                Message message = bHandler.obtainMessage(Constants.CONN_SET_DIALOG_VALUE_CHANGE);
                bHandler.sendMessage(message);
                ConnectActivity.this.doGetProductNum_ = false;
                ConnectActivity.this.timeout_ = true;
                ConnectActivity.this.timeoutCount = 0;
            }

            // Same pattern as the product-number read, but message 84 is posted before the command
            // is sent.
            if(ConnectActivity.this.divide_ == true){
                ConnectActivity.this.dialogMsg = getString(R.string.get_loggerstatus);
                Message message = bHandler.obtainMessage(Constants.CONN_SET_DIALOG_VALUE_CHANGE);
                bHandler.sendMessage(message);
                sendMessage(ConnectActivity.this.downDataPro.FMS_getLoggingStatus());

                ConnectActivity.this.timeout_ = true;
                ConnectActivity.this.timeoutCount = 0;
                ConnectActivity.this.divide_ = false;

            }


            if(ConnectActivity.this.viewDetail_ == true){
                Message message = bHandler.obtainMessage(Constants.VIEWDETAIL);
                bHandler.sendMessage(message);
                ConnectActivity.this.viewDetail_ = false;
            }

            // Also queues a real-time read, which the doGetRealTimeData_ block performs later in
            // this same run.
            if(ConnectActivity.this.viewDetailRetry_ == true) {
                Message message = bHandler.obtainMessage(Constants.VIEWDETAIL);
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
                Message message = bHandler.obtainMessage(Constants.CONN_SET_DIALOG_VALUE_CHANGE);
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
                    msg = bHandler.obtainMessage(Constants.FAIL_TO_NETWORK);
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
                    Message message = bHandler.obtainMessage(Constants.CONN_SET_DIALOG_VALUE_CHANGE);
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
                Message message = bHandler.obtainMessage(Constants.CONN_SET_DIALOG_VALUE_CHANGE);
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
                Message message = bHandler.obtainMessage(Constants.PDF_DIALOG);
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

                        Message message = bHandler.obtainMessage(Constants.INIT_CHART);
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
                        Message message = bHandler.obtainMessage(Constants.CONNECT_TIME_OUT_ALERT);
                        bHandler.sendMessage(message);
                    }
                }else {
                    Log.d("Connect_timerCount", TimerCount + "초 지남");

                    if (TimerCount > 300) {
                        sendMessageErrorFlag_ = true;
                        Message message = bHandler.obtainMessage(Constants.TIME_OUT);
                        bHandler.sendMessage(message);
                    } else if (TimerCount == 290) {
                        Message message = bHandler.obtainMessage(Constants.CONNECT_TIME_OUT_ALERT);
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
                case Constants.CONNECTED: // BLE_Device와 연결 성공 시
                    Log.d("BLE연결", "성공!");
                    break;

                // A lost BLE link ends the session at once and tells the user to retry.
                case Constants.CONNECTFAIL: // BLE_Device와 연결 해제 시
                    Log.d("BLE연결", "실패");
                    endConnection();
                    Toast.makeText(thisActivity, getString(R.string.failed_to_connect_to_bluetooth_please_try_again) + " ", Toast.LENGTH_SHORT).show();
                    break;

                // Real-time request acknowledged. This case reads the bundle value as a boolean,
                // unlike the int used by most other cases.
                case Constants.RES_GET_REALTIME_DATA: // 실시간 데이터 요청 응답
                    timeout_ = false;
                    timeoutCount = 0;
                    if (msg.getData().getBoolean("message")) {
                        Log.d("RES_GET_REALTIME_DATA", "성공");
                    } else {
                        Log.d("RES_GET_REALTIME_DATA", "실패");
                        endConnection();
                        Toast.makeText(thisActivity, ConnectActivity.this.getString(R.string.failed_to_read_data), Toast.LENGTH_SHORT).show();
                    }
                    break;

                // After real-time streaming stops, the session moves on only when end_logger is
                // above zero. Without a network (status 3), the progress dialog is closed and the
                // network-failure dialog of case 52 is queued; otherwise a ready request is sent
                // to the server.
                case Constants.RES_STOP_REALTIME_DATA: // 실시간 데이터 중지 응답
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
                                Message networkFailAlert = bHandler.obtainMessage(Constants.FAIL_TO_NETWORK);
                                bHandler.sendMessage(networkFailAlert);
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
                case Constants.GET_REALTIME_DATA:  // 실시간 데이터 추출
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
                case Constants.GET_FW_VERSION:  // 펌웨어 버전 확인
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
                case Constants.GET_THRESHOLD_TEMP:  // 온도 문턱 값 확인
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
                case Constants.GET_MANUFACTURE_SERIAL: // 제조 시리얼 확인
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
                case Constants.GET_BATTERY_LEVEL:  // 배터리 전압 확인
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
                case Constants.SET_FW_UPDATA:
                    timeout_ = false;
                    timeoutCount = 0;
                    break;

                case Constants.SET_RESET_FLASH:
                    timeout_ = false;
                    timeoutCount = 0;
                    break;

                case Constants.SET_MANUFACTURE_SERIAL:
                    timeout_ = false;
                    timeoutCount = 0;
                    break;

                case Constants.SET_ACCELERATOR_CONFIG:
                    timeout_ = false;
                    timeoutCount = 0;
                    break;

                case Constants.SET_PRODUCT:
                    timeout_ = false;
                    timeoutCount = 0;
                    break;

                case Constants.SET_LOGGING_MODE:
                    timeout_ = false;
                    timeoutCount = 0;
                    break;

                case Constants.GET_ACCELERATOR_CONFIG:
                    timeout_ = false;
                    timeoutCount = 0;
                    break;

                case Constants.GET_PRODUCT_NAME:
                    timeout_ = false;
                    timeoutCount = 0;
                    break;

                case Constants.GET_LOGGING_MODE:
                    timeout_ = false;
                    timeoutCount = 0;
                    break;

                case Constants.GET_LOGGING_DELAY:
                    timeout_ = false;
                    timeoutCount = 0;
                    break;

                // Saved records arrive as msg.obj, an ArrayList of SavedLoggingData, and their
                // count goes into datasize. There are three paths: report mode asks the server for
                // a report when the network is up; no network keeps the records for the graph and
                // starts real-time polling; otherwise the records are written to a CSV and
                // uploaded.
                case Constants.GET_SAVED_LOGGING_DATA:  // 저장된 로깅 데이터 읽어오기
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

                                            send_response = 99; // a reply a last wait gave up on is not this one's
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
                                    // A write or request failure is reported as a failed upload
                                    // (case 103) when one was due. The code after it still runs,
                                    // so data_count is reset and real-time polling still starts
                                    // unless end_logger is above zero.
                                    e.printStackTrace();
                                    if (data_index >= 0) {
                                        Message message = bHandler.obtainMessage(Constants.SERVER_SEND_FAIL);
                                        bHandler.sendMessage(message);
                                    }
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
                case Constants.SERVER_SEND_SUCCESS: // 서버 업로드 성공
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
                case Constants.SERVER_SEND_FAIL: // 서버 업로드 실패
                    if(cmp_timeout){
                        cmp_timeout = false;
                        Message timeOut = bHandler.obtainMessage(Constants.TIME_OUT);
                        bHandler.sendMessage(timeOut);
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
                case Constants.ACTIVE_START: // 센싱 재시작 완료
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
                case Constants.ACTIVE_STOP: // 센싱 정지 완료
                    logger_status = 0;
                    server_status = 0;
                    stoplogger_timeout = false;
                    if(progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(ConnectActivity.this, getString(R.string.stop_sensing), Toast.LENGTH_SHORT).show();
                    activeStop_Response_ = true;
                    break;

                case Constants.TIME_OUT:
                    endConnection();
                    Toast.makeText(thisActivity, getString(R.string.setting13), Toast.LENGTH_LONG).show();
                    break;

                // Send error. Does nothing while sendMessageErrorFlag_ is true; otherwise ends the
                // connection and asks the user to retry later.
                case Constants.SEND_MESSAGE_ERROR:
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
                case Constants.GET_APP_CONFIG: // 앱 설정 확인 후 서버 상태와 네트워크 상태에 따라 화면 또는 다이얼로그 처리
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
                                                + getString(R.string.mac_address) + " : " + ble_device.getAddress() + "\n"
                                                + getString(R.string.temp_alarm_limit) + " : " + toDisplayFormat(upDataPro.getMin_Threshold_Temp(), unit) + " / " + toDisplayFormat(upDataPro.getMax_Threshold_Temp(), unit) + "(" + unit + ")\n"
                                                + getString(R.string.rh_alarm_limit) + " : " + (int)upDataPro.getMin_Threshold_Humid() + " / " + (int)upDataPro.getMax_Threshold_Humid() + "(%)\n"
                                + getString(R.string.active_started) + " : " + simpleDateFormat_year.format(upDataPro.getActiveTime() * 1000L) + "(UTC)");
                                alertForLogging.setPositiveButton(ConnectActivity.this.getString(R.string.register), new DialogInterface.OnClickListener() {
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
                                alertForLogging.setNegativeButton(ConnectActivity.this.getString(R.string.stop_sensing1), new DialogInterface.OnClickListener() {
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
                                AlertDialog alert = alertForLogging.create();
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
                                                + getString(R.string.mac_address) + " : " + ble_device.getAddress() + "\n"
                                                + getString(R.string.temp_alarm_limit) + " : " + toDisplayFormat(upDataPro.getMin_Threshold_Temp(), unit) + " / " + toDisplayFormat(upDataPro.getMax_Threshold_Temp(), unit) + "(" + unit + ")\n"
                                                + getString(R.string.rh_alarm_limit) + " : " + (int)upDataPro.getMin_Threshold_Humid() + " / " + (int)upDataPro.getMax_Threshold_Humid() + "(%)\n"
                                                + getString(R.string.active_started) + " : " + simpleDateFormat_year.format(upDataPro.getActiveTime() * 1000L) + "(UTC)");

                                // Delivery complete: an empty CSV holding only the header is
                                // written and sent with a record count of 0 and stop flag "3", so
                                // the server gets the completion without rows.
                                alertForLogging.setPositiveButton(ConnectActivity.this.getString(R.string.delivery_completed1), new DialogInterface.OnClickListener() {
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

                                                send_response = 99; // a reply a last wait gave up on is not this one's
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
                                alertForLogging.setNegativeButton(ConnectActivity.this.getString(R.string.keep_sensing), new DialogInterface.OnClickListener() {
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
                                AlertDialog alert = alertForLogging.create();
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
                case Constants.SET_DEVICE_NAME:
                    timeout_ = false;
                    timeoutCount = 0;
                    if(msg.getData().getInt("message") == 1){
                        SettingDeviceActivity.set_productName_ = true;
                        Log.d("GET_DEVICE_NAME","디바이스명 설정 성공,set 제품명");
                    }
                    break;

                // Device name read. Success only shows the name in a toast.
                case Constants.GET_DEVICE_NAME: // 디바이스명 확인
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
                case Constants.SET_LOGGING_STATUS: // 로깅 상태 설정 응답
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
                                Message stopDone = bHandler.obtainMessage(Constants.ACTIVE_STOP);
                                bHandler.sendMessage(stopDone);
                            }
                        }
                        else if(startFlag_){
                            timeout_ = false;
                            timeoutCount = 0;
                            Log.d("SET_LOGGING_STATUS","다시 센싱 성공");
                            Message startDone = bHandler.obtainMessage(Constants.ACTIVE_START);
                            bHandler.sendMessage(startDone);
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
                case Constants.SET_THRESHOLD_TEMP:
                    timeout_ = false;
                    timeoutCount = 0;
                    if (msg.getData().getInt("message") == 1) {
                        SettingDeviceActivity.set_humidThreshold_ = true;
                        Log.d("SET_LOGGING_DELAY","온도 설정 성공,set 습도설정");
                    } else if (msg.getData().getInt("message") == 0) {
                        SettingDeviceActivity.set_fail_ = true;
                    }
                    break;

                case Constants.SET_THRESHOLD_HUMID:
                    timeout_ = false;
                    timeoutCount = 0;
                    if (msg.getData().getInt("message") == 1) {
                        SettingDeviceActivity.set_preTempThreshold_ = true;
                        Log.d("SET_LOGGING_DELAY","습도 설정 성공,set 프리알람 온도설정");
                    } else if (msg.getData().getInt("message") == 0) {
                        SettingDeviceActivity.set_fail_ = true;
                    }
                    break;

                case Constants.SET_PRE_THRESHOLD_TEMP:
                    timeout_ = false;
                    timeoutCount = 0;
                    if (msg.getData().getInt("message") == 1) {
                        SettingDeviceActivity.set_preHumidThreshold_ = true;
                        Log.d("SET_LOGGING_DELAY","프리알람 온도 설정 성공,set 프리알람 습도설정");
                    } else if (msg.getData().getInt("message") == 0) {
                        SettingDeviceActivity.set_fail_ = true;
                    }
                    break;

                case Constants.SET_PRE_THRESHOLD_HUMID:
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
                case Constants.SET_ACTIVE_TIME:
                    timeout_ = false;
                    timeoutCount = 0;
                    if (msg.getData().getInt("message") == 1) {
                        Log.d("SET_LOGGING_DELAY","active 시간 설정 성공,로깅 시작!!!!");
                    } else if (msg.getData().getInt("message") == 0) {
                        SettingDeviceActivity.set_fail_ = true;
                    }
                    break;

                case Constants.SET_LOGGING_DELAY:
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
                case Constants.SET_TIMEZONE:
                    timeout_ = false;
                    timeoutCount = 0;
                    if (msg.getData().getInt("message") == 0) {
                        SettingDeviceActivity.set_fail_ = true;
                    }
                    break;

                // Current time set. Success raises the device name step; a failure raises nothing,
                // so no set_fail_ is reported for this code.
                case Constants.SET_CURRENT_TIME:
                    timeout_ = false;
                    timeoutCount = 0;
                    if(msg.getData().getInt("message") == 1){
                        SettingDeviceActivity.set_deviceName_ = true;
                        Log.d("SET_CURRENT_TIME","시간 설정 성공,set 로깅 디바이스명");
                    }
                    break;

                // Log data reset. A 1 raises the product name step, a 0 reports failure, and a 2
                // means still running; the timer is stopped in every case.
                case Constants.SET_LOG_DATA_RESET:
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
                case Constants.SET_LOGGING_INTERVAL:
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
                case Constants.GET_LOGGING_STATUS: // 로깅 상태 확인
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
                case Constants.SET_PRODUCT_NAME:
                    timeout_ = false;
                    timeoutCount = 0;
                    if (msg.getData().getInt("message") == 1) {
                        SettingDeviceActivity.set_productNumber_ = true;
                        Log.d("SET_PRODUCT_NAME","제품명 설정 성공,set 제품 번호");
                    } else if (msg.getData().getInt("message") == 0) {
                        SettingDeviceActivity.set_fail_ = true;
                    }
                    break;

                case Constants.SET_SUPPLY_PRODUCT_NAME:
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
                case Constants.GET_PRODUCT_NUMBER: // 제품 번호 확인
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

                case Constants.GET_PRODUCT_DESCRIPTION:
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
                case Constants.GET_LOGGING_INTERVAL: // 로깅 간격 확인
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
                case Constants.SET_GET_SAVED_LOG_COMPLETE:
                    timeout_ = false;
                    timeoutCount = 0;
                    if (msg.getData().getInt("message") == 1) {
                        Log.d("SET_GET_SAVED_LOG_COMP","성공");
                    } else if (msg.getData().getInt("message") == 0) {
                        Log.d("SET_GET_SAVED_LOG_COMP","실패");
                    }
                    break;

                case Constants.GET_SAVED_LOG_COMPLETE:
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
                case Constants.GET_ACTIVE_TIME: // 시작 시간 확인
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

                case Constants.GET_TIMEZONE: // 타임존 확인
                    timeout_ = false;
                    timeoutCount = 0;
                    if(msg.getData().getInt("message") == 1){
                        Toast.makeText(getApplicationContext(), "timezone:" + upDataPro.getTimezone(), Toast.LENGTH_SHORT).show();
                    }
                    break;

                case Constants.RES_GET_SAVED_LOGGING_DATA:
                    timeout_ = false;
                    timeoutCount = 0;
                    break;

                // Progress dialog shown while moving to the logger status screen. Case 74
                // dismisses it.
                case Constants.MOVE_TO_VIEW_DETAIL:
                    progressDialog = new ProgressDialog(ConnectActivity.this);
                    progressDialog.setMessage(getString(R.string.moving_to_s_logger_status));
                    progressDialog.setCancelable(false);
                    progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Horizontal);
                    progressDialog.show();
                    break;

                // Re-shows the current progressDialog, so one must have been created by an earlier
                // case.
                case Constants.DIALOG_SHOW:
                    progressDialog.show();
                    break;

                case Constants.DIALOG_CLOSE:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    break;

                // Graph drawing progress. backBtnFlag_ stays false until case 101 shows the graph
                // screen.
                case Constants.GRAPH_DIALOG:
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
                case Constants.VIEWDETAIL_GONE:
                    view_detail_include.setVisibility(View.GONE);
                    graph_include.setVisibility(View.VISIBLE);
                    backBtnFlag_ = true;
                    Message hideProgress = bHandler.obtainMessage(Constants.DIALOG_CLOSE);
                    bHandler.sendMessage(hideProgress);
                    break;

                // Detail screen setup: it installs the detail toolbar as the action bar with a
                // close icon and fills the name, product name and MAC. The network-failure text is
                // set first and replaced by "-" when logger_status is 1.
                case Constants.VIEWDETAIL: // 상세 보기 화면 설정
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
                case Constants.GRAPH: // 그래프 그리기
                    if(!initGraphFlag_) {
                        graph_scrollView = (ScrollView) ConnectActivity.this.findViewById(R.id.graph_scrollView);
                        graph_scrollView.scrollTo(0, 0);

                        Message showGraph = bHandler.obtainMessage(Constants.VIEWDETAIL_GONE);
                        bHandler.sendMessage(showGraph);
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
                        Message fillSummary = bHandler.obtainMessage(Constants.GRAPH_DATA);
                        bHandler.sendMessage(fillSummary);

                        Message showGraph = bHandler.obtainMessage(Constants.VIEWDETAIL_GONE);
                        bHandler.sendMessage(showGraph);
                    }
                    break;

                // Fills the graph summary. It depends on case 51 having set activeTime_string,
                // myTimeZone, the zone values and string_graph_logging_interval.
                case Constants.GRAPH_DATA: // 그래프 화면 정보 표시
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
                case Constants.GET_PRE_THRESHOLD_TEMP: // 프리알람 온도 문턱 값 확인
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
                case Constants.GET_PRE_THRESHOLD_HUMID: // 프리알람 습도 문턱 값 확인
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
                case Constants.SET_APP_CONFIG:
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
                case Constants.PDF_DIALOG_VALUE_CHANGE:
                    circleProgressBar.setProgress(pdf_loading_value);
                    break;

                case Constants.MARKER_DELETE:
                    if (lineChart.isDrawMarkersEnabled()) {
                        lineChart.highlightValue(null);
                    }
                    break;

                // Replays the chart along the x axis over 2000 ms.
                case Constants.GRAPH_ANIMATE:
                    lineChart.animateX(2000);
                    break;

                case Constants.PDF_CLOSE_DIALOG:
                    pdfDialog.dismiss();
                    break;

                // PDF creation: the map is re-centred, the back button is blocked, and a
                // non-cancellable dialog with a circular progress bar is shown. Case 94 updates it
                // and case 76 closes it.
                case Constants.PDF_DIALOG: // PDF 생성 다이얼로그 표시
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
                case Constants.INIT_CHART:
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
                case Constants.ADD_VIEW1:
                    tbl_realtime.addView((TableRow)msg.obj);
                    break;

                case Constants.SET_TABLE_DATA:
                    tbl_realtime.addView((TableRow)msg.obj);
                    break;

                case Constants.ADD_VIEW2:
                    tbl_realtime2.addView((TableRow)msg.obj);
                    break;

                case Constants.ADD_VIEW3:
                    tbl_realtime3.addView((TableRow)msg.obj);
                    break;

                case Constants.ADD_VIEW4:
                    tbl_realtime4.addView((TableRow)msg.obj);
                    break;

                // One message carries a row for each of the four tables, in the order of the
                // tables; the list needs at least four views.
                case Constants.ADD_VIEW_HEADER:
                    List<View> tb = (List<View>) msg.obj;
                    tbl_realtime.addView(tb.get(0));
                    tbl_realtime2.addView(tb.get(1));
                    tbl_realtime3.addView(tb.get(2));
                    tbl_realtime4.addView(tb.get(3));
                    break;

                // Offers to open the saved PDF with OpenPDF; cancel just closes the dialog.
                case Constants.PDF_OPEN_DIALOG:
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
                case Constants.CONN_SET_DIALOG:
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
                case Constants.CONN_SET_DIALOG_VALUE_CHANGE:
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

                case Constants.CONNECT_TIME_OUT_ALERT_RESET:
                    Toast.makeText(ConnectActivity.this, getString(R.string.setting12), Toast.LENGTH_SHORT).show();
                    lastTimerCount = false;
                    break;

                case Constants.CONNECT_TIME_OUT_ALERT:
                    Toast.makeText(ConnectActivity.this, getString(R.string.setting11), Toast.LENGTH_LONG).show();
                    lastTimerCount = true;
                    break;

                // Network failure while stopping. Retry sets server_retry_stop_ and closes the
                // dialog; OK ends the connection.
                case Constants.FAIL_TO_NETWORK: // 네트워크 연결 실패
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
                case Constants.BOTH_DONE:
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
                case Constants.SERVER_NOT_DONE:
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

                case Constants.LOGGER_NOT_DONE:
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
                case Constants.BOTH_NOT_DONE:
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

/*
 * Runs the screen that connects to one BLE logger and relays its data to a server through
 * UPLoadService. onCreate binds and hides the detail panels, resets the shared flags and the
 * static GPS lists, and starts the service and response receiver only when a network is present.
 * It then calls Connect and schedules the one-second timer task. The request methods broadcast to
 * the service, and its answers come back through the receiver. The receiver changes flags such as
 * server_status, timeout_ and serverDone_, which other code (the timer task, and
 * SettingDeviceActivity's static fields) reads.
 */

	public void Connect(){

		dialogMsg = getString(R.string.connecting_to_s_logger);
		Message msg = bHandler.obtainMessage(Constants.CONN_SET_DIALOG);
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


		// Rounds to two fixed decimals with a decimal point in any locale, as parseFloat reads it;
		// for example, 23.456 is formatted as "23.46" and 5 as "5.00".
		df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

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

/*
 * Builds a logged temperature and humidity history into chart series, per-sample table rows and
 * summary statistics. Graph walks the shared static graphData list once, in order. For each sample
 * it converts the temperature to the display unit, shifts the timestamp by the chosen time zone
 * and adds one chart point per series. It also creates a coloured table row and updates running
 * totals, minima, maxima and the out-of-range flags. Finished header rows and data rows are posted
 * to bHandler with distinct message codes, and message 77 is always sent last, whether or not the
 * rebuild ran.
 */

    /**
     * Rebuilds everything from graphData when initGraphFlag_ is set, then always posts message 77.
     * Rows are handed to bHandler one at a time as they are built, so the receiver sees them in
     * sample order, with each header batch arriving before the first data row of its block.
     */
    public void Graph() {
        if (initGraphFlag_) {
            // View lookups run on every initialising call, so the fields always point to the views
            // of the current layout.
            graph_productName = (TextView) findViewById(R.id. graph_productName);
            graph_sensorStatus = (TextView) findViewById(R.id.graph_sensorStatus);
            graph_deliveryStatus = (TextView) findViewById(R.id.graph_deliveryStatus);
            graph_spendTime = (TextView) findViewById(R.id.graph_spendTime);
            carInformation = (TextView) findViewById(R.id.carInformation);
            graph_startTime=(TextView) findViewById(R.id.graph_startTime);
            graph_destTime=(TextView) findViewById(R.id.graph_destTime);
            graph_logging_interval = (TextView) findViewById(R.id.graph_logging_interval);
            graph_battery = (TextView) findViewById(R.id.graph_battery);
            graph_tempRange = (TextView) findViewById(R.id.graph_tempRange);
            graph_humidRange = (TextView) findViewById(R.id.graph_humidRange);
            graph_averageTemp = (TextView) findViewById(R.id.graph_averageTemp);
            graph_averageHumid = (TextView) findViewById(R.id.graph_averageHumid);
            graph_minTemp = (TextView) findViewById(R.id.graph_minTemp);
            graph_minHumid = (TextView) findViewById(R.id.graph_minHumid);
            graph_maxTemp = (TextView) findViewById(R.id.graph_maxTemp);
            graph_maxHumid = (TextView) findViewById(R.id.graph_maxHumid);
            tbl_realtime = (TableLayout)findViewById(R.id.tbl_realtime);
            tbl_realtime2 = (TableLayout)findViewById(R.id.tbl_realtime2);
            tbl_realtime3 = (TableLayout)findViewById(R.id.tbl_realtime3);
            tbl_realtime4 = (TableLayout)findViewById(R.id.tbl_realtime4);
            lineChart = (LineChart) findViewById(R.id.chart);

            // Both terms are treated as the same unit. The current UTC value is divided by 1000
            // before upDataPro's active time is subtracted, and the 86400 threshold below is read
            // as one day on that scale.
            nowTime = getLongCurrentUTC()/1000-upDataPro.getActiveTime();    //로깅시작부터 현재까지 걸린 시간

            // Logs longer than a day get date-only axis labels, because hour and minute labels
            // would crowd the axis. Shorter logs keep the time of day, for example "03/14 09:05".
            if(nowTime> 86400){    //1,440분 (24시간 (1일)))
                graph_simpleDateFormat = new SimpleDateFormat("MM/dd", Locale.KOREAN);
                // The formatter stays in UTC because the zone offset is added to the timestamp by
                // hand further down; any zone set here would shift the time a second time.
                graph_simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));    //+0 UTC
            }

            else{
                graph_simpleDateFormat = new SimpleDateFormat("MM/dd HH:mm", Locale.KOREAN);
                graph_simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));    //+0 UTC
            }

            // New lists on each call keep a repeated rebuild from appending a second copy of the
            // series to the old one.
            entries_temp = new ArrayList<>();
            entries_humid = new ArrayList<>();
            xAxisLabel = new ArrayList<>();

            // Totals must be zeroed before the loop, or the average would also include the
            // previous rebuild's samples.
            totalTemp = 0;
            totalHumid = 0;
            // Converting the thresholds once with the same helper as the samples keeps the strict
            // comparisons in the table branches in matching units.
            setting_temp_max = toRealtimeDisplayFormat(upDataPro.getMax_Threshold_Temp(),unit); //온도범위 상한
            setting_temp_min = toRealtimeDisplayFormat(upDataPro.getMin_Threshold_Temp(),unit); //온도범위 하한
            setting_humid_max = upDataPro.getMax_Threshold_Humid();           //그래프 표현 습도범위 상한
            setting_humid_min = upDataPro.getMin_Threshold_Humid();           //그래프 표현 습도범위 하한

            //온습도 초기값 설정 Flag
            sensingTempFlag = 0;//0: 정상, 1: 하한 이탈, 2: 상한 이탈
            sensingHumidFlag = 0;//0: 정상, 1: 하한 이탈, 2: 상한 이탈

            // Size is read once, so samples added to graphData during the loop are not part of
            // this pass.
            int size = graphData.size();
            for (int i = 0; i < size; i++) {
                // Formatted text is kept so the chart value can be parsed back from exactly what
                // the table shows.
                st_temperature = df.format(toRealtimeDisplayFormat(graphData.get(i).getTemperature(),unit));
                st_humidity = df.format(graphData.get(i).getHumidity());
                // The temperature is converted before it is summed, so the average and the
                // extremes come out in the display unit.
                totalTemp += toRealtimeDisplayFormat(graphData.get(i).getTemperature(),unit);

                totalHumid += graphData.get(i).getHumidity();
                //헤드 데이터 표 작성
                if(i%dataNumOfPage == 0){
                    // A single LayoutParams instance is shared by all four header rows, giving
                    // them full width and content height.
                    TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                    tableRow_head = new TableRow(ConnectActivity.this);
                    tableRow_head.setLayoutParams(params);
                    tableRow_head.setBackground(getResources().getDrawable(R.drawable.table_data_edge));

                    tableRow_head2 = new TableRow(ConnectActivity.this);
                    tableRow_head2.setLayoutParams(params);
                    tableRow_head2.setBackground(getResources().getDrawable(R.drawable.table_data_edge));

                    tableRow_head3 = new TableRow(ConnectActivity.this);
                    tableRow_head3.setLayoutParams(params);
                    tableRow_head3.setBackground(getResources().getDrawable(R.drawable.table_data_edge));

                    tableRow_head4 = new TableRow(ConnectActivity.this);
                    tableRow_head4.setLayoutParams(params);
                    tableRow_head4.setBackground(getResources().getDrawable(R.drawable.table_data_edge));

                    tv_head_date = new TextView(ConnectActivity.this);
                    tv_head_temperature = new TextView(ConnectActivity.this);
                    tv_head_humidity = new TextView(ConnectActivity.this);

                    tv_head_date2 = new TextView(ConnectActivity.this);
                    tv_head_temperature2 = new TextView(ConnectActivity.this);
                    tv_head_humidity2 = new TextView(ConnectActivity.this);

                    tv_head_date3 = new TextView(ConnectActivity.this);
                    tv_head_temperature3 = new TextView(ConnectActivity.this);
                    tv_head_humidity3 = new TextView(ConnectActivity.this);

                    tv_head_date4 = new TextView(ConnectActivity.this);
                    tv_head_temperature4 = new TextView(ConnectActivity.this);
                    tv_head_humidity4 = new TextView(ConnectActivity.this);

                    // Builds the zone suffix for the date column title from the current mode. Mode
                    // 0 formats the device offset, modes 1 and 2 use fixed tags, and other modes
                    // format myTimeZone_value_select.
                    String unit_ = "";
                    if(timezone_list_number_ConnectActivity==0){
                        // An offset of exactly 9 hours shows "(KST)" only when the zone ID is
                        // Asia/Seoul; any other +9 zone shows "(UTC+9:00)".
                        if(myTimeZone_value==9){
                            if(myTimeZone.getID().equals("Asia/Seoul")){
                                unit_ = "(KST)";
                            }
                            else{
                                unit_ = "(UTC+9:00)";
                            }
                        }
                        else if(myTimeZone_value>0){
                            // Detects a fractional hour by comparing the value with its truncated
                            // integer part, for example 5.5 against 5.
                            boolean isDecimalPoint = Math.abs(myTimeZone_value - (int) myTimeZone_value) > 0;
                            if(isDecimalPoint){//소수점 있는 경우
                                // Minutes come from the fractional part times 60. For 5.5 this
                                // gives 30, so the label is "(UTC+5:30)", and for 5.75 it is
                                // "(UTC+5:45)".
                                unit_ = "(UTC+"+(int)myTimeZone_value+":"+((int)(60*(myTimeZone_value-(int)myTimeZone_value)))+")";
                            }
                            else{   //소수점 없는 경우
                                // Whole-hour offsets get a fixed ":00" suffix, for example 3.0
                                // becomes "(UTC+3:00)".
                                unit_ = "(UTC+"+((int)myTimeZone_value)+":00)";
                            }
                        }
                        else if(myTimeZone_value==0){
                            unit_ = "(UTC+0:00)";
                        }
                        else{
                            // Negative offsets take no explicit "+", because the minus sign comes
                            // from printing the truncated integer itself.
                            boolean isDecimalPoint = Math.abs(myTimeZone_value - (int) myTimeZone_value) > 0;
                            if(isDecimalPoint){//소수점 있는 경우
                                // Casting truncates toward zero. For -3.5 the hour part is -3 and
                                // the fraction is -0.5, and abs(60 * -0.5) gives 30, so the label
                                // is "(UTC-3:30)".
                                unit_ = "(UTC"+(int)myTimeZone_value+":"+(int)Math.abs((60*(myTimeZone_value-(int)myTimeZone_value)))+")";
                            }
                            else{   //소수점 없는 경우
                                // For -5.0 this prints "(UTC-5:00)".
                                unit_ = "(UTC"+((int)myTimeZone_value)+":00)";
                            }
                        }
                    }
                    else if(timezone_list_number_ConnectActivity ==1){
                        unit_ = "(KST)";
                    }
                    else if(timezone_list_number_ConnectActivity ==2){
                        unit_ = "(UTC)";
                    }
                    else{
                        // Same formatting as mode 0, but driven by the offset chosen from the list
                        // rather than the device zone.
                        if(myTimeZone_value_select>0){
                            boolean isDecimalPoint = Math.abs(myTimeZone_value_select - (int) myTimeZone_value_select) > 0;
                            if(isDecimalPoint){//소수점 있는 경우
                                unit_ = "(UTC+"+(int)myTimeZone_value_select+":"+((int)(60*(myTimeZone_value_select-(int)myTimeZone_value_select)))+")";
                            }
                            else{   //소수점 없는 경우
                                unit_ = "(UTC+"+((int)myTimeZone_value_select)+":00)";
                            }
                        }
                        else if(myTimeZone_value_select==0){
                            unit_ = "(UTC+0:00)";
                        }
                        else{
                            boolean isDecimalPoint = Math.abs(myTimeZone_value_select - (int) myTimeZone_value_select) > 0;
                            if(isDecimalPoint){//소수점 있는 경우
                                unit_ = "(UTC"+(int)myTimeZone_value_select+":"+(int)Math.abs((60*(myTimeZone_value_select-(int)myTimeZone_value_select)))+")";
                            }
                            else{   //소수점 없는 경우
                                unit_ = "(UTC"+((int)myTimeZone_value_select)+":00)";
                            }
                        }
                    }
                    // All four tables get identical titles: the date with its zone suffix, the
                    // temperature with the current unit string, and humidity in percent.
                    tv_head_date.setText(getString(R.string.date)+unit_);
                    tv_head_date.setTextColor(Color.BLACK);
                    // Text sizes are given in dip units through the explicit COMPLEX_UNIT_DIP
                    // argument.
                    tv_head_date.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 3.5f);
                    tv_head_date.setGravity(Gravity.CENTER);

                    tv_head_temperature.setText(getString(R.string.temp)+"("+unit+")");
                    tv_head_temperature.setTextColor(Color.BLACK);
                    tv_head_temperature.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 3.5f);
                    tv_head_temperature.setGravity(Gravity.CENTER);

                    tv_head_humidity.setText(getString(R.string.rh)+"(%)");
                    tv_head_humidity.setTextColor(Color.BLACK);
                    tv_head_humidity.setTextSize(TypedValue.COMPLEX_UNIT_DIP,3.5f);
                    tv_head_humidity.setGravity(Gravity.CENTER);

                    // Cells use zero width with weights 7, 3 and 3, so the date column takes 7/13
                    // of the row. In a 1300 px row that is 700 px for the date and 300 px for each
                    // value column.
                    TableRow.LayoutParams headCellParams = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 7f);
                    TableRow.LayoutParams headCellParams2 = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 3f);
                    tv_head_date.setLayoutParams(headCellParams);
                    tv_head_temperature.setLayoutParams(headCellParams2);
                    // The humidity cell gets its own LayoutParams object with the same weight as
                    // the temperature cell.
                    tv_head_humidity.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 3f));

                    // Padding is two pixels above and below and none at the sides, so the width
                    // stays fully under weight control.
                    tv_head_date.setPadding(0,2,0,2);
                    tv_head_temperature.setPadding(0,2,0,2);
                    tv_head_humidity.setPadding(0,2,0,2);
                    //head2
                    tv_head_date2.setText(getString(R.string.date)+unit_);
                    tv_head_date2.setTextColor(Color.BLACK);
                    tv_head_date2.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 3.5f);
                    tv_head_date2.setGravity(Gravity.CENTER);

                    tv_head_temperature2.setText(getString(R.string.temp)+"("+unit+")");
                    tv_head_temperature2.setTextColor(Color.BLACK);
                    tv_head_temperature2.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 3.5f);
                    tv_head_temperature2.setGravity(Gravity.CENTER);

                    tv_head_humidity2.setText(getString(R.string.rh)+"(%)");
                    tv_head_humidity2.setTextColor(Color.BLACK);
                    tv_head_humidity2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,3.5f);
                    tv_head_humidity2.setGravity(Gravity.CENTER);

                    TableRow.LayoutParams headCellParams_2 = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 7f);
                    TableRow.LayoutParams headCellParams_3 = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 3f);
                    tv_head_date2.setLayoutParams(headCellParams_2);
                    tv_head_temperature2.setLayoutParams(headCellParams_3);
                    tv_head_humidity2.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 3f));

                    tv_head_date2.setPadding(0,2,0,2);
                    tv_head_temperature2.setPadding(0,2,0,2);
                    tv_head_humidity2.setPadding(0,2,0,2);
                    //head3
                    tv_head_date3.setText(getString(R.string.date)+unit_);
                    tv_head_date3.setTextColor(Color.BLACK);
                    tv_head_date3.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 3.5f);
                    tv_head_date3.setGravity(Gravity.CENTER);

                    tv_head_temperature3.setText(getString(R.string.temp)+"("+unit+")");
                    tv_head_temperature3.setTextColor(Color.BLACK);
                    tv_head_temperature3.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 3.5f);
                    tv_head_temperature3.setGravity(Gravity.CENTER);

                    tv_head_humidity3.setText(getString(R.string.rh)+"(%)");
                    tv_head_humidity3.setTextColor(Color.BLACK);
                    tv_head_humidity3.setTextSize(TypedValue.COMPLEX_UNIT_DIP,3.5f);
                    tv_head_humidity3.setGravity(Gravity.CENTER);

                    TableRow.LayoutParams headCellParams_4 = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 7f);
                    TableRow.LayoutParams headCellParams_5 = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 3f);
                    tv_head_date3.setLayoutParams(headCellParams_4);
                    tv_head_temperature3.setLayoutParams(headCellParams_5);
                    tv_head_humidity3.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 3f));

                    tv_head_date3.setPadding(0,2,0,2);
                    tv_head_temperature3.setPadding(0,2,0,2);
                    tv_head_humidity3.setPadding(0,2,0,2);
                    //head4
                    tv_head_date4.setText(getString(R.string.date)+unit_);
                    tv_head_date4.setTextColor(Color.BLACK);
                    tv_head_date4.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 3.5f);
                    tv_head_date4.setGravity(Gravity.CENTER);

                    tv_head_temperature4.setText(getString(R.string.temp)+"("+unit+")");
                    tv_head_temperature4.setTextColor(Color.BLACK);
                    tv_head_temperature4.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 3.5f);
                    tv_head_temperature4.setGravity(Gravity.CENTER);

                    tv_head_humidity4.setText(getString(R.string.rh)+"(%)");
                    tv_head_humidity4.setTextColor(Color.BLACK);
                    tv_head_humidity4.setTextSize(TypedValue.COMPLEX_UNIT_DIP,3.5f);
                    tv_head_humidity4.setGravity(Gravity.CENTER);

                    TableRow.LayoutParams headCellParams_6 = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 7f);
                    TableRow.LayoutParams headCellParams_7 = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 3f);
                    tv_head_date4.setLayoutParams(headCellParams_6);
                    tv_head_temperature4.setLayoutParams(headCellParams_7);
                    tv_head_humidity4.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 3f));

                    tv_head_date4.setPadding(0,2,0,2);
                    tv_head_temperature4.setPadding(0,2,0,2);
                    tv_head_humidity4.setPadding(0,2,0,2);

                    // Cell order (date, temperature, humidity) must match the data rows added
                    // below, or columns would not line up under their titles.
                    tableRow_head.addView(tv_head_date);
                    tableRow_head.addView(tv_head_temperature);
                    tableRow_head.addView(tv_head_humidity);

                    tableRow_head2.addView(tv_head_date2);
                    tableRow_head2.addView(tv_head_temperature2);
                    tableRow_head2.addView(tv_head_humidity2);

                    tableRow_head3.addView(tv_head_date3);
                    tableRow_head3.addView(tv_head_temperature3);
                    tableRow_head3.addView(tv_head_humidity3);

                    tableRow_head4.addView(tv_head_date4);
                    tableRow_head4.addView(tv_head_temperature4);
                    tableRow_head4.addView(tv_head_humidity4);

                    // A new list per block, so the message object sent earlier keeps its own four
                    // rows rather than seeing later headers.
                    tableRows_head = new ArrayList<>();
                    tableRows_head.add(tableRow_head);
                    tableRows_head.add(tableRow_head2);
                    tableRows_head.add(tableRow_head3);
                    tableRows_head.add(tableRow_head4);

                    // Code 81 carries the list of four header rows. It is sent before the block's
                    // first data row, so the receiver gets titles ahead of data.
                    msg = bHandler.obtainMessage(Constants.ADD_VIEW_HEADER);
                    msg.obj=tableRows_head;
                    bHandler.sendMessage(msg);
                }
                //데이터 표의 하한 상한 정해주기
                if(i==0){
                    minTemp = toRealtimeDisplayFormat(graphData.get(i).getTemperature(),unit);
                    minHumid= graphData.get(i).getHumidity();

                    //온습도 상한 및 하한 계산 0번째 진입시에만 값 초기화
                    maxTemp = toRealtimeDisplayFormat(graphData.get(i).getTemperature(),unit);
                    maxHumid= graphData.get(i).getHumidity();
                }
                else {
                    // Comparisons are strict, so ties keep the existing extreme; each sample's
                    // temperature is converted again so all values share the display unit.
                    if (minTemp > toRealtimeDisplayFormat(graphData.get(i).getTemperature(),unit)) {
                        minTemp = toRealtimeDisplayFormat(graphData.get(i).getTemperature(),unit);
                    }

                    if (maxTemp < toRealtimeDisplayFormat(graphData.get(i).getTemperature(),unit)) {
                        maxTemp = toRealtimeDisplayFormat(graphData.get(i).getTemperature(),unit);
                    }

                    if (minHumid > graphData.get(i).getHumidity()) {
                        minHumid = graphData.get(i).getHumidity();
                    }

                    if (maxHumid < graphData.get(i).getHumidity()) {
                        maxHumid = graphData.get(i).getHumidity();
                    }
                }
                // Parsing the formatted string rounds the chart value to df's precision; with a
                // pattern that keeps one decimal, for instance, 23.46 would plot as 23.5.
                fl_temperature = Float.parseFloat(st_temperature);
                fl_humidity = Float.parseFloat(st_humidity);

                // The sample timestamp is scaled by 1000 in long arithmetic, which avoids int
                // overflow, and then shifted by the zone offset before it is formatted in UTC.
                graphDataTime_long = graphData.get(i).getTimeStamp()*1000L;
                if(timezone_list_number_ConnectActivity==0){
                    // Mode 0 adds getRawOffset, the zone's standard offset in milliseconds, which
                    // excludes daylight saving time.
                    graphDataTime_long += myTimeZone.getRawOffset();
                }
                else if(timezone_list_number_ConnectActivity ==1){
                    // Other modes parse the listed hours and scale them to milliseconds. An entry
                    // of "5.5" gives 5.5 * 3,600,000 = 19,800,000 ms. All three branches here
                    // apply the same formula, each indexed by the current mode.
                    graphDataTime_long += (int)(Float.parseFloat(timezone_list_value[timezone_list_number_ConnectActivity])*1000*3600);
                }
                else if(timezone_list_number_ConnectActivity ==2){
                    graphDataTime_long += (int)(Float.parseFloat(timezone_list_value[timezone_list_number_ConnectActivity])*1000*3600);
                }
                else{
                    graphDataTime_long += (int)(Float.parseFloat(timezone_list_value[timezone_list_number_ConnectActivity])*1000*3600);
                }
                // Passing a long to format treats it as epoch milliseconds. With the UTC
                // formatter, timestamp 0 plus a 9-hour shift prints as "01/01 09:00" in the
                // time-of-day pattern.
                xAxisLabel.add(graph_simpleDateFormat.format(graphDataTime_long));
                // Both series use the same index i as x, so the temperature and humidity points
                // for one sample share one x position and one axis label.
                entries_temp.add(new Entry(i, fl_temperature));
                entries_humid.add(new Entry(i, fl_humidity));
                //테이블 만들기
                if(0 <=i%dataNumOfPage && i%dataNumOfPage <100){
                    tableRow = new TableRow(ConnectActivity.this);

                    tableRow.setLayoutParams(new TableLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    // Rows at odd sample indexes get the alternate background, which gives the
                    // striped look.
                    if(i % 2 != 0){
                        tableRow.setBackground(getResources().getDrawable(R.drawable.table_data_edge2));
                    }
                    // Within this range i%100 is 99 only at block position 99. That last row of
                    // the table gets the closing background, set after the stripe so it replaces
                    // it.
                    if(i%100 == 99){
                        tableRow.setBackground(getResources().getDrawable(R.drawable.table_data_edge3));
                    }

                    tv_date = new TextView(ConnectActivity.this);
                    tv_temperature = new TextView(ConnectActivity.this);
                    tv_humidity = new TextView(ConnectActivity.this);

                    // The table date uses the same shifted timestamp as the axis label but through
                    // simpleDateFormat_year, so the two can differ in pattern.
                    tv_date.setText(simpleDateFormat_year.format(graphDataTime_long));
                    tv_date.setTextColor(Color.BLACK);
                    tv_date.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 3.5f);
                    tv_date.setGravity(Gravity.CENTER);
                    tv_temperature.setText(df.format(toRealtimeDisplayFormat(graphData.get(i).getTemperature(),unit)));
                    tv_temperature.setTextColor(Color.BLACK);
                    tv_temperature.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 3.5f);
                    tv_temperature.setGravity(Gravity.CENTER);
                    tv_humidity.setText(df.format(graphData.get(i).getHumidity()));
                    tv_humidity.setTextColor(Color.BLACK);
                    tv_humidity.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 3.5f);
                    tv_humidity.setGravity(Gravity.CENTER);

                    // A temperature strictly above the upper threshold is highlighted and sets the
                    // flag to 2. A value equal to a threshold counts as in range and clears the
                    // cell background.
                    if(toRealtimeDisplayFormat(graphData.get(i).getTemperature(),unit) > setting_temp_max) {     //온도 상한 이탈
                        tv_temperature.setBackground(getResources().getDrawable(R.drawable.edge_alert));
                        sensingTempFlag = 2;
                    }
                    else if(toRealtimeDisplayFormat(graphData.get(i).getTemperature(),unit)< setting_temp_min){    //온도 하한 이탈
                        tv_temperature.setBackground(getResources().getDrawable(R.drawable.edge_alert));
                        sensingTempFlag = 1;
                    }else{
                        // The background is cleared explicitly for in-range values, which leaves
                        // no drawable on the cell.
                        tv_temperature.setBackground(null);
                    }

                    // Humidity is checked the same way against the unconverted humidity
                    // thresholds; above the maximum sets the flag to 2, below the minimum sets it
                    // to 1.
                    if(graphData.get(i).getHumidity() > setting_humid_max){     //습도 상한 이탈
                        tv_humidity.setBackground(getResources().getDrawable(R.drawable.edge_alert));
                        sensingHumidFlag = 2;
                    }
                    else if(graphData.get(i).getHumidity()< setting_humid_min){    //습도 하한 이탈
                        tv_humidity.setBackground(getResources().getDrawable(R.drawable.edge_alert));
                        sensingHumidFlag = 1;
                    }else{
                        tv_humidity.setBackground(null);
                    }
                    // The 7:3:3 weights match the header cells so data columns align under their
                    // titles.
                    TableRow.LayoutParams cellParams = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 7f);
                    TableRow.LayoutParams cellParams2 = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 3f);
                    tv_date.setLayoutParams(cellParams);
                    tv_temperature.setLayoutParams(cellParams2);
                    tv_humidity.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 3f));

                    tv_date.setPadding(0,2,0,2);
                    tv_temperature.setPadding(0,2,0,2);
                    tv_humidity.setPadding(0,2,0,2);

                    // Cells are added in the same date, temperature, humidity order as the header
                    // row.
                    tableRow.addView(tv_date);
                    tableRow.addView(tv_temperature);
                    tableRow.addView(tv_humidity);

                    // Code 67 carries one data row for the first table of the current block; each
                    // row is sent as soon as it is built.
                    msg = bHandler.obtainMessage(Constants.ADD_VIEW1);
                    msg.obj=tableRow;
                    bHandler.sendMessage(msg);
                }
                else if(100<=i%dataNumOfPage && i%dataNumOfPage <200){
                    tableRow2 = new TableRow(ConnectActivity.this);

                    tableRow2.setLayoutParams(new TableLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    if(i % 2 != 0){
                        tableRow2.setBackground(getResources().getDrawable(R.drawable.table_data_edge2));
                    }
                    // For block positions 100 to 199, i%200 is 199 only at position 199, the last
                    // row of the second table.
                    if(i%200 == 199){
                        tableRow2.setBackground(getResources().getDrawable(R.drawable.table_data_edge3));
                    }

                    tv_date2 = new TextView(ConnectActivity.this);
                    tv_temperature2 = new TextView(ConnectActivity.this);
                    tv_humidity2 = new TextView(ConnectActivity.this);

                    tv_date2.setText(simpleDateFormat_year.format(graphDataTime_long));
                    tv_date2.setTextColor(Color.BLACK);
                    tv_date2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 3.5f);
                    tv_date2.setGravity(Gravity.CENTER);
                    tv_temperature2.setText(df.format(toRealtimeDisplayFormat(graphData.get(i).getTemperature(),unit)));
                    tv_temperature2.setTextColor(Color.BLACK);
                    tv_temperature2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 3.5f);
                    tv_temperature2.setGravity(Gravity.CENTER);
                    tv_humidity2.setText(df.format(graphData.get(i).getHumidity()));
                    tv_humidity2.setTextColor(Color.BLACK);
                    tv_humidity2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 3.5f);
                    tv_humidity2.setGravity(Gravity.CENTER);
                    if(toRealtimeDisplayFormat(graphData.get(i).getTemperature(),unit) > setting_temp_max) {     //온도 상한 이탈
                        tv_temperature2.setBackground(getResources().getDrawable(R.drawable.edge_alert));
                        sensingTempFlag = 2;
                    }
                    else if(toRealtimeDisplayFormat(graphData.get(i).getTemperature(),unit)< setting_temp_min){    //온도 하한 이탈
                        tv_temperature2.setBackground(getResources().getDrawable(R.drawable.edge_alert));
                        sensingTempFlag = 1;
                    }else{
                        tv_temperature2.setBackground(null);
                    }

                    if(graphData.get(i).getHumidity() > setting_humid_max){     //습도 상한 이탈
                        tv_humidity2.setBackground(getResources().getDrawable(R.drawable.edge_alert));
                        sensingHumidFlag = 2;
                    }
                    else if(graphData.get(i).getHumidity()< setting_humid_min){    //습도 하한 이탈
                        tv_humidity2.setBackground(getResources().getDrawable(R.drawable.edge_alert));
                        sensingHumidFlag = 1;
                    }else{
                        tv_humidity2.setBackground(null);
                    }
                    TableRow.LayoutParams cellParams2_2 = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 7f);
                    TableRow.LayoutParams cellParams2_3 = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 3f);
                    tv_date2.setLayoutParams(cellParams2_2);
                    tv_temperature2.setLayoutParams(cellParams2_3);
                    tv_humidity2.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 3f));

                    tv_date2.setPadding(0,2,0,2);
                    tv_temperature2.setPadding(0,2,0,2);
                    tv_humidity2.setPadding(0,2,0,2);

                    tableRow2.addView(tv_date2);
                    tableRow2.addView(tv_temperature2);
                    tableRow2.addView(tv_humidity2);

                    msg = bHandler.obtainMessage(Constants.ADD_VIEW2);
                    msg.obj=tableRow2;
                    bHandler.sendMessage(msg);
                }
                else if(200<=i%dataNumOfPage && i%dataNumOfPage <300){
                    tableRow3 = new TableRow(ConnectActivity.this);

                    tableRow3.setLayoutParams(new TableLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    if(i % 2 != 0){
                        tableRow3.setBackground(getResources().getDrawable(R.drawable.table_data_edge2));
                    }
                    // Position 299 is the last row of the third table and gets the closing
                    // background.
                    if(i%dataNumOfPage == 299){
                        tableRow3.setBackground(getResources().getDrawable(R.drawable.table_data_edge3));
                    }

                    tv_date3 = new TextView(ConnectActivity.this);
                    tv_temperature3 = new TextView(ConnectActivity.this);
                    tv_humidity3 = new TextView(ConnectActivity.this);

                    tv_date3.setText(simpleDateFormat_year.format(graphDataTime_long));
                    tv_date3.setTextColor(Color.BLACK);
                    tv_date3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 3.5f);
                    tv_date3.setGravity(Gravity.CENTER);
                    tv_temperature3.setText(df.format(toRealtimeDisplayFormat(graphData.get(i).getTemperature(),unit)));
                    tv_temperature3.setTextColor(Color.BLACK);
                    tv_temperature3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 3.5f);
                    tv_temperature3.setGravity(Gravity.CENTER);
                    tv_humidity3.setText(df.format(graphData.get(i).getHumidity()));
                    tv_humidity3.setTextColor(Color.BLACK);
                    tv_humidity3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 3.5f);
                    tv_humidity3.setGravity(Gravity.CENTER);

                    if(toRealtimeDisplayFormat(graphData.get(i).getTemperature(),unit) > setting_temp_max) {     //온도 상한 이탈
                        tv_temperature3.setBackground(getResources().getDrawable(R.drawable.edge_alert));
                        sensingTempFlag = 2;
                    }
                    else if(toRealtimeDisplayFormat(graphData.get(i).getTemperature(),unit)< setting_temp_min){    //온도 하한 이탈
                        tv_temperature3.setBackground(getResources().getDrawable(R.drawable.edge_alert));
                        sensingTempFlag = 1;
                    }else{
                        tv_temperature3.setBackground(null);
                    }

                    if(graphData.get(i).getHumidity() > setting_humid_max){     //습도 상한 이탈
                        tv_humidity3.setBackground(getResources().getDrawable(R.drawable.edge_alert));
                        sensingHumidFlag = 2;
                    }
                    else if(graphData.get(i).getHumidity()< setting_humid_min){    //습도 하한 이탈
                        tv_humidity3.setBackground(getResources().getDrawable(R.drawable.edge_alert));
                        sensingHumidFlag = 1;
                    }else{
                        tv_humidity3.setBackground(null);
                    }
                    TableRow.LayoutParams cellParams3_2 = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 7f);
                    TableRow.LayoutParams cellParams3_3 = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 3f);
                    tv_date3.setLayoutParams(cellParams3_2);
                    tv_temperature3.setLayoutParams(cellParams3_3);
                    tv_humidity3.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 3f));

                    tv_date3.setPadding(0,2,0,2);
                    tv_temperature3.setPadding(0,2,0,2);
                    tv_humidity3.setPadding(0,2,0,2);

                    tableRow3.addView(tv_date3);
                    tableRow3.addView(tv_temperature3);
                    tableRow3.addView(tv_humidity3);

                    msg = bHandler.obtainMessage(Constants.ADD_VIEW3);
                    msg.obj=tableRow3;
                    bHandler.sendMessage(msg);
                }
                else{
                    tableRow4 = new TableRow(ConnectActivity.this);

                    tableRow4.setLayoutParams(new TableLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    if(i % 2 != 0){
                        tableRow4.setBackground(getResources().getDrawable(R.drawable.table_data_edge2));
                    }
                    if(i%dataNumOfPage == 399){
                        tableRow4.setBackground(getResources().getDrawable(R.drawable.table_data_edge3));
                    }

                    tv_date4 = new TextView(ConnectActivity.this);
                    tv_temperature4 = new TextView(ConnectActivity.this);
                    tv_humidity4 = new TextView(ConnectActivity.this);

                    tv_date4.setText(simpleDateFormat_year.format(graphDataTime_long));
                    tv_date4.setTextColor(Color.BLACK);
                    tv_date4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 3.5f);
                    tv_date4.setGravity(Gravity.CENTER);
                    tv_temperature4.setText(df.format(toRealtimeDisplayFormat(graphData.get(i).getTemperature(),unit)));
                    tv_temperature4.setTextColor(Color.BLACK);
                    tv_temperature4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 3.5f);
                    tv_temperature4.setGravity(Gravity.CENTER);
                    tv_humidity4.setText(df.format(graphData.get(i).getHumidity()));
                    tv_humidity4.setTextColor(Color.BLACK);
                    tv_humidity4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 3.5f);
                    tv_humidity4.setGravity(Gravity.CENTER);

                    if(toRealtimeDisplayFormat(graphData.get(i).getTemperature(),unit) > setting_temp_max) {     //온도 상한 이탈
                        tv_temperature4.setBackground(getResources().getDrawable(R.drawable.edge_alert));
                        sensingTempFlag = 2;
                    }
                    else if(toRealtimeDisplayFormat(graphData.get(i).getTemperature(),unit)< setting_temp_min){    //온도 하한 이탈
                        tv_temperature4.setBackground(getResources().getDrawable(R.drawable.edge_alert));
                        sensingTempFlag = 1;
                    }else{
                        tv_temperature4.setBackground(null);
                    }

                    if(graphData.get(i).getHumidity() > setting_humid_max){     //습도 상한 이탈
                        tv_humidity4.setBackground(getResources().getDrawable(R.drawable.edge_alert));
                        sensingHumidFlag = 2;
                    }
                    else if(graphData.get(i).getHumidity()< setting_humid_min){    //습도 하한 이탈
                        tv_humidity4.setBackground(getResources().getDrawable(R.drawable.edge_alert));
                        sensingHumidFlag = 1;
                    }else{
                        tv_humidity4.setBackground(null);
                    }
                    TableRow.LayoutParams cellParams4_2 = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 7f);
                    TableRow.LayoutParams cellParams4_3 = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 3f);
                    tv_date4.setLayoutParams(cellParams4_2);
                    tv_temperature4.setLayoutParams(cellParams4_3);
                    tv_humidity4.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 3f));

                    tv_date4.setPadding(0,2,0,2);
                    tv_temperature4.setPadding(0,2,0,2);
                    tv_humidity4.setPadding(0,2,0,2);

                    tableRow4.addView(tv_date4);
                    tableRow4.addView(tv_temperature4);
                    tableRow4.addView(tv_humidity4);

                    // Code 70 carries rows for the fourth table.
                    msg = bHandler.obtainMessage(Constants.ADD_VIEW4);
                    msg.obj=tableRow4;
                    bHandler.sendMessage(msg);
                }
            }
            // Averages divide the display-unit totals by the sample count. For samples 20.0, 22.0
            // and 24.0 the result is 66.0 / 3 = 22.0. With an empty list, float 0/0 gives NaN.
            averageTemp  = totalTemp/graphData.size();
            averageHumid = totalHumid/graphData.size();

            // A new marker view is created on each rebuild and kept in the field.
            marker  = new GraphMarkerView(this, R.layout.graph_marker_view);   //선택한 그래프 위치 돋보기 같은거 나타나게 하는 함수
        }
        // Message 77 is posted on every call, including when initGraphFlag_ is false. It always
        // follows every row message from this call, since all of those were sent earlier in the
        // method.
        Message message = bHandler.obtainMessage(Constants.GRAPH);
        bHandler.sendMessage(message);
    }

/*
 * Turns a logged sensor run into a report. EmailData works out min, max, average and out-of-range
 * flags from the shared graphData samples. layoutToImage renders the setting, chart and realtime
 * layouts plus a map snapshot into a multi-page PDF, and OpenPDF hands that file to an external
 * viewer. drawGoogleMap plots the shared static GPS lists once onMapReady delivers the map, and
 * onActivityResult keeps a QR scan loop running. Progress and outcomes go out as numbered messages
 * posted to bHandler, not as return values.
 */

    /**
     * Binds the summary TextViews and fills the statistic fields from graphData; it does not write
     * to the views itself, and upDataPro and unit must be set before the call.
     */
    public void EmailData(){
        graph_productName = (TextView)findViewById(R.id.graph_productName);
        graph_sensorStatus = (TextView)findViewById(R.id.graph_sensorStatus);
        graph_deliveryStatus = (TextView)findViewById(R.id.graph_deliveryStatus);
        graph_spendTime = (TextView)findViewById(R.id.graph_spendTime);
        carInformation = (TextView)findViewById(R.id.carInformation);
        graph_startTime = (TextView)findViewById(R.id.graph_startTime);
        graph_destTime = (TextView)findViewById(R.id.graph_destTime);
        graph_logging_interval = (TextView)findViewById(R.id.graph_logging_interval);
        graph_battery = (TextView)findViewById(R.id.graph_battery);
        graph_tempRange = (TextView)findViewById(R.id.graph_tempRange);
        graph_humidRange = (TextView)findViewById(R.id.graph_humidRange);
        graph_averageTemp = (TextView)findViewById(R.id.graph_averageTemp);
        graph_averageHumid = (TextView)findViewById(R.id.graph_averageHumid);
        graph_minTemp = (TextView)findViewById(R.id.graph_minTemp);
        graph_minHumid = (TextView)findViewById(R.id.graph_minHumid);
        graph_maxTemp = (TextView)findViewById(R.id.graph_maxTemp);
        graph_maxHumid = (TextView)findViewById(R.id.graph_maxHumid);

        // Totals and flags are reset so repeated calls do not add onto an earlier run.
        totalTemp = 0;
        totalHumid = 0;
        sensingTempFlag = 0;
        sensingHumidFlag = 0;
        // Temperature thresholds pass through toRealtimeDisplayFormat with the same unit as each
        // sample, so both sides are compared on the displayed scale; humidity is compared raw.
        setting_temp_max = toRealtimeDisplayFormat(upDataPro.getMax_Threshold_Temp(), unit);
        setting_temp_min = toRealtimeDisplayFormat(upDataPro.getMin_Threshold_Temp(), unit);
        setting_humid_max = upDataPro.getMax_Threshold_Humid();
        setting_humid_min = upDataPro.getMin_Threshold_Humid();

        int size;
        size = graphData.size();
        for(int i=0;i<size;i++){
            totalTemp += toRealtimeDisplayFormat(graphData.get(i).getTemperature(), unit);
            totalHumid += graphData.get(i).getHumidity();

            // The first sample seeds min and max, so no sentinel values are needed; with an empty
            // list the loop never runs and min and max keep whatever they held before.
            if(i==0){
                minTemp = toRealtimeDisplayFormat(graphData.get(i).getTemperature(), unit);
                minHumid = graphData.get(i).getHumidity();
                maxTemp = toRealtimeDisplayFormat(graphData.get(i).getTemperature(), unit);
                maxHumid = graphData.get(i).getHumidity();
            }
            else{
                if(minTemp>toRealtimeDisplayFormat(graphData.get(i).getTemperature(), unit))
                    minTemp=toRealtimeDisplayFormat(graphData.get(i).getTemperature(), unit);
                if(maxTemp<toRealtimeDisplayFormat(graphData.get(i).getTemperature(), unit))
                    maxTemp=toRealtimeDisplayFormat(graphData.get(i).getTemperature(), unit);

                if(minHumid>graphData.get(i).getHumidity())
                    minHumid=graphData.get(i).getHumidity();
                if(maxHumid<graphData.get(i).getHumidity())
                    maxHumid=graphData.get(i).getHumidity();
            }

            // The flag ends with the direction of the latest out-of-range reading, not the worst
            // one: readings of 30 and then 1 against a range of 2 to 8 leave it at 1.
            if (toRealtimeDisplayFormat(graphData.get(i).getTemperature(), unit) > setting_temp_max)
                sensingTempFlag = 2;
            else if (toRealtimeDisplayFormat(graphData.get(i).getTemperature(), unit) < setting_temp_min)
                sensingTempFlag = 1;

            if (graphData.get(i).getHumidity() > setting_humid_max)
                sensingHumidFlag = 2;
            else if (graphData.get(i).getHumidity() < setting_humid_min)
                sensingHumidFlag = 1;

        }
        // This is float division, so with an empty graphData it is 0/0 and the averages become NaN
        // instead of throwing.
        averageTemp = totalTemp / graphData.size();
        averageHumid = totalHumid / graphData.size();

        // Message 90 is posted only when mSendEmail is false.
        if(!mSendEmail) {
            Message message = bHandler.obtainMessage(Constants.GRAPH_DATA);
            bHandler.sendMessage(message);
        }
    }//EmailData

    /**
     * Builds the PDF in one pass on the calling thread. The setting and chart images go on the
     * first page, the map snapshot on the second, then the realtime layout cut into page-sized
     * slices. It posts 80 when a layout is unmeasured or writing fails, 82 after the PDF step or at
     * once if one was already saved, and 76 in every case.
     */
    public void layoutToImage(){
        pdf_loading_value=0;
        // A zero width or height means the view has not been laid out yet; Bitmap.createBitmap
        // rejects zero sizes, and the height divisions below need a measured layout.
        if(setting_layout.getWidth() != 0 && setting_layout.getHeight() != 0 && chart_layout.getWidth() != 0
                && chart_layout.getHeight() != 0 && realtime_layout.getWidth() != 0 && realtime_layout.getHeight() != 0) {

            // Cleared by a failure while writing, so the PDF is not marked saved and 80 is posted
            // instead of 82.
            boolean pdfWritten = true;
            if(!alreadyPDFSavedFlag) {
                dir_pdf = "";
                String folder = "/PDF";
                // Files go to DMS/PDF under the external storage root; when storage is not
                // mounted, dir_pdf stays empty and only an error is logged.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {//외부저장소 사용이 가능하다면
                    dir_pdf = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DMS" + folder;
                } else {
                    Log.e("디렉토리오류", "00");
                }

                File pdfDir = new File(dir_pdf);
                if (!pdfDir.exists()) {
                    Log.e("디렉토리만들기", dir_pdf);
                    pdfDir.mkdirs();
                }

                // Names join barcode, the device MAC address with colons removed and a
                // second-resolution timestamp, e.g. AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF.
                SimpleDateFormat formatFileName = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.KOREAN);

                filename_map_image_png = barcode +"_"+ ble_device.getAddress().replaceAll(":","") + "_" + formatFileName.format(new java.util.Date()) + "_mapImage.jpg";
                // The snapshot arrives later on the main thread through this callback, which writes
                // f_map as a JPEG at quality 100; this thread waits for it, since the PDF code below
                // opens f_map and closes outputStream_map, both of which are assigned here.
                final CountDownLatch mapWritten = new CountDownLatch(1);
                mMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
                    @Override
                    public void onSnapshotReady(Bitmap b) {
                        // A null bitmap means the map could not be captured, so message 80 is
                        // posted and no file is written.
                        if (b == null){
                            Message message = bHandler.obtainMessage(80);
                            bHandler.sendMessage(message);
                            mapWritten.countDown();
                            return;
                        }
                        f_map = new File(dir_pdf + File.separator + filename_map_image_png);
                        outputStream_map = null;
                        try {
                            f_map.createNewFile();
                            outputStream_map = new FileOutputStream(f_map);
                            b.compress(Bitmap.CompressFormat.JPEG, 100, outputStream_map);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mapWritten.countDown();
                    }
                });
                try { mapWritten.await(); } catch (InterruptedException e) { e.printStackTrace(); }


                msg = bHandler.obtainMessage(Constants.MARKER_DELETE);
                bHandler.sendMessage(msg);

                //그래프 데이터 양에 따라 출력할 PDF 페이지 수 결정하여 복사 높이 계산 + 마지막페이지 부분에 생기는 공백 업애기 위해 높이 계산
                if (graphData.size() % (dataNumOfPage) == 0) {
                    // With numOfPage 101, dataNumOfPage 400 and layout height H: 800 samples
                    // divide evenly, giving H/(2*101) over 2 pages. 450 samples leave 50, under
                    // 100, giving H/(101+50) over 2 pages. 900 samples leave 100, which falls to
                    // the last branch: H/(3*101) over 3 pages.
                    heightOfNum = realtime_layout.getHeight() / (graphData.size() / dataNumOfPage * numOfPage);
                    realtime_page_count = graphData.size() / dataNumOfPage;
                } else if ((graphData.size() % dataNumOfPage) < (numOfPage - 1)) {
                    heightOfNum = realtime_layout.getHeight() / ((graphData.size() / dataNumOfPage * numOfPage) + (graphData.size() % dataNumOfPage));
                    realtime_page_count = graphData.size() / dataNumOfPage + 1;
                } else {
                    heightOfNum = realtime_layout.getHeight() / ((graphData.size() / dataNumOfPage + 1) * numOfPage);
                    realtime_page_count = graphData.size() / dataNumOfPage + 1;
                }

                // bm_setting and bm_chart must already hold the rendered setting and chart
                // layouts; they are encoded to PNG in memory, then written to temporary files for
                // iText to load.
                bytes_setting = new ByteArrayOutputStream();
                bytes_chart = new ByteArrayOutputStream();
                bm_setting.compress(Bitmap.CompressFormat.PNG, 100, bytes_setting);
                bm_chart.compress(Bitmap.CompressFormat.PNG, 100, bytes_chart);


                filename_pdf = barcode +"_"+ ble_device.getAddress().replaceAll(":","") + "_" + formatFileName.format(new java.util.Date()) + "_" + ".pdf";
                filename_setting_image_png = barcode +"_"+ ble_device.getAddress().replaceAll(":","") + "_" + formatFileName.format(new java.util.Date()) + "_settingImage.png";
                filename_chart_image_png = barcode +"_"+ ble_device.getAddress().replaceAll(":","") + "_" + formatFileName.format(new java.util.Date()) + "_chartImage.png";
                filename_realtime_image_png = barcode +"_"+ ble_device.getAddress().replaceAll(":","") + "_" + formatFileName.format(new java.util.Date()) + "_";

                // The default iText Document; its page size and margins drive every scale factor
                // below.
                Document document = new Document();

                f_setting = new File(dir_pdf + File.separator + filename_setting_image_png);
                f_chart = new File(dir_pdf + File.separator + filename_chart_image_png);

                try {
                    f_setting.createNewFile();
                    FileOutputStream fo = new FileOutputStream(f_setting);
                    fo.write(bytes_setting.toByteArray());

                    f_chart.createNewFile();
                    FileOutputStream fo2 = new FileOutputStream(f_chart);
                    fo2.write(bytes_chart.toByteArray());

                    PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(dir_pdf + File.separator + filename_pdf));
                    //PageEvent를 붙이기전에 반드시해야할 과정
                    writer.setPageEvent(new HeaderFooterPageEvent());
                    // Opening the document starts page one, so everything added before the first
                    // newPage shares it.
                    document.open();
                    Image image_setting = Image.getInstance(f_setting.toString());
                    Image image_chart = Image.getInstance(f_chart.toString());
                    image_map = Image.getInstance(f_map.toString());

                    // This percentage makes an image as wide as the text area: a 595-point page
                    // with 36-point margins and a 1046-pixel chart gives (595-72)/1046*100 = 50.
                    scaler = ((document.getPageSize().getWidth() - document.leftMargin() - document.rightMargin() - 0) / image_chart.getWidth()) * 100; // 스케일 자동 조정

                    //서클이미지를 한장에 다 안넣고 여러장으로 나눌경우 이미지마다 크기가 다를 경우문제가 생긴다 각각의 이미지별로 스케일크기를 조정할 경우 한장으로 나눈 것처럼 일정하게 안붙음
                    //따라서 스케일링 크기는 고정시키기위해 변수로 하나만 받아온다 이떄 기존 차트 크기를 기준으로 스케일링을 조정한다
                    image_setting.scalePercent(scaler);
                    image_chart.scalePercent(scaler);
                    image_map.scalePercent(scaler);

                    image_setting.setAlignment(Image.ALIGN_MIDDLE);
                    image_chart.setAlignment(Image.ALIGN_MIDDLE);
                    image_map.setAlignment(Image.ALIGN_MIDDLE);
                    document.add(image_setting);
                    document.add(image_chart);
                    // The map is forced onto its own page, and the second newPage makes the
                    // realtime slices start on a fresh page.
                    document.newPage();
                    document.add(image_map);
                    document.newPage();
                    fo.close();
                    fo2.close();
                    outputStream_map.close();
                    // The temporary PNG and JPEG files are removed once iText has loaded them into
                    // the document.
                    f_setting.delete();
                    f_chart.delete();
                    f_map.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                    pdfWritten = false;
                }

                // Each pass renders one slice: a bitmap heightOfNum*numOfPage pixels tall, with
                // the canvas shifted up by that height times i so band i of the layout lands in
                // it. With heightOfNum 10, the slice for i=1 covers layout rows 1010 to 2019.
                for (int i = 0; i < realtime_page_count; i++) {
                    bm_realtime = Bitmap.createBitmap(realtime_layout.getWidth(), heightOfNum * numOfPage, Bitmap.Config.ARGB_8888);
                    canvas_realtime = new Canvas(bm_realtime);
                    canvas_realtime.translate(0, heightOfNum * numOfPage * i * -1);//그리기 위치를 아래로 옮기고
                    // A new ARGB_8888 bitmap starts fully transparent, so it is filled white when
                    // the layout has no background drawable.
                    Drawable bgDrawable = realtime_layout.getBackground();
                    if (bgDrawable != null) {
                        bgDrawable.draw(canvas_realtime);
                    } else {
                        canvas_realtime.drawColor(Color.WHITE);//배경이없을경우 하얀색으로 관리하기
                    }
                    realtime_layout.draw(canvas_realtime);


                    bytes_realtime = new ByteArrayOutputStream();
                    bm_realtime.compress(Bitmap.CompressFormat.PNG, 100, bytes_realtime);
                    f_realtime = new File(dir_pdf + File.separator + filename_realtime_image_png + "realtimeImage" + i + ".png");
                    try {
                        f_realtime.createNewFile();
                        fo_realtime = new FileOutputStream(f_realtime);
                        fo_realtime.write(bytes_realtime.toByteArray());
                        image_realtime = Image.getInstance(f_realtime.toString());
                        // Separate width and height percentages stretch every slice over the whole
                        // text area, so the slice's aspect ratio is not kept.
                        scaler = ((document.getPageSize().getWidth() - document.leftMargin() - document.rightMargin() - 0) / image_realtime.getWidth()) * 100; // 스케일 자동 조정
                        scaler_height = ((document.getPageSize().getHeight() - document.bottomMargin() - document.topMargin() - 0) / image_realtime.getHeight()) * 100;
                        image_realtime.scalePercent(scaler,scaler_height);
                        document.add(image_realtime);
                        // The last slice closes the document, which finishes writing the PDF;
                        // every other slice starts a new page.
                        if (i == realtime_page_count - 1){
                            document.close();
                        }else{
                            document.newPage();
                        }
                        fo_realtime.close();
                        f_realtime.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                        pdfWritten = false;
                    }
                    // Progress counts only finished pages: with 3 pages it reports 0, 33 and 66,
                    // and it is set to 100 once the loop ends; message 94 carries each update.
                    pdf_loading_value = (int)(i*100/realtime_page_count);
                    msg = bHandler.obtainMessage(Constants.PDF_DIALOG_VALUE_CHANGE);
                    bHandler.sendMessage(msg);


                }



                pdf_loading_value = 100;
                // Marks the PDF as written, unless writing failed, so later calls skip generation,
                // and turns chart touch back on.
                alreadyPDFSavedFlag = pdfWritten;
                lineChart.setTouchEnabled(true);


            }

            Message message = bHandler.obtainMessage(pdfWritten ? Constants.PDF_OPEN_DIALOG : 80);
            bHandler.sendMessage(message);
        }
        else{
            Message message = bHandler.obtainMessage(80);
            bHandler.sendMessage(message);
        }

        // Message 76 and the back-button flag are set on every path, including the
        // unmeasured-layout case.
        Message message = bHandler.obtainMessage(Constants.PDF_CLOSE_DIALOG);
        bHandler.sendMessage(message);

        backBtnFlag_ = true;

    }//layouttoImage

    /**
     * Opens the PDF named by dir_pdf and filename_pdf, as set by layoutToImage, in an external
     * viewer. From API 24 file URIs may not be passed to other apps, so a FileProvider content URI
     * with authority packageName.fileprovider is used and read permission is granted. Older
     * versions pass a file URI, and any failure, such as no PDF viewer, shows a toast.
     */
    public void OpenPDF() {
        try {
            // PDF 파일 읽기
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File file = new File(dir_pdf + File.separator + filename_pdf);
            if (Build.VERSION.SDK_INT >= 24) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri pdfUri = FileProvider.getUriForFile(
                        getApplicationContext(),
                        getApplicationContext()
                                .getPackageName() + ".fileprovider", file);
                intent.setDataAndType(pdfUri, "application/pdf");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.unable_to_open_pdf_file_please_install_pdf_viewer), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Moves the camera to a fixed default point at zoom 9. When gpsFlag is set, it walks the GPS
     * lists from the last entry to the first, adding a green marker at every fix and a green line
     * to the entry before it.
     */
    public void drawGoogleMap() {
        gpsData = new LatLng(37.4008, 127.1080); // Default Marker position
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(gpsData,9));
        if(gpsFlag) {

            markerOptions = new MarkerOptions();
            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
            List<String> tmp_lat = new ArrayList<String>();
            List<String> tmp_lng = new ArrayList<String>();
            List<String> tmp_temp = new ArrayList<String>();
            List<String> tmp_humid = new ArrayList<String>();
            List<String> tmp_time = new ArrayList<String>();
            for (int i = gps_lng.size() - 1; i >= 0; i--) {
                // A fix is new when its latitude text or its longitude text is unseen; only then
                // are title and snippet refreshed, so a repeat reuses the text of the last new
                // fix. Each coordinate is checked in its own list, so a fix counts as seen
                // whenever both values have appeared, even in different fixes.
                if(!tmp_lat.contains(gps_lat.get(i)) || !tmp_lng.contains(gps_lng.get(i))) {
                    tmp_lat.add(gps_lat.get(i));
                    tmp_lng.add(gps_lng.get(i));
                    tmp_temp.add(gps_temp.get(i));
                    tmp_humid.add(gps_humid.get(i));
                    tmp_time.add(gps_time.get(i));
                    markerOptions.title(getString(R.string.date) + " : " + gps_time.get(i));
                    // The temperature text is parsed and converted with unit; a non-numeric entry
                    // makes Float.parseFloat throw.
                    markerOptions.snippet(getString(R.string.temp) + " : " + df.format(toRealtimeDisplayFormat(Float.parseFloat(gps_temp.get(i)), unit)) + unit + "  " + getString(R.string.rh) + " : " + gps_humid.get(i) + "%");
                }
                // A marker is added even for repeats, because the same MarkerOptions is reused and
                // only its position changes on each pass.
                gpsData = new LatLng(Double.valueOf(gps_lat.get(i)), Double.valueOf(gps_lng.get(i)));
                markerOptions.position(gpsData);

                mMap.addMarker(markerOptions);
                // Index 0 has no predecessor, so the route has one segment fewer than fixes: for 3
                // fixes, the segments are 2 to 1 and 1 to 0.
                if (i != 0) {
                    LatLng temp_LatLng = new LatLng(Double.valueOf(gps_lat.get(i - 1)), Double.valueOf(gps_lng.get(i - 1)));
                    mMap.addPolyline(new PolylineOptions()
                            .add(gpsData, temp_LatLng)
                            .width(10)
                            .color(Color.GREEN));
                }
            }
            if(gpsData == null) gpsData = new LatLng(37.4008, 127.1080); // Default Marker position
            // After the loop gpsData holds entry 0, so the camera settles on the first recorded
            // fix; with empty lists it stays on the default point.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(gpsData,9));

            for(int i=0;i<tmp_lat.size();i++){
                Log.d("gps데이터", i+"번째 위도: "+tmp_lat.get(i)+", 경도: "+tmp_lng.get(i)+", 온도: "+tmp_temp.get(i)+", 습도: "+tmp_humid.get(i)+", 시간: "+tmp_time.get(i));
            }

        }
    }

    /**
     * mMap is assigned only here, so drawGoogleMap and the snapshot in layoutToImage need this
     * callback to have run first.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        drawGoogleMap();
    }

    /**
     * Returns true below API 23 and when both storage permissions are held. If a rationale should
     * be shown, it toasts and returns false; otherwise it requests both with request code 2 and
     * returns true before the user has answered.
     */
    private boolean checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int writepermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int readpermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            if (writepermission == PackageManager.PERMISSION_GRANTED && readpermission == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
            else if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(this, getString(R.string.file_read_write_permissions_are_required_for_external_storage_use), Toast.LENGTH_SHORT).show();
                return false;
            } else {
                String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                requestPermissions(permissions, 2);
            }
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * A RESTART extra of 1 clears psn. Otherwise, when SettingDeviceActivity.scanAble is set, the
     * scanned contents become psn and the scanner view is paused. Every OK result then starts a
     * new scan with SettingDeviceActivity as the capture screen, so scanning repeats until a
     * result other than RESULT_OK arrives.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) { // QR 코드 읽기
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if(data.getExtras().getInt("RESTART") == 1){
                psn = null;
            }
            else {
                if (SettingDeviceActivity.scanAble) {

                    psn = IntentIntegrator.parseActivityResult(requestCode, resultCode, data).getContents();
                    SettingDeviceActivity.barcodeScannerView.pause();
                    Log.d("onActivityResult", "onActivityResult: ." + psn);

                }
            }
            IntentIntegrator intentIntegrator = new IntentIntegrator(this);
            intentIntegrator.setCaptureActivity(SettingDeviceActivity.class);
            intentIntegrator.setBeepEnabled(true);
            intentIntegrator.initiateScan();
        }
    }

    /**
     * Both menus are inflated when both flags are set and none when neither is; returning true
     * still shows the menu, even if it is empty.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        if (viewDetail_Flag) {
            menuInflater.inflate(R.menu.view_detail_menu, menu);
        }
        if (graph_Flag) {
            menuInflater.inflate(R.menu.graph_menu, menu);
        }
        return true;
    }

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
                    Message message = bHandler.obtainMessage(Constants.MOVE_TO_VIEW_DETAIL);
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

        Intent serviceIntent = new Intent(this, UPLoadService.class);
        stopService(serviceIntent);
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

        Intent serviceIntent = new Intent(this,UPLoadService.class);
        stopService(serviceIntent);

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
            Message message = bHandler.obtainMessage(Constants.SEND_MESSAGE_ERROR);
            bHandler.sendMessage(message);
            return;
        }
        // The characteristic is looked up on every send rather than taken from mDefaultChar.
        BluetoothGattCharacteristic cmdCharacteristic = BluetoothUtils.findCommandCharacteristic(ble_gatt_);
        if (cmdCharacteristic == null) {
            Log.e(TAG, "Unable to find cmd characteristic");
            connect_Timer.cancel();
            Message message = bHandler.obtainMessage(Constants.SEND_MESSAGE_ERROR);
            bHandler.sendMessage(message);
            return;
        }
        writeCommand(cmdCharacteristic, cmd);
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

/*
 * Runs a BLE GATT session with a logger device from an Android activity: it connects with up to
 * three retries, enables notifications on the command and response characteristics, and passes
 * every received value to upDataPro for parsing. A GattClientCallback instance gets the stack's
 * events and reports progress to the UI by posting numbered messages through bHandler. It shares
 * state with the activity, including retryCount, disconnectCount, TimerCount and the flags start_,
 * checkTimer_ and doGetProductNum_. The expected order is connect, then service discovery, then a
 * write to the configuration descriptor; a successful descriptor write resets the timer state. The
 * class also converts temperatures for display and draws PDF page headers and footers.
 */

    /**
     * Returns true when the characteristic allows either write with response or write without
     * response; a null characteristic gives false.
     */
    private boolean isWritableCharacteristic(BluetoothGattCharacteristic mCharacteristic) {
        if (mCharacteristic == null) {
            return false;
        }

        int properties = mCharacteristic.getProperties();
        // Each masked flag is nonzero only if set, so their OR is positive when at least one is
        // present. For example, properties 0x0C give 0x08 | 0x04 = 0x0C, which is positive, while
        // a read-only 0x02 gives 0.
        if (((properties & BluetoothGattCharacteristic.PROPERTY_WRITE) | (properties & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) > 0) {
            Log.d("WritableChar", "# Found writable characteristic");
            return true;
        }

        Log.d("WritableChar", "# Not writable characteristic");
        return false;
    }

    /**
     * Same test as the writable check, but for PROPERTY_READ alone; a null characteristic gives
     * false.
     */
    private boolean isReadableCharacteristic(BluetoothGattCharacteristic mCharacteristic) {
        if (mCharacteristic == null) {
            return false;
        }

        int properties = mCharacteristic.getProperties();
        if ((properties & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
            Log.d("ReadableChara", "# Found readable characteristic");
            return true;
        }

        Log.d("ReadableChara", "# Not readable characteristic");
        return false;
    }

    /**
     * Same test for PROPERTY_NOTIFY; the UUID is logged only when the flag is present.
     */
    private boolean isNotificationCharacteristic(BluetoothGattCharacteristic mCharacteristic) {
        if (mCharacteristic == null) {
            return false;
        }

        int properties = mCharacteristic.getProperties();
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
            Log.d("NotificationCha", "# Found notification characteristic" + " \n ------" + mCharacteristic.getUuid().toString());
            return true;
        }

        Log.d("NotificationCha", "# Not notification characteristic");
        return false;
    }

    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothAdapter == null || ble_gatt_ == null) {
            Log.d("readCharacteristic", "# BluetoothAdapter not initialized");
            return;
        }
    }

    /**
     * Does nothing when the adapter or the GATT handle is null. For the command and response
     * characteristics only, it also writes the Client Characteristic Configuration descriptor. The
     * result of that write arrives later in onDescriptorWrite.
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic mCharacteristic, boolean enabled) {

        if (mBluetoothAdapter == null || ble_gatt_ == null) {
            Log.d("setc", "# BluetoothAdapter not initialized");
            return;
        }
        // This only turns on local delivery of changes to the callback; the peripheral starts
        // sending only after the descriptor write below.
        ble_gatt_.setCharacteristicNotification(mCharacteristic, enabled);

        if ((Constants.CHARACTERISTIC_COMMAND_STRING.equals(mCharacteristic.getUuid().toString()))
                || (Constants.CHARACTERISTIC_RESPONSE_STRING.equals(mCharacteristic.getUuid().toString()))) {

            Log.d("setc", "setnoti" + mCharacteristic.getUuid().toString());

            for (BluetoothGattDescriptor descriptor : mCharacteristic.getDescriptors()) {
                Log.e(TAG, "BluetoothGattDescriptor: " + descriptor.getUuid().toString());
            }

            // Client Characteristic Configuration descriptor
            BluetoothGattDescriptor descriptor = mCharacteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
            // Indication is chosen when the characteristic advertises it, otherwise notification.
            // A missing descriptor skips the write, so onDescriptorWrite never fires for it. A
            // false return from writeDescriptor is only logged.
            if ((mCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                Log.d("onServicesDiscovered", "Characteristic (" + mCharacteristic.getUuid() + ") is " + "INDICATE");
                if (descriptor != null) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                    if (!ble_gatt_.writeDescriptor(descriptor)) {
                        Log.d("setc", "set ENABLE_INDICATION_VALUE 안됨");
                    }
                }
            } else {
                Log.d("onServicesDiscovered", "Characteristic (" + mCharacteristic.getUuid() + ") is " + "NOTIFY");
                if (descriptor != null) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    if (!ble_gatt_.writeDescriptor(descriptor)) {
                        Log.d("setc", "set ENABLE_NOTIFICATION_VALUE 안됨");
                    }
                }
            }
        }
    }

    /**
     * Expects ble_gatt_ to be non-null. The command bytes go into the characteristic's value
     * before the write, and the write's final status is reported later in onCharacteristicWrite.
     */
    private void writeCommand(BluetoothGattCharacteristic characteristic, byte[] command) {

        characteristic.setValue(command);

        boolean st = ble_gatt_.writeCharacteristic(characteristic);

        if (st) {
            Log.d(TAG, "Wrote to: " + characteristic.getUuid().toString());
            // Runs only when the write was accepted; the response characteristic is looked up
            // through BluetoothUtils and passed to the activity's readCharacteristic.
            BluetoothGattCharacteristic ws = BluetoothUtils.findResponseCharacteristic(ble_gatt_);
            readCharacteristic(ws);

        } else {
            Log.e(TAG, "Failed to write command");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch within 1000 ms of the last accepted one returns early without resetting
        // TimerCount. For example, if the last accepted touch was at 5000 ms, a touch at 5600 is
        // ignored and one at 6100 is accepted. Both paths return false, so the event is never
        // consumed here.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return false;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        TimerCount = 0;
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs for every touch before any view handles it, so TimerCount resets even when a child
        // consumes the event and onTouchEvent never runs; the super call keeps normal delivery.
        TimerCount = 0;
        if (lastTimerCount == true) {
            Message msg = bHandler.obtainMessage(Constants.CONNECT_TIME_OUT_ALERT_RESET);
            bHandler.sendMessage(msg);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Shows a confirmation dialog. On OK it sends the stop command and shows a progress dialog;
     * Cancel only dismisses.
     */
    public void stop(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ConnectActivity.this);
        builder.setTitle(getString(R.string.stop_sensing1));
        builder.setMessage(getString(R.string.this_product_is_in_the_process_of_delivery_do_you_want_to_stop_sensing_and_complete_delivery));
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                end_logger = 1;
                // downDataPro builds the packet that turns real-time data off. Right after sending
                // it, timeout_ is raised and timeoutCount restarts from zero.
                sendMessage(downDataPro.FMS_getRealTimeData(false));
                timeout_ = true;
                timeoutCount = 0;

                realAcceptGpsFlag = false;

                dialog.dismiss();
                // Because setCancelable is false, the back key can't close this dialog.
                // onDescriptorWrite also uses this field, so it must exist before that callback
                // runs.
                progressDialog = new ProgressDialog(ConnectActivity.this);
                progressDialog.setMessage(getString(R.string.stop_sensing));
                progressDialog.setCancelable(false);
                progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Horizontal);
                progressDialog.show();
            }
        });

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    // Clears the cached GATT services through the hidden "refresh" method
    private boolean refreshDeviceCache(BluetoothGatt gatt) {
        // getMethod throws rather than returning null when the method is absent. Any reflection or
        // invocation error therefore ends in the catch and gives false; otherwise the result is
        // the invoked method's Boolean return, unboxed.
        try {
            Method localMethod = gatt.getClass().getMethod("refresh");
            if (localMethod != null) {
                return (Boolean) localMethod.invoke(gatt);
            }
        } catch (Exception localException) {
            Log.e(TAG, "An exception occured while refreshing device");
        }
        return false;
    }

    private void SetDisconnect() {
    }

    /**
     * Turns connection failures into retries, sends received bytes to upDataPro, and counts failed
     * writes and disconnects toward the single disconnectGattServer call.
     */
    private class GattClientCallback extends BluetoothGattCallback {

        /**
         * Status is tested before newState, so any failure status takes the retry path even when
         * newState reports connected.
         */
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            Log.d("connect status", "" + status);
            // Status 0x101 gets its own branch ahead of the general failure case. Its only
            // difference is that giving up also resets retryCount to 0, so the next failure starts
            // a new set of three retries.
            if ((status == 0x101)) {
                // For example, failures arriving with retryCount at 0, 1 and 2 raise it to 1, 2
                // and 3, and each posts 84 with the dialog text ending in that number. A fourth
                // failure finds 3 and posts 2.
                if (retryCount < 3) {
                    retryCount++;
                    retry_ = true;
                    if (ble_gatt_ != null) {
                        // The cache is cleared before the teardown, so the next connection
                        // discovers the services again rather than reusing the cached ones.
                        refreshDeviceCache(ble_gatt_);
                        disconnectCount++;
                        if (disconnectCount < 2) {
                            disconnectGattServer();
                        }
                    }
                    dialogMsg = getString(R.string.connecting_to_s_logger) + " " + retryCount;
                    Message msg = bHandler.obtainMessage(Constants.CONN_SET_DIALOG_VALUE_CHANGE);
                    bHandler.sendMessage(msg);
                } else if (retryCount == 3) {
                    retryCount = 0;
                    disconnectCount++;
                    if (ble_gatt_ != null) {
                        if (disconnectCount < 2) {
                            disconnectGattServer();
                        }
                    }

                    Message msg = bHandler.obtainMessage(Constants.CONNECTFAIL);
                    bHandler.sendMessage(msg);
                }
            } else if (status != BluetoothGatt.GATT_SUCCESS) {

                if (retryCount < 3) {
                    retryCount++;
                    retry_ = true;
                    if (ble_gatt_ != null) {
                        refreshDeviceCache(ble_gatt_);
                        disconnectCount++;
                        if (disconnectCount < 2) {
                            disconnectGattServer();
                        }
                    }
                    dialogMsg = getString(R.string.connecting_to_s_logger) + " " + retryCount;
                    Message msg = bHandler.obtainMessage(Constants.CONN_SET_DIALOG_VALUE_CHANGE);
                    bHandler.sendMessage(msg);
                } else if (retryCount == 3) {
                    disconnectCount++;
                    if (ble_gatt_ != null) {
                        if (disconnectCount < 2) {
                            disconnectGattServer();
                        }
                    }

                    Message msg = bHandler.obtainMessage(Constants.CONNECTFAIL);
                    bHandler.sendMessage(msg);
                }
            } else if (newState == BluetoothProfile.STATE_CONNECTED) {
                Message msg = bHandler.obtainMessage(Constants.CONNECTED);
                bHandler.sendMessage(msg);
                connected_ = true;
                gatt.discoverServices();
                Log.d(TAG, "Connected to the GATT server");

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // A disconnect reported with success status counts toward the same disconnectCount
                // limit as the failures.
                disconnectCount++;
                if (ble_gatt_ != null) {
                    if (disconnectCount < 2) {
                        disconnectGattServer();
                    }
                }
            }
        }

        /**
         * On success, collects the characteristics through BluetoothUtils and hands them to
         * checkGattServices. A failure status or an empty list returns without calling it.
         */
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);

            if (status != BluetoothGatt.GATT_SUCCESS) {
                Log.e(TAG, "Device service discovery failed, status: " + status);
                return;
            }

            List<BluetoothGattCharacteristic> readCharacteristics = BluetoothUtils.findBLECharacteristics(gatt);

            if (readCharacteristics.isEmpty()) {
                Log.e(TAG, "Unable to find characteristics");
                return;
            }

            checkGattServices(readCharacteristics);
            Log.d(TAG, "Services discovery is successful");
        }

        /**
         * Inside this class the name readCharacteristic resolves to the private method below, not
         * to the activity's, so every notification or indication reaches upDataPro.
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);

            readCharacteristic(characteristic);
        }

        /**
         * A write that reports failure is counted like a disconnect, so it may trigger the single
         * disconnectGattServer call.
         */
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);

            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d(TAG, "Characteristic written successfully" + status);
            } else {
                Log.e(TAG, "Characteristic write unsuccessful, status: " + status);

                disconnectCount++;
                if (ble_gatt_ != null) {
                    if (disconnectCount < 2) {
                        disconnectGattServer();
                    }
                }
            }
        }

        /**
         * A successful read follows the same path to upDataPro as a notification; a failure is
         * only logged.
         */
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d(TAG, "Characteristic read successfully");
                readCharacteristic(characteristic);
            } else {
                Log.e(TAG, "Characteristic read unsuccessful, status: " + status);
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d(TAG, "DescriptorRead successfully");
            } else {
                Log.e(TAG, "DescriptorRead read unsuccessful, status: " + status);
            }
        }

        /**
         * Completes the descriptor write started in setCharacteristicNotification; a failure is
         * only logged and leaves every flag unchanged.
         */
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d(TAG, "onDescriptorWrite successfully:" + descriptor.getUuid().toString());

                // Expects progressDialog to be assigned already; a null field would throw here and
                // stop the steps below.
                progressDialog.setCanceledOnTouchOutside(false);

                connect_alert_flag = false;
                // connect_alert_flag is cleared in every case, but message 71 is posted and the
                // alert released only when it was actually showing.
                if (connect_alert != null && connect_alert.isShowing()) {
                    connect_alert.dismiss();
                    msg = bHandler.obtainMessage(Constants.DIALOG_SHOW);
                    bHandler.sendMessage(msg);
                    connect_alert = null;
                }

                // Resets the start and timer state and raises checkTimer_ and doGetProductNum_.
                start_ = false;
                TimerCount = 0;
                checkTimer_ = true;
                doGetProductNum_ = true;


            } else {
                Log.e(TAG, "onDescriptorWrite read unsuccessful, status: " + status);
            }
        }

        /**
         * This and the remaining callbacks only log the outcome and change no state.
         */
        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d(TAG, "onMtuChanged successfully");
            } else {
                Log.e(TAG, "onMtuChanged read unsuccessful, status: " + status);
            }
        }

        @Override
        public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            super.onPhyRead(gatt, txPhy, rxPhy, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d(TAG, "onPhyRead successfully");
            } else {
                Log.e(TAG, "onPhyRead read unsuccessful, status: " + status);
            }
        }

        @Override
        public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            super.onPhyUpdate(gatt, txPhy, rxPhy, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d(TAG, "onPhyUpdate successfully");
            } else {
                Log.e(TAG, "onPhyUpdate read unsuccessful, status: " + status);
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d(TAG, "onReadRemoteRssi successfully");
            } else {
                Log.e(TAG, "onReadRemoteRssi read unsuccessful, status: " + status);
            }
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            super.onReliableWriteCompleted(gatt, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d(TAG, "onReliableWriteCompleted successfully");
            } else {
                Log.e(TAG, "onReliableWriteCompleted read unsuccessful, status: " + status);
            }
        }

        /**
         * Takes the characteristic's current value bytes and gives them to upDataPro, which must
         * be non-null by the time data arrives.
         */
        private void readCharacteristic(BluetoothGattCharacteristic characteristic) {
            byte[] packet = characteristic.getValue();

            upDataPro.getDataFromPacket(packet);

        }
    }

    /**
     * getTimeInMillis counts milliseconds since the epoch regardless of the Calendar's zone, so
     * the UTC zone here doesn't change the result.
     */
    public long getLongCurrentUTC() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        long time = calendar.getTimeInMillis();
        return time;
    }

    /**
     * dateFormatUtc must be assigned before the first call; its pattern and zone decide the text.
     * Each call also replaces the utcDate field.
     */
    public String getStringCurrentUTC() {
        utcDate = new Date();
        return dateFormatUtc.format(utcDate.getTime());
    }

    /**
     * Converts Celsius to Fahrenheit when unit equals unit_F and rounds to the nearest int;
     * otherwise it only rounds. For example, 36.6 gives 65.88 + 32 = 97.88, which rounds to 98,
     * and 25 gives exactly 77.
     */
    public int toDisplayFormat(float value, String unit) {
        if (unit.equals(unit_F)) {
            return Math.round((value * 9 / 5) + 32);
        } else {
            return Math.round(value);
        }
    }

    /**
     * Same conversion as toDisplayFormat without rounding; 36.6 gives about 97.88, within float
     * precision.
     */
    public float toRealtimeDisplayFormat(float value, String unit) {
        if (unit.equals(unit_F)) {
            return (value * 9 / 5) + 32;
        } else {
            return value;
        }
    }

    /**
     * iText page event that draws the headers when a page starts and the footers when it ends.
     */
    public class HeaderFooterPageEvent extends PdfPageEventHelper {

        @Override
        public void onStartPage(PdfWriter writer, Document document) {

            try {
                // If the font can't be created, the stack trace is printed and only this header
                // text is skipped; the page continues.
                Font font = new Font(BaseFont.createFont());
                font.setColor(195, 16, 43); //color
                // Coordinates are PDF points measured from the bottom-left corner. With
                // ALIGN_CENTER, x is the centre of the text rather than its left edge. On an
                // 842-point-tall page, y is 822.
                ColumnText.showTextAligned(
                        // 이 객체에 등록
                        writer.getDirectContent(),
                        // 문단의 정렬 방식
                        Element.ALIGN_CENTER,
                        // 내용
                        new Phrase("Example Corp", font),
                        // 문단의 x축 좌표(블록의 좌측 끝 시작점)
                        550, //페이지상 머리글 좌우 위치 설정
                        // 문단의 y축 좌표
                        document.getPageSize().getHeight() - 20, //페이지상 머리글 높이 설정
                        // 텍스트 회전 각도(반시계 방향)
                        0);
            } catch (DocumentException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The section title depends on the page number: page 1 gets SUMMARY, page 2 gets EVENT
            // MAP, and every later page gets DATA LOG. Each is drawn bold at 15 points, centred at
            // x 65 and 25 points below the top.
            if (document.getPageNumber() == 1) {
                try {
                    Font font = new Font(BaseFont.createFont());
                    font.setSize(15);
                    font.setStyle(Font.BOLD);
                    ColumnText.showTextAligned(
                            // 이 객체에 등록
                            writer.getDirectContent(),
                            // 문단의 정렬 방식
                            Element.ALIGN_CENTER,
                            // 내용
                            new Phrase("SUMMARY", font),
                            // 문단의 x축 좌표(블록의 좌측 끝 시작점)
                            65, //페이지상 머리글 좌우 위치 설정
                            // 문단의 y축 좌표
                            document.getPageSize().getHeight() - 25, //페이지상 머리글 높이 설정
                            // 텍스트 회전 각도(반시계 방향)
                            0);
                } catch (DocumentException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else if (document.getPageNumber() == 2) {
                try {
                    Font font = new Font(BaseFont.createFont());
                    font.setSize(15);
                    font.setStyle(Font.BOLD);
                    ColumnText.showTextAligned(
                            // 이 객체에 등록
                            writer.getDirectContent(),
                            // 문단의 정렬 방식
                            Element.ALIGN_CENTER,
                            // 내용
                            new Phrase("EVENT MAP", font),
                            // 문단의 x축 좌표(블록의 좌측 끝 시작점)
                            65, //페이지상 머리글 좌우 위치 설정
                            // 문단의 y축 좌표
                            document.getPageSize().getHeight() - 25, //페이지상 머리글 높이 설정
                            // 텍스트 회전 각도(반시계 방향)
                            0);
                } catch (DocumentException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Font font = new Font(BaseFont.createFont());
                    font.setSize(15);
                    font.setStyle(Font.BOLD);
                    ColumnText.showTextAligned(
                            // 이 객체에 등록
                            writer.getDirectContent(),
                            // 문단의 정렬 방식
                            Element.ALIGN_CENTER,
                            // 내용
                            new Phrase("DATA LOG", font),
                            // 문단의 x축 좌표(블록의 좌측 끝 시작점)
                            65, //페이지상 머리글 좌우 위치 설정
                            // 문단의 y축 좌표
                            document.getPageSize().getHeight() - 25, //페이지상 머리글 높이 설정
                            // 텍스트 회전 각도(반시계 방향)
                            0);
                } catch (DocumentException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            super.onStartPage(writer, document);
        }

        /**
         * Draws fixed footer text centred at x 520, plus the page number centred across the page,
         * both 10 points above the bottom edge.
         */
        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            ColumnText.showTextAligned(
                    // 이 객체에 등록
                    writer.getDirectContent(),
                    // 문단의 정렬 방식
                    Element.ALIGN_CENTER,
                    // 내용
                    new Phrase("http://data.example"),
                    // 문단의 x축 좌표(블록의 좌측 끝 시작점)
                    520,
                    // 문단의 y축 좌표
                    10,
                    // 텍스트 회전 각도(반시계 방향)
                    0);

            // The number is centred at half the page width; for a 595-point-wide page that is
            // 297.5.
            ColumnText.showTextAligned(
                    // 이 객체에 등록
                    writer.getDirectContent(),
                    // 문단의 정렬 방식
                    Element.ALIGN_CENTER,
                    // 내용
                    new Phrase("" + document.getPageNumber()),
                    // 문단의 x축 좌표(블록의 좌측 끝 시작점)
                    document.getPageSize().getWidth() / 2,
                    // 문단의 y축 좌표
                    10,
                    // 텍스트 회전 각도(반시계 방향)
                    0);
            super.onEndPage(writer, document);
        }
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {

    }

    @Override
    public void onNothingSelected() {

    }

}
