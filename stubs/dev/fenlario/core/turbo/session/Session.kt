// Stand-in for the Fenlario web-app framework's session (outside code that can't be had): one
// WebView that makes the visits; what only the page knows reaches the app through its
// JavascriptInterface, and bridge replies go back with evaluateJavascript.
package dev.fenlario.core.turbo.session

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import dev.fenlario.core.bridge.Message
import dev.fenlario.core.turbo.errors.HttpError
import dev.fenlario.core.turbo.errors.VisitError
import dev.fenlario.core.turbo.errors.WebError

interface SessionCallback {
    fun onVisitStarted(location: String) {}
    fun onVisitCompleted(location: String, completedOffline: Boolean) {}
    fun onVisitErrorReceived(location: String, error: VisitError) {}
    fun onFormSubmissionStarted(location: String) {}
    fun onFormSubmissionFinished(location: String) {}
    fun onReceivedBridgeMessage(message: Message) {}
}

class Session(context: Context) {
    val webView = WebView(context)
    private var callback: SessionCallback? = null

    init {
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                callback?.onVisitCompleted(url, false)
            }

            @Deprecated("Deprecated in Java")
            override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String) {
                callback?.onVisitErrorReceived(failingUrl, WebError(errorCode, description))
            }
        }
        webView.addJavascriptInterface(this, INTERFACE_NAME)
    }

    /** Moves the WebView into [container] and sends its events to [callback] from now on. */
    fun attach(container: ViewGroup, callback: SessionCallback, chromeClient: WebChromeClient) {
        this.callback = callback
        webView.webChromeClient = chromeClient
        (webView.parent as? ViewGroup)?.removeView(webView)
        container.addView(webView)
    }

    fun visit(location: String) {
        callback?.onVisitStarted(location)
        webView.loadUrl(location)
    }

    fun reply(message: Message) =
        webView.evaluateJavascript("window.fenlarioBridge.replyWith(${message.toJson()})", null)

    @JavascriptInterface
    fun formSubmissionStarted(location: String) = post { it.onFormSubmissionStarted(location) }

    @JavascriptInterface
    fun formSubmissionFinished(location: String) = post { it.onFormSubmissionFinished(location) }

    @JavascriptInterface
    fun visitRequestFailed(location: String, statusCode: Int) =
        post { it.onVisitErrorReceived(location, HttpError.from(statusCode)) }

    @JavascriptInterface
    fun receive(json: String) = post { it.onReceivedBridgeMessage(Message.fromJson(json)) }

    // The page calls in on its own thread; the app hears it on the main thread.
    private fun post(event: (SessionCallback) -> Unit) {
        Handler(Looper.getMainLooper()).post { callback?.let(event) }
    }

    companion object {
        const val INTERFACE_NAME = "FenlarioNative"
    }
}
