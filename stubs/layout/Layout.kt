// Stand-in for the UI toolkit's layout: where a node is laid out, and its bounds.
package layout

import geometry.Rect

data class LayoutCoordinates(val x: Float, val y: Float, val width: Float, val height: Float)

object LayoutBounds {
    fun of(coordinates: LayoutCoordinates) =
        with(coordinates) { Rect(x, y, x + width, y + height) }
}
