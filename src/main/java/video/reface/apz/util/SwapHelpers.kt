package video.reface.apz.util

import video.reface.apz.RefaceApp

/**
 * Ads (the interstitial before a swap result, the pre-ad blocker sheet) are for users who have
 * bought neither bro nor ad removal, once their ad-free swaps (config.adsFreeRefacesCount) are used.
 */
fun showSwapAds(app: RefaceApp): Boolean =
    !(app.billing.broPurchased || app.billing.removeAdsPurchased) &&
        app.prefs.promoAndGifSwapsCount >= app.config.adsFreeRefacesCount
