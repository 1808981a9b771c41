package com.zalrorix.rms.ui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;

/**
 * Finger signature panel. Strokes go into one Path; a stored image can be shown underneath (used
 * by read-only screens). Touches are ignored while the view is disabled.
 */
public class SignaturePanel extends View {

    private Path signaturePath = new Path();
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint imagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap loadedImage;
    private byte[] loadedImageData;

    public SignaturePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint.setColor(Color.BLACK);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (loadedImage != null)
            canvas.drawBitmap(loadedImage, null, new Rect(0, 0, getWidth(), getHeight()), imagePaint);
        canvas.drawPath(signaturePath, strokePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;

        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keep a surrounding ScrollView from taking over the stroke.
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                signaturePath.moveTo(x, y);
                // A tap with no movement still leaves a dot.
                signaturePath.lineTo(x + 0.1f, y + 0.1f);
                break;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getHistorySize(); i++)
                    signaturePath.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                signaturePath.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                signaturePath.lineTo(x, y);
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    /**
     * Removes the strokes and any loaded image.
     */
    public void clear() {
        signaturePath = new Path();
        loadedImage = null;
        loadedImageData = null;
        invalidate();
    }

    /**
     * True when nothing has been drawn and no stored image is shown.
     */
    public boolean isEmpty() {
        return signaturePath.isEmpty() && loadedImageData == null;
    }

    /**
     * Returns a copy, so later clearing or drawing does not change a path the caller kept.
     */
    public Path getSignaturePath() {
        return new Path(signaturePath);
    }

    /**
     * Replaces the strokes with a copy of the given path (null gives an empty path).
     */
    public void setSignaturePath(Path path) {
        signaturePath = path == null ? new Path() : new Path(path);
        invalidate();
    }

    /**
     * Shows a stored image (any format BitmapFactory decodes). Null or undecodable data shows
     * nothing.
     */
    public void setImageData(byte[] data) {
        loadedImage = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
        loadedImageData = loadedImage == null ? null : data;
        invalidate();
    }

    /**
     * The loaded image with the strokes on a white background, as PNG. A loaded image without new
     * strokes comes back unchanged.
     */
    public byte[] getImageData() {
        if (loadedImageData != null && signaturePath.isEmpty())
            return loadedImageData;

        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            width = loadedImage != null ? loadedImage.getWidth() : 400;
            height = loadedImage != null ? loadedImage.getHeight() : 200;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        if (loadedImage != null)
            canvas.drawBitmap(loadedImage, null, new Rect(0, 0, width, height), imagePaint);
        canvas.drawPath(signaturePath, strokePaint);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        bitmap.recycle();
        return out.toByteArray();
    }
}
