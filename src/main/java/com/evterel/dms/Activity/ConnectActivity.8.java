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
package com.evterel.dms.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.DialogInterface;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;
import com.evterel.dms.BleService.BluetoothUtils;
import com.evterel.dms.BleService.FMSDownDataPro;
import com.evterel.dms.BleService.FMSUpDataPro;
import com.evterel.dms.Common.Constants;
import com.evterel.dms.R;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

public class ConnectActivity extends AppCompatActivity implements OnMapReadyCallback, OnChartValueSelectedListener {
    private final String TAG = ConnectActivity.class.getSimpleName();
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * GATT handle used for every write and descriptor call; the callbacks check it for null before
     * calling disconnectGattServer.
     */
    private BluetoothGatt ble_gatt_;
    /**
     * Set to true only when a connection event arrives with success status and STATE_CONNECTED.
     */
    private boolean connected_;
    /**
     * Time, from SystemClock.elapsedRealtime, of the last touch accepted by onTouchEvent; used for
     * its one-second debounce.
     */
    private long lastClickTime = 0;
    private boolean doGetProductNum_ = false;
    private boolean start_ = false;
    private boolean checkTimer_ = false;
    /**
     * While true, every touch posts message 87 to bHandler in addition to resetting TimerCount.
     */
    private boolean lastTimerCount = false;

    private boolean retry_ = false;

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
    public boolean timeout_ = false;
    public int timeoutCount = 0;

    /**
     * Reset to zero on every touch and after a successful descriptor write.
     */
    private int TimerCount;

    /**
     * Text for the connecting dialog, rebuilt with the retry number just before message 84 is
     * posted.
     */
    private String dialogMsg = "";
    private int end_logger = 0;
    public FMSUpDataPro upDataPro;
    private FMSDownDataPro downDataPro;
    AlertDialog connect_alert;
    ProgressDialog progressDialog;
    boolean connect_alert_flag;

    Message msg;
    Date utcDate;
    SimpleDateFormat dateFormatUtc;
    /**
     * Static, so its value is shared by every instance of the activity; it is cleared when the
     * user confirms a stop.
     */
    public static boolean realAcceptGpsFlag;
    /**
     * The conversion methods compare against this exact string with equals, so any other unit
     * string leaves the value in Celsius.
     */
    String unit_F = "˚F";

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
    private void startStimulation(BluetoothGattCharacteristic characteristic, byte[] command) {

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
            Message msg = bHandler.obtainMessage(87);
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
                    Message msg = bHandler.obtainMessage(84);
                    bHandler.sendMessage(msg);
                } else if (retryCount == 3) {
                    retryCount = 0;
                    disconnectCount++;
                    if (ble_gatt_ != null) {
                        if (disconnectCount < 2) {
                            disconnectGattServer();
                        }
                    }

                    Message msg = bHandler.obtainMessage(2);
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
                    Message msg = bHandler.obtainMessage(84);
                    bHandler.sendMessage(msg);
                } else if (retryCount == 3) {
                    disconnectCount++;
                    if (ble_gatt_ != null) {
                        if (disconnectCount < 2) {
                            disconnectGattServer();
                        }
                    }

                    Message msg = bHandler.obtainMessage(2);
                    bHandler.sendMessage(msg);
                }
            } else if (newState == BluetoothProfile.STATE_CONNECTED) {
                Message msg = bHandler.obtainMessage(1);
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
                    msg = bHandler.obtainMessage(71);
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
            byte[] msg = characteristic.getValue();

            upDataPro.getDataFromPacket(msg);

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
