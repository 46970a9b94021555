// Stand-in for the AdMob ad SDK (an ad service, not rebuilt): loads fill unless a test sets
// failLoads, answering on the main thread; show() runs the whole ad at once.
package com.google.android.gms.ads

import android.os.Bundle
import android.os.Handler
import android.os.Looper

object AdService {
    /** Set only by tests: every load then fails. */
    var failLoads = false

    fun <T> load(ad: () -> T, onLoaded: (T) -> Unit, onFailed: (LoadAdError) -> Unit) {
        Handler(Looper.getMainLooper()).post {
            if (failLoads) onFailed(LoadAdError(3, "No fill")) else onLoaded(ad())
        }
    }
}

open class AdError(val code: Int, val message: String)

class LoadAdError(code: Int, message: String) : AdError(code, message)

class ResponseInfo

class RewardItem(val amount: Int, val type: String)

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward(rewardItem: RewardItem)
}

class AdRequest private constructor(val networkExtras: Map<Class<*>, Bundle>) {
    class Builder {
        private val extras = mutableMapOf<Class<*>, Bundle>()

        fun addNetworkExtrasBundle(adapter: Class<*>, bundle: Bundle) = apply { extras[adapter] = bundle }

        fun build() = AdRequest(extras)
    }
}

abstract class FullScreenContentCallback {
    open fun onAdShowedFullScreenContent() {}
    open fun onAdImpression() {}
    open fun onAdClicked() {}
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
}
