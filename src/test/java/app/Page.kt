package app

import android.os.Looper
import androidx.appcompat.widget.Toolbar
import dev.fenlario.core.turbo.session.Session
import dev.fenlario.core.turbo.visit.VisitOptions
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The launcher activity as a user starts it, with the tests playing the web page's part. */
class Page {
    /**
     * setup() takes the activity through create, start, resume and visible, so its views and
     * navigator exist before any test step runs.
     */
    val activity: MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val webView get() = activity.navigator.session.webView
    val toolbar: Toolbar get() = activity.findViewById(R.id.toolbar)
    val destination get() = activity.supportFragmentManager.findFragmentById(R.id.container)
    val location get() = shadowOf(webView).lastLoadedUrl

    /** The last reply that the bridge sent back to the page. */
    val reply get() = shadowOf(webView).lastEvaluatedJavascript

    /**
     * Runs every task queued on the main looper so far. Robolectric's paused looper leaves posted
     * work undone until this is called.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Routes to [url], and lets the page finish loading. */
    fun visit(url: String, options: VisitOptions = VisitOptions()) {
        activity.navigator.route(url, options)
        // The route posts its work, so idle first. The shadow WebView never finishes a page by
        // itself, so load() stands in for that.
        idle()
        load()
    }

    /** The page at the current location finishes loading. */
    fun load() {
        // location is the last URL handed to the WebView, so this finishes whatever page the last
        // route loaded.
        webView.webViewClient.onPageFinished(webView, location)
        idle()
    }

    /** What the page says through the WebView's JavascriptInterface. */
    fun page(): Session = shadowOf(webView).getJavascriptInterface(Session.INTERFACE_NAME) as Session

    /** The page's message, left queued on the main looper. */
    fun post(component: String, event: String, data: String = "{}") =
        page().receive("""{"id":"1","component":"$component","event":"$event","data":$data}""")

    /**
     * Unlike post, this runs the queued message and its replies at once.
     */
    fun send(component: String, event: String, data: String = "{}") {
        post(component, event, data)
        idle()
    }

    fun visibleMenuItems() = (0 until toolbar.menu.size()).map { toolbar.menu.getItem(it) }
        .filter { it.isVisible }.map { it.title.toString() }

    companion object {
        val base get() = org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.base_url)

        /** Gives the user a web session, as signing in on the page does. */
        fun signIn() = android.webkit.CookieManager.getInstance().setCookie(base, "session=1")
    }
}
