// Stand-in for the Fenlario web-app framework's toolbar (outside code that can't be had).
package dev.fenlario.navigation.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.Toolbar

/** A toolbar whose null title restores the default, the app's label. */
class FenlarioToolbar(context: Context, attrs: AttributeSet? = null) : Toolbar(context, attrs) {
    override fun setTitle(title: CharSequence?) =
        super.setTitle(title ?: context.applicationInfo.loadLabel(context.packageManager))
}
