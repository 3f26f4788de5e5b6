package com.evterel.dms.Graph;

import android.content.Context;

/**
 * Marker of NearbyDeviceDetailActivity's live graph (layout graph_marker_view2), written as
 * GraphMarkerView writes its own.
 */
public class GraphMarkerView2 extends GraphMarkerView {
    public GraphMarkerView2(Context context, int layoutResource) {
        super(context, layoutResource);
    }
}
