package com.zalnotor.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An EditText whose drawable at the end clears it when touched.
 */
public class ClearableEditText extends AppCompatEditText {

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return clearOnTouch(this, event) || super.onTouchEvent(event);
    }

    /**
     * Clears the field when a touch ends on its right-hand drawable.
     */
    static boolean clearOnTouch(EditText editText, MotionEvent event) {
        Drawable clear = editText.getCompoundDrawables()[2];
        if (clear != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() > editText.getWidth() - editText.getPaddingRight() - clear.getIntrinsicWidth()) {
            editText.setText("");
            return true;
        }
        return false;
    }
}
