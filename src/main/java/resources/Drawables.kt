/*
 * Re-exports the navigation icon's drawable resource id.
 */
package resources

import app.R

object Drawables {
    val ic_navigation = R.drawable.ic_navigation
}
