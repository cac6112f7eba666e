/*
 * Three readable and writable Boolean flags for a boarding migration state.
 */
package app.boarding.migration

interface BoardingMigrationStore {

    var migrated : Boolean
    var boardingShown : Boolean
    var eventsLogged : Boolean

}
