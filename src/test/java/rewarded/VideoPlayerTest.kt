/*
 * Tests the video-player component. A subscriber gets VideoPlayerActivity at once, with the medium
 * URL and the play flags as extras. Other users first see an interstitial, detected through its
 * log line, and still get the player when no ad loads. Leaving the page before the ad ends starts
 * no player, and a message with no URL or no data starts nothing. The started intent is then used
 * to build the player, to check the VideoView it plays.
 */
package rewarded

import android.os.Looper
import android.view.ViewGroup
import android.widget.VideoView
import app.Page
import app.util.AdFreeStatus
import com.getfitivity.androidai.features.video.VideoPlayerActivity
import com.google.android.gms.ads.AdService
import dev.fenlario.core.turbo.visit.VisitAction
import dev.fenlario.core.turbo.visit.VisitOptions
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowVideoView

@RunWith(RobolectricTestRunner::class)
class VideoPlayerTest {
    /**
     * This Page is neither signed in nor loaded.
     */
    private val page = Page()
    private val medium = "https://cdn.test/medium.mp4"
    /**
     * Both the medium and the low URL are given, and the tests expect the medium one to be chosen.
     */
    private val play = """{"videoUrls":{"medium":"$medium","low":"https://cdn.test/low.mp4"},
        "posterUrl":"https://cdn.test/poster.jpg","autoplay":true,"loop":true,"controls":false}"""

    @After
    fun resetAds() {
        AdService.failLoads = false
    }

    /**
     * nextStartedActivity removes and returns the next recorded start, or null if there is none,
     * so each call uses up one start.
     */
    private fun startedPlayer() = shadowOf(page.activity).nextStartedActivity

    private fun adWasHidden() = ShadowLog.getLogs().any { it.msg.contains("ad hidden, launching video") }

    @Test
    fun subscriberGetsThePlayerForTheBestUrlAtOnce() {
        AdFreeStatus.setSubscribed(true)
        page.send("video-player", "play", play)

        val intent = startedPlayer()
        assertEquals(VideoPlayerActivity::class.java.name, intent.component?.className)
        assertEquals(medium, intent.getStringExtra("extra_video_url"))
        assertEquals("https://cdn.test/poster.jpg", intent.getStringExtra("extra_poster_url"))
        assertEquals(listOf(true, true, false), listOf("extra_autoplay", "extra_loop", "extra_controls").map {
            intent.getBooleanExtra(it, !intent.hasExtra(it))
        })
        assertTrue(!adWasHidden())

        val player = Robolectric.buildActivity(VideoPlayerActivity::class.java, intent).setup().get()
        // The VideoView is expected to be the first child of the activity's content view.
        val video = player.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as VideoView
        assertEquals(medium, shadowOf(video).videoURIString)
        // START shows that playback began without any user action, as autoplay is true in the
        // data.
        assertEquals(ShadowVideoView.START, shadowOf(video).currentVideoState)
    }

    @Test
    fun otherUsersSeeAnInterstitialFirstAndGetThePlayerEvenWhenNoAdLoads() {
        page.send("video-player", "play", play)
        assertTrue(adWasHidden())
        assertEquals(medium, startedPlayer().getStringExtra("extra_video_url"))

        AdService.failLoads = true
        // With every load failing, the player is still launched with the medium URL.
        page.send("video-player", "play", play)
        assertEquals(medium, startedPlayer().getStringExtra("extra_video_url"))
    }

    @Test
    fun leavingThePageBeforeTheAdEndsStartsNoPlayer() {
        // Posts the message without running it; runOneTask then runs only the first main-looper
        // task, leaving the ad flow part-way before navigation.
        page.post("video-player", "play", play)
        shadowOf(Looper.getMainLooper()).runOneTask()
        // Routes away with REPLACE, and executePendingTransactions commits the fragment change at
        // once instead of on a later loop pass.
        page.activity.navigator.route("${Page.base}/workouts", VisitOptions(VisitAction.REPLACE))
        page.activity.supportFragmentManager.executePendingTransactions()
        page.idle()
        assertTrue(adWasHidden())
        // The ad still finishes and hides, but no player starts because the page that asked for it
        // is gone.
        assertNull(startedPlayer())
    }

    @Test
    fun playWithoutAUrlOrDataStartsNothing() {
        AdFreeStatus.setSubscribed(true)
        // Neither an empty videoUrls map nor a missing data object may start the player.
        page.send("video-player", "play", """{"videoUrls":{}}""")
        page.send("video-player", "play")
        assertNull(startedPlayer())
    }
}
