/*
 * Builds Prebid interstitial loaders for a given activity, always with the two fixed ids below,
 * and registers the caller's listener as the loader's callback.
 */
package ads

import android.app.Activity
import prebid.ads.InterstitialAdListener
import prebid.ads.PrebidInterstitialLoader

class LoyalAdsManager {
    fun createInterstitialLoader(activity: Activity, listener: InterstitialAdListener) =
        PrebidInterstitialLoader(activity, INTERSTITIAL_AD_UNIT_ID, PREBID_CONFIG_ID).apply { setCallback(listener) }

    companion object {
        const val INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000001"
        const val PREBID_CONFIG_ID = "prebid-interstitial"
    }
}
