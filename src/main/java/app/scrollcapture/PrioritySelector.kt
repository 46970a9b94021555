package app.scrollcapture

/**
 * Primary sort key for scroll capture candidates.
 */
internal object PrioritySelector : (ScrollCandidate) -> Comparable<*>? {
    /**
     * A higher priority sorts later, so that candidate is captured.
     */
    override fun invoke(candidate: ScrollCandidate) = candidate.priority()
}
