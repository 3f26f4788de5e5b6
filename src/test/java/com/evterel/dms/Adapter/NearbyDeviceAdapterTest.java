package com.evterel.dms.Adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.LayoutInflater;

import com.evterel.dms.Item.NearbyDeviceItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class NearbyDeviceAdapterTest {
    private NearbyDeviceAdapter adapter;

    @Before
    public void setUp() {
        adapter = new NearbyDeviceAdapter(LayoutInflater.from(RuntimeEnvironment.getApplication()));
        for (int status = 0; status < 3; status++) adapter.addItem(item("Cold" + status, status), "");
    }

    private static NearbyDeviceItem item(String name, int status) {
        return new NearbyDeviceItem(-60, name, "D0:5F:64:10:00:0" + name.charAt(name.length() - 1), 80, "10:00:00",
                4.5, 50, 0, (byte) 0, 0, status, null);
    }

    // The filter works on a thread of its own and publishes on the main looper.
    private List<String> shown(String constraint) throws InterruptedException {
        boolean[] done = {false};
        adapter.getFilter().filter(constraint, count -> done[0] = true);
        return rowsWhen(() -> done[0]);
    }

    private List<String> rowsWhen(BooleanSupplier ready) throws InterruptedException {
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
        adapter.addItem(item("Cold3", 1), "$%&");
        adapter.addItem(item("Cold4", 2), "$%&");
        NearbyDeviceItem newer = item("Cold0", 1);
        adapter.addItem(newer, "$%&");
        assertEquals(List.of("Cold0", "Cold1", "Cold3"), rowsWhen(() -> adapter.getCount() == 3));
        assertEquals(newer, adapter.getItem(0));
        assertEquals(5, adapter.getAllList().size());
    }
}
