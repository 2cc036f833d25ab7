/*
 * Adds a clear button to the autocomplete search field and reuses ClearableEditText's touch test,
 * so both fields clear the same way.
 */
package com.zalnotor.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * The search field: an AutoCompleteTextView with a clear button at its end.
 */
public class ClearableAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    public ClearableAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the end (right) drawable slot, which is the slot clearOnTouch checks; passing null
     * removes the button.
     */
    public void setImgClearButton(Drawable imgClearButton) {
        setCompoundDrawablesWithIntrinsicBounds(null, null, imgClearButton, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch the clear test consumes never reaches the superclass handler.
        return ClearableEditText.clearOnTouch(this, event) || super.onTouchEvent(event);
    }
}
