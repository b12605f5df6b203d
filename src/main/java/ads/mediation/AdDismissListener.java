package ads.mediation;

/** Hears that a full-screen ad was closed. */
public interface AdDismissListener {
    void onDismissed();
}
