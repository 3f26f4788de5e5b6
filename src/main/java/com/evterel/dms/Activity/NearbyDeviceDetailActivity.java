/*
 * Shows the details of one nearby device chosen from NearbyDeviceActivity: its name and address, a
 * temperature and humidity line chart, and buttons that hand the device on to ConnectActivity.
 * onCreate reads the intent extras (name, address, status, list position), binds the views and
 * picks the temperature unit from shared preferences, and the name and address are written only
 * once the enter transition has ended. SetGraph is public and builds the chart from three parallel
 * lists of temperature, humidity and time values, while the two checkboxes only set flags that
 * SetGraph reads on its next call. Many fields are public static and point at the newest instance,
 * and the navigation methods share a one-second tap debounce through lastClickTime.
 */
package com.evterel.dms.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.evterel.dms.Adapter.NearbyDeviceAdapter;
import com.evterel.dms.Graph.GraphMarkerView2;
import com.evterel.dms.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NearbyDeviceDetailActivity extends AppCompatActivity {
    // Nearby Device List Info

    public static NearbyDeviceAdapter adapter;
    /**
     * Set to this in onCreate, so it refers to the most recently created instance.
     */
    public static Context mContext;
    /**
     * Elapsed-realtime of the last accepted tap; onOptionsItemSelected, connection and sendEmail
     * each ignore taps less than 1000 ms after it, then update it.
     */
    private long lastClickTime = 0;
    /**
     * True while this screen is paused; cleared again in onCreate, onResume and
     * FinishAfterTransition.
     */
    public static boolean stopFlag;

    /**
     * List position taken from the intent, or -1 when the extra is absent.
     */
    public static int position;
    /**
     * Device status from the intent, 0 when absent; 0 shows the email button and makes SetGraph
     * draw no data, while 2 sets the same no-data text but still plots.
     */
    public int status = 0;
    public static int rssi;
    public static String mac;
    String deviceName;
    public TextView listView_detail_mac;
    public TextView listView_detail_name;

    /**
     * Public static, so these views can be reached without an instance; each onCreate rebinds them
     * to the newest layout.
     */
    public static LinearLayout listView_detail_pastAlarm_ll;
    public static LinearLayout listView_detail_pastAlarm_ll2;
    public static TextView listView_detail_syncTime;
    public static TextView listView_detail_pastAlarm;
    public static TextView listView_detail_rssiStrength;
    public static ImageView listView_detail_rssiImage;
    public static TextView listView_detail_activeTimeAfter;
    public static TextView listView_detail_activeTime;
    public static TextView listView_detail_temp;
    public static TextView listView_detail_humid;
    public static TextView listView_detail_battery;
    public static ImageView listView_detail_batteryImage;
    public static TextView listView_detail_syncTimeAfter;

    // Email 전송 Button
    Button btn_send_email;

    // Tool Bar
    private Toolbar nearbyDeviceDetailToolbar;

    // 온도, 습도 그래프
    private LinearLayout lineChartLayout;
    /**
     * Bound in SetGraph rather than onCreate, so it stays null until SetGraph has run.
     */
    public static LineChart lineChart;
    LineDataSet lineDataSet_temp;
    LineDataSet lineDataSet_humid;
    private CheckBox checkbox_temp;
    private CheckBox checkbox_humid;

    /**
     * These three lists are filled at matching indices: entry i of each belongs to sample i, and
     * entries_time holds the HH:mm:ss label the x-axis formatter looks up by that index.
     */
    List<Entry> entries_temp;
    List<String> entries_time;
    List<Entry> entries_humid;

    String st_temperature;
    String st_humidity;

    /**
     * Suffix for the temperature legend and data set label, chosen in onCreate from the stored
     * preference.
     */
    String unit;
    String unit_C = "˚C";
    String unit_F = "˚F";

    /**
     * Mirror the two checkboxes; both start true and decide which data sets SetGraph adds and
     * which y-axes it shows.
     */
    boolean checkbox_temp_flag;
    boolean checkbox_humid_flag;
    /**
     * Set when a checkbox is unchecked so that SetGraph clears any highlighted point once and then
     * resets it to false.
     */
    boolean highlightValue_flag;
    GraphMarkerView2 marker;

    // 사용자 설정 관련
    private SharedPreferences userSetPreferences;
    private SharedPreferences.Editor userSetEditor;

    /**
     * Fills the name and address only after the enter transition completes, using the values
     * getData stored during onCreate.
     */
    @SuppressLint("ResourceAsColor")
    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();
        setInit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_device_listview_detail);
        mContext = this;
        // Takes the adapter held statically by NearbyDeviceActivity.
        adapter = NearbyDeviceActivity.nearbyDeviceAdapter;

        listView_detail_pastAlarm_ll = findViewById(R.id.listView_detail_pastAlarm_ll);
        listView_detail_pastAlarm_ll2 = findViewById(R.id.listView_detail_pastAlarm_ll2);
        listView_detail_syncTime = findViewById(R.id.listView_detail_syncTime);
        listView_detail_pastAlarm = findViewById(R.id.listView_detail_pastAlarm);
        listView_detail_rssiStrength = findViewById(R.id.listView_detail_rssiStrength);
        listView_detail_rssiImage = findViewById(R.id.listView_detail_rssiImage);
        listView_detail_activeTimeAfter = findViewById(R.id.listView_detail_activeTimeAfter);
        listView_detail_activeTime = findViewById(R.id.listView_detail_activeTime);
        listView_detail_temp = findViewById(R.id.listView_detail_temp);
        listView_detail_battery = findViewById(R.id.listView_detail_battery);
        listView_detail_batteryImage = findViewById(R.id.listView_detail_batteryImage);
        listView_detail_syncTimeAfter = findViewById(R.id.listView_detail_syncTimeAfter);
        listView_detail_humid = findViewById(R.id.listView_detail_humid);
        listView_detail_name = findViewById(R.id.listView_detail_name);
        listView_detail_mac = findViewById(R.id.listView_detail_mac);

        checkbox_temp = findViewById(R.id.checkbox_temp);
        checkbox_humid = findViewById(R.id.checkbox_humid);

        // using toolbar as ActionBar
        nearbyDeviceDetailToolbar = findViewById(R.id.listView_detail_toolbar);
        setSupportActionBar(nearbyDeviceDetailToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        // Home key left title blank
        getSupportActionBar().setTitle("");

        // 온도, 습도 CheckBox default check state
        checkbox_temp_flag = true;
        checkbox_humid_flag = true;

        // 온도 CheckBox 클릭시
        checkbox_temp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //온도 CheckBox 체크시
                if (checkbox_temp.isChecked()) {
                    // Only the flags change here; the chart is rebuilt with them on the next
                    // SetGraph call.
                    checkbox_temp_flag = true;
                    highlightValue_flag = false;
                }
                //온도 CheckBox 미체크시
                else {
                    checkbox_temp_flag = false;
                    highlightValue_flag = true;
                }
            }
        });

        // 습도 CheckBox 클릭시
        checkbox_humid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //습도 CheckBox 체크시
                if (checkbox_humid.isChecked()) {
                    checkbox_humid_flag = true;
                    highlightValue_flag = false;
                }
                //습도 CheckBox 미체크시
                else {
                    checkbox_humid_flag = false;
                    highlightValue_flag = true;
                }
            }
        });
        // Get data from nearby Device Page using intent
        getData();
        // status가 0일 때만 Email 버튼 표시
        btn_send_email = findViewById(R.id.send_email);
        // Relies on the status that getData has just read, so getData must run before this check.
        if (status == 0) {
            btn_send_email.setVisibility(View.VISIBLE);
        } else {
            btn_send_email.setVisibility(View.GONE);
        }

        // 설정상태 불러오기
        userSetPreferences = getSharedPreferences("FMS_SHARE_PREF", MODE_PRIVATE);
        userSetEditor = userSetPreferences.edit();
        // The stored value is compared with the layout id R.id.F; any other value, including the
        // default 0, selects Celsius.
        int preferredUnits = userSetPreferences.getInt("preferredUnits", 0);
        // 온도 단위 설정
        if (preferredUnits == R.id.F) {
            unit = unit_F;
        } else {

            unit = unit_C;
        }
        stopFlag = false;

    }

    /**
     * String.valueOf turns a missing name or address extra into the text "null" rather than null;
     * status defaults to 0 and position to -1.
     */
    private void getData() {
        Intent intent = getIntent();
        deviceName = String.valueOf(intent.getSerializableExtra("DEVICE_NAME"));
        mac = String.valueOf(intent.getSerializableExtra("DEVICE_ADDRESS"));
        status = intent.getIntExtra("DEVICE_STATUS", 0);
        position = intent.getIntExtra("position",-1);
    }

    /**
     * Strips the first "SKTS-DL_" from the name, so "SKTS-DL_A12" shows as "A12".
     */
    private void setInit() {
        listView_detail_name.setText(deviceName.replaceFirst("SKTS-DL_", ""));
        listView_detail_mac.setText(mac);

    }

    /**
     * Rebuilds the chart from listT, listH and listD, reading them by the same index i for every i
     * below listT.size(), so listH and listD must hold at least as many items as listT. With
     * status 0 it only sets the no-data text and returns; otherwise it plots the checked series,
     * labels the x-axis with times and fixes y-axis limits for a hidden series.
     */
    public void SetGraph(ArrayList listT, ArrayList listH, ArrayList listD, int status) {
        /*Temp Graph ------------*/
        lineChartLayout = findViewById(R.id.listView_detail_lineChart_ll);
        lineChart = findViewById(R.id.listView_detail_lineChart);

        if (status == 0) {
            lineChartLayout.setBackground(getResources().getDrawable(R.drawable.edge));
            lineChart.setNoDataText(getString(R.string.no_graph_no_active));
            lineChart.setNoDataTextColor(Color.BLACK);
            lineChart.invalidate();
            return;
        } else if (status == 2) {
            // Unlike status 0 this case does not return, so plotting continues below.
            lineChart.setNoDataText(getString(R.string.no_graph_no_active));
            lineChart.setNoDataTextColor(Color.BLACK);
            lineChart.invalidate();
        }

        // Stops here only when both lists are empty; the loop below is driven by listT's size
        // alone.
        if (listT.size() == 0 && listH.size() == 0)  //데이터가 없을 경우
        {
            lineChart.setNoDataText(getString(R.string.drawing_graphs));
            lineChart.setNoDataTextColor(Color.BLACK);
            lineChart.invalidate();
            return;
        }

        entries_temp = new ArrayList<>();
        entries_humid = new ArrayList<>();
        entries_time = new ArrayList<>();

        // 소수점 2자리 반올림, with a decimal point in any locale, as parseFloat reads it
        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        // Each listD item must be something SimpleDateFormat can format, such as a Date or a
        // Number of epoch milliseconds.
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        for (int i = 0; i < listT.size(); i++) {
            // For example, 23.456 formats to "23.46" and parses back to 23.46f; the x value of
            // each Entry is the index i, not the time.
            st_temperature = df.format(listT.get(i));
            st_humidity = df.format(listH.get(i));
            entries_temp.add(new Entry(i, Float.parseFloat(st_temperature)));
            entries_humid.add(new Entry(i, Float.parseFloat(st_humidity)));
            entries_time.add(timeFormat.format(listD.get(i)));
        }

        LineData lineData = new LineData();

        lineDataSet_temp = new LineDataSet(entries_temp, getString(R.string.temp) + "(" + unit + ")");
        lineDataSet_temp.setColor(Color.RED);
        lineDataSet_temp.setCircleColor(Color.RED);
        lineDataSet_temp.setHighLightColor(Color.parseColor("#11aa11"));
        lineDataSet_temp.setDrawValues(false);
        lineDataSet_temp.setLineWidth(1.5f);
        lineDataSet_temp.setCircleRadius(2.5f);
        lineDataSet_temp.setCircleColor(Color.parseColor("#FFFF0000"));
        lineDataSet_temp.setCircleColorHole(Color.RED);

        lineDataSet_humid = new LineDataSet(entries_humid, getString(R.string.rh) + "(%)");
        lineDataSet_humid.setColor(Color.BLUE);
        lineDataSet_humid.setCircleColor(Color.BLUE);
        lineDataSet_humid.setHighLightColor(Color.parseColor("#11aa11"));
        lineDataSet_humid.setDrawValues(false);
        lineDataSet_humid.setLineWidth(1.5f);
        lineDataSet_humid.setCircleRadius(1.5f);
        lineDataSet_humid.setCircleColor(Color.parseColor("#FF0000FF"));
        lineDataSet_humid.setCircleColorHole(Color.BLUE);

        // A custom legend replaces the automatic one, so both entries stay listed even when a
        // series is hidden and left out of lineData.
        Legend l = lineChart.getLegend();
        List<LegendEntry> legendEntries = l.getEntries();

        LegendEntry legTemp = new LegendEntry(getString(R.string.temp) + "(" + unit + ")", Legend.LegendForm.CIRCLE, 8f, 2f, null, Color.RED);
        LegendEntry legHumidity = new LegendEntry(getString(R.string.rh) + "(%)", Legend.LegendForm.CIRCLE, 5f, 2f, null, Color.BLUE);
        l.setCustom(new LegendEntry[]{legTemp, legHumidity});

        l.setEnabled(true);

        // A hidden series is never added to lineData, so getYMin and getYMax below cover only the
        // plotted series.
        if (checkbox_temp_flag == true) {
            lineDataSet_temp.setVisible(true);
            lineData.addDataSet(lineDataSet_temp);
        } else {
            lineDataSet_temp.setVisible(false);
        }

        if (checkbox_humid_flag == true) {
            lineDataSet_humid.setVisible(true);
            lineData.addDataSet(lineDataSet_humid);
        } else {
            lineDataSet_humid.setVisible(false);
        }

        lineChart.setData(lineData);

        Description desc = new Description();
        desc.setText("");
        lineChart.setDescription(desc);

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(Color.BLACK);
        xAxis.setGridColor(Color.parseColor("#FF555555"));
        xAxis.enableGridDashedLine(8f, 24f, 0f);

        // Axis values are entry indices: the float is truncated, so 3.7 picks label 3, and any
        // value past the end reuses the last label.
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                int value_i = (int) value;
                if (value_i >= entries_time.size()) {
                    return entries_time.get(entries_time.size() - 1);
                }
                return entries_time.get(value_i);
            }
        });

        YAxis yAxisLeft = lineChart.getAxisLeft();
        yAxisLeft.setTextColor(Color.RED);
        // Steps of 0.01 match the two-decimal rounding of the plotted values.
        yAxisLeft.setGranularity(0.01f);

        YAxis yAxisRight = lineChart.getAxisRight();
        yAxisRight.setTextColor(Color.BLUE);
        yAxisRight.setGranularity(0.01f);

        // The temperature and humidity blocks run in this order and the second can undo the first:
        // with both boxes checked, both axes are enabled with automatic limits; with only humidity
        // checked, the left limits set here are reset below and the right axis keeps the fixed
        // limits set here.
        if (checkbox_temp_flag == true) {
            yAxisLeft.setEnabled(true);
            yAxisRight.resetAxisMinimum();
            yAxisRight.resetAxisMaximum();
        } else {
            if (highlightValue_flag == true) {
                lineChart.highlightValue(null);
                highlightValue_flag = false;
            }
            yAxisLeft.setEnabled(false);
            // Pads the left axis 5% beyond the data: yMax 40 gives a maximum of 42 and yMax -10
            // gives -9.5; the minimum follows the same rule, so yMin 20 gives 19.
            if (lineChart.getYMax() < 0) {
                yAxisLeft.setAxisMaximum((float) (lineChart.getYMax() * 0.95));
            } else {
                yAxisLeft.setAxisMaximum((float) (lineChart.getYMax() * 1.05));
            }
            if (lineChart.getYMin() < 0) {
                yAxisLeft.setAxisMinimum((float) (lineChart.getYMin() * 1.05));
            } else {
                yAxisLeft.setAxisMinimum((float) (lineChart.getYMin() * 0.95));
            }
            // The right axis uses plain multipliers, so yMin 20 and yMax 40 give limits 19 to 42.
            yAxisRight.setAxisMinimum((float) (lineChart.getYMin() * 0.95));
            yAxisRight.setAxisMaximum((float) (lineChart.getYMax() * 1.05));
        }

        // With only temperature checked, the right axis was reset above and is hidden here, and
        // the left axis takes the padded limits below.
        if (checkbox_humid_flag == true) {
            yAxisRight.setEnabled(true);
            yAxisLeft.resetAxisMinimum();
            yAxisLeft.resetAxisMaximum();
        } else {
            if (highlightValue_flag == true) {
                lineChart.highlightValue(null);
                highlightValue_flag = false;
            }
            yAxisRight.setEnabled(false);
            // 5% outside the data on either side, below zero as well.
            yAxisLeft.setAxisMinimum((float) (lineChart.getYMin() - Math.abs(lineChart.getYMin()) * 0.05));
            yAxisLeft.setAxisMaximum((float) (lineChart.getYMax() + Math.abs(lineChart.getYMax()) * 0.05));
            yAxisRight.setAxisMinimum((float) (lineChart.getYMin() * 0.95));
            yAxisRight.setAxisMaximum((float) (lineChart.getYMax() * 1.05));
        }
        // A new marker is created on each SetGraph call and attached to the chart, which draws
        // highlighted values with it.
        marker = new GraphMarkerView2(this, R.layout.graph_marker_view2);

        marker.setChartView(lineChart);
        lineChart.setMarker(marker);
    }

    /*Temp Graph end ------------*/

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Within one second of the last accepted tap the item is reported as not handled and
        // nothing else happens.
        if ( (SystemClock.elapsedRealtime() - lastClickTime) < 1000){return false;}
        lastClickTime = SystemClock.elapsedRealtime();
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Finishes with the shared transition and clears NearbyDeviceActivity.choiceFlag.
            supportFinishAfterTransition();
            NearbyDeviceActivity.choiceFlag=false;
        }
        return super.onOptionsItemSelected(item);
    }

    // Back key pressed
    @Override
    public void onBackPressed(){
        // Same exit as the toolbar home button: shared transition, then choiceFlag cleared.
        supportFinishAfterTransition();
        NearbyDeviceActivity.choiceFlag=false;
        super.onBackPressed();
    }

    /**
     * Stops the beacon scan, resets NearbyDeviceActivity's scan fields and cancels its timer, then
     * opens ConnectActivity with the device and an email flag of false, finishing both this screen
     * and NearbyDeviceActivity. Nothing happens within the one-second debounce or when no device
     * is held.
     */
    public void connection(View view){
        if ( (SystemClock.elapsedRealtime() - lastClickTime) < 1000){return;}
        lastClickTime = SystemClock.elapsedRealtime();
        if(NearbyDeviceActivity.device==null) return;

        NearbyDeviceActivity.beaconService.stopScanning();

        NearbyDeviceActivity.isScan_ = false;
        NearbyDeviceActivity.scanTimer_ = 0;
        NearbyDeviceActivity.setscan_ = 0;
        NearbyDeviceActivity.timeCheck_Timer.cancel();

        Intent i = new Intent(getApplicationContext(), ConnectActivity.class);
        i.putExtra("DEVICE_STATUS", status);
        i.putExtra("DEVICE_NAME", deviceName);
        i.putExtra("DEVICE_ADDRESS", mac);
        i.putExtra("OBJECT",NearbyDeviceActivity.device);
        i.putExtra("EXTRAS_DEVICE_EMAIL_STATUS_RE", false);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);

        NearbyDeviceActivity.nearbyActivity.finish();

        finish();
    }

    /**
     * Makes the same hand-off as connection but with the email flag set to true, and it only stops
     * scanning, without resetting the scan fields or cancelling the timer.
     */
    public void sendEmail(View view){
        if ( (SystemClock.elapsedRealtime() - lastClickTime) < 1000){return;}
        lastClickTime = SystemClock.elapsedRealtime();
        if(NearbyDeviceActivity.device==null) return;
        NearbyDeviceActivity.beaconService.stopScanning();

        Intent i = new Intent(getApplicationContext(), ConnectActivity.class);
        i.putExtra("DEVICE_STATUS", status);
        i.putExtra("DEVICE_NAME", deviceName);
        i.putExtra("DEVICE_ADDRESS", mac);
        i.putExtra("OBJECT",NearbyDeviceActivity.device);
        i.putExtra("EXTRAS_DEVICE_EMAIL_STATUS_RE", true);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);

        NearbyDeviceActivity.nearbyActivity.finish();

        finish();
    }
    /**
     * Finishes with the shared transition and clears stopFlag.
     */
    public void FinishAfterTransition() {
        supportFinishAfterTransition();
        stopFlag = false;
    }

    @Override
    protected void onPause(){
        stopFlag = true;
        super.onPause();
    }

    @Override
    protected void onResume(){
        stopFlag = false;
        // Resets NearbyDeviceActivity.preViewStopCount each time this screen returns to the
        // foreground.
        NearbyDeviceActivity.preViewStopCount=0;
        super.onResume();
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
