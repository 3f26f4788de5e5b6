/*
 * Shows one stored device preset (product name and number, logging interval and delay, and
 * temperature and humidity alarm and pre-alarm limits) and lets the user edit and save it. Each
 * field has its own shared-preferences key holding a list joined by "@#%", and position k of every
 * list belongs to the same preset. onCreate picks one position from the intent extra and fills
 * read-only views. The edit menu item unlocks the fields and wires the interval spinner and five
 * dialogs (delay, temperature, humidity and both pre-alarms), whose OK buttons copy values back to
 * the screen. presetEditButtonClick checks the screen, rebuilds every list without the edited
 * entry, appends the edited one at the end and writes all lists back. A one-second timer opens the
 * auto-sync screen after a long stretch without touches while auto-received data waits, and every
 * way out of the screen cancels it.
 */
package com.evterel.dms.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evterel.dms.AutoSyncService.AutoSyncActivity;
import com.evterel.dms.Common.GlobalVariables;
import com.evterel.dms.R;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Started with an int extra "productNameIndex" and left through the toolbar home button, the back
 * key or a save, each going to PreparedSettingBarcodeActivity, or through the timer task, which
 * goes to AutoSyncActivity. Temperatures are kept in storage as hundredths of a Celsius degree,
 * and the screen shows them in the user's unit through toDisplayFormat and toSaveFormat.
 */
public class PreparedSettingConfirmActivity extends AppCompatActivity {

    Toolbar preSettingConfirmToolbar;
    /**
     * Holds unit_C or unit_F, chosen once in onCreate. It is appended to every temperature label
     * and decides which formula the two converters use; parsing later removes it by splitting the
     * label on the degree sign it starts with, so "25˚C" gives "25".
     */
    String unit;
    String unit_C = "˚C";
    String unit_F = "˚F";
    /**
     * One timestamp shared by the menu handler, the back key, the save button, onTouchEvent and
     * the toast throttles in both text watchers, so any of these arriving within 1000 ms of
     * another is ignored.
     */
    private long lastClickTime = 0;

    /**
     * Edit markers beside the editable rows; they are hidden in view mode and shown only after the
     * edit menu item is chosen.
     */
    ImageView loggingDelayImage, lowTempImage, highTempImage, lowRhImage, highRhImage, lowTempPreImage, highTempPreImage, lowRhPreImage, highRhPreImage;
    /**
     * The preset_confirm_ labels are the screen values, kept as text with their unit, for example
     * "25˚C" or "40%", and everything is parsed back from them on save. The other labels sit
     * inside the dialog views and hold a pending value until that dialog's OK copies it to the
     * screen.
     */
    TextView preset_confirm_LowTempAlarmLimit, preset_confirm_HighTempAlarmLimit, preset_confirm_LowRHAlarmLimit, preset_confirm_HighRHAlarmLimit, preset_confirm_LowTempPreAlarmLimit,
            preset_confirm_HighTempPreAlarmLimit, preset_confirm_LowRHPreAlarmLimit, preset_confirm_HighRHPreAlarmLimit, preset_confirm_loggingInterval,
            loggingDelayNumber, loggingDelayUnit, lowTempAlarmLimit, highTempAlarmLimit, lowRHAlarmLimit, highRHAlarmLimit,
            lowTempPreAlarmLimit, highTempPreAlarmLimit, lowRHPreAlarmLimit, highRHPreAlarmLimit, preset_confirm_loggingDelay;

    /**
     * Only the interval spinner is on the main screen; the rest live in the dialog views inflated
     * once in onCreate, so their selected positions carry over from one opening of a dialog to the
     * next.
     */
    Spinner loggingIntervalSpinner, loggingDelaySpinner, loggingDelayUnitSpinner, lowTempAlarmLimitSpinner, highTempAlarmLimitSpinner,
            lowRHAlarmLimitSpinner, highRHAlarmLimitSpinner,
            lowTempPreAlarmLimitSpinner, highTempPreAlarmLimitSpinner, lowRHPreAlarmLimitSpinner, highRHPreAlarmLimitSpinner;

    /**
     * Item lists loaded from string-array resources; in Fahrenheit mode the four temperature lists
     * are swapped for one shared Fahrenheit array before the adapters are built.
     */
    String[] loggingIntervalSpinnerItem, loggingDelaySpinnerItem, loggingDelayUnitSpinnerItem, lowTempAlarmLimitSpinnerItem, highTempAlarmLimitSpinnerItem,
            lowRHAlarmLimitSpinnerItem, highRHAlarmLimitSpinnerItem,
            lowTempPreAlarmLimitSpinnerItem, highTempPreAlarmLimitSpinnerItem, lowRHPreAlarmLimitSpinnerItem, highRHPreAlarmLimitSpinnerItem;
    EditText preset_confirm_productName, preset_confirm_productNumber;
    Button saveButton;
    /**
     * Raw "@#%"-joined strings as read from preferences, one per key; they are read again when
     * saving so the rebuild starts from what is currently stored.
     */
    private String getProductName, getProductNumber, getLoggingInterval, getLoggingDelay, getLowTempAlarmLimit, getHighTempAlarmLimit, getLowRHAlarmLimit,
            getHighRHAlarmLimit, getLowTempPreAlarmLimit, getHighTempPreAlarmLimit, getLowRHPreAlarmLimit, getHighRHPreAlarmLimit, getCurrentTime;

    /**
     * Name and number of the preset as loaded, so that keeping its own name or number does not
     * count as a duplicate of itself on save.
     */
    String initProductName, initProductNumber;

    /**
     * Split forms of the joined strings; index k of each array describes the same preset, so all
     * of them must have the same length.
     */
    private String[] tempProductName, tempProductNumber, tempLoggingInterval, tempLoggingDelay, tempLoggingDelayChange, tempLowTempAlarmLimit, tempHighTempAlarmLimit, tempLowRHAlarmLimit,
            tempHighRHAlarmLimit, tempLowTempPreAlarmLimit, tempHighTempPreAlarmLimit, tempLowRHPreAlarmLimit, tempHighRHPreAlarmLimit, currentTime;

    /**
     * Joined strings being rebuilt on save. They start null, and the first entry is assigned while
     * later ones are appended after "@#%", so no separator ever leads the string.
     */
    private String fileProductName, fileProductNumber, fileLoggingInterval, fileLoggingDelay, fileLowTempAlarmLimit, fileHighTempAlarmLimit, fileLowRHAlarmLimit,
            fileHighRHAlarmLimit, fileLowTempPreAlarmLimit, fileHighTempPreAlarmLimit, fileLowRHPreAlarmLimit, fileHighRHPreAlarmLimit, fileCurrentTime;

    /**
     * The edited preset in stored form: temperatures in hundredths of a Celsius degree, humidity
     * as a bare number, the other fields as shown on screen.
     */
    private String newFileProductName, newFileProductNumber, newFileLoggingInterval, newFileLoggingDelay, newFileLowTempAlarmLimit, newFileHighTempAlarmLimit, newFileLowRHAlarmLimit,
            newFileHighRHAlarmLimit, newFileLowTempPreAlarmLimit, newFileHighTempPreAlarmLimit, newFileLowRHPreAlarmLimit, newFileHighRHPreAlarmLimit, newFileCurrentTime;

    /**
     * Position counted from the end of the stored lists: with 5 presets, 0 selects index 4 and 4
     * selects index 0.
     */
    int productIndex;

    private SharedPreferences userSetPreferences;
    private SharedPreferences.Editor userSetEditor;

    /**
     * Each flag is true until the first onItemSelected of its spinner. That first callback loads
     * the spinner from the screen value instead of treating it as a user pick. The flags are set
     * only in onCreate and never reset, so this loading happens once per screen.
     */
    boolean loggingIntervalSpinnerFlag;
    boolean loggingDelaySpinnerFlag;
    boolean loggingDelayUnitSpinnerFlag;
    boolean lowTempAlarmLimitSpinnerFlag;
    boolean highTempAlarmLimitSpinnerFlag;
    boolean lowRHAlarmLimitSpinnerFlag;
    boolean highRHAlarmLimitSpinnerFlag;
    boolean lowTempPreAlarmLimitSpinnerFlag;
    boolean highTempPreAlarmLimitSpinnerFlag;
    boolean lowRHPreAlarmLimitSpinnerFlag;
    boolean highRHPreAlarmLimitSpinnerFlag;

    ArrayAdapter<String> loggingIntervalAdapter;
    ArrayAdapter<String> loggingDelaySpinnerItemAdapter;
    ArrayAdapter<String> loggingDelayUnitAdapter;
    ArrayAdapter<String> lowTempAdapter;
    ArrayAdapter<String> highTempAdapter;
    ArrayAdapter<String> lowRHAdapter;
    ArrayAdapter<String> highRHAdapter;
    ArrayAdapter<String> lowTempPreAdapter;
    ArrayAdapter<String> highTempPreAdapter;
    ArrayAdapter<String> lowRHPreAdapter;
    ArrayAdapter<String> highRHPreAdapter;

    /**
     * Dialog content views, inflated once without a parent and attached to a new AlertDialog each
     * time a row is tapped.
     */
    private View delay_view, temp_view, rh_view, pre_temp_view, pre_rh_view;

    /**
     * Results of splitting a screen label on its unit; element 0 is the number used to position a
     * spinner.
     */
    String[] tmpLoggingDelay;
    String[] tmpLowTempAlarmLimit;
    String[] tmpHighTempAlarmLimit;
    String[] tmpLowRHAlarmLimit;
    String[] tmpHighRHAlarmLimit;
    String[] tmpLowTempPreAlarmLimit;
    String[] tmpHighTempPreAlarmLimit;
    String[] tmpLowRHPreAlarmLimit;
    String[] tmpHighRHPreAlarmLimit;

    /**
     * Static, so its value outlives this screen: cleared when editing starts and set after a
     * successful save.
     */
    public static boolean editFlag;

    int[] defaultTempPositions;
    /**
     * Smallest allowed gap between high and low temperature in the current unit, used both by the
     * temperature dialog and by the save checks.
     */
    int diff;

    private Timer timeCheck_Timer;
    /**
     * Seconds counted on the timer thread and reset to 0 on the UI thread by each touch, which is
     * why it is volatile.
     */
    private volatile int TimerCount = 0;

    GlobalVariables global;

    /**
     * Runs on the Timer's background thread once a second. The count only grows while the
     * auto-received list is non-empty; an empty list leaves it where it is.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {

            if (global.getAuto_recv_list().size() > 0) {
                TimerCount += 1;

                Log.d("PreparedSettingConfirm의 autoSync_timerCount", TimerCount + "초 지남");

                // With the list non-empty and no touches, the count first passes 180 on the 181st
                // tick, about three minutes after the last touch.
                if (TimerCount > 180) {
                    // Cancelled before leaving so no further ticks run once the auto-sync screen
                    // has been started.
                    timeCheck_Timer.cancel();
                    Intent intent = new Intent(getApplicationContext(), AutoSyncActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }
    };

    /**
     * Builds the whole screen in order: timer, views, item lists, the unit choice, adapters, then
     * the stored preset. The unit choice must come before the adapters so they get the right
     * temperature lists, and the spinners must have adapters before the loading loop selects the
     * interval.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prepared_setting_confirm);

        global = (GlobalVariables) getApplication();

        // First tick one second after creation, then every second until one of the exit paths
        // cancels the timer.
        timeCheck_Timer = new Timer();
        timeCheck_Timer.schedule(task, 1000, 1000);

        // 리스트에서 선택한 설정 데이터 각각 출력
        preset_confirm_productName = findViewById(R.id.preset_confirm_editProductName);
        preset_confirm_productNumber = findViewById(R.id.preset_confirm_editProductNumber);
        preset_confirm_loggingInterval = findViewById(R.id.preset_confirm_editLoggingInterval);
        preset_confirm_loggingDelay = findViewById(R.id.preset_confirm_editLoggingDelay);

        preset_confirm_LowTempAlarmLimit = findViewById(R.id.preset_confirm_editLowTempAlarmLimit);
        preset_confirm_HighTempAlarmLimit = findViewById(R.id.preset_confirm_editHighTempAlarmLimit);
        preset_confirm_LowRHAlarmLimit = findViewById(R.id.preset_confirm_editLowRHAlarmLimit);
        preset_confirm_HighRHAlarmLimit = findViewById(R.id.preset_confirm_editHighRHAlarmLimit);

        preset_confirm_LowTempPreAlarmLimit = findViewById(R.id.preset_confirm_editLowTempPreAlarmLimit);
        preset_confirm_HighTempPreAlarmLimit = findViewById(R.id.preset_confirm_editHighTempPreAlarmLimit);
        preset_confirm_LowRHPreAlarmLimit = findViewById(R.id.preset_confirm_editLowRHPreAlarmLimit);
        preset_confirm_HighRHPreAlarmLimit = findViewById(R.id.preset_confirm_editHighRHPreAlarmLimit);

        // Inflated with no parent so the same view objects can be put into a fresh dialog each
        // time; their spinners and labels are looked up once below.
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

        loggingIntervalSpinner = findViewById(R.id.preset_confirm_loggingIntervalSpinner);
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

        // Every preset field lives in this one private preferences file, each under its own key as
        // an "@#%"-joined list.
        userSetPreferences = getSharedPreferences("FMS_SHARE_PREF", MODE_PRIVATE);
        userSetEditor = userSetPreferences.edit();

        // The unit choice decides both the spinner lists and the minimum high/low temperature gap.
        // A Celsius user needs a 5 degree gap and a Fahrenheit user the same gap, 9 degrees. Values
        // on screen are in the chosen unit, while stored temperatures go through
        // toSaveFormat/toDisplayFormat.
        if (userSetPreferences.getInt("preferredUnits", 0) == R.id.F) {
            unit = unit_F;
            diff = 9;
            defaultTempPositions = new int[]{72, 252, 90, 234};

            // All four temperature spinners get the same Fahrenheit array, and this happens before
            // the adapters below are created from these fields.
            lowTempAlarmLimitSpinnerItem = getResources().getStringArray(R.array.alarmLimitSpinnerItem_F);
            highTempAlarmLimitSpinnerItem = getResources().getStringArray(R.array.alarmLimitSpinnerItem_F);
            lowTempPreAlarmLimitSpinnerItem = getResources().getStringArray(R.array.alarmLimitSpinnerItem_F);
            highTempPreAlarmLimitSpinnerItem = getResources().getStringArray(R.array.alarmLimitSpinnerItem_F);

        } else {
            unit = unit_C;
            diff = 5;
            defaultTempPositions = new int[]{40, 140, 50, 130};
        }

        // Armed here so the first selection callback of each spinner loads the current screen
        // value.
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

        loggingIntervalAdapter = new ArrayAdapter<>(PreparedSettingConfirmActivity.this, R.layout.support_simple_spinner_dropdown_item, loggingIntervalSpinnerItem);
        loggingDelaySpinnerItemAdapter = new ArrayAdapter<>(PreparedSettingConfirmActivity.this, R.layout.support_simple_spinner_dropdown_item, loggingDelaySpinnerItem);
        loggingDelayUnitAdapter = new ArrayAdapter<>(PreparedSettingConfirmActivity.this, R.layout.support_simple_spinner_dropdown_item, loggingDelayUnitSpinnerItem);
        lowTempAdapter = new ArrayAdapter<>(PreparedSettingConfirmActivity.this, R.layout.support_simple_spinner_dropdown_item, lowTempAlarmLimitSpinnerItem);
        highTempAdapter = new ArrayAdapter<>(PreparedSettingConfirmActivity.this, R.layout.support_simple_spinner_dropdown_item, highTempAlarmLimitSpinnerItem);
        lowRHAdapter = new ArrayAdapter<>(PreparedSettingConfirmActivity.this, R.layout.support_simple_spinner_dropdown_item, lowRHAlarmLimitSpinnerItem);
        highRHAdapter = new ArrayAdapter<>(PreparedSettingConfirmActivity.this, R.layout.support_simple_spinner_dropdown_item, highRHAlarmLimitSpinnerItem);
        lowTempPreAdapter = new ArrayAdapter<>(PreparedSettingConfirmActivity.this, R.layout.support_simple_spinner_dropdown_item, lowTempPreAlarmLimitSpinnerItem);
        highTempPreAdapter = new ArrayAdapter<>(PreparedSettingConfirmActivity.this, R.layout.support_simple_spinner_dropdown_item, highTempPreAlarmLimitSpinnerItem);
        lowRHPreAdapter = new ArrayAdapter<>(PreparedSettingConfirmActivity.this, R.layout.support_simple_spinner_dropdown_item, lowRHPreAlarmLimitSpinnerItem);
        highRHPreAdapter = new ArrayAdapter<>(PreparedSettingConfirmActivity.this, R.layout.support_simple_spinner_dropdown_item, highRHPreAlarmLimitSpinnerItem);

        // The interval and delay spinners use setting_spinner_item for their drop-down rows; the
        // limit spinners keep the support layout for both the closed view and the rows.
        loggingIntervalAdapter.setDropDownViewResource(R.layout.setting_spinner_item);
        loggingIntervalSpinner.setAdapter(loggingIntervalAdapter);
        loggingDelaySpinnerItemAdapter.setDropDownViewResource(R.layout.setting_spinner_item);
        loggingDelaySpinner.setAdapter(loggingDelaySpinnerItemAdapter);
        loggingDelayUnitAdapter.setDropDownViewResource(R.layout.setting_spinner_item);
        loggingDelayUnitSpinner.setAdapter(loggingDelayUnitAdapter);

        lowTempAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        lowTempAlarmLimitSpinner.setAdapter(lowTempAdapter);
        highTempAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        highTempAlarmLimitSpinner.setAdapter(highTempAdapter);
        lowRHAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        lowRHAlarmLimitSpinner.setAdapter(lowRHAdapter);
        highRHAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        highRHAlarmLimitSpinner.setAdapter(highRHAdapter);
        lowTempPreAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        lowTempPreAlarmLimitSpinner.setAdapter(lowTempPreAdapter);
        highTempPreAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        highTempPreAlarmLimitSpinner.setAdapter(highTempPreAdapter);
        lowRHPreAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        lowRHPreAlarmLimitSpinner.setAdapter(lowRHPreAdapter);
        highRHPreAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        highRHPreAlarmLimitSpinner.setAdapter(highRHPreAdapter);

        loggingDelayImage = findViewById(R.id.preset_confirm_loggingDelayImage);

        lowTempImage = findViewById(R.id.preset_confirm_lowTempImage);
        highTempImage = findViewById(R.id.preset_confirm_highTempImage);
        lowRhImage = findViewById(R.id.preset_confirm_lowRhImage);
        highRhImage = findViewById(R.id.preset_confirm_highRhImage);

        lowTempPreImage = findViewById(R.id.preset_confirm_lowTempPreImage);
        highTempPreImage = findViewById(R.id.preset_confirm_highTempPreImage);
        lowRhPreImage = findViewById(R.id.preset_confirm_lowRhPreImage);
        highRhPreImage = findViewById(R.id.preset_confirm_highRhPreImage);


        saveButton = findViewById(R.id.preset_confirm_editButton);

        // The name and number start read-only and all edit controls hidden; the edit menu item
        // reverses this.
        preset_confirm_productName.setClickable(false);
        preset_confirm_productName.setFocusable(false);
        preset_confirm_productNumber.setClickable(false);
        preset_confirm_productNumber.setFocusable(false);
        loggingIntervalSpinner.setVisibility(View.GONE);
        loggingDelayImage.setVisibility(View.GONE);
        lowTempImage.setVisibility(View.GONE);
        highTempImage.setVisibility(View.GONE);
        lowRhImage.setVisibility(View.GONE);
        highRhImage.setVisibility(View.GONE);
        lowTempPreImage.setVisibility(View.GONE);
        highTempPreImage.setVisibility(View.GONE);
        lowRhPreImage.setVisibility(View.GONE);
        highRhPreImage.setVisibility(View.GONE);
        saveButton.setVisibility(View.GONE);

        // The intent must carry extras, since getExtras is used without a null check; a missing
        // "productNameIndex" reads as 0, which selects the last stored preset.
        Bundle extra = getIntent().getExtras();

        productIndex = extra.getInt("productNameIndex");
        getProductName = userSetPreferences.getString("productName", "");
        // "A@#%B@#%C" splits into three names. An empty stored string splits into one empty
        // element, so with nothing stored the lists still have length 1.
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


        for (int i = 0; i < tempProductName.length; i++) {
            // Only the element matching productIndex from the end is shown: with 4 stored presets
            // and productIndex 1, i is 2.
            if (i == tempProductName.length - 1 - productIndex) {

                preset_confirm_productName.setText(tempProductName[i]);
                initProductName = tempProductName[i];

                preset_confirm_productNumber.setText(tempProductNumber[i]);
                initProductNumber = tempProductNumber[i];

                preset_confirm_loggingInterval.setText(tempLoggingInterval[i]);
                // The stored interval is a number and the spinner position is that number minus
                // one, so an interval of 5 selects position 4.
                loggingIntervalSpinner.setSelection(Integer.parseInt(tempLoggingInterval[i]) - 1);

                preset_confirm_loggingDelay.setText(tempLoggingDelay[i]);

                // 언어[영어는 S, M, H 사용]에 따라 로깅 지연 [ s, M, H 단위] 단위 변경
                if (userSetPreferences.getString("language", "").equals("en")) {
                    if (tempLoggingDelay[i].contains("초")) {
                        tempLoggingDelayChange = tempLoggingDelay[i].split("초");
                        tempLoggingDelayChange[0] += "S";
                        preset_confirm_loggingDelay.setText(tempLoggingDelayChange[0]);
                    } else if (tempLoggingDelay[i].contains("분")) {
                        tempLoggingDelayChange = tempLoggingDelay[i].split("분");
                        tempLoggingDelayChange[0] += "M";
                        preset_confirm_loggingDelay.setText(tempLoggingDelayChange[0]);
                    } else if (tempLoggingDelay[i].contains("시")) {
                        tempLoggingDelayChange = tempLoggingDelay[i].split("시");
                        tempLoggingDelayChange[0] += "H";
                        preset_confirm_loggingDelay.setText(tempLoggingDelayChange[0]);
                    }
                } else {
                    if (tempLoggingDelay[i].contains("S")) {
                        tempLoggingDelayChange = tempLoggingDelay[i].split("S");
                        tempLoggingDelayChange[0] += "초";
                        preset_confirm_loggingDelay.setText(tempLoggingDelayChange[0]);
                    } else if (tempLoggingDelay[i].contains("M")) {
                        tempLoggingDelayChange = tempLoggingDelay[i].split("M");
                        tempLoggingDelayChange[0] += "분";
                        preset_confirm_loggingDelay.setText(tempLoggingDelayChange[0]);
                    } else if (tempLoggingDelay[i].contains("H")) {
                        tempLoggingDelayChange = tempLoggingDelay[i].split("H");
                        tempLoggingDelayChange[0] += "시";
                        preset_confirm_loggingDelay.setText(tempLoggingDelayChange[0]);
                    }
                }

                // Stored temperatures are hundredths of a Celsius degree: 2500 shows as "25˚C", or
                // as "77˚F" in Fahrenheit mode.
                preset_confirm_LowTempAlarmLimit.setText(toDisplayFormat(Integer.parseInt(tempLowTempAlarmLimit[i]), unit) + unit);
                preset_confirm_HighTempAlarmLimit.setText(toDisplayFormat(Integer.parseInt(tempHighTempAlarmLimit[i]), unit) + unit);
                // Humidity is stored as a plain percentage and only gains its "%" sign for
                // display.
                preset_confirm_LowRHAlarmLimit.setText(tempLowRHAlarmLimit[i] + "%");
                preset_confirm_HighRHAlarmLimit.setText(tempHighRHAlarmLimit[i] + "%");


                preset_confirm_LowTempPreAlarmLimit.setText(toDisplayFormat(Integer.parseInt(tempLowTempPreAlarmLimit[i]), unit) + unit);
                preset_confirm_HighTempPreAlarmLimit.setText(toDisplayFormat(Integer.parseInt(tempHighTempPreAlarmLimit[i]), unit) + unit);

                preset_confirm_LowRHPreAlarmLimit.setText(tempLowRHPreAlarmLimit[i] + "%");
                preset_confirm_HighRHPreAlarmLimit.setText(tempHighRHPreAlarmLimit[i] + "%");
            }
        }

        // The up arrow shown here is handled as a back action in onOptionsItemSelected; the title
        // is left blank.
        preSettingConfirmToolbar = findViewById(R.id.plussettingConfirm_toolbar);
        setSupportActionBar(preSettingConfirmToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        getSupportActionBar().setTitle("");

        //제품번호 입력 시 영어 혹은 숫자만 입력

        preset_confirm_productNumber.addTextChangedListener(new TextWatcher() {
            // Text as it was before each change; a change that brings in a character other than an
            // ASCII letter or digit is undone by restoring it.
            String preText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                preText = s.toString();

            }

            //변화가 생기는 순간
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Restoring preText calls setText, which re-enters this callback with the old
                // text; this return stops that second pass.
                if (s.toString().equals(preText)) {
                    return;
                }
                // The field is only focusable in edit mode, so the filter is active only while
                // editing.
                if (preset_confirm_productNumber.isFocusable()) {

                    if (s.length() > 0) {

                        String temp = s.toString();

                        // Only the characters just inserted, from start to start plus count, are
                        // checked.
                        for (int i = start; i < start + count; i++) {

                            // True for any character outside 0-9, A-Z and a-z. For '-' all three
                            // parts hold because it sorts below '/', '@' and '`'; for '_' the
                            // first two hold by being above ':' and '[' and the third by being at
                            // most '`'; a Hangul character is above all three upper bounds.
                            if (('/' >= temp.charAt(i) || ':' <= temp.charAt(i))
                                    && ('@' >= temp.charAt(i) || '[' <= temp.charAt(i))
                                    && ('`' >= temp.charAt(i) || '{' <= temp.charAt(i))) {
                                //pre text를 적용한다.
                                preset_confirm_productNumber.setText(preText);
                                // Limits the warning toast to one per second when several bad
                                // characters arrive close together.
                                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                                    return;
                                }
                                lastClickTime = SystemClock.elapsedRealtime();
                                Toast.makeText(getApplicationContext(), getString(R.string.please_input_numbers_or_English), Toast.LENGTH_SHORT).show();
                            }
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
     * Adds the menu that holds the edit item handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.prepared_setting_confirm_menu, menu);

        return true;
    }

    /**
     * Handles the toolbar up arrow and the edit item. Taps within a second of the last handled tap
     * return false without acting. The edit branch only unlocks the screen and attaches listeners;
     * nothing is stored until presetEditButtonClick.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return false;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        switch (menuItem.getItemId()) {
            // 뒤로가기
            case android.R.id.home:
                // The timer is stopped before leaving so it cannot open the auto-sync screen after
                // this one is gone.
                timeCheck_Timer.cancel();
                Intent intent = new Intent(PreparedSettingConfirmActivity.this, PreparedSettingBarcodeActivity.class);
                startActivity(intent);
                finish();
                break;
                // 편집
            case R.id.preset_confirm_menu_edit:

                // Enabling focus and touch focus is what lets the keyboard open on these fields,
                // and it also switches on the product number filter.
                preset_confirm_productName.setClickable(true);
                preset_confirm_productName.setFocusable(true);
                preset_confirm_productName.setEnabled(true);
                preset_confirm_productName.setFocusableInTouchMode(true);

                preset_confirm_productNumber.setClickable(true);
                preset_confirm_productNumber.setFocusable(true);
                preset_confirm_productNumber.setEnabled(true);
                preset_confirm_productNumber.setFocusableInTouchMode(true);

                loggingIntervalSpinner.setVisibility(View.VISIBLE);

                loggingDelayImage.setVisibility(View.VISIBLE);

                lowTempImage.setVisibility(View.VISIBLE);
                highTempImage.setVisibility(View.VISIBLE);
                lowRhImage.setVisibility(View.VISIBLE);
                highRhImage.setVisibility(View.VISIBLE);

                lowTempPreImage.setVisibility(View.VISIBLE);
                highTempPreImage.setVisibility(View.VISIBLE);
                lowRhPreImage.setVisibility(View.VISIBLE);
                highRhPreImage.setVisibility(View.VISIBLE);

                saveButton.setVisibility(View.VISIBLE);

                // Marks that an edit is under way; it becomes true again only after a save.
                editFlag = false;

                // 로깅 간격 스피너
                loggingIntervalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                        // The first callback after the listener is attached is skipped, so the
                        // interval loaded in onCreate stays on screen; later picks copy the chosen
                        // item text into the label.
                        if (loggingIntervalSpinnerFlag) {
                            loggingIntervalSpinnerFlag = false;
                        } else {
                            preset_confirm_loggingInterval.setText(loggingIntervalSpinnerItem[position]);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                        // 동작없음
                    }
                });

                //20자 제한
                preset_confirm_productName.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        try {
                            // The limit counts EUC-KR bytes, not characters. Hangul takes 2 bytes
                            // and ASCII takes 1, so 10 Hangul or 20 Latin letters fit. Going over
                            // removes the last character just typed. The resulting setText
                            // re-enters this callback until the text fits.
                            if (s.toString().getBytes("euc-kr").length > 20) {
                                // Removes the character just before start plus count, the last one
                                // typed: with a full 20-byte name and "X" typed at the end, start
                                // is 20 and count 1, so index 20 is dropped.
                                String str = s.toString().substring(0, start + count - 1) + s.toString().substring(start + count);
                                preset_confirm_productName.setText(str);
                                // The cursor is put back where it was because setText would
                                // otherwise put it at the start.
                                Selection.setSelection(preset_confirm_productName.getText(), start + count - 1);
                                // Throttles the warning to one toast per second while the length
                                // is being cut back.
                                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                                    return;
                                }
                                lastClickTime = SystemClock.elapsedRealtime();
                                Toast.makeText(PreparedSettingConfirmActivity.this, getString(R.string.please_input_letters_less_than_20), Toast.LENGTH_SHORT).show();
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }
                });

                // 지연시간
                tmpLoggingDelay = preset_confirm_loggingDelay.getText().toString().split("초|분|시|S|M|H");

                // Tapping the delay row opens a dialog with a number spinner and a unit spinner;
                // the listeners are attached again at each opening.
                LinearLayout delay_linearLayout = findViewById(R.id.preset_confirm_onclick_delay);
                delay_linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(PreparedSettingConfirmActivity.this);

                        // 로깅 지연 스피너 - 숫자부분
                        loggingDelaySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                                if (loggingDelaySpinnerFlag) {
                                    // On the first callback the number from the screen is used
                                    // directly as the list position, so "30S" selects position 30
                                    // and shows that item. The setSelection call fires one more
                                    // callback, which takes the else branch.
                                    loggingDelayNumber.setText(loggingDelaySpinnerItem[Integer.parseInt(tmpLoggingDelay[0])]);
                                    loggingDelaySpinner.setSelection(Integer.parseInt(tmpLoggingDelay[0]));
                                    loggingDelaySpinnerFlag = false;
                                } else {
                                    loggingDelayNumber.setText(loggingDelaySpinnerItem[position]);
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {
                                // 동작없음
                            }
                        });

                        // 로깅 지연 스피너 - 단위부분
                        loggingDelayUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                                // The first callback picks the unit position from the marker in
                                // the screen text: seconds give 0, minutes 1, and anything else 2,
                                // so "10분" selects position 1.
                                if (loggingDelayUnitSpinnerFlag) {
                                    if (preset_confirm_loggingDelay.getText().toString().contains("초") || preset_confirm_loggingDelay.getText().toString().contains("S")) {
                                        loggingDelayUnit.setText(loggingDelayUnitSpinnerItem[0]);
                                        loggingDelayUnitSpinner.setSelection(0);
                                    } else if (preset_confirm_loggingDelay.getText().toString().contains("분") || preset_confirm_loggingDelay.getText().toString().contains("M")) {
                                        loggingDelayUnit.setText(loggingDelayUnitSpinnerItem[1]);
                                        loggingDelayUnitSpinner.setSelection(1);
                                    } else {
                                        loggingDelayUnit.setText(loggingDelayUnitSpinnerItem[2]);
                                        loggingDelayUnitSpinner.setSelection(2);
                                    }
                                    loggingDelayUnitSpinnerFlag = false;
                                } else {
                                    loggingDelayUnit.setText(loggingDelayUnitSpinnerItem[position]);
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {
                                // 동작없음
                            }
                        });

                        // 확인 버튼 클릭
                        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The screen delay becomes the number label followed by the unit
                                // label; nothing is stored until the save button.
                                preset_confirm_loggingDelay.setText(loggingDelayNumber.getText().toString() + loggingDelayUnit.getText().toString());

                                dialog.dismiss();
                            }
                        });

                        // 취소 버튼 클릭
                        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        // A view can have only one parent, and the view from an earlier dialog is
                        // still attached to it; without removing it, setView on the new dialog
                        // would fail when it is shown.
                        if (delay_view.getParent() != null) {
                            ((ViewGroup) delay_view.getParent()).removeView(delay_view);
                        }
                        builder.setView(delay_view);
                        AlertDialog delay_dialog = builder.create();
                        delay_dialog.show();

                    }
                });

                // Tapping the temperature row opens a dialog to pick the low and high alarm
                // limits, and its OK also derives both temperature pre-alarm limits.
                LinearLayout temp_linearLayout = findViewById(R.id.preset_confirm_onclick_temp);
                temp_linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        AlertDialog.Builder temp_builderMultiple = new AlertDialog.Builder(PreparedSettingConfirmActivity.this);

                        // 최저 온도 스피너
                        lowTempAlarmLimitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                                if (lowTempAlarmLimitSpinnerFlag) {
                                    // The first callback copies the screen label and places the
                                    // spinner at value plus 40, so -40 maps to position 0 and 25
                                    // to 65. The follow-up callback then rewrites the label from
                                    // the list item at that position.
                                    lowTempAlarmLimit.setText(preset_confirm_LowTempAlarmLimit.getText().toString());
                                    tmpLowTempAlarmLimit = preset_confirm_LowTempAlarmLimit.getText().toString().split("˚");

                                    lowTempAlarmLimitSpinner.setSelection(Integer.parseInt(tmpLowTempAlarmLimit[0]) + 40);
                                    lowTempAlarmLimitSpinnerFlag = false;
                                } else {
                                    // Later picks parse the item to an int before adding the unit,
                                    // so the label always reads like "-10˚C".
                                    lowTempAlarmLimit.setText(Integer.parseInt(lowTempAlarmLimitSpinnerItem[position]) + unit);

                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {
                                // 동작없음
                            }
                        });

                        // 최고 온도 스피너
                        highTempAlarmLimitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                                if (highTempAlarmLimitSpinnerFlag) {
                                    highTempAlarmLimit.setText(preset_confirm_HighTempAlarmLimit.getText().toString());
                                    tmpHighTempAlarmLimit = preset_confirm_HighTempAlarmLimit.getText().toString().split("˚");

                                    highTempAlarmLimitSpinner.setSelection(Integer.parseInt(tmpHighTempAlarmLimit[0]) + 40);
                                    highTempAlarmLimitSpinnerFlag = false;
                                } else {
                                    highTempAlarmLimit.setText(Integer.parseInt(highTempAlarmLimitSpinnerItem[position]) + unit);
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {
                                // 동작없음
                            }
                        });

                        temp_builderMultiple.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // The screen labels take the dialog values before the gap check,
                                // so they keep them even when the toast below is shown.
                                preset_confirm_LowTempAlarmLimit.setText(lowTempAlarmLimit.getText().toString());
                                preset_confirm_HighTempAlarmLimit.setText(highTempAlarmLimit.getText().toString());

                                int lowTemp = Integer.parseInt(preset_confirm_LowTempAlarmLimit.getText().toString().split("˚")[0]);
                                int HighTemp = Integer.parseInt(preset_confirm_HighTempAlarmLimit.getText().toString().split("˚")[0]);

                                // 최고, 최저 온도의 차이를 비교하는 대화 상자
                                if ((HighTemp - lowTemp) < diff) {
                                    Toast.makeText(PreparedSettingConfirmActivity.this, getString(R.string.the_difference_between_high_and_low_must_be_5_at_least), Toast.LENGTH_SHORT).show();
                                } else {
                                    // 최고, 최저 온도 사잇가의 10으로 나눈 값
                                    int upLowTemp = (int) Math.ceil((HighTemp - lowTemp) / 10.0);

                                    // 사전 최저 온도 알람 리미트 설정
                                    lowTempPreAlarmLimit.setText((lowTemp + upLowTemp) + unit);

                                    // Same offset as the alarm spinners: a pre-alarm low of 3
                                    // selects position 43.
                                    lowTempPreAlarmLimitSpinner.setSelection((lowTemp + upLowTemp) + 40);

                                    preset_confirm_LowTempPreAlarmLimit.setText(lowTempPreAlarmLimit.getText().toString());

                                    // 사전 최고 온도 알람 리미트 설정
                                    highTempPreAlarmLimit.setText((HighTemp - upLowTemp) + unit);

                                    // A pre-alarm high of 22 selects position 62.
                                    highTempPreAlarmLimitSpinner.setSelection((HighTemp - upLowTemp) + 40);

                                    preset_confirm_HighTempPreAlarmLimit.setText(highTempPreAlarmLimit.getText().toString());


                                }
                                dialog.dismiss();
                            }
                        });

                        // Cancel only closes the dialog; its labels and spinner positions keep
                        // what was picked, and with the load flags already cleared they show it
                        // again on the next opening.
                        temp_builderMultiple.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        if (temp_view.getParent() != null) {
                            ((ViewGroup) temp_view.getParent()).removeView(temp_view);
                        }
                        temp_builderMultiple.setView(temp_view);
                        AlertDialog temp_dialog = temp_builderMultiple.create();
                        temp_dialog.show();

                    }
                });

                // Tapping the humidity row opens a dialog for the low and high humidity limits;
                // its OK also derives both humidity pre-alarm limits.
                LinearLayout rh_linearLayout = findViewById(R.id.preset_confirm_onclick_rh);
                rh_linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        AlertDialog.Builder rh_builderMultiple = new AlertDialog.Builder(PreparedSettingConfirmActivity.this);

                        // 최저 습도 스피너
                        lowRHAlarmLimitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                                if (lowRHAlarmLimitSpinnerFlag) {
                                    lowRHAlarmLimit.setText(preset_confirm_LowRHAlarmLimit.getText().toString());
                                    tmpLowRHAlarmLimit = preset_confirm_LowRHAlarmLimit.getText().toString().split("%");

                                    // For humidity the spinner position equals the percentage, so
                                    // "40%" selects position 40.
                                    lowRHAlarmLimitSpinner.setSelection(Integer.parseInt(tmpLowRHAlarmLimit[0]));
                                    lowRHAlarmLimitSpinnerFlag = false;
                                } else {
                                    lowRHAlarmLimit.setText(lowRHAlarmLimitSpinnerItem[position] + "%");
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {
                                // 동작없음
                            }
                        });

                        // 최고 습도 스피너
                        highRHAlarmLimitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                                if (highRHAlarmLimitSpinnerFlag) {
                                    highRHAlarmLimit.setText(preset_confirm_HighRHAlarmLimit.getText().toString());
                                    tmpHighRHAlarmLimit = preset_confirm_HighRHAlarmLimit.getText().toString().split("%");

                                    highRHAlarmLimitSpinner.setSelection(Integer.parseInt(tmpHighRHAlarmLimit[0]));
                                    highRHAlarmLimitSpinnerFlag = false;
                                } else {
                                    highRHAlarmLimit.setText(highRHAlarmLimitSpinnerItem[position] + "%");
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {
                                // 동작없음
                            }
                        });

                        // 확인 버튼 클릭
                        rh_builderMultiple.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                preset_confirm_LowRHAlarmLimit.setText(lowRHAlarmLimit.getText().toString());
                                preset_confirm_HighRHAlarmLimit.setText(highRHAlarmLimit.getText().toString());

                                int lowRH = Integer.parseInt(preset_confirm_LowRHAlarmLimit.getText().toString().split("%")[0]);
                                int HighRH = Integer.parseInt(preset_confirm_HighRHAlarmLimit.getText().toString().split("%")[0]);

                                // 최고, 최저 상대습도의 차이를 비교하는 대화 상자
                                if ((HighRH - lowRH) < 5) {
                                    Toast.makeText(PreparedSettingConfirmActivity.this, getString(R.string.the_difference_between_high_and_low_must_be_5_at_least), Toast.LENGTH_SHORT).show();

                                } else {
                                    // 최고, 최저 상대습도 사잇가의 10으로 나눈 값
                                    int upLowRH = (int) Math.ceil((HighRH - lowRH) / 10.0);

                                    lowRHPreAlarmLimit.setText((lowRH + upLowRH) + "%");

                                    lowRHPreAlarmLimitSpinner.setSelection(lowRH + upLowRH);

                                    preset_confirm_LowRHPreAlarmLimit.setText(lowRHPreAlarmLimit.getText().toString());

                                    highRHPreAlarmLimit.setText((HighRH - upLowRH) + "%");
                                    highRHPreAlarmLimitSpinner.setSelection(HighRH - upLowRH);
                                    preset_confirm_HighRHPreAlarmLimit.setText(highRHPreAlarmLimit.getText().toString());
                                }
                                dialog.dismiss();
                            }
                        });

                        // 취소 버튼 클릭
                        rh_builderMultiple.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        if (rh_view.getParent() != null) {
                            ((ViewGroup) rh_view.getParent()).removeView(rh_view);
                        }
                        rh_builderMultiple.setView(rh_view);
                        AlertDialog rh_dialog = rh_builderMultiple.create();
                        rh_dialog.show();
                    }
                });

                // Tapping the temperature pre-alarm row lets the user override the pre-alarm
                // limits derived by the temperature dialog.
                LinearLayout pre_temp_linearLayout = findViewById(R.id.preset_confirm_onclick_preTemp);
                pre_temp_linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        AlertDialog.Builder pre_temp_builderMultiple = new AlertDialog.Builder(PreparedSettingConfirmActivity.this);

                        // 사전 최저 온도 스피너
                        lowTempPreAlarmLimitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                                if (lowTempPreAlarmLimitSpinnerFlag) {
                                    lowTempPreAlarmLimit.setText(preset_confirm_LowTempPreAlarmLimit.getText().toString());
                                    tmpLowTempPreAlarmLimit = preset_confirm_LowTempPreAlarmLimit.getText().toString().split("˚");

                                    // Same loading step and value-plus-40 position as the alarm
                                    // temperature spinners.
                                    lowTempPreAlarmLimitSpinner.setSelection(Integer.parseInt(tmpLowTempPreAlarmLimit[0]) + 40);
                                    lowTempPreAlarmLimitSpinnerFlag = false;
                                } else {
                                    lowTempPreAlarmLimit.setText(Integer.parseInt(lowTempPreAlarmLimitSpinnerItem[position]) + unit);
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {
                                // 동작없음
                            }
                        });

                        // 사전 최고 온도 스피너
                        highTempPreAlarmLimitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                                if (highTempPreAlarmLimitSpinnerFlag) {
                                    highTempPreAlarmLimit.setText(preset_confirm_HighTempPreAlarmLimit.getText().toString());
                                    tmpHighTempPreAlarmLimit = preset_confirm_HighTempPreAlarmLimit.getText().toString().split("˚");

                                    highTempPreAlarmLimitSpinner.setSelection(Integer.parseInt(tmpHighTempPreAlarmLimit[0]) + 40);
                                    highTempPreAlarmLimitSpinnerFlag = false;
                                } else {
                                    highTempPreAlarmLimit.setText(Integer.parseInt(highTempAlarmLimitSpinnerItem[position]) + unit);
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {
                                // 동작없음
                            }
                        });

                        // The pre-alarm values are copied without checks here; the save button
                        // rejects them if they lie outside the alarm range or are out of order.
                        pre_temp_builderMultiple.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                preset_confirm_LowTempPreAlarmLimit.setText(lowTempPreAlarmLimit.getText().toString());
                                preset_confirm_HighTempPreAlarmLimit.setText(highTempPreAlarmLimit.getText().toString());

                                dialog.dismiss();
                            }
                        });

                        pre_temp_builderMultiple.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        if (pre_temp_view.getParent() != null) {
                            ((ViewGroup) pre_temp_view.getParent()).removeView(pre_temp_view);
                        }
                        pre_temp_builderMultiple.setView(pre_temp_view);
                        AlertDialog pre_temp_dialog = pre_temp_builderMultiple.create();
                        pre_temp_dialog.show();
                    }
                });

                // Tapping the humidity pre-alarm row lets the user override the humidity pre-alarm
                // limits directly.
                LinearLayout pre_rh_linearLayout = findViewById(R.id.preset_confirm_onclick_preRh);
                pre_rh_linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        AlertDialog.Builder pre_rh_builderMultiple = new AlertDialog.Builder(PreparedSettingConfirmActivity.this);

                        // 사전 최저 습도 스피너
                        lowRHPreAlarmLimitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                                if (lowRHPreAlarmLimitSpinnerFlag) {
                                    lowRHPreAlarmLimit.setText(preset_confirm_LowRHPreAlarmLimit.getText().toString());
                                    tmpLowRHPreAlarmLimit = preset_confirm_LowRHPreAlarmLimit.getText().toString().split("%");

                                    // Position equals the percentage, as for the alarm humidity
                                    // spinners.
                                    lowRHPreAlarmLimitSpinner.setSelection(Integer.parseInt(tmpLowRHPreAlarmLimit[0]));
                                    lowRHPreAlarmLimitSpinnerFlag = false;
                                } else {
                                    lowRHPreAlarmLimit.setText(lowRHPreAlarmLimitSpinnerItem[position] + "%");
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {
                                // 동작없음
                            }
                        });

                        // 사전 최고 습도 스피너
                        highRHPreAlarmLimitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                                if (highRHPreAlarmLimitSpinnerFlag) {
                                    highRHPreAlarmLimit.setText(preset_confirm_HighRHPreAlarmLimit.getText().toString());
                                    tmpHighRHPreAlarmLimit = preset_confirm_HighRHPreAlarmLimit.getText().toString().split("%");

                                    highRHPreAlarmLimitSpinner.setSelection(Integer.parseInt(tmpHighRHPreAlarmLimit[0]));
                                    highRHPreAlarmLimitSpinnerFlag = false;
                                } else {
                                    highRHPreAlarmLimit.setText(highRHPreAlarmLimitSpinnerItem[position] + "%");
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {
                                // 동작없음
                            }
                        });

                        // Copied to the screen unchecked; presetEditButtonClick compares them with
                        // the alarm limits.
                        pre_rh_builderMultiple.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                preset_confirm_LowRHPreAlarmLimit.setText(lowRHPreAlarmLimit.getText().toString());
                                preset_confirm_HighRHPreAlarmLimit.setText(highRHPreAlarmLimit.getText().toString());

                                dialog.dismiss();
                            }
                        });

                        pre_rh_builderMultiple.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        if (pre_rh_view.getParent() != null) {
                            ((ViewGroup) pre_rh_view.getParent()).removeView(pre_rh_view);
                        }
                        pre_rh_builderMultiple.setView(pre_rh_view);
                        AlertDialog pre_rh_dialog = pre_rh_builderMultiple.create();
                        pre_rh_dialog.show();
                    }
                });
                break;
        }
        // Both branches end in the superclass call; after the home branch the screen is already
        // finishing.
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Checks the screen values and, if all pass, asks for confirmation before rewriting every
     * stored list. Checks run in a fixed order and the first failure shows its toast and stops.
     * Duplicates come first, then empty fields, then low above high, then the minimum gaps, then
     * pre-alarms outside the alarm range.
     */
    public void presetEditButtonClick(View view) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        // The labels are split before checking, but parsing happens only in the later checks,
        // which the empty-field checks shield from empty text.
        String[] lowTemp_result = preset_confirm_LowTempAlarmLimit.getText().toString().split("˚");
        String[] highTemp_result = preset_confirm_HighTempAlarmLimit.getText().toString().split("˚");
        String[] lowRH_result = preset_confirm_LowRHAlarmLimit.getText().toString().split("%");
        String[] highRH_result = preset_confirm_HighRHAlarmLimit.getText().toString().split("%");

        String[] lowTempPre_result = preset_confirm_LowTempPreAlarmLimit.getText().toString().split("˚");
        String[] highTempPre_result = preset_confirm_HighTempPreAlarmLimit.getText().toString().split("˚");
        String[] lowRHPre_result = preset_confirm_LowRHPreAlarmLimit.getText().toString().split("%");
        String[] highRHPre_result = preset_confirm_HighRHPreAlarmLimit.getText().toString().split("%");


        // Read fresh here to compare the edited name and number with every stored preset,
        // including this one.
        String temp_productName = userSetPreferences.getString("productName", "");
        String temp_productNum = userSetPreferences.getString("productNumber", "");

        String[] productName = temp_productName.split("@#%");
        String[] productNum = temp_productNum.split("@#%");

        boolean nameExists = false;
        boolean numberExists = false;

        // 제품명과 제품번호 검사
        for (int m = 0; m < productNum.length; m++) {

            // Names are compared with all spaces removed, so "My Box" matches "MyBox". A match
            // counts as a duplicate only when the name was changed from the one loaded, so a
            // preset keeping its own name passes. The loop runs over the number list, so both
            // lists must have the same length.
            if (productName[m].replaceAll(" ", "").equals(preset_confirm_productName.getText().toString().replaceAll(" ", ""))) {
                if (!(initProductName.replaceAll(" ", "").equals(preset_confirm_productName.getText().toString().replaceAll(" ", "")))) {
                    nameExists = true;
                }
            }

            // Numbers are compared exactly, with the same exception for the number the preset was
            // loaded with.
            if (productNum[m].equals(preset_confirm_productNumber.getText().toString())) {
                if (!(initProductNumber.equals(preset_confirm_productNumber.getText().toString()))) {
                    numberExists = true;
                }
            }
        }

        // Only the first failing check produces a toast, and nothing is written on any failure.
        if (nameExists) {
            Toast.makeText(getApplicationContext(), getString(R.string.the_same_product_name_exists), Toast.LENGTH_SHORT).show();
        } else if (numberExists) {
            Toast.makeText(getApplicationContext(), getString(R.string.the_same_product_number_exists), Toast.LENGTH_SHORT).show();
        } else if (preset_confirm_productName.length() == 0) {
            // 빈칸 예외처리
            Toast.makeText(getApplicationContext(), getString(R.string.please_input_product_name), Toast.LENGTH_SHORT).show();
        } else if (preset_confirm_productNumber.length() == 0) {
            Toast.makeText(getApplicationContext(), getString(R.string.please_input_product_number), Toast.LENGTH_SHORT).show();
        } else if (preset_confirm_loggingInterval.length() == 0) {
            Toast.makeText(getApplicationContext(), getString(R.string.please_set_logging_interval), Toast.LENGTH_SHORT).show();
        } else if (preset_confirm_loggingDelay.length() == 0) {
            Toast.makeText(getApplicationContext(), getString(R.string.please_set_logging_delay), Toast.LENGTH_SHORT).show();
        } else if (preset_confirm_LowTempAlarmLimit.length() == 0) {
            Toast.makeText(getApplicationContext(), getString(R.string.please_set_low_temp_in_alert_settings), Toast.LENGTH_SHORT).show();
        } else if (preset_confirm_HighTempAlarmLimit.length() == 0) {
            Toast.makeText(getApplicationContext(), getString(R.string.please_set_high_temp_in_alert_settings), Toast.LENGTH_SHORT).show();
        } else if (preset_confirm_LowRHAlarmLimit.length() == 0) {
            Toast.makeText(getApplicationContext(), getString(R.string.please_set_low_rh_in_alert_settings), Toast.LENGTH_SHORT).show();
        } else if (preset_confirm_HighRHAlarmLimit.length() == 0) {
            Toast.makeText(getApplicationContext(), getString(R.string.please_set_high_rh_in_alert_settings), Toast.LENGTH_SHORT).show();
        } else if (preset_confirm_LowTempPreAlarmLimit.length() == 0) {
            Toast.makeText(getApplicationContext(), getString(R.string.please_set_low_temp_in_prealarm_settings), Toast.LENGTH_SHORT).show();
        } else if (preset_confirm_HighTempPreAlarmLimit.length() == 0) {
            Toast.makeText(getApplicationContext(), getString(R.string.please_set_high_temp_in_prealarm_settings), Toast.LENGTH_SHORT).show();
        } else if (preset_confirm_LowRHPreAlarmLimit.length() == 0) {
            Toast.makeText(getApplicationContext(), getString(R.string.please_set_low_rh_in_prealarm_settings), Toast.LENGTH_SHORT).show();
        } else if (preset_confirm_HighRHPreAlarmLimit.length() == 0) {
            Toast.makeText(getApplicationContext(), getString(R.string.please_set_high_rh_in_prealarm_settings), Toast.LENGTH_SHORT).show();
        } else if (Integer.parseInt(lowTemp_result[0]) > Integer.parseInt(highTemp_result[0])) {
            // 범위 체크
            Toast.makeText(this, getString(R.string.highlow_temp_in_alert_settings_is_not_valid), Toast.LENGTH_SHORT).show();
        } else if (Integer.parseInt(lowRH_result[0]) > Integer.parseInt(highRH_result[0])) {
            Toast.makeText(this, getString(R.string.highlow_rh_in_alert_settings_is_not_valid), Toast.LENGTH_SHORT).show();
        } else if (Integer.parseInt(lowTempPre_result[0]) > Integer.parseInt(highTempPre_result[0])) {
            Toast.makeText(this, getString(R.string.highlow_temp_in_prealarm_settings_is_not_valid), Toast.LENGTH_SHORT).show();
        } else if (Integer.parseInt(lowRHPre_result[0]) > Integer.parseInt(highRHPre_result[0])) {
            Toast.makeText(this, getString(R.string.highlow_rh_in_prealarm_settings_is_not_valid), Toast.LENGTH_SHORT).show();
        } else if (Integer.parseInt(lowTempPre_result[0]) > Integer.parseInt(highTempPre_result[0])) {
            Toast.makeText(this, getString(R.string.highlow_temp_in_prealarm_settings_is_not_valid), Toast.LENGTH_SHORT).show();
        } else if (Integer.parseInt(lowRHPre_result[0]) > Integer.parseInt(highRHPre_result[0])) {
            Toast.makeText(this, getString(R.string.highlow_rh_in_prealarm_settings_is_not_valid), Toast.LENGTH_SHORT).show();
        } else if ((Integer.parseInt(highTemp_result[0]) - Integer.parseInt(lowTemp_result[0])) < diff) {
            // Reached only once low is not above high; in Celsius, 20 and 24 fail with a gap of 4,
            // and in Fahrenheit the limit is 9.
            Toast.makeText(this, getString(R.string.the_difference_between_high_and_low_must_be_5_at_least), Toast.LENGTH_SHORT).show();
        } else if ((Integer.parseInt(highRH_result[0]) - Integer.parseInt(lowRH_result[0])) < 5) {
            Toast.makeText(this, getString(R.string.the_difference_between_high_and_low_must_be_5_at_least), Toast.LENGTH_SHORT).show();
        } else if (Integer.parseInt(lowTempPre_result[0]) < Integer.parseInt(lowTemp_result[0])) {
            // Pre-alarm limits must lie inside the alarm range: alarm 0 to 25 with a pre-alarm low
            // of -1 fails here, while 3 to 22 passes.
            Toast.makeText(this, getString(R.string.the_set_range_of_the_pre_alarm_must_be_within_the_set_range_of_the_default_alarm), Toast.LENGTH_SHORT).show();
        } else if (Integer.parseInt(highTempPre_result[0]) > Integer.parseInt(highTemp_result[0])) {
            Toast.makeText(this, getString(R.string.the_set_range_of_the_pre_alarm_must_be_within_the_set_range_of_the_default_alarm), Toast.LENGTH_SHORT).show();
        } else if (Integer.parseInt(lowRHPre_result[0]) < Integer.parseInt(lowRH_result[0])) {
            Toast.makeText(this, getString(R.string.the_set_range_of_the_pre_alarm_must_be_within_the_set_range_of_the_default_alarm), Toast.LENGTH_SHORT).show();
        } else if (Integer.parseInt(highRHPre_result[0]) > Integer.parseInt(highRH_result[0])) {
            Toast.makeText(this, getString(R.string.the_set_range_of_the_pre_alarm_must_be_within_the_set_range_of_the_default_alarm), Toast.LENGTH_SHORT).show();
        } else {
            // 제품프리셋 변경 시 확인 AlertDialog
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Nothing is stored until the user confirms here.
            builder.setTitle(getString(R.string.device_presets_edit));
            builder.setMessage(getString(R.string.do_you_want_edit));
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    // The number of presets comes from the list screen's static adapter and bounds
                    // the rebuild loop below.
                    int listCount = PreparedSettingActivity.preparedSettingAdapter.getCount();

                    // The lists are read again at confirmation time so the rebuild starts from
                    // what is currently stored.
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

                    for (int k = 0; k < listCount; k++) {
                        // Copies every preset except the edited one, using the same from-the-end
                        // mapping as onCreate. With 4 presets and productIndex 1, index 2 is left
                        // out and indexes 0, 1 and 3 are kept in order.
                        if (k != tempProductName.length - 1 - productIndex) {

                            // The first kept preset starts each string and later ones follow after
                            // "@#%"; all thirteen lists are built in step so their positions stay
                            // aligned.
                            if (fileProductName == null) {
                                fileProductName = tempProductName[k];
                                fileProductNumber = tempProductNumber[k];
                                fileLoggingInterval = tempLoggingInterval[k];
                                fileLoggingDelay = tempLoggingDelay[k];
                                fileLowTempAlarmLimit = tempLowTempAlarmLimit[k];
                                fileHighTempAlarmLimit = tempHighTempAlarmLimit[k];
                                fileLowRHAlarmLimit = tempLowRHAlarmLimit[k];
                                fileHighRHAlarmLimit = tempHighRHAlarmLimit[k];
                                fileLowTempPreAlarmLimit = tempLowTempPreAlarmLimit[k];
                                fileHighTempPreAlarmLimit = tempHighTempPreAlarmLimit[k];
                                fileLowRHPreAlarmLimit = tempLowRHPreAlarmLimit[k];
                                fileHighRHPreAlarmLimit = tempHighRHPreAlarmLimit[k];
                                fileCurrentTime = currentTime[k];
                            } else {
                                fileProductName += "@#%" + tempProductName[k];
                                fileProductNumber += "@#%" + tempProductNumber[k];
                                fileLoggingInterval += "@#%" + tempLoggingInterval[k];
                                fileLoggingDelay += "@#%" + tempLoggingDelay[k];
                                fileLowTempAlarmLimit += "@#%" + tempLowTempAlarmLimit[k];
                                fileHighTempAlarmLimit += "@#%" + tempHighTempAlarmLimit[k];
                                fileLowRHAlarmLimit += "@#%" + tempLowRHAlarmLimit[k];
                                fileHighRHAlarmLimit += "@#%" + tempHighRHAlarmLimit[k];
                                fileLowTempPreAlarmLimit += "@#%" + tempLowTempPreAlarmLimit[k];
                                fileHighTempPreAlarmLimit += "@#%" + tempHighTempPreAlarmLimit[k];
                                fileLowRHPreAlarmLimit += "@#%" + tempLowRHPreAlarmLimit[k];
                                fileHighRHPreAlarmLimit += "@#%" + tempHighRHPreAlarmLimit[k];
                                fileCurrentTime += "@#%" + currentTime[k];
                            }

                        }
                    }

                    newFileProductName = preset_confirm_productName.getText().toString();
                    newFileProductNumber = preset_confirm_productNumber.getText().toString();
                    newFileLoggingInterval = preset_confirm_loggingInterval.getText().toString();
                    // The delay is saved as shown, with the marker of the current language;
                    // onCreate converts it on the next load.
                    newFileLoggingDelay = preset_confirm_loggingDelay.getText().toString();
                    newFileLowTempAlarmLimit = preset_confirm_LowTempAlarmLimit.getText().toString();
                    String newLowTempSp[] = newFileLowTempAlarmLimit.split("˚");
                    // The label is converted back to storage form: "25˚C" becomes "2500", and
                    // "77˚F" also becomes "2500".
                    newFileLowTempAlarmLimit = toSaveFormat(Integer.parseInt(newLowTempSp[0]), unit);

                    newFileHighTempAlarmLimit = preset_confirm_HighTempAlarmLimit.getText().toString();
                    String newHighTempSp[] = newFileHighTempAlarmLimit.split("˚");
                    newFileHighTempAlarmLimit = toSaveFormat(Integer.parseInt(newHighTempSp[0]), unit);

                    newFileLowRHAlarmLimit = preset_confirm_LowRHAlarmLimit.getText().toString();
                    String newLowRHSp[] = newFileLowRHAlarmLimit.split("%");
                    // Humidity is stored without its "%" sign.
                    newFileLowRHAlarmLimit = newLowRHSp[0];

                    newFileHighRHAlarmLimit = preset_confirm_HighRHAlarmLimit.getText().toString();
                    String newHighRHSp[] = newFileHighRHAlarmLimit.split("%");
                    newFileHighRHAlarmLimit = newHighRHSp[0];

                    newFileLowTempPreAlarmLimit = preset_confirm_LowTempPreAlarmLimit.getText().toString();
                    String newLowTempPreSp[] = newFileLowTempPreAlarmLimit.split("˚");
                    newFileLowTempPreAlarmLimit = toSaveFormat(Integer.parseInt(newLowTempPreSp[0]), unit);

                    newFileHighTempPreAlarmLimit = preset_confirm_HighTempPreAlarmLimit.getText().toString();
                    String newHighTempPreSp[] = newFileHighTempPreAlarmLimit.split("˚");
                    newFileHighTempPreAlarmLimit = toSaveFormat(Integer.parseInt(newHighTempPreSp[0]), unit);

                    newFileLowRHPreAlarmLimit = preset_confirm_LowRHPreAlarmLimit.getText().toString();
                    String newLowRHPreSp[] = newFileLowRHPreAlarmLimit.split("%");
                    newFileLowRHPreAlarmLimit = newLowRHPreSp[0];

                    newFileHighRHPreAlarmLimit = preset_confirm_HighRHPreAlarmLimit.getText().toString();
                    String newHighRHPreSp[] = newFileHighRHPreAlarmLimit.split("%");
                    newFileHighRHPreAlarmLimit = newHighRHPreSp[0];

                    long now = System.currentTimeMillis();
                    Date date = new Date(now);
                    // The edit time uses the device's default zone and locale, for example
                    // "2024/01/31 09:05:00" in that pattern.
                    SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    newFileCurrentTime = sdfNow.format(date);

                    // The edited preset is appended at the end of every list, so it moves to the
                    // last position, which productIndex 0 selects on the next load.
                    if (fileProductName != null) {
                        fileProductName += "@#%" + newFileProductName;
                        fileProductNumber += "@#%" + newFileProductNumber;
                        fileLoggingInterval += "@#%" + newFileLoggingInterval;
                        fileLoggingDelay += "@#%" + newFileLoggingDelay;
                        fileLowTempAlarmLimit += "@#%" + newFileLowTempAlarmLimit;
                        fileHighTempAlarmLimit += "@#%" + newFileHighTempAlarmLimit;
                        fileLowRHAlarmLimit += "@#%" + newFileLowRHAlarmLimit;
                        fileHighRHAlarmLimit += "@#%" + newFileHighRHAlarmLimit;
                        fileLowTempPreAlarmLimit += "@#%" + newFileLowTempPreAlarmLimit;
                        fileHighTempPreAlarmLimit += "@#%" + newFileHighTempPreAlarmLimit;
                        fileLowRHPreAlarmLimit += "@#%" + newFileLowRHPreAlarmLimit;
                        fileHighRHPreAlarmLimit += "@#%" + newFileHighRHPreAlarmLimit;
                        fileCurrentTime += "@#%" + newFileCurrentTime;
                    } else {
                        // When this was the only preset, nothing was kept and its edited values
                        // become the whole list.
                        fileProductName = newFileProductName;
                        fileProductNumber = newFileProductNumber;
                        fileLoggingInterval = newFileLoggingInterval;
                        fileLoggingDelay = newFileLoggingDelay;
                        fileLowTempAlarmLimit = newFileLowTempAlarmLimit;
                        fileHighTempAlarmLimit = newFileHighTempAlarmLimit;
                        fileLowRHAlarmLimit = newFileLowRHAlarmLimit;
                        fileHighRHAlarmLimit = newFileHighRHAlarmLimit;
                        fileLowTempPreAlarmLimit = newFileLowTempPreAlarmLimit;
                        fileHighTempPreAlarmLimit = newFileHighTempPreAlarmLimit;
                        fileLowRHPreAlarmLimit = newFileLowRHPreAlarmLimit;
                        fileHighRHPreAlarmLimit = newFileHighRHPreAlarmLimit;
                        fileCurrentTime = newFileCurrentTime;
                    }

                    // All thirteen keys are replaced together; apply writes them in the
                    // background, and the in-memory values are updated right away.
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
                    userSetEditor.apply();
                    dialog.dismiss();

                    // The timer is stopped and editFlag set before leaving for the barcode screen.
                    timeCheck_Timer.cancel();
                    editFlag = true;
                    Intent intent = new Intent(PreparedSettingConfirmActivity.this, PreparedSettingBarcodeActivity.class);
                    startActivity(intent);
                    finish();

                    // The application context is used so the toast still shows after this screen
                    // has finished.
                    Toast.makeText(getApplicationContext(), getString(R.string.edit_completed), Toast.LENGTH_SHORT).show();
                }
            });

            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();

        }
    }

    /**
     * The back key goes explicitly to the barcode screen instead of simply closing this one, and
     * stops the timer first. Presses within a second of the last handled event are ignored.
     */
    @Override
    public void onBackPressed() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        timeCheck_Timer.cancel();
        Intent intent = new Intent(PreparedSettingConfirmActivity.this, PreparedSettingBarcodeActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen destroyed without leaving through its buttons (rotation, the system) stops its
        // timer too, so the task cannot start the auto-sync screen for it later.
        timeCheck_Timer.cancel();
    }

    /**
     * Receives only touches that no child view consumed. Within a second of the last handled event
     * it does nothing; otherwise it records the time and resets the idle count. It always returns
     * false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return false;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        TimerCount = 0;
        return false;
    }

    /**
     * Every touch on the screen passes here before any child view sees it, so any touch restarts
     * the idle count, whichever view it lands on.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        TimerCount = 0;
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Turns a whole-degree screen value into stored hundredths of a Celsius degree. Fahrenheit
     * goes through (temp - 32) * 5 / 9 * 100 in float and is then cut toward zero: 77 gives 2500,
     * -40 gives -4000 and 33 gives 55. Celsius is multiplied by 100, so 25 gives 2500.
     */
    public String toSaveFormat(int temp, String unit) {
        if (unit.equals(unit_F)) {
            return Integer.toString((int) (((float) (temp - 32 )*5 / 9 * 100)));
        } else {
            return Integer.toString(temp * 100);
        }
    }

    /**
     * Turns stored hundredths of a Celsius degree into a whole-degree screen value, rounded to
     * nearest with Math.round. In Fahrenheit, 2500 becomes (4500 + 3200) / 100 = 77, and 55
     * becomes 32.99, rounded to 33, matching toSaveFormat(33). In Celsius, 2549 gives 25 and 2550
     * gives 26.
     */
    public int toDisplayFormat(int temp, String unit) {
        if (unit.equals(unit_F)) {
            return Math.round((temp * 9 / 5.0F + 3200) / 100.0F);
        } else {
            return Math.round(temp / 100.0F);
        }
    }
}
