package app

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Starts the app under Robolectric and prints its first screen (not part of the test suite). */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val page = Page()
        // Lets the work posted during start-up run before the screen is read.
        page.idle()
        println("destination: ${page.destination?.javaClass?.name}")
        println("location: ${page.location}")
        println("toolbar title: ${page.toolbar.title}")
        println("menu items: ${page.visibleMenuItems()}")
    }
}
