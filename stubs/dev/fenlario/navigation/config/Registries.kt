// Stand-in for the Fenlario web-app framework's navigation registries (outside code that can't
// be had). Each register call replaces what the previous one registered.
package dev.fenlario.navigation.config

import androidx.fragment.app.Fragment
import dev.fenlario.core.bridge.BridgeComponent
import dev.fenlario.core.bridge.BridgeComponentFactory
import dev.fenlario.core.config.Fenlario
import dev.fenlario.navigation.destinations.FenlarioDestination
import dev.fenlario.navigation.routing.RouteDecisionHandler
import kotlin.reflect.KClass

typealias FenlarioComponentFactory =
    BridgeComponentFactory<FenlarioDestination, BridgeComponent<FenlarioDestination>>

var defaultFragmentDestination: KClass<out Fragment>? = null
    private set
var fragmentDestinations: List<KClass<out Fragment>> = emptyList()
    private set
var bridgeComponentFactories: List<FenlarioComponentFactory> = emptyList()
    private set
var routeDecisionHandlers: List<RouteDecisionHandler> = emptyList()
    private set

fun Fenlario.setDefaultFragmentDestination(destination: KClass<out Fragment>) {
    defaultFragmentDestination = destination
}

fun Fenlario.registerFragmentDestinations(vararg destinations: KClass<out Fragment>) {
    fragmentDestinations = destinations.toList()
}

fun Fenlario.registerBridgeComponents(vararg factories: FenlarioComponentFactory) {
    bridgeComponentFactories = factories.toList()
}

fun Fenlario.registerRouteDecisionHandlers(vararg handlers: RouteDecisionHandler) {
    routeDecisionHandlers = handlers.toList()
}
