package ads.mediation;

/** Hears whether a banner loaded. */
public interface AdStatusListener {
    void onAdLoaded();

    void onAdFailed(String placement, int errorCode);
}
