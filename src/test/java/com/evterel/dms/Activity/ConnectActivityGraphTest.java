/*
 * Robolectric tests that drive ConnectActivity's graph screen end to end against the host doubles:
 * a DataServer reset before each test, a Phone holding the activity stack and running the main
 * looper, and one Logger whose 131 records setUp rewrites to known values. Every test first calls
 * connect, which picks the logger's row on the nearby list, presses connect and waits for a
 * successful upload, then graph, which opens the graph menu item and waits for its view with no
 * dialog up. The checks cover the chart, tables and summary figures, the map's markers, leaving
 * the graph for the live view, and the PDF report with its file-provider link. closeApp finishes
 * every open activity after each test.
 */
package com.evterel.dms.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evterel.dms.R;
import com.github.mikephil.charting.charts.LineChart;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.ImageRenderInfo;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import com.itextpdf.text.pdf.parser.RenderListener;
import com.itextpdf.text.pdf.parser.TextRenderInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import host.DataServer;
import host.Logger;
import host.Phone;

/** The graph screen of a connection: chart, tables, summary and map; back to the detail view; the PDF report. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp")
public class ConnectActivityGraphTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private Phone phone;
    /**
     * The single logger each test connects to; the values setUp writes into its records are what
     * the chart, table and summary assertions are worked out from.
     */
    private Logger logger;

    @Before
    public void setUp() throws Exception {
        // Reset follows start, so the record counts and GPS points the assertions expect come only
        // from this test's connections.
        DataServer.start();
        DataServer.reset();
        phone = new Phone();
        // "demo" must match the account used in addLogger below; commit writes it at once, before
        // any activity reads the preferences.
        app.getSharedPreferences("FMS_SHARE_PREF", 0).edit().putString("userID", "demo").commit();
        logger = Logger.add("SKTS-DL_2");
        logger.interval = 10; // no new record while a test runs
        // With the interval of 10, a span of 1300 gives 130 steps plus the first record, the 131
        // that the loop below rewrites.
        logger.activeFor(1300);
        for (int i = 0; i < logger.records.size(); i++) { // 131 records: 20, 21, 22 C in turn but 26 once; 40 to 44 %RH
            Logger.Record r = logger.records.get(i);
            // Record i keeps its time and battery; temperature is 20 + i % 3, except 26 at i = 10,
            // and humidity is 40 + i % 5, so i = 2 gives 22 C and i = 4 gives 44 %RH.
            logger.records.set(i, new Logger.Record(r.time, i == 10 ? 26 : 20 + i % 3, 40 + i % 5, r.battery));
        }
        // Registering the logger on the server lets the connection go straight on to the upload
        // that connect waits for.
        DataServer.state().addLogger("demo", logger.mac, logger.productNumber);
    }

    @After
    public void closeApp() {
        for (ActivityController<? extends Activity> c : phone.stack) c.get().finish(); // stops ConnectActivity's Timer
        // Runs the looper once more so the finish calls take effect before the next test's setUp.
        phone.step();
    }

    // The app's timer runs in real time; the main looper is run along with it.
    private void until(BooleanSupplier done) {
        // A 30-second real-time limit; each pass runs the phone for 50 ms and then checks the
        // condition again.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            phone.run(50);
        }
    }

    /** From the home list, as the user does: the logger's row, then connect; returns once the upload has shown its result. */
    private ConnectActivity connect(double lat, double lng) {
        // The phone's location is set before connecting so that this upload carries it; the map
        // test relies on two connections giving two points.
        phone.locate(lat, lng);
        // A second connect, made after going home, finds the nearby list already on top and does
        // not launch another.
        if (!(phone.top() instanceof NearbyDeviceActivity)) phone.launch(new Intent(app, NearbyDeviceActivity.class));
        // Waits until the scan has listed exactly the one logger, so row 0 is that logger.
        until(() -> NearbyDeviceActivity.nearbyDeviceAdapter.getCount() == 1);
        ListView list = phone.top().findViewById(R.id.nearby_list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        phone.step();
        phone.top().findViewById(R.id.connection).performClick();
        phone.step();
        ConnectActivity a = (ConnectActivity) phone.top();
        // Waiting for both the detail view and the "Success" text makes sure the upload is done
        // before the graph, which reads the server's data, is opened.
        until(() -> a.findViewById(R.id.view_detail_include_id).getVisibility() == View.VISIBLE
                && text(a, R.id.view_detail_server_sync_id).equals("Success"));
        return a;
    }

    private void graph(ConnectActivity a) {
        phone.run(1000); // past the menu's double-click guard
        shadowOf(a).clickMenuItem(R.id.graph);
        // A null dialog means the graph's loading dialog has closed.
        until(() -> a.findViewById(R.id.graph_include_id).getVisibility() == View.VISIBLE && phone.dialog() == null);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private GoogleMap map(ConnectActivity a) {
        // A one-element array lets the async callback hand the map out of the lambda.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // The graph screen places its markers after the map is ready, so the wait lasts until at
        // least one marker exists.
        until(() -> map[0] != null && !map[0].getMarkers().isEmpty());
        return map[0];
    }

    @Test
    public void graphShowsTheChartTablesSummaryAndTheServersGpsPoints() {
        // The first connection uploads its records at 37.40, 127.10; going home and connecting
        // again at 37.50, 127.00 leaves the server two points for this logger.
        ConnectActivity first = connect(37.40, 127.10);
        phone.run(1000);
        shadowOf(first).clickMenuItem(android.R.id.home); // leave; the server keeps the first point
        until(() -> phone.top() instanceof NearbyDeviceActivity);
        ConnectActivity a = connect(37.50, 127.00);
        graph(a);

        LineChart chart = a.findViewById(R.id.chart);
        // Two data sets: index 0 holds the temperatures and index 1 the humidities, as the values
        // checked below show.
        assertEquals(2, chart.getData().getDataSetCount());
        assertEquals(131, chart.getData().getDataSetByIndex(0).getEntries().size());
        // Entry 2 is 20 + 2 % 3 = 22 C; humidity entry 4 is 40 + 4 % 5 = 44 %RH.
        assertEquals(22f, chart.getData().getDataSetByIndex(0).getEntries().get(2).getY(), 0.001);
        assertEquals(44f, chart.getData().getDataSetByIndex(1).getEntries().get(4).getY(), 0.001);
        // A header, then 100 rows a table; the reading past the alarm limit is marked.
        TableLayout table = a.findViewById(R.id.tbl_realtime);
        // The 131 records fill 100 rows of the first table and the other 31 rows of the second,
        // leaving the third with its header only.
        assertEquals(1 + 100, table.getChildCount());
        assertEquals(1 + 31, ((TableLayout) a.findViewById(R.id.tbl_realtime2)).getChildCount());
        assertEquals(1, ((TableLayout) a.findViewById(R.id.tbl_realtime3)).getChildCount());
        // Row 1 + 10 skips the header to reach record 10, the 26 C one; cell 1 is its temperature,
        // and the check on the next row shows only the out-of-limit reading gets the alert edge.
        TextView high = (TextView) ((TableRow) table.getChildAt(1 + 10)).getChildAt(1);
        assertEquals("26.00", high.getText().toString());
        assertEquals(R.drawable.edge_alert, shadowOf(high.getBackground()).getCreatedFromResId());
        assertNull(((TableRow) table.getChildAt(1 + 11)).getChildAt(1).getBackground());

        assertEquals("Limits exceeded", text(a, R.id.graph_sensorStatus));
        // The 131 temperatures hold forty-four 20s, forty-four 21s and forty-three 22s, 2750 in
        // all; record 10 turns one 21 into 26, so 2755 / 131 = 21.03.
        assertEquals("21.03˚C", text(a, R.id.graph_averageTemp));
        assertEquals("20.00˚C", text(a, R.id.graph_minTemp));
        assertEquals("26.00˚C", text(a, R.id.graph_maxTemp));
        // The highest humidity is 40 + 4 = 44, reached whenever i % 5 is 4.
        assertEquals("44.00%", text(a, R.id.graph_maxHumid));
        assertEquals("10min", text(a, R.id.graph_logging_interval));
        assertEquals(logger.mac, text(a, R.id.carInformation));

        // Both uploads' points, newest first, joined by one green line; the camera on the first.
        GoogleMap map = map(a);
        // Markers come newest first: the second connection's point, then the first's.
        assertEquals(2, map.getMarkers().size());
        assertEquals(new LatLng(37.50, 127.00), map.getMarkers().get(0).getPosition());
        assertEquals(new LatLng(37.40, 127.10), map.getMarkers().get(1).getPosition());
        // Record 130 gives 20 + 130 % 3 = 21 C and 40 + 130 % 5 = 40 %RH.
        assertEquals("Temp : 21.00˚C  RH : 40.0%", map.getMarkers().get(1).getSnippet()); // the server's last record
        assertEquals(1, map.getPolylines().size());
        // The camera is centred on the older point, not the newest.
        assertEquals(new LatLng(37.40, 127.10), map.getCameraPosition().target);
    }

    @Test
    public void aPhoneWritingDecimalCommasDrawsTheGraph() {
        Locale was = Locale.getDefault();
        // German formatting writes 22,0 with a comma, so this checks that the chart still gets the
        // value 22; the finally block restores the locale for the other tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            ConnectActivity a = connect(37.40, 127.10);
            graph(a);
            assertEquals(22f, ((LineChart) a.findViewById(R.id.chart)).getData().getDataSetByIndex(0).getEntries().get(2).getY(), 0.001);
        } finally {
            Locale.setDefault(was);
        }
    }

    @Test
    public void homeAndTheBackKeyLeaveTheGraphForTheLiveDetailView() {
        ConnectActivity a = connect(37.40, 127.10);
        graph(a);
        // Going back is only tried once the map has its markers.
        map(a); // ready to go back
        phone.run(1000);
        // Home must return to the live detail view and hide the graph, not close the activity.
        shadowOf(a).clickMenuItem(android.R.id.home);
        until(() -> a.findViewById(R.id.view_detail_include_id).getVisibility() == View.VISIBLE && phone.dialog() == null);
        assertEquals(View.GONE, a.findViewById(R.id.graph_include_id).getVisibility());
        // A new value from the logger that shows up in the detail view proves the live readings
        // resumed after the graph.
        logger.temperature = 24.5; // the live reading comes in again
        until(() -> text(a, R.id.view_detail_realtime_temperature_id).equals("24.50˚C"));

        graph(a);
        phone.run(1000);
        // The back key has the same effect as home, and the activity stays on top without
        // finishing.
        a.onBackPressed();
        until(() -> a.findViewById(R.id.view_detail_include_id).getVisibility() == View.VISIBLE && phone.dialog() == null);
        assertEquals(View.GONE, a.findViewById(R.id.graph_include_id).getVisibility());
        assertTrue(phone.top() == a && !a.isFinishing());
    }

    @Test
    public void pdfHoldsTheSettingChartMapAndTableImagesAndOpensThroughTheFileProvider() throws Exception {
        ConnectActivity a = connect(37.40, 127.10);
        graph(a);
        map(a);
        phone.run(1000);
        // The PDF menu item first asks whether to save; the positive button starts the report.
        shadowOf(a).clickMenuItem(R.id.pdf);
        ((AlertDialog) phone.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(3000); // the main thread is busy while the timer thread makes the PDF: the map's snapshot comes later
        // The open-PDF question appears only after the file has been written, so the file checks
        // below follow it.
        until(() -> phone.dialog() instanceof AlertDialog && ((AlertDialog) phone.dialog()).getButton(AlertDialog.BUTTON_POSITIVE) != null
                && ((TextView) phone.dialog().findViewById(android.R.id.message)).getText().toString().equals("Do you want to open the PDF file?"));

        File[] pdfs = new File(Environment.getExternalStorageDirectory(), "DMS/PDF").listFiles();
        assertEquals(1, pdfs.length); // the temporary images are gone
        String name = pdfs[0].getName();
        // The name is the product number, the MAC without colons, eight digits, six digits and a
        // trailing underscore before .pdf.
        assertTrue(name, name.matches(logger.productNumber + "_" + logger.mac.replace(":", "") + "_\\d{8}_\\d{6}_\\.pdf"));
        PdfReader reader = new PdfReader(pdfs[0].getPath());
        // Each page's content is parsed and every image drawn is noted as page:filetype.
        List<String> images = new ArrayList<>(); // page: type of each image drawn
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            int p = page;
            new PdfReaderContentParser(reader).processContent(page, new RenderListener() {
                public void renderImage(ImageRenderInfo info) {
                    try {
                        // renderImage cannot throw a checked exception, so an IOException is
                        // wrapped in an unchecked one.
                        images.add(p + ":" + info.getImage().getFileType());
                    } catch (java.io.IOException e) {
                        throw new IllegalStateException(e);
                    }
                }
                public void beginTextBlock() {}
                public void renderText(TextRenderInfo info) {}
                public void endTextBlock() {}
            });
        }
        // Settings, chart, the map's JPEG snapshot, one slice of the tables.
        assertEquals(List.of("1:png", "2:png", "3:jpg", "4:png"), images);

        ((AlertDialog) phone.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting the question starts a VIEW intent for the PDF through the app's FileProvider,
        // with read permission granted; opening its URI through the resolver proves it reaches the
        // file.
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals(Uri.parse("content://com.evterel.dms.fileprovider/dms/PDF/" + name), view.getData());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertNotNull(app.getContentResolver().openInputStream(view.getData()));
    }

    @Test
    public void aPdfThatCouldNotBeWrittenIsNotTakenAsSavedAndIsMadeOnTheNextTry() throws Exception {
        ConnectActivity a = connect(37.40, 127.10);
        graph(a);
        map(a);
        File pdfDir = new File(Environment.getExternalStorageDirectory(), "DMS/PDF");
        // A plain file at the folder's path makes the first attempt unable to write the PDF.
        assertTrue(pdfDir.createNewFile()); // a file where the folder goes
        // Each pass waits a second, opens the PDF menu and confirms the save question again.
        for (int attempt = 0; attempt < 2; attempt++) {
            phone.run(1000);
            shadowOf(a).clickMenuItem(R.id.pdf);
            ((AlertDialog) phone.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // "save the PDF file?" each time
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(3000);
            if (attempt == 0) {
                // The first attempt must end with the toast and no dialog; deleting the blocking
                // file lets the second attempt write.
                until(() -> "Unable to open the file.".equals(ShadowToast.getTextOfLatestToast()) && phone.dialog() == null);
                assertTrue(pdfDir.delete());
            }
        }
        until(() -> phone.dialog() instanceof AlertDialog && ((AlertDialog) phone.dialog()).getButton(AlertDialog.BUTTON_POSITIVE) != null
                && ((TextView) phone.dialog().findViewById(android.R.id.message)).getText().toString().equals("Do you want to open the PDF file?"));
        // Only the second attempt's PDF is in the folder.
        assertEquals(1, pdfDir.listFiles().length);
    }
}
