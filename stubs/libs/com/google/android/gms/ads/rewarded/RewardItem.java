// Stand-in for Google Mobile Ads 19.x RewardItem (see ../InterstitialAd.java).
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
