/*
 * Plain WebFragment registered as the destination for the web dialog URI.
 */
package web

import dev.fenlario.navigation.destinations.FenlarioDestinationDeepLink

@FenlarioDestinationDeepLink(uri = "fenlario://fragment/web/dialog")
class WebDialogFragment : WebFragment()
