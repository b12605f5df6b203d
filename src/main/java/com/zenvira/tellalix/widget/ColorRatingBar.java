package com.zenvira.tellalix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/** The star rating of a native ad. */
public class ColorRatingBar extends RatingBar {
    public ColorRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
