// Stand-in for MPAndroidChart's LineData: the data sets a LineChart draws, with their overall ranges.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineData {
    private final List<ILineDataSet> dataSets = new ArrayList<>();

    public LineData() {
    }

    public void addDataSet(ILineDataSet dataSet) {
        if (dataSet != null) {
            dataSets.add(dataSet);
        }
    }

    public List<ILineDataSet> getDataSets() {
        return dataSets;
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public ILineDataSet getDataSetByIndex(int index) {
        return index >= 0 && index < dataSets.size() ? dataSets.get(index) : null;
    }

    public int getEntryCount() {
        int n = 0;
        for (ILineDataSet set : dataSets) n += set.getEntries().size();
        return n;
    }

    public float getXMin() {
        float min = Float.MAX_VALUE;
        for (ILineDataSet set : dataSets) min = Math.min(min, set.getXMin());
        return min;
    }

    public float getXMax() {
        float max = -Float.MAX_VALUE;
        for (ILineDataSet set : dataSets) max = Math.max(max, set.getXMax());
        return max;
    }

    /** Lowest y over every data set; Float.MAX_VALUE when there are no entries. */
    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (ILineDataSet set : dataSets) min = Math.min(min, set.getYMin());
        return min;
    }

    /** Highest y over every data set; -Float.MAX_VALUE when there are no entries. */
    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (ILineDataSet set : dataSets) max = Math.max(max, set.getYMax());
        return max;
    }

    /** Lowest y over the visible data sets drawn against the given axis. */
    public float getYMin(YAxis.AxisDependency axis) {
        float min = Float.MAX_VALUE;
        for (ILineDataSet set : dataSets) {
            if (set.isVisible() && set.getAxisDependency() == axis) min = Math.min(min, set.getYMin());
        }
        return min;
    }

    /** Highest y over the visible data sets drawn against the given axis. */
    public float getYMax(YAxis.AxisDependency axis) {
        float max = -Float.MAX_VALUE;
        for (ILineDataSet set : dataSets) {
            if (set.isVisible() && set.getAxisDependency() == axis) max = Math.max(max, set.getYMax());
        }
        return max;
    }
}
