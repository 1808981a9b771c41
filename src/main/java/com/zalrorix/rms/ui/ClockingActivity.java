/*
 * Lets the driver clock in or out for getDriverId() through messageManager. Each button logs the
 * tap, sends the message, and closes the screen only after a successful send.
 */
package com.zalrorix.rms.ui;

import android.os.Bundle;
import android.view.View;

import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.R;

import java.sql.SQLException;

public class ClockingActivity extends BaseActivity {

	public ClockingActivity() {
		super(R.string.clocking_title, true, false, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.driver_clocking);
	}

	@Override 
    public void onBackPressed() {
        finish();
    }
	
	
	public void clocking_in_btn_click(View v) {
		PdaApp.logToLogFile("Clock in clicked");
		try {
			messageManager.SendClockIn(getDriverId());
			// The toast appears only if the send succeeded. On an SQLException the failure is
			// logged and shown, and the screen stays open.
			showToast(getResources().getString(R.string.clocking_msg_sent));
		}
		catch(SQLException e) {
			PdaApp.logToLogFile("Clock in failed: " + e.getMessage());
			showToast("Clock in not sent: " + e.getMessage());
			return;
		}
		finish();
	}
	
	/**
	 * Works the same way as clock-in: a failed send keeps the screen open for another try.
	 */
	public void clocking_out_btn_click(View v) {
		PdaApp.logToLogFile("Clock out clicked");
		try {
			messageManager.SendClockOut(getDriverId());
			showToast(getResources().getString(R.string.clocking_msg_sent));
		}
		catch(SQLException e) {
			PdaApp.logToLogFile("Clock out failed: " + e.getMessage());
			showToast("Clock out not sent: " + e.getMessage());
			return;
		}
		finish();
	}

	@Override
    protected void onPreviousButtonClicked() {
        // The previous button closes the screen, the same as back; the next button does nothing.
        finish();
    }

	@Override
    protected void onNextButtonClicked() {
		
	}
}
