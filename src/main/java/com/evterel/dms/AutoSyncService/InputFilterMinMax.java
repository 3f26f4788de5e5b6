package com.evterel.dms.AutoSyncService;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Accepts an edit only if the text it would produce still parses as an integer between the two
 * bounds, whichever order they were given in.
 */
class InputFilterMinMax implements InputFilter {

    private int min, max;

    public InputFilterMinMax(int min, int max) {

        this.min = min;
        this.max = max;
    }

    public InputFilterMinMax(String min, String max) {

        this.min = Integer.parseInt(min);
        this.max = Integer.parseInt(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        try {

            // Judges the text the edit would leave: the new text in place of dest's [dstart, dend).
            // A lone "-" fails to parse and is rejected.
            int input = Integer.parseInt(dest.subSequence(0, dstart) + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length()));
            if (isInRange(min, max, input))
                return null;
        } catch (NumberFormatException e) {

        }
        // Returning an empty string drops the typed characters, while null above keeps them
        // unchanged.
        return "";
    }

    private boolean isInRange(int low, int high, int value) {

        // Bounds may arrive reversed, so min 10 and max 1 still accept 1 through 10 inclusive.
        return high > low ? value >= low && value <= high : value >= high && value <= low;
    }
}
