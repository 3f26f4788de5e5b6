/*
 * Tests FMSUpDataPro, which assembles notifications into frames, decodes them and reports each to
 * a handler as a Message whose what names the reply. The test's handler keeps copies in got. feed
 * passes notifications in, runs the main looper and returns the whats received, so each test
 * compares whats and then reads decoded values through the parser's getters or the kept messages.
 * The static frame, record and appConfig helpers build replies, and FMSDownDataProTest reuses this
 * class as a helper.
 */
package com.evterel.dms.BleService;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FMSUpDataProTest {

    final List<Message> got = new ArrayList<>();
    FMSUpDataPro up;

    @Before
    public void setUp() {
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                // The looper recycles a message after handleMessage, so a copy is kept for later
                // reads.
                got.add(Message.obtain(m));
            }
        };
        up = new FMSUpDataPro(RuntimeEnvironment.getApplication(), handler);
    }

    /** An upstream frame: 7E 7E, command and length little endian, payload, 7D 7D. */
    static byte[] frame(int cmd, byte[] payload) {
        // 10 bytes of overhead: 2 start, 2 command, 4 length and 2 end.
        return ByteBuffer.allocate(payload.length + 10).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte) 0x7E).put((byte) 0x7E).putShort((short) cmd).putInt(payload.length)
                .put(payload).put((byte) 0x7D).put((byte) 0x7D).array();
    }

    /** Feeds each notification, runs the handler, returns the whats received. */
    List<Integer> feed(byte[]... notifications) {
        // Clearing first means the returned whats and message(i) refer to this call only.
        got.clear();
        for (byte[] n : notifications) up.getDataFromPacket(n);
        shadowOf(Looper.getMainLooper()).idle();
        List<Integer> whats = new ArrayList<>();
        for (Message m : got) whats.add(m.what);
        return whats;
    }

    Object message(int i) {
        return got.get(i).getData().get("message");
    }

    /** A stored record: FF AA, header 0x0018, [5] time, [13] float temp, [20] float RH, [27] battery. */
    static byte[] record(int time, float temp, float humid, int battery) {
        ByteBuffer b = ByteBuffer.allocate(28).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 0xFF).put((byte) 0xAA).putShort((short) 0x18);
        // Absolute puts at the offsets listed above; bytes not written stay 0.
        b.putInt(5, time).putFloat(13, temp).putFloat(20, humid).put(27, (byte) battery);
        return b.array();
    }

    @Test
    public void realtimeStreamAndResetInProgress() {
        // realtime stream: s16 temp /100, u16 RH /100, battery
        assertEquals(Arrays.asList(4), feed(frame(0xB001, new byte[] {(byte) 0x2E, (byte) 0xFB, (byte) 0xD7, 0x11, 88})));
        assertEquals(-12.34f, up.getTemperature(), 1e-4);
        assertEquals(45.67f, up.getHumidity(), 1e-4);
        assertEquals(88, up.getBattery());

        // a reset still running answers A011: the reset's what with message 2
        assertEquals(Arrays.asList(9), feed(frame(0xA011, new byte[0])));
        assertEquals(2, message(0));
    }

    @Test
    public void savedRecordsArriveWholeOrSplitAcrossNotifications() {
        // Three 28-byte records fill the 84 bytes.
        ByteBuffer p = ByteBuffer.allocate(84);
        p.put(record(1700000000, 21.5f, 55.25f, 97)).put(record(1700000600, -3.75f, 60f, 96))
                .put(record(1700001200, 20f, 0f, 95));   // humidity 0 is not a reading
        byte[] whole = frame(0x8003, p.array());
        List<byte[]> split = new ArrayList<>();
        // 20-byte pieces split the 94-byte frame into four full pieces and a 14-byte last one,
        // cutting the header and records across notifications.
        for (int i = 0; i < whole.length; i += 20) {
            split.add(Arrays.copyOfRange(whole, i, Math.min(i + 20, whole.length)));
        }
        for (byte[][] notifications : new byte[][][] {{whole}, split.toArray(new byte[0][])}) {
            // Each form gives what 48 and then 6, whose obj holds the record list.
            assertEquals(Arrays.asList(48, 6), feed(notifications));
            List<String> rows = new ArrayList<>();
            for (Object o : (List<?>) got.get(1).obj) {
                SavedLoggingData r = (SavedLoggingData) o;
                rows.add(r.getTimeStamp() + " " + r.getTemperature() + " " + r.getHumidity() + " " + r.getBattery());
            }
            // The third record, with humidity 0, is left out.
            assertEquals(Arrays.asList("1700000000 21.5 55.25 97", "1700000600 -3.75 60.0 96"), rows);
        }
    }

    @Test
    public void autoSyncGetsTheSerialAsTextAndRecordsUnderItsOwnWhats() {
        up.setAutoSync();
        // In auto-sync mode the same replies reach other whats: the serial reply gives 6 instead
        // of 28, with the serial as text, and records give 5 and 4 instead of 48 and 6.
        assertEquals(Arrays.asList(6), feed(frame(0x804B, "SN-0042".getBytes())));
        assertEquals("SN-0042", message(0));
        assertEquals(Arrays.asList(5, 4), feed(frame(0x8003, record(1700000000, 5f, 40f, 90))));
        // The second message carries the list with the one record.
        assertEquals(1, ((List<?>) got.get(1).obj).size());
    }

    /** The logger's app config reply with these humidity limits, kept x100 as the setting screen writes them. */
    static byte[] appConfig(int maxRH, int minRH, int preMaxRH, int preMinRH) {
        byte[] f = new FMSDownDataPro().FMS_setAppConfig("Cold room", 10, 60, 2500, -1000, maxRH, minRH, 2000, -500, preMaxRH, preMinRH, 1, 0, 9);
        // The set frame's payload, with header and end removed, is reused as the get reply's.
        return frame(0x8057, Arrays.copyOfRange(f, 8, f.length - 2));
    }

    @Test
    public void appConfigKeepsTheHumidityAlarmLimitsFraction() {
        // 8050 and 2050 come back as 80.5 and 20.5, so the fraction survives.
        assertEquals(Arrays.asList(51), feed(appConfig(8050, 2050, 7000, 3000)));
        assertEquals(80.5f, up.getMax_Threshold_Humid(), 1e-4);
        assertEquals(20.5f, up.getMin_Threshold_Humid(), 1e-4);
    }

    @Test
    public void appConfigKeepsThePreAlarmHumidityLimitsFraction() {
        assertEquals(Arrays.asList(51), feed(appConfig(8000, 2000, 7050, 3050)));
        assertEquals(70.5f, up.getMax_Prethreshold_Humid(), 1e-4);
        assertEquals(30.5f, up.getMin_Prethreshold_Humid(), 1e-4);
    }

    @Test
    public void badFramesGiveNoMessage() {
        byte[] cut = Arrays.copyOf(frame(0x804B, "SN-0042".getBytes()), 12);   // length runs past the data
        byte[] shortConfig = frame(0x8057, new byte[40]);                      // app config under 56 bytes
        // Four cases: a bare 4-byte header, a frame cut to 12 bytes though its length says 7, an
        // app config with 40 of the 56 bytes, and an unknown command 0x8099. None of them gives a
        // message.
        for (byte[] bad : new byte[][] {{0x7E, 0x7E, 0x46, (byte) 0x80}, cut, shortConfig, frame(0x8099, new byte[0])}) {
            assertEquals(Arrays.asList(), feed(bad));
        }
    }
}
