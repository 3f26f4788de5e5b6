/*
 * A LinearLayout row whose checked state is the state of its child CheckBox with id
 * presetListviewCheckBox, so a list using it can check rows through Checkable. Each call looks
 * that child up again, and the row must contain it.
 */
package com.evterel.dms.Layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.LinearLayout;

import com.evterel.dms.R;

public class CheckableLinearLayout extends LinearLayout implements Checkable {

    public CheckableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isChecked() {
        // Reads the state from the CheckBox instead of keeping a separate flag, so the row and its
        // box cannot disagree.
        return ((CheckBox)findViewById(R.id.presetListviewCheckBox)).isChecked();
    }

    @Override
    public void toggle() {
        boolean currentCheck = ((CheckBox)findViewById(R.id.presetListviewCheckBox)).isChecked();
        setChecked(!currentCheck);
    }

    @Override
    public void setChecked(boolean checked) {
        CheckBox cb = findViewById(R.id.presetListviewCheckBox);

        // The box is written only when its state differs from the one asked for.
        if(cb.isChecked() != checked) {
            cb.setChecked(checked);
        }
    }

}
