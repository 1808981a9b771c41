/*
 * With HideCallerIdPrefix set to 141, checks the intents the job screen hands to other apps.
 * Navigation goes to the job and, at the scene, to its destination. Calls dial that prefix before
 * the customer's number. A choice list appears when an alt number exists, and no call is made when
 * the job has no phone.
 */
package com.zalrorix.rms.jobs;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrorix.rms.AppHost;
import com.zalrorix.rms.R;
import com.zalrorix.rms.ui.JobDetailsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import standins.DispatchServer;

public class JobNavigateCallTest extends JobsTest {

    @BeforeClass
    public static void callerIdHidden() {
        standIns.getDispatch().data().put("settings", "HideCallerIdPrefix", "141");
    }

    /**
     * Returns the newest intent that AppHost recorded as going to another app; the get throws if
     * none was recorded.
     */
    private static Intent lastOtherApp() {
        return AppHost.otherApps.get(AppHost.otherApps.size() - 1).intent;
    }

    @Test
    public void navigateToTheJobThenItsDestinationAndCallTheCustomer() throws Exception {
        startSignedIn();
        takeJob(job(5701, "7701"));
        JobDetailsActivity details = openJob("Live", "7701");
        menu(details, R.id.job_menu_nav_btn);
        assertEquals(Intent.ACTION_VIEW, lastOtherApp().getAction());
        assertEquals("geo:51.5074,-0.1278?q=51.5074,-0.1278", lastOtherApp().getDataString());

        menu(details, R.id.job_menu_phone_btn);
        assertEquals(Intent.ACTION_CALL, lastOtherApp().getAction());
        // The prefix 141 followed by 07700900000 gives 14107700900000.
        assertEquals("tel:14107700900000", lastOtherApp().getDataString());

        // At the scene the way leads on to the destination.
        nextStatus(details);
        nextStatus(details);
        menu(details, R.id.job_menu_nav_btn);
        assertEquals("geo:51.4545,-2.5879?q=51.4545,-2.5879", lastOtherApp().getDataString());

        // With a second number the driver chooses which to call.
        back();
        back();
        DispatchServer.Job twoNumbers = job(5702, "7702");
        // The alt number has spaces, and the dialled 14107700900001 shows them removed.
        twoNumbers.altPhone = "07700 900 001";
        takeJob(twoNumbers);
        details = openJob("Live", "7702");
        menu(details, R.id.job_menu_phone_btn);
        AlertDialog choose = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ListView numbers = choose.getListView();
        // Position 1 is the alt number, as the dialled number below shows.
        numbers.performItemClick(null, 1, 1);
        press("Call");
        assertEquals("tel:14107700900001", lastOtherApp().getDataString());

        // Without a number the caller id prefix is not dialled on its own.
        back();
        back();
        DispatchServer.Job noNumber = job(5703, "7703");
        noNumber.phone = "";
        takeJob(noNumber);
        menu(openJob("Live", "7703"), R.id.job_menu_phone_btn);
        // The last intent is still the previous call, so no new call went out, only the no-number
        // message.
        assertEquals("no new call", "tel:14107700900001", lastOtherApp().getDataString());
        assertEquals("There is no phone number for this customer.",
                ((TextView) dialogs().get(0).findViewById(R.id.display_msg_MsgTxt)).getText().toString());
    }
}
