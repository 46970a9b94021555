// Stand-in for the Prebid header-bidding SDK (an ad service, not rebuilt): with no bidder to ask,
// fetchDemand answers NO_BIDS on the main thread and adds no targeting.
package org.prebid.mobile.api.mediation

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.EnumSet
import org.prebid.mobile.admob.AdMobMediationInterstitialUtils
import org.prebid.mobile.api.data.AdUnitFormat
import org.prebid.mobile.api.data.FetchDemandResult

fun interface OnFetchDemandResult {
    fun onComplete(result: FetchDemandResult)
}

class MediationInterstitialAdUnit(
    context: Context,
    val configId: String,
    val formats: EnumSet<AdUnitFormat>,
    val utils: AdMobMediationInterstitialUtils
) {
    /**
     * This stub always answers NO_BIDS and writes no targeting, while Prebid requests bids from
     * its server.
     */
    fun fetchDemand(listener: OnFetchDemandResult) {
        Handler(Looper.getMainLooper()).post { listener.onComplete(FetchDemandResult.NO_BIDS) }
    }
}
