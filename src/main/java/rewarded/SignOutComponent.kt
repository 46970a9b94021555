/*
 * On signOut, clears all WebView cookies off the main thread, then routes to the root URL with a
 * replace visit. It sends no reply; the page learns of the sign-out only through the new visit.
 */
package rewarded

import androidx.lifecycle.lifecycleScope
import dev.fenlario.core.bridge.BridgeComponent
import dev.fenlario.core.bridge.BridgeDelegate
import dev.fenlario.core.bridge.Message
import dev.fenlario.core.turbo.visit.VisitAction
import dev.fenlario.core.turbo.visit.VisitOptions
import dev.fenlario.navigation.destinations.FenlarioDestination
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import network.AppUrls
import threading.DispatcherProvider
import user.UserRepository

/** Signs the user out and goes back to the root URL. */
class SignOutComponent(
    name: String,
    private val delegate: BridgeDelegate<FenlarioDestination>,
    private val userRepository: UserRepository,
    private val appUrls: AppUrls,
    private val dispatchers: DispatcherProvider
) : BridgeComponent<FenlarioDestination>(name, delegate) {

    override fun onReceive(message: Message) {
        if (message.event != "signOut") return
        // Read once here so the coroutine routes through the same destination that received the
        // message.
        val destination = delegate.destination
        destination.fragment.lifecycleScope.launch(dispatchers.main) {
            withContext(dispatchers.io) { userRepository.signOut() }
            // A replace visit swaps the current entry instead of pushing the root on top of it.
            destination.navigator.route(appUrls.rootUrl(), VisitOptions(action = VisitAction.REPLACE))
        }
    }
}
