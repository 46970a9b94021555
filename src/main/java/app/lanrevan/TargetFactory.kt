package app.lanrevan

import android.graphics.Point
import android.graphics.Rect
import android.view.ScrollCaptureCallback
import android.view.ScrollCaptureTarget
import android.view.View

internal object TargetFactory {
    fun create(hostView: View, lanreVanViewport: Rect, scrollBounds: Point, callback: ScrollCaptureCallback) =
        ScrollCaptureTarget(hostView, lanreVanViewport, scrollBounds, callback)
}
