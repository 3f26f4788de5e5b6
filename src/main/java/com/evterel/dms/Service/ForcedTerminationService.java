/*
 * A service that cannot be bound and ends the app's own process when the user removes the app's
 * task.
 */
package com.evterel.dms.Service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class ForcedTerminationService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.e("onTaskRemoved", "강제 종료 " + rootIntent);
        android.os.Process.killProcess(android.os.Process.myPid());
        stopSelf();
    }
}
