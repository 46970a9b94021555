/*
 * Sets up the Fenlario navigation library for the app as an Initializer. initialize runs five
 * steps in a fixed sequence, and each step writes into the shared Fenlario singleton. Path
 * configuration is loaded from a bundled JSON asset and a remote URL, with the current web cookies
 * forwarded as a header. Fragment destinations, named bridge components and route decision
 * handlers are then registered, and global config flags are set last. The constructor's services
 * are held only so the bridge component factories can pass them to the components they build.
 */
package app.fenlario

import ads.LoyalAdsManager
import threading.DispatcherProvider
import notifications.NotificationManager
import network.AppUrls
import network.CookieManagerDelegate
import paywall.PaywallManager
import user.UserRepository
import errors.ErrorFragment
import android.content.Context
import dev.fenlario.core.bridge.BridgeComponentFactory
import dev.fenlario.core.bridge.BridgeDelegate
import dev.fenlario.core.bridge.KotlinXJsonConverter
import dev.fenlario.core.config.Fenlario
import dev.fenlario.core.turbo.config.PathConfiguration
import dev.fenlario.navigation.config.registerBridgeComponents
import dev.fenlario.navigation.config.registerFragmentDestinations
import dev.fenlario.navigation.config.registerRouteDecisionHandlers
import dev.fenlario.navigation.config.setDefaultFragmentDestination
import dev.fenlario.navigation.destinations.FenlarioDestination
import dev.fenlario.navigation.routing.AppNavigationRouteDecisionHandler
import dev.fenlario.navigation.routing.BrowserTabRouteDecisionHandler
import rewarded.FormComponent
import rewarded.MenuButtonComponent
import rewarded.NotificationBadgeComponent
import rewarded.NotificationTokenComponent
import rewarded.PurchaseComponent
import rewarded.RewardedAdComponent
import rewarded.SignOutComponent
import rewarded.VersionComponent
import rewarded.VideoPlayerComponent
import web.WebDialogFragment
import web.WebFragment
import web.WebModalFragment
import web.WebTabFragment

/**
 * Configures Fenlario with app-specific settings, including:
 * - Bridge component registration
 * - Fragment destination setup
 * - Path configuration loading
 * - Route decision handlers
 */
class FenlarioConfigurator(
    private val context: Context,
    private val dispatchers: DispatcherProvider,
    private val appUrls: AppUrls,
    private val userRepository: UserRepository,
    private val notificationManager: NotificationManager,
    private val cookieManagerDelegate: CookieManagerDelegate,
    private val paywallManager: PaywallManager,
    private val loyalAdsManager: LoyalAdsManager
) : Initializer {
    /**
     * The steps run in the order written, and each one changes global Fenlario state, so calling
     * initialize a second time runs every registration and configuration load again.
     */
    override fun initialize() {
        loadConfiguration()
        setupNavigation()
        setupBridgeComponents()
        setupRouteDecisions()
        applyDebugSettings()
    }

    override fun loadConfiguration() {
        val cookies = cookieManagerDelegate.cookies()
        // When the delegate returns a non-empty cookie value, it is sent as the single Cookie
        // header. Otherwise an empty map is passed, so no Cookie header is added at all.
        val headers = if (cookies.isNotEmpty()) {
            mapOf("Cookie" to cookies)
        } else {
            mapOf()
        }

        // The asset path names a bundled copy of the configuration and remoteFileUrl comes from
        // appUrls. Both are passed together with the header map built above as loader options.
        Fenlario.loadPathConfiguration(
            context = context,
            location = PathConfiguration.Location(
                assetFilePath = "json/configuration.json",
                remoteFileUrl = appUrls.configurationUrl()
            ),
            options = PathConfiguration.LoaderOptions(
                headers
            )
        )
    }

    private fun setupNavigation() {
        // WebFragment is set as the default destination and is also registered in the list
        // alongside the modal, dialog, tab and error fragments.
        with(Fenlario) {
            // Set default fragment
            setDefaultFragmentDestination(WebFragment::class)

            // Register fragments
            registerFragmentDestinations(
                WebFragment::class,
                WebModalFragment::class,
                WebDialogFragment::class,
                WebTabFragment::class,
                ErrorFragment::class
            )
        }
    }

    private fun setupBridgeComponents() {
        // Each factory ties a name string to a builder that takes (name, delegate). Components
        // needing only those two values use constructor references. The rest go through lambdas
        // that call the create helpers below, which add services held by this configurator.
        Fenlario.registerBridgeComponents(
            BridgeComponentFactory("menu-button", ::MenuButtonComponent),
            BridgeComponentFactory("form", ::FormComponent),
            BridgeComponentFactory("video-player") { name, delegate ->
                createVideoPlayerComponent(name, delegate)
            },
            BridgeComponentFactory("notification-token") { name, delegate ->
                createNotificationTokenComponent(name, delegate)
            },
            BridgeComponentFactory("notification-badge") { name, delegate ->
                createNotificationBadgeComponent(name, delegate)
            },
            BridgeComponentFactory("sign-out") { name, delegate ->
                createSignOutComponent(name, delegate)
            },
            BridgeComponentFactory("purchase") { name, delegate ->
                createPurchaseComponent(name, delegate)
            },
            BridgeComponentFactory("version", ::VersionComponent),
            BridgeComponentFactory("rewarded-ad") { name, delegate ->
                createRewardedAdComponent(name, delegate)
            },
        )
    }

    private fun setupRouteDecisions() {
        // Two handlers are registered in this order: one for in-app navigation and one that sends
        // external URLs to a browser tab.
        Fenlario.registerRouteDecisionHandlers(
            AppNavigationRouteDecisionHandler(), // Handle app navigation
            BrowserTabRouteDecisionHandler() // Handle external URLs
        )
    }

    private fun applyDebugSettings() {
        // Debug logging and WebView debugging are always switched off, whatever the build, and the
        // kotlinx-based JSON converter is selected for bridge messages.
        Fenlario.config.apply {
            debugLoggingEnabled = false
            webViewDebuggingEnabled = false
            jsonConverter = KotlinXJsonConverter()
        }
    }

    // Component creators
    private fun createVideoPlayerComponent(
        name: String,
        delegate: BridgeDelegate<FenlarioDestination>
     ) = VideoPlayerComponent(
        name = name,
        delegate = delegate,
        loyalAdsManager = loyalAdsManager
    )

    /**
     * The same dispatchers instance is handed to the token, sign-out, purchase and rewarded-ad
     * components. notificationManager is likewise shared between the token and badge components.
     */
    private fun createNotificationTokenComponent(
        name: String,
        delegate: BridgeDelegate<FenlarioDestination>
    ) = NotificationTokenComponent(
        name = name,
        delegate = delegate,
        notificationManager = notificationManager,
        dispatchers = dispatchers
    )

    private fun createNotificationBadgeComponent(
        name: String,
        delegate: BridgeDelegate<FenlarioDestination>
    ) = NotificationBadgeComponent(
        name = name,
        delegate = delegate,
        notificationManager = notificationManager
    )

    /**
     * Sign-out is the only component given userRepository and appUrls, along with dispatchers.
     */
    private fun createSignOutComponent(
        name: String,
        delegate: BridgeDelegate<FenlarioDestination>
    ) = SignOutComponent(
        name = name,
        delegate = delegate,
        userRepository = userRepository,
        appUrls = appUrls,
        dispatchers = dispatchers
    )

    /**
     * Purchase is the only component given paywallManager.
     */
    private fun createPurchaseComponent(
        name: String,
        delegate: BridgeDelegate<FenlarioDestination>
    ) = PurchaseComponent(
        name = name,
        delegate = delegate,
        paywallManager = paywallManager,
        dispatchers = dispatchers
    )

    /**
     * The rewarded-ad component receives only dispatchers. loyalAdsManager goes solely to the
     * video player component.
     */
    private fun createRewardedAdComponent(
        name: String,
        delegate: BridgeDelegate<FenlarioDestination>
    ) = RewardedAdComponent(
        name = name,
        delegate = delegate,
        dispatchers = dispatchers
    )
}
