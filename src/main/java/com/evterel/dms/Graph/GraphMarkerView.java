package com.evterel.dms.Graph;

import android.content.Context;
import android.widget.TextView;

import com.evterel.dms.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.Locale;

/**
 * Marker of ConnectActivity's history graph (layout graph_marker_view), drawn over the selected
 * point: tvDate shows the point's x label as the chart's x axis formats it (its time), tvContent
 * the point's data set label and value, e.g. "Temp(˚C) : 23.5".
 */
public class GraphMarkerView extends MarkerView {
    private final TextView tvDate;
    private final TextView tvContent;

    public GraphMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        tvDate = (TextView) findViewById(R.id.tvDate);
        tvContent = (TextView) findViewById(R.id.tvContent);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        show(tvDate, tvContent, getChartView(), e, highlight);
        super.refreshContent(e, highlight);
    }

    /** Fills the two text views of a graph marker for entry e; either view may be absent. */
    static void show(TextView date, TextView content, LineChart chart, Entry e, Highlight highlight) {
        if (date != null) {
            date.setText(chart == null ? "" : chart.getXAxis().getFormattedLabel(e.getX()));
        }
        if (content != null) {
            String value = String.format(Locale.getDefault(), "%.1f", e.getY());
            ILineDataSet set = chart == null || chart.getData() == null || highlight == null
                    ? null : chart.getData().getDataSetByIndex(highlight.getDataSetIndex());
            content.setText(set == null ? value : set.getLabel() + " : " + value);
        }
    }
}
