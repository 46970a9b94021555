package app.scrollcapture

import android.graphics.Rect
import android.view.ScrollCaptureSession
import android.view.View
import geometry.IntRect
import graphics.RectConversion
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import semantics.Node

/** One capture of [content]: tells [handler] when the capture session starts and ends. */
class CaptureCallback(
    val content: Node,
    private val viewportBounds: IntRect,
    private val scope: CoroutineScope,
    private val handler: Listener,
    private val rootView: View,
) {
    interface Listener {
        fun onCaptureStarted()
        fun onCaptureStopped()
    }

    /**
     * The viewport in Android form; also the clip for every image request.
     */
    fun onSearch(): Rect = RectConversion.toAndroidRect(viewportBounds)

    fun onStart() = handler.onCaptureStarted()

    /** Draws the part of the requested area that the viewport shows, and reports that part. */
    fun onImageRequest(session: ScrollCaptureSession, captureArea: Rect, onComplete: (Rect) -> Unit) {
        scope.launch {
            val area = Rect(captureArea)
            // intersect clips area to the viewport and reports whether any part is left; with
            // none, an empty Rect says nothing was drawn.
            if (!area.intersect(onSearch())) return@launch onComplete(Rect())
            val canvas = session.surface.lockCanvas(null)
            // Moves the area's top-left to the surface origin, e.g. an area starting at y=40 draws
            // the view from y=40 at the top.
            canvas.translate(-area.left.toFloat(), -area.top.toFloat())
            rootView.draw(canvas)
            session.surface.unlockCanvasAndPost(canvas)
            onComplete(area)
        }
    }

    fun onEnd() = handler.onCaptureStopped()
}
