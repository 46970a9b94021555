/*
 * Builds a ScrollCaptureTarget, passing the host view, viewport rect, point and callback to its
 * constructor in that order.
 */
package app.scrollcapture

import android.graphics.Point
import android.graphics.Rect
import android.view.ScrollCaptureCallback
import android.view.ScrollCaptureTarget
import android.view.View

internal object TargetFactory {
    fun create(hostView: View, scrollCaptureViewport: Rect, scrollBounds: Point, callback: ScrollCaptureCallback) =
        ScrollCaptureTarget(hostView, scrollCaptureViewport, scrollBounds, callback)
}
