/*
 * Robolectric tests of the preset screens, with a host Phone stacking activities and the app's
 * shared preferences as the store. Presets live as thirteen preference strings, one per KEYS
 * entry, each holding one value per preset joined by "@#%". seed writes that layout, and tests
 * read it back after save, edit and delete. Screens are driven through small helpers: tap, menu
 * and pick settle first, ok presses a dialog's positive button, and until polls in real time for
 * the activity on top. Teardown finishes every activity on the stack.
 */
package com.evterel.dms.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.evterel.dms.Adapter.DeviceSettingAdapter;
import com.evterel.dms.Item.DeviceSettingItem;
import com.evterel.dms.Item.PreparedSettingItem;
import com.evterel.dms.R;
import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import host.Phone;

/** The preset screens: list with scanner, new preset (scanned or not), view and edit, delete, torch, home. */
@RunWith(RobolectricTestRunner.class)
public class PresetsTest {
    /**
     * Order matters: seed treats index 0 as the name, 1 as the number and 12 as the save time, and
     * the save test skips the last key because it checks the time by pattern.
     */
    private static final String[] KEYS = {"productName", "productNumber", "loggingInterval", "loggingDelay",
            "lowTempAlarmLimit", "highTempAlarmLimit", "lowRHAlarmLimit", "highRHAlarmLimit", "lowTempPreAlarmLimit",
            "highTempPreAlarmLimit", "lowRHPreAlarmLimit", "highRHPreAlarmLimit", "currentTime"};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared with the app, so values put here are what the screens read.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("FMS_SHARE_PREF", Context.MODE_PRIVATE);
    private Phone phone;

    @Before
    public void phone() {
        phone = new Phone();
    }

    @After
    public void close() {
        phone.stack.forEach(c -> c.get().finish()); // stops the screens' Timers, so none outlives the test
        phone.step();
    }

    @Test
    public void listShowsStoredPresetsNewestFirstUnderTheScanner() {
        // Seeded in the order A, B, C, so C is row 0 and A is row 2.
        seed("A", "B", "C");
        PreparedSettingActivity list = open();
        assertEquals(3, rows().getCount());
        assertEquals("C", row(0).getPreloggerName());
        assertEquals("2026/01/03 10:00:00", row(0).getPredateTime());
        assertEquals("A", row(2).getPreloggerName());
        assertTrue(list.findViewById(R.id.zxing_barcode_scanner).isShown());
    }

    @Test
    public void scannedNumberStartsANewPresetThatIsSaved() {
        open();
        // A scanned code opens the new-preset screen with that code already in the number field.
        assertTrue(phone.scan("AB1234"));
        until(() -> phone.top() instanceof PreparedPlusSettingActivity);
        assertEquals("AB1234", text("prepared_editProductNumber"));
        type("prepared_editProductName", "Fridge A");
        tap("preparedSaveButton");
        // Confirms the save dialog.
        ok();
        until(() -> phone.top() instanceof PreparedSettingActivity);
        assertEquals("Complete", ShadowToast.getTextOfLatestToast());
        assertEquals("Fridge A", row(0).getPreloggerName());
        // With only one preset nothing is joined, so each key holds a plain value; currentTime is
        // left out and checked by pattern below.
        String[] stored = new String[KEYS.length - 1];
        for (int k = 0; k < stored.length; k++) stored[k] = prefs.getString(KEYS[k], null);
        // A new preset's defaults; limits are hundredths of a degree Celsius, so 10000 is a 100 ˚C
        // high alarm.
        assertEquals(List.of("Fridge A", "AB1234", "5", "30M", "0", "10000", "0", "100", "1000", "9000", "10", "90"),
                List.of(stored));
        assertTrue(prefs.getString("currentTime", "").matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void addedWithoutNumberAndDialogLimitsIsAppended() {
        seed("A");
        open();
        tap("preparedAddButton");
        assertTrue(phone.top() instanceof PreparedPlusSettingActivity);
        assertEquals("", text("prepared_editProductNumber"));
        type("prepared_editProductName", "B");
        type("prepared_editProductNumber", "NB");
        // Opens the temperature dialog; the trailing comments give the degrees each spinner
        // position stands for.
        tap("preset_onclick_temp");
        pick("lowTempAlarmLimitSpinner", 42);   // 2˚C
        pick("highTempAlarmLimitSpinner", 70);  // 30˚C
        // Closing the dialog fills the pre-alarm limits from the chosen pair: the span is 28, a
        // tenth is 2.8, rounded up to 3, so 2 + 3 = 5 and 30 − 3 = 27.
        ok();
        assertEquals("5˚C", text("prepared_editLowTempPreAlarmLimit")); // a tenth of the span inside, rounded up
        assertEquals("27˚C", text("prepared_editHighTempPreAlarmLimit"));
        tap("preset_onclick_delay");
        // Delay 10 with unit position 2 is stored as 10H.
        pick("loggingDelayNumberSpinner", 10);
        pick("loggingDelayUnitSpinner", 2);
        ok();
        tap("preparedSaveButton");
        ok();
        until(() -> phone.top() instanceof PreparedSettingActivity);
        assertEquals("B", row(0).getPreloggerName());
        // The new preset is joined after A, so each key now holds two values; 2 ˚C is stored as
        // 200, 5 as 500 and 27 as 2700.
        assertEquals("A@#%B", prefs.getString("productName", ""));
        assertEquals("N0@#%NB", prefs.getString("productNumber", ""));
        assertEquals("30M@#%10H", prefs.getString("loggingDelay", ""));
        assertEquals("200@#%200", prefs.getString("lowTempAlarmLimit", ""));
        assertEquals("500@#%500", prefs.getString("lowTempPreAlarmLimit", ""));
        assertEquals("2700@#%2700", prefs.getString("highTempPreAlarmLimit", ""));
        // Every key must hold exactly two parts, so no list was left short or grown too long.
        for (String key : KEYS) assertEquals(key, 2, prefs.getString(key, "").split("@#%").length);
    }

    @Test
    public void saveChecksGiveTheirMessagesInOrder() {
        // Each step below clears one check so the next message shows; the order of the calls is
        // the order in which the screen checks.
        seed("Cold Room");
        open();
        tap("preparedAddButton");
        type("prepared_editProductName", "ColdRoom"); // spaces do not count
        assertSaveSays("The same product name already exists.");
        type("prepared_editProductName", "New");
        // N0 is the number seed gave the existing preset.
        type("prepared_editProductNumber", "N0");
        assertSaveSays("The same product number already exists.");
        type("prepared_editProductNumber", "");
        assertSaveSays("Please enter the product number.");
        type("prepared_editProductNumber", "N1");
        type("prepared_editLowTempAlarmLimit", "31˚C");
        type("prepared_editHighTempAlarmLimit", "30˚C");
        assertSaveSays("The high/low temperature in the alarm settings is not valid.");
        // 26 to 30 is only 4 apart, below the least gap of 5.
        type("prepared_editLowTempAlarmLimit", "26˚C");
        assertSaveSays("The difference between high and low must be at least 5.");
        type("prepared_editLowTempAlarmLimit", "20˚C");
        // 19 lies below the 20 ˚C low alarm, so the pre-alarm range falls outside the alarm range.
        type("prepared_editLowTempPreAlarmLimit", "19˚C");
        type("prepared_editHighTempPreAlarmLimit", "25˚C");
        assertSaveSays("The pre-alarm range must be within the alarm range.");
        // Seeding seven replaces the stored presets and fills the store to its limit, so an
        // otherwise valid preset is refused.
        seed("A", "B", "C", "D", "E", "F", "G");
        assertSaveSays("No more presets can be added. Up to 7 device presets are possible.");
    }

    @Test
    public void nameAndNumberInputRules() {
        open();
        tap("preparedAddButton");
        settle();
        // Twenty-one letters are cut to twenty, with a toast.
        type("prepared_editProductName", "ABCDEFGHIJKLMNOPQRSTU");
        assertEquals("ABCDEFGHIJKLMNOPQRST", text("prepared_editProductName"));
        assertEquals("Please enter fewer than 20 characters.", ShadowToast.getTextOfLatestToast());
        type("prepared_editProductNumber", "AB12");
        settle();
        // The dash is rejected and the field keeps its last valid text, AB12.
        type("prepared_editProductNumber", "AB-12");
        assertEquals("AB12", text("prepared_editProductNumber"));
        assertEquals("Please enter numbers or English letters only.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void presetIsViewedThenEditedAndMovedToTheTop() {
        prefs.edit().putString("language", "en").apply();
        seed("A", "B");
        PreparedSettingActivity list = open();
        settle();
        ListView lv = list.findViewById(R.id.preparedSettingListView);
        // Child 1 is A, because the rows are newest first; its edit icon opens the read-only view.
        lv.getChildAt(1).findViewById(R.id.presetEditImage).performClick();
        phone.step();
        assertTrue(phone.top() instanceof PreparedSettingConfirmActivity);
        assertEquals("A", text("preset_confirm_editProductName"));
        assertEquals("N0", text("preset_confirm_editProductNumber"));
        // Values come from seed's defaults: 200 shows as 2˚C and 74 as 74%.
        assertEquals("30M", text("preset_confirm_editLoggingDelay"));
        assertEquals("2˚C", text("preset_confirm_editLowTempAlarmLimit"));
        assertEquals("74%", text("preset_confirm_editHighRHPreAlarmLimit"));
        // The save button stays hidden until the edit menu item is chosen.
        assertFalse(phone.view("preset_confirm_editButton").isShown());
        menu(R.id.preset_confirm_menu_edit);
        assertTrue(phone.view("preset_confirm_editButton").isShown());
        // Renaming to B clashes with the other preset.
        type("preset_confirm_editProductName", "B");
        tap("preset_confirm_editButton");
        assertEquals("The same product name already exists.", ShadowToast.getTextOfLatestToast());
        type("preset_confirm_editProductName", "A2");
        tap("preset_confirm_editButton");
        ok();
        until(() -> phone.top() instanceof PreparedSettingActivity && phone.top() != list);
        assertEquals("Edit completed.", ShadowToast.getTextOfLatestToast());
        assertEquals("A2", row(0).getPreloggerName());
        // The edited preset moves to the end of every list, which shows it first: A2 now follows
        // B, and its number N0 moves with it.
        assertEquals("B@#%A2", prefs.getString("productName", ""));
        assertEquals("N1@#%N0", prefs.getString("productNumber", ""));
        assertEquals("200@#%200", prefs.getString("lowTempAlarmLimit", ""));
    }

    @Test
    public void checkedPresetsAreDeleted() {
        seed("A", "B", "C");
        PreparedSettingActivity list = open();
        tap("preparedDeleteButton");
        // With nothing checked, delete only toasts and opens no dialog.
        assertEquals("Select the settings you want to delete.", ShadowToast.getTextOfLatestToast());
        assertTrue(phone.dialog() == null);
        settle();
        ListView lv = list.findViewById(R.id.preparedSettingListView);
        // Position 1 is B, with rows newest first.
        lv.performItemClick(lv.getChildAt(1), 1, 1); // B
        tap("preparedDeleteButton");
        ok();
        assertEquals("Deleted.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, rows().getCount());
        // Removing B leaves A and C in every key.
        assertEquals("A@#%C", prefs.getString("productName", ""));
        assertEquals("N0@#%N2", prefs.getString("productNumber", ""));
        for (String key : KEYS) assertEquals(key, 2, prefs.getString(key, "").split("@#%").length);
        // allCheckBox selects the remaining rows; deleting them all removes the keys instead of
        // leaving empty strings.
        tap("allCheckBox");
        tap("preparedDeleteButton");
        ok();
        assertEquals(0, rows().getCount());
        for (String key : KEYS) assertFalse(key, prefs.contains(key));
    }

    @Test
    public void torchFollowsTheMenu() {
        PreparedSettingActivity list = open();
        // The torch item is read from the toolbar's menu so its icon can be checked after each
        // toggle.
        MenuItem torch = ((Toolbar) list.findViewById(R.id.prepared_setting_toolbar)).getMenu().findItem(R.id.switch_flashlight);
        assertTrue(torch.isVisible());
        menu(R.id.switch_flashlight);
        assertEquals(R.drawable.ic_flash_on_white_36dp, shadowOf(torch.getIcon()).getCreatedFromResId());
        menu(R.id.switch_flashlight);
        assertEquals(R.drawable.ic_flash_off_white_36dp, shadowOf(torch.getIcon()).getCreatedFromResId());
    }

    @Test
    public void homeLeavesBothPresetScreensForTheNearbyList() {
        // The barcode screen opens the list on top, so the stack holds both screens.
        Activity barcode = phone.launch(new Intent(app, PreparedSettingBarcodeActivity.class));
        phone.step();
        Activity list = phone.top();
        // The home button must finish both preset screens and show the nearby list.
        menu(android.R.id.home);
        assertTrue(phone.top() instanceof NearbyDeviceActivity);
        assertTrue(list.isDestroyed());
        assertTrue(barcode.isDestroyed());
    }

    @Test
    public void deviceSettingListsTheStoredPresets() {
        seed("A", "B");
        ConnectActivity.psn = null; // as ConnectActivity leaves them for a new scan
        SettingDeviceActivity.scanAble = true;
        Activity connect = open(); // any activity of the app can build the library's scan intent
        // The scan intent opens SettingDeviceActivity as the capture activity, whose list should
        // show the seeded presets newest first.
        phone.launch(new IntentIntegrator(connect).setCaptureActivity(SettingDeviceActivity.class)
                .setBeepEnabled(true).createScanIntent());
        DeviceSettingAdapter saved = (DeviceSettingAdapter) ((ListView) phone.view("device_setting_listView")).getAdapter();
        assertEquals(2, saved.getCount());
        assertEquals("B", ((DeviceSettingItem) saved.getItem(0)).getLoggerName());
        assertEquals("2026/01/01 10:00:00", ((DeviceSettingItem) saved.getItem(1)).getDateTime());
    }

    @Test
    public void fahrenheitLimitsAreStoredAsCelsiusHundredths() {
        prefs.edit().putInt("preferredUnits", R.id.F).apply();
        open();
        tap("preparedAddButton");
        // The default low alarm of 0 ˚C shows as 0 × 9/5 + 32 = 32˚F.
        assertEquals("32˚F", text("prepared_editLowTempAlarmLimit"));
        type("prepared_editProductName", "F");
        type("prepared_editProductNumber", "F1");
        tap("preparedSaveButton");
        ok();
        until(() -> phone.top() instanceof PreparedSettingActivity);
        // Saved limits stay in Celsius hundredths whatever the display unit is.
        assertEquals("0", prefs.getString("lowTempAlarmLimit", ""));
        assertEquals("10000", prefs.getString("highTempAlarmLimit", ""));
        assertEquals("1000", prefs.getString("lowTempPreAlarmLimit", ""));
        settle();
        ((ListView) phone.view("preparedSettingListView")).getChildAt(0).findViewById(R.id.presetEditImage).performClick();
        phone.step();
        // 10000 is 100 ˚C, shown as 212˚F; 9000 is 90 ˚C, shown as 194˚F.
        assertEquals("212˚F", text("preset_confirm_editHighTempAlarmLimit"));
        assertEquals("194˚F", text("preset_confirm_editHighTempPreAlarmLimit"));
    }

    @Test
    public void fahrenheitLimitsTwentyDegreesApartMakeANewPreset() {
        prefs.edit().putInt("preferredUnits", R.id.F).apply();
        open();
        tap("preparedAddButton");
        type("prepared_editProductName", "F");
        type("prepared_editProductNumber", "F1");
        tap("preset_onclick_temp");
        pick("lowTempAlarmLimitSpinner", 90);   // 50˚F
        pick("highTempAlarmLimitSpinner", 110); // 70˚F; the least gap is 5˚C, 9˚F
        // Pre-alarm limits: the span is 20˚F, a tenth is 2, giving 52 and 68.
        ok();
        assertEquals("52˚F", text("prepared_editLowTempPreAlarmLimit"));
        assertEquals("68˚F", text("prepared_editHighTempPreAlarmLimit"));
        tap("preparedSaveButton");
        ok();
        until(() -> phone.top() instanceof PreparedSettingActivity);
        // 50˚F is 10 ˚C, stored as 1000; 70˚F is (70 − 32) × 5/9 = 21.11 ˚C, stored as 2111.
        assertEquals("1000", prefs.getString("lowTempAlarmLimit", ""));
        assertEquals("2111", prefs.getString("highTempAlarmLimit", ""));
    }

    @Test
    public void fahrenheitPresetIsEditedToLimitsTwentyDegreesApart() {
        prefs.edit().putInt("preferredUnits", R.id.F).apply();
        seed("A");
        PreparedSettingActivity list = open();
        settle();
        ((ListView) list.findViewById(R.id.preparedSettingListView)).getChildAt(0).findViewById(R.id.presetEditImage).performClick();
        phone.step();
        menu(R.id.preset_confirm_menu_edit);
        tap("preset_confirm_onclick_temp");
        pick("lowTempAlarmLimitSpinner", 90);   // 50˚F
        pick("highTempAlarmLimitSpinner", 110); // 70˚F
        ok();
        // The edit screen fills pre-alarm limits the same way the new-preset screen does.
        assertEquals("52˚F", text("preset_confirm_editLowTempPreAlarmLimit"));
        tap("preset_confirm_editButton");
        ok();
        until(() -> phone.top() instanceof PreparedSettingActivity && phone.top() != list);
        // The edited preset replaces A's limits with the same hundredths a new preset would get.
        assertEquals("1000", prefs.getString("lowTempAlarmLimit", ""));
        assertEquals("2111", prefs.getString("highTempAlarmLimit", ""));
    }

    @Test
    public void turnedPresetListStopsTheOldScreensTimer() {
        open();
        assertTurningStopsTheOldTimer();
    }

    @Test
    public void turnedNewPresetStopsTheOldScreensTimer() {
        open();
        tap("preparedAddButton");
        assertTurningStopsTheOldTimer();
    }

    @Test
    public void turnedPresetViewStopsTheOldScreensTimer() {
        seed("A");
        PreparedSettingActivity list = open();
        settle();
        ((ListView) list.findViewById(R.id.preparedSettingListView)).getChildAt(0).findViewById(R.id.presetEditImage).performClick();
        phone.step();
        assertTrue(phone.top() instanceof PreparedSettingConfirmActivity);
        assertTurningStopsTheOldTimer();
    }

    /** Turning the phone rebuilds the screen on top; the old screen's idle timer (which would open auto-sync) stops with it. */
    private void assertTurningStopsTheOldTimer() {
        // recreate on the top controller rebuilds the screen the way a configuration change does.
        Activity old = phone.top();
        phone.stack.get(phone.stack.size() - 1).recreate();
        phone.step();
        assertTrue(old.isDestroyed());
        // The timer field is read by reflection; Timer.schedule throws IllegalStateException once
        // the timer is cancelled, and the 60 s delay keeps the empty task from running if it is
        // not.
        Timer timer = ReflectionHelpers.getField(old, "timeCheck_Timer");
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() { // cancelled
            public void run() {
            }
        }, 60000));
    }

    /** Opens the presets the way the home screen's menu does; the barcode screen puts the list on top. */
    private PreparedSettingActivity open() {
        // The list is started by the barcode screen, so step lets it come up before the top is
        // read.
        phone.launch(new Intent(app, PreparedSettingBarcodeActivity.class));
        phone.step();
        return (PreparedSettingActivity) phone.top();
    }

    /** Stores presets as the new-preset screen writes them: 13 lists joined by "@#%", oldest first. */
    private void seed(String... names) {
        // Values shared by every seeded preset; the null entries are the name, number and time,
        // which are filled per preset.
        String[] one = {null, null, "5", "30M", "200", "3000", "20", "80", "500", "2700", "26", "74", null};
        SharedPreferences.Editor e = prefs.edit();
        for (int k = 0; k < KEYS.length; k++) {
            List<String> v = new ArrayList<>();
            for (int i = 0; i < names.length; i++)
                v.add(k == 0 ? names[i] : k == 1 ? "N" + i : k == 12 ? "2026/01/0" + (i + 1) + " 10:00:00" : one[k]);
            // Joining a single value leaves no separator, matching how one preset is stored.
            e.putString(KEYS[k], String.join("@#%", v));
        }
        e.apply();
    }

    /** Time passes: the screens ignore a second tap within 1 s, and layout and posted work run. */
    private void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        phone.step();
    }

    private void tap(String id) {
        settle();
        // Settles before the tap so it is not dropped as a repeat, and steps after so any activity
        // it starts comes up.
        phone.view(id).performClick();
        phone.step();
    }

    private void menu(int id) {
        settle();
        // Clicks the item through the top activity's shadow, as choosing it from the menu would.
        shadowOf(phone.top()).clickMenuItem(id);
        phone.step();
    }

    private void pick(String spinner, int position) {
        settle();
        ((Spinner) phone.view(spinner)).setSelection(position);
        settle();
    }

    private void ok() {
        ((AlertDialog) phone.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drains the looper so the button's work runs, then steps so any activity it starts is on
        // top.
        shadowOf(Looper.getMainLooper()).idle();
        phone.step();
    }

    private void type(String id, String s) {
        ((TextView) phone.view(id)).setText(s);
    }

    private String text(String id) {
        return ((TextView) phone.view(id)).getText().toString();
    }

    private void assertSaveSays(String message) {
        tap("preparedSaveButton");
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        // A refused save opens no confirm dialog.
        assertTrue(phone.dialog() == null);
    }

    private AdapterView<?> rows() {
        return (AdapterView<?>) phone.view("preparedSettingListView");
    }

    private PreparedSettingItem row(int i) {
        // Reads rows from the adapter by position, newest preset at 0.
        return (PreparedSettingItem) rows().getItemAtPosition(i);
    }

    /** Waits, in real time (the scanner's camera thread, the screens' 1 s timers), at most 3 s. */
    private void until(BooleanSupplier done) {
        // Sixty rounds of 50 ms make the 3 s; done is asserted once more after the loop.
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) phone.run(50);
        assertTrue(done.getAsBoolean());
    }
}
