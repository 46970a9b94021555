/*
 * Plays a video that a bridge "play" message describes, in a native player activity, and sometimes
 * shows an interstitial ad first. onReceive routes the message to handlePlayEvent. handlePlayEvent
 * picks a URL and either launches the player at once or saves the video in the pending fields and
 * loads an ad. Each ad callback that ends the ad flow calls playPendingVideo, which launches the
 * saved video and then clears all the shared state.
 */
package rewarded

import android.content.Intent
import androidx.fragment.app.Fragment
import com.getfitivity.androidai.features.video.VideoPlayerActivity
import dev.fenlario.core.bridge.BridgeComponent
import dev.fenlario.core.bridge.BridgeDelegate
import dev.fenlario.core.bridge.Message
import dev.fenlario.navigation.destinations.FenlarioDestination
import ads.LoyalAdsManager
import logcat.LogPriority
import logcat.logcat
import app.util.AdFreeStatus
import prebid.ads.InterstitialAdListener
import prebid.ads.PrebidInterstitialLoader
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

class VideoPlayerComponent(
    name: String,
    private val delegate: BridgeDelegate<FenlarioDestination>,
    private val loyalAdsManager: LoyalAdsManager
) : BridgeComponent<FenlarioDestination>(name, delegate) {

    /**
     * Read on each use from the delegate's current destination, so it follows whatever fragment is
     * attached now.
     */
    private val fragment: Fragment
        get() = delegate.destination.fragment

    /**
     * Kept so the onAdLoaded callback can call showAd on the same loader that it is listening to.
     */
    private var interstitialAd: PrebidInterstitialLoader? = null
    /**
     * This field and pendingVideoData hold the chosen video while the ad is loading or showing.
     */
    private var pendingVideoUrl: String? = null
    private var pendingVideoData: VideoData? = null

    private fun handlePlayEvent(message: Message) {
        logcat { "VideoPlayerComponent: handlePlayEvent called" }

        val data = message.data<VideoData>()
        if (data == null) {
            logcat(LogPriority.WARN) { "No video data found in message" }
            return
        }

        // Returns null when all four URL fields are null, and the message is then dropped.
        val videoUrl = selectVideoUrl(data.videoUrls)

        logcat { "VideoPlayerComponent: videoUrl=$videoUrl, videoUrls=${data.videoUrls}" }

        if (videoUrl == null) {
            logcat(LogPriority.WARN) { "No valid video URL found in videoUrls: ${data.videoUrls}" }
            return
        }

        // Ads are shown only when the user is neither subscribed nor ad-free.
        val shouldAds = shouldShowAds()
        logcat { "VideoPlayerComponent: shouldShowAds=$shouldAds, isAdFree=${AdFreeStatus.isAdFreeActive()}" }

        if (!shouldAds) {
            logcat { "VideoPlayerComponent: user is ad-free, playing video directly" }
            launchVideoPlayer(videoUrl, data)
        } else {
            logcat { "VideoPlayerComponent: loading interstitial ad before video" }
            // Both values must be set before showInterstitialAd runs, because any of its callbacks
            // may call playPendingVideo.
            pendingVideoUrl = videoUrl
            pendingVideoData = data
            showInterstitialAd()
        }
    }

    // The pending video is played once the ad is dismissed or fails.
    private fun showInterstitialAd() {
        val activity = fragment.activity

        if (activity == null) {
            logcat { "VideoPlayerComponent: activity is null, playing video directly" }
            playPendingVideo()
            return
        }

        logcat { "VideoPlayerComponent: loading interstitial ad" }

        interstitialAd = loyalAdsManager.createInterstitialLoader(
            activity,
            object : InterstitialAdListener {
                override fun onAdLoaded() {
                    logcat { "VideoPlayerComponent: ad loaded, showing now" }
                    // Showing starts only after loading succeeds, so the video waits for the whole
                    // ad.
                    interstitialAd?.showAd()
                }

                override fun onAdDisplayed() {
                    logcat { "VideoPlayerComponent: ad displayed" }
                }

                // Several callbacks end the flow, but only the first one launches the video;
                // playPendingVideo clears the pending fields, so later calls find null and do
                // nothing.
                override fun onAdHidden() {
                    logcat { "VideoPlayerComponent: ad hidden, launching video" }
                    playPendingVideo()
                }

                override fun onAdClicked() {
                    logcat { "VideoPlayerComponent: ad clicked" }
                }

                override fun onAdLoadFailed(adUnitIdentifier: String, error: String) {
                    logcat(LogPriority.WARN) { "VideoPlayerComponent: ad failed to load: $error, playing video" }
                    playPendingVideo()
                }

                override fun onAdFailed(error: String) {
                    logcat(LogPriority.WARN) { "VideoPlayerComponent: ad failed: $error, playing video" }
                    playPendingVideo()
                }

                override fun onAdRevenue(revenue: Double) {
                    logcat { "VideoPlayerComponent: ad revenue: $revenue" }
                }
            }
        )

        interstitialAd?.loadAd()
    }

    /**
     * Takes local copies, launches only if both values are present, and then resets the URL, the
     * data and the loader together so that a second callback cannot replay the video.
     */
    private fun playPendingVideo() {
        val videoUrl = pendingVideoUrl
        val videoData = pendingVideoData

        if (videoUrl != null && videoData != null) {
            launchVideoPlayer(videoUrl, videoData)
        }

        pendingVideoUrl = null
        pendingVideoData = null
        interstitialAd = null
    }

    private fun launchVideoPlayer(videoUrl: String, data: VideoData) {
        logcat { "VideoPlayerComponent: launching video player with url=$videoUrl" }

        // The fragment is detached when an ad closes after navigation; the launch is then skipped.
        val context = fragment.context ?: return
        val intent = Intent(context, VideoPlayerActivity::class.java).apply {
            putExtra("extra_video_url", videoUrl)
            putExtra("extra_poster_url", data.posterUrl)
            // The data fields are nullable, so an explicit null in the message falls back here:
            // autoplay and loop default to off, and controls defaults to on.
            putExtra("extra_autoplay", data.autoplay ?: false)
            putExtra("extra_loop", data.loop ?: false)
            putExtra("extra_controls", data.controls ?: true)
        }

        fragment.startActivity(intent)
    }

    /**
     * Order of preference is hls, high, medium, low. For example, if only medium and low are set,
     * medium is returned.
     */
    private fun selectVideoUrl(videoUrls: VideoUrls): String? {
        return videoUrls.hls
            ?: videoUrls.high
            ?: videoUrls.medium
            ?: videoUrls.low
    }

    private fun shouldShowAds(): Boolean {
        return !AdFreeStatus.isSubscribed() && !AdFreeStatus.isAdFreeActive()
    }

    override fun onReceive(message: Message) {
        logcat { "VideoPlayerComponent received message: $message" }

        // Only "play" does anything. "pause" and "stop" are only logged.
        when (message.event) {
            "play" -> handlePlayEvent(message)
            "pause" -> {
                logcat { "Pause event received (not implemented for native player)" }
            }
            "stop" -> {
                logcat { "Stop event received (not implemented for native player)" }
            }
            else -> {
                logcat(LogPriority.WARN) { "Unknown event for VideoPlayerComponent: $message" }
            }
        }
    }

    /**
     * Decoded from the message data; keys that are absent take the defaults shown.
     */
    @Serializable
    @SerialName("com.getfitivity.androidai.components.VideoPlayerComponent.VideoData")
    data class VideoData(
        val videoUrls: VideoUrls,
        val posterUrl: String? = null,
        val autoplay: Boolean? = false,
        val loop: Boolean? = false,
        val controls: Boolean? = true
    )

    /**
     * Every quality is optional, but at least one must be non-null for playback to happen.
     */
    @Serializable
    @SerialName("com.getfitivity.androidai.components.VideoPlayerComponent.VideoUrls")
    data class VideoUrls(
        val high: String? = null,
        val medium: String? = null,
        val low: String? = null,
        val hls: String? = null
    )
}
