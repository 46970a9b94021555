/*
 * Passes the page's count to NotificationManager.setBadgeCount for any event whose data parses,
 * with no event filter. A count of 0 cancels the badge notification, and 3 shows it numbered 3.
 */
package rewarded

import dev.fenlario.core.bridge.BridgeComponent
import dev.fenlario.core.bridge.BridgeDelegate
import dev.fenlario.core.bridge.Message
import dev.fenlario.navigation.destinations.FenlarioDestination
import kotlinx.serialization.Serializable
import notifications.NotificationManager

/** Shows the count that the page sends as the app's badge. */
class NotificationBadgeComponent(
    name: String,
    delegate: BridgeDelegate<FenlarioDestination>,
    private val notificationManager: NotificationManager
) : BridgeComponent<FenlarioDestination>(name, delegate) {

    override fun onReceive(message: Message) {
        // Messages without a parsable count are ignored.
        val data = message.data<MessageData>() ?: return
        notificationManager.setBadgeCount(data.count)
    }

    @Serializable
    data class MessageData(val count: Int)
}
