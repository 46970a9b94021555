// Stand-in for the UI toolkit's rectangle conversion: to android.graphics.Rect.
package graphics

import geometry.IntRect

object RectConversion {
    fun toAndroidRect(rect: IntRect) = android.graphics.Rect(rect.left, rect.top, rect.right, rect.bottom)
}
