package com.evterel.dms.Graph;

import android.content.Context;
import android.widget.TextView;

import com.evterel.dms.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Marker of NearbyDeviceDetailActivity's live graph (layout graph_marker_view2): tvDate shows the
 * selected point's time, tvContent its series label and value, as GraphMarkerView writes them.
 */
public class GraphMarkerView2 extends MarkerView {
    private final TextView tvDate;
    private final TextView tvContent;

    public GraphMarkerView2(Context context, int layoutResource) {
        super(context, layoutResource);
        tvDate = (TextView) findViewById(R.id.tvDate);
        tvContent = (TextView) findViewById(R.id.tvContent);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        GraphMarkerView.show(tvDate, tvContent, getChartView(), e, highlight);
        super.refreshContent(e, highlight);
    }
}
