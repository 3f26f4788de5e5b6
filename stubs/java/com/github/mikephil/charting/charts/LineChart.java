// Stand-in for MPAndroidChart's LineChart: a View that keeps its data, axes, legend and marker and draws each visible data set as a polyline.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.List;

public class LineChart extends View {
    private LineData data;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Legend legend = new Legend();
    private Description description = new Description();
    private MarkerView marker;
    private OnChartValueSelectedListener selectionListener;
    private Highlight highlight;
    private String noDataText = "No chart data available.";
    private int noDataTextColor = Color.rgb(247, 189, 51);
    private boolean touchEnabled = true;
    private boolean pinchZoom;
    private boolean doubleTapToZoom = true;
    private boolean drawGridBackground;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF content = new RectF();
    private final float density;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        textPaint.setTextSize(10f * density);
    }

    // ---- data and parts --------------------------------------------------------------------

    public void setData(LineData data) {
        this.data = data;
        this.highlight = null;
        List<LegendEntry> computed = new ArrayList<>();
        if (data != null) {
            for (ILineDataSet set : data.getDataSets()) {
                // Each legend entry is drawn as a circle here, whatever the data set's form. In
                // MPAndroidChart the form comes from the data set, and otherwise from the legend,
                // which defaults to a square.
                computed.add(new LegendEntry(set.getLabel(), Legend.LegendForm.CIRCLE, 8f, 2f, null,
                        set.getColor()));
            }
        }
        legend.setComputedEntries(computed);
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public Description getDescription() {
        return description;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public MarkerView getMarker() {
        return marker;
    }

    /** This stand-in always draws the marker over a selected entry when one is set. */
    public boolean isDrawMarkersEnabled() {
        return true;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.selectionListener = listener;
    }

    /** Selects the given entry, or clears the selection with null. Does not call the listener. */
    public void highlightValue(Highlight h) {
        this.highlight = h;
        invalidate();
    }

    public Highlight getHighlighted() {
        return highlight;
    }

    /** Highest y value of the data, over all data sets; 0 without data. */
    public float getYMax() {
        return data == null || data.getEntryCount() == 0 ? 0f : data.getYMax();
    }

    /** Lowest y value of the data, over all data sets; 0 without data. */
    public float getYMin() {
        return data == null || data.getEntryCount() == 0 ? 0f : data.getYMin();
    }

    public void setNoDataText(String text) {
        this.noDataText = text;
    }

    public void setNoDataTextColor(int color) {
        this.noDataTextColor = color;
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        this.doubleTapToZoom = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    /** No animation in this stand-in: the chart is simply redrawn in full. */
    public void animateX(int durationMillis) {
        invalidate();
    }

    // ---- geometry --------------------------------------------------------------------------

    private float[] xRange() {
        float min = data.getXMin();
        float max = data.getXMax();
        if (!(max > min)) {
            min -= 1f;
            max += 1f;
        }
        return new float[]{min, max};
    }

    /** The axis's custom minimum and maximum where set, else its data's range with a 10% margin. */
    private float[] yRange(YAxis axis) {
        YAxis.AxisDependency side = axis.getAxisDependency();
        float dataMin = data.getYMin(side);
        float dataMax = data.getYMax(side);
        if (dataMin > dataMax) { // no visible data set on this side: use the other one's
            YAxis.AxisDependency other = side == YAxis.AxisDependency.LEFT
                    ? YAxis.AxisDependency.RIGHT : YAxis.AxisDependency.LEFT;
            dataMin = data.getYMin(other);
            dataMax = data.getYMax(other);
        }
        if (dataMin > dataMax) {
            dataMin = 0f;
            dataMax = 1f;
        }
        float span = Math.abs(dataMax - dataMin);
        if (span == 0f) {
            span = Math.abs(dataMax) > 0f ? Math.abs(dataMax) : 1f;
        }
        float min = axis.isAxisMinCustom() && isFinite(axis.getAxisMinimum())
                ? axis.getAxisMinimum() : dataMin - span * 0.1f;
        float max = axis.isAxisMaxCustom() && isFinite(axis.getAxisMaximum())
                ? axis.getAxisMaximum() : dataMax + span * 0.1f;
        if (!(max > min)) {
            float mid = (min + max) / 2f;
            min = mid - 1f;
            max = mid + 1f;
        }
        return new float[]{min, max};
    }

    private static boolean isFinite(float v) {
        return !Float.isNaN(v) && !Float.isInfinite(v);
    }

    private float px(float x, float[] xr) {
        return content.left + (x - xr[0]) / (xr[1] - xr[0]) * content.width();
    }

    private float py(float y, float[] yr) {
        return content.bottom - (y - yr[0]) / (yr[1] - yr[0]) * content.height();
    }

    private boolean labelsShown(YAxis axis) {
        return axis.isEnabled() && axis.isDrawLabelsEnabled();
    }

    private float maxYLabelWidth(YAxis axis, float[] yr) {
        float w = 0f;
        int n = Math.max(2, axis.getLabelCount());
        for (int i = 0; i < n; i++) {
            w = Math.max(w, textPaint.measureText(axis.getFormattedLabel(yr[0] + (yr[1] - yr[0]) * i / (n - 1))));
        }
        return w;
    }

    // ---- drawing ---------------------------------------------------------------------------

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getEntryCount() == 0) {
            textPaint.setColor(noDataTextColor);
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText == null ? "" : noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }

        float[] xr = xRange();
        float[] leftRange = yRange(axisLeft);
        float[] rightRange = yRange(axisRight);
        float gap = 4f * density;
        float textHeight = textPaint.getTextSize();

        boolean legendShown = legend.isEnabled() && !legend.getEntries().isEmpty();
        float left = getPaddingLeft() + gap + (labelsShown(axisLeft) ? maxYLabelWidth(axisLeft, leftRange) + gap : 0f);
        float right = getWidth() - getPaddingRight() - gap
                - (labelsShown(axisRight) ? maxYLabelWidth(axisRight, rightRange) + gap : 0f);
        float bottom = getHeight() - getPaddingBottom() - gap
                - (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled() ? textHeight + gap : 0f)
                - (legendShown ? textHeight + gap : 0f);
        float top = getPaddingTop() + textHeight / 2f + gap;
        if (right <= left || bottom <= top) {
            return;
        }
        content.set(left, top, right, bottom);

        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }

        drawXAxis(canvas, xr);
        drawYAxis(canvas, axisLeft, leftRange, true);
        drawYAxis(canvas, axisRight, rightRange, false);

        canvas.save();
        canvas.clipRect(content);
        for (ILineDataSet set : data.getDataSets()) {
            if (set.isVisible() && !set.getEntries().isEmpty()) {
                float[] yr = set.getAxisDependency() == YAxis.AxisDependency.RIGHT ? rightRange : leftRange;
                drawDataSet(canvas, set, xr, yr);
            }
        }
        canvas.restore();

        drawLimitLines(canvas, axisLeft, leftRange);
        drawLimitLines(canvas, axisRight, rightRange);
        drawHighlight(canvas, xr, leftRange, rightRange);
        if (legendShown) {
            drawLegend(canvas);
        }
        if (description != null && description.getText() != null && !description.getText().isEmpty()) {
            textPaint.setColor(Color.BLACK);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), content.right, content.bottom - gap, textPaint);
        }
    }

    private void setLinePaint(int color, float widthDp, float[] dash) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(widthDp * density);
        paint.setPathEffect(dash == null ? null
                : new DashPathEffect(new float[]{dash[0] * density, dash[1] * density}, dash[2] * density));
    }

    private void drawXAxis(Canvas canvas, float[] xr) {
        if (!xAxis.isEnabled()) {
            return;
        }
        // Labels and grid lines only at x values inside the data's own range, so that a formatter
        // that indexes a list by x is never asked for a value before the first entry.
        float dataMin = data.getXMin();
        float dataMax = data.getXMax();
        int n = dataMax > dataMin ? Math.max(2, xAxis.getLabelCount()) : 1;
        textPaint.setColor(xAxis.getTextColor());
        for (int i = 0; i < n; i++) {
            float value = n == 1 ? dataMin : dataMin + (dataMax - dataMin) * i / (n - 1);
            float x = px(value, xr);
            if (xAxis.isDrawGridLinesEnabled()) {
                setLinePaint(xAxis.getGridColor(), 0.75f, xAxis.getGridDash());
                canvas.drawLine(x, content.top, x, content.bottom, paint);
            }
            if (xAxis.isDrawLabelsEnabled()) {
                textPaint.setTextAlign(n == 1 ? Paint.Align.CENTER
                        : i == 0 ? Paint.Align.LEFT : i == n - 1 ? Paint.Align.RIGHT : Paint.Align.CENTER);
                canvas.drawText(xAxis.getFormattedLabel(value), x,
                        content.bottom + 4f * density + textPaint.getTextSize(), textPaint);
            }
        }
        if (xAxis.isDrawAxisLineEnabled()) {
            setLinePaint(Color.GRAY, 1f, null);
            canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
        }
        paint.setPathEffect(null);
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float[] yr, boolean leftSide) {
        if (!axis.isEnabled()) {
            return;
        }
        int n = Math.max(2, axis.getLabelCount());
        textPaint.setColor(axis.getTextColor());
        textPaint.setTextAlign(leftSide ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float gap = 4f * density;
        for (int i = 0; i < n; i++) {
            float value = yr[0] + (yr[1] - yr[0]) * i / (n - 1);
            float y = py(value, yr);
            if (axis.isDrawGridLinesEnabled()) {
                setLinePaint(axis.getGridColor(), 0.75f, axis.getGridDash());
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
            if (axis.isDrawLabelsEnabled()) {
                canvas.drawText(axis.getFormattedLabel(value), leftSide ? content.left - gap : content.right + gap,
                        y + textPaint.getTextSize() / 3f, textPaint);
            }
        }
        if (axis.isDrawAxisLineEnabled()) {
            setLinePaint(Color.GRAY, 1f, null);
            float x = leftSide ? content.left : content.right;
            canvas.drawLine(x, content.top, x, content.bottom, paint);
        }
        paint.setPathEffect(null);
    }

    /**
     * Only straight segments and filled circles are drawn here. The data set's line mode (cubic or
     * stepped), fill, dashed line and value labels have no effect, unlike MPAndroidChart, which
     * draws them.
     */
    private void drawDataSet(Canvas canvas, ILineDataSet set, float[] xr, float[] yr) {
        List<Entry> entries = set.getEntries();
        path.reset();
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            float x = px(e.getX(), xr);
            float y = py(e.getY(), yr);
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        setLinePaint(set.getColor(), set.getLineWidth(), null);
        canvas.drawPath(path, paint);

        float radius = set.getCircleRadius() * density;
        if (set.isDrawCirclesEnabled() && radius > 0f && entries.size() * radius * 2f <= content.width()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getCircleColor());
            for (Entry e : entries) {
                canvas.drawCircle(px(e.getX(), xr), py(e.getY(), yr), radius, paint);
            }
        }
    }

    private void drawLimitLines(Canvas canvas, YAxis axis, float[] yr) {
        if (!axis.isEnabled()) {
            return;
        }
        float gap = 2f * density;
        for (LimitLine line : axis.getLimitLines()) {
            float y = py(line.getLimit(), yr);
            if (y < content.top || y > content.bottom) {
                continue;
            }
            setLinePaint(line.getLineColor(), line.getLineWidth(), line.getDash());
            canvas.drawLine(content.left, y, content.right, y, paint);
            paint.setPathEffect(null);
            String label = line.getLabel();
            if (label == null || label.isEmpty()) {
                continue;
            }
            textPaint.setColor(line.getTextColor());
            float saved = textPaint.getTextSize();
            textPaint.setTextSize(line.getTextSize() * density);
            LimitLine.LimitLabelPosition pos = line.getLabelPosition();
            boolean atLeft = pos == LimitLine.LimitLabelPosition.LEFT_TOP || pos == LimitLine.LimitLabelPosition.LEFT_BOTTOM;
            boolean above = pos == LimitLine.LimitLabelPosition.LEFT_TOP || pos == LimitLine.LimitLabelPosition.RIGHT_TOP;
            textPaint.setTextAlign(atLeft ? Paint.Align.LEFT : Paint.Align.RIGHT);
            canvas.drawText(label, atLeft ? content.left + gap : content.right - gap,
                    above ? y - gap : y + gap + textPaint.getTextSize(), textPaint);
            textPaint.setTextSize(saved);
        }
    }

    private void drawHighlight(Canvas canvas, float[] xr, float[] leftRange, float[] rightRange) {
        if (highlight == null) {
            return;
        }
        ILineDataSet set = data.getDataSetByIndex(highlight.getDataSetIndex());
        if (set == null || !set.isVisible()) {
            return;
        }
        Entry entry = null;
        for (Entry e : set.getEntries()) {
            if (e.getX() == highlight.getX()) {
                entry = e;
                break;
            }
        }
        if (entry == null) {
            return;
        }
        float[] yr = set.getAxisDependency() == YAxis.AxisDependency.RIGHT ? rightRange : leftRange;
        float x = px(entry.getX(), xr);
        float y = py(entry.getY(), yr);
        if (set.isHighlightEnabled()) {
            setLinePaint(set.getHighLightColor(), 1f, null);
            canvas.drawLine(x, content.top, x, content.bottom, paint);
            canvas.drawLine(content.left, y, content.right, y, paint);
        }
        if (marker != null) {
            marker.refreshContent(entry, highlight);
            marker.draw(canvas, x, y);
        }
    }

    private void drawLegend(Canvas canvas) {
        float size = textPaint.getTextSize();
        float x = content.left;
        float baseline = getHeight() - getPaddingBottom() - 4f * density;
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        for (LegendEntry e : legend.getEntries()) {
            float r = Math.max(2f, e.formSize * density / 2f);
            paint.setColor(e.formColor);
            canvas.drawCircle(x + r, baseline - size / 3f, r, paint);
            x += 2f * r + 4f * density;
            String label = e.label == null ? "" : e.label;
            canvas.drawText(label, x, baseline, textPaint);
            x += textPaint.measureText(label) + 12f * density;
        }
    }

    // ---- touch: a tap selects the nearest entry --------------------------------------------

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a finger lifting off the screen selects an entry here, and moves change nothing.
        // MPAndroidChart also pans or zooms on a move, and can move the highlight while the finger
        // drags.
        if (!touchEnabled || data == null || data.getEntryCount() == 0 || content.isEmpty()) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getActionMasked() != MotionEvent.ACTION_UP) {
            return true;
        }
        Highlight nearest = nearestEntry(event.getX(), event.getY());
        if (nearest == null || (highlight != null && highlight.getX() == nearest.getX()
                && highlight.getDataSetIndex() == nearest.getDataSetIndex())) {
            highlight = null;
            if (selectionListener != null) {
                selectionListener.onNothingSelected();
            }
        } else {
            highlight = nearest;
            if (selectionListener != null) {
                ILineDataSet set = data.getDataSetByIndex(nearest.getDataSetIndex());
                for (Entry e : set.getEntries()) {
                    if (e.getX() == nearest.getX()) {
                        selectionListener.onValueSelected(e, nearest);
                        break;
                    }
                }
            }
        }
        invalidate();
        performClick();
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Picks the entry nearest to the touch by straight-line pixel distance, across all visible
     * sets, with no cutoff, so a tap anywhere on the chart selects an entry. MPAndroidChart first
     * matches the closest x, and drops a match that is farther than its maximum highlight
     * distance.
     */
    private Highlight nearestEntry(float touchX, float touchY) {
        float[] xr = xRange();
        float[] leftRange = yRange(axisLeft);
        float[] rightRange = yRange(axisRight);
        Highlight best = null;
        float bestDistance = Float.MAX_VALUE;
        List<ILineDataSet> sets = data.getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            ILineDataSet set = sets.get(i);
            if (!set.isVisible()) {
                continue;
            }
            float[] yr = set.getAxisDependency() == YAxis.AxisDependency.RIGHT ? rightRange : leftRange;
            for (Entry e : set.getEntries()) {
                float dx = px(e.getX(), xr) - touchX;
                float dy = py(e.getY(), yr) - touchY;
                float d = dx * dx + dy * dy;
                if (d < bestDistance) {
                    bestDistance = d;
                    best = new Highlight(e.getX(), e.getY(), i);
                }
            }
        }
        return best;
    }
}
