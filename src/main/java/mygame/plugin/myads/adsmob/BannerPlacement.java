package mygame.plugin.myads.adsmob;

import com.google.android.gms.ads.AdView;

/**
 * One loaded banner of a slot, kept in the slot's map under its ad unit id.
 */
public class BannerPlacement {
    public String adsId;
    public AdView adView = null;
    public boolean issLoading = false;
    public boolean issLoaded = false;
    public boolean issShow = false;

    /**
     * Only adsId is set here; the view stays null and every flag false.
     */
    public BannerPlacement(String adsId) {
        this.adsId = adsId;
    }
}
