// Stand-in for the Prebid header-bidding SDK (an ad service, not rebuilt).
package org.prebid.mobile.api.data

/**
 * This stub has only two results; Prebid's enum also has error results, such as a timeout.
 */
enum class AdUnitFormat { BANNER, VIDEO }

enum class FetchDemandResult { SUCCESS, NO_BIDS }
