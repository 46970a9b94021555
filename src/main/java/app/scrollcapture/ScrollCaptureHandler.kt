/*
 * Finds the scrollable node to hand to the platform's scroll capture and tracks whether a capture
 * is running. startScrollCapture gathers candidates from the node tree, orders them by priority
 * and then viewport height, and takes the last one. It then builds a CaptureCallback and a
 * ScrollCaptureTarget for that candidate and passes the target to the consumer. The callback
 * reports back through the listener methods, which flip a Compose state flag that isCapturing
 * reads.
 */
package app.scrollcapture

import android.graphics.Point
import android.view.ScrollCaptureTarget
import android.view.View
import androidx.compose.runtime.mutableStateOf
import geometry.RectRounding
import graphics.RectConversion
import kotlinx.coroutines.CoroutineScope
import layout.LayoutBounds
import semantics.NodeTree
import java.util.function.Consumer
import kotlin.coroutines.CoroutineContext

class ScrollCaptureHandler :
    CaptureCallback.Listener {
    /**
     * Compose snapshot state, so composition code that reads isCapturing recomposes when a capture
     * starts or stops.
     */
    private val state =
        mutableStateOf(
            value = false,
        )

    private fun setCapturing(value: Boolean) {
        state.value = value
    }

    override fun onCaptureStarted() {
        setCapturing(value = true)
    }

    override fun onCaptureStopped() {
        setCapturing(value = false)
    }

    fun isCapturing() = state.value

    fun startScrollCapture(
        view: View,
        nodeTree: NodeTree,
        context: CoroutineContext,
        consumer: Consumer<ScrollCaptureTarget>,
    ) {
        val candidates = mutableListOf<ScrollCandidate>()
        CandidateCollector.collect(nodeTree.rootNode(), onCandidate = candidates::add)
        // Ascending order, so the last entry has the highest priority, with ties going to the
        // taller viewport: priorities 1 and 2 put 2 last, and equal priorities with heights 300
        // and 500 put 500 last.
        candidates.sortWith(compareBy(PrioritySelector, ExtentSelector))
        // After sorting, the last candidate is the one that gets captured.
        val candidate = candidates.lastOrNull() ?: return
        // The scope is built on the caller's context and given to the callback.
        val scope = CoroutineScope(context)
        val callback =
            CaptureCallback(
                content = candidate.content(),
                viewportBounds = candidate.viewportBounds(),
                scope = scope,
                handler = this,
                rootView = view,
            )
        // The viewport rect comes from the candidate's layout coordinates, rounded to whole pixels
        // before conversion.
        val bounds = LayoutBounds.of(candidate.coordinates())
        val size = candidate.viewportBounds().size()
        val target =
            TargetFactory.create(
                hostView = view,
                scrollCaptureViewport = RectConversion.toAndroidRect(RectRounding.round(bounds)),
                scrollBounds = Point(size.width(), size.height()),
                callback = CallbackAdapter.wrap(callback),
            )
        // Sets the target's scroll bounds to the candidate's viewport bounds before the consumer
        // receives it.
        target.scrollBounds = RectConversion.toAndroidRect(candidate.viewportBounds())
        consumer.accept(target)
    }
}
