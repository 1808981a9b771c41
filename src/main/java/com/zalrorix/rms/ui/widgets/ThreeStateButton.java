/*
 * Draws a square check box in one of three looks and steps through them on each click; the state
 * field is the only value that changes the picture. performClick picks the next state, redraws,
 * runs the standard click handling and then the state listener. onDraw maps the state to a
 * drawable and fits it, with an optional offset shadow, inside the padding. TriButtonState carries
 * integer ids so that a state can be stored and read back with parse.
 */
package com.zalrorix.rms.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zalrorix.rms.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Box that shows a blank, a tick or a cross. Each click moves UNPRESSED to TICKED to CROSSED, and
 * from CROSSED back to UNPRESSED only when setAllowUnpressedSelection(true) was called, otherwise
 * to TICKED. setClickable(false) makes it read-only.
 */
public class ThreeStateButton extends View {

    private TriButtonState state = TriButtonState.UNPRESSED;
    private boolean drawShadowEnabled = true;
    /**
     * While false, a click on CROSSED goes to TICKED, so once clicked the button cannot return to
     * blank by clicking.
     */
    private boolean allowUnpressedSelection = false;
    private View.OnClickListener onStateChangedListener = null;
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ThreeStateButton(Context context) {
        super(context);
        init();
    }

    public ThreeStateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        shadowPaint.setColor(Color.argb(80, 0, 0, 0));
        setClickable(true);
        setFocusable(true);
    }

    @Override
    public boolean performClick() {
        switch (state) {
            case TICKED:
                state = TriButtonState.CROSSED;
                break;
            case CROSSED:
                state = allowUnpressedSelection ? TriButtonState.UNPRESSED : TriButtonState.TICKED;
                break;
            // UNPRESSED and UNKNOWN_BUTTON_STATE both move to TICKED.
            default:
                state = TriButtonState.TICKED;
                break;
        }
        invalidate();
        // A listener set through setOnClickListener runs here and already sees the new state; the
        // return value tells whether one ran.
        boolean handled = super.performClick();
        // The listener runs after the new state is applied and receives this button.
        if (onStateChangedListener != null)
            onStateChangedListener.onClick(this);
        return handled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int drawableId;
        switch (state) {
            case TICKED:
                drawableId = R.drawable.ic_checkbox_tick;
                break;
            case CROSSED:
                drawableId = R.drawable.ic_checkbox_cross;
                break;
            default:
                drawableId = R.drawable.ic_checkbox_blank;
                break;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The shadow is a sixteenth of the shorter side but at least 2 px; for a 96x96 content
        // area it is 6, leaving a 90 px box.
        int shadow = drawShadowEnabled ? Math.max(2, Math.min(width, height) / 16) : 0;
        int size = Math.min(width, height) - shadow;
        // Nothing is drawn when the padding leaves no room for the box.
        if (size <= 0)
            return;
        // Centres the box together with its shadow; for a 160x96 area, left is (160-6-90)/2 = 32
        // px past the left padding and top is 0 past the top padding.
        int left = getPaddingLeft() + (width - shadow - size) / 2;
        int top = getPaddingTop() + (height - shadow - size) / 2;
        if (drawShadowEnabled)
            canvas.drawRect(left + shadow, top + shadow, left + shadow + size, top + shadow + size, shadowPaint);
        Drawable box = ContextCompat.getDrawable(getContext(), drawableId);
        if (box != null) {
            box.setBounds(left, top, left + size, top + size);
            box.draw(canvas);
        }
    }

    public void setDrawShadowEnabled(boolean enabled) {
        drawShadowEnabled = enabled;
        invalidate();
    }

    public void setAllowUnpressedSelection(boolean allow) {
        // Takes effect at the next click; no redraw is needed since the look does not change.
        allowUnpressedSelection = allow;
    }

    public void setState(TriButtonState newState) {
        // Any state can be set, including UNKNOWN_BUTTON_STATE, which draws as blank and moves to
        // TICKED on the next click; the state listener is not called here.
        state = newState;
        invalidate();
    }

    public TriButtonState getState() {
        return state;
    }

    /**
     * The listener is called after each click, once the new state is applied.
     */
    public void setOnStateChangedListener(View.OnClickListener listener) {
        onStateChangedListener = listener;
    }

    /**
     * The ids are stored as VehicleInventoryCheckItemEntity outcomes, where -1 means not checked.
     */
    public enum TriButtonState {
        UNKNOWN_BUTTON_STATE(-1),
        UNPRESSED(0),
        TICKED(1),
        CROSSED(2);

        private final int triButtonStateId;

        TriButtonState(int stateId) {
            this.triButtonStateId = stateId;
        }

        public int getTriButtonStateId() {
            return triButtonStateId;
        }

        /**
         * Filled once from values() when the enum class is initialised; the ids are distinct, so
         * no entry replaces another.
         */
        private static final Map<Integer, TriButtonState> intToTypeMap = new HashMap<>();
        static {
            for (TriButtonState type : TriButtonState.values()) {
                intToTypeMap.put(type.getTriButtonStateId(), type);
            }
        }

        /**
         * An unknown id gives UNKNOWN_BUTTON_STATE.
         */
        public static TriButtonState parse(int x) {
            TriButtonState mt = intToTypeMap.get(x);
            if (mt == null)
                mt = TriButtonState.UNKNOWN_BUTTON_STATE;
            return mt;
        }
    }
}
