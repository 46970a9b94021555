// Stand-in for the Prebid header-bidding SDK (an ad service, not rebuilt).
package org.prebid.mobile.admob

import android.os.Bundle

/** Writes Prebid's targeting into the bundle that AdMob receives as network extras. */
class AdMobMediationInterstitialUtils(val extras: Bundle)
