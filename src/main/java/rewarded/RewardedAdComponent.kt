/*
 * Connects a web page's "connect" and "showAd" bridge messages to Google Mobile Ads rewarded ads.
 * On connect it replies with the subscription flag, and for non-subscribers it starts a background
 * load that fills loadedAd. A "showAd" request uses that preloaded ad, clearing it first, or loads
 * one on demand. The reward callback sets a local flag, and the dismissal callback reads it to
 * decide whether to extend the ad-free window through AdFreeStatus, show a snackbar and reply
 * success. After every dismissal or show failure, another preload starts for the next request.
 */
package rewarded

import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.material.snackbar.Snackbar
import dev.fenlario.core.bridge.BridgeComponent
import dev.fenlario.core.bridge.BridgeComponentJsonConverter
import dev.fenlario.core.bridge.BridgeDelegate
import dev.fenlario.core.bridge.Message
import dev.fenlario.navigation.destinations.FenlarioDestination
import kotlinx.serialization.Serializable
import app.util.AdFreeStatus
import threading.DispatcherProvider
import logcat.LogPriority
import logcat.logcat
import res.ColorRes
import res.StringRes

/**
 * The delegate's destination fragment supplies the activity, context and view that every ad and UI
 * step needs. Any of these can be missing while the fragment is detached.
 */
class RewardedAdComponent(
    name: String,
    private val delegate: BridgeDelegate<FenlarioDestination>,
    private val dispatchers: DispatcherProvider
) : BridgeComponent<FenlarioDestination>(name, delegate) {

  // Preloaded ad, used by the next "showAd" request.
  private var loadedAd: RewardedAd? = null

  /**
   * Events other than these two are only logged, and the page gets no reply for them.
   */
  override fun onReceive(message: Message) {
    logcat(LogPriority.DEBUG) { "RewardedAdComponent received: ${message.event}" }
    when (message.event) {
      "connect" -> handleConnect(message)
      "showAd" -> handleShowAd(message)
      else -> logcat(LogPriority.WARN) { "RewardedAdComponent unhandled event: ${message.event}" }
    }
  }

  private fun handleConnect(message: Message) {
    val isSubscriber = AdFreeStatus.isSubscribed()

    val data = ConnectResponseData(isSubscriber)
    // The reply goes out before the asynchronous preload starts, so the page gets the subscription
    // state without waiting for a network load.
    replyTo("connect", BridgeComponentJsonConverter.toJson(data))

    // Only non-subscribers get an ad preloaded.
    if (!AdFreeStatus.isSubscribed()) {
      preloadAd()
    }
  }

  private fun handleShowAd(message: Message) {
    // Fails fast with a reply, and no load is attempted.
    if (REWARDED_AD_UNIT_ID.isBlank()) {
      logcat(LogPriority.WARN) { "Rewarded ad unit ID is empty, skipping" }
      replyTo("showAd", BridgeComponentJsonConverter.toJson(ShowAdResponseData(false, "Ad not configured")))
      return
    }

    // Showing a full-screen ad needs an activity, which is null when the fragment is not attached.
    val activity = delegate.destination.fragment.activity
    if (activity == null) {
      replyTo("showAd", BridgeComponentJsonConverter.toJson(ShowAdResponseData(false, "No activity")))
      return
    }

    // Use the preloaded ad if there is one, otherwise load one now.
    loadedAd?.let { ad ->
      loadedAd = null
      // Clearing the field before showing means an ad object is shown at most once. A second
      // request arriving meanwhile finds null and loads its own ad.
      showAd(ad, message)
    } ?: run {
      // Runs when no preload has been stored yet, either because it failed or was never started. A
      // preload still in flight can finish later and fill loadedAd for the next request.
      loadAndShowAd(message)
    }
  }

  private fun loadAndShowAd(message: Message) {
    val activity = delegate.destination.fragment.activity
    if (activity == null) {
      replyTo("showAd", BridgeComponentJsonConverter.toJson(ShowAdResponseData(false, "No activity")))
      return
    }

    val adRequest = AdRequest.Builder().build()

    RewardedAd.load(
      activity,
      REWARDED_AD_UNIT_ID,
      adRequest,
      object : RewardedAdLoadCallback() {
        override fun onAdLoaded(ad: RewardedAd) {
          logcat(LogPriority.DEBUG) { "Rewarded ad loaded, showing now" }
          showAd(ad, message)
        }

        override fun onAdFailedToLoad(error: LoadAdError) {
          logcat(LogPriority.ERROR) { "Rewarded ad load failed: ${error.message}" }
          // The user sees a dialog and the page gets a failure reply, so both sides learn of the
          // failure.
          showAlertDialog()
          replyTo("showAd", BridgeComponentJsonConverter.toJson(ShowAdResponseData(false, "Ad failed to load")))
        }
      }
    )
  }

  /**
   * Only stores the result and sends no reply. It returns silently when the ad is unconfigured or
   * there is no activity.
   */
  private fun preloadAd() {
    if (REWARDED_AD_UNIT_ID.isBlank()) return

    val activity = delegate.destination.fragment.activity ?: return

    val adRequest = AdRequest.Builder().build()

    RewardedAd.load(
      activity,
      REWARDED_AD_UNIT_ID,
      adRequest,
      object : RewardedAdLoadCallback() {
        override fun onAdLoaded(ad: RewardedAd) {
          logcat(LogPriority.DEBUG) { "Rewarded ad preloaded" }
          // Replaces any ad stored earlier.
          loadedAd = ad
        }

        override fun onAdFailedToLoad(error: LoadAdError) {
          logcat(LogPriority.WARN) { "Rewarded ad preload failed: ${error.message}" }
          loadedAd = null
        }
      }
    )
  }

  private fun showAlertDialog() {
    val context = delegate.destination.fragment.context ?: return
    // Posting to the main looper makes the dialog build and show on the main thread, whatever
    // thread called this.
    Handler(Looper.getMainLooper()).post {
      AlertDialog.Builder(context)
        .setTitle(StringRes.adErrorTitle)
        .setMessage(StringRes.adErrorMessage)
        .setPositiveButton(android.R.string.ok, null)
        .show()
    }
  }

  private fun showAd(ad: RewardedAd, message: Message) {
    val activity = delegate.destination.fragment.activity
    if (activity == null) {
      replyTo("showAd", BridgeComponentJsonConverter.toJson(ShowAdResponseData(false, "No activity")))
      return
    }

    // Set to true once the user has earned the reward.
    var rewardEarned = false

    // Attached before show() so that dismissal and show failure are both caught for this ad.
    ad.fullScreenContentCallback = object : FullScreenContentCallback() {
      override fun onAdDismissedFullScreenContent() {
        logcat(LogPriority.DEBUG) { "Rewarded ad dismissed, earned=$rewardEarned" }

        // Only an earned reward grants ad-free time. The ad SDK calls the reward callback before
        // dismissal when the user earns the reward.
        if (rewardEarned) {
          // For example, if now is 1,000,000 ms, expiry is 1,000,000 + 7,200,000 = 8,200,000 ms.
          val expiry = System.currentTimeMillis() + REWARDED_DURATION_MS
          AdFreeStatus.setRewardedAdFreeUntil(expiry)
          logcat(LogPriority.DEBUG) { "Rewarded ad: Set rewardedAdFreeUntil=$expiry, hasActiveRewardedTimer=${AdFreeStatus.isAdFreeActive()}, isSubscribed=${AdFreeStatus.isSubscribed()}" }

          // Called after the expiry is stored, so listeners read the new ad-free state.
          AdFreeStatus.notifyListeners()

          showRewardSnackbar()

          // Reply on the main thread after a short delay.
          Handler(Looper.getMainLooper()).postDelayed({
            replyTo("showAd", BridgeComponentJsonConverter.toJson(ShowAdResponseData(true, "Reward granted")))
          }, 300)
        } else {
          replyTo("showAd", BridgeComponentJsonConverter.toJson(ShowAdResponseData(false, "Ad dismissed without reward")))
        }

        // Refills loadedAd whether or not the reward was earned.
        preloadAd()
      }

      override fun onAdFailedToShowFullScreenContent(error: AdError) {
        logcat(LogPriority.ERROR) { "Rewarded ad show failed: ${error.message}" }
        showAlertDialog()
        replyTo("showAd", BridgeComponentJsonConverter.toJson(ShowAdResponseData(false, "Ad failed to show")))
        preloadAd()
      }
    }

    // The reward lambda only flips the flag, and granting waits for dismissal.
    ad.show(activity) { rewardItem ->
      logcat(LogPriority.DEBUG) { "User earned reward: ${rewardItem.amount} ${rewardItem.type}" }
      rewardEarned = true
    }
  }

  private fun showRewardSnackbar() {
    val fragment = delegate.destination.fragment
    // With no view there is nothing to anchor the snackbar to, so it is skipped.
    val view = fragment.view ?: return
    val context = fragment.requireContext()

    val snackbar = Snackbar.make(view, StringRes.rewardGrantedMessage, Snackbar.LENGTH_LONG)
    snackbar.setBackgroundTint(ContextCompat.getColor(context, ColorRes.rewardSnackbarBackground))
    snackbar.setTextColor(android.graphics.Color.WHITE)
    snackbar.show()
  }

  /**
   * BridgeComponentJsonConverter serializes these into reply payloads, so the property names
   * become the JSON keys the page reads.
   */
  @Serializable
  data class ConnectResponseData(val isSubscriber: Boolean)

  @Serializable
  data class ShowAdResponseData(val success: Boolean, val message: String)

  companion object {
    /**
     * Every load path checks this for blankness first: handleShowAd before showing or loading, and
     * preloadAd before its own load.
     */
    private const val REWARDED_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000"

    // Ad-free time granted for a watched ad: two hours.
    private const val REWARDED_DURATION_MS = 2 * 60 * 60 * 1000L
  }
}
