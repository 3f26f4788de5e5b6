/*
 * Shows and edits the stored account details and preferences kept in the FMS_SHARE_PREF
 * preferences file: name, email, phone, preferred unit, time zone index, two notification switches
 * and display language. onCreate fills the views from the stored values. The save paths copy the
 * views back under the same keys. changedCheck compares views with stored values so that the back
 * button, the system back key and logout can ask about unsaved edits first. A background Timer
 * counts idle seconds while the application-wide auto-receive list is non-empty, any touch sets
 * that count back to zero, and once it passes 180 the screen switches to AutoSyncActivity.
 */
package com.evterel.dms.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.evterel.dms.AutoSyncService.AutoSyncActivity;
import com.evterel.dms.Common.GlobalVariables;
import com.evterel.dms.R;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class  UserSettingActivity extends AppCompatActivity {
    // ---------------------------------- ledlog 변수 선언  -----------------------------------------
    private Timer timeCheck_Timer; // 자동 동기화 대기 시간 측정용 타이머
    /**
     * The application object cast to GlobalVariables in onCreate. The timer task reads its
     * auto-receive list on every tick, so it has to be assigned before the timer is scheduled,
     * which onCreate does first.
     */
    GlobalVariables global;

    TextView userID, editUsername;
    EditText editUserEmail, editUserPhone;
    RadioGroup editPreferredUnits;
    RadioButton editC, editF;
    TextView editTimeZone;
    Switch editNotifyEmail, editNotifyMessage;

    /**
     * Index into timeZoneSpinnerItem of the time zone the spinner last reported. changedCheck
     * compares it with the stored timeZone, and it stays 0 until the spinner listener writes it.
     */
    int editTimeZoneValue;

    /**
     * Hold the view values that the save paths take just before writing them under the matching
     * preference keys.
     */
    private String fileUsername, fileEmail, filePhoneNumber;
    private int filePreferredUnits, fileTimeZone;
    private Boolean fileNotifyEmail, fileNotifyMessage;

    /**
     * Opened once in onCreate. The one editor object is reused by every save, language change and
     * logout, and each of those ends with apply or commit.
     */
    private SharedPreferences userSetPreferences;
    private SharedPreferences.Editor userSetEditor;

    RadioGroup languageRadioGroup;
    RadioButton americaFlagBtn; //en
    RadioButton koreaFlagBtn; //ko

    Spinner timeZoneSpinner;
    String[] timeZoneSpinnerItem;
    /**
     * True until the spinner's first selection callback, which uses it to restore the stored index
     * instead of taking the reported one.
     */
    boolean timeZoneSpinnerFlag;

    // ---------------------------------- ledlog 변수 선언  -----------------------------------------

    private long lastClickTime = 0; //넌블로킹 딜레이
    /**
     * Seconds counted on the Timer thread while auto-receive entries exist. Touches on the UI
     * thread set it back to 0.
     */
    private int TimerCount = 0; /*타이머용 유저 액티비티 선언부*/

    // 자동 동기화 대상이 있을 때 1초마다 카운트하고, 180초가 지나면 자동 동기화 화면으로 이동
    TimerTask task = new TimerTask() {
        public void run() {
            // With an empty list a tick does nothing, so the count neither grows nor resets and
            // resumes from its last value once entries appear.
            if (global.getAuto_recv_list().size() > 0) {
                TimerCount++;
                Log.d("UserSetting의 autoSync_timerCount", TimerCount + "초 지남");
                // The test is strict, so the switch happens on the 181st counted tick. Cancelling
                // first stops any later tick from starting AutoSyncActivity again while this
                // screen is finishing.
                if (TimerCount > 180) {
                    timeCheck_Timer.cancel();

                    // startActivity and finish here are called from the Timer's thread, not from
                    // the UI thread.
                    Intent intent = new Intent(getApplicationContext(), AutoSyncActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_setting);
        global = (GlobalVariables) getApplication();

        timeCheck_Timer = new Timer();
        // The first tick comes after 1000 ms and repeats every 1000 ms. A Timer cannot be
        // rescheduled after cancel, so every path that leaves this screen cancels it before
        // finish, and onDestroy cancels it when the system ends the screen (a turned phone).
        timeCheck_Timer.schedule(task, 1000, 1000);

        // Every view is bound before any stored value is read into it; the ids come from
        // activity_user_setting.
        userID = findViewById(R.id.userID);
        editUsername = findViewById(R.id.editUsername);
        editUserEmail = findViewById(R.id.editUserEmail);
        editUserPhone = findViewById(R.id.editUserPhone);
        editPreferredUnits = findViewById(R.id.preferredUnitsRadioGroup);
        editTimeZone = findViewById(R.id.timeZoneValue);

        editTimeZone.setSelected(true); //TextView 가로로 쭉 넘어가게끔 하는 메소드
        editNotifyEmail = findViewById(R.id.editUserEmailSwitch);
        editNotifyMessage = findViewById(R.id.editUserMessageSwitch);

        editC = findViewById(R.id.C);
        editF = findViewById(R.id.F);

        languageRadioGroup = findViewById(R.id.languageRadioGroup); //언어설저
        americaFlagBtn = findViewById(R.id.flag_america); //en
        koreaFlagBtn = findViewById(R.id.flag_korea); //ko

        // The spinner reports an initial selection of position 0 after layout, and the listener
        // treats that first report as the signal to restore the stored index.
        timeZoneSpinnerFlag = true;
        timeZoneSpinner = findViewById(R.id.timeZoneSpinner); //timezone 설정
        timeZoneSpinnerItem = getResources().getStringArray(R.array.timeZone_list); //timezone 설정
        // Stored timeZone values are positions in this array, so a stored value must be below its
        // length or the lookups in the listener throw.
        ArrayAdapter timeZoneAdapter = new ArrayAdapter(this, R.layout.support_simple_spinner_dropdown_item, timeZoneSpinnerItem);
        timeZoneAdapter.setDropDownViewResource(R.layout.setting_spinner_item);
        timeZoneSpinner.setAdapter(timeZoneAdapter);

        // These key names are the same ones written by the save paths and by logout. A missing key
        // falls back to an empty string, false or 0.
        userSetPreferences = getSharedPreferences("FMS_SHARE_PREF", MODE_PRIVATE);
        userSetEditor = userSetPreferences.edit();

        // The watcher is attached before setText, so the stored number also passes through it.
        // Saves store the text as shown, formatting included.
        editUserPhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

        userID.setText(userSetPreferences.getString("userID", ""));
        editUsername.setText(userSetPreferences.getString("username", ""));
        editUserEmail.setText(userSetPreferences.getString("userEmail", ""));
        editUserPhone.setText(userSetPreferences.getString("userPhoneNumber", ""));
        // preferredUnits holds the view id of the checked radio button, not an index. With no
        // stored value editC is checked, but no key is written until a save.
        if (userSetPreferences.contains("preferredUnits")) {
            editPreferredUnits.check(userSetPreferences.getInt("preferredUnits", 0));
        } else {
            editPreferredUnits.check(editC.getId());
        }
        timeZoneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int index, long l) {
                // First call: it shows the stored name and moves the spinner to the stored
                // position. Example: stored 5 shows item 5, and setSelection(5) fires a second
                // call with index 5, which takes the else branch and sets editTimeZoneValue to 5.
                // With stored 0 the position does not change, and editTimeZoneValue keeps its
                // initial 0, which already matches.
                if(timeZoneSpinnerFlag){
                    timeZoneSpinnerFlag=false;
                    editTimeZone.setText(timeZoneSpinnerItem[userSetPreferences.getInt("timeZone", 0)]);
                    timeZoneSpinner.setSelection(userSetPreferences.getInt("timeZone", 0));
                }else{
                    // Later calls come from the user's choice or from the restore above, and the
                    // index feeds both the label and changedCheck.
                    editTimeZoneValue = index;
                    editTimeZone.setText(timeZoneSpinnerItem[editTimeZoneValue]);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        editNotifyEmail.setChecked(userSetPreferences.getBoolean("notifyEmail", false));
        editNotifyMessage.setChecked(userSetPreferences.getBoolean("notifyMessage", false));

        // 미구현 기능 보호 영역입니다.
        editNotifyEmail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Switching on is undone at once. The nested setChecked(false) calls this listener
                // again with isChecked false, which does nothing. The toast appears at most once
                // per second because it shares lastClickTime with every other control.
                if(isChecked){
                    editNotifyEmail.setChecked(false);
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();
                    Toast.makeText(UserSettingActivity.this, getString(R.string.this_function_is_not_supported_yet), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Same handling as the email switch, applied to the message switch.
        editNotifyMessage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    editNotifyMessage.setChecked(false);
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();
                    Toast.makeText(UserSettingActivity.this, getString(R.string.this_function_is_not_supported_yet), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Any stored language other than "en" checks the Korean button. With no stored language
        // the English button is checked, but nothing is written.
        if (userSetPreferences.contains("language")){
            if(userSetPreferences.getString("language", "").equals("en")) {
                languageRadioGroup.check(americaFlagBtn.getId());
            }else{
                languageRadioGroup.check(koreaFlagBtn.getId());
            }
        }else{
            languageRadioGroup.check(americaFlagBtn.getId());
        }

        americaFlagBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                // Tapping the language already in use does nothing. Otherwise the choice is
                // stored, the resources get the US locale, and a new instance of this screen
                // replaces this one so its layout is inflated again with the new strings. The
                // timer is cancelled because the new instance schedules its own.
                if (!userSetPreferences.getString("language", "").equals("en")) {
                    userSetEditor.putString("language", "en");
                    userSetEditor.apply();
                    Locale locale = Locale.US;
                    Configuration config = new Configuration();
                    config.setLocale(locale);

                    UserSettingActivity.this.getResources().updateConfiguration(config, UserSettingActivity.this.getResources().getDisplayMetrics());

                    timeCheck_Timer.cancel();
                    Intent intent = new Intent(UserSettingActivity.this, UserSettingActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

        koreaFlagBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                // Mirror of the English button, using "ko" and Locale.KOREA.
                if (!userSetPreferences.getString("language", "").equals("ko")) {
                    userSetEditor.putString("language", "ko");
                    userSetEditor.apply();
                    Locale locale = Locale.KOREA;
                    Configuration config = new Configuration();
                    config.setLocale(locale);

                    UserSettingActivity.this.getResources().updateConfiguration(config, UserSettingActivity.this.getResources().getDisplayMetrics());

                    timeCheck_Timer.cancel();
                    Intent intent = new Intent(UserSettingActivity.this, UserSettingActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

        // Checking the id that is already checked leaves the group unchanged, so the branch only
        // settles which of the two buttons is checked. Because lastClickTime is updated
        // afterwards, a save tapped within one second of a unit change is ignored.
        editPreferredUnits.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                if (id == editC.getId()) {
                    editPreferredUnits.check(editC.getId());
                } else {
                    editPreferredUnits.check(editF.getId());
                }

                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
            }
        });
    }//end of onCreate

    /**
     * Set as an onClick handler from the layout. With no unsaved edits it goes straight to
     * NearbyDeviceActivity. Otherwise the dialog offers save (stay here), discard (leave without
     * saving) or cancel.
     */
    public void userSetBackBtnClick(View v) {

        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        if (changedCheck()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(UserSettingActivity.this);
            builder.setTitle(getString(R.string.unsaved_changes));
            builder.setMessage(getString(R.string.you_have_unsaved_changes_that_will_be_lost));
            builder.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The answer is a tap of its own, not a repeat of the back button's.
                    lastClickTime = 0;
                    // Save keeps the user on this screen; a further back tap then finds no changes
                    // and leaves.
                    saveButtonClick(v);
                    dialogInterface.dismiss();
                }
            });
            builder.setNegativeButton(getString(R.string.unsave), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    timeCheck_Timer.cancel();
                    Intent intent = new Intent(UserSettingActivity.this, NearbyDeviceActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
            builder.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } else {
            timeCheck_Timer.cancel();
            Intent intent = new Intent(UserSettingActivity.this, NearbyDeviceActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Offers the same choices as the on-screen back button, but its save branch writes the
        // fields itself instead of calling saveButtonClick, so the one-second throttle does not
        // apply to it.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        if (changedCheck()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(UserSettingActivity.this);
            builder.setTitle(getString(R.string.unsaved_changes));
            builder.setMessage(getString(R.string.you_have_unsaved_changes_that_will_be_lost));
            builder.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Same email rule as saveButtonClick: empty text passes, and any other text
                    // must contain an @.
                    if (editUserEmail.length() != 0 && !editUserEmail.getText().toString().contains("@")) {
                        Toast.makeText(getApplicationContext(), getString(R.string.email_format), Toast.LENGTH_SHORT).show();
                    } else {
                        AlertDialog.Builder builder2 = new AlertDialog.Builder(UserSettingActivity.this);
                        builder2.setMessage(getString(R.string.saved));

                        fileUsername = editUsername.getText().toString();
                        fileEmail = editUserEmail.getText().toString();
                        filePhoneNumber = editUserPhone.getText().toString();
                        filePreferredUnits = editPreferredUnits.getCheckedRadioButtonId();
                        fileTimeZone = timeZoneSpinner.getSelectedItemPosition();
                        fileNotifyEmail = editNotifyEmail.isChecked();
                        fileNotifyMessage = editNotifyMessage.isChecked();

                        userSetEditor.putString("username", fileUsername);
                        userSetEditor.putString("userEmail", fileEmail);
                        userSetEditor.putString("userPhoneNumber", filePhoneNumber);
                        userSetEditor.putInt("preferredUnits", filePreferredUnits);
                        userSetEditor.putInt("timeZone", fileTimeZone);
                        userSetEditor.putBoolean("notifyEmail", fileNotifyEmail);
                        userSetEditor.putBoolean("notifyMessage", fileNotifyMessage);
                        userSetEditor.apply();
                        builder2.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder2.show();
                    }
                }
            });
            builder.setNegativeButton(getString(R.string.unsave), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    timeCheck_Timer.cancel();
                    Intent intent = new Intent(UserSettingActivity.this, NearbyDeviceActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
            builder.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } else {
            timeCheck_Timer.cancel();
            Intent intent = new Intent(UserSettingActivity.this, NearbyDeviceActivity.class);
            startActivity(intent);
            finish();
        }
    }

    public void saveButtonClick(View v) {
        // Also called from the save choices of the back and logout dialogs, which reset
        // lastClickTime to 0 first so that this check lets the call through.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        // Empty text is allowed; otherwise only the presence of @ is checked. For example, "abc"
        // is rejected with a toast and nothing is written, while "a@" is accepted.
        if (editUserEmail.length() != 0 && !editUserEmail.getText().toString().contains("@")) {
            Toast.makeText(getApplicationContext(), getString(R.string.email_format), Toast.LENGTH_SHORT).show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(UserSettingActivity.this);
            builder.setMessage(getString(R.string.saved));

            fileUsername = editUsername.getText().toString();
            fileEmail = editUserEmail.getText().toString();
            filePhoneNumber = editUserPhone.getText().toString();
            // The unit is stored as the checked button's view id and the time zone as the spinner
            // position, matching what onCreate and changedCheck read back.
            filePreferredUnits = editPreferredUnits.getCheckedRadioButtonId();
            fileTimeZone = timeZoneSpinner.getSelectedItemPosition();
            fileNotifyEmail = editNotifyEmail.isChecked();
            fileNotifyMessage = editNotifyMessage.isChecked();

            userSetEditor.putString("username", fileUsername);
            userSetEditor.putString("userEmail", fileEmail);
            userSetEditor.putString("userPhoneNumber", filePhoneNumber);
            userSetEditor.putInt("preferredUnits", filePreferredUnits);
            userSetEditor.putInt("timeZone", fileTimeZone);
            userSetEditor.putBoolean("notifyEmail", fileNotifyEmail);
            userSetEditor.putBoolean("notifyMessage", fileNotifyMessage);
            // apply writes to disk in the background, but the in-memory values change at once, so
            // the next changedCheck already sees them as equal to the views.
            userSetEditor.apply();
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    /**
     * Logout removes userID and userPW and opens MainActivity. When there are unsaved edits, the
     * save choice stores them and stays here without logging out.
     */
    public void logoutButtonClick(View v) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        AlertDialog.Builder builder = new AlertDialog.Builder(UserSettingActivity.this);

        if (changedCheck()) {
            builder.setTitle(getString(R.string.unsaved_changes));
            builder.setMessage(getString(R.string.you_have_unsaved_changes_that_will_be_lost));
            builder.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    lastClickTime = 0;
                    saveButtonClick(v);
                }
            });
            builder.setNegativeButton(getString(R.string.unsave), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    userSetEditor.remove("userID");
                    userSetEditor.remove("userPW");
                    // commit writes synchronously, so the removal reaches disk before MainActivity
                    // starts.
                    userSetEditor.commit();
                    timeCheck_Timer.cancel();
                    Intent intent = new Intent(UserSettingActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
            builder.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else {
            builder.setTitle(getString(R.string.logout));
            builder.setMessage(getString(R.string.do_you_want_log_out));
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    userSetEditor.remove("userID");
                    userSetEditor.remove("userPW");
                    userSetEditor.commit();

                    timeCheck_Timer.cancel();
                    Intent intent = new Intent(UserSettingActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

        }
        builder.show();
    }
    // -------------------------------- ledlog내용 수정 체크 -------------------------------------
    public Boolean changedCheck() {
        // Returns true at the first stored value that differs from its view, checking email, name,
        // phone, unit, time zone and then the two switches. Strings are compared exactly,
        // formatting included.
        if (!editUserEmail.getText().toString().equals(userSetPreferences.getString("userEmail", ""))) {
            return true;
        } else if (!editUsername.getText().toString().equals(userSetPreferences.getString("username", ""))) {
            return true;
        } else if (!editUserPhone.getText().toString().equals(userSetPreferences.getString("userPhoneNumber", ""))) {
            return true;
        } else {
            // The unit is compared only after a unit has been saved once, so before the first save
            // choosing either button does not count as a change.
            if (userSetPreferences.contains("preferredUnits")) {
                if (editPreferredUnits.getCheckedRadioButtonId() != userSetPreferences.getInt("preferredUnits", 0)) {
                    return true;
                }
            }

            // Uses editTimeZoneValue, not the spinner position. Example: with 3 stored and 7
            // picked by the user, 7 != 3 returns true.
            if (editTimeZoneValue != userSetPreferences.getInt("timeZone", 0)) {
                return true;
            }else if (editNotifyEmail.isChecked() != userSetPreferences.getBoolean("notifyEmail", false)) {
                return true;
            } else if (editNotifyMessage.isChecked() != userSetPreferences.getBoolean("notifyMessage", false)) {
                return true;
            }
        }

        return false;
    }


  @Override
  protected void onDestroy() {
    super.onDestroy();
    timeCheck_Timer.cancel();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Reached only for touches that no view consumed. It shares the one-second throttle, so a tap
    // on empty space also blocks a button tap in the next second, and returning false leaves the
    // event unconsumed.
    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
      return false;
    }
    lastClickTime = SystemClock.elapsedRealtime();
    TimerCount = 0;
    return false;
  }
  @Override // 터치가 있을 때마다 자동 동기화 대기 카운트 초기화
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // Runs before any view sees the event, so taps on buttons and fields also reset the count.
    TimerCount = 0;
    return super.dispatchTouchEvent(ev);
  }

}
