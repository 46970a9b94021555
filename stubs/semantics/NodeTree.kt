// Stand-in for the UI toolkit's semantics tree: nodes with their layout, children, and the
// viewport of those that scroll.
package semantics

import geometry.IntRect
import layout.LayoutCoordinates

class Node(
    val coordinates: LayoutCoordinates,
    val children: List<Node> = emptyList(),
    /** Set only on a node that scrolls. */
    val scrollViewport: IntRect? = null,
)

class NodeTree(private val root: Node) {
    fun rootNode() = root
}
