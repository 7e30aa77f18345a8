/*
 * Lets the user dial a calibration frequency from 0 to 19999 Hz on five digit wheels and hands it
 * to a Listener. SetupPickers must run first, because it builds the wheels, wires the Done and
 * Calibrate buttons, and fills the panel and picker fields that hide, togglePicker and the update
 * methods rely on. The program pushes a measured frequency in through togglePicker or
 * updatePickers, which split it into digits. When the user scrolls a wheel, the digits are summed
 * back, reported through onCalibrationChanged and kept in lastFreq, which Calibrate passes to
 * doCalibrate.
 */
package com.taltabex.tuner;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.taltabex.studio.R;

import java.lang.reflect.Field;

public class FrequencyCalibrator
{
    private NumberPicker[] freqPickers;
    LinearLayout pickersPanel;
    double    lastFreq;

    /**
     * Recolours both the centred EditText and the paint that draws the neighbouring wheel values.
     * Returns true as soon as the first EditText child is recoloured, and false if the picker has
     * none or the reflection fails; a failure is only logged.
     */
    static public boolean setNumberPickerTextColor(NumberPicker numberPicker, int color )
    {
        final int count = numberPicker.getChildCount();
        for( int i = 0; i < count; i++ ) {
            View child = numberPicker.getChildAt(i);
            if( child instanceof EditText ) {
                try {
                    // the selector wheel paint is private, reach it by reflection
                    Field selectorWheelPaintField = numberPicker.getClass().getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint) selectorWheelPaintField.get(numberPicker)).setColor(color);
                    ((EditText) child).setTextColor(color);
                    numberPicker.invalidate();
                    return true;
                }
                catch( NoSuchFieldException | IllegalAccessException | IllegalArgumentException e ) {
                    Log.w("setNumberPickerTextCol", e);
                }
            }
        }
        return false;
    }
    public void SetupPickers( View rootView, final Activity activity )
    {
        // With no root view the fields stay null, so any later call that touches the panel or the
        // pickers would fail.
        if( rootView == null ) return;
     // find spinner layout
        pickersPanel = (LinearLayout) rootView.findViewById(R.id.spinners_panel_sub_layout);
        final LinearLayout pickersLayout = (LinearLayout) rootView.findViewById(R.id.pickersLayout);
     // create pickers
        freqPickers = new NumberPicker[5];
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, 0);
        // Zero width with equal weight gives each wheel the same share of the row, and this one
        // params object is reused for all five wheels.
        lp.width = 0;
        lp.weight = 17;
        // Adding from index 4 down places the highest digit leftmost, so the row reads as the
        // number.
        for( int i = 4; i >= 0; i-- ) {
            freqPickers[i] = new NumberPicker(activity);
            freqPickers[i].setEnabled(true);
            freqPickers[i].setId(i);
            freqPickers[i].setMinValue(0);
            // picker i is the 10^i digit; the top digit only goes up to 1
            freqPickers[i].setMaxValue(4==i? 1: 9);
            freqPickers[i].setValue(0);
            freqPickers[i].setScaleX(0.8f);
            freqPickers[i].setScaleY(0.8f);
            freqPickers[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
            {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal)
                {
                    Log.d("Diapason", "Scroll: " + picker.getId() + " Value: " + picker.getValue() + " OLD: " + oldVal + " NEW: " + newVal);
                    double freq = 0;
                    // Each wheel value is multiplied by 10^i and summed; wheels showing 1,2,0,0,0
                    // from index 4 down give 12000.
                    for( int i = 0; i < 5; i++ ) freq += freqPickers[i].getValue() * Math.pow(10, i);
                    Log.d("Diapason", "New Freq from pickers: " + freq);
                    // The Calibrate button sends the value the pickers show, here the one just dialled.
                    lastFreq = freq;
                    if( listener != null ) listener.onCalibrationChanged(freq);
                }
            });
            setNumberPickerTextColor(freqPickers[i], Color.WHITE);
            pickersLayout.addView(freqPickers[i], lp);
        }
        TextView hz = new TextView(activity);
        hz.setText("Hz");
        hz.setTextSize(18.0f);
        pickersLayout.addView(hz);
        Button btn = (Button) pickersPanel.findViewById(R.id.buttonDone);
        btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                pickersPanel.setVisibility(View.GONE);
            }
        });
        btn = (Button) pickersPanel.findViewById(R.id.buttonCalibrate);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends lastFreq as it stands, which is 0 until the wheels have been set or
                // scrolled.
                if (listener != null) listener.doCalibrate(lastFreq);
            }
        });
    }
    public void UpdateFrequencyPickers( double freq )
    {
        // Clamping to 19999 keeps every digit within its wheel's range, including the top wheel's
        // limit of 1.
        double remaining = Math.min(freq,19999.0f);
        for( int i = 4; i >= 0; i-- ) {
            // For 440.7 the wheels get 0,0,4,4,0 from the top down and 0.7 is left over, so
            // lastFreq becomes 440.0 and the fraction is dropped.
            int value = (int)(remaining / Math.pow(10,i));
            freqPickers[i].setValue(value);
            remaining -= value * Math.pow(10,i);
        }
        // The value shown is the one Calibrate sends until the user dials another.
        lastFreq = Math.min(freq,19999.0f) - remaining;
    }

    public void hide()
    {
        pickersPanel.setVisibility(View.GONE);
    }
    /**
     * Opening the panel refreshes the wheels with freq; closing it leaves them unchanged.
     */
    public void togglePicker(double freq) {
        if( pickersPanel.getVisibility() == View.VISIBLE ) pickersPanel.setVisibility(View.GONE);
        else {
            pickersPanel.setVisibility(View.VISIBLE);
            UpdateFrequencyPickers(freq);
        }
    }

    /**
     * Refreshes only while the panel is open, so a hidden panel keeps its old digits until the
     * next toggle.
     */
    public void updatePickers(double freq) {
        if( pickersPanel.getVisibility() == View.VISIBLE ) UpdateFrequencyPickers(freq);
    }
    /**
     * onCalibrationChanged fires on every wheel scroll, while doCalibrate fires only when
     * Calibrate is pressed.
     */
    public interface Listener {
        void onCalibrationChanged(double freq);
        void doCalibrate(double freq);
    }
    public Listener listener;
}
