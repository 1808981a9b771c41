/*
 * Lists the completed inventory checks for the current vehicle and lets the driver start a new
 * check or resume an open one. On every resume it looks up the driver's open check, sets the
 * button to Continue or New, and builds one clickable row per completed check that opens it
 * read-only in VehicleInventoryActivity. The new-inventory button checks that inventory items
 * exist, that a vehicle is set and that the message service has its data. It then creates a check
 * if none is open, empties that check's image folder and opens it for editing. The open check sits
 * in a static field that each populate refreshes.
 */
package com.zalrorix.rms.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrorix.rms.NotificationUtils;
import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.R;
import com.zalrorix.rms.dbentities.DriverEntity;
import com.zalrorix.rms.dbentities.VehicleEntity;
import com.zalrorix.rms.dbentities.VehicleInventoryCheckEntity;
import com.zalrorix.rms.dbentities.VehicleInventoryItemEntity;
import com.zalrorix.rms.entityManagers.DriverManager;
import com.zalrorix.rms.entityManagers.VehicleInventoryCheckManager;
import com.zalrorix.rms.entityManagers.VehicleInventoryItemManager;
import com.zalrorix.rms.entityManagers.VehicleManager;
import com.zalrorix.rms.utils.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

public class VehicleInventorySummary extends BaseActivity
{
    //region Local Variables
    private static VehicleInventoryCheckEntity CURRENT_INVENTORY_CHECK;
    /**
     * Image folder of a newly created check, used only to clear out leftover files.
     */
    File currentImageFile;
    //endregion Local Variables

    //region Constructor
    public VehicleInventorySummary()
    {
        super(R.string.vehicle_inventory, true, false, false);
    }
    //endregion Constructor


    //region Activity Life Cycle
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehicle_inventory_summary);

        // Clears the same notification id that VehicleInventoryActivity cancels.
        NotificationUtils.GetInstance().cancel(-9);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Repopulating on resume picks up checks completed or deleted in VehicleInventoryActivity.
        PopulatePastInventoryChecks();
    }
    //endregion Activity Life Cycle

    private void PopulatePastInventoryChecks()
    {
        final LinearLayout pastChecksContent = (LinearLayout) findViewById(R.id.vinvs_past_checks_content);
        // Rows are rebuilt from scratch on each call, so the old ones are removed first.
        pastChecksContent.removeAllViews();

        final TextView pastChecksTitle = (TextView) findViewById(R.id.vinvs_past_inventory_title);
        Button newInventoryBtn = (Button) findViewById(R.id.vinvs_new_inventory_btn);

        // Refreshes the static open check, which the new-inventory button also relies on.
        CURRENT_INVENTORY_CHECK = VehicleInventoryCheckManager.getInstance().getCurrentCheck(getVehicleId(), getDriverId());
        if (CURRENT_INVENTORY_CHECK != null)
        {
            newInventoryBtn.setText("Continue Inventory");
        }
        else
        {
            newInventoryBtn.setText("New Inventory");
        }

        // Only the vehicle id is passed here, while the open-check lookup above uses both vehicle
        // and driver.
        List<VehicleInventoryCheckEntity> pastChecks = VehicleInventoryCheckManager.getInstance().getAllCompletedChecks(getVehicleId());

        if (pastChecks != null && pastChecks.size() > 0)
        {
            pastChecksTitle.setVisibility(View.VISIBLE);
            pastChecksContent.setVisibility(View.VISIBLE);

            final SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");

            //Adding separator on top
            View separator1 = new View(this);
            // A 10-pixel dark grey bar goes above the first row and another after each row, so n
            // checks give n+1 bars.
            separator1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10));
            separator1.setBackgroundColor(Color.DKGRAY);
            pastChecksContent.addView(separator1);

            for (int i = 0; i < pastChecks.size(); i++)
            {
                final VehicleInventoryCheckEntity check = pastChecks.get(i);

                // Holds the driver's name when one is found; it stays "N/A" when the check has no
                // driver id or the lookup returns null.
                String driverId = "N/A";
                if (check.getVehInvCheckDriverId() != null)
                {
                    DriverEntity driver = DriverManager.getInstance().getDriverById(check.getVehInvCheckDriverId());
                    if (driver != null)
                    {
                        driverId = driver.getName();
                    }
                }

                //Adding checks
                TextView newTextView = new TextView(this);
                newTextView.setText("Checked by: " + driverId + " on: " + df.format(check.getVehInvCheckCompletedDateTime()));
                newTextView.setTextSize(16);
                newTextView.setPadding(0, 5, 0, 5);
                newTextView.setHorizontalFadingEdgeEnabled(true);

                newTextView.setBackgroundColor(Color.LTGRAY);
                newTextView.setTextColor(Color.BLACK);
                newTextView.setClickable(true);

                newTextView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Marks the tapped row yellow; the row is grey again the next time the
                        // list is rebuilt on resume.
                        v.setBackgroundColor(Color.YELLOW);
                        openInventory(check.getVehInvCheckId(), true);
                    }
                });
                pastChecksContent.addView(newTextView);

                //Adding separator for next check
                View separator = new View(this);
                separator.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10));
                separator.setBackgroundColor(Color.DKGRAY);
                pastChecksContent.addView(separator);
            }
        }
        else
        {
            pastChecksTitle.setVisibility(View.GONE);
            pastChecksContent.setVisibility(View.GONE);
        }
    }

    private void openInventory(Integer checkId, boolean readonly)
    {
        Intent intent = new Intent(VehicleInventorySummary.this, VehicleInventoryActivity.class);
        intent.putExtra(VehicleInventoryActivity.READ_ONLY, readonly);
        // A null id becomes -1, the same default VehicleInventoryActivity uses when the extra is
        // missing.
        intent.putExtra(VehicleInventoryActivity.CHECK_ID, (checkId == null) ? -1 : checkId);
        startActivity(intent);
    }

    /**
     * With no vehicle record the message is the no-vehicle text. With a vehicle, it is the
     * items-not-set-up text when extra parameters were received, and the items-not-received text
     * when they were not.
     */
    private String getNoInventoryItemMassageToShow(boolean extraParamReceived){
        VehicleEntity _vehicle = VehicleManager.getInstance().getVehicleById(getVehicleId());
        String _retMsg = getString(R.string.vehicle_inventory_no_vehicle);

        if(_vehicle != null){
            if(extraParamReceived){
                _retMsg = getString(R.string.vehicle_inventory_items_not_setup);
            }else{
                _retMsg = getString(R.string.vehicle_inventory_items_not_received);
            }
        }

        return _retMsg;
    }

    public void vinvs_new_inventory_btn_click(View view)
    {
        // With no inventory items at all, the error shows only when no check is open; an open
        // check skips the error and is still opened below.
        if(!VehicleInventoryItemManager.getInstance().hasAnyInventoryItem()){
            if (CURRENT_INVENTORY_CHECK == null)
            {
                showMessageDialog("Error", getResources().getString(R.string.vehicle_inventory_failed_to_start_no_item));
            }
        }else {
            // Without a vehicle this screen shows a toast, logs the event and closes.
            if (getVehicleId() == null) {
                showToast(getResources().getString(R.string.vehicle_inspection_no_vehicle));
                PdaApp.logToLogFile(getString(R.string.vehicle_inspection_no_vehicle_log));
                finish();
                return;
            }

            // A new check needs the message service to be running with its extra parameters
            // received and a non-empty item list; each failed condition shows an information
            // dialog and stops.
            if (CURRENT_INVENTORY_CHECK == null) {
                if (messageManagerService != null) {
                    if (messageManagerService.isExtraParamReceived()) {
                        List<VehicleInventoryItemEntity> items = VehicleInventoryItemManager.getInstance().getAll();
                        if (items == null || items.size() == 0) {
                            showMessageDialog("Information", getNoInventoryItemMassageToShow(true));
                            return;
                        }
                    } else {
                        showMessageDialog("Information", getNoInventoryItemMassageToShow(false));
                        return;
                    }
                } else {
                    showMessageDialog("Information", getResources().getString(R.string.general_service_not_started_msg));
                    return;
                }
            }


            // Creates the check and empties its image folder, so old files there do not count as
            // its photos, such as the first photo the checklist step requires.
            if (CURRENT_INVENTORY_CHECK == null) {
                CURRENT_INVENTORY_CHECK = VehicleInventoryCheckManager.getInstance().CreateVehicleInventoryCheck(getVehicleId(), getDriverId());
                currentImageFile = CURRENT_INVENTORY_CHECK.getImageStorageFolder();

                //Cleanup created check image folder in case any files are left behind
                if (currentImageFile.exists()) {
                    FileUtils.DeleteFiles(currentImageFile);
                }
            }
        }


        // Opens the open or newly created check for editing.
        if(CURRENT_INVENTORY_CHECK != null) {
            openInventory(CURRENT_INVENTORY_CHECK.getVehInvCheckId(), false);
        }
    }

    @Override
    protected void onPreviousButtonClicked()
    {
        finish();
    }

    /**
     * Next has no action on this screen.
     */
    @Override
    protected void onNextButtonClicked()
    {

    }

    @Override
    public void onBackPressed()
    {
        finish();
    }
}
