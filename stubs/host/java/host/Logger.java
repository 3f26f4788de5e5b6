// Stand-in for the data loggers themselves (BLE temperature/humidity loggers named SKTS-DL_<n>), used by the start
// and the tests. Each keeps its own state, advertises it to the app's BLE scans and answers the app's command
// frames over GATT from it, through Robolectric's Bluetooth shadows. All of it runs on the main looper.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.evterel.dms.Common.Constants;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * One simulated logger. Make one with {@link #add(String)} (inactive), then {@link #activeFor(int)}
 * or {@link #delayFor(int)}; change its public fields at will: every advertisement, record and
 * reply is computed from them when it is sent. Each second (main-looper time) the logger moves
 * from delay to active when its start time comes, logs one record per interval while active,
 * advertises to every scan the app runs while Bluetooth is on, and streams a real-time reading to
 * a connected app that asked for it. Times are Unix seconds on {@link #now()}.
 *
 * <p>Over GATT it offers the service and characteristics that Constants names and answers the
 * frames FMSDownDataPro builds (7E 7E, command u16 LE, length u32 LE, payload, 7D 7D) with the
 * frame FMSUpDataPro reads: command | 0x8000 on success, 0x9000 | command for a command it does
 * not know or the one set in {@link #failing}; no reply to the one set in {@link #silent}.
 */
public class Logger {
    public static final int INACTIVE = 0;
    public static final int ACTIVE = 1;
    public static final int DELAY = 2;

    /** One logged record, sent in the 0x8003 reply. */
    public static class Record {
        public final long time;          // Unix seconds
        public final double temperature; // C
        public final double humidity;    // %RH
        public final int battery;        // %

        public Record(long time, double temperature, double humidity, int battery) {
            this.time = time;
            this.temperature = temperature;
            this.humidity = humidity;
            this.battery = battery;
        }
    }

    public final String mac;
    public final BluetoothDevice device;
    /** The Bluetooth name is "SKTS-DL_" + productName; 0x002A and the app config change it. */
    public String productName;
    public String productNumber;
    public String firmware = "1.0.0";
    /** INACTIVE, ACTIVE or DELAY; change it with activeFor, delayFor or stop. */
    public int status = INACTIVE;
    public int interval = 1;  // minutes between records
    public int delay = 600;   // seconds from a start to logging, as delayFor and the app config set it
    public long activeTime;   // when logging started (active) or starts (delay)
    public double maxTemp = 25, minTemp = 15, maxHumid = 70, minHumid = 30;
    public double preMaxTemp = 23, preMinTemp = 17, preMaxHumid = 65, preMinHumid = 35;
    public int timezone = 9;
    public int battery = 90;
    public int rssi = -65;
    public double temperature = 20.5;
    public double humidity = 45.0;
    /** Past alarm: set when a record is logged outside the alarm limits, cleared by a log reset. */
    public int alarm;
    public final List<Record> records = new ArrayList<>();
    /** A command this logger answers with its error frame (0x9000 | command), as one whose memory has failed; -1 none. */
    public int failing = -1;
    /** A command this logger leaves unanswered, as one that missed the frame; -1 none. */
    public int silent = -1;

    private long nextLog;       // when the next record is due while active
    private BluetoothGatt gatt; // the app's connection, if any
    private BluetoothGattCallback appCallback;
    private BluetoothGattCharacteristic response;
    private boolean notifying, streaming;

    /** Set by the start: the loggers keep the wall clock (see now()). Tests leave it false. */
    public static boolean wallClock;

    private static final List<Logger> LOGGERS = new ArrayList<>();
    private static Application app; // the run the list belongs to; a new test starts a new list
    private static Handler handler;
    private static long wallStart, uptimeStart;
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private Logger(String name, String mac) {
        this.mac = mac;
        device = ShadowBluetoothDevice.newInstance(mac);
        setProductName(name.startsWith("SKTS-DL_") ? name.substring(8) : name);
        productNumber = String.format("DL%08d", LOGGERS.size() + 1);
        shadowOf(device).setGattConnectionInterceptor(this::connected);
    }

    /** A new inactive logger; name is "SKTS-DL_<n>" or just "<n>". Its MAC is D0:5F:64:10:00:<count>. */
    public static Logger add(String name) {
        List<Logger> all = all();
        Logger logger = new Logger(name, String.format("D0:5F:64:10:00:%02X", all.size() + 1));
        all.add(logger);
        if (all.size() == 1) handler.postDelayed(Logger::tick, 1000);
        return logger;
    }

    /** The loggers of this run, in the order they were added. */
    public static List<Logger> all() {
        if (app != RuntimeEnvironment.getApplication()) {
            app = RuntimeEnvironment.getApplication();
            LOGGERS.clear();
            handler = new Handler(Looper.getMainLooper());
            wallStart = System.currentTimeMillis() / 1000;
            uptimeStart = SystemClock.uptimeMillis();
        }
        return LOGGERS;
    }

    /** The logger with this Bluetooth name, product name or MAC, or null. */
    public static Logger find(String key) {
        for (Logger l : all())
            if (l.name().equals(key) || l.productName.equals(key) || l.mac.equalsIgnoreCase(key)) return l;
        return null;
    }

    /**
     * The loggers' clock, Unix seconds. By default (tests) it starts at the wall clock and moves
     * only with the main looper's time, so a test decides when records come; with wallClock set
     * (the start) it is the wall clock, as the app's own.
     */
    public static long now() {
        all();
        return wallClock ? System.currentTimeMillis() / 1000 : wallStart + (SystemClock.uptimeMillis() - uptimeStart) / 1000;
    }

    public String name() {
        return "SKTS-DL_" + productName;
    }

    public void setProductName(String name) {
        productName = name;
        shadowOf(device).setName(name());
    }

    /** Logging since minutes ago: one record per interval from then on, taken at the current reading. */
    public Logger activeFor(int minutes) {
        status = ACTIVE;
        activeTime = now() - minutes * 60L;
        nextLog = activeTime;
        update();
        return this;
    }

    /** Started, logging after seconds. */
    public Logger delayFor(int seconds) {
        delay = seconds;
        status = DELAY;
        activeTime = now() + seconds;
        return this;
    }

    /** Not logging; the log stays. */
    public Logger stop() {
        status = INACTIVE;
        return this;
    }

    /** The reading against the limits: 0x01-0x08 humidity high/low, temperature high/low past the alarm limits, 0x10-0x80 the same past the pre-alarm limits. */
    public int prealarm() {
        int bits = 0;
        if (humidity > maxHumid) bits |= 0x01;
        if (humidity < minHumid) bits |= 0x02;
        if (temperature > maxTemp) bits |= 0x04;
        if (temperature < minTemp) bits |= 0x08;
        if (humidity > preMaxHumid) bits |= 0x10;
        if (humidity < preMinHumid) bits |= 0x20;
        if (temperature > preMaxTemp) bits |= 0x40;
        if (temperature < preMinTemp) bits |= 0x80;
        return bits;
    }

    /**
     * The advertisement FMS_BeaconService decodes: flags, then manufacturer data of company 0x5900
     * with type 0x4D at byte 7, status at 9, temperature s16 and humidity u16 in hundredths at
     * 10-13, battery at 14, active time u32 at 15-18, alarm at 27 and pre-alarm bits at 28, all LE.
     */
    public byte[] advertisement() {
        ByteBuffer b = ByteBuffer.allocate(29).order(ByteOrder.LITTLE_ENDIAN);
        b.put(new byte[] {0x02, 0x01, 0x06, 0x19, (byte) 0xFF, 0x00, 0x59, 0x4D, 0x00});
        b.put((byte) status).putShort((short) Math.round(temperature * 100)).putShort((short) Math.round(humidity * 100));
        b.put((byte) battery).putInt((int) activeTime);
        b.position(27);
        b.put((byte) alarm).put((byte) prealarm());
        return b.array();
    }

    // Each second: the loggers' own time passes, then they advertise and stream.
    private static void tick() {
        for (Logger l : all()) {
            l.update();
            l.advertise();
            if (l.streaming && l.linked()) l.notifyApp(frame(0xB001, l.reading()));
        }
        handler.postDelayed(Logger::tick, 1000);
    }

    private void update() {
        long now = now();
        nextLog = Math.max(nextLog, activeTime);
        if (status == DELAY && now >= activeTime) {
            status = ACTIVE;
            nextLog = activeTime;
        }
        while (status == ACTIVE && nextLog <= now) {
            records.add(new Record(nextLog, temperature, humidity, battery));
            if (temperature > maxTemp || temperature < minTemp || humidity > maxHumid || humidity < minHumid) alarm = 1;
            nextLog += interval * 60L;
        }
    }

    // Hands the advertisement to each scan whose filters ask for nothing or for this logger's company id.
    private void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (scanner == null) return;
        ScanRecord record = ScanRecord.parseFromBytes(advertisement());
        ScanResult result = new ScanResult(device, record, rssi, SystemClock.elapsedRealtimeNanos());
        for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(shadowOf(scanner).getActiveScans())) {
            if (scan.scanCallback() == null) continue;
            boolean wanted = scan.scanFilters().isEmpty();
            for (ScanFilter f : scan.scanFilters())
                wanted |= f.getManufacturerId() < 0 || record.getManufacturerSpecificData(f.getManufacturerId()) != null;
            if (wanted) scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    // The app opened a GATT to this logger: offer the service, then report the connection.
    private void connected(BluetoothGatt newGatt) {
        gatt = newGatt;
        notifying = streaming = false;
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(Constants.SERVICE_STRING), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic command = new BluetoothGattCharacteristic(UUID.fromString(Constants.CHARACTERISTIC_COMMAND_STRING),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        response = new BluetoothGattCharacteristic(UUID.fromString(Constants.CHARACTERISTIC_RESPONSE_STRING),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        response.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(command);
        service.addCharacteristic(response);
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(response);
        appCallback = shadow.getGattCallback();
        // The shadow hands the app's writes to this callback, which passes every event on to the app's.
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                handler.post(() -> appCallback.onConnectionStateChange(g, status, newState)); // later, as the system reports it
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                appCallback.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                if (d.getUuid().equals(CCCD))
                    notifying = !Arrays.equals(d.getValue(), BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                appCallback.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                appCallback.onCharacteristicWrite(g, c, status);
                if (c.getUuid().equals(command.getUuid())) {
                    byte[] frame = c.getValue().clone();
                    handler.post(() -> answer(frame));
                }
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                appCallback.onCharacteristicRead(g, c, status);
            }

            @Override
            public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
                appCallback.onMtuChanged(g, mtu, status);
            }
        });
        BluetoothGatt opened = gatt;
        handler.post(() -> shadowOf(opened).notifyConnection(mac));
    }

    private boolean linked() {
        return gatt != null && shadowOf(gatt).isConnected() && !shadowOf(gatt).isClosed();
    }

    private void notifyApp(byte[] frame) {
        if (!notifying) return;
        response.setValue(frame);
        appCallback.onCharacteristicChanged(gatt, response, frame);
    }

    /** The reply to one command frame, computed from the state it may change first. */
    private void answer(byte[] f) {
        if (!linked() || f.length < 10 || f[0] != 0x7E || f[1] != 0x7E) return;
        ByteBuffer in = ByteBuffer.wrap(f).order(ByteOrder.LITTLE_ENDIAN);
        int cmd = in.getShort(2) & 0xFFFF;
        byte[] p = Arrays.copyOfRange(f, 8, 8 + Math.min(in.getInt(4), f.length - 10));
        byte[] out = new byte[0];
        if (cmd == silent) return;
        if (cmd == failing) {
            notifyApp(frame(0x9000 | cmd, out));
            return;
        }
        switch (cmd) {
            case 0x0001: streaming = true; break;                  // real-time data, then 0xB001 each second
            case 0x0002: streaming = false; break;
            case 0x0003: out = log(); break;                       // saved records
            case 0x0011: records.clear(); alarm = 0; break;        // reset log
            case 0x0026: setLogging(p[0]); break;                  // logging status: 0 stop, 1 start
            case 0x002A: setProductName(text(p)); break;
            case 0x002B: productNumber = text(p); break;
            case 0x0036: setAppConfig(ByteBuffer.wrap(p).order(ByteOrder.LITTLE_ENDIAN)); break;
            case 0x0046: update(); out = new byte[] {(byte) status}; break;
            case 0x004B: out = productNumber.getBytes(); break;
            case 0x0057: out = appConfig(); break;
            default: notifyApp(frame(0x9000 | cmd, out)); return;
        }
        notifyApp(frame(0x8000 | cmd, out));
    }

    private void setLogging(int start) {
        if (start == 0) {
            stop();
        } else if (activeTime > now()) {
            status = DELAY;
        } else {
            activeFor(0);
        }
    }

    // 0x0036 and 0x8057 payload: [0..19] name, [20..21] interval, [22..34] firmware, [35..42] max/min
    // temperature (s16) and humidity (u16) in hundredths, [43..50] the pre-alarm four, [51..54] active time, [55] zone.
    private void setAppConfig(ByteBuffer p) {
        setProductName(text(Arrays.copyOfRange(p.array(), 0, 20)));
        interval = p.getShort(20) & 0xFFFF;
        maxTemp = p.getShort(35) / 100.0;
        minTemp = p.getShort(37) / 100.0;
        maxHumid = (p.getShort(39) & 0xFFFF) / 100.0;
        minHumid = (p.getShort(41) & 0xFFFF) / 100.0;
        preMaxTemp = p.getShort(43) / 100.0;
        preMinTemp = p.getShort(45) / 100.0;
        preMaxHumid = (p.getShort(47) & 0xFFFF) / 100.0;
        preMinHumid = (p.getShort(49) & 0xFFFF) / 100.0;
        activeTime = p.getInt(51) & 0xFFFFFFFFL;
        delay = (int) Math.max(0, activeTime - now());
        timezone = p.get(55) & 0xFF;
    }

    private byte[] appConfig() {
        ByteBuffer p = ByteBuffer.allocate(56).order(ByteOrder.LITTLE_ENDIAN);
        byte[] name = productName.getBytes(), fw = firmware.getBytes();
        p.put(name, 0, Math.min(name.length, 20));
        p.putShort(20, (short) interval);
        p.position(22);
        p.put(fw, 0, Math.min(fw.length, 13));
        p.putShort(35, hundredths(maxTemp)).putShort(37, hundredths(minTemp));
        p.putShort(39, hundredths(maxHumid)).putShort(41, hundredths(minHumid));
        p.putShort(43, hundredths(preMaxTemp)).putShort(45, hundredths(preMinTemp));
        p.putShort(47, hundredths(preMaxHumid)).putShort(49, hundredths(preMinHumid));
        p.putInt(51, (int) activeTime).put(55, (byte) timezone);
        return p.array();
    }

    // 28 bytes a record: FF AA, header 0x0018, time u32 at 5, temperature float at 13, humidity float at 20, battery at 27.
    private byte[] log() {
        update();
        ByteBuffer p = ByteBuffer.allocate(28 * records.size()).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < records.size(); i++) {
            Record r = records.get(i);
            int at = 28 * i;
            p.put(at, (byte) 0xFF).put(at + 1, (byte) 0xAA).putShort(at + 2, (short) 0x18);
            p.putInt(at + 5, (int) r.time).putFloat(at + 13, (float) r.temperature).putFloat(at + 20, (float) r.humidity);
            p.put(at + 27, (byte) r.battery);
        }
        return p.array();
    }

    private byte[] reading() {
        return ByteBuffer.allocate(5).order(ByteOrder.LITTLE_ENDIAN)
                .putShort(hundredths(temperature)).putShort(hundredths(humidity)).put((byte) battery).array();
    }

    private static short hundredths(double value) {
        return (short) Math.round(value * 100);
    }

    private static String text(byte[] b) {
        return new String(b).replace("\0", "");
    }

    static byte[] frame(int cmd, byte[] payload) {
        ByteBuffer b = ByteBuffer.allocate(payload.length + 10).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 0x7E).put((byte) 0x7E).putShort((short) cmd).putInt(payload.length).put(payload);
        return b.put((byte) 0x7D).put((byte) 0x7D).array();
    }
}
