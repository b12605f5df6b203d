package com.tapdaq.sdk.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Stand-in for the Tapdaq SDK's image fetcher (see com.tapdaq.sdk.Tapdaq): it downloads and
 * decodes the image on a worker thread and answers on the main thread. A width or height of 0
 * keeps the image's own size.
 */
public class TClient {

    public void executeImageGET(Context context, final String url, final int width, final int height,
                                final HttpClientBase.ResponseImageHandler handler) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try (InputStream in = new URL(url).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null) {
                    throw new IOException("Not an image: " + url);
                }
                final Bitmap result = width > 0 && height > 0
                        ? Bitmap.createScaledBitmap(bitmap, width, height, true) : bitmap;
                main.post(() -> handler.onSuccess(result));
            } catch (final Exception e) {
                main.post(() -> handler.onError(e));
            }
        }).start();
    }
}
