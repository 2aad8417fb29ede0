package mygame.plugin.myads.adsmob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/** Screen 1050 x 2100 px at density 2.625. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp-420dpi")
public class AdsAdmobMyTest {
    static final String ID = "ca-app-pub-1234567890/1234567890";
    static final String OTHER_ID = "ca-app-pub-1234567890/2";
    static final String BAD_ID = "malformed-id";

    /**
     * Synchronized because some callbacks, such as onFullDismissed, arrive off the main thread
     * while the test thread reads the list.
     */
    final List<String> events = Collections.synchronizedList(new ArrayList<>());
    final Map<String, Thread> threads = new ConcurrentHashMap<>();
    Activity activity;
    AdsAdmobMy ads;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ads = new AdsAdmobMy(activity, (IFAdsAdmobMy) Proxy.newProxyInstance(IFAdsAdmobMy.class.getClassLoader(),
                new Class<?>[] {IFAdsAdmobMy.class}, (proxy, method, args) -> {
                    threads.put(method.getName(), Thread.currentThread());
                    // A call without arguments is recorded as its bare name, and one with
                    // arguments as the name plus Arrays.toString, e.g. onBannerLoadFail[No ads
                    // id].
                    events.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                    return null;
                }));
    }

    static String paid(String event) {
        return event + "[1, USD, " + StandIn.PAID_MICROS * 1000 + "]";
    }

    static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    /** The stand-in's log line for each ad request. */
    static List<String> requests() {
        return logs("AdsStandIn");
    }

    static RelativeLayout.LayoutParams params(AdView view) {
        return (RelativeLayout.LayoutParams) view.getLayoutParams();
    }

    void awaitEvent(String event) throws InterruptedException {
        // Polls up to 200 times at 10 ms, about two seconds, for events that do not come through
        // the idled main looper.
        for (int i = 0; i < 200 && !events.contains(event); i++) {
            Thread.sleep(10);
        }
        assertTrue(event, events.contains(event));
    }

    @Test
    public void bannerLoadsShowsReportsEventsHidesAndDestroys() {
        ads.loadBanner(ID);
        ads.showBanner(ID, 1, 0, 0, false, 0);
        ShadowLooper.idleMainLooper();
        AdView view = ads.bnViewCurrAdd;
        assertTrue(view.isShown());
        view.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("onBannerLoaded", "onBannerImpression", paid("onBannerPaidEvent"),
                "onBannerClick", "onBannerOpen", "onBannerClose"), events);
        // One request of BANNER's 320x50 dp with no network extras.
        assertEquals(Arrays.asList("loadAd " + ID + " size=320x50 extras={}"), requests());
        // The shown banner refreshes while another id loads: that load still lands and shows.
        view.loadAd(new AdRequest.Builder().build());
        ads.loadBanner(OTHER_ID);
        ShadowLooper.idleMainLooper();
        view = ads.bnViewCurrAdd;
        // OTHER_ID's view becomes current even though ID's refresh also loaded during the same
        // idle.
        assertEquals(OTHER_ID, view.getAdUnitId());
        ads.hideBanner();
        assertFalse(view.isShown());
        ads.destroyBanner();
        assertNull(view.getParent());
    }

    @Test
    public void collapsibleBannerRequestCarriesTheSideSetBeforeTheLoad() {
        // Shown before it is loaded: position 0 goes out as collapsible=top in the request, and
        // position 1 further down as collapsible=bottom.
        ads.showBannerCl(ID, 0, 0, 0, false, 0);
        ads.loadBannerCl(ID);
        ShadowLooper.idleMainLooper();
        AdView view = ads.bnClViewCurrAdd;
        assertTrue(view.isShown());
        ads.hideBannerCl();
        assertFalse(view.isShown());
        ads.destroyBannerCl();
        assertNull(view.getParent());
        ads.showBannerCl(ID, 1, 0, 0, false, 0);
        ads.loadBannerCl(ID);
        ShadowLooper.idleMainLooper();
        assertTrue(ads.bnClViewCurrAdd.isShown());
        List<String> once = Arrays.asList("onBannerClLoaded", "onBannerClImpression", paid("onBannerClPaidEvent"));
        List<String> twice = new ArrayList<>(once);
        twice.addAll(once);
        // Destroying and reloading gives the loaded, impression, paid sequence a second time, with
        // no close event in between.
        assertEquals(twice, events);
        assertEquals(Arrays.asList(
                "loadAd " + ID + " size=320x50 extras={AdMobAdapter=Bundle[{collapsible=top}]}",
                "loadAd " + ID + " size=320x50 extras={AdMobAdapter=Bundle[{collapsible=bottom}]}"), requests());
    }

    @Test
    public void mediumRectangleLoadsShowsHidesAndDestroys() {
        ads.loadBannerRect(ID);
        ads.showBannerRect(ID, 2, 1, 0, 0);
        ShadowLooper.idleMainLooper();
        AdView view = ads.bnRectViewCurrAdd;
        assertTrue(view.isShown());
        assertEquals(Arrays.asList("onBannerRectLoaded", "onBannerRectImpression", paid("onBannerRectPaidEvent")), events);
        assertEquals(Arrays.asList("loadAd " + ID + " size=300x250 extras={}"), requests());
        ads.hideBannerRect();
        assertFalse(view.isShown());
        ads.destroyBannerRect();
        assertNull(view.getParent());
    }

    @Test
    public void interstitialLoadsShowsAndIsDismissedOnAnotherThread() throws InterruptedException {
        ads.loadFull(ID);
        ShadowLooper.idleMainLooper();
        assertTrue(ads.showFull());
        ShadowLooper.idleMainLooper();
        // The dismissal arrives off the main looper, so idling alone may not deliver it.
        awaitEvent("onFullDismissed");
        assertEquals(Arrays.asList("onFullLoaded", "onFullShowed", "onFullImpresstion", paid("onFullPaidEvent"),
                "onFullDismissed"), events);
        assertNotSame(Looper.getMainLooper().getThread(), threads.get("onFullDismissed"));
    }

    @Test
    public void rewardedLoadsShowsAndRewards() {
        // Before any load, showGift returns false and reports nothing.
        assertFalse(ads.showGift());
        ads.loadGift(ID);
        ShadowLooper.idleMainLooper();
        assertTrue(ads.showGift());
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("onGiftLoaded", "onGiftShowed", "onGiftImpresstion", paid("onGiftPaidEvent"),
                "onGiftReward", "onGiftDismissed"), events);
    }

    @Test
    public void testDevicesSplitOnCommasWithoutTrimmingAndNullKeepsThem() {
        // The list splits on commas with no trimming, so the second id keeps its leading space,
        // and the null call that follows leaves it in place.
        ads.setTestDevices("device-1, device-2");
        ads.setTestDevices(null);
        assertEquals(Arrays.asList("device-1", " device-2"), MobileAds.getRequestConfiguration().getTestDeviceIds());
    }

    @Test
    public void dpToPxRoundsToTheNearestPixel() {
        // 4 dp × 2.625 = 10.5 px, which rounds up to 11.
        assertEquals(11, ads.dpToPx(activity, 4));
    }

    @Test
    public void setLogFalseSilencesThePluginLog() {
        // Only this first Initialize logs under myTag; after setLog(false) neither the second
        // Initialize nor the short-id load logs anything.
        ads.Initialize();
        ads.setLog(false);
        ads.Initialize();
        ads.loadBanner("ab");
        assertEquals(Arrays.asList("myadsmob: Initialize"), logs(AdsAdmobMy.myTag));
    }

    @Test
    public void shortBannerIdFailsWithoutRequestAndMalformedIdLeavesTheSlotLoadable() {
        // A two-letter id fails at once with No ads id and sends no request; BAD_ID is requested
        // and fails with code 1; ID still loads after that, so there are two requests in all.
        ads.loadBanner("ab");
        ads.loadBanner(BAD_ID);
        ShadowLooper.idleMainLooper();
        ads.loadBanner(ID);
        ShadowLooper.idleMainLooper();
        assertEquals(3, events.size());
        assertEquals("onBannerLoadFail[No ads id]", events.get(0));
        assertTrue(events.get(1), events.get(1).startsWith("onBannerLoadFail[LoadAdError{code=1,"));
        assertEquals("onBannerLoaded", events.get(2));
        assertEquals(2, requests().size());
    }

    @Test
    public void hideBeforeLoadKeepsBannerHiddenAndDestroyDropsTheId() {
        ads.showBanner(ID, 0, 0, 0, false, 0);
        ads.loadBanner(ID);
        // The banner is hidden before its load arrives, so idling gives onBannerLoaded but no
        // impression.
        ads.hideBanner();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("onBannerLoaded"), events);
        ads.showBanner(ID, 0, 0, 0, false, 0);
        assertTrue(ads.bnViewCurrAdd.isShown());
        ads.destroyBanner();
        ads.showBanner(ID, 0, 0, 0, false, 0);
        // After destroy the id has no view, so showing it leaves no current view.
        assertNull(ads.bnViewCurrAdd);
        ads.loadBanner(ID);
        ShadowLooper.idleMainLooper();
        // The showBanner of ID made before this load still takes effect when the load lands.
        assertTrue(ads.bnViewCurrAdd.isShown());
    }

    @Test
    public void bannerPlacementFollowsPositionWidthAndOffset() {
        ads.loadBanner(ID);
        // Position 0 aligns to the top, and a width of -2 spans the full 1050 px screen width,
        // centered.
        ads.showBanner(ID, 0, -2, 0, false, 0);
        ShadowLooper.idleMainLooper();
        RelativeLayout.LayoutParams lp = params(ads.bnViewCurrAdd);
        assertEquals(RelativeLayout.TRUE, lp.getRule(RelativeLayout.ALIGN_PARENT_TOP));
        assertEquals(0, lp.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        assertEquals(1050, lp.width);
        assertEquals(RelativeLayout.TRUE, lp.getRule(RelativeLayout.CENTER_HORIZONTAL));

        // A width of 10 gives 840 px, BANNER's 320 dp × 2.625, and the last argument 0.1 moves it
        // off center: leftMargin 210 = (1050 − 840) / 2 + 0.1 × 1050.
        ads.showBanner(ID, 1, 10, 0, false, 0.1f);
        lp = params(ads.bnViewCurrAdd);
        assertEquals(0, lp.getRule(RelativeLayout.ALIGN_PARENT_TOP));
        assertEquals(RelativeLayout.TRUE, lp.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        assertEquals(840, lp.width);
        assertEquals(210, lp.leftMargin);
        assertEquals(0, lp.getRule(RelativeLayout.CENTER_HORIZONTAL));

        ads.showBanner(ID, 1, 50, 0, false, 0);
        // A width of 50 gives 50 × 2.625 = 131.25, kept as 131.
        assertEquals(131, params(ads.bnViewCurrAdd).width);
    }

    @Test
    public void rectanglePlacementFollowsPositionOffsetsAndScale() {
        ads.loadBannerRect(ID);
        // At the top with scale 1, 300x250 dp × 2.625 = 787.5 × 656.25 is kept as 787 × 656, and a
        // vertical offset of 0.1 gives topMargin 0.1 × 2100 = 210.
        ads.showBannerRect(ID, 0, 0, 0, 0.1f);
        ShadowLooper.idleMainLooper();
        RelativeLayout.LayoutParams lp = params(ads.bnRectViewCurrAdd);
        assertEquals(RelativeLayout.TRUE, lp.getRule(RelativeLayout.ALIGN_PARENT_TOP));
        assertEquals(210, lp.topMargin);
        assertEquals(787, lp.width);
        assertEquals(656, lp.height);
        assertEquals(RelativeLayout.TRUE, lp.getRule(RelativeLayout.CENTER_HORIZONTAL));

        // At the bottom with scale 2 the size is 1575 × 1312. The horizontal offset 0.1 shifts it
        // from centered: (1050 − 1575) / 2 + 0.1 × 1050 = −157.5, kept as −157.
        ads.showBannerRect(ID, 1, 2, 0.1f, 0.1f);
        lp = params(ads.bnRectViewCurrAdd);
        assertEquals(0, lp.getRule(RelativeLayout.ALIGN_PARENT_TOP));
        assertEquals(RelativeLayout.TRUE, lp.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        assertEquals(210, lp.bottomMargin);
        assertEquals(1575, lp.width);
        assertEquals(1312, lp.height);
        assertEquals(-157, lp.leftMargin);
        assertEquals(0, lp.getRule(RelativeLayout.CENTER_HORIZONTAL));

        ads.showBannerRect(ID, 2, 1, 0, 0);
        lp = params(ads.bnRectViewCurrAdd);
        assertEquals(0, lp.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        assertEquals(RelativeLayout.TRUE, lp.getRule(RelativeLayout.CENTER_VERTICAL));

        // Position 2 with an offset drops the centering rule: (2100 − 656.25) / 2 + 0.05 × 2100 =
        // 826.875, kept as 826.
        ads.showBannerRect(ID, 2, 1, 0, 0.05f);
        assertEquals(0, params(ads.bnRectViewCurrAdd).getRule(RelativeLayout.CENTER_VERTICAL));
        assertEquals(826, params(ads.bnRectViewCurrAdd).topMargin);

        // Position 3 puts the top at the offset times the free height: 0.5 × (2100 − 656.25) =
        // 721.875, kept as 721; at scale 2, 0.5 × (2100 − 1312.5) = 393.75, kept as 393.
        ads.showBannerRect(ID, 3, 1, 0, 0.5f);
        assertEquals(721, params(ads.bnRectViewCurrAdd).topMargin);
        ads.showBannerRect(ID, 3, 2, 0, 0.5f);
        assertEquals(393, params(ads.bnRectViewCurrAdd).topMargin);
    }

    @Test
    public void interstitialShowsOnlyWhenLoadedAndLoadsOnlyWhenCleared() throws InterruptedException {
        assertFalse(ads.showFull());
        ads.loadFull(ID);
        ShadowLooper.idleMainLooper();
        // A second load while one ad is held makes no request and reports nothing, so BAD_ID gives
        // no failure among the six events.
        ads.loadFull(BAD_ID);
        ShadowLooper.idleMainLooper();
        assertTrue(ads.showFull());
        assertTrue(ads.showFull());
        ShadowLooper.idleMainLooper();
        awaitEvent("onFullDismissed");
        assertEquals(6, events.size());
        // Compared as sets because the dismissal comes from another thread, so its place in the
        // list can vary.
        assertEquals(new HashSet<>(Arrays.asList("onFullLoaded", "onFullShowed", "onFullImpresstion",
                paid("onFullPaidEvent"), "onFullFailedToShow[AdError{code=3, message=The ad has already been shown.}]",
                "onFullDismissed")), new HashSet<>(events));

        events.clear();
        ads.loadFull(ID);
        ShadowLooper.idleMainLooper();
        ads.clearCurrFull();
        // After clearCurrFull a load is requested again, and BAD_ID now fails with code 1.
        ads.loadFull(BAD_ID);
        ShadowLooper.idleMainLooper();
        assertEquals(2, events.size());
        assertTrue(events.get(1), events.get(1).startsWith("onFullLoadFail[LoadAdError{code=1,"));
    }
}
