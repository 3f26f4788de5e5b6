/*
 * Holds the app's shared integer codes, string keys and Bluetooth identifiers as static fields,
 * with no behavior of its own. Numbers are only unique inside a group. For example, 2 is
 * CONNECTFAIL, INTERNET, DEVICE_SETTING and SYNC_CONNECTED, so the handler or request path that
 * reads a code decides what it means. Readers compare against these names, so changing a number
 * changes it for every reader at once.
 */
package com.evterel.dms.Common;

import java.util.UUID;

public class Constants {
    /**
     * Unlike most fields here it is not final, so any code can reassign it, and every later reader
     * sees the new text.
     */
    public static String TAG = "ClientActivity";
    /**
     * Outcome pair for a connection attempt. A reader only tells them apart by value, so the two
     * must stay different.
     */
    public static final int CONNECTED = 1;
    public static final int CONNECTFAIL = 2;
    /**
     * MAX_SIZE and TEMP_LOGIN share 7, and NO_LOGIN follows at 8. A check against 7 cannot tell
     * the first two apart.
     */
    public static final int MAX_SIZE = 7;
    public static final int TEMP_LOGIN = 7;
    public static final int NO_LOGIN = 8;

    /**
     * Real-time data codes use 3 to 5: the request is 4 and its replies are 3 and 5. The NEARBY_
     * group below starts again at 1.
     */
    public static final int GET_REALTIME_DATA = 4;
    public static final int RES_GET_REALTIME_DATA = 3;
    public static final int RES_STOP_REALTIME_DATA = 5;
    public static final int NEARBY_BEACON_GET_DATA = 1;
    public static final int NEARBY_REQUEST_ENABLE_BT = 2;
    public static final int NEARBY_CHOICE = 3;

    /**
     * List-screen codes. DO_UPDATELIST_FAIL_NETWORK, declared further down as 14, continues this
     * run after 12 and 13, and 11 is skipped here.
     */
    public static final int INTERNET = 2;
    public static final int VIEW_DETAIL = 1;
    public static final int DO_SYNC = 7;
    public static final int DO_PROGRESS = 8;
    public static final int DO_SELECT = 9;
    public static final int DO_UPDATELIST = 10;
    public static final int DO_UPDATELIST_FAIL = 12;
    public static final int DO_UPDATELIST_HOLD = 13;

    /**
     * Settings-screen steps numbered 2 to 4, in the order setting, plus setting, then its
     * confirmation.
     */
    public static final int DEVICE_SETTING = 2;
    public static final int DEVICE_PLUS_SETTING = 3;
    public static final int DEVICE_PLUS_SETTING_CONFIRM = 4;

    public static final int SETSYNC = 11;
    public static final int LANGUAGE_EN_TOAST = 9;
    public static final int LANGUAGE_KO_TOAST = 10;

    /**
     * Together with RES_GET_SAVED_LOGGING_DATA, the SET_ and GET_ command codes in this run use
     * each value from 6 through 51 exactly once. A new command number must avoid that range, and
     * 52 is already FAIL_TO_NETWORK.
     */
    public static final int SET_FW_UPDATA = 10;
    public static final int SET_LOG_DATA_RESET = 9;
    public static final int SET_RESET_FLASH = 11;

    public static final int GET_BATTERY_LEVEL = 7;
    public static final int GET_FW_VERSION = 8;
    public static final int GET_SAVED_LOGGING_DATA = 6;

    public static final int READ_EXTERNAL_STORAGE =1;

    public static final int SET_CURRENT_TIME = 12;
    public static final int SET_LOGGING_INTERVAL = 13;
    public static final int SET_MANUFACTURE_SERIAL = 14;

    public static final int SET_LOGGING_STATUS = 15;
    public static final int SET_ACCELERATOR_CONFIG = 16;
    public static final int SET_GET_SAVED_LOG_COMPLETE = 17;
    /**
     * Most SET_/GET_ pairs here are consecutive, for example 44 and 45, 46 and 47, 50 and 51. The
     * older pairs are not: SET_LOGGING_INTERVAL is 13 while GET_LOGGING_INTERVAL is 49.
     */
    public static final int SET_DEVICE_NAME = 44;

    public static final int SET_PRODUCT_NAME = 18;
    public static final int SET_SUPPLY_PRODUCT_NAME = 19;
    public static final int SET_PRODUCT = 20;
    public static final int SET_LOGGING_MODE = 21;
    public static final int SET_TIMEZONE = 43;

    public static final int SET_THRESHOLD_TEMP = 38;
    public static final int SET_THRESHOLD_HUMID = 39;
    public static final int SET_PRE_THRESHOLD_TEMP = 40;
    public static final int SET_PRE_THRESHOLD_HUMID = 41;

    public static final int SET_LOGGING_DELAY = 42;
    public static final int SET_APP_CONFIG = 50;
    public static final int SET_ACTIVE_TIME = 46;

    public static final int GET_ALL_CONFIGUREATION = 22;
    public static final int GET_MANUFACTURE_SERIAL = 23;
    public static final int GET_LOGGING_STATUS = 24;
    public static final int GET_ACCELERATOR_CONFIG = 25;
    public static final int GET_SAVED_LOG_COMPLETE = 26;
    public static final int GET_DEVICE_NAME = 45;

    public static final int GET_PRODUCT_NAME = 27;
    public static final int GET_PRODUCT_NUMBER = 28;
    public static final int GET_PRODUCT_DESCRIPTION = 29;
    public static final int GET_TIMEZONE = 37;
    public static final int GET_LOGGING_MODE = 30;
    public static final int GET_UPSTREAMDATA = 31;
    public static final int GET_THRESHOLD_TEMP = 32;
    public static final int GET_THRESHOLD_HUMID = 33;
    public static final int GET_PRE_THRESHOLD_TEMP = 34;
    public static final int GET_PRE_THRESHOLD_HUMID = 35;
    public static final int GET_LOGGING_DELAY = 36;
    public static final int GET_APP_CONFIG = 51;
    public static final int GET_ACTIVE_TIME = 47;
    public static final int GET_LOGGING_INTERVAL = 49;
    /**
     * The three characters are not special in Java regular expressions, so String.split with this
     * token matches it literally.
     */
    public static final String SEPARATOR = "@#%";
    /**
     * UP at 223 lies far above every other code here.
     */
    public static final int ADD_VIEW = 91;
    public static final int ACTIVE_STOP = 92;
    public static final int ACTIVE_START = 106;
    public static final int UP = 223;

    /**
     * Dialog, chart and view messages in the 67 to 101 range. A few numbers are shared, for
     * example 100 is both VIEWDETAIL_VISIBLE and SET_DIALOG_VALUE_CHANGE, and 97 is both
     * GRAPH_DIALOG and SET_TIME_OUT_TOAST. Java rejects duplicate case labels, so one switch
     * statement cannot list both names of a shared number.
     */
    public static final int ADD_VIEW1 = 67;
    public static final int ADD_VIEW2 = 68;
    public static final int ADD_VIEW3 = 69;
    public static final int ADD_VIEW4 = 70;
    public static final int ADD_VIEW_HEADER = 81;
    public static final int GRAPH_DATA = 90;
    public static final int GRAPH_MARKER_VIEW = 89;
    public static final int CONNECT_TIME_OUT_ALERT = 88;
    public static final int CONNECT_TIME_OUT_ALERT_RESET = 87;
    public static final int DIALOG_SHOW = 71;
    public static final int CONN_SET_DIALOG = 83;
    public static final int CONN_SET_DIALOG_VALUE_CHANGE = 84;
    public static final int SEEK_BAR_GONE = 85;
    public static final int SEEK_BAR_VISIBLE = 86;
    public static final int NO_DATA_ALERT = 80;
    public static final int PDF_OPEN_DIALOG = 82;
    public static final int MARKER_DELETE = 72;
    public static final int MOVE_TO_VIEW_DETAIL = 73;
    public static final int DIALOG_CLOSE = 74;
    public static final int INIT_CHART = 75;
    public static final int PDF_CLOSE_DIALOG = 76;
    public static final int GRAPH = 77;
    public static final int SET_TABLE_DATA = 78;
    public static final int VIEWDETAIL = 79;
    public static final int GRAPH_MAKE = 93;
    public static final int PDF_DIALOG_VALUE_CHANGE = 94;
    public static final int VIEWDETAIL_VISIBLE = 100;
    public static final int VIEWDETAIL_GONE = 101;
    public static final int GRAPH_ANIMATE = 95;
    public static final int PDF_DIALOG = 96;
    public static final int TIME_OUT_ALERT = 119;
    public static final int TIME_OUT_ALERT_RESET = 120;
    public static final int GRAPH_DIALOG = 97;
    public static final int SET_DIALOG = 99;
    public static final int SET_DIALOG_VALUE_CHANGE = 100;
    public static final int SET_TIME_OUT_TOAST = 97;
    public static final int SET_START_TOAST = 98;
    public static final int SEND_MESSAGE_ERROR = 98;


    /**
     * Permission and Bluetooth request codes. REQUEST_ENABLE_BT and REQUEST_FINE_LOCATION are not
     * final, so their values can be changed at run time, unlike their neighbours.
     */
    public static final int ACCESS_COARSE_LOCATION = 4;
    public static final int BLUETOOTH_ADMIN = 5;
    /**
     * Declared long, so it can be passed where a long count is expected without a cast.
     */
    public static final long SCAN_PERIOD = 5000;
    public static final int ACCESS_FINE_LOCATION = 3;
    public static int REQUEST_ENABLE_BT=1;
    public static int REQUEST_FINE_LOCATION=2;
    /**
     * Network and server outcomes sit at 52 and from 102 to 105, clear of the device command range
     * below 52.
     */
    public static final int FAIL_TO_NETWORK =52;
    public static final int RES_GET_SAVED_LOGGING_DATA = 48;
    public static final int REQUEST_COMPLETE=105;
    public static final int SERVER_ENROLL_TIMEOUT=102;
    public static final int SERVER_SEND_FAIL=103;
    public static final int SERVER_SEND_SUCCESS=104;
    public static final int MAIN_SET_DIALOG=6;

    /**
     * Shares 99 with SET_DIALOG, so the reading handler decides which one is meant.
     */
    public static final int TIME_OUT = 99;
    public static final String MAC_ADDR = "78:A5:04:58:A7:92";

    /**
     * Completion states numbered 107 to 110 record which side has finished: neither, only the
     * logger, only the server, or both. NOT_COMPLETE_INACTIVE stands apart at 121.
     */
    public static final int BOTH_NOT_DONE=109;
    public static final int SERVER_NOT_DONE=108;
    public static final int LOGGER_NOT_DONE=107;
    public static final int BOTH_DONE=110;
    public static final int NOT_COMPLETE_INACTIVE=121;
    public static final int DO_UPDATELIST_FAIL_NETWORK = 14;

    /**
     * Sync-flow codes form their own sequence from 1 to 6, overlapping CONNECTED and CONNECTFAIL
     * above with different numbers.
     */
    public static final int SYNC_CONNECTED = 2;
    public static final int SYNC_CONNECTFAIL = 3;
    public static final int SYNC_GET_SAVED_LOGGING_DATA = 4;
    public static final int SYNC_RECIEVE_LOGGING_DATA = 5;
    public static final int SYNC_RECIEVE_PSN = 6;
    public static final int SNYC_BEACON_GET_DATA = 1;

    /**
     * Key strings for values passed between screens. Matching is on the literal text, so renaming
     * a constant is harmless but editing its text is not. EXTRAS_DEVICE_SEND_EMAIL's text does not
     * follow its constant name, so search for it by the text.
     */
    public static final String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
    public static final String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";
    public static final String EXTRAS_DEVICE_SENSING_STATUS_TEMP = "DEVICE_SENSING_STATUS_TEMP";
    public static final String EXTRAS_DEVICE_SENSING_STATUS_HUMID = "DEVICE_SENSING_STATUS_HUMID";
    public static final String EXTRAS_DEVICE_REPORT = "DEVICE_REPORT";
    public static final String EXTRAS_DEVICE_STATUS = "DEVICE_STATUS";
    public static final String EXTRAS_DEVICE_MAX_TEMP = "DEVICE_MAX_TEMP";
    public static final String EXTRAS_DEVICE_MIN_TEMP = "DEVICE_MIN_TEMP";
    public static final String EXTRAS_DEVICE_AVER_TEMP = "DEVICE_AVER_TEMP";
    public static final String EXTRAS_DEVICE_MAX_HUMID = "DEVICE_MAX_HUMID";
    public static final String EXTRAS_DEVICE_MIN_HUMID = "DEVICE_MIN_HUMID";
    public static final String EXTRAS_DEVICE_AVER_HUMID = "DEVICE_AVER_HUMID";
    public static final String EXTRAS_DEVICE_START_TIME = "DEVICE_START_TIME";
    public static final String EXTRAS_DEVICE_DEST_TIME = "DEVICE_DEST_TIME";
    public static final String EXTRAS_DEVICE_TOTAL_TIME = "DEVICE_TOTAL_TIME";
    public static final String EXTRAS_DEVICE_SN = "DEVICE_SN";
    public static final String EXTRAS_DEVICE_EMAIL_STATUS = "DEVICE_EMAIL_STATUS";
    public static final String EXTRAS_DEVICE_SEND_EMAIL = "EXTRAS_DEVICE_EMAIL_STATUS_RE";

    /**
     * Storage key names. Changing a literal means values saved under the old text are no longer
     * found under the new one.
     */
    public static final String KEY_NAME = "FMS_SHARE_PREF";
    public static final String USER_ID = "userID";
    public static final String USER_NAME = "username";
    public static final String DEVICE_LIST = "device_list";
    public static final String AUTO_LOGIN = "autoLogin";
    public static final String USER_PW = "userPW";
    public static final String LOGGING_DATA = "logging_data";
    public static final String USER_EMAIL = "userEmail";
    public static final String USER_PHONE_NUMBER = "userPhoneNumber";
    public static final String PRODUCT_NAME = "productName";
    public static final String PRODUCT_NUMBER = "productNumber";
    public static final String LOGGING_INTERVAL = "loggingInterval";
    public static final String LOGGING_DELAY = "loggingDelay";
    public static final String HIGH_TEMP_ALARM_LIMIT = "highTempAlarmLimit";
    public static final String LOW_TEMP_ALARM_LIMIT = "lowTempAlarmLimit";
    public static final String HIGH_RH_ALARM_LIMIT = "highRHAlarmLimit";
    public static final String LOW_RH_ALARM_LIMIT = "lowRHAlarmLimit";
    public static final String HIGH_TEMP_PRE_ALARM_LIMIT = "highTempPreAlarmLimit";
    public static final String LOW_TEMP_PRE_ALARM_LIMIT = "lowTempPreAlarmLimit";
    public static final String HIGH_RH_PRE_ALARM_LIMIT = "highRHPreAlarmLimit";
    public static final String LOW_RH_PRE_ALARM_LIMIT = "lowRHPreAlarmLimit";
    public static final String NOTIFY_EMAIL = "notifyEmail";
    public static final String NOTIFY_MESSAGE = "notifyMessage";
    public static final String TIME_ZONE = "timeZone";
    public static final String CURRENT_TIME = "currentTime";
    public static final String LANGUAGE = "language";
    public static final String PREFERRED_UNITS = "preferredUnits";
    public static final String TOAST = "toast";
    /**
     * Each UUID field is parsed from the same text held by its String twin below it. Editing one
     * without the other makes the two forms disagree. All six are non-final.
     */
    public static UUID UUID_TDCS_SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static String SERVICE_STRING = "6e400001-b5a3-f393-e0a9-e50e24dcca9e";
    public static UUID UUID_CTRL_COMMAND =  UUID.fromString( "6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static String CHARACTERISTIC_COMMAND_STRING = "6e400002-b5a3-f393-e0a9-e50e24dcca9e";
    public static UUID UUID_CTRL_RESPONSE = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    public static String CHARACTERISTIC_RESPONSE_STRING = "6e400003-b5a3-f393-e0a9-e50e24dcca9e";
    public static final int DURATION = 1000;
    public static final String MESSAGE = "message";
}
