/*
 * Re-exports resource ids for the ad error and reward texts.
 */
package res

import app.R

object StringRes {
    val adErrorTitle = R.string.ad_error_title
    val adErrorMessage = R.string.ad_error_message
    val rewardGrantedMessage = R.string.reward_granted_message
}
