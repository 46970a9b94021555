// Stand-in for the Fenlario web-app framework's configuration (outside code that can't be had).
package dev.fenlario.core.config

import android.content.Context
import dev.fenlario.core.bridge.BridgeComponentJsonConverter
import dev.fenlario.core.turbo.config.PathConfiguration

object Fenlario {
    val config = FenlarioConfig()
    val pathConfiguration = PathConfiguration()

    fun loadPathConfiguration(
        context: Context,
        location: PathConfiguration.Location,
        options: PathConfiguration.LoaderOptions = PathConfiguration.LoaderOptions()
    ) = pathConfiguration.load(context, location, options)
}

class FenlarioConfig {
    var debugLoggingEnabled = false
    var webViewDebuggingEnabled = false
    var jsonConverter: BridgeComponentJsonConverter? = null
}
