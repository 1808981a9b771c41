package com.zalrorix.rms.ui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zalrorix.rms.R;
import com.zalrorix.rms.enums.DamageImageType;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;

/**
 * Damage drawing over a vehicle diagram. Strokes are kept per pen (see HedgehogDrawingPen); pen 0
 * means none is picked and nothing is drawn. The background is the diagram chosen with
 * setCurrentDiagram, or a saved image given to setImageData, shown centred and scaled to fit.
 * Touches are ignored while the view is disabled.
 */
public class HedgehogDiagramPanel extends View {

    private Hashtable<Integer, HedgehogDrawingPen> pens = new Hashtable<Integer, HedgehogDrawingPen>();
    private int currentPen = 0;
    private Bitmap diagram;
    private Bitmap loadedImage;
    private byte[] loadedImageData;
    private final Paint imagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public HedgehogDiagramPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private Bitmap getBackgroundImage() {
        return loadedImage != null ? loadedImage : diagram;
    }

    /**
     * Maps the background image onto this view, centred and scaled to fit.
     */
    private Matrix getImageToViewMatrix(Bitmap image) {
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, image.getWidth(), image.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        return matrix;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap image = getBackgroundImage();
        canvas.save();
        if (image != null) {
            RectF imageRect = new RectF(0, 0, image.getWidth(), image.getHeight());
            getImageToViewMatrix(image).mapRect(imageRect);
            canvas.drawBitmap(image, null, imageRect, imagePaint);
            canvas.clipRect(imageRect);
        }
        drawPens(canvas);
        canvas.restore();
    }

    private void drawPens(Canvas canvas) {
        for (HedgehogDrawingPen pen : pens.values())
            canvas.drawPath(pen.getPath(), pen.getPaint());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || currentPen == 0)
            return false;

        HedgehogDrawingPen pen = pens.get(currentPen);
        if (pen == null) {
            pen = new HedgehogDrawingPen(currentPen, 3 * getResources().getDisplayMetrics().density);
            pens.put(currentPen, pen);
        }

        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keep a surrounding ScrollView from taking over the stroke.
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                pen.getPath().moveTo(x, y);
                pen.getPath().lineTo(x + 0.1f, y + 0.1f);
                break;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getHistorySize(); i++)
                    pen.getPath().lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                pen.getPath().lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                pen.getPath().lineTo(x, y);
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    /**
     * Removes all strokes and any loaded image; the current diagram (if any) stays.
     */
    public void clear() {
        pens = new Hashtable<Integer, HedgehogDrawingPen>();
        loadedImage = null;
        loadedImageData = null;
        invalidate();
    }

    /**
     * True when no pen has any stroke. A loaded image does not count.
     */
    public boolean isEmpty() {
        for (HedgehogDrawingPen pen : pens.values()) {
            if (!pen.getPath().isEmpty())
                return false;
        }
        return true;
    }

    /**
     * Shows the diagram for a DamageImageType id (unknown ids give Car) in place of any loaded
     * image. The strokes are kept.
     */
    public void setCurrentDiagram(int damageImageTypeId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        diagram = BitmapFactory.decodeResource(getResources(),
                getDiagramResource(DamageImageType.parse(damageImageTypeId)), options);
        loadedImage = null;
        loadedImageData = null;
        invalidate();
    }

    private static int getDiagramResource(DamageImageType type) {
        switch (type) {
            case Bike:
                return R.drawable.hedgehog_bike;
            case Caravan:
                return R.drawable.hedgehog_caravan;
            case Coach:
                return R.drawable.hedgehog_coach;
            case Truck:
                return R.drawable.hedgehog_truck;
            case Van:
                return R.drawable.hedgehog_van;
            case Car:
            default:
                return R.drawable.hedgehog_car;
        }
    }

    /**
     * 0 for none, 1 broken, 2 N/A, 3 damaged, 4 delivery damage.
     */
    public void setCurrentPen(int penId) {
        currentPen = penId;
    }

    public Hashtable<Integer, HedgehogDrawingPen> getPens() {
        return pens;
    }

    /**
     * Replaces the strokes with copies of the given pens (null gives none).
     */
    public void setPens(Hashtable<Integer, HedgehogDrawingPen> newPens) {
        pens = new Hashtable<Integer, HedgehogDrawingPen>();
        if (newPens != null) {
            for (Integer penId : newPens.keySet())
                pens.put(penId, new HedgehogDrawingPen(newPens.get(penId)));
        }
        invalidate();
    }

    /**
     * Shows a saved image (any format BitmapFactory decodes) as the background. Null or
     * undecodable data goes back to the current diagram.
     */
    public void setImageData(byte[] data) {
        loadedImage = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
        loadedImageData = loadedImage == null ? null : data;
        invalidate();
    }

    /**
     * The background with the strokes, as PNG, at the background image's own size (or this view's
     * size on a blank panel). A loaded image without strokes comes back unchanged.
     */
    public byte[] getImageData() {
        if (loadedImageData != null && isEmpty())
            return loadedImageData;

        Bitmap image = getBackgroundImage();
        boolean laidOut = getWidth() > 0 && getHeight() > 0;
        int width, height;
        if (image != null) {
            width = image.getWidth();
            height = image.getHeight();
        } else if (laidOut) {
            width = getWidth();
            height = getHeight();
        } else {
            width = 360;
            height = 200;
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Pixel for pixel: a diagram decoded unscaled is not scaled to the screen's density here.
        canvas.setDensity(Bitmap.DENSITY_NONE);
        canvas.drawColor(Color.WHITE);
        if (image != null) {
            canvas.drawBitmap(image, 0, 0, imagePaint);
            // Strokes are in view coordinates; bring them onto the image.
            Matrix viewToImage = new Matrix();
            if (laidOut && getImageToViewMatrix(image).invert(viewToImage))
                canvas.concat(viewToImage);
        }
        drawPens(canvas);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        bitmap.recycle();
        return out.toByteArray();
    }
}
