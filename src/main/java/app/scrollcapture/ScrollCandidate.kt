package app.scrollcapture

import geometry.IntRect
import semantics.Node

/** A node that scrolls, with its depth in the tree as its priority. */
class ScrollCandidate(private val node: Node, private val priority: Int, private val viewport: IntRect) {
    /**
     * The depth given at collection, used as the primary sort key.
     */
    fun priority() = priority
    fun viewportBounds() = viewport
    fun content() = node
    fun coordinates() = node.coordinates
}
