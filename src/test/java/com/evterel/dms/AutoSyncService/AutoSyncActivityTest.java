/*
 * Drives AutoSyncActivity end to end against the test host's Phone, simulated Logger devices and
 * DataServer. Each test opens the screen from the home screen's menu once three loggers are
 * listed, selects loggers and confirms the start dialog. It then runs the phone in real-time steps
 * through until, until rows, CSV files or server counts reach the expected state. setUp gives
 * every test one account whose userID sits in the app's preferences, plus three loggers: one
 * inactive, one active and registered to that account, and one active that the server does not
 * know. The After method restarts the server because some tests stop it.
 */
package com.evterel.dms.AutoSyncService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evterel.dms.Activity.NearbyDeviceActivity;
import com.evterel.dms.Common.GlobalVariables;
import com.evterel.dms.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import host.DataServer;
import host.Logger;
import host.Phone;

@RunWith(RobolectricTestRunner.class)
public class AutoSyncActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private Phone phone;
    /**
     * inactive gets no activeFor, and only enrolled is added to the server's account, so the three
     * rows end as "Inactive", a sync time and "Unregistered logger".
     */
    private Logger inactive, enrolled, unknown;

    @Before
    public void setUp() throws Exception {
        DataServer.start();
        DataServer.reset();
        DataServer.addAccount("auto", "pw");
        // commit writes synchronously, so the userID is stored before any activity reads it.
        app.getSharedPreferences("FMS_SHARE_PREF", Context.MODE_PRIVATE).edit().putString("userID", "auto").commit();
        phone = new Phone();
        inactive = Logger.add("SKTS-DL_1");
        enrolled = Logger.add("SKTS-DL_2").activeFor(30);
        unknown = Logger.add("SKTS-DL_3").activeFor(5);
        DataServer.state().addLogger("auto", enrolled.mac, enrolled.productNumber);
    }

    @After
    public void serverBack() throws Exception {
        DataServer.start();
    }

    // The app's timer ticks in real time; the main looper (the loggers, the GATT replies) follows it.
    private void until(BooleanSupplier done) {
        // Each wait is bounded at 40 seconds of wall time; phone.run(20) advances the phone
        // between checks.
        long end = System.currentTimeMillis() + 40000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            phone.run(20);
        }
    }

    /** The home screen's menu item, with the loggers it lists. */
    private AutoSyncActivity open() {
        phone.launch(new Intent(app, NearbyDeviceActivity.class));
        // The auto-sync screen lists loggers the home screen has heard, so the screen is opened
        // only after all three appear.
        until(() -> NearbyDeviceActivity.nearbyDeviceAdapter.getCount() == 3);
        shadowOf(phone.top()).clickMenuItem(R.id.nearby_auto_sync);
        phone.step();
        return (AutoSyncActivity) phone.top();
    }

    private void pick(AutoSyncActivity a, Logger l) {
        ListView list = a.findViewById(R.id.syncselectlist);
        // Only the row whose device address equals the logger's MAC is clicked; a click toggles
        // that row's selection, as the allCheck steps show.
        for (int i = 0; i < list.getCount(); i++)
            if (a.syncSelectAdapter.getItem(i).getDevice().getAddress().equals(l.mac))
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    private String text(AutoSyncActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void start(AutoSyncActivity a) {
        a.findViewById(R.id.autoSync_start).performClick();
        // The start button asks for confirmation; the dialog's positive button begins syncing.
        button(DialogInterface.BUTTON_POSITIVE);
    }

    private void button(int which) {
        ((AlertDialog) phone.dialog()).getButton(which).performClick();
        // Idling the looper runs what the click posted before the phone steps on.
        shadowOf(Looper.getMainLooper()).idle();
        phone.step();
    }

    private SyncTransferItem row(AutoSyncActivity a, Logger l) {
        for (SyncTransferItem i : a.syncTransferAdapter.syncTransferList)
            if (i.getDevice().getAddress().equals(l.mac)) return i;
        // null when no transfer row has that MAC.
        return null;
    }

    /** The logger's CSV files under DMS/Log/AutoRecvLog, oldest first. */
    private File[] csv(Logger l) {
        File dir = new File(Environment.getExternalStorageDirectory(), "DMS/Log/AutoRecvLog");
        // File names start with the product number, then the MAC without colons, then an
        // underscore, so the prefix matches one logger's files only.
        File[] f = dir.listFiles((d, n) -> n.startsWith(l.productNumber + "_" + l.mac.replace(":", "") + "_"));
        Arrays.sort(f);
        return f;
    }

    @Test
    public void choosesLoggersAndChecksTheInterval() throws Exception {
        AutoSyncActivity a = open();
        a.findViewById(R.id.autoSync_start).performClick();
        assertEquals("Please select at least one device.", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.allCheck).performClick();
        assertEquals("Selected loggers: 3", text(a, R.id.slogger_selected));
        // With all three loggers selected, the interval is filled with 6, two minutes per logger.
        assertEquals("6", text(a, R.id.syncinterval));
        a.findViewById(R.id.allCheck).performClick();
        assertEquals("Selected loggers: 0", text(a, R.id.slogger_selected));

        pick(a, enrolled);
        pick(a, unknown);
        assertEquals("Selected loggers: 2", text(a, R.id.slogger_selected));
        ((TextView) a.findViewById(R.id.syncinterval)).setText("");
        a.findViewById(R.id.autoSync_start).performClick();
        assertEquals("Please enter the auto receive interval.", ShadowToast.getTextOfLatestToast());
        ((TextView) a.findViewById(R.id.syncinterval)).setText("3");
        a.findViewById(R.id.autoSync_start).performClick();
        assertEquals("The minimum interval is 2 minutes per logger.", ShadowToast.getTextOfLatestToast());
        // After 3 is rejected for two loggers, the field is reset to the minimum, 2 × 2 = 4.
        assertEquals("4", text(a, R.id.syncinterval));

        // One hour is 60 minutes, enough for two loggers.
        ((TextView) a.findViewById(R.id.syncinterval)).setText("1");
        // With the hour unit, 1 means 60 minutes, above the 4-minute minimum.
        a.findViewById(R.id.autoSync_hour).performClick();
        start(a);
        // A timer tick that read the screen before the start may still hide the list for a second.
        until(() -> a.findViewById(R.id.transferLayout).getVisibility() == View.VISIBLE);
        assertEquals(2, a.syncTransferAdapter.getCount());
        assertEquals("Waiting", row(a, enrolled).getTransferStatus());
    }

    @Test
    public void eachRoundUploadsEachActiveLoggerFromTheServersIndex() throws Exception {
        AutoSyncActivity a = open();
        a.findViewById(R.id.allCheck).performClick();
        start(a);
        // One round covers all selected loggers: enrolled syncs, while the server rejects unknown.
        until(() -> row(a, enrolled).isLastsync() && row(a, unknown).getTransferStatus().equals("Unregistered logger"));

        // A synced row shows its date and its time on two lines.
        assertTrue(row(a, enrolled).getTransferStatus().matches("\\d{4}\\.\\d\\d\\.\\d\\d\n\\d\\d:\\d\\d:\\d\\d"));
        assertEquals("Inactive", row(a, inactive).getTransferStatus());
        until(() -> !a.dosync_);
        int held = DataServer.state().recordCount(enrolled.mac);
        // held is what the server keeps after the first round; the first CSV holds the header plus
        // exactly that many records.
        assertTrue(held >= 31);
        List<String> first = Files.readAllLines(csv(enrolled)[0].toPath());
        assertEquals("Time\tTemperature\tHumidity\tBattery\taccelerator-x(mg)\taccelerator-y(mg)\taccelerator-z(mg)\tG", first.get(0));
        assertEquals(held + 1, first.size());
        assertEquals(0, csv(unknown).length);

        // Two minutes on, the next round sends only the records the server does not hold yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        a.TimeFlow = -1;
        // The wait needs a second CSV file and more records on the server than after the first
        // round.
        until(() -> csv(enrolled).length == 2 && DataServer.state().recordCount(enrolled.mac) > held);
        List<String> next = Files.readAllLines(csv(enrolled)[1].toPath());
        // The second file holds a header and only the records added since: the server's count now
        // minus held.
        assertEquals(DataServer.state().recordCount(enrolled.mac) - held + 1, next.size());
        SimpleDateFormat utc = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The first new row is the logger's record at index held, so the server's count is where
        // the upload resumes. Its time in seconds is written as UTC yyyyMMddHHmmss, followed by
        // temperature, humidity, battery and four null columns for the accelerometer axes and G.
        assertEquals(utc.format(new Date(enrolled.records.get(held).time * 1000L)) + "\t20.5\t45.0\t90\tnull\tnull\tnull\tnull", next.get(1));
    }

    @Test
    public void aLoggerFailsWhenTheServerIsDownOrItsLogCannotBeRead() throws Exception {
        // 0x0003 is the command code FMS_getSaveLogData frames, per the table in
        // FMSDownDataProTest.
        unknown.failing = 0x0003;
        // Registered, so this logger's later failure cannot come from being unknown to the server.
        DataServer.state().addLogger("auto", unknown.mac, unknown.productNumber);
        // The server is stopped before the screen opens, so both chosen loggers fail in the first
        // round.
        DataServer.stop();
        AutoSyncActivity a = open();
        pick(a, enrolled);
        pick(a, unknown);
        start(a);
        // The wait also needs dosync_ false, so the round has ended before the enrolled row is
        // checked.
        until(() -> !a.dosync_ && "Server communication error.".equals(row(a, unknown).getTransferStatus()));
        assertEquals("Server communication error.", row(a, enrolled).getTransferStatus());
        assertFalse(row(a, enrolled).isLastsync());

        // With the server back, a logger that answers the log request with an error fails alone.
        DataServer.start();
        a.TimeFlow = -1;
        until(() -> row(a, enrolled).isLastsync());
        until(() -> "Logger connection failed".equals(row(a, unknown).getTransferStatus()));
        // The failing logger's records never reach the server.
        assertEquals(0, DataServer.state().recordCount(unknown.mac));
    }

    @Test
    public void theIntervalTakesANumberTypedOverTheWholeField() throws Exception {
        AutoSyncActivity a = open();
        EditText interval = a.findViewById(R.id.syncinterval);
        interval.setText("12345");
        // Replacing the whole text at once, as typing over a selection does, must leave the typed
        // 8 rather than being rejected or merged with the old digits.
        interval.getText().replace(0, 5, "8"); // all selected, 8 typed
        assertEquals("8", interval.getText().toString());
    }

    @Test
    public void anUploadThatCannotReachTheServerFailsAsASendingFailure() throws Exception {
        AutoSyncActivity a = open();
        pick(a, enrolled);
        start(a);
        // data_index turns non-negative once the server has answered, so stopping the server now
        // makes only the upload fail.
        until(() -> a.data_index >= 0); // the server answered the ready request
        DataServer.stop(); // before the upload
        String sendFail = app.getString(R.string.send_data_fail), timeout = app.getString(R.string.server_response_timeout);
        // Waiting for either text lets a timeout end the wait early, and the assertion below then
        // reports which of the two appeared.
        until(() -> sendFail.equals(row(a, enrolled).getTransferStatus()) || timeout.equals(row(a, enrolled).getTransferStatus()));
        assertEquals(sendFail, row(a, enrolled).getTransferStatus());
    }

    @Test
    public void pauseKeepsTheLoggersAndTheHomeScreenResumesAfter180IdleSeconds() throws Exception {
        AutoSyncActivity a = open();
        pick(a, enrolled);
        start(a);
        a.onBackPressed();
        button(DialogInterface.BUTTON_NEUTRAL); // pause
        // A pause finishes the screen, and the application's auto-receive list keeps the chosen
        // loggers.
        assertTrue(a.isFinishing());
        NearbyDeviceActivity home = (NearbyDeviceActivity) phone.top();
        GlobalVariables global = (GlobalVariables) app;
        assertEquals(Arrays.asList(enrolled.device), global.getAuto_recv_list());

        // Each tick of the home screen's 1 s timer, run here instead of waiting three minutes.
        NearbyDeviceActivity.timeCheck_Timer.cancel();
        TimerTask tick = ReflectionHelpers.getField(home, "task");
        for (int i = 0; i < 170; i++) tick.run();
        // A touch after 170 ticks restarts the idle count, so the next 180 ticks still leave the
        // home screen on top.
        home.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int i = 0; i < 180; i++) tick.run();
        phone.step();
        assertTrue(phone.top() == home);
        // The 181st tick since the touch opens the auto-sync screen again.
        tick.run();
        phone.step();

        AutoSyncActivity resumed = (AutoSyncActivity) phone.top();
        assertEquals(View.VISIBLE, resumed.findViewById(R.id.transferLayout).getVisibility());
        assertEquals("Waiting", row(resumed, enrolled).getTransferStatus());
        // The resumed screen takes the loggers back, and the application's list is emptied.
        assertTrue(global.getAuto_recv_list().isEmpty());
        // The countdown text shows the resumed timer is running.
        until(() -> text(resumed, R.id.nextSync).startsWith("Next connection"));
    }

    @Test
    public void exitStopsAndForgetsTheLoggers() throws Exception {
        AutoSyncActivity a = open();
        pick(a, enrolled);
        start(a);
        shadowOf(a).clickMenuItem(android.R.id.home);
        // Unlike the pause, exit destroys the screen and clears the list instead of keeping it.
        button(DialogInterface.BUTTON_POSITIVE); // exit
        assertTrue(a.isDestroyed());
        assertTrue(phone.top() instanceof NearbyDeviceActivity);
        assertTrue(((GlobalVariables) app).getAuto_recv_list().isEmpty());
    }
}
