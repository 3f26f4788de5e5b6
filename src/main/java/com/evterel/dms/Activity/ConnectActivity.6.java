/*
 * Turns a logged sensor run into a report. EmailData works out min, max, average and out-of-range
 * flags from the shared graphData samples. layoutToImage renders the setting, chart and realtime
 * layouts plus a map snapshot into a multi-page PDF, and OpenPDF hands that file to an external
 * viewer. drawGoogleMap plots the shared static GPS lists once onMapReady delivers the map, and
 * onActivityResult keeps a QR scan loop running. Progress and outcomes go out as numbered messages
 * posted to bHandler, not as return values.
 */
package com.evterel.dms.Activity;
import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.zxing.integration.android.IntentIntegrator;
import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.pdf.PdfWriter;
import com.evterel.dms.BleService.FMSUpDataPro;
import com.evterel.dms.BleService.SavedLoggingData;
import com.evterel.dms.R;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ConnectActivity extends AppCompatActivity implements OnMapReadyCallback, OnChartValueSelectedListener {

    public FMSUpDataPro upDataPro;
    public BluetoothDevice ble_device=null;
    private GoogleMap mMap;
    /**
     * Parallel lists read together: entry i of gps_lat, gps_lng, gps_temp, gps_humid and gps_time
     * describe one fix, stored as text and parsed only when drawn. drawGoogleMap walks them by the
     * size of gps_lng, so the others must be at least that long.
     */
    public static List<String> gps_lat;
    public static List<String> gps_lng;
    public static List<String> gps_temp;
    public static List<String> gps_humid;
    public static List<String> gps_time;
    MarkerOptions markerOptions;
    /**
     * When false, drawGoogleMap only positions the camera and draws no markers or route.
     */
    public static boolean gpsFlag;
    LatLng gpsData = null;

    public static String psn;
    /**
     * Samples shared across the app; EmailData reads them for statistics and layoutToImage uses
     * their count to decide how many realtime pages the PDF gets.
     */
    public static ArrayList<SavedLoggingData> graphData = new ArrayList<>();
    private float averageHumid;
    private float averageTemp;
    private String barcode;
    Bitmap bm_chart;
    Bitmap bm_realtime;
    Bitmap bm_setting;
    ByteArrayOutputStream bytes_chart;
    ByteArrayOutputStream bytes_realtime;
    ByteArrayOutputStream bytes_setting;
    Canvas canvas_realtime;
    TextView carInformation;
    LinearLayout chart_layout;
    DecimalFormat df;
    String dir_pdf;
    File f_chart;
    File f_map;
    File f_realtime;
    File f_setting;
    String filename_chart_image_png;
    String filename_map_image_png;
    String filename_pdf;
    String filename_realtime_image_png;
    String filename_setting_image_png;
    FileOutputStream fo_realtime;
    TextView graph_averageHumid;
    TextView graph_averageTemp;
    TextView graph_battery;
    TextView graph_deliveryStatus;
    TextView graph_destTime;
    TextView graph_humidRange;
    TextView graph_logging_interval;
    TextView graph_maxHumid;
    TextView graph_maxTemp;
    TextView graph_minHumid;
    TextView graph_minTemp;
    TextView graph_productName;
    TextView graph_sensorStatus;
    TextView graph_spendTime;
    TextView graph_startTime;
    TextView graph_tempRange;
    int heightOfNum;
    Image image_map;
    Image image_realtime;
    Intent intent;
    private LineChart lineChart;
    public boolean mSendEmail;
    private float maxHumid;
    private float maxTemp;
    private float minHumid;
    private float minTemp;
    Message msg;
    OutputStream outputStream_map;
    int pdf_loading_value;
    LinearLayout realtime_layout;
    double realtime_page_count;
    float scaler;
    float scaler_height;
    /**
     * Stays 0 while every sample is inside the thresholds; EmailData sets 2 for a reading above
     * the maximum and 1 for one below the minimum.
     */
    private int sensingHumidFlag;
    private int sensingTempFlag;
    float setting_humid_max;
    float setting_humid_min;
    LinearLayout setting_layout;
    float setting_temp_max;
    float setting_temp_min;
    private float totalHumid;
    private float totalTemp;
    String unit;
    private boolean backBtnFlag_ = false;
    private boolean viewDetail_Flag = false;
    private boolean graph_Flag = false;
    /**
     * Each realtime PDF slice is numOfPage height units tall, and a full page covers dataNumOfPage
     * samples; layoutToImage divides the realtime layout height by the total unit count to get
     * heightOfNum.
     */
    int numOfPage = 101;
    int dataNumOfPage = 400;
    /**
     * Once a PDF has been written, later calls to layoutToImage skip generation and only post
     * their completion messages.
     */
    private boolean alreadyPDFSavedFlag = false;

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

        int temp;
        temp = graphData.size();
        for(int i=0;i<temp;i++){
            totalTemp += toRealtimeDisplayFormat(graphData.get(i).getTemperature(), unit);
            totalHumid += graphData.get(i).getHumidity();

            // The first sample seeds min and max, so no sentinel values are needed; with an empty
            // list the loop never runs and min and max keep whatever they held before.
            if(i==0){
                minTemp = toRealtimeDisplayFormat(graphData.get(i).getTemperature(), unit);
                minHumid = (float)graphData.get(i).getHumidity();
                maxTemp = toRealtimeDisplayFormat(graphData.get(i).getTemperature(), unit);
                maxHumid = (float)graphData.get(i).getHumidity();
            }
            else{
                if(minTemp>toRealtimeDisplayFormat(graphData.get(i).getTemperature(), unit))
                    minTemp=toRealtimeDisplayFormat(graphData.get(i).getTemperature(), unit);
                if(maxTemp<toRealtimeDisplayFormat(graphData.get(i).getTemperature(), unit))
                    maxTemp=toRealtimeDisplayFormat(graphData.get(i).getTemperature(), unit);

                if(minHumid>(float)graphData.get(i).getHumidity())
                    minHumid=(float)graphData.get(i).getHumidity();
                if(maxHumid<(float)graphData.get(i).getHumidity())
                    maxHumid=(float)graphData.get(i).getHumidity();
            }

            // The flag ends with the direction of the latest out-of-range reading, not the worst
            // one: readings of 30 and then 1 against a range of 2 to 8 leave it at 1.
            if (toRealtimeDisplayFormat(graphData.get(i).getTemperature(), unit) > setting_temp_max)
                sensingTempFlag = 2;
            else if (toRealtimeDisplayFormat(graphData.get(i).getTemperature(), unit) < setting_temp_min)
                sensingTempFlag = 1;

            if ((float)graphData.get(i).getHumidity() > setting_humid_max)
                sensingHumidFlag = 2;
            else if ((float)graphData.get(i).getHumidity() < setting_humid_min)
                sensingHumidFlag = 1;

        }
        // This is float division, so with an empty graphData it is 0/0 and the averages become NaN
        // instead of throwing.
        averageTemp = totalTemp / graphData.size();
        averageHumid = totalHumid / graphData.size();

        // Message 90 is posted only when mSendEmail is false.
        if(!mSendEmail) {
            Message message = bHandler.obtainMessage(90);
            bHandler.sendMessage(message);
        }
    }//EmailData

    /**
     * Builds the PDF in one pass on the calling thread. The setting and chart images go on the
     * first page, the map snapshot on the second, then the realtime layout cut into page-sized
     * slices. It posts 80 when a layout is unmeasured, 82 after the PDF step or at once if one was
     * already saved, and 76 in every case.
     */
    public void layoutToImage(){
        pdf_loading_value=0;
        // A zero width or height means the view has not been laid out yet; Bitmap.createBitmap
        // rejects zero sizes, and the height divisions below need a measured layout.
        if(setting_layout.getWidth() != 0 && setting_layout.getHeight() != 0 && chart_layout.getWidth() != 0
                && chart_layout.getHeight() != 0 && realtime_layout.getWidth() != 0 && realtime_layout.getHeight() != 0) {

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

                File cameraFile = new File(dir_pdf);
                if (!cameraFile.exists()) {
                    Log.e("디렉토리만들기", dir_pdf);
                    cameraFile.mkdirs();
                }

                // Names join barcode, the device MAC address with colons removed and a
                // second-resolution timestamp, e.g. AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF.
                SimpleDateFormat formatFileName = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.KOREAN);

                filename_map_image_png = barcode +"_"+ ble_device.getAddress().replaceAll(":","") + "_" + formatFileName.format(new java.util.Date()) + "_mapImage.jpg";
                // The snapshot arrives through this callback, which writes f_map as a JPEG at
                // quality 100; the PDF code below opens f_map and closes outputStream_map, both of
                // which are assigned here.
                mMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
                    @Override
                    public void onSnapshotReady(Bitmap b) {
                        // A null bitmap means the map could not be captured, so message 80 is
                        // posted and no file is written.
                        if (b == null){
                            Message message = bHandler.obtainMessage(80);
                            bHandler.sendMessage(message);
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
                    }
                });


                msg = bHandler.obtainMessage(72);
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
                    }
                    // Progress counts only finished pages: with 3 pages it reports 0, 33 and 66,
                    // and it is set to 100 once the loop ends; message 94 carries each update.
                    pdf_loading_value = (int)(i*100/realtime_page_count);
                    msg = bHandler.obtainMessage(94);
                    bHandler.sendMessage(msg);


                }



                pdf_loading_value = 100;
                // Marks the PDF as written so later calls skip generation, and turns chart touch
                // back on.
                alreadyPDFSavedFlag = true;
                lineChart.setTouchEnabled(true);


            }

            Message message = bHandler.obtainMessage(82);
            bHandler.sendMessage(message);
        }
        else{
            Message message = bHandler.obtainMessage(80);
            bHandler.sendMessage(message);
        }

        // Message 76 and the back-button flag are set on every path, including the
        // unmeasured-layout case.
        Message message = bHandler.obtainMessage(76);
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
                Uri apkURI = FileProvider.getUriForFile(
                        getApplicationContext(),
                        getApplicationContext()
                                .getPackageName() + ".fileprovider", file);
                intent.setDataAndType(apkURI, "application/pdf");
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
}
