/*
 * Immutable pair of Boolean flags about prior boarding display and logging.
 */
package app.boarding.migration

data class BoardingPassMigrationData(
    val wasBoardingShown: Boolean,
    val wereEventsLogged: Boolean
)
