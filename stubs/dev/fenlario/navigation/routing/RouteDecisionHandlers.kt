// Stand-in for the Fenlario web-app framework's route decision handlers (outside code that can't
// be had).
package dev.fenlario.navigation.routing

import android.content.Intent
import android.net.Uri
import dev.fenlario.navigation.navigator.Navigator

interface RouteDecisionHandler {
    fun matches(location: String, navigator: Navigator): Boolean

    /** True when the navigator goes on to open the location in the app. */
    fun handle(location: String, navigator: Navigator): Boolean
}

/** Locations on the app's own host open in the app. */
class AppNavigationRouteDecisionHandler : RouteDecisionHandler {
    override fun matches(location: String, navigator: Navigator) =
        Uri.parse(location).host == Uri.parse(navigator.startLocation).host

    override fun handle(location: String, navigator: Navigator) = true
}

/** Web locations on other hosts open in the browser. */
class BrowserTabRouteDecisionHandler : RouteDecisionHandler {
    override fun matches(location: String, navigator: Navigator) =
        Uri.parse(location).scheme in listOf("http", "https")

    override fun handle(location: String, navigator: Navigator): Boolean {
        navigator.activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(location)))
        return false
    }
}
