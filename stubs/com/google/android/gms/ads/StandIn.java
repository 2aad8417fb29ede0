// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only what the plug-in calls.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;
import java.util.regex.Pattern;

/**
 * What the stand-in's ads share: an ad unit id of the form ca-app-pub-<digits>/<digits> fills,
 * any other fails as an invalid request; every paid event is worth PAID_MICROS; every callback
 * is posted to the main looper.
 */
public final class StandIn {
    public static final long PAID_MICROS = 1500;
    static final String TAG = "AdsStandIn";
    private static final Pattern AD_UNIT_ID = Pattern.compile("ca-app-pub-\\d+/\\d+");

    private StandIn() {}

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void load(String adUnitId, Runnable onLoaded, Consumer<LoadAdError> onFailed) {
        if (adUnitId != null && AD_UNIT_ID.matcher(adUnitId).matches()) {
            post(onLoaded);
        } else {
            LoadAdError error = new LoadAdError(1, "Invalid request: malformed ad unit id " + adUnitId);
            post(() -> onFailed.accept(error));
        }
    }

    static AdValue paidValue() {
        return new AdValue(1, "USD", PAID_MICROS);
    }

    /** An interstitial or rewarded ad: it shows once, and a second show fails. */
    public abstract static class FullScreenAd {
        private FullScreenContentCallback callback;
        private OnPaidEventListener paidListener;
        private boolean shown = false;

        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            this.callback = callback;
        }

        public void setOnPaidEventListener(OnPaidEventListener listener) {
            paidListener = listener;
        }

        /** Reports showed, impression, paid, the reward if any, then dismissed. */
        protected void present(Runnable reward) {
            final FullScreenContentCallback cb = callback;
            final OnPaidEventListener paid = paidListener;
            final boolean again = shown;
            shown = true;
            post(() -> {
                if (again) {
                    cb.onAdFailedToShowFullScreenContent(new AdError(3, "The ad has already been shown."));
                    return;
                }
                cb.onAdShowedFullScreenContent();
                cb.onAdImpression();
                paid.onPaidEvent(paidValue());
                if (reward != null) {
                    reward.run();
                }
                cb.onAdDismissedFullScreenContent();
            });
        }
    }
}
