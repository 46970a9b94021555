/*
 * Subclasses supply the error view and the chrome client. The view is an empty FrameLayout with
 * the library's fenlario_view id. Once it is created, the navigator's shared session attaches to
 * it and visits the location from the arguments. Bridge messages go to a lazily built delegate
 * holding the registered component factories, and a failed visit replaces the page with the
 * subclass's error view.
 */
package web

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import app.R
import dev.fenlario.core.bridge.BridgeDelegate
import dev.fenlario.core.bridge.Message
import dev.fenlario.core.turbo.errors.VisitError
import dev.fenlario.core.turbo.session.SessionCallback
import dev.fenlario.core.turbo.webview.FenlarioWebChromeClient
import dev.fenlario.navigation.config.bridgeComponentFactories
import dev.fenlario.navigation.destinations.FenlarioDestination
import dev.fenlario.navigation.navigator.Navigator
import dev.fenlario.navigation.navigator.NavigatorHost

/** A destination that shows its location in the navigator's WebView and answers its bridge. */
abstract class BaseWebFragment : Fragment(), FenlarioDestination, SessionCallback {
    override val fragment: Fragment
        get() = this

    /**
     * Throws ClassCastException unless the hosting activity implements NavigatorHost.
     */
    override val navigator: Navigator
        get() = (requireActivity() as NavigatorHost).navigator

    /**
     * Lazy, so the navigator is first read when a bridge message arrives.
     */
    private val bridgeDelegate by lazy {
        BridgeDelegate<FenlarioDestination>(this, navigator.session, bridgeComponentFactories)
    }

    abstract fun createErrorView(error: VisitError): View

    abstract fun createWebChromeClient(): FenlarioWebChromeClient

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { id = dev.fenlario.navigation.R.id.fenlario_view }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The toolbar is the activity's: drop the menu that the previous destination put on it.
        toolbarForNavigation()?.menu?.clear()
        // Attaches before visiting, so the visit has this view and this fragment as its callback.
        navigator.session.attach(view as ViewGroup, this, createWebChromeClient())
        // A missing location argument fails here with a NullPointerException.
        navigator.session.visit(requireArguments().getString(Navigator.LOCATION)!!)
    }

    override fun toolbarForNavigation(): Toolbar? = activity?.findViewById(R.id.toolbar)

    override fun onVisitErrorReceived(location: String, error: VisitError) {
        (view as? ViewGroup)?.run {
            removeAllViews()
            addView(createErrorView(error))
        }
    }

    override fun onReceivedBridgeMessage(message: Message) = bridgeDelegate.bridgeDidReceiveMessage(message)
}
