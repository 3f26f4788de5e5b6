/*
 * Tests NearbyDeviceAdapter's filtering of logger rows. A constraint's leading symbols choose
 * which statuses show, and any text after them is matched against the logger name or MAC. Each
 * test drives the asynchronous filter through shown or rowsWhen, which pump the main looper until
 * the result is published and then read the visible rows back by name. The tests also check three
 * more behaviours: a repeated MAC replaces its entry in place, readings added while a filter runs
 * lose no rows, and a logger unheard for over five minutes leaves the list on the next refilter.
 */
package com.evterel.dms.Adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Filter;
import android.widget.ListView;

import com.evterel.dms.Item.NearbyDeviceItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class NearbyDeviceAdapterTest {
    private NearbyDeviceAdapter adapter;

    @Before
    public void setUp() {
        // The three rows Cold0, Cold1 and Cold2 have statuses 0, 1 and 2 and MACs ending in 0, 1
        // and 2, so each status and each MAC picks out one row.
        adapter = new NearbyDeviceAdapter(LayoutInflater.from(RuntimeEnvironment.getApplication()));
        for (int status = 0; status < 3; status++) adapter.addItem(item("Cold" + status, status), "");
    }

    private static NearbyDeviceItem item(String name, int status) {
        // The MAC's last digit is the name's last character, e.g. Cold1 gets D0:5F:64:10:00:01,
        // which lets a MAC constraint target a single row.
        return new NearbyDeviceItem(-60, name, "D0:5F:64:10:00:0" + name.charAt(name.length() - 1), 80, "10:00:00",
                4.5, 50, 0, (byte) 0, 0, status, null);
    }

    // The filter works on a thread of its own and publishes on the main looper.
    private List<String> shown(String constraint) throws InterruptedException {
        // A one-element array lets the listener lambda set the flag; the listener runs once the
        // filter result has been published.
        boolean[] done = {false};
        adapter.getFilter().filter(constraint, count -> done[0] = true);
        return rowsWhen(() -> done[0]);
    }

    private List<String> rowsWhen(BooleanSupplier ready) throws InterruptedException {
        // Polls at most 500 rounds of 10 ms, about five seconds, idling the main looper each round
        // so a result posted there is delivered; the assertion after the loop fails the test if it
        // never arrives.
        for (int i = 0; i < 500 && !ready.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ready.getAsBoolean());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) names.add(adapter.getItem(i).getLoggerName());
        return names;
    }

    @Test
    public void filtersByStatusAndByNameOrMac() throws Exception {
        // "%&" shows only status 1 and "^$&" only statuses 0 and 2. The name match ignores case
        // (cold2 finds Cold2), a lowercase MAC finds Cold1, and a name whose status is not
        // selected shows nothing.
        assertEquals(List.of("Cold0", "Cold1", "Cold2"), shown("$%^&"));
        assertEquals(List.of("Cold1"), shown("%&"));
        assertEquals(List.of("Cold0", "Cold2"), shown("^$&"));
        assertEquals(List.of("Cold2"), shown("$%^&cold2"));
        assertEquals(List.of("Cold1"), shown("$%&d0:5f:64:10:00:01"));
        assertEquals(List.of(), shown("^&Cold1"));
    }

    @Test
    public void aNewReadingRefiltersAndKeepsItsRow() throws Exception {
        shown("$%&");
        // Passing the current constraint makes addItem refilter on its own; Cold4, with status 2,
        // stays hidden under "$%&".
        adapter.addItem(item("Cold3", 1), "$%&");
        adapter.addItem(item("Cold4", 2), "$%&");
        NearbyDeviceItem newer = item("Cold0", 1);
        // Same name as the first row, so the same MAC. The newer reading takes over Cold0's entry
        // and its row at index 0 rather than adding a sixth entry, which is why the full list
        // holds five.
        adapter.addItem(newer, "$%&");
        assertEquals(List.of("Cold0", "Cold1", "Cold3"), rowsWhen(() -> adapter.getCount() == 3));
        assertEquals(newer, adapter.getItem(0));
        assertEquals(5, adapter.getAllList().size());
    }

    @Test
    public void readingsArrivingWhileTheFilterRunsKeepTheRows() throws Exception {
        adapter.init();
        int n = 0;
        // 3000 loggers are present before filtering starts, so every filter result must count at
        // least that many rows, whatever arrives during it.
        for (; n < 3000; n++) adapter.addItem(logger(n, "10:00:00"), "");
        // On a phone the filter works on a thread of its own; Robolectric's runs on the caller's.
        Filter filter = adapter.getFilter();
        List<Integer> counts = Collections.synchronizedList(new ArrayList<>());
        Thread filtering = new Thread(() -> {
            // "$%^&l" admits all three statuses and matches the L names regardless of case;
            // counts::add receives each result's row count.
            for (int round = 0; round < 20; round++) filter.filter("$%^&l", counts::add);
        });
        filtering.start();
        while (filtering.isAlive()) adapter.addItem(logger(n++, "10:00:00"), ""); // more loggers heard meanwhile
        assertEquals(20, counts.size());
        for (int count : counts) assertTrue("rows: " + count, count >= 3000);
    }

    private static NearbyDeviceItem logger(int i, String updated) {
        // Two hex bytes from i / 256 and i % 256 give each i below 65536 its own MAC, e.g. 300
        // gives D0:5F:64:10:01:2C.
        return new NearbyDeviceItem(-60, "L" + i, String.format("D0:5F:64:10:%02X:%02X", i / 256, i % 256), 80, updated,
                4.5, 50, 0, (byte) 0, 0, 1, null);
    }

    @Test
    public void aLoggerUnheardForFiveMinutesLeavesTheListAsItIsDrawn() throws Exception {
        long now = System.currentTimeMillis();
        SimpleDateFormat hms = new SimpleDateFormat("HH:mm:ss");
        // At 00:05:00, for instance, six minutes earlier formats as 23:59:00, which reads as later
        // in the day than now.
        assumeTrue(hms.format(now).compareTo("00:07:00") > 0); // the row's age is read within one day
        adapter.init();
        // Heard six minutes ago, past the five-minute limit the test's name sets; the other two
        // are heard now.
        NearbyDeviceItem gone = logger(1, hms.format(now - 6 * 60 * 1000));
        adapter.addItem(gone, "");
        adapter.addItem(logger(2, hms.format(now)), "");
        adapter.addItem(logger(3, hms.format(now)), "");
        shown("%^&"); // the active and delayed ones: a copy of the list

        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(screen);
        screen.setContentView(list);
        list.setAdapter(adapter);
        // Measuring and laying out at a fixed 480x800 make the ListView ask the adapter for its
        // rows' views, as drawing on screen would.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        shadowOf(Looper.getMainLooper()).idle();

        // the next reading filters the list again, from the full list
        adapter.addItem(logger(2, hms.format(System.currentTimeMillis())), "");
        // L1 is gone, and L2 keeps its place ahead of L3.
        assertEquals(List.of("L2", "L3"), shown("%^&"));
    }
}
