/*
 * Reads the check and item ids, looks up the check, filters and sorts its photo files, and hands
 * their absolute paths to a GalleryAdapter grid. The large ImageView starts on position 0 and
 * follows grid taps, recycling the bitmap it showed before. With no check, no item id or no
 * matching file, it shows a toast and finishes before the grid is set up.
 */
package com.zalrorix.rms.ui.widgets;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrorix.rms.R;
import com.zalrorix.rms.dbentities.VehicleInventoryCheckEntity;
import com.zalrorix.rms.entityManagers.VehicleInventoryCheckManager;
import com.zalrorix.rms.ui.BaseActivity;
import com.zalrorix.rms.ui.GalleryAdapter;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Shows the photos of one vehicle inventory item: the .jpg files in the check's image folder whose
 * names start with "<itemId>_", oldest first. Tapping a thumbnail shows it large. Works like
 * GalleryActivity and uses its layout.
 */
public class InventoryGalleryActivity extends BaseActivity {

    /**
     * Optional: when absent or empty, the item label is hidden.
     */
    public static final String INVENTORY_ITEM_NAME = "com.zalrorix.ptransport.INVENTORY_ITEM_NAME";
    private static final String INV_CHECK_ID = "com.zalrorix.ptransport.INV_CHECK_ID";
    private static final String INV_CHECKITEM_ID = "com.zalrorix.ptransport.INV_CHECKITEM_ID";

    private String[] filePaths;
    private ImageView imageview;

    public InventoryGalleryActivity() {
        super(R.string.general_no_title, false, false, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_gridview);

        // Both ids are put as Integer extras by VehicleInventoryActivity.
        int checkId = getIntent().getIntExtra(INV_CHECK_ID, -1);
        // -1 marks a missing extra; the checks below need a value above -1, so 0 is accepted as an
        // id.
        int itemId = getIntent().getIntExtra(INV_CHECKITEM_ID, -1);
        String itemName = getIntent().getStringExtra(INVENTORY_ITEM_NAME);

        File[] listFile = null;
        // The lookup is skipped when the check id is missing, and a null result is handled like a
        // missing id.
        VehicleInventoryCheckEntity check = checkId > -1 ? VehicleInventoryCheckManager.getInstance().getById(checkId) : null;
        if (check != null && itemId > -1) {
            // The underscore keeps item 1 from matching item 12's photos: "1_" does not prefix
            // "12_a.jpg".
            final String prefix = itemId + "_";
            File imageDirectory = check.getImageStorageFolder();
            // A missing folder fails isDirectory, and listFiles returning null on an I/O error
            // falls through to the empty check below.
            if (imageDirectory.isDirectory()) {
                listFile = imageDirectory.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        // Only the extension is matched case-insensitively, so "3_x.JPG" counts.
                        return name.startsWith(prefix) && name.toLowerCase().endsWith(".jpg");
                    }
                });
            }
        }

        // Returning here means filePaths stays null and setImage(0) never indexes an empty array.
        if (listFile == null || listFile.length == 0) {
            showToast("Photo does not exists!");
            finish();
            return;
        }

        // Oldest first, so position 0, shown on open, is the oldest photo.
        Arrays.sort(listFile, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                // Long.compare avoids the overflow a subtraction cast to int could give.
                // Arrays.sort on objects is stable, so files with equal times keep the listFiles
                // order.
                return Long.compare(f1.lastModified(), f2.lastModified());
            }
        });
        filePaths = new String[listFile.length];
        for (int i = 0; i < listFile.length; i++) {
            filePaths[i] = listFile[i].getAbsolutePath();
        }

        TextView vi_item_text_txt = (TextView) findViewById(R.id.vi_item_text_txt);
        if (!TextUtils.isEmpty(itemName))
            vi_item_text_txt.setText(itemName);
        else
            vi_item_text_txt.setVisibility(View.GONE);

        imageview = (ImageView) findViewById(R.id.imageView1);
        GridView grid = (GridView) findViewById(R.id.gridview);
        GalleryAdapter adapter = new GalleryAdapter(InventoryGalleryActivity.this, filePaths);
        grid.setAdapter(adapter);
        // Position 0 is valid here because the empty case has already returned.
        setImage(0);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setImage(position);
            }
        });
    }

    /**
     * Frees the bitmap shown now before showing the photo at position.
     */
    private void setImage(int position) {
        if (imageview.getDrawable() instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) imageview.getDrawable()).getBitmap();
            // The drawable is detached before recycling, so the view never draws a recycled
            // bitmap.
            imageview.setImageDrawable(null);
            if (bitmap != null && !bitmap.isRecycled())
                bitmap.recycle();
        }
        // The large view decodes the file through its URI, not the sampled decode the grid
        // thumbnails use.
        imageview.setImageURI(Uri.fromFile(new File(filePaths[position])));
    }

    /**
     * Left empty: previous and next do nothing in the gallery.
     */
    @Override
    protected void onPreviousButtonClicked() {

    }

    @Override
    protected void onNextButtonClicked() {

    }
}
