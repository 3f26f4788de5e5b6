/*
 * Gathers the constants for talking to the data server: a base address and a report address, the
 * request paths, paired request and response message identifiers, short keys for message fields,
 * result codes, a timeout value, and a sequence code and a command code for each request type. All
 * members are static and final, so changing a value here changes it for every reader of the class.
 */
package com.evterel.dms.UPLoadService;

public class serverConst
{
    public static final String MSG_RSP_SERVICE_ERROR = "SERVICE_ERROR";
    public static final String MSG_RSP_SERVICE_ERROR_KEY = "SERVICE_ERROR_KEY";

    /**
     * REST_URL has no trailing slash and every REQUEST_CMD_ path starts with one, so REST_URL +
     * REQUEST_CMD_LOGIN gives exactly one slash between the host and the path.
     */
    public static final String REST_URL = "https://data.logger.example";
    /**
     * Unlike REST_URL, this address ends with a slash, so a name appended to it needs no leading
     * slash.
     */
    public static final String REPORT_URL = "https://data.logger.example/upload_data/pdf/";

    public static final String REQUEST_CMD_LOGIN = "/app/loginNew.do";
    public static final String REQUEST_CMD_ENROLL = "/app/enroll.do";
    public static final String REQUEST_CMD_READY_SEND_DATA = "/app/readySendData.do";
    public static final String REQUEST_CMD_SEND_DATA = "/api/logger/upload";
    public static final String REQUEST_CMD_REPORT = "/app/report.do";

    /**
     * Each request identifier is paired with a response identifier whose text differs only in Req
     * versus Rsp, for example MsgReqLogin and MsgRspLogin.
     */
    public static final String MSG_REQ_LOGIN = "com.pcnieng.ttms.MsgReqLogin";
    public static final String MSG_RSP_LOGIN = "com.pcnieng.ttms.MsgRspLogin";

    public static final String MSG_REQ_ENROLL = "com.pcnieng.ttms.MsgReqEnroll";
    public static final String MSG_RSP_ENROLL = "com.pcnieng.ttms.MsgRspEnroll";

    public static final String MSG_REQ_SEND_DATA = "com.pcnieng.ttms.MsgReqSend";
    public static final String MSG_RSP_SEND_DATA = "com.pcnieng.ttms.MsgRspSend";

    public static final String MSG_REQ_READY_SEND_DATA = "com.pcnieng.ttms.MsgReqReady";
    public static final String MSG_RSP_READY_SEND_DATA = "com.pcnieng.ttms.MsgRspReady";

    public static final String MSG_REQ_REPORT = "com.pcnieng.ttms.MsgReqReport";
    public static final String MSG_RSP_REPORT = "com.pcnieng.ttms.MsgRspReport";

    /**
     * SERVER_TIME_KEY and SERVER_KEY_TIME are both "t", and SERVER_TIMEZONE_KEY and
     * SERVER_KEY_TIMEZONE are both "tz", so editing one of a pair without the other makes them
     * stop matching.
     */
    public static final String SERVER_TIME_KEY = "t";
    public static final String SERVER_TIMEZONE_KEY = "tz";
    public static final String SERVER_SEQ_KEY = "seq";
    public static final String SERVER_USER_ID_KEY = "uid";
    public static final String SERVER_RESULT_KEY="result";
    public static final String SERVER_COMMAND_KEY="c";

    public static final String SERVER_KEY_ID = "id";
    public static final String SERVER_KEY_PW = "pw";
    public static final String SERVER_KEY_MAC = "mac";

    public static final String SERVER_KEY_LATITUDE = "lat";
    public static final String SERVER_KEY_LONGITUDE = "lng";
    public static final String SERVER_KEY_GPS = "gps";

    public static final String SERVER_KEY_GPS_TIME = "time";
    public static final String SERVER_KEY_GPS_TEMP = "temp";
    public static final String SERVER_KEY_GPS_HUMID = "humid";
    public static final String SERVER_KEY_LOGGING_INTERVAL = "itv";

    public static final String SERVER_KEY_COUNT = "cnt";
    public static final String SERVER_KEY_INDEX = "idx";
    public static final String SERVER_KEY_TIMEZONE="tz";

    public static final String SERVER_KEY_LOGGING_DATA="data";
    public static final String SERVER_KEY_TIME="t";
    public static final String SERVER_KEY_MAX_TEMP="mxtp";
    public static final String SERVER_KEY_MIN_TEMP="mntp";

    public static final String SERVER_KEY_MAX_HUMID="mxhd";
    public static final String SERVER_KEY_MIN_HUMID="mnhd";
    public static final String SERVER_KEY_ACTIVE_TIME="at";

    public static final String SERVER_KEY_PRODUCT_SERIAL="barcode";
    public static final String SERVER_KEY_REPORT_URL="pdf";

    /**
     * Success is 0, and SERVER_RESULT_VALUE is 1, which is a different value.
     */
    public static final int SERVER_RESULT_SUCCESS=0;
    public static final int SERVER_RESULT_VALUE=1;

    public static final int SERVER_TIME_OUT= 5000;
    /**
     * The sequence codes are strings, not ints, and they run from 1001 for login to 1006 for
     * report.
     */
    public static final String SERVER_ENROLL_SEQ = "1003";
    public static final String SERVER_READY_SEQ = "1004";
    public static final String SERVER_SEND_SEQ = "1005";
    public static final String SERVER_LOGIN_SEQ = "1001";
    public static final String SERVER_REPORT_SEQ = "1006";
    public static final String SERVER_KEY_TEL = "tel";
    public static final String SERVER_KEY_STATUS = "stat";

    /**
     * Each command code is its sequence code plus 100, for example login 1001 and 1101, and enroll
     * 1003 and 1103.
     */
    public static final String SERVER_ENROLL_COMMAND = "1103";
    public static final String SERVER_READY_COMMAND = "1104";
    public static final String SERVER_SEND_COMMAND = "1105";
    public static final String SERVER_LOGIN_COMMAND = "1101";
    public static final String SERVER_REPORT_COMMAND = "1106";



}
