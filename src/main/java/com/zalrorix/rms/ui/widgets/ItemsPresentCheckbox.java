package com.zalrorix.rms.ui.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrorix.rms.R;
import com.zalrorix.rms.dbentities.ItemsPresentEntity;

/**
 * Row with a checkbox beside the text of one items-present value. The text view is two levels
 * below this view, as the activities' items_present_text_click handlers expect.
 */
public class ItemsPresentCheckbox extends LinearLayout {

    private CheckBox items_present_chk;
    private TextView items_present_text;
    private ItemsPresentEntity itemsPresent;

    public ItemsPresentCheckbox(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.items_present_checkbox, this);
    }

    /**
     * Call this before SetChecked, IsChecked, toggle or setEnabled. The checkbox is only looked up
     * here. ipe must not be null.
     */
    public void setItemsPresentEntity(ItemsPresentEntity ipe) {
        itemsPresent = ipe;
        items_present_text = (TextView) findViewById(R.id.items_present_text);
        items_present_chk = (CheckBox) findViewById(R.id.items_present_chk);
        items_present_text.setText(itemsPresent.getValue());
    }

    public ItemsPresentEntity getItemsPresentEntity() {
        return itemsPresent;
    }

    public void SetChecked(boolean bool) {
        items_present_chk.setChecked(bool);
    }

    public boolean IsChecked() {
        return items_present_chk.isChecked();
    }

    public void toggle() {
        items_present_chk.toggle();
    }

    /**
     * Also disables the checkbox and the text, so neither can change the value.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        items_present_chk.setEnabled(enabled);
        items_present_text.setEnabled(enabled);
    }
}
