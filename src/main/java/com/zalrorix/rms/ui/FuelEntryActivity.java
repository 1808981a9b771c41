/*
 * Collects a fuel purchase for the current vehicle and sends it through the message manager:
 * mileage, litres, amount, an optional location, and a photo when configuration requires one. The
 * photo button picks a file name and opens the camera. onActivityResult then compresses the
 * picture and adopts it as the entry's image. OK validates, sends and closes the screen. Cancel,
 * back and previous all go through a yes/no prompt before closing.
 */
package com.zalrorix.rms.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.R;
import com.zalrorix.rms.dbentities.VehicleEntity;
import com.zalrorix.rms.entityManagers.VehicleManager;
import com.zalrorix.rms.ui.dialogs.YesNoPromptDialog;
import com.zalrorix.rms.utils.ImageUtils;

import java.io.File;
import java.sql.SQLException;

public class FuelEntryActivity extends BaseActivity {
    EditText fuel_entry_mileage_txt,fuel_entry_litres_txt,fuel_entry_amt_txt,fuel_entry_location_txt;
    /**
     * currentImageFile is the file the camera was last asked to write. takenImageFile becomes that
     * file only after a successful capture.
     */
    File takenImageFile, currentImageFile;
    TextView fuel_entry_reg_lbl,fuel_entry_take_photo_lbl;
    String imgFileName;

    public FuelEntryActivity() {
        super(R.string.fuel_entry_title, true, false, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fuel_entry);

        fuel_entry_mileage_txt=(EditText)findViewById(R.id.fuel_entry_mileage_txt);
        fuel_entry_litres_txt=(EditText)findViewById(R.id.fuel_entry_litres_txt);
        fuel_entry_amt_txt=(EditText)findViewById(R.id.fuel_entry_amt_txt);
        fuel_entry_location_txt=(EditText)findViewById(R.id.fuel_entry_location_txt);
        fuel_entry_reg_lbl=(TextView)findViewById(R.id.fuel_entry_reg_lbl);

        // Shows the current vehicle's registration at the top of the form.
        VehicleEntity vehicle = VehicleManager.getInstance().getVehicleById(getVehicleId().intValue());
        fuel_entry_reg_lbl.setText(vehicle.getReg());
        
        fuel_entry_take_photo_lbl=(TextView)findViewById(R.id.fu_item_take_photo_lbl);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Camera request
        if (requestCode == PdaApp.REQUEST_IMAGE_CAPTURE) {
            // A cancelled or failed capture leaves takenImageFile untouched, so an earlier photo
            // still counts.
            if (currentImageFile != null && resultCode == RESULT_OK) {
                ImageUtils.compressImageFile(currentImageFile);
                // After the first capture the label changes, so the next tap reads as replacing
                // the photo.
                fuel_entry_take_photo_lbl.setText("Retake Photo");
                takenImageFile = currentImageFile;
            }
        }
    }


    @Override
    public void onBackPressed() {
      finishActivity();
    }

    private boolean validateFuelEntry() {
        // Mileage, Litres and Amount cannot be blank. Location is optional
        if (fuel_entry_mileage_txt.getText().length() == 0 || fuel_entry_litres_txt.getText().length() == 0 || fuel_entry_amt_txt.getText().length() == 0
                || fuel_entry_litres_txt.getText().toString().equals(".") || fuel_entry_amt_txt.getText().toString().equals(".")) {
            String alertMessage = getResources().getString(R.string.fuel_entry_validation_prompt);
            showToast(alertMessage);
            return false;
        }
        else if(configManager.isFuelEntryImageRequired(PdaApp.context) && takenImageFile==null){
            String alertMessage = getResources().getString(R.string.fuel_entry_validation_image_prompt);
            showToast(alertMessage);
            return false;
        }
        return true;
    }


    public void fuel_entry_cancel_btn_click(View v) {
        finishActivity();
    }


    public void fuel_entry_ok_btn_click(View v) {
        if (validateFuelEntry()) {
            try {
                // An empty path is what SendFuelEntry receives when no photo was taken.
                String strPath = "";
                if (takenImageFile != null) {
                    strPath = takenImageFile.getAbsolutePath();
                }
                messageManager.SendFuelEntry(getVehicleId(), getDriverId(), fuel_entry_mileage_txt.getText().toString(),
                        fuel_entry_litres_txt.getText().toString(), fuel_entry_amt_txt.getText().toString(),
                        fuel_entry_location_txt.getText().toString(), strPath);
                if(takenImageFile != null) {
                    // Bumping the counter gives the next photo a new file name, so it does not
                    // overwrite the one just sent.
                    PdaApp.FUEL_ENTRY_COUNT++;
                    takenImageFile = null;
                    imgFileName = null;
                }
                // The screen closes only once the entry is sent. If sending throws, the screen
                // stays open so the user can try again.
                finish();
            } catch (SQLException e) {
                e.printStackTrace();
                showToast("Could not send fuel entry");
            }
        }
    }

    /**
     * Appends the counter and then a literal 1, so a counter of 3 gives FUELENTRY_31.jpg.
     */
    private String getFuelImageName() {
        return  "FUELENTRY" + "_"
                + PdaApp.FUEL_ENTRY_COUNT + "1.jpg";
    }


    public void fu_item_take_photo_btn_click(View v) {
        imgFileName = getFuelImageName();
        // The target file is recorded before the camera opens, so onActivityResult knows which
        // file to compress and keep.
        currentImageFile = new File(PdaApp.STORAGE_FUEL_ENTRY_IMAGE_FOLDER,imgFileName);
        if (PdaApp.hasExternalStorageInstalled()) {
            openCameraPreview(this, PdaApp.STORAGE_FUEL_ENTRY_IMAGE_FOLDER, imgFileName, null);
        } else {
            showToast("No storage available to save images");
        }
    }
    /**
     * Every exit path uses this prompt. On yes, the keyboard is hidden if a view has focus, and
     * the dialog is dismissed before the activity finishes.
     */
    private void finishActivity() {
        YesNoPromptDialog yesNoPromptDialog = new YesNoPromptDialog(FuelEntryActivity.this, "", getString(R.string.fuel_entry_quit_prompt), null);

        yesNoPromptDialog.setOnYesClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        View view = getCurrentFocus();
                        if(view != null)
                            hideSoftKeyboard(view);
                        yesNoPromptDialog.dismissDialog();
                        finish();
                    }
                }
        );
        yesNoPromptDialog.show();
    }

    @Override
    protected void onPreviousButtonClicked() {
        finishActivity();
    }

    @Override
    protected void onNextButtonClicked() {

    }
}
