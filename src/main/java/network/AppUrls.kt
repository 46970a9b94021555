package network

import android.content.Context
import app.R

/** The web app's URLs, all under the base URL setting. */
class AppUrls(context: Context) {
    private val baseUrl = context.getString(R.string.base_url)

    fun rootUrl() = baseUrl

    /**
     * appId goes in unencoded, after a single slash added to base_url.
     */
    fun homeUrl(appId: String) = "$baseUrl/apps/$appId"

    fun configurationUrl() = "$baseUrl/configurations/android.json"
}
