/*
 * Runs a foreground Android service that relays requests between other components of the app and
 * an HTTP server, and also tracks the device location. After onStartCommand posts the
 * notification, a broadcast receiver listens for five request actions. It turns each intent's
 * extras into a JSON body and posts it on a worker thread through sendMessage, except file sends,
 * which go to FileUploadUtils. sendMessage hands each server reply to recvMessageParsing, which
 * rebroadcasts the result under a matching response action, while transport failures are broadcast
 * as SERVICE_ERROR. Fixes requested by getLocation land in onLocationChanged and are cached in
 * fields that getLatitude and getLongitude read, and onDestroy removes both the location listener
 * and the receiver.
 */
package com.evterel.dms.UPLoadService;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.evterel.dms.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Implements LocationListener so that the service itself is the listener that getLocation
 * registers with both providers and that stopUsingGPS later removes.
 */
public class UPLoadService extends Service implements LocationListener
{
    private final String LOG_TAG = "UPLoadService";
    /**
     * Id passed to startForeground, which rejects an id of zero, so any replacement value must
     * stay non-zero.
     */
    private final int NOTIFICATION_ALARM_ID = 2;

    /**
     * Holds the single registered receiver; non-null means registered, which registerBroadcaster
     * checks and unregisterBoradcaster resets.
     */
    private BroadcastReceiver FMS_BroadcastReceiver = null;
    /**
     * Used by getLocation to reach the location system service and to check permissions; only the
     * one-argument constructor sets it.
     */
    private final Context mContext;
    protected LocationManager locationManager;
    /**
     * Most recent fix from either provider, written only by onLocationChanged and null until the
     * first update arrives.
     */
    Location location;
    /**
     * latitude and longitude cache the last fix and stay 0.0 until one arrives, so a caller cannot
     * tell a missing fix from a real 0.0 reading.
     */
    double latitude;
    double longitude;
    private final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters
    private final long MIN_TIME_BW_UPDATES = 1000 * 60; // 1 minute

    Location location_gps;
    Location location_network;

    /**
     * Recreated on each onStartCommand; the receiver reads this field when a send arrives, so it
     * always uses the newest instance.
     */
    FileUploadUtils fileUploadUtils;

    /**
     * Leaves mContext null and requests no location updates; location tracking starts only through
     * the other constructor, which calls getLocation.
     */
    public UPLoadService()
    {
        mContext = null;
    }

    /**
     * The context is stored before getLocation runs because getLocation reads it; the returned fix
     * is dropped, since real fixes arrive later through onLocationChanged.
     */
    public UPLoadService(Context context)
    {
        this.mContext = context;
        getLocation();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Returning null makes the service unbindable, so it is reached only by starting it and by
        // broadcasts.
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        Log.d(LOG_TAG, "onCreate Called.");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.d(LOG_TAG, "onStartCommand()");
        // A null intent is only logged; setup continues because nothing below reads the intent.
        if( intent == null)
        {
            Log.e(LOG_TAG, "intent is null");
        }

        // Passing null for every argument makes setupNotification fall back to its default title
        // and text.
        Notification notification = setupNotification(null, null, null);
        notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
        // The service is promoted to the foreground with this notification before the receiver is
        // registered, so it keeps running while the app is in the background.
        startForeground(NOTIFICATION_ALARM_ID, notification);

        // The uploader is replaced on every start command, while the receiver below is registered
        // only once.
        fileUploadUtils = new FileUploadUtils();
        registerBroadcaster();
        // START_REDELIVER_INTENT asks the system to restart the service after it is killed and to
        // deliver the last intent again.
        return START_REDELIVER_INTENT;
    }

    // 텍폰과 엑션 인트팬트-필터로 통신
    private void registerBroadcaster()
    {
        // onStartCommand calls this on every start; without this guard a second receiver would be
        // registered and each request would be sent twice.
        if( FMS_BroadcastReceiver != null) return;

        // Only these five request actions reach the receiver, so the if-else chain below always
        // matches exactly one branch.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pcnieng.ttms.MsgReqLogin");
        filter.addAction("com.pcnieng.ttms.MsgReqEnroll");
        filter.addAction("com.pcnieng.ttms.MsgReqReady");
        filter.addAction("com.pcnieng.ttms.MsgReqSend");
        filter.addAction("com.pcnieng.ttms.MsgReqReport");

        FMS_BroadcastReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // tz and t are read once for every action and copied into every request, including
                // the file send.
                String actionStr = intent.getAction();
                String tzStr = intent.getStringExtra("tz"); // 단말 타임존
                String tStr = intent.getStringExtra("t");
                Log.d(LOG_TAG, "mBroadCastReceiver : " + actionStr);

                // Each JSON branch reads its extras, builds a body holding that request's seq and
                // c constants plus the extras under the same key names, and posts it to its own
                // endpoint. The server reply comes back later through recvMessageParsing.
                if (actionStr.equals("com.pcnieng.ttms.MsgReqLogin")) {
                    Log.e("액션", "로그인");
                    String idStr = intent.getStringExtra("id"); //	단말 시리얼 넘버 정보
                    String pwStr = intent.getStringExtra("pw"); //	단말 비밀번호
                    try {
                        JSONObject jpost = new JSONObject();
                        jpost.put("seq", serverConst.SERVER_LOGIN_SEQ);
                        jpost.put("c", serverConst.SERVER_LOGIN_COMMAND);
                        jpost.put("id", idStr);
                        jpost.put("pw", pwStr);
                        jpost.put("tz", tzStr);
                        jpost.put("t", tStr);

                        // sendMessage returns as soon as its thread starts, so exceptions caught
                        // here come only from building the JSON, never from the network.
                        sendMessage("/app/loginNew.do", jpost.toString());
                    }catch (Exception e)
                    {
                        Log.d(LOG_TAG, "mBroadCastReceiver : " + e);
                    }
                }
                else if (actionStr.equals("com.pcnieng.ttms.MsgReqEnroll"))
                {
                    Log.e("액션", "등록");
                    String idStr = intent.getStringExtra("id"); //	단말 시리얼 넘버 정보
                    String macStr = intent.getStringExtra("mac"); // 디스크풀넘버
                    String mxtpStr = intent.getStringExtra("mxtp"); //	최대지름(X)길이 타이어 폭(Tyre Width)
                    String mntpStr = intent.getStringExtra("mntp"); //	작은지름(Y) 길이 타이어 편평비(Aspect R ratio)
                    String mxhdStr = intent.getStringExtra("mxhd"); // 최대회전길이 림경(Rim Diameter)
                    String mnhdStr = intent.getStringExtra("mnhd"); // 최소회전길이 몸(Body)
                    String psnStr = intent.getStringExtra("barcode"); // 바코드 번호
                    String itvStr = intent.getStringExtra("itv"); // 타입 새로고침 간격 횟수
                    String atStr = intent.getStringExtra("at"); // 전송데이터 암호화
                    try {
                        JSONObject jpost = new JSONObject();
                        jpost.put("seq", serverConst.SERVER_ENROLL_SEQ);
                        jpost.put("c", serverConst.SERVER_ENROLL_COMMAND);
                        jpost.put("id", idStr);
                        jpost.put("mac", macStr);
                        jpost.put("mxtp", mxtpStr);
                        jpost.put("mntp", mntpStr);
                        jpost.put("mxhd", mxhdStr);
                        jpost.put("mnhd", mnhdStr);
                        jpost.put("barcode", psnStr);
                        jpost.put("itv", itvStr);
                        jpost.put("at", atStr);
                        jpost.put("tz", tzStr);
                        jpost.put("t", tStr);

                        sendMessage("/app/enroll.do", jpost.toString());
                    }catch (Exception e)
                    {
                        Log.d(LOG_TAG, "mBroadCastReceiver : " + e);
                    }

                }
                else if (actionStr.equals("com.pcnieng.ttms.MsgReqReady"))
                {
                    Log.e("액션", "데이터 전송준비");
                    String idStr = intent.getStringExtra("id"); //	단말 시리얼 넘버 정보
                    String macStr = intent.getStringExtra("mac"); // 디스크풀넘버
                    String psnStr = intent.getStringExtra("barcode"); // 바코드 번호
                    try {
                        JSONObject jpost = new JSONObject();
                        jpost.put("seq", serverConst.SERVER_READY_SEQ);
                        jpost.put("c", serverConst.SERVER_READY_COMMAND);
                        jpost.put("id", idStr);
                        jpost.put("mac", macStr);
                        jpost.put("barcode", psnStr);
                        jpost.put("tz", tzStr);
                        jpost.put("t", tStr);

                        sendMessage("/app/readySendData.do", jpost.toString());
                    }catch (Exception e)
                    {
                        Log.d(LOG_TAG, "mBroadCastReceiver : " + e);
                    }
                }
                else if (actionStr.equals("com.pcnieng.ttms.MsgReqSend"))
                {
                    // Unlike the other branches, this one builds no JSON and skips sendMessage.
                    // Every value, including the lat and lng extras rather than the service's own
                    // cached fix, goes straight to FileUploadUtils.send2Server.
                    Log.e("액션", "데이터 전송");
                    String idStr = intent.getStringExtra("id");  // 단말 시리얼 넘버 정보
                    String macStr = intent.getStringExtra("mac"); // 디스크풀넘버
                    String cntStr = intent.getStringExtra("cnt"); // 파일 카운트
                    String psnStr = intent.getStringExtra("barcode"); // 바코드번호
                    String statStr = intent.getStringExtra("stat"); // stat ( 1: 교체 / 2: 빼냄 / 3: 점검 / 4: 보관 / 5: 검사 / 6: 수리 / 7: 폐기 / 8: 기타 )
                    String uriStr = intent.getStringExtra("data"); // 휘파일
                    String latStr = intent.getStringExtra("lat"); // lat
                    String lngStr = intent.getStringExtra("lng"); //lng
                    String telStr = intent.getStringExtra("tel"); // 전화번호
                    Log.e("파일 전송","uid:" + idStr+"/mac:"+macStr+"/cnt:"+cntStr+"/psn:"+psnStr+"/stat:"+statStr+"/uri:"+uriStr+"/lat:"+latStr+"/lng:"+lngStr+"/serverConst.SERVER_SEND_SEQ:1005/serverConst.SERVER_SEND_COMMAND:1105/tel:" + telStr + "/");
                    // A null data extra becomes an empty path because new File(null) throws. A
                    // missing file is only logged and the send is still attempted.
                    File file = new File(uriStr == null ? "" : uriStr);
                    if(!file.exists())
                    {
                        Log.e("파일전송", "파일없음"+uriStr);
                    }
                    try {
                        fileUploadUtils.send2Server(serverConst.SERVER_SEND_SEQ, serverConst.SERVER_SEND_COMMAND, idStr, macStr, cntStr, psnStr, statStr, latStr, lngStr, file, tzStr, tStr, telStr);

                    }
                    catch (Exception ex)
                    {
                        // String.valueOf turns a null exception message into the text null before
                        // it is logged.
                        Log.e("파일 전송 ", String.valueOf(ex.getMessage()));
                    }

                }
                else if (actionStr.equals("com.pcnieng.ttms.MsgReqReport"))
                {
                    Log.e("액션", "레포트");
                    String idStr = intent.getStringExtra("id"); //	단말 시리얼 넘버 정보
                    String macStr = intent.getStringExtra("mac"); // 디스크풀넘버
                    String psnStr = intent.getStringExtra("barcode"); // 바코드번호
                    try {
                        JSONObject jpost = new JSONObject();
                        jpost.put("seq", serverConst.SERVER_REPORT_SEQ);
                        jpost.put("c", serverConst.SERVER_REPORT_COMMAND);
                        jpost.put("id", idStr);
                        jpost.put("mac", macStr);
                        jpost.put("barcode", psnStr);
                        jpost.put("tz", tzStr);
                        jpost.put("t", tStr);

                        sendMessage("/app/report.do", jpost.toString());
                    }catch (Exception e)
                    {
                        Log.d(LOG_TAG, "mBroadCastReceiver : " + e);
                    }
                }




            }
        };

        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app and the system, so
        // only the app's own components can trigger these requests.
        ContextCompat.registerReceiver(this, FMS_BroadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.e("testtt", "UPLoadService, onDestroy");
        // Location updates are removed first, then the receiver so that no new requests start, and
        // finally stopForeground(true) removes the notification along with the foreground state.
        stopUsingGPS();
        unregisterBoradcaster();
        stopForeground(true);
    }

    /**
     * The field is reset even when unregisterReceiver throws, which it does for a receiver that is
     * not registered, so a later registerBroadcaster call can register a fresh one.
     */
    private void unregisterBoradcaster()
    {
        if( FMS_BroadcastReceiver != null)
        {
            Log.e("testtt", "UPLoadService, unregisterBoradcaster");
            try
            {
                unregisterReceiver(FMS_BroadcastReceiver);
            }
            catch (Exception e)
            {
            }
            FMS_BroadcastReceiver = null;
        }
    }

    // 서버로 메세지 전송 후 메세지 파싱
    private void sendMessage( final String requestMapping, final String msg)
    {
        // Each call gets its own new thread because Android forbids network access on the main
        // thread, where onReceive runs. Calls are not queued, so several requests can be in flight
        // at once and their replies can arrive in any order.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                boolean isErr = false;
                String errStr = null;
                // UnsupportedEncodingException, MalformedURLException and SocketTimeoutException
                // are all IOException subclasses. Their catches must precede the general
                // IOException catch, or Java rejects them as unreachable.
                try
                {
                    // requestMapping is appended directly to a fixed base address, so it must
                    // begin with a slash, as every caller's path does.
                    URL url = new URL("http://data.server.example" + requestMapping);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                    conn.setRequestMethod("POST");
                    // Connecting and reading each time out after 6 s (6 * 1000 ms); a timeout ends
                    // in the SocketTimeoutException branch below.
                    conn.setConnectTimeout( 6 * 1000); // 응답시간 초과 제한시간
                    conn.setReadTimeout( 6 * 1000); // 결과시간 초과 제한시간
                    conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    conn.setRequestProperty("Accept", "application/json"); //  서버에 response 데이터를 json으로 받음
                    conn.setDoOutput(true); // Outstream으로 post 데이터를 넘겨주겠다는 의미
                    conn.setDoInput(true); // Inputstream으로 서버로부터 응답을 받겠다는 의미

                    Log.e(LOG_TAG, "sendMessage(http://data.server.example" + requestMapping+")");

                    // The body is the JSON text encoded as UTF-8, which matches the charset
                    // declared in the Content-Type header.
                    OutputStream os = conn.getOutputStream();
                    os.write(msg.getBytes("UTF-8"));

                    os.close();

                    // A non-200 status is only logged and reading continues. For statuses of 400
                    // and above, getInputStream then throws IOException, which ends in the
                    // IOException branch and the error broadcast.
                    if( conn.getResponseCode() != HttpURLConnection.HTTP_OK )
                    {
                        Log.e(LOG_TAG, "Failed : HTTP error code : " + conn.getResponseCode());
                        Log.e("testtt", "UPLoadService, Failed : HTTP error code");
                    }

                    // The reply is read line by line and joined without line breaks, which leaves
                    // JSON intact; no charset is given, so the platform default decodes it.
                    BufferedReader br = new BufferedReader(new InputStreamReader((conn.getInputStream())));
                    String inputLine;

                    StringBuffer response = new StringBuffer();
                    while ((inputLine = br.readLine()) != null) {
                        response.append(inputLine);
                    }

                    String result = response.toString();
                    // Parsing runs on this worker thread. recvMessageParsing catches its own
                    // errors, so a malformed reply is only logged and never produces
                    // SERVICE_ERROR.
                    recvMessageParsing( result);
                    br.close();
                    conn.disconnect();
                }
                catch (UnsupportedEncodingException e)
                {
                    isErr = true;
                    e.printStackTrace();
                    // Each catch maps its exception to a localized string resource, which becomes
                    // the extra of the error broadcast.
                    errStr = getString(R.string.UnsupportedEncodingException);
                    Log.e("testtt", "UPLoadService"+errStr);
                }
                catch (MalformedURLException e)
                {
                    isErr = true;
                    e.printStackTrace();
                    errStr = getString(R.string.MalformedURLException);
                    Log.e("testtt", "UPLoadService"+errStr);
                }
                catch (SocketTimeoutException e)
                {
                    isErr = true;
                    e.printStackTrace();
                    errStr = getString(R.string.TimeOutException);
                    Log.e("testtt", "UPLoadService"+errStr);
                }
                catch (IOException e)
                {
                    isErr = true;
                    e.printStackTrace();
                    errStr = getString(R.string.IOException);
                    Log.e("testtt", "UPLoadService"+errStr);
                }

                // Any caught error is reported once, as a SERVICE_ERROR broadcast whose
                // SERVICE_ERROR_KEY extra holds the message.
                if(isErr)
                {
                    Log.e("서비스 에러", errStr);
                    Log.e("testtt", "UPLoadService, " + "서비스 에러");
                    Intent intent = new Intent();
                    intent.setAction("SERVICE_ERROR");
                    intent.putExtra("SERVICE_ERROR_KEY", errStr);
                    sendBroadcast(intent);
                }
            }

        }).start();

    }

    // 메세지 받아서 파싱
    private void recvMessageParsing(String msg)
    {
        try
        {
            Log.e(LOG_TAG, "recvMessageParsing - msg: " + msg);
            // Creating JsonParser instance
            JsonParser jsonParser = new JsonParser();

            Gson gson = new Gson();



            // seq and c are required. If either is missing or has the wrong type, getInt or
            // getString throws, and the catch below logs it and sends no response broadcast.
            JSONObject json = new JSONObject(msg);
            int resSeq = json.getInt("seq");
            String command = json.getString("c");
            Log.e("서비스", "resSeq : " + resSeq + "  command: " + command);
            // The command is compared against the same constants the request branches put under c,
            // so each reply is routed by its own c; seq is forwarded unchanged for the listener to
            // match.
            if (command.equals(serverConst.SERVER_LOGIN_COMMAND))
            {
                Log.e("리시브", "로그인");
                // result is forwarded as a string, so 1 becomes "1", while seq stays an int extra;
                // only the login response also carries c.
                int result = json.getInt("result");

                Intent intent = new Intent();
                intent.setAction("com.pcnieng.ttms.MsgRspLogin");
                intent.putExtra("seq", resSeq);
                intent.putExtra("c", command);
                intent.putExtra("result", result+"");
                sendBroadcast(intent);
            }
            if (command.equals(serverConst.SERVER_ENROLL_COMMAND))
            {
                Log.e("리시브", "등록");
                int result = json.getInt("result");

                Intent intent = new Intent();
                intent.setAction("com.pcnieng.ttms.MsgRspEnroll");
                intent.putExtra("seq", resSeq);
                intent.putExtra("result", result+"");
                sendBroadcast(intent);
            }
            if (command.equals(serverConst.SERVER_READY_COMMAND)) {
                Log.e("리시브", "준비");
                int result = json.getInt("result");
                // A ready reply must also carry idx; without it getInt throws and no MsgRspReady
                // broadcast is sent.
                int idx = json.getInt("idx");

                Intent intent = new Intent();
                intent.setAction("com.pcnieng.ttms.MsgRspReady");
                intent.putExtra("seq", resSeq);
                intent.putExtra("result", result+"");
                intent.putExtra("idx", idx+"");
                sendBroadcast(intent);
            }
            if (command.equals(serverConst.SERVER_SEND_COMMAND)) {
                Log.e("리시브", "전송");
                int result = json.getInt("result");

                Intent intent = new Intent();
                intent.setAction("com.pcnieng.ttms.MsgRspSend");
                intent.putExtra("seq", resSeq);
                intent.putExtra("result", result+"");
                sendBroadcast(intent);
            }
            if (command.equals(serverConst.SERVER_REPORT_COMMAND)) {
                Log.e("리시브", "레포트");
                int result = json.getInt("result");
                String pdfStr = "";
                // pdf is read only when result equals the success constant. Any other result
                // broadcasts an empty pdf string, so a failed report reply needs no pdf key.
                if(result == serverConst.SERVER_RESULT_SUCCESS) {
                    pdfStr = json.getString("pdf");
                }

                Intent intent = new Intent();
                intent.setAction("com.pcnieng.ttms.MsgRspReport");
                intent.putExtra("seq", resSeq);
                intent.putExtra("pdf", pdfStr);
                intent.putExtra("result", result+"");
                sendBroadcast(intent);
            }

        }
        catch (Exception e)
        {
            Log.e(LOG_TAG, "recvMessageParsing Error = " + e.toString());
            Log.e("testtt", "UPLoadService, "+"recvMessageParsing Error = " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Builds the foreground notification, using title and desc in place of the default texts
     * whenever they are non-null.
     */
    private Notification setupNotification( String title, String desc, String msg)
    {
        NotificationCompat.Builder mBuilder;

        // From Android O a notification must name a channel, so the channel is created first;
        // creating it again with the same id does not reset settings the user has changed.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {

            String NOTIFICATION_CHANNEL_ID = "channel ID";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    "DMS Foreground Service", NotificationManager.IMPORTANCE_DEFAULT);
            // A null sound keeps the channel silent, so the permanently shown service notification
            // plays no sound.
            notificationChannel.setSound(null, null);
            notificationChannel.setShowBadge(true);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
            mBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);

        }
        else
        {
            // Before O the channel-less builder is used, because notification channels do not
            // exist on those versions.
            mBuilder = new NotificationCompat.Builder(this);
        }

        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            mBuilder.setSmallIcon(R.drawable.icon)
                    .setColor(0xE33141)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon));
        }
        else
        {
            mBuilder.setSmallIcon(R.drawable.icon);
        }

        // PRIORITY_MAX affects only devices before O; on newer ones the channel's default
        // importance decides how the notification is shown.
        mBuilder.setContentTitle((title == null) ? "Server Connect" : title)
                .setContentText((desc == null) ? "Background running" : desc)
                .setAutoCancel(false)
                .setPriority(Notification.PRIORITY_MAX);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            mBuilder.setBadgeIconType(Notification.BADGE_ICON_SMALL);
        }

        return mBuilder.build();
    }


    // GPS 좌표 구하는 코드들
    public Location getLocation()
    {
        // Registers this service for updates from each enabled provider and returns the cached
        // fix. Because fixes arrive later through onLocationChanged, the first call usually
        // returns null.
        Log.d("testtt", "getLocation 실행!!");
        try
        {
            // If mContext is null this line throws, and the catch at the end only logs before the
            // current location field is returned.
            locationManager = (LocationManager) mContext.getSystemService(LOCATION_SERVICE);

            boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // With neither provider enabled nothing is requested, and the cached location,
            // possibly null, is returned.
            if( !isGPSEnabled && !isNetworkEnabled)
            {
                // gps / wifi 둘다 안켜진 상태
            }
            else
            {
                String fineRequest    = android.Manifest.permission.ACCESS_FINE_LOCATION;
                String coarseRequest  = android.Manifest.permission.ACCESS_COARSE_LOCATION;
                int fineResult = ContextCompat.checkSelfPermission( mContext, fineRequest);
                int coarseResult = ContextCompat.checkSelfPermission( mContext, coarseRequest);

                // Both fine and coarse permission must be granted. If either is missing, nothing
                // is requested and null is returned, even when a fix is already cached.
                if( fineResult != PackageManager.PERMISSION_GRANTED ||
                        coarseResult != PackageManager.PERMISSION_GRANTED)
                {
                    Log.e("testtt", "UPLoadService, "+"getLocation error1");
                    return null;
                }
                // When enabled, network and GPS are both requested with the same one-minute and
                // 10-meter thresholds and the same listener, so whichever provider reports last
                // sets the shared fields.
                if( isNetworkEnabled)
                {
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            MIN_TIME_BW_UPDATES,
                            MIN_DISTANCE_CHANGE_FOR_UPDATES,
                            this);
                }

                if( isGPSEnabled)
                {
                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                            MIN_TIME_BW_UPDATES,
                            MIN_DISTANCE_CHANGE_FOR_UPDATES,
                            this);
                }
            }
        }
        catch (Exception e)
        {
            Log.d("@@@", "" + e.toString());
            Log.e("testtt", "UPLoadService, "+"getLocation error4" + e.toString());
        }
        return location;
    }

    /**
     * Refreshes the cached latitude from the latest fix when there is one; otherwise returns the
     * last cached value, which is 0.0 if no fix ever arrived.
     */
    public double getLatitude()
    {
        if( location != null)
        {
            latitude = location.getLatitude();
        }

        return latitude;
    }

    /**
     * Works like getLatitude but for longitude, and also logs the value it reads.
     */
    public double getLongitude()
    {
        Log.d("testtt", "getLongitude 실행");
        if( location != null)
        {
            longitude = location.getLongitude();
            Log.d("testtt", "getLongitude : " + longitude);
        }
        return longitude;
    }

    @Override
    public void onLocationChanged(Location location)
    {
        // LocationManager calls this for each provider registered in getLocation. The fix and both
        // coordinates are stored together, so getLatitude and getLongitude agree with location.
        Log.d("testggg", "onLocationChanged, lat3: " + location.getLatitude() + " lng3: " +location.getLongitude());
        this.location = location;
        latitude = location.getLatitude(); // 위,경도
        longitude = location.getLongitude();

        String provider = location.getProvider();
        // The provider name only chooses the log message; GPS and network fixes are stored the
        // same way.
        if( provider.equals(LocationManager.GPS_PROVIDER))
        {
            Log.d("testggg", "gps provider");
        }
        else
        {
            Log.d("testggg", "network provider");
        }
    }

    @Override
    public void onProviderDisabled(String provider)
    {
        Log.d("testtt", "onProviderDisabled, provider: " + provider);
    }

    @Override
    public void onProviderEnabled(String provider)
    {
        Log.d("testtt", "onProviderEnabled, provider: " + provider);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle bundle)
    {
        Log.d("testtt", "onStatusChanged, provider: " + provider + ", status: " + status + ", bundle : " + bundle);
    }

    /**
     * Function to stop the GPS or network Listener
     * */
    public void stopUsingGPS()
    {
        // locationManager is null when getLocation never ran, so this guard lets onDestroy run
        // without a NullPointerException.
        if( locationManager != null)
            locationManager.removeUpdates(UPLoadService.this);
    }

    /**
     * Returns the first address line of the first Geocoder match plus a newline. On failure it
     * shows a toast and returns a message string instead, so every path returns text and callers
     * must compare it to tell a failure from an address.
     */
    public String getCurrentAddress(double latitude, double longitude)
    {
        // 지오코더 - GPS 를 주소로 변환
        Geocoder geocoder = new Geocoder( this, Locale.getDefault());

        List<Address> addresses;
        try
        {
            // Asks for up to 7 matches but uses only the first; this call does blocking work on
            // the calling thread.
            addresses = geocoder.getFromLocation(
                    latitude,
                    longitude,
                    7);
        }
        catch (IOException ioException)
        {
            // network 문제
            Toast.makeText( this, getString(R.string.unable_to_use_geocoder_serivce), Toast.LENGTH_LONG).show();
            return "지오코더 서비스 사용불가";
        } catch (IllegalArgumentException illegalArgumentException)
        {
            // Geocoder throws IllegalArgumentException for a latitude outside -90..90 or a
            // longitude outside -180..180.
            Toast.makeText( this, "잘못된 GPS 좌표", Toast.LENGTH_LONG).show();
            return "잘못된 GPS 좌표";
        }
        // A null or empty result returns the not-found message instead of throwing.
        if (addresses == null || addresses.size() == 0) {
            Toast.makeText( this, "주소 미발견", Toast.LENGTH_LONG).show();
            return "주소 미발견";

        } else {
            Address address = addresses.get(0);
            return address.getAddressLine(0).toString()+"\n";
        }
    }


}
