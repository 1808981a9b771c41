/*
 * After sign-in, changes five parameter lists in the dispatch data: outcome codes, preset texts,
 * waivers, driver activity types and inventory items. It then uses the refresh parameters menu
 * item and waits for dispatch to receive under 40 and for the success dialog. It checks that each
 * local manager now holds the new lists, with rows removed from dispatch gone locally and added
 * rows present, not merged with the old ones.
 */
package com.zalrorix.rms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import com.zalrorix.rms.AppHost;
import com.zalrorix.rms.AppTest;
import com.zalrorix.rms.R;
import com.zalrorix.rms.dbentities.VehicleInventoryItemEntity;
import com.zalrorix.rms.entityManagers.DriverActivityTypeManager;
import com.zalrorix.rms.entityManagers.ParamsManager;
import com.zalrorix.rms.entityManagers.VehicleInventoryItemManager;
import com.zalrorix.rms.entityManagers.WaiverManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standins.StandInData;

public class RefreshParametersTest extends AppTest {

    @Test
    public void refreshReplacesTheExtraParametersFromTheReply() throws Exception {
        MainMenuActivity menu = startSignedIn();
        StandInData data = standIns.getDispatch().data();
        // The edits are made after sign-in has loaded the old lists, so the new values can only
        // come from the refresh.
        data.rows("outcome codes").clear();
        data.rows("outcome codes").add(new String[] {"Towed to compound"});
        // remove(2) drops the third row; the preset texts kept are the first two plus the one
        // added.
        data.rows("preset texts").remove(2);
        data.rows("preset texts").add(new String[] {"At the depot", "Back at the depot"});
        data.rows("waivers").remove(2);
        data.rows("driver activity types").clear();
        data.rows("driver activity types").add(new String[] {"4", "Vehicle wash", "0"});
        data.rows("inventory items").remove(0);

        shadowOf(menu).clickMenuItem(R.id.main_menu_refresh_params_btn);
        assertNotNull(standIns.getDispatch().await(40, 15000));
        String success = menu.getString(R.string.main_menu_param_reload_success);
        // Waits until the newest dialog shows the success text, so the lists are checked only
        // after the reply has been handled.
        AppHost.runUntil("reload reported", 15000,
                () -> AppHost.findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), success) != null);

        assertEquals(Arrays.asList("Towed to compound"), names(ParamsManager.getInstance().getAllOutcomeCodes()));
        assertEquals(Arrays.asList("On my way", "Running late", "At the depot"),
                names(ParamsManager.getInstance().getAllPresetTextMessages()));
        // Two waivers remain after one row was removed from dispatch.
        assertEquals(2, WaiverManager.getInstance().getAllPdaWaivers().size());
        assertEquals(Arrays.asList("Vehicle wash"), names(DriverActivityTypeManager.getInstance().getAll()));
        List<String> items = new ArrayList<>();
        for (VehicleInventoryItemEntity item : VehicleInventoryItemManager.getInstance().getAll()) {
            items.add(item.getVehInventoryItemName());
        }
        // Removing row 0 of the inventory items must leave three items locally, and "Jack" must no
        // longer be among them.
        assertEquals(3, items.size());
        assertEquals(false, items.contains("Jack"));
    }

    /**
     * Turns each entity into text with String.valueOf, so the comparisons rely on each entity's
     * toString, and a null element becomes "null".
     */
    private static List<String> names(List<?> entities) {
        List<String> names = new ArrayList<>();
        for (Object e : entities) names.add(String.valueOf(e));
        return names;
    }
}
