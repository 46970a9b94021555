/*
 * Hands the application's shared services to each WebFragment as it attaches, and starts
 * navigation at the root only on a fresh start; the navigator is built on first use.
 */
package app

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import dev.fenlario.navigation.navigator.Navigator
import dev.fenlario.navigation.navigator.NavigatorHost
import web.WebFragment

/** Hosts the navigation under the toolbar and makes the first visit, to the root URL. */
class MainActivity : AppCompatActivity(), NavigatorHost {
    private val app get() = application as MainApplication

    override val navigator by lazy { Navigator(this, R.id.container, app.appUrls.rootUrl()) }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Registered before super.onCreate, because that call restores saved fragments, which
        // attach during it and would otherwise miss their services.
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentAttached(fm: FragmentManager, f: Fragment, context: Context) {
                if (f !is WebFragment) return
                f.loyalAdsManager = app.loyalAdsManager
                f.userRepository = app.userRepository
                f.jumpstartConfiguration = app.jumpstartConfiguration
                f.appUrls = app.appUrls
            }
        }, false)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // On recreation the fragment manager restores the destination from saved state, so the
        // first route is skipped.
        if (savedInstanceState == null) navigator.route(app.appUrls.rootUrl())
    }
}
