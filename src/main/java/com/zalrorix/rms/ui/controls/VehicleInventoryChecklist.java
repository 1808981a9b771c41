/*
 * Builds one row per item of a vehicle inventory check, each showing expected and actual quantity,
 * a camera button and a three-state outcome box. Each outcome change is saved at once through
 * VehicleInventoryCheckItemManager.createOrUpdate. For the camera and the options menu, the view
 * relies on static state: setMainactivity must supply the hosting activity before any photo button
 * is clicked. The chosen image folder and file name, and the id and name of the item whose photo
 * was tapped, are left in public static fields. Because these fields are static, every instance
 * shares them, and the last populated check or last click sets their values.
 */
package com.zalrorix.rms.ui.controls;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.R;
import com.zalrorix.rms.dbentities.VehicleInventoryCheckEntity;
import com.zalrorix.rms.dbentities.VehicleInventoryCheckItemEntity;
import com.zalrorix.rms.entityManagers.VehicleInventoryCheckItemManager;
import com.zalrorix.rms.ui.BaseActivity;
import com.zalrorix.rms.ui.widgets.NumberPicker;
import com.zalrorix.rms.ui.widgets.ThreeStateButton;

import java.io.File;
import java.util.List;

public class VehicleInventoryChecklist extends LinearLayout
{	
	private Context myContext;
	
	/**
	 * Folder and file name for the next photo, set in PopulateInventoryChecklist and just before
	 * the camera preview opens.
	 */
	public static File currentImageFolder;
	public static String currentImageFileName;
	
	/**
	 * Id and name of the item whose existing photo button was last tapped, set just before the
	 * options menu opens.
	 */
	public static Integer itemId;
	public static String itemName;
	
	/**
	 * Must be a BaseActivity, since the photo handler casts it to open the camera preview or show
	 * a toast.
	 */
	private static Activity mainActivity;
	
	/**
	 * Current check, shared statically so the click handlers can reach its image folder.
	 */
	private static VehicleInventoryCheckEntity CURRENT_INVENTORY_CHECK;
	
	private boolean readOnlyFlag = true;
	
	private LayoutInflater inflater;
	
	public VehicleInventoryChecklist(Context context)
	{
		super(context);
		myContext = context;
		inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.vehicle_inventory_checklist, this);
	}
	
	public static void setMainactivity(Activity ma) //need to do this to retrieve a parent's context
	{
		mainActivity = ma;
	}

	/**
	 * A null check returns before the old rows are cleared, so rows from an earlier call stay on
	 * screen.
	 */
	public void PopulateInventoryChecklist(VehicleInventoryCheckEntity check, boolean readonly)
	{
		CURRENT_INVENTORY_CHECK = check;
		if(CURRENT_INVENTORY_CHECK == null) return;
		
		currentImageFolder = CURRENT_INVENTORY_CHECK.getImageStorageFolder();

	    List<VehicleInventoryCheckItemEntity> checkItems = VehicleInventoryCheckItemManager.getInstance().getAllForInventoryCheckId(CURRENT_INVENTORY_CHECK.getVehInvCheckId());
		PdaApp.logToLogFile(checkItems.size() + " inventory items found for check id " + CURRENT_INVENTORY_CHECK.getVehInvCheckId());
		
		final LinearLayout inventoryContent = (LinearLayout)findViewById(R.id.veh_inventory_content);
		// Clears earlier rows so that populating again does not duplicate items.
		inventoryContent.removeAllViews();
	
		if(checkItems != null)
		{
			readOnlyFlag = readonly;
			for(final VehicleInventoryCheckItemEntity checkItem : checkItems)
			{
				// Inflated without attaching so the row gets the container's layout params, then
				// added explicitly.
				View v = inflater.inflate(R.layout.vehicle_inventory_item, inventoryContent, false);
				inventoryContent.addView(v);
				
				final TextView itemIdtxt = (TextView)v.findViewById(R.id.vinv_item_checkid);
				itemIdtxt.setText(String.valueOf(checkItem.getVehInvCheckItemItemId()));
				
				TextView txt = (TextView)v.findViewById(R.id.vinv_item_text);
				txt.setText(checkItem.getVehInvCheckItemName());
				
				
				final TextView expqty = (TextView)v.findViewById(R.id.vinv_item_exp_qty);
				expqty.setText(String.valueOf(checkItem.getVehInvCheckItemQtyExpected()));
				
				final TextView actqty = (TextView)v.findViewById(R.id.vinv_item_actual_qty);
				// A null actual quantity shows as a blank field.
				actqty.setText(String.valueOf((checkItem.getVehInvCheckItemQtyActual() == null ? "" : checkItem.getVehInvCheckItemQtyActual())));
				
				// First photo name is the item id plus "_1.jpg", for example item 42 gives
				// "42_1.jpg" in the check's image folder.
				final String filename = String.valueOf(checkItem.getVehInvCheckItemItemId()) + "_1.jpg";
				final File imageFile = new File(currentImageFolder, filename);
				
				final ImageButton photoTakenBtn = (ImageButton)v.findViewById(R.id.vinv_item_photo_taken_btn);
				if(checkItem.getVehInvCheckItemForcedImagesChk()) photoTakenBtn.setVisibility(View.VISIBLE); //camera icon should only be visible if forced to take photo
				if(imageFile.exists()) photoTakenBtn.setImageResource(R.drawable.camera_photo_taken_success); //set to success regardless if been on this rms_screen before
				// Read-only rows show the success icon even when no photo file exists.
				if(readOnlyFlag) photoTakenBtn.setImageResource(R.drawable.camera_photo_taken_success);
				
				// With no photo yet on an editable row, a click opens the camera preview; with a
				// photo present, it opens the options menu; on a read-only row with no photo, it
				// does nothing.
				photoTakenBtn.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						if(!imageFile.exists())
						{
							if(!readOnlyFlag)
							{
								// Picks the first candidate name not already in the folder, stored
								// in currentImageFileName for the camera preview.
								int i = 1;
								currentImageFileName = String.valueOf(checkItem.getVehInvCheckItemItemId()) + "_1.jpg";
								File f = new File(currentImageFolder, currentImageFileName);
								while(f.exists())
								{
									i++;
									currentImageFileName = String.valueOf(checkItem.getVehInvCheckItemItemId()) + i + ".jpg";
									f = new File(currentImageFolder, currentImageFileName);
								}
								
								// Without external storage, only a toast is shown and no camera is
								// opened.
								if(PdaApp.hasExternalStorageInstalled())
									((BaseActivity)mainActivity).openCameraPreview(mainActivity,  CURRENT_INVENTORY_CHECK.getImageStorageFolder(), currentImageFileName, null);
								else
									((BaseActivity)mainActivity).showToast("No storage available to save images");
							}
						}
						else
						{
							try//sleep for a bit so the pressed image will be shown
							{
								Thread.sleep(150);
							} catch (InterruptedException e)
							{
								e.printStackTrace();
							}
							
							// Set before the menu opens so they identify the tapped item while the
							// menu is showing.
							itemId = checkItem.getVehInvCheckItemItemId();
							itemName = checkItem.getVehInvCheckItemName();
							mainActivity.openOptionsMenu();
						}
					}
				});
				
				final ThreeStateButton outcomeBox = (ThreeStateButton)v.findViewById(R.id.vinv_item_box);
				outcomeBox.setDrawShadowEnabled(false);
				outcomeBox.setAllowUnpressedSelection(false);
				// Restores the saved outcome id as the box state; clicks are disabled in read-only
				// mode.
				outcomeBox.setState(ThreeStateButton.TriButtonState.parse(checkItem.getVehInvCheckItemOutcome()));
				outcomeBox.setClickable(!readOnlyFlag); //read-only checks cannot be changed
				// Kept so the dialog callbacks can reset the box state.
				final ThreeStateButton capturedOutcomeBox = outcomeBox;

				outcomeBox.setOnStateChangedListener(new View.OnClickListener()
				{	
					public void onClick(View view)
					{
						if(checkItem != null)
						{
						
							// Any state change first blanks the shown actual quantity; only the
							// crossed OK path fills it again.
							actqty.setText("");
							ThreeStateButton myThreeStateButton = (ThreeStateButton)view;
							switch(myThreeStateButton.getState())
							{
								// A tick means the full quantity is present, so the stored actual
								// quantity is cleared.
								case TICKED:
									checkItem.setVehInvCheckItemQtyActual(null);
									checkItem.setVehInvCheckItemOutcome(ThreeStateButton.TriButtonState.TICKED.getTriButtonStateId());
									VehicleInventoryCheckItemManager.getInstance().createOrUpdate(checkItem);
									break;
								// Persisting waits for the dialog; the picker starts at the
								// expected quantity.
								case CROSSED: //need to prompt user for quantity of item
									NumberPicker numberPicker = new NumberPicker(myContext);
									AlertDialog.Builder alert = new AlertDialog.Builder(myContext);
									
									alert.setMessage("Please enter quantity of " + checkItem.getVehInvCheckItemName());
									alert.setCancelable(true); 

									numberPicker.setNumber(checkItem.getVehInvCheckItemQtyExpected());
									
									alert.setView(numberPicker);
								 	  									
									alert.setPositiveButton(R.string.general_ok_button, new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int whichButton)
										{
											// Compares the picked number with the expected text;
											// for example, with 5 expected, picking 5 turns the
											// box back to ticked, while picking 3 shows and stores
											// 3 with a crossed outcome.
											if(expqty.getText().toString().equals(String.valueOf(numberPicker.getNumber())))
											{
												capturedOutcomeBox.setState(ThreeStateButton.TriButtonState.TICKED);
												checkItem.setVehInvCheckItemOutcome(ThreeStateButton.TriButtonState.TICKED.getTriButtonStateId());
												VehicleInventoryCheckItemManager.getInstance().createOrUpdate(checkItem);
											}
											else
											{
												PdaApp.logToLogFile("updating count for inventory item " + numberPicker.getNumber());
												actqty.setText(String.valueOf(numberPicker.getNumber()));
												checkItem.setVehInvCheckItemQtyActual(numberPicker.getNumber());
												checkItem.setVehInvCheckItemOutcome(ThreeStateButton.TriButtonState.CROSSED.getTriButtonStateId());
												VehicleInventoryCheckItemManager.getInstance().createOrUpdate(checkItem);
												
											}
										}
									});

									alert.setNegativeButton(R.string.general_cancel_button, new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int whichButton)
										{
											// Cancelling keeps the quantity as expected, so the
											// box and stored outcome go back to ticked.
											capturedOutcomeBox.setState(ThreeStateButton.TriButtonState.TICKED);
											checkItem.setVehInvCheckItemOutcome(ThreeStateButton.TriButtonState.TICKED.getTriButtonStateId());
											VehicleInventoryCheckItemManager.getInstance().createOrUpdate(checkItem);
										}
									});
			
									alert.show();
									break;
								// Unpressed clears the actual quantity and stores the unpressed
								// outcome id.
								case UNPRESSED:
									checkItem.setVehInvCheckItemQtyActual(null);
									checkItem.setVehInvCheckItemOutcome(ThreeStateButton.TriButtonState.UNPRESSED.getTriButtonStateId());
									VehicleInventoryCheckItemManager.getInstance().createOrUpdate(checkItem);
									break;
							}
						}
					}
				});
			}
		}
	}
}
