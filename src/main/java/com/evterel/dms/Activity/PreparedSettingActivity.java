/*
 * Shows a barcode scanner and, below it, a list of saved logger settings held in the
 * SharedPreferences file "FMS_SHARE_PREF". Each preference key stores one value per saved setting,
 * joined by "@#%", and entry i of every key belongs to the same setting; the list shows those
 * entries in reverse stored order. Deleting rewrites every key so it keeps only the entries whose
 * rows were left unchecked. A one-second timer counts seconds without touch while the global
 * auto-receive list is non-empty, and after more than 180 it opens the auto-sync screen. Every
 * exit path cancels that timer and also finishes the screen reached through
 * PreparedSettingBarcodeActivity.mContext.
 */
package com.evterel.dms.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.evterel.dms.Adapter.PreparedSettingAdapter;
import com.evterel.dms.AutoSyncService.AutoSyncActivity;
import com.evterel.dms.Common.GlobalVariables;
import com.evterel.dms.Item.PreparedSettingItem;
import com.evterel.dms.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements TorchListener so the scanner view reports torch changes back here, keeping the flash
 * menu icon and the toggle flag in step with the real torch state.
 */
public class PreparedSettingActivity extends AppCompatActivity implements DecoratedBarcodeView.TorchListener {
    PreparedSettingItem preparedSettingItem;
    /**
     * When this is true, the next timer tick clears it, cancels the timer and finishes this
     * screen; onCreate resets it to false so a stale true cannot close a new instance at once.
     */
    public static boolean timerFlag;
    ListView preparedSettingListView;
    private CaptureManager capture;
    private DecoratedBarcodeView barcodeScannerView;
    private MenuItem flashItem;
    /**
     * True while the torch is off, so the next press of the flash item turns it on; only the torch
     * callbacks flip it, not the menu handler.
     */
    private Boolean switchFlashlightButtonCheck;
    /**
     * Static, so it can be reached without an instance; onResume may replace it with a fresh
     * adapter, and the list view is pointed at the new one each time.
     */
    public static PreparedSettingAdapter preparedSettingAdapter;
    GlobalVariables global;
    private SharedPreferences.Editor userSetEditor;
    private SharedPreferences userSetPreferences;
    /**
     * These get and temp pairs are filled only by the delete confirmation: the raw joined string
     * and its split entries for each key, read fresh on each delete.
     */
    private String getProductName, tempProductName[];
    private String getProductNumber, tempProductNumber[];
    private String getLoggingInterval, tempLoggingInterval[];
    private String getLoggingDelay, tempLoggingDelay[];
    private String getLowTempAlarmLimit, tempLowTempAlarmLimit[];
    private String getHighTempAlarmLimit, tempHighTempAlarmLimit[];
    private String getLowRHAlarmLimit, tempLowRHAlarmLimit[];
    private String getHighRHAlarmLimit, tempHighRHAlarmLimit[];
    private String getLowTempPreAlarmLimit, tempLowTempPreAlarmLimit[];
    private String getHighTempPreAlarmLimit, tempHighTempPreAlarmLimit[];
    private String getLowRHPreAlarmLimit, tempLowRHPreAlarmLimit[];
    private String getHighRHPreAlarmLimit, tempHighRHPreAlarmLimit[];
    private String getCurrentTime, currentTime[];
    private Timer timeCheck_Timer;
    CheckBox allCheckBox;
    /**
     * count is the list size when delete was pressed. keptCount is the number of rows that were
     * NOT checked, so 0 means every row was checked and count means none was.
     */
    int count, keptCount;
    /**
     * Shared one-second debounce for list clicks, menu items, back and touches; a tap on the list
     * blocks a back press made within the next 1000 ms.
     */
    private long lastClickTime = 0;
    Toolbar preparedSettingToolbar;
    /**
     * Accumulators for the rebuilt joined strings during a delete; they must be back to "" before
     * the next delete, because the first kept entry is detected by the name accumulator still
     * being empty.
     */
    private String fileProductName = "";
    private String fileProductNumber = "";
    private String fileLoggingInterval = "";
    private String fileLoggingDelay = "";
    private String fileLowTempAlarmLimit = "";
    private String fileHighTempAlarmLimit = "";
    private String fileLowRHAlarmLimit = "";
    private String fileHighRHAlarmLimit = "";
    private String fileLowTempPreAlarmLimit = "";
    private String fileHighTempPreAlarmLimit = "";
    private String fileLowRHPreAlarmLimit = "";
    private String fileHighRHPreAlarmLimit = "";
    private String fileCurrentTime = "";
    /**
     * Seconds counted by the timer thread and reset to 0 by touches on the UI thread, so it is
     * volatile to let each thread see the other's writes.
     */
    private volatile int TimerCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prepared_setting);
        global = ((GlobalVariables) getApplication());
        timerFlag = false;
        timeCheck_Timer = new Timer();
        // First tick after one second, then one tick per second on the Timer's own background
        // thread, not the UI thread.
        timeCheck_Timer.schedule(task, 1000, 1000);
        preparedSettingToolbar = findViewById(R.id.prepared_setting_toolbar);
        setSupportActionBar(preparedSettingToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        getSupportActionBar().setTitle("");
        // The torch is taken to start off, so the first flash press turns it on.
        switchFlashlightButtonCheck = true;
        barcodeScannerView = findViewById(R.id.zxing_barcode_scanner);
        barcodeScannerView.setTorchListener(this);
        // CaptureManager runs the camera and decoding for the scanner view; it reads scan options
        // from the launching intent and any saved state, and decode() starts scanning.
        capture = new CaptureManager(this, barcodeScannerView);
        capture.initializeFromIntent(getIntent(), savedInstanceState);
        capture.decode();
        preparedSettingAdapter = new PreparedSettingAdapter();
        preparedSettingListView = findViewById(R.id.preparedSettingListView);
        preparedSettingListView.setAdapter(preparedSettingAdapter);
        // The same editor is used by the delete dialog, so it is created here before any delete
        // can run.
        userSetPreferences = getSharedPreferences("FMS_SHARE_PREF", MODE_PRIVATE);
        userSetEditor = userSetPreferences.edit();

        String getProductNames = userSetPreferences.getString("productName", "");
        String getCurrentTimes = userSetPreferences.getString("currentTime", "");

        if (getProductNames  != "" && getCurrentTimes != "") {
            // Both keys are split on the "@#%" separator; tempCurrentTimes must have at least as
            // many entries as tempProductNames, since it is read at every name index.
            String[] tempProductNames = getProductNames.split("@#%");
            String[] tempCurrentTimes = getCurrentTimes.split("@#%");
            // Walks from the last stored entry to the first, so list row p holds stored entry
            // length - 1 - p. For three stored entries A, B, C the rows read C, B, A; deleteBtn
            // relies on this mapping.
            for (int i = tempProductNames.length - 1; i >= 0; i--) {
                preparedSettingAdapter.addItem(tempProductNames[i], tempCurrentTimes[i], ContextCompat.getDrawable(this, R.drawable.ic_edit_black_24dp));
            }
        }

        allCheckBox = findViewById(R.id.allCheckBox);
        // Checks or unchecks every row in the list view; deleteBtn later reads these checked
        // states to decide which settings to remove.
        allCheckBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int count = preparedSettingAdapter.getCount();

                if (allCheckBox.isChecked()) {
                    //리스트 전체 선택
                    for (int i = 0; i < count; i++) {
                        preparedSettingListView.setItemChecked(i, true);
                    }
                } else {
                    //리스트 전체 비선택
                    for (int i = 0; i < count; i++) {
                        preparedSettingListView.setItemChecked(i, false);
                    }
                }
            }
        });


        //  Item의 클릭 이벤트 핸들러 정의

        preparedSettingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                // A second tap within 1000 ms of the last debounced action is ignored.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // get Item
                preparedSettingItem = (PreparedSettingItem) parent.getItemAtPosition(position);

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.prepared_setting_menu, menu);
        flashItem = menu.findItem(R.id.switch_flashlight);
        // Devices without a camera flash never see the flash item, so the torch cannot be switched
        // on from here.
        if (!hasFlash()) {
            flashItem.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns false so a rapid second menu press is dropped without reaching the default
        // handling either.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return false;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        int id = item.getItemId();
        if (id == android.R.id.home) { //toolbar의 back키 눌렀을 때 동작
            // The timer is cancelled before leaving so its task cannot start the auto-sync screen
            // or finish screens after this one is gone.
            timeCheck_Timer.cancel();
            startActivity(new Intent(this, NearbyDeviceActivity.class));
            finish();
            ((PreparedSettingBarcodeActivity) PreparedSettingBarcodeActivity.mContext).finish();
        }

        if (item.getItemId() == R.id.switch_flashlight) {
            // The torch calls are requests; the icon and flag change only when onTorchOn or
            // onTorchOff is called back.
            if (switchFlashlightButtonCheck) {
                barcodeScannerView.setTorchOn();
            } else {
                barcodeScannerView.setTorchOff();
            }
        }
        // Both the home and flash cases still fall through to the default menu handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        // Same exit path as the toolbar back arrow: stop the timer, open the nearby-device screen,
        // then close this screen and the barcode screen.
        timeCheck_Timer.cancel();
        startActivity(new Intent(this, NearbyDeviceActivity.class));
        finish();
        ((PreparedSettingBarcodeActivity) PreparedSettingBarcodeActivity.mContext).finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        capture.onResume();
        // The list is rebuilt only when one of the two flags is set, so returning to this screen
        // without changes keeps the current rows and their checked states.
        if (PreparedPlusSettingActivity.saveFlag || PreparedSettingConfirmActivity.editFlag) {
            preparedSettingAdapter = new PreparedSettingAdapter();
            preparedSettingListView.setAdapter(preparedSettingAdapter);
            userSetPreferences = getSharedPreferences("FMS_SHARE_PREF", MODE_PRIVATE);
            userSetEditor = userSetPreferences.edit();

            String getProductNames = userSetPreferences.getString("productName", "");
            String getCurrentTimes = userSetPreferences.getString("currentTime", "");

            if (getProductNames != "" && getCurrentTimes != "") {
                String[] tempProductNames = getProductNames.split("@#%");
                String[] tempCurrentTimes = getCurrentTimes.split("@#%");
                // The adapter was just created, so this empties it only if its constructor filled
                // it; the loop below then refills it in reverse stored order.
                preparedSettingAdapter.removeAllItem();
                for (int i = tempProductNames.length - 1; i >= 0; i--) {
                    preparedSettingAdapter.addItem(tempProductNames[i], tempCurrentTimes[i], ContextCompat.getDrawable(this, R.drawable.ic_edit_black_24dp));
                }
            }
        }
        // Both flags are cleared on every resume, whether or not a reload happened, so one save or
        // edit causes just one reload.
        PreparedPlusSettingActivity.saveFlag = false;
        PreparedSettingConfirmActivity.editFlag = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is released while the screen is paused and restarted by capture.onResume.
        capture.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen destroyed without leaving through its buttons (rotation, the system) stops its
        // timer too, so the task cannot start the auto-sync screen or finish screens for it later.
        timeCheck_Timer.cancel();
        capture.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);
    }

    private boolean hasFlash() {
        // Checks the system camera-flash feature, not whether a torch can be opened right now.
        return getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    @Override
    public void onTorchOn() {
        // flashItem is set in onCreateOptionsMenu, which must have run before the torch callbacks
        // arrive.
        flashItem.setIcon(R.drawable.ic_flash_on_white_36dp);
        // The torch is now on, so the next flash press must turn it off.
        switchFlashlightButtonCheck = false;
    }

    @Override
    public void onTorchOff() {
        flashItem.setIcon(R.drawable.ic_flash_off_white_36dp);
        switchFlashlightButtonCheck = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view sees each key first; only keys it does not consume reach the activity's
        // default handling.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    public void addBtn(View view) {
        // Stops the auto-sync countdown before leaving for the add screen.
        timeCheck_Timer.cancel();
        Intent intent;
        intent = new Intent(PreparedSettingActivity.this, PreparedPlusSettingActivity.class);
        // Passes the marker string "noValue" under "productNumber" to the add screen.
        intent.putExtra("productNumber", "noValue");
        startActivity(intent);
        finish();
        ((PreparedSettingBarcodeActivity) PreparedSettingBarcodeActivity.mContext).finish();
    }

    public void deleteBtn(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Stored in the field so the dialog callback, which runs later, sees the list size from
        // when delete was pressed.
        count = preparedSettingAdapter.getCount();
        keptCount = 0;
        for (int i = 0; i < count; i++) {
            // Counts the unchecked rows. See keptCount.
            if (!preparedSettingListView.isItemChecked(i)) {
                keptCount++;
            }
        }

        // keptCount equal to count means no row is checked, so a hint is shown and no dialog
        // opens.
        if (keptCount == count) {
            Toast.makeText(PreparedSettingActivity.this, getString(R.string.select_the_setting_that_you_want_to_delete), Toast.LENGTH_SHORT).show();
            return;
        }
        builder.setTitle(getString(R.string.delete));
        builder.setMessage(getString(R.string.do_you_want_to_delete_the_settings_selected));
        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        boolean keptRows[];
                        // Every row was checked, so all thirteen keys are removed rather than
                        // rewritten as empty strings.
                        if (keptCount == 0) {
                            userSetEditor.remove("productName");
                            userSetEditor.remove("productNumber");
                            userSetEditor.remove("loggingInterval");
                            userSetEditor.remove("loggingDelay");
                            userSetEditor.remove("lowTempAlarmLimit");
                            userSetEditor.remove("highTempAlarmLimit");
                            userSetEditor.remove("lowRHAlarmLimit");
                            userSetEditor.remove("highRHAlarmLimit");
                            userSetEditor.remove("lowTempPreAlarmLimit");
                            userSetEditor.remove("highTempPreAlarmLimit");
                            userSetEditor.remove("lowRHPreAlarmLimit");
                            userSetEditor.remove("highRHPreAlarmLimit");
                            userSetEditor.remove("currentTime");
                            // commit writes synchronously here, while the partial-delete branch
                            // below uses apply, which writes in the background.
                            userSetEditor.commit();
                            // Removes from the last row down so each removal leaves the indexes
                            // still to be visited unchanged.
                            for (int i = count - 1; i >= 0; i--) {
                                preparedSettingAdapter.removeItem(i);
                            }
                        } else {
                            // Re-reads the list size at the moment OK is pressed, which sizes
                            // keptRows and bounds both loops below.
                            int count = preparedSettingAdapter.getCount();
                            // Each key is split on the same "@#%" separator; every array must have
                            // at least count entries, since index i is read from all of them for
                            // each kept row.
                            getProductName = userSetPreferences.getString("productName", "");
                            tempProductName = getProductName.split("@#%");
                            getProductNumber = userSetPreferences.getString("productNumber", "");
                            tempProductNumber = getProductNumber.split("@#%");
                            getLoggingInterval = userSetPreferences.getString("loggingInterval", "");
                            tempLoggingInterval = getLoggingInterval.split("@#%");
                            getLoggingDelay = userSetPreferences.getString("loggingDelay", "");
                            tempLoggingDelay = getLoggingDelay.split("@#%");
                            getLowTempAlarmLimit = userSetPreferences.getString("lowTempAlarmLimit", "");
                            tempLowTempAlarmLimit = getLowTempAlarmLimit.split("@#%");
                            getHighTempAlarmLimit = userSetPreferences.getString("highTempAlarmLimit", "");
                            tempHighTempAlarmLimit = getHighTempAlarmLimit.split("@#%");
                            getLowRHAlarmLimit = userSetPreferences.getString("lowRHAlarmLimit", "");
                            tempLowRHAlarmLimit = getLowRHAlarmLimit.split("@#%");
                            getHighRHAlarmLimit = userSetPreferences.getString("highRHAlarmLimit", "");
                            tempHighRHAlarmLimit = getHighRHAlarmLimit.split("@#%");
                            getLowTempPreAlarmLimit = userSetPreferences.getString("lowTempPreAlarmLimit", "");
                            tempLowTempPreAlarmLimit = getLowTempPreAlarmLimit.split("@#%");
                            getHighTempPreAlarmLimit = userSetPreferences.getString("highTempPreAlarmLimit", "");
                            tempHighTempPreAlarmLimit = getHighTempPreAlarmLimit.split("@#%");
                            getLowRHPreAlarmLimit = userSetPreferences.getString("lowRHPreAlarmLimit", "");
                            tempLowRHPreAlarmLimit = getLowRHPreAlarmLimit.split("@#%");
                            getHighRHPreAlarmLimit = userSetPreferences.getString("highRHPreAlarmLimit", "");
                            tempHighRHPreAlarmLimit = getHighRHPreAlarmLimit.split("@#%");
                            getCurrentTime = userSetPreferences.getString("currentTime", "");
                            currentTime = getCurrentTime.split("@#%");

                            // keptRows[p] is true when row p is kept. Rows go from last to first
                            // so removeItem(p) does not shift the rows still to be visited.
                            keptRows = new boolean[count];
                            // Rows are removed as they are visited, so the flags must be recorded
                            // before the adapter shifts anything.
                            for (int i = count - 1; i >= 0; i--) {
                                keptRows[i] = true;
                                if (preparedSettingListView.isItemChecked(i)) {
                                    preparedSettingAdapter.removeItem(i);
                                    keptRows[i] = false;
                                }
                            }
                            // Stored index i maps to list row count - i - 1. With stored A, B, C
                            // (rows C, B, A) and row 0 checked, keptRows is false, true, true, so
                            // A and B are kept and productName becomes "A@#%B".
                            for (int i = 0; i < count; i++) {
                                if (keptRows[count - i - 1] == true) {
                                    // The first kept entry is stored without a separator; every
                                    // later one is prefixed with "@#%", so the joined strings
                                    // never start with one.
                                    if (fileProductName == "") {
                                        fileProductName = tempProductName[i];
                                        fileProductNumber = tempProductNumber[i];
                                        fileLoggingInterval = tempLoggingInterval[i];
                                        fileLoggingDelay = tempLoggingDelay[i];
                                        fileLowTempAlarmLimit = tempLowTempAlarmLimit[i];
                                        fileHighTempAlarmLimit = tempHighTempAlarmLimit[i];
                                        fileLowRHAlarmLimit = tempLowRHAlarmLimit[i];
                                        fileHighRHAlarmLimit = tempHighRHAlarmLimit[i];
                                        fileLowTempPreAlarmLimit = tempLowTempPreAlarmLimit[i];
                                        fileHighTempPreAlarmLimit = tempHighTempPreAlarmLimit[i];
                                        fileLowRHPreAlarmLimit = tempLowRHPreAlarmLimit[i];
                                        fileHighRHPreAlarmLimit = tempHighRHPreAlarmLimit[i];
                                        fileCurrentTime = currentTime[i];
                                    } else {
                                        // All thirteen accumulators grow together, so entry i of
                                        // every rewritten key still belongs to the same setting.
                                        fileProductName = fileProductName + "@#%" + tempProductName[i];
                                        fileProductNumber = fileProductNumber + "@#%" + tempProductNumber[i];
                                        fileLoggingInterval = fileLoggingInterval + "@#%" + tempLoggingInterval[i];
                                        fileLoggingDelay = fileLoggingDelay + "@#%" + tempLoggingDelay[i];
                                        fileLowTempAlarmLimit = fileLowTempAlarmLimit + "@#%" + tempLowTempAlarmLimit[i];
                                        fileHighTempAlarmLimit = fileHighTempAlarmLimit + "@#%" + tempHighTempAlarmLimit[i];
                                        fileLowRHAlarmLimit = fileLowRHAlarmLimit + "@#%" + tempLowRHAlarmLimit[i];
                                        fileHighRHAlarmLimit = fileHighRHAlarmLimit + "@#%" + tempHighRHAlarmLimit[i];
                                        fileLowTempPreAlarmLimit = fileLowTempPreAlarmLimit + "@#%" + tempLowTempPreAlarmLimit[i];
                                        fileHighTempPreAlarmLimit = fileHighTempPreAlarmLimit + "@#%" + tempHighTempPreAlarmLimit[i];
                                        fileLowRHPreAlarmLimit = fileLowRHPreAlarmLimit + "@#%" + tempLowRHPreAlarmLimit[i];
                                        fileHighRHPreAlarmLimit = fileHighRHPreAlarmLimit + "@#%" + tempHighRHPreAlarmLimit[i];
                                        fileCurrentTime = fileCurrentTime + "@#%" + currentTime[i];
                                    }
                                }
                            }
                            // Overwrites every key with only the kept entries, in their original
                            // stored order.
                            userSetEditor.putString("productName", fileProductName);
                            userSetEditor.putString("productNumber", fileProductNumber);
                            userSetEditor.putString("loggingInterval", fileLoggingInterval);
                            userSetEditor.putString("loggingDelay", fileLoggingDelay);
                            userSetEditor.putString("lowTempAlarmLimit", fileLowTempAlarmLimit);
                            userSetEditor.putString("highTempAlarmLimit", fileHighTempAlarmLimit);
                            userSetEditor.putString("lowRHAlarmLimit", fileLowRHAlarmLimit);
                            userSetEditor.putString("highRHAlarmLimit", fileHighRHAlarmLimit);
                            userSetEditor.putString("lowTempPreAlarmLimit", fileLowTempPreAlarmLimit);
                            userSetEditor.putString("highTempPreAlarmLimit", fileHighTempPreAlarmLimit);
                            userSetEditor.putString("lowRHPreAlarmLimit", fileLowRHPreAlarmLimit);
                            userSetEditor.putString("highRHPreAlarmLimit", fileHighRHPreAlarmLimit);
                            userSetEditor.putString("currentTime", fileCurrentTime);
                            // apply queues the write; the accumulators below can be cleared at
                            // once, since their strings are already handed to the editor.
                            userSetEditor.apply();

                            // Reset so the next delete starts with empty accumulators and treats
                            // its first kept entry as the first.
                            fileProductName="";
                            fileProductNumber = "";
                            fileLoggingInterval = "";
                            fileLoggingDelay = "";
                            fileLowTempAlarmLimit = "";
                            fileHighTempAlarmLimit = "";
                            fileLowRHAlarmLimit = "";
                            fileHighRHAlarmLimit = "";
                            fileLowTempPreAlarmLimit = "";
                            fileHighTempPreAlarmLimit = "";
                            fileLowRHPreAlarmLimit = "";
                            fileHighRHPreAlarmLimit = "";
                            fileCurrentTime = "";
                        }
                        // Runs for both branches: the select-all box and all row check states are
                        // cleared, since the remaining rows have shifted positions.
                        Toast.makeText(PreparedSettingActivity.this, getString(R.string.deleted), Toast.LENGTH_SHORT).show();
                        allCheckBox.setChecked(false);
                        preparedSettingListView.clearChoices();
                        preparedSettingAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        return;
                    }
                });
        builder.show();
    }

    /**
     * Runs once a second on the timer thread and handles the idle countdown and the external close
     * request.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            // Counting only happens while the global auto-receive list has entries; the count is
            // not reset when the list empties, only by a touch.
            if (global.getAuto_recv_list().size() > 0) {
                TimerCount += 1;
                Log.d("PreparedSetting의 autoSync_timerCount", TimerCount + "초 지남");
                // The check is greater than 180, so the switch happens on the 181st counted tick
                // with no touch in between, about three minutes.
                if (TimerCount > 180) {
                    // The timer is cancelled first so no later tick can start a second auto-sync
                    // screen.
                    timeCheck_Timer.cancel();
                    Intent intent = new Intent(getApplicationContext(), AutoSyncActivity.class);
                    startActivity(intent);
                    finish();
                    ((PreparedSettingBarcodeActivity) PreparedSettingBarcodeActivity.mContext).finish();
                }
            }
            // Checked on every tick, whether or not the countdown ran.
            if (timerFlag) {
                timerFlag = false;
                timeCheck_Timer.cancel();
                finish();
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Shares lastClickTime with the menu and back handlers, so a touch here can delay a back
        // press by up to a second.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return false;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        // Returns false in both paths, so no touch is ever reported as consumed here.
        TimerCount = 0;
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch on the screen passes through here before any view handles it, so any touch
        // restarts the idle countdown.
        TimerCount = 0;
        return super.dispatchTouchEvent(ev);
    }
}
