/*
 * Callbacks AdsAdmobMy makes into the engine, one group per ad slot: banner, Cl banner (its
 * requests carry collapsible extras), Rect banner (300x250), Full (interstitial) and Gift
 * (rewarded, which adds a reward event).
 */
package mygame.plugin.myads.adsmob;

/**
 * The engine's callback, handed to AdsAdmobMy; every ad event comes back through it. Paid values
 * arrive as the SDK's micros times 1000.
 */
public interface IFAdsAdmobMy {
    void onBannerLoaded();
    /**
     * err is No ads id when the id is too short to request, or else the load error's text, such as
     * LoadAdError{code=1, ...}.
     */
    void onBannerLoadFail(String err);
    void onBannerOpen();
    void onBannerClick();
    void onBannerImpression();
    void onBannerClose();
    void onBannerPaidEvent(int precision, String currency, long value);

    void onBannerClLoaded();
    void onBannerClLoadFail(String err);
    void onBannerClOpen();
    void onBannerClClick();
    void onBannerClImpression();
    void onBannerClClose();
    void onBannerClPaidEvent(int precision, String currency, long value);

    void onBannerRectLoaded();
    void onBannerRectLoadFail(String err);
    void onBannerRectOpen();
    void onBannerRectClick();
    void onBannerRectImpression();
    void onBannerRectClose();
    void onBannerRectPaidEvent(int precision, String currency, long value);

    void onFullLoaded();
    void onFullLoadFail(String err);
    void onFullShowed();
    void onFullFailedToShow(String err);
    void onFullImpresstion();
    void onFullPaidEvent(int precision, String currency, long value);
    /**
     * In the tests this arrives on a thread other than the main looper's.
     */
    void onFullDismissed();

    void onGiftLoaded();
    void onGiftLoadFail(String err);
    void onGiftShowed();
    void onGiftFailedToShow(String err);
    void onGiftImpresstion();
    void onGiftPaidEvent(int precision, String currency, long value);
    /**
     * Comes after onGiftImpresstion and the paid event, and before onGiftDismissed.
     */
    void onGiftReward();
    void onGiftDismissed();
}
