// Stand-in for the Fenlario web-app framework's navigator (outside code that can't be had): routes
// a location, and opens it in the destination that its path rule names.
package dev.fenlario.navigation.navigator

import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import dev.fenlario.core.config.Fenlario
import dev.fenlario.core.turbo.session.Session
import dev.fenlario.core.turbo.visit.VisitAction
import dev.fenlario.core.turbo.visit.VisitOptions
import dev.fenlario.navigation.config.defaultFragmentDestination
import dev.fenlario.navigation.config.fragmentDestinations
import dev.fenlario.navigation.config.routeDecisionHandlers
import dev.fenlario.navigation.destinations.FenlarioDestinationDeepLink

interface NavigatorHost {
    val navigator: Navigator
}

class Navigator(val activity: FragmentActivity, private val containerId: Int, val startLocation: String) {
    val session by lazy { Session(activity) }

    val currentLocation: String?
        get() = activity.supportFragmentManager.findFragmentById(containerId)?.arguments?.getString(LOCATION)

    /** The route decision handlers are asked in order; the first that matches decides. */
    fun route(location: String, options: VisitOptions = VisitOptions()) {
        val handler = routeDecisionHandlers.firstOrNull { it.matches(location, this) } ?: return
        if (handler.handle(location, this)) navigate(location, options)
    }

    private fun navigate(location: String, options: VisitOptions) {
        // The current location is visited again in place.
        if (location == currentLocation) return session.visit(location)
        val uri = Fenlario.pathConfiguration.properties(location)["uri"]
        val destination = fragmentDestinations.firstOrNull {
            it.java.getAnnotation(FenlarioDestinationDeepLink::class.java)?.uri == uri
        } ?: checkNotNull(defaultFragmentDestination)
        val fragment = destination.java.getDeclaredConstructor().newInstance()
        fragment.arguments = bundleOf(LOCATION to location)
        val manager = activity.supportFragmentManager
        val replace = options.action == VisitAction.REPLACE
        // REPLACE takes the current page off the back stack; the first page is never on it.
        val stack = currentLocation != null && !(replace && manager.backStackEntryCount == 0)
        if (replace && manager.backStackEntryCount > 0) manager.popBackStack()
        manager.beginTransaction().replace(containerId, fragment)
            .apply { if (stack) addToBackStack(location) }
            .commit()
    }

    companion object {
        const val LOCATION = "location"
    }
}
