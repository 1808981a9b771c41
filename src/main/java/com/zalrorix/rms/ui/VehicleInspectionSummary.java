/*
 * Summary screen for vehicle inspections: on each resume it finds the driver's first incomplete
 * inspection for the current vehicle and lists that vehicle's completed inspections as tappable
 * rows. The incomplete inspection is kept in the static CURRENT_INSPECTION, which sets the button
 * label and decides whether the button resumes or starts an inspection. Starting picks a template:
 * the only one, or one chosen in a dialog that highlights the vehicle's own template when daily
 * checks are forced or reminded. openNewInspection creates the inspection, deletes leftover images
 * carrying its id, and opens VehicleInspectionActivity in edit mode. Tapping a completed row opens
 * it read-only.
 */
package com.zalrorix.rms.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.R;
import com.zalrorix.rms.config.ConfigManager;
import com.zalrorix.rms.dbentities.DriverEntity;
import com.zalrorix.rms.dbentities.VehicleInspectionEntity;
import com.zalrorix.rms.dbentities.VehicleInspectionTemplateEntity;
import com.zalrorix.rms.entityManagers.DriverManager;
import com.zalrorix.rms.entityManagers.VehicleInspectionManager;
import com.zalrorix.rms.entityManagers.VehicleInspectionTemplateManager;
import com.zalrorix.rms.entityManagers.VehicleManager;
import com.zalrorix.rms.ui.dialogs.DailyVehCheckTemplateDialog;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Objects;

public class VehicleInspectionSummary extends BaseActivity {
	/**
	 * Static, so it is shared across instances of this screen. PopulateInspection sets it on every
	 * resume, and the button handler and openNewInspection read it, so it reflects the last
	 * resume.
	 */
	private static VehicleInspectionEntity CURRENT_INSPECTION;
	private Spinner inspectionTemplateSpinner;
	/**
	 * Holds the image files found, and then deleted, when a new inspection is created.
	 */
	File[] currentImageFile;

	public VehicleInspectionSummary() {
		super(R.string.vehicle_inspection_title, true, false, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vehicle_inspection_summary);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshing on each resume moves an inspection finished in VehicleInspectionActivity into
		// the completed list and updates the button label.
		PopulateInspection();
	}

	private void PopulateInspection() {
		final LinearLayout pastInspectionsContent = (LinearLayout) findViewById(R.id.vis_past_inspections_content);
		// Rows are cleared before rebuilding so repeated resumes do not stack duplicates.
		pastInspectionsContent.removeAllViews();

		final TextView pastInspectionsTitle = (TextView) findViewById(R.id.vis_past_inspections_title);

		// Check for previous inspection for this vehicle and driver
		CURRENT_INSPECTION = VehicleInspectionManager.getInstance().getFirstIncompleteInspectionForVehicleAndDriver(getVehicleId(), getDriverId());

		Button newInspectionBtn = (Button) findViewById(R.id.vis_new_inspection_btn);

		if (CURRENT_INSPECTION != null) {
			newInspectionBtn.setText(R.string.vehicle_inspection_continue);
		} else {
			newInspectionBtn.setText(R.string.vehicle_inspection_new);
		}

		// The completed list is per vehicle only, so the driver's name is looked up for each row.
		List<VehicleInspectionEntity> pastInspections = VehicleInspectionManager.getInstance().getAllCompletedInspectionsForVehicle(getVehicleId());

		if (pastInspections != null && pastInspections.size() > 0) {
			pastInspectionsTitle.setVisibility(View.VISIBLE);
			pastInspectionsContent.setVisibility(View.VISIBLE);

			// Day/month/year and a 24-hour time, used for each row's completion time.
			SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");

			// A leading separator plus one after each row puts every row between two 10-pixel dark
			// grey bars, so n rows get n+1 separators.
			View sep1 = new View(this);
			sep1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 10));
			sep1.setBackgroundColor(Color.DKGRAY);
			pastInspectionsContent.addView(sep1);

			for (int i = 0; i < pastInspections.size(); i++) {
				final VehicleInspectionEntity insp = pastInspections.get(i);

				// Stays "N/A" when the inspection has no driver id or that driver is not found.
				String driverDetails = "N/A";
				if (insp.getVehInsDriverId() != null) {
					DriverEntity driver = DriverManager.getInstance().getDriverById(insp.getVehInsDriverId());
					if (driver != null) {
						driverDetails = driver.getName();
					}
				}

				final TextView rowText = new TextView(this);
				rowText.setText("-" + insp.getVehInsTemplateName() + " by: " + driverDetails + " on: " + df.format(insp.getVehInsCompletedDateTime()));
				rowText.setTextSize(16);
				rowText.setPadding(0, 5, 0, 5);
				rowText.setHorizontalFadingEdgeEnabled(true);
				rowText.setBackgroundColor(Color.LTGRAY);
				rowText.setTextColor(Color.BLACK);
				rowText.setClickable(true);
				rowText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The yellow highlight remains until the list is rebuilt on the next
						// resume.
						v.setBackgroundColor(Color.YELLOW);
						openCompletedInspection(insp.getVehInsId());
					}
				});

				pastInspectionsContent.addView(rowText);

				View sep = new View(this);
				sep.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 10));
				sep.setBackgroundColor(Color.DKGRAY);
				pastInspectionsContent.addView(sep);
			}
		} else {
			pastInspectionsTitle.setVisibility(View.GONE);
			pastInspectionsContent.setVisibility(View.GONE);
		}
	}

	private void openNewInspection(final Short templateId) {
		// A record is created only when no incomplete inspection exists; its new id then becomes
		// the image filename prefix.
		if (CURRENT_INSPECTION == null) {
			// A null template id is passed on as null; otherwise the string round trip keeps the
			// same short value.
			CURRENT_INSPECTION = VehicleInspectionManager.CreateVehicleInspection(getVehicleId(), getDriverId(), templateId != null ? Short.parseShort(templateId.toString()) : null);
			final String filenamePrefix = String.valueOf(CURRENT_INSPECTION.getVehInsId());

			// delete all saved (pending) images
			File[] files = PdaApp.STORAGE_INSPECTION_IMAGES_FOLDER.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return (name.toLowerCase().startsWith(filenamePrefix + "_") && name.toLowerCase().endsWith(".jpg"));
				}
			});
			currentImageFile = files;
			if (currentImageFile != null) {
				for (File f : currentImageFile) {
					f.delete();
				}
			}
		} else {
			// The resume path only logs; the stored inspection and its images are left untouched.
			PdaApp.logToLogFile("Loading saved inspection | insId:" + CURRENT_INSPECTION.getVehInsId() + "| templateId:" + CURRENT_INSPECTION.getVehInsTemplateId());
		}

		Intent intent = new Intent(this, VehicleInspectionActivity.class);
		intent.putExtra("VehicleInspectionActivity.READ_ONLY", false);
		// Sends 0 only if no inspection object is present.
		intent.putExtra("VehicleInspectionActivity.INSPECTION_ID", (CURRENT_INSPECTION != null ? CURRENT_INSPECTION.getVehInsId() : 0));
		// Sends template 0 when none was chosen, as happens in the resume and single-template
		// cases.
		intent.putExtra("VehicleInspectionActivity.TEMPLATE_ID", templateId != null ? templateId.shortValue() : (short) 0);
		startActivity(intent);
	}

	private void openCompletedInspection(Integer inspectionId) {
		Intent intent = new Intent(this, VehicleInspectionActivity.class);
		// The read-only flag opens the completed inspection for viewing only.
		intent.putExtra("VehicleInspectionActivity.READ_ONLY", true);
		intent.putExtra("VehicleInspectionActivity.INSPECTION_ID", inspectionId);
		startActivity(intent);
	}

	public void vis_new_inspection_btn_click(View v) {
		PdaApp.logToLogFile(getString(R.string.vehicle_inspection_new_resume_button_click));

		// Without a vehicle, no inspection can be looked up or created, so the screen shows a
		// message, logs and closes.
		if (getVehicleId() == null) {
			showToast(getResources().getString(R.string.vehicle_inspection_no_vehicle));
			PdaApp.logToLogFile(getString(R.string.vehicle_inspection_no_vehicle_log));
			finish();
			return;
		}

		// An incomplete inspection is always resumed, whatever templates exist.
		if (CURRENT_INSPECTION != null) {
			// Resume last incomplete inspection
			openNewInspection(null);
			return;
		}

		// Zero templates makes the click do nothing; exactly one starts a new inspection with a
		// null template id, which skips the dialog.
		List<VehicleInspectionTemplateEntity> allTemplates = VehicleInspectionTemplateManager.getInstance().getAllVehicleInspectionTemplatesHasItems();
		if (allTemplates.size() == 0) {
			// Shouldn't happen - no templates with items have been created
		} else if (allTemplates.size() == 1) {
			// Only 1 template, don't show dialog
			openNewInspection(null);
		} else {
			// Show dialog with all templates to select
			// Now if Forced or Remind - Highlight the Vehicles Template
			String daillyVehicleCheckMsg = "";
			final DailyVehCheckTemplateDialog dialog;
			// Stays null, and the message stays empty, unless the daily check option is forced or
			// remind.
			Short overAllTemplateId = null;
			if (ConfigManager.getInstance().getDailyVehicleCheckOption().equals(Objects.requireNonNull(ConfigManager.getInstance()).DAILY_CHECK_OPTION_FORCED)
					|| ConfigManager.getInstance().getDailyVehicleCheckOption().equals(Objects.requireNonNull(ConfigManager.getInstance()).DAILY_CHECK_OPTION_REMIND)) {
				overAllTemplateId = VehicleManager.getInstance().getTemplateIdByVehicleId(getVehicleId());
				String vehTemplateName = VehicleManager.getInstance().getTemplateNameByVehicleId(getVehicleId());
				// The hint line is added only when the vehicle has a template name.
				if (vehTemplateName != null)
					daillyVehicleCheckMsg = "** Select [" + vehTemplateName + "] to complete mandatory daily check";
			}

			dialog = new DailyVehCheckTemplateDialog(this, allTemplates, daillyVehicleCheckMsg, overAllTemplateId);
			dialog.setOnYesClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Nothing starts unless a template is selected when the yes button is clicked.
					VehicleInspectionTemplateEntity template = (VehicleInspectionTemplateEntity) dialog.getSelectedVehicleTemplate();
					if (template != null) {
						openNewInspection(template.getTemplateId());
					}
				}
			});

			dialog.show();
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes this screen like the previous button does.
		finish();
	}

	@Override
	protected void onPreviousButtonClicked() {
		finish();
	}

	@Override
	protected void onNextButtonClicked() {

	}

}
