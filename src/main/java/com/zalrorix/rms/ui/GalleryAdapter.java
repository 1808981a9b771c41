/*
 * Each row is either a reused ImageView or a new one, sized once to full width and 90dp high. The
 * thumbnail for that row's path is decoded at that size each time the row is shown.
 */
package com.zalrorix.rms.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalrorix.rms.utils.ImageUtils;

/**
 * Thumbnails of image files for a GridView. Items are the file paths, in the given order.
 */
public class GalleryAdapter extends BaseAdapter {

    private final Context context;
    private final String[] filePaths;
    private final int thumbnailSize;

    public GalleryAdapter(Context context, String[] filePaths) {
        this.context = context;
        // A null array becomes an empty one, so getCount returns 0 and the grid never asks for a
        // view.
        this.filePaths = filePaths == null ? new String[0] : filePaths;
        // 90dp is converted to pixels once. At density 2.0 this gives 180px, which is used both as
        // the row height and as the decode bounds.
        this.thumbnailSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public int getCount() {
        return filePaths.length;
    }

    @Override
    public Object getItem(int position) {
        return filePaths[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids only hold for this one array.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // Only an ImageView is reused, and it keeps the layout params and scale type set when it
        // was made.
        if (convertView instanceof ImageView) {
            imageView = (ImageView) convertView;
        } else {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, thumbnailSize));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // Sampled down and turned upright from the EXIF orientation; null for an unreadable file.
        Bitmap thumbnail = ImageUtils.getBitmapFromFile(filePaths[position], thumbnailSize, thumbnailSize);
        // A null thumbnail clears a reused view, so it never shows the image from the path it held
        // before.
        imageView.setImageBitmap(thumbnail);
        return imageView;
    }
}
