package app.scrollcapture

/**
 * Secondary sort key for scroll capture candidates, taken from the viewport bounds.
 */
internal object ExtentSelector : (ScrollCandidate) -> Comparable<*>? {
    /**
     * Among equal priorities, the taller viewport sorts later and wins.
     */
    override fun invoke(candidate: ScrollCandidate) = candidate.viewportBounds().height()
}
