/*
 * Checks FMSDownDataPro's command frames against FMSUpDataPro's parsing, using an FMSUpDataProTest
 * instance as a helper. Each frame is checked for the 7E 7E start, the command and payload length
 * in little endian, and the 7D 7D end. A success reply and an error reply for the same command are
 * then fed to the parser to show which handler message, by what, the app waits on. The second test
 * feeds a set command's payload back as the matching get reply, showing that both sides share one
 * layout.
 */
package com.evterel.dms.BleService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FMSDownDataProTest {

    final FMSDownDataPro down = new FMSDownDataPro();
    final FMSUpDataProTest logger = new FMSUpDataProTest();

    /** Feeds FMSUpDataPro the logger's reply and returns the last handler message. */
    Message reply(int cmd, byte[] payload) {
        if (logger.up == null) logger.setUp();
        logger.feed(FMSUpDataProTest.frame(cmd, payload));
        // feed clears got first, so the last message belongs to this reply.
        return logger.got.get(logger.got.size() - 1);
    }

    static byte[] payload(byte[] frame) {
        // Drops the 8-byte header (start, command, length) and the 2-byte end, e.g. a 20-byte
        // frame keeps bytes 8 to 17.
        return Arrays.copyOfRange(frame, 8, frame.length - 2);
    }

    @Test
    public void eachCommandIsFramedAndItsRepliesReachWhatTheCallerWaitsFor() {
        Object[][] rows = {   // frame, command, the what its caller's handler waits for
                {down.FMS_getRealTimeData(true), 0x0001, 3},
                {down.FMS_getRealTimeData(false), 0x0002, 5},
                {down.FMS_getSaveLogData(), 0x0003, 6},
                {down.FMS_resetLogData(), 0x0011, 9},
                {down.FMS_setLoggingStatus(1), 0x0026, 15},
                {down.FMS_setProductName("Cold room"), 0x002A, 18},
                {down.FMS_setProductNumber("SN-0042"), 0x002B, 19},
                {down.FMS_setAppConfig("Cold room", 10, 60, 2500, -1000, 8000, 2000, 2000, -500, 7000, 3000, 1, 0, 9), 0x0036, 50},
                {down.FMS_getLoggingStatus(), 0x0046, 24},
                {down.FMS_getProductNumber(), 0x004B, 28},
                {down.FMS_getAppConfig(), 0x0057, 51},
        };
        for (Object[] row : rows) {
            ByteBuffer f = ByteBuffer.wrap((byte[]) row[0]).order(ByteOrder.LITTLE_ENDIAN);
            int cmd = (Integer) row[1], what = (Integer) row[2];
            String at = Integer.toHexString(cmd);
            assertEquals(at, 0x7E7E, f.getShort(0));
            assertEquals(at, cmd, f.getShort(2));
            // The length field counts the payload only: the frame less its 10 bytes of header and
            // end.
            assertEquals(at, f.capacity() - 10, f.getInt(4));
            assertEquals(at, 0x7D7D, f.getShort(f.capacity() - 2));

            // Success replies set 0x8000 on the command and errors 0x9000, e.g. 0x8003 and 0x9003
            // for the saved-log request; 56 zero bytes meet the app config reply's minimum size.
            Message ok = reply(0x8000 | cmd, new byte[56]);
            assertEquals(at, what, ok.what);
            Object m = ok.getData().get("message");   // none for the record list
            // A success carries message 1 or true; the saved-log reply carries no message but has
            // a record list in obj.
            assertTrue(at, m == null ? ok.obj != null : m.equals(1) || m.equals(true));
            Message err = reply(0x9000 | cmd, new byte[0]);
            assertEquals(at, what, err.what);
            m = err.getData().get("message");
            // An error with an empty payload reaches the same what, with message 0 or false.
            assertTrue(at, m.equals(0) || m.equals(false));
        }
    }

    @Test
    public void setPayloadsReadBackThroughTheMatchingGetReplies() {
        // as SettingDeviceActivity sends it: C x100 (40 F saved as 444), RH x100, active time, tz 9
        byte[] f = down.FMS_setAppConfig("Cold room 3", 10, 1800, 2500, -1050, 8000, 2000,
                444, -555, 7000, 3000, 1700001800, 1700000000, 9);
        // Values sent ×100 come back divided by 100, e.g. -1050 as -10.5 and 444 as 4.44; the
        // first of the two times, 1700001800, becomes the active time.
        assertEquals(51, reply(0x8057, payload(f)).what);
        FMSUpDataPro up = logger.up;
        assertEquals("Cold room 3", up.getDeviceName());
        assertEquals(10, up.getLog_Interval());
        assertEquals(25f, up.getMax_Threshold_Temp(), 1e-4);
        assertEquals(-10.5f, up.getMin_Threshold_Temp(), 1e-4);
        assertEquals(80f, up.getMax_Threshold_Humid(), 0);
        assertEquals(20f, up.getMin_Threshold_Humid(), 0);
        assertEquals(4.44f, up.getMax_Prethreshold_Temp(), 1e-4);
        assertEquals(-5.55f, up.getMin_Prethreshold_Temp(), 1e-4);
        assertEquals(70f, up.getMax_Prethreshold_Humid(), 0);
        assertEquals(30f, up.getMin_Prethreshold_Humid(), 0);
        assertEquals(1700001800L, up.getActiveTime());
        assertEquals(9, up.getTimezone());

        // Reading the set-name payload as the 0x804A reply and the set-status payload as the
        // 0x8046 reply shows those pairs share layouts too.
        reply(0x804A, payload(down.FMS_setProductName("Cold room 3")));
        assertEquals("Cold room 3", up.getProductName());
        reply(0x8046, payload(down.FMS_setLoggingStatus(1)));
        assertEquals(1, up.getLogging_Status());
    }
}
