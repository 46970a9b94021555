package util

import android.net.Uri

object WebUrls {
    /**
     * Digits only, so /apps/abc gives null; the first match in the path wins.
     */
    private val appIdPattern = Regex("/apps/(\\d+)")

    /** The app id after /apps/ in the URL's path, or null when the path holds none. */
    fun extractAppId(url: String): String? = appIdPattern.find(path(url))?.groupValues?.get(1)

    /**
     * A substring check, so /promotions-old matches as well.
     */
    fun isPromotionsUrl(url: String) = path(url).contains("/promotions")

    private fun path(url: String) = Uri.parse(url).path.orEmpty()
}
