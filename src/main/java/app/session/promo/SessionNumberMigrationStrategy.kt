package app.session.promo

/**
 * Defines how to initialize the session counter during migration.
 */
sealed class SessionNumberMigrationStrategy {
    /** Start counting at a fixed [count]. */
    class Fixed protected constructor() : SessionNumberMigrationStrategy() {
        var count: Int = 0
            private set
    }

    /**
     * Takes the starting number from the PromoPrefs event counter.
     */
    object MigrateFromPromo : SessionNumberMigrationStrategy()

    /** Always start from zero. */
    object StartFromZero : SessionNumberMigrationStrategy()
}
