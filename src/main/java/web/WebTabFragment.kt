/*
 * Plain WebFragment registered as the destination for the web tab URI.
 */
package web

import dev.fenlario.navigation.destinations.FenlarioDestinationDeepLink

@FenlarioDestinationDeepLink(uri = "fenlario://fragment/web/tab")
class WebTabFragment : WebFragment()
