/*
 * Runs one vehicle inspection as a series of screens: each checklist item in turn, then a damage
 * page if the inspection has a damage image type, then a signature page. The current inspection,
 * its item list, the 1-based item index, the current step and the three step views are static
 * fields, so a later instance of this screen picks them up. onCreate chooses the inspection: by
 * id, by resuming an incomplete one, or by creating a new one. onResume calls PopulateInspection,
 * which shows the view for CurrentStep. The Next and Previous buttons move the index and step and
 * save through the entity managers unless the screen is read-only; Next on the signature step
 * completes the inspection, reports it and finishes.
 */
package com.zalrorix.rms.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.zalrorix.rms.NotificationUtils;
import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.R;
import com.zalrorix.rms.dbentities.VehicleInspectionEntity;
import com.zalrorix.rms.dbentities.VehicleInspectionItemEntity;
import com.zalrorix.rms.entityManagers.VehicleInspectionItemManager;
import com.zalrorix.rms.entityManagers.VehicleInspectionManager;
import com.zalrorix.rms.entityManagers.VehicleManager;
import com.zalrorix.rms.enums.VehicleInspectionItemStatus;
import com.zalrorix.rms.messages.MessageManager;
import com.zalrorix.rms.remote.ParseUtils;
import com.zalrorix.rms.ui.controls.VehicleInspectionDamage;
import com.zalrorix.rms.ui.controls.VehicleInspectionItem;
import com.zalrorix.rms.ui.controls.VehicleInspectionSign;
import com.zalrorix.rms.ui.dialogs.QuitSavePromptDialog;
import com.zalrorix.rms.ui.dialogs.YesNoPromptDialog;
import com.zalrorix.rms.utils.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VehicleInspectionActivity extends BaseActivity {

	/**
	 * Order of the screens: Item leads to Damage only when the inspection has a damage image type,
	 * otherwise straight to Sign.
	 */
	public enum InspectionStep
	{
		Item, Damage, Sign
	}

	/**
	 * These keys serve both as intent extras and as saved-state keys; ITEM_INDEX is only written
	 * to saved state.
	 */
	public static final String INSPECTION_ID = "VehicleInspectionActivity.INSPECTION_ID";
	public static final String READ_ONLY = "VehicleInspectionActivity.READ_ONLY";
	public static final String TEMPLATE_ID = "VehicleInspectionActivity.TEMPLATE_ID";
	public static final String ITEM_INDEX = "VehicleInspectionActivity.CURRENT_ITEM_INDEX";

	private Integer currentInspectionId = null;
	private boolean readOnlyFlag = true;
	/**
	 * Null means no template was chosen; an intent value of 0 is treated the same way and replaced
	 * by the vehicle's template.
	 */
	private Short selectedTemplateId = null;

	/**
	 * 1-based position in items, so the current item is items.get(CURRENT_ITEM_INDEX - 1); index 3
	 * reads element 2. -1 means no starting item has been chosen yet.
	 */
	private static int CURRENT_ITEM_INDEX = -1;
	private static VehicleInspectionEntity CURRENT_VEHICLE_INSPECTION;
	private static VehicleInspectionItem InspectionItemView;
	private static VehicleInspectionDamage InspectionDamageView;
	private static VehicleInspectionSign InspectionSignView;
	private static List<VehicleInspectionItemEntity> items = new ArrayList<VehicleInspectionItemEntity>();
	/**
	 * Static, so it outlives a single instance; onCreate resets it to Item only when it picks a
	 * starting index.
	 */
	private static InspectionStep CurrentStep = InspectionStep.Item;
	/**
	 * Time this screen was first opened for the inspection; the signature step validates against
	 * it. Set on a fresh launch and kept across restore.
	 */
	private Date DailyCheckStartTime;
	/**
	 * The start time is stored under this key as epoch milliseconds.
	 */
	private static final String DAILY_CHECK_START_TIME = "VehicleInspectionActivity.DAILY_CHECK_START_TIME";
	/**
	 * contentItems hosts the item view and contentOthers hosts the damage and sign views;
	 * PopulateInspection shows one container and hides the other.
	 */
	LinearLayout contentItems;
	LinearLayout contentOthers;
	ScrollView vi_scroll_layout;

	public VehicleInspectionActivity() {
		super(R.string.vehicle_inspection_title, true, true, false);
	}

	@Override
	public void onResume(){
		super.onResume();
		// Rebuilding on every resume refreshes the step after returning from the camera or the
		// gallery.
		PopulateInspection();
	}

	@Override
	public void onStop(){
		super.onStop();
	}

	/**
	 * The context check clears only views built by this instance, so views already made by a newer
	 * instance stay in place.
	 */
	@Override
	public void onDestroy() {
		// The static views must not keep this finished screen and its layout in memory.
		if (InspectionItemView != null && InspectionItemView.getContext() == this) {
			InspectionItemView = null;
		}
		if (InspectionDamageView != null && InspectionDamageView.getContext() == this) {
			InspectionDamageView = null;
		}
		if (InspectionSignView != null && InspectionSignView.getContext() == this) {
			InspectionSignView = null;
		}
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
        // Read-only is stored as 1 or 0 and restored by comparing with 1.
        outState.putInt(INSPECTION_ID, currentInspectionId);
        outState.putInt(READ_ONLY, (readOnlyFlag == true ? 1 : 0));
        outState.putInt(ITEM_INDEX, CURRENT_ITEM_INDEX);
        // Template id and start time are written only when set, so restore can detect them with
        // containsKey.
        if (selectedTemplateId != null) {
            outState.putShort(TEMPLATE_ID, selectedTemplateId);
        }
        if (DailyCheckStartTime != null) {
            outState.putLong(DAILY_CHECK_START_TIME, DailyCheckStartTime.getTime());
        }
        super.onSaveInstanceState(outState);
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Restore value of members from saved state
        	currentInspectionId = savedInstanceState.getInt(INSPECTION_ID);
        	readOnlyFlag = (savedInstanceState.getInt(READ_ONLY) == 1 ? true : false);
        	CURRENT_ITEM_INDEX = savedInstanceState.getInt(ITEM_INDEX);
        	if (savedInstanceState.containsKey(TEMPLATE_ID)) {
        		selectedTemplateId = savedInstanceState.getShort(TEMPLATE_ID);
        	}
        	if (savedInstanceState.containsKey(DAILY_CHECK_START_TIME)) {
        		DailyCheckStartTime = new Date(savedInstanceState.getLong(DAILY_CHECK_START_TIME));
        	}

        	// On restore the inspection and its items are reloaded by id, while the saved index
        	// keeps the driver on the same item; if no row is found, the static inspection is null
        	// and PopulateInspection shows nothing.
        	CURRENT_VEHICLE_INSPECTION = VehicleInspectionManager.getInstance().getById(currentInspectionId);
        	if (CURRENT_VEHICLE_INSPECTION != null) {
        		items = VehicleInspectionManager.getInstance().getAllItemsForInspectionId(CURRENT_VEHICLE_INSPECTION.getVehInsId());
        	}
        } else {
        	// Fresh launch: the start time is taken now and later passed to the signature
        	// validation.
        	DailyCheckStartTime = new Date();
            currentInspectionId = getIntent().getIntExtra(INSPECTION_ID, 0);
            readOnlyFlag = getIntent().getBooleanExtra(READ_ONLY, false);
            selectedTemplateId = (getIntent().getShortExtra(TEMPLATE_ID, (short) 0) !=0) ?
            		getIntent().getShortExtra(TEMPLATE_ID, (short) 0) : null;

            if(selectedTemplateId == null){
            	selectedTemplateId = VehicleManager.getInstance().getTemplateIdByVehicleId(getVehicleId());
            }

            // A non-zero id opens that stored inspection; the index is reset to -1 so a starting
            // item is chosen below.
            if (currentInspectionId != 0) {
            	CURRENT_VEHICLE_INSPECTION = VehicleInspectionManager.getInstance().getById(currentInspectionId);
            	CURRENT_ITEM_INDEX = -1;
        	} else {
        		// Without an id the screen is always editable, because it resumes or creates an
        		// inspection for this vehicle and driver.
        		readOnlyFlag = false;
        		CURRENT_ITEM_INDEX = -1;
        		if(selectedTemplateId == VehicleManager.getInstance().getTemplateIdByVehicleId(getVehicleId())){
        			// Forced Daily Inspection
        			CURRENT_VEHICLE_INSPECTION = VehicleInspectionManager.getInstance().getIncompleteForcedInspection(getVehicleId(), getDriverId(), selectedTemplateId);
        		}else{
        			// Adhoc Inspection
        			CURRENT_VEHICLE_INSPECTION = VehicleInspectionManager.getInstance().getFirstIncompleteInspectionForVehicleAndDriver(getVehicleId(), getDriverId());
        		}

        		// No matching incomplete inspection was found, so a new one is created for this
        		// vehicle, driver and template.
        		if (CURRENT_VEHICLE_INSPECTION == null) {
        			CURRENT_VEHICLE_INSPECTION = VehicleInspectionManager.CreateVehicleInspection(getVehicleId(), getDriverId(), selectedTemplateId);
        			CURRENT_ITEM_INDEX = -1;
        		}
        	}

	        // If no inspection could be loaded or created, the failure is logged, the user goes
	        // back to sign-in with the activities above it cleared, and this screen finishes.
	        if (CURRENT_VEHICLE_INSPECTION == null) {
	        	PdaApp.logToLogFile(getString(R.string.vehicle_inspection_failed_create_db));
	        	showToast(getResources().getString(R.string.vehicle_inspection_failed_create_db));
	        	Intent intent = new Intent(this, SignInActivity.class);
	        	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        	startActivity(intent);
	        	finish();
	        }

			if (CURRENT_VEHICLE_INSPECTION != null) 
			{
				PdaApp.logToLogFile("Daily inspection screen | insId:" +CURRENT_VEHICLE_INSPECTION.getVehInsId()+
						"; templateId:" + CURRENT_VEHICLE_INSPECTION.getVehInsTemplateId());
				items = VehicleInspectionManager.getInstance().getAllItemsForInspectionId(CURRENT_VEHICLE_INSPECTION.getVehInsId());
				if (items != null && !items.isEmpty()) 
				{
					// In this branch the index is always -1 here: read-only starts at item 1,
					// editable starts at the first incomplete item the manager reports, and the
					// step goes back to Item.
					if (CURRENT_ITEM_INDEX == -1) 
					{
						if(readOnlyFlag)
						{	
							CURRENT_ITEM_INDEX = 1;
						}
						else
						{
							CURRENT_ITEM_INDEX = VehicleInspectionManager.getIndexOfFirstIncompleteItem(items);
						}
						CurrentStep = InspectionStep.Item;
					}
				}
			}
	    }

        // Dropping the static views makes PopulateInspection build fresh ones inside this
        // instance's new layout instead of reusing views from an earlier layout.
        InspectionItemView = null;
        InspectionDamageView = null;
        InspectionSignView = null;

        setContentView(R.layout.vehicle_default_screen);

        contentItems = (LinearLayout) findViewById(R.id.contentItems);
        contentOthers= (LinearLayout) findViewById(R.id.contentOthers);
        vi_scroll_layout = (ScrollView) findViewById(R.id.vi_scroll_layout);
    }

	/**
	 * Hides all three step views, then shows the one for CurrentStep, creating and adding it to
	 * its container the first time, and fills it from the current item or inspection.
	 */
	private void PopulateInspection()
	{
		if (CURRENT_VEHICLE_INSPECTION == null) {
			return;
		}

		if (InspectionItemView != null) {
			InspectionItemView.setVisibility(View.GONE);
		}
		if (InspectionDamageView != null) {
			InspectionDamageView.setVisibility(View.GONE);
		}
		if (InspectionSignView != null) {
			InspectionSignView.setVisibility(View.GONE);
		}

		switch (CurrentStep) {
		case Item:
			contentOthers.setVisibility(View.GONE);
			contentItems.setVisibility(View.VISIBLE);
			if (InspectionItemView == null) {
				InspectionItemView = new VehicleInspectionItem(this);
				contentItems.addView(InspectionItemView);
			}
			InspectionItemView.setVisibility(View.VISIBLE);
			// An empty item list leaves the item view unfilled, because there is no element to
			// read at CURRENT_ITEM_INDEX - 1.
			if (items.size() > 0) {
				InspectionItemView.PopulateInspectionItem(items.get(CURRENT_ITEM_INDEX - 1), readOnlyFlag);
			}
			break;
		case Damage:
			contentOthers.setVisibility(View.VISIBLE);
			contentItems.setVisibility(View.GONE);
			if (InspectionDamageView == null) {
				InspectionDamageView = new VehicleInspectionDamage(this);
				contentOthers.addView(InspectionDamageView);
			}
			InspectionDamageView.setVisibility(View.VISIBLE);
			InspectionDamageView.PopulateInspectionDamage(CURRENT_VEHICLE_INSPECTION, readOnlyFlag);
			break;
		case Sign:
			contentOthers.setVisibility(View.VISIBLE);
			contentItems.setVisibility(View.GONE);
			if (InspectionSignView == null) {
				InspectionSignView = new VehicleInspectionSign(this);
				contentOthers.addView(InspectionSignView);
			}
			InspectionSignView.setVisibility(View.VISIBLE);
			InspectionSignView.PopulateInspectionSign(CURRENT_VEHICLE_INSPECTION, getDriverId(), readOnlyFlag);
			break;
		default:
		}
	}

	/**
	 * The tapped view's content description must be the exact name of a
	 * VehicleInspectionItemStatus constant, or valueOf throws. A new status, or one that asks for
	 * a photo or comment, is set on the item in memory and the view is redrawn. Tapping the status
	 * the item already has, when that status needs no photo or comment, moves on through
	 * nextItemClicked. Example: an item already at Pass with neither photo nor comment required on
	 * pass advances on a second Pass tap.
	 */
	public void daily_check_item_status_clicked(View view){
		String status = view.getContentDescription().toString();
		VehicleInspectionItemEntity item = items.get(CURRENT_ITEM_INDEX - 1);
		if (item != null) {
			switch (VehicleInspectionItemStatus.valueOf(status)) {
				case Pass:{
					if(!(String.valueOf(item.getVehInsItemStatus()).equals(status)) || item.getVehInsItemIsPhotoOnPass() || item.getVehInsItemIsCommOnPass()){
						item.setVehInsItemStatus(VehicleInspectionItemStatus.Pass);
						break;
					}
					nextItemClicked();
					return;
				}
				case Fail:{
					if(!(String.valueOf(item.getVehInsItemStatus()).equals(status)) || item.getVehInsItemIsPhotoOnFail() || item.getVehInsItemIsCommOnFail()){
						item.setVehInsItemStatus(VehicleInspectionItemStatus.Fail);
						break;
					}
					nextItemClicked();
					return;
				}
				case Advisory:{
					if(!(String.valueOf(item.getVehInsItemStatus()).equals(status)) || item.getVehInsItemIsPhotoOnAdvise() || item.getVehInsItemIsCommOnAdvise()){
						item.setVehInsItemStatus(VehicleInspectionItemStatus.Advisory);
						break;
					}
					nextItemClicked();
					return;
				}
				default:{
				}
			}
			PopulateInspection();
		}
	}

	/**
	 * Target file of the pending camera capture; onActivityResult compresses it.
	 */
	File currentImageFile;

	/**
	 * Allows at most 15 images per item. The on-screen values are read into the item and saved
	 * before the camera opens. The file name uses the next image number, so an item with 2 images
	 * asks for image 3.
	 */
	public void vi_item_take_photo_btn_click(View view) {
		if (CURRENT_VEHICLE_INSPECTION == null) {
			return;
		}

		VehicleInspectionItemEntity item = items.get(CURRENT_ITEM_INDEX - 1);
		if (item != null) {
			if (item.getVehInsItemImageCount() == 15) {
				showMessageDialog("Max Reached", "No more than 15 images per inspected item!");
			} else {
				item = InspectionItemView.RetrieveInspectionItem(item);
				SaveItemToDatabase(item);

				String imageFilename = item.getDamageImageName(item.getVehInsItemImageCount() + 1);
				currentImageFile = new File(PdaApp.STORAGE_INSPECTION_IMAGES_FOLDER, imageFilename);

				// The camera opens only when external storage is available; otherwise nothing is
				// captured and the count stays the same.
				if ( PdaApp.hasExternalStorageInstalled() ) {
					openCameraPreview(this, PdaApp.STORAGE_INSPECTION_IMAGES_FOLDER, imageFilename, null);
				} else {
					showToast("No storage available to save images");
				}
			}
		}
	}

	/**
	 * The gallery is given the item's image prefix and a label made of the item index and text,
	 * such as "4.Lights" for item 4 with text "Lights".
	 */
	public void vi_item_open_gallery_btn_click(View view) {
		VehicleInspectionItemEntity item = items.get(CURRENT_ITEM_INDEX - 1);
		if (item != null) {
			Intent intent = new Intent(this, GalleryActivity.class);
			intent.putExtra("com.zalrorix.ptransport.GALLERY_IMAGE_DIRECTORY_NAME", "Inspections");
			intent.putExtra("com.zalrorix.ptransport.IMAGE_NAME_PREFIX", item.getDamageImagePrefix());
			intent.putExtra("com.zalrorix.ptransport.GALLERY_PHOTO_LABEL", item.getVehInsItemInsIndex() + "." + item.getVehInsItemText());
			startActivity(intent);
		}
	}

	public void vis_clear_signature(View view) {
		InspectionSignView.ClearSignature();
	}

    /**
     * Only the capture request is handled. On RESULT_OK the file is compressed, the image count
     * goes up by one, the item is saved and the view is redrawn. On a cancelled capture the count
     * stays the same, so the next capture reuses the same file name.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Camera capture result
            case PdaApp.REQUEST_IMAGE_CAPTURE: {
        		VehicleInspectionItemEntity item = items.get(CURRENT_ITEM_INDEX - 1);
        		if (item != null && resultCode == Activity.RESULT_OK){
    				ImageUtils.compressImageFile(currentImageFile);

    				item.setVehInsItemImageCount(item.getVehInsItemImageCount() + 1);
    				SaveItemToDatabase(item);
    				if (InspectionItemView != null) {
    					InspectionItemView.PopulateInspectionItem(item, readOnlyFlag);
    				}
        		}
			}
		}
	}

	/**
	 * The damage handlers forward taps to the damage view, which exists once the Damage step has
	 * been shown.
	 */
	public void vid_broken_label_click(View view) {
		InspectionDamageView.vid_broken_label_click(view);
	}

	public void vid_damaged_label_click(View view) {
		InspectionDamageView.vid_damaged_label_click(view);
	}

	public void vid_na_label_click(View view) {
		InspectionDamageView.vid_na_label_click(view);
	}

	public void vid_no_damage_chk_click(View view) {
		InspectionDamageView.vid_no_damage_chk_click(view);
	}

	public void vid_clear_dmg_btn_click(View view) {
		InspectionDamageView.vid_clear_dmg_btn_click(view);
	}

	/**
	 * Both save helpers write nothing when the screen is read-only.
	 */
	private void SaveItemToDatabase(VehicleInspectionItemEntity item) {
		if (readOnlyFlag == false) {
			VehicleInspectionItemManager.getInstance().createOrUpdateVehicleInspectionItem(item);
		}
	}

	private void SaveInspectionToDatabase(VehicleInspectionEntity inspection) {
		if (readOnlyFlag == false) {
    		VehicleInspectionManager.getInstance().createOrUpdateVehicleInspectionEntity(inspection);
		}
	}

	@Override
	public void onBackPressed() {
		QuitInspection();
	}

	@Override
	protected void onPreviousButtonClicked() {
		switch (CurrentStep) {
			case Item: {
				if (CURRENT_ITEM_INDEX <= 1) {
					QuitInspection();
					break;
				}

				VehicleInspectionItemEntity item = items.get(CURRENT_ITEM_INDEX - 1);
				if (item != null) {
					item = InspectionItemView.RetrieveInspectionItem(item);
					InspectionItemView.ValidateInspectionItem(item);
					SaveItemToDatabase(item);
					CURRENT_ITEM_INDEX--;
					PopulateInspection();
				}
			}
			break;

			case Damage: {
				CurrentStep = InspectionStep.Item;
				PopulateInspection();
			}
			break;

			case Sign: {
				// Go back to either damage or item
				// Damage is only on if image type is set
				if (CURRENT_VEHICLE_INSPECTION.getVehInsDamageImageType() != null) {
					CurrentStep = InspectionStep.Damage;
				} else {
					CurrentStep = InspectionStep.Item;
				}
				PopulateInspection();
			}
		}
	}

	@Override
	protected void onNextButtonClicked() {

		switch (CurrentStep) {
			case Item: {
				nextItemClicked();
				break;
			}
			case Damage: {
				// A read-only screen skips reading and validating the damage page and goes
				// straight to Sign.
				if (!readOnlyFlag) {
					CURRENT_VEHICLE_INSPECTION = InspectionDamageView.RetrieveInspectionDamage(CURRENT_VEHICLE_INSPECTION);
					String msg = InspectionDamageView.ValidateInspectionDamage(CURRENT_VEHICLE_INSPECTION);
					if (msg.length() > 0) {
						showToast(msg);
						break;
					} else {
						SaveInspectionToDatabase(CURRENT_VEHICLE_INSPECTION);
					}
				}
				CurrentStep = InspectionStep.Sign;
				PopulateInspection();
				break;
			}
			case Sign: {
				// When editable, the signature is checked against the time the screen was first
				// opened, then the failure result is computed and the completion time is stamped
				// before the single save.
				if (!readOnlyFlag) { // Must finish if it's read only
					if (CURRENT_VEHICLE_INSPECTION != null) {
						String msg = InspectionSignView.ValidateInspectionSign(DailyCheckStartTime, CURRENT_VEHICLE_INSPECTION);
						if (msg.length() > 0) {
							showToast(msg);
							break;
						}

						CURRENT_VEHICLE_INSPECTION = InspectionSignView.RetrieveInspectionSign(CURRENT_VEHICLE_INSPECTION);
				    	boolean hasInspectionFailed = VehicleInspectionManager.getInstance().hasInspectionFailed(
				    			CURRENT_VEHICLE_INSPECTION.getVehInsId(), CURRENT_VEHICLE_INSPECTION.getVehInsAdviseIsFailure());
				    	CURRENT_VEHICLE_INSPECTION.setVehInsCompletedDateTime(new Date(System.currentTimeMillis()));
						CURRENT_VEHICLE_INSPECTION.setVehInsHasFailed(hasInspectionFailed);
						try {
							SaveInspectionToDatabase(CURRENT_VEHICLE_INSPECTION);
							String template = "Vehicle Daily Check(TemplateId:"+ CURRENT_VEHICLE_INSPECTION.getVehInsTemplateId() + ") completed ";
							if(CURRENT_VEHICLE_INSPECTION.isTemplateMandatoryForVehicle()){
								template += "[Mandatory]";
							}else{
								template += "[Adhoc]";
							}
							template += " by drvId - "
									+getDriverId() + " VehId - "+getVehicleId();
							PdaApp.logToLogFile(template);
							MessageManager.getInstance().sendVehicleInspectionReport(CURRENT_VEHICLE_INSPECTION);
							// The next due date is set only for the vehicle's own template, not
							// for ad hoc inspections.
							if(selectedTemplateId == VehicleManager.getInstance().getTemplateIdByVehicleId(getVehicleId())){
								// Next daily check is due one day after completion
								Date nextDueDt = new Date(CURRENT_VEHICLE_INSPECTION.getVehInsCompletedDateTime().getTime()
										+86400000L);
								configManager.setVehDailyCheckDueDt(PdaApp.context, ParseUtils.formatDateTime(nextDueDt), false);
							}
						} catch (Exception e) {
							PdaApp.logToLogFile("VehicleInspectionActivity - onNextButtonClicked(): " + e.getMessage());
							showToast("Inspection could not be completed, please try again");
							break;
						}
						// With the static inspection cleared, PopulateInspection returns at once
						// until onCreate sets a new one.
						CURRENT_VEHICLE_INSPECTION = null;
						NotificationUtils.GetInstance().cancel(-4);
						// When this screen runs inside a parent activity, the result is set on the
						// parent instead.
						if (getParent() == null) {
				            setResult(Activity.RESULT_OK);
				        } else {
				        	getParent().setResult(Activity.RESULT_OK);
				        }
					}
				}

				View view = getCurrentFocus();
				if (view != null) {
					hideSoftKeyboard(view);
				}
				finish();
				break;
			}
		}
	}

/**
 * Reads the screen into the current item and validates it. An invalid item shows the message and
 * stays; a valid item is saved, and the index moves forward or, after the last item, the step
 * changes. Example: with 10 items, at index 10 the step becomes Damage or Sign while the index
 * stays 10, so Previous comes back to item 10. The view is redrawn in both cases.
 */
private void nextItemClicked(){
	if (items == null || items.size() <= 0)
		return;
	VehicleInspectionItemEntity item = items.get(CURRENT_ITEM_INDEX - 1);
	if (item != null) {
		item = InspectionItemView.RetrieveInspectionItem(item);
		String msg = InspectionItemView.ValidateInspectionItem(item);
		if (msg.length() > 0) {
			showToast(msg);
		} else {
			SaveItemToDatabase(item);
			if (CURRENT_ITEM_INDEX >= items.size()) {
				// Go to either damage or sign
				// If image type is set, go to damage
				if (CURRENT_VEHICLE_INSPECTION.getVehInsDamageImageType() != null) {
					CurrentStep = InspectionStep.Damage;
				} else {
					CurrentStep = InspectionStep.Sign;
				}
			} else {
				CURRENT_ITEM_INDEX++;
			}
		}
		PopulateInspection();
	}
}

	/**
	 * Deletes the current inspection, returns RESULT_CANCELED and finishes.
	 */
	private void DoNotSaveInspection() {
		PdaApp.logToLogFile(getString(R.string.vehicle_inspection_select_delete) +
				"; insId:" +CURRENT_VEHICLE_INSPECTION.getVehInsId()+
				"; templateId:" + CURRENT_VEHICLE_INSPECTION.getVehInsTemplateId());
		VehicleInspectionManager.getInstance().DeleteInspection(CURRENT_VEHICLE_INSPECTION);
        setResult(Activity.RESULT_CANCELED);
        finish();
	}

	/**
	 * A read-only screen just finishes with RESULT_CANCELED. An editable inspection whose template
	 * duration is -1 gets a save-or-delete prompt; any other duration gets a yes/no prompt whose
	 * Yes deletes the inspection.
	 */
	private void QuitInspection() {
		if (readOnlyFlag == false) {
			if(CURRENT_VEHICLE_INSPECTION.getVehInsTemplateDuration() == -1 ){
				// NoMinDuration
				String message = getString(R.string.general_quit_save_prompt_body_txt)
						.replace("$MORETEXT$", "Drawn signature won't be saved.\n");
				// The $MORETEXT$ placeholder in the prompt text is replaced with a warning that
				// the drawn signature is not kept.
				final QuitSavePromptDialog quitSavePromptDialog = new QuitSavePromptDialog(this, "", message);
				quitSavePromptDialog.setOnSaveClickListener(new View.OnClickListener(){
					public void onClick(View view) {
						PdaApp.logToLogFile(getString(R.string.vehicle_inspection_select_save) +
								"; insId:" +CURRENT_VEHICLE_INSPECTION.getVehInsId()+
								"; templateId:" +CURRENT_VEHICLE_INSPECTION.getVehInsTemplateId());
						quitSavePromptDialog.dismissDialog();
						if(selectedTemplateId == VehicleManager.getInstance().getTemplateIdByVehicleId(getVehicleId())){
							Intent resultIntent = new Intent();
							setResult(Activity.RESULT_OK, resultIntent);
						}
						// Along with the vehicle and driver, DeleteAllIncompleteInspections is
						// also given the current inspection. RESULT_CANCELED is set afterwards and
						// replaces the RESULT_OK set just above.
						VehicleInspectionManager.getInstance().DeleteAllIncompleteInspections(getVehicleId(),
								getDriverId(), CURRENT_VEHICLE_INSPECTION);
				        setResult(Activity.RESULT_CANCELED);
				        finish();
					}
				});

		    	quitSavePromptDialog.setOnDeleteClickListener(new View.OnClickListener(){
		    		public void onClick(View view) {
		    			quitSavePromptDialog.dismissDialog();
		    			DoNotSaveInspection();
		    		}
		    	});

		    	quitSavePromptDialog.show();
			}else{
				String message = getString(R.string.vehicle_inspection_save_min_duration_prompt);
				// Only the Yes button gets a listener here; it deletes the inspection and closes
				// the dialog.
				final YesNoPromptDialog yesNoPromptDialog = new YesNoPromptDialog(this, "", message, null);
				yesNoPromptDialog.setOnYesClickListener(new View.OnClickListener(){
		    		public void onClick(View view) {
		    			DoNotSaveInspection();
		    			yesNoPromptDialog.dismissDialog();
		    		}
		    	});
				yesNoPromptDialog.show();
			}
		} else {
	        setResult(Activity.RESULT_CANCELED);
	        finish();
		}
	}
}
