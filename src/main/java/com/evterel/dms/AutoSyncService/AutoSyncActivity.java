/*
 * Runs a repeating upload cycle that fetches logged readings from a chosen list of BLE loggers,
 * one device at a time, and sends them out as in-app broadcasts for upload. A one-second TimerTask
 * drives everything. It counts TimeFlow toward the next cycle, steps a beacon-scan state machine,
 * and moves a set of flags (doconn_, tryconn_, dorequest_, dorecieve_, completed_) through
 * connect, product-number request, ready request, data fetch and server reply for the device at
 * deviceIndex. GATT callbacks, the broadcast receiver and messages to sHandler set those flags and
 * feed data back. sHandler makes every view change and writes each fetched batch to a CSV file
 * before the send request. After each success or failure deviceIndex moves on; past the last
 * device, syncIndex counts one finished cycle.
 */
package com.evterel.dms.AutoSyncService;

import android.Manifest;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.InputFilter;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.evterel.dms.Activity.ConnectActivity;
import com.evterel.dms.Activity.NearbyDeviceActivity;
import com.evterel.dms.BeaconService.FMS_BeaconService;
import com.evterel.dms.BeaconService.FMS_DataBeacon;
import com.evterel.dms.BleService.BluetoothUtils;
import com.evterel.dms.BleService.FMSDownDataPro;
import com.evterel.dms.BleService.FMSUpDataPro;
import com.evterel.dms.BleService.SavedLoggingData;
import com.evterel.dms.Common.Constants;
import com.evterel.dms.Common.GlobalVariables;
import com.evterel.dms.Common.NetworkStatus;
import com.evterel.dms.R;
import com.evterel.dms.UPLoadService.UPLoadService;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Must start with either a non-empty auto-receive list in GlobalVariables, which resumes a paused
 * run at once, or a "device_list" parcelable extra, which fills the selection list. The timer
 * started in onCreate runs until a leave dialog or onDestroy cancels it.
 */
public class AutoSyncActivity extends AppCompatActivity {

    // Handler message codes
    private static final int CONNECT_GATT = 1;
    private static final int SYNC_BLE_CONNECT = 2;
    private static final int GET_SAVE_LOG_DATA_BYTE = 4;
    private static final int SYNC_RECIEVE_LOGGING_DATA = 5;
    private static final int SYNC_RECIEVE_PSN = 6;
    private static final int SYNC_TRANSFER_DATA = 7;
    private static final int SYNC_TRANSFER_DATA_ONLY = 8;
    private static final int SYNC_DEVICELIST = 9;
    private static final int SYNC_SUCCESS = 10;
    private static final int SYNC_FAIL_1 = 12;
    private static final int SYNC_FAIL = 14;
    /**
     * These three codes are posted by the timer when Bluetooth, permissions or GPS are missing.
     * The timer sets awaitingUser_ alongside each one so the prompt is posted only once until the
     * user's answer clears the flag.
     */
    private static final int SYNC_BLE_DISABLED = 10001;
    private static final int SYNC_PERMISSION_DENIED = 10002;
    private static final int SYNC_GPS_DENIED = 10003;

    // Network status value reported when there is no connection
    private static final int TYPE_NOT_CONNECTED = 3;

    // Beacon states that do not allow syncing
    private static final int STATE_INACTIVE = 0;
    private static final int STATE_DELAY = 2;

    private final String TAG = AutoSyncActivity.class.getSimpleName();
    private BluetoothAdapter mBluetoothAdapter;
    private Toolbar autoSyncToolbar;
    private TextView slogger_selected;
    private TextView totalSync;
    private TextView allCheck;

    private LinearLayout deviceListLayout;
    private LinearLayout beaconListLayout;
    private LinearLayout progressListLayout;

    private LinearLayout transferLayout;
    private TextView nextSync;
    EditText sync_Interval;
    private RadioButton autoSync_minute;
    private RadioButton autoSync_hour;
    public ListView syncSelectListview;
    public SyncSelectAdapter syncSelectAdapter;
    public ListView syncbeacon;
    public SyncBeaconAdapter syncBeaconAdapter;
    public ListView syncTransfer;
    public SyncTransferAdapter syncTransferAdapter;

    /**
     * One callback instance serves every connectGatt call, so its handlers always act on the
     * shared fields below rather than on per-connection state.
     */
    final GattClientCallback gatt_client_cb = new GattClientCallback();
    private BluetoothDevice ble_device;
    /**
     * Current link, or null when none. disconnectGattServer disconnects, closes and nulls it, and
     * connectDevice replaces it one second after being called.
     */
    private BluetoothGatt ble_gatt_;
    private ArrayList<BluetoothGattService> mGattServices = new ArrayList<>();
    private BluetoothGattService mDefaultService = null;
    private ArrayList<BluetoothGattCharacteristic> mGattCharacteristics = new ArrayList<>();
    private ArrayList<BluetoothGattCharacteristic> mWritableCharacteristics = new ArrayList<>();
    private BluetoothGattCharacteristic mDefaultChar = null;

    /**
     * Shared by the toolbar home button and the back button. A second press within 1000 ms of the
     * last is ignored, so a double tap cannot open two dialogs.
     */
    private long lastClickTime = 0;

    private SharedPreferences userSetPreferences;
    GlobalVariables global;
    String mac, name;
    private FMSUpDataPro upDataPro;
    private FMSDownDataPro downDataPro;
    private UPLoadService gpsTracker;

    private String userID;
    SimpleDateFormat timestampFormat;
    SimpleDateFormat syncTimeFormat;
    SimpleDateFormat fileNameFormat;
    /**
     * Set by SYNC_RECIEVE_PSN for the current device. It is passed as the barcode in both
     * broadcasts and starts the CSV file name.
     */
    public String ProductSerialNum;
    public String Time;
    public String MACADDR;

    private Timer sync_Timer;
    /**
     * Seconds counter of the cycle clock. It starts at -10, so the first cycle begins ten ticks
     * after a start, at TimeFlow 0. Later cycles begin at each multiple of syncInterval. Ticks
     * blocked by a Bluetooth, permission or GPS prompt undo their increment, which freezes the
     * countdown.
     */
    public int TimeFlow = -10;
    /**
     * Cycle length in seconds once a run starts: minutes times 60 or hours times 3600. For
     * example, 5 minutes gives 300. The value 10 is used only before a start and after reset().
     */
    private int syncInterval = 10;
    /**
     * True while a run is active. It selects the countdown view over the device list and enables
     * the whole cycle logic in the tick.
     */
    public boolean autoSyncStartFlag = false;
    /**
     * True from the start of a cycle until the last device has succeeded or failed. While it stays
     * set, the tick shows the current device and no new cycle can begin, even at an interval
     * boundary.
     */
    public boolean dosync_ = false;
    /**
     * doconn_ asks the next tick to connect deviceIndex. tryconn_ times the connect and is cleared
     * by onDescriptorWrite. dorequest_ sends the product-number request once. dorecieve_ times the
     * reply. connected_ mirrors the GATT link. completed_ times the server reply after a send.
     */
    public boolean doconn_ = false;
    public boolean tryconn_ = false;
    public boolean connected_ = false;
    public boolean dorequest_ = false;
    public boolean dorecieve_ = false;
    public boolean completed_ = false;
    public boolean stop_ = false;
    /**
     * Stays true unless the user leaves through one of the exit or pause dialogs. Those dialogs
     * tear down the run themselves, so onDestroy repeats the teardown only when this is still
     * true.
     */
    public boolean abnormal = true;
    /**
     * Scan state machine read by the tick. 0 is idle. 1 starts scanning on the second tick in that
     * state. 2 stops scanning, clears the beacon list and switches to 1, which gives a restart
     * about two ticks later.
     */
    public int setscan_ = 0;
    public boolean isScan_ = false;
    /**
     * Counts ticks while isScan_ is set. At 600, about ten minutes of one-second ticks, it forces
     * state 2, a stop-and-restart of the scan.
     */
    public int scanTimer_ = 0;
    public int tryconnTimer_ = 0;
    /**
     * Position in selectedDevice, transferList, success_sync and didtry_index. All four lists are
     * parallel. It goes back to 0 at the end of each cycle.
     */
    public int deviceIndex = 0;
    /**
     * Number of finished cycles, including cycles skipped for lack of network. It is the
     * denominator of the success ratio shown by attest and logged in the dashboards.
     */
    public int syncIndex = 0;
    public int recieve_Timeout = 0;
    public int complete_Timeout = 0;
    /**
     * Guards against tearing down the same link twice. Callers increment it and call
     * disconnectGattServer only while it is below 2, and disconnectGattServer sets it back to 0.
     */
    public int disconnectCount = 0;
    /**
     * retryCount counts reconnect attempts after a GATT error status, up to three. retry_ tells
     * disconnectGattServer to set doconn_ so the same deviceIndex is connected again on a later
     * tick.
     */
    public int retryCount = 0;
    public boolean retry_ = false;
    private boolean dialogFlag = false;
    private boolean dialog_onetime = true;
    /**
     * Allows one reconnect after an error status on a link that was already up. The second such
     * error fails the device.
     */
    public int retry_sync = 0;
    /**
     * Set by the MsgRspReady receiver. The next tick clears it and sends the saved-log request
     * over BLE.
     */
    private boolean getSaveLogData_;
    private BroadcastReceiver Sync_BroadcastReceiver = null;
    /**
     * Index, from the ready reply's idx extra, of the first saved record the server still lacks.
     * It stays -1 while no ready reply is pending and is reset to -1 after each server reply or
     * timeout.
     */
    public int data_index = -1;
    /**
     * Rows written to the current CSV file. It is sent as the cnt extra and then reset to 0.
     */
    private int data_count = 0;
    SimpleDateFormat dateFormatUtc;

    /**
     * selectedDevice, transferList, success_sync and didtry_index are always built together in the
     * same order and cleared together in reset(). Index i refers to the same logger in all four.
     */
    public ArrayList<BluetoothDevice> selectedDevice;
    public ArrayList<SyncTransferItem> transferList;
    /**
     * Loggers offered for selection, from the intent extra. It is unused once a run has been
     * restored from GlobalVariables.
     */
    public ArrayList<BluetoothDevice> deviceList;
    public ArrayList<Integer> success_sync;

    private int checkCount;
    /**
     * reScanCount delays a scan start to the second tick in state 1. stopScanCount is reset when a
     * stop completes.
     */
    private int reScanCount, stopScanCount;
    /**
     * temp_net_status remembers the network state seen at onCreate. The first handler message that
     * finds a network after an offline start then starts the upload service and registers the
     * receiver, and it does so only once.
     */
    int net_status;
    int temp_net_status;

    int REQUEST_OVERLAY_PERMISSION = 106;
    AlertDialog ad = null;

    /**
     * While true, every tick undoes its TimeFlow increment and returns at once. The prompt
     * handlers and their results clear it, which lets the next tick check Bluetooth, permissions
     * and GPS again.
     */
    public boolean awaitingUser_ = false;

    /**
     * Cleared when any requested permission is denied. The tick then posts SYNC_PERMISSION_DENIED,
     * which asks again.
     */
    public boolean is_permission_granted = true;

    /**
     * All of these must be granted for checkAllPermission to pass. One missing entry keeps the
     * timer asking.
     */
    public final String[] EXTERNAL_PERMS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.CAMERA
    };

    public final int EXTERNAL_REQUEST = 138;

    LocationManager locationManager;

    /**
     * Server reply flags read by the completed_ step of the tick. serversync_response means a
     * reply arrived and serversync_ means it was a success. Being public static, they can be set
     * without a reference to this activity. reset() and each handled reply clear both.
     */
    public static boolean serversync_response = false;
    public static boolean serversync_ = false;

    public AutoSyncActivity() {
    }

    /**
     * Sets up views and helpers, starts the one-second timer, then either resumes a paused run
     * from GlobalVariables or lists the loggers from the intent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_autosync);

        // Used to get the location sent along with the uploaded data
        gpsTracker = new UPLoadService(this);

        // Runs before syncBeaconAdapter and beaconService exist, which is why requestForPermission
        // null-checks both.
        requestForPermission();

        global = (GlobalVariables) getApplication();
        userSetPreferences = getSharedPreferences("FMS_SHARE_PREF", MODE_PRIVATE);
        // An absent userID becomes an empty string, which is then sent as the id extra of every
        // request.
        userID = userSetPreferences.getString("userID", "");

        success_sync = new ArrayList<>();
        selectedDevice = new ArrayList<>();
        deviceList = new ArrayList<>();
        transferList = new ArrayList<>();
        didtry_index = new ArrayList<>();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        locationManager = (LocationManager)getSystemService(LOCATION_SERVICE);

        // The beacon service gets sHandler. This class never posts CONNECT_GATT itself, so the
        // beacon items that the handler casts from msg.obj come through this handler.
        beaconService = new FMS_BeaconService(this, sHandler);
        beaconService.setAutoSync();

        ConnectActivity.acceptGpsFlag = false;

        getSaveLogData_ = false;

        // The timestamp format is used for the ready request time, the sync-time format for the
        // status text shown after a success (date and time on two lines), and the file-name format
        // inside CSV file names.
        timestampFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        syncTimeFormat = new SimpleDateFormat("yyyy.MM.dd\nHH:mm:ss", Locale.ENGLISH);
        fileNameFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH);
        // Built without a locale. Its time zone is set to UTC each time it is used, in
        // getStringCurrentUTC and in the CSV row loop.
        dateFormatUtc = new SimpleDateFormat("yyyyMMddHHmmss");

        reScanCount = 0;
        stopScanCount = 0;

        sync_Timer = new Timer();
        // First tick one second from now, then every 1000 ms on the Timer's own thread. View
        // changes therefore go through sHandler instead of being made in the task.
        sync_Timer.scheduleAtFixedRate(task, 1000, 1000);

        autoSyncToolbar = findViewById(R.id.autoSync_toolbar);
        setSupportActionBar(autoSyncToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        getSupportActionBar().setTitle("");

        slogger_selected = findViewById(R.id.slogger_selected);

        deviceListLayout = findViewById(R.id.deviceListLayout);
        beaconListLayout = findViewById(R.id.beaconLayout);
        progressListLayout = findViewById(R.id.progressLayout);
        transferLayout = findViewById(R.id.transferLayout);
        nextSync = findViewById(R.id.nextSync);
        totalSync = findViewById(R.id.totalSync);
        sync_Interval = findViewById(R.id.syncinterval);
        // Passes the bounds 1 and 99999 to InputFilterMinMax for the interval field. The integer
        // check in start_auto_sync still runs on the text.
        sync_Interval.setFilters(new InputFilter[]{new InputFilterMinMax("1", "99999")});

        syncSelectAdapter = new SyncSelectAdapter(getLayoutInflater());

        syncSelectListview = findViewById(R.id.syncselectlist);
        syncSelectListview.setAdapter(syncSelectAdapter);

        syncbeacon = findViewById(R.id.syncbeacon);
        syncBeaconAdapter = new SyncBeaconAdapter(getLayoutInflater());
        syncbeacon.setAdapter(syncBeaconAdapter);

        syncTransfer = findViewById(R.id.syncTransfer);
        syncTransferAdapter = new SyncTransferAdapter(getLayoutInflater());
        syncTransfer.setAdapter(syncTransferAdapter);

        deviceListLayout.setVisibility(View.VISIBLE);
        transferLayout.setVisibility(View.GONE);

        // Background execution needs the overlay permission from Android 10 on
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android 10 on, the overlay grant is requested here. start_auto_sync also
            // refuses to start without it.
            if (!Settings.canDrawOverlays(this)) {
                overlayAuth();
            }
        }

        // upDataPro parses packets from the logger and is given sHandler. This class posts none of
        // SYNC_RECIEVE_PSN, SYNC_RECIEVE_LOGGING_DATA or GET_SAVE_LOG_DATA_BYTE itself.
        // downDataPro builds the command bytes that sendMessage writes.
        upDataPro = new FMSUpDataPro(getApplicationContext(), sHandler);
        upDataPro.setAutoSync();
        downDataPro = new FMSDownDataPro();

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        syncSelectListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                syncSelectAdapter.changeChecked(position);
                slogger_selected.setText(getString(R.string.s_logger_selected) + syncSelectAdapter.checkedCount());
                // Suggests the smallest interval start_auto_sync accepts: 2 minutes per checked
                // logger. For example, 4 checked loggers gives 8.
                sync_Interval.setText(String.valueOf(syncSelectAdapter.checkedCount() * 2));

            }
        });

        Intent intent = getIntent();


        allCheck = findViewById(R.id.allCheck);
        checkCount = 0;
        // Alternates on each press. Odd presses check all items and even presses uncheck all. For
        // example, the third press checks all again.
        allCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkCount++;
                allCheck.setTextColor(Color.parseColor("#000000"));
                if (checkCount % 2 == 1) {
                    syncSelectAdapter.allChecked();
                } else {
                    syncSelectAdapter.allUnchecked();
                }
                slogger_selected.setText(getString(R.string.s_logger_selected) + syncSelectAdapter.checkedCount());
                sync_Interval.setText(String.valueOf(syncSelectAdapter.checkedCount() * 2));

                // Shows the text black for 100 ms and then back to dark pink as press feedback.
                Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        allCheck.setTextColor(getResources().getColor(R.color.dark_pink));
                    }
                }, 100);
            }
        });

        net_status = NetworkStatus.getConnectivityStatus(getApplicationContext());
        temp_net_status = net_status;
        // With no network at start, neither the upload service nor the receiver is set up.
        // SYNC_RECIEVE_PSN and GET_SAVE_LOG_DATA_BYTE do it later once a network appears.
        if (net_status == TYPE_NOT_CONNECTED) {
            Toast.makeText(this, getString(R.string.auto_receiver_operates_abnormally_without_a_network_connection), Toast.LENGTH_SHORT).show();
        } else {
            startServiceIfNotRunning();
            registerBroadcaster();

        }

        // Resume path after Pause. The stored interval is already in seconds, so it is used
        // without conversion, and the run starts on the tenth tick.
        if(global.getAuto_recv_list().size()>0){
            reset();
            // Scanning is requested only if Bluetooth is already on. Otherwise
            // checkEnableBluetooth has just opened the enable prompt, and the tick handles the
            // rest.
            if(checkEnableBluetooth()){
                setscan_ = 1;
                isScan_ = true;
            }

            TimeFlow = -10;
            syncInterval = global.getAuto_recv_interval();
            // Fills the four parallel lists in stored order. Every row starts in the waiting state
            // and every try flag starts false.
            for(int i = 0; i<global.getAuto_recv_list().size(); i++){
                selectedDevice.add(global.getAuto_recv_list().get(i));
                transferList.add(new SyncTransferItem(global.getAuto_recv_list().get(i), getString(R.string.waiting), false));
                success_sync.add(0);
                didtry_index.add(false);
            }

            for(int i=0; i<transferList.size(); i++){
                syncTransferAdapter.addItem(transferList.get(i));
            }
            deviceListLayout.setVisibility(View.GONE);
            transferLayout.setVisibility(View.VISIBLE);
            // Clears the stored run after copying it, so a later fresh entry shows the selection
            // list instead of resuming.
            global.reset_Auto_recv();

            autoSyncStartFlag = true;

        } else {
            // The intent must carry "device_list" on this path, since its size is read directly.
            deviceList = intent.getParcelableArrayListExtra("device_list");

            if (deviceList.size() > 0) {
                syncSelectAdapter.addItem(deviceList);
            }
        }
    }

    // Runs once per second and drives scanning, connecting, requesting and timeouts
    TimerTask task = new TimerTask() {
        // These are reused across ticks. The message is always replaced by obtainMessage before it
        // is sent.
        Message message = new Message();
        Bundle bundle = new Bundle();
        @Override
        public void run() {
            bundle = new Bundle(); // the handler may still be reading the last tick's
            TimeFlow++;

            // Bluetooth, permission and GPS are checked in that order. Only one prompt is posted
            // per tick. The undone increment keeps the countdown where it was while the user
            // answers.
            if(!mBluetoothAdapter.isEnabled() && !awaitingUser_){
                message = sHandler.obtainMessage(SYNC_BLE_DISABLED);
                sHandler.sendMessage(message);
                TimeFlow--;
                awaitingUser_ = true;
                return;
            }
            if(!is_permission_granted && !awaitingUser_){
                message = sHandler.obtainMessage(SYNC_PERMISSION_DENIED);
                sHandler.sendMessage(message);
                TimeFlow--;
                awaitingUser_ = true;
                return;
            }

            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !awaitingUser_){
                message = sHandler.obtainMessage(SYNC_GPS_DENIED);
                sHandler.sendMessage(message);
                awaitingUser_ = true;
                TimeFlow--;
                return;
            }
            // Nothing else runs while a prompt is open. Scanning, display and the upload cycle all
            // wait.
            if(awaitingUser_){
                TimeFlow--;
                return;
            }

            if(isScan_){
                scanTimer_++;
                // A continuous scan is restarted every 600 ticks by switching to state 2.
                if(scanTimer_==600){
                    setscan_ = 2;
                    scanTimer_ = 0;
                }
            }
            if (setscan_ > 0) {
                if (setscan_ == 1) {
                    // State 1 waits one tick. The first tick raises reScanCount to 1, and the
                    // second, at 2, starts scanning if it is not already running and returns to
                    // idle.
                    reScanCount++;
                    if (reScanCount > 1) {
                        if (!beaconService.scanStatus()) {
                            syncBeaconAdapter.init();
                            beaconService.startScanning();
                            isScan_ = true;
                            scanTimer_ = 0;
                        }
                        setscan_ = 0;
                    }
                } else if (setscan_ == 2) {
                    // State 2 always clears the beacon list, stops any running scan, and hands
                    // over to state 1 with the counter at 0. A restart therefore follows two ticks
                    // later.
                    syncBeaconAdapter.init();
                    if(beaconService.scanStatus()){
                        beaconService.stopScanning();
                        isScan_ = false;
                        scanTimer_ = 0;
                    }
                    reScanCount = 0;
                    setscan_ = 1;
                } else if (setscan_ == 3){
                    stopScanCount++;
                    if(stopScanCount>4){
                        syncBeaconAdapter.init();
                        if(beaconService.scanStatus()){
                            beaconService.stopScanning();
                            isScan_ = false;
                            scanTimer_ = 0;
                        }
                        setscan_ = 0;
                        stopScanCount = 0;
                    }
                }
            }
            // Picks what the screen shows this tick. A running cycle names the current device, an
            // active run shows the countdown, and no run shows the selection list.
            if(dosync_){
                Log.e("testtt","Auto, \uc5c5\ub85c\ub4dc \uc911");
                message = sHandler.obtainMessage(SYNC_TRANSFER_DATA_ONLY);
                bundle.putString("mac", selectedDevice.get(deviceIndex).getAddress());
                bundle.putString("name", selectedDevice.get(deviceIndex).getName());
                message.setData(bundle);
                sHandler.sendMessage(message);
            }
            else if(autoSyncStartFlag){
                message = sHandler.obtainMessage(SYNC_TRANSFER_DATA);
                message.setData(bundle);
                sHandler.sendMessage(message);
            }
            else {
                message = sHandler.obtainMessage(SYNC_DEVICELIST);
                sHandler.sendMessage(message);
            }

            if(autoSyncStartFlag){
                // Starts a cycle at each multiple of syncInterval. For example, with 300 and a
                // start at -10, cycles begin at TimeFlow 0, 300 and 600. Java's % keeps negative
                // values nonzero here, so the lead-in never triggers. A boundary reached while
                // dosync_ is still set is skipped.
                if(TimeFlow%syncInterval==0 && !dosync_) {
                    gpsTracker.getLocation();
                    int network_status = NetworkStatus.getConnectivityStatus(getApplicationContext());
                    // Without a network the whole cycle is written off: every row gets the network
                    // failure text, try flags clear, and syncIndex still advances.
                    if (network_status == TYPE_NOT_CONNECTED){
                        bundle.putString("FAIL", getString( R.string.network_connection_fail));
                        bundle.putInt("INDEX", didtry_index.size());
                        message = sHandler.obtainMessage(SYNC_FAIL);
                        message.setData(bundle);
                        sHandler.sendMessage(message);
                        for(int i=0; i<didtry_index.size(); i++){
                            didtry_index.set(i, false);
                        }
                        deviceIndex = 0;
                        syncIndex++;
                        dosync_ = false;
                    } else{
                        doconn_ = true;
                        dosync_ = true;
                    }
                }

                if (doconn_) {
                    // Syncable is set only by CONNECT_GATT. Active beacons make it true, and
                    // inactive or delayed beacons make it false. A device that cannot sync is
                    // marked tried and skipped without connecting.
                    if (!syncTransferAdapter.getItem(deviceIndex).isSyncable()) {
                        didtry_index.set(deviceIndex, true);
                        // Because the try flag was just set, the index always moves on here. For
                        // example, with three devices where 0 and 1 cannot sync, ticks skip 0,
                        // then 1, and connect 2 on the third tick.
                        if ((deviceIndex + 1) < selectedDevice.size()) {
                            if(didtry_index.get(deviceIndex)){
                                deviceIndex++;
                            }
                            doconn_ = true;
                        } else {
                            for(int i=0; i<didtry_index.size(); i++){
                                didtry_index.set(i, false);
                            }
                            doconn_ = false;
                            deviceIndex = 0;
                            syncIndex++;
                            dosync_ = false;
                        }
                    } else {
                        // A link left from the previous device is torn down first. doconn_ stays
                        // set, so the connect happens on a later tick, after disconnectGattServer
                        // has cleared connected_. With a live link, the counter is reset to 0
                        // before the increment, so the teardown always runs.
                        if (connected_) {
                            Log.e("\uc624\ub958", "\uc5f0\uacb0 \ud574\uc81c \uc2e4\ud328 gatt\ub294 null // count\ub294 " + disconnectCount);
                            Log.e("testtt", "auto, \uc624\ub958 \uc5f0\uacb0 \ud574\uc81c \uc2e4\ud328");
                            if(ble_gatt_!=null) disconnectCount = 0;
                            disconnectCount++;
                            if (ble_gatt_ != null && disconnectCount < 2) {
                                disconnectGattServer();
                            }
                        } else {
                            // The try flag must be set before any failure path runs.
                            // updateListFail and the success path move past a device only when its
                            // flag is true.
                            didtry_index.set(deviceIndex,true);
                            connectDevice(selectedDevice.get(deviceIndex));
                            tryconn_ = true;
                            doconn_ = false;
                        }
                    }
                }

                if (tryconn_) {
                    tryconnTimer_++;
                    // The whole connect has 30 ticks, counted across GATT retries, to reach a
                    // successful descriptor write. Otherwise the device fails as a BLE connection
                    // failure.
                    if (tryconnTimer_ > 30) {
                        Log.e("testtt", "auto, \uc790\ub3d9 \ub370\uc774\ud130 \uc5c5\ub85c\ub4dc \uc2e4\ud3281, \ub2e4\uc74c \uc21c\uc11c\ub85c");
                        tryconn_ = false;
                        tryconnTimer_ = 0;
                        updateListFail(getString(R.string.ble_connection_fail));
                    }
                }

                // Sends the product-number request once, on the tick after onDescriptorWrite
                // succeeded, and then starts the reply timer.
                if (dorequest_) {
                    sendMessage(downDataPro.FMS_getProductNumber());
                    dorequest_ = false;
                    dorecieve_ = true;
                }

                if (dorecieve_) {
                    recieve_Timeout++;
                    // The reply window is 8 ticks. SYNC_RECIEVE_PSN restarts it at 0 while the
                    // ready reply is awaited. It ends only when SYNC_RECIEVE_LOGGING_DATA, a
                    // failed ready reply or SERVICE_ERROR clears dorecieve_.
                    if (recieve_Timeout == 8) {
                        Log.e("testtt", "auto, \uc81c\ud488 \ubc88\ud638 \uc694\uccad \ud0c0\uc784\uc544\uc6c3 \ucd5c\ub300 8\ucd08");
                        dorecieve_ = false;
                        recieve_Timeout = 0;
                        updateListFail(getString(R.string.s_logger_connection_fail));
                    }
                }

                if (completed_) {
                    complete_Timeout++;
                    // The server reply window after a send is 8 ticks. A reply seen on any of them
                    // is handled below. If none comes, the ninth tick fails the device with a
                    // timeout.
                    if (complete_Timeout > 8) {
                        Log.e("testtt", "auto, \uc11c\ubc84 \uc751\ub2f5 \uc2dc\uac04\ucd08\uacfc");
                        completed_ = false;
                        serversync_response = false;
                        serversync_ = false;
                        data_index = -1;
                        complete_Timeout = 0;
                        updateListFail(getString(R.string.server_response_timeout));

                    } else if (serversync_response) {
                        // Success is counted for this device, its row gets the sync time, the link
                        // is closed, and the cycle moves on using the same advance rule as
                        // updateListFail.
                        if (serversync_) {
                            success_sync.set(deviceIndex, success_sync.get(deviceIndex) + 1);
                            bundle.putInt("INDEX", deviceIndex);
                            message = sHandler.obtainMessage(SYNC_SUCCESS);
                            message.setData(bundle);
                            sHandler.sendMessage(message);
                            Log.e("testtt", "auto, \uc11c\ubc84 \uc751\ub2f5 result 0 \uc218\uc2e0 \uc131\uacf5 index: "+deviceIndex);
                            disconnectCount++;
                            if (ble_gatt_ != null && disconnectCount < 2) {
                                disconnectGattServer();
                            }

                            // For example, with 3 devices, index 1 moves to 2 and keeps doconn_
                            // set. At index 2, 3 < 3 fails, so the cycle closes: flags clear,
                            // index goes to 0 and syncIndex rises by one.
                            if ((deviceIndex + 1) < selectedDevice.size()) {
                                if(didtry_index.get(deviceIndex)){
                                    deviceIndex++;
                                }
                                doconn_ = true;
                            } else {
                                for(int i=0; i<didtry_index.size(); i++){
                                    didtry_index.set(i, false);
                                }
                                deviceIndex = 0;
                                syncIndex++;
                                dosync_ = false;
                            }

                        } else {
                            Log.e("testtt", "auto, \uc11c\ubc84 \uc751\ub2f5 result 1 \uc218\uc2e0 \uc2e4\ud328");
                            updateListFail(getString(R.string.send_data_fail));
                        }
                        completed_ = false;
                        serversync_response = false;
                        serversync_ = false;
                        data_index = -1;
                        complete_Timeout = 0;
                    }
                }
            }
            // Set by the MsgRspReady receiver. The saved-log command is written from this tick
            // once per ready reply.
            if(getSaveLogData_){
                getSaveLogData_ = false;
                Log.d("AutoSyncActivity","AutoSyncActivity\uc758 getSaveLogData");
                sendMessage(downDataPro.FMS_getSaveLogData());
            }
        }
    };


    public Handler sHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // Formatted once per message and used only as the send time of the ready request.
            String time = timestampFormat.format(new Date());
            switch (msg.what) {
                // Matches the scanned beacon to selected devices by MAC address. Beacons from
                // loggers outside the run are ignored and never reach the beacon list.
                case CONNECT_GATT:
                    FMS_DataBeacon dataBeacon = (FMS_DataBeacon)msg.obj;
                    SyncBeaconItem beaconItem = new SyncBeaconItem(dataBeacon.getBeacon_Rssi(), dataBeacon.getBeacon_Name(), dataBeacon.getBeacon_device().getAddress(), dataBeacon.getBeacon_battery(), dataBeacon.getBeacon_Now(), dataBeacon.getBeacon_temperature(), dataBeacon.getBeacon_humidity(), dataBeacon.getAlarm(), dataBeacon.getPrealarm(), dataBeacon.getActiveTime(), dataBeacon.getStatus(), dataBeacon.getBeacon_device());

                    // An inactive or delayed logger has its row relabelled and marked not
                    // syncable, so the doconn_ step skips it. A later active sighting makes it
                    // syncable again.
                    if(beaconItem.getStatus()==STATE_INACTIVE || beaconItem.getStatus()==STATE_DELAY) {
                        for (int i = 0; i < transferList.size(); i++) {
                            if (transferList.get(i).getDevice().getAddress().equals(beaconItem.getMac())) {
                                if(beaconItem.getStatus()==STATE_INACTIVE) {
                                    syncTransferAdapter.setSyncStatus(i, getString(R.string.inactive));
                                    syncTransferAdapter.setSync(i, false);
                                    syncTransferAdapter.setSyncable(i, false);
                                } else if(beaconItem.getStatus()==STATE_DELAY){
                                    syncTransferAdapter.setSyncStatus(i, getString(R.string.delay));
                                    syncTransferAdapter.setSync(i, false);
                                    syncTransferAdapter.setSyncable(i, false);
                                }
                                syncBeaconAdapter.addItem(beaconItem);
                                syncBeaconAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        for (int i = 0; i < transferList.size(); i++) {
                            if (transferList.get(i).getDevice().getAddress().equals(beaconItem.getMac())) {
                                syncTransferAdapter.setSyncable(i, true);
                                syncBeaconAdapter.addItem(beaconItem);
                                syncBeaconAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                // INDEX is the device position. The dashboard string shows successes over finished
                // cycles per MAC and is only logged.
                case SYNC_SUCCESS:
                    int index = msg.getData().getInt("INDEX");
                    String sync_time = syncTimeFormat.format(new Date());
                    syncTransferAdapter.setSyncStatus(index, sync_time);
                    String uploadHour = new SimpleDateFormat("HH", Locale.ENGLISH).format(new Date());
                    Log.e("testtt", "auto, \uc5c5\ub85c\ub4dc \uc644\ub8cc : "+uploadHour);
                    String dashboard = "";
                    for(int i=0; i<selectedDevice.size(); i++){
                        dashboard += selectedDevice.get(i).getAddress() + "# " + String.valueOf(success_sync.get(i)) +"/"+syncIndex +"\n";
                    }
                    Log.e("testtt", "auto, dashboard : "+dashboard);
                    syncTransferAdapter.setSync(index,true);
                    break;

                // INDEX here is a count, not a position. Rows 0 to count-1 all get the same
                // failure text. The timer passes the list size, which covers every row.
                case SYNC_FAIL:
                    int failedCount = msg.getData().getInt("INDEX");
                    String errorMessage = msg.getData().getString("FAIL");
                    for(int i=0; i<failedCount; i++){
                        syncTransferAdapter.setSyncStatus(i, errorMessage);
                        Log.e("testtt", "auto, why_fail : "+errorMessage+"\ub124\ud2b8\uc6cc\ud06c \uc2e4\ud328");
                        syncTransferAdapter.setSync(i, false);
                    }
                    String dashboard3 = "";
                    for(int i=0; i<selectedDevice.size(); i++){
                        dashboard3 += selectedDevice.get(i).getAddress() + "# " + String.valueOf(success_sync.get(i)) +"/"+syncIndex +"\n";
                    }
                    Log.e("testtt", "auto, dashboard3 : "+dashboard3);
                    break;

                // Marks only the row at INDEX. It is posted by updateListFail, which takes
                // deviceIndex at the moment of failure.
                case SYNC_FAIL_1:
                    int failedIndex = msg.getData().getInt("INDEX");
                    String errorMessage1 = msg.getData().getString("FAIL");
                    syncTransferAdapter.setSyncStatus(failedIndex, errorMessage1);
                    Log.e("testtt", "auto, why_fail : "+errorMessage1);

                    String dashboard2 = "";
                    for(int i=0; i<selectedDevice.size(); i++){
                        dashboard2 += selectedDevice.get(i).getAddress() + "# " + String.valueOf(success_sync.get(i)) +"/"+syncIndex +"\n";
                    }
                    Log.e("testtt", "auto, dashboard2 : "+dashboard2);
                    syncTransferAdapter.setSync(failedIndex, false);
                    break;

                // Posted by the GATT callback on connect with the address; no action is taken.
                case SYNC_BLE_CONNECT:
                    break;

                // Stores the serial and asks the server, via MsgReqReady, where to resume for this
                // device. With no network the request is skipped, and the timer's receive window
                // fails the device instead.
                case SYNC_RECIEVE_PSN:
                    Log.e("SYNC_RECIEVE_PSN", "get index & sendmsg getdata");
                    ProductSerialNum = msg.getData().getString("message");
                    net_status = NetworkStatus.getConnectivityStatus(getApplicationContext());
                    if (net_status != TYPE_NOT_CONNECTED) {
                        if (temp_net_status == TYPE_NOT_CONNECTED) {
                            startServiceIfNotRunning();
                            registerBroadcaster();
                            temp_net_status = net_status;
                        }
                        requestReady(userID, selectedDevice.get(deviceIndex).getAddress(), ProductSerialNum, "9", time);
                    }
                    recieve_Timeout = 0;
                    break;

                // Ends the receive timeout once the saved-log reply is being delivered.
                case SYNC_RECIEVE_LOGGING_DATA:
                    Log.e("SYNC_RECIEVE_LOGGING_DATA", "set dorecieve");
                    dorecieve_ = false;
                    recieve_Timeout = 0;
                    break;

                // The name and mac come from the tick's bundle and are kept in the mac and name
                // fields.
                case SYNC_TRANSFER_DATA_ONLY:
                    mac = msg.getData().getString("mac");
                    name = msg.getData().getString("name");

                    nextSync.setText(mac+" "+getString(R.string.auto_data_upload_in_progress));
                    Log.e("testtt", mac+" "+getString(R.string.auto_data_upload_in_progress));
                    break;

                case SYNC_TRANSFER_DATA:
                    if (TimeFlow < 0) {
                        nextSync.setText(getString( R.string.next_connection)+": " + ((TimeFlow) * -1) +getString( R.string.seconds));
                    } else {
                        // Shows the time to the next boundary as mm:ss. For example, with
                        // syncInterval 300 and TimeFlow 45, 300 - 45 = 255, which shows as 04:15.
                        // During the lead-in, TimeFlow -7 shows 7 seconds.
                        nextSync.setText(String.format(getString( R.string.next_connection)+": %02d", ((syncInterval-TimeFlow%syncInterval) / 60)) + ":" + String.format("%02d", ((syncInterval-TimeFlow%syncInterval) % 60)));
                    }
                    deviceListLayout.setVisibility(View.GONE);
                    transferLayout.setVisibility(View.VISIBLE);
                    break;

                case SYNC_DEVICELIST:
                    deviceListLayout.setVisibility(View.VISIBLE);
                    transferLayout.setVisibility(View.GONE);
                    break;

                // msg.obj must be a list of SavedLoggingData covering all of the logger's saved
                // records. data_index picks where the unsent part begins.
                case GET_SAVE_LOG_DATA_BYTE:
                    ArrayList<SavedLoggingData> data_byte = (ArrayList<SavedLoggingData>)msg.obj;
                    Log.d("data", "index: "+data_index+" data.size(): "+data_byte.size());
                    // When the server already has every record, nothing is written or sent. The
                    // three flags are set together so the next tick counts an immediate success.
                    if(data_index==data_byte.size()){
                        Log.e("index \uc77c\uce58", "\ubcf4\ub0bc \ub370\uc774\ud130\uac00 \uc5c6\uc74c");
                        Log.e("testtt", "\ubcf4\ub0bc \ub370\uc774\ud130\uac00 \uc5c6\uc74c");
                        completed_ = true;
                        serversync_response = true;
                        serversync_ = true;
                    } else {
                        // Files go under DMS/Log/AutoRecvLog on external storage. The folder is
                        // created on first use.
                        String path = "";
                        File file_;
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DMS/Log/AutoRecvLog";
                        } else {
                            Log.e("\ub514\ub809\ud1a0\ub9ac\uc624\ub958", "00");
                        }
                        file_ = new File(path);

                        if (!file_.exists()) {
                            Log.e("\ub514\ub809\ud1a0\ub9ac\ub9cc\ub4e4\uae30", path);
                            file_.mkdirs();
                        }

                        FileWriter psnwriter;

                        MACADDR = selectedDevice.get(deviceIndex).getAddress().replaceAll(":", "");
                        Time = fileNameFormat.format(new Date());
                        // The name is serial, MAC without colons and local time. For example, a
                        // serial S1 and MAC AA:BB:CC:DD:EE:FF give
                        // S1_AABBCCDDEEFF_20240101_120000_default.csv. The false flag below
                        // overwrites a file with the same name.
                        String fileName = ProductSerialNum + "_" + MACADDR + "_" + Time + "_default.csv";
                        File Log_FilePath = new File(path + File.separator + fileName);

                        BufferedWriter bufferedWriter;
                        try {
                            psnwriter = new FileWriter(Log_FilePath, false);
                            bufferedWriter = new BufferedWriter(psnwriter);
                            bufferedWriter.write("Time" + "\t" + "Temperature" + "\t" + "Humidity" + "\t" + "Battery" + "\t" + "accelerator-x(mg)" + "\t" + "accelerator-y(mg)" + "\t" + "accelerator-z(mg)" + "\t" + "G");
                            bufferedWriter.newLine();

                            // Only an index inside 0..size writes rows. For example, data_index 10
                            // with 25 records writes records 10 to 24, which is 15 rows. Any other
                            // index leaves a header-only file, and the send goes out with cnt 0.
                            if (data_index <= data_byte.size() && data_index >= 0) {
                                for (int i = data_index; i < data_byte.size(); i++) {
                                    data_count++;
                                    String temp = String.format("%.1f", data_byte.get(i).getTemperature());
                                    String humid = String.format("%.1f", data_byte.get(i).getHumidity());
                                    dateFormatUtc.setTimeZone(TimeZone.getTimeZone("UTC"));
                                    // Record timestamps are treated as seconds and turned into
                                    // milliseconds before being formatted as UTC.
                                    String utc = dateFormatUtc.format(data_byte.get(i).getTimeStamp() * 1000L);
                                    // Columns are tab separated. The four acceleration and G
                                    // columns receive the literal text null through string
                                    // concatenation.
                                    bufferedWriter.write(utc + "\t" + temp + "\t" + humid + "\t" + data_byte.get(i).getBattery() + "\t" + null +  "\t" + null +  "\t" + null +  "\t" + null);
                                    bufferedWriter.newLine();
                                }
                                Log.e("\ud30c\uc77c\uc800\uc7a5", "\uc644\ub8cc");
                            } else {
                                Log.e("\ud30c\uc77c\uc800\uc7a5\uc2e4\ud328", "\uc778\ub371\uc2a4 \uc624\ub958:Dataindex-" + data_index + "Datasize-" + data_byte.size());
                            }
                            bufferedWriter.flush();
                            bufferedWriter.close();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Sends the file path and row count with MsgReqSend. With no network,
                        // nothing is sent and the completed_ wait below ends in a timeout.
                        net_status = NetworkStatus.getConnectivityStatus(getApplicationContext());
                        if (net_status != TYPE_NOT_CONNECTED) {
                            if (temp_net_status == TYPE_NOT_CONNECTED) {
                                startServiceIfNotRunning();
                                registerBroadcaster();
                                temp_net_status = net_status;
                            }
                            serversync_response = false; // a reply the last wait gave up on is not this one's
                            requestSend(userID, selectedDevice.get(deviceIndex).getAddress(), data_count+"", path + File.separator + fileName, ProductSerialNum, "2", "9", getStringCurrentUTC(),
                                    userSetPreferences.getString("userPhoneNumber", ""));
                        }
                        data_count = 0;

                        // Starts the timer's 8-tick wait for the server reply, whether or not a
                        // send went out.
                        completed_ = true;
                        if (data_byte.size() > 0) {
                            Log.d("\uc131\uacf5!!", "\uc131\uacf5");
                        } else {
                            Log.d("\uc2e4\ud328!!", "\uc2e4\ud328");
                        }
                    }
                    break;
                // Stops scanning and goes idle, then opens the Bluetooth enable prompt.
                // onActivityResult restarts scanning if the user agrees.
                case SYNC_BLE_DISABLED:
                    if(beaconService.scanStatus()){
                        beaconService.stopScanning();
                        scanTimer_ = 0;
                        isScan_ = false;
                    }
                    setscan_ = 0;
                    checkEnableBluetooth();
                    break;
                case SYNC_PERMISSION_DENIED:
                    requestForPermission();
                    break;
                case SYNC_GPS_DENIED:
                    chkGPSstatus();
                    break;
                // Any other what code throws on the main thread, so holders of sHandler may post
                // only the codes listed here.
                default:
                    throw new IllegalStateException("Unexpected value: " + msg.what);
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

    /**
     * Compares the class name against every running service that ActivityManager reports, and
     * returns true on the first match.
     */
    public boolean isServiceRunning(Context context, String name) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (name.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void startServiceIfNotRunning() {
        if (!isServiceRunning(this, UPLoadService.class.getName())) {
            Intent lt = new Intent(this, UPLoadService.class);
            // From Android O on, the upload service is started as a foreground service.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getApplicationContext().startForegroundService(lt);
            } else {
                getApplicationContext().startService(lt);
            }
        }
    }

    /**
     * Validates the selection and the interval, confirms with a dialog, and then builds the run
     * and starts the cycle clock.
     */
    public void start_auto_sync(View view) {

        // Auto upload needs the overlay permission from Android 10 on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!Settings.canDrawOverlays(this)) {
                overlayAuth();
                return;
            }
        }

        autoSync_minute = findViewById(R.id.autoSync_minute);
        autoSync_hour = findViewById(R.id.autoSync_hour);

        if (syncSelectAdapter.checkedCount() == 0) {
            Toast.makeText(this, getString( R.string.please_select_a_device_at_least), Toast.LENGTH_SHORT).show();
        } else {
            // A decimal point is rejected before parseInt would throw on it. An empty field is
            // caught by the next check.
            if (sync_Interval.getText().toString().contains(".")){
                Toast.makeText(this, getString( R.string.the_interval_of_auto_receiver_is_invalid), Toast.LENGTH_SHORT).show();
            } else {
                if (sync_Interval.getText().toString().length() == 0) {
                    Toast.makeText(this, getString( R.string.please_input_interval_of_auto_receiver), Toast.LENGTH_SHORT).show();
                } else {
                    int temp_interval = Integer.parseInt(sync_Interval.getText().toString());

                    if(autoSync_hour.isChecked()){
                        temp_interval = temp_interval*60;
                    }

                    // The minimum is compared in minutes: 2 per checked logger. For example, 3
                    // loggers need at least 6, so an entry of 4 minutes is refused and replaced by
                    // 6. An entry of 1 hour counts as 60 and passes.
                    if(temp_interval<(syncSelectAdapter.checkedCount()*2)) {
                        Toast.makeText(this, getString( R.string.the_minimum_value_per_logger_is_2_minutes), Toast.LENGTH_SHORT).show();
                        sync_Interval.setText(String.valueOf(syncSelectAdapter.checkedCount()*2));
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(getString(R.string.start_auto_data_upload));
                        builder.setMessage(getString(R.string.in_using_auto_data_upload_s_logger_direct_connection_is_not_possible_n_n_if_you_want_to_connect_to_s_logger_directly_please_pause_auto_data_upload_n_n_do_you_want_to_start_auto_data_upload));
                        builder.setPositiveButton(getString( R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // reset() runs before the lists are rebuilt, so leftovers from an
                                // earlier run cannot shift the parallel indexes.
                                reset();
                                if(checkEnableBluetooth()){
                                    setscan_ = 1;
                                    isScan_ = true;
                                }
                                TimeFlow = -10;
                                // The stored interval is in seconds. For example, 2 hours becomes
                                // 7200 and 15 minutes becomes 900.
                                syncInterval = Integer.parseInt(sync_Interval.getText().toString());
                                if(autoSync_hour.isChecked()){
                                    syncInterval = syncInterval*3600;
                                } else {
                                    syncInterval = syncInterval*60;
                                }
                                // Checked loggers are added in list order, so deviceIndex visits
                                // them top to bottom.
                                for (int i2 = 0; i2 < syncSelectAdapter.getCount(); i2++) {
                                    if (syncSelectAdapter.getItem(i2).isChecked()) {
                                        selectedDevice.add(syncSelectAdapter.getItem(i2).getDevice());
                                        transferList.add(new SyncTransferItem(syncSelectAdapter.getItem(i2).getDevice(), getString(R.string.waiting), false));
                                        success_sync.add(0);
                                        didtry_index.add(false);
                                    }
                                }
                                for (int i2 = 0; i2 < transferList.size(); i2++) {
                                    syncTransferAdapter.addItem(transferList.get(i2));
                                }
                                deviceListLayout.setVisibility(View.GONE);
                                transferLayout.setVisibility(View.VISIBLE);
                                autoSyncStartFlag = true;
                                dialogInterface.dismiss();
                            }
                        });
                        builder.setNegativeButton(getString( R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        builder.show();
                    }

                }
            }
        }
    }

    // Connects to the device's GATT server after a short delay
    private void connectDevice(BluetoothDevice device) {
        mGattServices.clear();
        mGattCharacteristics.clear();
        mWritableCharacteristics.clear();
        // The connect is posted to the main looper one second later. The service lists were
        // cleared above so that discovery fills them fresh for this device.
        Handler handler = new Handler(getApplicationContext().getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // autoConnect is false and, from Android M on, the LE transport is forced. The
                    // cache refresh runs right after each connect.
                    ble_gatt_ = device.connectGatt(getApplicationContext(), false, gatt_client_cb, BluetoothDevice.TRANSPORT_LE);
                    refreshDeviceCache(ble_gatt_);
                } else {
                    ble_gatt_ = device.connectGatt(getApplicationContext(), false, gatt_client_cb);
                    refreshDeviceCache(ble_gatt_);
                }
            }
        }, 1000);
    }

    /**
     * Always ends with no link, empty service lists and the guard counter at 0, even when
     * ble_gatt_ was already null.
     */
    public void disconnectGattServer() {
        Log.e("disconnect", "getin");
        Log.e("testtt", "auto, disconnect, getin");
        if (ble_gatt_ != null) {
            Log.e("testtt", "auto, disconnect, done");
            ble_gatt_.disconnect();
            ble_gatt_.close();
            Log.e("disconnect", "done");
        }
        connected_ = false;
        ble_gatt_ = null;
        mDefaultService = null;
        mGattServices.clear();
        mGattCharacteristics.clear();
        mWritableCharacteristics.clear();
        disconnectCount = 0;
        // A pending retry from a GATT error turns into doconn_, so the same deviceIndex is
        // connected again on a later tick. Without one, the retry counter is cleared.
        if(retry_){
            retry_ = false;
            doconn_ = true;
        } else {
            retryCount = 0;
        }
    }

    private class GattClientCallback extends BluetoothGattCallback {
        /**
         * An error status is handled first and can return before newState is read. A clean status
         * falls through to the connect and disconnect handling.
         */
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            Log.d("connect status", "" + status);
            Bundle bundle = new Bundle();

            // GATT failure gets up to three retries. For example, failures 1 to 3 raise retryCount
            // to 3 and reconnect, and failure 4 finds 3, clears it and fails the device.
            // tryconnTimer_ keeps running across retries.
            if (status == BluetoothGatt.GATT_FAILURE) {
                Log.e("connect", "GATT_FAILURE");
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
                } else if (retryCount == 3) {
                    retryCount = 0;
                    tryconn_ = false;
                    tryconnTimer_ = 0;
                    Log.e("testtt", "auto, \uc790\ub3d9 \ub370\uc774\ud130 \uc5c5\ub85c\ub4dc \uc2e4\ud3282, \ub2e4\uc74c \uc21c\uc11c\ub85c");
                    updateListFail(getString(R.string.ble_connection_fail));
                }
                return;
            }
            else if (status != BluetoothGatt.GATT_SUCCESS && tryconn_) {
                // Other error statuses during a connect attempt follow the same three-retry rule.
                Log.e("connect", "not GATT_SUCCESS");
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
                } else if (retryCount == 3) {
                    retryCount = 0;
                    tryconn_ = false;
                    tryconnTimer_ = 0;
                    Log.e("testtt", "auto, \uc790\ub3d9 \ub370\uc774\ud130 \uc5c5\ub85c\ub4dc \uc2e4\ud3283, \ub2e4\uc74c \uc21c\uc11c\ub85c");
                    updateListFail(getString(R.string.ble_connection_fail));
                }
                return;
            }
            else if (status != BluetoothGatt.GATT_SUCCESS && connected_) {
                // An error on a link that was already up gets one reconnect through doconn_, and
                // the second one fails the device. There is no return here, so newState is still
                // handled below.
                Log.e("connect", "not GATT_SUCCESS on connected");
                if(retry_sync >= 1){
                    Log.e("testtt", "auto, \uc790\ub3d9 \ub370\uc774\ud130 \uc5c5\ub85c\ub4dc \uc2e4\ud3284, \ub2e4\uc74c \uc21c\uc11c\ub85c");
                    updateListFail(getString(R.string.ble_connection_fail));
                    retry_sync = 0;
                } else{
                    retry_sync++;
                    doconn_ = true;
                }
            }
            else {
                Log.e("testtt", "auto, \ube14\ub8e8\ud22c\uc2a4 else status: " + status+" new_state: "+newState);
            }

            // A successful connect clears the retry count and starts service discovery. Discovery
            // leads to the descriptor write that unlocks the request.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                retryCount = 0;
                Message message = sHandler.obtainMessage(SYNC_BLE_CONNECT);
                bundle.putString("addr", gatt.getDevice().getAddress());
                message.setData(bundle);
                sHandler.sendMessage(message);
                gatt.discoverServices();
                connected_ = true;
                Log.d(TAG, "Connected to the GATT server");
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // A drop is torn down through the usual guard. Another call that has already
                // closed the link has raised the counter or nulled ble_gatt_, which blocks a
                // second teardown.
                disconnectCount++;
                if (ble_gatt_ != null && disconnectCount < 2) {
                    disconnectGattServer();
                }
            } else {
                Log.e("testtt", "auto, \ube14\ub8e8\ud22c\uc2a4 else2 status2: " + status+" new_state2"+newState);
            }
        }

        /**
         * Works only on the characteristics BluetoothUtils selects from the gatt. An empty
         * selection leaves the device waiting until the connect timeout fails it.
         */
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                List<BluetoothGattCharacteristic> matching_characteristics = BluetoothUtils.findBLECharacteristics(gatt);
                if (matching_characteristics.isEmpty()) {
                    Log.e(TAG, "Unable to find characteristics");
                    return;
                }
                checkGattServices(matching_characteristics);
                Log.d(TAG, "Services discovery is successful");
            } else {
                Log.e(TAG, "Device service discovery failed, status: " + status);
            }
        }

        /**
         * Incoming notifications and indications are handed to upDataPro, the same way as
         * successful reads.
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            readCharacteristic(characteristic);
        }

        /**
         * A failed write closes the link. The device then fails through whichever timeout is
         * running.
         */
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d(TAG, "Characteristic written successfully"+status);
            } else {
                Log.e(TAG, "Characteristic write unsuccessful, status: " + status);
                disconnectCount++;
                if (ble_gatt_ != null && disconnectCount < 2) {
                    disconnectGattServer();
                }
            }
        }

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
         * The descriptor write succeeding is the signal that the link is ready. It ends the
         * connect timeout and has the next tick send the product-number request.
         */
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d(TAG, "onDescriptorWrite successfully:"+descriptor.getUuid().toString());
                dorequest_ = true;
                tryconn_ = false;
                tryconnTimer_ = 0;
            } else {
                Log.e(TAG, "onDescriptorWrite read unsuccessful, status: " + status);
            }
        }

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
         * Passes the raw value bytes to upDataPro without checking them. This nested method is
         * used only by the callback's own notify and read handlers.
         */
        private void readCharacteristic(BluetoothGattCharacteristic characteristic) {
            byte[] msg = characteristic.getValue();
            upDataPro.getDataFromPacket(msg);
        }

    }

    /**
     * Writes command bytes to the command characteristic of the current link. With no connection,
     * the bytes are dropped and only logged. When the characteristic is missing, the link is torn
     * down.
     */
    public void sendMessage(byte[] msg) {
        if (!connected_) {
            Log.e(TAG, "Failed to sendData due to no connection");
            return;
        }
        BluetoothGattCharacteristic characteristic = BluetoothUtils.findCommandCharacteristic(ble_gatt_);
        if (characteristic == null) {
            Log.e(TAG, "Unable to find cmd characteristic");
            disconnectCount++;

            if (ble_gatt_ != null && disconnectCount < 2) {
                disconnectGattServer();
            }
            return;
        }
        writeCommand(characteristic, msg);
    }

    /**
     * Returns -1 without a link, otherwise the number of writable characteristics found. Notifying
     * characteristics get notifications enabled. One that can also be read and written becomes
     * mDefaultChar, and the last such one wins.
     */
    private int checkGattServices(List<BluetoothGattCharacteristic> gattCharacteristics) {
        if (mBluetoothAdapter == null || ble_gatt_ == null) {
            Log.d("checkGattService", "# BluetoothAdapter not initialized");
            return -1;
        }
        for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
            // Add GATT
            mGattCharacteristics.add(gattCharacteristic);
            Log.d("checkGattService", "# GATT UUID: " + gattCharacteristic.getUuid());

            // Add writable GATT Characteristics
            boolean isWritableChar = isWritableCharacteristic(gattCharacteristic);
            if (isWritableChar) {
                mWritableCharacteristics.add(gattCharacteristic);
            }

            // Add readable GATT Characteristics
            boolean isReadableChar = isReadableCharacteristic(gattCharacteristic);
            if (isReadableChar) {
                readCharacteristic(gattCharacteristic);
            }

            // Enable notifications on notifying characteristics
            boolean isNotiChar = isNotificationCharacteristic(gattCharacteristic);
            if (isNotiChar) {
                setCharacteristicNotification(gattCharacteristic, true);
                // only one write/read supported characteristic
                if (isWritableChar && isReadableChar) {
                    mDefaultChar = gattCharacteristic;
                }
            }

        }
        return mWritableCharacteristics.size();
    }

    /**
     * Writable means either the acknowledged or the no-response write property is set.
     */
    private boolean isWritableCharacteristic(BluetoothGattCharacteristic gattCharacteristic) {
        if (gattCharacteristic == null) { return false; }
        final int charaProp = gattCharacteristic.getProperties();
        if (((charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE) |
                (charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) > 0) {
            Log.d("WritableChar", "# Found writable characteristic");
            return true;
        }
        Log.d("WritableChar", "# Not writable characteristic");
        return false;
    }

    private boolean isReadableCharacteristic(BluetoothGattCharacteristic gattCharacteristic) {
        if (gattCharacteristic == null) { return false; }
        final int charaProp = gattCharacteristic.getProperties();
        if ((charaProp & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
            Log.d("ReadableChara", "# Found readable characteristic");
            return true;
        }
        Log.d("ReadableChara", "# Not readable characteristic");
        return false;
    }
    private boolean isNotificationCharacteristic(
            BluetoothGattCharacteristic gattCharacteristic) {
        if (gattCharacteristic == null) { return false; }
        final int charaProp = gattCharacteristic.getProperties();
        if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
            Log.d("NotificationCha", "# Found notification characteristic \n ------" +gattCharacteristic.getUuid().toString());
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

    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (mBluetoothAdapter == null || ble_gatt_ == null) {
            Log.d("setc", "# BluetoothAdapter not initialized");
            return;
        }
        // Notifications are enabled locally for every notifying characteristic. The remote
        // descriptor is written only for the command and response characteristics.
        ble_gatt_.setCharacteristicNotification(characteristic, enabled);
        if(Constants.CHARACTERISTIC_COMMAND_STRING.equals(characteristic.getUuid().toString()) || Constants.CHARACTERISTIC_RESPONSE_STRING.equals(characteristic.getUuid().toString()))
        {
            Log.d("setc", "setnoti" +characteristic.getUuid().toString());
            for(BluetoothGattDescriptor d: characteristic.getDescriptors()){
                Log.e(TAG, "BluetoothGattDescriptor: "+d.getUuid().toString());
            }
            // This is the standard Client Characteristic Configuration descriptor. Writing it
            // tells the peer to send indications or notifications.
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
            // Indication is preferred when the characteristic supports it. Otherwise notification
            // is enabled.
            if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                Log.d("onServicesDiscovered", "Characteristic ("+characteristic.getUuid()+") is INDICATE");
                if (descriptor != null) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                    if(!ble_gatt_.writeDescriptor(descriptor)){
                        Log.d("setc", "set ENABLE_INDICATION_VALUE \uc548\ub428");
                    }
                }
            } else {
                Log.d("onServicesDiscovered", "Characteristic ("+characteristic.getUuid()+") is NOTIFY");
                if (descriptor != null) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    if(!ble_gatt_.writeDescriptor(descriptor)){
                        Log.d("setc", "set ENABLE_NOTIFICATION_VALUE \uc548\ub428");
                    }
                }
            }
        }
    }

    // Writes a command to the device
    private void writeCommand(BluetoothGattCharacteristic gattCharacteristic, byte[] msg) {
        gattCharacteristic.setValue(msg);
        // A true result only means the write was queued. The outcome arrives in
        // onCharacteristicWrite, which closes the link on failure.
        if (ble_gatt_.writeCharacteristic(gattCharacteristic)) {
            Log.d(TAG,"Wrote to: " + gattCharacteristic.getUuid().toString());
            readCharacteristic(BluetoothUtils.findResponseCharacteristic(ble_gatt_));
        } else {
            Log.e(TAG,"Failed to write command");
        }
    }

    /**
     * Returns the cycle clock, the flags, the indexes and the four parallel lists to their start
     * values, and clears the reply flags too. View adapters are cleared separately by the callers.
     * setscan_, disconnectCount and retryCount are left as they are.
     */
    public void reset(){
        syncInterval = 10;
        TimeFlow = -10;
        autoSyncStartFlag = false;
        doconn_ = false;
        connected_ = false;
        dorequest_ = false;
        dorecieve_ = false;
        completed_ = false;
        serversync_response = false;
        serversync_ = false;
        data_index = -1;
        complete_Timeout = 0;
        deviceIndex = 0;
        syncIndex = 0;
        retry_sync = 0;
        recieve_Timeout = 0;
        complete_Timeout = 0;
        tryconn_ = false;
        tryconnTimer_ = 0;
        isScan_ = false;
        scanTimer_ = 0;
        success_sync.clear();
        transferList.clear();
        selectedDevice.clear();
        deviceList.clear();
        didtry_index.clear();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // setscan_ is forced to idle, and if no scan is running, state 2 is set. The next tick
        // stops and clears, and scanning starts two ticks after that.
        setscan_ = 0;
        if(!beaconService.scanStatus()){
            if(setscan_==0) setscan_ = 2;
            isScan_ = true;
            scanTimer_ = 0;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("testtt", "auto, \uc790\ub3d9\ub370\uc774\ud130\uc5c5\ub85c\ub4dc, onDestroy");
        // The overlay dialog is dismissed so it is not left attached to a destroyed activity.
        if(ad!=null && ad.isShowing()){
            ad.dismiss();
        }

        // Full teardown when the activity ends without a leave dialog: stop scanning, close the
        // link, drop the receiver, stop the upload service, cancel the timer and clear all lists.
        if(abnormal){
            if (beaconService.scanStatus()) {
                beaconService.stopScanning();
            }
            disconnectCount++;
            if (ble_gatt_ != null && disconnectCount < 2) {
                disconnectGattServer();
            }
            unregisterBoradcaster();
            Intent lt = new Intent(this, UPLoadService.class);
            stopService(lt);

            sync_Timer.cancel();
            syncTransferAdapter.clearItem();
            syncSelectAdapter.clearItem();
            syncBeaconAdapter.clearItem();
            reset();
        }
    }

    /**
     * Sent only inside this app's package. Its reply arrives at the receiver as MsgRspReady with
     * result and idx extras.
     */
    public void requestReady(String id, String mac, String serial, String timezone, String send_time) {
        Intent intent = new Intent();
        intent.setAction("com.pcnieng.ttms.MsgReqReady");
        intent.setPackage(getPackageName());
        intent.putExtra("id", id);
        intent.putExtra("mac", mac);
        intent.putExtra("barcode", serial);
        intent.putExtra("tz", timezone);
        intent.putExtra("t", send_time);
        sendBroadcast(intent);
    }


    /**
     * Reads the latest location from gpsTracker and sends it as text along with the file path and
     * row count. The send goes only to this package.
     */
    public void requestSend(String id, String mac, String cnt, String data, String barcode, String stat, String tz, String t, String tel) {
        double lat = gpsTracker.getLatitude();
        double lng = gpsTracker.getLongitude();
        Log.e("testtt","auto, \uc704\ub3c4: "+lat+" \uacbd\ub3c4: "+lng);
        Intent intent = new Intent();
        intent.setAction("com.pcnieng.ttms.MsgReqSend");
        intent.setPackage(getPackageName());
        intent.putExtra("id", id);
        intent.putExtra("mac", mac);
        intent.putExtra("cnt", cnt);
        intent.putExtra("barcode", barcode);
        intent.putExtra("stat", stat);
        intent.putExtra("data", data);
        intent.putExtra("tz", tz);
        intent.putExtra("t", t);
        intent.putExtra("lat", String.valueOf(lat));
        intent.putExtra("lng", String.valueOf(lng));
        intent.putExtra("tel", tel);
        sendBroadcast(intent);
    }

    /**
     * Safe to call twice: the field is nulled after the first call, and an unregister error is
     * swallowed.
     */
    private void unregisterBoradcaster() {
        Log.e("testtt", "auto, \ube0c\ub85c\ub4dc\uce90\uc2a4\ud2b8\ub9ac\uc2dc\ubc84 \ud574\uc9c0");
        if (Sync_BroadcastReceiver != null) {
            try {
                unregisterReceiver(Sync_BroadcastReceiver);
            } catch (Exception e) {

            }
            Sync_BroadcastReceiver = null;
        }
    }

    private void registerBroadcaster() {
        // Registers at most once. The receiver field doubles as the registered flag.
        if (Sync_BroadcastReceiver != null) {
            return;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pcnieng.ttms.MsgRspLogin");
        filter.addAction("com.pcnieng.ttms.MsgRspEnroll");
        filter.addAction("com.pcnieng.ttms.MsgRspReady");
        filter.addAction("com.pcnieng.ttms.MsgRspSend");
        filter.addAction("com.pcnieng.ttms.MsgRspReport");
        filter.addAction("SERVICE_ERROR");

        // Registered not exported, so only this app's own broadcasts reach it. It handles the
        // ready reply and service errors.
        Sync_BroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                String result = intent.getStringExtra("result");
                // A missing result is treated as "1", which falls into the generic server error
                // branch.
                if(result == null) {
                    result = "1";
                }
                if (action.equals("com.pcnieng.ttms.MsgRspReady")) {
                    // Server is ready: it returns the index to send from
                    if (result.equals("0")) {
                        // idx must be a decimal integer string. It becomes data_index, the first
                        // record the server still needs.
                        String idx = intent.getStringExtra("idx");
                        data_index = Integer.parseInt(idx);

                        getSaveLogData_ = true;
                        Log.e("data_index","index :"+data_index);
                    } else {
                        // Result "2" reports an unregistered logger, and any other non-zero result
                        // reports a server error. Both stop the receive timer and move to the next
                        // device.
                        if (result.equals("2")) {
                            updateListFail(getString(R.string.unregistered_s_logger));
                        } else {
                            updateListFail(getString(R.string.server_error));
                        }
                        dorecieve_ = false;
                        recieve_Timeout = 0;
                    }

                } else if (action.equals("SERVICE_ERROR")) {
                    // The extra's text becomes the row's failure message, and the device is failed
                    // the same way as for a server error.
                    String error_key = intent.getStringExtra("SERVICE_ERROR_KEY");
                    Log.e("testtt", "auto, \uc790\ub3d9 \ub370\uc774\ud130 \uc5c5\ub85c\ub4dc \uc11c\ube44\uc2a4 \uc624\ub958");
                    updateListFail(error_key);
                    dorecieve_ = false;
                    recieve_Timeout = 0;
                }
            }
        };
        ContextCompat.registerReceiver(this, Sync_BroadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Presses less than one second after the previous one are ignored.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return false;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        if (item.getItemId() == android.R.id.home) {
            // During a run there are three choices. Exit drops the run, Pause saves it for the
            // next entry, and Cancel keeps it. Outside a run only a confirm to go home is offered.
            if (autoSyncStartFlag) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString( R.string.auto_data_upload_in_progress));
                builder.setMessage(getString( R.string.auto_data_upload_is_running_n_n_if_you_exit_auto_data_upload_stopped_and_data_is_not_uploaded_to_server_n_n_if_you_want_to_do_other_please_pause));
                builder.setPositiveButton(getString( R.string.exit), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // abnormal is cleared first so onDestroy, triggered by finish(), does not
                        // repeat this teardown.
                        abnormal = false;
                        if (beaconService.scanStatus()) {
                            beaconService.stopScanning();
                        }
                        disconnectCount++;
                        if (ble_gatt_ != null && disconnectCount < 2) {
                            disconnectGattServer();
                        }
                        unregisterBoradcaster();
                        stopService(new Intent(AutoSyncActivity.this, UPLoadService.class));

                        global.reset_Auto_recv();
                        sync_Timer.cancel();
                        syncTransferAdapter.clearItem();
                        syncSelectAdapter.clearItem();
                        syncBeaconAdapter.clearItem();
                        reset();

                        Context context = getApplicationContext();
                        Intent mainIntent = new Intent(context, NearbyDeviceActivity.class);
                        startActivity(mainIntent);
                        finish();
                    }
                });
                builder.setNeutralButton(getString( R.string.pause), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Pause stores the interval in seconds together with selectedDevice.
                        // onCreate then rebuilds the same run on the next entry and starts it ten
                        // ticks later.
                        abnormal = false;
                        global.setAuto_recv_interval(syncInterval);
                        global.setAuto_recv_list(selectedDevice);

                        if (beaconService.scanStatus()) {
                            beaconService.stopScanning();
                        }
                        disconnectCount++;
                        if (ble_gatt_ != null && disconnectCount < 2) {
                            disconnectGattServer();
                        }
                        unregisterBoradcaster();
                        stopService(new Intent(AutoSyncActivity.this, UPLoadService.class));
                        sync_Timer.cancel();
                        syncTransferAdapter.clearItem();
                        syncSelectAdapter.clearItem();
                        syncBeaconAdapter.clearItem();

                        dialogInterface.dismiss();
                        reset();
                        Context context = getApplicationContext();
                        Intent mainIntent = new Intent(context, NearbyDeviceActivity.class);
                        startActivity(mainIntent);
                        finish();
                    }
                });
                builder.setNegativeButton(getString( R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

                builder.show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.exit));
                builder.setMessage(getString( R.string.do_you_want_to_go_home_screen));
                builder.setPositiveButton(getString( R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        abnormal = false;
                        if (beaconService.scanStatus()) {
                            beaconService.stopScanning();
                        }
                        disconnectCount++;
                        if (ble_gatt_ != null && disconnectCount < 2) {
                            disconnectGattServer();
                        }
                        unregisterBoradcaster();
                        stopService(new Intent(AutoSyncActivity.this, UPLoadService.class));

                        global.reset_Auto_recv();
                        sync_Timer.cancel();
                        syncTransferAdapter.clearItem();
                        syncSelectAdapter.clearItem();
                        syncBeaconAdapter.clearItem();

                        dialog.dismiss();

                        reset();
                        Context context = getApplicationContext();
                        Intent mainIntent = new Intent(context, NearbyDeviceActivity.class);
                        startActivity(mainIntent);
                        finish();
                    }
                });
                builder.setNegativeButton(getString( R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

                builder.show();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Uses the same debounce and dialogs as the toolbar home button. super is never called, so
        // back alone never closes the screen.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        if (autoSyncStartFlag) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString( R.string.auto_data_upload_in_progress));
            builder.setMessage(getString( R.string.auto_data_upload_is_running_n_n_if_you_exit_auto_data_upload_stopped_and_data_is_not_uploaded_to_server_n_n_if_you_want_to_do_other_please_pause));
            builder.setPositiveButton(getString( R.string.exit), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    abnormal = false;
                    if (beaconService.scanStatus()) {
                        beaconService.stopScanning();
                    }
                    disconnectCount++;
                    if (ble_gatt_ != null && disconnectCount < 2) {
                        disconnectGattServer();
                    }
                    unregisterBoradcaster();
                    stopService(new Intent(AutoSyncActivity.this, UPLoadService.class));

                    global.reset_Auto_recv();
                    sync_Timer.cancel();
                    syncTransferAdapter.clearItem();
                    syncSelectAdapter.clearItem();
                    syncBeaconAdapter.clearItem();

                    reset();
                    Context context = getApplicationContext();
                    Intent mainIntent = new Intent(context, NearbyDeviceActivity.class);
                    startActivity(mainIntent);
                    finish();
                }
            });
            builder.setNeutralButton(getString( R.string.pause), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    abnormal = false;
                    global.setAuto_recv_interval(syncInterval);
                    global.setAuto_recv_list(selectedDevice);

                    if (beaconService.scanStatus()) {
                        beaconService.stopScanning();
                    }
                    disconnectCount++;
                    if (ble_gatt_ != null && disconnectCount < 2) {
                        disconnectGattServer();
                    }
                    unregisterBoradcaster();
                    stopService(new Intent(AutoSyncActivity.this, UPLoadService.class));
                    sync_Timer.cancel();
                    syncTransferAdapter.clearItem();
                    syncSelectAdapter.clearItem();
                    syncBeaconAdapter.clearItem();

                    dialogInterface.dismiss();
                    reset();
                    Context context = getApplicationContext();
                    Intent mainIntent = new Intent(context, NearbyDeviceActivity.class);
                    startActivity(mainIntent);
                    finish();
                }
            });
            builder.setNegativeButton(getString( R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            builder.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.exit));
            builder.setMessage(getString( R.string.do_you_want_to_go_home_screen));
            builder.setPositiveButton(getString( R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    abnormal = false;
                    if (beaconService.scanStatus()) {
                        beaconService.stopScanning();
                    }
                    disconnectCount++;
                    if (ble_gatt_ != null && disconnectCount < 2) {
                        disconnectGattServer();
                    }
                    unregisterBoradcaster();
                    stopService(new Intent(AutoSyncActivity.this, UPLoadService.class));

                    global.reset_Auto_recv();
                    sync_Timer.cancel();
                    syncTransferAdapter.clearItem();
                    syncSelectAdapter.clearItem();
                    syncBeaconAdapter.clearItem();
                    dialog.dismiss();

                    reset();
                    Context context = getApplicationContext();
                    Intent mainIntent = new Intent(context, NearbyDeviceActivity.class);
                    startActivity(mainIntent);
                    finish();
                }
            });
            builder.setNegativeButton(getString( R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });

            builder.show();
        }
    }


    /**
     * Not cancelable, so the user must choose. OK opens the system overlay settings for this
     * package. onActivityResult shows this dialog again while the grant is still missing.
     */
    public void overlayAuth() {
        ad = new AlertDialog.Builder(this).create();
        ad.setTitle(getString(R.string.permission_to_allow_background_service_execution));
        ad.setMessage(getString(R.string.please_allow_permission_to_perform_automatic_data_upload));
        ad.setCancelable(false);
        ad.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ad.dismiss();
                    }
                });
        ad.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, REQUEST_OVERLAY_PERMISSION);
                        ad.dismiss();
                    }
                });
        ad.show();
    }


    public void autoReceiverView(View view) {
        TextView findBeacon = findViewById(R.id.beacon_view);
        TextView progress = findViewById(R.id.progress_view);

        // Switches between the beacon list and the progress list by making one visible and
        // colouring its tab as active.
        int id = view.getId();
        if (id == R.id.beacon_view) {
            beaconListLayout.setVisibility(View.VISIBLE);
            progressListLayout.setVisibility(View.GONE);
            findBeacon.setTextColor(Color.parseColor("#cc2e00"));
            findBeacon.setBackgroundColor(Color.parseColor("#ffffff"));
            progress.setTextColor(Color.parseColor("#999999"));
            progress.setBackgroundColor(Color.parseColor("#cccccc"));
        } else if (id == R.id.progress_view) {
            progressListLayout.setVisibility(View.VISIBLE);
            beaconListLayout.setVisibility(View.GONE);
            progress.setTextColor(Color.parseColor("#cc2e00"));
            progress.setBackgroundColor(Color.parseColor("#ffffff"));
            findBeacon.setTextColor(Color.parseColor("#999999"));
            findBeacon.setBackgroundColor(Color.parseColor("#cccccc"));
        }
    }

    // Clears the GATT cache through the hidden refresh() method
    private boolean refreshDeviceCache(BluetoothGatt gatt){
        // getMethod throws instead of returning null when refresh is absent. That exception, like
        // a failed invoke, is caught, and the method returns false.
        try {
            Method localMethod = gatt.getClass().getMethod("refresh");
            if (localMethod != null) {
                return ((Boolean) localMethod.invoke(gatt)).booleanValue();
            }
        }
        catch (Exception localException) {
            Log.e(TAG, "An exception occured while refreshing device");
        }
        return false;
    }

    /**
     * Per device, whether it has been tried in the current cycle. All entries are cleared when a
     * cycle closes. The advance rule moves past a device only when its entry is true.
     */
    public ArrayList<Boolean> didtry_index;
    /**
     * Shows one line per device as MAC, successes and finished cycles. For example, 4/5 means
     * success in 4 of 5 closed cycles.
     */
    public void attest(View view){
        String successRates = "";
        for(int i=0; i<selectedDevice.size(); i++){
            successRates += selectedDevice.get(i).getAddress() + "# " + String.valueOf(success_sync.get(i)) +"/"+syncIndex +"\n";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString( R.string.success_rate));
        builder.setMessage(successRates);
        builder.setPositiveButton(getString( R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Returns epoch milliseconds, which are the same in every zone. The UTC Calendar does not
     * change the value.
     */
    public long getLongCurrentUTC() {
        TimeZone tz = TimeZone.getTimeZone("UTC");
        Calendar calendar = Calendar.getInstance(tz);
        return calendar.getTimeInMillis();
    }

    public String getStringCurrentUTC() {
        // Sets UTC on the shared format before formatting, so the send time is UTC as
        // yyyyMMddHHmmss, for example 20240101093000.
        dateFormatUtc.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date currentDate = new Date();
        String utcTime = dateFormatUtc.format(currentDate.getTime());
        return utcTime;
    }

    /**
     * Scanning stops while the GPS prompt is open. Opening the settings leads to onActivityResult
     * code 1789, which clears awaitingUser_ and starts scanning again.
     */
    public void chkGPSstatus(){
        syncBeaconAdapter.init();
        if (beaconService.scanStatus()) {
            beaconService.stopScanning();
            isScan_ = false;
            scanTimer_ = 0;
        }
        setscan_ = 0;
        AlertDialog.Builder gsDialog = new AlertDialog.Builder(this);
        gsDialog.setCancelable(false);
        gsDialog.setTitle(getString(R.string.gps_setting));
        gsDialog.setMessage(getString(R.string.gps_contents));
        gsDialog.setPositiveButton(R.string.location_setting, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                i.addCategory(Intent.CATEGORY_DEFAULT);
                startActivityForResult(i, 1789);
                dialog.dismiss();
            }});
        gsDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Cancel clears awaitingUser_, so if GPS is still off, the next tick shows this
                // prompt again.
                awaitingUser_ = false;
                dialog.dismiss();
            }});
        gsDialog.show();
    }

    public boolean requestForPermission()
    {
        // Returns true when every permission is already held, or below Android M where they are
        // granted at install. Otherwise it stops scanning and asks, and returns false.
        boolean isVersionChk = false;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if(checkAllPermission())
                isVersionChk = true;
            else
            {
                // Stop scanning while permissions are requested
                if (syncBeaconAdapter != null) {
                    syncBeaconAdapter.init();
                }
                if (beaconService != null && beaconService.scanStatus()) {
                    beaconService.stopScanning();
                    isScan_ = false;
                    scanTimer_ = 0;
                }
                setscan_ = 0;
                requestPermissions(EXTERNAL_PERMS, EXTERNAL_REQUEST);
            }
        }
        else
            isVersionChk = true;
        return isVersionChk;
    }

    public boolean checkAllPermission()
    {
        // Returns false at the first permission not granted. true requires all of them.
        for(String perm : EXTERNAL_PERMS)
            if(!hasPermission(perm))
                return false;
        return true;
    }

    private boolean hasPermission(String permission)
    {
        return ContextCompat.checkSelfPermission(AutoSyncActivity.this, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns whether Bluetooth is on. If it is off, it opens the system enable prompt with
     * request code 2 and returns false.
     */
    public boolean checkEnableBluetooth(){
        if (mBluetoothAdapter.isEnabled()){
            Log.d("BlueTooth TAG", "bluetooth is enabled");
            return true;
        } else{
            Log.d("BlueTooth TAG", "bluetooth is disabled");
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 2);
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // With the prompt refused, scanning stays off and awaitingUser_ clears, so the next tick
        // finds Bluetooth still off and asks again.
        if (requestCode == 2 && resultCode == RESULT_CANCELED){
            awaitingUser_ = false;
            syncBeaconAdapter.init();
            if (beaconService.scanStatus()) {
                beaconService.stopScanning();
                isScan_ = false;
                scanTimer_ = 0;
            }
            setscan_ = 0;
            return;
        } else if(requestCode == 2 && resultCode == RESULT_OK) {
            // Bluetooth turned on: scanning restarts right away, and the cycle resumes from the
            // next tick.
            awaitingUser_ = false;
            syncBeaconAdapter.init();
            if (!beaconService.scanStatus()) {
                beaconService.startScanning();
                isScan_ = true;
                scanTimer_ = 0;
            }
            setscan_ = 0;
        }

        // Returning from location settings always restarts scanning. The next tick checks GPS
        // again and prompts once more if it is still off.
        if(requestCode == 1789){
            awaitingUser_ = false;
            syncBeaconAdapter.init();
            if (!beaconService.scanStatus()) {
                beaconService.startScanning();
                isScan_ = true;
                scanTimer_ = 0;
            }
            setscan_ = 0;
        }

        // Leaving overlay settings without the grant shows the explanation dialog again.
        if (requestCode == REQUEST_OVERLAY_PERMISSION) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (Settings.canDrawOverlays(this)) {
                    Log.d("\ubc31\uadf8\ub77c\uc6b4\ub4dc \uad8c\ud55c","\uad8c\ud55c \ud5c8\uc6a9 \ub418\uc5c8\uc2b5\ub2c8\ub2e4.");
                }
                else {
                    overlayAuth();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode == EXTERNAL_REQUEST)
        {
            // An empty result, as when the request is interrupted, changes nothing. One denial
            // among the results sets the flag and returns, and the next tick asks again.
            if(grantResults.length > 0)
            {
                for(int i = 0; i < grantResults.length; ++i)
                {
                    if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                        is_permission_granted =  false;
                        awaitingUser_ = false;
                        return;
                    }
                }
                syncBeaconAdapter.init();
                if (!beaconService.scanStatus()) {
                    beaconService.startScanning();
                    isScan_ = true;
                    scanTimer_ = 0;
                }
                setscan_ = 0;
                is_permission_granted =  true;
                awaitingUser_ = false;
            }
        }
    }

    /**
     * Created in onCreate after requestForPermission. The null checks there cover this gap.
     */
    public FMS_BeaconService beaconService;

    /**
     * Marks the current row failed and moves on using the same advance rule as a success. It is
     * called from the connect, receive and server timeouts, the GATT error paths and the broadcast
     * receiver.
     */
    public void updateListFail(String fail){
        Bundle bundle = new Bundle();
        Message message = new Message();
        bundle.putString("FAIL", fail);
        bundle.putInt("INDEX", deviceIndex);
        message = sHandler.obtainMessage(SYNC_FAIL_1);
        message.setData(bundle);
        sHandler.sendMessage(message);


        // Unlike the other teardown sites, the counter is not raised here. The current value,
        // usually 0 after the last teardown, decides whether the link is closed.
        if (ble_gatt_ != null && disconnectCount < 2) {
            disconnectGattServer();
        }
        // The index moves only if the current device was tried this cycle. Past the last device,
        // the cycle closes and syncIndex counts it.
        if ((deviceIndex + 1) < selectedDevice.size()) {
            if(didtry_index.get(deviceIndex)){
                deviceIndex++;
            }
            doconn_ = true;
        } else {
            for(int i=0; i<didtry_index.size(); i++){
                didtry_index.set(i, false);
            }
            deviceIndex = 0;
            syncIndex++;
            dosync_ = false;
        }
    }
}
