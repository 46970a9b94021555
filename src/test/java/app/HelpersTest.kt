/*
 * Robolectric tests for scroll capture, type refinement, nullable comparators and finding an
 * activity. Scroll capture runs over a hand-built node tree under a laid-out view, and the offered
 * targets are collected into a list.
 */
package app

import android.app.Activity
import android.content.ContextWrapper
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.os.CancellationSignal
import android.view.*
import app.comparison.*
import app.scrollcapture.ScrollCaptureHandler
import app.util.findActivity
import descriptors.ClassifierDescriptor
import geometry.IntRect
import layout.LayoutCoordinates
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import refinement.KotlinTypeRefiner
import semantics.*
import substitution.TypeSubstitution
import typeutils.*
import types.KotlinType
import kotlin.coroutines.EmptyCoroutineContext

@RunWith(RobolectricTestRunner::class)
class HelpersTest {
    private val view = View(RuntimeEnvironment.getApplication()).apply { layout(0, 0, 99, 99) }
    /**
     * Each scroller sits at (1.4, 2.6) and is sized 10 by 20, with a viewport from y 10 to 10 plus
     * height.
     */
    private fun scroller(height: Int, vararg kids: Node) =
        Node(LayoutCoordinates(1.4f, 2.6f, 10f, 20f), kids.toList(), IntRect(0, 10, 30, 10 + height))
    private fun capture(vararg kids: Node, handler: ScrollCaptureHandler = ScrollCaptureHandler()) = mutableListOf<ScrollCaptureTarget>().also {
        // The root is built without a viewport, and capture() with no kids expects no target.
        handler.startScrollCapture(view, NodeTree(Node(LayoutCoordinates(0f, 0f, 0f, 0f), kids.toList())), EmptyCoroutineContext, it::add)
    }

    @Test fun scrollCaptureTakesHighestPriorityThenTallest() {
        val target = capture(scroller(100, scroller(50))).single()
        assertSame(view, target.containingView)
        // The position rounds to (1, 3) and the size is added: 1 + 10 = 11, 3 + 20 = 23.
        assertEquals(Rect(1, 3, 11, 23), target.localVisibleRect)
        // The nested 50-high scroller wins over its 100-high parent because it is deeper: bottom
        // 10 + 50 = 60.
        assertEquals(Rect(0, 10, 30, 60), target.scrollBounds)
        // Siblings at equal depth fall back to height, so 80 beats 50: bottom 10 + 80 = 90.
        assertEquals(Rect(0, 10, 30, 90), capture(scroller(80), scroller(50)).single().scrollBounds)
        assertTrue(capture().isEmpty())
    }

    @Test fun scrollCaptureSessionTogglesCapturing() {
        val handler = ScrollCaptureHandler()
        val callback = capture(scroller(50), handler = handler).single().callback
        val session = ScrollCaptureSession(Surface(SurfaceTexture(0)), Rect(), android.graphics.Point())
        callback.onScrollCaptureStart(session, CancellationSignal()) {}
        assertTrue(handler.isCapturing())
        callback.onScrollCaptureEnd {}
        assertFalse(handler.isCapturing())
    }

    @Test fun typeRefinement() {
        val (default, substituted, r1, r2) = List<KotlinType>(4) { object : KotlinType {} }
        val refined = mapOf(default to r1, substituted to r2)
        val descriptor = object : ClassifierDescriptor { override val defaultType = default }
        // getValue throws for an unmapped type, so each assertSame also checks which type reached
        // the refiner: default gives r1, and substituted gives r2.
        val refiner = object : KotlinTypeRefiner { override fun refineType(type: KotlinType) = refined.getValue(type) }
        val substitution = object : TypeSubstitution { override fun substitute(type: KotlinType) = mapOf(default to substituted).getValue(type) }
        assertSame(r1, descriptor.refineType(refiner))
        assertSame(r2, descriptor.refineWithSubstitution(substitution, refiner))
    }

    @Test fun comparisons() {
        val people = listOf(30 to "b", null to "z", 30 to "a")
        // Null keys sort first, and the second selector orders the tie on 30, putting "a" before
        // "b".
        assertEquals(listOf(null to "z", 30 to "a", 30 to "b"),
            people.sortedWith(compareByNullable({ it.first }, { it.second })))
        assertThrows(IllegalArgumentException::class.java) { compareByNullable<Int>() }
        assertEquals(listOf(3, 2, 1), listOf(1, 3, 2).sortedWith(ascendingOrder<Int>().reversed()))
    }

    @Test fun findActivity() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Two wrapper layers unwrap to the activity; the application context, which is not an
        // activity, gives null.
        assertSame(activity, ContextWrapper(ContextWrapper(activity)).findActivity())
        assertNull(RuntimeEnvironment.getApplication().findActivity())
    }
}
