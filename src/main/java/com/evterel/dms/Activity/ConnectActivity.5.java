/*
 * Builds a logged temperature and humidity history into chart series, per-sample table rows and
 * summary statistics. Graph walks the shared static graphData list once, in order. For each sample
 * it converts the temperature to the display unit, shifts the timestamp by the chosen time zone
 * and adds one chart point per series. It also creates a coloured table row and updates running
 * totals, minima, maxima and the out-of-range flags. Finished header rows and data rows are posted
 * to bHandler with distinct message codes, and message 77 is always sent last, whether or not the
 * rebuild ran.
 */
package com.evterel.dms.Activity;

import android.graphics.Color;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.evterel.dms.BleService.FMSUpDataPro;
import com.evterel.dms.BleService.SavedLoggingData;
import com.evterel.dms.Graph.GraphMarkerView;
import com.evterel.dms.R;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Screen that shows the graph and the tabular log for one logging session; fields hold the
 * widgets, thresholds and running statistics that Graph fills in a single pass.
 */
public class ConnectActivity extends AppCompatActivity implements OnMapReadyCallback, OnChartValueSelectedListener {

    /**
     * Selects how timestamps are shifted and labelled: 0 uses myTimeZone, 1 gives the "(KST)"
     * label, 2 gives "(UTC)", and any other value labels with myTimeZone_value_select. Modes 1 and
     * up take the offset from timezone_list_value at this index. Being static, the choice is
     * shared by every instance of the activity.
     */
    public static int timezone_list_number_ConnectActivity=0;
    /**
     * Holds the kind of the latest out-of-range temperature seen in the table pass, not the worst
     * one; it is reset to 0 only when Graph starts a rebuild.
     */
    private int sensingTempFlag;    //온도 이탈유무 0: 정상, 1: 하한 이탈, 2: 상한 이탈
    private int sensingHumidFlag;   //습도 이탈유무 0: 정상, 1: 하한 이탈, 2: 상한 이탈
    /**
     * Set from the device thresholds after conversion to the display unit, so they compare
     * directly with converted sample temperatures.
     */
    float setting_temp_min;      //온도범위 하한 (표시 단위)
    float setting_temp_max;      //온도범위 상한 (표시 단위)
    /**
     * Humidity thresholds are used as read from upDataPro, with no unit conversion.
     */
    float setting_humid_min;     //그래프 표현 습도범위 하한
    float setting_humid_max;     //그래프 표현 습도범위 상한
    SimpleDateFormat simpleDateFormat_year;
    SimpleDateFormat graph_simpleDateFormat;
    /**
     * Chart series rebuilt on every initialising call; each Entry uses the sample index as x, so
     * the x axis counts samples rather than time.
     */
    List<Entry> entries_temp;
    List<Entry> entries_humid;
    /**
     * Axis labels, one per sample, at the same index as the matching Entry.
     */
    ArrayList<String> xAxisLabel;
    TextView tv_temperature;
    TextView tv_humidity;
    TextView tv_date;
    TextView tv_temperature2;
    TextView tv_humidity2;
    TextView tv_date2;
    TextView tv_temperature3;
    TextView tv_humidity3;
    TextView tv_date3;
    TextView tv_temperature4;
    TextView tv_humidity4;
    TextView tv_date4;
    TextView tv_head_temperature;
    TextView tv_head_humidity;
    TextView tv_head_date;
    TextView tv_head_temperature2;
    TextView tv_head_humidity2;
    TextView tv_head_date2;
    TextView tv_head_temperature3;
    TextView tv_head_humidity3;
    TextView tv_head_date3;
    TextView tv_head_temperature4;
    TextView tv_head_humidity4;
    TextView tv_head_date4;
    TextView graph_productName;
    TextView graph_sensorStatus;
    TextView graph_deliveryStatus;
    TextView graph_spendTime;
    TextView carInformation;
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
    TableRow tableRow_head;
    TableRow tableRow_head2;
    TableRow tableRow_head3;
    TableRow tableRow_head4;
    TableRow tableRow;
    TableRow tableRow2;
    TableRow tableRow3;
    TableRow tableRow4;
    TableLayout tbl_realtime;
    TableLayout tbl_realtime2;
    TableLayout tbl_realtime3;
    TableLayout tbl_realtime4;
    /**
     * The four header rows built for the current 400-sample block, sent together as one message
     * payload.
     */
    List<TableRow> tableRows_head;
    /**
     * Samples per block. Each block gets a fresh header set and is spread over four tables of 100
     * rows each, so the four quarter ranges must add up to this value.
     */
    int dataNumOfPage = 400;
    private float averageTemp;
    private float averageHumid;
    /**
     * Running sums in display units, reset at the start of each rebuild and divided by the sample
     * count at the end.
     */
    private float totalTemp;
    private float totalHumid;
    TimeZone myTimeZone;
    /**
     * Offset of myTimeZone in hours, possibly fractional; it is read only to build the date column
     * label in mode 0, while the actual shift in mode 0 comes from getRawOffset.
     */
    float myTimeZone_value;
    /**
     * Offset in hours used only for the label when the mode is 3 or higher.
     */
    float myTimeZone_value_select;
    long graphDataTime_long;
    /**
     * Shared sample list read in full by Graph; every index is visited once, and the index becomes
     * both the chart x value and the table position.
     */
    public static ArrayList<SavedLoggingData> graphData=new ArrayList<>();  //그래프 표현을 위한 데이터
    /**
     * Elapsed time since logging began; when it is over 86400 the axis label drops the time of
     * day.
     */
    long nowTime; //로깅시작부터 현재까지 걸린 시간
    String st_temperature;
    String st_humidity;
    /**
     * Extremes in display units, seeded from the first sample and widened as later samples arrive.
     */
    private float minTemp;
    private float minHumid;
    private float maxTemp;
    private float maxHumid;
    Message msg;
    DecimalFormat df;
    /**
     * When false, Graph skips the whole rebuild and only posts message 77.
     */
    private boolean initGraphFlag_;  //그래프 초기화 실행 여부
    private LineChart lineChart;
    public FMSUpDataPro upDataPro;
    /**
     * Temperature and humidity parsed back from their df-formatted strings, so the chart points
     * carry the same rounding as the text shown in the table.
     */
    Float fl_temperature;
    Float fl_humidity;
    GraphMarkerView marker;
    String unit;
    /**
     * Offsets in hours as text, indexed by timezone_list_number_ConnectActivity; each entry is
     * parsed as a float and scaled to milliseconds.
     */
    String[] timezone_list_value;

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
                    TableRow.LayoutParams headCellParams = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, (float) 7);
                    TableRow.LayoutParams headCellParams2 = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, (float) 3);
                    tv_head_date.setLayoutParams(headCellParams);
                    tv_head_temperature.setLayoutParams(headCellParams2);
                    // The humidity cell gets its own LayoutParams object with the same weight as
                    // the temperature cell.
                    tv_head_humidity.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, (float) 3));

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

                    TableRow.LayoutParams headCellParams_2 = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, (float) 7);
                    TableRow.LayoutParams headCellParams_3 = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, (float) 3);
                    tv_head_date2.setLayoutParams(headCellParams_2);
                    tv_head_temperature2.setLayoutParams(headCellParams_3);
                    tv_head_humidity2.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, (float) 3));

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

                    TableRow.LayoutParams headCellParams_4 = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, (float) 7);
                    TableRow.LayoutParams headCellParams_5 = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, (float) 3);
                    tv_head_date3.setLayoutParams(headCellParams_4);
                    tv_head_temperature3.setLayoutParams(headCellParams_5);
                    tv_head_humidity3.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, (float) 3));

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

                    TableRow.LayoutParams headCellParams_6 = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, (float) 7);
                    TableRow.LayoutParams headCellParams_7 = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, (float) 3);
                    tv_head_date4.setLayoutParams(headCellParams_6);
                    tv_head_temperature4.setLayoutParams(headCellParams_7);
                    tv_head_humidity4.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, (float) 3));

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
                    msg = bHandler.obtainMessage(81);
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
                    TableRow.LayoutParams cellParams = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, (float) 7);
                    TableRow.LayoutParams cellParams2 = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, (float) 3);
                    tv_date.setLayoutParams(cellParams);
                    tv_temperature.setLayoutParams(cellParams2);
                    tv_humidity.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, (float) 3));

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
                    msg = bHandler.obtainMessage(67);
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
                    TableRow.LayoutParams cellParams2_2 = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, (float) 7);
                    TableRow.LayoutParams cellParams2_3 = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, (float) 3);
                    tv_date2.setLayoutParams(cellParams2_2);
                    tv_temperature2.setLayoutParams(cellParams2_3);
                    tv_humidity2.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, (float) 3));

                    tv_date2.setPadding(0,2,0,2);
                    tv_temperature2.setPadding(0,2,0,2);
                    tv_humidity2.setPadding(0,2,0,2);

                    tableRow2.addView(tv_date2);
                    tableRow2.addView(tv_temperature2);
                    tableRow2.addView(tv_humidity2);

                    msg = bHandler.obtainMessage(68);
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
                    TableRow.LayoutParams cellParams3_2 = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, (float) 7);
                    TableRow.LayoutParams cellParams3_3 = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, (float) 3);
                    tv_date3.setLayoutParams(cellParams3_2);
                    tv_temperature3.setLayoutParams(cellParams3_3);
                    tv_humidity3.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, (float) 3));

                    tv_date3.setPadding(0,2,0,2);
                    tv_temperature3.setPadding(0,2,0,2);
                    tv_humidity3.setPadding(0,2,0,2);

                    tableRow3.addView(tv_date3);
                    tableRow3.addView(tv_temperature3);
                    tableRow3.addView(tv_humidity3);

                    msg = bHandler.obtainMessage(69);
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
                    TableRow.LayoutParams cellParams4_2 = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, (float) 7);
                    TableRow.LayoutParams cellParams4_3 = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, (float) 3);
                    tv_date4.setLayoutParams(cellParams4_2);
                    tv_temperature4.setLayoutParams(cellParams4_3);
                    tv_humidity4.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, (float) 3));

                    tv_date4.setPadding(0,2,0,2);
                    tv_temperature4.setPadding(0,2,0,2);
                    tv_humidity4.setPadding(0,2,0,2);

                    tableRow4.addView(tv_date4);
                    tableRow4.addView(tv_temperature4);
                    tableRow4.addView(tv_humidity4);

                    // Code 70 carries rows for the fourth table.
                    msg = bHandler.obtainMessage(70);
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
        Message message = bHandler.obtainMessage(77);
        bHandler.sendMessage(message);
    }
}
