/*
 * Shows one job as a list row. The constructors inflate the job_list_item layout into this
 * LinearLayout and cache its child views. SetJobEntity then fills those views from a JobEntity and
 * keeps the entity so GetJobEntity can hand it back. The redeployed driver's name is looked up
 * through the DriverManager singleton when the row is bound, and all dates are formatted by
 * DisplayUtils.
 */
package com.zalrorix.rms.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrorix.rms.R;
import com.zalrorix.rms.dbentities.DriverEntity;
import com.zalrorix.rms.dbentities.JobEntity;
import com.zalrorix.rms.entityManagers.DriverManager;
import com.zalrorix.rms.utils.DisplayUtils;

public class JobListItem extends LinearLayout {

    /**
     * Entity last passed to SetJobEntity and returned by GetJobEntity; it is null until
     * SetJobEntity has been called.
     */
    private JobEntity job;

    private TextView jobNumber;
    private TextView jobOrderNumber;
    private TextView jobListRedeployedTo;
    private TextView jobPrebook;
    private TextView jobListTimeETA;
    private TextView jobListStatus;
    private TextView jobListAccount;
    private TextView jobListloc;
    private TextView jobListVehicle;
    private LinearLayout jobTrailerLyt;

    public JobListItem(Context context) {
        super(context);
        // Inflating with attachToRoot true adds the layout's children to this view. loadViews
        // searches this view's children, so it has to run after this line.
        LayoutInflater.from(context).inflate(R.layout.job_list_item, this, true);
        loadViews();
    }

    public JobListItem(Context context, AttributeSet attr) {
        super(context, attr);
        LayoutInflater.from(context).inflate(R.layout.job_list_item, this, true);
        loadViews();
    }

    public void SetJobEntity(JobEntity jobEntity){

        job = jobEntity;

        // GONE removes the trailer section from the layout rather than just hiding it, so a job
        // without trailer details leaves no empty gap.
        jobTrailerLyt.setVisibility(jobEntity.isHasTrailerDetails() ? VISIBLE : GONE);
        jobNumber.setText("#: " + job.getJobNumber());
        jobOrderNumber.setText(job.getJobOrderNumber());

        if (job.isJobPreBooked()){
            jobPrebook.setVisibility(VISIBLE);
            jobPrebook.setText("PreBooked: " + DisplayUtils.formatDateAsDDMMYYHHMM(
                    job.getJobBookEarliestDateTime()) + " - " + DisplayUtils.formatDateAsHHMM(job.getJobBookLatestDateTime()));
        }

        // A redeployed driver id of -1 means the job was not redeployed. Any other id is resolved
        // to a driver name, and the text falls back to N/A when the manager returns no driver.
        if (job.getRedeployedDriverId() != -1){
            DriverEntity drvE = DriverManager.getInstance().getDriverById(job.getRedeployedDriverId());
            jobListRedeployedTo.setText("Re-deployed To: " + (drvE != null ? drvE.getName() : "N/A"));
            jobListRedeployedTo.setVisibility(VISIBLE);
        } else
            jobListRedeployedTo.setVisibility(GONE);

        jobListTimeETA.setText("Job Time: " + DisplayUtils.formatDateAsDDMMYYHHMM(job.getJobDateTime()) +
                " | ETA: " + DisplayUtils.formatDateAsHHMM(job.getJobsETA()));
        // Underscores in the status name become spaces, so a constant named A_B displays as
        // "Status: A B".
        jobListStatus.setText("Status: " + job.getJobStatus().toString().replace('_', ' '));
        jobListAccount.setText("Account: " + job.getAccountName());
        jobListloc.setText("Location: " + job.getVehicleLocation());
        jobListVehicle.setText("Vehicle: " + job.getVehicleDetails());

    }

    public JobEntity GetJobEntity(){
        return job;
    }

    private void loadViews(){
        jobNumber = (TextView) findViewById(R.id.jobNumber);
        jobOrderNumber = (TextView) findViewById(R.id.jobOrderNo);
        jobListRedeployedTo = (TextView) findViewById(R.id.jobListRedeployedTo);
        jobPrebook = (TextView) findViewById(R.id.jobPrebook);
        jobListTimeETA = (TextView) findViewById(R.id.jobListTimeETA);
        jobListStatus = (TextView) findViewById(R.id.jobListStatus);
        jobListAccount = (TextView) findViewById(R.id.jobListAccount);
        jobListloc = (TextView) findViewById(R.id.jobListloc);
        jobListVehicle = (TextView) findViewById(R.id.jobListVehicle);
        jobTrailerLyt = (LinearLayout) findViewById(R.id.jobTrailerLyt);
    }

}
