/*
 * Displays one vehicle inspection checklist item with pass, fail and advisory options, a comment
 * box and photo controls. The constructor caches every view. PopulateInspectionItem resets the row
 * and then restyles it for the entity's status and for read-only mode. RetrieveInspectionItem
 * copies the comment back, and ValidateInspectionItem checks the comment and photo rules the
 * entity sets for its status. readOnlyFlag, set during populate, links display and validation.
 */
package com.zalrorix.rms.ui.controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.R;
import com.zalrorix.rms.dbentities.VehicleInspectionItemEntity;
import com.zalrorix.rms.enums.VehicleInspectionItemStatus;

public class VehicleInspectionItem extends LinearLayout {

    /**
     * Starts true and changes only when PopulateInspectionItem receives a non-null entity, so an
     * unpopulated row always validates.
     */
    private boolean readOnlyFlag = true;
    private TextView vi_item_text_txt;
    private EditText vi_item_comments_txt;
    private LinearLayout vi_item_take_photo_btn, vi_item_open_gallery_btn;
    /**
     * Section containers for photos and comments, plus the inner background layout of each of the
     * three status options.
     */
    private LinearLayout vi_item_photograpth_lny_layout, vi_item_comments_lny_layout, vi_item_pass_lny_layout, vi_item_fail_lny_layout, vi_item_advise_lny_layout;
    /**
     * Outer layout of each status option; its clickability is what locks or unlocks choosing that
     * status.
     */
    private RelativeLayout vi_item_pass_main_layout, vi_item_fail_main_layout, vi_item_advise_main_layout;
    private ImageView vi_item_pass_img, vi_item_fail_img, vi_item_advise_img;
    private TextView vi_item_pass_txt, vi_item_fail_txt, vi_item_advise_txt, vi_item_photo_count_txt;



    public VehicleInspectionItem(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.vehicle_inspection_item, this, true);

        vi_item_text_txt = (TextView) findViewById(R.id.vi_item_text_txt);
        vi_item_comments_txt = (EditText) findViewById(R.id.vi_item_comments_txt);
        vi_item_take_photo_btn = (LinearLayout) findViewById(R.id.vi_item_take_photo_btn);
        vi_item_photo_count_txt = (TextView) findViewById(R.id.vi_item_photo_count_txt);
        vi_item_open_gallery_btn = (LinearLayout) findViewById(R.id.vi_item_open_gallery_btn);
        vi_item_photograpth_lny_layout = (LinearLayout) findViewById(R.id.vi_item_photograpth_lny_layout);
        vi_item_comments_lny_layout = (LinearLayout) findViewById(R.id.vi_item_comments_lny_layout);

            //vi_item_pass_layout
        View view1 = findViewById(R.id.vi_item_status_pass_layout);
        vi_item_pass_main_layout = (RelativeLayout) view1.findViewById(R.id.vi_item_status_main_layout);
        // The status enum name is stored as the content description, tagging each option with the
        // status it stands for.
        vi_item_pass_main_layout.setContentDescription(VehicleInspectionItemStatus.Pass.name());
        vi_item_pass_lny_layout = (LinearLayout) view1.findViewById(R.id.vi_item_status_lny_layout);
        vi_item_pass_img = (ImageView) view1.findViewById(R.id.vi_item_status_img);
        vi_item_pass_txt = (TextView) view1.findViewById(R.id.vi_item_status_txt);
        vi_item_pass_txt.setText(R.string.vehicle_inspection_pass);

            //vi_item_fail_layout
        view1 = findViewById(R.id.vi_item_status_fail_layout);
        vi_item_fail_main_layout = (RelativeLayout) view1.findViewById(R.id.vi_item_status_main_layout);
        vi_item_fail_main_layout.setContentDescription(VehicleInspectionItemStatus.Fail.name());
        vi_item_fail_lny_layout = (LinearLayout) view1.findViewById(R.id.vi_item_status_lny_layout);
        vi_item_fail_img = (ImageView) view1.findViewById(R.id.vi_item_status_img);
        vi_item_fail_txt = (TextView) view1.findViewById(R.id.vi_item_status_txt);
        vi_item_fail_txt.setText(R.string.vehicle_inspection_fail);

            //vi_item_advise_layout
        view1 = findViewById(R.id.vi_item_status_advise_layout);
        vi_item_advise_main_layout = (RelativeLayout) view1.findViewById(R.id.vi_item_status_main_layout);
        vi_item_advise_main_layout.setContentDescription(VehicleInspectionItemStatus.Advisory.name());
        vi_item_advise_lny_layout = (LinearLayout) view1.findViewById(R.id.vi_item_status_lny_layout);
        vi_item_advise_img = (ImageView) view1.findViewById(R.id.vi_item_status_img);
        vi_item_advise_txt = (TextView) view1.findViewById(R.id.vi_item_status_txt);
        vi_item_advise_txt.setText(R.string.vehicle_inspection_advise);

    }


    /**
     * Puts the row back into its neutral state: gray icons and text, default selectors, an empty
     * comment, photo and comment sections hidden, and all three options clickable.
     * PopulateInspectionItem calls this before applying a status, so a reused row keeps nothing
     * from the item it showed before.
     */
    private void InitializeItemElements(){
        vi_item_pass_img.setBackgroundResource(R.drawable.daily_check_item_pass_gray);
        vi_item_fail_img.setBackgroundResource(R.drawable.daily_check_item_fail_gray);
        vi_item_advise_img.setBackgroundResource(R.drawable.daily_check_item_advise_gray);

        vi_item_pass_lny_layout.setBackgroundResource(R.drawable.daily_check_item_general_selector);
        vi_item_fail_lny_layout.setBackgroundResource(R.drawable.daily_check_item_general_selector);
        vi_item_advise_lny_layout.setBackgroundResource(R.drawable.daily_check_item_general_selector);

        // The gray color is read through PdaApp.context, not through this view's own context.
        int grayColor = ContextCompat.getColor(PdaApp.context, R.color.gray);
        vi_item_pass_txt.setTextColor(grayColor);
        vi_item_advise_txt.setTextColor(grayColor);
        vi_item_fail_txt.setTextColor(grayColor);

        vi_item_comments_txt.setVisibility(VISIBLE);
        vi_item_comments_txt.setText("");
        // INVISIBLE keeps these sections' space in the layout while hiding them.
        vi_item_photograpth_lny_layout.setVisibility(INVISIBLE);
        vi_item_comments_lny_layout.setVisibility(INVISIBLE);
        vi_item_take_photo_btn.setVisibility(INVISIBLE);
        vi_item_photo_count_txt.setVisibility(INVISIBLE);
        vi_item_open_gallery_btn.setVisibility(INVISIBLE);
        vi_item_photo_count_txt.setVisibility(VISIBLE);

        vi_item_pass_main_layout.setClickable(true);
        vi_item_fail_main_layout.setClickable(true);
        vi_item_advise_main_layout.setClickable(true);
    }

    public void PopulateInspectionItem(VehicleInspectionItemEntity vehInspectionItem, boolean isReadOnly) {
        // A null entity leaves the row exactly as it was, including readOnlyFlag.
        if(vehInspectionItem != null){
            readOnlyFlag = isReadOnly;
            // The title joins the index and text with a dot and no space, so index 3 with text
            // Tyres gives "3.Tyres".
            vi_item_text_txt.setText(vehInspectionItem.getVehInsItemInsIndex() + "." + vehInspectionItem.getVehInsItemText());
            InitializeItemElements();
            // Each set status highlights its own option and reveals the comment section (filled
            // with the saved comment), the photo section and the take-photo button. NotSet has no
            // case here, so the row stays neutral with those sections hidden. Fail and Advisory
            // also make their own option unclickable.
            switch (vehInspectionItem.getVehInsItemStatus()){
                case Pass:
                    vi_item_pass_img.setBackgroundResource(R.drawable.daily_check_item_pass);
                    vi_item_pass_lny_layout.setBackgroundResource(R.drawable.daily_check_item_pass_selector);
                    vi_item_pass_txt.setTextColor(ContextCompat.getColor(PdaApp.context, R.color.daily_check_item_pass_text_color));
                    vi_item_comments_lny_layout.setVisibility(VISIBLE);
                    vi_item_comments_txt.setText(vehInspectionItem.getVehInsItemComments());
                    vi_item_photograpth_lny_layout.setVisibility(VISIBLE);
                    vi_item_take_photo_btn.setVisibility(VISIBLE);
                    break;
                case Fail:
                    vi_item_fail_img.setBackgroundResource(R.drawable.daily_check_item_fail);
                    vi_item_fail_lny_layout.setBackgroundResource(R.drawable.daily_check_item_fail_selector);
                    vi_item_fail_txt.setTextColor(ContextCompat.getColor(PdaApp.context, R.color.daily_check_item_fail_text_color));
                    vi_item_fail_main_layout.setClickable(false);
                    vi_item_comments_lny_layout.setVisibility(VISIBLE);
                    vi_item_comments_txt.setText(vehInspectionItem.getVehInsItemComments());
                    vi_item_photograpth_lny_layout.setVisibility(VISIBLE);
                    vi_item_take_photo_btn.setVisibility(VISIBLE);
                    break;
                case Advisory:
                    vi_item_advise_img.setBackgroundResource(R.drawable.daily_check_item_advise);
                    vi_item_advise_lny_layout.setBackgroundResource(R.drawable.daily_check_item_advise_selector);
                    vi_item_advise_txt.setTextColor(ContextCompat.getColor(PdaApp.context, R.color.daily_check_item_advise_text_color));
                    vi_item_advise_main_layout.setClickable(false);
                    vi_item_comments_lny_layout.setVisibility(VISIBLE);
                    vi_item_comments_txt.setText(vehInspectionItem.getVehInsItemComments());
                    vi_item_photograpth_lny_layout.setVisibility(VISIBLE);
                    vi_item_take_photo_btn.setVisibility(VISIBLE);
                    break;
            }
            // Take-photo is visible only for a chosen status, so the gallery appears only when a
            // status is set and photos exist. The count then reads "1 photo taken" or, for three,
            // "3 photos taken".
            if(vi_item_take_photo_btn.getVisibility() == VISIBLE && vehInspectionItem.getVehInsItemHasPhoto()) {
                vi_item_open_gallery_btn.setVisibility(VISIBLE);
                vi_item_open_gallery_btn.setEnabled(true);
                vi_item_photo_count_txt.setText(vehInspectionItem.getVehInsItemImageCount() +
                        " photo" + (vehInspectionItem.getVehInsItemImageCount() > 1 ? "s" : "") + " taken");
            }
            else{
                // GONE, unlike the INVISIBLE reset, removes the gallery button's space entirely.
                vi_item_open_gallery_btn.setVisibility(GONE);
            }

            // Read-only mode locks all three options, removes take-photo, and makes the comment
            // uneditable by dropping focus and the key listener. The gallery button is then shown
            // for every status but enabled only when photos exist.
            if(readOnlyFlag){
                vi_item_pass_main_layout.setClickable(false);
                vi_item_fail_main_layout.setClickable(false);
                vi_item_advise_main_layout.setClickable(false);
                vi_item_take_photo_btn.setVisibility(GONE);
                vi_item_comments_txt.setFocusable(false);
                vi_item_comments_txt.setFocusableInTouchMode(false);
                vi_item_comments_txt.setHorizontalScrollBarEnabled(true);
                vi_item_comments_txt.setKeyListener(null);
                vi_item_comments_txt.setBackgroundColor(ContextCompat.getColor(PdaApp.context, R.color.light_grey));
                vi_item_open_gallery_btn.setVisibility(VISIBLE);
                vi_item_open_gallery_btn.setEnabled(vehInspectionItem.getVehInsItemHasPhoto());
                // Replaces the count text only when there are no photos; when photos exist, the
                // count set above stays.
                if(!vehInspectionItem.getVehInsItemHasPhoto())
                    vi_item_photo_count_txt.setText("No photo taken");
            }
        }
    }

    public VehicleInspectionItemEntity RetrieveInspectionItem(VehicleInspectionItemEntity vehInspectionItem){
        // Copies only the comment text into the given entity and returns that same object; status
        // and photo fields are not touched.
        vehInspectionItem.setVehInsItemComments(vi_item_comments_txt.getText().toString());
        return vehInspectionItem;
    }

    public String ValidateInspectionItem(VehicleInspectionItemEntity vehInspectionItem){
        // Read-only rows skip every check and return an empty string, which means valid.
        if(readOnlyFlag)
            return "";
        // For each chosen status, the entity's flags say whether a comment or photo is required.
        // The comment check runs first, so an item missing both reports only the comment message.
        // A passing check also saves the comment into the entity, so validation has that side
        // effect.
        switch (vehInspectionItem.getVehInsItemStatus()) {
            case Pass:
                // Length 0 is the only empty case, so a comment made only of spaces passes.
                if(vehInspectionItem.getVehInsItemIsCommOnPass() && vi_item_comments_txt.getText().length() == 0)
                    return com.zalrorix.rms.PdaApp.context.getString(R.string.vehicle_inspection_empty_comment);
                if(vehInspectionItem.getVehInsItemIsPhotoOnPass() && !vehInspectionItem.getVehInsItemHasPhoto())
                    return com.zalrorix.rms.PdaApp.context.getString(R.string.vehicle_inspection_empty_photo);
                vehInspectionItem.setVehInsItemComments(vi_item_comments_txt.getText().toString());
                break;
            case Fail:
                if(vehInspectionItem.getVehInsItemIsCommOnFail() && vi_item_comments_txt.getText().length() == 0)
                    return com.zalrorix.rms.PdaApp.context.getString(R.string.vehicle_inspection_empty_comment);
                if(vehInspectionItem.getVehInsItemIsPhotoOnFail() && !vehInspectionItem.getVehInsItemHasPhoto())
                    return com.zalrorix.rms.PdaApp.context.getString(R.string.vehicle_inspection_empty_photo);
                vehInspectionItem.setVehInsItemComments(vi_item_comments_txt.getText().toString());
                break;
            case Advisory:
                if(vehInspectionItem.getVehInsItemIsCommOnAdvise() && vi_item_comments_txt.getText().length() == 0)
                    return com.zalrorix.rms.PdaApp.context.getString(R.string.vehicle_inspection_empty_comment);
                if(vehInspectionItem.getVehInsItemIsPhotoOnAdvise() && !vehInspectionItem.getVehInsItemHasPhoto())
                    return com.zalrorix.rms.PdaApp.context.getString(R.string.vehicle_inspection_empty_photo);
                vehInspectionItem.setVehInsItemComments(vi_item_comments_txt.getText().toString());
                break;
            case NotSet:
                // Unlike the other messages, this one is a fixed English string rather than a
                // resource.
                return "Please choose if the item has passed or failed";
        }
        return "";

    }
}
