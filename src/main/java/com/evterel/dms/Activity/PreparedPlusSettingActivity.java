/*
 * Builds one device preset and appends it to the shared preferences file that holds every preset.
 * A preset is a product name and number, a logging interval and delay, and temperature and
 * humidity limits for both the alarm and the pre-alarm. onCreate puts a default into each
 * main-screen label. Five clickable rows each open a dialog whose spinners stage a value in a
 * dialog label until OK copies it to the main label. The save button parses those labels back to
 * numbers and checks preset count, duplicates, empty fields and ranges; after a confirm dialog it
 * joins each value onto its stored list with the "@#%" separator. A background timer counts
 * seconds without touch input while the auto-receive list has entries and, past 180, replaces this
 * screen with the auto-sync screen.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.evterel.dms.Adapter.PreparedSettingAdapter;
import com.evterel.dms.AutoSyncService.AutoSyncActivity;
import com.evterel.dms.Common.Constants;
import com.evterel.dms.Common.GlobalVariables;
import com.evterel.dms.R;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Every setting lives as display text in a main-screen TextView, such as "30˚C" or "60%". Its
 * number is recovered by splitting on the unit symbol, so the dialogs, the save checks and the
 * stored format all depend on that text shape staying as the number followed by the unit.
 */
public class PreparedPlusSettingActivity extends AppCompatActivity {
    PreparedSettingAdapter preparedSettingAdapter;

    /**
     * Main-screen labels whose text presetSaveButtonClick reads and stores. The product name and
     * number are typed by the user. The rest are written by onCreate's defaults, by each dialog's
     * OK button and, for the pre-alarm pairs, by the values the alarm dialogs derive.
     */
    TextView editProductName, editProductNumber, editLoggingInterval, editLoggingDelay, editLowTempAlarmLimit, editHighTempAlarmLimit,
            editLowRHAlarmLimit, editHighRHAlarmLimit, editLowTempPreAlarmLimit, editHighTempPreAlarmLimit, editLowRHPreAlarmLimit, editHighRHPreAlarmLimit;

    //연기입력창 연기
    private View delay_view, temp_view, rh_view, pre_temp_view, pre_rh_view;
    /**
     * Labels inside the dialog views. Spinner callbacks write them while a dialog is open, and
     * only the OK button copies them to the main screen, so Cancel leaves the main labels as they
     * were. Their text stays between openings because the views are inflated once.
     */
    TextView loggingDelayNumber, loggingDelayUnit, lowTempAlarmLimit, highTempAlarmLimit, lowRHAlarmLimit, highRHAlarmLimit,
            lowTempPreAlarmLimit, highTempPreAlarmLimit, lowRHPreAlarmLimit, highRHPreAlarmLimit;

    ArrayAdapter<String> loggingIntervalAdapter, loggingDelaySpinnerItemAdapter, loggingDelayUnitAdapter;
    ArrayAdapter<String> lowTempAdapter, highTempAdapter, lowRHAdapter, highRHAdapter,
            lowTempPreAdapter, highTempPreAdapter, lowRHPreAdapter, highRHPreAdapter;

    /**
     * Only loggingIntervalSpinner is on the main screen. The others sit in the inflated dialog
     * views and keep their last selection between openings of the same dialog.
     */
    Spinner loggingIntervalSpinner, loggingDelaySpinner, loggingDelayUnitSpinner, lowTempAlarmLimitSpinner, highTempAlarmLimitSpinner, lowRHAlarmLimitSpinner, highRHAlarmLimitSpinner,
            lowTempPreAlarmLimitSpinner, highTempPreAlarmLimitSpinner, lowRHPreAlarmLimitSpinner, highRHPreAlarmLimitSpinner;
    /**
     * Entries for each spinner, loaded from string arrays. The four temperature arrays are
     * replaced when Fahrenheit is chosen. Temperature entries must be integer strings because
     * every use goes through Integer.parseInt, which would throw NumberFormatException otherwise.
     */
    String loggingIntervalSpinnerItem[], loggingDelaySpinnerItem[], loggingDelayUnitSpinnerItem[], lowTempAlarmLimitSpinnerItem[], highTempAlarmLimitSpinnerItem[],
            lowRHAlarmLimitSpinnerItem[], highRHAlarmLimitSpinnerItem[], lowTempPreAlarmLimitSpinnerItem[], highTempPreAlarmLimitSpinnerItem[], lowRHPreAlarmLimitSpinnerItem[], highRHPreAlarmLimitSpinnerItem[];
    /**
     * Each flag is set true only in onCreate. It is cleared by the first selection callback of its
     * spinner, which shows a fixed default or the current main-screen text instead of the reported
     * position. So the default path runs once per screen instance and every later callback shows
     * the chosen entry.
     */
    boolean loggingIntervalSpinnerFlag, loggingDelaySpinnerFlag, loggingDelayUnitSpinnerFlag, lowTempAlarmLimitSpinnerFlag, highTempAlarmLimitSpinnerFlag, lowRHAlarmLimitSpinnerFlag, highRHAlarmLimitSpinnerFlag,
            lowTempPreAlarmLimitSpinnerFlag, highTempPreAlarmLimitSpinnerFlag, lowRHPreAlarmLimitSpinnerFlag, highRHPreAlarmLimitSpinnerFlag;


    /**
     * Either unit_C or unit_F. It is appended to every temperature label and passed to
     * toSaveFormat, where it picks the conversion.
     */
    String unit;
    int[] defaultTempPositions;
    /**
     * Smallest allowed gap between the high and low temperature alarm: 5 in Celsius and 9 in
     * Fahrenheit. Both describe the same 5-degree Celsius span, since 5 × 9 / 5 = 9.
     */
    int diff;

    /**
     * Preferences file "FMS_SHARE_PREF", read for the unit choice and the stored preset lists. The
     * editor is created once in onCreate and reused by the save dialog.
     */
    private SharedPreferences userSetPreferences;
    private SharedPreferences.Editor userSetEditor;

    //preferences
    private String fileProductName, fileProductNumber, fileLoggingInterval, fileLoggingDelay, fileLowTempAlarmLimit, fileHighTempAlarmLimit, fileLowRHAlarmLimit, fileHighRHAlarmLimit, fileLowTempPreAlarmLimit, fileHighTempPreAlarmLimit, fileLowRHPreAlarmLimit, fileHighRHPreAlarmLimit, fileCurrentTime;

    /**
     * Application object cast from getApplication(). Its auto-receive list decides whether the
     * idle timer counts.
     */
    GlobalVariables global;
    /**
     * Runs task once per second. Every way out of this screen cancels it, and a cancelled Timer
     * cannot be scheduled again, so the timer lives exactly as long as this instance.
     */
    private Timer timeCheck_Timer;
    /**
     * Time of the last accepted click, in elapsedRealtime milliseconds. It is shared by the back
     * and save buttons, onTouchEvent, onBackPressed and the two input warning toasts. A call
     * within 1000 ms of the previous accepted one is dropped, so a warning toast just shown also
     * makes a button press in the next second do nothing.
     */
    private long lastClickTime = 0;

    //자동동기화 대기 시간(초)
    private volatile int TimerCount = 0;

    /**
     * Static, so it can be read without this instance. onCreate clears it, and the save dialog
     * sets it true after the preset is written.
     */
    public static boolean saveFlag;
    /**
     * Both unit strings begin with "˚". That is the character every temperature label is split on
     * to get its integer back.
     */
    String unit_C = "˚C";
    String unit_F = "˚F";


    /**
     * Step order matters here: the unit branch must run before the adapters are built, because it
     * swaps the temperature arrays. The adapters must be attached before the default selections
     * are set, or setSelection would have no entries to pick from.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prepared_plus_setting);

        // The cast only succeeds if the manifest names GlobalVariables as the application class.
        global = (GlobalVariables) getApplication();

        timeCheck_Timer = new Timer();
        // The first run comes one second after onCreate, then one run every second. task is an
        // instance field initialised at construction, so it already exists here.
        timeCheck_Timer.schedule(task, 1000, 1000);

        //EditText값 설정
        editProductName = findViewById(R.id.prepared_editProductName);
        editProductNumber = findViewById(R.id.prepared_editProductNumber);
        editLoggingInterval = findViewById(R.id.prepared_editLoggingInterval);
        editLoggingDelay = findViewById(R.id.prepared_editLoggingDelay);
        editLowTempAlarmLimit = findViewById(R.id.prepared_editLowTempAlarmLimit);
        editHighTempAlarmLimit = findViewById(R.id.prepared_editHighTempAlarmLimit);
        editLowRHAlarmLimit = findViewById(R.id.prepared_editLowRHAlarmLimit);
        editHighRHAlarmLimit = findViewById(R.id.prepared_editHighRHAlarmLimit);
        editLowTempPreAlarmLimit = findViewById(R.id.prepared_editLowTempPreAlarmLimit);
        editHighTempPreAlarmLimit = findViewById(R.id.prepared_editHighTempPreAlarmLimit);
        editLowRHPreAlarmLimit = findViewById(R.id.prepared_editLowRHPreAlarmLimit);
        editHighRHPreAlarmLimit = findViewById(R.id.prepared_editHighRHPreAlarmLimit);

        //연기, 온도
        delay_view = getLayoutInflater().inflate(R.layout.delay_dialog, null, false);
        // Each dialog view is inflated once with no parent, together with delay_view above. Every
        // opening of its dialog reuses it, so its spinners and labels show what the user last
        // picked.
        temp_view = getLayoutInflater().inflate(R.layout.temp_dialog, null, false);
        rh_view = getLayoutInflater().inflate(R.layout.rh_dialog, null, false);
        pre_temp_view = getLayoutInflater().inflate(R.layout.pre_temp_dialog, null, false);
        pre_rh_view = getLayoutInflater().inflate(R.layout.pre_rh_dialog, null, false);

        // These lookups must go through the inflated views, not the activity, because the dialog
        // layouts are not part of the activity's content view.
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

        //연기
        loggingIntervalSpinner = findViewById(R.id.prepared_loggingIntervalSpinner);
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

        // Default arrays for all spinners. The temperature ones may be overwritten just below when
        // the unit is Fahrenheit.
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


        userSetPreferences = getSharedPreferences("FMS_SHARE_PREF", MODE_PRIVATE);
        userSetEditor = userSetPreferences.edit();
        // preferredUnits holds a view id that is compared with R.id.F. A missing key returns 0,
        // which never equals a generated id, so it takes the Celsius branch, as does any other
        // stored value.
        if (userSetPreferences.getInt("preferredUnits", 0) == R.id.F) {
            unit = unit_F;
            diff = 9;
            // defaultTempPositions holds the default spinner indexes for low alarm, high alarm,
            // low pre-alarm and high pre-alarm, in that order. The order matters because [0]
            // through [3] are read in that order below and in the temperature dialog. Each unit
            // has its own arrays, so the indexes differ per unit.
            defaultTempPositions = new int[]{72, 252, 90, 234};
            // Only the four temperature arrays change with the unit. Humidity uses the same arrays
            // in both branches.
            lowTempAlarmLimitSpinnerItem = getResources().getStringArray(R.array.alarmLimitSpinnerItem_F);
            highTempAlarmLimitSpinnerItem = getResources().getStringArray(R.array.alarmLimitSpinnerItem_F);
            lowTempPreAlarmLimitSpinnerItem = getResources().getStringArray(R.array.alarmLimitSpinnerItem_F);
            highTempPreAlarmLimitSpinnerItem = getResources().getStringArray(R.array.alarmLimitSpinnerItem_F);
        } else {
            unit = unit_C;
            diff = 5;
            defaultTempPositions = new int[]{40, 140, 50, 130};
        }
        // All flags start true, so the first callback of each spinner takes its default path.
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

        // One adapter per spinner, each wrapping the array chosen above. Later label text is
        // always read back from these arrays by index, not from the adapter.
        loggingIntervalAdapter = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, loggingIntervalSpinnerItem);
        loggingDelaySpinnerItemAdapter = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, loggingDelaySpinnerItem);
        loggingDelayUnitAdapter = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, loggingDelayUnitSpinnerItem);
        lowTempAdapter = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, lowTempAlarmLimitSpinnerItem);
        highTempAdapter = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, highTempAlarmLimitSpinnerItem);
        lowRHAdapter = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, lowRHAlarmLimitSpinnerItem);
        highRHAdapter = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, highRHAlarmLimitSpinnerItem);
        lowTempPreAdapter = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, lowTempPreAlarmLimitSpinnerItem);
        highTempPreAdapter = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, highTempPreAlarmLimitSpinnerItem);
        lowRHPreAdapter = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, lowRHPreAlarmLimitSpinnerItem);
        highRHPreAdapter = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, highRHPreAlarmLimitSpinnerItem);

        // The interval and delay spinners use setting_spinner_item for their dropdown rows. The
        // alarm spinners use the support dropdown layout for both the closed view and the rows.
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

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The extras must hold "productNumber". The caller passes "noValue" when there is nothing
        // to prefill, and any other string is placed in the product number field.
        String productNumber = bundle.getString("productNumber");

        if (!productNumber.equals("noValue")) {
            editProductNumber.setText(productNumber);
        }

        // Reset on every new instance, so a true value only ever comes from a save on this
        // instance.
        saveFlag = false;

        // Spinner sends one callback for its starting position once laid out. The flag turns that
        // first callback into a selection of entry 4, so entry 4 is the interval default. That
        // setSelection sends another callback, which takes the else branch and shows the same
        // entry.
        loggingIntervalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (loggingIntervalSpinnerFlag) {
                    loggingIntervalSpinner.setSelection(4);
                    editLoggingInterval.setText(loggingIntervalSpinnerItem[4]);
                    loggingIntervalSpinnerFlag = false;
                } else {
                    editLoggingInterval.setText(loggingIntervalSpinnerItem[position]);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The delay default is entry 30 of the number array joined with entry 1 of the unit array,
        // with no separator. The delay dialog's first callbacks show the same two entries.
        loggingDelaySpinner.setSelection(30);
        editLoggingDelay.setText(loggingDelaySpinnerItem[30] + loggingDelayUnitSpinnerItem[1]);
        loggingDelayUnitSpinner.setSelection(1);
        // Temperature defaults come from defaultTempPositions. Each label is the parsed integer
        // followed by unit; for example an entry "30" with Celsius shows "30˚C", which later code
        // splits on "˚".
        lowTempAlarmLimitSpinner.setSelection(defaultTempPositions[0]);
        editLowTempAlarmLimit.setText(Integer.parseInt(lowTempAlarmLimitSpinnerItem[defaultTempPositions[0]]) + unit);
        highTempAlarmLimitSpinner.setSelection(defaultTempPositions[1]);
        editHighTempAlarmLimit.setText(Integer.parseInt(highTempAlarmLimitSpinnerItem[defaultTempPositions[1]]) + unit);
        // Humidity defaults are entries 0 and 100 for the alarm and 10 and 90 for the pre-alarm,
        // each with a "%" suffix that later splits remove.
        lowRHAlarmLimitSpinner.setSelection(0);
        editLowRHAlarmLimit.setText(lowRHAlarmLimitSpinnerItem[0] + "%");
        highRHAlarmLimitSpinner.setSelection(100);
        editHighRHAlarmLimit.setText(highRHAlarmLimitSpinnerItem[100] + "%");
        lowTempPreAlarmLimitSpinner.setSelection(defaultTempPositions[2]);
        editLowTempPreAlarmLimit.setText(Integer.parseInt(lowTempPreAlarmLimitSpinnerItem[defaultTempPositions[2]]) + unit);
        highTempPreAlarmLimitSpinner.setSelection(defaultTempPositions[3]);
        editHighTempPreAlarmLimit.setText(Integer.parseInt(highTempPreAlarmLimitSpinnerItem[defaultTempPositions[3]]) + unit);
        lowRHPreAlarmLimitSpinner.setSelection(10);
        editLowRHPreAlarmLimit.setText(lowRHPreAlarmLimitSpinnerItem[10] + "%");
        highRHPreAlarmLimitSpinner.setSelection(90);
        editHighRHPreAlarmLimit.setText(highRHPreAlarmLimitSpinnerItem[90] + "%");


        //euc-kr 기준 20byte를 넘는 글자를 지운다.
        editProductName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Measures the whole text in EUC-KR bytes, where an ASCII letter takes one byte and a
            // Hangul syllable takes two. So 20 ASCII letters fit but only 10 Hangul syllables.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if (s.toString().getBytes("euc-kr").length > 20) {
                        String userInput = s.toString();
                        // The last character just typed is dropped, and the cursor stays there.
                        String newString = userInput.substring(0, start + count - 1) + userInput.substring(start + count);
                        // setText runs this watcher again with the whole new text as the change.
                        // If the text is still over 20 bytes, as after a long paste, its final
                        // character is cut again, repeating until it fits.
                        editProductName.setText(newString);
                        Selection.setSelection((Editable) editProductName.getText(), start + count - 1);

                        // A second over-long input within 1000 ms of the last accepted click is
                        // still trimmed but shows no toast.
                        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                            return;
                        }
                        lastClickTime = SystemClock.elapsedRealtime();
                        Toast.makeText(PreparedPlusSettingActivity.this, getString(R.string.please_input_letters_less_than_20), Toast.LENGTH_SHORT).show();
                    }
                } catch (UnsupportedEncodingException e) {
                    // If the platform does not support the euc-kr charset, the trace is printed
                    // and the text is left unchecked.
                    e.printStackTrace();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Limits the product number to ASCII letters and digits. beforeTextChanged saves the full
        // text before each change, and any inserted character outside that set puts the whole
        // field back to the saved text.
        editProductNumber.addTextChangedListener(new TextWatcher() {
            String preText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                preText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A change that leaves the text equal to preText, or any change while the field is
                // not focusable, is accepted without a character check.
                if (s.toString().equals(preText)) {
                } else if (!editProductNumber.isFocusable()) {
                } else {
                    String text = s.toString();
                    if (0 < s.length()) {
                        // Only the characters this change inserted, indexes start to
                        // start+count-1, are checked. Each test uses exclusive bounds one step
                        // outside '0'-'9', 'A'-'Z' and 'a'-'z', so every other character,
                        // including a space, counts as invalid.
                        for (int i = start; i < start + count; i++) {
                            //특수기호 처리
                            if (('/' < text.charAt(i) && ':' > text.charAt(i))
                                    || ('@' < text.charAt(i) && '[' > text.charAt(i))
                                    || ('`' < text.charAt(i) && '{' > text.charAt(i))) {

                            } else {
                                // The revert discards the whole change, not just the bad
                                // character. Pasting "AB-1" after "X" gives back "X".
                                editProductNumber.setText(preText);
                                // Because the toast is throttled, a return here ends the loop, so
                                // at most one toast appears per second however many bad characters
                                // arrive.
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

        //선택한 설정만 입력하는 경우
        LinearLayout preset_onclick_delay = findViewById(R.id.preset_onclick_delay);
        LinearLayout preset_onclick_temp = findViewById(R.id.preset_onclick_temp);
        LinearLayout preset_onclick_rh = findViewById(R.id.preset_onclick_rh);
        LinearLayout preset_onclick_preTemp = findViewById(R.id.preset_onclick_preTemp);
        LinearLayout preset_onclick_preRh = findViewById(R.id.preset_onclick_preRh);

        // Each click builds a new dialog around the same delay_view and replaces both spinner
        // listeners. The staged labels carry over from the previous opening.
        preset_onclick_delay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(PreparedPlusSettingActivity.this);

                // The first callback after the view is laid out shows entry 30, matching the
                // default set in onCreate. Later callbacks show the chosen entry.
                loggingDelaySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (loggingDelaySpinnerFlag) {
                            loggingDelayNumber.setText(loggingDelaySpinnerItem[30]);
                            loggingDelaySpinnerFlag = false;
                        } else {
                            loggingDelaySpinner.setSelection(position);
                            loggingDelayNumber.setText(loggingDelaySpinnerItem[position]);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                // Same pattern for the unit spinner, with entry 1 as its first-callback default.
                loggingDelayUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (loggingDelayUnitSpinnerFlag) {
                            loggingDelayUnit.setText(loggingDelayUnitSpinnerItem[1]);
                            loggingDelayUnitSpinnerFlag = false;
                        } else {
                            loggingDelayUnitSpinner.setSelection(position);
                            loggingDelayUnit.setText(loggingDelayUnitSpinnerItem[position]);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                // Joins number and unit text exactly as onCreate did. The save stores this text
                // unchanged.
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        editLoggingDelay.setText(loggingDelayNumber.getText().toString() + loggingDelayUnit.getText().toString());
                        dialogInterface.dismiss();
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // After dismissal the view still belongs to the previous dialog's window, and a
                // view with a parent cannot be added again. So it is detached before setView.
                if (delay_view.getParent() != null) {
                    ((ViewGroup) delay_view.getParent()).removeView(delay_view);
                }
                builder.setView(delay_view);
                builder.create().show();
            }
        });

        // Sets the alarm pair and, when the gap is wide enough, also derives and sets the
        // pre-alarm pair on the main screen.
        preset_onclick_temp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(PreparedPlusSettingActivity.this);
                lowTempAlarmLimitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The first callback shows the default at defaultTempPositions[0], not the
                        // position the spinner reports. Both are the same index because of the
                        // setSelection call in onCreate.
                        if (lowTempAlarmLimitSpinnerFlag) {
                            lowTempAlarmLimit.setText(Integer.parseInt(lowTempAlarmLimitSpinnerItem[defaultTempPositions[0]]) + unit);
                            lowTempAlarmLimitSpinnerFlag = false;
                        } else {
                            lowTempAlarmLimitSpinner.setSelection(position);
                            lowTempAlarmLimit.setText(Integer.parseInt(lowTempAlarmLimitSpinnerItem[position]) + unit);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                // Same pattern as the low spinner, with defaultTempPositions[1] as its
                // first-callback index.
                highTempAlarmLimitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (highTempAlarmLimitSpinnerFlag) {
                            highTempAlarmLimit.setText(Integer.parseInt(highTempAlarmLimitSpinnerItem[defaultTempPositions[1]]) + unit);
                            highTempAlarmLimitSpinnerFlag = false;
                        } else {
                            highTempAlarmLimitSpinner.setSelection(position);
                            highTempAlarmLimit.setText(Integer.parseInt(highTempAlarmLimitSpinnerItem[position]) + unit);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                // The alarm labels are copied to the main screen before the gap check. So a pair
                // that is too narrow is still kept there, and only the pre-alarm update is
                // skipped; the save button rejects it later.
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        editLowTempAlarmLimit.setText(lowTempAlarmLimit.getText().toString());
                        editHighTempAlarmLimit.setText(highTempAlarmLimit.getText().toString());

                        // split("˚")[0] is the integer before the unit; for example "48˚F" gives
                        // 48.
                        int low = Integer.parseInt(editLowTempAlarmLimit.getText().toString().split("˚")[0]);
                        int high = Integer.parseInt(editHighTempAlarmLimit.getText().toString().split("˚")[0]);

                        int distance = high - low;

                        // With Fahrenheit, 40 to 48 has distance 8, which is below 9, so only the
                        // toast shows. With Celsius, 20 to 25 has distance 5 and passes.
                        if (distance < diff) {
                            Toast.makeText(PreparedPlusSettingActivity.this, getString(R.string.the_difference_between_high_and_low_must_be_5_at_least), Toast.LENGTH_SHORT).show();
                        } else {
                            // The pre-alarm band is pulled in from each end by a tenth of the gap,
                            // rounded up. For example, low 2 and high 8 give distance 6 and offset 1,
                            // so the pre-alarm is 3 to 7. Distance 25 gives offset 3.
                            int offset = (int) Math.ceil(distance / 10.0);
                            // low + offset + unit is evaluated left to right as integer addition first,
                            // then string concatenation. So 2+1 gives "3˚C", not "21˚C".
                            lowTempPreAlarmLimit.setText(low + offset + unit);
                            // The derived values need not be entries of the pre-alarm spinners.
                            // The pre-alarm dialog's first opening therefore shows this text
                            // rather than a spinner entry.
                            editLowTempPreAlarmLimit.setText(lowTempPreAlarmLimit.getText().toString());

                            highTempPreAlarmLimit.setText(high - offset + unit);
                            editHighTempPreAlarmLimit.setText(highTempPreAlarmLimit.getText().toString());
                        }

                        // The dialog closes on either branch, so a rejected gap gives no chance to
                        // fix it before closing.
                        dialogInterface.dismiss();
                    }
                });

                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                if (temp_view.getParent() != null) {
                    ((ViewGroup) temp_view.getParent()).removeView(temp_view);
                }
                builder.setView(temp_view);
                builder.create().show();
            }
        });

        // Humidity version of the alarm dialog, with the same copy-then-derive order and a fixed
        // minimum gap of 5.
        preset_onclick_rh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(PreparedPlusSettingActivity.this);
                // First callback shows entry 0, the onCreate default.
                lowRHAlarmLimitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (lowRHAlarmLimitSpinnerFlag) {
                            lowRHAlarmLimit.setText(lowRHAlarmLimitSpinnerItem[0] + "%");
                            lowRHAlarmLimitSpinnerFlag = false;
                        } else {
                            lowRHAlarmLimitSpinner.setSelection(position);
                            lowRHAlarmLimit.setText(lowRHAlarmLimitSpinnerItem[position] + "%");
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {


                    }
                });
                // First callback shows entry 100, the onCreate default.
                highRHAlarmLimitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (highRHAlarmLimitSpinnerFlag) {
                            highRHAlarmLimit.setText(highRHAlarmLimitSpinnerItem[100] + "%");
                            highRHAlarmLimitSpinnerFlag = false;
                        } else {
                            highRHAlarmLimitSpinner.setSelection(position);
                            highRHAlarmLimit.setText(highRHAlarmLimitSpinnerItem[position] + "%");
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });


                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        editLowRHAlarmLimit.setText(lowRHAlarmLimit.getText().toString());
                        editHighRHAlarmLimit.setText(highRHAlarmLimit.getText().toString());

                        // split("%")[0] removes the suffix; for example "80%" gives 80.
                        int low = Integer.parseInt(editLowRHAlarmLimit.getText().toString().split("%")[0]);
                        int high = Integer.parseInt(editHighRHAlarmLimit.getText().toString().split("%")[0]);

                        int distance = high - low;
                        // The humidity gap is always 5, whatever the temperature unit. For
                        // example, 40% to 44% is rejected.
                        if (distance < 5) {
                            Toast.makeText(PreparedPlusSettingActivity.this, getString(R.string.the_difference_between_high_and_low_must_be_5_at_least), Toast.LENGTH_SHORT).show();
                        } else {
                            // The same rule as for temperature applies: for example, 20% to 80%
                            // gives offset 6, so the pre-alarm is 26% to 74%.
                            int offset = (int) Math.ceil(distance / 10.0);
                            lowRHPreAlarmLimit.setText(low + offset + "%");
                            editLowRHPreAlarmLimit.setText(lowRHPreAlarmLimit.getText().toString());

                            highRHPreAlarmLimit.setText(high - offset + "%");
                            editHighRHPreAlarmLimit.setText(highRHPreAlarmLimit.getText().toString());
                        }
                        // As in the temperature dialog, the alarm pair stays on the main screen
                        // even when the gap check fails.
                        dialogInterface.dismiss();
                    }
                });

                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                if (rh_view.getParent() != null) {
                    ((ViewGroup) rh_view.getParent()).removeView(rh_view);
                }
                builder.setView(rh_view);
                builder.create().show();
            }
        });

        // Edits the temperature pre-alarm pair directly, without deriving anything from the alarm
        // pair.
        preset_onclick_preTemp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(PreparedPlusSettingActivity.this);
                // On the first opening the label copies the main screen's current pre-alarm text,
                // which may be a value the alarm dialog derived, instead of the spinner's entry.
                // The spinner itself still shows defaultTempPositions[2].
                lowTempPreAlarmLimitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (lowTempPreAlarmLimitSpinnerFlag) {
                            lowTempPreAlarmLimit.setText(editLowTempPreAlarmLimit.getText().toString());
                            lowTempPreAlarmLimitSpinnerFlag = false;
                        } else {
                            lowTempPreAlarmLimitSpinner.setSelection(position);
                            lowTempPreAlarmLimit.setText(Integer.parseInt(lowTempPreAlarmLimitSpinnerItem[position]) + unit);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                // Same first-opening rule for the high pre-alarm, copied from
                // editHighTempPreAlarmLimit.
                highTempPreAlarmLimitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (highTempPreAlarmLimitSpinnerFlag) {
                            highTempPreAlarmLimit.setText(editHighTempPreAlarmLimit.getText().toString());
                            highTempPreAlarmLimitSpinnerFlag = false;
                        } else {
                            highTempPreAlarmLimitSpinner.setSelection(position);
                            highTempPreAlarmLimit.setText(Integer.parseInt(highTempPreAlarmLimitSpinnerItem[position]) + unit);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                // No range check here. presetSaveButtonClick checks that the pre-alarm band lies
                // inside the alarm band.
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        editLowTempPreAlarmLimit.setText(lowTempPreAlarmLimit.getText().toString());
                        editHighTempPreAlarmLimit.setText(highTempPreAlarmLimit.getText().toString());

                        dialogInterface.dismiss();
                    }
                });

                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                if (pre_temp_view.getParent() != null) {
                    ((ViewGroup) pre_temp_view.getParent()).removeView(pre_temp_view);
                }
                builder.setView(pre_temp_view);
                builder.create().show();
            }
        });

        // Humidity counterpart of the temperature pre-alarm dialog, with the same first-opening
        // copy from the main labels.
        preset_onclick_preRh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(PreparedPlusSettingActivity.this);
                lowRHPreAlarmLimitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (lowRHPreAlarmLimitSpinnerFlag) {
                            lowRHPreAlarmLimit.setText(editLowRHPreAlarmLimit.getText().toString());
                            lowRHPreAlarmLimitSpinnerFlag = false;
                        } else {
                            lowRHPreAlarmLimitSpinner.setSelection(position);
                            lowRHPreAlarmLimit.setText(lowRHPreAlarmLimitSpinnerItem[position] + "%");
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                highRHPreAlarmLimitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (highRHPreAlarmLimitSpinnerFlag) {
                            highRHPreAlarmLimit.setText(editHighRHPreAlarmLimit.getText().toString());
                            highRHPreAlarmLimitSpinnerFlag = false;
                        } else {
                            highRHPreAlarmLimitSpinner.setSelection(position);
                            highRHPreAlarmLimit.setText(highRHPreAlarmLimitSpinnerItem[position] + "%");
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                // Copies without checks, leaving validation to the save button.
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        editLowRHPreAlarmLimit.setText(lowRHPreAlarmLimit.getText().toString());
                        editHighRHPreAlarmLimit.setText(highRHPreAlarmLimit.getText().toString());

                        dialogInterface.dismiss();
                    }
                });

                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                if (pre_rh_view.getParent() != null) {
                    ((ViewGroup) pre_rh_view.getParent()).removeView(pre_rh_view);
                }
                builder.setView(pre_rh_view);
                builder.create().show();
            }
        });

        //현재시간 저장
        long currentTime = System.currentTimeMillis();
        // The recorded time is when this screen was created, not when OK is pressed in the save
        // dialog, which appends it to the "currentTime" list.
        Date mReDate = new Date(currentTime);
        // The pattern uses the device's default locale and time zone, giving text such as
        // "yyyy/MM/dd HH:mm:ss" filled in with those.
        SimpleDateFormat mResultFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        fileCurrentTime = mResultFormat.format(mReDate);
    }

    //이전으로
    public void preSetBackBtnClick(View view) {
        // This button and the system back key both cancel the timer and return to
        // PreparedSettingBarcodeActivity. They finish this screen, so nothing entered is kept.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        timeCheck_Timer.cancel();
        Intent preSetBarCodeIntent = new Intent(PreparedPlusSettingActivity.this, PreparedSettingBarcodeActivity.class);
        startActivity(preSetBarCodeIntent);
        finish();
    }

    //저장
    public void presetSaveButtonClick(View view) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        // Each label is split on its unit symbol and only element [0] is read. Empty labels are
        // caught by the length checks before any parse runs, because the else-if chain stops at
        // its first match.
        String lowTemp[] = editLowTempAlarmLimit.getText().toString().split("˚");
        String highTemp[] = editHighTempAlarmLimit.getText().toString().split("˚");
        String lowRH[] = editLowRHAlarmLimit.getText().toString().split("%");
        String highRH[] = editHighRHAlarmLimit.getText().toString().split("%");

        String lowPreTemp[] = editLowTempPreAlarmLimit.getText().toString().split("˚");
        String highPreTemp[] = editHighTempPreAlarmLimit.getText().toString().split("˚");
        String lowPreRH[] = editLowRHPreAlarmLimit.getText().toString().split("%");
        String highPreRH[] = editHighRHPreAlarmLimit.getText().toString().split("%");

        //이름, 번호 중복검사
        preparedSettingAdapter = new PreparedSettingAdapter();
        // Number of stored presets, or -1 when none are stored. The count check below compares it
        // with Constants.MAX_SIZE.
        int presetCount = -1;
        boolean nameExists = false;
        boolean numberExists = false;
        String currentProducts = userSetPreferences.getString("productName", "");
        String currentValues = userSetPreferences.getString("productNumber", "");
        // Until the first save, "productName" is absent and the default is the literal "". Then
        // presetCount stays -1 and no duplicate scan runs.
        if (currentProducts != "") {
            // The stored lists are parallel: index i of every key belongs to the same preset.
            String products[] = currentProducts.split("@#%");
            String values[] = currentValues.split("@#%");
            presetCount = products.length;
            for (int i = 0; i < presetCount; i++) {
                // Names are compared with every space removed, so "Box A" and "BoxA" count as the
                // same. Numbers must match exactly, spaces included.
                String product = products[i].replaceAll(" ","");
                String typedName = editProductName.getText().toString().replaceAll(" ","");
                if (product.equals(typedName)) {
                    nameExists = true;
                }
                if (values[i].equals(editProductNumber.getText().toString())) {
                    numberExists = true;
                }
            }
        }


        //7개이상 등록부터
        if (presetCount >= Constants.MAX_SIZE) {
            // Only the first failing check is reported, in this order: preset count, duplicates,
            // empty fields, low above high, the minimum gaps, then pre-alarm inside alarm.
            Toast.makeText(getApplicationContext(), getString(R.string.no_more_registration_up_to_7_device_presets_are_possible), Toast.LENGTH_SHORT).show();
        } else if (nameExists) {
            Toast.makeText(getApplicationContext(), getString(R.string.the_same_product_name_exists), Toast.LENGTH_SHORT).show();
        } else if (numberExists) {
            Toast.makeText(getApplicationContext(), getString(R.string.the_same_product_number_exists), Toast.LENGTH_SHORT).show();
        } else if (editProductName.length() == 0) {
            Toast.makeText(getApplicationContext(), getString(R.string.please_input_product_name), Toast.LENGTH_SHORT).show();
        } else if (editProductNumber.length() == 0) {
            Toast.makeText(getApplicationContext(), getString(R.string.please_input_product_number), Toast.LENGTH_SHORT).show();
        } else if (editLoggingInterval.length() == 0) {
            Toast.makeText(getApplicationContext(), getString(R.string.please_set_logging_interval), Toast.LENGTH_SHORT).show();
        } else if (editLoggingDelay.length() == 0) {
            Toast.makeText(getApplicationContext(), getString(R.string.please_set_logging_delay), Toast.LENGTH_SHORT).show();
        } else if (editLowTempAlarmLimit.length() == 0) {
            Toast.makeText(getApplicationContext(), getString(R.string.please_set_low_temp_in_alert_settings), Toast.LENGTH_SHORT).show();
        } else if (editHighTempAlarmLimit.length() == 0) {
            Toast.makeText(getApplicationContext(), getString(R.string.please_set_high_temp_in_alert_settings), Toast.LENGTH_SHORT).show();
        } else if (editLowRHAlarmLimit.length() == 0) {
            Toast.makeText(getApplicationContext(), getString(R.string.please_set_low_rh_in_alert_settings), Toast.LENGTH_SHORT).show();
        } else if (editHighRHAlarmLimit.length() == 0) {
            Toast.makeText(getApplicationContext(), getString(R.string.please_set_high_rh_in_alert_settings), Toast.LENGTH_SHORT).show();
        } else if (editLowTempPreAlarmLimit.length() == 0) {
            Toast.makeText(getApplicationContext(), getString(R.string.please_set_low_temp_in_prealarm_settings), Toast.LENGTH_SHORT).show();
        } else if (editHighTempPreAlarmLimit.length() == 0) {
            Toast.makeText(getApplicationContext(), getString(R.string.please_set_high_temp_in_prealarm_settings), Toast.LENGTH_SHORT).show();
        } else if (editLowRHPreAlarmLimit.length() == 0) {
            Toast.makeText(getApplicationContext(), getString(R.string.please_set_low_rh_in_prealarm_settings), Toast.LENGTH_SHORT).show();
        } else if (editHighRHPreAlarmLimit.length() == 0) {
            Toast.makeText(getApplicationContext(), getString(R.string.please_set_high_rh_in_prealarm_settings), Toast.LENGTH_SHORT).show();
        } else if (Integer.parseInt(lowTemp[0]) > Integer.parseInt(highTemp[0])) {
            Toast.makeText(this, getString(R.string.highlow_temp_in_alert_settings_is_not_valid), Toast.LENGTH_SHORT).show();
        } else if (Integer.parseInt(lowRH[0]) > Integer.parseInt(highRH[0])) {
            Toast.makeText(this, getString(R.string.highlow_rh_in_alert_settings_is_not_valid), Toast.LENGTH_SHORT).show();
        } else if (Integer.parseInt(lowPreTemp[0]) > Integer.parseInt(highPreTemp[0])) {
            Toast.makeText(this, getString(R.string.highlow_temp_in_prealarm_settings_is_not_valid), Toast.LENGTH_SHORT).show();
        } else if (Integer.parseInt(lowPreRH[0]) > Integer.parseInt(highPreRH[0])) {
            Toast.makeText(this, getString(R.string.highlow_rh_in_prealarm_settings_is_not_valid), Toast.LENGTH_SHORT).show();
        } else if (Integer.parseInt(highTemp[0]) - Integer.parseInt(lowTemp[0]) < diff) {
            // The gap rule covers only the alarm pairs. Containment of the pre-alarm is inclusive,
            // so a pre-alarm low equal to the alarm low passes.
            Toast.makeText(this, getString(R.string.the_difference_between_high_and_low_must_be_5_at_least), Toast.LENGTH_SHORT).show();
        } else if (Integer.parseInt(highRH[0]) - Integer.parseInt(lowRH[0]) < 5) {
            Toast.makeText(this, getString(R.string.the_difference_between_high_and_low_must_be_5_at_least), Toast.LENGTH_SHORT).show();
        } else if (Integer.parseInt(lowPreTemp[0]) < Integer.parseInt(lowTemp[0])) {
            Toast.makeText(this, getString(R.string.the_set_range_of_the_pre_alarm_must_be_within_the_set_range_of_the_default_alarm), Toast.LENGTH_SHORT).show();
        } else if (Integer.parseInt(highPreTemp[0]) > Integer.parseInt(highTemp[0])) {
            Toast.makeText(this, getString(R.string.the_set_range_of_the_pre_alarm_must_be_within_the_set_range_of_the_default_alarm), Toast.LENGTH_SHORT).show();
        } else if (Integer.parseInt(lowPreRH[0]) < Integer.parseInt(lowRH[0])) {
            Toast.makeText(this, getString(R.string.the_set_range_of_the_pre_alarm_must_be_within_the_set_range_of_the_default_alarm), Toast.LENGTH_SHORT).show();
        } else if (Integer.parseInt(highPreRH[0]) > Integer.parseInt(highRH[0])) {
            Toast.makeText(this, getString(R.string.the_set_range_of_the_pre_alarm_must_be_within_the_set_range_of_the_default_alarm), Toast.LENGTH_SHORT).show();
        } else {
            // Nothing is written until OK in this confirm dialog. Cancel leaves every field as it
            // is.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.device_presets_complete));
            builder.setMessage(getString(R.string.do_you_complete));
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Name, number, interval and delay are stored as displayed. Temperatures go
                    // through toSaveFormat, and humidity values lose their "%".
                    fileProductName = editProductName.getText().toString();
                    fileProductNumber = editProductNumber.getText().toString();
                    fileLoggingInterval = editLoggingInterval.getText().toString();
                    fileLoggingDelay = editLoggingDelay.getText().toString();

                    fileLowTempAlarmLimit = editLowTempAlarmLimit.getText().toString();
                    String []splitLow = fileLowTempAlarmLimit.split("˚");
                    // For example, "25˚C" becomes "2500" and "77˚F" also becomes "2500", so stored
                    // temperatures share one scale whatever the display unit.
                    fileLowTempAlarmLimit = toSaveFormat(Integer.parseInt(splitLow[0]),unit);

                    fileHighTempAlarmLimit = editHighTempAlarmLimit.getText().toString();
                    String []splitHigh = fileHighTempAlarmLimit.split("˚");
                    fileHighTempAlarmLimit = toSaveFormat(Integer.parseInt(splitHigh[0]),unit);

                    fileLowRHAlarmLimit = editLowRHAlarmLimit.getText().toString();
                    String []splitLowRH = fileLowRHAlarmLimit.split("%");
                    // Stored as the bare integer text; for example "60%" becomes "60".
                    fileLowRHAlarmLimit = splitLowRH[0];

                    fileHighRHAlarmLimit = editHighRHAlarmLimit.getText().toString();
                    String []splitHighRH = fileHighRHAlarmLimit.split("%");
                    fileHighRHAlarmLimit = splitHighRH[0];

                    fileLowTempPreAlarmLimit = editLowTempPreAlarmLimit.getText().toString();
                    String []splitLowPre = fileLowTempPreAlarmLimit.split("˚");
                    fileLowTempPreAlarmLimit = toSaveFormat(Integer.parseInt(splitLowPre[0]),unit);

                    fileHighTempPreAlarmLimit = editHighTempPreAlarmLimit.getText().toString();
                    String []splitHighPre = fileHighTempPreAlarmLimit.split("˚");
                    fileHighTempPreAlarmLimit = toSaveFormat(Integer.parseInt(splitHighPre[0]),unit);

                    fileLowRHPreAlarmLimit = editLowRHPreAlarmLimit.getText().toString();
                    String []splitLowPreRH = fileLowRHPreAlarmLimit.split("%");
                    fileLowRHPreAlarmLimit = splitLowPreRH[0];

                    fileHighRHPreAlarmLimit = editHighRHPreAlarmLimit.getText().toString();
                    String []splitHighPreRH = fileHighRHPreAlarmLimit.split("%");
                    fileHighRHPreAlarmLimit = splitHighPreRH[0];

                    // When presets exist, each new value is appended after "@#%", so all thirteen
                    // keys gain one entry at the same index. On the first save each key holds a
                    // single value with no separator.
                    if (userSetPreferences.contains("productName")) {
                        fileProductName = userSetPreferences.getString("productName", "") + "@#%" + fileProductName;
                        fileProductNumber = userSetPreferences.getString("productNumber", "") + "@#%" + fileProductNumber;
                        fileLoggingInterval = userSetPreferences.getString("loggingInterval", "") + "@#%" + fileLoggingInterval;
                        fileLoggingDelay = userSetPreferences.getString("loggingDelay", "") + "@#%" + fileLoggingDelay;
                        fileLowTempAlarmLimit = userSetPreferences.getString("lowTempAlarmLimit", "") + "@#%" + fileLowTempAlarmLimit;
                        fileHighTempAlarmLimit = userSetPreferences.getString("highTempAlarmLimit", "") + "@#%" + fileHighTempAlarmLimit;
                        fileLowRHAlarmLimit = userSetPreferences.getString("lowRHAlarmLimit", "") + "@#%" + fileLowRHAlarmLimit;
                        fileHighRHAlarmLimit = userSetPreferences.getString("highRHAlarmLimit", "") + "@#%" + fileHighRHAlarmLimit;
                        fileLowTempPreAlarmLimit = userSetPreferences.getString("lowTempPreAlarmLimit", "") + "@#%" + fileLowTempPreAlarmLimit;
                        fileHighTempPreAlarmLimit = userSetPreferences.getString("highTempPreAlarmLimit", "") + "@#%" + fileHighTempPreAlarmLimit;
                        fileLowRHPreAlarmLimit = userSetPreferences.getString("lowRHPreAlarmLimit", "") + "@#%" + fileLowRHPreAlarmLimit;
                        fileHighRHPreAlarmLimit = userSetPreferences.getString("highRHPreAlarmLimit", "") + "@#%" + fileHighRHPreAlarmLimit;
                        fileCurrentTime = userSetPreferences.getString("currentTime", "") + "@#%" + fileCurrentTime;
                    }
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
                    // apply queues the disk write without waiting. The in-memory preferences
                    // already hold the new lists, so a screen opened next reads them.
                    userSetEditor.apply();
                    dialogInterface.dismiss();
                    // Cancelled before leaving so the task cannot open the auto-sync screen after
                    // this one is gone.
                    timeCheck_Timer.cancel();
                    Intent preSetBarCodeIntent = new Intent(PreparedPlusSettingActivity.this, PreparedSettingBarcodeActivity.class);
                    startActivity(preSetBarCodeIntent);
                    finish();
                    Toast.makeText(getApplicationContext(), getString(R.string.complete), Toast.LENGTH_SHORT).show();
                    // finish() only requests the finish, so this assignment still runs, after the
                    // preset has been written.
                    saveFlag = true;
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

    //백버튼
    @Override
    public void onBackPressed() {
        // Uses the same shared 1000 ms throttle as the buttons and the input toasts.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        timeCheck_Timer.cancel();
        Intent preSetBarCodeIntent = new Intent(PreparedPlusSettingActivity.this, PreparedSettingBarcodeActivity.class);
        startActivity(preSetBarCodeIntent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen destroyed without leaving through its buttons (rotation, the system) stops its
        // timer too, so the task cannot start the auto-sync screen for it later.
        timeCheck_Timer.cancel();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches that no view consumed arrive here. Each accepted one moves lastClickTime,
        // which delays the next button press by up to a second.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return false;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        TimerCount = 0;
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch delivered to this window resets the idle count before normal dispatch.
        // Touches inside an open dialog go to the dialog's own window and do not pass through
        // here.
        TimerCount = 0;

        return super.dispatchTouchEvent(event);
    }

    //자동 수신 목록이 있을 때 180초 넘게 입력이 없으면 자동동기화 화면으로 이동
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            // Runs on the Timer thread, not the UI thread. The count grows only while the
            // auto-receive list has entries and holds its value while the list is empty.
            if (global.getAuto_recv_list().size() > 0) {
                // Only this thread increments the count, and the UI thread writes 0. volatile
                // makes each write visible to the other thread.
                TimerCount++;
                Log.d("PreparedPlusSetting의 autoSync_timerCount", TimerCount + "초 지남");


                // With one tick per second, the switch happens on the 181st tick in a row without
                // a touch.
                if (TimerCount > 180) {
                    // Cancelled first so no later tick can start a second auto-sync screen.
                    timeCheck_Timer.cancel();
                    Intent AutoSync_intent = new Intent(getApplicationContext(), AutoSyncActivity.class);
                    startActivity(AutoSync_intent);
                    finish();
                }
            }
        }
    };

    /**
     * Returns the temperature as hundredths of a degree Celsius in a decimal string. Celsius is
     * multiplied by 100, so 25 gives "2500". Fahrenheit is converted as (F - 32) * 5 / 9 in float,
     * times 100, then cast to int, which truncates toward zero: 77 gives "2500", 33 gives "55" and
     * 31 gives "-55".
     */
    public String toSaveFormat(int originalData, String unit) {
        int result = 0;
        // Compared by equals with unit_F. Any other unit string, including unit_C, takes the
        // Celsius path.
        if(unit.equals(unit_F)){
            result = (int)((float)(originalData - 32) * 5 / 9 * 100);
        }else{
            result = originalData * 100;
        }
        return Integer.toString(result);
    }
}
