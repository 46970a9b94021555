/*
 * On a purchase message with a productId, runs PaywallManager.purchase on the io dispatcher, which
 * records the result in AdFreeStatus. It then replies on main with success true or false. Unlike
 * the token component, a failed purchase still gets a reply.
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
import paywall.PaywallManager
import threading.DispatcherProvider

/** Buys the product that the page names and tells it whether that succeeded. */
class PurchaseComponent(
    name: String,
    private val delegate: BridgeDelegate<FenlarioDestination>,
    private val paywallManager: PaywallManager,
    private val dispatchers: DispatcherProvider
) : BridgeComponent<FenlarioDestination>(name, delegate) {

    override fun onReceive(message: Message) {
        if (message.event != "purchase") return
        val data = message.data<MessageData>() ?: return
        // Tied to the fragment's lifecycle, so no reply is sent if the fragment is destroyed
        // before the purchase returns.
        delegate.destination.fragment.lifecycleScope.launch(dispatchers.main) {
            val success = withContext(dispatchers.io) { paywallManager.purchase(data.productId) }
            replyTo("purchase", BridgeComponentJsonConverter.toJson(ReplyData(success)))
        }
    }

    @Serializable
    data class MessageData(val productId: String)

    @Serializable
    data class ReplyData(val success: Boolean)
}
