/*
 * Callbacks for an interstitial ad's loading, display, hiding, clicks, revenue and failures.
 */
package prebid.ads

interface InterstitialAdListener {
    fun onAdLoaded()
    fun onAdLoadFailed(adUnitIdentifier: String, error: String)
    fun onAdDisplayed()
    fun onAdHidden()
    fun onAdClicked()
    fun onAdRevenue(pricePointCpmUsd: Double)
    fun onAdFailed(error: String)
}
