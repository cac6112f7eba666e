/*
 * An abstract source of named holders, one method per value kind, each taking the holder's name.
 */
package app.holder

/** Builds a [Holder] for each value kind under a name. */
abstract class HolderFactory {
    abstract fun intHolder(holderName: String): Holder<Int>
    abstract fun longHolder(holderName: String): Holder<Long>
    abstract fun nullableLongHolder(holderName: String): Holder<Long?>
    abstract fun stringHolder(holderName: String): Holder<String?>
}
