/*
 * Handles sign-in for the app. It restores the saved language, auto-login choice and credentials
 * from the FMS_SHARE_PREF preferences. It then logs in one of two ways: by broadcasting a request
 * to UPLoadService and waiting for the reply, or, when offline or after the retries run out, by
 * comparing the typed ID and password with the ones saved on an earlier server-confirmed login. A
 * one-second Timer task drives the online attempt through volatile flags that the login button,
 * the phone dialog and the broadcast receiver set and clear, and it posts UI work through
 * mHandler. A login that succeeds also needs a stored phone number: without one the phone dialog
 * appears first, and saving it restarts the online attempt.
 */
package com.evterel.dms.Activity;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.evterel.dms.Common.Constants;
import com.evterel.dms.Common.GlobalVariables;
import com.evterel.dms.Common.NetworkStatus;
import com.evterel.dms.R;
import com.evterel.dms.UPLoadService.UPLoadService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/********************************************************************************************
 * 로그인 액티비티
 *******************************************************************************************/

public class MainActivity extends AppCompatActivity {

    /**
     * Scheduled in onCreate with a one-second period and cancelled on a successful login or in
     * onDestroy. A cancelled java.util.Timer cannot take new tasks, so it serves only this
     * activity instance.
     */
    private Timer main_Timer;

    // Shared with the timer's thread
    private volatile int TimerCount;
    /**
     * Counts login broadcasts sent in the current attempt; the task gives up once it reaches 3,
     * and any login reply from the service resets it to 0.
     */
    private volatile int retryCount;

    /**
     * Built by getPhoneNumber; phoneDialogCancel and phoneDialogSave read these, so they must only
     * run after that dialog exists.
     */
    AlertDialog phoneDialog;
    View phoneDialogView;
    EditText loginPhone;
    private String fileUserID, fileUserPW, fileUserPhone;

    LocationManager locationManager;

    /**
     * Created and shown by mHandler on MAIN_SET_DIALOG; the timer task and the receiver dismiss it
     * when an attempt ends.
     */
    private ProgressDialog progressDialog;

    private SharedPreferences userSetPreferences;
    private SharedPreferences.Editor userSetEditor;
    /**
     * Static, so its value outlives this activity and its restarts; onCreate refills the saved
     * password only while it is true.
     */
    public static boolean loginFlag = true;
    private int net_status;
    RadioGroup languageRadioGroup;
    RadioButton americaFlagBtn, koreaFlagBtn;
    /**
     * Time of the last accepted tap in the phone dialog methods. Any call within DURATION ms of it
     * returns at once: a tap at 5400 after one accepted at 5000 is ignored, while one at 6000 goes
     * through.
     */
    private long lastClickTime = 0;
    private final int DURATION = 1000;

    /* permission request code */
    public final int EXTERNAL_REQUEST = 0x008a;
    /**
     * checkAllPermission needs every entry here granted, and requestForPermission asks for all of
     * them together under EXTERNAL_REQUEST.
     */
    public final String[] EXTERNAL_PERMS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.INTERNET, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE};

    /**
     * Starts true and is changed only by onRequestPermissionsResult; each permission gate also
     * calls checkAllPermission, so both must pass.
     */
    public boolean is_permission_granted = true;

    CheckBox autoLoginCheckBox;

    public EditText loginId, loginPW;

    /**
     * Non-null exactly while a receiver is registered; registerBroadcaster and
     * unregisterBoradcaster rely on this to avoid double registration.
     */
    private BroadcastReceiver Main_BroadcastReceiver = null;

    /**
     * These three are set together when an online attempt starts. timeout_ lets the task run its
     * body, requestLogin_ makes it send a request on its next tick, and doDialog_ makes it post
     * the progress dialog once.
     */
    private volatile boolean requestLogin_ = false;
    private volatile boolean timeout_ = false;
    private volatile boolean doDialog_ = false;
    private int temp_net_status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        languageRadioGroup = findViewById(R.id.languageRadioGroup);
        americaFlagBtn = findViewById(R.id.flag_america);
        koreaFlagBtn = findViewById(R.id.flag_korea);

        // Every saved value lives in this private preferences file: language, autoLogin, userID,
        // userPW, userPhoneNumber and the profile keys cleared on a user switch. The single editor
        // is shared by all methods here.
        userSetPreferences = getSharedPreferences("FMS_SHARE_PREF", MODE_PRIVATE);
        userSetEditor = userSetPreferences.edit();

        loginId    = findViewById(R.id.loginId);
        loginPW    = findViewById(R.id.loginPW);

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        autoLoginCheckBox = findViewById(R.id.autoLoginCheckBox);

        // The task starts ticking at once but does nothing until timeout_ is set, so this one
        // schedule serves every login attempt of the activity.
        main_Timer = new Timer();
        main_Timer.schedule(task, 0, 1000);

        // get and set the value of language set in sharedPreference
        if (userSetPreferences.contains("language")) {
            if (userSetPreferences.getString("language", "").equals("en"))
                languageRadioGroup.check(americaFlagBtn.getId());
            else
                languageRadioGroup.check(koreaFlagBtn.getId());
        } else
            languageRadioGroup.check(americaFlagBtn.getId());

        americaFlagBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String myLang = userSetPreferences.getString("language", "");
                // Only a change of language acts. It saves the choice, applies the locale to the
                // resources and restarts this activity, so the layout is rebuilt with the new
                // strings.
                if (!myLang.equals("en")) {
                    userSetEditor.putString("language", "en");
                    userSetEditor.apply();
                    Locale locale = Locale.US;
                    Configuration configuration = new Configuration();
                    configuration.setLocale(locale);
                    getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());

                    Intent intent = new Intent(MainActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

        koreaFlagBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String myLang = userSetPreferences.getString("language", "");
                // Same steps as the English button, for the Korean locale.
                if (!myLang.equals("ko")) {
                    userSetEditor.putString("language", "ko");
                    userSetEditor.apply();
                    Locale locale = Locale.KOREA;
                    Configuration configuration = new Configuration();
                    configuration.setLocale(locale);
                    getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());

                    Intent intent = new Intent(MainActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

        // autoLogin defaults to true, so on first run the box starts checked.
        if (userSetPreferences.getBoolean("autoLogin", true))
            autoLoginCheckBox.setChecked(true);
        else
            autoLoginCheckBox.setChecked(false);

        net_status = NetworkStatus.getConnectivityStatus(getApplicationContext());
        // Status 3 takes the path that warns of no network. There auto login is offered only if an
        // ID or password is saved, and confirming checks the credentials locally through
        // CheckLogin rather than asking the server.
        if (net_status == 3) {
            if (autoLoginCheckBox.isChecked()
                    && (!userSetPreferences.getString("userID", "").equals("") || !userSetPreferences.getString("userPW", "").equals(""))) {
                // While loginFlag is true the saved password is refilled and the offline prompt is
                // shown; otherwise only the ID is refilled and the user types the password.
                if (loginFlag) {
                    loginId.setText(userSetPreferences.getString("userID", ""));
                    loginPW.setText(userSetPreferences.getString("userPW", ""));

                    AlertDialog.Builder networkDialog = new AlertDialog.Builder(this);
                    networkDialog.setTitle(getString(R.string.no_network_connection_please_check_your_network_again_and_try_again));
                    networkDialog.setMessage(getString(R.string.the_app_can_operate_abnormally_without_a_network_connection_ndo_you_want_to_log_in));
                    networkDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The same gates as the login button: permissions first, then GPS, and
                            // only then the local credential check.
                            if (is_permission_granted && checkAllPermission()) {
                                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                                    chkGPSstatus();
                                else {
                                    CheckLogin();
                                    dialog.dismiss();
                                }
                            } else {
                                Toast.makeText(MainActivity.this, getString(R.string.need_permission), Toast.LENGTH_LONG).show();
                                requestForPermission();
                            }
                        }
                    });
                    networkDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    networkDialog.show();

                } else {
                    loginId.setText(userSetPreferences.getString("userID", ""));
                    loginPW.setText("");
                }

            } else
                Toast.makeText(MainActivity.this, getString(R.string.no_network_connection_nthe_app_can_operate_abnormally_without_a_network_connection),
                        Toast.LENGTH_LONG).show();

        } else {
            // Network path: with auto login on, the fields are refilled, and once permissions and
            // GPS pass, a match with the saved values opens the next screen without any server
            // request.
            if (autoLoginCheckBox.isChecked()) {
                if (loginFlag) {
                    loginId.setText(userSetPreferences.getString("userID", ""));
                    loginPW.setText(userSetPreferences.getString("userPW", ""));
                } else {
                    loginId.setText(userSetPreferences.getString("userID", ""));
                    loginPW.setText("");
                }

                if (is_permission_granted && checkAllPermission()) {
                    if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        //GPS 미설정
                        chkGPSstatus();
                    } else {
                        // At least one field must be non-empty and both must equal the saved
                        // values. When loginFlag is false the password field was just cleared, so
                        // this matches only if the saved password is also empty.
                        if ((!loginId.getText().toString().equals("") || !loginPW.getText().toString().equals(""))
                                && loginId.getText().toString().equals(userSetPreferences.getString("userID", ""))
                                && loginPW.getText().toString().equals(userSetPreferences.getString("userPW", "")))
                            new android.os.Handler().postDelayed(new Runnable() {
                                public void run() {
                                    // Runs one second later. The phone number is still required:
                                    // without it the phone dialog is shown instead, and saving it
                                    // starts an online attempt.
                                    if (userSetPreferences.contains("userPhoneNumber")) {
                                        ((GlobalVariables) MainActivity.this.getApplication()).setUserID(userSetPreferences.getString("userID", ""));
                                        Intent intent = new Intent(MainActivity.this.getApplicationContext(), NearbyDeviceActivity.class);
                                        startActivity(intent);
                                        finish();
                                    } else
                                        getPhoneNumber();
                                }
                            }, 1000);
                    }
                } else {
                    Toast.makeText(MainActivity.this, getString(R.string.need_permission), Toast.LENGTH_LONG).show();
                    requestForPermission();
                }
            }
        }

        // Only the saved flag changes here; it takes effect the next time onCreate reads it.
        autoLoginCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (autoLoginCheckBox.isChecked()) {
                    userSetEditor.putBoolean("autoLogin", true);
                    userSetEditor.apply();
                } else {
                    userSetEditor.putBoolean("autoLogin", false);
                    userSetEditor.apply();
                }
            }
        });

        Button loginButton = findViewById(R.id.loginButton);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status is read again on every tap, since it may differ from the one seen in
                // onCreate.
                net_status = NetworkStatus.getConnectivityStatus(getApplicationContext());

                if (is_permission_granted && checkAllPermission()) {
                    if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        //GPS 미설정
                        chkGPSstatus();

                    } else {
                        // Empty fields are caught here, so the offline check and the online
                        // request both see a non-empty ID and password.
                        if (loginId.getText().toString().equals("")) {
                            Toast.makeText(MainActivity.this, getString(R.string.please_enter_your_id), Toast.LENGTH_SHORT).show();
                        } else if(loginPW.getText().toString().equals("")) {
                            Toast.makeText(MainActivity.this, getString(R.string.please_enter_your_password), Toast.LENGTH_SHORT).show();

                        } else {
                            if (net_status == 3) {
                                AlertDialog.Builder networkDialog = new AlertDialog.Builder(MainActivity.this);
                                networkDialog.setTitle(getString(R.string.no_network_connection_please_check_your_network_again_and_try_again));
                                networkDialog.setMessage(getString(R.string.the_app_can_operate_abnormally_without_a_network_connection_ndo_you_want_to_log_in));
                                networkDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Offline login from the button goes straight to the local
                                        // check, with no service or timer involved.
                                        CheckLogin();
                                        dialog.dismiss();
                                    }
                                });
                                networkDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                networkDialog.show();

                            } else {
                                if (net_status != 3) {
                                    // The service is started and the receiver registered before
                                    // the flags are armed, so the reply has a listener when the
                                    // task sends the request.
                                    startServiceIfNotRunning();
                                    registerBroadcaster();
                                }
                                // Arming the flags hands the attempt to the timer task; TimerCount
                                // 0 restarts its four-tick spacing between requests.
                                timeout_ = true;
                                requestLogin_ = true;
                                doDialog_ = true;
                                TimerCount = 0;
                            }
                        }
                    }
                } else {
                    Toast.makeText(MainActivity.this, getString(R.string.need_permission), Toast.LENGTH_LONG).show();
                    requestForPermission();
                }
            }
        });

        // Each new activity starts with a fresh retry budget.
        retryCount = 0;

    }

    /**
     * Shows a non-cancellable dialog asking for the mobile number. It is debounced with
     * lastClickTime, so a call within one second of the last accepted tap shows nothing.
     */
    public void getPhoneNumber() {
        if (SystemClock.elapsedRealtime() - lastClickTime < DURATION)
            return;
        lastClickTime = SystemClock.elapsedRealtime();

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        phoneDialogView = getLayoutInflater().inflate(R.layout.phonedialog, null);
        loginPhone = phoneDialogView.findViewById(R.id.loginTel);
        loginPhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

        // Below Android 10 the field is prefilled from the SIM line number when that number starts
        // with +82, which is replaced by a leading 0, so +8210… becomes 010….
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            TelephonyManager systemService = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            // Reading the line number goes ahead when at least one of these three permissions is
            // granted.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            String line1Number = systemService.getLine1Number();
            if (line1Number != null && line1Number.startsWith("+82")) {
                String str = line1Number.replace("+82", "0");
                loginPhone.setText(str);
            }
        }

        alert.setTitle(getString(R.string.enter_mobile_number_first_run_only));
        alert.setView(phoneDialogView);
        phoneDialog = alert.create();
        // Back and outside taps do not close it; only phoneDialogCancel or a successful
        // phoneDialogSave dismiss it.
        phoneDialog.setCancelable(false);
        phoneDialog.show();
    }

    public void phoneDialogCancel(View v) {
        if (SystemClock.elapsedRealtime() - lastClickTime < DURATION)
            return;
        lastClickTime = SystemClock.elapsedRealtime();
        phoneDialog.dismiss();
    }

    /**
     * An empty entry keeps the dialog open with a toast. Any other text is stored as shown in the
     * field, including the formatting the watcher added, and starts a fresh online attempt just as
     * the login button does.
     */
    public void phoneDialogSave(View v) {
        if (SystemClock.elapsedRealtime() - lastClickTime < DURATION)
            return;
        lastClickTime = SystemClock.elapsedRealtime();
        fileUserPhone = loginPhone.getText().toString();

        if (fileUserPhone.equals("")) {
            Toast.makeText(this, getString(R.string.please_enter_mobile_number), Toast.LENGTH_SHORT).show();
        } else {
            phoneDialog.dismiss();
            userSetEditor.putString("userPhoneNumber", fileUserPhone);
            userSetEditor.apply();

            timeout_ = true;
            requestLogin_ = true;
            doDialog_ = true;
            TimerCount = 0;

            startServiceIfNotRunning();
            registerBroadcaster();
        }
    }


    /**
     * Returns false only when a request was actually issued, that is on Android 6 and later with
     * some permission missing; the user's answer arrives later in onRequestPermissionsResult.
     */
    public boolean requestForPermission() {
        boolean hasPerm = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!checkAllPermission()) {
                hasPerm = false;
                requestPermissions(EXTERNAL_PERMS, EXTERNAL_REQUEST);
            }
        }
        return hasPerm;
    }

    /**
     * Stops at the first missing permission, so the result is true only when every entry of
     * EXTERNAL_PERMS is granted.
     */
    public boolean checkAllPermission() {
        for (String perm : EXTERNAL_PERMS) {
            if (!hasPermission(perm)) {
                return false;
            }
        }
        return true;
    }

    public boolean canAccessExternalSd() {
        return (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    private boolean hasPermission(String perm) {
        return (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, perm));
    }

    /**
     * Compares the fully qualified class name with each running service that ActivityManager
     * reports, and stops at the first match.
     */
    public boolean isServiceRunning(Context aContext, String serviceName) {
        ActivityManager manager = (ActivityManager)aContext.getSystemService(ACTIVITY_SERVICE);

        for(ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceName.equals(service.service.getClassName()))
                return true;
        }

        return false;
    }

    /**
     * Starts the service only when it is not already listed as running. From Android 8 it is
     * started as a foreground service.
     */
    private void startServiceIfNotRunning() {
        if (!isServiceRunning(this, UPLoadService.class.getName())) {
            Intent intent = new Intent(MainActivity.this, UPLoadService.class);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getApplicationContext().startForegroundService(intent);
            }else{
                getApplicationContext().startService(intent);
            }

        }
    }

    @Override
    public void onBackPressed() {
        overridePendingTransition(0,0);

        // Back on the login screen tears everything down: the receiver is removed, the upload
        // service is stopped and the whole task is finished.
        unregisterBoradcaster();
        stopService(new Intent(MainActivity.this, UPLoadService.class));
        finishAffinity();
    }

    @Override
    public void onPause() {
        super.onPause();
        overridePendingTransition(0,0);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The timer is cancelled only here and on successful login, so a still-armed attempt keeps
        // ticking while the activity is merely paused.
        if (main_Timer != null)
            main_Timer.cancel();

        overridePendingTransition(0,0);

        // Same teardown as onBackPressed.
        unregisterBoradcaster();
        stopService(new Intent(MainActivity.this, UPLoadService.class));
        finishAffinity();
    }

    /**
     * Errors from unregisterReceiver are ignored, and the field is nulled either way, so
     * registerBroadcaster can register afresh.
     */
    private void unregisterBoradcaster() {
        if (Main_BroadcastReceiver != null) {
            try {
                unregisterReceiver(Main_BroadcastReceiver);
            } catch (Exception e) {}
            Main_BroadcastReceiver = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        overridePendingTransition(0,0);

    }
    /**
     * Runs on the Timer's thread once a second. With the flags armed, tick 1 sends a request and
     * sets TimerCount to 1; the tick that raises TimerCount to 4 resets it and re-arms
     * requestLogin_. That gives requests on ticks 1, 5 and 9, and on tick 13 retryCount is 3, so
     * the attempt ends with an offline CheckLogin. A login reply clears timeout_ and stops this
     * earlier.
     */
    final TimerTask task = new TimerTask(){
        @Override
        public void run() {
            if (timeout_) {
                TimerCount++;
                if (requestLogin_) {
                    if (retryCount < 3) {
                        retryCount++;

                        // Timestamp of the request in UTC as yyyyMMddHHmmss, the same format
                        // getStringCurrentUTC produces.
                        long current = System.currentTimeMillis();
                        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyyMMddHHmmss");
                        simpleDate.setTimeZone(TimeZone.getTimeZone("UTC"));
                        String mTime = simpleDate.format(new Date(current).getTime());
                        requestLogin(loginId.getText().toString(), loginPW.getText().toString(),"9", mTime); //로그인동작 실행. 브로드캐스트로 서비스에 로그인 요청
                    } else {
                        // Giving up: the progress dialog is closed, the retry budget restored, and
                        // the local credential check runs on the UI thread, since it may start
                        // activities and show dialogs.
                        doDialog_ = false;
                        progressDialog.dismiss();
                        retryCount = 0;
                        runOnUiThread(() -> CheckLogin());
                        requestLogin_ = false;
                    }
                    // Cleared after either branch, so a send or a give-up happens once, until
                    // TimerCount passes 3 again.
                    requestLogin_ = false;
                }

                if (TimerCount > 3) {
                    TimerCount = 0;
                    requestLogin_ = true;
                }

                // The progress dialog is created through mHandler because this code is not on the
                // UI thread; doDialog_ is cleared so it is posted only once per attempt.
                if (doDialog_) {
                    Message m = mHandler.obtainMessage(Constants.MAIN_SET_DIALOG);
                    mHandler.sendMessage(m);
                    doDialog_ = false;
                }
            }
        }
    };

    /**
     * Sends the credentials, the tz value and the timestamp as extras of a broadcast limited to
     * this app's package by setPackage. The receiver from registerBroadcaster listens for the
     * MsgRspLogin reply.
     */
    public void requestLogin(String id, String pw, String tz, String t) {

        Intent reqLoginMsg = new Intent();
        reqLoginMsg.setAction("com.pcnieng.ttms.MsgReqLogin");
        reqLoginMsg.setPackage(getPackageName());
        reqLoginMsg.putExtra("id", id);
        reqLoginMsg.putExtra("pw", pw);
        reqLoginMsg.putExtra("tz", tz);
        reqLoginMsg.putExtra("t", t);

        sendBroadcast(reqLoginMsg);
    }

    /**
     * Registers at most one receiver at a time, and as not exported, so only broadcasts from
     * inside the app reach it.
     */
    private void registerBroadcaster() {

        if (Main_BroadcastReceiver != null)
            return;

        IntentFilter mainFilter = new IntentFilter();
        mainFilter.addAction("com.pcnieng.ttms.MsgRspLogin");
        mainFilter.addAction("com.pcnieng.ttms.MsgRspEnroll");
        mainFilter.addAction("com.pcnieng.ttms.MsgRspReady");
        mainFilter.addAction("com.pcnieng.ttms.MsgRspSend");
        mainFilter.addAction("com.pcnieng.ttms.MsgRspReport");

        Main_BroadcastReceiver = new BroadcastReceiver(){
            public void onReceive(Context context, Intent intent){
                String action = intent.getAction();
                // The result may arrive as an int or as a String extra. A missing one defaults to
                // 1 in both forms, so only an explicit 0 in either form counts as success.
                int result = intent.getIntExtra("result", 1);
                String resultVal = intent.getStringExtra("result");
                if (resultVal == null)
                    resultVal = "1";

                if (action.equals("com.pcnieng.ttms.MsgRspLogin")) {
                    // Any login reply, success or not, resets the retry count and stops the timer
                    // loop.
                    retryCount = 0;
                    if (result == 0 || resultVal.equals("0")) {
                        timeout_ = false;
                        TimerCount = 0;
                        doDialog_ = false;
                        requestLogin_ = false;
                        progressDialog.dismiss();
                        // Success still needs a stored phone number; without it the phone dialog
                        // opens, and saving it starts a new online attempt.
                        if (userSetPreferences.contains("userPhoneNumber")) {
                            main_Timer.cancel();
                            ((GlobalVariables) getApplication()).setUserID(loginId.getText().toString());
                            Toast.makeText(getApplicationContext(), getString(R.string.login_sucess), Toast.LENGTH_SHORT).show();
                            String existUserID = userSetPreferences.getString("userID", "");
                            fileUserID = loginId.getText().toString();
                            fileUserPW = loginPW.getText().toString();

                            // When a different, non-empty ID was saved before, the previous user's
                            // profile keys are removed with commit, which writes synchronously
                            // before the new credentials are queued with apply.
                            if (!existUserID.equals("") && !existUserID.equals(fileUserID)) {
                                userSetEditor.remove("username");
                                userSetEditor.remove("userEmail");
                                userSetEditor.remove("preferredUnits");
                                userSetEditor.remove("timeZone");
                                userSetEditor.remove("notifyEmail");
                                userSetEditor.remove("notifyMessage");
                                userSetEditor.commit();
                            }

                            // These saved values are what CheckLogin and the auto-login path in
                            // onCreate compare against later.
                            userSetEditor.putString("userID", fileUserID);
                            userSetEditor.putString("userPW", fileUserPW);
                            userSetEditor.apply();

                            Intent intent2 = new Intent(getApplicationContext(), NearbyDeviceActivity.class);
                            startActivity(intent2);
                            finish();
                        } else
                            getPhoneNumber();
                    } else {
                        timeout_ = false;
                        TimerCount = 0;
                        doDialog_ = false;
                        requestLogin_ = false;
                        progressDialog.dismiss();
                        Toast.makeText(MainActivity.this, getString(R.string.your_acount_or_password_does_not_match_please_try_again), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };

        ContextCompat.registerReceiver(this, Main_BroadcastReceiver, mainFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Offline check of the typed fields against the credentials saved on the last server-confirmed
     * login. With no saved ID it posts NO_LOGIN, which shows a toast and restarts this screen. A
     * match stops the timer loop and opens NearbyDeviceActivity with a server-error notice, or
     * asks for the phone number first.
     */
    public void CheckLogin()
    {
        if (!userSetPreferences.getString("userID", "").equals("")) {
            if (loginId.getText().toString().equals(userSetPreferences.getString("userID", ""))
                    && loginPW.getText().toString().equals(userSetPreferences.getString("userPW", ""))) {
                timeout_ = false;
                TimerCount = 0;
                doDialog_ = false;
                requestLogin_ = false;

                if (userSetPreferences.contains("userPhoneNumber")) {
                    // The notice is queued through mHandler before finish(), so the toast still
                    // appears while the next screen opens.
                    Message message = mHandler.obtainMessage(Constants.TEMP_LOGIN);
                    mHandler.sendMessage(message);

                    main_Timer.cancel();
                    ((GlobalVariables) getApplication()).setUserID(userSetPreferences.getString("userID", ""));
                    startActivity(new Intent(getApplicationContext(), NearbyDeviceActivity.class));
                    finish();
                } else
                    getPhoneNumber();

            } else if (loginId.getText().toString().equals("")) {
                Toast.makeText(MainActivity.this, getString(R.string.please_enter_your_id), Toast.LENGTH_SHORT).show();

            } else if (loginPW.getText().toString().equals("")) {
                Toast.makeText(MainActivity.this, getString(R.string.please_enter_your_password), Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(MainActivity.this, getString(R.string.your_acount_or_password_does_not_match_please_try_again), Toast.LENGTH_SHORT).show();
            }

        } else {
            // Only timeout_ is cleared here, which is enough to make the timer task skip its body.
            Message message = mHandler.obtainMessage(Constants.NO_LOGIN);
            mHandler.sendMessage(message);

            timeout_ = false;
        }
    }

    //GPS 상태 체크
    public void chkGPSstatus() {
        // The positive button only opens the system location settings. Returning to this screen
        // does not retry by itself; the next login tap checks GPS again.
        AlertDialog.Builder gsDialog = new AlertDialog.Builder(MainActivity.this);
        gsDialog.setTitle(getString(R.string.gps_setting));
        gsDialog.setMessage(getString(R.string.gps_contents));
        gsDialog.setPositiveButton(R.string.location_setting, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                startActivity(intent);
            }
        });
        gsDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        gsDialog.show();
    }

    /**
     * Epoch milliseconds do not depend on the calendar's time zone, so this equals the current
     * system time in milliseconds.
     */
    public long getLongCurrentUTC() {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        return cal.getTimeInMillis();
    }

    /**
     * Formats the current instant in UTC as a 14-digit yyyyMMddHHmmss string; the timer task
     * builds the same string inline for each request.
     */
    public String getStringCurrentUTC() {
        long current = System.currentTimeMillis();
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyyMMddHHmmss");
        simpleDate.setTimeZone(TimeZone.getTimeZone("UTC"));
        String mTime = simpleDate.format(new Date(current).getTime());
        return mTime;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == EXTERNAL_REQUEST) {
            // Any denied entry sets is_permission_granted to false. An empty result array, as when
            // the request is interrupted, leaves it unchanged.
            if (grantResults.length > 0) {
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        is_permission_granted = false;
                        return;
                    }
                }
                is_permission_granted = true;
            }
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so messages sent from the
     * timer thread are handled on the UI thread. Returning false lets the Handler's own
     * handleMessage run afterwards as well.
     */
    public final Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case Constants.MAIN_SET_DIALOG: // 로그인시 dialog
                    // A new ProgressDialog replaces the field on each attempt; the task and the
                    // receiver dismiss whichever one is current.
                    progressDialog = new ProgressDialog(MainActivity.this);
                    progressDialog.setMessage(getString(R.string.connecting_to_server));
                    progressDialog.setCancelable(false);
                    progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Horizontal);
                    progressDialog.show();
                    break;

                case Constants.TEMP_LOGIN: // 서버 통신 오류 안내
                    Toast.makeText(MainActivity.this, getString(R.string.server_communication_error_login_succeeded_but_the_app_can_operate_abnormally), Toast.LENGTH_LONG).show();
                    break;

                case Constants.NO_LOGIN: // 로그인시 app에 ID정보가 없음.
                    Toast.makeText(MainActivity.this, getString(R.string.login_account_infomation_does_not_exist), Toast.LENGTH_LONG).show();
                    // Restarting this activity gives a fresh screen with a new timer and a reset
                    // retry count.
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intent);
                    finish();
                    break;

                case Constants.LANGUAGE_EN_TOAST:
                    Toast.makeText(MainActivity.this, "The language has changed.", Toast.LENGTH_SHORT).show();
                    break;

                case Constants.LANGUAGE_KO_TOAST:
                    Toast.makeText(MainActivity.this, "언어가 변경되었습니다.", Toast.LENGTH_SHORT).show();
                    break;
            }
            return false;
        }
    });
}
