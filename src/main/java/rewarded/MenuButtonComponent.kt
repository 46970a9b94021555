/*
 * Adds one always-visible toolbar item per connect message, titled from the page's data. Other
 * events, unparsable data or a missing toolbar leave the menu unchanged.
 */
package rewarded

import android.view.Menu
import android.view.MenuItem
import dev.fenlario.core.bridge.BridgeComponent
import dev.fenlario.core.bridge.BridgeDelegate
import dev.fenlario.core.bridge.Message
import dev.fenlario.navigation.destinations.FenlarioDestination
import kotlinx.serialization.Serializable

/** Adds the toolbar item that the page asks for; tapping it answers "connect". */
class MenuButtonComponent(
    name: String,
    private val delegate: BridgeDelegate<FenlarioDestination>
) : BridgeComponent<FenlarioDestination>(name, delegate) {

    override fun onReceive(message: Message) {
        if (message.event != "connect") return
        val data = message.data<MessageData>() ?: return
        val menu = delegate.destination.toolbarForNavigation()?.menu ?: return
        // Removing first keeps a repeated connect to one item instead of stacking duplicates with
        // the same id.
        menu.removeItem(ITEM_ID)
        menu.add(Menu.NONE, ITEM_ID, Menu.NONE, data.title).apply {
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            setOnMenuItemClickListener { replyTo("connect") }
        }
    }

    @Serializable
    data class MessageData(val title: String)

    private companion object {
        /**
         * Used by both removeItem and add, so any other item with this id would be removed.
         */
        const val ITEM_ID = 0x6d656e75
    }
}
