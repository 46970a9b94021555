/*
 * Holds one instance of each shared service for the process, and MainActivity reads them for web
 * fragments. The URL, cookie and repository services are lazy, so userRepository can use
 * cookieManagerDelegate even though it is declared later. onCreate installs logging, initializes
 * ad-free status, then hands everything to FenlarioConfigurator.
 */
package app

import ads.LoyalAdsManager
import android.app.Application
import app.fenlario.FenlarioConfigurator
import app.util.AdFreeStatus
import data.JumpstartConfiguration
import logcat.AndroidLogcatLogger
import logcat.LogPriority
import logcat.LogcatLogger
import network.AppUrls
import network.CookieManagerDelegate
import notifications.NotificationManager
import paywall.PaywallManager
import threading.DispatcherProvider
import user.UserRepository

/** Builds the app's dependencies once and configures Fenlario with them. */
class MainApplication : Application() {
    val appUrls by lazy { AppUrls(this) }
    val userRepository by lazy { UserRepository(cookieManagerDelegate) }
    val jumpstartConfiguration by lazy { JumpstartConfiguration(this) }
    val loyalAdsManager = LoyalAdsManager()
    private val cookieManagerDelegate by lazy { CookieManagerDelegate(appUrls) }

    override fun onCreate() {
        super.onCreate()
        // The guard lets onCreate run more than once, as the tests do, without a second install.
        if (!LogcatLogger.isInstalled) LogcatLogger.install(AndroidLogcatLogger(LogPriority.VERBOSE))
        AdFreeStatus.init(this)
        FenlarioConfigurator(
            this, DispatcherProvider(), appUrls, userRepository, NotificationManager(this),
            cookieManagerDelegate, PaywallManager(), loyalAdsManager
        ).initialize()
    }
}
