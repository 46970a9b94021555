package app.scrollcapture

import semantics.Node

internal object CandidateCollector {
    /** Walks the tree under [root] and reports each node that scrolls. */
    fun collect(root: Node, onCandidate: (ScrollCandidate) -> Unit, depth: Int = 0) {
        // A node is reported before its children; [root] itself has depth 0.
        root.scrollViewport?.let { onCandidate(ScrollCandidate(root, depth, it)) }
        root.children.forEach { collect(it, onCandidate, depth + 1) }
    }
}
