/*
 * Answers each connect message synchronously with the installed package's versionName, sending an
 * empty string when the package has none.
 */
package rewarded

import dev.fenlario.core.bridge.BridgeComponent
import dev.fenlario.core.bridge.BridgeComponentJsonConverter
import dev.fenlario.core.bridge.BridgeDelegate
import dev.fenlario.core.bridge.Message
import dev.fenlario.navigation.destinations.FenlarioDestination
import kotlinx.serialization.Serializable

/** Tells the page the app's version name. */
class VersionComponent(
    name: String,
    private val delegate: BridgeDelegate<FenlarioDestination>
) : BridgeComponent<FenlarioDestination>(name, delegate) {

    override fun onReceive(message: Message) {
        if (message.event != "connect") return
        // requireContext throws if the fragment is no longer attached when the message arrives.
        val context = delegate.destination.fragment.requireContext()
        val version = context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()
        replyTo("connect", BridgeComponentJsonConverter.toJson(ReplyData(version)))
    }

    /**
     * Serialized under the key version.
     */
    @Serializable
    data class ReplyData(val version: String)
}
