/*
 * Builds a horizontal stepper from a "-" button, a centered label and a "+" button. Each button
 * moves the value by one within the range from setRange, and the label shows the number or the
 * matching displayedValues entry. Only button presses notify the listener, and only when the
 * clamped value really changed; setRange and setCurrent change it silently.
 */
package com.zalnotor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A "-" button, the current value's label and a "+" button.
 */
public class NumberPicker extends LinearLayout {

    public interface OnChangedListener {
        void onChanged(NumberPicker picker, int oldVal, int newVal);
    }

    private final TextView text;
    private int start;
    private int end;
    private int current;
    private String[] displayedValues;
    private OnChangedListener listener;

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        // 48 dp turned into pixels, so the label is at least that wide at any screen density.
        text.setMinWidth((int) (48 * getResources().getDisplayMetrics().density));
        addView(button(context, "-", -1));
        addView(text);
        addView(button(context, "+", 1));
    }

    private Button button(Context context, String label, final int step) {
        Button button = new Button(context);
        button.setText(label);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // current is read at click time, so each click steps from the latest value.
                changeCurrent(current + step);
            }
        });
        return button;
    }

    /**
     * Must come before the buttons or setCurrent are used; resets the value to start. With
     * displayedValues, entries are indexed from start and there must be end - start + 1 of them,
     * e.g. start 5, end 7 maps 5, 6, 7 to entries 0, 1, 2.
     */
    public void setRange(int start, int end, String[] displayedValues) {
        this.start = start;
        this.end = end;
        this.displayedValues = displayedValues;
        setCurrent(start);
    }

    public void setCurrent(int current) {
        // Clamps into start..end, e.g. with range 1 to 10, 12 becomes 10 and 0 becomes 1.
        this.current = Math.max(start, Math.min(end, current));
        text.setText(displayedValues == null ? String.valueOf(this.current) : displayedValues[this.current - start]);
    }

    public void setOnChangeListener(OnChangedListener listener) {
        this.listener = listener;
    }

    private void changeCurrent(int newVal) {
        int oldVal = current;
        setCurrent(newVal);
        // At either end the clamp leaves the value as it was, so pressing "+" at end fires no
        // event.
        if (listener != null && oldVal != current) {
            listener.onChanged(this, oldVal, current);
        }
    }
}
