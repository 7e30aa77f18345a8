package com.taltabex.common;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A TristateButton whose label is followed by a counter, e.g. a heart and the number of likes.
 */
public class CounterTextButton extends TristateButton {
    private CharSequence label;

    public CounterTextButton(Context context) {
        super(context);
        label = getText();
    }

    public CounterTextButton(Context context, AttributeSet attr) {
        super(context, attr);
        label = getText();
    }

    public void SetCounterValue(int value) {
        setText(label + " " + value);
    }
}
