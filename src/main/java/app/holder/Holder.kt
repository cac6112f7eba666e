/*
 * A read-write value abstraction; HolderFactory builds one for each kind and name.
 */
package app.holder

/** A stored value, read and written through [value]. */
interface Holder<T> {
    var value: T
}
