/*
 * Re-exports the reward snackbar background color's resource id.
 */
package res

import app.R

object ColorRes {
    val rewardSnackbarBackground = R.color.reward_snackbar_background
}
