/*
 * Starts the message service's server connection on a background thread and reports the outcome to
 * a StartCommsListener on the UI thread. The server IP, the port and the overriding TLS port come
 * from ConfigManager and are set on the service before it starts.
 */
package com.zalrorix.rms.ui;

import android.content.Context;
import android.os.AsyncTask;

import com.zalrorix.rms.config.ConfigManager;
import com.zalrorix.rms.services.MessageManagerService;

public class StartCommsTask extends AsyncTask<Void, Void, Boolean> {

	private StartCommsListener listener;
	private Context context;
	private MessageManagerService messageManagerService;
	
	public StartCommsTask(Context c, MessageManagerService mms, StartCommsListener l) {
		context = c;
		messageManagerService = mms;
		listener = l;
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {

		return startServerSocketComs();

	}

	@Override
	protected void onPostExecute(final Boolean result) {
		
		// With a null listener, the result is dropped.
		if (listener != null) {
			if (result)
				listener.onCommsStartSuccess();
			else
				listener.onCommsStartFailure();
		}
		
	}
	
	/**
	 * Returns false without reading config when no service was given; otherwise it returns the
	 * result of start(false).
	 */
	private boolean startServerSocketComs() {
		if (messageManagerService != null) {

			String serverIP = ConfigManager.getInstance().getServerIp(context);
			Integer serverPort = ConfigManager.getInstance().getServerPort(context);
			Integer serverTLSPort = ConfigManager.getInstance().getOverridingTLSServerPort(context);

			messageManagerService.setConnectionInfo(serverIP, serverPort, serverTLSPort);
			return messageManagerService.start(false);
		}
		return false;
	}
}
