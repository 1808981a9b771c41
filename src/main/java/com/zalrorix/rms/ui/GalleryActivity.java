/*
 * Shows the .jpg images whose names start with a given prefix, taken from a named folder under the
 * storage root. The images appear in a grid ordered oldest first, with the selected one shown
 * large above it. onCreate reads the prefix, caption and folder from the intent, lists and sorts
 * the files, and hands their paths to GalleryAdapter. The first image is shown at once, and
 * tapping a grid cell calls SetImage for that position. If no folder is given or no file matches,
 * a toast appears and the screen closes.
 */
package com.zalrorix.rms.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Comparator;

public class GalleryActivity extends BaseActivity {
	
	GalleryAdapter adapter;
	public static Bitmap bmp=null;
	TextView vi_item_text_txt;
	/**
	 * Intent extra keys for the name prefix to match, an optional caption, and the folder name
	 * under the storage root.
	 */
	public static final String IMAGE_NAME_PREFIX = "com.zalrorix.ptransport.IMAGE_NAME_PREFIX";
	public static final String GALLERY_PHOTO_LABEL = "com.zalrorix.ptransport.GALLERY_PHOTO_LABEL";
	public static final String GALLERY_IMAGE_DIRECTORY_NAME = "com.zalrorix.ptransport.GALLERY_IMAGE_DIRECTORY_NAME";
	private String imageNamePrefix;
	private String galleryPhotoLabel;
    GridView grid;
    private String[] FilePathStrings;
    private File[] listFile;
    File file;
    File imageDirectory;
    ImageView imageview;
    public GalleryActivity() {
        super(R.string.general_no_title, false, false, false);
    }
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_gridview);
        // Becomes true only when a folder name was supplied. Without one, nothing is listed and
        // the screen closes.
        boolean showImageFromDirectory = false;
        imageNamePrefix = getIntent().getStringExtra(IMAGE_NAME_PREFIX);
        galleryPhotoLabel = getIntent().getStringExtra(GALLERY_PHOTO_LABEL);
        String imageDirName = getIntent().getStringExtra(GALLERY_IMAGE_DIRECTORY_NAME);

        // CHECK IF SD CARD EXISTS
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // Only warns; loading continues and stops later if the folder cannot be read.
            showToast("Error! No SDCARD Found!");
        }

        if (imageDirName != null && !imageDirName.equals("")) {
            //Get image from RMS
            imageDirectory = new File(PdaApp.STORAGE_ROOT_FOLDER,
                    imageDirName.toString());
            showImageFromDirectory = true;
        }

        if (imageDirectory != null && imageDirectory.isDirectory()) {
            if (showImageFromDirectory) {
                //Storing list of file in array
                listFile = imageDirectory.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        // Both the file name and the prefix are lowercased, so the match ignores
                        // case.
                        return (name.toLowerCase().startsWith(imageNamePrefix.toLowerCase()) && name.toLowerCase().endsWith(".jpg"));
                    }
                });
                //Sorting files by modified date, oldest first
                if (listFile != null && listFile.length > 1) {
                    // Sorting is skipped for zero or one file, since their order cannot change.
                    Arrays.sort(listFile, new Comparator<File>() {
                        @Override
                        public int compare(File f1, File f2) {
                            return Long.compare(f1.lastModified(), f2.lastModified());
                        }
                    });
                }
            }
            // listFiles returns null when the folder cannot be read, so the path array is built
            // only from a real listing, in sorted order.
            if (listFile != null) {
                FilePathStrings = new String[listFile.length];
                for (int i = 0; i < listFile.length; i++) {
                    FilePathStrings[i] = listFile[i].getAbsolutePath();
                }
            }
        }
        // An empty or missing listing closes the screen with a toast.
        if (listFile != null && listFile.length > 0) {
            vi_item_text_txt = (TextView) findViewById(R.id.vi_item_text_txt);
            // The caption is shown only when one was supplied; otherwise the label is hidden.
            if (!TextUtils.isEmpty(galleryPhotoLabel))
                vi_item_text_txt.setText(galleryPhotoLabel);
            else {
                vi_item_text_txt.setVisibility(View.GONE);
            }

            imageview = (ImageView) findViewById(R.id.imageView1);
            grid = (GridView) findViewById(R.id.gridview);

            adapter = new GalleryAdapter(GalleryActivity.this, FilePathStrings);
            grid.setAdapter(adapter);
            // The first, oldest image is shown at once.
            if (!adapter.isEmpty())
                SetImage(0);
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent,
                                        View view, int position, long id) {
                    SetImage(position);

                }
            });

        } else {
            showToast("Photo does not exists!");
            finish();
        }
    }

    /**
     * position indexes FilePathStrings, which matches the grid's items because the adapter was
     * built from the same array.
     */
    private void SetImage(int position)
    {
        if(imageview != null)
        {
            // Free the previously shown bitmap before loading the next one
            try
            {
                // The cast fails for drawables that are not bitmaps. The empty catch below then
                // lets the new image load anyway.
                BitmapDrawable drawable = (BitmapDrawable) imageview.getDrawable();
                if(drawable != null)
                {
                    Bitmap bitmap = drawable.getBitmap();
                    if(bitmap != null && bitmap.isRecycled() == false) {
                        bitmap.recycle();
                    }
                }
            }
            catch (Exception e)
            {}
            imageview.setImageURI(Uri.fromFile(new File(FilePathStrings[position])));
        }
    }

    @Override
    protected void onPreviousButtonClicked() {

    }

    @Override
    protected void onNextButtonClicked() {

    }


}
