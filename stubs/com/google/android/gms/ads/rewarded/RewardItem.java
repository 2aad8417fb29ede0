// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only what the plug-in calls.
package com.google.android.gms.ads.rewarded;

/** What a rewarded ad grants. */
public interface RewardItem {
}
