/*
 * Drives the parts screen of a live job with the shared driver steps. A zero quantity is refused
 * with a toast and the screen stays open. A valid part is then listed on the details screen. A
 * second part whose number differs only in case and a trailing space is added after a "Yes"
 * confirmation. Both parts go out in the complete message, and the parts menu item is hidden for a
 * job whose rmsJobType is 4.
 */
package com.zalrorix.rms.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.zalrorix.rms.AppHost;
import com.zalrorix.rms.R;
import com.zalrorix.rms.ui.JobDetailsActivity;
import com.zalrorix.rms.ui.JobPartsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standins.DispatchServer;

public class JobPartsTest extends JobsTest {

    /**
     * Description and price are fixed, so only number and quantity vary between calls; if the add
     * is refused the parts screen stays on top, so the caller can retype a field and press "Add
     * Part" again.
     */
    private static void addPart(JobDetailsActivity details, String no, String qty) throws Exception {
        menu(details, R.id.job_menu_part_btn);
        JobPartsActivity parts = AppHost.runUntilOnTop(JobPartsActivity.class, 5000);
        ((EditText) parts.findViewById(R.id.jp_part_no_txt)).setText(no);
        ((EditText) parts.findViewById(R.id.jp_part_desc_txt)).setText("Tow strap");
        ((EditText) parts.findViewById(R.id.jp_part_qty_txt)).setText(qty);
        ((EditText) parts.findViewById(R.id.jp_part_price_txt)).setText("9.99");
        press("Add Part");
    }

    @Test
    public void partsAreCheckedListedAndGoOutWithComplete() throws Exception {
        startSignedIn();
        takeJob(job(5601, "7601"));
        JobDetailsActivity details = openJob("Live", "7601");
        addPart(details, "P1", "0");
        // A quantity of "0" is rejected before anything is listed.
        assertEquals("Please enter a valid quantity.", ShadowToast.getTextOfLatestToast());
        ((EditText) AppHost.current().findViewById(R.id.jp_part_qty_txt)).setText("2");
        press("Add Part");
        AppHost.runUntilOnTop(JobDetailsActivity.class, 5000);
        TextView listed = details.findViewById(R.id.job_added_parts_txt);
        // Quantity "2" is listed as "2.0", so the quantity is held as a decimal.
        assertEquals("P1 - Qty: 2.0\n", listed.getText().toString());

        addPart(details, "p1 ", "1");
        // "Yes" answers the prompt raised by a number that matches an existing one except for case
        // and spacing; the list then shows it trimmed but with its case kept.
        press("Yes");
        AppHost.runUntilOnTop(JobDetailsActivity.class, 5000);
        assertEquals("P1 - Qty: 2.0\np1 - Qty: 1.0\n", listed.getText().toString());

        complete(details);
        // Field 8 of the complete message (type 11) holds every part as JSON-style text; the long
        // wait covers all four status steps of complete().
        String parts = sent(11, 60000).field(8);
        assertTrue(parts, parts.contains("\"PartNo\":\"P1\",\"PartDesc\":\"Tow strap\",\"PartQty\":\"2.0\",\"PartPrice\":\"9.99\",\"PartJobId\":7601"));
        assertTrue(parts, parts.contains("\"PartNo\":\"p1\""));

        // Parts belong to recovery jobs only.
        DispatchServer.Job redelivery = job(5602, "7602");
        redelivery.rmsJobType = 4;
        // Leaves the job list so that openJob can start again from "Jobs" on the main menu.
        back();
        takeJob(redelivery);
        details = openJob("Live", "7602");
        assertFalse(menuItem(details, R.id.job_menu_part_btn).isVisible());
    }
}
