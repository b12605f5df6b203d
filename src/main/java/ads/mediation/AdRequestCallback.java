package ads.mediation;

/**
 * Hears whether a full-screen ad loaded. The code tells the format: 1 interstitial, 2 video,
 * 3 rewarded, 4 native.
 */
public interface AdRequestCallback {
    void onLoaded(int code);

    void onFailed(int code);
}
