// Stand-in for the UI toolkit's geometry: float and whole-pixel rectangles, and rounding between.
package geometry

data class Rect(val left: Float, val top: Float, val right: Float, val bottom: Float)

data class IntSize(private val width: Int, private val height: Int) {
    fun width() = width
    fun height() = height
}

data class IntRect(val left: Int, val top: Int, val right: Int, val bottom: Int) {
    fun width() = right - left
    fun height() = bottom - top
    fun size() = IntSize(width(), height())
}

object RectRounding {
    fun round(rect: Rect) = with(rect) {
        IntRect(Math.round(left), Math.round(top), Math.round(right), Math.round(bottom))
    }
}
