/*
 * Checks the user settings screen reached from the home screen's menu: showing and saving the
 * profile, the email rule, temperature units, language, unsaved-change prompts, logout, and
 * behaviour when the screen is recreated. Setup writes a logged-in user to the shared preference
 * file, and open launches NearbyDeviceActivity, clicks its settings item and returns the screen
 * then on top. The screens ignore a second tap within a second, so tick idles the main looper 1.1
 * s between clicks, and answer presses a dialog button and lets its results settle. Assertions
 * read back the preferences the screen writes and the screen the phone reports on top.
 */
package com.evterel.dms.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evterel.dms.AutoSyncService.AutoSyncActivity;
import com.evterel.dms.Common.GlobalVariables;
import com.evterel.dms.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import host.Phone;

@RunWith(RobolectricTestRunner.class)
public class UserSettingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Phone phone;
    private SharedPreferences prefs;

    @Before
    public void loggedIn() {
        phone = new Phone();
        // Mode 0 is MODE_PRIVATE; this is the file the screens read, so what setup writes here is
        // in place when open runs.
        prefs = app.getSharedPreferences("FMS_SHARE_PREF", 0);
        // userID and userPW are the keys logout must remove; the other profile keys stay.
        prefs.edit().putString("userID", "demo").putString("userPW", "demo1234")
                .putString("userPhoneNumber", "010-1234-5678").commit();
    }

    /** The home screen, as the login opens it, and its menu item to the user settings. */
    private UserSettingActivity open() {
        // The tick before the menu click gets the home screen past its guard window, so the click
        // is not ignored.
        Activity home = phone.launch(new Intent(app, NearbyDeviceActivity.class));
        tick();
        shadowOf(home).clickMenuItem(R.id.nearby_user_setting);
        // The step brings up the settings screen, and the second tick clears that screen's guard
        // before the tests click on it.
        phone.step();
        tick();
        return (UserSettingActivity) phone.top();
    }

    /** Past the screens' one-second guard against double taps. */
    private void tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // The step brings up any screen started during the wait.
        phone.step();
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * which is a DialogInterface button constant; the idle and step carry through any screen the
     * answer starts or finishes.
     */
    private void answer(int which) {
        ((AlertDialog) phone.dialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        phone.step();
    }

    @Test
    public void showsAndSavesTheProfile() {
        // timeZone holds a spinner position: 1 shows as Korea and 2 as UTC.
        prefs.edit().putString("username", "Ann").putString("userEmail", "ann@example.com").putInt("timeZone", 1).commit();
        UserSettingActivity a = open();
        assertEquals("demo", text(a, R.id.userID));
        assertEquals("Ann", text(a, R.id.editUsername));
        assertEquals("ann@example.com", text(a, R.id.editUserEmail));
        assertEquals("010-1234-5678", text(a, R.id.editUserPhone));
        assertEquals("Korea", text(a, R.id.timeZoneValue));

        ((TextView) a.findViewById(R.id.editUsername)).setText("Bob");
        ((TextView) a.findViewById(R.id.editUserEmail)).setText("bob@example.com");
        ((TextView) a.findViewById(R.id.editUserPhone)).setText("010-9876-5432");
        ((Spinner) a.findViewById(R.id.timeZoneSpinner)).setSelection(2);
        // The tick lets the selection listener update the zone label.
        tick();
        assertEquals("UTC", text(a, R.id.timeZoneValue));
        // A save with valid fields shows the saved dialog and writes all four keys.
        a.findViewById(R.id.userSetSaveBtn).performClick();

        assertEquals(a.getString(R.string.saved), text(phone.dialog(), android.R.id.message));
        assertEquals("Bob", prefs.getString("username", null));
        assertEquals("bob@example.com", prefs.getString("userEmail", null));
        assertEquals("010-9876-5432", prefs.getString("userPhoneNumber", null));
        assertEquals(2, prefs.getInt("timeZone", -1));
    }

    @Test
    public void emailMustHoldAtWhenGiven() {
        UserSettingActivity a = open();
        TextView email = a.findViewById(R.id.editUserEmail);
        // Without an @, the save is refused with a toast and nothing is written.
        email.setText("bob.example.com");
        a.findViewById(R.id.userSetSaveBtn).performClick();
        assertEquals(a.getString(R.string.email_format), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.contains("userEmail"));

        tick();
        // An empty email passes the check and is saved as an empty string.
        email.setText("");
        a.findViewById(R.id.userSetSaveBtn).performClick();
        assertEquals("", prefs.getString("userEmail", null));
    }

    @Test
    public void fahrenheitShowsOnTheHomeList() {
        UserSettingActivity a = open();
        // Choosing Fahrenheit and saving asks for confirmation; the positive answer stores R.id.F
        // as preferredUnits.
        a.findViewById(R.id.F).performClick();
        tick();
        a.findViewById(R.id.userSetSaveBtn).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(R.id.F, prefs.getInt("preferredUnits", 0));
        tick();
        a.findViewById(R.id.userSetBackBtn).performClick();
        phone.step();
        Activity home = phone.top();
        assertTrue(home instanceof NearbyDeviceActivity);

        // A logger at 3.00 °C, heard once the home screen's scan runs (the system hands the
        // advertisement to the app's scan callback).
        for (int i = 0; i < 50 && !NearbyDeviceActivity.isScan_; i++) phone.run(100);
        // Waits of up to 50 steps of 100 ms come before and after the scan result, since the home
        // screen's scan and list update run in real time.
        BluetoothDevice logger = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(logger).setName("SKTS-DL_T1");
        // The advertisement is padded to 29 bytes, with the header copied to its start.
        byte[] adv = new byte[29];
        byte[] head = {2, 1, 6, 0x19, (byte) 0xFF, 0x00, 0x59, 0x4D, 0, 1, 0x2C, 0x01, (byte) 0x88, 0x13, 100};
        System.arraycopy(head, 0, adv, 0, head.length);
        // Delivered straight to every callback the shadow scanner holds, as the system would
        // deliver it.
        ScanResult heard = new ScanResult(logger, ScanRecord.parseFromBytes(adv), -60, 0);
        for (ScanCallback c : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks())
            c.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, heard);
        ListView list = home.findViewById(R.id.nearby_list);
        for (int i = 0; i < 50 && list.getChildCount() == 0; i++) phone.run(100);

        // 3.00 °C converts as 3 × 9/5 + 32 = 37.40 °F, shown with two decimals beside the ˚F unit.
        assertEquals("\u02daF", ((TextView) list.getChildAt(0).findViewById(R.id.temp_unit)).getText().toString());
        assertEquals("37.40", ((TextView) list.getChildAt(0).findViewById(R.id.temperature)).getText().toString());
    }

    @Test
    public void notifySwitchesStayOff() {
        UserSettingActivity a = open();
        // Both switches snap back off, each with a not-supported toast.
        Switch mail = a.findViewById(R.id.editUserEmailSwitch);
        mail.performClick();
        assertFalse(mail.isChecked());
        assertEquals(a.getString(R.string.this_function_is_not_supported_yet), ShadowToast.getTextOfLatestToast());
        tick();
        Switch message = a.findViewById(R.id.editUserMessageSwitch);
        message.performClick();
        assertFalse(message.isChecked());
        // Two toasts in all, because the tick keeps the second click outside the guard window.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void languageRestartsTheScreenInKorean() {
        UserSettingActivity a = open();
        // The Korean flag stores ko and restarts the screen, so a new instance with Korean labels
        // is on top.
        a.findViewById(R.id.flag_korea).performClick();
        phone.step();
        assertEquals("ko", prefs.getString("language", null));
        Activity again = phone.top();
        assertNotSame(a, again);
        assertEquals("저장", text(again, R.id.userSetSaveBtn));
    }

    @Test
    public void backDiscardsUnsavedChanges() {
        UserSettingActivity a = open();
        ((TextView) a.findViewById(R.id.editUserEmail)).setText("bob@example.com");
        // An edit followed by back raises the unsaved-changes dialog; the negative answer discards
        // the edit and goes home without saving.
        a.onBackPressed();
        assertEquals(a.getString(R.string.unsaved_changes), text(phone.dialog(), R.id.alertTitle));
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(phone.top() instanceof NearbyDeviceActivity);
        assertFalse(prefs.contains("userEmail"));
    }

    @Test
    public void savedZoneAndUnitsCountAsUnchanged() {
        // Values already saved match the screen's starting state, so back leaves at once with no
        // dialog.
        prefs.edit().putInt("timeZone", 2).putInt("preferredUnits", R.id.F).commit();
        UserSettingActivity a = open();
        assertEquals("UTC", text(a, R.id.timeZoneValue));
        assertTrue(((RadioButton) a.findViewById(R.id.F)).isChecked());
        a.findViewById(R.id.userSetBackBtn).performClick();
        phone.step();
        assertNull(phone.dialog());
        assertTrue(phone.top() instanceof NearbyDeviceActivity);
    }

    @Test
    public void logoutRemovesTheCredentials() {
        prefs.edit().putString("username", "Ann").commit();
        UserSettingActivity a = open();
        // Logout asks first; yes removes only userID and userPW and opens MainActivity, while
        // username stays.
        a.findViewById(R.id.userSetLogoutBtn).performClick();
        assertEquals(a.getString(R.string.do_you_want_log_out), text(phone.dialog(), android.R.id.message));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(phone.top() instanceof MainActivity);
        assertFalse(prefs.contains("userID"));
        assertFalse(prefs.contains("userPW"));
        assertEquals("Ann", prefs.getString("username", null));
    }

    @Test
    public void logoutWithoutSavingChangesStillLogsOut() {
        UserSettingActivity a = open();
        ((TextView) a.findViewById(R.id.editUserEmail)).setText("bob@example.com");
        a.findViewById(R.id.userSetLogoutBtn).performClick();
        // The negative answer still logs out, dropping the unsaved email.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(phone.top() instanceof MainActivity);
        assertFalse(prefs.contains("userID"));
        assertFalse(prefs.contains("userEmail"));
        // No automatic login brings the home screen back.
        tick();
        assertTrue(phone.top() instanceof MainActivity);
    }

    @Test
    public void anEditedNameCountsAsUnsaved() {
        prefs.edit().putString("username", "Ann").commit();
        UserSettingActivity a = open();
        ((TextView) a.findViewById(R.id.editUsername)).setText("Bob");
        a.findViewById(R.id.userSetBackBtn).performClick();
        assertEquals(a.getString(R.string.unsaved_changes), text(phone.dialog(), R.id.alertTitle));
        // The neutral answer keeps the same screen instance on top.
        answer(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(a, phone.top());
    }

    @Test
    public void aTurnedPhoneLeavesOneAutoSyncWait() throws Exception {
        // With a device listed for auto-sync, the screens keep a wait that can open
        // AutoSyncActivity.
        BluetoothDevice logger = ShadowBluetoothDevice.newInstance("D0:5F:64:10:00:02");
        shadowOf(logger).setName("SKTS-DL_2");
        ((GlobalVariables) app).getAuto_recv_list().add(logger); // set for auto-sync
        // The list lives on the application, so the finally block clears it even on failure,
        // keeping later tests from waiting.
        try {
            UserSettingActivity before = open();
            // recreate replaces the top screen with a new instance while the old one is still
            // reachable as before.
            phone.stack.get(phone.stack.size() - 1).recreate(); // the system builds the screen anew
            // three minutes on for the old screen's count; it is gone, so nothing may come of it
            ReflectionHelpers.setField(before, "TimerCount", 180);
            // The real-time sleep lets the screens' Timers tick past the forced count; the old
            // instance must open nothing, and the recreated one stays on top.
            Thread.sleep(2500);
            phone.step();
            assertFalse(phone.top() instanceof AutoSyncActivity);
            assertTrue(phone.top() instanceof UserSettingActivity);
        } finally {
            ((GlobalVariables) app).getAuto_recv_list().clear(); // the screens' own waits stop counting
        }
    }
}
