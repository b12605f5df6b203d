package ads.mediation;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tapdaq.sdk.Tapdaq;
import com.tapdaq.sdk.adnetworks.TDMediatedNativeAd;
import com.tapdaq.sdk.common.TMAdError;
import com.tapdaq.sdk.listeners.TMAdListener;
import com.tapdaq.sdk.listeners.TMInitListener;

import app.ads.tapdaq.nativead.NativeAdLoader;

import java.util.HashMap;
import java.util.HashSet;

/**
 * The app's ad mediation over the Tapdaq SDK: one SDK session, a native ad and a banner per
 * screen name, and full-screen ads whose load result goes to an AdRequestCallback (1 interstitial,
 * 2 video, 3 rewarded). A purchase turns ads off.
 */
public class AdManager implements TMInitListener {
    public static final int INTERSTITIAL = 1, VIDEO = 2, REWARDED = 3;

    private static AdManager instance;

    private boolean loading;
    private boolean ready;
    private boolean purchased;
    private boolean adActive;
    private int mode;
    private AdDismissListener dismissListener;
    private NativeAdLoader lastNativeLoader;
    private final HashMap<String, NativeAdLoader> nativeLoaders = new HashMap<>();
    private final HashMap<String, TapdaqBannerAd> banners = new HashMap<>();
    private final HashSet<String> loadedBanners = new HashSet<>();
    private final HashSet<Integer> loadedFormats = new HashSet<>();

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public boolean isAvailable() {
        return !purchased;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setAdActive(boolean active) {
        adActive = active;
    }

    public void setDismissListener(AdDismissListener listener) {
        dismissListener = listener;
    }

    public void markPurchased(boolean purchased) {
        this.purchased = purchased;
        if (purchased) {
            for (String name : new HashSet<>(nativeLoaders.keySet())) {
                releaseAd(name);
            }
            for (TapdaqBannerAd banner : banners.values()) {
                banner.destroy();
            }
            banners.clear();
            loadedBanners.clear();
        }
    }

    public void onPurchaseFailed() {
        purchased = false;
    }

    /** Starts the SDK once; the result is broadcast through InitStatusBroadcaster. */
    public void initialize(Activity activity) {
        if (ready) {
            InitStatusBroadcaster.send(true);
        } else if (!loading) {
            loading = true;
            Tapdaq.getInstance().initialize(activity, this);
        }
    }

    @Override
    public void didInitialise() {
        loading = false;
        ready = true;
        InitStatusBroadcaster.send(true);
    }

    /**
     * Starts a native ad for the screen, whose outcome goes to callback, and returns the screen's
     * banner when one has loaded already.
     */
    public ViewGroup loadNativeBanner(Activity activity, String screenName, NativeAdCallback callback) {
        releaseAd(screenName);
        lastNativeLoader = new NativeAdLoader(activity, screenName, screenName, callback);
        nativeLoaders.put(screenName, lastNativeLoader);
        return loadedBanner(screenName);
    }

    public void preloadNative(Activity activity, String screenName) {
        loadNativeBanner(activity, screenName, null);
    }

    public TDMediatedNativeAd getNativeAd() {
        return lastNativeLoader == null ? null : lastNativeLoader.getNativeAd();
    }

    /** The native ad shown in a dialog is done with. */
    public void destroyNativeAd() {
        if (lastNativeLoader != null) {
            releaseAd(lastNativeLoader.adName);
        }
    }

    public void releaseAd(String screenName) {
        NativeAdLoader loader = nativeLoaders.remove(screenName);
        if (loader != null) {
            loader.listener = null;
            loader.destroy();
            if (loader == lastNativeLoader) {
                lastNativeLoader = null;
            }
        }
    }

    /**
     * The screen's banner once it has loaded; until then null, and a call with no banner on the
     * way starts its load.
     */
    public ViewGroup getBannerView(Activity activity, final String screenName) {
        if (purchased) {
            return null;
        }
        if (!banners.containsKey(screenName)) {
            final boolean[] failed = new boolean[1];
            TapdaqBannerAd banner = new TapdaqBannerAd(activity, screenName, new AdStatusListener() {
                @Override
                public void onAdLoaded() {
                    loadedBanners.add(screenName);
                }

                @Override
                public void onAdFailed(String placement, int errorCode) {
                    failed[0] = true;
                    banners.remove(placement);
                }
            });
            if (!failed[0]) {
                banners.put(screenName, banner);
            }
        }
        return loadedBanner(screenName);
    }

    /** A new banner for the screen, in place of the one shown. */
    public void requestNewAd(Activity activity, String screenName) {
        TapdaqBannerAd banner = banners.remove(screenName);
        loadedBanners.remove(screenName);
        if (banner != null) {
            banner.destroy();
        }
        getBannerView(activity, screenName);
    }

    public boolean isBannerView(View view) {
        for (String screenName : loadedBanners) {
            if (view != null && view == loadedBanner(screenName)) {
                return true;
            }
        }
        return false;
    }

    private ViewGroup loadedBanner(String screenName) {
        TapdaqBannerAd banner = banners.get(screenName);
        return banner != null && loadedBanners.contains(screenName) ? banner.getBannerView() : null;
    }

    public void loadInterstitial(Activity activity, String screenName, AdRequestCallback callback) {
        loadFullScreen(activity, screenName, INTERSTITIAL, callback);
    }

    public void loadVideo(Activity activity, String screenName, AdRequestCallback callback) {
        loadFullScreen(activity, screenName, VIDEO, callback);
    }

    public void loadRewarded(Activity activity, String screenName, AdRequestCallback callback) {
        loadFullScreen(activity, screenName, REWARDED, callback);
    }

    private void loadFullScreen(Activity activity, String screenName, final int format, final AdRequestCallback callback) {
        if (purchased) {
            callback.onFailed(format);
            return;
        }
        Tapdaq.getInstance().loadAd(activity, screenName, new TMAdListener() {
            @Override
            public void didLoad() {
                loadedFormats.add(format);
                callback.onLoaded(format);
            }

            @Override
            public void didFailToLoad(TMAdError error) {
                loadedFormats.remove(format);
                callback.onFailed(format);
            }
        });
    }

    public boolean isInterstitialReady(Activity activity) {
        return loadedFormats.contains(INTERSTITIAL);
    }

    public boolean isVideoReady(Context context) {
        return loadedFormats.contains(VIDEO);
    }

    public void showInterstitial(Activity activity, String screenName) {
        showFullScreen(activity, screenName, INTERSTITIAL);
    }

    public void showVideo(Activity activity, String screenName) {
        showFullScreen(activity, screenName, VIDEO);
    }

    public void showRewarded(Activity activity, String screenName) {
        showFullScreen(activity, screenName, REWARDED);
    }

    /** A format shows once per load; its close is passed to the dismiss listener. */
    private void showFullScreen(Activity activity, String screenName, int format) {
        if (!loadedFormats.remove(format)) {
            return;
        }
        adActive = true;
        Tapdaq.getInstance().showAd(activity, screenName, new TMAdListener() {
            @Override
            public void didClose() {
                adActive = false;
                if (dismissListener != null) {
                    dismissListener.onDismissed();
                }
            }
        });
    }
}
