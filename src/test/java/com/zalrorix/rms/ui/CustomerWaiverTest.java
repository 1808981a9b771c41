/*
 * Adds a general waiver with two items to the dispatch data before sign-in, takes a job, and opens
 * the waiver from the job menu. Each screen's checks are hit in order: an unanswered item, a
 * missing name, a missing signature, and an unconfirmed declaration. It then checks the type 57
 * message dispatch receives and that the waiver is not offered again.
 */
package com.zalrorix.rms.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.zalrorix.rms.AppHost;
import com.zalrorix.rms.AppTest;
import com.zalrorix.rms.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standins.DispatchServer;

public class CustomerWaiverTest extends AppTest {

    private static final String ITEM1 = "Personal items were removed from the vehicle";
    private static final String ITEM2 = "The keys were handed to the driver";

    @Test
    public void everyItemAnsweredAndSignedIsSentOnce() throws Exception {
        DispatchServer dispatch = standIns.getDispatch();
        // A general waiver (type None), which the job menu offers.
        dispatch.data().rows("waivers").add(new String[] {"4", "Customer property waiver", "0"});
        dispatch.data().rows("waiver items").add(new String[] {"5", "4", ITEM1});
        dispatch.data().rows("waiver items").add(new String[] {"6", "4", ITEM2});
        startSignedIn();
        JobSteps.takeJob(dispatch, new DispatchServer.Job(5601, "7601"));

        JobSteps.menu(R.id.job_menu_waiver_btn);
        JobSteps.tapInDialog("OK");
        AppHost.runUntilOnTop(CustomerWaiverItemsActivity.class, 3000);
        // With only ITEM1 answered, Next is refused with a toast, since every item needs an
        // answer.
        JobSteps.tapRow(ITEM1);
        JobSteps.next();
        assertEquals("Please answer all the waiver items.", ShadowToast.getTextOfLatestToast());
        // Ticked, then crossed.
        JobSteps.tapRow(ITEM2);
        JobSteps.tapRow(ITEM2);
        JobSteps.next();

        CustomerWaiverSignatureActivity signing = AppHost.runUntilOnTop(CustomerWaiverSignatureActivity.class, 3000);
        // Validation runs in this order: name, then signature, then declaration; each Next fixes
        // one and meets the next.
        JobSteps.type(R.id.customer_waiver_signature_name_txt, "");
        JobSteps.next();
        assertEquals("Please enter the customer's name.", JobSteps.message());
        JobSteps.type(R.id.customer_waiver_signature_name_txt, "Mrs G Customer");
        JobSteps.next();
        assertEquals("Please sign in the box.", JobSteps.message());
        JobSteps.stroke(signing.findViewById(R.id.customer_waiver_signature_sig));
        JobSteps.next();
        assertEquals("Please confirm the declaration before signing.", JobSteps.message());
        // The declaration's wording is derived from the answers: ITEM1 ticked and ITEM2 crossed
        // give 1 agreed and 1 disagreed of 2.
        AppHost.tap("The customer agreed to 1 and disagreed with 1 of the 2 waiver items.");
        JobSteps.next();

        AppHost.runUntilOnTop(JobDetailsActivity.class, 3000);
        // The waiver message is type 57; field 3, the date, is skipped in the checks below.
        DispatchServer.Received waiver = JobSteps.sent(dispatch, 57);
        // jobSendId, waiver, name, date, refused, driver, items (text ^|^ ticked ^~*^), signature
        assertArrayEquals(new String[] {"5601", "4", "Mrs G Customer"}, Arrays.copyOfRange(waiver.fields, 0, 3));
        // Each item is joined as text ^|^ answer followed by ^~*^, including after the last one; 1
        // is ticked and 0 crossed.
        assertArrayEquals(new String[] {"0", "101", ITEM1 + "^|^1^~*^" + ITEM2 + "^|^0^~*^"},
                Arrays.copyOfRange(waiver.fields, 4, 7));
        JobSteps.assertImage(waiver.field(7));
        assertEquals("", waiver.field(8));

        // Done once for this job, the waiver is not offered again.
        JobSteps.menu(R.id.job_menu_waiver_btn);
        assertEquals("All waivers have been completed.", ShadowToast.getTextOfLatestToast());
        // Dispatch must still hold exactly one type 57 message, so opening the menu again sent
        // nothing.
        assertEquals(1, JobSteps.count(dispatch, 57));
    }
}
