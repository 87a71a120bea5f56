// Stand-in for Google Mobile Ads 19.x ResponseInfo (see InterstitialAd.java): the id of the ad
// response a loaded ad came from.
package com.google.android.gms.ads;

public final class ResponseInfo {
    private final String responseId;

    /** The stand-in's own: the SDK makes these itself. */
    public ResponseInfo(String responseId) {
        this.responseId = responseId;
    }

    public String getResponseId() {
        return responseId;
    }
}
