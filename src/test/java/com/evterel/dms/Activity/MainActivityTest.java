/*
 * Robolectric tests of the login screen, run against a local DataServer holding one account and a
 * host Phone that launches activities and keeps their controllers on a stack. Setup starts the
 * server, makes the phone and opens the app's shared preferences. Each test seeds those
 * preferences with a stored account when it needs one, then launches the app's launcher intent. It
 * then types credentials and clicks the login button, and polls with until for the home screen, a
 * toast or a dialog. Teardown finishes every activity on the stack, so no screen's timer keeps
 * running into the next test.
 */
package com.evterel.dms.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evterel.dms.Common.GlobalVariables;
import com.evterel.dms.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import host.DataServer;
import host.Phone;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Robolectric's application object; home() casts it to GlobalVariables to read the logged-in
     * user ID.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private Phone phone;
    private SharedPreferences prefs;

    @Before
    public void phoneOn() throws IOException {
        DataServer.start();
        DataServer.addAccount("kim", "pw1");
        phone = new Phone();
        // The same preferences file the app reads and writes; mode 0 is MODE_PRIVATE.
        prefs = app.getSharedPreferences("FMS_SHARE_PREF", 0);
        // a phone has been up for longer than the login screen's one-second guard (lastClickTime starts at 0)
        tick();
    }

    @After
    public void closeApp() {
        for (ActivityController<? extends Activity> c : phone.stack) c.get().finish(); // stops MainActivity's Timer
        phone.step();
    }

    private MainActivity launch() {
        // Starts the app the way a launcher tap does; the cast holds only while MainActivity is
        // the launcher activity.
        return (MainActivity) phone.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /**
     * Saves a full account in preferences as an earlier successful login would; autoLogin decides
     * whether launch logs in without a click.
     */
    private void stored(boolean autoLogin) {
        // commit writes synchronously, so the values are in place before launch reads them.
        prefs.edit().putString("userID", "kim").putString("userPW", "pw1").putString("userPhoneNumber", "010-1234-5678")
                .putBoolean("autoLogin", autoLogin).commit();
    }

    /**
     * Writes straight into the screen's loginId and loginPW fields and clicks login; validation
     * and the server call happen inside the activity.
     */
    private void logIn(MainActivity a, String id, String pw) {
        a.loginId.setText(id);
        a.loginPW.setText(pw);
        a.findViewById(R.id.loginButton).performClick();
    }

    /** Runs the phone until done holds; MainActivity's Timer and the server run in real time. */
    private void until(BooleanSupplier done, long ms) {
        // Polls in 50 ms slices of phone.run until done holds or ms of wall-clock time pass, then
        // asserts done, so a slow path fails with "timed out" instead of hanging.
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) phone.run(50);
        assertTrue("timed out", done.getAsBoolean());
    }

    private void tick() {
        // Called before taps that follow a recent click, so the screen does not drop them as
        // repeats.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        phone.step();
    }

    /**
     * Clicks one button (for example BUTTON_POSITIVE) of the dialog on top, then drains the main
     * looper so the listener's work is done before the next assertion.
     */
    private void answer(int which) {
        ((AlertDialog) phone.dialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits up to 10 s for the nearby list, then checks the app-wide user ID and that the stack
     * holds only one activity.
     */
    private void home(String userID) {
        until(() -> phone.top() instanceof NearbyDeviceActivity, 10000);
        assertEquals(userID, ((GlobalVariables) app).getUserID());
        assertEquals(1, phone.stack.size()); // the login screen is finished
    }

    /**
     * The count check keeps the text lookup from running before any toast has been shown.
     */
    private void toast(int id, long ms) {
        until(() -> ShadowToast.shownToastCount() > 0 && app.getString(id).equals(ShadowToast.getTextOfLatestToast()), ms);
    }

    @Test
    public void rightPasswordCheckedByServerOpensHome() {
        // Preferences start with another user and an extra "username" key, so the test can see the
        // login replace them.
        prefs.edit().putString("userID", "lee").putString("username", "Lee").putString("userPhoneNumber", "010-1234-5678")
                .putBoolean("autoLogin", false).commit();
        logIn(launch(), "kim", "pw1");
        home("kim");
        // The stored credentials are the typed ones, not what was there before.
        assertEquals("kim", prefs.getString("userID", null));
        assertEquals("pw1", prefs.getString("userPW", null));
        assertFalse(prefs.contains("username")); // another user's settings go
    }

    @Test
    public void wrongPasswordGivesMessage() {
        MainActivity a = launch();
        logIn(a, "kim", "pw2");
        toast(R.string.your_acount_or_password_does_not_match_please_try_again, 10000);
        assertEquals(a, phone.top());
        assertFalse(prefs.contains("userID"));
    }

    @Test
    public void rightPasswordAfterThreeWrongOnesReachesServer() {
        MainActivity a = launch();
        for (int i = 1; i <= 3; i++) {
            int n = i;
            logIn(a, "kim", "nope" + i);
            // Each wrong try must add exactly one toast before the next try, so the counts 1, 2
            // and 3 are reached in order.
            until(() -> ShadowToast.shownToastCount() == n, 10000);
            assertEquals(app.getString(R.string.your_acount_or_password_does_not_match_please_try_again), ShadowToast.getTextOfLatestToast());
        }
        // No phone number is stored in this test, so a login the server approves goes on to ask
        // for one.
        logIn(a, "kim", "pw1");
        until(() -> phone.view("loginTel") != null, 10000); // the mobile-number step, not the stored-account check
    }

    @Test
    public void emptyIdOrPasswordGivesMessage() {
        MainActivity a = launch();
        // The ID is checked before the password, and both checks toast at once, which is why no
        // until is needed here.
        logIn(a, "", "pw1");
        assertEquals(app.getString(R.string.please_enter_your_id), ShadowToast.getTextOfLatestToast());
        logIn(a, "kim", "");
        assertEquals(app.getString(R.string.please_enter_your_password), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(app).peekNextStartedService()); // nothing goes to the server
    }

    @Test
    public void firstLoginAsksPhoneNumberAndSavesIt() {
        logIn(launch(), "kim", "pw1");
        until(() -> phone.view("loginTel") != null, 10000);
        // Lets time pass so the save click is not dropped as a repeat.
        tick();
        // Saving with an empty number is refused with a toast.
        phone.view("phoneSaveButton").performClick();
        assertEquals(app.getString(R.string.please_enter_mobile_number), ShadowToast.getTextOfLatestToast());
        tick();
        ((TextView) phone.view("loginTel")).setText("01012345678");
        phone.view("phoneSaveButton").performClick();
        // Dashes are stripped before comparing, so the number may be stored with or without them.
        assertEquals("01012345678", prefs.getString("userPhoneNumber", null).replace("-", ""));
        home("kim");
    }

    @Test
    public void autoLoginWithStoredCredentials() {
        stored(true);
        launch();
        home("kim");
    }

    @Test
    public void languageSwitchRestartsInKorean() {
        MainActivity a = launch();
        // Choosing the Korean flag stores the language and restarts the login screen; step lets
        // the new instance come up.
        a.findViewById(R.id.flag_korea).performClick();
        phone.step();
        assertEquals("ko", prefs.getString("language", null));
        assertTrue(a.isDestroyed());
        Activity b = phone.top();
        assertNotSame(a, b);
        assertEquals("로그인", ((TextView) b.findViewById(R.id.loginButton)).getText().toString());
        assertTrue(((RadioButton) b.findViewById(R.id.flag_korea)).isChecked());
    }

    @Test
    public void gpsOffOffersLocationSettings() {
        prefs.edit().putBoolean("autoLogin", false).commit();
        phone.gps(false);
        MainActivity a = launch();
        logIn(a, "kim", "pw1");
        // The dialog is found by the platform's alertTitle view; its positive button should open
        // the location settings.
        assertEquals(app.getString(R.string.gps_setting), ((TextView) phone.view("alertTitle")).getText().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void noNetworkLogsInWithStoredCredentials() {
        stored(true);
        // Offline, launch shows a dialog; its positive answer logs in from the stored account,
        // warns with a toast and then opens home.
        phone.network(false);
        launch();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.server_communication_error_login_succeeded_but_the_app_can_operate_abnormally),
                ShadowToast.getTextOfLatestToast());
        home("kim");
    }

    @Test
    public void noNetworkWithoutStoredAccountRestartsLogin() {
        // Without a stored account the offline login is refused, and the login screen is finished
        // and started again, as the destroyed old instance and the new MainActivity on top show.
        phone.network(false);
        MainActivity a = launch();
        assertEquals(app.getString(R.string.no_network_connection_nthe_app_can_operate_abnormally_without_a_network_connection),
                ShadowToast.getTextOfLatestToast());
        logIn(a, "kim", "pw1");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.login_account_infomation_does_not_exist), ShadowToast.getTextOfLatestToast());
        phone.step();
        assertTrue(a.isDestroyed());
        assertTrue(phone.top() instanceof MainActivity);
    }

    @Test
    public void serverUnreachableChecksStoredCredentials() throws IOException {
        // The stored password differs from the one typed below, so the fallback check against
        // preferences fails.
        stored(false);
        // With the server stopped, login cannot reach it; finally starts it again even when the
        // wait times out.
        DataServer.stop();
        try {
            // The 25 s wait leaves room for every retry before the mismatch toast.
            logIn(launch(), "kim", "pw2");
            // three tries, then CheckLogin from MainActivity's Timer
            toast(R.string.your_acount_or_password_does_not_match_please_try_again, 25000);
        } finally {
            DataServer.start();
        }
    }
}
