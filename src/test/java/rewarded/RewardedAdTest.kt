/*
 * Tests the rewarded-ad component and the ad-free badge. A watched ad grants two ad-free hours,
 * and the badge in the toolbar shows the remaining time rounded, opens a dialog with the expiry,
 * and hides for subscribers, off the home page and after expiry. A failed load replies with a
 * failure and shows an error dialog. Premium listeners hear only real changes. tick() advances the
 * main looper's clock so the badge's timed updates run. The listener is removed after each test
 * because AdFreeStatus is shared state.
 */
package rewarded

import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import app.Page
import app.R
import app.util.AdFreeStatus
import com.google.android.gms.ads.AdService
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class RewardedAdTest {
    private val page = Page.signIn().let { Page().apply { load() } }
    private val home = "${Page.base}/apps/42"
    private val heard = mutableListOf<Boolean>()
    private val listener: (Boolean) -> Unit = { heard += it }

    @After
    fun reset() {
        AdService.failLoads = false
        AdFreeStatus.removeListener(listener)
    }

    /**
     * idleFor advances Robolectric's main-looper clock by ms and runs each task that falls due;
     * the default is one second.
     */
    private fun tick(ms: Long = 1000) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * The badge is the toolbar's only LinearLayout child; single() fails if there are none or
     * several.
     */
    private fun badge() = page.toolbar.children.filterIsInstance<LinearLayout>().single()
    private fun badgeText() = (badge().getChildAt(1) as TextView).text.toString()
    /**
     * The extra 1000 ms keeps the remaining time at or above the full minutes when the badge reads
     * it; for example, grant(59) leaves 59 min 1 s.
     */
    private fun grant(minutes: Int) = AdFreeStatus.setRewardedAdFreeUntil(System.currentTimeMillis() + minutes * 60_000L + 1000)
    private fun dialogText(id: Int) = ShadowDialog.getLatestDialog().findViewById<TextView>(id).text.toString()

    @Test
    fun watchedAdGrantsTwoAdFreeHoursShownByTheHomeBadge() {
        AdFreeStatus.addListener(listener)
        page.visit(home)
        page.send("rewarded-ad", "connect")
        // A non-subscriber's connect reply carries isSubscriber false.
        assertTrue(page.reply.endsWith(""""data":{"isSubscriber":false}})"""))
        page.send("rewarded-ad", "showAd")
        // 300 ms lets the posted load callback run; the stub then shows the ad and grants the
        // reward within one call.
        tick(300)
        assertTrue(page.reply.endsWith(""""data":{"success":true,"message":"Reward granted"}})"""))
        assertEquals(listOf(true), heard)
        val until = AdFreeStatus.getRewardedAdFreeUntil()
        // 7_200_000 ms is two hours, and the range allows up to 10 s to pass between the grant and
        // this check.
        assertTrue(until - System.currentTimeMillis() in 7_190_000..7_200_000)

        tick()
        assertEquals("2h", badgeText())
        badge().performClick()
        // Either text is accepted, depending on whether a minute boundary passed before the dialog
        // was read.
        assertTrue(dialogText(R.id.time_remaining) in setOf("2h 0m", "1h 59m"))
        // Formats the expiry with the same pattern and default locale that the dialog is expected
        // to use.
        val end = SimpleDateFormat("h:mm a", Locale.getDefault()).format(Date(until))
        assertEquals(page.activity.getString(R.string.ad_free_expires_at, end), dialogText(R.id.expiration))

        // Moving the end 1 ms into the past expires the grant, so the next tick hides the badge.
        AdFreeStatus.setRewardedAdFreeUntil(System.currentTimeMillis() - 1)
        tick()
        assertEquals(View.GONE, badge().visibility)
        assertFalse(AdFreeStatus.hasRewardedGrant())
    }

    @Test
    fun badgeRoundsTheRemainingTimeAndHidesForSubscribersAndOffHome() {
        page.visit(home)
        // From 30 minutes up, the badge rounds to the nearest hour, with halves rounding up: 150
        // gives 3h, 61 gives 2h, 59 gives 1h and 30 gives 1h. Below 30 it shows minutes, for
        // example 29m.
        mapOf(150 to "3h", 120 to "2h", 61 to "2h", 59 to "1h", 30 to "1h", 29 to "29m", 12 to "12m").forEach { (min, text) ->
            grant(min)
            tick()
            // The failure message names the minutes, so a failing row is easy to spot.
            assertEquals("$min min", text, badgeText())
        }
        AdFreeStatus.setSubscribed(true)
        tick()
        assertEquals(View.GONE, badge().visibility)
        AdFreeStatus.setSubscribed(false)
        page.visit("$home/settings")
        tick()
        // Off the home page, the badge is not hidden but absent from the toolbar.
        assertTrue(page.toolbar.children.none { it is LinearLayout })
    }

    @Test
    fun failedLoadRepliesFailureWithTheErrorDialog() {
        AdService.failLoads = true
        page.send("rewarded-ad", "showAd")
        assertTrue(page.reply.endsWith(""""data":{"success":false,"message":"Ad failed to load"}})"""))
        // The dialog shows the app's own error string as its message.
        assertEquals(page.activity.getString(R.string.ad_error_message), dialogText(android.R.id.message))
        assertFalse(AdFreeStatus.isAdFreeActive())
    }

    @Test
    fun premiumListenersHearOnlyChangesOfPremiumStatus() {
        AdFreeStatus.addListener(listener)
        AdFreeStatus.setSubscribed(true)
        AdFreeStatus.setSubscribed(true)
        AdFreeStatus.setSubscribed(false)
        grant(60)
        AdFreeStatus.setSubscribed(true)
        // Only the first true and the later false are heard; the repeated true and the calls after
        // false add no entries.
        assertEquals(listOf(true, false), heard)
    }
}
