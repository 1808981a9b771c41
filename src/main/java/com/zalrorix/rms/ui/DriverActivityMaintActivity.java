/*
 * Lets a driver start a new activity, end one in progress, or view a completed one read-only.
 * onCreate takes the activity id and read-only flag from saved state or the intent. It loads the
 * matching entity into the static CURRENT_DRIVER_ACTIVITY, or sets it to null for a new one.
 * PopulateDriverActivity then binds the views, fills the type spinner and sets the controls for
 * one of those three modes. save_activity_button_click validates the picked times and
 * registration, builds or updates that same static entity, persists it through
 * DriverActivityManager, logs it, sends it through MessageManager and closes the screen.
 */
package com.zalrorix.rms.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.R;
import com.zalrorix.rms.dbentities.DriverActivityEntity;
import com.zalrorix.rms.dbentities.DriverActivityTypeEntity;
import com.zalrorix.rms.entityManagers.DriverActivityManager;
import com.zalrorix.rms.entityManagers.DriverActivityTypeManager;
import com.zalrorix.rms.messages.MessageManager;
import com.zalrorix.rms.utils.DisplayUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DriverActivityMaintActivity extends BaseActivity {
    /**
     * Key for the id of the activity to open; a missing extra reads as 0, which means a new
     * activity is being created.
     */
    public static final String ACTIVITY_ID = "DriverActivityMaintActivity.ACTIVITY_ID";
    /**
     * Key for the read-only flag, carried as a boolean in the intent but as 1 or 0 in saved state.
     */
    public static final String READ_ONLY = "DriverActivityMaintActivity.READ_ONLY";

    /**
     * Id of the entity being shown; 0 selects create mode in onCreate.
     */
    private Integer currentActivityId = null;
    /**
     * When true the screen only displays the activity and the save handler returns at once.
     */
    private boolean readOnlyFlag = true;

    /**
     * Null means create mode; otherwise it is the entity being ended or viewed. Being static, it
     * is shared across instances and is reassigned on every onCreate and replaced by a new entity
     * when one is started.
     */
    private static DriverActivityEntity CURRENT_DRIVER_ACTIVITY;

    /**
     * Bound by LoadViews, so they are null until PopulateDriverActivity has run.
     */
    private Spinner activity_spinner;
    private TextView start_time_text;
    private TimePicker start_time_picker;
    private TimePicker end_time_picker;
    private TextView activity_duration_lbl;
    private TextView activity_duration_text;
    private EditText activity_comments_edit;
    private EditText activity_registration_edit;

    private Button save_button;

    public DriverActivityMaintActivity() {
        super(R.string.driver_activity_maint_title, true, false, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The flag is stored as an int 1/0, matching how onCreate decodes it.
        savedInstanceState.putInt(DriverActivityMaintActivity.ACTIVITY_ID, currentActivityId);
        savedInstanceState.putInt(DriverActivityMaintActivity.READ_ONLY, readOnlyFlag ? 1 : 0);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes priority over the intent so a recreated screen keeps the id and mode
        // it had.
        if(savedInstanceState != null) {
            //Restore from saved state
            currentActivityId = savedInstanceState.getInt(DriverActivityMaintActivity.ACTIVITY_ID);
            // Only a stored 1 gives true; any other value means editable.
            readOnlyFlag = savedInstanceState.getInt(DriverActivityMaintActivity.READ_ONLY) == 1;
        } else {
            //Initialize from the intent bundle
            currentActivityId = getIntent().getIntExtra(DriverActivityMaintActivity.ACTIVITY_ID, 0);
            readOnlyFlag = getIntent().getBooleanExtra(DriverActivityMaintActivity.READ_ONLY, false);
        }

        // A nonzero id loads the stored entity; readOnlyFlag then picks between ending it and only
        // viewing it.
        if(0 != currentActivityId) {
            CURRENT_DRIVER_ACTIVITY = DriverActivityManager.getInstance().getDriverActivityById(currentActivityId);
        } else {
            CURRENT_DRIVER_ACTIVITY = null;
            readOnlyFlag = false; //Can't be read-only if we're creating a new one
        }

        // Views are looked up once the layout has been set.
        setContentView(R.layout.driver_activity_maint);
        // Must follow setContentView, since LoadViews looks up views in the layout just set.
        PopulateDriverActivity();
    }

    /**
     * Caches every view reference and switches both pickers to 24-hour display.
     */
    private void LoadViews() {
        activity_spinner = (Spinner) findViewById(R.id.activity_spinner);
        start_time_text = (TextView) findViewById(R.id.start_time_text);
        start_time_picker = (TimePicker) findViewById(R.id.start_time_picker);
        end_time_picker = (TimePicker) findViewById(R.id.end_time_picker);
        activity_duration_lbl = (TextView) findViewById(R.id.activity_duration_lbl);
        activity_duration_text = (TextView) findViewById(R.id.activity_duration_text);
        activity_comments_edit = (EditText) findViewById(R.id.activity_comments_edit);
        activity_registration_edit = (EditText) findViewById(R.id.activity_registration_edit);
        save_button = (Button) findViewById(R.id.save_button);
        start_time_picker.setIs24HourView(true);
        end_time_picker.setIs24HourView(true);
    }

    /**
     * With no activity types the spinner is disabled and finish() is called, but finish only
     * schedules closing, so PopulateDriverActivity still goes on setting up the views.
     */
    private void LoadActivitySpinner() {
        List<DriverActivityTypeEntity> activities = DriverActivityTypeManager.getInstance().getAll();

        if (activities.size() > 0) {
            // ArrayAdapter shows each type entity by its toString text.
            ArrayAdapter<DriverActivityTypeEntity> activitiesAdapter = new ArrayAdapter<DriverActivityTypeEntity>(this, R.layout.spinner_layout, activities);
            activitiesAdapter.setDropDownViewResource(R.layout.spinner_layout_checkbox);
            activity_spinner.setAdapter(activitiesAdapter);
        } else {
            //No activity types available, nothing to maintain
            activity_spinner.setEnabled(false);
            showToast(getString(R.string.driver_activity_maint_no_types_found));
            finish();
        }
    }

    /**
     * Create mode shows the type spinner and start picker, defaulting to now, with the end picker
     * and duration hidden. For an existing activity the start picker is always hidden, and
     * readOnlyFlag decides between an editable end picker and a fully disabled view.
     */
    private void PopulateDriverActivity() {

        LoadViews();
        LoadActivitySpinner();

        if (CURRENT_DRIVER_ACTIVITY == null) {
            activity_spinner.setEnabled(true);
            start_time_text.setVisibility(View.VISIBLE);
            start_time_picker.setVisibility(View.VISIBLE);
            end_time_picker.setVisibility(View.GONE);
            save_button.setVisibility(View.VISIBLE);
            activity_duration_lbl.setVisibility(View.GONE);
            activity_duration_text.setVisibility(View.GONE);
            activity_comments_edit.setText("");
            activity_registration_edit.setText("");
            save_button.setText("Start Activity");
            activity_spinner.setEnabled(true);
            activity_comments_edit.setEnabled(true);
            //set default time to now
            setTimeInTimePicker(start_time_picker, new Date());
            start_time_text.setText("Set Start Time:");
        } else {
            // Filled even though the picker is hidden afterwards, because the save handler still
            // reads this picker and compares its time with the end time.
            if (null != CURRENT_DRIVER_ACTIVITY.getDrvActStartDateTime()) {
                setTimeInTimePicker(start_time_picker, CURRENT_DRIVER_ACTIVITY.getDrvActStartDateTime());
            }
            activity_duration_lbl.setVisibility(View.VISIBLE);
            activity_duration_text.setVisibility(View.VISIBLE);
            start_time_text.setText("Start Time:" + DisplayUtils.formatDateAsHHMM(CURRENT_DRIVER_ACTIVITY.getDrvActStartDateTime()) + "  |  Set End Time:");

            // A type id of -1 leaves the spinner on its default first row; otherwise the row whose
            // type id matches is selected, and the first row stays selected if none matches.
            if (CURRENT_DRIVER_ACTIVITY.getDrvActTypeId() != -1) {
                for (int i = 0; i < activity_spinner.getCount(); i++) {
                    DriverActivityTypeEntity activity_type = (DriverActivityTypeEntity) activity_spinner.getItemAtPosition(i);
                    if (activity_type.getId() == CURRENT_DRIVER_ACTIVITY.getDrvActTypeId()) {
                        activity_spinner.setSelection(i);
                        break;
                    }
                }
            }
            //use the stored end time, or default to now
            if (null != CURRENT_DRIVER_ACTIVITY.getDrvActEndDateTime()) {
                setTimeInTimePicker(end_time_picker, CURRENT_DRIVER_ACTIVITY.getDrvActEndDateTime());
            } else {
                setTimeInTimePicker(end_time_picker, new Date());
            }

            //Are we working with an activity that has already been completed and is open just so we can view details?
            if (readOnlyFlag) {
                start_time_text.setVisibility(View.VISIBLE);
                start_time_picker.setVisibility(View.GONE);
                end_time_picker.setVisibility(View.GONE);
                //Disable controls
                activity_spinner.setEnabled(false);
                activity_comments_edit.setEnabled(false);
                activity_registration_edit.setEnabled(false);
                save_button.setVisibility(View.GONE);
                start_time_text.setText("Start Time:" + DisplayUtils.formatDateAsHHMM(CURRENT_DRIVER_ACTIVITY.getDrvActStartDateTime()) + "  |  End Time:" + DisplayUtils.formatDateAsHHMM(CURRENT_DRIVER_ACTIVITY.getDrvActEndDateTime()));
            } else {
                activity_spinner.setEnabled(false); //disable activity selection and activity start time for ended activities
                start_time_picker.setVisibility(View.GONE);
                end_time_picker.setVisibility(View.VISIBLE);
                activity_comments_edit.setEnabled(true);
                activity_registration_edit.setEnabled(true);
                save_button.setVisibility(View.VISIBLE);
                save_button.setText("End Activity");

                // Each change writes the picked time into the entity's end time so the duration
                // text updates at once; the entity is persisted only by the save handler.
                end_time_picker.setOnTimeChangedListener((view, hourOfDay, minute) -> {
                    if (CURRENT_DRIVER_ACTIVITY != null) {
                        TextView t = (TextView) findViewById(R.id.activity_duration_text);
                        CURRENT_DRIVER_ACTIVITY.setDrvActEndDateTime(getTimeFromTimePicker(end_time_picker));
                        t.setText(CURRENT_DRIVER_ACTIVITY.getActivityDurationText());
                    }
                });
            }

            // The duration is whatever the entity computes from its current start and end times.
            activity_duration_text.setText(CURRENT_DRIVER_ACTIVITY.getActivityDurationText());
            activity_comments_edit.setText(CURRENT_DRIVER_ACTIVITY.getDrvActComments());
            activity_registration_edit.setText(CURRENT_DRIVER_ACTIVITY.getDrvActRegistration());
        }
    }

    /**
     * Clearing focus commits a value being typed into the picker before it is read. The result is
     * today's date at the picked hour and minute with seconds and milliseconds zeroed, e.g. a
     * 14:05 pick gives today 14:05:00.000. A time later than the current clock therefore always
     * lands later today.
     */
    private Date getTimeFromTimePicker(TimePicker timePicker) {
        timePicker.clearFocus();
        int hour = timePicker.getHour();
        int minute = timePicker.getMinute();

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        return cal.getTime();
    }

    /**
     * Copies only the hour and minute of the date into the picker; the day is dropped.
     */
    private void setTimeInTimePicker(TimePicker timePicker, Date d) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);

        timePicker.setHour(cal.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(cal.get(Calendar.MINUTE));
    }

    /**
     * Both pickers are read whatever the mode, but in create mode only the start is used and in
     * end mode the hidden start picker serves only the equality check.
     */
    public void save_activity_button_click(View v) {

        if (readOnlyFlag) {
            return; //In read only mode
        }

        String message = "";

        //Grab the start/end times from the time pickers so they can be validated
        Date start_time = getTimeFromTimePicker(start_time_picker);
        Date end_time = getTimeFromTimePicker(end_time_picker);

        //do we have to create a new activity or do we have to update an existing one (ending a currently active one)
        if (CURRENT_DRIVER_ACTIVITY == null) {
            //Lets also check that the start time selected isn't in the future
            if (start_time.after(new Date())) {
                showMessageDialog("Invalid Information", getString(R.string.driver_activity_maint_time_in_future_validation));
                return;
            }

            // Null when the spinner has no adapter items or nothing is selected.
            DriverActivityTypeEntity selectedActivity = (DriverActivityTypeEntity) activity_spinner.getSelectedItem();

            if (selectedActivity == null) {
                showMessageDialog("Invalid Information", getString(R.string.driver_activity_maint_please_select_activity));
                return;
            }

            // The registration is required only when the chosen type demands it; a value of spaces
            // passes, since isEmpty checks only the length.
            if (selectedActivity.isMustHaveRegistration() && (activity_registration_edit.getText().toString() == "" || activity_registration_edit.getText().toString().isEmpty())) {
                showMessageDialog("Missing Information", getString(R.string.driver_activity_must_have_registration));
                return;
            }

            // The new entity has no end time, which later marks it as started rather than
            // completed. The registration rule is copied from the type so the end-mode check needs
            // no type lookup.
            CURRENT_DRIVER_ACTIVITY = new DriverActivityEntity();
            CURRENT_DRIVER_ACTIVITY.setDrvActTypeId(selectedActivity.getId());
            CURRENT_DRIVER_ACTIVITY.setDrvActMustHaveRegistration(selectedActivity.isMustHaveRegistration());
            CURRENT_DRIVER_ACTIVITY.setDrvActDriverId(this.getDriverId());
            CURRENT_DRIVER_ACTIVITY.setDrvActStartDateTime(start_time);
            message = getString(R.string.driver_activities_started);

        } else {
            //Lets also check that the end time selected isn't in the future
            if (end_time.after(new Date())) {
                showMessageDialog("Invalid Information", getString(R.string.driver_activity_maint_time_in_future_validation));
                return;
            }

            // Rejects a zero-length or reversed span. For example, with a stored start of
            // 09:00:30, the start picker reads 09:00:00 today, so picking 09:00 as the end matches
            // it and is refused.
            if (start_time.equals(end_time) || CURRENT_DRIVER_ACTIVITY.getDrvActStartDateTime().after(end_time)) {
                showMessageDialog("Invalid Information", getString(R.string.driver_activity_maint_duration_validation));
                return;
            }

            if (CURRENT_DRIVER_ACTIVITY.isDrvActMustHaveRegistration() && (activity_registration_edit.getText().toString() == "" || activity_registration_edit.getText().toString().isEmpty())) {
                showMessageDialog("Missing Information", getString(R.string.driver_activity_must_have_registration));
                return;
            }

            // Recorded on the entity before it is persisted below.
            CURRENT_DRIVER_ACTIVITY.setDrvActEndDateTime(end_time);

            // Check that the end time isn't before the start time and fail if necessary.
            if (CURRENT_DRIVER_ACTIVITY.getDrvActStartDateTime().after(CURRENT_DRIVER_ACTIVITY.getDrvActEndDateTime())) {
                showMessageDialog("Invalid  Information", getString(R.string.driver_activity_maint_time_validation));
                return;
            }

            message = getString(R.string.driver_activities_ended);
        }

        // Comments and registration are taken from the fields in both modes just before storing.
        CURRENT_DRIVER_ACTIVITY.setDrvActComments(activity_comments_edit.getText().toString());
        CURRENT_DRIVER_ACTIVITY.setDrvActRegistration(activity_registration_edit.getText().toString());
        // Saved locally before the server message, so the record is kept even if sending fails.
        DriverActivityManager.getInstance().createOrUpdate(CURRENT_DRIVER_ACTIVITY);
        showToast(message);

        // A null end time can only come from create mode; ending always sets one first.
        if (CURRENT_DRIVER_ACTIVITY.getDrvActEndDateTime() == null) {
            PdaApp.logToLogFile("Driver Activity " + CURRENT_DRIVER_ACTIVITY.getActivityName() + " started " + "by driverId - " + this.getDriverId());
        } else {
            PdaApp.logToLogFile("Driver Activity " + CURRENT_DRIVER_ACTIVITY.getActivityName() + " completed " + "by driverId - " + this.getDriverId());
        }

        //send message to server
        try {
            MessageManager.getInstance().sendDriverActivityMessage(CURRENT_DRIVER_ACTIVITY);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //hide the keyboard
        View view = this.getCurrentFocus();
        if (view != null) {
            hideSoftKeyboard(view);
        }

        // Leaving is the last step after a successful save.
        QuitDriverActivity();
    }

    @Override
    public void onBackPressed() {
        // Back and Previous both close the screen without saving; Next is ignored.
        QuitDriverActivity();
    }

    @Override
    protected void onPreviousButtonClicked() {
        QuitDriverActivity();
    }

    @Override
    protected void onNextButtonClicked() {
        //Do nothing
    }

    private void QuitDriverActivity() {
        finish();
    }
}
