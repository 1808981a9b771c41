/*
 * Inflates every layout resource, found by reflection over the fields of R.layout, on a bare
 * activity. The test fails with one line per layout that threw, so a single run names every broken
 * layout.
 */
package com.zalrorix.rms;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {

    /** Every layout that the screens and controls inflate builds its views, custom ones included. */
    @Test
    public void everyLayoutInflates() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        List<String> failed = new ArrayList<>();
        for (Field f : R.layout.class.getFields()) {
            try {
                // A parent is passed with attachToRoot false so that layout params resolve without
                // the view being added; a new FrameLayout each time keeps one layout's failure
                // from affecting the next.
                inflater.inflate(f.getInt(null), new FrameLayout(activity), false);
            } catch (Exception e) {
                failed.add(f.getName() + ": " + e);
            }
        }
        assertTrue(String.join("\n", failed), failed.isEmpty());
    }
}
