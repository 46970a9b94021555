package network

import android.webkit.CookieManager

/**
 * Reads cookies afresh on every call; nothing is cached here.
 */
class CookieManagerDelegate(private val appUrls: AppUrls) {
    /** The WebView's cookies for the base URL, "" when there are none. */
    fun cookies(): String = CookieManager.getInstance().getCookie(appUrls.rootUrl()).orEmpty()
}
