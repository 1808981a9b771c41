/*
 * Lets a person enter a whole-number quantity by typing in a numeric field or by pressing the
 * minus and plus buttons beside it. Each button reads the field through getNumber, steps the value
 * by one and writes it back through setNumber, which clamps to 0..MAX_NUMBER, so the field's text
 * is the only state.
 */
package com.zalrorix.rms.ui.widgets;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Quantity entry: a numeric field between "-" and "+" buttons. The number stays between 0 and
 * MAX_NUMBER.
 */
public class NumberPicker extends LinearLayout {

    private static final int MAX_NUMBER = 999999;

    private final EditText number_display;

    public NumberPicker(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        Button number_minus = new Button(context);
        number_minus.setText("-");
        addView(number_minus, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        number_display = new EditText(context);
        number_display.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Six characters is the digit count of MAX_NUMBER, so typed digits cannot go past it;
        // typed text is not clamped until a button press or setNumber rewrites it.
        number_display.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        number_display.setGravity(Gravity.CENTER);
        number_display.setMinEms(3);
        addView(number_display, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        Button number_plus = new Button(context);
        number_plus.setText("+");
        addView(number_plus, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        number_minus.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // At 0 this asks for -1, which setNumber shows as 0.
                setNumber(getNumber() - 1);
            }
        });
        number_plus.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setNumber(getNumber() + 1);
            }
        });

        setNumber(0);
    }

    /**
     * Values outside 0..MAX_NUMBER are shown as the nearest bound.
     */
    public void setNumber(int number) {
        number_display.setText(String.valueOf(Math.min(MAX_NUMBER, Math.max(0, number))));
        // Puts the cursor after the last digit so that further typing appends to the number.
        number_display.setSelection(number_display.getText().length());
    }

    /**
     * An empty field counts as 0.
     */
    public int getNumber() {
        String text = number_display.getText().toString().trim();
        if (text.length() == 0)
            return 0;
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
