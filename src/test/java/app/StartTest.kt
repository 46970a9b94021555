/*
 * Starts the app under Robolectric and checks its Fenlario registration, the bundled path rules
 * and the remote configuration fetch. The second test serves its own rules from a local HTTP
 * server and records the Cookie header of each request.
 */
package app

import android.net.Uri
import com.sun.net.httpserver.HttpServer
import dev.fenlario.core.bridge.KotlinXJsonConverter
import dev.fenlario.core.config.Fenlario
import dev.fenlario.navigation.config.bridgeComponentFactories
import dev.fenlario.navigation.config.fragmentDestinations
import dev.fenlario.navigation.config.routeDecisionHandlers
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import web.WebDialogFragment
import web.WebFragment

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val base = Page.base

    @Test
    fun startRegistersEverythingAndShowsTheRootWithTheAssetRules() {
        Page.signIn()
        val page = Page()
        assertTrue(page.destination is WebFragment)
        assertEquals(base, page.location)
        assertEquals(9, bridgeComponentFactories.map { it.name }.toSet().size)
        assertEquals(5, fragmentDestinations.size)
        assertEquals(2, routeDecisionHandlers.size)
        Fenlario.config.run { assertFalse(debugLoggingEnabled || webViewDebuggingEnabled) }
        assertTrue(Fenlario.config.jsonConverter is KotlinXJsonConverter)
        // Under the bundled rules, /dialogs/1 opens as a dialog; the second test checks that
        // remote rules take this away.
        page.visit("$base/dialogs/1")
        assertTrue(page.destination is WebDialogFragment)
    }

    @Test
    fun remoteRulesReplaceTheAssetsAndCarryTheCookieOnlyWhenThereIsOne() {
        val cookies = LinkedBlockingQueue<String>()
        val rules = """{"rules":[{"patterns":["/served$"],"properties":{"uri":"fenlario://fragment/web/dialog"}}]}"""
        // Binds localhost at the base URL's port for the configuration path.
        val server = HttpServer.create(InetSocketAddress("localhost", Uri.parse(base).port), 0).apply {
            createContext("/configurations/android.json") { exchange ->
                cookies.add(exchange.requestHeaders.getFirst("Cookie") ?: "none")
                exchange.sendResponseHeaders(200, rules.length.toLong())
                exchange.responseBody.use { it.write(rules.toByteArray()) }
            }
            start()
        }
        try {
            val app = RuntimeEnvironment.getApplication()
            // Running onCreate again reconfigures Fenlario and is expected to trigger another
            // configuration fetch.
            app.onCreate()
            // poll waits up to 5 seconds and returns null if no request came, which fails the
            // assertion.
            assertEquals("none", cookies.poll(5, TimeUnit.SECONDS))
            Page.signIn()
            app.onCreate()
            assertEquals("session=1", cookies.poll(5, TimeUnit.SECONDS))
            val page = Page()
            // Waits for the single remote rule to replace the bundled ones. While more than one
            // rule remains it sleeps 100 ms, for at most 50 rounds, about 5 seconds.
            repeat(50) { if (Fenlario.pathConfiguration.rules.size > 1) Thread.sleep(100); page.idle() }
            page.visit("$base/served")
            assertTrue(page.destination is WebDialogFragment)
            page.visit("$base/dialogs/1")
            assertTrue(page.destination !is WebDialogFragment)
        } finally {
            // Stopped in finally with no delay, so the port is freed even when an assertion fails.
            server.stop(0)
        }
    }
}
