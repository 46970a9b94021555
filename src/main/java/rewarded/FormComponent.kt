/*
 * Acts only on connect messages whose data parses as MessageData, and only when the toolbar's menu
 * already holds an item with the submit id.
 */
package rewarded

import app.R
import dev.fenlario.core.bridge.BridgeComponent
import dev.fenlario.core.bridge.BridgeDelegate
import dev.fenlario.core.bridge.Message
import dev.fenlario.navigation.destinations.FenlarioDestination
import kotlinx.serialization.Serializable

/** Titles the toolbar's submit item; tapping it answers "connect" so the page submits. */
class FormComponent(
    name: String,
    private val delegate: BridgeDelegate<FenlarioDestination>
) : BridgeComponent<FenlarioDestination>(name, delegate) {

    override fun onReceive(message: Message) {
        if (message.event != "connect") return
        val data = message.data<MessageData>() ?: return
        // A repeated connect retitles the same item and replaces its listener, so a click never
        // replies twice.
        delegate.destination.toolbarForNavigation()?.menu?.findItem(R.id.submit)?.apply {
            title = data.submitTitle
            setOnMenuItemClickListener { replyTo("connect") }
        }
    }

    @Serializable
    data class MessageData(val submitTitle: String)
}
