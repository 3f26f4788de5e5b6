// Stand-in for MPAndroidChart's MarkerView: a view inflated from a layout that a chart draws over the selected entry.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public class MarkerView extends RelativeLayout {
    private LineChart chartView;

    public MarkerView(Context context, int layoutResource) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutInflater.from(context).inflate(layoutResource, this, true);
        measureAndLayout();
    }

    public void setChartView(LineChart chart) {
        this.chartView = chart;
    }

    public LineChart getChartView() {
        return chartView;
    }

    /**
     * Called by the chart before it draws the marker for a selected entry. Subclasses set their
     * texts and then call super, which measures and lays the view out at its new size.
     */
    public void refreshContent(Entry e, Highlight highlight) {
        measureAndLayout();
    }

    /**
     * Draws the marker centred above the point (posX, posY) of the chart's canvas, kept inside the
     * chart's bounds; below the point when there is no room above it.
     */
    public void draw(Canvas canvas, float posX, float posY) {
        int w = getWidth();
        int h = getHeight();
        float x = posX - w / 2f;
        float y = posY - h;
        if (chartView != null) {
            x = Math.max(0, Math.min(x, chartView.getWidth() - w));
        }
        if (y < 0) {
            y = posY;
        }
        int save = canvas.save();
        canvas.translate(x, y);
        draw(canvas);
        canvas.restoreToCount(save);
    }

    private void measureAndLayout() {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        measure(spec, spec);
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }
}
