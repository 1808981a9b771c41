/*
 * Scales, rotates and re-encodes images for storage and display. compressImageFile is the main
 * path. It reads the file's EXIF data and overlays the last known location, then decodes the full
 * image and fits it within 1600x900, applying the EXIF rotation through getResizedBitmap. If that
 * yields nothing it falls back to sampled decoding, then rewrites the same file as JPEG at falling
 * quality and copies GPS and date tags back. getBitmapFromFile and getResizedBitmapByteArray reuse
 * the sampled decoding and the matrix resizing. getResizedBitmap recycles its input bitmap when it
 * produces a new one, so callers must not reuse it.
 */
package com.zalrorix.rms.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.location.LocationUpdateReceiver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class ImageUtils {
    /**
     * Result of getOptimalResizingDimensions: the scaled size before rotation, the ratios that
     * produced it and the scale-then-rotate matrix.
     */
    private static class DimensionInfo
    {
        public int width;
        public int height;
        public float widthScalingRatio;
        public float heightScalingRatio;
        public Matrix matrix;

        public DimensionInfo(int width, int height, float widthScalingRatio, float heightScalingRatio, Matrix matrix)
        {
            this.width = width;
            this.height = height;
            this.widthScalingRatio = widthScalingRatio;
            this.heightScalingRatio = heightScalingRatio;
            this.matrix = matrix;
        }
    }

    /***
     * Computes dimensions that fit within width x height (swapped for portrait images) while keeping
     * the original aspect ratio, and builds a matrix that scales the bitmap and rotates it according
     * to the EXIF orientation.
     *
     * @return the scaled width and height (ignoring rotation), the scaling ratios and the transformation matrix
     */
    private static DimensionInfo getOptimalResizingDimensions(int originalWidth, int originalHeight, int width, int height, int orientation)
    {
        int finalWidth = originalWidth;
        int finalHeight = originalHeight;
        int targetWidth = width;
        int targetHeight = height;

        // A portrait source swaps the targets, so a 1600x900 box becomes 900 wide and 1600 high.
        if (originalWidth < originalHeight)
        {
            //flip the width and height
            targetWidth = height;
            targetHeight = width;
        }

        // Width is fitted first and height second, each with integer division. For example,
        // 4000x3000 into 1600x900 gives 1600x1200 after the width step and 1200x900 after the
        // height step. A source already inside the box keeps its size, so images are never
        // enlarged.
        if (originalWidth > targetWidth)
        {
            //resize width value
            finalWidth = targetWidth;

            //scale height to maintain aspect ratio
            finalHeight = (finalWidth * originalHeight) / originalWidth;
        }
        // For a 3000x4000 portrait source the swapped box gives 900x1200 from the width step, and
        // this step leaves it, since 1200 does not exceed 1600.
        if (finalHeight > targetHeight)
        {
            //resize height value
            finalHeight = targetHeight;

            //scale width to maintain aspect ratio
            finalWidth = (finalHeight * originalWidth) / originalHeight;
        }

        // Ratios are taken from the truncated sizes; for 4000x3000 scaled to 1200x900 both are
        // 0.3.
        float widthScalingRatio = (float) finalWidth / originalWidth;
        float heightScalingRatio = (float) finalHeight / originalHeight;

        Matrix matrix = new Matrix();
        // Scaling is applied first and rotation after, so a 90 or 270 degree turn makes a 1200x900
        // result 900x1200.
        matrix.postScale(widthScalingRatio, heightScalingRatio);

        // Only these three rotation values are handled. Flipped, transposed, normal and undefined
        // orientations get scaling alone.
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            matrix.postRotate(90);
        }
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            matrix.postRotate(180);
        }
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            matrix.postRotate(270);
        }

        return new DimensionInfo(finalWidth, finalHeight, widthScalingRatio, heightScalingRatio, matrix);
    }

    public static Bitmap getResizedBitmap(Bitmap bmp, int targetWidth, int targetHeight, int orientation, boolean isLoggingEnabled)
    {
        try
        {
            //original bitmap width and height
            int originalWidth = bmp.getWidth();
            // A null bmp throws here and ends in the catch, returning null, which
            // compressImageFile takes as the cue to retry with sampled decoding.
            int originalHeight = bmp.getHeight();

            DimensionInfo dimensions = getOptimalResizingDimensions(originalWidth, originalHeight, targetWidth, targetHeight, orientation);

            if (isLoggingEnabled) {
                PdaApp.logToLogFile("Image resized: " + originalWidth + "x" + originalHeight + " --> " +
                                    dimensions.width + "x" + dimensions.height);
            }

            // Reads the full source area and lets the matrix both scale and rotate, with filtering
            // off.
            Bitmap resizedBitmap = Bitmap.createBitmap(
                                        bmp,
                                        0,
                                        0,
                                        originalWidth,
                                        originalHeight,
                                        dimensions.matrix,
                                        false);

            // NOTE: Bitmap.createBitmap() can return the same bitmap object bmp when the matrix specifies no rotation
            // and no scaling, so we must check the bitmap objects are not the same before recycling the incoming bitmap bmp.
            if (resizedBitmap != bmp) {
                // recycle the incoming bitmap, otherwise GC will take longer time to recycle
                if (bmp != null && !bmp.isRecycled())
                    bmp.recycle();
            }

            // The returned bitmap belongs to the caller. An OutOfMemoryError is not an Exception,
            // so it is not caught here and passes up to the caller.
            return resizedBitmap;
        }
        catch (Exception e)
        {
            PdaApp.logToLogFile("Exception getResizedBitmap() - " + Log.getStackTraceString(e));
            return null;
        }
    }

    private static Bitmap decodeSampledBitmapFromFile(File file, int targetWidth, int targetHeight) {

        //check the dimensions without loading the whole bitmap into memory
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight without allocating pixel memory.
        options.inJustDecodeBounds = true;
        Bitmap bitmap = null;

        // Each pass opens its own stream because a decode consumes the stream it reads.
        try (FileInputStream fis1 = new FileInputStream(file)) {
            BitmapFactory.decodeStream(fis1, null, options);
        } catch (IOException e) {
            PdaApp.logToLogFile("Exception decodeSampledBitmapFromFile() - " + Log.getStackTraceString(e));
            return null;
        }

        //determine sample size
        options.inSampleSize = calculateInSampleSize(options, targetWidth, targetHeight);
        options.inJustDecodeBounds = false;

        //load the sampled bitmap
        try (FileInputStream fis2 = new FileInputStream(file)) {
            // Decoding may still return null for data BitmapFactory cannot read, which the caller
            // must handle.
            bitmap = BitmapFactory.decodeStream(fis2, null, options);
        } catch (IOException e) {
            PdaApp.logToLogFile("Exception decodeSampledBitmapFromFile - " + Log.getStackTraceString(e));
            bitmap = null;
        }

        return bitmap;
    }

    public static void compressImageFile(File f) {
        if (!f.exists()) {
            PdaApp.logToLogFile("Image File does not exist-" + f.getPath());
            return;
        }
        try {
            // The box is fixed here; getOptimalResizingDimensions swaps it for portrait sources.
            int targetWidth = 1600;
            int targetHeight = 900;
            double oldFileSizeInKB = getFileSizeInKB(f);

            //read the exif info of the image file and update it with the last known location
            ExifInterface imageExifInfoPreCompress = extractExifInfoAndUpdateWithLocation(f);

            int orientation = ExifInterface.ORIENTATION_NORMAL;
            if (imageExifInfoPreCompress != null) {
                // Without EXIF data the orientation stays normal, so no rotation is applied.
                orientation = imageExifInfoPreCompress.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            }

            //scale the image to the target dimensions and rotate image if needed
            Bitmap sourceBitmap = null;
            Bitmap destBitmap = null;
            // Full-resolution decoding is tried first because it allows exact scaling. Either this
            // decode or the resize can run out of memory.
            try (FileInputStream fis = new FileInputStream(f)) {
                sourceBitmap = BitmapFactory.decodeStream(fis);
                destBitmap = getResizedBitmap(sourceBitmap, targetWidth, targetHeight, orientation, true);
            } catch (OutOfMemoryError oom) {
                PdaApp.logToLogFile("An out of memory (OOM) error occurred resizing image - " + Log.getStackTraceString(oom));
                // Frees the full-size source at once so the sampled retry has memory to work with.
                if (sourceBitmap != null && !sourceBitmap.isRecycled())
                    sourceBitmap.recycle();
            }

            // NOTE: try to compress the captured image using a more memory efficient method if the above call returns null.
            //       For instance, the above call could fail to resize images on low-memory devices hitting the out of memory exception.
            if (destBitmap == null) {
                PdaApp.logToLogFile("Attempt to scale the image using sampled bitmap...");
                // This path decodes at the power-of-two reduction from calculateInSampleSize, with
                // no matrix applied.
                destBitmap = decodeSampledBitmapFromFile(f, targetWidth, targetHeight);
            }

            if (destBitmap == null) {
                PdaApp.logToLogFile("Attempts to scale the image were unsuccessful | File size: " +
                                    String.format("%.2f", oldFileSizeInKB) + "KB");
                return;
            }

            int compressQuality = 90;
            int minCompressQuality = 60;
            double newFileSizeInKB = 0;

            // The file is overwritten on each pass, stepping quality through 90, 80, 70 and 60.
            // The loop stops once the file is at most 1024 KB or after the pass at 60. So at most
            // four writes happen, and a large image can stay above 1024 KB.
            do {
                FileOutputStream out = new FileOutputStream(f);
                destBitmap.compress(Bitmap.CompressFormat.JPEG, compressQuality, out);
                out.flush();
                out.close();

                newFileSizeInKB = getFileSizeInKB(f);
                compressQuality -= 10;
            } while (newFileSizeInKB > 1024 && compressQuality >= minCompressQuality);

            PdaApp.logToLogFile("Compressed file:" + f.getName() +
                    " | File size: " +
                    String.format("%.2f", oldFileSizeInKB) + "KB" +
                    " --> " +
                    String.format("%.2f", newFileSizeInKB) + "KB");

            // getResizedBitmap may already have recycled sourceBitmap; the isRecycled checks make
            // these calls do nothing in that case.
            if (sourceBitmap != null && !sourceBitmap.isRecycled())
                sourceBitmap.recycle();

            if (destBitmap != null && !destBitmap.isRecycled())
                destBitmap.recycle();

            // The JPEG written by Bitmap.compress carries none of the earlier tags, so GPS and
            // date values captured before compression are written back.
            setExifInfo(f, imageExifInfoPreCompress);
        } catch (Exception e) {
            PdaApp.logToLogFile("Exception compressImageFile() - " + Log.getStackTraceString(e));
        } catch (OutOfMemoryError oom) {
            PdaApp.logToLogFile("An out of memory (OOM) error occurred compressing image - " + Log.getStackTraceString(oom));
            // Requests a collection after an out-of-memory failure so later work has more room.
            System.gc();
        }
    }

    private static double getFileSizeInKB(File file) {
        // Divides bytes by 1024, e.g. 1,536,000 bytes gives 1500.0 KB.
        return (double) file.length() / 1024;
    }

    public static Bitmap getBitmapFromFile(String filePath, int targetWidth, int targetHeight)
    {
        try
        {
            // The identity matrix is the default, so if EXIF cannot be read the bitmap comes back
            // unrotated.
            Matrix matrix = new Matrix();

            File f = new File(filePath);

            try {
                ExifInterface exif = new ExifInterface(f.getAbsolutePath());
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                matrix = new Matrix();
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    matrix.postRotate(90);
                }
                else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    matrix.postRotate(180);
                }
                else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    matrix.postRotate(270);
                }
            } catch (Exception e) {
            }

            // A null decode result makes the next line throw, and the outer catch turns that into
            // a null return.
            Bitmap resizedBitmap = decodeSampledBitmapFromFile(f, targetWidth, targetHeight);
            // Applies rotation only, with filtering on; the size comes from sampled decoding.
            resizedBitmap = Bitmap.createBitmap(resizedBitmap, 0, 0, resizedBitmap.getWidth(), resizedBitmap.getHeight(), matrix, true);

            return resizedBitmap;
        }
        catch (Exception e)
        {
            PdaApp.logToLogFile("Exception getBitmapFromFile() - " + Log.getStackTraceString(e));
            return null;
        }
    }

    /**
     * Resize/scales a bitmap
     * @param originalBitmapData Original data
     * @param newWidth New desired width
     * @param newHeight New desired height
     * @return Byte array of resized bitmap
     */
    public static byte[] getResizedBitmapByteArray (byte[] originalBitmapData, int newWidth, int newHeight) {
        if (originalBitmapData == null || originalBitmapData.length == 0)
            return null;

        byte[] resizedBitmapByteArray;

        Bitmap bmp = BitmapFactory.decodeByteArray(originalBitmapData, 0, originalBitmapData.length);
        // Undefined orientation means no rotation. A null decode makes getResizedBitmap return
        // null, which ends this method with null.
        bmp = getResizedBitmap(bmp, newWidth, newHeight, ExifInterface.ORIENTATION_UNDEFINED, false);
        if (bmp == null)
            return null;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Uses a set JPEG quality of 85, without the size loop used by compressImageFile.
        bmp.compress(Bitmap.CompressFormat.JPEG, 85, stream);

        // recycle if not already recycled
        if (!bmp.isRecycled())
            bmp.recycle();

        resizedBitmapByteArray =  stream.toByteArray();

        return resizedBitmapByteArray;
    }

    private static ExifInterface extractExifInfoAndUpdateWithLocation(File file) {
        ExifInterface exifInterface = null;
        try {
            // A read failure is logged and leaves null, which compressImageFile treats as normal
            // orientation.
            exifInterface = new ExifInterface(file.getAbsolutePath());

            double[] exifLatLng = exifInterface.getLatLong();
            Location exifLoc = null;

            if (exifLatLng != null) {
                exifLoc = new Location("");
                exifLoc.setLatitude(exifLatLng[0]);
                exifLoc.setLongitude(exifLatLng[1]);
            }

            // A last known location replaces coordinates already in the image. The change stays in
            // this in-memory instance, since no saveAttributes call is made here, and reaches the
            // file only through setExifInfo.
            Location loc = LocationUpdateReceiver.GetLastKnownLocation();

            if (loc != null) {
                exifLoc = loc;
                PdaApp.logToLogFile("Last known location set image exif info. File:" + file.getPath());
            }

            exifInterface.setGpsInfo(exifLoc);
        } catch (IOException ioe) {
            PdaApp.logToLogFile("Exception getFileExifInfo() - " + Log.getStackTraceString(ioe));
        }
        return exifInterface;
    }

    private static void setExifInfo(File fileToSet, ExifInterface oldExifInfo) {
        try {
            ExifInterface exifInterface = new ExifInterface(fileToSet.getAbsolutePath());

            // oldExifInfo must be non-null. Only latitude, longitude and the two date tags are
            // carried over; other tags, orientation included, are not copied.
            double[] exifLatLng = oldExifInfo.getLatLong();
            Location exifLoc = null;

            if (exifLatLng != null) {
                exifLoc = new Location("");

                exifLoc.setLatitude(exifLatLng[0]);
                exifLoc.setLongitude(exifLatLng[1]);

                exifInterface.setGpsInfo(exifLoc);
            }

            exifInterface.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, oldExifInfo.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL));
            exifInterface.setAttribute(ExifInterface.TAG_DATETIME, oldExifInfo.getAttribute(ExifInterface.TAG_DATETIME));

            // Writes the changed tags back into the file in place.
            exifInterface.saveAttributes();

        } catch (IOException ioe) {
            PdaApp.logToLogFile("Exception setExifInfo() - " + Log.getStackTraceString(ioe));
        }
    }

    public static byte[] getByteArrayForFile(File f){
        try {
            RandomAccessFile raf = new RandomAccessFile(f, "r");
            long longlength = f.length();
            // Reads the whole file into one array sized from its length. On failure the stack
            // trace is printed and null is returned.
            int length = (int) longlength;
            byte[] imageData = new byte[length];
            raf.readFully(imageData);
            raf.close();

            return imageData;
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    private static int calculateInSampleSize(BitmapFactory.Options options, int targetWidth, int targetHeight) {
        //calculate the largest inSampleSize value that scales image down to target width and height
        int inSampleSize = 1;

        final int originalWidth = options.outWidth;
        final int originalHeight = options.outHeight;

        // Calculate the largest inSampleSize value that is a power of 2 and keeps both
        // height and width larger than the requested height and width.
        if (originalHeight > targetHeight || originalWidth > targetWidth) {

            final int halfWidth = originalWidth / 2;
            final int halfHeight = originalHeight / 2;

            // Doubles the factor while the halved size still stays at or above both targets. For
            // 4000x3000 with 1600x900, the halves are 2000x1500: the check passes at 1 and fails
            // at 2 (750 < 900). So 2 is used, and decoding gives 2000x1500.
            while ((halfHeight / inSampleSize) >= targetHeight
                    && (halfWidth / inSampleSize) >= targetWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }
}
