/*
 * Shows the driver's running activity and completed activities from DriverActivityManager, and
 * opens DriverActivityMaintActivity: read-only for a tapped completed row, editable from the
 * action button. LoadCurrentActivity stores the running activity in a static field and sets the
 * button caption to start or end. LoadPastActivities rebuilds the row list. Both loads run in
 * onCreate and again in onResume, so the screen refreshes when the maintenance screen closes. The
 * action button is refused while JobsManager reports ongoing jobs for the driver.
 */
package com.zalrorix.rms.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrorix.rms.R;
import com.zalrorix.rms.dbentities.DriverActivityEntity;
import com.zalrorix.rms.entityManagers.DriverActivityManager;
import com.zalrorix.rms.entityManagers.JobsManager;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Shows the driver's current activity and completed activities, and lets the driver start or end an activity
 */
public class DriverActivitiesActivity extends BaseActivity
{
    private LinearLayout driver_activity_past_activities_content;
    private TextView driver_activity_current_details;
    private TextView driver_activity_past_activities_title;
    private Button   driver_activity_action_button;
    /**
     * Static, so it is shared by every instance of this screen; it is refreshed only when
     * getDriverId() is non-null, and the action button reads it to pick the activity id.
     */
    private static DriverActivityEntity CURRENT_DRIVER_ACTIVITY = null;


    public DriverActivitiesActivity()
    {
        super(R.string.driver_activities_title, true, false, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.driver_activities);

        LoadViews();
        LoadCurrentActivity();
        LoadPastActivities();

    }

    @Override
    protected void onResume()
    {
        // onResume also runs right after onCreate, so both loads happen twice on first show; rows
        // are not duplicated because LoadPastActivities removes old rows before adding.
        super.onResume();
        LoadCurrentActivity();
        LoadPastActivities();
    }

    private void LoadViews()
    {
        driver_activity_past_activities_content = (LinearLayout) findViewById(R.id.driver_activity_past_activities_content);
        driver_activity_current_details = (TextView) findViewById(R.id.driver_activity_current_details);
        driver_activity_past_activities_title = (TextView) findViewById(R.id.driver_activity_past_activities_title);
        driver_activity_action_button = (Button) findViewById(R.id.driver_activity_action_btn);

    }

    private void LoadCurrentActivity()
    {
        // With a null driver id nothing is read or changed, so the static field and the texts keep
        // their earlier values.
        if ( this.getDriverId() != null)
        {
            CURRENT_DRIVER_ACTIVITY = DriverActivityManager.getInstance().getCurrentForDriver(this.getDriverId());
            if (CURRENT_DRIVER_ACTIVITY == null) {
                driver_activity_action_button.setText("Start New Activity");
                driver_activity_current_details.setText("");
            } else {
                driver_activity_action_button.setText("End Current Activity");
                // For example, a running activity named Break that started at 09:05 shows as
                // "Break started", then its day/month, then 09:05.
                SimpleDateFormat df =  new SimpleDateFormat("dd/MM HH:mm");
                driver_activity_current_details.setText(CURRENT_DRIVER_ACTIVITY.getActivityName() + " started "+ df.format(CURRENT_DRIVER_ACTIVITY.getDrvActStartDateTime()));
            }
        }
    }

    private void LoadPastActivities()
    {
        List<DriverActivityEntity> pastActivities =  DriverActivityManager.getInstance().getAllCompleteForDriver(this.getDriverId());

        // A null list and an empty list both hide the title and the list; old rows are hidden, not
        // removed.
        if ( pastActivities != null && pastActivities.size() > 0)
        {
            driver_activity_past_activities_title.setVisibility(View.VISIBLE);
            driver_activity_past_activities_content.setVisibility(View.VISIBLE);

            SimpleDateFormat df =  new SimpleDateFormat("dd/MM");
            SimpleDateFormat tf =  new SimpleDateFormat("HH:mm");

            // A 10-pixel dark grey bar heads the list.
            View sep1 = new View(this);
            sep1.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    10));
            sep1.setBackgroundColor(Color.DKGRAY);

            driver_activity_past_activities_content.removeAllViews();
            driver_activity_past_activities_content.addView(sep1);

            for (int t = 0; t < pastActivities.size(); t++)
            {
                // Final, so each row's click listener captures its own entry; the row text reads
                // dd/MM: HH:mm-HH:mm and then the activity name.
                final DriverActivityEntity activity = pastActivities.get(t);
                String txt = df.format(activity.getDrvActStartDateTime()) + ": ";
                txt += tf.format(activity.getDrvActStartDateTime()) + "-" ;
                txt += tf.format(activity.getDrvActEndDateTime()) + " " ;
                txt += activity.getActivityName();

                TextView rowText = new TextView(this);
                rowText.setText(txt);
                rowText.setTextSize(16);
                rowText.setPadding(0,5,0,5);
                rowText.setHorizontalFadingEdgeEnabled(true);
                rowText.setBackgroundColor(Color.LTGRAY);
                rowText.setTextColor(Color.BLACK);

                rowText.setClickable(true);

                rowText.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                       // The row turns yellow before the read-only maintenance screen opens, and
                       // keeps that colour until the list is rebuilt on resume.
                       v.setBackgroundColor(Color.YELLOW);
                       openCompletedActivity(activity.getDrvActId());
                    }
                });
                driver_activity_past_activities_content.addView(rowText);
            }
        }
        else
        {
            driver_activity_past_activities_title.setVisibility(View.GONE);
            driver_activity_past_activities_content.setVisibility(View.GONE);
        }
    }

    private void openCompletedActivity(Integer activityId)
    {
        Intent intent = new Intent(this, DriverActivityMaintActivity.class);
        intent.putExtra("DriverActivityMaintActivity.READ_ONLY", true);
        intent.putExtra("DriverActivityMaintActivity.ACTIVITY_ID", activityId);
        startActivity(intent);
    }


    //-----------------------------------------------------------------------
    // Button Events
    //-----------------------------------------------------------------------
    public void driver_activity_action_btn_click(View view)
    {

        // An exception from the lookups or the launch is caught and dropped, leaving the screen as
        // it was.
        try
        {
            // Any ongoing job blocks both starting and ending an activity; the method returns
            // after the message.
            if (JobsManager.getInstance().doesDriverHaveAnyOngoingJobs(this.getDriverId()))
            {
                showMessageDialog("Unable to start activity",  getResources().getString(R.string.driver_activities_active_jobs));
                return;
            }
            // Re-reads the running activity so the id passed is current: 0 when none runs,
            // otherwise the running activity's id, matching the Start and End captions.
            LoadCurrentActivity();

            Intent intent = new Intent(this, DriverActivityMaintActivity.class);
            intent.putExtra("DriverActivityMaintActivity.READ_ONLY", false);
            intent.putExtra("DriverActivityMaintActivity.ACTIVITY_ID", CURRENT_DRIVER_ACTIVITY == null ? 0 :CURRENT_DRIVER_ACTIVITY.getDrvActId() );
            this.startActivity(intent);

        }
        catch (Exception ex)
        {

        }
    }

    //-----------------------------------------------------------------------
    // Navigation
    //-----------------------------------------------------------------------
    @Override
    public void onBackPressed()
    {
       // Back and Previous both just finish, with no prompt; Next does nothing on this screen.
       finish();
    }

    @Override
    protected void onPreviousButtonClicked()
    {
        finish();
    }

    @Override
    protected void onNextButtonClicked() { }

}
