/*
 * Menu screen that leads into the vehicle inspection flow or the vehicle inventory flow.
 */
package com.zalrorix.rms.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalrorix.rms.R;
import com.zalrorix.rms.entityManagers.VehicleInspectionTemplateManager;

public class VehicleMenuActivity extends BaseActivity
{
    public VehicleMenuActivity()
    {
        super(R.string.main_menu_vehicle_check_button, true, false, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehicle_menu);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Populate();
    }

    /**
     * Populate does nothing, though onResume still calls it.
     */
    private void Populate()
    {
    }

    public void vehmenu_inspection_btn_click(View v)
    {
        // Inspection is refused with a toast when the daily check option is "Disabled" or when no
        // inspection templates exist; otherwise its summary screen opens.
        if (configManager.getDailyVehicleCheckOption().equals("Disabled"))
        {
            showToast(getResources().getString(R.string.vehicle_inspection_disabled));
        }
        else
        {
            if (!VehicleInspectionTemplateManager.getInstance().HasAnyVehicleInspectionTemplates())
            {
                showToast(getResources().getString(R.string.vehicle_inspection_failed_to_start_no_template));
            }
            else
            {
                Intent intent = new Intent(VehicleMenuActivity.this, VehicleInspectionSummary.class);
                startActivity(intent);
            }
        }
    }

    public void vehmenu_inventory_btn_click(View v)
    {
        // Inventory opens its summary without checks here, since VehicleInventorySummary runs its
        // own checks for items and vehicle.
        Intent intent = new Intent(VehicleMenuActivity.this, VehicleInventorySummary.class);
        startActivity(intent);
    }

    @Override
    public void onBackPressed()
    {
        finish();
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
}
