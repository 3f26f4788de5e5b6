/*
 * Uploads a logger data file with its metadata as a multipart POST, then reports the outcome
 * through static flags on ConnectActivity and AutoSyncActivity, which the screens read. The call
 * is queued, so send2Server returns before any flag changes and the flags are written from
 * OkHttp's callback thread. A result of "0" is success: with acceptGpsFlag set it sets
 * send_response to 0 and may collect GPS points; without it, it marks auto-sync as succeeded.
 * Result "1" or a transport failure marks both screens as failed, and any other result or
 * unreadable reply leaves every flag unchanged.
 */
package com.evterel.dms.UPLoadService;

import android.util.Log;

import com.evterel.dms.Activity.ConnectActivity;
import com.evterel.dms.AutoSyncService.AutoSyncActivity;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileUploadUtils {

    // 파일 전송
    public static void send2Server(String seq, String c, String id, String mac, String cnt, String barcode, String stat, String lat, String lng, File file, String tz, String t, String tel) {

        // Every text field becomes its own form part, and the file goes in part "data" under its
        // own name.
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("seq", seq)
                .addFormDataPart("c", c)
                .addFormDataPart("id", id)
                .addFormDataPart("mac", mac)
                .addFormDataPart("cnt", cnt)
                .addFormDataPart("barcode", barcode)
                .addFormDataPart("stat", stat)
                .addFormDataPart("lat", lat)
                .addFormDataPart("lng", lng)
                .addFormDataPart("tz", tz)
                .addFormDataPart("t", t)
                .addFormDataPart("tel", tel)
                .addFormDataPart("data", file.getName(), RequestBody.create(MultipartBody.FORM, file))
                .build();

        Log.e("req : ", "seq:" + seq + ", c:" + c + ", id:" + id + ", mac:" + mac + ", cnt:" + cnt + ", barcode:" + barcode + ", data:" + file.getName() +
                ", stat:" + stat + ", lat:" + lat + ", lng:" + lng + ", tz:" + tz + ", t:" + t + ", tel:" + tel);

        Request request = new Request.Builder()
                .addHeader("Content-Type", "application/json; charset=UTF-8")
                .url("https://logger-upload.example/api/logger/upload")
                .post(requestBody)
                .build();
        // A stalled call fails after ten seconds.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10000, TimeUnit.MILLISECONDS)
                .readTimeout(10000, TimeUnit.MILLISECONDS)
                .writeTimeout(10000, TimeUnit.MILLISECONDS)
                .build();

        // The call is queued, so its callbacks run on OkHttp's background thread and send2Server
        // returns at once.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("파일전송", "실패");
                e.printStackTrace();
                // A failed call is a failed sync, as result 1 is.
                syncFailed();
            }

            /** Tells the waiting auto-sync and connection screens that the upload failed. */
            private void syncFailed() {
                AutoSyncActivity.serversync_response = true;
                AutoSyncActivity.serversync_ = false;
                ConnectActivity.send_response = 1;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The whole body is read as text; a reply that is not JSON throws
                    // JSONException, which the catch below only prints, so no flag is set.
                    JSONObject jObject = new JSONObject(response.body().string());
                    // A reply with no gps array, as a failure's may be, reads as an empty one.
                    JSONArray gpsArray = jObject.has("gps") ? jObject.getJSONArray("gps") : new JSONArray();

                    // A reply without "result" also throws here and is only printed.
                    Log.e("result", jObject.getString("result"));

                    if (jObject.getString("result").equals("0")) {
                        // Chooses which screen the success is reported to: the connection screen
                        // when this flag is set, auto-sync otherwise.
                        if (ConnectActivity.acceptGpsFlag) {
                            // GPS points are collected only when this second flag is also set;
                            // send_response still becomes 0 without it.
                            if (ConnectActivity.realAcceptGpsFlag) {
                                ConnectActivity.gpsFlag = true;

                                JSONObject tempObject;
                                // Points are appended to the five lists without clearing them
                                // first, so repeated uploads add to what is already there.
                                for (int i = 0; i < gpsArray.length(); i++) {
                                    tempObject = gpsArray.getJSONObject(i);

                                    // Skips a point only when both coordinates are the exact text
                                    // "0.0"; lat "0.0" with lng "127.1" is kept, and "0" or "0.00"
                                    // is not skipped.
                                    if (tempObject.getString("lat").equals("0.0") && tempObject.getString("lng").equals("0.0")) {
                                        continue;
                                    }

                                    ConnectActivity.gps_lat.add(tempObject.getString("lat"));
                                    ConnectActivity.gps_lng.add(tempObject.getString("lng"));
                                    ConnectActivity.gps_temp.add(tempObject.getString("temp"));
                                    ConnectActivity.gps_humid.add(tempObject.getString("humid"));
                                    ConnectActivity.gps_time.add(tempObject.getString("time"));
                                }
                            }

                            // Set even when the GPS array was empty or every point was skipped.
                            ConnectActivity.send_response = 0;
                        } else {
                            AutoSyncActivity.serversync_response = true;
                            AutoSyncActivity.serversync_ = true;
                        }
                    } else if (jObject.getString("result").equals("1")) {
                        syncFailed();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
