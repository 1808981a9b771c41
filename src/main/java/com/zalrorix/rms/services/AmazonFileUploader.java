/*
 * A single background thread that shrinks queued videos by transcoding them and uploads them to
 * Amazon S3, then reports each finished upload onward. getInstance hands out one shared object,
 * and initialize must set the service and driver before start, because run ends at once without
 * the service. run then blocks on a shared lock and wakes on notifyFileUploader calls or a
 * one-minute timer. On each wake it starts a transcode of the next waiting file and an upload of
 * the next ready file. Both finish asynchronously in listeners that persist the entity's status,
 * and their completion handlers notify the lock so the next file need not wait for the timer.
 */
package com.zalrorix.rms.services;

import android.util.Log;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.config.ConfigManager;
import com.zalrorix.rms.dbentities.AmazonS3UploadEntity;
import com.zalrorix.rms.entityManagers.AmazonS3UploadManager;
import com.zalrorix.rms.enums.FileUploadStatus;
import com.zalrorix.rms.messages.MessageManager;
import com.otaliastudios.transcoder.Transcoder;
import com.otaliastudios.transcoder.TranscoderListener;
import com.otaliastudios.transcoder.strategy.DefaultVideoStrategy;

import java.io.File;
import java.sql.SQLException;
import java.util.Timer;
import java.util.TimerTask;

public class AmazonFileUploader extends Thread
{
    /**
     * Shared instance. stop clears it so the next getInstance builds a fresh thread, since a Java
     * Thread object cannot be started twice.
     */
    private static AmazonFileUploader instance;

    private MessageManagerService ptsService;
    private boolean running;
    private Integer driverId;
    private Timer fileUploadTimer = null;
    /**
     * Progress of the current transcode as a whole percent from 0 to 100, public so other code can
     * read it. It is reset to 0 when a transcode completes or fails.
     */
    public int currentFileTranscodePercentage = 0;
    /**
     * Upload progress as a whole percent. It is set to -1 once an upload completes or fails.
     */
    public int currentFileUploadPercentage = 0;

    private AmazonFileUploader()
    {
    }

    /**
     * Synchronized lazy creation, so concurrent first callers get the same object.
     */
    public static synchronized AmazonFileUploader getInstance()
    {
        if (instance == null)
        {
            instance = new AmazonFileUploader();
        }

        return instance;
    }

    /**
     * Must be called before start(), otherwise run sees a null service and stops. driverId is
     * passed on when a finished upload is reported to RMS.
     */
    public void initialize(MessageManagerService service, Integer drvId)
    {
        this.ptsService = service;
        this.driverId = drvId;
    }

    @Override
    public void run()
    {
        try
        {
            if (ptsService == null)
            {
                PdaApp.logToLogFile("Unable to start Amazon file uploader task, service not initialized yet.");
                instance.stop(2000);
                return;
            }

            PdaApp.logToLogFile("Starting amazon file uploader Task");
            running = true;
            // The timer task and notifyFileUploader notify this same object, so waiting on it
            // keeps the thread idle between checks.
            Object lock = MessageManagerService.getAmazonFileUploaderLock();
            AmazonS3UploadManager amazonS3UploadManager = AmazonS3UploadManager.getInstance();
            // The timer starts before the loop, so wakes arrive even if nothing else ever calls
            // notifyFileUploader.
            startTimer();

            // Spin in a loop processing any files waiting to be transcoded or uploaded
            while (running)
            {
                synchronized (lock)
                {
                    // An InterruptedException from this wait is outside the inner try, so an
                    // interrupt from stop leaves the loop and ends run.
                    lock.wait();
                }

                try
                {
                    // New work is only begun when the manager reports no file as currently
                    // processing.
                    if (!amazonS3UploadManager.isAnyFileCurrentlyProcessing())
                    {
                        AmazonS3UploadEntity fileUploadEntity = amazonS3UploadManager.getNextFileToTranscode();
                        if (fileUploadEntity != null)
                        {
                            // This returns once the transcode has been started; the file's status
                            // changes later in the listener.
                            transcodeFile(fileUploadEntity);
                        }

                        fileUploadEntity = amazonS3UploadManager.getNextFileToUpload();
                        if (fileUploadEntity != null)
                        {
                            // The upload is postponed when offline, or when the unmetered-only
                            // setting is on and the connection is metered. Nothing here changes
                            // the file's status.
                            if (!MessageManagerService.isOnline() ||
                                    (
                                            ConfigManager.getInstance().getUploadVideoVcrfOnUnmeteredConnectionsOnly(PdaApp.context) &&
                                            (
                                                    ConfigManager.getInstance().getUploadVideoVcrfOnUnmeteredConnectionsOnly(PdaApp.context) &&
                                                    MessageManagerService.isOnMeteredConnection()
                                            )
                                    )
                            )
                            {
                                PdaApp.logToLogFile("Amazon upload for file " + fileUploadEntity.getFileName() + " postponed as we are on a metered connection");
                            }
                            else
                            {
                                uploadFile(fileUploadEntity);
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    // A failure for one file is logged, and the loop goes back to waiting for the
                    // next wake.
                    PdaApp.logToLogFile("Amazon upload file: Failed to process unsent message:\\n" + Log.getStackTraceString(e));
                }
            }
        }
        catch (InterruptedException e)
        {
            // Do nothing.
            // InterruptedException is thrown when this thread is in a wait state and stop() is called from another thread
        }
        catch (Exception e)
        {
            PdaApp.logToLogFile("Error in amazon file uploader:\\n" + Log.getStackTraceString(e));
        }

        // Reached after an interrupt from stop or after an unexpected error.
        PdaApp.logToLogFile("Amazon file uploader Task finished");
    }

    private void transcodeFile(final AmazonS3UploadEntity fileUploadEntity)
    {
        // Mark the file as being transcoded
        fileUploadEntity.setJobFileUploadStatus(FileUploadStatus.Transcoding);
        // The Transcoding status is persisted before the transcode starts, so the record shows
        // work in progress until a listener changes it.
        AmazonS3UploadManager.getInstance().CreateOrUpdate(fileUploadEntity);

        // Configure the default video strategy as 720 x 1080
        DefaultVideoStrategy strategy = DefaultVideoStrategy.atMost(720, 1080).build();

        currentFileTranscodePercentage = 0;

        PdaApp.logToLogFile("Transcoding file: " + fileUploadEntity.getPath() + " into " + fileUploadEntity.getTranscodedPath());

        // Reads the original path and writes to the entity's transcoded path; transcode() starts
        // the work, and the listener below reports progress and the outcome.
        Transcoder.into(fileUploadEntity.getTranscodedPath().getPath())
                .addDataSource(fileUploadEntity.getPath().getPath())
                .setVideoTrackStrategy(strategy)
                .setListener(new TranscoderListener()
                {
                    public void onTranscodeProgress(double progress)
                    {
                        // progress runs from 0 to 1; for example, 0.437 gives a floor of 43.0,
                        // shown as 43.
                        double floor = Math.floor(progress * 100);
                        currentFileTranscodePercentage = (int)floor;

                        // Only log when the whole percentage changes
                        if (floor != fileUploadEntity.transcodeProgress)
                        {
                            // Keeping the last logged value on the entity limits logging to once
                            // per whole percent.
                            fileUploadEntity.transcodeProgress = floor;
                            PdaApp.logToLogFile("Transcode Progress: " + floor + "%");
                        }
                    }

                    public void onTranscodeCompleted(int successCode)
                    {
                        // Stop showing the file transcode progress bar
                        currentFileTranscodePercentage = 0;

                        // Not needed: the output file was made but no video written into it, so
                        // it goes and uploadFile() sends the original.
                        if (successCode == Transcoder.SUCCESS_NOT_NEEDED)
                            fileUploadEntity.getTranscodedPath().delete();

                        // Mark the video as ready to send to Amazon - it will be picked up by the AmazonFileUploaderThread
                        fileUploadEntity.setJobFileUploadStatus(FileUploadStatus.ReadyToSend);
                        // The status is saved as ReadyToSend whether or not transcoded output was
                        // kept; uploadFile sends whichever file exists.
                        AmazonS3UploadManager.getInstance().CreateOrUpdate(fileUploadEntity);

                        PdaApp.logToLogFile("Transcode Completed, queuing file" + fileUploadEntity.getTranscodedPath().getPath() + " to send");

                        // Delete the original video file and notify the file uploader
                        if (successCode != Transcoder.SUCCESS_NOT_NEEDED)
                            fileUploadEntity.getPath().delete();
                        // Wakes the run loop at once so the upload starts without waiting for the
                        // one-minute timer.
                        AmazonFileUploader.getInstance().notifyFileUploader();
                    }

                    public void onTranscodeCanceled()
                    {
                    }

                    public void onTranscodeFailed(Throwable exception)
                    {
                        // Stop showing the file transcode progress bar
                        currentFileTranscodePercentage = 0;
                        PdaApp.logToLogFile("Transcode of video file " + fileUploadEntity.getFileName() + " Failed with the following exception: " + exception.getMessage());

                        // Delete anything that might have been written to disk
                        if (fileUploadEntity.getTranscodedPath().exists())
                        {
                            // Removing partial output makes uploadFile fall back to the original,
                            // because it only uses the transcoded path when that file exists.
                            fileUploadEntity.getTranscodedPath().delete();
                        }

                        // Revert this file status to ready to send so that the original file gets uploaded
                        fileUploadEntity.setJobFileUploadStatus(FileUploadStatus.ReadyToSend);
                        AmazonS3UploadManager.getInstance().CreateOrUpdate(fileUploadEntity);

                        // Send the original non-compressed video to the server
                        PdaApp.logToLogFile("Reverting to sending original video");
                    }
                }).transcode();
    }

    private AmazonS3 getS3Client()
    {
        // A new client is built on each call from the access and secret keys held in
        // configuration, with the region fixed to EU_WEST_2.
        AmazonS3Client s3Client = new AmazonS3Client(
                new BasicAWSCredentials(ConfigManager.getInstance().getVCRFAWSAccessKey(), ConfigManager.getInstance().getVCRFAWSSecretKey()),
                Region.getRegion(Regions.EU_WEST_2));
        s3Client.setRegion(Region.getRegion(Regions.EU_WEST_2));
        return s3Client;
    }

    private TransferUtility getS3TransferUtility()
    {
        // The transfer utility needs the application context as well as the client; a new one is
        // built on every call.
        TransferUtility transferUtility = TransferUtility.builder()
                .s3Client(getS3Client())
                .context(PdaApp.context)
                .build();
        return transferUtility;
    }

    private void uploadFile(final AmazonS3UploadEntity fileUploadEntity)
    {
        // Cancels any upload transfers still held by the transfer service, so earlier unfinished
        // uploads do not run alongside this one.
        getS3TransferUtility().cancelAllWithType(TransferType.UPLOAD);

        File fileToUpload = fileUploadEntity.getTranscodedPath();
        // Falls back to the original file when no transcoded output exists, for example after
        // transcoding was not needed or failed.
        if (!fileToUpload.exists())
        {
            fileToUpload = fileUploadEntity.getPath();
        }

        if (!fileToUpload.exists())
        {
            // With neither file on disk there is nothing to send, so the entry is marked completed
            // instead of being attempted.
            fileUploadEntity.markFileAsCompleted();
            return;
        }

        // The entity is marked Sending before the transfer is queued.
        fileUploadEntity.setJobFileUploadStatus(FileUploadStatus.Sending);
        AmazonS3UploadManager.getInstance().CreateOrUpdate(fileUploadEntity);

        // Uploads to a fixed bucket, using the entity's file name as the object key. The returned
        // observer reports state and progress asynchronously.
        TransferObserver transferObserver = getS3TransferUtility().upload(
                "apex-video-vcrf",
                fileUploadEntity.getFileName(),
                fileToUpload);

        transferObserver.setTransferListener(new TransferListener()
        {
            @Override
            public void onStateChanged(int id, TransferState state)
            {
                // Only COMPLETED is acted on here; failures arrive through onError.
                if (state.equals(TransferState.COMPLETED))
                {
                    currentFileUploadPercentage = -1;

                    PdaApp.logToLogFile("Amazon upload file: successfully uploaded - " + fileUploadEntity.getId().toString());

                    // Mark the file as completed
                    fileUploadEntity.markFileAsCompleted();


                    // Separate try blocks let the RMS report and the final notify still run if the
                    // first report throws.
                    try
                    {
                        // tell vcrf that we uploaded the file
                        MessageManager.getInstance().sendJobFileUploadedInfoToVCRFService(fileUploadEntity);
                    }
                    catch (SQLException e)
                    {
                        e.printStackTrace();
                    }

                    try
                    {
                        // tell RMS the file is now on amazon
                        MessageManager.getInstance().sendJobFileUploadedInfoToRMS(fileUploadEntity, driverId);
                    }
                    catch (SQLException e)
                    {
                        e.printStackTrace();
                    }

                    // Wakes the run loop so the next queued file is handled straight away.
                    notifyFileUploader();
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal)
            {
                // The guard stops further progress updates once the value has reached 100.
                if (currentFileUploadPercentage != 100)
                {
                    // For example, 512 of 2048 bytes gives 25. When bytesTotal is 0 the division
                    // gives NaN or infinity, and the int cast turns these into 0 or
                    // Integer.MAX_VALUE.
                    double floor = Math.floor(((double)bytesCurrent / (double)bytesTotal) * 100);
                    currentFileUploadPercentage = (int)floor;
                    PdaApp.logToLogFile("Amazon upload file: Uploading: " + currentFileUploadPercentage + "%");
                }
            }

            @Override
            public void onError(int id, Exception exception)
            {
                currentFileUploadPercentage = -1;
                // Records the failed attempt on the entity, then logs the exception and any
                // underlying cause.
                fileUploadEntity.updateSendAttemptCount();
                PdaApp.logToLogFile("Amazon upload file: upload failed: " + Log.getStackTraceString(exception));

                if (exception.getCause() != null)
                {
                    PdaApp.logToLogFile("Amazon upload file: upload failed, cause: " + Log.getStackTraceString(exception.getCause()));
                }
            }
        });

        PdaApp.logToLogFile("Uploading video file: " + fileUploadEntity.getTranscodedPath());
    }

    /**
     * Stop the thread task and wait for the thread to end
     *
     * @param timeoutMilli timeout in milli seconds
     */
    public synchronized void stop(long timeoutMilli)
    {
        // Clearing running together with the interrupt covers both states: a thread blocked in
        // wait is woken by the interrupt, and a thread mid-iteration stops at the next loop check.
        running = false;
        // Dropping the singleton makes the next getInstance create a new, startable thread.
        instance = null;
        // Cancels the timer so no further wakes are scheduled.
        stopTimer();
        try
        {
            interrupt();
            // Waits up to timeoutMilli for run to return; a timeout of 0 waits without limit.
            join(timeoutMilli);
        }
        catch (InterruptedException e)
        {
            PdaApp.logToLogFile("stop AmazonFileUploaderTask: " + Log.getStackTraceString(e));
        }
    }

    /**
     * Notify file uploader there is something to process
     */
    public void notifyFileUploader()
    {
        // notifyAll must be called while holding the lock's monitor; it wakes the thread waiting
        // in run so it checks the queue again.
        synchronized (MessageManagerService.getAmazonFileUploaderLock())
        {
            MessageManagerService.getAmazonFileUploaderLock().notifyAll();
        }
    }

    private void startTimer()
    {
        // Make sure previously running task is stopped.
        stopTimer();

        // A new Timer is created on each start because a cancelled Timer cannot schedule new
        // tasks.
        fileUploadTimer = new Timer();
        TimerTask checkTimer = new TimerTask()
        {
            @Override
            public void run()
            {
                // Wake up this thread.
                notifyFileUploader();
            }
        };

        // The first wake comes after 1 second, then one every 60 seconds.
        fileUploadTimer.schedule(checkTimer, 1000, 60 * 1000);

        PdaApp.logToLogFile("Started - Amazon file uploader timer.");
    }

    private void stopTimer()
    {
        if (fileUploadTimer != null)
        {
            // Cancelling ends the timer's thread; the field is cleared so a second stopTimer call
            // does nothing.
            fileUploadTimer.cancel();
            fileUploadTimer = null;
            PdaApp.logToLogFile("Stopped - Amazon file uploader timer");
        }
    }
}
