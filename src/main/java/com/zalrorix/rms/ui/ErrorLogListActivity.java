/*
 * Lists the log files in the app's storage root, those whose names end in "_log.txt", as
 * checkboxes labelled by their date. Long-pressing a checkbox opens that file in
 * TextFileViewActivity. The send button turns the checked labels back into file names, zips each
 * one and queues it through messageManager, then shows one result dialog.
 */
package com.zalrorix.rms.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.R;
import com.zalrorix.rms.utils.FileUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ErrorLogListActivity extends BaseActivity {

	TextView error_log_list_no_file;
	/**
	 * Refilled from the checked boxes on every send.
	 */
	private List<String> listFiles = new ArrayList<>();

	public ErrorLogListActivity() {
		super(R.string.settings_error_log_title, true, false, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.error_log_list);

		error_log_list_no_file = (TextView) findViewById(R.id.error_log_list_no_file);

		populate();
	}

	/**
	 * Expects a name beginning YYYYMMDD and returns DD-MM-YYYY; a name shorter than eight
	 * characters throws.
	 */
	private String getModifiedFileName(String fileName) {
		String year = fileName.substring(0, 4);
		String month = fileName.substring(4, 6) + "-";
		String day = fileName.substring(6, 8) + "-";
		return day + month + year;
	}

	/**
	 * Reverses getModifiedFileName: strips the hyphens from DD-MM-YYYY and rebuilds
	 * YYYYMMDD_log.txt, so the file can be found from its label.
	 */
	private String getActualFileName(String fileName) {
		String Name = fileName.replace("-", "");
		String year = Name.substring(4, 8);
		String month = Name.substring(2, 4);
		String day = Name.substring(0, 2);
		return year + month + day + "_log.txt";
	}


	private void populate() {

		LinearLayout mainlayout = (LinearLayout) findViewById(R.id.jobDetailContainer);

		File[] errorLogFiles = getLogFiles();
		// With no files, a dialog is shown, the loop below adds nothing and the no-file text stays
		// visible.
		if (errorLogFiles.length <= 0) {
			showMessageDialog("Information", "There is No Error Log to Send.");
		}
		for (int i = 0; i < errorLogFiles.length; i++) {
			//create Checkbox
			CheckBox fileChk = new CheckBox(this);
			fileChk.setText(getModifiedFileName(errorLogFiles[i].getName()));
			fileChk.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					try {
						Intent intent = new Intent(ErrorLogListActivity.this, TextFileViewActivity.class);
						CheckBox chk =(CheckBox) v;
						// The label is passed as the header and the rebuilt name as the file to
						// open.
						intent.putExtra("TextFileViewActivity.FILE_HEADER",chk.getText().toString());
						intent.putExtra("TextFileViewActivity.FILE_NAME", getActualFileName(chk.getText().toString()));
						startActivity(intent);
					} catch (Exception e) {
						PdaApp.logToLogFile("Error long press log file: " + Log.getStackTraceString(e));
					}
					// Returning true consumes the long click so the release does not toggle the checkbox.
					return true;
				}
			});
			//add Checkbox to LinearLayout
			mainlayout.addView(fileChk);
			// Hidden as soon as any checkbox is added.
			error_log_list_no_file.setVisibility(View.GONE);
		}
	}

	private File[] getLogFiles() {
		File[] errorLogList = PdaApp.STORAGE_ROOT_FOLDER.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.toLowerCase().endsWith("_log.txt");
			}
		});
		return errorLogList;
	}

	private void SendErrorLogs(List<String> FileNames) {
		try {
			boolean allQueued = true;
			for (int i = 0; i < FileNames.size(); i++) {
				File fileToZip = new File(PdaApp.STORAGE_ROOT_FOLDER, FileNames.get(i));
                // A null or missing zip marks the batch as not fully queued but does not stop the
                // other files.
                File zipFile = FileUtils.GetZipFileFromLogFile(fileToZip);
                if (zipFile != null && zipFile.exists()) {
                    PdaApp.logToLogFile("Queued to send zip file: " + zipFile.getPath());
                    messageManager.SendErrorLogFiles(zipFile.getPath());
                } else {
                    allQueued = false;
                }
			}
			// Shown once after the loop; success only when every file produced a zip. An
			// SQLException reaches the error dialog.
			if (allQueued) showMessageDialog("Information", "Error logs sent Successfully.");
			else showMessageDialog("Error", "Some Error Logs could not be sent.");
		} catch (SQLException e) {
			showMessageDialog("Error", "Sending Error Logs  Failed - " + Log.getStackTraceString(e));
		}
	}

	public void error_log_send_btn_click(View v) {

		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.jobDetailContainer);

		int childcount = mainLayout.getChildCount();

		// only send what is checked right now
		listFiles.clear();

		// Only CheckBox children count, so other views in the container are ignored.
		for (int i = 0; i < childcount; i++) {
			View childItem = mainLayout.getChildAt(i);
			if (childItem instanceof CheckBox) {
				CheckBox chkTemp = (CheckBox) childItem;
				if (chkTemp.isChecked()) {
					listFiles.add(getActualFileName(chkTemp.getText().toString()));
				}
			}
		}

		if (listFiles.size() > 0) SendErrorLogs(listFiles);
		else showMessageDialog("No file Selected", "Select a file to send.");
	}

	@Override
	public void onBackPressed() {
		// do nothing
	}

	@Override
	protected void onPreviousButtonClicked() {
		finish();
	}

	@Override
	protected void onNextButtonClicked() {
		//No next button
	}
}
