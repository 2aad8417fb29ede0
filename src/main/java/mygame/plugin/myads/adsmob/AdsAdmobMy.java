/*
 * Wraps the Google Mobile Ads SDK for one host activity. It drives three banner slots (standard,
 * collapsible and medium rectangle), one interstitial and one rewarded ad, and passes SDK events
 * on to the IFAdsAdmobMy callback. Public methods store the requested state in fields such as
 * BNIsShow or BNPos, then post the work to the UI thread, where the do… and _… methods create,
 * attach, position, hide or destroy views. A banner AdView is created by a load call and waits in
 * the shared listBannerLoading list until its first result. It then moves into that slot's map,
 * keyed by ad unit id, and a show call attaches it from there to a full-screen RelativeLayout
 * overlay. A show for an id that has not loaded yet only logs; once the load succeeds, the banner
 * is shown if the show flag is still set.
 */
package mygame.plugin.myads.adsmob;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * State lives in plain instance fields. Public methods write them on the calling thread, and the
 * posted runnables and SDK listeners read them again on the UI thread, so the most recent show or
 * hide request is the one that applies.
 */
public class AdsAdmobMy {
    /**
     * Log tag for every line written through log(), which also adds a fixed prefix.
     */
    static final String myTag = "mysdk";
    /**
     * Static, so the cutout setup in checkSafeArea runs at most once per process, even across
     * several instances of this class.
     */
    static boolean ischeckSafe = false;

    /// ///////////////////////////////////////
    boolean _isLog = true;

    // banner
    ViewGroup BNParentView;
    /**
     * Set right after a standard banner request is issued and cleared by that view's first success
     * or failure; while it is set, doLoadBanner ignores new load calls without any callback.
     */
    boolean BNIsLoading = false;
    boolean BNIsLoaded = false;
    /**
     * Last requested visibility of the standard banner. It is written before any UI work is
     * posted, and the posted runnables and load listeners check it again, so a later hide cancels
     * a pending show and the reverse.
     */
    boolean BNIsShow = false;

    /**
     * Read when the load runnable runs: true requests a LEADERBOARD AdView, false a BANNER. It
     * therefore carries the ipd value of the latest showBanner or showBannerCl call made before
     * the load executes.
     */
    boolean BNiPad = false;
    /**
     * Horizontal offset as a fraction of the screen width in pixels, added to the centered left
     * margin; values within 0.0001 of zero keep the banner centered by a layout rule instead.
     */
    float BNDxCenter = 0;

    /**
     * BNPos 0 places the banner at the top and any other value at the bottom. BNWidth starts at
     * -1; setPosBannerView treats -2 as full screen width, any value up to 10 (so -1 too) as the
     * ad size width, and larger values as a width in dp.
     */
    int BNPos = 0, BNWidth = -1;
    int BNOrien = 0;

    /**
     * The AdView currently attached to BNParentView, or null; addBannerView keeps at most one
     * attached at a time.
     */
    AdView bnViewCurrAdd = null;
    /**
     * One BannerPlacement per ad unit id, whose adView is the most recently loaded view for that
     * id; entries are created or updated in onAdLoaded and removed by doDestroyBanner.
     */
    HashMap<String, BannerPlacement> mapBannerLoaded = new HashMap<String, BannerPlacement>();

    // banner ClParentView
    ViewGroup BNClParentView;
    /**
     * Loading, loaded and show flags for the collapsible slot, with the same roles as the standard
     * banner flags; position, width, offset and iPad choice come from the standard banner fields.
     */
    boolean BNClIsLoading = false;
    boolean BNClIsLoaded = false;
    boolean BNClIsShow = false;

    /**
     * Collapsible view currently attached to BNClParentView, or null.
     */
    AdView bnClViewCurrAdd = null;
    /**
     * Loaded collapsible views keyed by ad unit id, updated the same way as mapBannerLoaded.
     */
    HashMap<String, BannerPlacement> mapBannerClLoaded = new HashMap<String, BannerPlacement>();

    // banner rect
    ViewGroup BNRectParentView;
    /**
     * Loading, loaded and show flags for the medium rectangle slot, which keeps its own layout
     * fields below.
     */
    boolean BNRectIsLoading = false;
    boolean BNRectIsLoaded = false;
    boolean BNRectIsShow = false;

    /**
     * Offsets for the rectangle as fractions of screen width and height in pixels;
     * setPosBannerRectView explains how each position uses the vertical one.
     */
    float BNRectDxCenter = 0, BNRectDyVertical = 0;
    /**
     * 0 is top, 1 bottom, 2 vertically centered, and any other value places the rectangle by a
     * fraction of the free height.
     */
    int BNRectPos = 0;
    /**
     * Multiplies the rectangle's dp width and height; zero or a negative value keeps the unscaled
     * size.
     */
    float BNRectScale = 1;

    /**
     * Rectangle view currently attached to BNRectParentView, or null.
     */
    AdView bnRectViewCurrAdd = null;
    /**
     * Loaded rectangle views keyed by ad unit id.
     */
    HashMap<String, BannerPlacement> mapBannerRectLoaded = new HashMap<String, BannerPlacement>();

    // banner PRect
    ViewGroup BNPRectParentView;
    boolean BNPRectIsLoading = false;
    boolean BNPRectIsLoaded = false;
    boolean BNPRectIsShow = false;

    float BNPRectDxCenter = 0, BNPRectDyVertical = 0;
    int BNPRectPos = 0;
    float BNPRectScale = 1;

    AdView bnPRectViewCurrAdd = null;
    Button btClosePRect = null;
    HashMap<String, BannerPlacement> mapBannerPRectLoaded = new HashMap<String, BannerPlacement>();

    // add loading
    ArrayList<AdView> listBannerLoading = new ArrayList<AdView>();


    // full
    boolean FullIsLoading = false;
    /**
     * True from a successful interstitial load until dismissal, a failed show or clearCurrFull.
     * showFull requires it together with a non-null FullAd, and loadFull refuses while it or
     * FullIsLoading is set.
     */
    boolean FullISLoaded = false;
    /**
     * The loaded interstitial. It is cleared when a new load starts or a load fails, but it is
     * kept after dismissal; the cleared FullISLoaded flag is what blocks showing it again.
     */
    InterstitialAd FullAd = null;

    // gift
    boolean GiftIsLoading = false;
    /**
     * Rewarded counterpart of FullISLoaded, with the same rules for loadGift and showGift.
     */
    boolean GiftISLoaded = false;
    /**
     * The loaded rewarded ad, cleared when a load starts or fails.
     */
    RewardedAd GiftAd = null;

    /**
     * Monitor that handleMessageUnity waits on.
     */
    Object obWait = new Object();
    /**
     * Host activity: every overlay is added to its content, and it is the context for AdViews and
     * ad loads.
     */
    private Activity mActivity;
    /**
     * Receiver of all load, show, click, impression, paid and reward events.
     */
    private IFAdsAdmobMy mCb;

    /**
     * Only stores the activity and callback; neither this constructor nor Initialize touches the
     * SDK.
     */
    public AdsAdmobMy(Activity ac, IFAdsAdmobMy cb) {
        mActivity = ac;
        mCb = cb;
    }

    /**
     * Blocks the calling thread in a loop of waits on obWait, so it belongs on a worker thread.
     * After each wake-up it rechecks the activity and returns only when the activity is null or
     * destroyed; it returns immediately if the activity is already gone.
     */
    void handleMessageUnity() {
        while (true) {
            if (mActivity == null || mActivity.isDestroyed()) {
                break;
            }
            // An interrupt or any other exception from wait is printed and the loop goes on, so
            // interrupting the thread does not end it.
            try {
                synchronized (obWait) {
                    obWait.wait();
                }
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
        }
    }

    // public function

    /// ///////////////////////////////////////////////////////////
    public void Initialize() {
        // Only writes a log line; no SDK initialization happens here.
        log("Initialize");

    }

    public void setLog(boolean isLog) {
        // Later calls to log() honor the new value immediately.
        _isLog = isLog;
    }

    public void setTestDevices(String sdevices) {
        // A null list leaves the request configuration unchanged.
        if (sdevices == null)
            return;
        // Entries are kept exactly as split, without trimming, so "id1, id2" registers the second
        // id with a leading space.
        String[] source = sdevices.split(",");
        List<String> vs = new ArrayList<>();
        for (int i = 0; i < source.length; i++) {
            vs.add(source[i]);
        }
        if (vs.size() > 0) {
            // Installs the ids as the SDK-wide request configuration that later ad requests use.
            MobileAds.setRequestConfiguration(
                    new RequestConfiguration.Builder().setTestDeviceIds(vs).build());
        }
    }

    private void log(String s) {
        // Messages are dropped entirely while _isLog is false.
        if (_isLog)
            Log.d(myTag, "myadsmob: " + s);
    }

    public int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel: 50 dp at density 2.75 is 137.5, which becomes 138.
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }
    /// ///////////////////////////////////////////////////////////
    private void checkSafeArea(Activity act) {  //for device notch
        // The static flag is set before the window change, so only the first call in the process
        // does any work, whichever load scheduled it.
        if (ischeckSafe)
            return;
        ischeckSafe = true;
        WindowManager.LayoutParams lp = act.getWindow().getAttributes();
        // SHORT_EDGES lets the window, and so the ad overlays, extend into a display cutout on the
        // short screen edges. The attribute exists from API 28, which is why the delayed callers
        // check for Build.VERSION_CODES.P.
        lp.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        act.getWindow().setAttributes(lp);
        View rootView = act.getWindow().getDecorView().getRootView();
        WindowInsets windowInsets = rootView.getRootWindowInsets();
        if (windowInsets != null) {
            DisplayCutout displayCutout = windowInsets.getDisplayCutout();
            if (displayCutout != null) {
                displayCutout.getSafeInsetBottom();
                displayCutout.getSafeInsetTop();
            }
        }
    }

    /// ///////////////////////////////////////////////////////////
    // banner 

    public void showBanner(final String adsId, final int pos, final int width, final int orien,
                            final boolean ipd, final float dxCenter) {
        // Logs the request before any state changes.
        log( "showBanner id="+adsId+", pos=" + pos + ", orien=" + orien+", ipd="+ipd+", dxCenter="+dxCenter);
        // Flag and layout fields are written before posting, so a load result that arrives first
        // already positions the banner with these values.
        BNIsShow = true;
        BNPos = pos;
        BNWidth = width;
        BNOrien = orien;
        BNDxCenter = dxCenter;
        BNiPad = ipd;
        // A null or empty id skips the post, but BNIsShow stays true, so the next successful load
        // of any id shows that banner.
        if (adsId!=null && adsId.length()>0) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    // Rechecked on the UI thread: a hideBanner or destroyBanner issued after this
                    // call but before the runnable runs cancels the show.
                    if (BNIsShow) {
                        doShowBanner(adsId);
                    }
                }
            });
        }
    }

    public void loadBanner(final String adsId) {
        // The id is passed on unchanged; validation and the duplicate-load guard happen in
        // doLoadBanner on the UI thread.
        log( "loadBanner id="+adsId);
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                doLoadBanner(adsId, BNiPad);
            }
        });
    }

    public void hideBanner( ) {
        log("hideBanner");
        // Cleared before posting, so a load finishing in between sees the hide and keeps the
        // banner invisible.
        BNIsShow = false;
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                // Skipped if a showBanner arrived before this runnable ran, so the newer show
                // wins.
                if (!BNIsShow) {
                    doHideBanner();
                }
            }
        });
    }

    public void destroyBanner() {
        log("destroyBanner");
        // Only the currently attached view is destroyed; other views kept in mapBannerLoaded
        // remain loaded.
        BNIsShow = false;
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                // A show issued before this runs cancels the destroy.
                if (!BNIsShow) {
                    doDestroyBanner();
                }
            }
        });
    }

    void doLoadBanner(final String adsId, boolean ipd) {
        // Runs on the UI thread. It builds a new AdView for each accepted call and reports the
        // outcome through the listener, which moves the view from listBannerLoading into
        // mapBannerLoaded on success.
        log("loadBanner id="+adsId+", ipd="+ipd);
        // Ids shorter than three characters are rejected with onBannerLoadFail and no view is
        // created.
        if (adsId == null || adsId.length()<3) {
            mCb.onBannerLoadFail("No ads id");
            return;
        }
        // A request already in flight makes this call a silent no-op; the caller gets no callback
        // for it.
        if (BNIsLoading) {
            log("loadbanner banner isloading");
            return;
        }
        final AdView adview = new AdView(mActivity);
        // Membership in this shared list marks the view as waiting for its first result; the
        // listener uses it to tell a first load from a later automatic refresh of the same view.
        listBannerLoading.add(adview);
        // The size is fixed here at load time, so changing ipd afterwards only takes effect on the
        // next load.
        if (ipd) {
            adview.setAdSize(AdSize.LEADERBOARD);
        }else {
            adview.setAdSize(AdSize.BANNER);
        }
        adview.setAdUnitId(adsId);
        // The listener is bound to this adview and adsId, so each result updates the slot that
        // requested it.
        adview.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                log("banner onclosed");
                mCb.onBannerClose();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                log( "banner onloaded BNIsShow="+BNIsShow+",id="+adsId);
                // Sent for first loads and refreshes alike, before any map or view change.
                mCb.onBannerLoaded();
                // A callback from a view no longer in listBannerLoading comes from a view that
                // already loaded, i.e. an automatic refresh of the displayed banner. The map and
                // flags stay untouched in that case.
                if (listBannerLoading.contains(adview)) {
                    listBannerLoading.remove(adview);
                    // A placement already exists when this id was loaded before; the new view
                    // takes over that placement.
                    if (mapBannerLoaded.containsKey(adsId)) {
                        log( "banner onloaded has map");
                        BannerPlacement bp = mapBannerLoaded.get(adsId);
                        // Only logged: the same view cannot normally be both waiting in the list
                        // and already stored.
                        if (bp.adView==adview) {
                            log( "banner onloaded has map problem");
                        }
                        // Replaces the stored view for this id and destroys the previous one,
                        // detaching it first if it is on screen.
                        if (bp.adView != null && bp.adView != adview) {
                            if (bp.adView == bnViewCurrAdd) {
                                BNParentView.removeView(bnViewCurrAdd);
                                bnViewCurrAdd = null;
                            }
                            bp.adView.destroy();
                        }
                        // From here on the placement points at the newly loaded view.
                        bp.adView = adview;
                    }else {
                        // First successful load for this id: a fresh placement is stored with the
                        // current show flag.
                        log( "banner onloaded no map");
                        BannerPlacement bp = new BannerPlacement(adsId);
                        bp.adView = adview;
                        bp.issLoading = false;
                        bp.issLoaded = true;
                        bp.issShow = BNIsShow;

                        mapBannerLoaded.put(adsId, bp);
                    }
                    // The slot accepts a new load again, and the loaded state is recorded.
                    BNIsLoading = false;
                    BNIsLoaded = true;
                    // Shows the new view only if a show is still requested, which attaches and
                    // positions it.
                    if (BNIsShow) {
                        doShowBanner(adsId);
                    }
                } else {
                    // Refresh of a view that already loaded; nothing is attached or replaced, and
                    // the branch only logs.
                    if (bnViewCurrAdd==null) {
                        log( "banner onloaded not loadind bnViewCurrAdd null");
                    }
                }
                // Runs for first loads and refreshes alike, so a banner hidden while it was
                // loading or refreshing stays invisible.
                if (!BNIsShow) {
                    doHideBanner();
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                log( "banner onload fail="+adError.toString());
                // Only a view still waiting for its first result is cleaned up; a failed refresh
                // of a displayed view leaves it attached.
                if (listBannerLoading.contains(adview)) {
                    // Clears the in-flight guard so the next loadBanner is accepted.
                    BNIsLoading = false;
                    BNIsLoaded = false;
                    listBannerLoading.remove(adview);

                    // When the id has no placement, the failed view is detached in case it is the
                    // attached one.
                    if (!mapBannerLoaded.containsKey(adsId)) {
                        if (adview == bnViewCurrAdd) {
                            log( "banner onload fail eeeeee");
                            if (BNParentView != null) {
                                BNParentView.removeView(adview);
                                bnViewCurrAdd = null;
                            }

                        }
                    }else {
                        log( "banner onload fail eeeeee111111");

                    }
                    // The paid listener is removed before destroy so the discarded view sends no
                    // more paid events.
                    adview.setOnPaidEventListener(null);
                    adview.destroy();
                }
                // Sent for first-load and refresh failures alike, with the error's string form.
                mCb.onBannerLoadFail(adError.toString());
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                log( "banner on opened");
                // Forwards the SDK's opened event for this banner.
                mCb.onBannerOpen();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                log( "banner onclick");
                mCb.onBannerClick();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                log( "banner on impression");
                mCb.onBannerImpression();
            }
        });
        adview.setOnPaidEventListener(new OnPaidEventListener() {
            @Override
            public void onPaidEvent(@NonNull AdValue adValue) {
                // The third argument is valueMicros multiplied by 1000; for example, 2500 micros
                // is passed as 2,500,000.
                mCb.onBannerPaidEvent(adValue.getPrecisionType(), adValue.getCurrencyCode(), adValue.getValueMicros()*1000);
            }
        });
        // Plain request with no extras, unlike the collapsible slot.
        AdRequest adRequest = new AdRequest.Builder().build();
        adview.loadAd(adRequest);
        // Set after loadAd; the listener clears BNIsLoading on the view's first success or
        // failure.
        BNIsLoading = true;
        BNIsLoaded = false;
        // new Handler() binds to the current thread's looper, the UI thread here, so checkSafeArea
        // runs there 2000 ms after each request; only the first run changes anything.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.P) {
                    checkSafeArea(mActivity);
                }
            }
        }, 2000);
    }

    void doShowBanner(final String adsId) {
        // Runs on the UI thread from the posted show or from onAdLoaded.
        log( "doShowBanner adsId="+adsId);
        // Looks the id up among loaded placements; an id that is not loaded yet only logs, and the
        // later load shows it if BNIsShow is still true.
        if (adsId!=null && adsId.length()>0 && mapBannerLoaded.containsKey(adsId)) {
            BannerPlacement bp = mapBannerLoaded.get(adsId);
            if (bp.adView!=null) {
                // Attaches the view first, because setPosBannerView needs the RelativeLayout
                // params that addBannerView creates.
                addBannerView(bp.adView);
                log( "doShowBanner show");
                // The overlay and view are made visible explicitly, because a previous hide left
                // both invisible.
                BNParentView.setVisibility(View.VISIBLE);
                bp.adView.setVisibility(View.VISIBLE);
                // Re-applies position and width on each show, so new showBanner arguments take
                // effect even when the view is already attached.
                setPosBannerView(bp.adView, BNPos, BNWidth, BNDxCenter);
            }else {
                log( "doShowBanner adview null");
            }
        }else if (!mapBannerLoaded.containsKey(adsId)) {
            log( "doShowBanner map not has");
        }
    }

    void addBannerView( AdView bn ) {
        log( "banner addBannerView");
        // An already attached view returns early, so repeated shows only redo visibility and
        // positioning.
        if (bnViewCurrAdd == bn) {
            return;
        }
        if (bn==null) return;
        log( "banner addBannerView 1");
        // The overlay is created once, full size, on top of the activity content, and is reused
        // after that.
        if (BNParentView == null) {
            BNParentView = new RelativeLayout(mActivity);
            ViewGroup.LayoutParams layoutParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
            mActivity.addContentView(BNParentView, layoutParam);
        }
        // Detaches the previously attached banner, so the overlay holds one standard banner at a
        // time.
        if (bnViewCurrAdd != null) {
            BNParentView.removeView(bnViewCurrAdd);
        }
        // If no show is requested at this moment, the view is added invisible along with the
        // overlay.
        if (!BNIsShow) {
            log( "banner addBannerView hide");
            BNParentView.setVisibility(View.INVISIBLE);
            bn.setVisibility(View.INVISIBLE);
        }
        // Wrap-content params with no rules; setPosBannerView then sets the vertical rule, width
        // and margin.
        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        BNParentView.addView(bn, layoutParam);
        // Records the attached view so hide, destroy and replacement target it.
        bnViewCurrAdd = bn;
    }

    /**
     * Sets the vertical rule from pos and computes a pixel width and left margin from the real
     * display metrics. For example, on a 1080 px wide screen at density 2.75, a 320 dp banner gets
     * width 880 and margin (1080−880)/2 = 100.
     */
    void setPosBannerView(AdView adv, int pos, int width, float dxCenter) {
        // The cast holds because addBannerView added the view to a RelativeLayout; null only when
        // the view is not attached, and then nothing is changed.
        RelativeLayout.LayoutParams lRL = (RelativeLayout.LayoutParams) adv.getLayoutParams();
        if (lRL==null) {
            log( "doShowBanner layoutParams null");

        }else {
            // The opposite rule is removed first, so a banner moved between top and bottom never
            // keeps both alignments.
            if (pos==0) {
                lRL.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lRL.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);

            }else {
                lRL.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                lRL.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
            }
            try {
                DisplayMetrics dm = new DisplayMetrics();
                WindowManager wm = mActivity.getWindowManager();
                // Real metrics cover the full display, including system bar areas, matching the
                // overlay that may extend into the cutout.
                wm.getDefaultDisplay().getRealMetrics(dm);
                // Full-width mode: the pixel width is converted to dp for the margin formula, so
                // 1080 px at density 2.75 gives 392 dp (truncated), lRL.width 1080 and a margin of
                // (1080−1078)/2 = 1.
                if (width==-2) {
                    width = dm.widthPixels;
                    if (dm.density!=0)
                        width = (int)(dm.widthPixels / dm.density);
                    lRL.width = dm.widthPixels;
                } else if (width<=10) {
                    AdSize sz = adv.getAdSize();
                    width = sz.getWidth();
                    lRL.width = (int)(dm.density*width);
                }else {
                    // Otherwise width is taken as dp: 360 at density 2.75 gives 990 px.
                    lRL.width = (int)(dm.density*width);
                }
                // The offset term reads the BNDxCenter field, and both callers pass that same
                // field as dxCenter. With width 320, density 2.75 and BNDxCenter 0.1 on 1080 px,
                // rx = 100 + 108 = 208.
                float rx = (dm.widthPixels - width*dm.density) / 2 + BNDxCenter*dm.widthPixels;
                // A nonzero offset drops the centering rule so that leftMargin positions the view;
                // a near-zero offset keeps centering by rule.
                if (-0.0001<=dxCenter && dxCenter<=0.0001) {
                }else {
                    lRL.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                }
                lRL.leftMargin = (int) rx;
                if (-0.0001<=dxCenter && dxCenter<=0.0001) {
                    lRL.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                }

            }
            catch (Exception ex) {
                log( "banner on set dc center err="+ex.toString()   );
                lRL.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            }
            // Applying the params again triggers a new layout with the changed rules and sizes.
            adv.setLayoutParams(lRL);

        }
    }

    void doHideBanner() {
        // Hides but keeps the overlay and view attached and loaded, so doShowBanner can show them
        // again without a new load.
        if (BNParentView != null ) {
            log( "hideBanner do1");
            BNParentView.setVisibility(View.INVISIBLE);
        }
        if (bnViewCurrAdd != null) {
            log( "hideBanner do2");
            bnViewCurrAdd.setVisibility(View.INVISIBLE);
        }
    }

    void doDestroyBanner() {
        // Logs the ad unit id of the view about to be destroyed, or null.
        log( "doDestroyBanner bnid="+(bnViewCurrAdd != null ? bnViewCurrAdd.getAdUnitId() : null));
        if (bnViewCurrAdd != null) {
            bnViewCurrAdd.setVisibility(View.INVISIBLE);
            if (BNParentView != null) {
                BNParentView.removeView(bnViewCurrAdd);
            }
            // The placement for this id is dropped, so a later show of the id only logs until a
            // new load for it succeeds.
            mapBannerLoaded.remove(bnViewCurrAdd.getAdUnitId());
            // The view is destroyed after it is detached and unmapped, and the reference is
            // cleared so addBannerView does not try to remove it again.
            bnViewCurrAdd.destroy();
            bnViewCurrAdd = null;
        }
        if (BNParentView != null) {
            // The overlay stays in the content but invisible, ready for the next addBannerView.
            BNParentView.setVisibility(View.INVISIBLE);
        }
    }

    /////////////////////////////////////////////////////////////////
    // banner ClParentView
    
    public void showBannerCl(final String adsId, final int pos, final int width, final int orien,
                            final boolean ipd, final float dxCenter) {
        // Collapsible counterpart of showBanner, logging the same parameters.
        log( "showBannerCl id="+adsId+", pos=" + pos + ", orien=" + orien+", ipd="+ipd+", dxCenter="+dxCenter);
        // Writes the same BNPos, BNWidth, BNOrien, BNDxCenter and BNiPad fields as showBanner, so
        // the two slots share layout settings: the last show call of either kind decides how both
        // are placed on their next show.
        BNClIsShow = true;
        BNPos = pos;
        BNWidth = width;
        BNOrien = orien;
        BNDxCenter = dxCenter;
        BNiPad = ipd;
        // As with showBanner, an empty id records the show request but posts nothing.
        if (adsId!=null && adsId.length()>0) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    // Rechecked on the UI thread so a later hideBannerCl cancels this show.
                    if (BNClIsShow) {
                        doShowBannerCl(adsId);
                    }
                }
            });
        }
    }

    public void loadBannerCl(final String adsId) {
        log( "loadBannerCl id="+adsId);
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                // Reads the shared BNiPad when the runnable runs, so the latest show call of
                // either banner kind picks the size.
                doLoadBannerCl(adsId, BNiPad);
            }
        });
    }

    public void hideBannerCl( ) {
        log("hideBannerCl");
        // Cleared before posting so the UI runnable and any load finishing in between see the
        // hide.
        BNClIsShow = false;
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (!BNClIsShow) {
                    doHideBannerCl();
                }
            }
        });
    }

    public void destroyBannerCl() {
        log("destroyBannerCl");
        // Only the attached collapsible view is destroyed; other loaded views in mapBannerClLoaded
        // stay.
        BNClIsShow = false;
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (!BNClIsShow) {
                    doDestroyBannerCl();
                }
            }
        });
    }

    void doLoadBannerCl(final String adsId, boolean ipd) {
        // Mirrors doLoadBanner for the collapsible slot, with its own flags and map but the shared
        // listBannerLoading list; only the request extras differ.
        log("loadBannerCl id="+adsId+", ipd="+ipd);
        // Short or missing ids fail at once through onBannerClLoadFail.
        if (adsId == null || adsId.length()<3) {
            mCb.onBannerClLoadFail("No ads id");
            return;
        }
        // A collapsible request already in flight makes this call a silent no-op.
        if (BNClIsLoading) {
            log("loadbannerCl bannerCl isloading");
            return;
        }
        final AdView adview = new AdView(mActivity);
        // Shares the waiting list with the other slots; a view's listener only checks for its own
        // entry, so the slots do not affect each other.
        listBannerLoading.add(adview);
        if (ipd) {
            adview.setAdSize(AdSize.LEADERBOARD);
        }else {
            adview.setAdSize(AdSize.BANNER);
        }
        adview.setAdUnitId(adsId);
        adview.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                log("bannerCl onclosed");
                mCb.onBannerClClose();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                log( "bannerCl onloaded BNClIsShow="+BNClIsShow+",id="+adsId);
                // Reported for first loads and refreshes alike.
                mCb.onBannerClLoaded();
                // A view still in the list is on its first result and gets stored; otherwise this
                // is a refresh of a view that already loaded.
                if (listBannerLoading.contains(adview)) {
                    listBannerLoading.remove(adview);
                    if (mapBannerClLoaded.containsKey(adsId)) {
                        log( "bannerCl onloaded has map");
                        BannerPlacement bp = mapBannerClLoaded.get(adsId);
                        if (bp.adView==adview) {
                            log( "bannerCl onloaded has map problem");
                        }
                        // A different older view for the same id is detached if it is on screen
                        // and then destroyed before being replaced.
                        if (bp.adView != null && bp.adView != adview) {
                            if (bp.adView == bnClViewCurrAdd) {
                                BNClParentView.removeView(bnClViewCurrAdd);
                                bnClViewCurrAdd = null;
                            }
                            bp.adView.destroy();
                        }
                        bp.adView = adview;
                    }else {
                        log( "bannerCl onloaded no map");
                        BannerPlacement bp = new BannerPlacement(adsId);
                        bp.adView = adview;
                        bp.issLoading = false;
                        bp.issLoaded = true;
                        bp.issShow = BNClIsShow;

                        mapBannerClLoaded.put(adsId, bp);
                    }
                    // The slot accepts a new load again once this result is stored.
                    BNClIsLoading = false;
                    BNClIsLoaded = true;
                    if (BNClIsShow) {
                        doShowBannerCl(adsId);
                    }
                } else {
                    if (bnClViewCurrAdd==null) {
                        log( "bannerCl onloaded not loadind bnViewCurrAdd null");
                    }
                }
                // Keeps the collapsible overlay hidden when no show is requested, including after
                // refreshes.
                if (!BNClIsShow) {
                    doHideBannerCl();
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                log( "bannerCl onload fail="+adError.toString());
                // Only a first-result failure clears the guard and destroys the view; a failed
                // refresh leaves the displayed view alone.
                if (listBannerLoading.contains(adview)) {
                    BNClIsLoading = false;
                    BNClIsLoaded = false;
                    listBannerLoading.remove(adview);

                    if (!mapBannerClLoaded.containsKey(adsId)) {
                        if (adview == bnClViewCurrAdd) {
                            log( "bannerCl onload fail eeeeee");
                            if (BNClParentView != null) {
                                BNClParentView.removeView(adview);
                                bnClViewCurrAdd = null;
                            }

                        }
                    }else {
                        log( "bannerCl onload fail eeeeee 111111");

                    }
                    // The paid listener is removed before the view is destroyed.
                    adview.setOnPaidEventListener(null);
                    adview.destroy();
                }
                // The failure is reported whether or not the view was cleaned up.
                mCb.onBannerClLoadFail(adError.toString());
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                log( "bannerCl on opened");
                mCb.onBannerClOpen();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                log( "bannerCl onclick");
                mCb.onBannerClClick();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                log( "bannerCl on impression");
                mCb.onBannerClImpression();
            }
        });
        adview.setOnPaidEventListener(new OnPaidEventListener() {
            @Override
            public void onPaidEvent(@NonNull AdValue adValue) {
                // Same paid-event conversion as the other slots: valueMicros × 1000.
                mCb.onBannerClPaidEvent(adValue.getPrecisionType(), adValue.getCurrencyCode(), adValue.getValueMicros()*1000);
            }
        });
        Bundle extras = new Bundle();
        // The collapse direction comes from the shared BNPos at request time: "top" for 0 and
        // "bottom" for anything else. For example, showBannerCl with pos 1 before loadBannerCl
        // requests a bottom-anchored collapsible ad.
        extras.putString("collapsible", BNPos!=0 ? "bottom" : "top");
        // The extras bundle travels with the request through the AdMobAdapter network extras.
        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        adview.loadAd(adRequest);
        // The guard is set after the request, as in doLoadBanner.
        BNClIsLoading = true;
        BNClIsLoaded = false;
        // Schedules the same one-time cutout setup as the other banner loads.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.P) {
                    checkSafeArea(mActivity);
                }
            }
        }, 2000);
    }

    void doShowBannerCl(final String adsId) {
        // Same lookup-attach-show-position sequence as doShowBanner, against the collapsible map
        // and overlay.
        log( "doshowBannerCl id="+adsId);
        if (adsId!=null && adsId.length()>0 && mapBannerClLoaded.containsKey(adsId)) {
            BannerPlacement bp = mapBannerClLoaded.get(adsId);
            if (bp.adView!=null) {
                log("doShowBannerCl show");
                addBannerClView(bp.adView);
                BNClParentView.setVisibility(View.VISIBLE);
                bp.adView.setVisibility(View.VISIBLE);
                // Positions with the shared standard banner fields, so the two slots follow the
                // same pos, width and offset.
                setPosBannerView(bp.adView, BNPos, BNWidth, BNDxCenter);
            }else {
                log( "doShowBannerCl adview null");
            }
        }else if (!mapBannerClLoaded.containsKey(adsId)) {
            log( "doShowBannerCl map not has");
        }
    }

    void addBannerClView( AdView bn ) {
        log( "bannerCl addBannerView");
        // Returns early for the view that is already attached, so only visibility and position are
        // refreshed.
        if (bnClViewCurrAdd == bn) {
            return;
        }
        if (bn==null) return;
        log( "bannerCl addBannerView 1");
        // The collapsible overlay is separate from the standard one but added the same way, full
        // size, over the content.
        if (BNClParentView == null) {
            BNClParentView = new RelativeLayout(mActivity);
            ViewGroup.LayoutParams layoutParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mActivity.addContentView(BNClParentView, layoutParam);
        }
        // The previous collapsible view is detached; bnClViewCurrAdd is overwritten below.
        if (bnClViewCurrAdd != null) {
            BNClParentView.removeView(bnClViewCurrAdd);
        }
        // Added invisible if a hide is currently requested.
        if (!BNClIsShow) {
            log( "bannerCl addBannerView hide");
            BNClParentView.setVisibility(View.INVISIBLE);
            bn.setVisibility(View.INVISIBLE);
        }
        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        BNClParentView.addView(bn, layoutParam);
        bnClViewCurrAdd = bn;
    }

    void doHideBannerCl() {
        // Hides both the overlay and the view without detaching or destroying them.
        if (BNClParentView != null ) {
            BNClParentView.setVisibility(View.INVISIBLE);
        }
        if (bnClViewCurrAdd != null) {
            bnClViewCurrAdd.setVisibility(View.INVISIBLE);
        }
    }

    void doDestroyBannerCl() {
        // Logs the id being destroyed, or null when nothing is attached.
        log( "doDestroyBannerCl bnid="+(bnClViewCurrAdd != null ? bnClViewCurrAdd.getAdUnitId() : null));
        if (bnClViewCurrAdd != null) {
            bnClViewCurrAdd.setVisibility(View.INVISIBLE);
            if (BNClParentView != null) {
                BNClParentView.removeView(bnClViewCurrAdd);
            }
            // Removes the map entry by the view's own ad unit id, so that id must be loaded again
            // before it can be shown.
            mapBannerClLoaded.remove(bnClViewCurrAdd.getAdUnitId());
            bnClViewCurrAdd.destroy();
            bnClViewCurrAdd = null;
        }
        // The overlay is hidden even when no view was attached.
        if (BNClParentView != null) {
            BNClParentView.setVisibility(View.INVISIBLE);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////
    // banner rect

    public void showBannerRect(final String adsId, final int pos, final float scale, final float dxCenter, final float dyVertical) {
        // Rectangle counterpart of showBanner, with its own position, scale and offsets.
        log( "showBannerRect id="+adsId+", pos=" + pos + ", dxCenter=" + dxCenter);
        BNRectIsShow = true;
        BNRectPos = pos;
        BNRectScale = scale;
        BNRectDxCenter = dxCenter;
        BNRectDyVertical = dyVertical;
        // Unlike the other show methods, this posts even for a null or empty id; doShowBannerRect
        // then only logs.
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                // Rechecked on the UI thread so a later hideBannerRect or destroyBannerRect wins.
                if (BNRectIsShow) {
                    doShowBannerRect(adsId);
                }
            }
        });
    }

    public void loadBannerRect(final String adsId) {
        log( "loadBannerRect id="+adsId);
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                // The id is checked in doLoadBannerRect, not here.
                doLoadBannerRect(adsId);
            }
        });
    }

    public void hideBannerRect( ) {
        log("hideBannerRect");
        // Cleared before posting, as in hideBanner.
        BNRectIsShow = false;
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (!BNRectIsShow) {
                    doHideBannerRect();
                }
            }
        });
    }

    public void destroyBannerRect() {
        log("destroyBannerRect");
        // Only the attached rectangle view is destroyed.
        BNRectIsShow = false;
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (!BNRectIsShow) {
                    doDestroyBannerRect();
                }
            }
        });
    }

    void doLoadBannerRect(final String adsId) {
        // Follows the same load lifecycle as doLoadBanner, with the rectangle's flags and map.
        log("loadBannerRect id="+adsId);
        // Ids shorter than three characters fail at once through onBannerRectLoadFail.
        if (adsId == null || adsId.length()<3) {
            mCb.onBannerRectLoadFail("No ads id");
            return;
        }
        // A pending rectangle request makes this call a silent no-op.
        if (BNRectIsLoading) {
            log("loadbannerRect bannerRect isloading");
            return;
        }
        final AdView adview = new AdView(mActivity);
        listBannerLoading.add(adview);
        // Always MEDIUM_RECTANGLE; BNiPad plays no part in this slot.
        adview.setAdSize(AdSize.MEDIUM_RECTANGLE);

        adview.setAdUnitId(adsId);
        adview.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                log("bannerRect onclosed");
                mCb.onBannerRectClose();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                log( "bannerRect onloaded BNRectIsShow="+BNRectIsShow+",id="+adsId);
                mCb.onBannerRectLoaded();
                // First result for this view: it is stored in the map, or it replaces a previous
                // view for the id.
                if (listBannerLoading.contains(adview)) {
                    listBannerLoading.remove(adview);
                    if (mapBannerRectLoaded.containsKey(adsId)) {
                        log( "bannerRect onloaded has map");
                        BannerPlacement bp = mapBannerRectLoaded.get(adsId);
                        if (bp.adView==adview) {
                            log( "bannerRect onloaded has map problem");
                        }
                        // The older view for the id is detached if it is attached, then destroyed.
                        if (bp.adView != null && bp.adView != adview) {
                            if (bp.adView == bnRectViewCurrAdd) {
                                BNRectParentView.removeView(bnRectViewCurrAdd);
                                bnRectViewCurrAdd = null;
                            }
                            bp.adView.destroy();
                        }
                        bp.adView = adview;
                    }else {
                        log( "bannerRect onloaded no map");
                        BannerPlacement bp = new BannerPlacement(adsId);
                        bp.adView = adview;
                        bp.issLoading = false;
                        bp.issLoaded = true;
                        bp.issShow = BNRectIsShow;
                        mapBannerRectLoaded.put(adsId, bp);
                    }
                    // Clears the guard once the view is stored.
                    BNRectIsLoading = false;
                    BNRectIsLoaded = true;
                    // Shown only if the rectangle is still requested.
                    if (BNRectIsShow) {
                        doShowBannerRect(adsId);
                    }
                } else {
                    if (bnRectViewCurrAdd==null) {
                        log( "bannerRect onloaded not loadind bnViewCurrAdd null");
                    }
                }
                // A rectangle hidden while loading or refreshing stays hidden.
                if (!BNRectIsShow) {
                    doHideBannerRect();
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                log( "bannerRect onload fail="+adError.toString());
                // Cleanup applies only to a failed first load; a failed refresh keeps the
                // displayed view.
                if (listBannerLoading.contains(adview)) {
                    BNRectIsLoading = false;
                    BNRectIsLoaded = false;
                    listBannerLoading.remove(adview);
                    if (!mapBannerRectLoaded.containsKey(adsId)) {

                        if (adview == bnRectViewCurrAdd) {
                            log( "bannerRect onload fail eeeeeee");
                            if (BNRectParentView != null) {
                                BNRectParentView.removeView(adview);
                                bnRectViewCurrAdd = null;
                            }

                        }
                    } else {
                        log( "bannerRect onload fail eeeeeee 111111");
                    }
                    // The paid listener is removed before destroy.
                    adview.setOnPaidEventListener(null);
                    adview.destroy();
                }
                // Reported for both first-load and refresh failures.
                mCb.onBannerRectLoadFail(adError.toString());
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                log( "bannerRect on opened");
                mCb.onBannerRectOpen();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                log( "bannerRect onclick");
                mCb.onBannerRectClick();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                log( "bannerRect on impression");
                mCb.onBannerRectImpression();
            }
        });
        adview.setOnPaidEventListener(new OnPaidEventListener() {
            @Override
            public void onPaidEvent(@NonNull AdValue adValue) {
                // Same valueMicros × 1000 conversion as the other slots.
                mCb.onBannerRectPaidEvent(adValue.getPrecisionType(), adValue.getCurrencyCode(), adValue.getValueMicros()*1000);
            }
        });
        // Plain request with no network extras.
        AdRequest adRequest = new AdRequest.Builder().build();
        adview.loadAd(adRequest);
        // Guard set after the request; the listener clears it on the first result.
        BNRectIsLoading = true;
        BNRectIsLoaded = false;
        // Schedules the same one-time cutout setup 2000 ms later on the UI thread.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.P) {
                    checkSafeArea(mActivity);
                }
            }
        }, 2000);
    }

    void doShowBannerRect(final String adsId) {
        log("doShowBannerRect");
        // An id that is not loaded only logs; a later successful load shows it if BNRectIsShow is
        // still true.
        if (adsId!=null && adsId.length()>0 && mapBannerRectLoaded.containsKey(adsId)) {
            BannerPlacement bp = mapBannerRectLoaded.get(adsId);
            if (bp.adView!=null) {
                // Attaches first so that setPosBannerRectView finds RelativeLayout params.
                addBannerRectView(bp.adView);
                log("doShowBannerRect show");
                BNRectParentView.setVisibility(View.VISIBLE);
                bp.adView.setVisibility(View.VISIBLE);
                // Applies the stored rectangle position, scale and offsets on each show.
                setPosBannerRectView(bp.adView, BNRectPos, BNRectScale, BNRectDxCenter, BNRectDyVertical);
            }else {
                log( "doShowBannerRect adview null");
            }
        }else if (!mapBannerRectLoaded.containsKey(adsId)) {
            log( "doShowBannerRect map not has");
        }
    }

    void addBannerRectView( AdView bn ) {
        log( "bannerRect addBannerRectView");
        // An already attached view returns early; the caller still updates visibility and layout.
        if (bnRectViewCurrAdd == bn) {
            return;
        }
        if (bn==null) return;
        log( "bannerRect addBannerRectView 1");
        // The rectangle overlay is a third full-size RelativeLayout, created once.
        if (BNRectParentView == null) {
            BNRectParentView = new RelativeLayout(mActivity);
            ViewGroup.LayoutParams layoutParam = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mActivity.addContentView(BNRectParentView, layoutParam);
        }
        // The previous rectangle view is detached and its reference cleared before the new one is
        // added.
        if (bnRectViewCurrAdd != null) {
            BNRectParentView.removeView(bnRectViewCurrAdd);
            bnRectViewCurrAdd = null;
        }
        // Added invisible when no show is requested.
        if (!BNRectIsShow) {
            log( "bannerRect addBannerRectView hide");
            BNRectParentView.setVisibility(View.INVISIBLE);
            bn.setVisibility(View.INVISIBLE);
        }
        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Wrap-content params; setPosBannerRectView sets explicit width and height next.
        BNRectParentView.addView(bn, layoutParam);
        bnRectViewCurrAdd = bn;
    }

    /**
     * Computes vertical rules and margins, pixel size and left margin from the ad's dp size, scale
     * and offsets. The examples below use a 1080×2340 px screen at density 2.75, and a 300×250 dp
     * medium rectangle at scale 0.8, so it is 240×200 dp, or 660×550 px.
     */
    void setPosBannerRectView(AdView bn, int pos, float scale, float dxCenter, float dyVertical) {
        // Returns without changes when the view has no RelativeLayout params, which happens when
        // it is not attached.
        RelativeLayout.LayoutParams lRL = (RelativeLayout.LayoutParams) bn.getLayoutParams();
        if (lRL==null) {
            log( "setPosBannerRectView layoutParams null");
            return;
        }
        // bn is the adView
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = mActivity.getWindowManager();
        wm.getDefaultDisplay().getRealMetrics(dm);

        // Sizes come from the AdView in dp; sheight is the scaled height used for vertical
        // placement: 250 × 0.8 = 200.
        float bannerwidth = bn.getAdSize().getWidth();
        float dheight = bn.getAdSize().getHeight();
        float sheight = scale>0 ? dheight*scale : dheight;
        // Top-aligned; a positive dyVertical pushes it down by that fraction of screen height,
        // e.g. 0.05 × 2340 = 117 px.
        if (pos==0) {   // top
            lRL.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lRL.removeRule(RelativeLayout.CENTER_VERTICAL);
            lRL.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
            if (dyVertical>0) {
                lRL.topMargin = (int)(dm.heightPixels*dyVertical);
            }else {
                lRL.topMargin =0;
            }
        }else if (pos==1) {
            lRL.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            lRL.removeRule(RelativeLayout.CENTER_VERTICAL);
            lRL.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
            if (dyVertical>0) {
                lRL.bottomMargin = (int)(dm.heightPixels*dyVertical);
            }else {
                lRL.bottomMargin =0;
            }
        }else if (pos==2) {
            lRL.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            lRL.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            if (-0.0001<=dyVertical && dyVertical<=0.0001) {
                lRL.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            }else {
                lRL.removeRule(RelativeLayout.CENTER_VERTICAL);
                // Centered top plus offset: (2340 − 2.75 × 200) / 2 + 2340 × 0.1 = 895 + 234 =
                // 1129 px.
                lRL.topMargin = (int)(
                        (dm.heightPixels - dm.density * sheight) /2
                        + dm.heightPixels * dyVertical
                );
            }
        }else {
            // Free placement: dyVertical is a fraction of the height left after the ad, so 0 is
            // top, 1 is bottom and 0.5 gives (2340 − 550) × 0.5 = 895 px.
            lRL.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            lRL.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lRL.removeRule(RelativeLayout.CENTER_VERTICAL);
            lRL.topMargin = (int)((dm.heightPixels - dm.density * sheight) * dyVertical);
        }
        try {
            // Scaled size: 240 dp × 2.75 = 660 px wide and 200 × 2.75 = 550 px high; the
            // zero-density check leaves the width and height unchanged.
            if (scale>0) {
                bannerwidth *= scale;
                dheight *= scale;
                if (dm.density!=0) {
                    lRL.width = (int)(dm.density*bannerwidth);
                    lRL.height = (int)(dheight*dm.density);
                }
            }else {
                // Without scaling, the native 300×250 dp gives 825×687 px after truncation.
                lRL.width = (int)(dm.density*bannerwidth);
                lRL.height = (int)(dm.density*dheight);
            }

            // Uses the scaled width: (1080 − 660) / 2 = 210 px, plus dxCenter × 1080.
            float rx = (dm.widthPixels - bannerwidth*dm.density) / 2 +
                    dxCenter*dm.widthPixels;
            // A nonzero dxCenter drops the centering rule so that leftMargin positions the view;
            // near zero, centering by rule is restored.
            if (-0.0001<=dxCenter && dxCenter<=0.0001) {
            }else {
                lRL.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            }
            lRL.leftMargin = (int) rx;
            if (-0.0001<=dxCenter && dxCenter<=0.0001) {
                lRL.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            }

        }
        catch (Exception ex) {
            log( "doShowBannerRect on set dc center err="+ex.toString()   );
            lRL.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        }
        // Applying the params starts a new layout with the new rules, size and margins.
        bn.setLayoutParams(lRL);
    }

    void doHideBannerRect() {
        // Hides the overlay and the attached view but keeps the loaded view for a later show.
        if (BNRectParentView != null ) {
            log( "hideBannerRect do1");
            BNRectParentView.setVisibility(View.INVISIBLE);
        }
        if (bnRectViewCurrAdd != null) {
            log( "hideBannerRect do2");
            bnRectViewCurrAdd.setVisibility(View.INVISIBLE);
        }
    }

    void doDestroyBannerRect() {
        // Logs the rectangle id being destroyed, or null.
        log( "doDestroyBannerRect bnid="+(bnRectViewCurrAdd != null ? bnRectViewCurrAdd.getAdUnitId() : null));
        if (bnRectViewCurrAdd != null) {
            bnRectViewCurrAdd.setVisibility(View.INVISIBLE);
            if (BNRectParentView != null) {
                BNRectParentView.removeView(bnRectViewCurrAdd);
            }
            // The id is dropped from the map, so it must load again before it can be shown.
            mapBannerRectLoaded.remove(bnRectViewCurrAdd.getAdUnitId());
            bnRectViewCurrAdd.destroy();
            bnRectViewCurrAdd = null;
        }
        if (BNRectParentView != null) {
            // The overlay is hidden even if no view was attached.
            BNRectParentView.setVisibility(View.INVISIBLE);
        }
    }

    //////////////////////////////////////////////////////////
    // interstitial
    public void clearCurrFull() {
        // Logs the reset request.
        log( "clearCurrFull");
        // Drops the loaded flag only when no load is running. FullAd stays referenced, but
        // showFull then returns false and loadFull is allowed again.
        if (FullISLoaded && !FullIsLoading) {
            FullISLoaded = false;
        }
    }

    public void loadFull(final String adsId) {
        // Logs the id requested.
        log( "loadFull="+adsId);
        // Checked on the calling thread: a loaded or loading interstitial makes further loads
        // no-ops until it is dismissed, fails or is cleared.
        if (FullISLoaded || FullIsLoading) {
            log( "loadFull FullISLoaded="+FullISLoaded + ", FullIsLoading="+FullIsLoading);
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                // The actual SDK load runs on the UI thread.
                _loadFull(adsId);
            }
        });
    }

    public boolean showFull() {
        // Logs the attempt before the checks.
        log( "showFull");
        // Returns false unless an ad object exists and is flagged loaded; nothing is posted in
        // that case.
        if ( (FullAd!=null && FullISLoaded)  ) {}else {
            return false;
        }
        // Showing is posted, so true means the show was scheduled, not that it appeared;
        // onFullShowed or onFullFailedToShow reports the outcome.
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                _showFull();
            }
        });
        // Clears the loading flag on the calling thread once the show is posted.
        FullIsLoading = false;
        return true;
    }

    void _loadFull(final String adsId) {
        // Logs the id the load is about to request.
        log( "_loadFull="+adsId);
        // State is reset before the request, so showFull returns false while the load is in
        // flight.
        FullIsLoading = true;
        FullISLoaded = false;
        FullAd = null;
        AdRequest adRequest = new AdRequest.Builder().build();
        // The result arrives through the callback below, which either stores the ad and sets
        // FullISLoaded or clears everything and reports the failure.
        InterstitialAd.load(mActivity,
                adsId,
                adRequest,
               new InterstitialAdLoadCallback() {
                   @Override
                   public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                       super.onAdLoaded(interstitialAd);
                       log( "full onloaded");
                       // Flags and FullAd are updated before onFullLoaded, so the callback can
                       // call showFull at once.
                       FullIsLoading = false;
                       FullISLoaded = true;
                       FullAd = interstitialAd;
                       mCb.onFullLoaded();
                       // The paid listener is attached to each newly loaded interstitial.
                       FullAd.setOnPaidEventListener(new OnPaidEventListener() {
                           @Override
                           public void onPaidEvent(@NonNull AdValue adValue) {
                               // Same valueMicros × 1000 conversion as the banners.
                               mCb.onFullPaidEvent(adValue.getPrecisionType(), adValue.getCurrencyCode(), adValue.getValueMicros()*1000);
                           }
                       });
                   }

                   @Override
                   public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                       super.onAdFailedToLoad(loadAdError);
                       log( "full onload fail="+loadAdError.toString());
                       // Failure leaves no ad and no flags set, so loadFull can be retried
                       // immediately.
                       FullIsLoading = false;
                       FullISLoaded = false;
                       FullAd = null;
                       mCb.onFullLoadFail(loadAdError.toString());
                   }
               });
    }

    void _showFull() {
        // Runs on the UI thread; it does nothing if FullAd was cleared after showFull posted this.
        log( "_showFull");
        if (FullAd!=null) {
            // The full-screen callback is installed before show so that no event is missed.
            FullAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    log( "full onfail to show="+adError.toString());
                    // A failed show counts as consumed: the ad can no longer be shown and a new
                    // load is allowed.
                    FullISLoaded = false;
                    mCb.onFullFailedToShow(adError.toString());
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                    log( "full on show");
                    mCb.onFullShowed();
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    log( "full on dismiss");
                    // Dismissal clears the loaded flag so the next loadFull proceeds; FullAd
                    // itself is kept until that load starts.
                    FullISLoaded = false;
                    // onFullDismissed is delivered on a new background thread after about 25 ms,
                    // not on the SDK's callback thread.
                    runonOtherThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(25);
                            }catch (Exception ignored) {}
                            mCb.onFullDismissed();
                        }
                    });
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    log( "full on impression");
                    mCb.onFullImpresstion();
                }
            });
            // Shows over the host activity.
            FullAd.show(mActivity);
        }
    }

    private void runonOtherThread(Runnable runnable) {
        // A null runnable is ignored; otherwise each call starts its own new thread.
        if (runnable == null) return;
        Thread t = new Thread(runnable);
        t.start();
    }
    ///////////////////////////////////////////////////
    // gift
    //////////////////////////////////////////////////////////
    // reward
    public void clearCurrGift() {
        // Logs the reset request.
        log( "clearCurrGift");
        // Clears the loaded flag only when no rewarded load is running, which lets loadGift
        // proceed and makes showGift return false.
        if (GiftISLoaded && !GiftIsLoading) {
            GiftISLoaded = false;
        }
    }

    public void loadGift(final String adsId) {
        // Logs the id requested.
        log( "loadGift="+adsId);
        // A loaded or loading rewarded ad makes this call a no-op.
        if (GiftISLoaded || GiftIsLoading) {
            log( "loadGift GiftISLoaded="+GiftISLoaded + ", GiftIsLoading="+GiftIsLoading);
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                // The SDK load runs on the UI thread.
                _loadGift(adsId);
            }
        });
    }

    public boolean showGift() {
        // Logs the attempt before the checks.
        log( "showGift");
        // Returns false unless a rewarded ad exists and is flagged loaded.
        if ( (GiftAd!=null && GiftISLoaded)  ) {}else {
            return false;
        }
        // Show is posted; true only means it was scheduled.
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                _showGift();
            }
        });
        return true;
    }

    void _loadGift(final String adsId) {
        // Logs the id the load is about to request.
        log( "_loadGift="+adsId);
        // Resets state before requesting so showGift is refused during the load.
        GiftIsLoading = true;
        GiftISLoaded = false;
        GiftAd = null;
        AdRequest adRequest = new AdRequest.Builder().build();

        // The callback either stores the ad and sets the loaded flag, or clears both flags and
        // reports failure.
        RewardedAd.load(mActivity,
                adsId,
                adRequest,
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                        super.onAdLoaded(rewardedAd);
                        log( "gift onloaded");
                        // State is set before onGiftLoaded so the callback may call showGift right
                        // away.
                        GiftISLoaded = true;
                        GiftIsLoading = false;
                        GiftAd = rewardedAd;
                        mCb.onGiftLoaded();
                        // Paid events for this ad use the same valueMicros × 1000 conversion.
                        GiftAd.setOnPaidEventListener(new OnPaidEventListener() {
                            @Override
                            public void onPaidEvent(@NonNull AdValue adValue) {
                                mCb.onGiftPaidEvent(adValue.getPrecisionType(), adValue.getCurrencyCode(), adValue.getValueMicros()*1000);
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        log( "gift onload fail="+loadAdError.toString());
                        // Failure leaves no ad and no flags, so loadGift can be retried at once.
                        GiftISLoaded = false;
                        GiftIsLoading = false;
                        GiftAd = null;
                        mCb.onGiftLoadFail(loadAdError.toString());
                    }
                });
    }

    void _showGift() {
        // Runs on the UI thread; nothing happens if GiftAd was cleared before this ran.
        log( "_showGift");
        if (GiftAd!=null) {
            // The full-screen callback is set before show so that no event is missed.
            GiftAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    log( "gift onfail to show="+adError.toString());
                    // A failed show marks the ad as used so a new load is allowed.
                    GiftISLoaded = false;
                    mCb.onGiftFailedToShow(adError.toString());
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                    log( "gift on show");
                    mCb.onGiftShowed();
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    log( "gift ondismiss");
                    // Unlike the interstitial, onGiftDismissed is called directly on the SDK's
                    // callback thread, with no delay.
                    GiftISLoaded = false;
                    mCb.onGiftDismissed();
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    log( "gift onimpression");
                    mCb.onGiftImpresstion();
                }
            });
            // The reward is reported only through this listener given to show; its order relative
            // to dismissal depends on the SDK.
            GiftAd.show(mActivity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    // Sends the reward event without the RewardItem's type or amount.
                    mCb.onGiftReward();
                    log( "gift on earn rw");
                }
            });
        }
    }



}
