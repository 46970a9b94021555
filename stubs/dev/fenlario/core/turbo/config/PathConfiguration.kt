// Stand-in for the Fenlario web-app framework's path configuration (outside code that can't be
// had): rules map URL path patterns to properties such as the destination uri.
package dev.fenlario.core.turbo.config

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import java.net.URL
import kotlin.concurrent.thread
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

class PathConfiguration {
    data class Location(val assetFilePath: String? = null, val remoteFileUrl: String? = null)
    data class LoaderOptions(val httpHeaders: Map<String, String> = emptyMap())

    @Serializable
    data class Rule(val patterns: List<String>, val properties: Map<String, String>)

    @Serializable
    private class Document(val rules: List<Rule>)

    var rules: List<Rule> = emptyList()
        private set

    /** Loads the asset at once, then replaces its rules with the remote ones if they arrive. */
    fun load(context: Context, location: Location, options: LoaderOptions) {
        location.assetFilePath?.let { rules = parse(context.assets.open(it).reader().readText()) }
        val url = location.remoteFileUrl ?: return
        thread {
            val remote = runCatching {
                val connection = URL(url).openConnection()
                options.httpHeaders.forEach { (name, value) -> connection.setRequestProperty(name, value) }
                parse(connection.getInputStream().reader().readText())
            }
            remote.onSuccess { Handler(Looper.getMainLooper()).post { rules = it } }
        }
    }

    /** The properties of every rule whose pattern matches the location's path, later rules winning. */
    fun properties(location: String): Map<String, String> {
        val path = Uri.parse(location).path.orEmpty()
        return rules.filter { rule -> rule.patterns.any { Regex(it).containsMatchIn(path) } }
            .fold(emptyMap()) { properties, rule -> properties + rule.properties }
    }

    private fun parse(json: String) = Json { ignoreUnknownKeys = true }.decodeFromString<Document>(json).rules
}
