// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only what the plug-in calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

/**
 * A real view. Once loaded, it reports one impression and one paid event the first time it is
 * visible on screen, and a click reports clicked, opened, then closed.
 */
public class AdView extends View {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private OnPaidEventListener paidListener;
    private boolean loaded = false;
    private boolean impressed = false;
    private boolean destroyed = false;

    public AdView(Context context) {
        super(context);
    }

    /**
     * The SDK's AdView throws IllegalStateException when an ad size is set a second time; this
     * stub simply replaces it.
     */
    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    /**
     * Likewise, the SDK allows the ad unit id to be set only once and throws on a second call;
     * here it is overwritten.
     */
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        paidListener = listener;
    }

    public void loadAd(AdRequest request) {
        Log.d(StandIn.TAG, "loadAd " + adUnitId + " size=" + adSize.getWidth() + "x" + adSize.getHeight()
                + " extras=" + request.networkExtras);
        StandIn.load(adUnitId, () -> {
            if (!destroyed) {
                loaded = true;
                adListener.onAdLoaded();
            }
        }, error -> {
            if (!destroyed) {
                adListener.onAdFailedToLoad(error);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        reportImpression();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        reportImpression();
    }

    private void reportImpression() {
        if (loaded && !impressed && isShown()) {
            impressed = true;
            StandIn.post(() -> {
                adListener.onAdImpression();
                if (paidListener != null) {
                    paidListener.onPaidEvent(StandIn.paidValue());
                }
            });
        }
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (loaded) {
            StandIn.post(() -> {
                adListener.onAdClicked();
                adListener.onAdOpened();
                adListener.onAdClosed();
            });
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize(Math.round(adSize.getWidth() * density), widthMeasureSpec),
                resolveSize(Math.round(adSize.getHeight() * density), heightMeasureSpec));
    }
}
