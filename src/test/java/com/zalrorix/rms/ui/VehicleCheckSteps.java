package com.zalrorix.rms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.zalrorix.rms.AppHost;
import com.zalrorix.rms.R;

import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * What a driver does on the vehicle check screens (taps, drawing, the footer's arrows), and the
 * device's and the camera app's part.
 */
final class VehicleCheckSteps {

    private VehicleCheckSteps() {
    }

    /** The camera app takes the picture asked for last: a small JPEG where EXTRA_OUTPUT points. */
    static void takePicture() throws Exception {
        assertEquals("camera asked for", 1, AppHost.otherApps.size());
        IntentForResult request = AppHost.otherApps.remove(0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The app's FileProvider maps its "external" root to the external storage.
        List<String> path = output.getPathSegments();
        assertEquals("external", path.get(0));
        File file = new File(Environment.getExternalStorageDirectory(), TextUtils.join("/", path.subList(1, path.size())));
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        AppHost.answer(request, Activity.RESULT_OK, null);
    }

    /** A finger stroke across the view. */
    static void draw(View panel) {
        long t = SystemClock.uptimeMillis();
        float w = panel.getWidth() > 0 ? panel.getWidth() : 300;
        float h = panel.getHeight() > 0 ? panel.getHeight() : 150;
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.2f, h * 0.3f, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, w * 0.5f, h * 0.6f, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, w * 0.7f, h * 0.4f, 0));
    }

    /** Taps the view that the screen on top describes so (e.g. an inspection item's Pass, Fail, Advisory). */
    static void tapDescribed(String description) throws Exception {
        ArrayList<View> found = new ArrayList<>();
        AppHost.current().getWindow().getDecorView()
                .findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals("views described " + description, 1, found.size());
        if (found.get(0).isClickable()) found.get(0).performClick();
        AppHost.run(300);
    }

    /** Taps the text on the screen on top as a finger does: the tap goes to the nearest clickable view holding it. */
    static void tap(String text) throws Exception {
        View view = AppHost.findByText(AppHost.current().getWindow().getDecorView(), text);
        assertNotNull("Nothing shows \"" + text + "\"", view);
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        AppHost.run(300);
    }

    /** Taps a view of the screen on top by id. */
    static void tapId(int id) throws Exception {
        View view = AppHost.current().findViewById(id);
        assertNotNull("no view " + id, view);
        view.performClick();
        AppHost.run(300);
    }

    /** The footer's next arrow. */
    static void next() throws Exception {
        tapId(R.id.footer_next);
    }

    /** Taps a button of the dialog shown last; its action runs after the dialog's short delay. */
    static void tapInDialog(int id) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        AppHost.run(500);
    }

    /** The text of the toast shown last, then forgets it, so that the next check sees only new ones. */
    static String toast() {
        String text = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return text;
    }
}
