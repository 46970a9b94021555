/*
 * Robolectric tests for interstitial ads. Visiting workout and congrats pages shows an
 * interstitial, and the tests read its lifecycle back from log lines. The play page, a
 * subscription or an active rewarded ad-free window each hold the ad back. The loaders report load
 * failures and do nothing when shown outside an Activity. The stubbed AdService posts load results
 * to the main looper, so the tests advance through page visits or idle(). failLoads is a static
 * flag shared across tests and is reset after each one.
 */
package prebid.ads

import ads.LoyalAdsManager
import app.Page
import app.util.AdFreeStatus
import com.google.android.gms.ads.AdService
import java.lang.reflect.Proxy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class InterstitialTest {
    /**
     * Page.signIn() runs before the Page is built, and its result is dropped.
     */
    private val page = Page.signIn().let { Page() }
    private val heard = mutableListOf<String>()
    /**
     * A dynamic proxy implements every listener method by recording the method name followed by
     * its arguments in brackets. A call with no arguments gets null args, so it records
     * "onAdLoaded[]".
     */
    private val listener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(InterstitialAdListener::class.java)) { _, m, a ->
        heard += m.name + a.orEmpty().toList(); null
    } as InterstitialAdListener

    @After
    fun resetAds() {
        // failLoads lives on a stub object, so without this reset a failing test would carry over
        // into later tests.
        AdService.failLoads = false
    }

    /**
     * Keeps only the WebFragment interstitial lines and strips their shared prefix, so the
     * assertions compare bare event names in order.
     */
    private fun adEvents() = ShadowLog.getLogs().map { it.msg }.filter { it.startsWith("WebFragment: interstitial ad ") }
        .map { it.removePrefix("WebFragment: interstitial ad ") }

    private fun shown() = ShadowLog.getLogs().count { it.tag == "LoyalInterstitialAd" && it.msg == "Interstitial ad showed" }

    @Test
    fun workoutAndCongratsVisitsShowOneInterstitialEach() {
        page.visit("${Page.base}/workouts/7")
        // A single visit gives the whole sequence because the stubbed show() fires showed,
        // impression and dismissed one after another.
        assertEquals(listOf("loaded, showing now", "displayed", "revenue: 0.0", "hidden"), adEvents())
        // Reads the private field by reflection to check that the fragment drops its ad reference
        // once the ad is hidden.
        assertNull(page.destination!!.javaClass.getDeclaredField("interstitialAd").apply { isAccessible = true }.get(page.destination))
        page.visit("${Page.base}/workouts/7/congrats")
        // The congrats visit shows a second ad, so the count rises to 2.
        assertEquals(2, shown())
    }

    @Test
    fun noInterstitialDuringPlayForSubscribersOrInAnAdFreeWindowUntilItEnds() {
        page.visit("${Page.base}/workouts/7/play")
        AdFreeStatus.setSubscribed(true)
        page.visit("${Page.base}/workouts/7")
        AdFreeStatus.setSubscribed(false)
        // 60_000 ms puts the window one minute ahead, so it is still active during the congrats
        // visit.
        AdFreeStatus.setRewardedAdFreeUntil(System.currentTimeMillis() + 60_000)
        page.visit("${Page.base}/workouts/7/congrats")
        assertEquals(0, shown())
        // Ending the window 1 ms in the past makes the next workout visit show exactly one ad.
        AdFreeStatus.setRewardedAdFreeUntil(System.currentTimeMillis() - 1)
        page.visit("${Page.base}/workouts/8")
        assertEquals(1, shown())
    }

    @Test
    fun loaderReportsLoadFailuresAndShowsOnlyInAnActivity() {
        AdService.failLoads = true
        // idle() runs the stub's posted load before showAd() is called, so the show happens after
        // the failure is known.
        LoyalAdsManager().createInterstitialLoader(page.activity, listener).run { loadAd(); page.idle(); showAd() }
        // Only the load failure is heard: showAd() after a failed load reports nothing.
        assertEquals(listOf("onAdLoadFailed[${LoyalAdsManager.INTERSTITIAL_AD_UNIT_ID}, No fill]"), heard)
        assertEquals(0, shown())

        heard.clear()
        AdService.failLoads = false
        // The application context is not an Activity, so the load succeeds but the show reports
        // the failure named below.
        PrebidInterstitialLoader(RuntimeEnvironment.getApplication(), "unit", "config").run {
            setCallback(listener); loadAd(); page.idle(); showAd()
        }
        assertEquals(listOf("onAdLoaded[]", "onAdFailed[Context is not an Activity]"), heard)
        assertEquals(0, shown())
    }
}
