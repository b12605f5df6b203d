package com.zenvira.tellalix.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/** A text button of the dashboards and lists. */
public class CustomTextButton extends AppCompatButton {
    public CustomTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
