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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;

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
    final GattClientCallback gatt_client_cb = new GattClientCallback();
    // Bluetooth device
    public BluetoothDevice ble_device;
    /**
     * Object fields without an initializer, such as this handle and the device fields, start as
     * null, so any use before assignment needs a null check.
     */
    private BluetoothGatt ble_gatt_;
    /**
     * These four fields are public and not final, so other classes can read and change them
     * directly; the strings start null, the int starts at 0 and the boolean starts at false.
     */
    public String mDeviceAddress;
    public String mDeviceName;
    public int mDeviceStatus;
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
    private BluetoothGattCharacteristic mDefaultChar = null;

    private long lastClickTime = 0L;

    // Control flag
    private boolean connected_;
    /**
     * connected_ and this flag have no initializer, but as instance booleans they still begin
     * false, the same as the flags below that state false explicitly.
     */
    private boolean divide_;
    private boolean doGetProductNum_ = false;
    private boolean doGetActiveTime_ = false;
    private boolean doGetLoggingInterval_ = false;
    private boolean doGetFWversion_ = false;
    private boolean doGetThresholdTemp_ = false;
    private boolean doGetThresholdHumid_ = false;
    private boolean doGetPreThresholdTemp_ = false;
    private boolean doGetPreThresholdHumid_ = false;
    private boolean doGetRealTimeData_ = false;
    private boolean start_ = false;
    private boolean stop_ = false;
    private boolean viewDetail_ = false;
    private boolean viewDetailRetry_ = false;
    private boolean deviceSetting_ = false;
    private boolean doGetSavedLoggingData_ = false;
    private boolean graph_ = false;
    private boolean pdf_ = false;
    private boolean backBtnFlag_ = false;
    private boolean initGraph_ = false;
    private boolean initGraphFlag_;
    private boolean graph_to_back_flag;
    /**
     * lastTimerCount is a boolean, not a number; it is a separate value from the int field
     * TimerCount declared further down.
     */
    private boolean lastTimerCount;
    private boolean checkTimer_ = false;
    private boolean activeStop_ = false;

    private boolean activeStop_Response_ = false;

    private boolean doGetAppConfig_ = false;
    private boolean viewDetail_Flag = false;
    private boolean graph_Flag = false;
    private boolean graph_Click_Flag = false;
    private boolean pdf_Click_Flag = false;
    private boolean stopFlag_ = false;
    private boolean startFlag_ = false;
    private boolean sendMessageErrorFlag_ = false;
    private boolean retry_ = false;
    /**
     * These counters are public, start at 0, and can be changed by other classes as well as by
     * this one.
     */
    public int disconnectCount = 0;
    public int retryCount = 0;
    public boolean timeout_ = false;
    public int timeoutCount = 0;
    /**
     * Both page values are package-private and not final, so they keep these starting values only
     * until something reassigns them.
     */
    int numOfPage = 101;
    int dataNumOfPage = 400;
    private int deliveryStatusFlag = 0;
    private boolean serverDone_ = false;
    private boolean loggerDone_ = false;
    private boolean serverDone_dialog = false;
    private boolean loggerDone_dialog = false;
    int datasize = 0;
    private boolean reportTimeout = false;
    private boolean alreadyPDFSavedFlag = false;
    /**
     * Unlike the String fields without an initializer, dialogMsg and reportURL start non-null, so
     * calling a String method on them before assignment does not throw.
     */
    private String dialogMsg = "";
    /**
     * Starts at -1, which differs from every valid index of a Java list or array because those
     * begin at 0; end_logger and data_count start at 0.
     */
    private int data_index = -1;
    private int end_logger = 0;
    private boolean serverSync_ = false;
    private boolean send_timeout = false;
    private int send_timeout_count = 0;
    private int data_count = 0;
    /**
     * Public status ints start at 0 and can be set from other classes.
     */
    public int server_status = 0;
    public int logger_status = 0;
    private boolean en_timeout = false;
    private boolean cmp_timeout = false;
    private boolean stoplogger_timeout = false;
    private boolean startlogger_timeout = false;
    private boolean isSetting = false;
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
    float setting_temp_min;
    float setting_humid_max;
    float setting_humid_min;
    private String barcode;
    private float minTemp;
    private float maxTemp;
    private float totalTemp;
    private float averageTemp;
    private float minHumid;
    private float maxHumid;
    private float totalHumid;
    private float averageHumid;
    TimeZone myTimeZone;
    float myTimeZone_value;
    float myTimeZone_value_select;
    int temp_net_status;
    /**
     * Static, so one value is shared by all instances and any class can read or set it. It is set
     * to 99 once, when the class is initialized, and is not reset each time a new activity
     * instance is created.
     */
    public static int send_response = 99;
    long stopTime_long;
    String activeTime_string;
    long activeTime_long;
    Date utcDate;
    long nowTime;
    Resources res;
    Intent intent;
    Message msg;

    /**
     * A receiver registered with a Context must be passed, as the same object, to
     * unregisterReceiver, so this field keeps that reference.
     */
    private BroadcastReceiver Connect_BroadcastReceiver = null;
    private int sensingTempFlag;
    private int sensingHumidFlag;
    private LineChart lineChart;
    SimpleDateFormat simpleDateFormat_year;
    SimpleDateFormat graph_simpleDateFormat;
    Toolbar graphToolbar;
    LinearLayout chart_layout;
    ScrollView graph_scrollView;
    String st_timeStamp;
    String st_temperature;
    String st_humidity;
    /**
     * These are boxed Float values rather than float, so they start null, and unboxing them before
     * assignment throws NullPointerException.
     */
    Float fl_temperature;
    Float fl_humidity;
    long graphDataTime_long;
    /**
     * Both entry lists and the axis label list stay null until they are assigned.
     */
    List<Entry> entries_temp;
    List<Entry> entries_humid;
    LineDataSet lineDataSet_temp, lineDataSet_humid;
    ArrayList<String> xAxisLabel;

    TableLayout tbl_realtime, tbl_realtime2, tbl_realtime3, tbl_realtime4;
    TableRow tableRow, tableRow_head, tableRow2, tableRow_head2, tableRow3, tableRow_head3, tableRow4, tableRow_head4;
    TextView tv_date, tv_temperature, tv_humidity, tv_head_date, tv_head_temperature, tv_head_humidity,
            tv_date2, tv_temperature2, tv_humidity2, tv_head_date2, tv_head_temperature2, tv_head_humidity2,
            tv_date3, tv_temperature3, tv_humidity3, tv_head_date3, tv_head_temperature3, tv_head_humidity3,
            tv_date4, tv_temperature4, tv_humidity4, tv_head_date4, tv_head_temperature4, tv_head_humidity4;
    List<TableRow> tableRows_head;


    int net_status;
    String[] product_name;
    /**
     * A public static String, shared by every instance, that starts as null.
     */
    public static String psn;
    String unit;
    /**
     * Both unit strings use the Unicode escape U+02DA (RING ABOVE) followed by the letter, not the
     * degree sign U+00B0.
     */
    String unit_C = "\u02daC";
    String unit_F = "\u02daF";
    /**
     * Static booleans start false once per class load and keep any value set by one instance for
     * every later instance.
     */
    public static boolean gpsFlag;
    public static boolean acceptGpsFlag;
    public static boolean realAcceptGpsFlag;
    public static boolean autoRecvstopFlag;

    LinearLayout realtime_layout, setting_layout, detail_temp, detail_humid;
    private UPLoadService gpsTracker;
    private SharedPreferences userSetPreferences;
    TextView realTimeTemperature;
    TextView realTimeHumid;
    TextView deviceName;
    TextView battery;
    private String userID;



    /**
     * These five static lists have no initializer and stay null until some code assigns them.
     * Because they are static, whatever one instance stores is seen by every other instance and by
     * other classes.
     */
    public static List<String> gps_lat;
    public static List<String> gps_lng;

    public static List<String> gps_time;
    public static List<String> gps_temp;
    public static List<String> gps_humid;
    private GoogleMap mMap;
    SupportMapFragment mapFragment;
    MarkerOptions markerOptions;
    LatLng gpsData = null;
    View view_detail_include, progressbar_include, graph_include, device_setting_include;
    View device_plus_setting_confirm_include, device_plus_setting_include;

    CircleProgressBar circleProgressBar;
    ProgressDialog progressDialog;
    AlertDialog.Builder mBuilder;
    View dialogView;
    TextView loggingInterval;
    TextView firmwareVersion;
    TextView mac;
    TextView highTempPreThreshold;
    TextView lowTempPreThreshold;
    TextView highRHPreThreshold;
    TextView lowRHPreThreshold;
    TextView highTempThreshold;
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
    AlertDialog connect_alert;
    AlertDialog ad = null;


    TextView view_detail_server_sync_id;
    TextView startedTime_kst, startedTime_utc;
    boolean connect_alert_flag;


    private long stopTime;


    Toolbar viewDetailToolbar;
    GraphMarkerView marker;

    /**
     * Static int shared across instances; it starts at 0 when the class is initialized.
     */
    public static int timezone_list_number_ConnectActivity;
    private int TimerCount;
    Canvas canvas_realtime, canvas_setting, canvas_chart;


    double realtime_page_count;

    String[] timezone_list_value;
    String[] timeZoneSpinnerItem;

    /**
     * Being static, this Context field holds one value for all instances, and it stays reachable
     * for as long as the class is loaded.
     */
    public static Context thisActivity;
    /**
     * A java.util.Timer runs its tasks on its own background thread, so any scheduled task that
     * touches the views above has to pass that work to the main thread.
     */
    private Timer connect_Timer;
    private FMSDownDataPro downDataPro;
    public FMSUpDataPro upDataPro;
    /**
     * Created once when the class is initialized and shared by all instances, so entries added
     * through one activity are still present for a later one unless the list is cleared.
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
    DecimalFormat df;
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

    Bitmap bm_realtime, bm_setting, bm_chart;

    String string_graph_logging_interval, string_graph_battery;
    AlertDialog pdfDialog;
    int pdf_loading_value;
    GlobalVariables global;
    String filename_pdf;

    private boolean visibleFlag;

}
