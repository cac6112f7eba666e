package app.routing

/** Handles routing between targets via a given link. */
interface Router {
    /**
     * Navigates from one [Target] to another using the specified [Link].
     *
     * @param from source target
     * @param to   destination target
     * @param link link to follow (e.g., web URL)
     */
    fun navigate(from: Target, to: Target, link: Link)
}
