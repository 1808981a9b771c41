/*
 * Shows the signed-in driver's jobs in three tabs: live, redeployed and completed. Each tab is
 * backed by its own LinearLayout container. A tab's list is rebuilt from JobsManager when that tab
 * is selected, when the screen resumes, and, for the redeployed tab only, when a redeployed-job
 * update arrives through the observer registered in onCreate and unregistered in onDestroy. Each
 * job becomes a JobListItem. Tapping an item stores that job as PdaApp's current job and opens
 * JobDetailsActivity.
 */
package com.zalrorix.rms.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.R;
import com.zalrorix.rms.dbentities.JobEntity;
import com.zalrorix.rms.entityManagers.JobsManager;
import com.zalrorix.rms.observers.RedeployedJobUpdateObserver;
import com.zalrorix.rms.ui.controls.JobListItem;

import java.util.List;

public class JobListActivity extends BaseActivity implements RedeployedJobUpdateObserver
{
	/**
	 * Tab tags. populateTab switches on these same strings, so every TabSpec tag must equal one of
	 * them.
	 */
	private static final String	LIVE_JOB_LIST			= "Live";
	private static final String	REDEPLOYED_JOB_LIST		= "Redeployed";
	private static final String	COMPLETED_JOB_LIST		= "Completed";

	public JobListActivity()
	{
		super(R.string.job_list_title, true, false, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.job_list);
		// A TabHost found by id must have setup() called before any tab is added.
		getTabHost().setup();
		TabHost.TabSpec tabSpec = getTabHost().newTabSpec(LIVE_JOB_LIST);
		tabSpec.setContent(R.id.live_job_list_container);
		tabSpec.setIndicator(getString(R.string.job_list_live_tab_text));
		getTabHost().addTab(tabSpec);

		tabSpec = getTabHost().newTabSpec(REDEPLOYED_JOB_LIST);
		tabSpec.setContent(R.id.redeployed_job_list_container);
		tabSpec.setIndicator(getString(R.string.job_list_redeployed_tab_text));
		getTabHost().addTab(tabSpec);

		tabSpec = getTabHost().newTabSpec(COMPLETED_JOB_LIST);
		tabSpec.setContent(R.id.completed_job_list_container);
		tabSpec.setIndicator(getString(R.string.job_list_completed_tab_text));
		getTabHost().addTab(tabSpec);
		// Every tab switch rebuilds the newly selected tab from fresh data rather than keeping old
		// views.
		getTabHost().setOnTabChangedListener(tab -> populateCurrentTab());
		// Lets onRedeployedJobUpdate be called. The matching unregister is in onDestroy.
		messageManager.registerRedeployedJobUpdateObserver(this);
	}

	/**
	 * Clears the tab's container, fetches the driver's jobs for that tab and hands both to
	 * populateJobs, which clears the container again before filling it.
	 */
	private void populateTab(String tabName)
	{
		List<JobEntity> jobsList = null;
		LinearLayout jobsContainer = null;
		switch (tabName)
		{
			case LIVE_JOB_LIST:
				((LinearLayout) findViewById(R.id.live_job_list_container)).removeAllViews();
				jobsList = JobsManager.getInstance().getLiveJobsList(getDriverId());
				jobsContainer = (LinearLayout) findViewById(R.id.live_job_list_container);
				break;
			case REDEPLOYED_JOB_LIST:
				((LinearLayout) findViewById(R.id.redeployed_job_list_container)).removeAllViews();
				jobsList = JobsManager.getInstance().getRedeployedJobsList(getDriverId());
				jobsContainer = (LinearLayout) findViewById(R.id.redeployed_job_list_container);
				break;
			case COMPLETED_JOB_LIST:
				((LinearLayout) findViewById(R.id.completed_job_list_container)).removeAllViews();
				jobsList = JobsManager.getInstance().getCompletedJobsList(getDriverId());
				jobsContainer = (LinearLayout) findViewById(R.id.completed_job_list_container);
				break;
		}
		populateJobs(jobsList, jobsContainer);
	}

	private void populateCurrentTab()
	{
		// The tag is one of the three constants set in onCreate.
		String currentTabName = getTabHost().getCurrentTabTag();
		populateTab(currentTabName);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Rebuilding on resume makes the list show job changes made while another screen was in
		// front.
		populateCurrentTab();
	}

	@Override
	protected void onDestroy()
	{
		messageManager.unregisterRedeployedJobUpdateObserver();
		super.onDestroy();
	}

	private TabHost getTabHost()
	{
		return ((TabHost) findViewById(R.id.tabHost));
	}

	private void populateJobs(final List<JobEntity> jobsList, LinearLayout childview)
	{
		// With no driver id nothing is drawn, and the tab stays empty because populateTab has
		// already cleared it.
		if (getDriverId() == null)
			return;
		childview.removeAllViews();
		// A null or empty list leaves the container empty.
		if ((jobsList != null) && (jobsList.size() > 0))
		{
			for (final JobEntity job : jobsList)
			{
				final JobListItem jobItem = new JobListItem(this);
				jobItem.SetJobEntity(job);

				childview.addView(jobItem);

				final LinearLayout backLayout = (LinearLayout) jobItem.findViewById(R.id.job_selector_back_layout);
				final RelativeLayout selectorMainLayout = (RelativeLayout) jobItem
						.findViewById(R.id.job_selector_main_layout);
				// backLayout's height is unknown until layout has run, so the resize waits for a
				// global layout pass.
				ViewTreeObserver vto = backLayout.getViewTreeObserver();
				vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
				{
					@Override
					public void onGlobalLayout()
					{
						// calculate 35dp
						int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, PdaApp.context
								.getResources().getDisplayMetrics());
						FrameLayout.LayoutParams params;

						params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, backLayout
								.getHeight()
								- px);
						params.gravity = Gravity.BOTTOM;

						if ((selectorMainLayout != null) && (backLayout != null))
						{
							selectorMainLayout.setLayoutParams(params);
							// Removing the listener makes the resize run once. setLayoutParams
							// requests a new layout, which would otherwise fire this listener
							// again.
							backLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}
					}
				});
			}
		}

	}

	public void openJob(View view)
	{
		// The clicked view must sit exactly two levels below its JobListItem, or the cast throws
		// ClassCastException.
		JobListItem jobItem = (JobListItem) view.getParent().getParent();
		JobEntity job = jobItem.GetJobEntity();
		// The job goes into app-wide state; the Intent itself carries no job data.
		PdaApp.setCurrentJob(job);

		final Intent intent = new Intent(this, JobDetailsActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onPreviousButtonClicked()
	{
		finish();
	}

	@Override
	protected void onNextButtonClicked()
	{
	}

	@Override
	public void onRedeployedJobUpdate()
	{
		try
		{
			// Called on the UI thread, the rebuild runs at once and its exceptions reach the
			// catch. Called from another thread, it is posted, and later exceptions are not caught
			// here. The redeployed tab is rebuilt even when it is not the visible tab.
			runOnUiThread(() -> populateTab(REDEPLOYED_JOB_LIST));
		}
		catch (Exception ex)
		{
			PdaApp.logToLogFile("Error in onRedeployedJobUpdate: " + Log.getStackTraceString(ex));
		}
	}
}
