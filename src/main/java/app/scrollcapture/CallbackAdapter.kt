/*
 * Bridges the framework's scroll capture calls to a CaptureCallback. Search answers with its
 * viewport rect, start and end notify it before signalling the framework ready, and each image
 * request passes the session and area through.
 */
package app.scrollcapture

import android.graphics.Rect
import android.os.CancellationSignal
import android.view.ScrollCaptureCallback
import android.view.ScrollCaptureSession
import java.util.function.Consumer

internal object CallbackAdapter {
    /** The framework's callback, driving [callback] through the capture session. */
    fun wrap(callback: CaptureCallback) = object : ScrollCaptureCallback {
        override fun onScrollCaptureSearch(signal: CancellationSignal, onReady: Consumer<Rect>) =
            onReady.accept(callback.onSearch())

        override fun onScrollCaptureStart(session: ScrollCaptureSession, signal: CancellationSignal, onReady: Runnable) {
            callback.onStart()
            onReady.run()
        }

        // The cancellation signal is not passed on; completion goes through onComplete::accept
        // when the callback reports the drawn area.
        override fun onScrollCaptureImageRequest(
            session: ScrollCaptureSession,
            signal: CancellationSignal,
            captureArea: Rect,
            onComplete: Consumer<Rect>
        ) = callback.onImageRequest(session, captureArea, onComplete::accept)

        override fun onScrollCaptureEnd(onReady: Runnable) {
            callback.onEnd()
            onReady.run()
        }
    }
}
