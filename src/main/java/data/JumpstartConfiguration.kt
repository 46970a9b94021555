/*
 * Reads the jumpstart_enabled boolean resource afresh on every call.
 */
package data

import android.content.Context
import app.R

class JumpstartConfiguration(private val context: Context) {
    fun isEnabled() = context.resources.getBoolean(R.bool.jumpstart_enabled)
}
