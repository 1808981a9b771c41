/*
 * Shows the current job's photos one at a time, ordered oldest to newest by file modification
 * time. A label reads "n of total (date)", and previous/next arrows wrap around the ends. A header
 * camera button starts a capture into the job's storage folder under a timestamped file name. When
 * a capture is accepted, the file is compressed, queued to send through messageManager, shown as
 * the newest photo, and a prompt offers to take another. State is shared across methods: the click
 * handlers move currentImgIndex before showCurrentImage reads it, showCameraPreview sets
 * currentImageFile for onActivityResult, and imgPhotoView's content description holds the shown
 * file's name so an unchanged image is not reloaded.
 */
package com.zalrorix.rms.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.R;
import com.zalrorix.rms.ui.dialogs.YesNoPromptDialog;
import com.zalrorix.rms.utils.DisplayUtils;
import com.zalrorix.rms.utils.ImageUtils;

import java.io.File;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

public class JobPhotographsActivity extends BaseActivity
{
	ImageView			imgPhotoView;
	File				currentImageFile;
	ImageView			camera_take_photo;
	SimpleDateFormat	displayDateFormat	= new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
	/**
	 * Capture file names have one-second resolution.
	 */
	SimpleDateFormat	fileDateFormat		= new SimpleDateFormat("yyyyMMddHHmmss");
	/**
	 * Index into the time-sorted list. It can briefly go out of range after a previous/next click
	 * until getCurrentImage wraps it.
	 */
	private int			currentImgIndex		= 0;
	TextView			job_photographs_photo_details_lbl;
	TextView			job_photographs_no_photos_lbl;
	LinearLayout		job_photographs_photo_left_lyt;
	LinearLayout		job_photographs_photo_right_lyt;

	public JobPhotographsActivity()
	{
		super(R.string.job_photos_title, false, false, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.job_photographs);
		imgPhotoView = (ImageView) findViewById(R.id.img_photo);
		job_photographs_photo_details_lbl = (TextView) findViewById(R.id.job_photographs_photo_details_lbl);
		job_photographs_no_photos_lbl = (TextView) findViewById(R.id.job_photographs_no_photos_lbl);
		job_photographs_photo_left_lyt = (LinearLayout) findViewById(R.id.job_photographs_photo_left_lyt);
		job_photographs_photo_right_lyt = (LinearLayout) findViewById(R.id.job_photographs_photo_right_lyt);
		// Direction 0 shows the image without a slide animation.
		showCurrentImage(0);
		setTakePhotBtn();
	}

	private void setTakePhotBtn()
	{
		camera_take_photo = (ImageView) this.findViewById(R.id.header_take_photo);
		camera_take_photo.setVisibility(View.VISIBLE);
		if (camera_take_photo != null)
		{
			camera_take_photo.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					showCameraPreview();
				}
			});
		}
	}

	private void showLastTakenImage()
	{
		try
		{
			File[] imageList = PdaApp.getCurrentJob().getImageFiles();
			if ((imageList == null) || (imageList.length == 0))
			{
				job_photographs_no_photos_lbl.setVisibility(View.VISIBLE);
				imgPhotoView.setVisibility(View.GONE);
			}
			else
			{
				// length - 1 becomes the newest photo once getCurrentImage sorts the array
				// oldest-first.
				currentImgIndex = imageList.length - 1;
				showCurrentImage(0);
			}
		}
		catch (Exception ex)
		{
			PdaApp.logToLogFile("showLastTakenImage() Exception - " + Log.getStackTraceString(ex));
		}
	}

	/*
	 * Show current image in the image preview.
	 */
	private void showCurrentImage(int direction)
	{
		try
		{
			// The file list is fetched on every call, so newly captured photos are counted.
			File[] imageList = PdaApp.getCurrentJob().getImageFiles();
			if ((imageList == null) || (imageList.length == 0))
			{
				job_photographs_no_photos_lbl.setVisibility(View.VISIBLE);
				imgPhotoView.setVisibility(View.GONE);
				job_photographs_photo_details_lbl.setVisibility(View.GONE);
				job_photographs_photo_right_lyt.setVisibility(View.GONE);
				job_photographs_photo_left_lyt.setVisibility(View.GONE);
			}
			else
			{
				// getCurrentImage sorts imageList in place and wraps the index, so the lines below
				// read the same sorted array at a valid index.
				File f = getCurrentImage(imageList);
				if (f != null)
				{
					job_photographs_no_photos_lbl.setVisibility(View.GONE);
					imgPhotoView.setVisibility(View.VISIBLE);
					job_photographs_photo_details_lbl.setVisibility(View.VISIBLE);
					Date d = new Date(imageList[currentImgIndex].lastModified());
					// Worked example: index 2 with five files gives "3 of 5 (" plus the file's
					// date and time in dd/MM/yyyy HH:mm:ss form, then ")".
					String displayString = (currentImgIndex + 1) + " of " + imageList.length + " ("
							+ displayDateFormat.format(d) + ")";
					job_photographs_photo_details_lbl.setText(displayString);
					setPicture(imageList[currentImgIndex], direction);

					// Arrows appear only when there is something to move to.
					if (imageList.length > 1)
					{
						job_photographs_photo_right_lyt.setVisibility(View.VISIBLE);
						job_photographs_photo_left_lyt.setVisibility(View.VISIBLE);
					}
					else
					{
						job_photographs_photo_right_lyt.setVisibility(View.GONE);
						job_photographs_photo_left_lyt.setVisibility(View.GONE);
					}
				}
			}
		}
		catch (Exception ex)
		{
			PdaApp.logToLogFile("showCurrentImage() Exception - " + Log.getStackTraceString(ex));
		}
	}

	private void setPicture(File imgFileToShow, int direction)
	{
		if ((imgFileToShow != null) && imgFileToShow.exists())
		{
			// The content description holds the name of the file on screen, so asking for the same
			// file again does nothing.
			String currentImageFileName = imgPhotoView.getContentDescription().toString();
			boolean isNewImage = TextUtils.isEmpty(currentImageFileName)
					|| !currentImageFileName.equals(imgFileToShow.getName());
			if (isNewImage)
			{
				try
				{
					// The old bitmap is recycled before replacement to free its memory. Any
					// failure is ignored, including a drawable that is not a BitmapDrawable.
					BitmapDrawable previousState = ((BitmapDrawable) imgPhotoView.getDrawable());
					if ((previousState != null) && !previousState.getBitmap().isRecycled())
						previousState.getBitmap().recycle();
				}
				catch (Exception ex)
				{
				}
				try
				{
					// Width is read before the new image is set. It fixes the slide distance.
					final int targetW = imgPhotoView.getWidth();
					imgPhotoView.setImageURI(Uri.fromFile(imgFileToShow));
					imgPhotoView.setContentDescription(imgFileToShow.getName());
					if (direction == -1) // previous
					{
						// Worked example: for a 480px-wide view, previous slides in from -480 and
						// next from 960, both ending at 0 over 150ms.
						TranslateAnimation anim = new TranslateAnimation(0 - targetW, 0, 0, 0);
						anim.setDuration(150);
						imgPhotoView.startAnimation(anim);
					}
					else if (direction == 1) // next
					{
						TranslateAnimation anim = new TranslateAnimation(targetW * 2, 0, 0, 0);
						anim.setDuration(150);
						imgPhotoView.startAnimation(anim);
					}

				}
				catch (Exception ex)
				{
					PdaApp.logToLogFile("setPicture() Exception - " + Log.getStackTraceString(ex));
				}
			}
		}
	}

	/**
	 * Sorts the images by modification time, wraps the current index into
	 * range and returns the image at that index.
	 * 
	 * @param imageList
	 *            List Of images
	 * @return the image at the current index
	 */
	private File getCurrentImage(File[] imageList)
	{
		if (imageList != null)
		{
			// Ascending modification time, so index 0 is the oldest photo.
			Arrays.sort(imageList, new Comparator<File>()
			{
				@Override
				public int compare(File lhs, File rhs)
				{
					return Long.valueOf(lhs.lastModified()).compareTo(rhs.lastModified());
				}
			});
			// Wraps both ends. With 4 images, -1 becomes 3 and 4 becomes 0.
			if (currentImgIndex < 0)
				currentImgIndex = imageList.length - 1;
			if (currentImgIndex > imageList.length - 1)
				currentImgIndex = 0;
		}
		// Callers pass only a non-empty array.
		return imageList[currentImgIndex];
	}

	public void OnPrevImageClicked(View v)
	{
		// Moves the index first; getCurrentImage wraps it if needed.
		--currentImgIndex;
		showCurrentImage(-1);
	}

	public void OnNextImageClicked(View v)
	{
		++currentImgIndex;
		showCurrentImage(1);
	}

	private void showCameraPreview()
	{
		File currentImageFolder = PdaApp.getCurrentJob().getJobStorageFolder();
		String fileName = fileDateFormat.format(new Date()) + ".jpg";
		// Kept in a field so onActivityResult knows which file the camera wrote.
		currentImageFile = new File(currentImageFolder, fileName);
		openCameraPreview(JobPhotographsActivity.this, currentImageFolder, fileName, null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
			case PdaApp.REQUEST_IMAGE_CAPTURE:
				// process result if photo is taken/accepted
				if (resultCode == Activity.RESULT_OK)
				{
					try
					{
						// Compression runs before queuing, so the queued path names the compressed
						// file.
						PdaApp.logToLogFile("Job photo taken/accepted - " + currentImageFile.getName());
						ImageUtils.compressImageFile(currentImageFile);
						sendImage(currentImageFile.getPath());
						showLastTakenImage();
						// The placeholder is replaced with the job's total photo count.
						String msgToShow = getString(R.string.job_details_photo_queued).replace("$NUMBEROFPHOTO$",
								String.valueOf(PdaApp.getCurrentJob().getTotalImageFiles()))
								+ DisplayUtils.newLine();
						final YesNoPromptDialog yesNoPromptDialog = new YesNoPromptDialog(
								JobPhotographsActivity.this, "", msgToShow, getString(R.string.general_not_now_button));
						yesNoPromptDialog.setOnYesClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								PdaApp.logToLogFile("Job photo - camera reopened!");
								showCameraPreview();
								yesNoPromptDialog.dismissDialog();
							}
						});
						// The prompt is shown 300ms later through a view's message queue.
						job_photographs_no_photos_lbl.postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								yesNoPromptDialog.show();
							}
						}, 300);
					}
					catch (Exception ex)
					{
						PdaApp.logToLogFile("Exception: " + Log.getStackTraceString(ex));
					}
				}
			default:
				break;
		}
	}

	@Override
	protected void onPreviousButtonClicked()
	{
	}

	@Override
	protected void onNextButtonClicked()
	{
	}

	private void sendImage(String filename)
	{
		try
		{
			// Queued with the current time. Any failure is rethrown as RuntimeException, which
			// onActivityResult's catch logs, so the newest-photo display and the prompt are
			// skipped.
			messageManager.SendImage(PdaApp.getCurrentJob(), getDriverId(), filename, new Date());
			PdaApp.logToLogFile("Job image[" + filename + "] queued to send");
		}
		catch (SQLException e)
		{
			PdaApp.logToLogFile("JobPhotographsActivity.sendImage() - Exception: " + Log.getStackTraceString(e));
			throw new RuntimeException(e);
		}
		catch (Exception e)
		{
			PdaApp.logToLogFile("JobPhotographsActivity.sendImage() - Exception: " + Log.getStackTraceString(e));
			throw new RuntimeException(e);
		}
	}
}
