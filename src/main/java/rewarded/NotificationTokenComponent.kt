/*
 * On connect, reads the push token on the io dispatcher and replies with it on main. When
 * notifications are not permitted the token is null and no reply is sent, so the page hears
 * nothing.
 */
package rewarded

import androidx.lifecycle.lifecycleScope
import dev.fenlario.core.bridge.BridgeComponent
import dev.fenlario.core.bridge.BridgeComponentJsonConverter
import dev.fenlario.core.bridge.BridgeDelegate
import dev.fenlario.core.bridge.Message
import dev.fenlario.navigation.destinations.FenlarioDestination
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import notifications.NotificationManager
import threading.DispatcherProvider

/** Tells the page the device's push token, once notifications are permitted. */
class NotificationTokenComponent(
    name: String,
    private val delegate: BridgeDelegate<FenlarioDestination>,
    private val notificationManager: NotificationManager,
    private val dispatchers: DispatcherProvider
) : BridgeComponent<FenlarioDestination>(name, delegate) {

    override fun onReceive(message: Message) {
        if (message.event != "connect") return
        // The fragment's lifecycleScope cancels this work when the fragment is destroyed, so no
        // reply follows its destruction.
        delegate.destination.fragment.lifecycleScope.launch(dispatchers.main) {
            val token = withContext(dispatchers.io) { notificationManager.token() } ?: return@launch
            replyTo("connect", BridgeComponentJsonConverter.toJson(ReplyData(token)))
        }
    }

    @Serializable
    data class ReplyData(val token: String)
}
