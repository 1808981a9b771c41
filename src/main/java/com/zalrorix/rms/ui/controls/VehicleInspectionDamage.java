/*
 * Wraps a damage diagram panel together with its pen-choice labels, clear button and no-damage
 * checkbox for one vehicle inspection. PopulateInspectionDamage loads an inspection and sets
 * read-only mode. The label and checkbox handlers switch pens and enable or disable drawing.
 * RetrieveInspectionDamage and ValidateInspectionDamage read the drawing and checkbox back, while
 * readOnlyFlag decides whether editing is locked and whether validation runs at all.
 */
package com.zalrorix.rms.ui.controls;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.R;
import com.zalrorix.rms.dbentities.VehicleInspectionEntity;
import com.zalrorix.rms.ui.widgets.HedgehogDiagramPanel;

public class VehicleInspectionDamage extends LinearLayout {

    /**
     * Starts true, so until PopulateInspectionDamage is called, ValidateInspectionDamage accepts
     * anything.
     */
    private boolean readOnlyFlag = true;
    HedgehogDiagramPanel hedgehogDiagramPanel1;
    TextView vid_broken_label, vid_na_label, vid_damaged_label;
    Button vid_clear_btn;
    CheckBox vid_no_damage_chk;

    public VehicleInspectionDamage(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.vehicle_inspection_damage, this, true);
        loadViews();
    }

    private void loadViews(){
        hedgehogDiagramPanel1 = (HedgehogDiagramPanel) findViewById(R.id.hedgehogDiagramPanel1);
        vid_broken_label = (TextView)findViewById(R.id.vid_broken_label);
        vid_na_label= (TextView)findViewById(R.id.vid_na_label);
        vid_damaged_label= (TextView)findViewById(R.id.vid_damaged_label);
        vid_clear_btn = (Button)findViewById(R.id.vid_clear_btn);
        vid_no_damage_chk = (CheckBox)findViewById(R.id.vid_no_damage_chk);
    }

    public void PopulateInspectionDamage(VehicleInspectionEntity vehInspection, boolean isReadOnly){
        readOnlyFlag = isReadOnly;
        if(vehInspection != null)
        {
            // Read-only mode shows the saved drawing. Edit mode instead starts from the diagram
            // for the inspection's damage image type, and leaves the panel as it is when no type
            // is set.
            if (readOnlyFlag)
                hedgehogDiagramPanel1.setImageData(vehInspection.getVehInsDamageImage());
            else if (vehInspection.getVehInsDamageImageType() != null)
                hedgehogDiagramPanel1.setCurrentDiagram(vehInspection.getVehInsDamageImageType().getDamageImageTypeId());
            vid_no_damage_chk.setChecked(vehInspection.getVehInsNoDamage());
            // A saved no-damage answer stops the diagram from being drawn on.
            if (vehInspection.getVehInsNoDamage())
                hedgehogDiagramPanel1.setEnabled(false);
        }
        if(readOnlyFlag)
        {
            hedgehogDiagramPanel1.setEnabled(false);
            vid_broken_label.setClickable(false);
            vid_damaged_label.setClickable(false);
            vid_na_label.setClickable(false);
            // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift.
            vid_clear_btn.setVisibility(INVISIBLE);
            vid_no_damage_chk.setEnabled(false);
        }
    }

    public VehicleInspectionEntity RetrieveInspectionDamage(VehicleInspectionEntity vehInspection){
        
        // Writes the current drawing and the checkbox state into the given entity and returns that
        // same object.
        vehInspection.setVehInsDamageImage(hedgehogDiagramPanel1.getImageData());
        vehInspection.setVehInsNoDamage(vid_no_damage_chk.isChecked());
        return vehInspection;
    }

    public String ValidateInspectionDamage(VehicleInspectionEntity vehInspection){
        if(readOnlyFlag)
            return "";
        // In edit mode, validation fails only when the diagram is empty and no-damage is unticked.
        // The message comes from string resources through the app context, and an empty string
        // means valid.
        if(hedgehogDiagramPanel1.isEmpty() && !vid_no_damage_chk.isChecked())
            return com.zalrorix.rms.PdaApp.context.getString(R.string.general_draw_or_no_damage);
        return "";
    }

    public void vid_clear_dmg_btn_click(View view) {
        hedgehogDiagramPanel1.clear();
    }

    public void vid_broken_label_click(View view) {
        vid_broken_label.setTextColor(Color.WHITE);
        vid_na_label.setTextColor(Color.BLACK);
        vid_damaged_label.setTextColor(Color.BLACK);
        hedgehogDiagramPanel1.setCurrentPen(1);
        // Picking any pen unticks no-damage and re-enables the diagram, so choosing a pen undoes a
        // no-damage answer.
        enableDraw();
    }

    public void vid_na_label_click(View view) {
        vid_broken_label.setTextColor(Color.BLACK);
        vid_na_label.setTextColor(Color.WHITE);
        vid_damaged_label.setTextColor(Color.BLACK);
        hedgehogDiagramPanel1.setCurrentPen(2);
        enableDraw();
    }

    public void vid_damaged_label_click(View view) {
        vid_broken_label.setTextColor(Color.BLACK);
        vid_na_label.setTextColor(Color.BLACK);
        vid_damaged_label.setTextColor(Color.WHITE);
        hedgehogDiagramPanel1.setCurrentPen(3);
        enableDraw();
    }

    public void vid_no_damage_chk_click(View view) {
        // Ticking clears the drawing, locks the panel, sets pen 0 and resets all labels to black.
        // Unticking only re-enables the panel, so the pen stays 0 until a label is tapped.
        if(vid_no_damage_chk.isChecked()){
            hedgehogDiagramPanel1.clear();
            hedgehogDiagramPanel1.setEnabled(false);
            hedgehogDiagramPanel1.setCurrentPen(0);
            vid_broken_label.setTextColor(Color.BLACK);
            vid_na_label.setTextColor(Color.BLACK);
            vid_damaged_label.setTextColor(Color.BLACK);
        } else {
            hedgehogDiagramPanel1.setEnabled(true);
        }
    }

    private void enableDraw()
    {
        vid_no_damage_chk.setChecked(false);
        hedgehogDiagramPanel1.setEnabled(true);
    }
}
