/*
 * A compound view that shows a label beside an image cycling through blank, tick and cross marks
 * each time its inner row is tapped, with an optional left-side label and border. The code-created
 * constructors and onFinishInflate inflate the shared layout, look up the child views and call
 * initConfig, which applies the border, label and current state and attaches the row's click
 * handler. The state is held in the state field and also, as its numeric id string, in the row's
 * content description. applyCheckStatus keeps the two in step; clicks and the hasItem queries read
 * the description, while getCheckStatus returns the field.
 */
package com.zalrorix.rms.ui.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.zalrorix.rms.R;

import java.util.HashMap;
import java.util.Map;

public class TickCrossCheckBox extends LinearLayout {
    private String CheckBoxLabel = "";
    private boolean ShowBorder = true; //by default the border will be shown
    private TextView CheckBoxLabelTextView, CheckBoxLeftSideLabelTextView;
    public ImageView CheckBoxImg;
    /**
     * Defaults to false, so a crossed item goes back to ticked rather than blank unless this is
     * enabled.
     */
    private boolean AllowToGoBackToBeUnpressedState;
    private TickCrossCheckBoxState state = TickCrossCheckBoxState.UNPRESSED;
    public LinearLayout term_item_detail_lyr;
    /**
     * Called after each click-driven state change, but not by setCheckStatus.
     */
    private View.OnClickListener onStateChangedListener = null;
    /**
     * Only the listener constructor assigns this; otherwise it stays 0.
     */
    private int ItemId;

    public TickCrossCheckBox(Context context) {
        super(context);

        // Attaching to this view puts the layout's children under it, so the findViewById calls
        // below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.tick_cross_check_box, this, true);

        CheckBoxLabelTextView = this.findViewById(R.id.term_desc_txt);
        term_item_detail_lyr = (LinearLayout) this.findViewById(R.id.term_item_detail_lyr);
        CheckBoxImg = (ImageView) this.findViewById(R.id.term_item_checkbox);
        CheckBoxLeftSideLabelTextView = (TextView) findViewById(R.id.term_left_side_txt);

        // Must run after the lookups, since it uses every looked-up view.
        initConfig();
    }

    public TickCrossCheckBox(Context context, int itemId, String itemText, boolean showBorder, View.OnClickListener clickListener) {
        super(context, null);
        // Fields are set before inflation so initConfig applies the caller's label and border.
        ItemId = itemId;
        ShowBorder = showBorder;
        CheckBoxLabel = itemText;
        onStateChangedListener = clickListener;

        LayoutInflater.from(context).inflate(R.layout.tick_cross_check_box,this);

        CheckBoxLabelTextView = this.findViewById(R.id.term_desc_txt);
        term_item_detail_lyr = (LinearLayout) this.findViewById(R.id.term_item_detail_lyr);
        CheckBoxImg = (ImageView) this.findViewById(R.id.term_item_checkbox);
        CheckBoxLeftSideLabelTextView = (TextView) findViewById(R.id.term_left_side_txt);

        initConfig();
    }

    // Constructor used if attributes are set on the widget at design time
    public TickCrossCheckBox(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Only reads attributes here; views are looked up and configured later in onFinishInflate.
        initAttributes(context, attrs);
    }

    public TickCrossCheckBox(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TickCrossCheckBox(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initAttributes(Context context, AttributeSet attrs){
        // The indices 0, 1 and 2 read below are positions in the TickCrossCheckBox styleable
        // array, so reordering its attributes changes which value each read returns.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TickCrossCheckBox);

        // A border left unset in XML defaults to false here, unlike the field's default of true
        // for widgets built in code.
        ShowBorder = a.getBoolean(1, false);

        CheckBoxLabel = a.getString(0);
        // A missing label is stored as an empty string.
        if (CheckBoxLabel ==null) CheckBoxLabel="";

        int stateIndex = a.getInt(2, TickCrossCheckBoxState.UNPRESSED.getTickCrossCheckBoxStateId());
        // A missing attribute gives id 0, and an unknown id also parses to UNPRESSED.
        state = TickCrossCheckBoxState.parse(stateIndex);

        a.recycle();
    }

    private void initConfig(){
        showHideBorderDivider();
        setCheckBoxLabel(CheckBoxLabel); //set the check-box label through method call
        // Applying the state also writes the content description that checkBoxClick later parses.
        applyCheckStatus();

        //attach listeners
        term_item_detail_lyr.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                checkBoxClick(v);
            }
        });
    }

    private void showHideBorderDivider(){
        // Resource id 0 clears the background, so no border is drawn.
        final int idForegroundDrawable = ShowBorder?R.drawable.form_item_placeholder_pnl_bg:0;
        term_item_detail_lyr.setBackgroundResource(idForegroundDrawable);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Requires the widget's context to be an Activity.
        Activity context = ((Activity) getContext());
        context.getLayoutInflater().inflate(R.layout.tick_cross_check_box, this);

        CheckBoxLabelTextView = this.findViewById(R.id.term_desc_txt);
        term_item_detail_lyr = (LinearLayout) this.findViewById(R.id.term_item_detail_lyr);
        CheckBoxImg = (ImageView) this.findViewById(R.id.term_item_checkbox);
        CheckBoxLeftSideLabelTextView = (TextView) findViewById(R.id.term_left_side_txt);

        initConfig();
    }

    protected void checkBoxClick(View v) {
        // do something when check_box is clicked
        TickCrossCheckBoxState currentState = TickCrossCheckBoxState.parse(Integer.valueOf(term_item_detail_lyr.getContentDescription().toString()));
        switch (currentState){
            case UNPRESSED:
                state=TickCrossCheckBoxState.TICKED;
                break;
            case TICKED:
                state=TickCrossCheckBoxState.CROSSED;
                break;
            case CROSSED:
                // With the flag off, taps run UNPRESSED, TICKED, CROSSED, TICKED, CROSSED; with it
                // on they run UNPRESSED, TICKED, CROSSED, UNPRESSED.
                state = AllowToGoBackToBeUnpressedState ? TickCrossCheckBoxState.UNPRESSED : TickCrossCheckBoxState.TICKED;
                break;

        }
        applyCheckStatus();

        // The listener receives this widget, not the tapped row.
        if (onStateChangedListener != null)
            onStateChangedListener.onClick(this);
    }

    /**
     * state is never null here, because parse falls back to UNPRESSED and the field starts as
     * UNPRESSED.
     */
    private void applyCheckStatus(){
        switch (state){
            case TICKED:
                this.CheckBoxImg.setBackgroundResource(R.drawable.ic_checkbox_tick);
                // Stores the state's id as text, e.g. "1" for TICKED.
                term_item_detail_lyr.setContentDescription(TickCrossCheckBoxState.TICKED.getTickCrossCheckBoxStateIdStr());
                break;
            case CROSSED:
                this.CheckBoxImg.setBackgroundResource(R.drawable.ic_checkbox_cross);
                term_item_detail_lyr.setContentDescription(TickCrossCheckBoxState.CROSSED.getTickCrossCheckBoxStateIdStr());
                break;
            case UNPRESSED:
                this.CheckBoxImg.setBackgroundResource(R.drawable.ic_checkbox_blank);
                term_item_detail_lyr.setContentDescription(TickCrossCheckBoxState.UNPRESSED.getTickCrossCheckBoxStateIdStr());
                break;
        }
    }

    /**
     * Returns the field, which applyCheckStatus keeps equal to the state in the content
     * description.
     */
    public TickCrossCheckBoxState getCheckStatus(){ return state;}

    /**
     * Set the value of the checkbox label
     *
     * @param val Text to be shown as the checkbox label
     */
    public void setCheckBoxLabel(String val){this.CheckBoxLabelTextView.setText(val);}

    /**
     * Set the value of the checkbox "left side" label and make it visible.
     *
     * @param val Text to be shown as the checkbox "left side" label
     */
    public void setCheckBoxLeftSideLabel(String val){
        // The left-side label stays hidden until this is first called.
        this.CheckBoxLeftSideLabelTextView.setVisibility(View.VISIBLE);
        this.CheckBoxLeftSideLabelTextView.setText(val);
    }

    public void setAllowToGoBackToBeUnpressedState(boolean val){
        this.AllowToGoBackToBeUnpressedState =val;
    }

    public void setCheckStatus(TickCrossCheckBoxState status){
        // Updates the image and description without notifying the state-changed listener.
        state = status;
        applyCheckStatus();
    }

    @Override
    public void setClickable(boolean val){
        // Changes only the inner row, which is the view that carries the click handler.
        term_item_detail_lyr.setClickable(val);
    }

    public void setSelectableItemBackground(int drawableBg){
        // The foreground is applied only while the row is clickable, so this must be called after
        // setClickable(true).
        if (term_item_detail_lyr.isClickable()) {
            term_item_detail_lyr.setForeground(ContextCompat.getDrawable(getContext(), drawableBg));
        }
    }

    @Override
    public void setEnabled(boolean val){
        this.setClickable(val);
        if (!val){
            // Re-enabling does not restore the foreground, so setSelectableItemBackground has to
            // be called again.
            term_item_detail_lyr.setForeground(null);
        }
    }

    /**
     * Specify whether to show the item border/divider (border/divider ONLY)
     *
     * @param val = true:show the border/divider
     * @param val = false:don't show the border/divider
     */
    public void setShowBorder(boolean val){
        ShowBorder = val;
        // Reapplies the background immediately.
        showHideBorderDivider();
    }

    public int getItemId(){
        return ItemId;
    }


    /**
     * Whether to tell if the item has been ticked
     *
     * @return true/false
     */
    public boolean hasItemTicked(){
        // Reads the content description rather than the field; only TICKED returns true.
        TickCrossCheckBoxState currentState = TickCrossCheckBoxState.parse(Integer.valueOf(term_item_detail_lyr.getContentDescription().toString()));
        switch (currentState){
            case TICKED:
                return true;
            default:
                return false;
        }
    }

    public boolean hasItemDealtWith(){
        // True once the item is ticked or crossed, and false while it is blank.
        TickCrossCheckBoxState currentState = TickCrossCheckBoxState.parse(Integer.valueOf(term_item_detail_lyr.getContentDescription().toString()));
        switch (currentState){
            case TICKED:
            case CROSSED:
                return true;
            default:
                return false;
        }
    }

    /**
     * Set the click listener that will be invoked when the checkbox state changes
     *
     * @param listener Click listener that will be invoked when the checkbox state changes
     */
    public void setOnStateChangedListener(View.OnClickListener listener) {
        onStateChangedListener = listener;
    }

    /**
     * The ids must match the values defined for the XML state attribute, which is read in
     * initAttributes.
     */
    public enum TickCrossCheckBoxState{
        //NOTES: Ensure there is a corresponding entry in attrs.xml file
        UNPRESSED(0),
        TICKED(1),
        CROSSED(2);

        private final int checkStateId;
        TickCrossCheckBoxState(int stateId){
            this.checkStateId=stateId;
        }
        public int getTickCrossCheckBoxStateId() {
            return checkStateId;
        }
        public String getTickCrossCheckBoxStateIdStr() {
            return String.valueOf(checkStateId);
        }

        /**
         * Filled once in the static block below, keyed by each state's id.
         */
        private static final Map<Integer, TickCrossCheckBoxState> intToTypeMap = new HashMap<>();
        static {
            for (TickCrossCheckBoxState type : TickCrossCheckBoxState.values()) {
                intToTypeMap.put(type.getTickCrossCheckBoxStateId(), type);
            }
        }

        public static TickCrossCheckBoxState parse(int x){
            TickCrossCheckBoxState mt = intToTypeMap.get(x);
            if (mt==null)
                mt=TickCrossCheckBoxState.UNPRESSED;//fallback to UNPRESSED value
            return mt;
        }
    }
}
