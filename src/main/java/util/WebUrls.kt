package util

object WebUrls {
    private val appIdPattern = Regex("/apps/(\\d+)")

    /** The app id after /apps/, or null when the URL holds none. */
    fun extractAppId(url: String): String? = appIdPattern.find(url)?.groupValues?.get(1)

    fun isPromotionsUrl(url: String) = url.contains("/promotions")
}
