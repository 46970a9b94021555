package app.util

import resources.Drawables

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.os.Build

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

fun Toolbar.applyNavigationIcon() {
    navigationIcon = ContextCompat.getDrawable(context, Drawables.ic_navigation)
}

/**
 * Retrieves the [Activity] associated with the current context.
 *
 * This function walks through the chain of [ContextWrapper] base contexts to find the underlying [Activity].
 *
 * @return The found [Activity], or null if no Activity is found in the context hierarchy.
 */
fun Context.findActivity(): Activity? {
    // Unwraps ContextWrapper bases recursively and returns null at the first context that is
    // neither a wrapper nor an Activity.
    return when {
        this is Activity -> this
        this is ContextWrapper -> baseContext.findActivity()
        else -> null
    }
}

fun Context.hasNotificationPermission(): Boolean {
    // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions have nothing
    // to check.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        ContextCompat.checkSelfPermission(
            this,
            android.Manifest.permission.POST_NOTIFICATIONS,
        ) == PackageManager.PERMISSION_GRANTED
    } else {
        // On older versions, notifications are considered enabled by default
        true
    }
}
