/*
 * Drives the logger setting screen end to end under Robolectric. Each test connects to an idle
 * logger through ConnectActivity, waits until SettingDeviceActivity is on top, then works its
 * scanner, form, dialogs and confirmation through the helpers below. Setup starts and clears the
 * data server, adds one logger, writes the login preferences and resets the statics
 * ConnectActivity.psn and SettingDeviceActivity.scanAble, which the screens read and change across
 * tests. Screen timers run in real time, so until polls the phone in small steps, while later,
 * menu and tap idle the main looper past the screen's one-second double-tap guard. Teardown
 * finishes every screen so no timer outlives its test.
 */
package com.evterel.dms.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.evterel.dms.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import host.DataServer;
import host.Logger;
import host.Phone;

/** Setting an idle logger: the screen ConnectActivity opens as its scanner, with the logger and server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SettingDeviceActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preference file the screens read; setup and seedPresets write it before connecting,
     * so the screens find the values when they are created.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("FMS_SHARE_PREF", Context.MODE_PRIVATE);
    /**
     * Holds the launched screens; teardown walks its stack, and the tests read the top screen, its
     * views and its dialog through it.
     */
    private Phone phone;
    /**
     * The one logger each test connects to; its fields are read back after setting to check what
     * the screen wrote to it.
     */
    private Logger logger;

    /**
     * The server is started and cleared before this test's logger is added, so nothing left from
     * an earlier test can match its MAC.
     */
    @Before
    public void phone() throws Exception {
        DataServer.start();
        DataServer.reset(); // the loggers of an earlier test share MACs with this one's
        phone = new Phone();
        logger = Logger.add("SKTS-DL_1");
        prefs.edit().putString("userID", "demo").putString("language", "en").commit(); // as logging in with English chosen leaves them
        ConnectActivity.psn = null; // statics as a new process has them
        // scanAble true makes the setting screen open as the scanner; the add menu clears it and a
        // finished setting sets it again.
        SettingDeviceActivity.scanAble = true;
    }

    /**
     * Runs after each test, failed ones included, so one test's real-time timers cannot fire into
     * the next.
     */
    @After
    public void close() {
        for (ActivityController<? extends Activity> c : phone.stack) c.get().finish(); // stops the screens' Timers
        // A final step carries the finish calls through before the next setup.
        phone.step();
    }

    /** Connects to the idle logger as its detail's Connect button does, until the setting screen is up. */
    private SettingDeviceActivity connect() {
        // The extras mirror a detail screen's Connect button: status 0 for an idle logger, its
        // name, MAC and BluetoothDevice, with the email-status flag off.
        Intent i = new Intent(app, ConnectActivity.class);
        i.putExtra("DEVICE_STATUS", 0);
        i.putExtra("DEVICE_NAME", logger.name());
        i.putExtra("DEVICE_ADDRESS", logger.mac);
        i.putExtra("OBJECT", logger.device);
        i.putExtra("EXTRAS_DEVICE_EMAIL_STATUS_RE", false);
        phone.launch(i);
        // ConnectActivity hands over to the setting screen only after connecting, which takes real
        // time, so this polls rather than taking one step.
        until(() -> phone.top() instanceof SettingDeviceActivity);
        return (SettingDeviceActivity) phone.top();
    }

    // ConnectActivity's and the screen's Timers run in real time, the logger on the main looper.
    private void until(BooleanSupplier done) {
        // Gives each wait 20 seconds of wall time; each pass advances the phone 50 ms and checks
        // again, and the final assert reports a timeout instead of letting a later assert fail
        // without a clear cause.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) phone.run(50);
        assertTrue("timed out", done.getAsBoolean());
    }

    // The screen ignores a second tap within a second.
    private void later() {
        // 1100 ms rather than 1000 puts the next click clearly outside the guard window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    private String text(String id) {
        // The named view's current text as a plain String, for comparing with expected values.
        return ((TextView) phone.view(id)).getText().toString();
    }

    private void type(String id, String s) {
        ((TextView) phone.view(id)).setText(s);
    }

    /**
     * Menu clicks go through the top screen's shadow; later first clears the double-tap guard, and
     * the 100 ms idle lets a screen opened by the item lay out before phone.step.
     */
    private void menu(int id) {
        later();
        shadowOf(phone.top()).clickMenuItem(id);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the new screen is laid out
        phone.step();
    }

    /**
     * Clicks a named view once the guard window has passed, then runs the main looper dry, so any
     * dialog it opens is showing before the next pick or ok.
     */
    private void tap(String id) {
        later();
        phone.view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idling after the selection lets the spinner's selection listener run, which is what writes
     * the chosen value into the dialog or form.
     */
    private void pick(String id, int position) {
        ((Spinner) phone.view(id)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Presses the positive button of the dialog now showing and idles, so its handler's effects
     * reach the form before the next assert.
     */
    private void ok() {
        ((AlertDialog) phone.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String toast() {
        // Only the latest toast is returned, so a check made after several toasts sees just the
        // last one.
        return ShadowToast.getTextOfLatestToast();
    }

    private String message() {
        // The body text of the current dialog; until compares it with the success, failure and
        // refusal strings to tell the results apart.
        return ((TextView) phone.dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Each preset key holds one entry per saved preset, joined by @#%, oldest first. Temperatures
     * are kept in hundredths of a degree, so -2500 shows as -25˚C, while humidity is kept as a
     * whole percent.
     */
    private void seedPresets() {
        prefs.edit().putString("productName", "Fridge@#%Freezer").putString("productNumber", "FR01@#%FZ02")
                .putString("loggingInterval", "5@#%15").putString("loggingDelay", "30M@#%2H")
                .putString("lowTempAlarmLimit", "200@#%-2500").putString("highTempAlarmLimit", "800@#%-1500")
                .putString("lowRHAlarmLimit", "20@#%10").putString("highRHAlarmLimit", "80@#%90")
                .putString("lowTempPreAlarmLimit", "300@#%-2400").putString("highTempPreAlarmLimit", "700@#%-1600")
                .putString("lowRHPreAlarmLimit", "26@#%18").putString("highRHPreAlarmLimit", "74@#%82")
                .putString("currentTime", "2026/01/01 10:00:00@#%2026/01/02 10:00:00").commit();
    }

    @Test
    public void scannedNumberOpensTheFormWithIt() {
        // Right after connecting, the screen is in scanner mode with the barcode view showing.
        SettingDeviceActivity scanner = connect();
        assertTrue(scanner.findViewById(R.id.zxing_barcode_scanner).isShown());
        assertTrue(phone.scan("AB1234"));
        // A scan finishes the scanner and opens a fresh setting screen, so the wait is for a
        // different instance.
        until(() -> phone.top() instanceof SettingDeviceActivity && phone.top() != scanner);
        assertTrue(scanner.isFinishing());
        // The scanned number reaches the new form through the static ConnectActivity.psn.
        assertEquals("AB1234", ConnectActivity.psn);
        assertTrue(phone.view("plus_editProductNumber").isShown());
        assertEquals("AB1234", text("plus_editProductNumber"));
    }

    @Test
    public void addedByHandTheFormStartsFromTheLoggersLimits() {
        connect();
        // The add menu skips the scanner, opens an empty form and clears scanAble.
        menu(R.id.menu_add);
        assertFalse(SettingDeviceActivity.scanAble);
        assertEquals("", text("plus_editProductNumber"));
        type("plus_editProductNumber", "XY99");
        assertEquals("XY99", text("plus_editProductNumber"));
        assertEquals("5", text("plus_editLoggingInterval"));
        assertEquals("30M", text("plus_editLoggingDelay"));
        assertEquals("15˚C", text("plus_editLowTempAlarmLimit")); // the logger's own limits, read on connecting
        assertEquals("25˚C", text("plus_editHighTempAlarmLimit"));
        assertEquals("30%", text("plus_editLowRHAlarmLimit"));
        assertEquals("70%", text("plus_editHighRHAlarmLimit"));
        // Each pre-alarm limit sits a tenth of its alarm spread inside it: 15 to 25˚C gives 16 and
        // 24, and 30 to 70% gives 34 and 66.
        assertEquals("16˚C", text("plus_editLowTempPreAlarmLimit"));
        assertEquals("24˚C", text("plus_editHighTempPreAlarmLimit"));
        assertEquals("34%", text("plus_editLowRHPreAlarmLimit"));
        assertEquals("66%", text("plus_editHighRHPreAlarmLimit"));
    }

    @Test
    public void pickedPresetFillsTheForm() {
        seedPresets();
        SettingDeviceActivity screen = connect();
        AdapterView<?> list = (AdapterView<?>) phone.view("device_setting_listView");
        // List position 0 is the newest preset, which is the last @#% entry of each key, so every
        // field below comes from the second entries.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0); // the newest
        shadowOf(Looper.getMainLooper()).idle();
        // Picking a preset sets RESTART 1 on the screen's result intent, and psn takes the
        // preset's product number.
        assertEquals(1, shadowOf(screen).getResultIntent().getIntExtra("RESTART", 0));
        assertEquals("FZ02", ConnectActivity.psn);
        assertEquals("Freezer", text("plus_editProductName"));
        assertEquals("FZ02", text("plus_editProductNumber"));
        assertEquals("15", text("plus_editLoggingInterval"));
        assertEquals("2H", text("plus_editLoggingDelay"));
        assertEquals("-25˚C", text("plus_editLowTempAlarmLimit"));
        assertEquals("-15˚C", text("plus_editHighTempAlarmLimit"));
        assertEquals("10%", text("plus_editLowRHAlarmLimit"));
        assertEquals("90%", text("plus_editHighRHAlarmLimit"));
        assertEquals("-24˚C", text("plus_editLowTempPreAlarmLimit"));
        assertEquals("-16˚C", text("plus_editHighTempPreAlarmLimit"));
        assertEquals("18%", text("plus_editLowRHPreAlarmLimit"));
        assertEquals("82%", text("plus_editHighRHPreAlarmLimit"));
    }

    @Test
    public void dialogsSetIntervalDelayAndLimits() {
        connect();
        menu(R.id.menu_add);
        // Position 9 of the interval spinner reads 10.
        pick("plus_loggingIntervalSpinner", 9);
        assertEquals("10", text("plus_editLoggingInterval"));

        tap("plus_onclick_delay");
        // Delay number position 10 with unit position 0 gives 10S.
        pick("loggingDelayNumberSpinner", 10);
        pick("loggingDelayUnitSpinner", 0);
        ok();
        assertEquals("10S", text("plus_editLoggingDelay"));

        tap("plus_onclick_temp");
        // Temperature spinner positions run 40 above the degree value: 42 is 2˚C and 52 is 12˚C.
        pick("lowTempAlarmLimitSpinner", 42);
        pick("highTempAlarmLimitSpinner", 52);
        ok();
        assertEquals("2˚C", text("plus_editLowTempAlarmLimit"));
        assertEquals("12˚C", text("plus_editHighTempAlarmLimit"));
        assertEquals("3˚C", text("plus_editLowTempPreAlarmLimit")); // a tenth of the spread in, rounded up
        // Traced: the spread is 12 - 2 = 10 and a tenth of it is 1, so 2 + 1 = 3 and 12 - 1 = 11.
        assertEquals("11˚C", text("plus_editHighTempPreAlarmLimit"));

        tap("plus_onclick_rh");
        // Humidity spinner positions equal the percent value.
        pick("lowRHAlarmLimitSpinner", 20);
        pick("highRHAlarmLimitSpinner", 80);
        ok();
        assertEquals("20%", text("plus_editLowRHAlarmLimit"));
        assertEquals("80%", text("plus_editHighRHAlarmLimit"));
        // The spread is 80 - 20 = 60 and a tenth is 6, so 20 + 6 = 26 and 80 - 6 = 74.
        assertEquals("26%", text("plus_editLowRHPreAlarmLimit"));
        assertEquals("74%", text("plus_editHighRHPreAlarmLimit"));

        tap("plus_onclick_preTemp");
        // Pre-alarm limits picked directly replace the derived 3 and 11 with 5 and 10.
        pick("lowTempPreAlarmLimitSpinner", 45);
        pick("highTempPreAlarmLimitSpinner", 50);
        ok();
        assertEquals("5˚C", text("plus_editLowTempPreAlarmLimit"));
        assertEquals("10˚C", text("plus_editHighTempPreAlarmLimit"));

        tap("plus_onclick_preRh");
        pick("lowRHPreAlarmLimitSpinner", 30);
        pick("highRHPreAlarmLimitSpinner", 70);
        ok();
        assertEquals("30%", text("plus_editLowRHPreAlarmLimit"));
        assertEquals("70%", text("plus_editHighRHPreAlarmLimit"));
    }

    @Test
    public void startSetsTheLoggerEnrolsItAndGoesHome() {
        // Running and then stopping the logger leaves records on it, which setting must clear.
        logger.activeFor(5).stop(); // an old log, to be reset
        connect();
        menu(R.id.menu_add);
        type("plus_editProductName", "Fridge A");
        type("plus_editProductNumber", "AB1234");
        // Next moves to the confirmation view, which shows the typed name and the default delay.
        menu(R.id.menu_next);
        assertEquals("Fridge A", text("plus_confirm_editProductName"));
        assertEquals("30M", text("plus_confirm_editLoggingDelay"));
        // Start and its confirmation begin the write to the logger and the server enrolment, both
        // in real time, so the test waits for the success message.
        tap("plus_confirm_startButton");
        ok();
        until(() -> phone.dialog() instanceof AlertDialog && message().equals(app.getString(R.string.setting_complete_success)));

        assertEquals("Fridge A", logger.productName);
        assertEquals("AB1234", logger.productNumber);
        // The logger ends in DELAY status with the form's values: interval 5, high temperature 25
        // with its pre-alarm 24, and low humidity 30.
        assertEquals(Logger.DELAY, logger.status);
        assertTrue(logger.records.isEmpty());
        assertEquals(5, logger.interval);
        assertEquals(25.0, logger.maxTemp, 0);
        assertEquals(24.0, logger.preMaxTemp, 0);
        assertEquals(30.0, logger.minHumid, 0);

        // The server keeps the enrolment as strings under short keys; owner is the userID written
        // in setup.
        Map<String, String> enrolled = DataServer.state().enrolled(logger.mac);
        assertEquals("demo", enrolled.get("owner"));
        assertEquals("AB1234", enrolled.get("barcode"));
        assertEquals("5", enrolled.get("itv"));
        assertEquals("25", enrolled.get("mxtp"));
        assertEquals("30", enrolled.get("mnhd"));
        assertEquals(logger.activeTime, Long.parseLong(enrolled.get("at")), 1); // the start the logger was given

        // Dismissing the success dialog leaves a single home screen that scans again, with psn and
        // scanAble back at their starting values.
        ok();
        until(() -> phone.top() instanceof NearbyDeviceActivity);
        assertEquals(1, phone.stack.size());
        until(() -> NearbyDeviceActivity.nearbyDeviceAdapter.getCount() == 1); // scanning again
        assertNull(ConnectActivity.psn);
        assertTrue(SettingDeviceActivity.scanAble);
    }

    @Test
    public void withoutANetworkTheResultOffersARetry() {
        connect();
        menu(R.id.menu_add);
        type("plus_editProductName", "Fridge A");
        type("plus_editProductNumber", "AB1234");
        menu(R.id.menu_next);
        // With the network off, the enrolment fails after the logger has been set, so the logger
        // is in DELAY but has no enrolment.
        phone.network(false);
        tap("plus_confirm_startButton");
        ok();
        until(() -> phone.dialog() instanceof AlertDialog && message().equals(app.getString(R.string.setting_complete_fail)));
        assertEquals(Logger.DELAY, logger.status);
        assertNull(DataServer.state().enrolled(logger.mac));

        phone.network(true);
        ((AlertDialog) phone.dialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        until(() -> phone.dialog() instanceof AlertDialog && message().equals(app.getString(R.string.setting_complete_success)));
        assertEquals("AB1234", DataServer.state().enrolled(logger.mac).get("barcode"));
    }

    @Test
    public void aLoggerThatRefusesToStartLeavesTheConfirmationUsable() {
        logger.failing = 0x0026; // the logging start
        connect();
        menu(R.id.menu_add);
        type("plus_editProductName", "Fridge A");
        type("plus_editProductNumber", "AB1234");
        menu(R.id.menu_next);
        tap("plus_confirm_startButton");
        ok();
        // A refused start shows the setting13 message instead of the success one.
        until(() -> phone.dialog() instanceof AlertDialog && message().equals(app.getString(R.string.setting13)));
        ok();
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing)); // the progress dialog too
        // The confirmation and its start button remain, so the start can be tried again.
        assertTrue(phone.view("plus_confirm_startButton").isShown());
    }

    @Test
    public void homeOnTheScannerDisconnectsAndGoesHome() {
        connect();
        // android.R.id.home is the toolbar's up button, pressed here while the scanner is showing.
        menu(android.R.id.home);
        until(() -> phone.top() instanceof NearbyDeviceActivity);
        assertEquals(1, phone.stack.size());
        until(() -> NearbyDeviceActivity.nearbyDeviceAdapter.getCount() == 1);
        // Every GATT opened for the logger must be closed.
        assertTrue(shadowOf(logger.device).getBluetoothGatts().stream().allMatch(g -> shadowOf(g).isClosed()));
    }

    @Test
    public void torchButtonTurnsTheTorchOnAndOff() {
        SettingDeviceActivity screen = connect();
        // On the scanner the torch item is visible in the toolbar menu.
        MenuItem torch = ((Toolbar) screen.findViewById(R.id.device_setting_toolbar)).getMenu().findItem(R.id.switch_flashlight);
        assertTrue(torch.isVisible());
        menu(R.id.switch_flashlight);
        // Each press swaps the icon, which is checked through the resource the drawable was made
        // from.
        assertEquals(R.drawable.ic_flash_on_white_36dp, shadowOf(torch.getIcon()).getCreatedFromResId());
        menu(R.id.switch_flashlight);
        assertEquals(R.drawable.ic_flash_off_white_36dp, shadowOf(torch.getIcon()).getCreatedFromResId());
    }

    @Test
    public void nameAndNumberInputRules() {
        connect();
        menu(R.id.menu_add);
        later();
        type("plus_editProductName", "가나다라마바사아자차카"); // 22 EUC-KR bytes
        // Each Hangul syllable takes 2 EUC-KR bytes, so 11 syllables make 22 bytes, over the limit
        // of 20, and the text is cut to 10 syllables, which is 20 bytes.
        assertEquals("가나다라마바사아자차", text("plus_editProductName"));
        assertEquals(app.getString(R.string.please_input_letters_less_than_20), toast());
        later();
        type("plus_editProductNumber", "AB12");
        // The hyphen is neither a digit nor an English letter, so this change is rejected and AB12
        // is kept.
        type("plus_editProductNumber", "AB12-3");
        assertEquals("AB12", text("plus_editProductNumber"));
        assertEquals(app.getString(R.string.please_input_numbers_or_English), toast());
    }

    @Test
    public void fahrenheitUserGoesOnWithTheLoggersLimits() {
        // The unit preference holds the radio button id R.id.F, as the user settings screen saves
        // it.
        prefs.edit().putInt("preferredUnits", R.id.F).commit();
        connect();
        menu(R.id.menu_add);
        assertEquals("59˚F", text("plus_editLowTempAlarmLimit")); // the logger's 15 to 25˚C, 18˚F apart
        assertEquals("77˚F", text("plus_editHighTempAlarmLimit"));
        type("plus_editProductName", "Fridge A");
        type("plus_editProductNumber", "AB1234");
        menu(R.id.menu_next);
        assertTrue(phone.view("plus_confirm_editLowTempAlarmLimit").isShown());
        assertEquals("59˚F", text("plus_confirm_editLowTempAlarmLimit"));
    }

    @Test
    public void nextRefusesLimitsWithTheCodesMessages() {
        connect();
        menu(R.id.menu_add);
        // Checks run in order, name, then number, then limits, and each refusal shows its own
        // toast and leaves the form open.
        menu(R.id.menu_next);
        assertEquals(app.getString(R.string.please_input_product_name), toast());
        type("plus_editProductName", "Fridge A");
        menu(R.id.menu_next);
        assertEquals(app.getString(R.string.please_input_product_number), toast());
        type("plus_editProductNumber", "AB1234");

        tap("plus_onclick_temp");
        // Low 10 and high 5: the dialog refuses at once with the at-least-5 toast.
        pick("lowTempAlarmLimitSpinner", 50);
        pick("highTempAlarmLimitSpinner", 45);
        ok();
        assertEquals(app.getString(R.string.the_difference_between_high_and_low_must_be_5_at_least), toast());
        // The refused pair stays in the form, so Next reports the high/low temperature as invalid.
        menu(R.id.menu_next);
        assertEquals(app.getString(R.string.highlow_temp_in_alert_settings_is_not_valid), toast());

        tap("plus_onclick_temp");
        pick("highTempAlarmLimitSpinner", 53); // 10 to 13
        ok();
        menu(R.id.menu_next);
        // The spread is 13 - 10 = 3, under 5, so Next refuses.
        assertEquals(app.getString(R.string.the_difference_between_high_and_low_must_be_5_at_least), toast());

        tap("plus_onclick_temp");
        pick("highTempAlarmLimitSpinner", 60); // 10 to 20, pre-alarm 11 to 19
        ok();
        tap("plus_onclick_preTemp");
        // Position 61 is 21˚C, above the 20˚C alarm limit, so the pre-alarm range leaves the alarm
        // range.
        pick("highTempPreAlarmLimitSpinner", 61);
        ok();
        menu(R.id.menu_next);
        assertEquals(app.getString(R.string.the_set_range_of_the_pre_alarm_must_be_within_the_set_range_of_the_default_alarm), toast());
        assertTrue(phone.view("plus_editProductName").isShown()); // still the form
    }
}
