package app.routing

/** Represents a navigation link (e.g., web URL). */
sealed class Link(val url: String) {
    /**
     * The url is stored as given, with no format check here.
     */
    class WebLink(url: String) : Link(url)
}
