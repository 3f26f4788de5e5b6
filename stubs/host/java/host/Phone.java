// Stand-in for the phone's system side under Robolectric, used by the start and the tests: it sets the
// phone's state (permissions, GPS, Bluetooth, network, storage), launches the activities and services that the app
// starts, finishes what the app finishes, delivers results, and runs the main looper in real time.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Phone {
    /** The activities in the task, bottom first, each with whoever started it for a result. */
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<Activity, Object[]> requests = new HashMap<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private int toasts;
    private NetworkInfo network;
    private Location fix; // where the phone is; the GPS reports it again each second
    private long fixTime;
    private Activity first; // any activity's shadow reads the phone-wide record of started activities

    public Phone() {
        try {
            shadowOf(app).grantPermissions(app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ShadowSettings.setCanDrawOverlays(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo(200, 0)); // the speaker
    }

    /**
     * The camera sees a barcode holding text: the decoded result goes to the scanner on screen the way
     * the zxing library's decoder thread hands one over (a decode_succeeded message to the view's result
     * handler), and the library's capture code returns it. False if no scanner is on screen.
     */
    public boolean scan(String text) {
        DecoratedBarcodeView v = find(top().getWindow().getDecorView(), DecoratedBarcodeView.class);
        if (v == null) return false;
        Handler h = ReflectionHelpers.getField(v.getBarcodeView(), "resultHandler");
        Result r = new Result(text, null, null, BarcodeFormat.CODE_128);
        Message.obtain(h, com.google.zxing.client.android.R.id.zxing_decode_succeeded, new BarcodeResult(r, null)).sendToTarget();
        return true;
    }

    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        return null;
    }

    /** Turns the GPS provider on or off, as the user does in the phone's settings. */
    public void gps(boolean on) {
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    /** Connects or disconnects the network (the phone's own connection is kept for reconnecting). */
    public void network(boolean on) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        if (network == null) network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(on ? network : null);
    }

    /** Where the phone is: a GPS fix handed to the location listeners. */
    public void locate(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        fix = l;
        fixTime = l.getTime();
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(l);
    }

    /** Launches an activity as the launcher or the system would. */
    public Activity launch(Intent intent) {
        Activity top = top();
        if (top != null) stack.get(stack.size() - 1).pause().stop();
        ActivityController<? extends Activity> c;
        try {
            c = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
        stack.add(c);
        if (first == null) first = c.get();
        c.setup();
        c.get().onEnterAnimationComplete();
        return c.get();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the main looper for ms milliseconds of real time, playing the system's part as it goes. */
    public void run(long ms) {
        long end = System.currentTimeMillis() + ms;
        long last = System.nanoTime();
        do {
            long now = System.nanoTime();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - last));
            last = now;
            step();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Starts, stops and finishes what the app asked for since the last step. */
    public void step() {
        if (fix != null && System.currentTimeMillis() - fixTime >= 1000
                && app.getSystemService(LocationManager.class).isProviderEnabled(LocationManager.GPS_PROVIDER))
            locate(fix.getLatitude(), fix.getLongitude()); // to listeners registered since, as a GPS keeps reporting
        Intent s;
        while ((s = shadowOf(app).getNextStartedService()) != null) {
            String name = s.getComponent().getClassName();
            ServiceController<? extends Service> c = services.get(name);
            if (c == null) {
                try {
                    c = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), s).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalArgumentException(e);
                }
                services.put(name, c);
            }
            c.withIntent(s).startCommand(0, 1);
        }
        while ((s = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> c = services.remove(s.getComponent().getClassName());
            if (c != null) c.destroy();
        }
        ShadowActivity.IntentForResult r;
        while (first != null && (r = shadowOf(first).getNextStartedActivityForResult()) != null) {
            Activity from = top();
            if (BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(r.intent.getAction()) && from != null) {
                // The system's "turn Bluetooth on?" dialog, answered yes.
                shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
                System.out.println("phone: Bluetooth turned on at the app's request");
                shadowOf(from).receiveResult(r.intent, Activity.RESULT_OK, null);
                continue;
            }
            if (r.intent.getComponent() == null || !r.intent.getComponent().getPackageName().equals(app.getPackageName())) {
                System.out.println("phone: not handled here: " + r.intent);
                continue;
            }
            if ((r.intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                for (ActivityController<? extends Activity> c : stack)
                    if (c.get().getClass().getName().equals(r.intent.getComponent().getClassName())) c.get().finish();
            }
            Activity a = launch(r.intent);
            if (r.requestCode >= 0 && from != null) requests.put(a, new Object[]{from, r.intent});
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (!c.get().isFinishing() && !c.get().isDestroyed()) continue;
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            if (wasTop && !c.get().isDestroyed()) c.pause().stop(); // the others were paused and stopped when one opened above them
            if (!c.get().isDestroyed()) c.destroy();
            Object[] req = requests.remove(c.get());
            if (req != null && !((Activity) req[0]).isFinishing())
                shadowOf((Activity) req[0]).receiveResult((Intent) req[1], shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
            if (wasTop && !stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
        }
        if (first != null && shadowOf(first).peekNextStartedActivityForResult() != null) step(); // started on a result
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("phone: toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** The dialog on top of the screen, or null. */
    public Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The view with the given id name in the dialog on top, or else in the top activity. */
    public View view(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        if (id == 0) id = app.getResources().getIdentifier(idName, "id", "android");
        Dialog d = dialog();
        View v = d == null ? null : d.findViewById(id);
        return v != null ? v : top().findViewById(id);
    }
}
