/*
 * Tests routing and the toolbar. Path rules pick the destination type, title and menu. The promo
 * button goes to the app's home. External hosts open in the browser, and other schemes are
 * ignored. Form submission toggles a Submit item. WebUrls parses app ids and promotions paths.
 * Later matching rules override earlier ones, and an empty remote rule set falls back to plain
 * WebFragment. Each helper idles the page after acting, so assertions see settled state.
 */
package web

import app.Page
import app.R
import dev.fenlario.core.config.Fenlario
import dev.fenlario.core.turbo.config.PathConfiguration
import errors.ErrorFragment
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import util.WebUrls

@RunWith(RobolectricTestRunner::class)
class NavigationTest {
    private val base = Page.base
    private val home = "$base/apps/42"
    private val page = Page.signIn().let { Page().apply { load() } }
    private val bar get() = page.toolbar
    private fun started() = shadowOf(page.activity).nextStartedActivity
    /**
     * Taps the promo item, then idles so that the navigation it triggers completes.
     */
    private fun tapPromo() = bar.menu.performIdentifierAction(R.id.promo, 0).also { page.idle() }
    /**
     * Starts or finishes a form submission at the current location, then idles so the menu
     * updates.
     */
    private fun form(started: Boolean) = page.page().run {
        if (started) formSubmissionStarted(page.location) else formSubmissionFinished(page.location)
    }.also { page.idle() }

    @Test
    fun toolbarFollowsThePageAndLocationsOpenWhereTheirRulesSay() {
        page.visit("$home/promotions")
        assertEquals(listOf("Home"), page.visibleMenuItems())
        assertEquals("", bar.title)
        tapPromo()
        assertEquals(home, page.location)
        // After the promo tap, the back stack holds exactly one entry, named after home.
        page.activity.supportFragmentManager.run { assertEquals(listOf(home), (0 until backStackEntryCount).map { getBackStackEntryAt(it).name }) }
        page.visit("$home/workouts")
        assertEquals(listOf<String>(), page.visibleMenuItems())
        assertEquals("Workouts", bar.title)
        page.visit("https://example.org/x")
        // An external host opens in the browser, and the in-app location stays on workouts.
        assertEquals("https://example.org/x", started().dataString)
        assertEquals("$home/workouts", page.location)
        form(true)
        assertEquals(listOf("Submit"), page.visibleMenuItems())
        form(false)
        assertEquals(listOf<String>(), page.visibleMenuItems())
        page.visit("$home/profile/edit")
        assertTrue(page.destination is WebModalFragment)
        // A modal destination's view gets a top padding of 16 pixels.
        assertEquals(16, page.destination!!.requireView().paddingTop)
        // menu.size() counts hidden items too, so it is 2 here even when no item is visible.
        assertEquals(2, bar.menu.size())
    }

    @Test
    fun appIdAndPromotionsComeFromThePathAndPromoWithoutAnIdStays() {
        // Only an id in the path after /apps/ counts: "new" and an /apps/ path inside a query both
        // give null.
        assertEquals("42", WebUrls.extractAppId("$home/promotions"))
        assertEquals(listOf(null, null), listOf("$base/apps/new", "$base/in?to=/apps/7").map(WebUrls::extractAppId))
        assertTrue(WebUrls.isPromotionsUrl("$home/promotions/3"))
        // "promotions" must be part of the path; in a query it does not count.
        assertFalse(WebUrls.isPromotionsUrl("$home/workouts?from=/promotions"))
        page.visit("$base/promotions")
        tapPromo()
        // With no app id in $base/promotions, the promo tap has nowhere to go, and the location
        // stays put.
        assertEquals("$base/promotions", page.location)
    }

    @Test
    fun appHostOpensInTheAppOtherHostsInTheBrowserOtherSchemesNowhere() {
        page.visit("$base/apps/7")
        assertNull(started())
        assertEquals("$base/apps/7", page.location)
        page.visit("http://other.test/apps/8")
        assertEquals("http://other.test/apps/8", started().dataString)
        // A mailto link neither starts an activity nor moves the page.
        page.visit("mailto:a@b.c")
        assertNull(started())
        assertEquals("$base/apps/7", page.location)
    }

    @Test
    fun laterMatchingRuleWinsAndNoMatchOpensTheDefault() {
        // This path is expected to open as a dialog; the test's premise is that a later matching
        // rule overrides an earlier one.
        page.visit("$home/dialogs/1/new")
        assertTrue(page.destination is WebDialogFragment)
        page.visit("$home/errors/1")
        assertTrue(page.destination is ErrorFragment)
        // A temporary rules file with an empty list, given to the loader as a file URI in place of
        // a remote URL.
        val none = File.createTempFile("rules", ".json").apply { writeText("""{"rules":[]}""") }
        Fenlario.loadPathConfiguration(page.activity, PathConfiguration.Location(remoteFileUrl = none.toURI().toString()))
        // Polls for up to 200 × 10 ms, about 2 s, until the loaded configuration has replaced the
        // rules with the empty list.
        repeat(200) { if (Fenlario.pathConfiguration.rules.isNotEmpty()) Thread.sleep(10).also { page.idle() } }
        page.visit("$home/dialogs/2/new")
        // Compares the exact class, so a subclass of WebFragment would fail this check.
        assertEquals(WebFragment::class.java, page.destination!!.javaClass)
    }
}
