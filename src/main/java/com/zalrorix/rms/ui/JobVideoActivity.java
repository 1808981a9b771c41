/*
 * Lets the user record one video for the current job, then follows that video's upload record as
 * it moves from New through Taken, Transcoding, ReadyToSend and Sending to Sent or Failed.
 * populate loads or creates the AmazonS3UploadEntity for the job and sets the title, status text,
 * progress bar and player for its status. It also starts a background thread that calls populate
 * again on the UI thread every two seconds. Recording hands a FileProvider URI to the camera app,
 * and its result marks the record Taken and notifies AmazonFileUploader. onStop stops the timer,
 * and populate restarts it when called from onRestart.
 */
package com.zalrorix.rms.ui;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.FileProvider;

import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.R;
import com.zalrorix.rms.config.ConfigManager;
import com.zalrorix.rms.dbentities.AmazonS3UploadEntity;
import com.zalrorix.rms.dbentities.JobEntity;
import com.zalrorix.rms.entityManagers.AmazonS3UploadManager;
import com.zalrorix.rms.enums.FileUploadStatus;
import com.zalrorix.rms.services.AmazonFileUploader;
import com.zalrorix.rms.services.MessageManagerService;

import java.util.Date;

public class JobVideoActivity extends BaseActivity {

	TextView jvc_title_text;
	Button jvc_record_btn;
	VideoView videoview;
	TextView statusTextView;
	ProgressBar progressBar;
	/**
	 * This is reassigned on each populate call, so it reflects the record as it was last read,
	 * which happens every two seconds while the timer runs.
	 */
	AmazonS3UploadEntity currentJobFile = null;
	Thread timerThread;
	MediaController mediaController;
	/**
	 * Set once the player has been given the transcoded file, so later refreshes do not reload the
	 * video and restart playback.
	 */
	Boolean videoInitDone = false;
	FrameLayout jvc_videoviewframe;
	
	public JobVideoActivity() {
		super(R.string.job_details_video_title, true, false, false);
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {

    	AmazonFileUploader.getInstance().notifyFileUploader();
    	
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.job_video_activity);
        
        jvc_record_btn = (Button)findViewById(R.id.jvc_record_btn);
        videoview = (VideoView) findViewById(R.id.jvc_videoview);

        jvc_title_text = (TextView)findViewById(R.id.jvc_title_text);
        progressBar = (ProgressBar) findViewById(R.id.jvc_progressBar);
        statusTextView = (TextView) findViewById(R.id.jvc_status_text);
        jvc_videoviewframe = (FrameLayout) findViewById(R.id.jvc_videoviewframe);
        
        mediaController = new MediaController(this);
        mediaController.setAnchorView(videoview);
        videoview.setMediaController(mediaController);
        
        populate();
        
        
       
    }
	
	/**
	 * Starts at most one refresh thread: while timerThread is set, further calls do nothing, which
	 * matters because populate calls this on every refresh. The thread sleeps 2000 ms and then
	 * queues populate on the UI thread, repeating until it is interrupted; an interrupt during the
	 * sleep ends the loop through the caught exception.
	 */
	private void startUpdateTimer(){
    	if (timerThread==null){
	    	timerThread = new Thread() {
	    	    @Override
	    	    public void run() {
	    	       try {
	    	           while (!isInterrupted()) {
	    	               Thread.sleep(2000);
	    	               runOnUiThread(new Runnable() {
	    	                    @Override
	    	                    public void run() {
	    	                    	populate();
	    	                    }
	    	               });
	    	           }
	    	       } catch (InterruptedException e) {
	    	       }
	    	    }
	    	 };

	    	 timerThread.start(); 
    	}
    }

	/**
	 * Clearing the field lets the next startUpdateTimer call create a fresh thread, since an
	 * interrupted thread is not reused.
	 */
	private void stopUpdateTimer(){
		if (timerThread!=null){
			if (!timerThread.isInterrupted()){
				timerThread.interrupt();
			}
			timerThread = null;
		}
	}
	
    /**
     * Does nothing without a current job. A job with no upload record gets a new one built from
     * its send id, vehicle registration and account id, so the first visit shows the New layout.
     */
    private void populate(){
    	JobEntity j = PdaApp.getCurrentJob();
    	
    	if (j!=null){
    		
    		currentJobFile = AmazonS3UploadEntity.getForJobSendId(j.getJobSendId());
    		
    		if (currentJobFile==null){
    			currentJobFile =AmazonS3UploadEntity.createNewForJobSendId(j.getJobSendId(), j.getJobVehicleReg(), j.getJobVcrfAccountId());
    		}
    		
    			
    			// Only New shows the record button, and only New leaves the refresh timer off.
    			// Every other status keeps polling, including Sent and Failed.
    			switch (currentJobFile.getJobFileUploadStatus()){
    			case New:
    					jvc_title_text.setText("Take video using the button below.\nOnly 1 video can be taken per job");
    					jvc_record_btn.setVisibility(View.VISIBLE);
    					statusTextView.setVisibility(View.INVISIBLE);
    					progressBar.setVisibility(View.INVISIBLE);
    					jvc_videoviewframe.setVisibility(View.INVISIBLE);
    					break;
    			case Taken:
					jvc_title_text.setText("Video has already been taken for this job.\nStatus: Waiting to process");
						jvc_record_btn.setVisibility(View.GONE);
						statusTextView.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.INVISIBLE);
						jvc_videoviewframe.setVisibility(View.INVISIBLE);
						startUpdateTimer();
						break;
    			case Transcoding:
    					jvc_title_text.setText("Video has been taken for this job.");
    					jvc_record_btn.setVisibility(View.GONE);
						statusTextView.setText("Processing Video");
						statusTextView.setVisibility(View.VISIBLE);
						// Progress comes from the uploader's shared percentage fields rather than
						// from the record, and passing true animates the change.
						progressBar.setProgress(AmazonFileUploader.getInstance().currentFileTranscodePercentage, true);
						progressBar.setVisibility(View.VISIBLE);
						jvc_videoviewframe.setVisibility(View.INVISIBLE);
						startUpdateTimer();
						break;
    			case ReadyToSend:
	    				jvc_title_text.setText("Video has been taken for this job.");
	    				jvc_record_btn.setVisibility(View.GONE);
	    				statusTextView.setText("Waiting to send");
	    				
	    				// When video uploads are limited to unmetered networks and the device is
	    				// on a metered one, this replaces the waiting text with a request to join
	    				// WiFi.
	    				if (ConfigManager.getInstance().getUploadVideoVcrfOnUnmeteredConnectionsOnly(this)
	    						&&MessageManagerService.isOnMeteredConnection())
	    					statusTextView.setText("Your device is set to upload only on WiFi.\nPlease connect to Wifi to send");
	    				
	    				statusTextView.setVisibility(View.VISIBLE);
	    				progressBar.setVisibility(View.INVISIBLE);
	    				jvc_videoviewframe.setVisibility(View.VISIBLE);
	    				
	    				startUpdateTimer(); 	
	    				break;
    			case Sending:
    					jvc_title_text.setText("Video has been taken for this job.");
    					jvc_record_btn.setVisibility(View.GONE);
						statusTextView.setText("Uploading Video");
						statusTextView.setVisibility(View.VISIBLE);
						progressBar.setProgress(AmazonFileUploader.getInstance().currentFileUploadPercentage, true);
						progressBar.setVisibility(View.VISIBLE);
						jvc_videoviewframe.setVisibility(View.VISIBLE);
						startUpdateTimer();
						break;
    			case Sent:
    					jvc_title_text.setText("Video has already been taken and uploaded for this job.");
    					jvc_record_btn.setVisibility(View.GONE);
    					statusTextView.setVisibility(View.INVISIBLE);
					progressBar.setVisibility(View.INVISIBLE);
					jvc_videoviewframe.setVisibility(View.VISIBLE);
    				startUpdateTimer();
    					break;
    			case Failed:
    					jvc_title_text.setText("Upload of videa has failed, please contact Northwind Support");
    					jvc_record_btn.setVisibility(View.GONE);
    					statusTextView.setVisibility(View.INVISIBLE);
					progressBar.setVisibility(View.INVISIBLE);
					jvc_videoviewframe.setVisibility(View.INVISIBLE);
					startUpdateTimer();
					break;
    			
    			}
    			
    			
    			// Playback is prepared only when the status is past Transcoding (ReadyToSend,
    			// Sending, Sent or Failed) and only if it has not been done already. If the
    			// transcoded file is missing, the error text is shown and the check is retried on
    			// the next refresh.
    			if (!videoInitDone 
						&&!currentJobFile.getJobFileUploadStatus().equals(FileUploadStatus.New)
						&&!currentJobFile.getJobFileUploadStatus().equals(FileUploadStatus.Taken)
						&&!currentJobFile.getJobFileUploadStatus().equals(FileUploadStatus.Transcoding) 
						){
    				
    				if (currentJobFile.getTranscodedPath().exists()){
    					videoInitDone = true;
    					// The file is passed to the player as a FileProvider content URI, not a
    					// file path. The authority string must match the provider that the app
    					// declares.
    					Uri fileUri=FileProvider.getUriForFile(PdaApp.context, "com.zalrorix.rms.fileProvider", currentJobFile.getTranscodedPath());
    	                videoview.setVideoURI(fileUri);
    	                
    	                videoview.setOnPreparedListener (new MediaPlayer.OnPreparedListener() {
	    					
	    					@Override
	    					public void onPrepared(MediaPlayer mp) {
	    						mediaController.show(0);
	    					}
	    				});
    				}
    				else {
    					jvc_title_text.setText("Unable to load the video file for this job, it may have been manually deleted");
    					statusTextView.setVisibility(View.GONE);
    				}
    			}
    	
    		
    		
    	}
    }
    
    /**
     * This relies on populate having set currentJobFile, which only happens when there is a
     * current job. The camera writes to the record's getPath file, not to the transcoded path.
     * Quality 1 asks for high quality, and the recording is capped at 120 seconds.
     */
    public void record_video_btn_click(View v){
    	
    	Intent videoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    	Uri fileUri=FileProvider.getUriForFile(PdaApp.context, "com.zalrorix.rms.fileProvider", currentJobFile.getPath());
        videoIntent.putExtra (MediaStore.EXTRA_OUTPUT , fileUri);
        videoIntent.putExtra (MediaStore.EXTRA_VIDEO_QUALITY, 1);
        videoIntent.putExtra (MediaStore.EXTRA_DURATION_LIMIT, 120);
        startActivityForResult (videoIntent, PdaApp.REQUEST_VIDEO_CAPTURE);
    }
    
    
    @Override
    protected void onRestart() {
    	super.onRestart();
    	// onStop cleared the timer, so this refresh restarts it for any status other than New.
    	populate();
    }

    @Override
    protected void onStop() {
    	// Stops the refresh thread so it does not keep calling populate on a hidden screen.
    	stopUpdateTimer();
    	if (videoview.isPlaying()){
    		videoview.stopPlayback();
    	}
    	super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)  {
      if (requestCode == PdaApp.REQUEST_VIDEO_CAPTURE){
         if (resultCode == RESULT_OK){
          
        	  try {
					
        		PdaApp.logToLogFile("Video taken: " + currentJobFile.getPath().getPath());
        		
  				// The status and time are set on the record that was loaded before recording, then
  				// saved with CreateOrUpdate. The uploader is notified only after the save.
  				currentJobFile.setJobFileUploadStatus(FileUploadStatus.Taken);
  				currentJobFile.setCreatedDateTime(new Date(System.currentTimeMillis()));
  				
  				AmazonS3UploadManager.getInstance().CreateOrUpdate(currentJobFile);
  				AmazonFileUploader.getInstance().notifyFileUploader();
  				android.os.Handler handler = new android.os.Handler();
  				
  				// populate is posted to the main thread's queue instead of being called here, so
  				// the refresh runs after this callback returns.
  				handler.postDelayed(new Runnable() {
 		           public void run() {
 		        	  populate();
 		           }
  				}, 1);
  				
  			} catch (Exception e) {
  				// Any failure is only written to the log file, and the user sees no message.
  				PdaApp.logToLogFile("Failed to create video file upload record - "  + Log.getStackTraceString(e));
  			}
           
         } 

      } 
    }
    
    @Override
    public void onBackPressed() {
    	finish();
    }

	@Override
	protected void onPreviousButtonClicked() {
		finish();
	}

	@Override
	protected void onNextButtonClicked() {
		// Do nothing
	}
	
	
}
