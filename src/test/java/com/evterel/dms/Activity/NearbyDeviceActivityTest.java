/*
 * Robolectric tests of the nearby-logger list and its detail screen, fed by simulated loggers from
 * host.Logger. Setup adds three loggers: the first is left as added, the second gets readings and
 * activeFor(5), and the third gets delayFor(600). Each test launches NearbyDeviceActivity, then
 * until alternates 200 ms of looper time, a phone step and a short real sleep. This lets
 * advertisements, the scan timer and the decoding threads all move forward until a condition on
 * the static nearbyDeviceAdapter or the detail chart holds. Rows are checked by building adapter
 * views and reading their text and drawable resource ids.
 */
package com.evterel.dms.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evterel.dms.Common.Constants;
import com.evterel.dms.Item.NearbyDeviceItem;
import com.evterel.dms.R;
import com.github.mikephil.charting.charts.LineChart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import host.Logger;
import host.Phone;

@RunWith(RobolectricTestRunner.class)
public class NearbyDeviceActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private Phone phone;
    /**
     * The one logger with readings; some tests change its temperature before opening the screen.
     */
    private Logger active;

    @Before
    public void setUp() {
        phone = new Phone();
        // The list shows these loggers as "1", "2" and "3", which is the name row() matches.
        Logger.add("SKTS-DL_1");
        active = Logger.add("SKTS-DL_2");
        active.temperature = 20;
        active.battery = 55;
        active.rssi = -80;
        active.activeFor(5);
        Logger.add("SKTS-DL_3").delayFor(600);
    }

    private Activity home() {
        return phone.launch(new Intent(app, NearbyDeviceActivity.class));
    }

    // The loggers advertise each second of looper time; the app's scan timer and decoding threads run in real time.
    private void until(BooleanSupplier done) throws InterruptedException {
        // Fails after 10 s of wall-clock time; the sleep gives the app's real-time threads room to
        // run between looper slices.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            phone.step();
            Thread.sleep(20);
        }
    }

    private View row(String name) {
        // Walks the adapter rather than the ListView's children, so a row is found whether or not
        // it is laid out; returns null when the name is filtered out.
        ListView list = phone.top().findViewById(R.id.nearby_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((NearbyDeviceItem) list.getAdapter().getItem(i)).getLoggerName().equals(name))
                return list.getAdapter().getView(i, null, list);
        }
        return null;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static int icon(View v, int id) {
        // Gives the resource id the drawable was inflated from, so icons can be compared with
        // R.drawable ids.
        return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listsEachLoggerWithItsValuesInTheUsersUnit() throws Exception {
        // Fahrenheit display: the logger's 20 ˚C shows as 20 × 9/5 + 32 = 68.00.
        app.getSharedPreferences("FMS_SHARE_PREF", Context.MODE_PRIVATE).edit().putInt("preferredUnits", R.id.F).commit();
        home();
        until(() -> NearbyDeviceActivity.nearbyDeviceAdapter.getCount() == 3);

        View row = row("2");
        assertEquals("D0:5F:64:10:00:02", text(row, R.id.mac));
        assertEquals("68.00", text(row, R.id.temperature));
        assertEquals("˚F", text(row, R.id.temp_unit));
        assertEquals("45.00", text(row, R.id.humidity));
        assertEquals("55%", text(row, R.id.battery));
        assertEquals(R.drawable.ic_battery_50_green_24dp, icon(row, R.id.batteryImage));
        assertEquals(R.drawable.rssi_4step_3, icon(row, R.id.rssi));
        // Only the prefix is checked, because the seconds keep counting.
        assertTrue(text(row, R.id.activeTime).startsWith("Active  00:05:"));
        // Logger 1 was never made active, so its row shows Inactive and a dash for temperature.
        assertEquals("Inactive", text(row("1"), R.id.activeTime));
        assertEquals("-", text(row("1"), R.id.temperature));
        assertTrue(text(row("3"), R.id.activeTime).startsWith("Delay  00:0"));
    }

    @Test
    public void statusBoxesAndNameSearchFilterTheList() throws Exception {
        Activity home = home();
        until(() -> NearbyDeviceActivity.nearbyDeviceAdapter.getCount() == 3);

        // Clicking the inactive status box drops logger 1, leaving 2 and 3.
        home.findViewById(R.id.nearby_check_inactive).performClick();
        until(() -> NearbyDeviceActivity.nearbyDeviceAdapter.getCount() == 2);
        assertNull(row("1"));

        ((TextView) home.findViewById(R.id.nearby_search)).setText("3");
        until(() -> NearbyDeviceActivity.nearbyDeviceAdapter.getCount() == 1);
        assertEquals("D0:5F:64:10:00:03", text(row("3"), R.id.mac));
    }

    @Test
    public void aRowOpensTheDetailWithALiveGraph() throws Exception {
        home();
        until(() -> row("2") != null);
        ListView list = phone.top().findViewById(R.id.nearby_list);
        // Clicks the position whose adapter item is logger 2, so the test does not assume the list
        // order.
        for (int i = 0; i < list.getCount(); i++)
            if (NearbyDeviceActivity.nearbyDeviceAdapter.getItem(i).getLoggerName().equals("2"))
                list.performItemClick(row("2"), i, i);
        phone.step();

        Activity detail = phone.top();
        assertTrue(detail instanceof NearbyDeviceDetailActivity);
        assertEquals("2", text(detail.getWindow().getDecorView(), R.id.listView_detail_name));
        assertEquals("D0:5F:64:10:00:02", text(detail.getWindow().getDecorView(), R.id.listView_detail_mac));
        LineChart chart = detail.findViewById(R.id.listView_detail_lineChart);
        // Waits for at least three samples in the first data set before reading the detail's text
        // fields.
        until(() -> chart.getData() != null && chart.getData().getDataSetByIndex(0).getEntries().size() >= 3);
        assertEquals("20.00˚C", text(detail.getWindow().getDecorView(), R.id.listView_detail_temp));
        assertEquals("55%", text(detail.getWindow().getDecorView(), R.id.listView_detail_battery));
        // Two data sets are drawn while both the temperature and humidity boxes are on.
        assertEquals(2, chart.getData().getDataSetCount());
        int samples = chart.getData().getDataSetByIndex(0).getEntries().size();
        // The graph keeps gaining samples while the screen is open.
        until(() -> chart.getData().getDataSetByIndex(0).getEntries().size() > samples);

        // Clicking the temperature box removes that set, so the only one left is humidity.
        detail.findViewById(R.id.checkbox_temp).performClick();
        until(() -> chart.getData().getDataSetCount() == 1);
        assertEquals("RH(%)", chart.getData().getDataSetByIndex(0).getLabel());
    }

    @Test
    public void asksToTurnBluetoothOnAndThenScans() throws Exception {
        // Bluetooth starts off, so launch must ask to enable it with the activity's own request
        // code; the test then expects the adapter on and all three loggers listed.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Activity home = home();
        ShadowActivity.IntentForResult request = shadowOf(home).peekNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        assertEquals(Constants.NEARBY_REQUEST_ENABLE_BT, request.requestCode);

        until(() -> NearbyDeviceActivity.nearbyDeviceAdapter.getCount() == 3);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
    }

    /** Opens the detail of the logger NAME from the home list, and waits for its graph to show readings. */
    private LineChart detailGraph(String name) throws Exception {
        home();
        until(() -> row(name) != null);
        ListView list = phone.top().findViewById(R.id.nearby_list);
        for (int i = 0; i < list.getCount(); i++)
            if (NearbyDeviceActivity.nearbyDeviceAdapter.getItem(i).getLoggerName().equals(name))
                list.performItemClick(row(name), i, i);
        phone.step();
        LineChart chart = phone.top().findViewById(R.id.listView_detail_lineChart);
        // Two samples are enough here, since callers read only the first entry.
        until(() -> chart.getData() != null && chart.getData().getDataSetByIndex(0).getEntries().size() >= 2);
        return chart;
    }

    @Test
    public void belowZeroWithoutHumidityTheWholeTemperatureRangeIsOnTheChart() throws Exception {
        // Set before the detail opens, so the first sample is -10.
        active.temperature = -10;
        LineChart chart = detailGraph("2");
        // Hiding humidity leaves only the temperature set, so the left axis must reach both below
        // and above -10.
        phone.top().findViewById(R.id.checkbox_humid).performClick();
        until(() -> chart.getData().getDataSetCount() == 1);
        assertEquals(-10f, chart.getData().getDataSetByIndex(0).getEntries().get(0).getY(), 0.001f);
        assertTrue("from " + chart.getAxisLeft().getAxisMinimum(), chart.getAxisLeft().getAxisMinimum() < -10f);
        assertTrue("to " + chart.getAxisLeft().getAxisMaximum(), chart.getAxisLeft().getAxisMaximum() > -10f);
    }

    @Test
    public void aPhoneWritingDecimalCommasDrawsTheGraph() throws Exception {
        // The default locale is saved and restored in finally, so the German setting cannot leak
        // into later tests.
        Locale was = Locale.getDefault();
        // German formatting writes 20.00 as 20,00 wherever the app formats with the default
        // locale; the chart must still plot 20.
        Locale.setDefault(Locale.GERMANY);
        try {
            LineChart chart = detailGraph("2");
            assertEquals(20f, chart.getData().getDataSetByIndex(0).getEntries().get(0).getY(), 0.001f);
        } finally {
            Locale.setDefault(was);
        }
    }
}
