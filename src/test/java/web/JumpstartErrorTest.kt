/*
 * Tests where a web visit ends up after sign-in checks and failures. A signed-out user is sent to
 * the root. A 401 goes to the root, while other failures show an error screen whose text includes
 * a code. The screen's text is read by walking the Compose semantics tree under the destination's
 * view.
 */
package web

import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import app.Page
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class JumpstartErrorTest {
    private val base = Page.base
    private val home = "$base/apps/42"

    /** The texts that the destination's error screen shows. */
    private fun Page.errorTexts(): List<String> {
        // The destination's root view is expected to hold a ComposeView first, whose own first
        // child gives access to the semantics tree.
        val compose = (destination!!.requireView() as ViewGroup).getChildAt(0) as ComposeView
        // Collects the node's own Text values, then recurses into its children depth-first, giving
        // the texts in tree order.
        fun texts(node: SemanticsNode): List<String> =
            node.config.getOrElse(SemanticsProperties.Text) { emptyList() }.map { it.text } + node.children.flatMap(::texts)
        return texts((compose.getChildAt(0) as ViewRootForTest).semanticsOwner.unmergedRootSemanticsNode)
    }

    @Test
    fun signedOutUserIsSentToTheRootAndSignedInUserStays() {
        val page = Page()
        page.visit(home)
        // Before signIn, visiting home redirects to the root.
        assertEquals(base, page.location)
        Page.signIn()
        page.visit(home)
        assertEquals(home, page.location)
    }

    @Test
    fun unauthorizedGoesToTheRootOtherFailuresShowTheirCode() {
        Page.signIn()
        val page = Page()
        page.visit(home)
        // A 401 from the visit sends a signed-in user back to the root as well.
        page.page().visitRequestFailed(home, 401)
        page.idle()
        assertEquals(base, page.location)
        page.visit(home)
        page.page().visitRequestFailed(home, 500)
        page.idle()
        // A 500 shows a single text that includes the status code.
        assertTrue(page.errorTexts().single().contains("500"))
        page.visit("$home/workouts")
        page.webView.webViewClient.onReceivedError(page.webView, -2, "net::ERR_CONNECTION_REFUSED", page.location)
        page.idle()
        assertTrue(page.errorTexts().single().contains("-1"))
    }
}
