/*
 * Hosts a web screen on top of BaseWebFragment and reacts to its visit events. Errors become a
 * Compose error screen. Unauthorized visits, and starts by logged-out users while jumpstart is
 * enabled, are routed to the root URL. Workout and congrats visits start an interstitial ad load
 * unless the user is ad-free. Each completed visit is stored in currentLocation, which drives
 * toolbar menu visibility, title hiding and a countdown chip for a rewarded ad-free grant. A
 * coroutine started in onViewCreated refreshes that chip every second, creating, hiding or
 * expiring it as needed, and onDestroyView drops all view and ad references.
 */
package web

import ads.LoyalAdsManager
import app.R
import data.JumpstartConfiguration
import user.UserRepository
import prebid.ads.InterstitialAdListener
import prebid.ads.PrebidInterstitialLoader
import logcat.LogPriority
import logcat.logcat
import network.AppUrls
import app.util.AdFreeStatus
import util.WebUrls
import dev.fenlario.core.turbo.errors.HttpError
import dev.fenlario.core.turbo.errors.VisitError
import dev.fenlario.core.turbo.visit.VisitAction
import dev.fenlario.core.turbo.visit.VisitOptions
import dev.fenlario.core.turbo.webview.FenlarioWebChromeClient
import dev.fenlario.navigation.destinations.FenlarioDestinationDeepLink
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.platform.ComposeView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Registered under the fragment/web deep link; the class is open so subclasses can override these
 * hooks.
 */
@FenlarioDestinationDeepLink(uri = "fenlario://fragment/web")
open class WebFragment: BaseWebFragment() {
    /**
     * All four are assigned from outside; reading one before assignment throws
     * UninitializedPropertyAccessException, and onStart already reads userRepository and
     * jumpstartConfiguration.
     */
    lateinit var loyalAdsManager: LoyalAdsManager
    lateinit var userRepository: UserRepository
    lateinit var jumpstartConfiguration: JumpstartConfiguration
    lateinit var appUrls: AppUrls
    
    /**
     * Null until addTimerToToolbar builds the chip, and null again after onDestroyView, so a
     * non-null container is the marker that the chip exists.
     */
    private var timerContainer: LinearLayout? = null
    private var timerText: TextView? = null
    /**
     * Holds the loader in flight so the listener's onAdLoaded can show it; cleared when the ad is
     * hidden or fails.
     */
    private var interstitialAd: PrebidInterstitialLoader? = null
    /**
     * Null until the first visit completes, which makes isHomeScreen return false and skips the
     * toolbar refresh in onResume.
     */
    private var currentLocation: String? = null

    /**
     * An HttpError passes its status code to ErrorScreen; any other VisitError is logged and
     * passed as -1.
     */
    override fun createErrorView(error: VisitError): View {
        val statusCode = when (error) {
            is HttpError -> error.statusCode
            else -> {
                logcat(LogPriority.WARN) { "TurboVisitError occurred, non HTTP error: $error" }
                -1
            }
        }
        return ComposeView(requireContext()).apply { setContent { ErrorScreen(statusCode) } }
    }

    override fun createWebChromeClient(): FenlarioWebChromeClient {
        return AppWebChromeClient(navigator.session)
    }

    /**
     * The chip is detached from whatever parent it was added to and the fields are cleared, so the
     * next view starts with timerContainer null and addTimerToToolbar can build a fresh chip
     * instead of returning early.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        timerContainer?.let { container ->
            (container.parent as? ViewGroup)?.removeView(container)
        }
        timerContainer = null
        timerText = null
        interstitialAd = null
    }

    /**
     * The submit item is visible only between the start and end of a form submission; a missing
     * toolbar or item is ignored through the safe calls.
     */
    override fun onFormSubmissionFinished(location: String) {
        getSubmitMenuItem()?.isVisible  = false
    }

    override fun onFormSubmissionStarted(location: String) {
        getSubmitMenuItem()?.isVisible  = true
    }

    /**
     * Reapplies toolbar state for the last completed visit each time the fragment resumes.
     */
    override fun onResume() {
        super.onResume()
        currentLocation?.let { location ->
            updateToolbarForLocation(location)
        }
    }

    /**
     * Checked on every start, so a user who logs out elsewhere is redirected when returning to
     * this screen.
     */
    override fun onStart() {
        super.onStart()
        if (!userRepository.isLoggedIn() && jumpstartConfiguration.isEnabled()) {
            navigateToRootUrl()
        }
    }

    /**
     * The menu is inflated before the listener is set and before any findItem lookup;
     * startTimerUpdates needs viewLifecycleOwner, which only exists once a view has been created.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        inflateToolbarMenu()
        setToolbarMenuListener()
        startTimerUpdates()
        applyContentTopPadding()
    }

    override fun onVisitCompleted(location: String, completedOffline: Boolean) {
        super.onVisitCompleted(location, completedOffline)
        // Stored before the toolbar update because isHomeScreen reads currentLocation rather than
        // the location argument.
        currentLocation = location
        updateToolbarForLocation(location)
        // Add timer after page load - use view.post to ensure layout is ready
        view?.post {
            addTimerToToolbar()
        }
    }

    override fun onVisitErrorReceived(location: String, error: VisitError) {
        // Only Unauthorized is intercepted and sent back to the root URL; all other errors go to
        // the base handling.
        if (error == HttpError.ClientError.Unauthorized) {
            navigateToRootUrl()
        } else {
            super.onVisitErrorReceived(location, error)
        }
    }

    override fun onVisitStarted(location: String) {
        super.onVisitStarted(location)
        
        // Show interstitial ad when navigating to a workout or congrats screen
        val isWorkout = isWorkoutUrl(location)
        val isCongrats = isCongratsUrl(location)
        
        logcat(LogPriority.DEBUG) { "WebFragment onVisitStarted: location=$location, isWorkoutUrl=$isWorkout, isCongratsUrl=$isCongrats" }
        
        // isAdFreeActive is used here, while the timer uses hasRewardedGrant, so the two checks
        // can disagree about whether a session is ad-free.
        if ((isWorkout || isCongrats) && shouldShowInterstitial()) {
            logcat(LogPriority.DEBUG) { "WebFragment: showing interstitial ad for workout/congrats navigation" }
            showInterstitialAd()
        }
    }
    
    /**
     * Substring checks rather than path parsing: /apps/5/workouts/12 is a workout, while
     * /apps/5/workouts/12/play is neither and /apps/5/workouts/12/congrats is only congrats.
     */
    private fun isWorkoutUrl(url: String): Boolean = url.contains("/workouts/") && !url.contains("/play") && !url.contains("/congrats")
    
    private fun isCongratsUrl(url: String): Boolean = url.contains("/congrats")
    
    /**
     * The $ anchor makes /apps/42 match, while /apps/42/settings and /apps/42?tab=x do not, since
     * something follows the digits.
     */
    private fun isHomeScreen(): Boolean {
        val location = currentLocation ?: return false
        // Match URLs that end with /apps/{id} (home screen), but not /apps/{id}/something
        val pattern = Regex("/apps/\\d+$")
        val isHome = location.contains(pattern)
        logcat(LogPriority.DEBUG) { "WebFragment isHomeScreen: location=$location, isHome=$isHome" }
        return isHome
    }
    
    /**
     * The REPLACE action swaps out the current visit rather than advancing to a new one.
     */
    private fun navigateToRootUrl() {
        navigator.route(appUrls.rootUrl(), VisitOptions(action = VisitAction.REPLACE))
    }
    
    /**
     * Does nothing if no visit has completed or WebUrls.extractAppId returns null for the
     * location.
     */
    private fun navigateToHomeScreen() {
        currentLocation?.let { location ->
            WebUrls.extractAppId(location)?.let { appId -> 
                navigator.route(appUrls.homeUrl(appId), VisitOptions(action = VisitAction.REPLACE))
            }
        }
    }

    /**
     * Only the top padding is overwritten, with a fixed value rather than an added one, so
     * repeated calls do not accumulate; at density 2.0 it is 32px.
     */
    private fun applyContentTopPadding() {
        // Add 16dp padding to top of content container after toolbar
        view?.findViewById<View>(dev.fenlario.navigation.R.id.fenlario_view)?.let { contentView ->
            val topPadding = dpToPx(16)
            contentView.setPadding(
                contentView.paddingLeft,
                topPadding,
                contentView.paddingRight,
                contentView.paddingBottom
            )
        }
    }

    /**
     * repeatOnLifecycle cancels the loop when the view drops below STARTED and relaunches it on
     * the next start, so while(true) ends with the view; delay is where cancellation takes effect.
     */
    private fun startTimerUpdates() {
        // Refresh the timer every second while the view is started
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                while (true) {
                    updateTimerState()
                    delay(1000L)
                }
            }
        }
    }
    
    /**
     * Both callers pass the value currentLocation holds, which matters because isHomeScreen reads
     * the field rather than this argument.
     */
    private fun updateToolbarForLocation(location: String) {
        // Promo button is shown only on promotions screens
        val isPromotionsScreen = WebUrls.isPromotionsUrl(location)
        getPromoMenuItem()?.isVisible = isPromotionsScreen
        
        // Title is hidden on promotions screens; the home screen leaves it as is
        if (!isHomeScreen()) {
            setToolbarTitleHidden(isPromotionsScreen)
        }
    }
    
    /**
     * The timerContainer check makes repeated calls from onVisitCompleted and the timer loop add
     * at most one chip per view.
     */
    private fun addTimerToToolbar() {
        logcat(LogPriority.DEBUG) { "WebFragment addTimerToToolbar: starting" }
        
        // Only show timer on home screen
        if (!isHomeScreen()) {
            logcat(LogPriority.DEBUG) { "WebFragment addTimerToToolbar: not home screen, skipping" }
            return
        }
        
        // Only show timer if subscription is not active and there's an active ad-free session
        if (AdFreeStatus.isSubscribed() || !AdFreeStatus.hasRewardedGrant()) {
            logcat(LogPriority.DEBUG) { "WebFragment addTimerToToolbar: no active ad-free session, skipping" }
            return
        }
        
        if (timerContainer != null) {
            logcat(LogPriority.DEBUG) { "WebFragment addTimerToToolbar: timer already exists" }
            return
        }
        
        val toolbar = toolbarForNavigation()
        if (toolbar == null) {
            logcat(LogPriority.DEBUG) { "WebFragment addTimerToToolbar: toolbar is null" }
            return
        }
        
        // Create timer container
        logcat(LogPriority.DEBUG) { "WebFragment addTimerToToolbar: creating timer" }
        // Tapping the chip opens the remaining-time dialog.
        val container = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            background = ContextCompat.getDrawable(requireContext(), R.drawable.timer_background)
            val padding = dpToPx(6)
            setPadding(dpToPx(8), padding, dpToPx(10), padding)
            // Make timer clickable to show full info
            setOnClickListener {
                showRemainingTimeDialog()
            }
        }
        
        // Create timer icon (watch icon)
        val timerIcon = ImageView(requireContext()).apply {
            val iconSize = dpToPx(14)
            layoutParams = LinearLayout.LayoutParams(iconSize, iconSize).apply {
                marginEnd = dpToPx(4)
            }
            setImageResource(R.drawable.ic_timer)
            setColorFilter(ContextCompat.getColor(requireContext(), R.color.timer_foreground))
        }
        
        // Create timer text
        val label = TextView(requireContext()).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Shown until the next updateTimerState tick writes the formatted remaining time.
            text = "2h"
            setTextColor(ContextCompat.getColor(requireContext(), R.color.timer_foreground))
            textSize = 13f
            setTypeface(typeface, Typeface.BOLD)
        }
        
        // The fields are set only after the chip is built, so from here on updateTimerState treats
        // it as existing and skips lazy creation.
        timerText = label
        container.addView(timerIcon)
        container.addView(label)
        timerContainer = container
        
        // Add to toolbar, aligned to the end and centered vertically
        val layoutParams = androidx.appcompat.widget.Toolbar.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.END or Gravity.CENTER_VERTICAL
        ).apply {
            marginEnd = dpToPx(16)
        }
        // END gravity in Toolbar.LayoutParams puts the chip on the trailing side, 16dp from the
        // edge.
        toolbar.addView(container, layoutParams)
        logcat(LogPriority.DEBUG) { "WebFragment addTimerToToolbar: timer created and added to toolbar" }
    }
    
    /**
     * Returns early when the fragment is detached from its activity.
     */
    private fun showInterstitialAd() {
        val activity = activity ?: return
        val ad = loyalAdsManager.createInterstitialLoader(
            activity,
            object : InterstitialAdListener {
                override fun onAdLoaded() {
                    logcat(LogPriority.DEBUG) { "WebFragment: interstitial ad loaded, showing now" }
                    // Shows whatever loader the field holds when loading finishes; if the field
                    // has been cleared, nothing is shown.
                    interstitialAd?.showAd()
                }

                override fun onAdLoadFailed(adUnitIdentifier: String, error: String) {
                    logcat(LogPriority.WARN) { "WebFragment: interstitial ad failed to load: $error" }
                }

                override fun onAdDisplayed() {
                    logcat(LogPriority.DEBUG) { "WebFragment: interstitial ad displayed" }
                }

                override fun onAdHidden() {
                    logcat(LogPriority.DEBUG) { "WebFragment: interstitial ad hidden" }
                    // Clearing the field on hide releases the reference once the ad has been
                    // closed.
                    interstitialAd = null
                }

                override fun onAdClicked() {
                    logcat(LogPriority.DEBUG) { "WebFragment: interstitial ad clicked" }
                }

                override fun onAdRevenue(pricePointCpmUsd: Double) {
                    logcat(LogPriority.DEBUG) { "WebFragment: interstitial ad revenue: $pricePointCpmUsd" }
                }

                override fun onAdFailed(error: String) {
                    logcat(LogPriority.WARN) { "WebFragment: interstitial ad failed: $error" }
                    interstitialAd = null
                }
            }
        )
        // The field is set before loadAd() so the onAdLoaded callback can find it. A second
        // navigation before this ad finishes replaces the reference.
        interstitialAd = ad
        // createInterstitialLoader may return null, in which case no load starts and the field is
        // null.
        ad?.loadAd()
    }
    
    private fun shouldShowInterstitial(): Boolean {
        // Don't show if user is subscribed (ad-free) or has active ad-free session
        return !AdFreeStatus.isSubscribed() && !AdFreeStatus.isAdFreeActive()
    }
    
    /**
     * Example: 5,430,000 ms left is 90 whole minutes, giving hours 1, minutes 30 and the text 1h
     * 30m; 1,500,000 ms gives 25m. Integer division drops leftover seconds.
     */
    private fun showRemainingTimeDialog() {
        val until = AdFreeStatus.getRewardedAdFreeUntil()
        val now = System.currentTimeMillis()
        val remainingTimeMs = until - now
        val hours: Int
        val minutes: Int
        
        // An end time now or in the past shows 0m, while the expiration line still formats that
        // past time.
        if (remainingTimeMs > 0) {
            val totalMins = remainingTimeMs / 60_000
            hours = (totalMins / 60).toInt()
            minutes = (totalMins % 60).toInt()
        } else {
            // Nothing remains once the grant end time has passed
            hours = 0
            minutes = 0
        }
        
        val timeString = if (hours > 0) {
            "${hours}h ${minutes}m"
        } else {
            "${minutes}m"
        }
        
        // Calculate end time for expiration message
        val dateFormat = SimpleDateFormat("h:mm a", Locale.getDefault())
        // Formats with the default locale's 12-hour pattern, for example 3:05 PM, and inserts the
        // result into the ad_free_expires_at string.
        val endTimeFormatted = dateFormat.format(Date(until))
        val expirationMessage = getString(R.string.ad_free_expires_at, endTimeFormatted)
        
        // Create custom dialog layout
        val dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_ad_free_time, null)
        val timeRemainingText = dialogView.findViewById<TextView>(R.id.time_remaining)
        val expirationText = dialogView.findViewById<TextView>(R.id.expiration)
        
        timeRemainingText.text = timeString
        expirationText.text = expirationMessage
        
        val dialog = AlertDialog.Builder(requireContext())
            .setView(dialogView)
            .create()
        
        // Make dialog background transparent to show custom card
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        
        val closeButton = dialogView.findViewById<View>(R.id.close_button)
        // The custom layout supplies its own close button, since the builder sets no dialog
        // buttons.
        closeButton.setOnClickListener {
            dialog.dismiss()
        }
        
        dialog.show()
    }
    
    /**
     * Runs once a second. Off the home screen it returns without touching the chip, so an existing
     * chip keeps its last visibility and text.
     */
    private fun updateTimerState() {
        // Only update timer on home screen
        if (!isHomeScreen()) {
            return
        }
        
        val isSubscribed = AdFreeStatus.isSubscribed()
        val hasRewardedGrant = AdFreeStatus.hasRewardedGrant()
        val rewardedUntil = AdFreeStatus.getRewardedAdFreeUntil()
        val now = System.currentTimeMillis()
        
        logcat(LogPriority.DEBUG) {
            "WebFragment Timer: isSubscribed=$isSubscribed, hasRewardedGrant=$hasRewardedGrant, " +
            "rewardedUntil=$rewardedUntil, now=$now, diff=${rewardedUntil - now}ms, timerContainer=${timerContainer != null}"
        }
        
        // Only show timer if subscription is NOT active AND there's an active ad-free session
        // Also handle case where timer hasn't been created yet
        if (!isSubscribed && hasRewardedGrant) {
            // Re-reads the end time instead of using rewardedUntil above; the two differ only if
            // the status changes between the reads.
            val remainingMs = AdFreeStatus.getRewardedAdFreeUntil() - now
            if (remainingMs > 0) {
                // Create timer if it doesn't exist yet
                if (timerContainer == null) {
                    logcat(LogPriority.DEBUG) { "WebFragment Timer: Creating timer lazily" }
                    addTimerToToolbar()
                }
                timerContainer?.visibility = View.VISIBLE
                val formatted = formatRemainingTime(remainingMs)
                timerText?.text = formatted
                logcat(LogPriority.DEBUG) { "WebFragment Timer: visible, remaining=$formatted" }
            } else {
                // Timer expired, clear grant and hide
                timerContainer?.visibility = View.GONE
                // Clearing the grant here ends the rewarded session from the timer side as soon as
                // its end time passes.
                AdFreeStatus.clearRewardedGrant()
            }
        } else {
            // No active ad-free session or subscription is active, hide timer
            timerContainer?.visibility = View.GONE
        }
    }
    
    /**
     * At 60 minutes or more it rounds up to whole hours: 90 minutes gives 2h, 120 gives 2h, 121
     * gives 3h. From 30 to 59 minutes it shows 1h; below that the whole minutes, so 29m59s shows
     * 29m and under a minute shows 0m.
     */
    private fun formatRemainingTime(milliseconds: Long): String {
        val totalMinutes = milliseconds / 60000
        val hours = (totalMinutes / 60).toInt()
        val mins = (totalMinutes % 60).toInt()
        return when {
            totalMinutes >= 60 -> {
                val roundedHours = if (mins > 0) hours + 1 else hours
                "${roundedHours}h"
            }
            totalMinutes >= 30 -> "1h"
            else -> "${totalMinutes.toInt()}m"
        }
    }
    
    /**
     * Truncates toward zero: 6dp at density 1.5 gives 9px, and 14dp at 2.75 gives 38.5, which
     * becomes 38.
     */
    private fun dpToPx(dp: Int): Int {
        val density = resources.displayMetrics.density
        return (dp * density).toInt()
    }

    /**
     * Both return null when there is no toolbar or the menu lacks the item, so callers use safe
     * calls.
     */
    private fun getSubmitMenuItem() = toolbarForNavigation()?.menu?.findItem(R.id.submit)
    private fun getPromoMenuItem() = toolbarForNavigation()?.menu?.findItem(R.id.promo)

    /**
     * inflateMenu adds the web_toolbar items to whatever the toolbar's menu already holds.
     */
    private fun inflateToolbarMenu() {
        toolbarForNavigation()?.inflateMenu(R.menu.web_toolbar)
    }

    /**
     * Only the promo item is handled, returning true to consume the click; others return false.
     */
    private fun setToolbarMenuListener() {
        toolbarForNavigation()?.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.promo -> { navigateToHomeScreen(); true }
                else -> false
            }
        }
    }

    /**
     * Passes an empty string when hiding and null otherwise; without a toolbar nothing changes.
     */
    private fun setToolbarTitleHidden(hideTitle: Boolean) {
        val toolbar = toolbarForNavigation() ?: return
        toolbar.title = if (hideTitle) "" else null
    }
}
