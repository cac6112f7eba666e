package app.routing

/** A destination or source location for routing, identified by a package name. */
sealed class Target {
    /** Unique identifier (e.g., package name). */
    abstract val packageName: String

    /**
     * Only object subclasses are registered, since a class such as PackageTarget has no
     * objectInstance. So find builds a new PackageTarget for any unmatched name, and the first
     * match wins when names repeat.
     */
    companion object Finder {
        // List of all concrete target objects
        private val registered = Target::class.sealedSubclasses.mapNotNull { it.objectInstance }

        /**
         * Finds a registered Target by [packageName], or calls [default] if none matches.
         */
        fun findOrDefault(packageName: String, default: () -> Target): Target =
            registered.firstOrNull { it.packageName == packageName } ?: default()

        /**
         * Finds a registered Target by [packageName], or a PackageTarget by default.
         */
        fun find(packageName: String): Target =
            findOrDefault(packageName) { PackageTarget(packageName) }

        /** Returns all registered Target instances. */
        fun getAll(): List<Target> = registered
    }

    /** Default target for arbitrary package names. */
    class PackageTarget(override val packageName: String, name: String = packageName) : Target()
}
