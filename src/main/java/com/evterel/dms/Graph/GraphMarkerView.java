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
        tvDate = findViewById(R.id.tvDate);
        tvContent = findViewById(R.id.tvContent);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        LineChart chart = getChartView();
        ILineDataSet set = chart.getData().getDataSetByIndex(highlight.getDataSetIndex());
        tvDate.setText(chart.getXAxis().getFormattedLabel(e.getX()));
        tvContent.setText(set.getLabel() + " : " + String.format(Locale.getDefault(), "%.1f", e.getY()));
        super.refreshContent(e, highlight);
    }
}
