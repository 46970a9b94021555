/*
 * Loads and shows an AdMob interstitial that carries Prebid demand. loadAd creates a fresh Bundle
 * and a MediationInterstitialAdUnit bound to it, then fetches demand. When the fetch finishes, the
 * companion sends that same bundle to InterstitialAd.load as AdMob network extras. AdLoadCallback
 * stores the loaded ad and attaches full-screen callbacks, and both forward each event to the
 * optional listener. showAd only does something after a load succeeds and when the context is an
 * Activity. Dismissal or a failure to show clears the stored ad, so loadAd must run again before
 * the next show.
 */
package prebid.ads

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import java.util.EnumSet
import org.prebid.mobile.admob.AdMobMediationInterstitialUtils
import org.prebid.mobile.api.data.AdUnitFormat
import org.prebid.mobile.api.data.FetchDemandResult
import org.prebid.mobile.api.mediation.MediationInterstitialAdUnit

class PrebidInterstitialLoader(
    private val context: Context,
    private val adUnitIdentifier: String,
    private val prebidConfigId: String
) {
    companion object {
        private const val TAG = "LoyalInterstitialAd"
        
        // Runs once Prebid has fetched demand; loads the AdMob interstitial with the Prebid extras
        private fun requestAdWithDemand(
            bundle: Bundle,
            loader: PrebidInterstitialLoader,
            result: FetchDemandResult
        ) {
            Log.d(TAG, "Prebid fetch demand completed with result: $result")
            // The bundle is the one AdMobMediationInterstitialUtils was given in loadAd, so the
            // AdMob adapter receives whatever Prebid wrote into it.
            val request = AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter::class.java, bundle)
                .build()
            // The callback keeps the loader so the outcome is stored on that instance and reported
            // to the listener it holds at that moment.
            InterstitialAd.load(loader.context, loader.adUnitIdentifier, request, AdLoadCallback(loader))
        }
    }
    
    private var interstitialAd: InterstitialAd? = null
    private var callback: InterstitialAdListener? = null
    /**
     * Holds the ad unit for the loader's lifetime, and each loadAd call replaces it.
     */
    private var prebidAdUnit: MediationInterstitialAdUnit? = null

    init {
        Log.d(TAG, "Init with AdMob ID: $adUnitIdentifier, Prebid ID: $prebidConfigId")
    }

    fun setCallback(listener: InterstitialAdListener?) {
        callback = listener
    }

    fun loadAd() {
        try {
            Log.d(TAG, "Loading interstitial ad")
            // A new bundle per load means keys from an earlier fetch do not carry into this
            // request.
            val mediationInfo = Bundle()
            val prebidUtils = AdMobMediationInterstitialUtils(mediationInfo)
            val adUnit = MediationInterstitialAdUnit(
                context,
                prebidConfigId,
                EnumSet.of(AdUnitFormat.BANNER),
                prebidUtils
            )
            prebidAdUnit = adUnit
            // The result is only logged, so the AdMob request goes out whether or not the demand
            // fetch succeeded.
            adUnit.fetchDemand { result ->
                requestAdWithDemand(mediationInfo, this, result)
            }
        } catch (e: Exception) {
            // Only exceptions thrown while the unit is built or the fetch starts land here, and
            // later load failures arrive through AdLoadCallback.onAdFailedToLoad.
            Log.e(TAG, "Error loading interstitial ad", e)
            callback?.onAdLoadFailed(adUnitIdentifier, e.message ?: "Unknown error")
        }
    }

    private class AdLoadCallback(
        private val loader: PrebidInterstitialLoader
    ) : InterstitialAdLoadCallback() {

        override fun onAdLoaded(ad: InterstitialAd) {
            Log.d(TAG, "Interstitial ad loaded successfully")
            // The ad is stored before the listener hears onAdLoaded, so a listener that calls
            // showAd from there finds it.
            loader.setInterstitialAd(ad)
            
            loader.setFullScreenCallback(ad)
            loader.callback?.onAdLoaded()
        }

        override fun onAdFailedToLoad(error: LoadAdError) {
            Log.e(TAG, "Interstitial ad load failed: ${error.message}")
            loader.setInterstitialAd(null)
            loader.callback?.onAdLoadFailed(loader.adUnitIdentifier, error.message)
        }
    }

    private fun setFullScreenCallback(ad: InterstitialAd) {
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdImpression() {
                Log.d(TAG, "Interstitial ad impression")
                // This reads the stored field rather than the ad the callback was attached to.
                val responseInfo = interstitialAd?.responseInfo
                if (responseInfo != null) {
                    callback?.onAdRevenue(0.0)
                }
            }

            override fun onAdShowedFullScreenContent() {
                Log.d(TAG, "Interstitial ad showed")
                callback?.onAdDisplayed()
            }

            override fun onAdDismissedFullScreenContent() {
                Log.d(TAG, "Interstitial ad dismissed")
                // After this, showAd does nothing until another load succeeds.
                interstitialAd = null
                callback?.onAdHidden()
            }

            override fun onAdFailedToShowFullScreenContent(error: AdError) {
                Log.e(TAG, "Interstitial ad failed to show: ${error.message}")
                interstitialAd = null
                callback?.onAdFailed(error.message)
            }

            override fun onAdClicked() {
                Log.d(TAG, "Interstitial ad clicked")
                callback?.onAdClicked()
            }
        }
    }

    fun showAd() {
        if (context is Activity) {
            // With no stored ad, the safe call skips show and no listener method fires.
            interstitialAd?.show(context)
        } else {
            Log.e(TAG, "Context is not an Activity, cannot show interstitial")
            callback?.onAdFailed("Context is not an Activity")
        }
    }

    fun getCallback(): InterstitialAdListener? {
        return callback
    }

    private fun setInterstitialAd(value: InterstitialAd?) {
        interstitialAd = value
    }
}
