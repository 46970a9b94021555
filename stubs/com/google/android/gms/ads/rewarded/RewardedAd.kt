// Stand-in for the AdMob rewarded ad (an ad service, not rebuilt).
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdService
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.RewardItem

abstract class RewardedAdLoadCallback {
    open fun onAdLoaded(ad: RewardedAd) {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
}

class RewardedAd private constructor() {
    var fullScreenContentCallback: FullScreenContentCallback? = null

    /**
     * Grants a fixed reward of 1 at once; AdMob grants the unit's set reward only after the ad is
     * watched.
     */
    fun show(activity: Activity, listener: OnUserEarnedRewardListener) {
        fullScreenContentCallback?.onAdShowedFullScreenContent()
        fullScreenContentCallback?.onAdImpression()
        listener.onUserEarnedReward(RewardItem(1, "reward"))
        fullScreenContentCallback?.onAdDismissedFullScreenContent()
    }

    companion object {
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: RewardedAdLoadCallback) =
            AdService.load(::RewardedAd, callback::onAdLoaded, callback::onAdFailedToLoad)
    }
}
