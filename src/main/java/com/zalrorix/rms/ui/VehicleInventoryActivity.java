/*
 * Walks a driver through one vehicle inventory check in two steps: a checklist of items first,
 * then a signature, each shown in its own container inside the same scroll layout. onCreate picks
 * the check to work on. When launched from a notification it uses the driver's open check for this
 * vehicle, creating one if there is none; otherwise it loads the id passed in the intent. The
 * check is held in a static field, and onResume and the previous/next buttons switch a static step
 * value and call PopulateInventory to show the matching subview. Finishing the sign step stores
 * the signature and completion time, sends the report and may set the next due date, while photos
 * taken from the options menu are saved into the check's image folder.
 */
package com.zalrorix.rms.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.zalrorix.rms.NotificationUtils;
import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.R;
import com.zalrorix.rms.dbentities.VehicleInventoryCheckEntity;
import com.zalrorix.rms.dbentities.VehicleInventoryCheckItemEntity;
import com.zalrorix.rms.entityManagers.VehicleInventoryCheckItemManager;
import com.zalrorix.rms.entityManagers.VehicleInventoryCheckManager;
import com.zalrorix.rms.messages.MessageManager;
import com.zalrorix.rms.remote.ParseUtils;
import com.zalrorix.rms.ui.controls.VehicleInventoryChecklist;
import com.zalrorix.rms.ui.controls.VehicleInventorySign;
import com.zalrorix.rms.ui.dialogs.QuitSavePromptDialog;
import com.zalrorix.rms.ui.widgets.InventoryGalleryActivity;
import com.zalrorix.rms.ui.widgets.ThreeStateButton;
import com.zalrorix.rms.utils.ImageUtils;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class VehicleInventoryActivity extends BaseActivity
{
    /**
     * Intent extra keys read in onCreate; VehicleInventorySummary sets CHECK_ID and READ_ONLY when
     * it opens this screen.
     */
    public static final String CHECK_ID = "VehicleInventoryActivity.CHECK_ID";
    public static final String READ_ONLY = "VehicleInventoryActivity.READ_ONLY";
    public static final String FROM_NOTIFICATION = "VehicleInventoryActivity.FROM_NOTIFICATION";

    //region Local Variables
    private static VehicleInventoryCheckEntity CURRENT_INVENTORY_CHECK;

    /**
     * contentItems holds the checklist view and contentOthers holds the sign view;
     * PopulateInventory makes exactly one of the two containers visible.
     */
    LinearLayout contentItems;
    LinearLayout contentOthers;
    ScrollView vi_scroll_layout;

    /**
     * Id of the check being shown, or -1 when no CHECK_ID extra was given; it is the prefix of the
     * report name and is passed to the photo gallery.
     */
    private Integer currentCheckId = null;
    /**
     * Static, so it outlives this instance; onCreate resets it to Item so every new launch starts
     * at the checklist.
     */
    private static InventoryStep currentStep = InventoryStep.Item;

    /**
     * The default here is replaced in onCreate by the READ_ONLY extra, which falls back to false,
     * so a missing extra means the check can be edited.
     */
    private boolean readOnlyFlag = true;
    private boolean isFromNotification = false;
    //endregion Local Variables


    //region Constructor

    public VehicleInventoryActivity()
    {
        super(R.string.vehicle_inventory, true, true, false);
    }

    //endregion Constructor


    //region Activity Life Cycle

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehicle_default_screen);

        contentItems = (LinearLayout)findViewById(R.id.contentItems);
        contentOthers = (LinearLayout)findViewById(R.id.contentOthers);
        vi_scroll_layout = (ScrollView)findViewById(R.id.vi_scroll_layout);

        // The subview fields are static and may still hold views from an earlier instance;
        // clearing them makes PopulateInventory build new views inside this activity's own layout.
        InventoryChecklistView = null;
        InventorySignView = null;

        currentCheckId = getIntent().getIntExtra(CHECK_ID, -1);
        readOnlyFlag = getIntent().getBooleanExtra(READ_ONLY, false);
        isFromNotification = getIntent().getBooleanExtra(FROM_NOTIFICATION, false);

        currentStep = InventoryStep.Item;

        // A notification passes no check id, so the open check for this vehicle and driver is
        // looked up, and a new one is created if none exists.
        if(isFromNotification)
        {
            CURRENT_INVENTORY_CHECK = VehicleInventoryCheckManager.getInstance().getCurrentCheck(getVehicleId(), getDriverId());

            if(CURRENT_INVENTORY_CHECK == null)
            {
                CURRENT_INVENTORY_CHECK = VehicleInventoryCheckManager.getInstance().CreateVehicleInventoryCheck(getVehicleId(), getDriverId());
            }

            // Keeps the id in step with the check loaded here, for the report and the gallery.
            if(CURRENT_INVENTORY_CHECK != null)
                currentCheckId = CURRENT_INVENTORY_CHECK.getVehInvCheckId();

        }
        else
        {
            // If no check is found, PopulateInventory shows nothing and the next button only
            // reports that the check is null.
            CURRENT_INVENTORY_CHECK = VehicleInventoryCheckManager.getInstance().getById(currentCheckId);
        }

        // Hands the checklist control a static reference to this activity.
        VehicleInventoryChecklist.setMainactivity(this);

        // Clears the notification posted under id -9, the same id that the summary screen cancels.
        NotificationUtils.GetInstance().cancel(-9);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Repopulates on every resume, so coming back from the camera or the gallery redraws the
        // current step.
        PopulateInventory();
    }

    //endregion Activity Life Cycle


    //region Populate Methods

    private void PopulateInventory()
    {
        // With no check loaded, both containers are left as they are.
        if(CURRENT_INVENTORY_CHECK == null)
            return;

        // Both subviews are hidden first, so only the one for the current step ends up visible.
        if(InventoryChecklistView != null)
            InventoryChecklistView.setVisibility(View.GONE);

        if(InventorySignView != null)
            InventorySignView.setVisibility(View.GONE);


        switch (currentStep)
        {
            case Item:

                contentOthers.setVisibility(View.GONE);
                contentItems.setVisibility(View.VISIBLE);

                // Each subview is built once and added to its container; later calls only refill
                // it with the check and the read-only flag.
                if(InventoryChecklistView == null)
                {
                    InventoryChecklistView = new VehicleInventoryChecklist(this);
                    contentItems.addView(InventoryChecklistView);
                }

                InventoryChecklistView.setVisibility(View.VISIBLE);
                InventoryChecklistView.PopulateInventoryChecklist(CURRENT_INVENTORY_CHECK, readOnlyFlag);

                break;

            case Sign:

                contentOthers.setVisibility(View.VISIBLE);
                contentItems.setVisibility(View.GONE);

                if(InventorySignView == null)
                {
                    InventorySignView = new VehicleInventorySign(this);
                    contentOthers.addView(InventorySignView);
                }

                InventorySignView.setVisibility(View.VISIBLE);
                InventorySignView.PopulateInventorySign(CURRENT_INVENTORY_CHECK, readOnlyFlag);

                break;
        }
    }

    //endregion Populate Methods


    //region Button Events

    @Override
    public void onBackPressed()
    {
        // Back goes through the same quit prompt as Previous on the item step.
        QuitInventoryCheck();
    }


    private void QuitInventoryCheck()
    {
        // An editable check asks before leaving, while a read-only one closes at once.
        if(!readOnlyFlag)
        {
            // Fills the $MORETEXT$ placeholder in the prompt body with a warning that the drawn
            // signature is not kept.
            String msgToShow = this.getString(R.string.general_quit_save_prompt_body_txt).replace("$MORETEXT$", "Drawn signature won't be saved.\n");
            final QuitSavePromptDialog quitSavePromptDialog = new QuitSavePromptDialog(this, "", msgToShow);

            // Save stores nothing extra here: it leaves the check in place and returns to the
            // summary, and CLEAR_TOP with SINGLE_TOP brings back the summary already on the stack
            // instead of adding a new one.
            quitSavePromptDialog.setOnSaveClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    quitSavePromptDialog.dismissDialog();

                    Intent intent = new Intent(VehicleInventoryActivity.this, VehicleInventorySummary.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);

                    finish();
                }
            });

            // Delete removes the check through the manager before going back, so the summary's
            // onResume rebuilds its list and button text without it.
            quitSavePromptDialog.setOnDeleteClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    quitSavePromptDialog.dismissDialog();
                    VehicleInventoryCheckManager.getInstance().DeleteCheck(CURRENT_INVENTORY_CHECK);

                    Intent intent = new Intent(VehicleInventoryActivity.this, VehicleInventorySummary.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);

                    finish();
                }
            });

            quitSavePromptDialog.show();
        }
        else
        {
            finish();
        }
    }

    @Override
    protected void onPreviousButtonClicked()
    {
        // Previous on the item step means leaving the check; on the sign step it returns to the
        // checklist.
        switch (currentStep)
        {
            case Item:

                QuitInventoryCheck();
                break;

            case Sign:

                currentStep = InventoryStep.Item;
                PopulateInventory();

                break;
        }
    }

    @Override
    protected void onNextButtonClicked()
    {
        if (CURRENT_INVENTORY_CHECK == null)
        {
            showToast("An error has occurred: inventory check is null");
            return;
        }

        switch (currentStep)
        {
            case Item:

                //Validation checks with message
                VehicleInventoryChecklist.currentImageFolder = CURRENT_INVENTORY_CHECK.getImageStorageFolder();

                // Items are read back from storage, so this validates what the checklist has
                // saved, not what is on screen. Each item must be ticked or crossed, and the first
                // item in any other state stops the move with a toast.
                List<VehicleInventoryCheckItemEntity> checkItems = VehicleInventoryCheckItemManager.getInstance().getAllForInventoryCheckId(CURRENT_INVENTORY_CHECK.getVehInvCheckId());

                for(VehicleInventoryCheckItemEntity checkItem : checkItems)
                {
                    if(checkItem.getVehInvCheckItemOutcome() == ThreeStateButton.TriButtonState.TICKED.getTriButtonStateId()
                            || checkItem.getVehInvCheckItemOutcome() == ThreeStateButton.TriButtonState.CROSSED.getTriButtonStateId())
                    {
                        //All items are required to be set
                    }
                    else
                    {
                        showToast("Please make sure all items have been checked before continuing");
                        return;
                    }

                    // An item flagged for forced images needs its first photo, named
                    // "<itemId>_1.jpg", in the check's folder. For example, item 12 needs
                    // 12_1.jpg, and having only 12_2.jpg does not pass.
                    if(checkItem.getVehInvCheckItemForcedImagesChk())
                    {
                        String filename = checkItem.getVehInvCheckItemItemId() + "_1.jpg";
                        File file = new File(VehicleInventoryChecklist.currentImageFolder, filename);

                        if(!file.exists())
                        {
                            showToast("Please make sure that all items with an icon have at least one photo attached");
                            return;
                        }
                    }
                }

                // All items passed, so the screen moves to the signature step.
                currentStep = InventoryStep.Sign;
                PopulateInventory();

                break;

            case Sign:

                // In read-only mode the sign step only closes the screen, with nothing validated,
                // stored or sent.
                if(!readOnlyFlag)
                {
                    // A message returned by the sign view's validation blocks completion and is
                    // shown as a toast.
                    String errorMessage = InventorySignView.ValidateInventorySign();
                    if(errorMessage != "")
                    {
                        showToast(errorMessage);
                        return;
                    }

                    // The sign view copies the signature into the check, then the completion time
                    // is set to now and the check is stored before the report is sent.
                    CURRENT_INVENTORY_CHECK = InventorySignView.RetrieveInventorySign(CURRENT_INVENTORY_CHECK);
                    CURRENT_INVENTORY_CHECK.setVehInvCheckCompletedDateTime(new Date(System.currentTimeMillis()));
                    VehicleInventoryCheckManager.getInstance().createOrUpdate(CURRENT_INVENTORY_CHECK);

                    PdaApp.logToLogFile("Vehicle Inventory completed by driverId - " + getDriverId() + " VehicleId - " + getVehicleId());

                    //Send inventory checklist complete to server
                    try
                    {
                        // The report's second argument is the check id followed by "_". Any
                        // exception from sending or from the due-date update is only logged, and
                        // the screen still finishes.
                        MessageManager.getInstance().sendVehicleInventoryReport(CURRENT_INVENTORY_CHECK, currentCheckId + "_");

                        // When checks are forced, the next due date is the completion time plus
                        // the configured number of days. For example, completion at 10:00 on day D
                        // with 7 days gives 10:00 on day D+7.
                        if (configManager.isVehicleInventoryCheckForced())
                        {
                            //Update due date for next inventory check
                            if(CURRENT_INVENTORY_CHECK.getVehInvCheckCompletedDateTime() != null)
                            {
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(CURRENT_INVENTORY_CHECK.getVehInvCheckCompletedDateTime());
                                calendar.add(Calendar.DATE, configManager.getInventoryCheckDueDays());

                                Date nextDueDt = calendar.getTime();
                                configManager.setVehInventoryCheckDueDt(PdaApp.context, ParseUtils.formatDateTime(nextDueDt), false);
                                PdaApp.logToLogFile("Next inventory check due set to: " + ParseUtils.formatDateTime(nextDueDt, "dd/MM/yy HH:mm"));
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        PdaApp.logToLogFile("Exception onNextButtonClicked(): " + ex.getMessage());
                    }
                }

                // Hides the soft keyboard before closing if a view still holds focus.
                View view = this.getCurrentFocus();
                if (view != null)
                {
                    hideSoftKeyboard(view);
                }

                finish();
                break;
        }
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Clearing first stops items from being duplicated when the menu is rebuilt.
        menu.clear();

        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.inventory_photobtns_menu, menu);

        MenuItem attachphoto = menu.findItem(R.id.vinv_item_attach_photo_btn);

        // Read-only checks lose the attach-photo action but keep view-photo.
        if(readOnlyFlag)
        {
            attachphoto.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Returns true for every item, including ids that match neither case.
        switch (item.getItemId())
        {
            case R.id.vinv_item_attach_photo_btn:
                vinv_item_take_photo_btn_click();
                break;

            case R.id.vinv_item_view_photo_btn:
                vinv_item_view_photo_btn_click();
                break;
        }

        return true;
    }


    /**
     * Finds the first free photo name for the selected item. For example, if 7_1.jpg and 7_2.jpg
     * already exist, the loop settles on 7_3.jpg. The folder and name are kept in static fields of
     * VehicleInventoryChecklist so that onActivityResult can find the file later.
     */
    public void vinv_item_take_photo_btn_click()
    {
        if (PdaApp.hasExternalStorageInstalled())
        {
            if (CURRENT_INVENTORY_CHECK == null)
            {
                showToast("An error has occurred: inventory check is null");
                return;
            }

            VehicleInventoryChecklist.currentImageFolder = CURRENT_INVENTORY_CHECK.getImageStorageFolder();

            VehicleInventoryChecklist.currentImageFileName = VehicleInventoryChecklist.itemId + "_1.jpg";

            int i = 1;

            // find next unused image for this item
            File image = new File(VehicleInventoryChecklist.currentImageFolder, VehicleInventoryChecklist.currentImageFileName);
            while (image.exists()) {
                i++;
                VehicleInventoryChecklist.currentImageFileName = VehicleInventoryChecklist.itemId + "_" + i + ".jpg";
                image = new File(VehicleInventoryChecklist.currentImageFolder, VehicleInventoryChecklist.currentImageFileName);
            }

            // onActivityResult reads the same static folder and file name once a capture succeeds.
            openCameraPreview(this, VehicleInventoryChecklist.currentImageFolder, VehicleInventoryChecklist.currentImageFileName, null);
        }
        else
        {
            showToast("No storage available to save images");
        }
    }

    /**
     * Opens the gallery for the current check and the item last selected in the checklist, passing
     * its id and name.
     */
    public void vinv_item_view_photo_btn_click()
    {
        Intent intent = new Intent(this, InventoryGalleryActivity.class);
        intent.putExtra("com.zalrorix.ptransport.INV_CHECK_ID", currentCheckId);
        intent.putExtra("com.zalrorix.ptransport.INV_CHECKITEM_ID", VehicleInventoryChecklist.itemId);
        intent.putExtra(InventoryGalleryActivity.INVENTORY_ITEM_NAME, VehicleInventoryChecklist.itemName);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Acts only on a successful image capture: it compresses the file just written, adds one
        // to the check's image total for editable checks and stores the check.
        if (requestCode == PdaApp.REQUEST_IMAGE_CAPTURE)
        {
            if (resultCode == RESULT_OK)
            {
                if (CURRENT_INVENTORY_CHECK == null)
                {
                    showToast("An error has occurred: inventory check is null");
                    return;
                }

                File _imageFile = new File(VehicleInventoryChecklist.currentImageFolder, VehicleInventoryChecklist.currentImageFileName);
                ImageUtils.compressImageFile(_imageFile);

                if(!readOnlyFlag)
                {
                    //TODO: This is hacky. Try to get hold of total number of images except for those deleted
                    int _imageCount = CURRENT_INVENTORY_CHECK.getVehInvCheckTotalImages();
                    CURRENT_INVENTORY_CHECK.setVehInvCheckTotalImages(_imageCount + 1);

                    VehicleInventoryCheckManager.getInstance().createOrUpdate(CURRENT_INVENTORY_CHECK);
                }

                // Redraws the checklist so the new photo is reflected on the item.
                if(InventoryChecklistView != null)
                    InventoryChecklistView.PopulateInventoryChecklist(CURRENT_INVENTORY_CHECK, readOnlyFlag);
            }
        }
    }

    /**
     * Clears the drawn signature; InventorySignView exists only after the sign step has been shown
     * in this instance.
     */
    public void vinv_sign_clear_signature_btn_click(View view)
    {
        InventorySignView.ClearSignature();
    }

    //endregion Button Events


    //region Enums

    public enum InventoryStep
    {
        /**
         * Step order: next moves from Item to Sign, and previous moves from Sign back to Item.
         */
        Item,
        Sign
    }

    //endregion Enums


    //region Subviews

    private static VehicleInventoryChecklist InventoryChecklistView;
    /**
     * Static like the checklist view; onCreate sets both to null so each instance builds its own.
     */
    private static VehicleInventorySign InventorySignView;


    //endregion Subviews
}
