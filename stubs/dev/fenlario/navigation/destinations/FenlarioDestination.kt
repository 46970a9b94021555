// Stand-in for the Fenlario web-app framework's destinations (outside code that can't be had).
package dev.fenlario.navigation.destinations

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import dev.fenlario.navigation.navigator.Navigator

interface FenlarioDestination {
    val fragment: Fragment
    val navigator: Navigator
    fun toolbarForNavigation(): Toolbar?
}

/** The uri that path configuration rules use to name this destination. */
@Target(AnnotationTarget.CLASS)
annotation class FenlarioDestinationDeepLink(val uri: String)
