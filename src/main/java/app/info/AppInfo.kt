package app.info

/**
 * Contains some app information.
 */
interface AppInfo {
    /**
     *  App versionCode.
     */
    val versionCode: Int

    /**
     * App versionName.
     */
    val versionName: String

    /**
     * Returns the stored version name, or the current app versionName
     * when there is not a stored value.
     */
    val storedVersionName: String

    /**
     * Stores the current app versionName. Does this only when there is
     * not a value already stored.
     */
    fun saveVersionName()

    /**
     * Marks the current time as reset time, if there is not one already stored.
     */
    fun markResetTime()

    /**
     * Days passed since the reset time.
     */
    val daysSinceReset: Int
}
