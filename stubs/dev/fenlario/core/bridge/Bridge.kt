// Stand-in for the Fenlario web-app framework's bridge (outside code that can't be had): messages
// from the page reach the component named in them; replies go back to the page.
package dev.fenlario.core.bridge

import dev.fenlario.core.config.Fenlario
import dev.fenlario.core.turbo.session.Session
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.serializer

data class Message(val id: String, val component: String, val event: String, val jsonData: String) {
    inline fun <reified T> data(): T? = BridgeComponentJsonConverter.toObject(jsonData)

    fun toJson() = JsonObject(
        mapOf("id" to JsonPrimitive(id), "component" to JsonPrimitive(component),
            "event" to JsonPrimitive(event), "data" to Json.parseToJsonElement(jsonData))
    ).toString()

    companion object {
        fun fromJson(json: String): Message {
            val o = Json.parseToJsonElement(json).jsonObject
            fun field(name: String) = o[name]?.jsonPrimitive?.content.orEmpty()
            return Message(field("id"), field("component"), field("event"), o["data"]?.toString() ?: "{}")
        }
    }
}

abstract class BridgeComponent<D>(val name: String, private val delegate: BridgeDelegate<D>) {
    private val received = mutableMapOf<String, Message>()

    fun didReceive(message: Message) {
        received[message.event] = message
        onReceive(message)
    }

    abstract fun onReceive(message: Message)

    /** Answers the last message received for [event], with [jsonData] or its own data. */
    fun replyTo(event: String, jsonData: String? = null): Boolean {
        val message = received[event] ?: return false
        delegate.replyWith(message.copy(jsonData = jsonData ?: message.jsonData))
        return true
    }
}

class BridgeComponentFactory<D, out C : BridgeComponent<D>>(
    val name: String,
    val creator: (name: String, delegate: BridgeDelegate<D>) -> C
)

/** Built once per destination; its components are made from the factories on first use. */
class BridgeDelegate<D>(
    val destination: D,
    private val session: Session,
    factories: Collection<BridgeComponentFactory<D, BridgeComponent<D>>>
) {
    private val components by lazy { factories.associate { it.name to it.creator(it.name, this) } }

    fun bridgeDidReceiveMessage(message: Message) {
        components[message.component]?.didReceive(message)
    }

    fun replyWith(message: Message) = session.reply(message)
}

abstract class BridgeComponentJsonConverter {
    abstract fun <T> toObject(jsonData: String, serializer: KSerializer<T>): T?
    abstract fun <T> toJson(data: T, serializer: KSerializer<T>): String

    companion object {
        val converter get() = checkNotNull(Fenlario.config.jsonConverter) { "No jsonConverter configured" }
        inline fun <reified T> toObject(jsonData: String): T? = converter.toObject(jsonData, serializer<T>())
        inline fun <reified T> toJson(data: T): String = converter.toJson(data, serializer<T>())
    }
}

class KotlinXJsonConverter : BridgeComponentJsonConverter() {
    private val json = Json { ignoreUnknownKeys = true }

    override fun <T> toObject(jsonData: String, serializer: KSerializer<T>): T? =
        try { json.decodeFromString(serializer, jsonData) } catch (e: Exception) { null }

    override fun <T> toJson(data: T, serializer: KSerializer<T>) = json.encodeToString(serializer, data)
}
