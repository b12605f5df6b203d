package com.tapdaq.sdk.network;

import android.graphics.Bitmap;

/** Stand-in for the Tapdaq SDK's HTTP callbacks (see com.tapdaq.sdk.Tapdaq). */
public class HttpClientBase {
    public interface ResponseImageHandler {
        void onSuccess(Bitmap bitmap);

        void onError(Exception e);
    }
}
