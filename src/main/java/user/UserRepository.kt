package user

import android.webkit.CookieManager
import network.CookieManagerDelegate

/** The user's web session lives in the WebView's cookies for the base URL. */
class UserRepository(private val cookieManagerDelegate: CookieManagerDelegate) {
    /**
     * Any cookie at all for the base URL counts as signed in.
     */
    fun isLoggedIn() = cookieManagerDelegate.cookies().isNotEmpty()

    fun signOut() {
        // Clears every cookie, not only the base URL's; flush then writes the removal to storage.
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()
    }
}
