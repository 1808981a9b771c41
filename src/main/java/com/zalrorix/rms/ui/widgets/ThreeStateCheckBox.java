/*
 * Lays out a ThreeStateButton and a text label in one horizontal row and keeps an integer item id
 * for the caller. A click anywhere on the row is passed to the button's performClick, so the
 * button's state cycle and its listeners run just as when the button itself is tapped.
 */
package com.zalrorix.rms.ui.widgets;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrorix.rms.R;

/**
 * A ThreeStateButton with a text label beside it. Tapping the label clicks the button. The state
 * methods are passed on to the button.
 */
public class ThreeStateCheckBox extends LinearLayout {

    private final ThreeStateButton button;
    private final TextView label;
    private int itemId;

    /**
     * showBorder draws the item border, as TickCrossCheckBox does.
     */
    public ThreeStateCheckBox(Context context, boolean showBorder) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        if (showBorder)
            setBackgroundResource(R.drawable.form_item_placeholder_pnl_bg);

        // 48 dp in pixels; at density 2 this is 96 px, which gives the label a padding of 16 px.
        int buttonSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                getResources().getDisplayMetrics());
        int padding = buttonSize / 6;

        button = new ThreeStateButton(context);
        addView(button, new LayoutParams(buttonSize, buttonSize));

        label = new TextView(context);
        label.setPadding(padding, padding, padding, padding);
        // Zero width with weight 1 lets the label take all of the row's width that the button
        // leaves.
        addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // A button made read-only with setClickable(false) ignores clicks on the row as
                // well.
                if (button.isClickable())
                    button.performClick();
            }
        });
    }

    public void setText(String text) {
        label.setText(text);
    }

    public void setItemId(int id) {
        itemId = id;
    }

    public int getItemId() {
        return itemId;
    }

    public void setDrawShadowEnabled(boolean enabled) {
        button.setDrawShadowEnabled(enabled);
    }

    public void setAllowUnpressedSelection(boolean allow) {
        button.setAllowUnpressedSelection(allow);
    }

    public void setState(ThreeStateButton.TriButtonState state) {
        button.setState(state);
    }

    public ThreeStateButton.TriButtonState getState() {
        return button.getState();
    }
}
