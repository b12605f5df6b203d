package com.zenvira.tellalix.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/** A row of radio buttons used as tabs; each button's tag names its tab. */
public class ASFSegmentedRadioGroup extends RadioGroup {
    public ASFSegmentedRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadioButton getSelectedItem() {
        return findViewById(getCheckedRadioButtonId());
    }

    public RadioButton getButtonByTag(String tag) {
        return findViewWithTag(tag);
    }
}
