/*
 * A rounded card holding a number and up and down arrows that step it by the granularity. The
 * number lives only as the text of tv_number: setValue clamps it to the min and max range and
 * writes it, and getValue parses it back. Pressing an arrow steps once at once, and holding it
 * repeats the step on a handler at a rising rate until the finger lifts or the touch is cancelled.
 * Each step taken off a bound reports the old and new values to the OnValueChangeListener, while
 * setValue called from outside reports nothing.
 */
package com.seldafen.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import com.seldafen.R;
import com.seldafen.util.GeneralUtil;

import java.util.Locale;

public class AtfiNumberPicker extends CardView {


    public int getGranularity() {
        return granularity;
    }

    /**
     * Step size for one press or repeat; changeValue adds or subtracts it and setValue clamps the
     * result.
     */
    public void setGranularity(int granularity) {
        this.granularity = granularity;
    }

    /**
     * Bounds used by setValue to clamp; changing them does not re-clamp the number already shown.
     */
    private int maxValue = 100;
    private int minValue = 0;
    private int granularity = 1;

    private View content;
    private AppCompatTextView tv_number;
    private AppCompatImageView iv_up;
    private AppCompatImageView iv_down;
    private OnValueChangeListener onValueChangeListener;

    public AtfiNumberPicker(Context context) {
        super(context);
        init();
    }

    public AtfiNumberPicker(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AtfiNumberPicker(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    @SuppressLint("ClickableViewAccessibility")
    private void init() {
        // 12 dp corner radius, turned into pixels for the card.
        setRadius(GeneralUtil.dpToPx(12));
        // Inflating with this as the root attaches the layout to the card, so the lookups below
        // find its children.
        content = inflate(getContext(), R.layout.view_number_picker, this);

        tv_number = content.findViewById(R.id.tv_number);
        iv_up = content.findViewById(R.id.iv_up);
        iv_down = content.findViewById(R.id.iv_down);

        iv_up.setOnTouchListener(new LongPressListener(ButtonType.UP));
        iv_down.setOnTouchListener(new LongPressListener(ButtonType.DOWN));

        tv_number.setText("0");
    }

    /**
     * Values at or past a bound are clamped and the arrow toward that bound is dimmed, while a
     * value strictly inside the range restores both arrows. For example, with range 0 to 100,
     * setValue(120) shows 100 and dims the up arrow.
     */
    public void setValue(int value) {
        int currentValue;

        if (value >= maxValue) {
            currentValue = maxValue;
            iv_up.setAlpha(0.6f);
        } else if (value <= minValue) {
            currentValue = minValue;
            iv_down.setAlpha(0.6f);
        } else {
            currentValue = value;
            iv_up.setAlpha(1);
            iv_down.setAlpha(1);
        }

        tv_number.setText(String.format(Locale.getDefault(),
                "%d", currentValue));

    }

    /**
     * Reads the number back from the displayed text, since no separate field holds it.
     */
    public int getValue() {
        return Integer.valueOf(tv_number.getText().toString());
    }

    public void setOnValueChangeListener(OnValueChangeListener onValueChangeListener) {
        this.onValueChangeListener = onValueChangeListener;
    }

    public interface OnValueChangeListener {
        void onValueChange(AtfiNumberPicker picker, int oldVal, int newVal);
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public int getMinValue() {
        return minValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    private enum ButtonType {
        UP,
        DOWN
    }

    /**
     * One per arrow, each with its own handler and repeat counter, so the two arrows' repeats are
     * independent.
     */
    private class LongPressListener implements OnTouchListener {
        private ButtonType buttonType;
        private Handler handler = new Handler();
        private int recursionDone = 0;
        private long delay = 300;

        LongPressListener(ButtonType buttonType) {
            this.buttonType = buttonType;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                // Moving the finger keeps the repeat running.
                case MotionEvent.ACTION_MOVE:
                    break;

                case MotionEvent.ACTION_DOWN:
                    recursiveChangeValue();
                    break;

                // Any other action, such as a lift or a cancel, stops the repeat and resets the
                // counter so the next press starts slow again.
                default:
                    recursionDone = 0;
                    handler.removeCallbacksAndMessages(null);
                    return true;
            }

            return true;
        }

        /**
         * Steps once, counts the step, then posts itself again, and the chain runs until onTouch
         * clears the handler.
         */
        private void recursiveChangeValue() {
            changeValue(getGranularity());
            recursionDone++;
            handler.postDelayed(() -> recursiveChangeValue(), calculateDelay());
        }

        // Repeats faster the longer the button is held
        private long calculateDelay() {
            // recursionDone already counts the step just taken: after steps 1 to 3 the wait is 300
            // ms, after 4 to 7 it is 150, after 8 to 15 it is 75, then 37 from integer division.
            if (recursionDone < 4) return delay;
            else if (recursionDone < 8) return delay / 2;
            else if (recursionDone < 16) return delay / 4;
            else return delay / 8;
        }

        private void changeValue(int amount) {
            if (buttonType == ButtonType.UP) {
                // At a bound the step does nothing and notifies nobody, but a held arrow keeps
                // posting steps that end here.
                if (getValue() == maxValue) return;

                int oldValue = getValue();
                // The listener gets the clamped value the view shows. With 98, granularity 5 and
                // max 100, newVal is 100.
                int newValue = getValue() + amount;
                setValue(newValue);

                if (onValueChangeListener != null) {
                    onValueChangeListener.onValueChange(AtfiNumberPicker.this, oldValue, getValue());
                }
            } else if (buttonType == ButtonType.DOWN) {
                if (getValue() == minValue) return;

                int oldValue = getValue();
                int newValue = getValue() - amount;
                setValue(newValue);

                if (onValueChangeListener != null) {
                    onValueChangeListener.onValueChange(AtfiNumberPicker.this, oldValue, getValue());
                }
            }
        }
    }
}
