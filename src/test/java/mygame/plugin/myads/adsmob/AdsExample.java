package mygame.plugin.myads.adsmob;

import android.app.Activity;

import com.google.android.gms.ads.MobileAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Plays the game engine's part: an activity stands for the game's, and its IFAdsAdmobMy prints
 * each callback. Runs every job once under Robolectric, with the ad SDK stand-in of stubs/:
 * mvn -q test -Dtest=AdsExample
 */
@RunWith(RobolectricTestRunner.class)
public class AdsExample {
    static final String ID = "ca-app-pub-1234567890/1234567890";

    /** An IFAdsAdmobMy that prints each callback with its arguments and keeps it in events. */
    static IFAdsAdmobMy printing(List<String> events) {
        return (IFAdsAdmobMy) Proxy.newProxyInstance(IFAdsAdmobMy.class.getClassLoader(),
                new Class<?>[] {IFAdsAdmobMy.class}, (proxy, method, args) -> {
                    String event = method.getName() + (args == null ? "" : Arrays.toString(args));
                    System.out.println("callback " + event);
                    events.add(event);
                    return null;
                });
    }

    @Test
    public void run() throws InterruptedException {
        ShadowLog.stream = System.out;
        List<String> events = Collections.synchronizedList(new ArrayList<>());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdsAdmobMy ads = new AdsAdmobMy(activity, printing(events));
        ads.Initialize();
        ads.setTestDevices("device-1,device-2");
        System.out.println("test devices " + MobileAds.getRequestConfiguration().getTestDeviceIds());
        System.out.println("dpToPx(50) = " + ads.dpToPx(activity, 50));

        ads.loadBanner(ID);
        ads.showBanner(ID, 1, 0, 0, false, 0);
        ShadowLooper.idleMainLooper();
        ads.bnViewCurrAdd.performClick();
        ShadowLooper.idleMainLooper();
        ads.hideBanner();
        ads.destroyBanner();
        ads.loadBanner("malformed-id");
        ShadowLooper.idleMainLooper();

        // Shown before it is loaded at position 0, so the request carries collapsible=top.
        ads.showBannerCl(ID, 0, 0, 0, false, 0);
        ads.loadBannerCl(ID);
        ShadowLooper.idleMainLooper();
        ads.hideBannerCl();
        ads.destroyBannerCl();

        ads.loadBannerRect(ID);
        ads.showBannerRect(ID, 2, 1, 0, 0);
        ShadowLooper.idleMainLooper();
        ads.hideBannerRect();
        ads.destroyBannerRect();

        ads.loadFull(ID);
        ShadowLooper.idleMainLooper();
        ads.showFull();
        ShadowLooper.idleMainLooper();
        // Waits up to about one second, 100 × 10 ms, because the dismissal arrives off the main
        // looper.
        for (int i = 0; i < 100 && !events.contains("onFullDismissed"); i++) {
            Thread.sleep(10);
        }
        // Drops the shown interstitial so that a later loadFull would request again.
        ads.clearCurrFull();

        ads.loadGift(ID);
        ShadowLooper.idleMainLooper();
        ads.showGift();
        ShadowLooper.idleMainLooper();
        ads.clearCurrGift();

        // With logging off, the second Initialize writes nothing to the stream.
        ads.setLog(false);
        ads.Initialize();
        System.out.println("setLog(false): Initialize logged nothing above this line");
    }
}
