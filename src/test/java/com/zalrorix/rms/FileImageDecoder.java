package com.zalrorix.rms;

import android.graphics.ImageDecoder;
import android.os.Build;
import android.system.ErrnoException;
import android.system.OsConstants;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNativeImageDecoder;

import java.io.FileDescriptor;

/**
 * The host's part: stands in for the device's image decoding from a file descriptor (as
 * ImageView.setImageURI does for a file or content Uri), which Robolectric's native graphics does
 * not do off Android. It answers as a descriptor that can't seek, so ImageDecoder takes its own
 * other way, decoding the file as a stream; all else is Robolectric's native ImageDecoder.
 * Used with @GraphicsMode(NATIVE) and @Config(shadows = FileImageDecoder.class).
 */
@Implements(value = ImageDecoder.class, minSdk = Build.VERSION_CODES.P, isInAndroidSdk = false,
        callNativeMethodsByDefault = true)
public class FileImageDecoder extends ShadowNativeImageDecoder {

    @Implementation(minSdk = Build.VERSION_CODES.S)
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
                                          ImageDecoder.Source src) {
        throw FileImageDecoder.<RuntimeException>unchecked(new ErrnoException("lseek", OsConstants.ESPIPE));
    }

    /** ImageDecoder catches the ErrnoException around this native call, which declares none. */
    @SuppressWarnings("unchecked")
    private static <T extends Exception> T unchecked(Exception e) throws T {
        throw (T) e;
    }
}
