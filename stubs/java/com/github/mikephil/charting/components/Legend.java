// Stand-in for MPAndroidChart's Legend: the entries a chart lists under its plot, custom or from its data.
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Legend {
    public enum LegendForm {
        CIRCLE
    }

    private final List<LegendEntry> entries = new ArrayList<>();
    private boolean custom;
    private boolean enabled = true;

    public Legend() {
    }

    /** The entries drawn: the custom ones once setCustom was called, else those the chart made from its data. */
    public List<LegendEntry> getEntries() {
        return entries;
    }

    public void setCustom(LegendEntry[] customEntries) {
        entries.clear();
        entries.addAll(Arrays.asList(customEntries));
        custom = true;
    }

    public boolean isLegendCustom() {
        return custom;
    }

    /** Used by the chart to fill the entries from its data sets when no custom entries were set. */
    public void setComputedEntries(List<LegendEntry> computed) {
        if (!custom) {
            entries.clear();
            entries.addAll(computed);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
