/*
 * Plain WebFragment registered as the destination for the web modal URI.
 */
package web

import dev.fenlario.navigation.destinations.FenlarioDestinationDeepLink

@FenlarioDestinationDeepLink(uri = "fenlario://fragment/web/modal")
class WebModalFragment : WebFragment()
