package ads.mediation;

/**
 * Hears the outcome of one native ad load. onNativeFailed comes when the loader is destroyed
 * while the caller still waits.
 */
public interface NativeAdCallback {
    void onNativeLoaded(Object nativeAd);

    void onNativeError(String adName, int errorCode);

    void onNativeFailed();
}
