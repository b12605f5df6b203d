/*
 * Turns bitmaps into encoded bytes and rescales them to fit a target box while keeping their
 * aspect ratio.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {
    public static byte[] compressBitmap(Bitmap bitmap, Bitmap.CompressFormat format, int quality)
        {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            // Only the upper bound is clamped: 150 becomes 100, and lower values pass through as
            // given.
            quality = Math.min(100, quality);
            bitmap.compress(format, quality, stream);

            return stream.toByteArray();
        }

        static public byte[] toByteArray(Bitmap bitmap)
        {
            final int maximumQuality = 100;
            byte[] pngBytes = toPngBytes(bitmap, maximumQuality);

            return pngBytes;
        }

        static public byte[] toPngBytes(Bitmap bitmap, int compressedQuality)
        {
            // Encodes as PNG through compressBitmap, with quality fixed at 100.
            return compressBitmap(bitmap, Bitmap.CompressFormat.PNG, 100);
        }

        static public Bitmap scaleBitmap(Bitmap bitmap, int targetWidth, int targetHeight, boolean onlyDownsize)
        {
            Bitmap scaledBitmap;

            // With onlyDownsize, a bitmap that already fits is returned as the same instance (for
            // example 100x80 against 200x200), so the result may not be a separate copy.
            if (onlyDownsize &&
                (bitmap.getWidth() <= targetWidth) &&
                (bitmap.getHeight() <= targetHeight))
            {
                // The bitmap already fits, no need to upscale
                scaledBitmap = bitmap;
            }
            else
            {
                Matrix matrix = new Matrix();
                // CENTER keeps the aspect ratio by using the smaller scale factor: 400x200 into
                // 100x100 scales by 0.25, giving 100x50.
                matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                        new RectF(0, 0, targetWidth, targetHeight),
                        Matrix.ScaleToFit.CENTER);

                scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }

            return scaledBitmap;
        }
}
