/*
 * Robolectric tests of ConnectActivity's connection flow against the host doubles: a DataServer
 * reset per test with the account kim, a Phone running the main looper and the activity stack, and
 * loggers added by each test. open walks from the nearby list to a logger's detail and presses
 * connect or send-email; connected first registers the logger on the server and then waits for the
 * detail view. The tests cover reading the log, writing and uploading the CSV, stop sensing,
 * unregistered and in-delivery loggers, the email report, failures of the CSV, the logger, the
 * network and the server, and closing the screen. until polls in 50 ms steps for up to 30 seconds,
 * and closeApp finishes every activity after each test.
 */
package com.evterel.dms.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evterel.dms.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import host.DataServer;
import host.HostState;
import host.Logger;
import host.Phone;

@RunWith(RobolectricTestRunner.class)
public class ConnectActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Phone phone;
    private HostState server;

    @Before
    public void setUp() throws Exception {
        DataServer.start();
        DataServer.reset();
        DataServer.addAccount("kim", "pw1");
        // Handle on the server's state, used to register loggers and to check record counts,
        // registrations and reports.
        server = DataServer.state();
        phone = new Phone();
        // The userID must be the account kim added above, since the loggers are registered under
        // kim.
        app.getSharedPreferences("FMS_SHARE_PREF", 0).edit().putString("userID", "kim")
                .putString("userPhoneNumber", "010-1234-5678").commit();
    }

    @After
    public void closeApp() {
        for (ActivityController<? extends Activity> c : phone.stack) c.get().finish(); // cancels the screens' Timers
        phone.step();
    }

    /** From the home list: the logger's detail, then its connect or send-email button. */
    private ConnectActivity open(Logger logger, int button) {
        // The list is launched only when it is not already on top, so a second open in the same
        // test reuses it.
        if (!(phone.top() instanceof NearbyDeviceActivity)) phone.launch(new Intent(app, NearbyDeviceActivity.class));
        ListView list = phone.top().findViewById(R.id.nearby_list);
        // The logger's row may not be listed yet, so open waits until position finds it and then
        // clicks that row.
        until(() -> position(logger) >= 0);
        int i = position(logger);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        phone.step();
        // The button is one on the logger's detail screen, which the row click opened.
        phone.top().findViewById(button).performClick();
        phone.step();
        return (ConnectActivity) phone.top();
    }

    /**
     * Returns the adapter position whose logger name equals the logger's product name, or -1 when
     * none does yet.
     */
    private static int position(Logger logger) {
        for (int i = 0; i < NearbyDeviceActivity.nearbyDeviceAdapter.getCount(); i++)
            if (NearbyDeviceActivity.nearbyDeviceAdapter.getItem(i).getLoggerName().equals(logger.productName)) return i;
        return -1;
    }

    /** Connects to a logger the server knows and waits for the detail view's first live reading. */
    private ConnectActivity connected(Logger logger) {
        // Registering first keeps the app from asking whether to register, which an unknown active
        // logger triggers.
        server.addLogger("kim", logger.mac, logger.productNumber);
        ConnectActivity a = open(logger, R.id.connection);
        // The detail view becomes visible with the logger's first live reading.
        until(() -> a.view_detail_include.getVisibility() == View.VISIBLE);
        return a;
    }

    // The app's Timer ticks once a second in real time; the loggers and the server answer on the main looper.
    private void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            phone.run(50);
        }
    }

    private void waitForDialog(int text) {
        until(() -> dialogText().contains(app.getString(text)));
    }

    private String dialogText() {
        Dialog d = phone.dialog();
        // An empty string while no dialog is showing lets waitForDialog keep polling.
        return d == null ? "" : texts(d.getWindow().getDecorView());
    }

    /**
     * Walks the view tree depth first and joins every TextView's text, buttons included, one per
     * line.
     */
    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    private void press(int which) {
        Dialog d = phone.dialog();
        (d instanceof AlertDialog ? ((AlertDialog) d).getButton(which) : ((android.app.AlertDialog) d).getButton(which)).performClick();
        phone.step();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static File[] csvFiles(Logger logger) {
        // A connection CSV is named after the product number and the MAC without colons; listFiles
        // gives null when the folder is missing, and that becomes an empty array.
        File[] files = new File(Environment.getExternalStorageDirectory(), "DMS/Log/ConnectionLog")
                .listFiles((dir, name) -> name.startsWith(logger.productNumber + "_" + logger.mac.replace(":", "") + "_"));
        return files == null ? new File[0] : files;
    }

    private void toHome() {
        until(() -> phone.top() instanceof NearbyDeviceActivity);
    }

    private static int backgroundOf(Activity a, int id) {
        return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void connectReadsTheLogWritesTheCsvUploadsItAndShowsTheLiveValues() throws Exception {
        Logger logger = Logger.add("SKTS-DL_7");
        // 24 C sets the temperature box to the pre-alarm edge while humidity keeps the plain one.
        logger.temperature = 24; // past the 23˚C pre-alarm limit
        // A span of 10 gives 11 records, the count the server must hold after the upload.
        logger.activeFor(10);
        ConnectActivity a = connected(logger);

        until(() -> text(a, R.id.view_detail_server_sync_id).equals(app.getString(R.string.success)));
        assertEquals(11, server.recordCount(logger.mac));
        assertEquals(logger.productNumber, text(a, R.id.view_detail_product_number_id));
        assertEquals("15˚C", text(a, R.id.lowTempThreshold));
        assertEquals("65%", text(a, R.id.highRHPreThreshold));
        assertEquals("24.00˚C", text(a, R.id.view_detail_realtime_temperature_id));
        assertEquals(R.drawable.detail_edge_pre, backgroundOf(a, R.id.detail_temp));
        assertEquals(R.drawable.detail_edge, backgroundOf(a, R.id.detail_humid));

        File[] csv = csvFiles(logger);
        assertEquals(1, csv.length);
        assertTrue(csv[0].getName().endsWith("_default.csv"));
        List<String> rows = Files.readAllLines(csv[0].toPath());
        // The header plus the 11 records.
        assertEquals(12, rows.size());
        assertTrue(rows.get(0).startsWith("Time\tTemperature\tHumidity\tBattery\t"));
        SimpleDateFormat utc = new SimpleDateFormat("yyyyMMddHHmmss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The time is record 0's seconds as UTC yyyyMMddHHmmss, followed by temperature, humidity,
        // battery and four null fields.
        assertEquals(utc.format(logger.records.get(0).time * 1000L) + "\t24.0\t45.0\t90\tnull\tnull\tnull\tnull", rows.get(1));

        // Crossing the alarm limit turns the edge from pre-alarm to warning.
        logger.temperature = 26; // past the 25˚C alarm limit
        until(() -> text(a, R.id.view_detail_realtime_temperature_id).equals("26.00˚C"));
        assertEquals(R.drawable.detail_edge_warning, backgroundOf(a, R.id.detail_temp));
    }

    @Test
    public void stopSensingUploadsTheNewRecordsStopsTheLoggerAndShowsTheSummaryAtHome() {
        Logger logger = Logger.add("SKTS-DL_7").activeFor(5);
        ConnectActivity a = connected(logger);
        // A span of 5 gives 6 records; idling a minute of looper time then makes the logger log a
        // seventh that only the stop uploads.
        until(() -> server.recordCount(logger.mac) == 6);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60)); // the logger logs one more record

        a.findViewById(R.id.stop).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitForDialog(R.string.connection_complete_allsuccess);
        assertEquals(Logger.INACTIVE, logger.status);
        assertEquals(7, server.recordCount(logger.mac));
        // Stop sensing also ends the logger's registration on the server.
        assertFalse(server.isRegistered(logger.mac)); // delivery completed

        press(DialogInterface.BUTTON_POSITIVE);
        toHome();
        Intent summary = phone.top().getIntent();
        // Status 1 marks a completed stop; the report path must name a file in the server's report
        // folder.
        assertEquals(1, summary.getIntExtra("DEVICE_EMAIL_STATUS", 0));
        assertEquals(logger.productNumber, summary.getStringExtra("DEVICE_SN"));
        assertTrue(summary.getStringExtra("DEVICE_REPORT").endsWith(".txt"));
        assertTrue(new File(server.reportDir(), summary.getStringExtra("DEVICE_REPORT").replaceAll(".*/", "")).isFile());
        assertTrue(dialogText().contains(app.getString(R.string.nearby_summary_done)));
    }

    @Test
    public void anUploadedLogWhoseStopGoesUnansweredIsReportedAsALoggerFailure() {
        Logger logger = Logger.add("SKTS-DL_7").activeFor(5);
        ConnectActivity a = connected(logger);
        // The logger ignores the stop, so the log still uploads but the logger stays active and
        // the failure is put on the logger.
        logger.silent = 0x0026; // the logger misses the stop frame

        a.findViewById(R.id.stop).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitForDialog(R.string.connection_complete_loggerfail);
        assertFalse(server.isRegistered(logger.mac)); // the upload went through and completed the delivery
        assertEquals(Logger.ACTIVE, logger.status);
    }

    @Test
    public void anActiveLoggerTheServerDoesNotKnowIsRegisteredOrStopped() {
        // Neither logger is registered on the server, so each connection asks whether to register
        // and keep sensing.
        Logger first = Logger.add("SKTS-DL_7").activeFor(5);
        Logger second = Logger.add("SKTS-DL_8").activeFor(5);

        open(first, R.id.connection);
        waitForDialog(R.string.this_proudct_is_not_registered_do_you_want_to_register_and_keep_sensing);
        assertTrue(dialogText().contains(first.productNumber));
        press(DialogInterface.BUTTON_POSITIVE); // register
        toHome();
        assertTrue(server.isRegistered(first.mac));
        // Registering returns home without a summary.
        assertFalse(phone.top().getIntent().hasExtra("DEVICE_EMAIL_STATUS"));

        open(second, R.id.connection);
        waitForDialog(R.string.this_proudct_is_not_registered_do_you_want_to_register_and_keep_sensing);
        press(DialogInterface.BUTTON_NEGATIVE); // stop sensing
        toHome();
        // Choosing stop sensing stops the logger, leaves it unregistered and shows the
        // stop-sensing toast.
        assertEquals(Logger.INACTIVE, second.status);
        assertFalse(server.isRegistered(second.mac));
        assertEquals(app.getString(R.string.stop_sensing), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aStoppedLoggerInDeliveryKeepsSensingOrCompletesTheDelivery() {
        // A stopped logger that is still registered is taken as in delivery.
        Logger logger = Logger.add("SKTS-DL_7").activeFor(5).stop();
        server.addLogger("kim", logger.mac, logger.productNumber);

        open(logger, R.id.connection);
        waitForDialog(R.string.this_product_is_in_the_process_of_delivery_do_you_want_to_stop_sensing_and_complete_delivery);
        // Keep sensing restarts the logger and returns home.
        press(DialogInterface.BUTTON_NEGATIVE); // keep sensing
        toHome();
        assertEquals(Logger.ACTIVE, logger.status);
        assertEquals(app.getString(R.string.setting10), ShadowToast.getTextOfLatestToast());

        logger.stop();
        open(logger, R.id.connection);
        waitForDialog(R.string.this_product_is_in_the_process_of_delivery_do_you_want_to_stop_sensing_and_complete_delivery);
        // Completing the delivery uploads the log as one CSV, ends the registration and returns
        // home with status 3.
        press(DialogInterface.BUTTON_POSITIVE); // complete delivery
        waitForDialog(R.string.connection_complete_allsuccess);
        assertFalse(server.isRegistered(logger.mac));
        assertEquals(1, csvFiles(logger).length);
        press(DialogInterface.BUTTON_POSITIVE);
        toHome();
        assertEquals(3, phone.top().getIntent().getIntExtra("DEVICE_EMAIL_STATUS", 0));
    }

    @Test
    public void sendEmailAsksTheServerForTheReportAndReturnsHomeWithTheSummary() {
        Logger logger = Logger.add("SKTS-DL_7").activeFor(5);
        server.addLogger("kim", logger.mac, logger.productNumber);

        // The send-email button asks for the report without uploading.
        open(logger, R.id.send_email);
        toHome();
        Intent summary = phone.top().getIntent();
        // Status 2 marks the email report; its file name carries the product number and MAC.
        assertEquals(2, summary.getIntExtra("DEVICE_EMAIL_STATUS", 0));
        String report = summary.getStringExtra("DEVICE_REPORT");
        assertTrue(report, report.contains(logger.productNumber + "_" + logger.mac.replace(":", "") + "_"));
        assertTrue(new File(server.reportDir(), report.replaceAll(".*/", "")).isFile());
        assertEquals("20.50˚C", summary.getStringExtra("DEVICE_AVER_TEMP"));
        assertEquals(0, csvFiles(logger).length); // nothing uploaded in report mode
        assertTrue(dialogText().contains(app.getString(R.string.nearby_summary_email)));
    }

    @Test
    public void aCsvThatCannotBeWrittenShowsTheUploadAsFailed() throws Exception {
        Logger logger = Logger.add("SKTS-DL_7").activeFor(5);
        File log = new File(Environment.getExternalStorageDirectory(), "DMS/Log");
        // A plain file named ConnectionLog where the CSV folder goes makes the CSV unwritable, so
        // nothing reaches the server and the sync shows fail.
        assertTrue(log.mkdirs() && new File(log, "ConnectionLog").createNewFile()); // a file where the folder goes
        ConnectActivity a = connected(logger);
        until(() -> text(a, R.id.view_detail_server_sync_id).equals(app.getString(R.string.fail)));
        assertEquals(0, server.recordCount(logger.mac));
    }

    @Test
    public void aLoggerThatRefusesTheLiveReadingEndsTheConnection() {
        Logger logger = Logger.add("SKTS-DL_7").activeFor(5);
        server.addLogger("kim", logger.mac, logger.productNumber);
        // The logger refuses the live reading request, so the connection ends at home with a
        // read-failure toast.
        logger.failing = 0x0001; // real-time data
        open(logger, R.id.connection);
        toHome();
        assertEquals(app.getString(R.string.failed_to_read_data), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closingTheDetailReturnsHomeWithoutASummary() {
        Logger logger = Logger.add("SKTS-DL_7").activeFor(5);
        server.addLogger("kim", logger.mac, logger.productNumber);
        ConnectActivity a = open(logger, R.id.connection);
        until(() -> a.view_detail_include.getVisibility() == View.VISIBLE);
        // Home is taken only after the guard, and it leaves without a summary and without stopping
        // the logger.
        phone.run(1100); // past the close button's one-second guard
        shadowOf(a).clickMenuItem(android.R.id.home);
        toHome();
        assertFalse(phone.top().getIntent().hasExtra("DEVICE_EMAIL_STATUS"));
        assertEquals(Logger.ACTIVE, logger.status);
    }

    @Test
    public void withoutANetworkTheLogIsReadButNotUploaded() {
        Logger logger = Logger.add("SKTS-DL_7").activeFor(5);
        server.addLogger("kim", logger.mac, logger.productNumber);
        // Offline, the log is still read into graphData, 6 records for a span of 5, but the sync
        // shows the network failure and the server gets no records.
        phone.network(false);

        ConnectActivity a = open(logger, R.id.connection);
        until(() -> a.view_detail_include.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.network_connection_fail), text(a, R.id.view_detail_server_sync_id));
        assertEquals("20.50˚C", text(a, R.id.view_detail_realtime_temperature_id));
        assertEquals(6, ConnectActivity.graphData.size());
        assertEquals(0, server.recordCount(logger.mac));

        phone.run(1100); // past the back key's one-second guard
        a.onBackPressed();
        toHome();
    }

    @Test
    public void aNetworkLostWhileStoppingOffersARetry() {
        Logger logger = Logger.add("SKTS-DL_7").activeFor(5);
        ConnectActivity a = connected(logger);
        // The network drops after connecting, so the stop cannot upload and offers a retry.
        phone.network(false);

        a.findViewById(R.id.stop).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitForDialog(R.string.trun_on_the_network_again_and_stop_sensing_again);
        // Retrying while still offline shows the same dialog and the logger keeps running.
        press(DialogInterface.BUTTON_NEUTRAL); // retry, still offline
        waitForDialog(R.string.trun_on_the_network_again_and_stop_sensing_again);
        assertEquals(Logger.ACTIVE, logger.status);

        phone.network(true);
        // With the network back, the retry completes the stop.
        press(DialogInterface.BUTTON_NEUTRAL);
        waitForDialog(R.string.connection_complete_allsuccess);
        assertEquals(Logger.INACTIVE, logger.status);
    }

    @Test
    public void aServerThatDoesNotAnswerEndsTheConnectionOrFailsTheUpload() throws Exception {
        Logger logger = Logger.add("SKTS-DL_7").activeFor(5);
        server.addLogger("kim", logger.mac, logger.productNumber);
        // With the server down before connecting, the connection ends at home with the upload
        // service's IOException toast.
        DataServer.stop();
        open(logger, R.id.connection);
        toHome();
        assertEquals(app.getString(R.string.IOException), ShadowToast.getTextOfLatestToast()); // the upload service's error

        DataServer.start();
        ConnectActivity a = open(logger, R.id.connection);
        // server_status of 1 means the ready request was answered; stopping the server after that
        // fails the upload itself.
        until(() -> a.server_status == 1); // the server answered the ready request
        DataServer.stop(); // before the upload
        until(() -> text(a, R.id.view_detail_server_sync_id).equals(app.getString(R.string.fail)));
        // The upload failure toast ends with a space.
        assertEquals(app.getString(R.string.failed_to_upload_data) + " ", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.recordCount(logger.mac));
    }
}
