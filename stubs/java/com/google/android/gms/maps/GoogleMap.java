// Stand-in for Google Maps' GoogleMap: keeps the camera, markers and polylines it is given and draws them on its
// fragment's plain view; snapshots that view later on the main thread, as the real map does.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {
    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    private final SupportMapFragment fragment;
    private CameraPosition cameraPosition;
    private final List<MarkerOptions> markers = new ArrayList<>();
    private final List<PolylineOptions> polylines = new ArrayList<>();

    GoogleMap(SupportMapFragment fragment) {
        this.fragment = fragment;
    }

    public void moveCamera(CameraUpdate update) {
        this.cameraPosition = update.getPosition();
        redraw();
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /** Keeps a copy of the options, since callers may reuse one MarkerOptions for several markers. */
    public void addMarker(MarkerOptions options) {
        markers.add(options.copy());
        redraw();
    }

    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
        redraw();
    }

    public List<MarkerOptions> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    public List<PolylineOptions> getPolylines() {
        return Collections.unmodifiableList(polylines);
    }

    /** Removes every marker and polyline; the camera stays. */
    public void clear() {
        markers.clear();
        polylines.clear();
        redraw();
    }

    /**
     * Returns at once and, like the real map, calls back later on the main thread (posted to the main
     * looper) with a bitmap of the map fragment's view as it is drawn then, or null when the view does
     * not exist or has not been laid out.
     */
    public void snapshot(final SnapshotReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                View view = fragment.getView();
                Bitmap bitmap = null;
                if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
                    bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    canvas.drawColor(Color.WHITE);
                    view.draw(canvas);
                }
                callback.onSnapshotReady(bitmap);
            }
        });
    }

    private void redraw() {
        View view = fragment.getView();
        if (view != null) view.postInvalidate(); // callers may be on any thread
    }

    /** Draws the polylines and then the markers (dots in their hue) around the camera's target, in Web Mercator at its zoom. */
    void draw(Canvas canvas, int width, int height, float density) {
        if (cameraPosition == null || cameraPosition.target == null) return;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeCap(Paint.Cap.ROUND);
        for (PolylineOptions line : polylines) {
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            List<LatLng> points = line.getPoints();
            for (int i = 1; i < points.size(); i++) {
                float[] a = project(points.get(i - 1), width, height, density);
                float[] b = project(points.get(i), width, height, density);
                canvas.drawLine(a[0], a[1], b[0], b[1], paint);
            }
        }
        for (MarkerOptions marker : markers) {
            if (marker.getPosition() == null) continue;
            float[] p = project(marker.getPosition(), width, height, density);
            float hue = marker.getIcon() == null ? 0f : marker.getIcon().getHue();
            paint.setColor(Color.HSVToColor(new float[] {hue, 1f, 0.8f}));
            canvas.drawCircle(p[0], p[1], 6 * density, paint);
        }
    }

    private float[] project(LatLng point, int width, int height, float density) {
        double world = 256 * density * Math.pow(2, cameraPosition.zoom);
        double[] p = mercator(point), c = mercator(cameraPosition.target);
        return new float[] {(float) (width / 2.0 + (p[0] - c[0]) * world), (float) (height / 2.0 + (p[1] - c[1]) * world)};
    }

    private static double[] mercator(LatLng point) {
        double sin = Math.sin(Math.toRadians(point.latitude));
        return new double[] {(point.longitude + 180) / 360, 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)};
    }
}
